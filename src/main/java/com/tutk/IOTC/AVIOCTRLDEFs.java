/*
 * Maps device IO-control messages to Java. Int constants name each message type, and nested struct
 * classes turn fixed-size byte layouts into fields and back through Packet's little-endian
 * helpers. A struct reads fields at fixed offsets and rebuilds the same layout in toBytes() or a
 * static builder (parseContent, parses*). Reserved bytes are ignored on input and written as zero
 * on output. Most byte[] constructors read without checking the array length, so callers must pass
 * at least the struct's size. Lists travel as a count or head followed by fixed-size records;
 * getString turns zero-padded names into text.
 */
package com.tutk.IOTC;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * IO control message types and the structs that travel with them.
 * All numbers are little-endian (see {@link Packet}); names are zero-padded byte arrays.
 * Each struct can be read from bytes (constructor taking byte[]) and written back (toBytes()).
 */
public class AVIOCTRLDEFs {

	/*
	 * Camera settings. Where a screen switches on the reply type the number is the one it uses
	 * (785/787 record schedule, 809 streams, 833/835 Wi-Fi, 929 time zone, 961 advance info, 4690/4692 IR).
	 */
	public static final int IOTYPE_USER_IPCAM_SETRECORD_REQ = 0x0310;
	/**
	 * In this block each _RESP is its _REQ plus one, as 0x0310 → 0x0311.
	 */
	public static final int IOTYPE_USER_IPCAM_SETRECORD_RESP = 0x0311;
	public static final int IOTYPE_USER_IPCAM_GETRECORD_REQ = 0x0312;
	public static final int IOTYPE_USER_IPCAM_GETRECORD_RESP = 0x0313;
	public static final int IOTYPE_USER_IPCAM_LISTEVENT_REQ = 0x0318;
	public static final int IOTYPE_USER_IPCAM_LISTEVENT_RESP = 0x0319;
	public static final int IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ = 0x0324;
	public static final int IOTYPE_USER_IPCAM_SETMOTIONDETECT_RESP = 0x0325;
	public static final int IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ = 0x0328;
	public static final int IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP = 0x0329;
	public static final int IOTYPE_USER_IPCAM_SETPASSWORD_REQ = 0x0332;
	public static final int IOTYPE_USER_IPCAM_SETPASSWORD_RESP = 0x0333;
	public static final int IOTYPE_USER_IPCAM_SET_ENVIRONMENT_REQ = 0x0360;
	public static final int IOTYPE_USER_IPCAM_SET_ENVIRONMENT_RESP = 0x0361;
	public static final int IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ = 0x0370;
	public static final int IOTYPE_USER_IPCAM_SET_VIDEOMODE_RESP = 0x0371;
	public static final int IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ = 0x0380;
	public static final int IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP = 0x0381;
	/**
	 * The get and set time-zone pairs sit in separate 0x10 blocks (0x03A0 and 0x03B0).
	 */
	public static final int IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ = 0x03A0;
	public static final int IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP = 0x03A1;
	public static final int IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ = 0x03B0;
	public static final int IOTYPE_USER_IPCAM_SET_TIMEZONE_RESP = 0x03B1;
	public static final int IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_REQ = 0x03C0;
	public static final int IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_RESP = 0x03C1;
	/* one parameter (PARAM_*) set: int paramType, int value; reply int paramType, int result */
	public static final int IOTYPE_USER_IPCAM_SET_PARAM_REQ = 0x03C2;
	public static final int IOTYPE_USER_IPCAM_SET_PARAM_RESP = 0x03C3;
	/**
	 * The update-file, last-update, IP-address and SD-card pairs fill 0x0400..0x0409 without gaps.
	 */
	public static final int IOTYPE_USER_IPCAM_GET_UPDATEFILE_REQ = 0x0400;
	public static final int IOTYPE_USER_IPCAM_GET_UPDATEFILE_RESP = 0x0401;
	public static final int IOTYPE_USER_IPCAM_SET_UPDATEFILE_REQ = 0x0402;
	public static final int IOTYPE_USER_IPCAM_SET_UPDATEFILE_RESP = 0x0403;
	public static final int IOTYPE_USER_IPCAM_GET_LASTUPDATE_REQ = 0x0404;
	public static final int IOTYPE_USER_IPCAM_GET_LASTUPDATE_RESP = 0x0405;
	public static final int IOTYPE_USER_IPCAM_GET_IPADDRESS_REQ = 0x0406;
	public static final int IOTYPE_USER_IPCAM_GET_IPADDRESS_RESP = 0x0407;
	public static final int IOTYPE_USER_IPCAM_GET_SDCARD_REQ = 0x0408;
	public static final int IOTYPE_USER_IPCAM_GET_SDCARD_RESP = 0x0409;
	/**
	 * The IR pairs use 0x1251..0x1254; the reboot and reset requests below continue at 0x1255 and
	 * 0x1257.
	 */
	public static final int IOTYPE_USER_IPCAM_SET_IR_REQ = 0x1251;
	public static final int IOTYPE_USER_IPCAM_SET_IR_RESP = 0x1252;
	public static final int IOTYPE_USER_IPCAM_GET_IR_REQ = 0x1253;
	public static final int IOTYPE_USER_IPCAM_GET_IR_RESP = 0x1254;

	/* parameter types of IOTYPE_USER_IPCAM_SET_PARAM_REQ */
	public static final int PARAM_MIC = 1;
	public static final int PARAM_SPEAK = 2;
	public static final int PARAM_IR = 3;
	public static final int PARAM_IRLED = 4;
	public static final int PARAM_PIR = 5;
	public static final int PARAM_ALARMMODE = 6;
	public static final int PARAM_ALARMSOUND = 7;
	public static final int PARAM_OSD = 8;

	/* Wi-Fi: list = int count + count x SWifiAp (36 B) */
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_REQ = 0x0340;
	/**
	 * SWifiAp.parseList reads this reply layout and SWifiAp.toListBytes writes it.
	 */
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_RESP = 0x0341;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_REQ = 0x0342;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_RESP = 0x0343;
	public static final int IOTYPE_USER_IPCAM_GETWIFI_REQ = 0x0344;
	public static final int IOTYPE_USER_IPCAM_GETWIFI_RESP = 0x0345;

	/* file list / download: SMsgFileIoctrlListFileResp + SFileInfo records, SMsgFileIoctrlDownloadResp */
	public static final int IOTYPE_USER_FILE_LIST_REQ = 0x1300;
	/**
	 * File replies use the _RSP suffix, but the value is still the request plus one.
	 */
	public static final int IOTYPE_USER_FILE_LIST_RSP = 0x1301;
	public static final int IOTYPE_USER_FILE_DOWNLOAD_REQ = 0x1302;
	public static final int IOTYPE_USER_FILE_DOWNLOAD_RSP = 0x1303;

	/*
	 * 433 sensors and alarm areas: request = SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT (16 B head + data),
	 * reply = SMsgAVIoctrl_ReturnDataHead (24 B head) + data; reply type = request type + 1.
	 */
	public static final int IOTYPE_USER_IPCAM_SENSOR_MATCH_EVENT = 0x2001;
	/**
	 * The match event above has no paired request. From here on each _RSP is its _REQ plus one, up
	 * to the unpaired alarm event at 0x210C.
	 */
	public static final int IOTYPE_USER_IPCAM_EDIT_SENSOR_REQ = 0x2102;
	public static final int IOTYPE_USER_IPCAM_EDIT_SENSOR_RSP = 0x2103;
	public static final int IOTYPE_USER_IPCAM_EDIT_ALARM_AREA_REQ = 0x2106;
	public static final int IOTYPE_USER_IPCAM_EDIT_ALARM_AREA_RSP = 0x2107;
	public static final int IOTYPE_USER_IPCAM_EDIT_ALARM_AREA_SENSOR_LIST_REQ = 0x2108;
	public static final int IOTYPE_USER_IPCAM_EDIT_ALARM_AREA_SENSOR_LIST_RSP = 0x2109;
	public static final int IOTYPE_USER_IPCAM_DEFENCE_CTRL_REQ = 0x210A;
	public static final int IOTYPE_USER_IPCAM_DEFENCE_CTRL_RSP = 0x210B;
	public static final int IOTYPE_USER_IPCAM_SENSOR_ALARM_EVENT = 0x210C;

	/* PTZ position: 24 B head + PtzInfoEventStruct (reply, 40 B) / 20 B head + PtzInfoEventStruct (event, 36 B) */
	public static final int IOTYPE_USER_IPCAM_PTZ_INFO_RSP = 0x210E;
	/**
	 * PtzInfoEventStruct is 16 B, so the reply above is 24 + 16 = 40 B and this event 20 + 16 = 36
	 * B.
	 */
	public static final int IOTYPE_USER_IPCAM_PTZ_INFO_EVENT = 0x210F;

	/* presets and preset guards */
	public static final int IOTYPE_USER_IPCAM_GET_PRESET_REQ = 0x2120;
	/**
	 * The preset pairs run without gaps from 0x2120 to 0x212F; the go-preset request continues at
	 * 0x2130 among the session commands.
	 */
	public static final int IOTYPE_USER_IPCAM_GET_PRESET_RESP = 0x2121;
	public static final int IOTYPE_USER_IPCAM_ADD_PRESET_REQ = 0x2122;
	public static final int IOTYPE_USER_IPCAM_ADD_PRESET_RESP = 0x2123;
	public static final int IOTYPE_USER_IPCAM_DEL_PRESET_REQ = 0x2124;
	public static final int IOTYPE_USER_IPCAM_DEL_PRESET_RESP = 0x2125;
	public static final int IOTYPE_USER_IPCAM_RENAME_PRESET_REQ = 0x2126;
	public static final int IOTYPE_USER_IPCAM_RENAME_PRESET_RESP = 0x2127;
	public static final int IOTYPE_USER_IPCAM_REPLACE_PRESET_REQ = 0x2128;
	public static final int IOTYPE_USER_IPCAM_REPLACE_PRESET_RESP = 0x2129;
	public static final int IOTYPE_USER_IPCAM_GET_PRESET_GUARD_REQ = 0x212A;
	public static final int IOTYPE_USER_IPCAM_GET_PRESET_GUARD_RESP = 0x212B;
	public static final int IOTYPE_USER_IPCAM_SET_PRESET_GUARD_REQ = 0x212C;
	public static final int IOTYPE_USER_IPCAM_SET_PRESET_GUARD_RESP = 0x212D;
	public static final int IOTYPE_USER_IPCAM_SENSOR_PRESET_REQ = 0x212E;
	public static final int IOTYPE_USER_IPCAM_SENSOR_PRESET_RESP = 0x212F;

	/* NVR box and its child channels */
	public static final int IOTYPE_NVR_GET_INFO_REQ = 0x5000;
	/**
	 * The NVR pairs run without gaps from 0x5000 to 0x5029. The two types after them, 0x502B and
	 * 0x502D, have no request constant here.
	 */
	public static final int IOTYPE_NVR_GET_INFO_RESP = 0x5001;
	public static final int IOTYPE_NVR_GET_CHILD_LIST_REQ = 0x5002;
	public static final int IOTYPE_NVR_GET_CHILD_LIST_RESP = 0x5003;
	public static final int IOTYPE_NVR_SEARCH_CHILD_REQ = 0x5004;
	public static final int IOTYPE_NVR_SEARCH_CHILD_RESP = 0x5005;
	public static final int IOTYPE_NVR_ADD_CHILD_REQ = 0x5006;
	public static final int IOTYPE_NVR_ADD_CHILD_RESP = 0x5007;
	public static final int IOTYPE_NVR_DEL_CHILD_REQ = 0x5008;
	public static final int IOTYPE_NVR_DEL_CHILD_RESP = 0x5009;
	public static final int IOTYPE_NVR_EDIT_CHILD_REQ = 0x500A;
	public static final int IOTYPE_NVR_EDIT_CHILD_RESP = 0x500B;
	public static final int IOTYPE_NVR_EDIT_CHILD_PWD_REQ = 0x500C;
	public static final int IOTYPE_NVR_EDIT_CHILD_PWD_RESP = 0x500D;
	public static final int IOTYPE_NVR_REPLACE_CHANNEL_REQ = 0x500E;
	public static final int IOTYPE_NVR_REPLACE_CHANNEL_RESP = 0x500F;
	public static final int IOTYPE_NVR_CHILD_STATE_REQ = 0x5010;
	public static final int IOTYPE_NVR_CHILD_STATE_RESP = 0x5011;
	public static final int IOTYPE_NVR_AP_LISTEN_REQ = 0x5012;
	public static final int IOTYPE_NVR_AP_LISTEN_RESP = 0x5013;
	public static final int IOTYPE_NVR_GET_AP_ACCOUNT_REQ = 0x5014;
	public static final int IOTYPE_NVR_GET_AP_ACCOUNT_RESP = 0x5015;
	public static final int IOTYPE_NVR_GET_SYSTEM_REQ = 0x5016;
	public static final int IOTYPE_NVR_GET_SYSTEM_RESP = 0x5017;
	public static final int IOTYPE_NVR_GET_DISK_REQ = 0x5018;
	public static final int IOTYPE_NVR_GET_DISK_RESP = 0x5019;
	public static final int IOTYPE_NVR_GET_TIMEZONE_REQ = 0x501A;
	public static final int IOTYPE_NVR_GET_TIMEZONE_RESP = 0x501B;
	public static final int IOTYPE_NVR_SET_TIMEZONE_REQ = 0x501C;
	public static final int IOTYPE_NVR_SET_TIMEZONE_RESP = 0x501D;
	public static final int IOTYPE_NVR_GET_RECORDTYPE_REQ = 0x501E;
	public static final int IOTYPE_NVR_GET_RECORDTYPE_RESP = 0x501F;
	public static final int IOTYPE_NVR_SET_RECORDTYPE_REQ = 0x5020;
	public static final int IOTYPE_NVR_SET_RECORDTYPE_RESP = 0x5021;
	public static final int IOTYPE_NVR_GET_ALARMMODE_REQ = 0x5022;
	public static final int IOTYPE_NVR_GET_ALARMMODE_RESP = 0x5023;
	public static final int IOTYPE_NVR_SET_ALARMMODE_REQ = 0x5024;
	public static final int IOTYPE_NVR_SET_ALARMMODE_RESP = 0x5025;
	public static final int IOTYPE_NVR_CONVERSION_CHANNEL_REQ = 0x5026;
	public static final int IOTYPE_NVR_CONVERSION_CHANNEL_RESP = 0x5027;
	public static final int IOTYPE_NVR_SESSION_CHANNEL_REQ = 0x5028;
	public static final int IOTYPE_NVR_SESSION_CHANNEL_RESP = 0x5029;
	public static final int IOTYPE_NVR_START_LIVE_RESP = 0x502B;		// int result of IOTYPE_USER_IPCAM_START (0: it streams)
	public static final int IOTYPE_NVR_CHANNEL_CHANGE_REPORT = 0x502D;	// the NVR's child channels changed (added, deleted, moved)

	/* users, login keys and logs, push notes */
	public static final int IOTYPE_USER_GET_NOTEINFO_REQ = 0x6000;
	/**
	 * The user, login-key and log pairs run without gaps from 0x6000 to 0x6013.
	 */
	public static final int IOTYPE_USER_GET_NOTEINFO_RESP = 0x6001;
	public static final int IOTYPE_USER_SET_NOTEINFO_REQ = 0x6002;
	public static final int IOTYPE_USER_SET_NOTEINFO_RESP = 0x6003;
	public static final int IOTYPE_USER_GET_USERLIST_REQ = 0x6004;
	public static final int IOTYPE_USER_GET_USERLIST_RESP = 0x6005;
	public static final int IOTYPE_USER_EDIT_USER_REQ = 0x6006;
	public static final int IOTYPE_USER_EDIT_USER_RESP = 0x6007;
	public static final int IOTYPE_USER_GET_LOGINKEY_REQ = 0x6008;
	public static final int IOTYPE_USER_GET_LOGINKEY_RESP = 0x6009;
	public static final int IOTYPE_USER_GET_LOGINLOG_REQ = 0x600A;
	public static final int IOTYPE_USER_GET_LOGINLOG_RESP = 0x600B;
	public static final int IOTYPE_USER_EDIT_LOGINKEY_REQ = 0x600C;
	public static final int IOTYPE_USER_EDIT_LOGINKEY_RESP = 0x600D;
	public static final int IOTYPE_USER_GET_HAICHLOG_REQ = 0x600E;
	public static final int IOTYPE_USER_GET_HAICHLOG_RESP = 0x600F;
	public static final int IOTYPE_USER_GET_HAICHUSER_REQ = 0x6010;
	public static final int IOTYPE_USER_GET_HAICHUSER_RESP = 0x6011;
	public static final int IOTYPE_USER_EDIT_HAICHUSER_REQ = 0x6012;
	public static final int IOTYPE_USER_EDIT_HAICHUSER_RESP = 0x6013;

	/* session, live, talk, playback and the other commands of the channel managers (part B) */
	public static final int IOTYPE_USER_PPPP_LOGIN_REQ = 0x0100;			// user[32] pwd[32] (NVR sessions)
	public static final int IOTYPE_USER_PPPP_LOGIN_RESP = 0x0101;			// int result: 0, -1 password, -2 users full
	/**
	 * Start and stop differ in the high byte (0x01FF and 0x02FF) rather than by one, and have no
	 * reply constant. An NVR answers start with IOTYPE_NVR_START_LIVE_RESP.
	 */
	public static final int IOTYPE_USER_IPCAM_START = 0x01FF;				// int channel, int streamType
	public static final int IOTYPE_USER_IPCAM_STOP = 0x02FF;
	public static final int IOTYPE_USER_IPCAM_AUDIOSTART = 0x0300;
	public static final int IOTYPE_USER_IPCAM_AUDIOSTOP = 0x0301;
	public static final int IOTYPE_USER_IPCAM_SPEAKERSTART = 0x0350;
	public static final int IOTYPE_USER_IPCAM_SPEAKERSTOP = 0x0351;
	public static final int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL = 0x031A;	// int channel, int command, int offset, STimeDay
	/**
	 * Per the layout beside it, the play-control request is 4 + 4 + 4 + 8 = 20 B, ending with the
	 * 8 B STimeDay.
	 */
	public static final int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP = 0x031B;
	public static final int IOTYPE_USER_IPCAM_PTZ_COMMAND = 0x1001;			// int control, int step
	public static final int IOTYPE_USER_IPCAM_GO_PRESET_REQ = 0x2130;		// int index
	public static final int IOTYPE_USER_IPCAM_REBOOT_REQ = 0x1255;
	public static final int IOTYPE_USER_IPCAM_RESET_REQ = 0x1257;
	public static final int IOTYPE_USER_IPCAM_TEST_PUSH_REQ = 0x1259;
	/**
	 * Per the layouts beside them, the push-info request is 4 + 256 + 64 = 324 B and the
	 * client-info request 32 + 32 + 64 = 128 B.
	 */
	public static final int IOTYPE_USER_IPCAM_SET_PUSHINFO_REQ = 0x125B;	// int add(1)/del(0), token[256], push name[64]
	public static final int IOTYPE_USER_IPCAM_UPGRADE_PATH_REQ = 0x125D;	// int lib, url[256]
	public static final int IOTYPE_USER_IPCAM_SLEEP_REQ = 0x125F;			// int seconds (0 = now)
	public static final int IOTYPE_USER_SET_CLIENT_INFO_REQ = 0x1261;		// mac[32] phone name[32] push name[64]
	public static final int IOTYPE_USER_IPCAM_TALK_DATA = 0x1263;			// int codec, audio
	public static final int IOTYPE_USER_EXT_CMD_REQ = 0x1265;				// int op, int args.., [text[512]]
	public static final int IOTYPE_USER_EXT_CMD_RESP = 0x1266;				// int op, int result, data
	public static final int IOTYPE_NVR_RECORD_BITMAP_REQ = 0x1267;			// int nvr(1)/sd(0), int channel, year, month, day
	public static final int IOTYPE_NVR_RECORD_BITMAP_RESP = 0x1268;
	/**
	 * The next parameter type for IOTYPE_USER_IPCAM_SET_PARAM_REQ after PARAM_OSD (8).
	 */
	public static final int PARAM_OTHERCHANNEL = 9;

	/** One access point of the device's Wi-Fi scan (36 B: ssid[32], mode, enctype, signal, status). */
	public static class SWifiAp implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Allocated at 32 bytes; toBytes copies exactly 32 bytes from it.
		 */
		public byte[] ssid = new byte[32];
		public byte mode;
		public byte enctype;
		public byte signal;
		public byte status;

		/**
		 * The stride parseList uses: a 32-byte name plus four single-byte fields.
		 */
		public static int getTotalSize() {
			return 36;
		}

		public SWifiAp(byte[] data) {
			this(data, 0);
		}

		/**
		 * Reads one record starting at offset; data must hold offset + 36 bytes.
		 */
		public SWifiAp(byte[] data, int offset) {
			System.arraycopy(data, offset, ssid, 0, 32);
			mode = data[offset + 32];
			enctype = data[offset + 33];
			signal = data[offset + 34];
			status = data[offset + 35];
		}

		/** The bytes 32..35 of a record, in order (every caller passes them in wire order). */
		public SWifiAp(byte[] bytsSSID, byte bytMode, byte bytEnctype, byte bytSignal, byte bytStatus) {
			// A longer SSID is cut to 32 bytes. A shorter one leaves the rest zero, which
			// getString treats as the end of the name.
			System.arraycopy(bytsSSID, 0, ssid, 0, Math.min(bytsSSID.length, 32));
			mode = bytMode;
			enctype = bytEnctype;
			signal = bytSignal;
			status = bytStatus;
		}

		public byte[] toBytes() {
			byte[] result = new byte[36];
			System.arraycopy(ssid, 0, result, 0, 32);
			result[32] = mode;
			result[33] = enctype;
			result[34] = signal;
			result[35] = status;
			return result;
		}

		/** Wi-Fi list reply (int count + count records) to a list. */
		public static List<SWifiAp> parseList(byte[] data) {
			List<SWifiAp> list = new ArrayList<SWifiAp>();
			if (data == null || data.length < 4) {
				return list;
			}
			// The count comes from the first 4 bytes, little-endian.
			int count = Packet.byteArrayToInt_Little(data, 0);
			// Stops at count or when the next record would run past the array, whichever comes
			// first. A 100-byte reply holds (100 - 4) / 36 = 2 whole records, so a count of 5
			// yields 2 entries; a zero or negative count yields none.
			for (int i = 0; i < count && 4 + (i + 1) * 36 <= data.length; i++) {
				list.add(new SWifiAp(data, 4 + i * 36));
			}
			return list;
		}

		/** A list to the Wi-Fi list reply (int count + count records). */
		public static byte[] toListBytes(List<SWifiAp> list) {
			// 4 + 36·n bytes, for example 76 for two entries.
			byte[] result = new byte[4 + list.size() * 36];
			System.arraycopy(Packet.intToByteArray_Little(list.size()), 0, result, 0, 4);
			for (int i = 0; i < list.size(); i++) {
				System.arraycopy(list.get(i).toBytes(), 0, result, 4 + i * 36, 36);
			}
			return result;
		}

		@Override
		public String toString() {
			// Text up to the first zero byte, decoded as UTF-8.
			return getString(ssid);
		}
	}

	/** A date and time (8 B: short year, month, day, wday, hour, minute, second), local time. */
	public static class STimeDay implements Serializable {
		private static final long serialVersionUID = 1L;
		private byte[] mBuf;
		public short year;
		public byte month;
		public byte day;
		public byte wday;
		public byte hour;
		public byte minute;
		public byte second;

		/**
		 * Keeps its own copy of the first 8 input bytes, and toBytes returns that copy rather than
		 * bytes rebuilt from the public fields. Changing year or hour afterwards therefore does
		 * not change toBytes(). data must hold 8 bytes.
		 */
		public STimeDay(byte[] data) {
			mBuf = new byte[8];
			System.arraycopy(data, 0, mBuf, 0, 8);
			// The year is a little-endian short in bytes 0..1; the other fields are single bytes.
			year = Packet.byteArrayToShort_Little(data, 0);
			month = data[2];
			day = data[3];
			wday = data[4];
			hour = data[5];
			minute = data[6];
			second = data[7];
		}

		public long getTimeInMillis() {
			Calendar cal = Calendar.getInstance();
			// The wire month is 1-based and Calendar's is 0-based, so month 1 becomes
			// Calendar.JANUARY (0). The default time zone applies, and wday is not used.
			cal.set(year, month - 1, day, hour, minute, second);
			// getInstance carries the current milliseconds; clearing them makes the same fields
			// always give the same result.
			cal.set(Calendar.MILLISECOND, 0);
			return cal.getTimeInMillis();
		}

		public byte[] toBytes() {
			return mBuf;
		}

		public static String getLocalTime(long timeInMillis) {
			// A new formatter is built on each call, so no formatter state is shared between
			// callers. The output uses the default time zone.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			return format.format(timeInMillis);
		}

		/**
		 * Builds the same 8-byte layout the constructor reads. The ints are narrowed by casts, so
		 * a month of 300 would be written as (byte) 300 = 44.
		 */
		public static byte[] parseContent(int year, int month, int day, int wday, int hour, int minute, int second) {
			byte[] result = new byte[8];
			// The year goes in as a 2-byte little-endian short.
			System.arraycopy(Packet.shortToByteArray_Little((short) year), 0, result, 0, 2);
			result[2] = (byte) month;
			result[3] = (byte) day;
			result[4] = (byte) wday;
			result[5] = (byte) hour;
			result[6] = (byte) minute;
			result[7] = (byte) second;
			return result;
		}
	}

	/** A video stream the device offers (4 B: short index, short channel). */
	public static class SStreamDef implements Serializable {
		private static final long serialVersionUID = 1L;
		public int index;
		public int channel;

		/**
		 * Two little-endian shorts at 0 and 2; data needs at least 4 bytes.
		 */
		public SStreamDef(byte[] data) {
			index = Packet.byteArrayToShort_Little(data, 0);
			channel = Packet.byteArrayToShort_Little(data, 2);
		}

		public byte[] toBytes() {
			byte[] result = new byte[4];
			System.arraycopy(Packet.shortToByteArray_Little((short) index), 0, result, 0, 2);
			System.arraycopy(Packet.shortToByteArray_Little((short) channel), 0, result, 2, 2);
			return result;
		}

		@Override
		public String toString() {
			// index is 0-based on the wire and shown 1-based, so index 0 gives "CH1".
			return "CH" + (index + 1);
		}
	}

	/** Pan/tilt range and position (16 B: max level, max vertical, current level, current vertical). */
	public static class PtzInfoEventStruct {
		private int MaxLevelPos;
		private int MaxVerPos;
		private int CurLevelPos;
		private int CurVerPos;

		/**
		 * There is no byte[] constructor; values come in through the setters.
		 */
		public PtzInfoEventStruct() {
		}

		public int getMaxLevelPos() {
			return MaxLevelPos;
		}

		public void setMaxLevelPos(int maxLevelPos) {
			MaxLevelPos = maxLevelPos;
		}

		public int getMaxVerPos() {
			return MaxVerPos;
		}

		public void setMaxVerPos(int maxVerPos) {
			MaxVerPos = maxVerPos;
		}

		public int getCurLevelPos() {
			return CurLevelPos;
		}

		public void setCurLevelPos(int curLevelPos) {
			CurLevelPos = curLevelPos;
		}

		public int getCurVerPos() {
			return CurVerPos;
		}

		public void setCurVerPos(int curVerPos) {
			CurVerPos = curVerPos;
		}

		/**
		 * Writes the four ints in field order at offsets 0, 4, 8 and 12.
		 */
		public byte[] toBytes() {
			byte[] result = new byte[16];
			System.arraycopy(Packet.intToByteArray_Little(MaxLevelPos), 0, result, 0, 4);
			System.arraycopy(Packet.intToByteArray_Little(MaxVerPos), 0, result, 4, 4);
			System.arraycopy(Packet.intToByteArray_Little(CurLevelPos), 0, result, 8, 4);
			System.arraycopy(Packet.intToByteArray_Little(CurVerPos), 0, result, 12, 4);
			return result;
		}
	}

	/** Alarm (event log) types. */
	public static class eSENSORALARM {
		public static final int MOTION = 43;
		public static final int PIR = 44;
		public static final int DOORBELL_RING = 50;
		public static final int ALARM = 51;
		public static final int ALARM_TAMPER = 52;

		/** Whether an event of this type comes with a snapshot: motion always, ring and alarms on doorbells. */
		public static boolean typeWithPicture(boolean isDoorbell, int alarmType) {
			// DOORBELL_RING (50) gives true only when isDoorbell; any unlisted type, such as 45,
			// gives false.
			switch (alarmType) {
			case MOTION:
			case PIR:
				return true;
			case DOORBELL_RING:
			case ALARM:
			case ALARM_TAMPER:
				return isDoorbell;
			default:
				return false;
			}
		}
	}

	/**
	 * Head of a 433/alarm-area reply (24 B): int cmd, int dataLen, int saveIndex, int count, int endFlag,
	 * int reserved; the data (records or an int result) follow at 24.
	 */
	public static class SMsgAVIoctrl_ReturnDataHead {
		/**
		 * Only the first 20 bytes are read; bytes 20..23 are reserved, and parseContent leaves
		 * them zero.
		 */
		public static final int SIZE = 24;
		private int cmd;
		private int dataLen;
		private int saveIndex;
		private int count;
		private int endFlag;

		/**
		 * Reads five ints at 0, 4, 8, 12 and 16, so data must hold 20 bytes. dataLen is kept as
		 * sent, not checked against the array.
		 */
		public SMsgAVIoctrl_ReturnDataHead(byte[] data) {
			cmd = Packet.byteArrayToInt_Little(data, 0);
			dataLen = Packet.byteArrayToInt_Little(data, 4);
			saveIndex = Packet.byteArrayToInt_Little(data, 8);
			count = Packet.byteArrayToInt_Little(data, 12);
			endFlag = Packet.byteArrayToInt_Little(data, 16);
		}

		public int getCmd() {
			return cmd;
		}

		public int getDataLen() {
			return dataLen;
		}

		public int getSaveIndex() {
			return saveIndex;
		}

		public int getCount() {
			return count;
		}

		public int getEngFlag() {
			return endFlag;
		}

		/** A reply: head followed by data. */
		public static byte[] parseContent(int cmd, int saveIndex, int count, int endFlag, byte[] data) {
			// The head's dataLen is the real data length (0 for null), so a reply built here
			// always matches its body.
			int len = data == null ? 0 : data.length;
			// An int result of 4 bytes gives 24 + 4 = 28 bytes.
			byte[] result = new byte[SIZE + len];
			System.arraycopy(Packet.intToByteArray_Little(cmd), 0, result, 0, 4);
			System.arraycopy(Packet.intToByteArray_Little(len), 0, result, 4, 4);
			System.arraycopy(Packet.intToByteArray_Little(saveIndex), 0, result, 8, 4);
			System.arraycopy(Packet.intToByteArray_Little(count), 0, result, 12, 4);
			System.arraycopy(Packet.intToByteArray_Little(endFlag), 0, result, 16, 4);
			if (len > 0) {
				System.arraycopy(data, 0, result, SIZE, len);
			}
			return result;
		}
	}

	/**
	 * A 433/alarm-area request (16 B head + data): int cmd, int dataLen, int saveIndex, int count.
	 */
	public static class SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT {
		public static final int SIZE = 16;
		private int cmd;
		private int dataLen;
		private int saveIndex;
		private int count;
		private byte[] data;

		public SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT(byte[] request) {
			// The head reads need at least 16 bytes.
			cmd = Packet.byteArrayToInt_Little(request, 0);
			dataLen = Packet.byteArrayToInt_Little(request, 4);
			saveIndex = Packet.byteArrayToInt_Little(request, 8);
			count = Packet.byteArrayToInt_Little(request, 12);
			// Copies no more than the declared dataLen and no more than the bytes after the head.
			// dataLen 72 with a 60-byte request copies 44 bytes; a negative dataLen or a bare
			// 16-byte request copies none.
			int len = Math.max(0, Math.min(dataLen, request.length - SIZE));
			data = new byte[len];
			System.arraycopy(request, SIZE, data, 0, len);
		}

		public int getCmd() {
			return cmd;
		}

		public int getDataLen() {
			return dataLen;
		}

		public int getSaveIndex() {
			return saveIndex;
		}

		public int getCount() {
			return count;
		}

		public byte[] getData() {
			return data;
		}

		public static byte[] parseContent(int cmd, int dataLen, int saveIndex, int count, byte[] data) {
			// The size comes from the dataLen argument, not from data: the result is always 16 +
			// dataLen bytes. Shorter data leaves trailing zeros and longer data is cut.
			byte[] result = new byte[SIZE + dataLen];
			System.arraycopy(Packet.intToByteArray_Little(cmd), 0, result, 0, 4);
			System.arraycopy(Packet.intToByteArray_Little(dataLen), 0, result, 4, 4);
			System.arraycopy(Packet.intToByteArray_Little(saveIndex), 0, result, 8, 4);
			System.arraycopy(Packet.intToByteArray_Little(count), 0, result, 12, 4);
			if (data != null) {
				System.arraycopy(data, 0, result, SIZE, Math.min(dataLen, data.length));
			}
			return result;
		}

		/**
		 * The area record is 36 bytes, so dataLen 36 sends it whole and a smaller dataLen cuts it.
		 */
		public static byte[] parseContent(int cmd, int dataLen, int saveIndex, int count, sDefenceAreaInfoType area) {
			return parseContent(cmd, dataLen, saveIndex, count, area.GetsDefenceAreaInfoType());
		}
	}

	/** Data of "add a sensor" (72 B): name[32], int defenceIndex (0xff = none), location[32], int presetIndex. */
	public static class tSENSOR_ALARM_ADD_INFO_STRUCT {
		public static final int SIZE = 72;
		public byte[] name = new byte[32];
		public int defenceIndex;
		public byte[] location = new byte[32];
		public int presetIndex;

		/**
		 * Offsets 0, 32, 36 and 68 match parsesAddInfoType; data needs 72 bytes.
		 */
		public tSENSOR_ALARM_ADD_INFO_STRUCT(byte[] data) {
			System.arraycopy(data, 0, name, 0, 32);
			defenceIndex = Packet.byteArrayToInt_Little(data, 32);
			System.arraycopy(data, 36, location, 0, 32);
			presetIndex = Packet.byteArrayToInt_Little(data, 68);
		}

		/**
		 * Name and location longer than 32 bytes are cut and shorter ones zero-padded, giving 32 +
		 * 4 + 32 + 4 = 72 bytes.
		 */
		public static byte[] parsesAddInfoType(byte[] name, int defenceIndex, byte[] location, int presetIndex) {
			byte[] result = new byte[SIZE];
			System.arraycopy(name, 0, result, 0, Math.min(name.length, 32));
			System.arraycopy(Packet.intToByteArray_Little(defenceIndex), 0, result, 32, 4);
			System.arraycopy(location, 0, result, 36, Math.min(location.length, 32));
			System.arraycopy(Packet.intToByteArray_Little(presetIndex), 0, result, 68, 4);
			return result;
		}
	}

	/** Data of "put a sensor in / take it out of an alarm area" (8 B): int areaSaveIndex, int sensorIndex. */
	public static class tSENSOR_ALARM_AREA_EDIT_INFO_STRUCT {
		public static final int thissize = 8;
		public int defenceIndex;
		public int sensorIndex;

		/**
		 * Two little-endian ints at 0 and 4; data needs 8 bytes.
		 */
		public tSENSOR_ALARM_AREA_EDIT_INFO_STRUCT(byte[] data) {
			defenceIndex = Packet.byteArrayToInt_Little(data, 0);
			sensorIndex = Packet.byteArrayToInt_Little(data, 4);
		}

		/**
		 * Writes the area index first, then the sensor index, the same order the constructor
		 * reads.
		 */
		public static byte[] parsesDefenceAreaList(int defenceIndex, int sensorIndex) {
			byte[] result = new byte[thissize];
			System.arraycopy(Packet.intToByteArray_Little(defenceIndex), 0, result, 0, 4);
			System.arraycopy(Packet.intToByteArray_Little(sensorIndex), 0, result, 4, 4);
			return result;
		}
	}

	/**
	 * A sensor (40 B): name[32], bSensorIndex, bSensorType, bDefenceIndex, bPresetIndex, reserved[4].
	 */
	public static class sSensorInfoType implements Serializable {
		private static final long serialVersionUID = 1L;
		public static final int SIZE = 40;
		private byte[] name = new byte[32];
		private byte bSensorIndex;
		private byte bSensorType;
		private byte bDefenceIndex;
		private byte bPresetIndex;
		/**
		 * Not part of the 40-byte layout; getsSensorInfoType never writes it.
		 */
		public boolean isSelect;

		public sSensorInfoType() {
		}

		/**
		 * Reads bytes 0..35 and ignores the reserved bytes 36..39.
		 */
		public sSensorInfoType(byte[] data) {
			System.arraycopy(data, 0, name, 0, 32);
			bSensorIndex = data[32];
			bSensorType = data[33];
			bDefenceIndex = data[34];
			bPresetIndex = data[35];
		}

		public byte[] getName() {
			return name;
		}

		/**
		 * Copies into a fresh 32-byte array, so the caller's array is not kept, a longer name is
		 * cut and a shorter one zero-padded.
		 */
		public void setName(byte[] name) {
			this.name = new byte[32];
			System.arraycopy(name, 0, this.name, 0, Math.min(name.length, 32));
		}

		public byte getbSensorIndex() {
			return bSensorIndex;
		}

		public void setbSensorIndex(byte bSensorIndex) {
			this.bSensorIndex = bSensorIndex;
		}

		public byte getbSensorType() {
			return bSensorType;
		}

		public void setbSensorType(byte bSensorType) {
			this.bSensorType = bSensorType;
		}

		public byte getbDefenceIndex() {
			return bDefenceIndex;
		}

		public void setbDefenceIndex(byte bDefenceIndex) {
			this.bDefenceIndex = bDefenceIndex;
		}

		public byte getbPresetIndex() {
			return bPresetIndex;
		}

		public void setbPresetIndex(byte bPresetIndex) {
			this.bPresetIndex = bPresetIndex;
		}

		/**
		 * Rebuilds the 40-byte record with the reserved bytes 36..39 set to zero.
		 */
		public byte[] getsSensorInfoType() {
			byte[] result = new byte[SIZE];
			System.arraycopy(name, 0, result, 0, 32);
			result[32] = bSensorIndex;
			result[33] = bSensorType;
			result[34] = bDefenceIndex;
			result[35] = bPresetIndex;
			return result;
		}
	}

	/** An alarm area (36 B): name[32], short saveIndex, bDefenseEnable, reserved. */
	public static class sDefenceAreaInfoType implements Serializable {
		private static final long serialVersionUID = 1L;
		public static final int SIZE = 36;
		private byte[] name = new byte[32];
		private short saveIndex;
		private byte bDefenseEnable;

		public sDefenceAreaInfoType() {
		}

		public sDefenceAreaInfoType(byte[] data) {
			System.arraycopy(data, 0, name, 0, 32);
			// saveIndex is a little-endian short at 32 and the enable flag is at 34; byte 35 is
			// reserved.
			saveIndex = Packet.byteArrayToShort_Little(data, 32);
			bDefenseEnable = data[34];
		}

		/**
		 * The new area comes out enabled (bDefenseEnable 1).
		 */
		public static sDefenceAreaInfoType parsesDefenceAreaInfoType(short saveIndex, byte[] name) {
			sDefenceAreaInfoType area = new sDefenceAreaInfoType();
			area.setSaveIndex(saveIndex);
			area.setName(name);
			area.setbDefenseEnable((byte) 1);
			return area;
		}

		public byte[] getName() {
			return name;
		}

		public void setName(byte[] name) {
			this.name = new byte[32];
			System.arraycopy(name, 0, this.name, 0, Math.min(name.length, 32));
		}

		public short getSaveIndex() {
			return saveIndex;
		}

		/**
		 * Takes an int but stores a short, so 70000 becomes 70000 - 65536 = 4464.
		 */
		public void setSaveIndex(int saveIndex) {
			this.saveIndex = (short) saveIndex;
		}

		public byte getbDefenseEnable() {
			return bDefenseEnable;
		}

		public void setbDefenseEnable(byte bDefenseEnable) {
			this.bDefenseEnable = bDefenseEnable;
		}

		/**
		 * 36 bytes: the name, the short saveIndex, the enable flag, and a zero reserved byte at
		 * 35.
		 */
		public byte[] GetsDefenceAreaInfoType() {
			byte[] result = new byte[SIZE];
			System.arraycopy(name, 0, result, 0, 32);
			System.arraycopy(Packet.shortToByteArray_Little(saveIndex), 0, result, 32, 2);
			result[34] = bDefenseEnable;
			return result;
		}
	}

	/**
	 * An alarm zone of the older devices (52 B): name[32], bZoneAlarmEnable, reserved[3], bLinkDeviceId[16]
	 * (sensor save index + 1, 0 = free); the save index comes from the reply head.
	 */
	public static class SMsgAVIoctrlAlarmZoneInfoStruct implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Sixteen link slots make the record 36 + 16 = 52 bytes.
		 */
		private static final int ALARM_SENSOR_MAX_NUM = 16;
		private byte[] name = new byte[32];
		private byte bZoneAlarmEnable;
		private byte[] bLinkDeviceId = new byte[ALARM_SENSOR_MAX_NUM];
		/**
		 * Neither read by the constructor nor written by toBytes.
		 */
		private int saveIndex;

		public static int AlarmZoneInfoStructSize() {
			return 36 + ALARM_SENSOR_MAX_NUM;
		}

		/**
		 * Name at 0, enable flag at 32, reserved bytes 33..35 skipped, links at 36..51; data needs
		 * 52 bytes.
		 */
		public SMsgAVIoctrlAlarmZoneInfoStruct(byte[] data) {
			System.arraycopy(data, 0, name, 0, 32);
			bZoneAlarmEnable = data[32];
			System.arraycopy(data, 36, bLinkDeviceId, 0, ALARM_SENSOR_MAX_NUM);
		}

		public byte[] toBytes() {
			byte[] result = new byte[AlarmZoneInfoStructSize()];
			System.arraycopy(name, 0, result, 0, 32);
			result[32] = bZoneAlarmEnable;
			// Bytes 33..35 stay zero.
			System.arraycopy(bLinkDeviceId, 0, result, 36, ALARM_SENSOR_MAX_NUM);
			return result;
		}

		public byte[] getName() {
			return name;
		}

		public void setName(byte[] name) {
			this.name = new byte[32];
			System.arraycopy(name, 0, this.name, 0, Math.min(name.length, 32));
		}

		public int getSaveIndex() {
			return saveIndex;
		}

		public void setSaveIndex(int saveIndex) {
			this.saveIndex = saveIndex;
		}

		public byte getZoneAlarmEnabe() {
			return bZoneAlarmEnable;
		}

		public void setZoneAlarmEnabe(byte enable) {
			bZoneAlarmEnable = enable;
		}

		public int getAlarmSensorMaxNum() {
			return ALARM_SENSOR_MAX_NUM;
		}

		public byte[] getLinkDeviceId() {
			return bLinkDeviceId;
		}

		/** Links a sensor (id = save index + 1) in the first free place. */
		public void setLinkDeviceId(byte id) {
			// The duplicate check runs first, so an id already linked is not added twice. An id of
			// 0 finds a free slot here and so never changes anything; when all 16 slots are taken,
			// the id is dropped.
			for (int i = 0; i < ALARM_SENSOR_MAX_NUM; i++) {
				if (bLinkDeviceId[i] == id) {
					return;
				}
			}
			for (int i = 0; i < ALARM_SENSOR_MAX_NUM; i++) {
				if (bLinkDeviceId[i] == 0) {
					bLinkDeviceId[i] = id;
					return;
				}
			}
		}

		/**
		 * Frees one slot without shifting the others, so free places can sit between links;
		 * setLinkDeviceId fills the lowest one next. A position outside 0..15 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public void delLinkDeviceId(int position) {
			bLinkDeviceId[position] = 0;
		}

		public void ClearLinkDeviceId() {
			// Replaces the array, so an array obtained earlier from getLinkDeviceId keeps its old
			// contents.
			bLinkDeviceId = new byte[ALARM_SENSOR_MAX_NUM];
		}
	}

	/** A sensor of the older devices (40 B): name[32], bSensorType, bLinkPreset, reserved[6]. */
	public static class SMsgAVIoctrlSensorDataInfoStruct implements Serializable {
		private static final long serialVersionUID = 1L;
		public static final int SIZE = 40;
		private byte[] name = new byte[32];
		private byte bSensorType;
		private byte bLinkPreset;
		private int saveIndex;

		/**
		 * Name at 0, type at 32, preset at 33; bytes 34..39 are reserved and saveIndex is not in
		 * the record.
		 */
		public SMsgAVIoctrlSensorDataInfoStruct(byte[] data) {
			System.arraycopy(data, 0, name, 0, 32);
			bSensorType = data[32];
			bLinkPreset = data[33];
		}

		/**
		 * Bytes 34..39 stay zero.
		 */
		public byte[] toBytes() {
			byte[] result = new byte[SIZE];
			System.arraycopy(name, 0, result, 0, 32);
			result[32] = bSensorType;
			result[33] = bLinkPreset;
			return result;
		}

		public byte[] getName() {
			return name;
		}

		public void setName(byte[] name) {
			this.name = new byte[32];
			System.arraycopy(name, 0, this.name, 0, Math.min(name.length, 32));
		}

		public int getSaveIndex() {
			return saveIndex;
		}

		public void setSaveIndex(int saveIndex) {
			this.saveIndex = saveIndex;
		}

		public byte getLinkPreset() {
			return bLinkPreset;
		}

		public void setLinkPreset(byte linkPreset) {
			bLinkPreset = linkPreset;
		}
	}

	/** A sensor alarm (40 B): bSensorIndex, bSensorType, bDefenceIndex, bAlarmType, int time (UTC s), name[32]. */
	public static class SMsgAVIoCtrlSensorAlarmEvent {
		public static final int SIZE = 40;
		public byte bSensorIndex;
		public byte bSensorType;
		public byte bDefenceIndex;
		public byte bAlarmType;
		public int time;
		public byte[] name = new byte[32];

		public SMsgAVIoCtrlSensorAlarmEvent(byte[] data) {
			// Null or short data leaves every field at its default (zeros and a zero-filled name)
			// instead of throwing.
			if (data == null || data.length < SIZE) {
				return;
			}
			bSensorIndex = data[0];
			bSensorType = data[1];
			bDefenceIndex = data[2];
			bAlarmType = data[3];
			// UTC seconds as a little-endian int at 4; the name follows at 8.
			time = Packet.byteArrayToInt_Little(data, 4);
			System.arraycopy(data, 8, name, 0, 32);
		}

		/**
		 * Writes the same 40 bytes in the order the constructor reads them.
		 */
		public byte[] toBytes() {
			byte[] result = new byte[SIZE];
			result[0] = bSensorIndex;
			result[1] = bSensorType;
			result[2] = bDefenceIndex;
			result[3] = bAlarmType;
			System.arraycopy(Packet.intToByteArray_Little(time), 0, result, 4, 4);
			System.arraycopy(name, 0, result, 8, 32);
			return result;
		}
	}

	/**
	 * Head of the file list reply (16 B): int channel, int total, byte index, byte endflag, byte count,
	 * reserved[5]; count SFileInfo records (48 B) follow.
	 */
	public static class SMsgFileIoctrlListFileResp {
		public static final int SIZE = 16;
		private int channel;
		private int total;
		private byte index;
		private byte endflag;
		private byte count;

		/**
		 * Reads 11 of the 16 head bytes, so data needs at least 11; bytes 11..15 are reserved.
		 */
		public SMsgFileIoctrlListFileResp(byte[] data) {
			channel = Packet.byteArrayToInt_Little(data, 0);
			total = Packet.byteArrayToInt_Little(data, 4);
			index = data[8];
			endflag = data[9];
			// count is a signed byte, so a count byte of 200 reads back as -56.
			count = data[10];
		}

		public int getChannel() {
			return channel;
		}

		public int getTotal() {
			return total;
		}

		public byte getIndex() {
			return index;
		}

		public byte getEndflag() {
			return endflag;
		}

		public byte getCount() {
			return count;
		}

		public static byte[] parseContent(int channel, int total, int index, int endflag, List<SFileInfo> files) {
			// 16 + 48·n bytes, for example 160 for three files.
			byte[] result = new byte[SIZE + files.size() * SFileInfo.SIZE];
			System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
			System.arraycopy(Packet.intToByteArray_Little(total), 0, result, 4, 4);
			result[8] = (byte) index;
			result[9] = (byte) endflag;
			// The count byte comes from files.size(), not from an argument, and wraps past 127.
			result[10] = (byte) files.size();
			for (int i = 0; i < files.size(); i++) {
				System.arraycopy(files.get(i).toBytes(), 0, result, SIZE + i * SFileInfo.SIZE, SFileInfo.SIZE);
			}
			return result;
		}
	}

	/** A file on the device (48 B): filename[40], int filesize, byte flag (1 = folder), reserved[3]. */
	public static class SFileInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public static final int SIZE = 48;
		/**
		 * Starts empty, so toBytes on a new object writes an all-zero name.
		 */
		private byte[] filename = new byte[0];
		private int filesize;
		private byte flag;

		public SFileInfo() {
		}

		public SFileInfo(byte[] data) {
			int len = 0;
			// The name ends at the first zero byte or after 40 bytes; the terminator is not kept.
			// data needs 48 bytes for the later reads.
			while (len < 40 && data[len] != 0) {
				len++;
			}
			filename = new byte[len];
			System.arraycopy(data, 0, filename, 0, len);
			filesize = Packet.byteArrayToInt_Little(data, 40);
			flag = data[44];
		}

		public byte[] toBytes() {
			byte[] result = new byte[SIZE];
			// At most 39 name bytes are written, so byte 39 stays zero and the constructor's scan
			// ends within the field. A 40-byte name loses its last byte.
			System.arraycopy(filename, 0, result, 0, Math.min(filename.length, 39));
			System.arraycopy(Packet.intToByteArray_Little(filesize), 0, result, 40, 4);
			result[44] = flag;
			return result;
		}

		public byte[] getFilename() {
			return filename;
		}

		public void setFilename(byte[] filename) {
			// Keeps the caller's array as given; only toBytes cuts it to 39 bytes.
			this.filename = filename;
		}

		public int getFilesize() {
			return filesize;
		}

		public void setFilesize(int filesize) {
			this.filesize = filesize;
		}

		public byte getFlag() {
			return flag;
		}

		public void setFlag(byte flag) {
			this.flag = flag;
		}
	}

	/**
	 * The file download reply (92 B): int command, int status, int filesize, int filenamesize,
	 * filename[64] (zero-terminated), FileSegmentInfo (12 B).
	 */
	public static class SMsgFileIoctrlDownloadResp {
		public static final int SIZE = 92;
		private int command;
		private int status;
		private int filesize;
		private int filenamesize;
		private byte[] filename = new byte[64];
		private FileSegmentInfo fileSegment;

		/**
		 * Four ints at 0..15, the name at 16..79 and the segment at 80..91; data needs 92 bytes.
		 */
		public SMsgFileIoctrlDownloadResp(byte[] data) {
			command = Packet.byteArrayToInt_Little(data, 0);
			status = Packet.byteArrayToInt_Little(data, 4);
			filesize = Packet.byteArrayToInt_Little(data, 8);
			filenamesize = Packet.byteArrayToInt_Little(data, 12);
			// The whole 64-byte field is kept, padding included; filenamesize gives the used
			// length.
			System.arraycopy(data, 16, filename, 0, 64);
			fileSegment = new FileSegmentInfo(data, 80);
		}

		public int getCommand() {
			return command;
		}

		public int getStatus() {
			return status;
		}

		public int getFilesize() {
			return filesize;
		}

		public int getFilenamesize() {
			return filenamesize;
		}

		public byte[] getFilename() {
			return filename;
		}

		public FileSegmentInfo getFileSegment() {
			return fileSegment;
		}

		public static byte[] parseContent(int command, int status, int filesize, byte[] filename, FileSegmentInfo segment) {
			byte[] result = new byte[SIZE];
			// The name is cut to 63 bytes so at least one zero follows it in the field, and
			// filenamesize records the cut length: a 70-byte name gives 63.
			int nameLen = Math.min(filename.length, 63);
			System.arraycopy(Packet.intToByteArray_Little(command), 0, result, 0, 4);
			System.arraycopy(Packet.intToByteArray_Little(status), 0, result, 4, 4);
			System.arraycopy(Packet.intToByteArray_Little(filesize), 0, result, 8, 4);
			System.arraycopy(Packet.intToByteArray_Little(nameLen), 0, result, 12, 4);
			System.arraycopy(filename, 0, result, 16, nameLen);
			// segment must be non-null; its 12 bytes fill offsets 80..91.
			System.arraycopy(segment.toBytes(), 0, result, 80, FileSegmentInfo.SIZE);
			return result;
		}
	}

	/**
	 * A piece of a file download (12 B): byte ubicChannel, byte segmentindex, byte status, reserved,
	 * int segmentoffset, int segmentsize.
	 */
	public static class FileSegmentInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public static final int SIZE = 12;
		private byte ubicChannel;
		private byte segmentindex;
		private byte status;
		private int segmentoffset;
		private int segmentsize;

		public FileSegmentInfo() {
		}

		/**
		 * Byte offset + 3 is reserved; the two ints follow at + 4 and + 8, so data needs offset +
		 * 12 bytes.
		 */
		public FileSegmentInfo(byte[] data, int offset) {
			ubicChannel = data[offset];
			segmentindex = data[offset + 1];
			status = data[offset + 2];
			segmentoffset = Packet.byteArrayToInt_Little(data, offset + 4);
			segmentsize = Packet.byteArrayToInt_Little(data, offset + 8);
		}

		/**
		 * Writes the reserved byte 3 as zero.
		 */
		public byte[] toBytes() {
			byte[] result = new byte[SIZE];
			result[0] = ubicChannel;
			result[1] = segmentindex;
			result[2] = status;
			System.arraycopy(Packet.intToByteArray_Little(segmentoffset), 0, result, 4, 4);
			System.arraycopy(Packet.intToByteArray_Little(segmentsize), 0, result, 8, 4);
			return result;
		}

		public byte getUbicChannel() {
			return ubicChannel;
		}

		public void setUbicChannel(byte ubicChannel) {
			this.ubicChannel = ubicChannel;
		}

		public byte getSegmentindex() {
			return segmentindex;
		}

		public void setSegmentindex(byte segmentindex) {
			this.segmentindex = segmentindex;
		}

		public byte getStatus() {
			return status;
		}

		public void setStatus(byte status) {
			this.status = status;
		}

		public int getSegmentoffset() {
			return segmentoffset;
		}

		public void setSegmentoffset(int segmentoffset) {
			this.segmentoffset = segmentoffset;
		}

		public int getSegmentsize() {
			return segmentsize;
		}

		public void setSegmentsize(int segmentsize) {
			this.segmentsize = segmentsize;
		}
	}

	/** A zero-padded name to a String. */
	private static String getString(byte[] data) {
		// Stops at the first zero or at the array end, so a name filling every byte with no
		// terminator is decoded whole.
		int len = 0;
		while (len < data.length && data[len] != 0) {
			len++;
		}
		try {
			return new String(data, 0, len, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this fallback to the default charset does not
			// run in practice.
			return new String(data, 0, len);
		}
	}
}
