package com.velbevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivia.standin.OssServer;
import com.obvivia.storage.OssStorage;
import com.sylato.DoorBellLogActivity;
import com.sylato.DoorBellPictureActivity;
import com.sylato.DoorBellWorkModeActivity;
import com.sylato.IOTC.StandInDevice;
import com.sylato.IOTC.StandInDevices;
import com.sylato.IOTC.StandInDoorbell;
import com.sylato.MainActivity;
import com.sylato.PrivacyPwdActivity;
import com.sylato.UbiaApplication;
import com.sylato.bean.DeviceInfo;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.PreferenceUtil;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.wise.brasalix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The doorbell from the device list, against a stand-in doorbell: its battery and work mode on its home screen, a
 * work-mode change and a PIR alarm interval reaching it, its log list with pictures; privacy mode (of a camera, from
 * the device menu) turned off with its password only; in the Keeperplus scenes tab, a camera linked to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DoorBellTest.WorkerSleep.class)
public class DoorBellTest {
	private static final String DOORBELL = "SYLTDBTEST0DOORBELLA";
	/**
	 * The doorbell's name, which the scenes tab must show.
	 */
	private static final String NAME = "Front door";
	private static final String CAMERA = "SYLTDBTEST0CAMERAAAA";

	private Application app;
	private StandInDevice device;
	private MainActivity main;
	/**
	 * Saved in setUp and put back in tearDown, because tests set the static
	 * UbiaApplication.versionNameSub and the next test must not inherit it.
	 */
	private String versionNameSub;
	/**
	 * Every controller start built, oldest first; index 0 is always MainActivity here, since every
	 * test starts the list first, and tests pause or resume it by that index.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		versionNameSub = UbiaApplication.versionNameSub;
		// PreferenceUtil is initialised and the static device list cleared before any screen reads
		// them, so no list left by another test is reused.
		PreferenceUtil.getInstance().init(app);
		MainCameraFragment.DeviceList.clear();
		device = StandInDevices.add(DOORBELL, "doorbell", "admin");
		// 73 is the level the tests wait to see as "73%".
		device.battery = 73;
		// today's events, each with a picture
		int now = (int) (System.currentTimeMillis() / 1000);
		// The log is cleared so the list test can count exactly three entries; the three times are
		// one second apart, oldest first.
		device.doorbell.logs.clear();
		device.doorbell.addLog(now - 3, StandInDoorbell.LOG_RING);
		device.doorbell.addLog(now - 2, StandInDoorbell.LOG_MOTION);
		device.doorbell.addLog(now - 1, StandInDoorbell.LOG_RING);
		// The database row the list loads the doorbell from; it differs from addCamera's row only
		// in the field set to 4 here and to 1 there.
		new DatabaseManager(app).addDevice(NAME, DOORBELL, "", "", "admin", "admin", 3, 0, 0, 0, 0, 4, 1, 0, 0);
	}

	@After
	public void tearDown() {
		// Screens other than MainActivity are paused, stopped and destroyed in the order they were
		// started.
		for (ActivityController<?> controller : controllers) {
			// MainActivity ends the process when it is destroyed: the shell stays up
			if (!(controller.get() instanceof MainActivity)) {
				try {
					controller.pause().stop().destroy();
				} catch (RuntimeException ignored) {
					// already finished
				}
			}
		}
		CPPPPIPCChannelManagement.getInstance().Free(DOORBELL);
		CPPPPIPCChannelManagement.getInstance().Free(CAMERA);
		MainCameraFragment.DeviceList.clear();
		// The static fragment reference is cleared so no list fragment from this test survives
		// into the next.
		MainCameraFragment.mainCameraFragment = null;
		StandInDevices.remove(DOORBELL);
		StandInDevices.remove(CAMERA);
		UbiaApplication.versionNameSub = versionNameSub;
	}

	@Test
	public void theDeviceListOpensTheDoorbellWithItsBatteryAndWorkMode() throws Exception {
		final DoorBellLiveActivity live = openDoorbell();
		final TextView battery = (TextView) live.findViewById(R.id.battery_info_tv);
		waitUntil("the battery is shown", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "73%".equals(battery.getText().toString());
			}
		});
		DeviceInfo info = MainCameraFragment.getexistDevice(DOORBELL);
		assertEquals(device.doorbell.workMode(), info.db_work_mod);
		assertEquals(1, info.fgLowPwrConsumptionControl);
		// the low-power work mode switch and the PIR (smart) mode are shown
		assertEquals(View.VISIBLE, live.findViewById(R.id.lpc_rel).getVisibility());
		assertEquals(1, info.pirsetting);
	}

	@Test
	public void aWorkModeChangeAndAPirIntervalReachTheDoorbell() throws Exception {
		DoorBellLiveActivity live = openDoorbell();
		// The work-mode row must start DoorBellWorkModeActivity with the doorbell's UID under
		// "uid", while the live screen itself received it under "dev_uid".
		live.findViewById(R.id.work_mode_ll).performClick();
		Intent intent = started(live, DoorBellWorkModeActivity.class);
		assertEquals(DOORBELL, intent.getStringExtra("uid"));
		DoorBellWorkModeActivity workMode = start(DoorBellWorkModeActivity.class, intent);

		// power saving: the doorbell only rings (PIR off)
		workMode.findViewById(R.id.doorbell_rel).performClick();
		waitUntil("the PIR is off", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return device.channels.get(0).p[StandInDevice.P_PIR] == 0;
			}
		});
		// smart: motion (PIR) wakes it
		workMode.findViewById(R.id.motion_rel).performClick();
		waitUntil("the PIR is on", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return device.channels.get(0).p[StandInDevice.P_PIR] == 1;
			}
		});

		// the PIR alarm interval: one minute
		workMode.findViewById(R.id.pir_change_timedelay_ll).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		TextView oneMinute = (TextView) dialog.findViewById(R.id.options02_tv);
		assertEquals(app.getString(R.string.min1), oneMinute.getText().toString());
		oneMinute.performClick();
		waitUntil("the PIR interval reached the doorbell", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return device.pirDelay == 60;
			}
		});
	}

	@Test
	public void itsLogListShowsTheEventsWithPictures() throws Exception {
		startMain();
		ListView list = (ListView) main.findViewById(R.id.main_camera_list);
		// row builds the doorbell's row from the adapter rather than from the ListView's children,
		// so it doesn't depend on the list having laid out.
		View row = row(list);
		row.findViewById(R.id.item_camera_event_iv).performClick();
		Intent intent = started(main, DoorBellLogActivity.class);
		DoorBellLogActivity log = start(DoorBellLogActivity.class, intent);
		final ListView logs = (ListView) log.findViewById(R.id.log_lv);
		// Three entries, one per log added in setUp; each built entry must show its picture marker
		// and a non-empty time.
		waitUntil("the doorbell's log is listed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return logs.getAdapter() != null && logs.getAdapter().getCount() == 3;
			}
		});
		ListAdapter adapter = logs.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View entry = adapter.getView(i, null, logs);
			assertEquals(View.VISIBLE, entry.findViewById(R.id.doorbell_see_img_tv).getVisibility());
			assertTrue(((TextView) entry.findViewById(R.id.doorbell_log_time_tv)).getText().length() > 0);
		}

		// the newest entry's picture, from the doorbell
		logs.performItemClick(adapter.getView(0, null, logs), 0, 0);
		Intent show = started(log, DoorBellPictureActivity.class);
		final DoorBellPictureActivity picture = start(DoorBellPictureActivity.class, show);
		// The picture is loaded asynchronously, so the check polls until the ImageView holds a
		// BitmapDrawable whose bitmap is 16 px wide.
		waitUntil("the picture is shown", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Drawable d = ((ImageView) picture.findViewById(R.id.door_bell_img)).getDrawable();
				return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null
						&& ((BitmapDrawable) d).getBitmap().getWidth() == 16;
			}
		});
	}

	@Test
	public void withCloudStorageOnItsLogListShowsTheShownDaysLogFromTheCloud() throws Exception {
		// a doorbell model with cloud storage, switched on: its events are log files on OSS
		device.channels.get(0).reserved[107] |= 1 << 5;
		// Together with the reserved bit set above, this makes the list treat the doorbell as
		// having cloud storage switched on, which the wait below checks through getOssData.
		device.doorbell.cloudEnable = true;
		OssServer oss = new OssServer();
		String endpoint = OssStorage.endpoint;
		// OssStorage.endpoint is static: it is pointed at the local OssServer and restored in
		// finally, even when an assertion fails.
		OssStorage.endpoint = oss.start(0);
		try {
			String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
			// The key is the UID, "logfile", then today's date in yyyyMMdd and a time part; the
			// list is expected to show 08:09:10, taken from the 080910 in the name.
			oss.putObject(OssStorage.bucket, DOORBELL + "/logfile/" + today + "_080910_0_0_0_51_NULL.log", new byte[0]);
			final DoorBellLiveActivity live = openDoorbell(); // its screen reads its settings
			waitUntil("the list knows the doorbell's cloud storage is on and the screen marks the new event", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return MainCameraFragment.getexistDevice(DOORBELL).getOssData()
							&& live.findViewById(R.id.msg_red_dot_img).getVisibility() == View.VISIBLE;
				}
			});
			// The live screen, the last controller, is destroyed so the log screen is started from
			// the list's own row.
			controllers.remove(controllers.size() - 1).pause().stop().destroy();
			row((ListView) main.findViewById(R.id.main_camera_list)).findViewById(R.id.item_camera_event_iv).performClick();
			DoorBellLogActivity log = start(DoorBellLogActivity.class, started(main, DoorBellLogActivity.class));
			final ListView logs = (ListView) log.findViewById(R.id.log_lv);
			waitUntil("the day's log from the cloud is listed", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return logs.getAdapter() != null && logs.getAdapter().getCount() == 1;
				}
			});
			View entry = logs.getAdapter().getView(0, null, logs);
			assertTrue(text(entry).contains("08:09:10"));
		} finally {
			oss.stop();
			OssStorage.endpoint = endpoint;
		}
	}

	@Test
	public void privacyModeIsTurnedOffWithItsPasswordOnly() throws Exception {
		// Set before the list starts, so the screens read this value.
		UbiaApplication.versionNameSub = "13";
		final StandInDevice camera = addCamera();
		// The camera starts in private mode 2 with a known password; only that password may bring
		// privateMode to 0.
		camera.privateMode = 2;
		camera.securityPassword = "123456";
		startMain();
		waitUntil("the camera is online", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				DeviceInfo info = MainCameraFragment.getexistDevice(CAMERA);
				return info != null && info.online;
			}
		});
		// the device menu (long press) -> privacy password
		ListView list = (ListView) main.findViewById(R.id.main_camera_list);
		int position = position(list, CAMERA);
		// The long-press listener is called directly with the camera's row and position, and the
		// AlertDialog menu it shows is searched by text for the privacy password item.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, CAMERA), position, position);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			View item = items.getAdapter().getView(i, null, items);
			if (text(item).contains(app.getString(R.string.device_privacy_pwd))) {
				items.performItemClick(item, i, i);
			}
		}
		final PrivacyPwdActivity pwd = start(PrivacyPwdActivity.class, started(main, PrivacyPwdActivity.class));

		// A wrong six-digit password must raise the MiMaCuoWu toast, leave privateMode at 2 and
		// keep the screen open.
		type(pwd, "111111");
		waitUntil("a wrong password is refused", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return app.getString(R.string.MiMaCuoWu).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(2, camera.privateMode);
		assertFalse(pwd.isFinishing());

		// The six erase-key presses clear the wrong digits before the right password is typed.
		type(pwd, "\u232B\u232B\u232B\u232B\u232B\u232B123456");
		waitUntil("privacy mode is off", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return camera.privateMode == 0 && pwd.isFinishing();
			}
		});
	}

	@Test
	public void aCameraIsLinkedToTheDoorbellInTheScenesTab() throws Exception {
		// Keeperplus: the only build with the scenes tab; its list leaves sleeping doorbells unconnected
		UbiaApplication.versionNameSub = "40";
		addCamera();
		// the doorbell has been online: opened from the list, its screen has read its settings
		DoorBellLiveActivity live = openDoorbell();
		final TextView battery = (TextView) live.findViewById(R.id.battery_info_tv);
		waitUntil("the doorbell is online", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "73%".equals(battery.getText().toString());
			}
		});
		// Closing the live screen, then pausing and resuming the list (controller 0), comes before
		// the wait for both records to report getFgIpcDevCfgDingDong as 1.
		controllers.remove(controllers.size() - 1).pause().stop().destroy();
		controllers.get(0).pause().resume();
		waitUntil("the list has the doorbell's and the camera's capabilities", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MainCameraFragment.getexistDevice(DOORBELL).getFgIpcDevCfgDingDong() == 1
						&& MainCameraFragment.getexistDevice(CAMERA).getFgIpcDevCfgDingDong() == 1;
			}
		});

		// scenario_ll opens the scenes tab; idle lets it build its views before doorbell_name_tv
		// is looked up.
		main.findViewById(R.id.scenario_ll).performClick();
		idle();
		final TextView doorbell = (TextView) main.findViewById(R.id.doorbell_name_tv);
		waitUntil("the doorbell is in the scenes list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return doorbell != null && doorbell.isShown() && NAME.equals(doorbell.getText().toString());
			}
		});
		// do_rel opens the camera picker add_cemara_lv, which must offer only the camera; clicking
		// its row view links it.
		main.findViewById(R.id.do_rel).performClick();
		ListView cameras = (ListView) main.findViewById(R.id.add_cemara_lv);
		assertEquals(1, cameras.getAdapter().getCount());
		cameras.getAdapter().getView(0, null, cameras).performClick();
		final ListView linked = (ListView) main.findViewById(R.id.cemara_lv);
		waitUntil("the camera is linked to the doorbell and shown", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return device.doorbell.linked.contains(CAMERA) && linked.getAdapter().getCount() == 1
						&& CAMERA.equals(((DeviceInfo) linked.getAdapter().getItem(0)).UID);
			}
		});
	}

	@Test
	public void aDoorbellConnectedByItsOwnScreenIsInTheScenesTab() throws Exception {
		// Unlike the previous test, there is no camera in the list, and the doorbell comes online
		// only through its own screen.
		UbiaApplication.versionNameSub = "40";
		startMain();
		ListView list = (ListView) main.findViewById(R.id.main_camera_list);
		int position = position(list);
		list.performItemClick(row(list), position, position);
		controllers.get(0).pause(); // the list goes to the background as the doorbell's screen opens
		DoorBellLiveActivity live = start(DoorBellLiveActivity.class, started(main, DoorBellLiveActivity.class));
		final TextView battery = (TextView) live.findViewById(R.id.battery_info_tv);
		waitUntil("the doorbell is online", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "73%".equals(battery.getText().toString());
			}
		});
		controllers.remove(controllers.size() - 1).pause().stop().destroy();
		// Only resume, because the list was already paused above; the scenes tab must then name
		// the doorbell.
		controllers.get(0).resume();
		main.findViewById(R.id.scenario_ll).performClick();
		idle();
		final TextView doorbell = (TextView) main.findViewById(R.id.doorbell_name_tv);
		waitUntil("the doorbell can be linked in the scenes tab", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return doorbell != null && doorbell.isShown() && NAME.equals(doorbell.getText().toString());
			}
		});
	}

	/* ------------------------------------------------------------------ helpers */

	/**
	 * SystemClock.sleep on a worker thread waits, as on a phone. Robolectric only moves its clock on, so the doorbell
	 * screen's 5-s status poll (DoorBellLiveActivity.onCreate) would ask the doorbell without pause and flood the
	 * main looper with replies: the looper never becomes idle.
	 */
	@Implements(value = SystemClock.class, isInAndroidSdk = false)
	public static class WorkerSleep extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long ms) {
			// On the main looper thread the paused clock's own sleep is kept, so code on that
			// thread advances the simulated clock without blocking.
			if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
				ShadowPausedSystemClock.sleep(ms);
				return;
			}
			// Other threads block for real time; an interrupt ends the wait early and restores the
			// interrupt flag.
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Waits for two things in order: the fragment knowing the doorbell, then the adapter listing
	 * it with its record marked isLowPowerDevice, which callers rely on before using its row.
	 */
	private MainActivity startMain() throws Exception {
		main = start(MainActivity.class, new Intent(app, MainActivity.class));
		waitUntil("the device list is loaded", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MainCameraFragment.getexistDevice(DOORBELL) != null;
			}
		});
		final ListView list = (ListView) main.findViewById(R.id.main_camera_list);
		waitUntil("the doorbell is listed and known as one (its model)", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return position(list) >= 0 && MainCameraFragment.getexistDevice(DOORBELL).isLowPowerDevice;
			}
		});
		return main;
	}

	/** Taps the doorbell in the device list and opens its home screen. */
	private DoorBellLiveActivity openDoorbell() throws Exception {
		startMain();
		ListView list = (ListView) main.findViewById(R.id.main_camera_list);
		int position = position(list);
		// The click uses the adapter-built row; the started intent must carry the UID under
		// dev_uid and the "admin" view password stored in setUp.
		list.performItemClick(row(list), position, position);
		Intent intent = started(main, DoorBellLiveActivity.class);
		assertEquals(DOORBELL, intent.getStringExtra("dev_uid"));
		assertEquals("admin", intent.getStringExtra("viewPassword"));
		return start(DoorBellLiveActivity.class, intent);
	}

	private static int position(ListView list) {
		return position(list, DOORBELL);
	}

	/**
	 * Scans the adapter's items for a DeviceInfo with this UID; gives -1 when the device is absent
	 * or there is no adapter yet, which startMain's wait relies on.
	 */
	private static int position(ListView list, String uid) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof DeviceInfo && uid.equals(((DeviceInfo) item).UID)) {
				return i;
			}
		}
		return -1;
	}

	private static View row(ListView list) {
		return row(list, DOORBELL);
	}

	private static View row(ListView list, String uid) {
		// Callers must know the device is listed: otherwise position is -1 and getView is asked
		// for position -1.
		return list.getAdapter().getView(position(list, uid), null, list);
	}

	/** A stand-in camera in the device list next to the doorbell. */
	private StandInDevice addCamera() {
		StandInDevice camera = StandInDevices.add(CAMERA, "camera", "admin");
		new DatabaseManager(app).addDevice("Garden", CAMERA, "", "", "admin", "admin", 3, 0, 0, 0, 0, 1, 1, 0, 0);
		return camera;
	}

	/** Taps the keys of the password pad. */
	private static void type(Activity activity, String keys) {
		View pad = activity.findViewById(R.id.privacy_pwd_view);
		for (int i = 0; i < keys.length(); i++) {
			// Each character is looked up as a view tag on the pad, so every typed character needs
			// a key tagged with that single character; a missing tag gives null and the click
			// throws.
			pad.findViewWithTag(String.valueOf(keys.charAt(i))).performClick();
		}
		idle();
	}

	/**
	 * Joins a subtree's text depth-first with a space after each child, so contains() can find a
	 * string anywhere in a row; views that are neither text nor groups add nothing.
	 */
	private static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				sb.append(text(group.getChildAt(i))).append(' ');
			}
		}
		return sb.toString();
	}

	/** The screen that was started of this type (the shell starts services and screens of its own). */
	private Intent started(Activity from, Class<?> type) {
		// Runs posted work first so that clicks have started their screens. The activity's queue
		// is drained before the application's, and every intent passed over is used up and listed
		// in the error.
		idle();
		Intent intent;
		StringBuilder seen = new StringBuilder();
		while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
			seen.append(intent.getComponent()).append(' ');
			if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			seen.append(intent.getComponent()).append(' ');
			if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		throw new AssertionError("not started: " + type.getName() + ", started: " + seen);
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup runs the activity up to resumed and visible; the controller is kept for tearDown
		// and for tests that pause or destroy screens by index.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.add(controller);
		idle();
		return controller.get();
	}

	private static void idle() {
		// Runs only what is already due on the paused main looper, without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out: " + what);
			}
			Thread.sleep(20);
			idle();
		}
	}
}
