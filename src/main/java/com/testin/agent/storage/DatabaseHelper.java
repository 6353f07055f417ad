package com.testin.agent.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The agent's database: crashtable (stored crashes and exceptions, see CrashRecord) and starttable (start records
 * waiting for upload). A new version drops both and starts empty.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS crashtable (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, time INTEGER, "
				+ "tag INTEGER, dei TEXT, pro TEXT, mach TEXT, oti TEXT, msg TEXT, nwt TEXT, act TEXT, et TEXT, log TEXT, "
				+ "csc TEXT, cpun TEXT, uuid TEXT, crashed_num INTEGER DEFAULT 0, max_upload_num INTEGER DEFAULT 0, "
				+ "ct INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE IF NOT EXISTS starttable (_id INTEGER PRIMARY KEY AUTOINCREMENT, post TEXT, "
				+ "max_upload_num INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS crashtable");
		db.execSQL("DROP TABLE IF EXISTS starttable");
		onCreate(db);
	}
}
