/*
 * Stand-in for the LAN search of the vendor's UBIC SDK (UBICAPIs.IOTC_Lan_Search, native, on no
 * registry). It does the search with the project's own LAN protocol (the one DeviceSerachHelper speaks):
 * 0x1234 (LE), 58 to UDP 24218 of the search address, and collects the 0x1234, 187 replies (UID @16,
 * IP @12) until the time-out. The search address is the setting WifiAdmin.BROADCAST_ADDRESS
 * (ubia.lan.broadcast), 127.0.0.1 when it is not set; the stand-in devices answer there (StandInLan).
 */
package com.my.IOTC;

import com.sylato.IOTC.StandInDevices;
import com.sylato.util.WifiAdmin;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.st_LanSearchInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UBICAPIs {

	private static final int SEARCH_PORT = 24218;
	/** Replies on loopback come at once: the search does not wait longer than this. */
	private static final int MAX_WAIT_MS = 1500;

	/**
	 * Searches the LAN for devices for up to timeoutMs.
	 * @param count receives the number of devices found
	 */
	public static st_LanSearchInfo[] IOTC_Lan_Search(int[] count, int timeoutMs) {
		StandInDevices.all(); // the stand-in devices are listening
		Map<String, st_LanSearchInfo> found = new LinkedHashMap<String, st_LanSearchInfo>();
		DatagramSocket socket = null;
		try {
			String host = WifiAdmin.BROADCAST_ADDRESS;
			if (host == null || host.length() == 0) {
				host = "127.0.0.1";
			}
			socket = new DatagramSocket();
			socket.setBroadcast(true);
			byte[] search = new byte[4];
			System.arraycopy(Packet.shortToByteArray_Little((short) 0x1234), 0, search, 0, 2);
			search[2] = 58;
			socket.send(new DatagramPacket(search, search.length, InetAddress.getByName(host), SEARCH_PORT));
			long end = System.currentTimeMillis() + Math.max(50, Math.min(timeoutMs, MAX_WAIT_MS));
			byte[] buf = new byte[1024];
			while (true) {
				int left = (int) (end - System.currentTimeMillis());
				if (left <= 0) {
					break;
				}
				socket.setSoTimeout(left);
				DatagramPacket reply = new DatagramPacket(buf, buf.length);
				try {
					socket.receive(reply);
				} catch (SocketTimeoutException e) {
					break;
				}
				if (reply.getLength() < 36 || (Packet.byteArrayToShort_Little(buf, 0) & 0xFFFF) != 0x1234
						|| (buf[2] & 0xFF) != 187) {
					continue;
				}
				int end20 = 16;
				while (end20 < 36 && buf[end20] != 0) {
					end20++;
				}
				String uid = new String(buf, 16, end20 - 16);
				int ip = Packet.byteArrayToInt_Little(buf, 12);
				String ipString = ((ip >>> 24) & 0xFF) + "." + ((ip >>> 16) & 0xFF) + "." + ((ip >>> 8) & 0xFF) + "."
						+ (ip & 0xFF);
				if (!found.containsKey(uid)) {
					found.put(uid, new st_LanSearchInfo(uid, ipString, 32761));
				}
			}
		} catch (Exception e) {
			System.err.println("IOTC_Lan_Search: " + e);
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		List<st_LanSearchInfo> list = new ArrayList<st_LanSearchInfo>(found.values());
		if (count != null && count.length > 0) {
			count[0] = list.size();
		}
		return list.toArray(new st_LanSearchInfo[list.size()]);
	}
}
