/*
 * Stand-in for the vendor's smart-config sender (WiFiDirectConfig of the UBIA network-config SDK,
 * native, on no registry), which puts the SSID and key of the phone's Wi-Fi into packet lengths for a
 * device in pairing mode. Here the stand-in devices of StandInDevices that wait for a configuration
 * (StandInDevice.awaitingConfig) take the network directly, in process; nothing is sent.
 */
package com.sylato.IOTC;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;

public class WiFiDirectConfig {

	private static volatile Thread sSender = null;

	/**
	 * Starts sending the Wi-Fi settings for up to timeoutMs (in the background).
	 * @param uid the device to configure, "" for any device in pairing mode
	 */
	public static synchronized int StartnetConfig(final String uid, final String ssid, final String key, final int timeoutMs) {
		StopConfig();
		Thread sender = new Thread("WiFiDirectConfig") {
			@Override
			public void run() {
				long end = System.currentTimeMillis() + Math.max(0, timeoutMs);
				while (sSender == this && System.currentTimeMillis() < end) {
					for (StandInDevice device : StandInDevices.all()) {
						if (device.awaitingConfig && (uid == null || uid.length() == 0 || uid.equals(device.uid))) {
							device.joinWifi(ssid, key);
						}
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		sender.setDaemon(true);
		sSender = sender;
		sender.start();
		return 0;
	}

	public static synchronized void StopConfig() {
		Thread sender = sSender;
		sSender = null;
		if (sender != null) {
			sender.interrupt();
		}
	}

	/**
	 * The phone's IPv4 address on its Wi-Fi (wlan0, else the first one that is not loopback), as an int
	 * with the first byte in the high bits; 127.0.0.1 when there is none.
	 */
	public static int GetSocketSrcIPAddr() {
		try {
			NetworkInterface wlan = NetworkInterface.getByName("wlan0");
			Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
			java.util.List<NetworkInterface> list = all == null ? new java.util.ArrayList<NetworkInterface>()
					: Collections.list(all);
			if (wlan != null) {
				list.add(0, wlan);
			}
			for (NetworkInterface ni : list) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						byte[] b = address.getAddress();
						return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
					}
				}
			}
		} catch (Exception e) {
			// no network: loopback below
		}
		return 0x7f000001;
	}

	/** The screen no longer wants configuration reports (nothing reports through it here). */
	public static void unregisterUBICListener(IRegisterUBIAListener listener) {
	}
}
