/*
 * Stand-in (no vendor code): the registry of the stand-in devices that the transport stand-ins
 * (IOTCAPIs/AVAPIs, PPPP_APIs, UBICAPIs) connect to, in process. A device is defined by a setting:
 *
 *   system property "standin.devices" (or the file named by "standin.devices.file", one per line):
 *     UID:kind:password[:channels]  separated by ';' or new lines
 *     kind = camera | nvr | doorbell | lock | speaker; channels = child channels of an NVR (default 4)
 *
 * Without a setting the default set below is used. Tests add their own with add(...).
 */
package com.sylato.IOTC;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInDevices {

	public static final String DEFAULT_SETTING = "SYLT000001CAMERAAAAA:camera:admin;"
			+ "SYLT000002NVRBOXAAAA:nvr:admin:4;"
			+ "SYLT000003DOORBELLAA:doorbell:admin;"
			+ "SYLT000004FINGERLOCK:lock:admin;"
			+ "SYLT000005SPEAKERAAA:speaker:admin";

	private static final Map<String, StandInDevice> sDevices = new LinkedHashMap<String, StandInDevice>();
	private static boolean sLoaded = false;

	/** Adds (or replaces) a device. @param kind camera, nvr, doorbell, lock or speaker */
	public static StandInDevice add(String uid, String kind, String password) {
		return add(uid, kind, password, 4);
	}

	public static synchronized StandInDevice add(String uid, String kind, String password, int channels) {
		load();
		StandInDevice old = sDevices.remove(uid);
		if (old != null) {
			old.shutdown();
		}
		StandInDevice device = new StandInDevice(uid, StandInDevice.kindOf(kind), password, channels);
		sDevices.put(uid, device);
		return device;
	}

	public static synchronized StandInDevice get(String uid) {
		load();
		return uid == null ? null : sDevices.get(uid.trim());
	}

	public static synchronized void remove(String uid) {
		StandInDevice device = sDevices.remove(uid);
		if (device != null) {
			device.shutdown();
		}
	}

	public static synchronized List<StandInDevice> all() {
		load();
		return new ArrayList<StandInDevice>(sDevices.values());
	}

	/** Drops every device and reads the setting again (tests). */
	public static synchronized void reset() {
		for (StandInDevice device : sDevices.values()) {
			device.shutdown();
		}
		sDevices.clear();
		sLoaded = false;
		load();
	}

	private static void load() {
		if (sLoaded) {
			return;
		}
		sLoaded = true;
		StandInLan.start();
		String setting = System.getProperty("standin.devices");
		String file = System.getProperty("standin.devices.file");
		if (setting == null && file != null) {
			StringBuilder sb = new StringBuilder();
			try {
				BufferedReader in = new BufferedReader(new FileReader(file));
				try {
					String line;
					while ((line = in.readLine()) != null) {
						if (!line.trim().startsWith("#")) {
							sb.append(line).append(';');
						}
					}
				} finally {
					in.close();
				}
				setting = sb.toString();
			} catch (Exception e) {
				System.err.println("stand-in devices: cannot read " + file + ": " + e);
			}
		}
		if (setting == null) {
			setting = DEFAULT_SETTING;
		}
		for (String entry : setting.split("[;\\n]")) {
			String[] f = entry.trim().split(":");
			if (f.length < 2 || f[0].length() == 0) {
				continue;
			}
			String password = f.length > 2 ? f[2] : "admin";
			int channels = 4;
			if (f.length > 3) {
				try {
					channels = Integer.parseInt(f[3].trim());
				} catch (NumberFormatException e) {
					channels = 4;
				}
			}
			sDevices.put(f[0].trim(), new StandInDevice(f[0].trim(), StandInDevice.kindOf(f[1]), password, channels));
		}
	}
}
