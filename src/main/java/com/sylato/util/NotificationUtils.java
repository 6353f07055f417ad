/*
 * Posts a high-importance notification whose sound and vibration follow two preference flags,
 * which are read at send time. On API 26 and later, each flag combination gets its own channel ID,
 * because a channel's sound and vibration are fixed once it is created. Older versions use the
 * builder defaults instead. The notification ID is the UID's hashCode.
 */
package com.sylato.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.wise.brasalix.R;

/**
 * 设备报警的通知栏消息：同一台设备的通知互相替换；门铃(50)按来电归类；“推送静音”“振动”按设置来
 */
public class NotificationUtils {

	private static final String CHANNEL_ID = "device_alarm";

	private Context mContext;
	private String mUid;
	private NotificationManager mManager;

	public NotificationUtils(Context context, String uid) {
		this.mContext = context;
		// A null UID becomes "", so hashCode cannot throw. All such instances then share one
		// notification ID.
		this.mUid = uid == null ? "" : uid;
		this.mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void sendNotification(String title, String text, PendingIntent intent, int event) {
		if (mManager == null) {
			return;
		}
		boolean isMute = PreferenceUtil.getInstance().getBoolean("IS_PUSHMUTE_CHECKED", false);
		boolean isVibrate = PreferenceUtil.getInstance().getBoolean("IS_VIBRATE_CHECKED", false);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// For example, mute and vibrate both on gives "device_alarm_mute_vibrate".
			String channelId = CHANNEL_ID + (isMute ? "_mute" : "") + (isVibrate ? "_vibrate" : "");
			NotificationChannel channel = new NotificationChannel(channelId,
					mContext.getString(R.string.SheBeiBaoJing), NotificationManager.IMPORTANCE_HIGH);
			if (isMute) {
				channel.setSound(null, null);
			}
			channel.enableVibration(isVibrate);
			mManager.createNotificationChannel(channel);
			builder = new Notification.Builder(mContext, channelId);
		} else {
			builder = new Notification.Builder(mContext);
		}
		// These defaults act only below API 26; on newer versions the channel's settings apply.
		int defaults = 0;
		if (!isMute) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (isVibrate) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		builder.setSmallIcon(R.drawable.icon_144)
				.setContentTitle(title)
				.setContentText(text)
				.setTicker(title)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setDefaults(defaults)
				.setCategory(event == 50 ? Notification.CATEGORY_CALL : Notification.CATEGORY_ALARM);
		if (intent != null) {
			builder.setContentIntent(intent);
		}
		mManager.notify(mUid.hashCode(), builder.build());
	}
}
