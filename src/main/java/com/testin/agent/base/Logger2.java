package com.testin.agent.base;

import android.util.Log;

/**
 * Testin agent log: android.util.Log under the caller's tag, or the agent's own tag for log(String).
 */
public class Logger2 {
	private static final String TAG = "TestinAgent";

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void log(String msg) {
		Log.i(TAG, msg);
	}
}
