package com.sylato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.sylato.IOTC.StandInDevices;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.widget.PopIpcEventScreening;
import com.wise.brasalix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The event list of a camera: the stand-in camera holds three recorded events today
 * (09:00 type 1, 12:30 type 2, 18:15 type 4); the screen searches a day with a type filter.
 */
@RunWith(RobolectricTestRunner.class)
public class EventPlaybackTest {
	private static int sNext = 0;
	/* a camera of its own for each test: the command layer keeps its sessions between tests */
	private final String CAMERA_UID = "SYLTEVENT" + (sNext++) + "CAMERAAAAAA".substring(String.valueOf(sNext).length());

	private Application app;
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		org.robolectric.shadows.ShadowLog.stream = System.out;
		StandInDevices.add(CAMERA_UID, "camera", "admin");
		new DatabaseManager(app).addDevice("Porch camera", CAMERA_UID, "", "", "admin", "admin", 3, 0, 0, 0, 0, 4, 1, 0,
				0);
	}

	@After
	public void tearDown() {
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
		MainCameraFragment.DeviceList.clear();
		MainCameraFragment.mainCameraFragment = null;
		StandInDevices.remove(CAMERA_UID);
	}

	@Test
	public void theEventListShowsTheDaysEventsAndAFilterNarrowsIt() throws Exception {
		EventIpcShowUpActivity events = openEvents();
		ListView list = (ListView) events.findViewById(R.id.lstEventList);

		search(events, day(0), PopIpcEventScreening.EVENT_TYPE_ALL);
		waitForCount(list, 3);
		assertEquals(View.GONE, events.findViewById(R.id.event_no_tip_ll).getVisibility());

		search(events, day(0), PopIpcEventScreening.EVENT_TYPE_ALARM);
		waitForCount(list, 1);
	}

	@Test
	public void tappingAnEventStartsItsPlaybackOnTheDevice() throws Exception {
		EventIpcShowUpActivity events = openEvents();
		ListView list = (ListView) events.findViewById(R.id.lstEventList);
		search(events, day(0), PopIpcEventScreening.EVENT_TYPE_ALL);
		waitForCount(list, 3);

		final List<Integer> commands = StandInDevices.get(CAMERA_UID).channel(0).playCommands;
		list.performItemClick(null, 0, 0);
		waitUntil("the camera is asked to play the clip", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return commands.contains(3); // RECORD_PLAYCONTROL start
			}
		});
		assertEquals(View.VISIBLE, events.findViewById(R.id.monitorLayout).getVisibility());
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

	private EventIpcShowUpActivity openEvents() throws Exception {
		start(MainActivity.class, new Intent(app, MainActivity.class));
		waitUntil("the camera is on line", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MainCameraFragment.getexistDevice(CAMERA_UID) != null
						&& MainCameraFragment.getexistDevice(CAMERA_UID).online;
			}
		});
		Intent intent = new Intent(app, EventIpcShowUpActivity.class);
		intent.putExtra("dev_uid", CAMERA_UID);
		return start(EventIpcShowUpActivity.class, intent);
	}

	/** What PopIpcEventScreening's search button sends the screen (MSG_SEARCH_EVENT). */
	private static void search(Activity events, long dayStart, int eventType) throws Exception {
		Field field = EventIpcShowUpActivity.class.getDeclaredField("mHandler");
		field.setAccessible(true);
		Handler handler = (Handler) field.get(events);
		Message m = new Message();
		Bundle bundle = new Bundle();
		bundle.putLong("startTime", dayStart);
		bundle.putLong("endTime", dayStart + 24L * 3600 * 1000 - 60 * 1000);
		bundle.putInt("eventType", eventType);
		m.setData(bundle);
		m.what = EventIpcShowUpActivity.MSG_SEARCH_EVENT;
		handler.sendMessage(m);
		idle();
	}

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
				return list.getAdapter() != null && list.getAdapter().getCount() == count
						&& list.getRootView().findViewById(R.id.ll_event_count).getVisibility() == View.VISIBLE;
			}
		});
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.add(controller);
		idle();
		return controller.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting until " + what);
			}
			Thread.sleep(20);
		}
	}
}
