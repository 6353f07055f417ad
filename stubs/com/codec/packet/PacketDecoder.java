/*
 * Stand-in for the vendor's PacketDecoder (com.codec.packet, a native log-record decoder not on Maven Central) used
 * for the Haich lock's log history. A packet is a 32-byte head, whose little-endian int at offset 8 is the content
 * length, followed by the content. The vendor's binary record layout is not known; the stand-in reads the content
 * as UTF-8 JSON records [{time, event, other, type}, ...] and returns them as a JSON array (a single record object
 * is wrapped in one); lan (0 Chinese, 1 English) does not change JSON content. Anything else gives "[]".
 */
package com.codec.packet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.UnsupportedEncodingException;

public class PacketDecoder {
	private static final int HEAD_LENGTH = 32;

	public static String decodeToString(int off, byte[] packet, int len, int lan) {
		if (packet == null || off < 0 || len < HEAD_LENGTH || off + len > packet.length) {
			return "[]";
		}
		int contentLength = (packet[off + 8] & 0xFF) | (packet[off + 9] & 0xFF) << 8 | (packet[off + 10] & 0xFF) << 16
				| (packet[off + 11] & 0xFF) << 24;
		if (contentLength <= 0 || contentLength > len - HEAD_LENGTH) {
			return "[]";
		}
		try {
			String content = new String(packet, off + HEAD_LENGTH, contentLength, "UTF-8").trim();
			// the device pads with zero bytes
			int end = content.indexOf('\0');
			if (end >= 0) {
				content = content.substring(0, end);
			}
			Object value = new JSONTokener(content).nextValue();
			JSONArray records = new JSONArray();
			if (value instanceof JSONArray) {
				JSONArray array = (JSONArray) value;
				for (int i = 0; i < array.length(); i++) {
					if (isRecord(array.opt(i))) {
						records.put(array.get(i));
					}
				}
			} else if (isRecord(value)) {
				records.put(value);
			}
			return records.toString();
		} catch (JSONException e) {
			return "[]";
		} catch (UnsupportedEncodingException e) {
			return "[]";
		}
	}

	private static boolean isRecord(Object value) {
		if (!(value instanceof JSONObject)) {
			return false;
		}
		JSONObject record = (JSONObject) value;
		return record.has("time") && record.has("event") && record.has("other") && record.has("type");
	}
}
