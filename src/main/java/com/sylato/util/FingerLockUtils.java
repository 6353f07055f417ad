/*
 * Fetches lock passwords from a remote service over HTTP: each request method packs its arguments
 * into a JSON body, posts it with a blocking OkHttp call to an endpoint under SERVER_URL, and
 * hands a successful body to the matching parser. The parsers read the Data object and leave
 * ExpiredAt, and for the reset call RstToken, in static fields that callers read after the call
 * returns. Network errors, non-success status or parse failures make the methods return null.
 */
package com.sylato.util;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问服务器获取指纹锁密码
 */
public class FingerLockUtils {
	/**
	 * Written by both parsers; holds ExpiredAt from the latest response that got as far as that
	 * field, and keeps its old value when parsing fails earlier.
	 */
	public static String mExpired;
	public static String RstToken;
	/** 指纹锁密码服务器地址（设置项 fingerlock.server，默认本机） */
	public static String SERVER_URL = System.getProperty("fingerlock.server", "http://127.0.0.1:18081/v2/");

	/*
	 * 获取有时效密码
	 */
	public static String getFingerLockPassword(int clientId, String clientSecret, int timestamp, String nonstr, String token, String secret,
			String Datatime, String DatatimeUtc, int expired) {
		String mFGPassword = null;
		String jsonString = "";
		JSONObject orignalEntity = new JSONObject();
		try {
			orignalEntity.put("ClientId", clientId);
			orignalEntity.put("Timestamp", timestamp);

			orignalEntity.put("ClientSecret", clientSecret);
			orignalEntity.put("Nonstr", nonstr);
			orignalEntity.put("Token", token);
			orignalEntity.put("Secret", secret);

			orignalEntity.put("Datetime", Datatime);
			orignalEntity.put("DatetimeUtc", DatatimeUtc);
			orignalEntity.put("Expired", expired);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		OkHttpClient client = new OkHttpClient();
		RequestBody body = RequestBody.create(MediaType.parse("application/json"), orignalEntity.toString());
		// SERVER_URL must end with a slash, because the endpoint name is appended to it directly.
		Request request = new Request.Builder().url(SERVER_URL + "exlock_otp").post(body).build();
		try {
			// execute() blocks the calling thread until the response arrives; a non-2xx status
			// leaves the result null without reading the body.
			Response response = client.newCall(request).execute();
			if (response.isSuccessful()) {
				jsonString = response.body().string();
				mFGPassword = resolveData(jsonString);
			}
		} catch (IOException e) {

			e.printStackTrace();

		}
		return mFGPassword;

	}

	/*
	 * 获取有时效密码
	 */
	public static String getTimeLinessFingerLockPassword(int clientId, String clientSecret, int timestamp, String nonstr, String token, String secret,
			String Datatime, String DatatimeUtc, int expired) {

		String mFGPassword = null;
		String jsonString = "";
		JSONObject orignalEntity = new JSONObject();
		try {
			orignalEntity.put("ClientId", clientId);
			orignalEntity.put("Timestamp", timestamp);

			orignalEntity.put("ClientSecret", clientSecret);
			orignalEntity.put("Nonstr", nonstr);
			orignalEntity.put("Token", token);
			orignalEntity.put("Secret", secret);

			orignalEntity.put("Datetime", Datatime);
			orignalEntity.put("DatetimeUtc", DatatimeUtc);
			orignalEntity.put("Expired", expired);
			// Same body as getFingerLockPassword plus RstTokenExpired, which reuses the expired
			// argument.
			orignalEntity.put("RstTokenExpired", expired);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		OkHttpClient client = new OkHttpClient();
		RequestBody body = RequestBody.create(MediaType.parse("application/json"), orignalEntity.toString());
		Request request = new Request.Builder().url(SERVER_URL + "exlock_rstpwd").post(body).build();
		try {
			Response response = client.newCall(request).execute();
			if (response.isSuccessful()) {
				jsonString = response.body().string();
				mFGPassword = resolveTimeLinessData(jsonString);
				LogHelper.d("mExpiredTime:" + mExpired);

			}
		} catch (IOException e) {

			e.printStackTrace();

		}
		return mFGPassword;
	}

	/*
	 * 解析返回Json获取"Password": "123456"
	 */
	public static String resolveData(String response) {
		String mPassword = null;
		JSONObject object = null;
		try {
			// Password is read before ExpiredAt, so a response missing ExpiredAt still throws and
			// returns null, and mExpired keeps its previous value.
			object = new JSONObject(response.toString());
			JSONObject jsonObj = object.getJSONObject("Data");
			mPassword = jsonObj.getString("Password");
			mExpired = jsonObj.getString("ExpiredAt");

		} catch (Exception e) {
			e.printStackTrace();
			mPassword = null;
		}
		return mPassword;
	}

	/*
	 * 解析返回Json获取有时效性 mPassword, RstToken, mExpired
	 */
	public static String resolveTimeLinessData(String response) {
		String mPassword = null;
		JSONObject object = null;
		try {
			object = new JSONObject(response.toString());
			JSONObject jsonObj = object.getJSONObject("Data");
			mPassword = jsonObj.getString("Password");
			// Fields are read in the order Password, RstToken, ExpiredAt; if ExpiredAt is missing,
			// RstToken has already been updated even though the method returns null.
			RstToken = jsonObj.getString("RstToken");
			mExpired = jsonObj.getString("ExpiredAt");

		} catch (Exception e) {
			e.printStackTrace();
			mPassword = null;
		}
		return mPassword;
	}
}
