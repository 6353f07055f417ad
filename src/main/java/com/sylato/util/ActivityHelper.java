/*
 * Wraps a Context to provide toasts, string lookups, one private preference file, an
 * external-storage check, a Wi-Fi SSID check and a screen wake lock. A helper built from an
 * Activity can also show confirm dialogs. A helper built from a Service leaves mActivity null, so
 * showDialog does nothing for it. initPower, openPower and closePower all share the single wake
 * lock field.
 */
package com.sylato.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;

import com.wise.brasalix.R;

/**
 * 界面公用的小功能：提示、确认框、配置读写、SD卡、屏幕常亮
 */
public class ActivityHelper {

	private static final String CONFIG_NAME = "config";

	private Context mContext;
	private Activity mActivity;
	private PowerManager.WakeLock mWakeLock;

	public ActivityHelper(Activity activity) {
		this.mActivity = activity;
		this.mContext = activity;
	}

	public ActivityHelper(Service service) {
		this.mContext = service;
	}

	public void showMessage(int resId) {
		ToastUtils.showShort(mContext, resId);
	}

	public void showMessage(String message) {
		ToastUtils.showShort(mContext, message);
	}

	public String getString(int resId) {
		return mContext.getString(resId);
	}

	public void showDialog(String title, String message, final ShowDialogCallback callback) {
		// Returns without showing anything for a Service-based helper or for a screen that is
		// closing.
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.QueDing, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (callback != null) {
							callback.callback(true);
						}
					}
				}).setNegativeButton(R.string.QuXiao, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (callback != null) {
							callback.callback(false);
						}
					}
				}).setCancelable(false).show();
	}

	// 判断SD卡是否被挂载
	public boolean isSDCardValid() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public String getConfig(String key) {
		SharedPreferences sp = mContext.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		// Missing keys come back as an empty string.
		return sp.getString(key, "");
	}

	public void saveConfig(String key, String value) {
		SharedPreferences sp = mContext.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously on the calling thread, and its boolean result is ignored.
		sp.edit().putString(key, value).commit();
	}

	/**
	 * 手机是否连在摄像机自己的热点（MyAP...）上
	 */
	public boolean isConnectedToMyAp() {
		WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null || !wifiManager.isWifiEnabled() || wifiManager.getConnectionInfo() == null) {
			return false;
		}
		String ssid = wifiManager.getConnectionInfo().getSSID();
		if (ssid == null) {
			return false;
		}
		// getSSID usually wraps the name in double quotes, so they are stripped before the prefix
		// test.
		return ssid.replace("\"", "").startsWith("MyAP");
	}

	public Intent getWifiSettingIntent() {
		return new Intent(Settings.ACTION_WIFI_SETTINGS);
	}

	public void initPower() {
		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		// The lock is created only once; later calls keep the existing lock.
		if (pm != null && mWakeLock == null) {
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
					"brasalix:ActivityHelper");
			// Not reference counted, so a single release undoes any number of acquires. The isHeld
			// checks in openPower and closePower keep acquire and release from repeating.
			mWakeLock.setReferenceCounted(false);
		}
	}

	public void openPower() {
		if (mWakeLock == null) {
			initPower();
		}
		if (mWakeLock != null && !mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
	}

	public void closePower() {
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}
}
