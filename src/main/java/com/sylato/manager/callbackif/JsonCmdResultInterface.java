/*
 * Reports JSON command results for each device and response command. Get results also carry a JSON
 * ID and a JSONCMDIO.
 */
package com.sylato.manager.callbackif;

import com.tutk.IOTC.JSONCMDIO;

public interface JsonCmdResultInterface {
    void setJsonCmdResultCallback(String deviceId,int rsp_Cmd,boolean isSuccess);
    void getJsonCmdResultCallback(String deviceId,int rsp_Cmd,boolean isSuccess,int JsonID,JSONCMDIO callback);
}
