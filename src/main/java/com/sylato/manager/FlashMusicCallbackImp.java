/*
 * Relays flash and music setting results, keyed by device uid, from one lazily created instance to
 * the FlashMusicInterface last registered. The listener is static, so a new registration replaces
 * the previous one, and calls made with none registered are ignored.
 */
package com.sylato.manager;

import com.sylato.manager.callbackif.FlashMusicInterface;

public class FlashMusicCallbackImp implements FlashMusicInterface {
    private static FlashMusicInterface mFlashMusicInterface;
    private static FlashMusicCallbackImp mForceRecordCallbackImp;

    private FlashMusicCallbackImp() {
    }

    public static FlashMusicCallbackImp getInstance() {
        // The instance is kept in mForceRecordCallbackImp and created once under the class lock.
        synchronized (FlashMusicCallbackImp.class) {
            if (mForceRecordCallbackImp == null) {
                mForceRecordCallbackImp = new FlashMusicCallbackImp();
            }
            return mForceRecordCallbackImp;
        }

    }

    public void setCallback(FlashMusicInterface mInterface) {
        mFlashMusicInterface = mInterface;
    }

    public FlashMusicInterface getCallback() {
        if (mFlashMusicInterface != null) {
            return mFlashMusicInterface;
        } else {
            return null;
        }

    }
    @Override
    public void setFlashMusicCallback(String uid, boolean flash) {
        if (getCallback() != null) {
            getCallback().setFlashMusicCallback(uid, flash);
        }
    }

    @Override
    public void getFlashMusicCallback(String uid, boolean isEnable, int duration) {
        if (getCallback() != null) {
            getCallback().getFlashMusicCallback(uid, isEnable, duration);
        }
    }
}
