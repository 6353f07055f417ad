/*
 * Owns the local device database. onCreate builds three tables, and each write method opens the
 * writable database, makes one change and closes it again. Readers elsewhere query it by column
 * name, so the column names in these CREATE statements must stay as they are. The short addDevice
 * overload forwards with camera_public 0. updateDeviceInfoByDBID changes one row by _id, while the
 * remove methods match every row with a given UID.
 */
package com.sylato.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本机数据库：添加的设备（device）、局域网搜索/添加过的设备（search_history）、设备截图（snapshot）。
 * 界面直接 getReadableDatabase() 按列名查询，用完 close()。
 */
public class DatabaseManager extends SQLiteOpenHelper {
	private static final String DB_FILE = "IOTCamViewer.db";
	private static final int DB_VERSION = 1;

	private static final String TABLE_DEVICE = "device";
	private static final String TABLE_SEARCH_HISTORY = "search_history";
	private static final String TABLE_SNAPSHOT = "snapshot";

	/**
	 * Columns with a DEFAULT take that value when an insert leaves them out. addDevice never sets
	 * snapshot, ask_format_sdcard, is_harassment, capability100 or capability106, so a new row
	 * gets NULL for snapshot and 0 for the other four.
	 */
	private static final String SQL_CREATE_DEVICE = "CREATE TABLE IF NOT EXISTS " + TABLE_DEVICE + "("
			+ "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
			+ "dev_nickName NVARCHAR(30) NULL, "
			+ "dev_uid VARCHAR(20) NULL, "
			+ "dev_name VARCHAR(30) NULL, "
			+ "dev_pwd VARCHAR(30) NULL, "
			+ "view_acc VARCHAR(30) NULL, "
			+ "view_pwd VARCHAR(30) NULL, "
			+ "event_notification INTEGER, "
			+ "camera_channel INTEGER, "
			+ "snapshot BLOB, "
			+ "ask_format_sdcard INTEGER DEFAULT 0, "
			+ "camera_public INTEGER DEFAULT 0, "
			+ "is_harassment INTEGER DEFAULT 0, "
			+ "maxChannel INTEGER DEFAULT 0, "
			+ "fgSupportApMode INTEGER DEFAULT 0, "
			+ "onePageShowNvrSum INTEGER DEFAULT 4, "
			+ "is_nvrhost INTEGER DEFAULT 0, "
			+ "putmode INTEGER DEFAULT 0, "
			+ "vrmode INTEGER DEFAULT 0, "
			+ "capability100 INTEGER DEFAULT 0, "
			+ "capability106 INTEGER DEFAULT 0, "
			+ "adddevice_time INTEGER DEFAULT 0"
			+ ");";

	/**
	 * search_start_time and search_stop_time are INTEGER columns; addSearchHistory stores the long
	 * values exactly as given, with no unit conversion.
	 */
	private static final String SQL_CREATE_SEARCH_HISTORY = "CREATE TABLE IF NOT EXISTS " + TABLE_SEARCH_HISTORY + "("
			+ "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
			+ "dev_uid VARCHAR(20) NULL, "
			+ "search_event_type INTEGER, "
			+ "search_start_time INTEGER, "
			+ "search_stop_time INTEGER"
			+ ");";

	/**
	 * Rows here are keyed only by dev_uid, not by the device _id, so removeSnapshotByUID clears
	 * the shots of every device row that shares that UID.
	 */
	private static final String SQL_CREATE_SNAPSHOT = "CREATE TABLE IF NOT EXISTS " + TABLE_SNAPSHOT + "("
			+ "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
			+ "dev_uid VARCHAR(20) NULL, "
			+ "file_path VARCHAR(80), "
			+ "time INTEGER"
			+ ");";

	public DatabaseManager(Context context) {
		super(context, DB_FILE, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_DEVICE);
		db.execSQL(SQL_CREATE_SEARCH_HISTORY);
		db.execSQL(SQL_CREATE_SNAPSHOT);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF NOT EXISTS makes each statement do nothing for a table that is already present, so an
		// upgrade never changes the schema of an existing table.
		onCreate(db);
	}

	/**
	 * 添加设备
	 * @param dev_nickName 设备名称
	 * @param dev_uid UID
	 * @param dev_name 设备 IP（空）
	 * @param dev_pwd 设备类型（空）
	 * @param view_acc 登录用户名
	 * @param view_pwd 登录密码
	 * @param event_notification 通知级别（3）
	 * @param headIndex 头像序号（不存）
	 * @param camera_channel 摄像机通道
	 * @param maxChannel NVR 最大通道数
	 * @param fgSupportApMode 是否支持 AP 模式
	 * @param onePageShowNvrSum NVR 每页显示画面数（4）
	 * @param is_nvrhost 0：主机（添加方式 saleCode）
	 * @param putmode 安装方式（朝向）
	 * @param vrmode 是否 VR 模式
	 * @return 新行的 _id（DBID）
	 */
	public long addDevice(String dev_nickName, String dev_uid, String dev_name, String dev_pwd, String view_acc,
			String view_pwd, int event_notification, int headIndex, int camera_channel, int maxChannel,
			int fgSupportApMode, int onePageShowNvrSum, int is_nvrhost, int putmode, int vrmode) {
		// Forwards every argument and adds camera_public 0, marking a device that was not added by
		// share code.
		return addDevice(dev_nickName, dev_uid, dev_name, dev_pwd, view_acc, view_pwd, event_notification, headIndex,
				camera_channel, maxChannel, fgSupportApMode, onePageShowNvrSum, is_nvrhost, putmode, vrmode, 0);
	}

	/**
	 * 添加设备（扫分享码添加的设备 camera_public 为 1）
	 */
	public long addDevice(String dev_nickName, String dev_uid, String dev_name, String dev_pwd, String view_acc,
			String view_pwd, int event_notification, int headIndex, int camera_channel, int maxChannel,
			int fgSupportApMode, int onePageShowNvrSum, int is_nvrhost, int putmode, int vrmode, int camera_public) {
		// getWritableDatabase returns the helper's cached connection, so the close below also
		// closes it for anyone else holding it from this same helper instance.
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("dev_nickName", dev_nickName);
		values.put("dev_uid", dev_uid);
		values.put("dev_name", dev_name);
		values.put("dev_pwd", dev_pwd);
		values.put("view_acc", view_acc);
		values.put("view_pwd", view_pwd);
		values.put("event_notification", event_notification);
		values.put("camera_channel", camera_channel);
		values.put("camera_public", camera_public);
		values.put("maxChannel", maxChannel);
		values.put("fgSupportApMode", fgSupportApMode);
		values.put("onePageShowNvrSum", onePageShowNvrSum);
		values.put("is_nvrhost", is_nvrhost);
		values.put("putmode", putmode);
		values.put("vrmode", vrmode);
		// Stores seconds since the epoch, not milliseconds; for example, 12,345 ms becomes 12.
		values.put("adddevice_time", System.currentTimeMillis() / 1000);
		// insertOrThrow throws SQLException on failure instead of returning -1, and the close
		// below is then skipped.
		long ret = db.insertOrThrow(TABLE_DEVICE, null, values);
		db.close();
		return ret;
	}

	/** 局域网搜索到、添加过的设备记录 */
	public long addSearchHistory(String dev_uid, int eventType, long startTime, long stopTime) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("dev_uid", dev_uid);
		values.put("search_event_type", eventType);
		values.put("search_start_time", startTime);
		values.put("search_stop_time", stopTime);
		long ret = db.insertOrThrow(TABLE_SEARCH_HISTORY, null, values);
		db.close();
		return ret;
	}

	/** 修改设备名称、登录信息、通知级别、通道、公开 */
	public void updateDeviceInfoByDBID(long dbid, String dev_uid, String dev_nickName, String dev_name,
			String dev_pwd, String view_acc, String view_pwd, int event_notification, int camera_channel,
			boolean camera_public) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("dev_uid", dev_uid);
		values.put("dev_nickName", dev_nickName);
		values.put("dev_name", dev_name);
		values.put("dev_pwd", dev_pwd);
		values.put("view_acc", view_acc);
		values.put("view_pwd", view_pwd);
		values.put("event_notification", event_notification);
		values.put("camera_channel", camera_channel);
		// Stores the boolean as 1 or 0, matching the INTEGER value that addDevice writes.
		values.put("camera_public", camera_public ? 1 : 0);
		// Only this row changes. Flags such as maxChannel, putmode and vrmode are not in values,
		// so they keep their stored values. An unknown dbid updates nothing and raises no error.
		db.update(TABLE_DEVICE, values, "_id = ?", new String[] { String.valueOf(dbid) });
		db.close();
	}

	/** @return 删除的行数 */
	public int removeDeviceByUID(String dev_uid) {
		SQLiteDatabase db = getWritableDatabase();
		// Deletes every row with that UID, so a device added twice loses both rows, and the
		// returned count says how many.
		int rows = db.delete(TABLE_DEVICE, "dev_uid = ?", new String[] { dev_uid });
		db.close();
		return rows;
	}

	public void removeSnapshotByUID(String dev_uid) {
		SQLiteDatabase db = getWritableDatabase();
		// Touches only the snapshot table; the device row itself needs removeDeviceByUID.
		db.delete(TABLE_SNAPSHOT, "dev_uid = ?", new String[] { dev_uid });
		db.close();
	}
}
