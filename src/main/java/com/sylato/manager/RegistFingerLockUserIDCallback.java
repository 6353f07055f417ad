/*
 * Delivers a registration type code to one RegistFingerLockIDInterface listener through a lazily
 * built singleton. Without a registered listener, registType does nothing.
 */
package com.sylato.manager;

import com.sylato.manager.callbackif.RegistFingerLockIDInterface;

public class RegistFingerLockUserIDCallback implements RegistFingerLockIDInterface {
    private static RegistFingerLockUserIDCallback mRegistFingerLockUserIDCallback;
    /**
     * Static, so the listener belongs to the class and each new setCallback call overwrites the
     * previous one.
     */
    private  static RegistFingerLockIDInterface mRegistFingerLockIDInterface;
    private RegistFingerLockUserIDCallback(){

    }
    public  static RegistFingerLockUserIDCallback getInstance(){
        // Creation is guarded by the monitor of FingerLockUserManagerCallback's class object, so
        // it contends with any other code that locks that same object.
        synchronized (FingerLockUserManagerCallback.class){
            if (mRegistFingerLockUserIDCallback==null){
                mRegistFingerLockUserIDCallback=new RegistFingerLockUserIDCallback();
            }
            return mRegistFingerLockUserIDCallback;
        }
    }
    public void setCallback(RegistFingerLockIDInterface mRegistFingerLockIDInterface) {
        RegistFingerLockUserIDCallback.mRegistFingerLockIDInterface = mRegistFingerLockIDInterface;
    }

    public RegistFingerLockIDInterface getCallback() {
        if (mRegistFingerLockIDInterface != null) {
            return mRegistFingerLockIDInterface;
        }
        return null;
    }
    @Override
    public void registType(int type) {
        RegistFingerLockIDInterface callback=getCallback();
        if (callback!=null){
            callback.registType(type);
        }
    }
}
