/*
 * Formats epoch milliseconds as a "yyyy-MM-dd HH:mm:ss" string in the default time zone.
 * formatToNormalStyle simply delegates to formatNormalTimeStyle.
 */
package com.sylato.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	private static final String NORMAL_STYLE = "yyyy-MM-dd HH:mm:ss";

	public static String formatNormalTimeStyle(long timeMillis) {
		// A new SimpleDateFormat is made on each call, because instances of that class are not
		// safe to share across threads.
		return new SimpleDateFormat(NORMAL_STYLE, Locale.getDefault()).format(new Date(timeMillis));
	}

	public static String formatToNormalStyle(long timeMillis) {
		return formatNormalTimeStyle(timeMillis);
	}
}
