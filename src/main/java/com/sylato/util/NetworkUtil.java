/*
 * Picks Wi-Fi signal icons from a signal value and checks whether a device with a given UID
 * answers a LAN search. Both icon methods normalise the value the same way, sending negative dBm
 * readings through dbmToPercent, and they differ only in the drawable set. The search broadcasts
 * one request, built by DeviceSerachHelper, to the subnet broadcast address from WifiAdmin. It
 * then reads replies on a fixed port until one carries the wanted UID or three seconds pass.
 */
package com.sylato.util;

import com.sylato.UbiaApplication;
import com.tutk.IOTC.LanSearchResult;
import com.tutk.IOTC.Packet;
import com.wise.brasalix.R;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

public class NetworkUtil {

	/** 局域网搜索：设备收请求的端口、手机收应答的端口（同 DeviceSerachHelper） */
	private static final int SEARCH_DEVICE_PORT = 24218;
	private static final int SEARCH_REPLY_PORT = 24220;
	private static final int SEARCH_TIME_MS = 3000;

	/**
	 * Wi-Fi 信号图标。level 为负数时是 dBm（手机扫描结果），否则是设备报的 0~100 信号强度
	 */
	public static int getWifiLevelRes(int level) {
		// For example, -70 dBm becomes 2 * 30 = 60%, which selects the third icon. A value of 0
		// selects the lowest icon.
		int percent = level < 0 ? dbmToPercent(level) : level;
		if (percent >= 75) {
			return R.drawable.wifi_signal_4;
		} else if (percent >= 50) {
			return R.drawable.wifi_signal_3;
		} else if (percent >= 25) {
			return R.drawable.wifi_signal_2;
		}
		return R.drawable.wifi_signal_1;
	}

	/**
	 * 门铃当前所连 Wi-Fi 的信号图标（设备报的 0~100）
	 */
	public static int getCurWifiLevel(int signal) {
		// Uses the same 75/50/25 thresholds as getWifiLevelRes, but with the doorbell icon set.
		int percent = signal < 0 ? dbmToPercent(signal) : signal;
		if (percent >= 75) {
			return R.drawable.doorbell_wifi_signal_4;
		} else if (percent >= 50) {
			return R.drawable.doorbell_wifi_signal_3;
		} else if (percent >= 25) {
			return R.drawable.doorbell_wifi_signal_2;
		}
		return R.drawable.doorbell_wifi_signal_1;
	}

	private static int dbmToPercent(int dbm) {
		// Linear from -100 dBm (0%) to -50 dBm (100%), at 2% per dBm.
		if (dbm <= -100) {
			return 0;
		}
		if (dbm >= -50) {
			return 100;
		}
		return 2 * (dbm + 100);
	}

	/**
	 * 在所在局域网里搜索这个 UID 的设备（局域网搜索广播，等应答 3 秒）。要在后台线程调用
	 */
	public static boolean scanLocalAreaNetwork(String uid) {
		if (StringUtils.isEmpty(uid)) {
			return false;
		}
		// The target is normalised with dealUIDData. Each reply's UID is only trimmed, then
		// compared ignoring case.
		String target = StringUtils.dealUIDData(uid);
		DatagramSocket socket = null;
		try {
			// The socket is created unbound so that SO_REUSEADDR can be set before bind, which
			// lets the reply port be reused.
			socket = new DatagramSocket(null);
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(SEARCH_REPLY_PORT));
			socket.setBroadcast(true);
			String broadcast = new WifiAdmin(UbiaApplication.getInstance().getApplicationContext())
					.getIpAddressBroadcasting();
			byte[] search = DeviceSerachHelper.sUdpMesgType.SearchData();
			socket.send(new DatagramPacket(search, search.length, InetAddress.getByName(broadcast),
					SEARCH_DEVICE_PORT));
			// An absolute deadline. The remaining time is recomputed before each receive, so
			// unrelated packets cannot stretch the wait past three seconds.
			long end = System.currentTimeMillis() + SEARCH_TIME_MS;
			byte[] buf = new byte[1024];
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			while (true) {
				int left = (int) (end - System.currentTimeMillis());
				if (left <= 0) {
					return false;
				}
				socket.setSoTimeout(left);
				// The length is reset each time because receive shrinks it to the size of the last
				// packet.
				packet.setLength(buf.length);
				try {
					socket.receive(packet);
				} catch (SocketTimeoutException e) {
					return false;
				}
				// Replies shorter than 36 bytes, or without the expected header values, are
				// skipped before LanSearchResult parses them.
				if (packet.getLength() < 36 || (Packet.byteArrayToShort_Little(buf, 0) & 0xFFFF) != 0x1234
						|| (buf[2] & 0xFF) != 187) {
					continue;
				}
				LanSearchResult result = new LanSearchResult(packet);
				if (result.UID != null && target.equalsIgnoreCase(result.UID.trim())) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Closing in finally frees the reply port on every exit, including the returns inside
			// the loop.
			if (socket != null) {
				socket.close();
			}
		}
	}
}
