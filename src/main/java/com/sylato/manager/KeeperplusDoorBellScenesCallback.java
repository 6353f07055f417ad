/*
 * Relays linked-camera results for door-bell scenes (add, list, delete) to the
 * KeeperplusDoorBellScenesInterface last registered. One lazily created instance keeps that
 * listener in a static field, so each setCallback replaces the previous one, and results that
 * arrive while none is registered are lost.
 */
package com.sylato.manager;

import com.sylato.bean.DeviceInfo;
import com.sylato.manager.callbackif.KeeperplusDoorBellScenesInterface;

public class KeeperplusDoorBellScenesCallback implements KeeperplusDoorBellScenesInterface{

    private static KeeperplusDoorBellScenesInterface mKeeperplusDoorBellScenesInterface;
    private static KeeperplusDoorBellScenesCallback mKeeperplusDoorBellScenesCallback;

    private KeeperplusDoorBellScenesCallback() {
    }

    public static KeeperplusDoorBellScenesCallback getInstance() {
        // Locking on the class makes the lazy creation produce one instance even under concurrent
        // first calls.
        synchronized (KeeperplusDoorBellScenesCallback.class) {
            if (mKeeperplusDoorBellScenesCallback == null) {
                mKeeperplusDoorBellScenesCallback = new KeeperplusDoorBellScenesCallback();
            }
            return mKeeperplusDoorBellScenesCallback;
        }

    }

    public void setCallback(KeeperplusDoorBellScenesInterface mInterface) {
        mKeeperplusDoorBellScenesInterface = mInterface;
    }

    public KeeperplusDoorBellScenesInterface getCallback() {
        if (mKeeperplusDoorBellScenesInterface != null) {
            return mKeeperplusDoorBellScenesInterface;
        } else {
            return null;
        }
    }
    @Override
    public void addLinkedCameraCallback(boolean addResult) {
        if (getCallback() != null) {
            getCallback().addLinkedCameraCallback(addResult);
        }
    }

    @Override
    public void getLinkedCameraListCallback(boolean hasLinkedCameraList, boolean isComplete, DeviceInfo linkedCameraInfo) {
        if (getCallback() != null) {
            getCallback().getLinkedCameraListCallback(hasLinkedCameraList,isComplete,linkedCameraInfo);
        }
    }

    @Override
    public void delLinkedCemeraListCallback(boolean delResult) {
        if (getCallback() != null) {
            getCallback().delLinkedCemeraListCallback(delResult);
        }

    }
}
