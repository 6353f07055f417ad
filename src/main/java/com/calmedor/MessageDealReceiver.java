/*
 * Nothing here runs on a broadcast. Instead, handlePassThroughMessage is called directly with a
 * device uid, an event code and optional text. It always writes the alarm to the database. It then
 * drops the message under do-not-disturb, or when the device's login flag is unset. Otherwise it
 * picks a notify mode: a mode above 1 goes to dispatchAlarmInfo, which opens the ring screen or
 * starts MainActivity, and mode 1 posts a throttled status-bar notification. The static fields
 * lastAlarmTime, lastNotifyTime, lastMessageUid and lastEvent hold throttling state shared by
 * every instance.
 */
package com.calmedor;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.MainActivity;
import com.sylato.UbiaApplication;
import com.sylato.bean.DeviceInfo;
import com.sylato.db.DataBaseHelper;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.manager.NotificationTagManager;
import com.sylato.util.DateUtil;
import com.sylato.util.DateUtils;
import com.sylato.util.LogHelper;
import com.sylato.util.NotificationUtils;
import com.sylato.util.PreferenceUtil;
import com.sylato.util.UIFuntionUtil;
import com.wise.brasalix.R;
import com.sylato.LiveViewIPCActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 *广播接收信息
 */
public class MessageDealReceiver extends BroadcastReceiver {
    /**
     * Created lazily by getInstance; the constructor stays public, so other instances can exist
     * and would not share lastDeviceUid.
     */
    private static MessageDealReceiver instance = null;
    /**
     * Set by handlePassThroughMessage right after each dispatchAlarmInfo call, so the 5 s check in
     * dispatchAlarmInfo measures from the previous call.
     */
    static long lastAlarmTime = 0L;
    /**
     * Starts at 0, so the first notification always passes the 5000 ms check at the dedupe step.
     */
    static long lastNotifyTime = 0L;
    static String lastMessageUid = "";
    static int lastEvent = 0;
    String TAG = "MessageDealReceiver";

    /**
     * Window in milliseconds used only by dispatchAlarmInfo; the notification path compares
     * against a literal 5000 instead.
     */
    final int minIntervalMillis = 5000;
    /**
     * Instance field, unlike the other throttling state, so only calls through the same instance
     * see each other's last device.
     */
    String lastDeviceUid = "";
    // 数据库相操作的类
    protected DataBaseHelper dbHelper = null;

    public MessageDealReceiver() {
        // Needs UbiaApplication to be initialised before this constructor runs, because the helper
        // is built from its application context.
        dbHelper = DataBaseHelper.getInstance(UbiaApplication.getInstance()
                .getApplicationContext());
    }

    public static synchronized MessageDealReceiver getInstance() {
        if (instance == null) {
            synchronized (MessageDealReceiver.class) {
                instance = new MessageDealReceiver();
            }
        }
        return instance;
    }

    /**
     * Left empty, so broadcasts delivered to this receiver have no effect; all work goes through
     * the public methods.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

    }

    /**
     * 处理警告信息
     */
    public boolean dispatchAlarmInfo(Context context, String title, String alarmID, String time, DeviceInfo deviceInfo) {
        // Returns true only on the foreground branch whose alarm was held back (ring screen or
        // live view open, or within 5 s of the last alarm); every other branch returns false.
        Log.d(TAG, "alarmInfoCallBack  , UbiaApplication.currentDeviceLive =" + UbiaApplication.currentDeviceLive);
        // A missing preference reads as false, so the app is treated as being in the background.
        Boolean isFront = PreferenceUtil.getInstance().getBoolean("FRONT_GROUND_ACTIVITY", false);
        boolean isBackGround = false;

        // Holds back the direct ring screen if the doorbell or live-view screen is running, or the
        // last dispatched alarm was at most 5000 ms ago; e.g. 3000 ms after the previous one, this
        // branch is taken.
        if (MainCameraFragment.getRunningActivityName(//过滤掉门铃活动
                PhoneMessageActivity.class.getSimpleName()) ||
                MainCameraFragment.getRunningActivityName(//过滤掉直播界面
                        LiveViewIPCActivity.class.getSimpleName()) ||
                (System.currentTimeMillis() - lastAlarmTime) <= minIntervalMillis) {//过滤掉时间间隔小于minIntervalMillis的
            if (isFront) {//如果是前台
                Log.d(TAG, "alarmInfoCallBack  ,APP前台 UbiaApplication.currentDeviceLive =" + UbiaApplication.currentDeviceLive);

                // Reached only when a held-back alarm arrives in the foreground; e.g. the doorbell
                // screen is open and a different uid rings 6 s later, so a broadcast is sent, but
                // the same uid again would not be.
                if (!lastDeviceUid.equals(alarmID)
                        && (System.currentTimeMillis() - lastAlarmTime) > minIntervalMillis) {//不同的设备且时间差大于minIntervalMillis

                    Intent intent2 = new Intent("action.newDeviceCallBroadcastReceiver");
                    intent2.putExtra("alarmMessageuid", alarmID);
                    context.sendBroadcast(intent2);

                    // Updated only when the broadcast was sent, so repeated alarms from one device
                    // never rebroadcast.
                    lastDeviceUid = alarmID;

                }


                isBackGround = true;
            } else {//如果是后台
                Log.d(TAG, "alarmInfoCallBack  ,APP后台 UbiaApplication.currentDeviceLive =" + UbiaApplication.currentDeviceLive);

                // Builds the camera list and starts the P2P connection with the device's view
                // credentials before MainActivity opens; deviceInfo is dereferenced here, so it
                // must not be null.
                MainCameraFragment.initCameraListBackground();
                UbiaApplication.add_mycamera = true;
                CPPPPIPCChannelManagement.getInstance().StartPPPP("", deviceInfo.UID,
                        deviceInfo.viewAccount, deviceInfo.viewPassword, "");

                // isBackGround is still false at this point, so the message is marked as not in
                // the foreground.
                AlarmMessage2 alarmMsg = new AlarmMessage2(title, alarmID, time);
                alarmMsg.setFrontGround(isBackGround);
                // These globals tell MainActivity it was opened from an alarm and for which uid.
                UbiaApplication.fromReceiver = true;
                UbiaApplication.messageUID = alarmID;
                Intent intent = new Intent(context, MainActivity.class)
                        .putExtra("alarmMessage", alarmMsg);
                intent.setClass(context, MainActivity.class);
                intent.putExtra("alarmMessage", alarmMsg);
                // Needed because an activity is started from a non-activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                isBackGround = false;
            }
        } else {
            if (isFront) {
                Log.d(TAG, "alarmInfoCallBack  ,APP前台 UbiaApplication.currentDeviceLive =" + UbiaApplication.currentDeviceLive);

                //前台直接打开门铃来电界面
                MainCameraFragment.getInstance().setGotoDoolbell(true);
                // The ring screen gets only the uid; title and time are left empty and deviceInfo
                // is not used on this path.
                AlarmMessage2 alarmMsg = new AlarmMessage2("", alarmID, "");
                alarmMsg.setFrontGround(true);
                Intent intent = new Intent(context, PhoneMessageActivity.class)
                        .putExtra("alarmMessage", alarmMsg);
                intent.setClass(context, PhoneMessageActivity.class);
                intent.putExtra("alarmMessage", alarmMsg);
                // Cleared so MainActivity does not treat a later start as a pending alarm for this
                // uid.
                UbiaApplication.messageUID = "";
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                isBackGround = false;

            } else {
                Log.d(TAG, "alarmInfoCallBack  ,APP后台 UbiaApplication.currentDeviceLive =" + UbiaApplication.currentDeviceLive);

                // Same steps as the held-back background branch: connect first, then open
                // MainActivity with the alarm.
                isBackGround = false;

                MainCameraFragment.initCameraListBackground();
                UbiaApplication.add_mycamera = true;
                CPPPPIPCChannelManagement.getInstance().StartPPPP("", deviceInfo.UID,
                        deviceInfo.viewAccount, deviceInfo.viewPassword, "");

                AlarmMessage2 alarmMsg = new AlarmMessage2(title, alarmID, time);
                UbiaApplication.fromReceiver = true;

                alarmMsg.setFrontGround(isBackGround);
                UbiaApplication.messageUID = alarmID;
                Intent intent = new Intent(context, MainActivity.class)
                        .putExtra("alarmMessage", alarmMsg);
                intent.setClass(context, MainActivity.class);
                intent.putExtra("alarmMessage", alarmMsg);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }

        // The caller in this class ignores the result.
        return isBackGround;
    }

    /**
     * Integer.valueOf throws NumberFormatException for non-numeric text such as "" or "ab"; the
     * callers do not catch it, so it leaves handlePassThroughMessage.
     */
    private int parseTimeField(String timeField) {
        int value = 0;
        value = Integer.valueOf(timeField);
        return value;
    }

    public void handlePassThroughMessage(Context context, String messageUid, int event,
                                         String messageContext) {
        // Set and logged to the database before any filtering, so even messages dropped later
        // leave a record and this flag.
        PreferenceUtil.getInstance().putBoolean("IS_MESSAGE_COMING" + messageUid, true);
        // The same timestamp fills both date columns of the log row.
        String eventDate = (new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss")).format(new Date(System.currentTimeMillis()));
        dbHelper = DataBaseHelper.getInstance(UbiaApplication.getInstance().getApplicationContext());
        dbHelper.insertAlarmLogToDB(messageUid, messageContext, eventDate, eventDate);

        LogHelper.e(TAG, messageUid + "推送 onReceivePassThroughMessage is called. "
                + "messageContext:" + messageContext + "eventdate:" + eventDate);


        boolean IS_NODISTRUB_CHECKED = false;
        Boolean isNotDisturb_time = false;
        // The global quiet switch is checked only when showLeftPaneAlarmSwitch is true, and it
        // drops the message only if both the switch and ComparisonDateSize are true.
        if (UIFuntionUtil.showLeftPaneAlarmSwitch() == true) {//全局勿扰
            IS_NODISTRUB_CHECKED = PreferenceUtil.getInstance().getBoolean("IS_NODISTRUB_CHECKED");
            String IS_DONT_DISTURE_START_TIME = PreferenceUtil.getInstance().getString("IS_DONT_DISTURE_START_TIME", "00:00");
            String IS_DONT_DISTURE_END_TIME = PreferenceUtil.getInstance().getString("IS_DONT_DISTURE_END_TIME", "23:59");
            isNotDisturb_time = DateUtils.ComparisonDateSize(IS_DONT_DISTURE_START_TIME, IS_DONT_DISTURE_END_TIME);
            if (IS_NODISTRUB_CHECKED == true && isNotDisturb_time == true) {
                LogHelper.e(TAG, "推送 onReceivePassThroughMessage is called.  勿扰时间内，不提示");
                return;
            }
        }

        // A device not marked as logged in loses its JPush tag (sequence 0) and its entry in
        // NotificationTagManager, and the message is dropped.
        boolean IS_LOGIN_SUCCESS = PreferenceUtil.getInstance().getBoolean("IS_LOGIN_SUCCESS" + messageUid);
        LogHelper.e(TAG, "推送 onReceivePassThroughMessage is called.  IS_LOGIN_SUCCESS：" + IS_LOGIN_SUCCESS);
        if (IS_LOGIN_SUCCESS == false) {
            Set<String> set = new LinkedHashSet<String>();
            set.add(messageUid);
            JPushInterface.deleteTags(context, 0, set);
            NotificationTagManager.getInstance().removeTag(messageUid);
            LogHelper.e(TAG, "推送 onReceivePassThroughMessage is called.  未登录成功");
            return;
        }

        // callState becomes 1 while a phone call is active or ringing; it later forces the
        // notification-bar path.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int callState = 0;
        if (TelephonyManager.CALL_STATE_OFFHOOK == telephonyManager.getCallState() || TelephonyManager.CALL_STATE_RINGING == telephonyManager.getCallState())
            callState = 1;

        // Stored per device: 0 drops the message, 1 posts a status-bar notification, and anything
        // larger takes the call path through dispatchAlarmInfo.
        int currentmessageType = PreferenceUtil.getInstance().getInt("MESSAGETYPE_CHECK" + messageUid, UbiaApplication.DefaultReceiverType);

        int messageFlag = currentmessageType;//标识通知的方式

        // Per-device quiet hours, kept apart from the global ones by the uid suffix on each key.
        final boolean nodisturb_checked = PreferenceUtil.getInstance().getBoolean("IS_NODISTRUB_CHECKED" + messageUid, false);

        //开始勿扰时间
        String nodisturb_start_time = PreferenceUtil.getInstance().getString("IS_DONT_DISTURE_START_TIME" + messageUid, "00:00");
        //结束勿扰时间
        String nodisturb_end_time = PreferenceUtil.getInstance().getString("IS_DONT_DISTURE_END_TIME" + messageUid, "23:59");

        final Date cur = new Date();
        // Seconds since midnight with the current minute's seconds dropped; e.g. 14:30:45 gives
        // 14*3600+30*60 = 52200.
        final int curTime_24hour_2sec = cur.getHours() * 3600 + cur.getMinutes() * 60;

        // Parses "HH:mm" into seconds, e.g. "22:30" gives 81000. Text without ':' makes indexOf
        // return -1, substring(0, -1) throws, and nothing here catches it.
        final int start_time = parseTimeField(nodisturb_start_time.substring(0, nodisturb_start_time.indexOf(":"))) * 3600 + parseTimeField(nodisturb_start_time.substring(nodisturb_start_time.indexOf(":") + 1)) * 60;
        final int end_time = parseTimeField(nodisturb_end_time.substring(0, nodisturb_end_time.indexOf(":"))) * 3600 + parseTimeField(nodisturb_end_time.substring(nodisturb_end_time.indexOf(":") + 1)) * 60;

        LogHelper.e(TAG, "推送 onReceivePassThroughMessage is called. " + "messuid:" + messageUid + "  event:" + event + "  currentmessageType：" + currentmessageType + "  context：" + messageContext);

        // Only event 50 keeps the stored mode; events 51, 52, 44 and every other event are forced
        // to the notification bar.
        if (event == 51 || event == 52 || event == 44) {//报警消息弹出通知栏（特例）
            messageFlag = 1;
        } else {
            if (50 == event) {//门铃消息在勿扰时间内不通知
                // When start is after end, the window wraps midnight. For example, with 22:00
                // (79200) to 07:00 (25200), 23:00 (82800) is quiet and 12:00 (43200) is not. The
                // defaults 00:00 to 23:59 cover every value curTime can take (0 to 86340).
                if (nodisturb_checked && (start_time <= end_time
                        ? (curTime_24hour_2sec >= start_time && curTime_24hour_2sec <= end_time)
                        : (curTime_24hour_2sec >= start_time || curTime_24hour_2sec <= end_time))) {
                    LogHelper.e(TAG, "推送 勿扰模式，返回 onReceivePassThroughMessage is called. "
                            + "messuid:" + messageUid + "  event:" + event + "  currentmessageType：" + currentmessageType + "  context：" + context);
                    return;
                }
            } else {
                messageFlag = 1;
            }
        }

        // The three overrides below run after the event rules, so they can only turn the call mode
        // into the notification bar, never into 0.
        if (1 == callState) {//通话中，改为通知栏通知
            messageFlag = 1;
        }
        if (false == MainCameraFragment.isNotLiveViewTop()) {//直播页面改为通知栏通知
            messageFlag = 1;
        }
        if (MainCameraFragment.getRunningActivityName(//门铃活动在运行，改为通知栏通知
                PhoneMessageActivity.class.getSimpleName())) {
            messageFlag = 1;
        }

        if (0 == messageFlag) {//不通知
            return;
        } else if (messageFlag > 1) {//电话通知
            // Call path: a device missing from the local list loses its push tag instead of being
            // dispatched.
            boolean bFindLocalDevice_CALL = true;
            DeviceInfo deviceInfo = MainCameraFragment.getLoaclDevice(messageUid);
            if (null == deviceInfo) {
                bFindLocalDevice_CALL = false;
                LogHelper.e("error", " 推送 未在本地找到设备，通知点击无效");
            }

            if (!bFindLocalDevice_CALL) {
                Set<String> set = new LinkedHashSet<String>();
                set.add(messageUid);
                JPushInterface.deleteTags(context, 0, set);
                NotificationTagManager.getInstance().removeTag(messageUid);
                LogHelper.v("deviceinfo", "推送 推送未能在本地找到相关设备 ");
            } else {
                if (deviceInfo != null) {
                    deviceInfo.isLowPowerDevice = PreferenceUtil.getInstance().getBoolean(deviceInfo.UID + "isLowPowerDevice", false);
                    // lastAlarmTime changes only when a dispatch actually happened, so an empty
                    // uid leaves the throttle window untouched.
                    if (!TextUtils.isEmpty(messageUid)) {
                        LogHelper.v(TAG, "推送 onReceivePassThroughMessage is called. "
                                + "timeLast:" + lastAlarmTime
                                + "   deviceInfo:" + deviceInfo);
                        dispatchAlarmInfo(UbiaApplication.getInstance().getApplicationContext(), "电话来了"
                                , messageUid, DateUtil.formatNormalTimeStyle(System.currentTimeMillis())
                                , deviceInfo);
                        lastAlarmTime = System.currentTimeMillis();
                    }
                }

            }
        } else {
            try {

                // Passes if more than 5 s passed since the last notification, or the event or uid
                // differs. E.g. uid A event 50 at t=0 and again at t=3 s: the second is dropped.
                // lastEvent and lastMessageUid are updated even if no notification follows.
                if ((System.currentTimeMillis() - lastNotifyTime) > 5000
                        || (lastEvent != event) || !lastMessageUid.equals(messageUid)) {
                    lastEvent = event;
                    lastMessageUid = messageUid;

                    boolean bFindLocalDevice = true;
                    DeviceInfo deviceInfo = MainCameraFragment.getLoaclDevice(messageUid);
                    if (null == deviceInfo) {
                        bFindLocalDevice = false;
                        LogHelper.e("error", "推送  未在本地找到设备，通知点击无效");

                    }

                    if (!bFindLocalDevice) {
                        LogHelper.v("deviceinfo", " 推送未能在本地找到相关设备 ");

                    } else {
                        if (deviceInfo != null) {
                            deviceInfo.isLowPowerDevice = PreferenceUtil.getInstance().getBoolean(deviceInfo.UID + "isLowPowerDevice", false);
                            NotificationManager notificationManager = (NotificationManager) UbiaApplication.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

                            // MainActivity reads this global to know which device the notification
                            // belongs to.
                            UbiaApplication.messageUID = messageUid;

                            LogHelper.v("deviceinfo", "推送 UbiaApplication.messageUID =" + UbiaApplication.messageUID + "   messuid：" + messageUid + "event:" + event + " time:" + lastNotifyTime);
                            // All three keys carry the same uid, and the NotificationManager flag
                            // marks the start as coming from a notification.
                            Bundle bundle = new Bundle();
                            bundle.putString("dev_uid", messageUid);
                            bundle.putString("dev_uuid", messageUid);
                            bundle.putString("dev_uuid_deal", messageUid);
                            bundle.putBoolean("NotificationManager", true);
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            // The PendingIntent below uses the uid hash as request code with
                            // FLAG_UPDATE_CURRENT, so each device keeps one intent whose extras a
                            // newer message replaces.
                            intent.setClass(context, MainActivity.class);

                            //  通过PendingIntent跳转到指定界面
                            PendingIntent contentIntent = PendingIntent.getActivity(UbiaApplication.getInstance().getApplicationContext(), messageUid.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);


                            // Default text for events without a mapping; events 50, 51, 52 and 44
                            // replace it with their own string resources.
                            String notifystr = " 门铃消息";
                            String currentDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(System.currentTimeMillis()));
                            Bitmap largeicon = BitmapFactory.decodeResource(context.getResources(), UbiaApplication.APP_ICON);

                            if (event == 50) {
                                notifystr = UbiaApplication.getInstance().getString(R.string.MenLingTuiSong);
                            } else if (event == 51) {
                                notifystr = UbiaApplication.getInstance().getString(R.string.DiDianBaoJing);
                            }
                            if (event == 52) {
                                notifystr = UbiaApplication.getInstance().getString(R.string.SheBeiBaChuBaoJing);
                            }
                            if (event == 44) {
                                notifystr = UbiaApplication.getInstance().getString(R.string.HongWaiBaoJing);
                            }
                            // Set only once a notification is actually being built, so messages
                            // dropped because no device was found do not restart the 5 s window.
                            lastNotifyTime = System.currentTimeMillis();

                            NotificationUtils notifyUtils = new NotificationUtils(UbiaApplication.getInstance().getApplicationContext(), messageUid);
                            String currDate = DateUtils.getLocalTime_All(System.currentTimeMillis());
                            // Non-empty push text becomes the title with only the date as body;
                            // otherwise the device nickname is the title and the event text
                            // follows the date.
                            if (messageContext != null && !messageContext.equals("")) {
                                notifyUtils.sendNotification(" " + messageContext, currDate + "   ", contentIntent, event);

                            } else {
                                notifyUtils.sendNotification(" " + deviceInfo.nickName, currDate + "   " + notifystr, contentIntent, event);

                            }

                        }
                    }

                }


            } catch (Exception e) {
                // Catches only failures on the notification path; the time parsing and the call
                // path sit outside this try.
                Log.d(TAG, "?JSONException  Receive onReceive message");
                e.printStackTrace();
            }


        }
    }

}
