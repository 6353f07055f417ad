/*
 * Reports adding, deleting and listing linked cameras. Listing also passes a received-data flag
 * and returns a DeviceInfo.
 */
package com.sylato.manager.callbackif;

import com.sylato.bean.DeviceInfo;

public interface KeeperplusDoorBellScenesInterface {
	void addLinkedCameraCallback(boolean isSuccess);
	void delLinkedCemeraListCallback(boolean isSuccess);
	void getLinkedCameraListCallback(boolean isSuccess,boolean recevieData,DeviceInfo mDeviceInfo);
}
