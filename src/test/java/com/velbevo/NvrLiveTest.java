package com.velbevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.n.playback.PlaybackDelegate;
import com.sylato.MainActivity;
import com.sylato.IOTC.StandInDevices;
import com.sylato.IOTC.StandInVideo;
import com.sylato.bean.DeviceInfo;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.vr.GLView;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.view.timeline.MyHorizontalScrollView;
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
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import object.h264.native264.H264DateCallBackService;

/**
 * The NVR live view: a channel's frames reach the view, switching channel, the 4-up view, and the
 * timeline of the stand-in NVR's recordings with a seek that plays from the picked second.
 */
@RunWith(RobolectricTestRunner.class)
public class NvrLiveTest {
	private static int run = 0;
	/** one NVR per test: the channel manager is a process-wide singleton */
	private String NVR_UID;

	private Application app;
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		NVR_UID = "SYLTNVRLIVE" + (run++) + "BOXAAAAAAA".substring(0, 8);
		StandInDevices.add(NVR_UID, "nvr", "admin", 4);
		new DatabaseManager(app).addDevice("Shop NVR", NVR_UID, "", "", "admin", "admin", 3, 0, 0, 4, 0, 4, 0, 0, 0);
	}

	@After
	public void tearDown() {
		for (int i = controllers.size() - 1; i >= 0; i--) {
			ActivityController<?> controller = controllers.get(i);
			if (!(controller.get() instanceof MainActivity)) {
				try {
					controller.pause().stop().destroy();
				} catch (RuntimeException ignored) {
					// already finished
				}
			}
		}
		H264DateCallBackService.setH264DateInterface(null);
		PlaybackDelegate.getInstance().setListener(null);
		MainCameraFragment.DeviceList.clear();
		MainCameraFragment.mainCameraFragment = null;
		CPPPPChannelManagement.getInstance().StopPPPP(NVR_UID);
		StandInDevices.remove(NVR_UID);
	}

	@Test
	public void channelFramesReachTheViewAndSwitchingChannelShowsTheOther() throws Exception {
		LiveViewYLianNvrActivity live = openNvr();
		final GLView view = (GLView) get(live, "monitorGlview");
		assertNotNull(view);
		waitUntil("a frame of channel 0 is shown", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getLastPlayingView() != null;
			}
		});

		// switch to channel 2: the stream of channel 2 starts and its frames reach the view
		CPPPPChannelManagement.getInstance().StopPPPPLivestreamFromNvr(NVR_UID, 0);
		set(live, "mNvrChannel", 2);
		DeviceInfo device = (DeviceInfo) get(live, "mDevice");
		device.setiChannel(2);
		CPPPPChannelManagement.getInstance().StartPPPPLivestreamFromNvr(NVR_UID, 2, 2);
		waitUntil("the view follows channel 2", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getChannel() == 2 && view.getLastPlayingView() != null;
			}
		});
		assertEquals(2, view.getChannel());
	}

	@Test
	public void fourUpViewShowsFourChannels() throws Exception {
		openNvr();
		final List<String> channels = new ArrayList<String>();
		H264DateCallBackService.H264DateInit(app);
		H264DateCallBackService.setH264DateInterface(new H264DateCallBackService.H264DateInterface() {
			@Override
			public void CallBack_H264DecderDate(String channel, byte[] yuv, int h, int w, int p4, int p5) {
				synchronized (channels) {
					if (!channels.contains(channel) && yuv.length >= p4 * p5) {
						channels.add(channel);
					}
				}
			}
		});
		for (int i = 0; i < 4; i++) {
			CPPPPChannelManagement.getInstance().StartPPPPLivestreamFromNvr(NVR_UID, 2, i);
		}
		waitUntil("four channels are decoded", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				synchronized (channels) {
					return channels.size() == 4;
				}
			}
		});
	}

	@Test
	public void timelineShowsTheDaysRecordingsAndASeekPlaysFromThatTime() throws Exception {
		LiveViewYLianNvrActivity live = openNvr();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		final int yesterday = (int) (c.getTimeInMillis() / 1000);
		StandInVideo.addRecording(NVR_UID, 0, yesterday + 9 * 3600, yesterday + 9 * 3600 + 600);

		// the calendar icon offers NVR disk / SD card; the NVR disk opens the timeline; the arrow goes a day back
		live.findViewById(R.id.live_calendar_vertical_rl).performClick();
		PopupWindow choice = (PopupWindow) get(live, "mPopupWindowNVR_SD_FileSetting");
		assertTrue(choice.isShowing());
		choice.getContentView().findViewById(R.id.pop_nvr_fl).performClick();
		idle();
		live.findViewById(R.id.date_select_pre_v_ll).performClick();
		final MyHorizontalScrollView timeline = (MyHorizontalScrollView) live.findViewById(R.id.myHorizontalScrollView);
		waitUntil("yesterday's recordings are on the timeline", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return timeline.getToadyStartTime() == yesterday && timeline.scaleView.hasNoteAt(yesterday + 9 * 3600);
			}
		});
		for (int minute = 0; minute < 1440; minute++) {
			assertEquals("minute " + minute, minute >= 540 && minute < 550,
					timeline.scaleView.hasNoteAt(yesterday + minute * 60));
		}

		// dragging the timeline to 09:02 and letting go plays the recording from there
		final int seek = yesterday + 9 * 3600 + 120;
		drag(timeline, seek - yesterday);
		final GLView view = (GLView) get(live, "monitorGlview");
		final TextView playTime = (TextView) live.findViewById(R.id.rockbacktoLive_photo);
		final String picked = playTime.getText().toString();
		assertTrue(picked, picked.startsWith("09:0"));
		// the time shown moves on with the key frames of the recording
		waitUntil("playback from the picked second is shown", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String shown = playTime.getText().toString();
				return view.getChannel() == -1 && shown.startsWith("09:0") && !shown.equals(picked)
						&& view.getLastPlayingView() != null;
			}
		});
		long tick = CPPPPChannelManagement.getInstance().getexistCamera(NVR_UID).getTimeTick();
		assertTrue("played at " + tick, tick >= (seek - 60) * 1000L && tick < (seek + 60) * 1000L);
	}

	// ---------------------------------------------------------------- helpers

	private LiveViewYLianNvrActivity openNvr() throws Exception {
		start(MainActivity.class, new Intent(app, MainActivity.class));
		waitUntil("the NVR is on line", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MainCameraFragment.getexistDevice(NVR_UID) != null
						&& MainCameraFragment.getexistDevice(NVR_UID).online;
			}
		});
		Method intentOf = MainCameraFragment.class.getDeclaredMethod("getDeviceIntent", DeviceInfo.class);
		intentOf.setAccessible(true);
		Intent intent = (Intent) intentOf.invoke(MainCameraFragment.mainCameraFragment,
				MainCameraFragment.getexistDevice(NVR_UID));
		assertEquals(LiveViewYLianNvrActivity.class.getName(), intent.getComponent().getClassName());
		return start(LiveViewYLianNvrActivity.class, intent);
	}

	/** Drags the timeline until its middle line is at this second of the shown day, then lets go. */
	private static void drag(MyHorizontalScrollView timeline, int second) throws Exception {
		idle();
		int from = timeline.getScrollX();
		timeline.scrollToSecond(second);
		int to = timeline.getScrollX();
		timeline.scrollTo(from, 0);
		assertTrue("the timeline is laid out", to != from);
		long t = SystemClock.uptimeMillis();
		float x = timeline.getWidth() / 2f;
		touch(timeline, MotionEvent.ACTION_DOWN, t, t, x);
		for (int i = 0; i < 10 && timeline.getScrollX() != to; i++) {
			x += timeline.getScrollX() - to;
			touch(timeline, MotionEvent.ACTION_MOVE, t, t += 50, x);
		}
		touch(timeline, MotionEvent.ACTION_MOVE, t, t += 1000, x);
		touch(timeline, MotionEvent.ACTION_UP, t, t + 10, x);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static void touch(View view, int action, long down, long time, float x) {
		MotionEvent event = MotionEvent.obtain(down, time, action, x, view.getHeight() / 2f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static Object get(Object target, String name) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	private static void set(Object target, String name, Object value) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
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
