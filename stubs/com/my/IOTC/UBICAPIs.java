/*
 * Stand-in for the LAN search of the vendor's UBIC SDK (UBICAPIs.IOTC_Lan_Search, native, on no
 * registry): answers with the stand-in devices of com.sylato.IOTC.StandInDevices that are on line
 * and on the LAN (P2P mode LAN), each at a 127.0.0.x address. Nothing is sent on the network.
 */
package com.my.IOTC;

import com.sylato.IOTC.StandInDevice;
import com.sylato.IOTC.StandInDevices;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.ArrayList;
import java.util.List;

public class UBICAPIs {

	/**
	 * Searches the LAN for devices for up to timeoutMs.
	 * @param count receives the number of devices found
	 */
	public static st_LanSearchInfo[] IOTC_Lan_Search(int[] count, int timeoutMs) {
		List<st_LanSearchInfo> found = new ArrayList<st_LanSearchInfo>();
		int host = 10;
		for (StandInDevice device : StandInDevices.all()) {
			host++;
			if (device.isOnline() && device.mode == 2) {
				found.add(new st_LanSearchInfo(device.uid, "127.0.0." + host, 32761));
			}
		}
		try {
			Thread.sleep(Math.min(Math.max(timeoutMs, 0), 50));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (count != null && count.length > 0) {
			count[0] = found.size();
		}
		return found.toArray(new st_LanSearchInfo[found.size()]);
	}
}
