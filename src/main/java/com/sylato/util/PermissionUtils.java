/*
 * Checks and requests runtime permissions from a fixed list. requestPermission asks for one list
 * entry and uses its index as the request code, so the result callback receives that same index.
 * requestMultiPermissions asks for every missing entry at once under code 100. Below API 23 the
 * requests are skipped; requestPermission returns true, and requestMultiPermissions returns
 * without asking.
 */
package com.sylato.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限。requestCode 即下表的下标：
 * 0 录音，1 相机，2 电话状态，3 定位（扫描/读取 Wi-Fi 名称），4 读存储，5 写存储
 */
public class PermissionUtils {

	/**
	 * This code lies outside the indexes 0..5, so the batch result cannot be mistaken for a
	 * single-permission result.
	 */
	private static final int CODE_MULTI_PERMISSION = 100;

	private static final String[] requestPermissions = {
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.CAMERA,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	/**
	 * 已授权返回 true；未授权时向用户申请并返回 false
	 */
	public static boolean requestPermission(Activity activity, int requestCode) {
		// A null activity or an out-of-range code returns false without requesting anything.
		if (activity == null || requestCode < 0 || requestCode >= requestPermissions.length) {
			return false;
		}
		if (Build.VERSION.SDK_INT < 23) {
			return true;
		}
		String permission = requestPermissions[requestCode];
		if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		// The answer arrives later in the activity. False here means "not granted yet", not
		// "denied".
		ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
		return false;
	}

	/**
	 * 一次申请所有还没有授权的权限
	 */
	public static void requestMultiPermissions(Activity activity) {
		if (activity == null || Build.VERSION.SDK_INT < 23) {
			return;
		}
		List<String> notGranted = new ArrayList<String>();
		for (String permission : requestPermissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				notGranted.add(permission);
			}
		}
		// The request is skipped when nothing is missing.
		if (notGranted.size() > 0) {
			ActivityCompat.requestPermissions(activity, notGranted.toArray(new String[notGranted.size()]),
					CODE_MULTI_PERMISSION);
		}
	}
}
