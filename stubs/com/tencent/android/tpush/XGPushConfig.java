/*
 * Stand-in for the Tencent XG push SDK's XGPushConfig (not on Maven Central): the device token that
 * XGPushManager.registerPush obtained, kept in SharedPreferences; null before registration.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {
	static final String PREFS = "xg_push";
	static final String KEY_TOKEN = "token";

	public static String getToken(Context context) {
		return prefs(context).getString(KEY_TOKEN, null);
	}

	static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
