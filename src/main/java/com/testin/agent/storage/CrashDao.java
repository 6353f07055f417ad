/*
 * Keeps crash records in the crashtable of the TestinAgent.db SQLite database and limits how many
 * are kept. insertCrash adds rows, capping the count of tag 10 rows at the upload limit. saveCrash
 * merges a record into an existing tag 11 row with the same msg and et by bumping its ct counter,
 * then trims the oldest tag 11 row once the summed counters pass the store limit. Readers rebuild
 * CrashRecord objects through readRecord, and the increment methods raise max_upload_num and drop
 * rows whose count reaches the upload limit. Exceptions are reported to CrashHandler instead of
 * being thrown.
 */
package com.testin.agent.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.testin.agent.crash.CrashHandler;
import com.testin.agent.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class CrashDao {
	private Context context;
	/**
	 * Created once by openHelper and shared by every query, so all methods work on the same
	 * database file and schema version 14.
	 */
	private DatabaseHelper dbHelper = null;

	public CrashDao(Context context) {
		this.context = context;
		openHelper();
	}

	/**
	 * Builds the helper only while dbHelper is null, so repeated calls reuse it; the constructor
	 * calls it, so dbHelper is set before any query runs.
	 */
	public void openHelper() {
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(context, "TestinAgent.db", 14);
		}
	}

	/**
	 * Counts tag 10 rows, then inserts the record with whatever tag it carries. It returns true
	 * only when SQLite gives a row id other than -1, and any exception leaves it false. The check
	 * is an exact match: with a limit of 5 and 5 rows, one row is deleted before the insert, so
	 * the count stays at 5.
	 */
	public synchronized boolean insertCrash(CrashRecord record) {
		boolean result = false;
		SQLiteDatabase database = null;
		ContentValues values = null;
		Cursor cursor = null;
		try {
			database = dbHelper.getWritableDatabase();
			cursor = database.rawQuery(
					"SELECT * FROM crashtable where tag=10", null);
			// Positions the cursor on the first result row so column 0 of that row can be read
			// when the limit is reached.
			cursor.moveToFirst();
			int num = cursor.getCount();
			// At the limit, the first tag 10 row makes room for the new one
			if (num == AppConfig.getCrashUploadLimit(context))
				database.execSQL("Delete From crashtable where _id="
						+ cursor.getInt(0));
			values = toValues(record);
			long rowId = database.insert("crashtable", null, values);
			if (rowId != -1) {
				result = true;
			}
		} catch (Exception e) {
			CrashHandler.reportException(e);
		} finally {
			// Runs on both success and failure: clears the values, closes the database, then
			// closes the cursor.
			if (values != null) {
				values.clear();
			}

			if (database != null) {
				database.close();
			}

			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns true only when a new row is inserted. The update path for a duplicate msg and et
	 * leaves the result false even when the update succeeds.
	 */
	public synchronized boolean saveCrash(CrashRecord record) {
		boolean result = false;
		SQLiteDatabase database = null;
		ContentValues values = null;
		Cursor cursor = null;
		try {
			database = dbHelper.getWritableDatabase();
			String sql = "SELECT _id FROM crashtable where tag=11 and msg=? and et=?";
			cursor = database.rawQuery(sql, new String[] {
					String.valueOf(record.getMsg()), String.valueOf(record.getEt()) });
			// A matching crash only gets its counter and time updated
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Time is written from the record, and ct counts repeats: a crash saved three
				// times ends with ct=3 on a single row.
				database.execSQL("update crashtable set ct=ct+1 , time="
						+ record.getTime() + " where _id=" + cursor.getInt(0));
			} else {
				values = toValues(record);
				long rowId = database.insert("crashtable", null, values);
				if (rowId != -1) {
					result = true;
				}
			}
			// Trimming runs after both the update and insert paths, because either one raises the
			// summed ct.
			this.deleteOldest();
		} catch (Exception e) {
			CrashHandler.reportException(e);
		} finally {
			if (values != null) {
				values.clear();
			}

			if (database != null) {
				database.close();
			}

			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * Adds up ct over tag 11 rows, so merged duplicates count by their repeats rather than as one
	 * row. It returns 0 when the query throws.
	 */
	public synchronized int sumCrashCount() {
		int result = 0;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = dbHelper.getWritableDatabase();
			cursor = database.rawQuery("SELECT sum(ct) FROM crashtable where tag=11",  null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				result = cursor.getInt(cursor.getColumnIndex("sum(ct)"));
			}
		} catch (Exception e) {
			CrashHandler.reportException(e);
		} finally {
			if (database != null) {
				database.close();
			}

			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
    
	// Removes the oldest tag 11 crash once the summed count exceeds the configured limit
	private void deleteOldest(){
		// Removes only one row per call, the tag 11 row that sorts first by time. With a limit of
		// 10 and a sum of 13, deleting a row whose ct is 1 leaves 12, and the rest waits for later
		// saves.
		if(this.sumCrashCount() > AppConfig.getCrashStoreLimit(context)){
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			Cursor cursor = database.rawQuery("SELECT * FROM crashtable where tag=11 ORDER BY time ASC", null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				database.execSQL("Delete From crashtable where _id="
						+ cursor.getInt(0));
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns only tag 11 rows as CrashRecord objects. The list is empty when there are none or
	 * the query fails.
	 */
	public synchronized List getCrashes() {
		List records = new ArrayList();
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = dbHelper.getWritableDatabase();
			cursor = database.rawQuery(
					"SELECT * FROM crashtable where tag=11", null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					CrashRecord record = readRecord(cursor);
					records.add(record);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			CrashHandler.reportException(e);
		} finally {
			if (database != null) {
				database.close();
			}

			if (cursor != null) {
				cursor.close();
			}
		}
		return records;
	}
	
	/**
	 * Same mapping as getCrashes but over every tag, read through the readable database.
	 */
	public synchronized List getAllCrashes() {
		List records = new ArrayList();
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = dbHelper.getReadableDatabase();
			cursor = database.rawQuery("SELECT * FROM crashtable",  null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					CrashRecord record = readRecord(cursor);
					records.add(record);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			CrashHandler.reportException(e);
		} finally {
			if (database != null) {
				database.close();
			}

			if (cursor != null) {
				cursor.close();
			}
		}
		return records;
	}

	/**
	 * Looks up each column by name, so the order of columns in the table does not matter. The
	 * cursor must already be on a row.
	 */
	private CrashRecord readRecord(Cursor cursor) {
		CrashRecord record = new CrashRecord();
		record.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		record.setType(cursor.getString(cursor.getColumnIndex("type")));
		record.setTime(cursor.getString(cursor.getColumnIndex("time")));
		record.setTag(cursor.getString(cursor.getColumnIndex("tag")));
		record.setDei(cursor.getString(cursor.getColumnIndex("dei")));
		record.setPro(cursor.getString(cursor.getColumnIndex("pro")));
		record.setMach(cursor.getString(cursor.getColumnIndex("mach")));
		record.setOti(cursor.getString(cursor.getColumnIndex("oti")));
		record.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
		record.setNwt(cursor.getString(cursor.getColumnIndex("nwt")));
		record.setAct(cursor.getString(cursor.getColumnIndex("act")));
		record.setEt(cursor.getString(cursor.getColumnIndex("et")));
		record.setLog(cursor.getString(cursor.getColumnIndex("log")));
		record.setCsc(cursor.getString(cursor.getColumnIndex("csc")));
		record.setCpun(cursor.getString(cursor.getColumnIndex("cpun")));
		record.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
		record.setCrashedNum(cursor.getInt(cursor.getColumnIndex("crashed_num")));
		record.setMaxUploadNum(cursor.getInt(cursor.getColumnIndex("max_upload_num")));
		record.setCt(cursor.getInt(cursor.getColumnIndex("ct")));
		return record;
	}
	
	/**
	 * Leaves out _id so SQLite assigns it, and always starts ct at 1 whatever the record holds,
	 * because saveCrash counts repeats from there.
	 */
	private ContentValues toValues(CrashRecord record) {
		ContentValues values = new ContentValues();
		values.put("type", record.getType());
		values.put("time", record.getTime());
		values.put("tag", record.getTag());
		values.put("dei", record.getDei());
		values.put("pro", record.getPro());
		values.put("mach", record.getMach());
		values.put("oti", record.getOti());
		values.put("msg", record.getMsg());
		values.put("nwt", record.getNwt());
		values.put("act", record.getAct());
		values.put("et", record.getEt());
		values.put("log", record.getLog());
		values.put("csc", record.getCsc());
		values.put("cpun", record.getCpun());
		values.put("uuid", record.getUuid());
		values.put("crashed_num", record.getCrashedNum());
		values.put("max_upload_num", record.getMaxUploadNum());
		values.put("ct", 1);
		return values;
	}
	
	/**
	 * Besides deleting every row, resets the crashtable entry in sqlite_sequence so new _id values
	 * start again from 1.
	 */
	public synchronized void clearAll() {
		try {
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			database.execSQL("delete from crashtable;");
			database.execSQL("update sqlite_sequence set seq=0 where name='crashtable';");
		} catch (Exception e) {
			CrashHandler.reportException(e);
		}
	}

	/**
	 * Deletes only tag 11 rows; rows with other tags stay.
	 */
	public synchronized void deleteCrashes() {
		SQLiteDatabase database = null;
		try {
			database = dbHelper.getReadableDatabase();
			database.execSQL("DELETE FROM crashtable where tag=11");
		} catch (Exception e) {
			CrashHandler.reportException(e);
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}
	
	/**
	 * Increments before deleting, so a row reaching the limit on this call is removed now. With a
	 * limit of 3, a tag 11 row at 2 becomes 3 and is deleted. The delete applies to rows of any
	 * tag.
	 */
	public synchronized void incrementUploadCount() {
		SQLiteDatabase database = null;
		try {
			database = dbHelper.getReadableDatabase();
			database.execSQL("UPDATE crashtable set max_upload_num=max_upload_num+1 where tag=11");
			database.execSQL("DELETE FROM crashtable where max_upload_num>="+AppConfig.getCrashUploadLimit(context));
		} catch (Exception e) {
			CrashHandler.reportException(e);
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * Same as incrementUploadCount, but raises the counter on every row regardless of tag.
	 */
	public synchronized void incrementAllUploadCount() {
		SQLiteDatabase database = null;
		try {
			database = dbHelper.getReadableDatabase();
			database.execSQL("UPDATE crashtable set max_upload_num=max_upload_num+1");
			database.execSQL("DELETE FROM crashtable where max_upload_num>="+AppConfig.getCrashUploadLimit(context));
		} catch (Exception e) {
			CrashHandler.reportException(e);
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}
}
