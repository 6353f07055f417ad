/*
 * Robolectric tests of the app's SQLite layer. They cover DatabaseManager's device, snapshot and
 * search history tables and DataBaseHelper's alarm log and group tables, checking each by reading
 * raw columns back. setUp clears the DataBaseHelper singleton so that each test's helper is built
 * on that test's application. Device rows are read through queryDevice, and the asserted column
 * indexes depend on its fixed column order.
 */
package com.sylato.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	private static final String UID = "VBAA-000123-ABCDE";
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// the singleton outlives a test's application: start each test with a fresh one
		Field instance = DataBaseHelper.class.getDeclaredField("mDataBaseHelper");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * The column order fixes the indexes the tests use: 0 _id, 1 dev_nickName, 2 dev_uid, 5
	 * view_acc, 6 view_pwd, 7 event_notification, 11 camera_public, 13 maxChannel, 14
	 * fgSupportApMode, 15 onePageShowNvrSum, 16 is_nvrhost, 17 putmode, 18 vrmode. The orderBy
	 * text _id LIMIT 50 sorts by _id and returns at most 50 rows.
	 */
	private Cursor queryDevice(SQLiteDatabase db) {
		return db.query("device", new String[] { "_id", "dev_nickName", "dev_uid", "dev_name", "dev_pwd", "view_acc",
				"view_pwd", "event_notification", "camera_channel", "snapshot", "ask_format_sdcard", "camera_public",
				"is_harassment", "maxChannel", "fgSupportApMode", "onePageShowNvrSum", "is_nvrhost", "putmode",
				"vrmode", "capability100", "capability106" }, null, null, null, null, "_id LIMIT 50");
	}

	@Test
	public void addedDeviceIsReadBackWithItsSettings() {
		DatabaseManager manager = new DatabaseManager(context);
		// The reads below map the arguments. admin and pwd123 land in view_acc and view_pwd, and 3
		// in event_notification. Then 8, 1, 4, 1, 2 and 1 land in maxChannel, fgSupportApMode,
		// onePageShowNvrSum, is_nvrhost, putmode and vrmode. camera_public stays 0.
		long dbId = manager.addDevice("Door", UID, "", "", "admin", "pwd123", 3, 0, 0, 8, 1, 4, 1, 2, 1);

		SQLiteDatabase db = manager.getReadableDatabase();
		Cursor cursor = queryDevice(db);
		assertTrue(cursor.moveToNext());
		assertEquals(dbId, cursor.getLong(0));
		assertEquals("Door", cursor.getString(1));
		assertEquals(UID, cursor.getString(2));
		assertEquals("admin", cursor.getString(5));
		assertEquals("pwd123", cursor.getString(6));
		assertEquals(3, cursor.getInt(7));
		assertEquals(0, cursor.getInt(11));
		assertEquals(8, cursor.getInt(13));
		assertEquals(1, cursor.getInt(14));
		assertEquals(4, cursor.getInt(15));
		assertEquals(1, cursor.getInt(16));
		assertEquals(2, cursor.getInt(17));
		assertEquals(1, cursor.getInt(18));
		assertFalse(cursor.moveToNext());
		cursor.close();
		db.close();
	}

	@Test
	public void deviceAddedFromShareCodeIsPublic() {
		DatabaseManager manager = new DatabaseManager(context);
		// The overload with a sixteenth argument of 1 stores camera_public 1, and putmode keeps
		// the -1 passed.
		manager.addDevice("Shared", UID, "", "", "guest", "key", 3, 0, 0, 0, 0, 4, 1, -1, 0, 1);

		Cursor cursor = queryDevice(manager.getReadableDatabase());
		assertTrue(cursor.moveToNext());
		assertEquals(1, cursor.getInt(11));
		assertEquals(-1, cursor.getInt(17));
		cursor.close();
		manager.close();
	}

	@Test
	public void updateByDbIdChangesNameAndLogin() {
		DatabaseManager manager = new DatabaseManager(context);
		long dbId = manager.addDevice("Old", UID, "", "", "admin", "pwd123", 3, 0, 0, 0, 0, 4, 0, 0, 0);
		manager.addDevice("Other", "OTHER-UID", "", "", "admin", "x", 3, 0, 0, 0, 0, 4, 0, 0, 0);

		// Only the row with dbId changes: notification 1, channel 2, and the true flag reads back
		// as camera_public 1. The OTHER-UID row keeps its name.
		manager.updateDeviceInfoByDBID(dbId, UID, "New", "", "", "admin", "newpwd", 1, 2, true);

		Cursor cursor = manager.getReadableDatabase().query("device",
				new String[] { "dev_nickName", "view_pwd", "event_notification", "camera_channel", "camera_public" },
				"_id = ?", new String[] { String.valueOf(dbId) }, null, null, null);
		assertTrue(cursor.moveToNext());
		assertEquals("New", cursor.getString(0));
		assertEquals("newpwd", cursor.getString(1));
		assertEquals(1, cursor.getInt(2));
		assertEquals(2, cursor.getInt(3));
		assertEquals(1, cursor.getInt(4));
		cursor.close();
		Cursor other = manager.getReadableDatabase().query("device", new String[] { "dev_nickName" }, "dev_uid = ?",
				new String[] { "OTHER-UID" }, null, null, null);
		assertTrue(other.moveToNext());
		assertEquals("Other", other.getString(0));
		other.close();
		manager.close();
	}

	@Test
	public void removeByUidDeletesDeviceAndSnapshots() {
		DatabaseManager manager = new DatabaseManager(context);
		manager.addDevice("Door", UID, "", "", "admin", "pwd123", 3, 0, 0, 0, 0, 4, 0, 0, 0);
		manager.addDevice("Keep", "OTHER-UID", "", "", "admin", "x", 3, 0, 0, 0, 0, 4, 0, 0, 0);
		SQLiteDatabase db = manager.getWritableDatabase();
		// A snapshot row is inserted with raw SQL so that the removal has something to delete.
		db.execSQL("INSERT INTO snapshot (dev_uid, file_path, time) VALUES ('" + UID + "', '/tmp/a.jpg', 1)");

		// removeDeviceByUID returns the number of rows removed, here one, leaving only OTHER-UID.
		assertEquals(1, manager.removeDeviceByUID(UID));
		manager.removeSnapshotByUID(UID);

		db = manager.getReadableDatabase();
		Cursor devices = db.query("device", new String[] { "dev_uid" }, null, null, null, null, null);
		assertEquals(1, devices.getCount());
		devices.moveToFirst();
		assertEquals("OTHER-UID", devices.getString(0));
		devices.close();
		Cursor snapshots = db.query("snapshot", new String[] { "_id", "dev_uid", "file_path", "time" }, "dev_uid = ?",
				new String[] { UID }, null, null, "_id LIMIT 4");
		assertEquals(0, snapshots.getCount());
		snapshots.close();
		db.close();
	}

	@Test
	public void searchHistoryIsListed() {
		DatabaseManager manager = new DatabaseManager(context);
		// The entry has event type 3 and zero start and stop times; only the uid and the type are
		// read back.
		manager.addSearchHistory(UID, 3, 0L, 0L);

		Cursor cursor = manager.getReadableDatabase().query("search_history", new String[] { "_id", "dev_uid",
				"search_event_type", "search_start_time", "search_stop_time" }, null, null, null, null, "_id LIMIT 1000");
		assertTrue(cursor.moveToNext());
		assertEquals(UID, cursor.getString(1));
		assertEquals(3, cursor.getInt(2));
		cursor.close();
		manager.close();
	}

	@Test
	public void alarmLogIsReadAfterTheHelperWasClosed() {
		// Inserts still work after close: the second and third rows are added on the closed
		// helper. The query for UID returns its two rows with the 12:00 doorbell row first. The
		// unfiltered query, run after another close, returns all three rows.
		DataBaseHelper helper = DataBaseHelper.getInstance(context);
		helper.insertAlarmLogToDB(UID, "motion", "2024-01-01   10:00:00", "2024-01-01   10:00:00");
		helper.close();
		helper.insertAlarmLogToDB("OTHER-UID", "sound", "2024-01-01   11:00:00", "2024-01-01   11:00:00");
		helper.insertAlarmLogToDB(UID, "doorbell", "2024-01-01   12:00:00", "2024-01-01   12:00:00");
		helper.close();

		Cursor cursor = DataBaseHelper.getInstance(context).queryAllAlarmLog(UID);
		assertEquals(2, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("doorbell", cursor.getString(cursor.getColumnIndex("content")));
		assertEquals("2024-01-01   12:00:00", cursor.getString(cursor.getColumnIndex("createtime")));
		assertEquals(UID, cursor.getString(cursor.getColumnIndex("did")));
		cursor.close();
		helper.close();

		Cursor all = helper.queryAllAlarmLog();
		assertEquals(3, all.getCount());
		all.close();
		helper.close();
	}

	@Test
	public void groupsAreReplacedByName() {
		// The helper gets two Home rows under different uids and one Shop row; the name is column
		// 1 and the uid column 2. delGroup removes both Home rows and leaves only Shop, and
		// queries still work after close.
		DataBaseHelper helper = DataBaseHelper.getInstance(context);
		helper.insertGroupToDB("Home", UID);
		helper.insertGroupToDB("Home", "OTHER-UID");
		helper.insertGroupToDB("Shop", "SHOP-UID");
		helper.close();

		Cursor home = helper.queryAllGroupByName("Home");
		assertEquals(2, home.getCount());
		home.moveToFirst();
		assertEquals("Home", home.getString(1));
		assertEquals(UID, home.getString(2));
		home.close();

		helper.delGroup("Home");
		helper.close();
		Cursor all = helper.queryAllGroup();
		assertEquals(1, all.getCount());
		all.moveToFirst();
		assertEquals("Shop", all.getString(1));
		assertEquals("SHOP-UID", all.getString(2));
		all.close();
	}
}
