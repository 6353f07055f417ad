/*
 * Relays privacy-mode results to one registered PrivacyModeInterface listener through a lazily
 * created singleton. Callers get the instance with getInstance and register a listener with
 * setCallback. Each incoming set or get result is then passed straight through when a listener is
 * present, and dropped otherwise.
 */
package com.sylato.manager;

import com.sylato.manager.callbackif.PrivacyModeInterface;

public class PrivacyModeCallback implements PrivacyModeInterface {

    private static PrivacyModeCallback mPrivacyModeCallback;
    /**
     * Held statically, so the registered listener belongs to the class rather than the instance,
     * and each setCallback call replaces the earlier listener.
     */
    private  static PrivacyModeInterface mPrivacyModeInterface;
    private PrivacyModeCallback(){

    }
    public  static  PrivacyModeCallback getInstance(){
        synchronized (PrivacyModeCallback.class){
            if (mPrivacyModeCallback==null){
                mPrivacyModeCallback=new PrivacyModeCallback();
            }
            return mPrivacyModeCallback;
        }
    }
    public void setCallback(PrivacyModeInterface mPrivacyModeInterface) {
        PrivacyModeCallback.mPrivacyModeInterface = mPrivacyModeInterface;
    }

    public PrivacyModeInterface getCallback() {
        if (mPrivacyModeInterface != null) {
            return mPrivacyModeInterface;
        }
        return null;
    }

    @Override
    public void setPrivateModeCallback(String vid, boolean isSuc) {
        PrivacyModeInterface callback=getCallback();
        if (callback!=null){
            callback.setPrivateModeCallback(vid,isSuc);
        }
    }

    @Override
    public void getPrivateModeCallback(String vid, boolean isSuc, int mode) {
        PrivacyModeInterface callback=getCallback();
        if (callback!=null){
            callback.getPrivateModeCallback(vid,isSuc,mode);
        }
    }
}
