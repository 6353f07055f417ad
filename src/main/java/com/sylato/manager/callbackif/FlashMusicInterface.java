/*
 * Returns a device's alarm ID on get, and only a success flag on set.
 */
package com.sylato.manager.callbackif;

public interface FlashMusicInterface {
	void getFlashMusicCallback(String deviceId,boolean isSuccess,int alarmID);
	void setFlashMusicCallback(String deviceId,boolean isSuccess);
}
