/*
 * Extends the MiPush SDK's PushMessageReceiver and holds helpers for turning alarm data into UI.
 * alarmInfoCallBack wraps the alarm text, device id and current time into an AlarmMessage2 and
 * launches PhoneMessageActivity with it. The static getEventType maps numeric event codes to
 * localized strings, and the date helpers convert between Date and a fixed text pattern.
 * updateContent appends time-stamped lines to the shared Utils.logStringCache, and
 * isRunningForeground compares the top task's package with the application's.
 */
package com.baidu.push;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.sylato.UbiaApplication;
import com.calmedor.AlarmMessage2;
import com.calmedor.PhoneMessageActivity;
import com.sylato.db.DataBaseHelper;
import com.wise.brasalix.R;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyPushMessageReceiver extends PushMessageReceiver {

	
	public static final String TAG = MyPushMessageReceiver.class
			.getSimpleName();
	
	AlertDialog.Builder builder;
	public static final String TAG2 = "MyPushMessageReceiver";
	private DataBaseHelper helper = null;
	
	private static final int EMERAGENCY_SOS_ALARM = 18;//紧急报警--求救警告
	private static final int NORMAL_SENSOR_ALARM = 2;
	
	/**
	 * 接收到告警通知，做出相应UI操作
	 * @param text
	 */
	public void alarmInfoCallBack(Context context,String text,String device_name,String device_id){
		
		// The time recorded is the moment this method runs, formatted by DateToStr.
		AlarmMessage2 alarmMessage = new AlarmMessage2(text, device_id, DateToStr(new Date()));
		
		Intent i = new Intent(context, PhoneMessageActivity.class).putExtra("alarmMessage", alarmMessage);
		i.setClass(context, PhoneMessageActivity.class);
		i.putExtra("alarmMessage", alarmMessage);
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
		Log.d(TAG2, "alarmInfoCallBack  ," + "context =" + context);
		
	}
	

	/**
	 * Uses a 24-hour clock, so 2:05:09 p.m. appears as 14:05:09 after the date part. A new
	 * SimpleDateFormat is created on each call, so no formatter is shared between threads.
	 */
	public String DateToStr(Date date) {
	       
	        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	 
	        String str = format.format(date);
	 
	        return str;
	}
	 
    /**
     * Parses text in the same pattern DateToStr writes. For text that does not match, parse
     * throws; the exception is printed and caught, and the current time set before the try is
     * returned instead.
     */
    public Date StrToDate(String str) {
	       
	        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	 
	        Date date = new Date();
	        if(format != null){
	        try {
	            date = format.parse(str);
	        	} catch (Exception e) {
	            e.printStackTrace();
	        	}
	        }
	        return date;
	 }
	 
 
	private void updateContent(Context context, String content) {
		Log.d(TAG, "updateContent");
		// Prefixing an empty string turns a null cache into the text null instead of throwing on
		// equals.
		String logText = "" + Utils.logStringCache;
		
		// A newline goes only between entries, so the first entry has no leading blank line.
		if (!logText.equals("")) {
			logText += "\n";
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("HH-mm-ss");
		// Worked example: with cache a and content b at 14:05:09 the cache becomes a, a newline,
		// then 14-05-09: b; the dashes come from the HH-mm-ss pattern.
		logText += sdf.format(new Date()) + ": ";
		logText += content;
		
		Utils.logStringCache = logText;
		Log.d(TAG, logText);
	}
	
	
	/**
	 * 判断app是否处于前台运行
	 *
	 */
	private boolean isRunningForeground(Context context) {
	       ActivityManager activityManager =
	       (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	            // Only the most recent task is requested, and its top activity alone decides the
	            // result.
	            ComponentName	cn = activityManager.getRunningTasks(1).get(0).topActivity;
	        String currentPackageName = cn.getPackageName();
	        // Returns true only when that package name is non-empty and equals this application's
	        // own package name.
	        if(!TextUtils.isEmpty(currentPackageName)&&currentPackageName.equals(UbiaApplication.getInstance().getApplicationContext().getPackageName())){
	            return true;
	        }
	        return false;
	}
	
	/**
	 * Maps an event code to display text, and several codes share a string: 2, 3 and 6 all give
	 * SheBeiBaoJing, and 39, 41 and 42 all give MenCiShiJianChuFa. Codes without a case return the
	 * literal unknow, which is not localized.
	 */
	public static final String getEventType(Context context, int eventType, boolean isDevice)
    {
    	String s;
    	switch(eventType)
        {
        case 17:
        	s = context.getText(R.string.SDKaCuoWu).toString();
            break;
            
        // 18 equals EMERAGENCY_SOS_ALARM, and case 2 equals NORMAL_SENSOR_ALARM, but the switch is
        // written with the literals.
        case 18:
        	s = context.getText(R.string.JinJiBaoJing).toString();
        	
            break;
            
        case 16:
        	s = context.getText(R.string.XiTongYiChangZhongQi).toString();
            break;

            
        case 0:
        	s = context.getText(R.string.QuanShiLuXiang).toString();
            break;
            
        case 2:
        	s = context.getText(R.string.SheBeiBaoJing).toString();
            break;
            
        case 4:
        	s = context.getText(R.string.YiDongZhenCe).toString();
            break;
            
        case 3:
        	s = context.getText(R.string.SheBeiBaoJing).toString();
            break;
            
        case 5:
        	s = context.getText(R.string.ShiPinHuiFu).toString();
            break;

        case 6:
        	s = context.getText(R.string.SheBeiBaoJing).toString();
            break;
            
        case 38:
        	s = context.getText(R.string.SheBeiBaoJingChuFa).toString();
            break;
            
        case 39:
        	s = context.getText(R.string.MenCiShiJianChuFa).toString();
            break;
            
        case 40:
        	s = context.getText(R.string.SheBeiBaoJingChuFa).toString();
            break;
            
        case 41:
        	s = context.getText(R.string.MenCiShiJianChuFa).toString();
            break;
            
        case 42:
        	s = context.getText(R.string.MenCiShiJianChuFa).toString();
            break;
            
        case 43:
        	s = context.getText(R.string.YiDongZhenCeChuFa).toString();
            break;
            
        case 44: // 44：PIR触发
        	s = context.getText(R.string.PIR).toString();
            break;
        case 50:
        	s = context.getText(R.string.MenLing).toString();
        	break;
        	
        case 51: // 门铃设备低电告警 51：MUMA_ALARM_LOW_BATTERY
        	s = context.getText(R.string.MenLingSheBeiDiDianXH).toString();
        	break;
        case 52: // 门铃设备被拆卸告警 52：MUMA_ALARM_REMOVE_PROTECTION
        	s = context.getText(R.string.MenLingSheBeiBeiChaiK).toString();
        	break;

        // Any other code, negative ones included, ends up here.
        default:
        	s = "unknow";
            break;
        }
        return s;
    }

}
