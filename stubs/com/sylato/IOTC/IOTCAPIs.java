/*
 * Stand-in for the vendor's UBIC P2P session library (IOTCAPIs of the Ubia "UBIC" SDK, a TUTK
 * IOTC variant; native, on no registry). A session connects by UID to a stand-in device of
 * StandInDevices, in process; nothing leaves this machine.
 */
package com.sylato.IOTC;

import java.util.HashMap;
import java.util.Map;

public class IOTCAPIs {

	public static final int UBIC_ER_NoERROR = 0;
	public static final int UBIC_ER_NOT_INITIALIZED = -12;
	public static final int UBIC_ER_TIMEOUT = -13;
	public static final int UBIC_ER_INVALID_SID = -14;
	public static final int UBIC_ER_CAN_NOT_FIND_DEVICE = -19;
	public static final int UBIC_ER_SESSION_CLOSE_BY_REMOTE = -22;
	/** the device is online but takes no more sessions */
	public static final int UBIC_ER_DEVICE_EXCEED_MAX_SESSION = -49;
	public static final int UBIC_ER_DEVICE_OFFLINE = -90;

	/** P2P modes of UBIC_Session_Get_Mode */
	public static final int UBIC_MODE_P2P = 0;
	public static final int UBIC_MODE_RELAY = 1;
	public static final int UBIC_MODE_LAN = 2;

	private static final Map<Integer, StandInLink> sSessions = new HashMap<Integer, StandInLink>();
	private static int sNextSID = 0;

	public static synchronized int UBIC_Get_SessionID() {
		int sid = sNextSID++;
		sSessions.put(sid, null);
		return sid;
	}

	/**
	 * @return the session id, or a negative UBIC_ER_ code
	 */
	public static int UBIC_Connect_ByUID_Parallel(String uid, int sid) {
		synchronized (IOTCAPIs.class) {
			if (!sSessions.containsKey(sid)) {
				return UBIC_ER_INVALID_SID;
			}
		}
		StandInDevice device = StandInDevices.get(uid);
		if (device == null) {
			return UBIC_ER_CAN_NOT_FIND_DEVICE;
		}
		device.networkDelay();
		if (!device.isOnline()) {
			return UBIC_ER_DEVICE_OFFLINE;
		}
		StandInLink link = device.attach();
		if (link == null) {
			return UBIC_ER_DEVICE_EXCEED_MAX_SESSION;
		}
		synchronized (IOTCAPIs.class) {
			if (!sSessions.containsKey(sid)) {
				link.close();
				return UBIC_ER_INVALID_SID;
			}
			sSessions.put(sid, link);
		}
		return sid;
	}

	public static int UBIC_Session_Close(int sid) {
		StandInLink link;
		synchronized (IOTCAPIs.class) {
			if (!sSessions.containsKey(sid)) {
				return UBIC_ER_INVALID_SID;
			}
			link = sSessions.remove(sid);
		}
		if (link != null) {
			link.close();
		}
		return UBIC_ER_NoERROR;
	}

	/**
	 * @return UBIC_MODE_P2P / RELAY / LAN of a connected session, or a negative UBIC_ER_ code
	 */
	public static int UBIC_Session_Get_Mode(int sid) {
		StandInLink link = link(sid);
		if (link == null) {
			return UBIC_ER_INVALID_SID;
		}
		if (link.closed) {
			return UBIC_ER_SESSION_CLOSE_BY_REMOTE;
		}
		return link.mode;
	}

	static synchronized StandInLink link(int sid) {
		return sSessions.get(sid);
	}
}
