package com.tutk.IOTC;

import com.sylato.bean.DeviceInfo;

/** Reconnects one camera: closes its session and opens it again with the device's view account. */
public class StartPPPPThreadOne implements Runnable {
	private DeviceInfo mDevice;

	public StartPPPPThreadOne(DeviceInfo device) {
		this.mDevice = device;
	}

	@Override
	public void run() {
		CPPPPIPCChannelManagement.getInstance().StopPPPP(mDevice.UID);
		CPPPPIPCChannelManagement.getInstance().StartPPPP(mDevice.nickName, mDevice.UID,
				mDevice.viewAccount, mDevice.viewPassword, "");
	}
}
