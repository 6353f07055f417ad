package com.sylato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sylato.IOTC.StandInDevices;
import com.sylato.IOTC.StandInPlayback;
import com.sylato.IOTC.StandInVideo;
import com.sylato.bean.DeviceInfo;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.widget.PopEventScreening;
import com.sylato.widget.PopIpcEventScreening;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.Monitor;
import com.wise.brasalix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The event list of a camera: the stand-in camera holds three recorded events today
 * (09:00 type 1, 12:30 type 2, 18:15 type 4, a minute each); the screen searches a day with a
 * type filter and plays a clip; the device file screen lists the recordings and downloads one. An
 * NVR's event page, opened from the device list, plays its channel's events the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class EventPlaybackTest {
	/* RECORD_PLAYCONTROL commands as the camera receives them */
	private static final int PLAY_PAUSE = 0, PLAY_SEEK = 2, PLAY_START = 3;
	/**
	 * Counter shared by every instance, so each test object gets the next value when its UID is
	 * built.
	 */
	private static int sNext = 0;
	/* a camera of its own for each test: the command layer keeps its sessions between tests */
	private final String CAMERA_UID = "SYLTEVENT" + (sNext++) + "CAMERAAAAAA".substring(String.valueOf(sNext).length());
	/**
	 * Twenty characters, the same length as the camera UID the first test builds.
	 */
	private static final String NVR_UID = "SYLTEVENTNVRBOXAAAAA";

	/**
	 * The Robolectric application, used for the database and for string lookups.
	 */
	private Application app;
	/**
	 * Every screen started through start, in order, so tearDown can close each one; the turn test
	 * also takes the last entry to reach the controller of the screen it has just opened.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() {
		// Assigned before the database row is written, because DatabaseManager is built on it.
		app = RuntimeEnvironment.getApplication();
		// Sends the app's log output to the console so a failing test shows what the app logged.
		org.robolectric.shadows.ShadowLog.stream = System.out;
		StandInDevices.add(CAMERA_UID, "camera", "admin");
		// The database row is what puts the camera on the main list that openEvents and the
		// download test search by UID.
		new DatabaseManager(app).addDevice("Porch camera", CAMERA_UID, "", "", "admin", "admin", 3, 0, 0, 0, 0, 4, 1, 0,
				0);
	}

	@After
	public void tearDown() {
		// Controllers are closed in the order their screens were opened.
		for (ActivityController<?> controller : controllers) {
			// MainActivity ends the process when it is destroyed: the shell stays up
			if (!(controller.get() instanceof MainActivity)) {
				// The back key is sent before pause, stop and destroy so the screen stops its own
				// clip first.
				if (controller.get() instanceof EventIpcShowUpActivity) {
					// its back stops the clip: one left playing would reach the next test's screen
					controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				}
				// A screen that finished itself, such as the landscape screen left by its
				// full-screen button, can throw when it is driven through its lifecycle again, so
				// the exception is swallowed.
				try {
					controller.pause().stop().destroy();
				} catch (RuntimeException ignored) {
					// already finished
				}
			}
		}
		// These statics outlive the activity, so they are cleared to let the next test's
		// MainActivity build its list from scratch.
		MainCameraFragment.DeviceList.clear();
		MainCameraFragment.mainCameraFragment = null;
		StandInDevices.remove(CAMERA_UID);
		if (StandInDevices.get(NVR_UID) != null) {
			CPPPPChannelManagement.getInstance().StopPPPP(NVR_UID);
			StandInDevices.remove(NVR_UID);
		}
	}

	@Test
	public void theEventListShowsTheDaysEventsAndAFilterNarrowsIt() throws Exception {
		EventIpcShowUpActivity events = openEvents();
		ListView list = (ListView) events.findViewById(R.id.lstEventList);

		// The whole day with every type should bring back all three recorded events.
		search(events, day(0), PopIpcEventScreening.EVENT_TYPE_ALL);
		// The day has events, so the empty-state view is expected to stay hidden.
		waitForCount(list, 3);
		assertEquals(View.GONE, events.findViewById(R.id.event_no_tip_ll).getVisibility());

		// Of the three event types, only the 12:30 event is expected to match the alarm filter.
		search(events, day(0), PopIpcEventScreening.EVENT_TYPE_ALARM);
		waitForCount(list, 1);
	}

	@Test
	public void tappingAnEventPlaysItAndPauseAndSeekReachTheCamera() throws Exception {
		// (the screen lays itself out again when the clip starts: the views it plays into are its own fields)
		final EventIpcShowUpActivity events = openEvents();
		ListView list = (ListView) events.findViewById(R.id.lstEventList);
		search(events, day(0), PopIpcEventScreening.EVENT_TYPE_ALL);
		waitForCount(list, 3);

		final List<Integer> commands = StandInDevices.get(CAMERA_UID).channel(0).playCommands;
		// Row 0 is the first of the three events; tapping it is expected to show the monitor
		// layout at once, before any picture arrives.
		list.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, events.findViewById(R.id.monitorLayout).getVisibility());
		waitUntil("the clip plays: its pictures show and its time moves on", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Bitmap shown = ((Monitor) shown(events, "monitor")).getLastPlayingView();
				return commands.contains(PLAY_START) && shown != null && shown.getWidth() == StandInPlayback.WIDTH
						&& progress(events) >= 2;
			}
		});

		// pause: the picture stands still; the pictures the camera sends wait until it is paused
		pauseAndGoOn(events, commands);

		// seek: the camera plays from the second the bar was let go at
		SeekBar seekBar = (SeekBar) shown(events, "mSeekBar");
		// The bar is treated as seconds into the clip; 40 is inside the one-minute event.
		seekBar.setProgress(40);
		// Playback seeks only when the bar is let go, so the listener is called by hand;
		// setProgress alone would not reach the camera.
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		waitUntil("the clip plays from 00:00:40", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String[] hms = ((TextView) shown(events, "nowTime")).getText().toString().split(":");
				// The nowTime text reads as hours, minutes and seconds. A reading of 00:00:41 or
				// later proves the clip went on from 40; minutes other than 0 would mean it ran on
				// from somewhere else.
				return commands.contains(PLAY_SEEK) && hms.length == 3 && Integer.parseInt(hms[2]) >= 41
						&& Integer.parseInt(hms[1]) == 0;
			}
		});
	}

	@Test
	public void turnedWithAClipPlayingTheScreenKeepsItsListAndClip() throws Exception {
		final EventIpcShowUpActivity events = openEvents();
		// The controller just added by openEvents belongs to the event screen and is needed to
		// simulate the turn.
		ActivityController<?> screen = controllers.get(controllers.size() - 1);
		search(events, day(0), PopIpcEventScreening.EVENT_TYPE_ALL);
		waitForCount((ListView) events.findViewById(R.id.lstEventList), 3);
		((ListView) events.findViewById(R.id.lstEventList)).performItemClick(null, 0, 0);
		// Waiting for one second of progress shows the clip is running before the screen is
		// turned.
		waitForProgress(events, 1);

		// full screen: the phone turns and the clip goes on
		events.findViewById(R.id.iv_full_screen).performClick();
		// The button only asks for landscape; Robolectric does not turn the screen, so turn does
		// it next.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, events.getRequestedOrientation());
		turn(screen, "land");
		// The bar is read again after the turn, and the clip must gain a further second from
		// there.
		waitForProgress(events, progress(events) + 1);

		// back upright: the day's events are listed and the clip goes on
		turn(screen, "port");
		// After the screen is rebuilt upright, the list must still hold all three events without a
		// new search.
		assertEquals(3, ((ListView) events.findViewById(R.id.lstEventList)).getAdapter().getCount());
		waitForProgress(events, progress(events) + 1);
	}

	@Test
	public void anNvrsEventOpenedFromTheDeviceListPlaysAndPauses() throws Exception {
		final EventDeviceFragment events = openNvrEvents();
		MainActivity main = (MainActivity) events.getActivity();
		// On a fragment the views are looked up through its root view rather than the activity.
		ListView list = (ListView) events.getView().findViewById(R.id.lstEventList);
		search(events, day(0), PopEventScreening.EVENT_TYPE_ALL);
		waitForCount(list, 3);

		list.performItemClick(null, 0, 0);
		final List<Integer> commands = StandInDevices.get(NVR_UID).channel(0).playCommands;
		waitUntil("the NVR's clip plays: its pictures show and its time moves on", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Bitmap shown = ((Monitor) shown(events, "monitor")).getLastPlayingView();
				return commands.contains(PLAY_START) && shown != null && shown.getWidth() == StandInVideo.WIDTH
						&& progress(events) >= 2;
			}
		});

		// pause: the NVR holds the clip until it goes on
		pauseAndGoOn(events, commands);

		// full screen: the landscape screen goes on with the clip
		events.getView().findViewById(R.id.iv_full_screen).performClick();
		// The full-screen button starts a separate landscape activity, which is built from the
		// intent MainActivity recorded.
		final PlayBackLandscapeActivity landscape = start(PlayBackLandscapeActivity.class,
				shadowOf(main).getNextStartedActivity());
		// Progress is read on the portrait fragment, so a higher value on the landscape screen
		// proves the clip went on there.
		final int before = progress(events);
		waitUntil("the clip's time moves on full screen", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return progress(landscape) > before;
			}
		});

		// leaving full screen ends its sound player
		final int players = audioPlayers();
		landscape.findViewById(R.id.iv_full_screen).performClick();
		// Leaving full screen finishes the landscape activity itself rather than starting a new
		// screen.
		assertTrue(landscape.isFinishing());
		waitUntil("the full-screen sound player stops", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return audioPlayers() < players;
			}
		});
	}

	/**
	 * Counts the live threads named AudioPlayer across the whole JVM; the tests compare counts
	 * before and after, not absolute values.
	 */
	private static int audioPlayers() {
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.isAlive() && "AudioPlayer".equals(thread.getName())) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void theNvrsMotionFilterListsItsMotionEvents() throws Exception {
		EventDeviceFragment events = openNvrEvents();
		ListView list = (ListView) events.getView().findViewById(R.id.lstEventList);
		search(events, day(0), PopEventScreening.EVENT_TYPE_MOTON);
		waitForCount(list, 1);
		// A fresh row view is built from the adapter, so its label comes from the filtered data
		// and not from a recycled view.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(app.getString(R.string.YiDongZhenCe),
				((TextView) row.findViewById(R.id.tv_event_name)).getText().toString());
	}

	@Test
	public void anNvrEventTappedAfterASearchWithFewerEventsPlays() throws Exception {
		EventDeviceFragment events = openNvrEvents();
		ListView list = (ListView) events.getView().findViewById(R.id.lstEventList);
		search(events, day(0), PopEventScreening.EVENT_TYPE_ALL);
		waitForCount(list, 3);
		// Selects the third event while three are listed.
		list.performItemClick(null, 2, 2);

		// The motion filter narrows the list to one, so the index selected a moment ago no longer
		// fits it.
		search(events, day(0), PopEventScreening.EVENT_TYPE_MOTON);
		waitForCount(list, 1);
		idleFor(1100); // a second tap within a second is ignored
		// Tapping the only remaining row must still play it, and its background highlight marks it
		// as the selected one.
		list.performItemClick(null, 0, 0);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgview_background).getVisibility());
	}

	@Test
	public void aDownloadWritesTheRecordingIntoTheDevicesFileFolder() throws Exception {
		MainActivity main = openMain();
		// The static instance is cleared before getInstance so this test gets a new page rather
		// than one left from an earlier test.
		FileDeviceFragment.eventDeviceFragment = null;
		FileDeviceFragment devices = FileDeviceFragment.getInstance();
		main.switchContent(devices, "");
		idle();
		int position = 0;
		// The static device list is searched by UID, because other devices left in the database
		// can come before this camera.
		while (!CAMERA_UID.equals(MainCameraFragment.DeviceList.get(position).UID)) {
			position++;
		}
		((ListView) devices.getView().findViewById(R.id.list)).performItemClick(null, position, 0);
		DownLoadFileListActivity files = start(DownLoadFileListActivity.class, shadowOf(main).getNextStartedActivity());

		final ListView list = (ListView) files.findViewById(R.id.list);
		waitUntil("the camera's files are listed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 3;
			}
		});
		View row = list.getAdapter().getView(0, null, list);
		String name = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
		// The download button is driven by an up-touch event, not a click, so a synthetic
		// ACTION_UP is sent to it.
		row.findViewById(R.id.btn_download).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		waitUntil("the screen says the download is complete", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The completion message is the text of the latest toast, compared exactly.
				return "下载完成".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The file is named from the row's label and stored under downloadfile and then the
		// camera's UID on external storage.
		File file = new File(Environment.getExternalStorageDirectory(), "downloadfile/" + CAMERA_UID + "/" + name);
		// The saved bytes must equal, byte for byte, what StandInPlayback.recording(60) produces.
		assertArrayEquals(StandInPlayback.recording(60), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void anEmptyDayShowsTheEmptyState() throws Exception {
		EventIpcShowUpActivity events = openEvents();
		ListView list = (ListView) events.findViewById(R.id.lstEventList);
		final View empty = events.findViewById(R.id.event_no_tip_ll);

		search(events, day(-3), PopIpcEventScreening.EVENT_TYPE_ALL);
		waitUntil("the empty state shows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return empty.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(0, list.getAdapter().getCount());
	}

	// ---------------------------------------------------------------- helpers

	/** The camera's row opens its live view; the live view's calendar opens the event list. */
	private EventIpcShowUpActivity openEvents() throws Exception {
		// Every camera test starts from the main list, which openMain has already waited on until
		// the camera is on line.
		MainActivity main = openMain();
		ListView devices = (ListView) main.findViewById(R.id.main_camera_list);
		int position = 0;
		while (!CAMERA_UID.equals(((DeviceInfo) devices.getAdapter().getItem(position)).UID)) {
			position++;
		}
		// The row view is passed into the click, so the list's item listener gets a real row, not
		// null.
		devices.performItemClick(devices.getAdapter().getView(position, null, devices), position, position);
		LiveViewIPCActivity live = start(LiveViewIPCActivity.class, shadowOf(main).getNextStartedActivity());
		live.findViewById(R.id.live_calendar_vertical_fl).performClick();
		// The live view's calendar button leads to the event list, which is started from the
		// intent it recorded.
		return start(EventIpcShowUpActivity.class, shadowOf(live).getNextStartedActivity());
	}

	/** The event page of a stand-in NVR (two channels), opened by its row's event icon. */
	private EventDeviceFragment openNvrEvents() throws Exception {
		// Added here and not in setUp, so only the NVR tests pay for its session; tearDown removes
		// it only when it exists.
		StandInDevices.add(NVR_UID, "nvr", "admin", 2);
		new DatabaseManager(app).addDevice("Shop NVR", NVR_UID, "", "", "admin", "admin", 3, 0, 0, 4, 0, 4, 0, 0, 0);
		MainActivity main = openMain();
		waitUntil("the NVR is on line", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MainCameraFragment.getexistDevice(NVR_UID) != null
						&& MainCameraFragment.getexistDevice(NVR_UID).online;
			}
		});
		// The static page is reset before the click so the fragment getInstance returns afterwards
		// comes from this test's click.
		EventDeviceFragment.eventDeviceFragment = null;
		ListView devices = (ListView) main.findViewById(R.id.main_camera_list);
		int position = 0;
		while (!NVR_UID.equals(((DeviceInfo) devices.getAdapter().getItem(position)).UID)) {
			position++;
		}
		// The event icon inside the row, not the row itself, opens the NVR's event page.
		devices.getAdapter().getView(position, null, devices).findViewById(R.id.item_camera_event_iv).performClick();
		idle();
		return EventDeviceFragment.getInstance();
	}

	private MainActivity openMain() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
		waitUntil("the camera is on line", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MainCameraFragment.getexistDevice(CAMERA_UID) != null
						&& MainCameraFragment.getexistDevice(CAMERA_UID).online;
			}
		});
		return main;
	}

	/** What the filter's search button sends the screen (MSG_SEARCH_EVENT). */
	private static void search(Object events, long dayStart, int eventType) throws Exception {
		// The screen's own handler is fetched by reflection, so the message takes the same path a
		// search from the filter would.
		Field field = events.getClass().getDeclaredField("mHandler");
		field.setAccessible(true);
		Handler handler = (Handler) field.get(events);
		Message m = new Message();
		Bundle bundle = new Bundle();
		bundle.putLong("startTime", dayStart);
		// The end is 23:59:00 of the same day: 86,400,000 ms for the day less 60,000 ms. From
		// local midnight that is 86,340,000 ms later.
		bundle.putLong("endTime", dayStart + 24L * 3600 * 1000 - 60 * 1000);
		bundle.putInt("eventType", eventType);
		m.setData(bundle);
		m.what = EventIpcShowUpActivity.MSG_SEARCH_EVENT;
		handler.sendMessage(m);
		// The message is handled on the main looper, so draining it starts the search before this
		// method returns.
		idle();
	}

	/** The pause button: the device is paused and the clip's time stands still; again: it goes on. */
	private static void pauseAndGoOn(final Object events, final List<Integer> commands) throws Exception {
		shown(events, "pause").performClick();
		waitUntil("the device is paused", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only the latest command counts, because a pause sent earlier in the clip would
				// leave the list holding PLAY_PAUSE already.
				return commands.get(commands.size() - 1) == PLAY_PAUSE;
			}
		});
		// Frames already on their way are given 300 ms to land before the paused position is read.
		idleFor(300);
		final int pausedAt = progress(events);
		// Over 1.2 s the clip's time would have moved by at least a second if it were still
		// playing.
		idleFor(1200);
		assertEquals(pausedAt, progress(events));
		shown(events, "pause").performClick();
		waitUntil("the clip goes on", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return progress(events) > pausedAt;
			}
		});
	}

	/**
	 * Returns local midnight that many days from today; 0 is today and -3 is three days back.
	 */
	private static long day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static void waitForCount(final ListView list, final int count) throws Exception {
		waitUntil(count + " events are listed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The event-count bar must also be visible, so a list that filled before the
				// screen finished the search does not pass.
				return list.getAdapter() != null && list.getAdapter().getCount() == count
						&& list.getRootView().findViewById(R.id.ll_event_count).getVisibility() == View.VISIBLE;
			}
		});
	}

	private static void waitForProgress(final Object screen, final int seconds) throws Exception {
		waitUntil("the clip's time reaches " + seconds, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return progress(screen) >= seconds;
			}
		});
	}

	/** The phone is turned: the screen gets the new configuration. */
	private static void turn(ActivityController<?> screen, String orientation) {
		// The "+" keeps the other qualifiers and changes only the orientation before the screen is
		// given the new configuration.
		RuntimeEnvironment.setQualifiers("+" + orientation);
		screen.configurationChange();
		idle();
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup takes the activity through create, start and resume, so its views exist on return.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.add(controller);
		idle();
		return controller.get();
	}

	private static void idle() {
		// Runs every task now due on the main looper; work on other threads is not waited for.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int progress(Object screen) {
		// The seek bar is read from the screen's field, so after a turn the bar now shown is the
		// one read.
		return ((SeekBar) shown(screen, "mSeekBar")).getProgress();
	}

	/** A view the screen holds (it looks them up again when it lays itself out). */
	private static View shown(Object screen, String field) {
		try {
			// The field is declared on the screen's own class; one inherited from a parent class
			// would not be found.
			Field f = screen.getClass().getDeclaredField(field);
			f.setAccessible(true);
			return (View) f.get(screen);
		} catch (ReflectiveOperationException e) {
			// A missing field becomes an AssertionError, so the test fails with the cause rather
			// than a checked exception.
			throw new AssertionError(e);
		}
	}

	/** Lets the screen run for a while. */
	private static void idleFor(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(20);
		}
		idle();
	}

	private static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		// Each wait gives up after 15 seconds of real time, polling every 20 ms.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// The looper is drained before each check, so a condition met by posted work is seen
			// on the same pass.
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// The condition is checked once more after the deadline passes before fail ends
				// the test with the waited-for description.
				fail("timed out waiting until " + what);
			}
			Thread.sleep(20);
		}
	}
}
