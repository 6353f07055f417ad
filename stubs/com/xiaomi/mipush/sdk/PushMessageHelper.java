/*
 * Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk, not on Maven Central): the SDK's internal plumbing,
 * named after its PushMessageHelper. It keeps the client state that MiPushClient changes (registration id, user
 * accounts, accept time) in SharedPreferences, and carries MiPushMessage / MiPushCommandMessage to the app's
 * PushMessageReceiver in the broadcasts the receiver is declared for (com.xiaomi.mipush.RECEIVE_MESSAGE,
 * MESSAGE_ARRIVED, ERROR), sent to the app's own package only.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PushMessageHelper {
	public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
	public static final String ACTION_ERROR = "com.xiaomi.mipush.ERROR";

	public static final String KEY_MESSAGE_TYPE = "message_type";
	public static final String KEY_MESSAGE = "key_message";
	public static final String KEY_COMMAND = "key_command";
	public static final int MESSAGE_TYPE_MESSAGE = 1;
	public static final int MESSAGE_TYPE_COMMAND = 3;

	private static final String PREFS = "mipush";
	private static final String KEY_APP_ID = "appid";
	private static final String KEY_APP_TOKEN = "apptoken";
	private static final String KEY_REG_ID = "regid";
	private static final String KEY_ACCOUNTS = "accounts";
	private static final String KEY_ACCEPT_TIME = "accept_time";

	static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	static void saveRegistration(Context context, String appId, String appToken, String regId) {
		prefs(context).edit().putString(KEY_APP_ID, appId).putString(KEY_APP_TOKEN, appToken)
				.putString(KEY_REG_ID, regId).commit();
	}

	static void clearRegistration(Context context) {
		prefs(context).edit().remove(KEY_REG_ID).remove(KEY_ACCOUNTS).remove(KEY_ACCEPT_TIME).commit();
	}

	public static String getRegId(Context context) {
		return prefs(context).getString(KEY_REG_ID, null);
	}

	static String getAppId(Context context) {
		return prefs(context).getString(KEY_APP_ID, null);
	}

	public static List<String> getAccounts(Context context) {
		List<String> list = new ArrayList<String>(prefs(context).getStringSet(KEY_ACCOUNTS, Collections.<String>emptySet()));
		Collections.sort(list);
		return list;
	}

	static boolean changeAccount(Context context, String account, boolean add) {
		Set<String> accounts = new HashSet<String>(prefs(context).getStringSet(KEY_ACCOUNTS, Collections.<String>emptySet()));
		boolean changed = add ? accounts.add(account) : accounts.remove(account);
		prefs(context).edit().putStringSet(KEY_ACCOUNTS, accounts).commit();
		return changed;
	}

	static void saveAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin) {
		prefs(context).edit().putString(KEY_ACCEPT_TIME,
				(startHour * 60 + startMin) + "-" + (endHour * 60 + endMin)).commit();
	}

	/** Whether a message may be shown now: inside the accept-time window (which may wrap past midnight). */
	public static boolean isInAcceptTime(Context context, Calendar now) {
		String window = prefs(context).getString(KEY_ACCEPT_TIME, null);
		if (window == null) {
			return true;
		}
		String[] parts = window.split("-");
		int start = Integer.parseInt(parts[0]);
		int end = Integer.parseInt(parts[1]);
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		if (start == end) {
			return false;
		}
		if (start < end) {
			return minute >= start && minute <= end;
		}
		return minute >= start || minute <= end;
	}

	static void sendCommandBroadcast(Context context, MiPushCommandMessage message) {
		Intent intent = new Intent(message.getResultCode() == 0 ? ACTION_RECEIVE_MESSAGE : ACTION_ERROR);
		intent.setPackage(context.getPackageName());
		intent.putExtra(KEY_MESSAGE_TYPE, MESSAGE_TYPE_COMMAND);
		intent.putExtra(KEY_COMMAND, message);
		context.sendBroadcast(intent);
	}

	/** Builds the broadcast that hands a push message to the app's receiver (action RECEIVE_MESSAGE or MESSAGE_ARRIVED). */
	public static Intent messageIntent(Context context, String action, MiPushMessage message) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtra(KEY_MESSAGE_TYPE, MESSAGE_TYPE_MESSAGE);
		intent.putExtra(KEY_MESSAGE, message);
		return intent;
	}
}
