package com.tutk.IOTC;

public class CPPPPChannelManagement {
	private static CPPPPChannelManagement manager;
	public static synchronized CPPPPChannelManagement getInstance() {
		if (manager == null) manager = new CPPPPChannelManagement();
		return manager;
	}
}
