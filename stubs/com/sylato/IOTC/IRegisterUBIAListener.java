/*
 * Stand-in for the listener interface of the vendor's UBIA network-config SDK (the smart-config sender
 * WiFiDirectConfig reports through it). Screens that add a device by smart-config implement it.
 */
package com.sylato.IOTC;

import android.os.Bundle;

public interface IRegisterUBIAListener {
	/** Progress of the network configuration of the device with this UID. */
	void CallbackNetconfigStatus(int status, String uid);

	/** The device joined the Wi-Fi and can be added; the bundle holds what it reported. */
	void CallWifiConfigToAddDevice(int status, Bundle bundle);
}
