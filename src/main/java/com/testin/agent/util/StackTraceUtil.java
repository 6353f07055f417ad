package com.testin.agent.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * Stack trace text of a throwable, and the time of the report being made: setTimestamp(null) marks now,
 * a Long (ms) or Date marks that time; ReportBuilder stamps the record with it.
 */
public class StackTraceUtil {
	private static long timestamp = System.currentTimeMillis();

	public static String getStackTrace(Throwable throwable) {
		if (throwable == null) {
			return "";
		}
		StringWriter writer = new StringWriter();
		PrintWriter printer = new PrintWriter(writer);
		throwable.printStackTrace(printer);
		printer.flush();
		return writer.toString();
	}

	public static synchronized void setTimestamp(Object time) {
		if (time instanceof Long) {
			timestamp = (Long) time;
		} else if (time instanceof Date) {
			timestamp = ((Date) time).getTime();
		} else {
			timestamp = System.currentTimeMillis();
		}
	}

	static synchronized long getTimestamp() {
		return timestamp;
	}
}
