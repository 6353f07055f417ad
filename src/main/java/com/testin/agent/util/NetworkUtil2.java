package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state and the upload server's address. The server's base URL is a setting: the system property
 * "testin.server.url", default the stand-in upload server on 127.0.0.1 (com.testin.standin.CrashUploadServer).
 */
public class NetworkUtil2 {
	public static String serverUrl = System.getProperty("testin.server.url", "http://127.0.0.1:8093");

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Network type name for a report: WIFI, MOBILE, ... or NONE. */
	static String getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		return info.getTypeName() == null ? "UNKNOWN" : info.getTypeName();
	}

	public static String buildUrl(String path) {
		String base = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
		return base + path;
	}
}
