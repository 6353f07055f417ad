/*
 * Reports, for each device, the private mode set result, and the current model on get.
 */
package com.sylato.manager.callbackif;

public interface PrivacyModeInterface {
	void setPrivateModeCallback(String deviceId,boolean isSuccess);
	void getPrivateModeCallback(String deviceId,boolean isSuccess,int model);
}
