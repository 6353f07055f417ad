/*
 * Returns a device's record model on get, and only a success flag on set.
 */
package com.sylato.manager.callbackif;

public interface ForceRecordInterface {
	void getForceRecordCallback(String deviceId,boolean isSuccess,int recordModel);
	void setForceRecordCallback(String deviceId,boolean isSuccess);
}
