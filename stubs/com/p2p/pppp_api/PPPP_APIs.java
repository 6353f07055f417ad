/*
 * Stand-in for the CS2 "PPPP" P2P library (PPPP_APIs, native, on no registry) that carries the
 * NVRs' sessions. A session connects by DID to a stand-in device of com.sylato.IOTC.StandInDevices,
 * in process; nothing leaves this machine. Channels are byte streams: on CH_CMD the app and the
 * device exchange framed IOCTRL messages (int ioType, int childChannel, int length, payload; little
 * endian), on CH_VIDEO / CH_AUDIO the device sends frames (int infoLength, int dataLength, info,
 * data), on CH_TALK the app sends audio frames in the same form.
 */
package com.p2p.pppp_api;

import com.sylato.IOTC.StandInDevice;
import com.sylato.IOTC.StandInDevices;
import com.sylato.IOTC.StandInPPPPLink;

import java.util.HashMap;
import java.util.Map;

public class PPPP_APIs {

	public static final int ERROR_PPPP_SUCCESSFUL = 0;
	public static final int ERROR_PPPP_NOT_INITIALIZED = -1;
	public static final int ERROR_PPPP_TIME_OUT = -3;
	public static final int ERROR_PPPP_INVALID_ID = -4;
	public static final int ERROR_PPPP_INVALID_PARAMETER = -5;
	public static final int ERROR_PPPP_DEVICE_NOT_ONLINE = -6;
	public static final int ERROR_PPPP_INVALID_PREFIX = -8;
	public static final int ERROR_PPPP_INVALID_SESSION_HANDLE = -11;
	public static final int ERROR_PPPP_SESSION_CLOSED_REMOTE = -12;
	public static final int ERROR_PPPP_SESSION_CLOSED_CALLED = -14;
	public static final int ERROR_PPPP_MAX_SESSION = -17;

	public static final byte CH_CMD = 0;
	public static final byte CH_VIDEO = 1;
	public static final byte CH_AUDIO = 2;
	public static final byte CH_TALK = 3;

	/** P2P modes of PPPP_Check_Mode */
	public static final int MODE_P2P = 0;
	public static final int MODE_RELAY = 1;
	public static final int MODE_LAN = 2;

	private static String sInitString = null;
	private static final Map<Integer, StandInPPPPLink> sSessions = new HashMap<Integer, StandInPPPPLink>();
	private static int sNextHandle = 1;

	public static synchronized int PPPP_Initialize(byte[] initString) {
		sInitString = initString == null ? "" : new String(initString);
		return ERROR_PPPP_SUCCESSFUL;
	}

	public static synchronized int PPPP_DeInitialize() {
		sInitString = null;
		return ERROR_PPPP_SUCCESSFUL;
	}

	/**
	 * @return a session handle (&gt;= 0) or a negative ERROR_PPPP_ code
	 */
	public static int PPPP_Connect(String did, byte bEnableLanSearch, int udpPort) {
		synchronized (PPPP_APIs.class) {
			if (sInitString == null) {
				return ERROR_PPPP_NOT_INITIALIZED;
			}
		}
		if (did == null || did.length() == 0) {
			return ERROR_PPPP_INVALID_ID;
		}
		StandInDevice device = StandInDevices.get(did);
		if (device == null) {
			return ERROR_PPPP_INVALID_ID;
		}
		device.networkDelay();
		if (!device.isOnline()) {
			return ERROR_PPPP_DEVICE_NOT_ONLINE;
		}
		StandInPPPPLink link = StandInPPPPLink.open(device);
		if (link == null) {
			return ERROR_PPPP_MAX_SESSION;
		}
		synchronized (PPPP_APIs.class) {
			int handle = sNextHandle++;
			sSessions.put(handle, link);
			return handle;
		}
	}

	public static int PPPP_Close(int handle) {
		StandInPPPPLink link;
		synchronized (PPPP_APIs.class) {
			link = sSessions.remove(handle);
		}
		if (link == null) {
			return ERROR_PPPP_INVALID_SESSION_HANDLE;
		}
		link.closeLink();
		return ERROR_PPPP_SUCCESSFUL;
	}

	public static int PPPP_Write(int handle, byte channel, byte[] data, int size) {
		StandInPPPPLink link = link(handle);
		if (link == null) {
			return ERROR_PPPP_INVALID_SESSION_HANDLE;
		}
		if (link.isClosed()) {
			return ERROR_PPPP_SESSION_CLOSED_REMOTE;
		}
		if (data == null || size < 0 || size > data.length) {
			return ERROR_PPPP_INVALID_PARAMETER;
		}
		link.write(channel, data, size);
		return size;
	}

	/**
	 * Reads size[0] bytes of a channel, waiting up to timeoutMs. On a time-out size[0] holds
	 * what was read and ERROR_PPPP_TIME_OUT is returned.
	 */
	public static int PPPP_Read(int handle, byte channel, byte[] buf, int[] size, int timeoutMs) {
		StandInPPPPLink link = link(handle);
		if (link == null) {
			return ERROR_PPPP_INVALID_SESSION_HANDLE;
		}
		if (buf == null || size == null || size[0] < 0 || size[0] > buf.length) {
			return ERROR_PPPP_INVALID_PARAMETER;
		}
		return link.read(channel, buf, size, timeoutMs);
	}

	/**
	 * @return MODE_P2P / MODE_RELAY / MODE_LAN of a session, or a negative ERROR_PPPP_ code
	 */
	public static int PPPP_Check_Mode(int handle) {
		StandInPPPPLink link = link(handle);
		if (link == null) {
			return ERROR_PPPP_INVALID_SESSION_HANDLE;
		}
		if (link.isClosed()) {
			return ERROR_PPPP_SESSION_CLOSED_REMOTE;
		}
		return link.mode();
	}

	private static synchronized StandInPPPPLink link(int handle) {
		return sSessions.get(handle);
	}
}
