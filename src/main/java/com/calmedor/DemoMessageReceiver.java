/*
 * Receives push SDK callbacks and turns them into app actions. Pass-through payloads are parsed as
 * JSON and handed to MessageDealReceiver. A tapped notification opens MainActivity for the
 * matching local device. An arriving notification sets a per-account preference flag and writes an
 * alarm log row. Command results store the registration id, alias, account, topic and accept-time
 * window in instance fields. Devices, preferences, database and application state all come from
 * shared singletons, so no callback depends on another having run first.
 */
package com.calmedor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sylato.MainActivity;
import com.sylato.UbiaApplication;
import com.sylato.bean.DeviceInfo;
import com.sylato.db.DataBaseHelper;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.LogHelper;
import com.sylato.util.PreferenceUtil;
import com.sylato.util.StringUtils;
import com.sylato.util.UIFuntionUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DemoMessageReceiver extends PushMessageReceiver {
	public static int APP_ICON = 0;
	private String mRegId;
	private String mAlias;
	private String mAccount;
	private String mStartTime;
	private String mEndTime;
	private String mTopic;
	private DataBaseHelper helper = null;
	private String TAG = "xiaomi";

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		LogHelper.v(TAG, "com.wise.brasalix      推送 xiaomiaaaa  onReceivePassThroughMessage is called. >>>>>" + message.toString());
		String useraccount = message.getUserAccount();
		String title = message.getTitle();
		try {

			// Content must be a JSON object, or the JSONException below is caught and nothing is
			// dispatched; optInt yields 0 when "type" is missing.
			JSONObject data = new JSONObject(message.getContent());
			int type = data.optInt("type");

			try {
				// time_utc is in seconds. The timeUtc > 10000 guard keeps a missing field (optInt
				// gives 0) from being filtered. E.g. now 5000000 and time_utc 4999990 differ by
				// 10, so the early return is taken and pushTimeUtc is left alone, yet the finally
				// block still dispatches.
				int timeUtc = data.optInt("time_utc");
				// 与本地时间相差超过3秒时记录过滤日志
				if (Math.abs(System.currentTimeMillis() / 1000 - timeUtc) > 3
						&& timeUtc > 10000) {
					LogHelper.v(TAG, "推送过滤 xiaomi  返回 ");
					return;
				}

				// Reached only for messages inside the 3-second window or with time_utc of 10000
				// or less.
				object.p2pipcam.system.SystemConfig.pushTimeUtc = timeUtc;
			} catch (Exception e) {
			} finally {
				// 无论是否过滤，都交给 MessageDealReceiver 处理
				MessageDealReceiver
				.getInstance().handlePassThroughMessage(UbiaApplication.getInstance()
						.getApplicationContext(), useraccount, type,
						title);
				timeLastnotify = System.currentTimeMillis();
			}
			 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
 
	static long timeLast = 0;
	final int delaycalltime = 5000;
	

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		Log.v(TAG, "onNotificationMessageClicked is called."+ "message： "+message.toString());
			// The message's user account is the key for the local device; with no match the tap
			// does nothing.
			DeviceInfo info = MainCameraFragment.getLoaclDevice(message.getUserAccount());
			if (info == null) {
				LogHelper.e("error", "  未在本地找到设备，通知点击无效");
				return;
			}
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			if(UIFuntionUtil.isSupportH265Decode()){
				String messagetitle = message.getTitle();
				int channelindex = messagetitle.indexOf("通道");
				if(channelindex >= 0){
					// Skips the two-character marker and ends one character before the title's
					// end. A title ending in 通道05 plus one trailing character gives "05", one
					// leading zero is dropped, and channel is 5. An empty span puts no channel
					// entry at all.
					channelindex += 2;
					String n = StringUtils.substring(messagetitle, channelindex, messagetitle.length()-1);
					if(!StringUtils.isEmpty(n)){
						if(n.startsWith("0")){
							n = StringUtils.substring(n, 1);
						}
						bundle.putInt("channel", Integer.parseInt(n));
					}
				} else {
					bundle.putInt("channel", -1);
				}
			} else {
				bundle.putInt("channel", -1);
			}
			
			bundle.putString("dev_uid", info.UID);
			bundle.putString("dev_uuid", info.UUID);
			bundle.putString("dev_nickName", info.nickName);
			bundle.putString("conn_status", info.Status);
			bundle.putString("view_acc", info.viewAccount);
			bundle.putString("view_pwd", info.viewPassword);
			bundle.putInt("camera_channel", info.getChannelIndex());
			bundle.putBoolean("NotificationManager", true);
			intent.putExtras(bundle);
			intent.setClass(context, MainActivity.class);
			// Needed because a receiver's context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			
	}
	String time = "";
	static long timeLastnotify = 0;
	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		Log.v(TAG, "xiaomi 推送 onNotificationMessageArrived is called." +"message： " +message.toString());
		
		try {
			
		String deviceinfo;
		
			deviceinfo = message.getTitle();
			String deviceinfo1 = message.getDescription();
			String useraccount = message.getUserAccount();
			
			Log.v("deviceinfo", "推 deviceinfo = " + deviceinfo + "   "
					+ deviceinfo1 + "   " + time + "      " + useraccount);

			
			// Keyed by account, so each device account has its own flag; it is set before the
			// insert, so a database failure still leaves it true.
			PreferenceUtil.getInstance().putBoolean("IS_MESSAGE_COMING" + useraccount , true);

			// The same timestamp is passed for both time arguments; any exception from formatting,
			// lookup or insert is printed and swallowed.
			@SuppressLint("SimpleDateFormat")
			String df = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss")
					.format(new Date());
			helper = DataBaseHelper.getInstance(UbiaApplication.getInstance().getApplicationContext());
			helper.insertAlarmLogToDB(useraccount,deviceinfo, df, df);
			

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		Log.v(TAG, "xiaomi onCommandResult is called. " + message.toString());
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// Missing or short argument lists give null instead of throwing.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		// Every branch changes state only on result code 0, except register, which also sets
		// registerPushScuess to false on failure.
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
				UbiaApplication.registerPushScuess = true;
			} else {
				UbiaApplication.registerPushScuess = false;
			}
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
			} 
		} else if ("unset-alias".equals(command)) {
			// Unset results write the same field as their set counterpart, so each field holds the
			// argument of the last successful set or unset.
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
			}
		} else if ("set-account".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAccount = cmdArg1;
			}
		} else if ("unset-account".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAccount = cmdArg1;
			}
		} else if ("subscribe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
			} 
		} else if ("unsubscibe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
			}
		} else if ("accept-time".equals(command)) {
			if (message.getResultCode() == 0L) {
				mStartTime = cmdArg1;
				mEndTime = cmdArg2;
			}
		} else{
			message.getReason();
		}
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
			}
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private static String getSimpleDate() {
		return new SimpleDateFormat("MM-dd hh:mm:ss").format(new Date());
	}
	
}
