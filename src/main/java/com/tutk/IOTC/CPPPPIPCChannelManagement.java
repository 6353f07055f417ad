package com.tutk.IOTC;

public class CPPPPIPCChannelManagement {
	private static CPPPPIPCChannelManagement manager;
	public static synchronized CPPPPIPCChannelManagement getInstance() {
		if (manager == null) manager = new CPPPPIPCChannelManagement();
		return manager;
	}
}
