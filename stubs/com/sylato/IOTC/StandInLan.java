/*
 * Stand-in (no vendor code) for the network side of the devices while they are being added: what a
 * real camera/NVR answers on the LAN in the project's own UDP formats. Every socket is on a loopback
 * address; nothing leaves this machine. Settings (system properties, defaults in brackets):
 *
 *   standin.lan.host [127.0.0.1]   where the devices answer the LAN searches:
 *       UDP 24218  camera search  (DeviceSerachHelper, UBICAPIs): 0x1234 LE, 58  ->  the reply below,
 *                  sent back to the sender's port and to the app's search port 24220;
 *       UDP 34226  NVR search (DeviceSerachNVRHelper): 0x68 @0, 0x09 @4  ->  LanSerchNVRResult.toBytes,
 *                  sent back to the sender's port and to 34228.
 *       Camera search reply (124 B): short 0x1234, byte 187, 0, int capability (bit 31 camera, 29 audio in),
 *       int capability2 (bit 14 doorbell), int IP (first octet high), UID[20] @16, name[28] @36,
 *       supported types[76] @48.
 *   standin.ap.host [127.1.1.1]    the hotspot gateway of a device in pairing (AP) mode, UDP 24216
 *       (APHelper, KeerperAPWiFiHelper): 0xa8, 23 -> Wi-Fi list 0xa8, 23, short count @2, short count @16,
 *       count x 36 B @20 (short encType, short signal, ssid[32]); 0xa8, 24, ssid len, ssid[32], key len, key[64],
 *       phone IP -> 0xa8, 24, 0 and the device joins that Wi-Fi. A phone on this hotspot has an address
 *       of the same /24 (e.g. 127.1.1.2), the screens take host part 1 as the device.
 *   standin.multicast.host [127.0.0.1]  UDP 6840: the smart-config multicast (com.zennora.config.MulticastProbe
 *       with its setting pointing here sends the 4 bytes of each group address 224.a.b.c it encodes):
 *       224.3.n.k starts a round, 224.(4+i).p.q carry byte i of the SSID and key strings, the device joins
 *       when both are complete ("LL08" + text + 8 hex digits, LL = text length in hex).
 *   ubia.udphelper.host [127.0.0.1]  after joining a Wi-Fi, a device reports itself to this host, UDP 24240
 *       (UDPHelper), with the camera search reply, every 500 ms until the app acknowledges
 *       (0x1234, 59, UID @4) or 120 s have passed.
 */
package com.sylato.IOTC;

import com.tutk.IOTC.LanSerchNVRResult;
import com.tutk.IOTC.Packet;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class StandInLan {

	public static final int SEARCH_PORT = 24218;
	public static final int SEARCH_REPLY_PORT = 24220;
	public static final int NVR_SEARCH_PORT = 34226;
	public static final int NVR_SEARCH_REPLY_PORT = 34228;
	public static final int AP_PORT = 24216;
	public static final int MULTICAST_PORT = 6840;
	public static final int REPORT_PORT = 24240;
	public static final int REPORT_SIZE = 124;

	private static boolean sStarted = false;
	/** multicast rounds being received, by sender */
	private static final Map<String, Round> sRounds = new HashMap<String, Round>();

	public static String lanHost() {
		return System.getProperty("standin.lan.host", "127.0.0.1");
	}

	public static String apHost() {
		return System.getProperty("standin.ap.host", "127.1.1.1");
	}

	public static String multicastHost() {
		return System.getProperty("standin.multicast.host", "127.0.0.1");
	}

	public static String reportHost() {
		return System.getProperty("ubia.udphelper.host", "127.0.0.1");
	}

	/** Opens the devices' sockets (once; StandInDevices does it when it loads the devices). */
	public static synchronized void start() {
		if (sStarted) {
			return;
		}
		sStarted = true;
		serve("StandInLan-search", lanHost(), SEARCH_PORT, new Handler() {
			public void handle(DatagramSocket socket, DatagramPacket p) throws Exception {
				byte[] d = p.getData();
				if (p.getLength() >= 3 && (Packet.byteArrayToShort_Little(d, 0) & 0xFFFF) == 0x1234
						&& (d[2] & 0xFF) == 58) {
					for (StandInDevice device : StandInDevices.all()) {
						if (device.isOnline() && device.mode == 2 && device.kind != StandInDevice.KIND_NVR) {
							reply(socket, p, searchReply(device), SEARCH_REPLY_PORT);
						}
					}
				}
			}
		});
		serve("StandInLan-nvrsearch", lanHost(), NVR_SEARCH_PORT, new Handler() {
			public void handle(DatagramSocket socket, DatagramPacket p) throws Exception {
				byte[] d = p.getData();
				if (p.getLength() >= 5 && d[0] == 0x68 && d[4] == 0x09) {
					for (StandInDevice device : StandInDevices.all()) {
						if (device.isOnline() && device.mode == 2) {
							boolean nvr = device.kind == StandInDevice.KIND_NVR;
							reply(socket, p, LanSerchNVRResult.toBytes(device.uid, lanHost(), mac(device), 32761,
									nvr ? device.channels.size() : 1, 1,
									nvr ? LanSerchNVRResult.KIND_NVR : LanSerchNVRResult.KIND_CAMERA),
									NVR_SEARCH_REPLY_PORT);
						}
					}
				}
			}
		});
		serve("StandInLan-ap", apHost(), AP_PORT, new Handler() {
			public void handle(DatagramSocket socket, DatagramPacket p) throws Exception {
				byte[] d = p.getData();
				final StandInDevice device = apDevice();
				if (device == null || p.getLength() < 2 || (d[0] & 0xFF) != 0xa8) {
					return;
				}
				if (d[1] == 23) {
					reply(socket, p, apWifiList(device), -1);
				} else if (d[1] == 24 && p.getLength() >= 100) {
					final String ssid = new String(d, 3, Math.min(d[2] & 0xFF, 32), "UTF-8");
					final String key = new String(d, 36, Math.min(d[35] & 0xFF, 64), "UTF-8");
					reply(socket, p, new byte[] { (byte) 0xa8, 24, 0 }, -1);
					// the device leaves its hotspot and joins the home Wi-Fi a moment later
					Thread join = new Thread("StandInLan-apjoin") {
						public void run() {
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								return;
							}
							device.joinWifi(ssid, key);
						}
					};
					join.setDaemon(true);
					join.start();
				}
			}
		});
		serve("StandInLan-multicast", multicastHost(), MULTICAST_PORT, new Handler() {
			public void handle(DatagramSocket socket, DatagramPacket p) throws Exception {
				if (p.getLength() >= 4) {
					byte[] d = p.getData();
					multicastAddress(p.getAddress().getHostAddress() + ":" + p.getPort(),
							d[0] & 0xFF, d[1] & 0xFF, d[2] & 0xFF, d[3] & 0xFF);
				}
			}
		});
	}

	/** The device has joined a Wi-Fi: it reports to the phone until the phone acknowledges. */
	public static void reportOnline(final StandInDevice device) {
		Thread reporter = new Thread("StandInLan-report-" + device.uid) {
			public void run() {
				DatagramSocket socket = null;
				try {
					socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(lanHost()), 0));
					socket.setSoTimeout(500);
					byte[] report = searchReply(device);
					InetAddress phone = InetAddress.getByName(reportHost());
					byte[] buf = new byte[256];
					long end = System.currentTimeMillis() + 120000;
					while (System.currentTimeMillis() < end && device.isOnline()) {
						socket.send(new DatagramPacket(report, report.length, phone, REPORT_PORT));
						try {
							DatagramPacket ack = new DatagramPacket(buf, buf.length);
							socket.receive(ack);
							if (ack.getLength() >= 4 && (Packet.byteArrayToShort_Little(buf, 0) & 0xFFFF) == 0x1234
									&& (buf[2] & 0xFF) == 59 && text(buf, 4, 20).equals(device.uid)) {
								return;
							}
						} catch (SocketTimeoutException e) {
							// not heard yet: report again
						}
					}
				} catch (Exception e) {
					System.err.println("stand-in device " + device.uid + ": report failed: " + e);
				} finally {
					if (socket != null) {
						socket.close();
					}
				}
			}
		};
		reporter.setDaemon(true);
		reporter.start();
	}

	/* ------------------------------------------------------------------ formats */

	public static byte[] searchReply(StandInDevice device) {
		byte[] r = new byte[REPORT_SIZE];
		System.arraycopy(Packet.shortToByteArray_Little((short) 0x1234), 0, r, 0, 2);
		r[2] = (byte) 187;
		boolean camera = device.kind != StandInDevice.KIND_LOCK;
		int cap = (camera ? 1 << 31 : 0) | (1 << 29);
		int cap2 = device.kind == StandInDevice.KIND_DOORBELL ? 1 << 14 : 0;
		System.arraycopy(Packet.intToByteArray_Little(cap), 0, r, 4, 4);
		System.arraycopy(Packet.intToByteArray_Little(cap2), 0, r, 8, 4);
		System.arraycopy(Packet.intToByteArray_Little(ipInt(lanHost())), 0, r, 12, 4);
		put(r, device.uid, 16, 20);
		put(r, "IPC-" + device.uid.substring(Math.max(0, device.uid.length() - 4)), 36, 12);
		return r;
	}

	private static byte[] apWifiList(StandInDevice device) throws Exception {
		StandInDevice.Channel c = device.channel(0);
		int n;
		byte[] r;
		synchronized (device) {
			n = c.aps.size();
			r = new byte[20 + n * 36];
			for (int i = 0; i < n; i++) {
				String[] ap = c.aps.get(i);
				int off = 20 + i * 36;
				int enc = "1".equals(ap[2]) ? 0 : 4;
				System.arraycopy(Packet.shortToByteArray_Little((short) enc), 0, r, off, 2);
				System.arraycopy(Packet.shortToByteArray_Little((short) Integer.parseInt(ap[1])), 0, r, off + 2, 2);
				put(r, ap[0], off + 4, 32);
			}
		}
		r[0] = (byte) 0xa8;
		r[1] = 23;
		System.arraycopy(Packet.shortToByteArray_Little((short) n), 0, r, 2, 2);
		System.arraycopy(Packet.shortToByteArray_Little((short) n), 0, r, 16, 2);
		return r;
	}

	/** The device whose hotspot the phone is on: the first one in pairing mode. */
	private static StandInDevice apDevice() {
		for (StandInDevice device : StandInDevices.all()) {
			if (device.awaitingConfig) {
				return device;
			}
		}
		return null;
	}

	private static class Round {
		int dataLength, keyLength;
		byte[] data, key;
		boolean[] got;
	}

	/** One group address of the smart-config multicast (224.a.b.c). */
	private static synchronized void multicastAddress(String sender, int first, int a, int b, int c) {
		if (first != 224) {
			return;
		}
		if (a == 3) {
			Round round = new Round();
			round.dataLength = b;
			round.keyLength = c;
			int n = Math.max(b, c);
			round.data = new byte[n];
			round.key = new byte[n];
			round.got = new boolean[n];
			sRounds.put(sender, round);
			return;
		}
		Round round = sRounds.get(sender);
		int i = a - 4;
		if (round == null || a < 4 || i >= round.got.length) {
			return;
		}
		round.data[i] = (byte) b;
		round.key[i] = (byte) c;
		round.got[i] = true;
		for (boolean got : round.got) {
			if (!got) {
				return;
			}
		}
		sRounds.remove(sender);
		String ssid = field(new String(round.data, 0, round.dataLength));
		String key = field(new String(round.key, 0, round.keyLength));
		if (ssid == null || key == null) {
			return;
		}
		for (StandInDevice device : StandInDevices.all()) {
			if (device.awaitingConfig) {
				device.joinWifi(ssid, key);
			}
		}
	}

	/** "LL08" + text + 8 hex digits -> text, or null. */
	private static String field(String s) {
		try {
			int length = Integer.parseInt(s.substring(0, 2), 16);
			return s.substring(4, 4 + length);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/* ------------------------------------------------------------------ helpers */

	private interface Handler {
		void handle(DatagramSocket socket, DatagramPacket packet) throws Exception;
	}

	private static void serve(String name, final String host, final int port, final Handler handler) {
		final DatagramSocket socket;
		try {
			socket = new DatagramSocket(null);
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(InetAddress.getByName(host), port));
		} catch (Exception e) {
			System.err.println("stand-in devices: cannot open " + host + ":" + port + ": " + e);
			return;
		}
		Thread thread = new Thread(name) {
			public void run() {
				byte[] buf = new byte[2048];
				while (!socket.isClosed()) {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					try {
						socket.receive(p);
						handler.handle(socket, p);
					} catch (Exception e) {
						if (!socket.isClosed()) {
							System.err.println("stand-in devices " + host + ":" + port + ": " + e);
						}
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/** To the sender, and to the app's listening port when there is one. */
	private static void reply(DatagramSocket socket, DatagramPacket to, byte[] data, int appPort) throws Exception {
		socket.send(new DatagramPacket(data, data.length, to.getAddress(), to.getPort()));
		if (appPort > 0 && appPort != to.getPort()) {
			socket.send(new DatagramPacket(data, data.length, to.getAddress(), appPort));
		}
	}

	private static String mac(StandInDevice device) {
		int h = device.uid.hashCode();
		return String.format("00:1A:%02X:%02X:%02X:%02X", (h >> 24) & 0xFF, (h >> 16) & 0xFF, (h >> 8) & 0xFF, h & 0xFF);
	}

	private static int ipInt(String host) {
		try {
			byte[] b = InetAddress.getByName(host).getAddress();
			return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
		} catch (Exception e) {
			return 0x7f000001;
		}
	}

	private static void put(byte[] dst, String s, int offset, int max) {
		byte[] b = s.getBytes();
		System.arraycopy(b, 0, dst, offset, Math.min(b.length, max));
	}

	private static String text(byte[] b, int offset, int max) {
		int end = offset;
		while (end < offset + max && end < b.length && b[end] != 0) {
			end++;
		}
		return new String(b, offset, end - offset);
	}
}
