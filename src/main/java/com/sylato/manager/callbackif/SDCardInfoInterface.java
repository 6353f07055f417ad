/*
 * Delivers a device's SD card capacities, open status, video quality and record settings, all as
 * ints.
 */
package com.sylato.manager.callbackif;

public interface SDCardInfoInterface {
	void getSDCardInfo(String deviceId,int totalCapacity,int remainingCapacity,int recordCapacity,int openStatus,int videoQuality,int recordEnabled,int recordTime);
}
