/*
 * Stand-in for the Xiaomi MiPush SDK's push service (com.xiaomi.push.service.XMPushService, not on Maven Central).
 * The real service keeps the connection to Xiaomi's push server; here a message "from the server" is an intent with
 * action ACTION_DELIVER (extras: user_account, title, description, content, pass_through). The service delivers it the
 * way the SDK does: only when the client is registered and has that user account set; outside the accept-time window
 * the message waits until a later start inside it; a pass-through message goes to the app's PushMessageReceiver
 * (RECEIVE_MESSAGE), a notification message is shown in the status bar (MESSAGE_ARRIVED), and tapping it sends it
 * back to the receiver as clicked.
 */
package com.xiaomi.push.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class XMPushService extends Service {
	public static final String ACTION_DELIVER = "com.xiaomi.push.service.DELIVER";
	public static final String EXTRA_USER_ACCOUNT = "user_account";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_DESCRIPTION = "description";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_PASS_THROUGH = "pass_through";

	private static final String CHANNEL_ID = "mipush";
	private static final List<MiPushMessage> pending = new ArrayList<MiPushMessage>();
	private static int notifyId = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_DELIVER.equals(intent.getAction())) {
			String account = intent.getStringExtra(EXTRA_USER_ACCOUNT);
			if (PushMessageHelper.getRegId(this) != null && PushMessageHelper.getAccounts(this).contains(account)) {
				synchronized (pending) {
					pending.add(new MiPushMessage(UUID.randomUUID().toString(), account,
							intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_DESCRIPTION),
							intent.getStringExtra(EXTRA_CONTENT), intent.getBooleanExtra(EXTRA_PASS_THROUGH, false)));
				}
			}
		}
		deliverPending();
		return START_STICKY;
	}

	private void deliverPending() {
		if (!PushMessageHelper.isInAcceptTime(this, Calendar.getInstance())) {
			return;
		}
		List<MiPushMessage> messages;
		synchronized (pending) {
			messages = new ArrayList<MiPushMessage>(pending);
			pending.clear();
		}
		for (MiPushMessage message : messages) {
			if (message.isPassThrough()) {
				sendBroadcast(PushMessageHelper.messageIntent(this, PushMessageHelper.ACTION_RECEIVE_MESSAGE, message));
			} else {
				showNotification(message);
				sendBroadcast(PushMessageHelper.messageIntent(this, PushMessageHelper.ACTION_MESSAGE_ARRIVED, message));
			}
		}
	}

	private void showNotification(MiPushMessage message) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		int id = notifyId++;
		Intent clicked = PushMessageHelper.messageIntent(this, PushMessageHelper.ACTION_RECEIVE_MESSAGE, message);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= 23) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent tap = PendingIntent.getBroadcast(this, id, clicked, flags);
		int icon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(icon).setContentTitle(message.getTitle()).setContentText(message.getDescription())
				.setContentIntent(tap).setAutoCancel(true);
		manager.notify(id, builder.build());
	}
}
