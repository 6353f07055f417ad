/*
 * Stand-in for the Huawei HMS Agent's HMSAgent (obfuscated com.huawei.android.hms.agent.a, written a_2 by the caller
 * because package agent.a exists; not on Maven Central). Only HMSAgent.Push.getToken (b.a) is called. As the agent does,
 * it first connects to HMS Core on the phone (package com.huawei.hwid) and reports the connection result: 1 when
 * HMS Core is missing, 2 when it is older than the agent needs (the caller then asks the user to update HMS), 0 when
 * the token request went out (the token itself arrives later through HMS's push receiver); -1000 when there is no
 * application to work in. The result comes on a worker thread, as the agent's does.
 */
package com.huawei.android.hms.agent;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.huawei.android.hms.agent.a.a.e;

public class a_2 {
	static final int HMSAGENT_NO_INIT = -1000;
	static final int SERVICE_MISSING = 1;
	static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
	static final int SUCCESS = 0;
	static final String HMS_PACKAGE = "com.huawei.hwid";
	static final int HMS_MIN_VERSION = 20503000;

	/** HMSAgent.Push */
	public static class b {
		/** getToken(GetTokenHandler) */
		public static void a(final e handler) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					int result = connect();
					if (handler != null) {
						handler.onResult(result);
					}
				}
			}, "HMSAgent-getToken").start();
		}
	}

	static int connect() {
		Application app = currentApplication();
		if (app == null) {
			return HMSAGENT_NO_INIT;
		}
		try {
			PackageInfo info = app.getPackageManager().getPackageInfo(HMS_PACKAGE, 0);
			return info.versionCode < HMS_MIN_VERSION ? SERVICE_VERSION_UPDATE_REQUIRED : SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return SERVICE_MISSING;
		}
	}

	/** The running application, which HMSAgent.init(Application) would hand over. */
	static Application currentApplication() {
		try {
			return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}
}
