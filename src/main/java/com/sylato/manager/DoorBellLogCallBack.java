/*
 * Process-wide relay for door-bell and finger-lock log results. One lazily created instance
 * forwards each call to whichever DoorBellLogInterface was last passed to setCallback. The
 * listener is kept in a static field, so registering a new one replaces the old, and calls that
 * arrive while none is set are dropped.
 */
package com.sylato.manager;

import com.sylato.bean.DoorBellLog;
import com.sylato.manager.callbackif.DoorBellLogInterface;

public class DoorBellLogCallBack implements DoorBellLogInterface{
    private static DoorBellLogInterface mDoorBellLogInterface;
    private static DoorBellLogCallBack mDoorBellLogCallBack;

    private DoorBellLogCallBack() {
    }

    public static DoorBellLogCallBack getInstance() {
        // Locking on the class object means threads that ask for the instance at the same time all
        // get the same single one.
        synchronized (DoorBellLogCallBack.class) {
            if (mDoorBellLogCallBack == null) {
                mDoorBellLogCallBack = new DoorBellLogCallBack();
            }
            return mDoorBellLogCallBack;
        }

    }

    /**
     * Passing null unregisters, after which the relay methods do nothing.
     */
    public void setCallback(DoorBellLogInterface mInterface) {
        mDoorBellLogInterface = mInterface;
    }

    public DoorBellLogInterface getCallback() {
        if (mDoorBellLogInterface != null) {
            return mDoorBellLogInterface;
        } else {
            return null;
        }

    }
    @Override
    public void getDoorBellLog(boolean hasDoorBellLog, boolean everyDoorBellLogFinish,
                               DoorBellLog bean) {
        if (getCallback() != null) {
            getCallback().getDoorBellLog(hasDoorBellLog,everyDoorBellLogFinish,bean);
        }
    }

    @Override
    public void getFingerLockLogs(boolean hasDoorBellLog, boolean everyDoorBellLogFinish,
                                  DoorBellLog bean) {
        if (getCallback() != null) {
            getCallback().getFingerLockLogs(hasDoorBellLog, everyDoorBellLogFinish, bean);
        }
    }
}
