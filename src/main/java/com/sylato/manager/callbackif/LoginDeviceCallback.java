/*
 * Reports, for each device, whether a password was wrong in four password operations.
 * checkPrivateModePassword also passes an int isChecked.
 */
package com.sylato.manager.callbackif;

public interface LoginDeviceCallback {
	void CallBack_SetNewSecurityPassword(String deviceId,boolean isErrorPassword);
	void charmPassword(String deviceId,boolean isErrorPassword);
	void resetPrivateModePassword(String deviceId,boolean isErrorPassword);
	void checkPrivateModePassword(String deviceId,int isChecked,boolean isErrorPassword);
}
