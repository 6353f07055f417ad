package com.sylato.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtils {

	/** 设备UID的长度 */
	private static final int UID_LENGTH = 20;

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 设备返回的定长字节串转字符串（遇到第一个0结束）
	 */
	public static String getStringFromByte(byte[] data) {
		if (data == null) {
			return "";
		}
		int len = 0;
		while (len < data.length && data[len] != 0) {
			len++;
		}
		try {
			return new String(data, 0, len, "UTF-8").trim();
		} catch (Exception e) {
			return new String(data, 0, len).trim();
		}
	}

	/**
	 * 扫码/声波得到的设备码取出UID：码的前20位是UID，后面是型号与产品后缀
	 */
	public static String dealUIDData(String data) {
		if (data == null) {
			return "";
		}
		String uid = data.trim();
		if (uid.length() > UID_LENGTH) {
			uid = uid.substring(0, UID_LENGTH);
		}
		return uid;
	}

	public static String substring(String str, int start) {
		if (str == null) {
			return "";
		}
		if (start < 0) {
			start = 0;
		}
		if (start > str.length()) {
			return "";
		}
		return str.substring(start);
	}

	public static String substring(String str, int start, int end) {
		if (str == null) {
			return "";
		}
		if (start < 0) {
			start = 0;
		}
		if (end > str.length()) {
			end = str.length();
		}
		if (start > end) {
			return "";
		}
		return str.substring(start, end);
	}

	public static String replaceStr(String str, String target, String replacement) {
		if (str == null) {
			return "";
		}
		return str.replace(target, replacement);
	}

	public static String tirmString(String str) {
		if (str == null) {
			return "";
		}
		return str.replace("\0", "").trim();
	}

	public static int stringToInt(String str, int defValue) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public static boolean isPhoneNumber(String mobile) {
		if (isEmpty(mobile)) {
			return false;
		}
		return Pattern.matches("^1[3-9]\\d{9}$", mobile.trim());
	}

	public static boolean isEmail(String email) {
		if (isEmpty(email)) {
			return false;
		}
		return Pattern.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$", email.trim());
	}

	/**
	 * 今天的日期 yyyyMMdd（云存储文件按日期归档）
	 */
	public static String getTodayDate() {
		return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
	}

	public static String bytesToHexString(byte[] src) {
		StringBuilder sb = new StringBuilder();
		if (src == null) {
			return "";
		}
		for (byte b : src) {
			String hv = Integer.toHexString(b & 0xFF);
			if (hv.length() < 2) {
				sb.append('0');
			}
			sb.append(hv);
		}
		return sb.toString();
	}

	public static byte[] StringToBytes(String hexString) {
		if (hexString == null) {
			return new byte[0];
		}
		String hex = hexString.trim();
		int len = hex.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}
}
