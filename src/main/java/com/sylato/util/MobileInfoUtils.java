/*
 * Opens system settings screens that let the app keep running in the background. One is a
 * vendor-specific auto-start screen chosen from Build.MANUFACTURER, with the app's details page as
 * the fallback. The other is the battery-optimization exemption request, with the general
 * optimization list as the fallback. Both go through startActivity, which resolves the intent
 * first and reports whether anything was launched.
 */
package com.sylato.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 引导用户打开各手机厂商的“自启动”页面和“电池优化”页面，让推送能在后台收到
 */
public class MobileInfoUtils {

	/**
	 * 打开本应用的自启动管理页（按厂商），找不到时打开应用详情页
	 */
	public static void jumpStartInterface(Activity activity) {
		if (activity == null) {
			return;
		}
		// The name is lower-cased and matched with contains, so values with extra words still
		// match. A null manufacturer selects no component.
		String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
		ComponentName componentName = null;
		if (manufacturer.contains("xiaomi")) {
			componentName = new ComponentName("com.miui.securitycenter",
					"com.miui.permcenter.autostart.AutoStartManagementActivity");
		} else if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
			componentName = new ComponentName("com.huawei.systemmanager",
					"com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
		} else if (manufacturer.contains("oppo")) {
			componentName = new ComponentName("com.coloros.safecenter",
					"com.coloros.safecenter.permission.startup.StartupAppListActivity");
		} else if (manufacturer.contains("vivo")) {
			componentName = new ComponentName("com.vivo.permissionmanager",
					"com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
		} else if (manufacturer.contains("meizu")) {
			componentName = new ComponentName("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity");
		} else if (manufacturer.contains("samsung")) {
			componentName = new ComponentName("com.samsung.android.sm_cn",
					"com.samsung.android.sm.ui.ram.AutoRunActivity");
		}
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// If no component matched, or its activity does not resolve on this device, control falls
		// through to the details page below.
		if (componentName != null) {
			intent.setComponent(componentName);
			if (startActivity(activity, intent)) {
				return;
			}
		}
		// Fallback: the standard application-details screen for this package. Whether it launches
		// is not reported to the caller.
		Intent detail = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		detail.setData(Uri.fromParts("package", activity.getPackageName(), null));
		detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(activity, detail);
	}

	/**
	 * 请求把本应用加进电池优化白名单；打开了设置页返回 true
	 */
	public static boolean jumpPowerInterface(Activity activity) {
		// The battery-optimization exemption exists only from API 23, so older versions return
		// false without doing anything.
		if (activity == null || Build.VERSION.SDK_INT < 23) {
			return false;
		}
		Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
		// The request needs a package URI so that it targets this app.
		intent.setData(Uri.parse("package:" + activity.getPackageName()));
		if (startActivity(activity, intent)) {
			return true;
		}
		// If the direct request cannot be resolved, this opens the settings list instead and
		// returns whether that launched.
		return startActivity(activity, new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
	}

	private static boolean startActivity(Activity activity, Intent intent) {
		try {
			// Resolving first skips components that are absent on this device. The catch turns any
			// launch failure, such as a SecurityException from a non-exported activity, into
			// false.
			if (intent.resolveActivity(activity.getPackageManager()) == null) {
				return false;
			}
			activity.startActivity(intent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
