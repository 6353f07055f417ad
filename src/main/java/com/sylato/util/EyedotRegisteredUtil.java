/*
 * Each public call builds its form fields and goes through post. post returns the parsed JSON only
 * on HTTP 200 with result 0; in every other case it returns null and sets errorCode. login relies
 * on mCode from getCode and stores the token that addDevice and getDeviceList send, so those two
 * need a successful login first. errorCode, mLoginToken and mCode are plain static fields shared
 * by every call.
 */
package com.sylato.util;

import android.content.Context;

import com.sylato.UbiaApplication;
import com.sylato.bean.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 厂家账号服务器的客户端：取 code、发验证码、注册、登录、修改密码、把设备加到账号、取账号的设备。
 * 服务器地址是设置项 eyedot.account.server（默认本机）。每个请求都是表单 POST，返回 JSON {"result":0,...}；
 * result 不为 0 时是错误码，放进 errorCode（UbiaApplication.errorMsg 显示：1 用户不存在，2 密码错误，3 设备已存在，
 * -1 连接超时）。请求都在后台线程（MyHttpThread）里调用。
 */
public class EyedotRegisteredUtil {

	/**
	 * Read once, at class load, from a system property. The field is public and mutable, so
	 * assigning it redirects later requests. Request paths are appended directly, so the value
	 * must end with a slash.
	 */
	public static String SERVER_URL = System.getProperty("eyedot.account.server", "http://127.0.0.1:18081/eyedot/");

	/**
	 * Used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 10 * 1000;
	private static final String APP_ID = "com.wise.brasalix";

	/** 最后一次请求的错误码，0 成功 */
	public static int errorCode;
	/** 登录后的令牌 */
	public static String mLoginToken = "";
	/** 应用的 code（getCode 取得，登录时带上） */
	private static String mCode = "";

	/**
	 * 取应用的 code
	 */
	public static String getCode() {
		JSONObject ret = post("getcode", "appid", APP_ID);
		if (ret != null) {
			// If the request fails, mCode keeps its previous value, and that value is what gets
			// returned.
			mCode = ret.optString("code");
		}
		return mCode;
	}

	/**
	 * 给手机号发验证码（注册、找回密码）
	 */
	public static boolean getVfCode(String mobile) {
		return post("sendcode", "mobile", mobile) != null;
	}

	/**
	 * 注册
	 */
	public static boolean registered(String mobile, String nickName, String email, String pwd, String vfCode) {
		return post("register", "mobile", mobile, "nickname", nickName, "email", email, "pwd", pwd,
				"vfcode", vfCode) != null;
	}

	/**
	 * 登录，成功后保存令牌
	 */
	public static boolean login(String account, String pwd) {
		// The code is fetched lazily. If that fetch fails, login still proceeds with whatever
		// mCode holds.
		if (StringUtils.isEmpty(mCode)) {
			getCode();
		}
		JSONObject ret = post("login", "account", account, "pwd", pwd, "code", mCode);
		if (ret == null) {
			return false;
		}
		// A reply without a token stores an empty string, because optString returns "" for a
		// missing key.
		mLoginToken = ret.optString("token");
		// 登录状态：各界面从配置（ActivityHelper.getConfig）读令牌和账号
		UbiaApplication.context.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("TOKEN", mLoginToken).putString("USER_NAME", account).putString("USER_PASSWORD", pwd)
				.commit();
		// The flag is set only after the preferences have been committed.
		UbiaApplication.isHttpLogin = true;
		return true;
	}

	/**
	 * 用验证码设置新密码
	 */
	public static boolean changePassword(String mobile, String vfCode, String newPwd) {
		return post("changepwd", "mobile", mobile, "vfcode", vfCode, "pwd", newPwd) != null;
	}

	/**
	 * 把设备加到登录的账号下
	 */
	public static boolean addDevice(String uid, String pwd, String name) {
		return post("adddevice", "token", mLoginToken, "uid", uid, "pwd", pwd, "name", name) != null;
	}

	/**
	 * 登录的账号下的设备（失败时为空）
	 */
	public static List<DeviceInfo> getDeviceList() {
		// Each entry becomes a DeviceInfo with the fixed account "admin" and its list position as
		// the last argument. A failed request or a missing "devices" array returns the empty list.
		List<DeviceInfo> list = new ArrayList<DeviceInfo>();
		JSONObject ret = post("devicelist", "token", mLoginToken);
		JSONArray devices = ret == null ? null : ret.optJSONArray("devices");
		for (int i = 0; devices != null && i < devices.length(); i++) {
			JSONObject device = devices.optJSONObject(i);
			list.add(new DeviceInfo(device.optString("uid"), device.optString("name"), "admin",
					device.optString("pwd"), i));
		}
		return list;
	}

	/**
	 * 发一个请求；成功返回应答，失败返回 null 并设置 errorCode
	 */
	private static JSONObject post(String path, String... params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// params holds key/value pairs, and i + 1 < length drops an odd trailing key. Only
			// values are URL-encoded, with null sent as empty; for example ("uid", "a b") becomes
			// uid=a+b.
			for (int i = 0; i + 1 < params.length; i += 2) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(SERVER_URL + path).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// A non-200 status sets -2, which differs from the -1 used for exceptions.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogHelper.d("EyedotRegisteredUtil", path + " http " + conn.getResponseCode());
				errorCode = -2;
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			// read returns -1 at end of stream, and it returns 0 only for a zero-length buffer, so
			// testing > 0 ends the loop at end of stream.
			while ((n = in.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
			in.close();
			String text = bytes.toString("UTF-8");
			LogHelper.d("EyedotRegisteredUtil", path + " -> " + text);
			JSONObject ret = new JSONObject(text);
			// A reply without a "result" field counts as -2, that is, a failure.
			errorCode = ret.optInt("result", -2);
			return errorCode == 0 ? ret : null;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, such as a timeout, an I/O error or unparsable JSON, maps to -1.
			errorCode = -1;
			return null;
		} finally {
			if (conn != null) {
				// disconnect runs in finally, so the connection is released on every path,
				// including the early returns.
				conn.disconnect();
			}
		}
	}
}
