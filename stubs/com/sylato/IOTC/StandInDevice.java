/*
 * Stand-in (no vendor code) for a real device behind the P2P transport: a camera, an NVR with
 * child channels, a doorbell, a finger lock or a speaker. It signs clients in (a wrong password is
 * refused), answers each request of the channel managers in the layout the screens parse
 * (com.tutk.IOTC.AVIOCTRLDEFs), keeps what a "set" changes for the next "get", and holds Wi-Fi
 * networks, sensors, alarm areas, presets, users, login keys and logs it can list. Requests are
 * answered on the device's own worker thread, like a device on the network. In process only.
 */
package com.sylato.IOTC;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class StandInDevice {

	public static final int KIND_CAMERA = 0;
	public static final int KIND_NVR = 1;
	public static final int KIND_DOORBELL = 2;
	public static final int KIND_LOCK = 3;
	public static final int KIND_SPEAKER = 4;

	/* advance-info ints (see the layout in PPPPChannelBase) */
	public static final int P_VERSION = 0, P_SDTOTAL = 2, P_SDFREE = 3, P_VALID = 4, P_QUALITY = 5, P_FLIP = 6,
			P_ENVMODE = 7, P_MOTION_SENS = 8, P_ALARMMODE = 9, P_RECORDMODE = 10, P_AUDIOCODEC = 11, P_PIR = 12,
			P_IR = 13, P_SPEAKER = 14, P_MIC = 15, P_XTOTAL = 16, P_XPOS = 17, P_YTOTAL = 18, P_YPOS = 19, P_ZOOM = 20,
			P_GMT = 21, P_OSD = 22, P_MOTION_ENABLE = 23, P_IRLED = 24, P_CAPABILITY = 25;

	public final String uid;
	public final int kind;
	private volatile String account = "admin";
	private volatile String password;
	private volatile boolean online = true;
	/** P2P mode reported to clients: 0 P2P, 1 RELAY, 2 LAN */
	public volatile int mode = 2;
	public volatile int maxClients = 4;
	/** Delay of a connect and of each reply (ms), like a device on the network. */
	public volatile int delayMs = 5;
	/** In pairing mode: off line until WiFiDirectConfig gives it a Wi-Fi network. */
	public volatile boolean awaitingConfig = false;

	private final List<StandInLink> links = new CopyOnWriteArrayList<StandInLink>();
	private final ScheduledExecutorService worker;

	/** the camera itself (index 0) or the NVR's child channels */
	public final List<Channel> channels = new ArrayList<Channel>();

	/* device-wide state */
	public final List<byte[]> users = new ArrayList<byte[]>();				// SmartHomeUserInfo 68 B
	public final List<String> loginKeys = new ArrayList<String>();			// "mac&device name", index = position
	public final List<String> loginLog = new ArrayList<String>();			// "time(hex),type,name,mac,device"
	public final List<byte[]> eventLog = new ArrayList<byte[]>();			// HaichDeviceLogBean 12 B
	public final Map<Integer, String[]> nvrUsers = new TreeMap<Integer, String[]>();	// id -> name, pwd
	public final List<Candidate> candidates = new ArrayList<Candidate>();	// cameras an NVR finds in its LAN
	public int nvrTimeZone = 31, nvrHour = 12, nvrMinute = 0;	// index in the time zone list; GMT+0 as the screens code it
	public int nvrAlarmMode = 0;
	public int alarmSound = 1;
	public String apSsid, apPassword = "12345678";
	public boolean apListening = false;
	public int privateMode = 0;
	public String securityPassword = "";
	public int sleepTime = 30;
	public int lowPower = 0;
	public int battery = 86;
	public int pirLevel = 2, pirDelay = 10;
	public boolean refusesAlarmTimes = false;	// the camera turns a new alarm schedule down
	public boolean noSensorNearby = false;	// pairing learns no sensor
	public String firmware = "3.2.1.8";
	/** music: network (Ximalaya) and SD card music, Bluetooth (answers a speaker's requests) */
	public final StandInSpeaker speaker = new StandInSpeaker();
	/** finger lock: its users and log (answers a lock's requests) */
	public final StandInLock lock;
	/** doorbell: work mode, event log with pictures, linked cameras (answers a doorbell's requests) */
	public final StandInDoorbell doorbell;

	public StandInDevice(String uid, int kind, String password, int channelCount) {
		this.uid = uid;
		this.kind = kind;
		this.password = password == null ? "" : password;
		int n = kind == KIND_NVR ? Math.max(1, channelCount) : 1;
		for (int i = 0; i < n; i++) {
			channels.add(new Channel(i));
		}
		if (kind == KIND_NVR) {
			apSsid = "NVR_" + uid.substring(Math.max(0, uid.length() - 6));
			for (int i = 0; i < n; i++) {
				Channel c = channels.get(i);
				if (i < 2) {
					c.present = true;
					c.name = "CH" + (i + 1);
					c.childUid = childUid(i);
				}
			}
			candidates.add(new Candidate(childUid(7), "IPC-LAN-1", 0x0A000064 + 1));
			candidates.add(new Candidate(childUid(8), "IPC-LAN-2", 0x0A000064 + 2));
			nvrUsers.put(1, new String[] { "admin", this.password });
		}
		eventLog.add(logRecord(Calendar.getInstance(), 1, 0, 0));
		lock = new StandInLock(this);
		doorbell = new StandInDoorbell(this);
		worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "StandInDevice-" + StandInDevice.this.uid);
				t.setDaemon(true);
				return t;
			}
		});
	}

	static int kindOf(String kind) {
		String k = kind == null ? "" : kind.trim().toLowerCase();
		if (k.equals("nvr")) {
			return KIND_NVR;
		} else if (k.equals("doorbell")) {
			return KIND_DOORBELL;
		} else if (k.equals("lock")) {
			return KIND_LOCK;
		} else if (k.equals("speaker")) {
			return KIND_SPEAKER;
		}
		return KIND_CAMERA;
	}

	private String childUid(int i) {
		String base = uid.length() >= 18 ? uid.substring(0, 16) : uid;
		return base + "CH" + (char) ('A' + i) + (char) ('A' + i);
	}

	/* ------------------------------------------------------------------ settings of a test */

	public void setOnline(boolean online) {
		this.online = online;
		if (!online) {
			for (StandInLink link : links) {
				link.close();
			}
		}
	}

	public boolean isOnline() {
		return online && !awaitingConfig;
	}

	/** Pairing mode (reset button): the device leaves its network and waits for a smart-config. */
	public void startPairing() {
		awaitingConfig = true;
		setOnline(false);
		online = true;
	}

	/** Smart-config received: the device joins this network and is on line on the LAN. */
	public synchronized void joinWifi(String ssid, String key) {
		Channel c = channel(0);
		boolean known = false;
		for (String[] ap : c.aps) {
			known |= ap[0].equals(ssid);
		}
		if (!known) {
			c.aps.add(0, new String[] { ssid, "80", key == null || key.length() == 0 ? "1" : "0" });
		}
		c.wifiSsid = ssid;
		c.wifiPassword = key == null ? "" : key;
		c.wifiState = 2;
		mode = 2;
		awaitingConfig = false;
		online = true;
		StandInLan.reportOnline(this);
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Channel channel(int i) {
		return channels.get(Math.max(0, Math.min(i, channels.size() - 1)));
	}

	public int clientCount() {
		return links.size();
	}

	void shutdown() {
		setOnline(false);
		worker.shutdownNow();
	}

	public void networkDelay() {
		if (delayMs > 0) {
			try {
				Thread.sleep(delayMs);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/* ------------------------------------------------------------------ links */

	synchronized StandInLink attach() {
		if (!online || links.size() >= maxClients) {
			return null;
		}
		StandInLink link = new StandInLink(this, mode);
		links.add(link);
		return link;
	}

	void detach(StandInLink link) {
		links.remove(link);
		stopStream(link);
	}

	/** @return 0 signed in, -1 wrong account or password, -2 too many clients */
	synchronized int login(StandInLink link, String account, String password) {
		if (!this.account.equals(account == null ? "" : account)
				|| !this.password.equals(password == null ? "" : password)) {
			return -1;
		}
		link.loggedIn = true;
		link.account = account;
		return 0;
	}

	void post(final StandInLink link, final int ioType, final int channel, final byte[] data) {
		if (worker.isShutdown()) {
			return;
		}
		worker.schedule(new Runnable() {
			@Override
			public void run() {
				if (link.closed) {
					return;
				}
				try {
					handle(link, ioType, channel, data);
				} catch (RuntimeException e) {
					System.err.println("stand-in device " + uid + ": request 0x" + Integer.toHexString(ioType) + ": " + e);
					e.printStackTrace();
				}
			}
		}, delayMs, TimeUnit.MILLISECONDS);
	}

	void onTalkAudio(StandInLink link, byte[] audio) {
		// the speaker plays it: nothing to answer
		talkBytes.addAndGet(audio == null ? 0 : audio.length);
	}

	/** talk audio the device received (bytes); the last PTZ command and preset it was sent to */
	public final java.util.concurrent.atomic.AtomicLong talkBytes = new java.util.concurrent.atomic.AtomicLong();
	public volatile int lastPtzCommand = -1;
	public volatile int lastGoPreset = -1;
	/** live streams per link (see StandInStream) */
	private final Map<StandInLink, StandInStream> streams = new java.util.concurrent.ConcurrentHashMap<StandInLink, StandInStream>();
	private ScheduledExecutorService encoder;

	private synchronized ScheduledExecutorService encoder() {
		if (encoder == null) {
			encoder = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "StandInEncoder-" + uid);
					t.setDaemon(true);
					return t;
				}
			});
		}
		return encoder;
	}

	private StandInStream stream(StandInLink link, int channel) {
		StandInStream stream = streams.get(link);
		if (stream == null) {
			stream = new StandInStream(link, channel);
			streams.put(link, stream);
		}
		return stream;
	}

	private void startStream(StandInLink link, int channel) {
		stream(link, channel).start(encoder());
	}

	private void stopStream(StandInLink link) {
		StandInStream stream = streams.remove(link);
		if (stream != null) {
			stream.stop();
		}
	}

	/* ------------------------------------------------------------------ requests */

	private void handle(StandInLink link, int ioType, int ch, byte[] data) {
		if (ioType == AVIOCTRLDEFs.IOTYPE_USER_PPPP_LOGIN_REQ) {
			int result = login(link, str(data, 0, 32), str(data, 32, 32));
			link.send(AVIOCTRLDEFs.IOTYPE_USER_PPPP_LOGIN_RESP, -1, ints(result));
			return;
		}
		if (!link.loggedIn) {
			return;
		}
		Channel c = channel(ch < 0 ? 0 : ch);
		switch (ioType) {
		case AVIOCTRLDEFs.IOTYPE_USER_SET_CLIENT_INFO_REQ: {
			String mac = str(data, 0, 32);
			String phone = str(data, 32, 32);
			String key = mac + "&" + phone;
			synchronized (this) {
				if (loginKeys.isEmpty()) {
					loginKeys.add(key);
				}
				loginLog.add(Long.toHexString(System.currentTimeMillis() / 1000) + ",1," + link.account + "," + mac + ","
						+ phone);
			}
			break;
		}

		/* parameters */
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_REQ:
			link.send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_RESP, ch, advanceInfo(c));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PARAM_REQ: {
			int type = le(data, 0);
			int value = le(data, 4);
			int result = 0;
			if (type == AVIOCTRLDEFs.PARAM_MIC) {
				c.p[P_MIC] = value;
			} else if (type == AVIOCTRLDEFs.PARAM_SPEAK) {
				c.p[P_SPEAKER] = value;
			} else if (type == AVIOCTRLDEFs.PARAM_IR) {
				c.p[P_IR] = value;
			} else if (type == AVIOCTRLDEFs.PARAM_IRLED) {
				c.p[P_IRLED] = value;
			} else if (type == AVIOCTRLDEFs.PARAM_PIR) {
				c.p[P_PIR] = value;
			} else if (type == AVIOCTRLDEFs.PARAM_ALARMMODE) {
				c.p[P_ALARMMODE] = value;
			} else if (type == AVIOCTRLDEFs.PARAM_OSD) {
				c.p[P_OSD] = value;
			} else if (type == AVIOCTRLDEFs.PARAM_ALARMSOUND) {
				alarmSound = value;
				for (Channel each : channels) {
					each.reserved[75] = (byte) ((each.reserved[75] & ~1) | (value & 1));
				}
			} else if (type == AVIOCTRLDEFs.PARAM_OTHERCHANNEL) {
				for (Channel each : channels) {
					if (each != c) {
						System.arraycopy(c.p, 0, each.p, 0, c.p.length);
					}
				}
			} else {
				result = -1;
			}
			link.send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PARAM_RESP, ch, ints(type, result));
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_IR_REQ:
			c.p[P_IR] = le(data, 0);
			link.send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_IR_RESP, ch, ints(0));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_IR_REQ:
			link.send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_IR_RESP, ch, ints(c.p[P_IR]));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ:
			c.p[P_GMT] = le(data, 0);
			c.tzHour = le(data, 4);
			c.tzMinute = le(data, 8);
			link.send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIMEZONE_RESP, ch, ints(0));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ:
			link.send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP, ch, ints(c.p[P_GMT]));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ:
			c.p[P_MOTION_SENS] = le(data, 0);
			c.p[P_MOTION_ENABLE] = le(data, 4);
			link.send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETMOTIONDETECT_RESP, ch, ints(0));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ:
			c.p[P_FLIP] = le(data, 0);
			link.send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEOMODE_RESP, ch, ints(0));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_ENVIRONMENT_REQ:
			c.p[P_ENVMODE] = le(data, 0);
			link.send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_ENVIRONMENT_RESP, ch, ints(0));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ: {
			String old = str(data, 0, 32);
			String neu = str(data, 32, 32);
			int result = -1;
			if (kind == KIND_NVR && ch >= 0) {
				if (c.childPassword.equals(old)) {
					c.childPassword = neu;
					result = 0;
				}
			} else if (password.equals(old)) {
				password = neu;
				result = 0;
			}
			link.send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_RESP, ch, ints(result));
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ:
			c.p[P_SDFREE] = c.p[P_SDTOTAL];
			link.send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP, ch, ints(0));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_SDCARD_REQ:
			link.send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_SDCARD_RESP, ch,
					ints(0, 1, c.p[P_SDTOTAL], c.p[P_SDFREE], c.p[P_SDTOTAL] - c.p[P_SDFREE], c.p[P_RECORDMODE] != 0 ? 1 : 0, 60));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETRECORD_REQ:
			if (data.length == 8) {
				// TUTK form (int channel, reserved): int channel, int type 2 (alarm), reserved, then the
				// alarm windows, 4 weekday and 4 weekend start/end minute pairs
				link.send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETRECORD_RESP, ch, cat(ints(0, 2, 0), c.alarmTimes));
				break;
			}
			link.send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETRECORD_RESP, ch, c.record(le(data, 0)));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETRECORD_REQ: {
			int result = -1;
			if (data.length == 76 && le(data, 68) == 2) {
				// the alarm windows (pairs, reserved, int type 2, int channel)
				if (!refusesAlarmTimes) {
					System.arraycopy(data, 0, c.alarmTimes, 0, 64);
					result = 0;
				}
			} else if (data.length >= 52) {
				byte[] buf = new byte[64];
				System.arraycopy(data, 0, buf, 0, Math.min(64, data.length));
				c.records.put(le(buf, 0), buf);
				c.p[P_RECORDMODE] = le(buf, 0);
				result = 0;
			}
			link.send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETRECORD_RESP, ch, ints(result));
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_REBOOT_REQ:
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RESET_REQ:
			if (ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RESET_REQ) {
				c.reset();
			}
			link.close();
			break;

		/* Wi-Fi */
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ:
			link.send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP, ch, c.wifiList());
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETWIFI_REQ: {
			byte[] out = new byte[68];
			putStr(out, 0, c.wifiSsid, 32);
			putStr(out, 32, c.wifiPassword, 32);
			out[64] = 1;
			out[65] = 6;
			out[66] = (byte) 80;
			out[67] = (byte) c.wifiState;
			link.send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETWIFI_RESP, ch, out);
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ: {
			String ssid = str(data, 0, 32);
			String pwd = str(data, 32, 32);
			int result = -1;
			for (String[] ap : c.aps) {
				if (ap[0].equals(ssid)) {
					// networks with a password need one of 8 characters or more
					result = ap[2].equals("1") || pwd.length() >= 8 ? 0 : -1;
				}
			}
			if (result == 0) {
				c.wifiSsid = ssid;
				c.wifiPassword = pwd;
				c.wifiState = 2;
			} else {
				c.wifiState = 3;
			}
			link.send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP, ch, ints(result));
			break;
		}

		/* firmware, IP, push */
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_UPDATEFILE_REQ: {
			boolean newer = c.upgradeState == 0;
			byte[] out = new byte[40];
			putLe(out, 0, 0);
			putLe(out, 4, newer ? 0x20 : 0);
			putStr(out, 8, newer ? nextFirmware() : firmware, 32);
			link.send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_UPDATEFILE_RESP, ch, out);
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_UPDATEFILE_REQ:
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_UPGRADE_PATH_REQ: {
			final Channel upgrading = c;
			upgrading.upgradeState = 1;
			link.send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_UPDATEFILE_RESP, ch, ints(0));
			worker.schedule(new Runnable() {
				@Override
				public void run() {
					firmware = nextFirmware();
					upgrading.upgradeState = 2;
				}
			}, 300, TimeUnit.MILLISECONDS);
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_LASTUPDATE_REQ:
			link.send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_LASTUPDATE_RESP, ch, ints(c.upgradeState == 2 ? 1 : 0,
					c.upgradeState == 2 ? 1 : 0));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_IPADDRESS_REQ: {
			byte[] out = new byte[24];
			putLe(out, 4, c.wifiState == 2 ? 1 : 0);
			putStr(out, 8, "127.0.0." + (10 + c.index), 16);
			link.send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_IPADDRESS_RESP, ch, out);
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_TEST_PUSH_REQ:
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PUSHINFO_REQ:
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SLEEP_REQ:
			if (le(data, 0) > 0) {
				sleepTime = le(data, 0);
			} else if (kind == KIND_DOORBELL) {
				link.close();
			}
			break;

		/* PTZ and presets */
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND:
			lastPtzCommand = le(data, 0);
			c.ptz(le(data, 0));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_PRESET_REQ:
			for (Map.Entry<Integer, String> e : c.presets.entrySet()) {
				link.send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_PRESET_RESP, ch, cat(ints(e.getKey()), field(e.getValue(), 32)));
			}
			link.send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_PRESET_RESP, ch, cat(ints(-1), new byte[32]));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_ADD_PRESET_REQ:
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RENAME_PRESET_REQ:
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_REPLACE_PRESET_REQ: {
			int index = le(data, 0);
			while (ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_ADD_PRESET_REQ && c.presets.containsKey(index)) {
				index++; // an added preset takes a free slot
			}
			int result = index >= 0 && index < 32 ? 0 : -1;
			if (result == 0 && ioType != AVIOCTRLDEFs.IOTYPE_USER_IPCAM_ADD_PRESET_REQ && !c.presets.containsKey(index)) {
				result = -1;
			}
			if (result == 0) {
				c.presets.put(index, str(data, 4, 32));
			}
			link.send(ioType + 1, ch, ints(result));
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEL_PRESET_REQ:
			link.send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEL_PRESET_RESP, ch, ints(c.presets.remove(le(data, 0)) != null ? 0 : -1));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GO_PRESET_REQ:
			lastGoPreset = le(data, 0);
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_PRESET_GUARD_REQ:
			link.send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_PRESET_GUARD_RESP, ch,
					cat(field(c.name, 32), field(c.guardPreset, 32), ints(c.guardIndex, c.guardTime, c.guardEnable)));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PRESET_GUARD_REQ:
			c.guardPreset = str(data, 32, 32);
			c.guardIndex = le(data, 64);
			c.guardTime = le(data, 68);
			c.guardEnable = le(data, 72);
			link.send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PRESET_GUARD_RESP, ch, ints(0));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SENSOR_PRESET_REQ: {
			boolean add = le(data, 0) == 1;
			byte[] sensor = c.sensor(le(data, 4));
			if (sensor != null) {
				sensor[35] = (byte) (add ? le(data, 8) : 0xff);
			}
			link.send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SENSOR_PRESET_RESP, ch, ints(add ? 1 : 0, sensor != null ? 0 : -1));
			break;
		}

		/* 433 sensors and alarm areas */
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_EDIT_SENSOR_REQ:
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_EDIT_ALARM_AREA_REQ:
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_EDIT_ALARM_AREA_SENSOR_LIST_REQ:
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEFENCE_CTRL_REQ:
			handle433(link, ioType, ch, c, data);
			break;

		/* NVR box */
		case AVIOCTRLDEFs.IOTYPE_NVR_GET_INFO_REQ:
			link.send(AVIOCTRLDEFs.IOTYPE_NVR_GET_INFO_RESP, -1, ints(channels.size(), 1));
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_GET_CHILD_LIST_REQ:
			for (Channel each : channels) {
				if (each.present) {
					link.send(AVIOCTRLDEFs.IOTYPE_NVR_GET_CHILD_LIST_RESP, each.index,
							cat(ints(each.index), field(each.name, 32), ints(each.childOnline ? 1 : 0)));
				}
			}
			link.send(AVIOCTRLDEFs.IOTYPE_NVR_GET_CHILD_LIST_RESP, -1, new byte[0]);
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_SEARCH_CHILD_REQ:
			// like a real NVR, it scans its LAN for a while before the first answer
			try {
				// No LAN is scanned: after a fixed one-second sleep on this device's worker
				// thread, only the entries of the candidates list are reported. Every other
				// request of this device waits behind that sleep.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			for (Candidate cand : candidates) {
				byte[] out = new byte[56];
				putLe(out, 0, cand.deviceId);
				putLe(out, 4, cand.ip);
				for (int i = 0; i < 6; i++) {
					// The six MAC bytes are made up from the candidate's deviceId as 0x10 * i +
					// deviceId, so deviceId 1 gives 01 11 21 31 41 51; a real camera reports its
					// own hardware address.
					out[12 + i] = (byte) (0x10 * i + cand.deviceId);
				}
				putLe(out, 20, 0);
				putStr(out, 24, cand.uid, 32);
				link.send(AVIOCTRLDEFs.IOTYPE_NVR_SEARCH_CHILD_RESP, -1, out);
			}
			link.send(AVIOCTRLDEFs.IOTYPE_NVR_SEARCH_CHILD_RESP, -1, new byte[0]);
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_ADD_CHILD_REQ: {
			int deviceId = le(data, 0);
			int wanted = le(data, 4);
			Candidate found = null;
			for (Candidate cand : candidates) {
				if (cand.deviceId == deviceId || cand.uid.equals(str(data, 72, 32))) {
					found = cand;
				}
			}
			Channel free = null;
			if (wanted >= 0 && wanted < channels.size() && !channels.get(wanted).present) {
				free = channels.get(wanted);
			}
			for (int i = 0; free == null && i < channels.size(); i++) {
				if (!channels.get(i).present) {
					free = channels.get(i);
				}
			}
			int result = -1;
			if (found != null && free != null) {
				candidates.remove(found);
				free.present = true;
				free.childOnline = true;
				free.childUid = found.uid;
				String name = str(data, 8, 32);
				free.name = name.length() > 0 ? name : found.name;
				free.childPassword = str(data, 40, 32);
				result = 0;
			}
			link.send(AVIOCTRLDEFs.IOTYPE_NVR_ADD_CHILD_RESP, -1, ints(result));
			channelsChanged(link, result);
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_NVR_DEL_CHILD_REQ: {
			int result = -1;
			if (c.present) {
				candidates.add(new Candidate(c.childUid, c.name, 0x0A000064 + 10 + c.index));
				c.present = false;
				c.reset();
				result = 0;
			}
			link.send(AVIOCTRLDEFs.IOTYPE_NVR_DEL_CHILD_RESP, ch, ints(result));
			channelsChanged(link, result);
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_NVR_EDIT_CHILD_REQ:
			if (c.present) {
				c.name = str(data, 4, 32);
			}
			link.send(AVIOCTRLDEFs.IOTYPE_NVR_EDIT_CHILD_RESP, ch, ints(c.present ? 0 : -1));
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_EDIT_CHILD_PWD_REQ: {
			int result = -1;
			if (c.present && c.childPassword.equals(str(data, 4, 32))) {
				c.childPassword = str(data, 36, 32);
				result = 0;
			}
			link.send(AVIOCTRLDEFs.IOTYPE_NVR_EDIT_CHILD_PWD_RESP, ch, ints(result));
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_NVR_REPLACE_CHANNEL_REQ: {
			int from = le(data, 0);
			int to = le(data, 4);
			int result = -1;
			if (from >= 0 && to >= 0 && from < channels.size() && to < channels.size()) {
				Channel a = channels.get(from);
				Channel b = channels.get(to);
				channels.set(from, b);
				channels.set(to, a);
				a.index = to;
				b.index = from;
				result = 0;
			}
			link.send(AVIOCTRLDEFs.IOTYPE_NVR_REPLACE_CHANNEL_RESP, -1, ints(result));
			channelsChanged(link, result);
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_NVR_CHILD_STATE_REQ: {
			List<Channel> present = new ArrayList<Channel>();
			for (Channel each : channels) {
				if (each.present) {
					present.add(each);
				}
			}
			for (int i = 0; i < present.size(); i++) {
				Channel each = present.get(i);
				link.send(AVIOCTRLDEFs.IOTYPE_NVR_CHILD_STATE_RESP, each.index,
						ints(0, each.index, each.childOnline ? 1 : 0, i == present.size() - 1 ? 1 : 0));
			}
			if (present.isEmpty()) {
				link.send(AVIOCTRLDEFs.IOTYPE_NVR_CHILD_STATE_RESP, -1, ints(0, -1, 0, 1));
			}
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_NVR_AP_LISTEN_REQ:
			apListening = le(data, 0) == 1;
			link.send(AVIOCTRLDEFs.IOTYPE_NVR_AP_LISTEN_RESP, -1, ints(0));
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_GET_AP_ACCOUNT_REQ:
			link.send(AVIOCTRLDEFs.IOTYPE_NVR_GET_AP_ACCOUNT_RESP, -1, cat(field(apSsid, 32), field(apPassword, 32)));
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_GET_SYSTEM_REQ:
			// kernel, rootfs, app (firmware) versions, vendor, model, IP, hardware version
			link.send(AVIOCTRLDEFs.IOTYPE_NVR_GET_SYSTEM_RESP, -1, cat(field("3.4.35", 32), field("1.0.6", 32),
					field(firmware, 32), field("Sylato", 32), field(kind == KIND_NVR ? "NVR" + channels.size() : "IPC", 32),
					field("127.0.0.10", 32), field("V1.0", 32)));
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_GET_DISK_REQ:
			// one reply per disk, no end marker: NvrSettingActivity takes a null disk as a failure
			link.send(AVIOCTRLDEFs.IOTYPE_NVR_GET_DISK_RESP, -1, ints(0, 953869, 512000, 0));
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_GET_TIMEZONE_REQ:
			// as NvrSettingInterface.getNvrTimeZone(hour, minute, index) reads it
			link.send(AVIOCTRLDEFs.IOTYPE_NVR_GET_TIMEZONE_RESP, -1, ints(nvrHour, nvrMinute, nvrTimeZone));
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_SET_TIMEZONE_REQ:
			nvrTimeZone = le(data, 0);
			nvrHour = le(data, 4);
			nvrMinute = le(data, 8);
			link.send(AVIOCTRLDEFs.IOTYPE_NVR_SET_TIMEZONE_RESP, -1, ints(0));
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_GET_RECORDTYPE_REQ: {
			List<Channel> present = new ArrayList<Channel>();
			for (Channel each : channels) {
				if (each.present) {
					present.add(each);
				}
			}
			for (int i = 0; i < present.size(); i++) {
				Channel each = present.get(i);
				link.send(AVIOCTRLDEFs.IOTYPE_NVR_GET_RECORDTYPE_RESP, each.index,
						ints(each.index, each.nvrRecordType, i == present.size() - 1 ? 1 : 0));
			}
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_NVR_SET_RECORDTYPE_REQ:
			channel(le(data, 0)).nvrRecordType = le(data, 4);
			link.send(AVIOCTRLDEFs.IOTYPE_NVR_SET_RECORDTYPE_RESP, -1, ints(0));
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_GET_ALARMMODE_REQ:
			link.send(AVIOCTRLDEFs.IOTYPE_NVR_GET_ALARMMODE_RESP, -1, ints(nvrAlarmMode));
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_SET_ALARMMODE_REQ:
			nvrAlarmMode = le(data, 0);
			link.send(AVIOCTRLDEFs.IOTYPE_NVR_SET_ALARMMODE_RESP, -1, ints(0));
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_CONVERSION_CHANNEL_REQ:
			// int channel, int toChannel, ...: this play window shows that child camera from now on
			if (c.present && le(data, 4) >= 0 && le(data, 4) < channels.size() && channels.get(le(data, 4)).present) {
				c.shows = le(data, 4);
			}
			link.send(AVIOCTRLDEFs.IOTYPE_NVR_CONVERSION_CHANNEL_RESP, ch, ints(c.present ? 0 : -1));
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_SESSION_CHANNEL_REQ:
			link.send(AVIOCTRLDEFs.IOTYPE_NVR_SESSION_CHANNEL_RESP, ch, ints(le(data, 0), 0));
			break;

		/* push settings */
		case AVIOCTRLDEFs.IOTYPE_USER_GET_NOTEINFO_REQ:
			if (le(data, 0) == 1) {
				link.send(AVIOCTRLDEFs.IOTYPE_USER_GET_NOTEINFO_RESP, ch, new byte[] { 0, c.noteMotion });
				link.send(AVIOCTRLDEFs.IOTYPE_USER_GET_NOTEINFO_RESP, ch, new byte[] { 1, c.notePir });
			} else {
				for (byte[] note : c.notes()) {
					link.send(AVIOCTRLDEFs.IOTYPE_USER_GET_NOTEINFO_RESP, ch, note);
				}
			}
			link.send(AVIOCTRLDEFs.IOTYPE_USER_GET_NOTEINFO_RESP, ch, new byte[0]);
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_SET_NOTEINFO_REQ: {
			int index = le(data, 0);
			// the screens send the switch's new state: 1 push, 0 no push
			byte display = (byte) (le(data, 4) != 0 ? 1 : 0);
			c.noteDisplay.put(index, display);
			if (index == 253 || index == 0) {
				c.noteMotion = display;
			} else if (index == 252 || index == 1) {
				c.notePir = display;
			}
			link.send(AVIOCTRLDEFs.IOTYPE_USER_SET_NOTEINFO_RESP, ch, ints(0));
			break;
		}

		/* users, keys, logs */
		case AVIOCTRLDEFs.IOTYPE_USER_GET_USERLIST_REQ:
			synchronized (this) {
				for (byte[] user : users) {
					link.send(AVIOCTRLDEFs.IOTYPE_USER_GET_USERLIST_RESP, ch, user);
				}
			}
			link.send(AVIOCTRLDEFs.IOTYPE_USER_GET_USERLIST_RESP, ch, new byte[0]);
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_EDIT_USER_REQ:
			editUser(link, ch, le(data, 0), str(data, 4, 32), str(data, 36, 32));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_GET_LOGINKEY_REQ:
			synchronized (this) {
				for (int i = 0; i < loginKeys.size(); i++) {
					if (loginKeys.get(i) != null) {
						byte[] out = new byte[68];
						putStr(out, 0, loginKeys.get(i), 64);
						out[64] = 1;
						out[65] = (byte) (i == 0 ? 1 : 0);
						out[66] = (byte) i;
						out[67] = 1;
						link.send(AVIOCTRLDEFs.IOTYPE_USER_GET_LOGINKEY_RESP, ch, out);
					}
				}
			}
			link.send(AVIOCTRLDEFs.IOTYPE_USER_GET_LOGINKEY_RESP, ch, new byte[0]);
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_EDIT_LOGINKEY_REQ: {
			int op = le(data, 0);
			int index = le(data, 4);
			int result = -1;
			synchronized (this) {
				if (op == 1) {
					loginKeys.add(str(data, 8, 64));
					result = 0;
				} else if (index > 0 && index < loginKeys.size() && loginKeys.get(index) != null) {
					loginKeys.set(index, null);
					result = 0;
				}
			}
			link.send(AVIOCTRLDEFs.IOTYPE_USER_EDIT_LOGINKEY_RESP, ch, ints(op, result));
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_GET_LOGINLOG_REQ:
			synchronized (this) {
				for (String entry : loginLog) {
					link.send(AVIOCTRLDEFs.IOTYPE_USER_GET_LOGINLOG_RESP, ch, entry.getBytes());
				}
			}
			link.send(AVIOCTRLDEFs.IOTYPE_USER_GET_LOGINLOG_RESP, ch, new byte[0]);
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_GET_HAICHLOG_REQ: {
			int year = le(data, 0);
			int month = le(data, 4);
			int day = le(data, 8);
			// int end, then the vendor's log packet: 32-byte head (int content length at 8), content = the records
			// as a JSON array [{time, event, other, type}] (what the app's PacketDecoder stand-in reads)
			org.json.JSONArray records = new org.json.JSONArray();
			synchronized (this) {
				for (byte[] rec : eventLog) {
					int y = Packet.byteArrayToShort_Little(rec, 0);
					if ((year <= 0 || y == year) && (month <= 0 || rec[2] == month) && (day <= 0 || rec[3] == day)) {
						int type = Packet.byteArrayToShort_Little(rec, 8);
						try {
							records.put(new org.json.JSONObject()
									.put("time", String.format(java.util.Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", y,
											rec[2], rec[3], rec[4], rec[5], rec[6]))
									.put("event", type <= 8 ? "Alarm" : "System").put("other", rec[10] == 0 ? ""
											: "CH" + rec[10]).put("type", type));
						} catch (org.json.JSONException e) {
							// not with these values
						}
					}
				}
			}
			byte[] content = records.toString().getBytes(java.nio.charset.Charset.forName("UTF-8"));
			byte[] head = new byte[32];
			putLe(head, 8, content.length);
			link.send(AVIOCTRLDEFs.IOTYPE_USER_GET_HAICHLOG_RESP, ch, cat(ints(1), head, content));
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_GET_HAICHUSER_REQ:
			synchronized (this) {
				for (Map.Entry<Integer, String[]> e : nvrUsers.entrySet()) {
					byte[] out = new byte[56];
					putLe(out, 0, e.getKey());
					putStr(out, 8, e.getValue()[0], 24);
					putStr(out, 32, e.getValue()[1], 24);
					link.send(AVIOCTRLDEFs.IOTYPE_USER_GET_HAICHUSER_RESP, -1, out);
				}
			}
			link.send(AVIOCTRLDEFs.IOTYPE_USER_GET_HAICHUSER_RESP, -1, new byte[0]);
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_EDIT_HAICHUSER_REQ: {
			int op = le(data, 0);
			int result = -1;
			synchronized (this) {
				if (op == 1) {
					String name = str(data, 8, 24);
					boolean taken = name.length() == 0;
					for (String[] u : nvrUsers.values()) {
						taken |= u[0].equals(name);
					}
					if (!taken) {
						int id = 1;
						while (nvrUsers.containsKey(id)) {
							id++;
						}
						nvrUsers.put(id, new String[] { name, str(data, 32, 24) });
						result = 0;
					}
				} else if (le(data, 4) != 1 && nvrUsers.remove(le(data, 4)) != null) {
					result = 0;
				}
			}
			link.send(AVIOCTRLDEFs.IOTYPE_USER_EDIT_HAICHUSER_RESP, -1, ints(op, result));
			break;
		}

		/* live, talk, playback: stream control is acknowledged; the video comes with the live issue */
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_START:
			c.live = true;
			if (kind == KIND_NVR) {
				link.send(AVIOCTRLDEFs.IOTYPE_NVR_START_LIVE_RESP, ch, ints(c.present ? 0 : -1));
				StandInVideo.start(link, ch, StandInVideo.HEAD_LIVE, 0, 0);
			} else {
				startStream(link, ch);
			}
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_STOP:
			c.live = false;
			if (kind == KIND_NVR) {
				StandInVideo.stop(link, ch);
			} else {
				stopStream(link);
			}
			break;
		case AVIOCTRLDEFs.IOTYPE_NVR_RECORD_BITMAP_REQ:
			link.send(AVIOCTRLDEFs.IOTYPE_NVR_RECORD_BITMAP_RESP, ch,
					StandInVideo.bitmapReply(uid, le(data, 0), ch, le(data, 8), le(data, 12)));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOSTART:
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOSTOP:
			stream(link, ch).audio = ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOSTART;
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SPEAKERSTART:
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SPEAKERSTOP:
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_TALK_DATA:
			talkBytes.addAndGet(Math.max(0, data.length - 4));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ: {
			// int channel, STimeDay start, STimeDay end, byte type (0xFF all), byte status
			long from = dayTime(data, 4), to = dayTime(data, 12);
			int type = data.length > 20 ? data[20] & 0xFF : 0xFF;
			if (kind == KIND_NVR && (type == 1 || type == 2)) {
				type = type == 1 ? 3 : 4; // the NVR's filter: 1 alarm, 2 motion
			}
			List<int[]> found = new ArrayList<int[]>();
			for (int[] e : c.events) {
				if (e[0] >= from && e[0] <= to && (type == 0xFF || type == 0 || e[1] == type)) {
					found.add(e);
				}
			}
			// reply: int channel, int count, then count x (int time, int type, int size, int length)
			byte[] out = new byte[8 + found.size() * 16];
			System.arraycopy(ints(ch, found.size()), 0, out, 0, 8);
			for (int i = 0; i < found.size(); i++) {
				int[] e = found.get(i);
				System.arraycopy(ints(e[0], e[1], e[2], e[3]), 0, out, 8 + i * 16, 16);
			}
			link.send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP, ch, out);
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL:
			c.playCommands.add(le(data, 4));
			if (kind == KIND_NVR && (le(data, 4) == 2 || le(data, 4) == 3) && data.length >= 24) {
				// seek / start: play the recording from the asked second (last int: UTC seconds; int @8: serial)
				StandInVideo.start(link, ch, StandInVideo.HEAD_PLAYBACK, le(data, data.length - 4), le(data, 8));
			} else if (kind == KIND_NVR && le(data, 4) == 1) {
				StandInVideo.stop(link, ch);
			} else if (kind == KIND_NVR && (le(data, 4) == 0 || le(data, 4) == 4)) {
				StandInVideo.pause(link, ch, le(data, 4) == 0);
			} else if (kind != KIND_NVR) {
				StandInPlayback.control(link, ch, c.events, data);
			}
			link.send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP, ch, ints(le(data, 4), 0));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_EXT_CMD_REQ:
			ext(link, ch, le(data, 0), data);
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_FILE_LIST_REQ:
			StandInPlayback.listFiles(link, ch, c.events);
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_FILE_DOWNLOAD_REQ:
			StandInPlayback.download(link, ch, c.events, data);
			break;
		default:
			break;
		}
	}

	private String nextFirmware() {
		String[] parts = firmware.split("\\.");
		try {
			parts[parts.length - 1] = String.valueOf(Integer.parseInt(parts[parts.length - 1]) + 1);
		} catch (NumberFormatException e) {
			return firmware + ".1";
		}
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (sb.length() > 0) {
				sb.append('.');
			}
			sb.append(part);
		}
		return sb.toString();
	}

	private synchronized void editUser(StandInLink link, int ch, int op, String name, String key) {
		int result = -1;
		byte[] extra = new byte[0];
		int found = -1;
		for (int i = 0; i < users.size(); i++) {
			if (str(users.get(i), 0, 32).equals(name)) {
				found = i;
			}
		}
		switch (op) {
		case 0: // delete
			if (found >= 0) {
				users.remove(found);
				result = 0;
			}
			break;
		case 1: // approve
		case 2: // disapprove
			if (found >= 0) {
				users.get(found)[64] = (byte) (op == 1 ? 1 : 0);
				result = 0;
			}
			break;
		case 3: { // temporary user with a one-time code
			byte[] user = new byte[68];
			putStr(user, 0, name, 32);
			putStr(user, 32, key, 32);
			user[64] = 0;
			user[66] = (byte) users.size();
			if (found >= 0) {
				users.set(found, user);
			} else {
				users.add(user);
			}
			String code = String.valueOf(100000 + (Math.abs((uid + name).hashCode()) % 900000));
			extra = cat(field(code, 32), ints(300));
			result = 0;
			break;
		}
		case 4: // a temporary user asks to be let in
			result = found >= 0 && users.get(found)[64] == 1 ? 0 : -1;
			break;
		default:
			break;
		}
		link.send(AVIOCTRLDEFs.IOTYPE_USER_EDIT_USER_RESP, ch, cat(ints(op, result), extra));
	}

	/* 433 sensors, alarm areas, defence */
	private void handle433(StandInLink link, int ioType, int ch, final Channel c, byte[] data) {
		int reply = ioType + 1;
		if (data.length == 4) {
			// short form: a bare int command (1 = clear all sensors, 2 = stop pairing)
			int cmd = le(data, 0);
			if (ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_EDIT_SENSOR_REQ && cmd == 1) {
				c.sensors.clear();
				send433(link, reply, ch, 1, 0, 0, 1, ints(0));
			} else if (ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEFENCE_CTRL_REQ) {
				c.pairing = false;
				send433(link, reply, ch, 2, 0, 0, 1, ints(0));
			}
			return;
		}
		if (data.length < AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.SIZE) {
			return;
		}
		AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT req = new AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT(data);
		int cmd = req.getCmd();
		int index = req.getSaveIndex();
		byte[] body = req.getData();
		switch (ioType) {
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_EDIT_SENSOR_REQ:
			if (cmd == 0 && body.length >= AVIOCTRLDEFs.tSENSOR_ALARM_ADD_INFO_STRUCT.SIZE) {
				AVIOCTRLDEFs.tSENSOR_ALARM_ADD_INFO_STRUCT add = new AVIOCTRLDEFs.tSENSOR_ALARM_ADD_INFO_STRUCT(body);
				int type = c.learnedType >= 0 ? c.learnedType : 1;
				byte[] s = c.addSensor(add.name, type, add.defenceIndex, add.presetIndex);
				c.learnedType = -1;
				// the screens take "edit done" (cmd 2) as the end of an add
				send433(link, reply, ch, 2, s == null ? 0 : s[32], 0, 1, ints(s == null ? -1 : 0));
			} else if (cmd == 1) {
				boolean removed = c.removeSensor(index);
				send433(link, reply, ch, 1, index, 0, 1, ints(removed ? 0 : -1));
			} else if (cmd == 2 && body.length >= AVIOCTRLDEFs.sSensorInfoType.SIZE) {
				byte[] s = c.sensor(index);
				if (s != null) {
					System.arraycopy(body, 0, s, 0, 32);
					s[34] = body[34];
					s[35] = body[35];
				}
				send433(link, reply, ch, 2, index, 0, 1, ints(s == null ? -1 : 0));
			} else if (cmd == 3) {
				sendList(link, reply, ch, 3, c.sensors);
			} else {
				send433(link, reply, ch, cmd, index, 0, 1, ints(-1));
			}
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_EDIT_ALARM_AREA_REQ:
			if (cmd == 2) {
				sendList(link, reply, ch, 2, c.areas);
			} else if (cmd == 0) {
				byte[] area = c.area(index);
				if (area != null) {
					c.areas.remove(area);
					for (byte[] s : c.sensors) {
						if ((s[34] & 0xff) == index) {
							s[34] = (byte) 0xff;
						}
					}
				}
				send433(link, reply, ch, 0, index, 0, 1, ints(area == null ? -1 : 0));
			} else if ((cmd == 6 || cmd == 1) && body.length >= 32) {
				byte[] area = new byte[AVIOCTRLDEFs.sDefenceAreaInfoType.SIZE];
				System.arraycopy(body, 0, area, 0, 32);
				int save = c.nextAreaIndex();
				area[32] = (byte) save;
				area[33] = (byte) (save >> 8);
				area[34] = 1;
				c.areas.add(area);
				send433(link, reply, ch, cmd, save, 1, 0, area);
				send433(link, reply, ch, cmd, save, 0, 1, ints(0));
			} else if ((cmd == 5 || cmd == 3) && body.length >= 32) {
				int save = Packet.byteArrayToShort_Little(body, 32);
				byte[] area = c.area(save);
				if (area != null) {
					System.arraycopy(body, 0, area, 0, 32);
					area[34] = body.length > 34 ? body[34] : area[34];
					send433(link, reply, ch, cmd, save, 1, 0, area);
				}
				send433(link, reply, ch, cmd, save, 0, 1, ints(area == null ? -1 : 0));
			} else {
				send433(link, reply, ch, cmd, index, 0, 1, ints(-1));
			}
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_EDIT_ALARM_AREA_SENSOR_LIST_REQ:
			if (cmd == 2) {
				sendList(link, reply, ch, 2, c.sensors);
			} else if ((cmd == 6 || cmd == 0) && body.length >= AVIOCTRLDEFs.tSENSOR_ALARM_AREA_EDIT_INFO_STRUCT.thissize) {
				AVIOCTRLDEFs.tSENSOR_ALARM_AREA_EDIT_INFO_STRUCT edit = new AVIOCTRLDEFs.tSENSOR_ALARM_AREA_EDIT_INFO_STRUCT(body);
				byte[] s = c.sensor(edit.sensorIndex);
				if (s != null) {
					s[34] = (byte) (cmd == 6 ? edit.defenceIndex : 0xff);
				}
				send433(link, reply, ch, cmd, edit.defenceIndex, 0, 1, ints(s == null ? -1 : 0));
			} else {
				send433(link, reply, ch, cmd, index, 0, 1, ints(-1));
			}
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEFENCE_CTRL_REQ:
			switch (cmd) {
			case 0:
			case 1:
				// pairing: the next sensor (or remote control) that sends is learned
				c.pairing = true;
				send433(link, reply, ch, cmd, 0, 0, 1, ints(0));
				final StandInLink l = link;
				final int channel = ch;
				final int type = cmd == 1 ? 2 : 1;
				worker.schedule(new Runnable() {
					@Override
					public void run() {
						if (c.pairing && !l.closed && !noSensorNearby) {
							c.pairing = false;
							c.learnedType = type;
							byte[] event = new byte[40];
							event[4] = 0;
							event[5] = (byte) c.nextSensorIndex();
							event[6] = (byte) type;
							event[7] = (byte) c.sensors.size();
							l.send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SENSOR_MATCH_EVENT, channel, event);
						}
					}
				}, 200, TimeUnit.MILLISECONDS);
				break;
			case 2:
				c.pairing = false;
				send433(link, reply, ch, 2, 0, 0, 1, ints(0));
				break;
			case 3:
			case 4:
				c.protection = cmd == 3 ? 0 : 1;
				send433(link, reply, ch, cmd, 0, 1, 0, ints(c.protection));
				break;
			case 5:
			case 6:
				if (req.getDataLen() > 0 || index > 0 || c.area(index) != null) {
					byte[] area = c.area(index);
					if (area != null) {
						area[34] = (byte) (cmd == 5 ? 1 : 0);
					}
					send433(link, reply, ch, cmd, index, 0, 1, ints(area == null ? -1 : 0));
				} else {
					c.protection = 2;
					send433(link, reply, ch, cmd, 0, 1, 0, ints(c.protection));
				}
				break;
			case 7:
				send433(link, reply, ch, 7, 0, 1, 0, ints(c.protection));
				break;
			default:
				send433(link, reply, ch, cmd, index, 0, 1, ints(-1));
				break;
			}
			break;
		default:
			break;
		}
	}

	private void send433(StandInLink link, int ioType, int ch, int cmd, int saveIndex, int count, int endFlag, byte[] data) {
		link.send(ioType, ch, AVIOCTRLDEFs.SMsgAVIoctrl_ReturnDataHead.parseContent(cmd, saveIndex, count, endFlag, data));
	}

	/** A list in messages of up to 8 records, then an empty end. */
	private void sendList(StandInLink link, int ioType, int ch, int cmd, List<byte[]> records) {
		List<byte[]> copy = new ArrayList<byte[]>(records);
		for (int i = 0; i < copy.size(); i += 8) {
			int n = Math.min(8, copy.size() - i);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int j = 0; j < n; j++) {
				byte[] rec = copy.get(i + j);
				out.write(rec, 0, rec.length);
			}
			send433(link, ioType, ch, cmd, i, n, 0, out.toByteArray());
		}
		send433(link, ioType, ch, cmd, 0, 0, 1, new byte[0]);
	}

	/* doorbell, lock, music: answered with a result (and a little state) */
	private void ext(StandInLink link, int ch, int op, byte[] data) {
		if (StandInSpeaker.handles(op)) {
			speaker.answer(link, ch, op, data);
			return;
		}
		if (StandInLock.handles(op)) {
			lock.answer(link, ch, op, data);
			return;
		}
		if (StandInDoorbell.handles(op)) {
			doorbell.answer(link, ch, op, data);
			return;
		}
		int result = 0;
		byte[] extra = new byte[0];
		switch (op) {
		case 11:
			lowPower = le(data, 4);
			break;
		case 12:
			extra = ints(battery);
			break;
		case 13:
		case 15:
			extra = ints(pirLevel, pirDelay);
			break;
		case 14:
		case 16:
			pirLevel = le(data, 4);
			if (op == 16) {
				pirDelay = le(data, 12); // int level, int delay, short gap (the alarm interval, s)
			}
			break;
		case 26:
			extra = ints(privateMode);
			break;
		case 27:
			privateMode = le(data, 4);
			break;
		case 28:
			result = securityPassword.equals(str(data, 4, 512)) ? 0 : -1;
			break;
		case 29: {
			String[] pw = str(data, 4, 512).split("\n", 2);
			// the old one, or the device's own password (the scenes screen sets one with it)
			if (pw.length == 2 && (securityPassword.equals(pw[0]) || pw[0].equals(password))) {
				securityPassword = pw[1];
			} else {
				result = -1;
			}
			break;
		}
		case 35:
			result = kind == KIND_LOCK || kind == KIND_DOORBELL ? 0 : -1;
			break;
		default:
			break;
		}
		link.send(AVIOCTRLDEFs.IOTYPE_USER_EXT_CMD_RESP, ch, cat(ints(op, result), extra));
	}

	/* ------------------------------------------------------------------ replies */

	/** After a change of its child channels the NVR reports it. */
	private static void channelsChanged(StandInLink link, int result) {
		if (result == 0) {
			link.send(AVIOCTRLDEFs.IOTYPE_NVR_CHANNEL_CHANGE_REPORT, -1, ints(0));
		}
	}

	/** See PPPPChannelBase.ADVANCE_INFO_SIZE for the layout. */
	private byte[] advanceInfo(Channel c) {
		byte[] out = new byte[592];
		// models as DeviceTypeName names them: C15 a doorbell, SAS1 a lock (both sleep: low power)
		putStr(out, 0, kind == KIND_NVR ? "NVR-IPC" : kind == KIND_DOORBELL ? "C15"
				: kind == KIND_LOCK ? "SAS1" : "IPC-100", 32);
		putStr(out, 32, "Sylato", 32);
		for (int i = 0; i < c.p.length; i++) {
			putLe(out, 64 + i * 4, c.p[i]);
		}
		System.arraycopy(c.reserved, 0, out, 168, 256);
		putStr(out, 424, "2016.11", 32);
		putStr(out, 456, "1.0", 32);
		putStr(out, 488, "3.4.35", 32);
		putStr(out, 520, "1.0.6", 32);
		putStr(out, 552, firmware, 32);
		putLe(out, 584, c.presets.size());
		putLe(out, 588, kind == KIND_DOORBELL ? 1 : 0);
		return out;
	}

	/* ------------------------------------------------------------------ state */

	/** A camera, or a child channel of an NVR. */
	public class Channel {
		public int index;
		public boolean present = true;
		public boolean childOnline = true;
		/** the child camera this play window shows (an NVR moves one into another's window); -1: its own */
		public int shows = -1;
		public String name;
		public String childUid = "";
		public String childPassword = "admin";
		public final int[] p = new int[26];
		public final byte[] reserved = new byte[256];
		public int tzHour = 8, tzMinute = 0;
		public final Map<Integer, byte[]> records = new TreeMap<Integer, byte[]>();
		/** ssid, signal, open("1")/secured("0") */
		public final List<String[]> aps = new ArrayList<String[]>();
		public String wifiSsid = "";
		public String wifiPassword = "";
		/** 0 none, 1 connecting, 2 connected, 3 failed */
		public int wifiState = 0;
		public final TreeMap<Integer, String> presets = new TreeMap<Integer, String>();
		public String guardPreset = "";
		public int guardIndex = 0x1F, guardTime = 60, guardEnable = 0;
		public final List<byte[]> sensors = new ArrayList<byte[]>();
		public final List<byte[]> areas = new ArrayList<byte[]>();
		public int protection = 1;
		public volatile boolean pairing = false;
		public volatile int learnedType = -1;
		public final Map<Integer, Byte> noteDisplay = new TreeMap<Integer, Byte>();
		public byte noteMotion = 1, notePir = 1;
		public int upgradeState = 0;
		public int nvrRecordType = 1;
		/** alarm windows: 4 weekday then 4 weekend start/end minutes (ints) */
		public final byte[] alarmTimes = new byte[64];
		public boolean live = false;
		/** recorded events: {start sec, event type, file size, length sec} */
		public final List<int[]> events = new ArrayList<int[]>();
		/** playback commands received (RECORD_PLAYCONTROL command field) */
		public final List<Integer> playCommands = new java.util.concurrent.CopyOnWriteArrayList<Integer>();

		Channel(int index) {
			this.index = index;
			this.name = kind == KIND_NVR ? "" : uid;
			present = kind != KIND_NVR;
			reset();
			Calendar day = Calendar.getInstance();
			// an NVR's types are those its two label tables read alike: 3 alarm, 4 motion
			int[][] today = kind == KIND_NVR ? new int[][] { { 9, 0, 3 }, { 12, 30, 3 }, { 18, 15, 4 } }
					: new int[][] { { 9, 0, 1 }, { 12, 30, 2 }, { 18, 15, 4 } };
			for (int[] e : today) {
				day.set(Calendar.HOUR_OF_DAY, e[0]);
				day.set(Calendar.MINUTE, e[1]);
				day.set(Calendar.SECOND, 0);
				events.add(new int[] { (int) (day.getTimeInMillis() / 1000), e[2], 0x4000, 60 });
			}
		}

		void reset() {
			for (int i = 0; i < p.length; i++) {
				p[i] = 0;
			}
			p[P_VERSION] = 0x03020108;
			p[P_SDTOTAL] = 30436;
			p[P_SDFREE] = 21876;
			p[P_VALID] = 1;
			p[P_QUALITY] = 1;
			p[P_ENVMODE] = 0;
			p[P_MOTION_SENS] = 2;
			p[P_ALARMMODE] = 1;
			p[P_RECORDMODE] = 1;
			p[P_PIR] = kind == KIND_DOORBELL ? 1 : 0;
			p[P_SPEAKER] = 80;
			p[P_MIC] = 60;
			p[P_XTOTAL] = 3600;
			p[P_XPOS] = 1800;
			p[P_YTOTAL] = 900;
			p[P_YPOS] = 450;
			p[P_GMT] = 31;
			p[P_OSD] = 1;
			p[P_MOTION_ENABLE] = 1;
			int cap = 1 /* PIR */ | 1 << 1 /* RF */ | 1 << 3 /* duplex audio */ | 1 << 13 /* alarm sound */;
			if (kind == KIND_CAMERA || kind == KIND_NVR) {
				cap |= 1 << 2 /* motor */ | 1 << 24 /* presets */ | 1 << 31 /* camera */;
			}
			cap |= 1 << 25; // upgrade
			if (kind == KIND_SPEAKER) {
				cap |= 1 << 15; // Bluetooth/SD card music
			}
			p[P_CAPABILITY] = cap;
			for (int i = 0; i < reserved.length; i++) {
				reserved[i] = 0;
			}
			reserved[75] = 1; // alarm sound on
			reserved[106] = (byte) (kind == KIND_SPEAKER ? 1 << 5 : 0);
			reserved[107] = (byte) (kind == KIND_LOCK ? 1 << 4 : 0);
			reserved[108] = (byte) (kind == KIND_SPEAKER ? 20 : 0); // P2P protocol version (0 = not told)
			reserved[173] = (byte) (kind == KIND_DOORBELL || kind == KIND_CAMERA ? 1 << 4 : 0); // int @172 bit 12: linkable (scenes)
			records.clear();
			aps.clear();
			aps.add(new String[] { "Home-WiFi", "90", "0" });
			aps.add(new String[] { "Office-5G", "62", "0" });
			aps.add(new String[] { "Guest", "35", "1" });
			wifiSsid = "Home-WiFi";
			wifiPassword = "12345678";
			wifiState = 2;
			presets.clear();
			if (kind == KIND_CAMERA || kind == KIND_NVR) {
				presets.put(0, "Door");
				presets.put(1, "Window");
			}
			sensors.clear();
			areas.clear();
			if (kind == KIND_CAMERA || kind == KIND_NVR) {
				byte[] area = new byte[AVIOCTRLDEFs.sDefenceAreaInfoType.SIZE];
				putStr(area, 0, "Living room", 32);
				area[32] = 0;
				area[34] = 1;
				areas.add(area);
				addSensor("Front door".getBytes(), 1, 0, 0xff);
				addSensor("Remote".getBytes(), 2, 0xff, 0xff);
			}
			protection = 1;
			upgradeState = 0;
		}

		byte[] wifiList() {
			List<AVIOCTRLDEFs.SWifiAp> list = new ArrayList<AVIOCTRLDEFs.SWifiAp>();
			for (String[] ap : aps) {
				byte status = (byte) (ap[0].equals(wifiSsid) && wifiState == 2 ? 0 : 1);
				byte enc = (byte) (ap[2].equals("1") ? 1 : 6);
				list.add(new AVIOCTRLDEFs.SWifiAp(field(ap[0], 32), (byte) 1, enc, (byte) Integer.parseInt(ap[1]), status));
			}
			return AVIOCTRLDEFs.SWifiAp.toListBytes(list);
		}

		byte[] record(int type) {
			byte[] buf = records.get(type);
			if (buf == null) {
				buf = new byte[64];
				putLe(buf, 0, type);
				for (int i = 0; i < 48; i++) {
					buf[4 + i] = 0x7f;
				}
				putLe(buf, 52, 1);
				records.put(type, buf);
			}
			return buf;
		}

		int nextSensorIndex() {
			int i = 0;
			while (sensor(i) != null) {
				i++;
			}
			return i;
		}

		int nextAreaIndex() {
			int i = 0;
			while (area(i) != null) {
				i++;
			}
			return i;
		}

		byte[] addSensor(byte[] name, int type, int area, int preset) {
			if (sensors.size() >= 32) {
				return null;
			}
			byte[] s = new byte[AVIOCTRLDEFs.sSensorInfoType.SIZE];
			System.arraycopy(name, 0, s, 0, Math.min(31, name.length));
			s[32] = (byte) nextSensorIndex();
			s[33] = (byte) type;
			s[34] = (byte) area;
			s[35] = (byte) preset;
			sensors.add(s);
			return s;
		}

		byte[] sensor(int index) {
			for (byte[] s : sensors) {
				if ((s[32] & 0xff) == (index & 0xff)) {
					return s;
				}
			}
			return null;
		}

		boolean removeSensor(int index) {
			byte[] s = sensor(index);
			return s != null && sensors.remove(s);
		}

		byte[] area(int index) {
			for (byte[] a : areas) {
				if (Packet.byteArrayToShort_Little(a, 32) == index) {
					return a;
				}
			}
			return null;
		}

		/** NoteInfoData records (36 B): name[32], sensorIndex, type, room, display. */
		List<byte[]> notes() {
			List<byte[]> out = new ArrayList<byte[]>();
			out.add(note(new byte[0], 253, 0, 0xff));
			if ((p[P_CAPABILITY] & 1) != 0) {
				out.add(note(new byte[0], 252, 0, 0xff));
			}
			for (byte[] s : sensors) {
				byte[] name = new byte[32];
				System.arraycopy(s, 0, name, 0, 32);
				out.add(note(name, s[32] & 0xff, s[33], s[34] & 0xff));
			}
			return out;
		}

		private byte[] note(byte[] name, int index, int type, int room) {
			byte[] n = new byte[36];
			System.arraycopy(name, 0, n, 0, Math.min(32, name.length));
			n[32] = (byte) index;
			n[33] = (byte) type;
			n[34] = (byte) room;
			Byte display = noteDisplay.get(index);
			n[35] = display == null ? 1 : display;
			return n;
		}

		void ptz(int control) {
			// 0 up, 1 down, 2 left, 3 right (TUTK AVIOCTRL_PTZ_*); keep inside the range
			switch (control) {
			case 1:
				p[P_YPOS] = Math.max(0, p[P_YPOS] - 50);
				break;
			case 2:
				p[P_YPOS] = Math.min(p[P_YTOTAL], p[P_YPOS] + 50);
				break;
			case 3:
				p[P_XPOS] = Math.max(0, p[P_XPOS] - 50);
				break;
			case 4:
			case 6:
				p[P_XPOS] = Math.min(p[P_XTOTAL], p[P_XPOS] + 50);
				break;
			default:
				break;
			}
		}
	}

	/** A camera an NVR sees on its LAN and can take as a child. */
	public static class Candidate {
		public final String uid;
		public final String name;
		public final int ip;
		public final int deviceId;
		private static int sNextId = 1;

		public Candidate(String uid, String name, int ip) {
			this.uid = uid;
			this.name = name;
			this.ip = ip;
			synchronized (Candidate.class) {
				this.deviceId = sNextId++;
			}
		}
	}

	/* ------------------------------------------------------------------ bytes */

	/** seconds of a STimeDay (short year, byte month, day, wday, hour, minute, second) at data[off] */
	private static long dayTime(byte[] data, int off) {
		if (data.length < off + 8) {
			return 0;
		}
		Calendar c = Calendar.getInstance();
		c.set((data[off] & 0xFF) | (data[off + 1] & 0xFF) << 8, data[off + 2] - 1, data[off + 3], data[off + 5],
				data[off + 6], data[off + 7]);
		return c.getTimeInMillis() / 1000;
	}

	private static byte[] logRecord(Calendar c, int type, int channel, int zone) {
		byte[] r = new byte[12];
		r[0] = (byte) c.get(Calendar.YEAR);
		r[1] = (byte) (c.get(Calendar.YEAR) >> 8);
		r[2] = (byte) (c.get(Calendar.MONTH) + 1);
		r[3] = (byte) c.get(Calendar.DAY_OF_MONTH);
		r[4] = (byte) c.get(Calendar.HOUR_OF_DAY);
		r[5] = (byte) c.get(Calendar.MINUTE);
		r[6] = (byte) c.get(Calendar.SECOND);
		r[8] = (byte) type;
		r[9] = (byte) (type >> 8);
		r[10] = (byte) channel;
		r[11] = (byte) zone;
		return r;
	}

	static int le(byte[] b, int p) {
		if (b == null || b.length < p + 4) {
			return -1;
		}
		return Packet.byteArrayToInt_Little(b, p);
	}

	static void putLe(byte[] b, int p, int v) {
		System.arraycopy(Packet.intToByteArray_Little(v), 0, b, p, 4);
	}

	static byte[] ints(int... values) {
		byte[] out = new byte[values.length * 4];
		for (int i = 0; i < values.length; i++) {
			putLe(out, i * 4, values[i]);
		}
		return out;
	}

	static String str(byte[] b, int offset, int size) {
		if (b == null || offset >= b.length) {
			return "";
		}
		int end = Math.min(b.length, offset + size);
		int len = 0;
		while (offset + len < end && b[offset + len] != 0) {
			len++;
		}
		try {
			return new String(b, offset, len, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(b, offset, len);
		}
	}

	static void putStr(byte[] b, int offset, String s, int size) {
		byte[] f = field(s, size);
		System.arraycopy(f, 0, b, offset, size);
	}

	static byte[] field(String s, int size) {
		byte[] out = new byte[size];
		if (s != null) {
			byte[] v;
			try {
				v = s.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				v = s.getBytes();
			}
			System.arraycopy(v, 0, out, 0, Math.min(v.length, size - 1));
		}
		return out;
	}

	static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}
}
