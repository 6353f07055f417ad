package com.sylato.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 时间轴分组用：从 "yyyy-MM-dd" 取月（0~11）、日、星期（1=星期一 … 7=星期日）
 */
public class TimeLineUtil {

	private static Calendar parse(String date) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}

	public static int getMonth(String date) {
		return parse(date).get(Calendar.MONTH);
	}

	public static int getDay(String date) {
		return parse(date).get(Calendar.DAY_OF_MONTH);
	}

	public static int getWeek(String date) {
		int dayOfWeek = parse(date).get(Calendar.DAY_OF_WEEK);
		return dayOfWeek == Calendar.SUNDAY ? 7 : dayOfWeek - 1;
	}
}
