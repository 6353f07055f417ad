/*
 * Keeps a bounded set of start report strings in the starttable of TestinAgent.db, storing each
 * text in the post column next to a max_upload_num counter. saveStartRecord appends rows while
 * capping the table at 50. getLatestStart and getAllStarts wrap stored text in ReportPayload
 * objects typed register. The increment methods count upload attempts and purge rows whose counter
 * reaches the start upload limit. deleteStartRecord and incrementStartUpload take an explicit _id,
 * or -1 for the row with the largest _id.
 */
package com.testin.agent.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.testin.agent.crash.CrashHandler;
import com.testin.agent.model.ReportPayload;
import com.testin.agent.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class StartDao {
	private Context context;
	/**
	 * Created once by openHelper and shared by all queries, on the same file and schema version 14
	 * that CrashDao uses.
	 */
	private DatabaseHelper dbHelper = null;

	public StartDao(Context context) {
		this.context = context;
		openHelper();
	}

	public synchronized void openHelper() {
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(context, "TestinAgent.db", 14);
		}
	}

	/**
	 * The insert's row id is not checked, so this returns true whenever no exception occurs. New
	 * rows start with max_upload_num 0. At exactly 50 rows, the row at column 0 of the first
	 * result is deleted before inserting, so the count stays at 50.
	 */
	public synchronized boolean saveStartRecord(String record) {
		boolean result = false;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		ContentValues values = null;
		try {
			database = dbHelper.getWritableDatabase();
			cursor = database.rawQuery("SELECT * FROM starttable", null);
			cursor.moveToFirst();
			int num = cursor.getCount();
			// Keeps at most 50 rows by dropping the first one
			if (num == 50)
				database.execSQL("Delete From starttable where _id="
						+ cursor.getInt(0));
			values = new ContentValues();
			values.put("post", record);
			values.put("max_upload_num", 0);
			database.insert("starttable", null, values);
			result = true;
		} catch (Exception e) {
			CrashHandler.reportException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (values != null) {
				values.clear();
			}

			if (database != null) {
				database.close();
			}
		}
		return result;
	}

	public synchronized void deleteStartRecord(int id) {
		SQLiteDatabase database = null;
		try {
			database = dbHelper.getWritableDatabase();
			String deleteSelect = "Delete From starttable where _id";
			// -1 stands for the newest row
			if (id == -1) {
				deleteSelect = deleteSelect
						+ "=(select max(_id) from starttable)";
			} else {
				deleteSelect = deleteSelect + "=" + id;
			}
			// The id is concatenated into the SQL, so any int other than -1 targets that exact
			// _id; an id with no row deletes nothing.
			database.execSQL(deleteSelect);
		} catch (Exception e) {
			CrashHandler.reportException(e);
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * Increments first and then purges, so the targeted row can be removed in this same call. With
	 * a limit of 2, a row at 1 becomes 2 and is deleted, along with any other row at or above 2.
	 */
	public synchronized void incrementStartUpload(int id) {
		SQLiteDatabase database = null;
		try {
			database = dbHelper.getReadableDatabase();
			String updateSql = "update starttable set max_upload_num=max_upload_num+1 where _id";
			if (id == -1) {
				updateSql = updateSql + "=(select max(_id) from starttable)";
			} else {
				updateSql = updateSql + "=" + id;
			}
			database.execSQL(updateSql);
			database.execSQL("Delete From starttable where max_upload_num>="+AppConfig.getStartUploadLimit(context));
		} catch (Exception e) {
			CrashHandler.reportException(e);
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * Takes the last row of an unordered select and uses column 1 as the payload text. It returns
	 * null when the table is empty or the query fails.
	 */
	public synchronized ReportPayload getLatestStart() {
		ReportPayload payload = null;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = dbHelper.getReadableDatabase();
			cursor = database.rawQuery("SELECT * FROM starttable", null);
			if (cursor.getCount() > 0) {
				cursor.moveToLast();
				payload = new ReportPayload();
				payload.setType("register");
				payload.setContent(cursor.getString(1));
			}
		} catch (Exception e) {
			CrashHandler.reportException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (database != null) {
				database.close();
			}
		}
		return payload;
	}

	/**
	 * Wraps every row's column 1 text as a register payload. The list is empty when there are no
	 * rows or the query fails.
	 */
	public synchronized List getAllStarts() {
		List starts = new ArrayList();
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = dbHelper.getReadableDatabase();
			cursor = database.rawQuery("SELECT * FROM starttable",
					null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					ReportPayload payload = new ReportPayload();
					payload.setType("register");
					payload.setContent(cursor.getString(1));
					starts.add(payload);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			CrashHandler.reportException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			if (database != null) {
				database.close();
			}
		}
		return starts;
	}

	/**
	 * Besides deleting all rows, resets the starttable entry in sqlite_sequence so new _id values
	 * start again from 1.
	 */
	public synchronized void clearStarts() {
		try {
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			database.execSQL("delete from starttable;");
			database.execSQL("update sqlite_sequence set seq=0 where name='starttable';");
		} catch (Exception e) {
			CrashHandler.reportException(e);
		}
	}

	/**
	 * Raises the counter on every row, then deletes all rows that reached the start upload limit.
	 */
	public synchronized void incrementAllStartUpload() {
		SQLiteDatabase database = null;
		try {
			database = dbHelper.getReadableDatabase();
			database.execSQL("update starttable set max_upload_num=max_upload_num+1");
			database.execSQL("delete From starttable where max_upload_num>="+AppConfig.getStartUploadLimit(context));
		} catch (Exception e) {
			CrashHandler.reportException(e);
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}
}
