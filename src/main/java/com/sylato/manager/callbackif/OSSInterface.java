/*
 * Reports, for each device, whether the OSS switch set or the flag clear succeeded.
 */
package com.sylato.manager.callbackif;

public interface OSSInterface {
	void setOssSwitchCallback(String deviceId,boolean isSuccess);
	void clearOssFlagCallback(String deviceId,boolean isSuccess);
}
