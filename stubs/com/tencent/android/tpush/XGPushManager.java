/*
 * Stand-in for the Tencent XG push SDK's XGPushManager (not on Maven Central). registerPush checks what the SDK
 * checks first, the access id and key in the application's meta-data (XG_V2_ACCESS_ID, XG_V2_ACCESS_KEY); with them
 * it gives the device a token (kept by XGPushConfig, the same token on each later registration) and reports
 * onSuccess(token, 0), without them onFail; the callback runs on the main thread.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {
	private static final int ERROR_ACCESS_INVALID = 10004;

	public static void registerPush(Context context, final XGIOperateCallback callback) {
		String accessId = null;
		String accessKey = null;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta != null) {
				accessId = meta.get("XG_V2_ACCESS_ID") == null ? null : String.valueOf(meta.get("XG_V2_ACCESS_ID"));
				accessKey = meta.getString("XG_V2_ACCESS_KEY");
			}
		} catch (PackageManager.NameNotFoundException e) {
			// no meta-data: fails below
		}
		final boolean ok = accessId != null && accessId.length() > 0 && accessKey != null && accessKey.length() > 0;
		String token = XGPushConfig.getToken(context);
		if (ok && token == null) {
			// The token is a random UUID made on the device; the real SDK gets the device token
			// from the XG server.
			token = UUID.randomUUID().toString().replace("-", "");
			XGPushConfig.prefs(context).edit().putString(XGPushConfig.KEY_TOKEN, token).commit();
		}
		final String result = token;
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					callback.onSuccess(result, 0);
				} else {
					callback.onFail(null, ERROR_ACCESS_INVALID, "XG_V2_ACCESS_ID / XG_V2_ACCESS_KEY missing in the manifest");
				}
			}
		});
	}
}
