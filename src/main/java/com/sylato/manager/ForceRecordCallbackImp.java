/*
 * Relays forced-recording results for a device uid, covering the set outcome and the current state
 * with its schedule time, to the ForceRecordInterface last registered. A single lazily created
 * instance holds the listener in a static field, so each setCallback replaces the previous
 * listener, and calls made while none is set are dropped.
 */
package com.sylato.manager;

import com.sylato.manager.callbackif.ForceRecordInterface;

public class ForceRecordCallbackImp implements ForceRecordInterface {
    private static ForceRecordInterface mForceRecordInterface;
    private static ForceRecordCallbackImp mForceRecordCallbackImp;

    private ForceRecordCallbackImp() {
    }

    public static ForceRecordCallbackImp getInstance() {
        // Creation under the class lock ensures that only one instance is ever made.
        synchronized (ForceRecordCallbackImp.class) {
            if (mForceRecordCallbackImp == null) {
                mForceRecordCallbackImp = new ForceRecordCallbackImp();
            }
            return mForceRecordCallbackImp;
        }

    }

    public void setCallback(ForceRecordInterface mInterface) {
        mForceRecordInterface = mInterface;
    }

    public ForceRecordInterface getCallback() {
        if (mForceRecordInterface != null) {
            return mForceRecordInterface;
        } else {
            return null;
        }

    }

    @Override
    public void setForceRecordCallback(String uid, boolean isSet) {
        if (getCallback() != null) {
            getCallback().setForceRecordCallback(uid, isSet);
        }
    }

    @Override
    public void getForceRecordCallback(String uid, boolean isOpen, int scheduleTime) {
        if (getCallback() != null) {
            getCallback().getForceRecordCallback(uid, isOpen, scheduleTime);
        }
    }

}
