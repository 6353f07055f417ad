/*
 * Passes a boolean phone-time sync result on to a single SynPhoneTimeInterface listener held by a
 * lazily created singleton.
 */
package com.sylato.manager;

import com.sylato.manager.callbackif.SynPhoneTimeInterface;

public class SynPhoneTimeCallback implements SynPhoneTimeInterface {
    private static SynPhoneTimeCallback mSynPhoneTimeCallback;
    private SynPhoneTimeInterface mSynPhoneTimeInterface;
    private SynPhoneTimeCallback(){

    }
    public  static SynPhoneTimeCallback getInstance(){
        // Locking the class object for the whole check makes lazy creation atomic across threads.
        synchronized (SynPhoneTimeCallback.class){
            if (mSynPhoneTimeCallback==null){
                mSynPhoneTimeCallback=new SynPhoneTimeCallback();
            }
            return mSynPhoneTimeCallback;
        }
    }
    public void setCallback(SynPhoneTimeInterface mSynPhoneTimeInterface) {
        this.mSynPhoneTimeInterface = mSynPhoneTimeInterface;
    }

    public SynPhoneTimeInterface getCallback() {
        if (mSynPhoneTimeInterface != null) {
            return mSynPhoneTimeInterface;
        }
        return null;
    }
    @Override
    public void setSynPhoneTimeCallback(boolean result) {
        // Reassigning the field from getCallback changes nothing, since getCallback returns that
        // field, or null when it is null; only the following check gates delivery.
        mSynPhoneTimeInterface=getCallback();
        if (mSynPhoneTimeInterface!=null){
            mSynPhoneTimeInterface.setSynPhoneTimeCallback(result);
        }
    }
}
