/*
 * Stand-in for Google Play services' GoogleApiAvailability (obfuscated com.google.android.gms.common.c; the app's
 * copy of play-services-base is not on Maven Central). c.a() = getInstance(), a(Context) =
 * isGooglePlayServicesAvailable: looks for Google Play services (com.google.android.gms) on the phone, as the
 * library does: 0 SUCCESS, 1 SERVICE_MISSING, 2 SERVICE_VERSION_UPDATE_REQUIRED, 3 SERVICE_DISABLED.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class c {
	private static final String GMS_PACKAGE = "com.google.android.gms";
	private static final int MIN_VERSION = 12451000;
	private static final c INSTANCE = new c();

	public static c a() {
		return INSTANCE;
	}

	public int a(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
			if (info.applicationInfo != null && !info.applicationInfo.enabled) {
				return 3;
			}
			return info.versionCode < MIN_VERSION ? 2 : 0;
		} catch (PackageManager.NameNotFoundException e) {
			return 1;
		}
	}
}
