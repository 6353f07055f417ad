/*
 * Delivers a device's PTZ zoom value and whether a PTZ control succeeded.
 */
package com.sylato.manager.callbackif;

public interface LiveAboutInterface {
   void getPtzZoomValue(String deviceId,int zoomValue);
   void controlPtz(boolean isSuccess);
}
