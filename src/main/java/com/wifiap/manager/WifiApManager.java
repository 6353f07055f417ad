package com.wifiap.manager;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.wifiap.callback.SWifiApCallback;

import java.util.List;

/**
 * Hands the Wi-Fi list a device sends (IOTYPE_USER_IPCAM_LISTWIFIAP_RESP) to the screen that asked for it.
 * One screen at a time: each of the three register names replaces the current callback.
 */
public class WifiApManager {

	private static WifiApManager manager = null;
	private SWifiApCallback mCallback = null;

	public static synchronized WifiApManager getInstance() {
		if (manager == null) {
			manager = new WifiApManager();
		}
		return manager;
	}

	public void setCallback(SWifiApCallback callback) {
		this.mCallback = callback;
	}

	public void registerCallback(SWifiApCallback callback) {
		setCallback(callback);
	}

	public void registerSWifiApCallback(SWifiApCallback callback) {
		setCallback(callback);
	}

	public void release() {
		this.mCallback = null;
	}

	/** Called by the channel managers with the parsed Wi-Fi list reply. */
	public void onWifiApList(List<AVIOCTRLDEFs.SWifiAp> list) {
		SWifiApCallback l = mCallback;
		if (l != null) {
			l.getSWifiApCallback(list);
		}
	}
}
