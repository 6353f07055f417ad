/*
 * Passes white-light results to a single WhiteLightInfoInterface listener kept on a shared
 * singleton: a level with its result code when the value is read, and a boolean when it is set.
 * Nothing is delivered until setmCallback registers a listener.
 */
package com.sylato.manager;

import com.sylato.manager.callbackif.WhiteLightInfoInterface;

public class WhiteLightInfoCallbackManager  implements WhiteLightInfoInterface{
    /**
     * 白光灯回调
     */
    private WhiteLightInfoInterface mCallback = null;
    private static WhiteLightInfoCallbackManager manager = null;

public WhiteLightInfoInterface getCallback() {
        if (mCallback != null) {
            return mCallback;
        } else {
            return null;
        }
        }

public void setmCallback(WhiteLightInfoInterface mCallback) {
        this.mCallback = mCallback;
        }

/**
 * The method-level synchronized makes the null check and the creation atomic, and the inner block
 * also takes the lock on Nvr_Manager's class object.
 */
public synchronized static WhiteLightInfoCallbackManager getInstance() {
        if (manager == null) {
            synchronized (Nvr_Manager.class) {
                manager = new WhiteLightInfoCallbackManager();
        }
        }

        return manager;
        }

    /**
     * 获取白光灯数据回调
     * @param level
     * @param result
     */
    @Override
    public void getWhiteLightInfo(int level, int result) {
        // The level and result are forwarded exactly as received.
        WhiteLightInfoInterface callback = getCallback();
        if (callback != null) {
            callback.getWhiteLightInfo(level,result);
        }
    }

    /**
     * 设置白光灯数据回调
     * @param mresult
     */
    @Override
    public void setWhiteLightInfo(boolean mresult) {
        WhiteLightInfoInterface callback = getCallback();
        if (callback != null) {
            callback.setWhiteLightInfo(mresult);
        }
    }
}
