package com.wifiap.callback;

import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.List;

/** Receives the Wi-Fi networks a device has found. */
public interface SWifiApCallback {
	/**
	 * Gets the whole list of networks the device found in one call.
	 */
	void getSWifiApCallback(List<AVIOCTRLDEFs.SWifiAp> list);
}
