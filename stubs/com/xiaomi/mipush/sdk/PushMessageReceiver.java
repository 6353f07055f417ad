/*
 * Stand-in for the Xiaomi MiPush SDK's PushMessageReceiver (not on Maven Central): the app's receiver base class.
 * It unpacks the MiPush broadcasts (see PushMessageHelper) and calls the matching callback; the callbacks do nothing
 * unless the app overrides them.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (intent.getIntExtra(PushMessageHelper.KEY_MESSAGE_TYPE, 0) == PushMessageHelper.MESSAGE_TYPE_COMMAND) {
			MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra(PushMessageHelper.KEY_COMMAND);
			if (command == null) {
				return;
			}
			onCommandResult(context, command);
			if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
				onReceiveRegisterResult(context, command);
			}
			return;
		}
		MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(PushMessageHelper.KEY_MESSAGE);
		if (message == null) {
			return;
		}
		if (PushMessageHelper.ACTION_MESSAGE_ARRIVED.equals(action)) {
			onNotificationMessageArrived(context, message);
		} else if (PushMessageHelper.ACTION_RECEIVE_MESSAGE.equals(action)) {
			if (message.isPassThrough()) {
				onReceivePassThroughMessage(context, message);
			} else {
				// a notification message comes back through RECEIVE_MESSAGE when the user taps it
				onNotificationMessageClicked(context, message);
			}
		}
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}

	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
	}
}
