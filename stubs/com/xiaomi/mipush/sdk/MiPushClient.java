/*
 * Stand-in for the Xiaomi MiPush SDK's MiPushClient (not on Maven Central). Registration, user accounts and the
 * accept-time window are kept in SharedPreferences (PushMessageHelper); each command's result reaches the app's
 * PushMessageReceiver (onCommandResult / onReceiveRegisterResult) the way the SDK delivers it, by broadcast.
 * Messages themselves arrive through the stand-in com.xiaomi.push.service.XMPushService.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public abstract class MiPushClient {
	public static final String COMMAND_REGISTER = "register";
	public static final String COMMAND_SET_ACCOUNT = "set-account";
	public static final String COMMAND_UNSET_ACCOUNT = "unset-account";
	public static final String COMMAND_SET_ACCEPT_TIME = "accept-time";

	private static final long ERROR_INVALID_PAYLOAD = 70000003L;
	private static final String TAG = "MiPushClient";

	public static void registerPush(Context context, String appID, String appToken) {
		if (TextUtils.isEmpty(appID) || TextUtils.isEmpty(appToken)) {
			PushMessageHelper.sendCommandBroadcast(context, new MiPushCommandMessage(COMMAND_REGISTER,
					null, ERROR_INVALID_PAYLOAD, "appId and appToken are required"));
			return;
		}
		String regId = PushMessageHelper.getRegId(context);
		if (regId == null || !appID.equals(PushMessageHelper.getAppId(context))) {
			regId = UUID.randomUUID().toString().replace("-", "");
		}
		PushMessageHelper.saveRegistration(context, appID, appToken, regId);
		try {
			Intent service = new Intent();
			service.setClassName(context, "com.xiaomi.push.service.XMPushService");
			context.startService(service);
		} catch (RuntimeException e) {
			// background start not allowed (Android 8+): the service starts with the next delivery
			Log.w(TAG, "push service not started: " + e);
		}
		PushMessageHelper.sendCommandBroadcast(context, new MiPushCommandMessage(COMMAND_REGISTER,
				Collections.singletonList(regId), 0, null));
	}

	public static void unregisterPush(Context context) {
		PushMessageHelper.clearRegistration(context);
	}

	public static void setUserAccount(Context context, String userAccount, String category) {
		if (TextUtils.isEmpty(userAccount)) {
			return;
		}
		PushMessageHelper.changeAccount(context, userAccount, true);
		PushMessageHelper.sendCommandBroadcast(context, new MiPushCommandMessage(COMMAND_SET_ACCOUNT,
				Collections.singletonList(userAccount), 0, null));
	}

	public static void unsetUserAccount(Context context, String userAccount, String category) {
		if (TextUtils.isEmpty(userAccount)) {
			return;
		}
		PushMessageHelper.changeAccount(context, userAccount, false);
		PushMessageHelper.sendCommandBroadcast(context, new MiPushCommandMessage(COMMAND_UNSET_ACCOUNT,
				Collections.singletonList(userAccount), 0, null));
	}

	/** A copy of the accounts set so far: callers may unset accounts while walking it. */
	public static List<String> getAllUserAccount(Context context) {
		return PushMessageHelper.getAccounts(context);
	}

	/** As in the SDK, resuming is an accept time of the whole day. */
	public static void resumePush(Context context, String category) {
		setAcceptTime(context, 0, 0, 23, 59, category);
	}

	public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin,
			String category) {
		if (startHour < 0 || startHour > 23 || endHour < 0 || endHour > 23 || startMin < 0 || startMin > 59
				|| endMin < 0 || endMin > 59) {
			PushMessageHelper.sendCommandBroadcast(context, new MiPushCommandMessage(COMMAND_SET_ACCEPT_TIME,
					null, ERROR_INVALID_PAYLOAD, "time out of range"));
			return;
		}
		PushMessageHelper.saveAcceptTime(context, startHour, startMin, endHour, endMin);
		PushMessageHelper.sendCommandBroadcast(context, new MiPushCommandMessage(COMMAND_SET_ACCEPT_TIME,
				Arrays.asList(String.format("%02d:%02d", startHour, startMin),
						String.format("%02d:%02d", endHour, endMin)), 0, null));
	}
}
