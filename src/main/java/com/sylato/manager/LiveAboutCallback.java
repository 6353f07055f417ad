/*
 * Relays live-view PTZ results, the zoom value for a device uid and the outcome of a PTZ command,
 * to the LiveAboutInterface last registered. One lazily created instance holds the listener in a
 * static field, so only the latest registration receives calls, and calls made while none is set
 * are dropped.
 */
package com.sylato.manager;

import com.sylato.manager.callbackif.LiveAboutInterface;
import com.sylato.util.LogHelper;

public class LiveAboutCallback implements LiveAboutInterface {

    private static LiveAboutInterface mLiveAboutInterface;
    private static LiveAboutCallback mLiveAboutCallback;

    private LiveAboutCallback() {
    }

    public static LiveAboutCallback getInstance() {
        synchronized (LiveAboutCallback.class) {
            if (mLiveAboutCallback == null) {
                mLiveAboutCallback = new LiveAboutCallback();
            }
            return mLiveAboutCallback;
        }

    }

    public void setCallback(LiveAboutInterface mInterface) {
        mLiveAboutInterface = mInterface;
    }

    public LiveAboutInterface getCallback() {
        if (mLiveAboutInterface != null) {
            return mLiveAboutInterface;
        } else {
            return null;
        }

    }

    @Override
    public void getPtzZoomValue(String uid, int nZoomValue) {
        if (getCallback() != null) {
            // The zoom value is logged only when a listener is registered, so dropped values leave
            // no log entry.
            LogHelper.d(" zoomValue:" + nZoomValue);
            getCallback().getPtzZoomValue(uid, nZoomValue);
        }
    }

    @Override
    public void controlPtz(boolean result) {
        if (getCallback() != null) {
            getCallback().controlPtz(result);
        }
    }
}
