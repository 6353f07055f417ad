package com.testin.agent.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.testin.agent.storage.CrashDao;
import com.testin.agent.storage.CrashRecord;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.UUID;

/**
 * Makes crash records (device, app, network, activity and trace details), stores them in CrashDao, and turns them
 * into the JSON contents and the Upload-Json header of an upload.
 */
public class ReportBuilder {
	public static final int TYPE_SUBMIT = 10;
	public static final int TYPE_EXCEPTION = 11;
	private static final String SDK_VERSION = "1.0";
	private static final String PREFS = "testin_agent";

	/**
	 * @param crashType  what raised it (0 = an uncaught crash)
	 * @param recordType TYPE_SUBMIT or TYPE_EXCEPTION
	 * @param log        user log sent along
	 * @param reason     the stack trace
	 * @param message    the message; empty = the trace's first line
	 */
	public static CrashRecord createRecord(Context context, int crashType, int recordType, String log, String reason,
			String message) {
		CrashRecord record = new CrashRecord();
		record.setType(String.valueOf(recordType));
		record.setTag(String.valueOf(recordType));
		record.setTime(String.valueOf(StackTraceUtil.getTimestamp()));
		record.setDei(Build.MANUFACTURER + " " + Build.MODEL);
		record.setPro(appInfo(context));
		record.setMach(Build.HARDWARE + "/" + (Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : ""));
		record.setOti("Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
		String trace = reason == null ? "" : reason;
		record.setMsg(message != null && message.length() > 0 ? message : trace.split("\n", 2)[0].trim());
		record.setNwt(NetworkUtil2.getNetworkType(context));
		record.setAct(topActivity(context));
		record.setEt(trace);
		record.setLog(log == null ? "" : log);
		record.setCsc(String.valueOf(crashType));
		record.setCpun(String.valueOf(Runtime.getRuntime().availableProcessors()));
		record.setUuid(UUID.randomUUID().toString());
		record.setCrashedNum(countCrash(context));
		record.setMaxUploadNum(0);
		record.setCt(1);
		return record;
	}

	public static void saveRecord(Context context, CrashRecord record) {
		CrashDao dao = new CrashDao(context);
		if (String.valueOf(TYPE_EXCEPTION).equals(record.getType())) {
			dao.saveCrash(record);
		} else {
			dao.insertCrash(record);
		}
	}

	public static String buildSubmitContent(CrashRecord record) {
		return toJson(record).toString();
	}

	/** As a crash, plus how often the same exception (msg and trace) happened. */
	public static String buildExceptionContent(CrashRecord record) {
		JSONObject json = toJson(record);
		try {
			json.put("ct", record.getCt());
		} catch (JSONException e) {
			// key is non-null
		}
		return json.toString();
	}

	/** Value of the Upload-Json header: what kind of upload this is ("submore", "sdkcatch"), agent version, time. */
	public static String getUploadHeader(String uploadType) {
		JSONObject json = new JSONObject();
		try {
			json.put("ut", uploadType);
			json.put("sv", SDK_VERSION);
			json.put("ts", System.currentTimeMillis());
		} catch (JSONException e) {
			// keys are non-null
		}
		return json.toString();
	}

	private static JSONObject toJson(CrashRecord record) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", record.getType());
			json.put("time", record.getTime());
			json.put("dei", record.getDei());
			json.put("pro", record.getPro());
			json.put("mach", record.getMach());
			json.put("oti", record.getOti());
			json.put("msg", record.getMsg());
			json.put("nwt", record.getNwt());
			json.put("act", record.getAct());
			json.put("et", record.getEt());
			json.put("log", record.getLog());
			json.put("csc", record.getCsc());
			json.put("cpun", record.getCpun());
			json.put("uuid", record.getUuid());
			json.put("crashed_num", record.getCrashedNum());
		} catch (JSONException e) {
			// keys are non-null
		}
		return json;
	}

	private static String appInfo(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return context.getPackageName() + " " + info.versionName + " (" + info.versionCode + ")";
		} catch (Exception e) {
			return context.getPackageName();
		}
	}

	@SuppressWarnings("deprecation")
	private static String topActivity(Context context) {
		try {
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
			if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
				return tasks.get(0).topActivity.getClassName();
			}
		} catch (Exception e) {
			// not allowed: no activity in the report
		}
		return "";
	}

	/** Number of crashes recorded on this install, this one included. */
	private static synchronized int countCrash(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		int count = prefs.getInt("crashed_num", 0) + 1;
		prefs.edit().putInt("crashed_num", count).commit();
		return count;
	}
}
