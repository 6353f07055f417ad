/*
 * Converts between epoch milliseconds, second counts and formatted strings, using the default
 * locale and time zone. It also tests whether the current wall-clock time falls inside an HH:mm
 * window. getStringTime is the shared formatter behind the date helpers. The duration helpers
 * split seconds arithmetically and pad each field with unitFormat. toMinute parses HH:mm for the
 * window test.
 */
package com.sylato.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * 毫秒时间按格式转成本地时间字符串
	 */
	public static String getStringTime(long timeMillis, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		return sdf.format(new Date(timeMillis));
	}

	/**
	 * 本地时间字符串按格式转成毫秒，解析失败返回 0
	 */
	public static long getLongTime(String format, String time) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		try {
			// Malformed text gives a ParseException and a null time gives a NullPointerException;
			// both catches below return 0.
			return sdf.parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		} catch (NullPointerException e) {
			return 0;
		}
	}

	/** 本地日期 yyyy-MM-dd */
	public static String getLocalTime(long timeMillis) {
		return getStringTime(timeMillis, "yyyy-MM-dd");
	}

	/** 本地日期时间 yyyy-MM-dd HH:mm:ss */
	public static String getLocalTime_All(long timeMillis) {
		return getStringTime(timeMillis, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 一天中的第几秒转 HH:mm（不做时区换算）
	 */
	public static String localSecToTimeNoSec(int secOfDay) {
		// Folds any int, negatives included, into 0..86399. For example, -60 becomes ((-60 %
		// 86400) + 86400) % 86400 = 86340, shown as "23:59".
		int s = ((secOfDay % 86400) + 86400) % 86400;
		return unitFormat(s / 3600) + ":" + unitFormat(s / 60 % 60);
	}

	/** UTC 秒转本地 HH:mm:ss */
	public static String utc_SecToTime(int utcSec) {
		// Multiplying by 1000L widens to long first, so large second counts do not overflow int.
		return getStringTime(utcSec * 1000L, "HH:mm:ss");
	}

	/** UTC 秒转本地 HH:mm */
	public static String utc_SecToTimeNoSec(int utcSec) {
		return getStringTime(utcSec * 1000L, "HH:mm");
	}

	/** 秒数转时长 HH:mm:ss */
	public static String secToTime(int time) {
		if (time <= 0) {
			return "00:00:00";
		}
		// For example, 3725 splits into 1 h, 2 min and 5 s, giving "01:02:05". Hours are not
		// capped at 24, so 90000 gives "25:00:00".
		int hour = time / 3600;
		int minute = time / 60 % 60;
		int second = time % 60;
		return unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
	}

	/**
	 * 秒数转时长 mm:ss；withHour 为 true 时超过一小时写成 HH:mm:ss
	 */
	public static String secToTimeMinuteAndSecond(int time, boolean withHour) {
		if (time <= 0) {
			return "00:00";
		}
		if (withHour && time >= 3600) {
			return secToTime(time);
		}
		// Minutes are not wrapped into hours here, so 3725 with withHour false gives "62:05".
		int minute = time / 60;
		int second = time % 60;
		return unitFormat(minute) + ":" + unitFormat(second);
	}

	/**
	 * 现在（HH:mm）是否在 start~end 时段内，end 早于 start 时表示跨过零点
	 */
	public static Boolean ComparisonDateSize(String start, String end) {
		int startMin = toMinute(start);
		int endMin = toMinute(end);
		if (startMin < 0 || endMin < 0) {
			return false;
		}
		Calendar calendar = Calendar.getInstance();
		int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
		// Both ends are inclusive. A window of 22:00–06:00 has start > end, so 23:00 matches
		// through now >= start and 05:00 matches through now <= end.
		if (startMin <= endMin) {
			return now >= startMin && now <= endMin;
		}
		return now >= startMin || now <= endMin;
	}

	/**
	 * Returns -1 for null, a missing colon or non-numeric parts. There is no range check, so
	 * "25:99" gives 1599.
	 */
	private static int toMinute(String hhmm) {
		try {
			String[] parts = hhmm.trim().split(":");
			return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
		} catch (Exception e) {
			return -1;
		}
	}

	private static String unitFormat(int i) {
		// Pads only the values 0–9; negative and multi-digit values are printed unchanged.
		return i >= 0 && i < 10 ? "0" + i : "" + i;
	}
}
