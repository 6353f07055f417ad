/*
 * Relays the results of JSON commands to the JsonCmdResultInterface last registered. Each call
 * carries the device uid and message type; get results also pass the numeric result and the
 * JSONCMDIO object. One lazily created instance holds the listener in a static field, so only the
 * latest registration receives calls, and calls with none set are dropped.
 */
package com.sylato.manager;

import com.tutk.IOTC.JSONCMDIO;
import com.sylato.manager.callbackif.JsonCmdResultInterface;

public class JsonCmdResultCallbackImp implements JsonCmdResultInterface {
    private static JsonCmdResultInterface mForceRecordInterface;
    private static JsonCmdResultCallbackImp mForceRecordCallbackImp;

    private JsonCmdResultCallbackImp() {
    }

    public static JsonCmdResultCallbackImp getInstance() {
        synchronized (JsonCmdResultCallbackImp.class) {
            if (mForceRecordCallbackImp == null) {
                mForceRecordCallbackImp = new JsonCmdResultCallbackImp();
            }
            return mForceRecordCallbackImp;
        }

    }

    public void setCallback(JsonCmdResultInterface mInterface) {
        // Overwrites any earlier listener; passing null stops all forwarding.
        mForceRecordInterface = mInterface;
    }

    public JsonCmdResultInterface getCallback() {
        if (mForceRecordInterface != null) {
            return mForceRecordInterface;
        } else {
            return null;
        }

    }

    @Override
    public void setJsonCmdResultCallback(String uid, int msgType, boolean flag) {
        if (getCallback() != null) {
            getCallback().setJsonCmdResultCallback(uid, msgType, flag);
        }
    }

    /**
     * The JSONCMDIO object is handed on as received; this relay does not read it.
     */
    @Override
    public void getJsonCmdResultCallback(String uid, int msgType, boolean flag, int result,JSONCMDIO jsonCMDIO) {
        if (getCallback() != null) {
            getCallback().getJsonCmdResultCallback(uid, msgType, flag, result,jsonCMDIO);
        }
    }

}
