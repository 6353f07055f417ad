/*
 * Carries NVR results back to a listener, from login and device lists to adding, editing and
 * deleting NVRs and their child channels. Many callbacks pair a UID with a success flag. Others
 * hand back a DeviceInfo, a Bitmap for one channel, or a channel's state and status together with
 * an isRefresh flag.
 */
package com.sylato.manager.callbackif;

import android.graphics.Bitmap;

import com.sylato.bean.DeviceInfo;

public interface NvrManagerInterface {
	void getNvrInfo(String UID,boolean isLoginSuccess,int eventType,int relatedId);
	void getNvrDeviceList(String UID,boolean isSuccess,DeviceInfo deviceInfo);
	void searchNvrDeviceInfo(boolean isSuccess,DeviceInfo deviceInfo);
	void nvrChildConectInfo(DeviceInfo deviceInfo,int eventCode);
	void channelHasNewChange(String UID);
	void replaceNvrChildChannel(boolean isSuccess);
	void addNvrDevice(String oldUID, boolean isSuccess);
	void getNvrApAccout(String UID,String password,boolean isSuccess);
	void delNvrDevice(String UID,boolean isSuccess);
	void startApConnectionListener(boolean isSuccess);
	void startPlayLive(boolean isSuccess);
	void editNvrDevicePwd(String oldUID,boolean isSuccess);
	void editNvrDevice(String UID, boolean isSuccess);
	void getNvrChildDeviceCurrentImg(String UID, int channel, Bitmap mBitmap);
	void getNvrChildDeviceConnectionState(String UID,int channel,int state,int status,boolean isRefresh);
	
}
