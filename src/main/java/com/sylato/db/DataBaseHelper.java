/*
 * Wraps one SQLite file of alarm records and device-group rows behind a process-wide singleton.
 * getInstance builds the helper once with an application context. Every method is synchronized on
 * that instance and fetches the database again on each call, so closing the database after an
 * earlier read does not break later calls. The query methods return open Cursors that the caller
 * must close.
 */
package com.sylato.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sylato.UbiaApplication;

/**
 * 推送报警记录（alarmlog）和设备分组（devicegroup）。单例；读记录的界面用完会 close()，
 * 所以每个方法都重新取数据库（close 之后 getWritableDatabase() 会重新打开）。
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String DB_FILE = "alarmlog.db";
	private static final int DB_VERSION = 1;

	private static final String TABLE_ALARM_LOG = "alarmlog";
	private static final String TABLE_GROUP = "devicegroup";

	private static DataBaseHelper mDataBaseHelper;

	/**
	 * Synchronized so two threads calling at once cannot create two helpers over the same file.
	 * The context argument is used only when UbiaApplication.context is still null.
	 */
	public static synchronized DataBaseHelper getInstance(Context context) {
		if (mDataBaseHelper == null) {
			// BlueToothMusicActivity asks in a field initialiser, before it is attached: the application's context
			mDataBaseHelper = new DataBaseHelper(UbiaApplication.context != null ? UbiaApplication.context
					: context.getApplicationContext());
		}
		return mDataBaseHelper;
	}

	private DataBaseHelper(Context context) {
		super(context, DB_FILE, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ALARM_LOG + "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "did VARCHAR(30), "
				+ "content TEXT, "
				+ "createtime VARCHAR(30), "
				+ "time2 VARCHAR(30))");
		// 列顺序：_id、组名、设备 UID（界面按下标 1、2 取）
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_GROUP + "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "name VARCHAR(60), "
				+ "uid VARCHAR(30))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only creates missing tables: with CREATE TABLE IF NOT EXISTS, existing tables keep their
		// rows and columns, so raising the version adds no columns to them.
		onCreate(db);
	}

	/** 记一条推送报警：设备 UID、内容、时间 */
	public synchronized long insertAlarmLogToDB(String did, String content, String createtime, String time2) {
		ContentValues values = new ContentValues();
		values.put("did", did);
		values.put("content", content);
		values.put("createtime", createtime);
		values.put("time2", time2);
		// Returns the new row id, or -1 if SQLite rejects the insert.
		return getWritableDatabase().insert(TABLE_ALARM_LOG, null, values);
	}

	/** 所有报警记录，新的在前（列 did、content、createtime） */
	public synchronized Cursor queryAllAlarmLog() {
		// Ordering by _id DESC puts the most recently inserted row first, whatever the createtime
		// text says.
		return getWritableDatabase().query(TABLE_ALARM_LOG, null, null, null, null, null, "_id DESC");
	}

	/** 某个设备的报警记录，新的在前 */
	public synchronized Cursor queryAllAlarmLog(String did) {
		return getWritableDatabase().query(TABLE_ALARM_LOG, null, "did = ?", new String[] { did }, null, null,
				"_id DESC");
	}

	/** 把设备 uid 加进分组 name */
	public synchronized long insertGroupToDB(String name, String uid) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("uid", uid);
		// Name/uid pairs are not checked for duplicates, so adding the same device to a group
		// twice creates two rows.
		return getWritableDatabase().insert(TABLE_GROUP, null, values);
	}

	/** 所有分组的所有设备（列 _id、name、uid） */
	public synchronized Cursor queryAllGroup() {
		return getWritableDatabase().query(TABLE_GROUP, new String[] { "_id", "name", "uid" }, null, null, null,
				null, "_id");
	}

	/** 分组 name 里的设备（列 _id、name、uid） */
	public synchronized Cursor queryAllGroupByName(String name) {
		return getWritableDatabase().query(TABLE_GROUP, new String[] { "_id", "name", "uid" }, "name = ?",
				new String[] { name }, null, null, "_id");
	}

	/** 删除分组 name */
	public synchronized int delGroup(String name) {
		// Removes every row with that name, which is the whole group, and returns how many rows
		// went (0 if none matched).
		return getWritableDatabase().delete(TABLE_GROUP, "name = ?", new String[] { name });
	}
}
