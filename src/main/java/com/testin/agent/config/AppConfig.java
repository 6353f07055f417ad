package com.testin.agent.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The agent's settings, read from the application's meta-data (testin.timeout, testin.reportMode,
 * testin.crashUploadLimit, testin.crashStoreLimit, testin.startUploadLimit), with the agent's defaults.
 * reportMode 0 uploads a crash at once, 1 only stores it for CacheUploader.
 */
public class AppConfig {
	private static final int DEFAULT_TIMEOUT = 30 * 1000;
	private static final int DEFAULT_REPORT_MODE = 0;
	private static final int DEFAULT_CRASH_UPLOAD_LIMIT = 5;
	private static final int DEFAULT_CRASH_STORE_LIMIT = 20;
	private static final int DEFAULT_START_UPLOAD_LIMIT = 5;

	/** Connection and read timeout of an upload, in ms. */
	public static int getTimeout(Context context) {
		return get(context, "testin.timeout", DEFAULT_TIMEOUT);
	}

	public static int getReportMode(Context context) {
		return get(context, "testin.reportMode", DEFAULT_REPORT_MODE);
	}

	/** Number of stored crashes kept, and of upload tries of a stored record. */
	public static int getCrashUploadLimit(Context context) {
		return get(context, "testin.crashUploadLimit", DEFAULT_CRASH_UPLOAD_LIMIT);
	}

	/** Number of stored exceptions (counting repeats) kept. */
	public static int getCrashStoreLimit(Context context) {
		return get(context, "testin.crashStoreLimit", DEFAULT_CRASH_STORE_LIMIT);
	}

	/** Number of upload tries of a start record. */
	public static int getStartUploadLimit(Context context) {
		return get(context, "testin.startUploadLimit", DEFAULT_START_UPLOAD_LIMIT);
	}

	private static int get(Context context, String key, int def) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta != null && meta.containsKey(key)) {
				return meta.getInt(key, def);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// own package: always found
		}
		return def;
	}
}
