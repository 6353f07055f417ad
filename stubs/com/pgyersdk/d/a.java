/*
 * Stand-in for the Pgyer SDK's update check (obfuscated com.pgyersdk.d.a.a(Activity), what PgyUpdateManager.register
 * does; the Pgyer SDK is not on Maven Central). Run off the main thread, as the caller does: it reads the app key from
 * the application's meta-data PGYER_APPID, asks the Pgyer API (POST /apiv2/app/check; base URL a setting, the system
 * property "pgyer.api.url", default the stand-in com.pgyersdk.standin.PgyerServer on 127.0.0.1) whether a newer build
 * than the installed versionName exists, and if so shows the update dialog on the activity; "update" opens the
 * download URL. No app key, no answer or no newer build: nothing is shown.
 */
package com.pgyersdk.d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class a {
	private static final String TAG = "PgyerSDK";
	public static String apiUrl = System.getProperty("pgyer.api.url", "http://127.0.0.1:8094");

	public static void a(final Activity activity) {
		try {
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA);
			Object appKey = info.metaData == null ? null : info.metaData.get("PGYER_APPID");
			if (appKey == null) {
				Log.w(TAG, "PGYER_APPID is not set in the manifest: no update check");
				return;
			}
			String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
			String body = "appKey=" + URLEncoder.encode(String.valueOf(appKey), "UTF-8") + "&buildVersion="
					+ URLEncoder.encode(version == null ? "" : version, "UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(apiUrl + "/apiv2/app/check").openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != 200) {
				Log.w(TAG, "update check failed: HTTP " + conn.getResponseCode());
				return;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, n);
			}
			in.close();
			JSONObject json = new JSONObject(buffer.toString("UTF-8"));
			if (json.optInt("code", -1) != 0) {
				Log.w(TAG, "update check failed: " + json.optString("message"));
				return;
			}
			final JSONObject data = json.getJSONObject("data");
			if (!data.optBoolean("buildHaveNewVersion")) {
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (activity.isFinishing()) {
						return;
					}
					new AlertDialog.Builder(activity)
							.setTitle("New version " + data.optString("buildVersion"))
							.setMessage(data.optString("buildUpdateDescription"))
							.setPositiveButton("Update", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									activity.startActivity(new Intent(Intent.ACTION_VIEW,
											Uri.parse(data.optString("downloadURL"))));
								}
							})
							.setNegativeButton("Later", null)
							.show();
				}
			});
		} catch (Exception e) {
			Log.w(TAG, "update check failed: " + e);
		}
	}
}
