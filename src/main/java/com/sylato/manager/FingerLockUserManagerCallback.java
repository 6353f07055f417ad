/*
 * Process-wide relay for finger-lock user results: listing users, adding one (with its new id),
 * editing, deleting, and opening the lock. One lazily created instance passes each call unchanged
 * to the FingerLockUserManagerInterface last given to setCallback. That listener sits in a static
 * field, so only one is active at a time, and results that arrive while none is registered are
 * discarded.
 */
package com.sylato.manager;

import com.sylato.bean.FingerLockBean;
import com.sylato.manager.callbackif.FingerLockUserManagerInterface;

public class FingerLockUserManagerCallback implements FingerLockUserManagerInterface{

    private static FingerLockUserManagerInterface mFingerLockUserManagerInterface;
    private static FingerLockUserManagerCallback mFingerLockUserManagerCallback;

    private FingerLockUserManagerCallback() {
    }

    public static FingerLockUserManagerCallback getInstance() {
        // Creation happens under the class lock, so even callers racing on first use get a single
        // instance.
        synchronized (FingerLockUserManagerCallback.class) {
            if (mFingerLockUserManagerCallback == null) {
                mFingerLockUserManagerCallback = new FingerLockUserManagerCallback();
            }
            return mFingerLockUserManagerCallback;
        }

    }

    /**
     * Replaces any earlier listener; null turns every relay method into a no-op.
     */
    public void setCallback(FingerLockUserManagerInterface mInterface) {
        mFingerLockUserManagerInterface = mInterface;
    }

    public FingerLockUserManagerInterface getCallback() {
        if (mFingerLockUserManagerInterface != null) {
            return mFingerLockUserManagerInterface;
        } else {
            return null;
        }
    }

    @Override
    public void getFingerLockUsersList(boolean hasFingerLockUsers, FingerLockBean fingerLockBean) {
        if (getCallback() != null) {
            getCallback().getFingerLockUsersList(hasFingerLockUsers,fingerLockBean);
        }
    }

    @Override
    public void addFingerLockUser(boolean addResult, int addUid) {
        // addUid is forwarded exactly as received, together with the success flag.
        if (getCallback() != null) {
            getCallback().addFingerLockUser(addResult,addUid);
        }
    }

    @Override
    public void editFingerLockUser(boolean editResult) {
        if (getCallback() != null) {
            getCallback().editFingerLockUser(editResult);
        }
    }

    @Override
    public void delFingerLockUser(boolean delResult) {
        if (getCallback() != null) {
            getCallback().delFingerLockUser(delResult);
        }
    }

    @Override
    public void openLockCallback(boolean hasResult) {
        if (getCallback() != null) {
            getCallback().openLockCallback(hasResult);
        }
    }
}
