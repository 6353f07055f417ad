/*
 * Relays Wi-Fi/4G mode results to one WIFI4GModeInterface listener through a lazily created
 * singleton. Setting the mode for an id reports a success flag, while a query reports a type
 * string with a mode flag and a status code. Events without a registered listener are dropped.
 */
package com.sylato.manager;

import com.sylato.manager.callbackif.WIFI4GModeInterface;

public class WIFI4GModeCallbackImp implements WIFI4GModeInterface {
    private static WIFI4GModeCallbackImp mWIFI4GModeCallbackImp;
    /**
     * Static, so the listener is shared by the class, and calling setCallback(null) stops all
     * later forwarding.
     */
    private  static WIFI4GModeInterface mWIFI4GModeInterface;
    private WIFI4GModeCallbackImp(){

    }
    public  static WIFI4GModeCallbackImp getInstance(){
        synchronized (WIFI4GModeCallbackImp.class){
            if (mWIFI4GModeCallbackImp ==null){
                mWIFI4GModeCallbackImp =new WIFI4GModeCallbackImp();
            }
            return mWIFI4GModeCallbackImp;
        }
    }
    public void setCallback(WIFI4GModeInterface mWIFI4GModeInterface) {
        WIFI4GModeCallbackImp.mWIFI4GModeInterface = mWIFI4GModeInterface;
    }

    public WIFI4GModeInterface getCallback() {
        if (mWIFI4GModeInterface != null) {
            return mWIFI4GModeInterface;
        }
        return null;
    }
    @Override
    public void set4GModeWIFICallback(String vuid, boolean isSuc) {
        WIFI4GModeInterface callback=getCallback();
        if (callback!=null){
            callback.set4GModeWIFICallback(vuid,isSuc);
        }
    }

    @Override
    public void getWIFICallback(String type, boolean imodeSuc, int istatus) {
        WIFI4GModeInterface callback=getCallback();
        if (callback!=null){
            callback.getWIFICallback(type,imodeSuc,istatus);
        }
    }
}
