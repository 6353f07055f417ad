/*
 * Returns a device's WIFI carrier on get, and only a success flag on set.
 */
package com.sylato.manager.callbackif;

public interface WIFI4GModeInterface {
	void getWIFICallback(String deviceId,boolean isSuccess,int WIFICarrier);
	void set4GModeWIFICallback(String deviceId,boolean isSuccess);
}
