package com.calmedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sylato.IOTC.StandInDevices;
import com.sylato.LiveViewIPCActivity;
import com.sylato.MainActivity;
import com.sylato.UbiaApplication;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.NetworkTraffic;
import com.sylato.db.DataBaseHelper;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.manager.NotificationTagManager;
import com.sylato.util.PreferenceUtil;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.velbevo.AlarmPushManagementActivity;
import com.velbevo.DataTrafficMaxTipActivity;
import com.velbevo.DoorBellLiveActivity;
import com.velbevo.NetWorkTrafficManangerActivity;
import com.wise.brasalix.R;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageHelper;
import com.xiaomi.push.service.XMPushService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

/**
 * Alarm push: a message from the (stand-in) push server reaches DemoMessageReceiver and, through
 * MessageDealReceiver, the alarm log and a notification or the doorbell call screen; quiet hours; the mobile
 * data cap tip.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmPushTest {
	static final String PASSWORD = "admin";
	/**
	 * JUnit makes a new instance per test, so the field initializers below run once per test; the
	 * first test gets SYLTPUSH00CAMERAAAA and SYLTPUSH00DOORBELLAA, the next 01, and so on.
	 */
	private static int sNext = 0;
	/* stand-in devices of their own for each test: the device list of an earlier test goes on reconnecting */
	private final String CAMERA = String.format("SYLTPUSH%02dCAMERAAAA", sNext);
	/**
	 * Only this initializer increments, so both devices of one test share the number.
	 */
	private final String DOORBELL = String.format("SYLTPUSH%02dDOORBELLAA", sNext++);

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// a new process for each test: the app's singletons start again with this application
		reset(PreferenceUtil.class, "mPreferenceUtil");
		reset(NotificationTagManager.class, "mManager");
		reset(DataBaseHelper.class, "mDataBaseHelper");
		reset(MessageDealReceiver.class, "instance");
		Field top = UbiaApplication.class.getDeclaredField("topActivityName");
		top.setAccessible(true);
		top.set(null, "");
		PreferenceUtil.getInstance().init(app);
		NotificationTagManager.getInstance().init(app);
		MessageDealReceiver.lastAlarmTime = 0L;
		MessageDealReceiver.lastNotifyTime = 0L;
		MessageDealReceiver.lastMessageUid = "";
		MessageDealReceiver.lastEvent = 0;
		MainCameraFragment.DeviceList.clear();
		MainCameraFragment.mCameraLoaded = false;
		MainCameraFragment.mainCameraFragment = null;
		// Restored from resources because one test switches it to "28".
		UbiaApplication.versionNameSub = app.getString(R.string.version_name_sub);
		UbiaApplication.fromReceiver = false;
		UbiaApplication.messageUID = "";
		StandInDevices.reset();
		StandInDevices.add(CAMERA, "camera", PASSWORD);
		StandInDevices.add(DOORBELL, "doorbell", PASSWORD);
		// The traffic counters go back to off and zero, because dataCapShowsItsTipWhenCrossed
		// changes them.
		NetworkTraffic.isMonitoring = false;
		NetworkTraffic.isSuspendMonitoring = false;
		NetworkTraffic.DownloadTraffic = 0.0;
	}

	@After
	public void tearDown() {
		// Frees both channels so connections do not run on after the test.
		CPPPPIPCChannelManagement.getInstance().Free(CAMERA);
		CPPPPIPCChannelManagement.getInstance().Free(DOORBELL);
	}

	private static void reset(Class<?> c, String field) throws Exception {
		// getDeclaredField finds only fields declared on that class itself; setting null clears
		// the static field for the next getInstance.
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/* ------------------------------------------------------------------ helpers */

	/**
	 * The device as the add-device screens leave it (in the database, its push tag set), then the app's device
	 * list, which signs in to it and learns its kind.
	 */
	private ActivityController<MainActivity> addDevice(String nickName, final String uid) throws Exception {
		new DatabaseManager(app).addDevice(nickName, uid, "", "", "admin", PASSWORD, 3, 0, 0, 0, 0, 4, 1, 0, 0);
		NotificationTagManager.getInstance().addTag(uid);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Polls in real time, idling the main looper every 50 ms, until the login flag and a
		// non-empty device mode string are both set, or until 10 s pass; after a timeout only the
		// login flag is asserted.
		long end = System.currentTimeMillis() + 10000;
		while (!(PreferenceUtil.getInstance().getBoolean("IS_LOGIN_SUCCESS" + uid)
				&& PreferenceUtil.getInstance().getString("DEVICE_MODE_STR" + uid).length() > 0)
				&& System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("signed in to " + uid, PreferenceUtil.getInstance().getBoolean("IS_LOGIN_SUCCESS" + uid));
		// Drops activities started during sign-in so later checks see only what the push started.
		shadowOf(app).clearNextStartedActivities();
		return main;
	}

	private static String content(int type) {
		// The JSON is built by hand, with time_utc set to the current second.
		return "{\"type\":" + type + ",\"time_utc\":" + System.currentTimeMillis() / 1000 + "}";
	}

	/** A pass-through message for the device's account, as the push server sends it to the push service. */
	private void pushFromServer(String uid, String title, int type) {
		Intent deliver = new Intent(XMPushService.ACTION_DELIVER);
		deliver.putExtra(XMPushService.EXTRA_USER_ACCOUNT, uid);
		deliver.putExtra(XMPushService.EXTRA_TITLE, title);
		deliver.putExtra(XMPushService.EXTRA_DESCRIPTION, title);
		deliver.putExtra(XMPushService.EXTRA_CONTENT, content(type));
		deliver.putExtra(XMPushService.EXTRA_PASS_THROUGH, true);
		// Creates the push service and runs one start command with the deliver intent; idling the
		// looper then runs the work it posted.
		Robolectric.buildService(XMPushService.class, deliver).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The same message handed straight to DemoMessageReceiver by the push SDK. */
	private void pushToReceiver(String uid, String title, int type) {
		// A random id each call keeps repeated messages distinct.
		MiPushMessage message = new MiPushMessage(UUID.randomUUID().toString(), uid, title, title, content(type),
				true);
		app.sendBroadcast(PushMessageHelper.messageIntent(app, PushMessageHelper.ACTION_RECEIVE_MESSAGE, message));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int alarmLogRows(String uid, String content) {
		Cursor cursor = DataBaseHelper.getInstance(app).queryAllAlarmLog(uid);
		int rows = 0;
		while (cursor.moveToNext()) {
			// Every row for the device must carry the expected content, so a stray row with other
			// text fails the test.
			assertEquals(content, cursor.getString(cursor.getColumnIndex("content")));
			rows++;
		}
		cursor.close();
		return rows;
	}

	private List<Notification> notifications() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications();
	}

	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** The next started activity of that class (others started on the way are skipped). */
	private Intent nextStarted(Class<?> activity) {
		// Intents of other classes are taken off the queue and lost, so later calls cannot see
		// them.
		Intent intent;
		while ((intent = nextStarted()) != null) {
			if (intent.getComponent() != null && activity.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		return null;
	}

	/* ------------------------------------------------------------------ camera: notification + log */

	@Test
	public void cameraAlarmFromPushServerGivesNotificationAndLogRow() throws Exception {
		addDevice("Garden", CAMERA);
		// addTag must have turned the UID into a push account before any message is sent.
		assertTrue("the device's tag reached the push client", MiPushClient.getAllUserAccount(app).contains(CAMERA));

		pushFromServer(CAMERA, "Garden motion", 44);

		assertEquals(1, alarmLogRows(CAMERA, "Garden motion"));
		List<Notification> list = notifications();
		assertEquals(1, list.size());
		Notification n = list.get(0);
		// The expected title includes the leading space.
		assertEquals(" Garden motion", n.extras.getString(Notification.EXTRA_TITLE));
		// tap -> MainActivity, which opens the live view of this device
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(CAMERA, tap.getStringExtra("dev_uid"));
		assertTrue(tap.getBooleanExtra("NotificationManager", false));
		// For a camera the started-activity queue stays empty.
		assertNull("no call screen for a camera", nextStarted());

		// Launching MainActivity with the notification's saved intent stands in for the tap.
		Robolectric.buildActivity(MainActivity.class, tap).setup();
		Intent live = nextStarted(LiveViewIPCActivity.class);
		assertNotNull("the tap opens the live view", live);
		assertEquals(CAMERA, live.getStringExtra("dev_uid"));
	}

	@Test
	public void removedDeviceGetsNoMorePushAndCanBeAddedAgain() throws Exception {
		addDevice("Garden", CAMERA);
		NotificationTagManager.getInstance().removeTag(CAMERA);
		// After removeTag, a message for this account leaves no log row; adding the tag again
		// restores delivery.
		assertFalse(MiPushClient.getAllUserAccount(app).contains(CAMERA));
		pushFromServer(CAMERA, "Garden motion", 44);
		assertEquals(0, alarmLogRows(CAMERA, "Garden motion"));

		NotificationTagManager.getInstance().addTag(CAMERA);
		assertTrue(MiPushClient.getAllUserAccount(app).contains(CAMERA));
		pushFromServer(CAMERA, "Garden motion", 44);
		assertEquals(1, alarmLogRows(CAMERA, "Garden motion"));
	}

	/* ------------------------------------------------------------------ doorbell: call screen */

	@Test
	public void doorbellRingOpensCallScreenThatAnswersIntoLiveView() throws Exception {
		addDevice("Front door", DOORBELL);
		// the doorbell's alarm setting: ring as a call
		PreferenceUtil.getInstance().putInt("MESSAGETYPE_CHECK" + DOORBELL, 2);

		pushFromServer(DOORBELL, "Front door", 50);

		assertEquals(1, alarmLogRows(DOORBELL, "Front door"));
		Intent call = nextStarted();
		assertNotNull(call);
		assertEquals(PhoneMessageActivity.class.getName(), call.getComponent().getClassName());
		AlarmMessage2 message = (AlarmMessage2) call.getSerializableExtra("alarmMessage");
		assertEquals(DOORBELL, message.getAlarmID());
		// This test leaves FRONT_GROUND_ACTIVITY alone, unlike the background test below, which
		// sets it false.
		assertTrue(message.isFrontGround());
		assertTrue("no notification for a call", notifications().isEmpty());

		PhoneMessageActivity screen = Robolectric.buildActivity(PhoneMessageActivity.class, call).setup().get();
		assertEquals("Front door", ((TextView) screen.findViewById(R.id.phone_device_name_tv)).getText().toString());
		screen.findViewById(R.id.phone_answer_ll).performClick();
		Intent live = nextStarted();
		assertEquals(LiveViewIPCActivity.class.getName(), live.getComponent().getClassName());
		assertEquals(DOORBELL, live.getStringExtra("dev_uid"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void doorbellRingInBackgroundGoesThroughMainActivity() throws Exception {
		addDevice("Front door", DOORBELL);
		PreferenceUtil.getInstance().putInt("MESSAGETYPE_CHECK" + DOORBELL, 2);
		// With the app marked as in the background, the ring is routed through MainActivity and
		// the receiver flags are set.
		PreferenceUtil.getInstance().putBoolean("FRONT_GROUND_ACTIVITY", false);

		pushFromServer(DOORBELL, "Front door", 50);

		Intent main = nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(DOORBELL, ((AlarmMessage2) main.getSerializableExtra("alarmMessage")).getAlarmID());
		assertTrue(UbiaApplication.fromReceiver);
		assertEquals(DOORBELL, UbiaApplication.messageUID);
	}

	@Test
	public void afterARingTheDoorbellsRowStillOpensTheDoorbellScreen() throws Exception {
		MainActivity main = addDevice("Front door", DOORBELL).get();
		pushFromServer(DOORBELL, "Front door", 50);

		ListView list = (ListView) main.findViewById(R.id.main_camera_list);
		int position = 0;
		while (!DOORBELL.equals(((DeviceInfo) list.getAdapter().getItem(position)).UID)) {
			position++;
		}
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		assertNotNull("the row opens the doorbell screen", nextStarted(DoorBellLiveActivity.class));
	}

	@Test
	public void hangUpTellsMainActivityToGoBack() throws Exception {
		addDevice("Front door", DOORBELL);
		// The call screen is opened directly with a built message; no push is sent.
		AlarmMessage2 message = new AlarmMessage2("", DOORBELL, "");
		Intent call = new Intent(app, PhoneMessageActivity.class).putExtra("alarmMessage", message);
		PhoneMessageActivity screen = Robolectric.buildActivity(PhoneMessageActivity.class, call).setup().get();

		screen.findViewById(R.id.phone_hangup_ll).performClick();

		boolean sent = false;
		// Scans every broadcast sent for the cancel action.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			sent |= "android.intent.phone.cancel".equals(i.getAction());
		}
		assertTrue(sent);
		assertTrue(screen.isFinishing());
		assertNull("hang-up opens nothing", nextStarted());
	}

	/* ------------------------------------------------------------------ quiet hours */

	@Test
	public void doorbellQuietHoursShowNothingButLogTheRow() throws Exception {
		addDevice("Front door", DOORBELL);
		PreferenceUtil.getInstance().putInt("MESSAGETYPE_CHECK" + DOORBELL, 2);
		// the doorbell's do-not-disturb, all day
		PreferenceUtil.getInstance().putBoolean("IS_NODISTRUB_CHECKED" + DOORBELL, true);
		// The window spans the day from 00:00 to 23:59 for this doorbell only; the keys carry its
		// UID.
		PreferenceUtil.getInstance().putString("IS_DONT_DISTURE_START_TIME" + DOORBELL, "00:00");
		PreferenceUtil.getInstance().putString("IS_DONT_DISTURE_END_TIME" + DOORBELL, "23:59");

		pushFromServer(DOORBELL, "Front door", 50);

		assertEquals(1, alarmLogRows(DOORBELL, "Front door"));
		assertNull(nextStarted());
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void appQuietHoursFromAlarmPushSettingsShowNothingButLogTheRow() throws Exception {
		// a brand with the left-pane alarm push switch
		UbiaApplication.versionNameSub = "28";
		addDevice("Garden", CAMERA);
		AlarmPushManagementActivity settings = Robolectric.buildActivity(AlarmPushManagementActivity.class).setup()
				.get();
		// This key has no UID, so the switch covers the whole app; clicking the row again turns it
		// back off.
		settings.findViewById(R.id.dont_disturb_rl).performClick();
		assertTrue(PreferenceUtil.getInstance().getBoolean("IS_NODISTRUB_CHECKED"));
		assertEquals(android.view.View.VISIBLE, settings.findViewById(R.id.dont_disture_starttime_rlayout)
				.getVisibility());

		// This goes straight to the receiver, skipping the push service.
		pushToReceiver(CAMERA, "Garden motion", 44);

		assertEquals(1, alarmLogRows(CAMERA, "Garden motion"));
		assertTrue(notifications().isEmpty());

		// off again: the next alarm is shown
		settings.findViewById(R.id.dont_disturb_rl).performClick();
		// The second message uses another type but the same content, so two rows total and one
		// notification are expected.
		pushToReceiver(CAMERA, "Garden motion", 4);
		assertEquals(2, alarmLogRows(CAMERA, "Garden motion"));
		assertEquals(1, notifications().size());
	}

	/* ------------------------------------------------------------------ alarm logs */

	@Test
	public void alarmLogScreensListTheLoggedAlarms() throws Exception {
		addDevice("Garden", CAMERA);
		pushFromServer(CAMERA, "Garden motion", 44);

		com.sylato.NotifyDBLogActivity all = Robolectric.buildActivity(com.sylato.NotifyDBLogActivity.class).setup()
				.get();
		android.widget.ListView list = (android.widget.ListView) all.findViewById(R.id.push_management_msg_lv);
		assertEquals(1, list.getAdapter().getCount());

		// The per-device log screen is given the UID through the "uid" extra.
		Intent one = new Intent(app, com.sylato.AllKindsOfLogActivity.class).putExtra("uid", CAMERA);
		com.sylato.AllKindsOfLogActivity log = Robolectric.buildActivity(com.sylato.AllKindsOfLogActivity.class, one)
				.setup().get();
		list = (android.widget.ListView) log.findViewById(R.id.push_management_msg_lv);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(android.view.View.VISIBLE, list.getVisibility());
	}

	/* ------------------------------------------------------------------ mobile data cap */

	@Test
	public void dataCapShowsItsTipWhenCrossed() throws Exception {
		// Monitoring is switched on before the device is added, so the live frames are counted.
		NetWorkTrafficManangerActivity settings = Robolectric.buildActivity(NetWorkTrafficManangerActivity.class)
				.setup().get();
		settings.findViewById(R.id.data_traffic_remind_rl).performClick();
		assertTrue(PreferenceUtil.getInstance().getBoolean("NETWORK_TRAFFIC_MONITORING"));
		assertTrue(NetworkTraffic.isMonitoring);
		// The cap is 5; the tip text is expected to end with "5MB".
		PreferenceUtil.getInstance().putInt("MOBLIE_TRAFFIC_MAXSIZE", 5);
		ActivityController<MainActivity> main = addDevice("Garden", CAMERA);

		// the data used so far is just under the cap: the live frames of the camera cross it
		NetworkTraffic.DownloadTraffic = 5 * 1024 * 1024 - 1;
		CPPPPIPCChannelManagement.getInstance().StartPPPPLivestream(CAMERA, 1);
		Intent tip = null;
		long end = System.currentTimeMillis() + 10000;
		// Polls for up to 10 s while frames arrive on the channel's threads.
		while (tip == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			tip = nextStarted(DataTrafficMaxTipActivity.class);
		}
		// The stream is stopped before the assertions, so a failed assertion cannot leave it
		// running.
		CPPPPIPCChannelManagement.getInstance().StopPPPPLivestream(CAMERA);
		assertNotNull("the tip opens once the live frames cross the cap", tip);
		assertTrue("counting pauses at the cap", NetworkTraffic.isSuspendMonitoring);

		DataTrafficMaxTipActivity screen = Robolectric.buildActivity(DataTrafficMaxTipActivity.class, tip).setup()
				.get();
		String text = ((TextView) screen.findViewById(R.id.comfirm_del_device_content)).getText().toString();
		assertTrue(text, text.endsWith("5MB"));
		// Opening the tip screen must have cleared both the pause and the over-cap state.
		assertFalse("counting starts again from 0", NetworkTraffic.isSuspendMonitoring || NetworkTraffic.isOverweight());
		screen.findViewById(R.id.tip_comfirm).performClick();
		assertTrue(screen.isFinishing());
		// Pauses MainActivity so the test ends with the activity no longer in the foreground.
		main.pause();
	}
}
