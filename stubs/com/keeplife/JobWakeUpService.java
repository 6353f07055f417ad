/*
 * Stand-in for the keep-alive library's JobWakeUpService (com.keeplife, not on Maven Central): a JobService that,
 * when the scheduled job runs, starts the push service (com.xiaomi.push.service.XMPushService, in the app's
 * ":bell_pushservice" process) again if it is not running, so that alarms keep arriving.
 */
package com.keeplife;

import android.app.ActivityManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class JobWakeUpService extends JobService {
	private static final String PUSH_SERVICE = "com.xiaomi.push.service.XMPushService";

	@Override
	public boolean onStartJob(JobParameters params) {
		if (!isServiceRunning()) {
			try {
				startService(new Intent().setClassName(this, PUSH_SERVICE));
			} catch (RuntimeException e) {
				Log.w("JobWakeUpService", "push service not started: " + e);
			}
		}
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		return false;
	}

	@SuppressWarnings("deprecation")
	private boolean isServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(100);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				if (PUSH_SERVICE.equals(info.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}
}
