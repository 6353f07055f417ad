/*
 * Returns settings as a DeviceInfo along with door bell setting results. Battery and PIR
 * sensitivity report a data value and a level, and the other setters report a success flag.
 */
package com.sylato.manager.callbackif;

import com.sylato.bean.DeviceInfo;

public interface SettingInfomationInterface {
	void getSettingInfomationCallback(DeviceInfo mDeviceInfo);
	void setDoorbellWorkMode(boolean isSuccess);
	void setDoorBellBattery(int data,int level);
	void setDoorBellPirSensitive(int data,int level);
	void setDoorbellDelayCloseTime(boolean isSuccess);
	void setLPCDisable(String oldUID, boolean isSuccess);
}
