/*
 * Stand-in (no vendor code) for the doorbell part of a device (a StandInDevice of kind doorbell): the operations of
 * IOTYPE_USER_EXT_CMD_REQ 10, 17, 18, 20, 22-25 (layouts in CPPPPIPCChannelManagement.onDoorbellReply). It holds
 * the work mode and its alarm switches (the "PIR information", a JSON object), the event log with a picture per
 * entry, and the linked cameras (scenes). Battery, low power, PIR level and privacy stay in StandInDevice.
 */
package com.sylato.IOTC;

import com.tutk.IOTC.AVIOCTRLDEFs;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StandInDoorbell {

	static final int OP_GET_SETTING = 10, OP_GET_PIR_INFO = 17, OP_SET_PIR_INFO = 18, OP_GET_LOGS = 20,
			OP_GET_PICTURE = 22, OP_GET_LINKED = 23, OP_ADD_LINKED = 24, OP_DEL_LINKED = 25;
	/** log types (AVIOCTRLDEFs.eSENSORALARM): someone rang, motion (PIR); both come with a picture */
	public static final int LOG_RING = AVIOCTRLDEFs.eSENSORALARM.DOORBELL_RING, LOG_MOTION = AVIOCTRLDEFs.eSENSORALARM.PIR;
	private static final int LOG_SIZE = 6 + 64;
	private static final int LOGS_PER_REPLY = 20;

	/** One entry of the event log and its picture. */
	public static class Log {
		public final int time;
		public final int type;
		public final byte[] picture;

		Log(int time, int type, byte[] picture) {
			this.time = time;
			this.type = type;
			this.picture = picture;
		}

		public String pictureName() {
			return "snapshot/" + time + ".png";
		}
	}

	private final StandInDevice device;
	/** work mode (0 lighting, 1 night alarm, 2 all-day alarm) and the alarm switches, as the screens name them */
	public final Map<String, Integer> pirInfo = new LinkedHashMap<String, Integer>();
	public final List<Log> logs = new ArrayList<Log>();
	/** UIDs of the cameras that open with the doorbell */
	public final List<String> linked = new ArrayList<String>();
	public volatile int linkType = 0;
	/** flags of the setting info: PIR alarm on, cloud storage on, low-power control present */
	public volatile boolean pirEnable = true, cloudEnable = false;

	StandInDoorbell(StandInDevice device) {
		this.device = device;
		pirInfo.put("mode", 0);
		pirInfo.put("night_alarm_led", 1);
		pirInfo.put("night_alarm_sound", 1);
		pirInfo.put("night_expul_led", 0);
		pirInfo.put("daytime_alarm_led", 0);
		pirInfo.put("daytime_alarm_sound", 1);
		pirInfo.put("daytime_expul_led", 0);
		if (device.kind == StandInDevice.KIND_DOORBELL) {
			int now = (int) (System.currentTimeMillis() / 1000);
			addLog(now - 600, LOG_RING);
			addLog(now - 300, LOG_MOTION);
			addLog(now - 60, LOG_RING);
		}
	}

	static boolean handles(int op) {
		return op == OP_GET_SETTING || op == OP_GET_PIR_INFO || op == OP_SET_PIR_INFO || op == OP_GET_LOGS
				|| (op >= OP_GET_PICTURE && op <= OP_DEL_LINKED);
	}

	/* ------------------------------------------------------------------ state */

	/** An event (a ring, a motion) with a picture taken at that moment. */
	public synchronized Log addLog(int time, int type) {
		Log log = new Log(time, type, picture(time));
		logs.add(log);
		return log;
	}

	public synchronized int workMode() {
		Integer mode = pirInfo.get("mode");
		return mode == null ? 0 : mode;
	}

	/**
	 * The 20-B setting info (DeviceInfo.setSettingInfomation): work mode @0, lock delay @1, battery @2 (bit 7 =
	 * charging), PIR sensitivity @3, short PIR gap @4, short flags @6 (bit0 PIR on, bit5 cloud on, bit6 low-power
	 * control present), white light delays @8/@12, white light mode @16, lens @17, AF @18, flags @19 (bit3 low power
	 * disabled).
	 */
	synchronized byte[] settingInfo() {
		byte[] out = new byte[20];
		out[0] = (byte) workMode();
		out[2] = (byte) device.battery;
		out[3] = (byte) device.pirLevel;
		out[4] = (byte) device.pirDelay;
		out[5] = (byte) (device.pirDelay >> 8);
		int flags = (pirEnable ? 1 : 0) | (cloudEnable ? 1 << 5 : 0) | (1 << 6);
		out[6] = (byte) flags;
		out[7] = (byte) (flags >> 8);
		out[19] = (byte) (device.lowPower == 0 ? 1 << 3 : 0);
		return out;
	}

	/* ------------------------------------------------------------------ requests */

	void answer(StandInLink link, int ch, int op, byte[] data) {
		int result = 0;
		byte[] extra = new byte[0];
		synchronized (this) {
			switch (op) {
			case OP_GET_SETTING:
				extra = settingInfo();
				break;
			case OP_GET_PIR_INFO:
				extra = StandInDevice.field(new JSONObject(pirInfo).toString(), 512);
				break;
			case OP_SET_PIR_INFO: {
				// int enable (the new value), int value (-1), text key
				String key = StandInDevice.str(data, 12, 512);
				if (pirInfo.containsKey(key)) {
					pirInfo.put(key, StandInDevice.le(data, 4));
				} else {
					result = -1;
				}
				break;
			}
			case OP_GET_LOGS: {
				// int start (UTC s), int end, int cloud; pieces of int last + n x (6-B log, picture name[64])
				int start = StandInDevice.le(data, 4), end = StandInDevice.le(data, 8);
				List<Log> found = new ArrayList<Log>();
				for (Log log : logs) {
					if (log.time >= start && log.time < end) {
						found.add(log);
					}
				}
				int i = 0;
				do {
					int n = Math.min(LOGS_PER_REPLY, found.size() - i);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] last = StandInDevice.ints(i + n >= found.size() ? 1 : 0);
					out.write(last, 0, 4);
					for (int k = i; k < i + n; k++) {
						Log log = found.get(k);
						byte[] rec = StandInDevice.cat(StandInDevice.ints(log.time),
								new byte[] { (byte) log.type, (byte) (log.type >> 8) },
								StandInDevice.field(log.pictureName(), 64));
						out.write(rec, 0, rec.length);
					}
					link.send(AVIOCTRLDEFs.IOTYPE_USER_EXT_CMD_RESP, ch,
							StandInDevice.cat(StandInDevice.ints(op, 0), out.toByteArray()));
					i += n;
				} while (i < found.size());
				return;
			}
			case OP_GET_PICTURE: {
				// int time of the log; reply int time + the picture
				int time = StandInDevice.le(data, 4);
				Log found = null;
				for (Log log : logs) {
					if (log.time == time) {
						found = log;
					}
				}
				if (found == null) {
					result = -1;
					extra = StandInDevice.ints(time);
				} else {
					extra = StandInDevice.cat(StandInDevice.ints(time), found.picture);
				}
				break;
			}
			case OP_GET_LINKED: {
				StringBuilder sb = new StringBuilder();
				for (String uid : linked) {
					sb.append(uid).append(';');
				}
				extra = StandInDevice.cat(StandInDevice.ints(linkType), StandInDevice.field(sb.toString(), 512));
				break;
			}
			case OP_ADD_LINKED:
			case OP_DEL_LINKED: {
				// add: int type, int count, text "uid;uid;"; delete: text
				int off = op == OP_ADD_LINKED ? 12 : 4;
				if (op == OP_ADD_LINKED) {
					linkType = StandInDevice.le(data, 4);
				}
				for (String uid : StandInDevice.str(data, off, 512).split(";")) {
					String u = uid.trim();
					if (u.length() == 0) {
						continue;
					}
					if (op == OP_ADD_LINKED && !linked.contains(u)) {
						linked.add(u);
					} else if (op == OP_DEL_LINKED) {
						linked.remove(u);
					}
				}
				break;
			}
			default:
				break;
			}
		}
		link.send(AVIOCTRLDEFs.IOTYPE_USER_EXT_CMD_RESP, ch, StandInDevice.cat(StandInDevice.ints(op, result), extra));
	}

	/* ------------------------------------------------------------------ pictures */

	/** A small grey PNG (16 x 12), its shade taken from the time, as the doorbell's snapshot. */
	static byte[] picture(int time) {
		int w = 16, h = 12;
		byte[] raw = new byte[h * (w + 1)];
		for (int y = 0; y < h; y++) {
			raw[y * (w + 1)] = 0;
			for (int x = 0; x < w; x++) {
				raw[y * (w + 1) + 1 + x] = (byte) ((time + x * 8 + y * 8) & 0xff);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		byte[] buf = new byte[1024];
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		while (!deflater.finished()) {
			int n = deflater.deflate(buf);
			idat.write(buf, 0, n);
		}
		deflater.end();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		byte[] sig = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' };
		png.write(sig, 0, sig.length);
		chunk(png, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 0, 0, 0, 0 });
		chunk(png, "IDAT", idat.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes();
		writeInt(out, data.length);
		out.write(t, 0, 4);
		out.write(data, 0, data.length);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}
}
