/*
 * Robolectric tests that open the NVR live screen the way the app does and check its video,
 * channel switching, recording, 4-up view, full screen and timeline seek. In setUp each test
 * registers a new UID with StandInDevices and with the database. openNvr then starts MainActivity,
 * waits for the device list to show that NVR on line with its channels, and starts
 * LiveViewYLianNvrActivity from the fragment's own intent. Frames arrive from other threads, so
 * every check goes through waitUntil, which idles the main looper and sleeps until a condition
 * holds or 15 seconds pass. tearDown closes the opened screens and resets the static listeners,
 * lists and connection that tests share within one process.
 */
package com.velbevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.n.playback.PlaybackDelegate;
import com.sylato.IOTC.StandInDevice;
import com.sylato.IOTC.StandInDevices;
import com.sylato.IOTC.StandInVideo;
import com.sylato.MainActivity;
import com.sylato.UbiaApplication;
import com.sylato.bean.DeviceInfo;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.vr.GLView;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.view.timeline.MyHorizontalScrollView;
import com.wise.brasalix.R;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import object.h264.native264.H264DateCallBackService;

/**
 * The NVR live view: a channel's frames reach the view, switching channel, the 4-up view, and the
 * timeline of the stand-in NVR's recordings with a seek that plays from the picked second.
 */
@RunWith(RobolectricTestRunner.class)
public class NvrLiveTest {
	/**
	 * Static so the count carries over the fresh instance JUnit makes for each test method; setUp
	 * puts it into the UID, so no two tests reuse one.
	 */
	private static int run = 0;
	/** one NVR per test: the channel manager is a process-wide singleton */
	private String NVR_UID;

	private Application app;
	/**
	 * Every activity opened through start(), in the order it was opened. Tests take the last entry
	 * as the controller of the screen they just opened, and tearDown walks the list backwards.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The counter makes the UID differ per test, and substring keeps only the first 8
		// characters of the suffix. For run 0 the UID is the prefix, then "0", then those 8
		// characters.
		NVR_UID = "SYLTNVRLIVE" + (run++) + "BOXAAAAAAA".substring(0, 8);
		// The same UID goes to StandInDevices and to a database row. openNvr waits for
		// MainCameraFragment to find that UID on line, so both must use it.
		StandInDevices.add(NVR_UID, "nvr", "admin", 4);
		new DatabaseManager(app).addDevice("Shop NVR", NVR_UID, "", "", "admin", "admin", 3, 0, 0, 4, 0, 4, 0, 0, 0);
	}

	@After
	public void tearDown() {
		// Walks backwards so the latest screen closes first, and leaves MainActivity open. Each
		// step has its own try because a screen may already be paused, as the four-up test pauses
		// the NVR screen itself, or may already be finished.
		for (int i = controllers.size() - 1; i >= 0; i--) {
			ActivityController<?> controller = controllers.get(i);
			if (!(controller.get() instanceof MainActivity)) {
				try {
					controller.pause();
				} catch (RuntimeException ignored) {
					// already paused
				}
				try {
					controller.stop().destroy();
				} catch (RuntimeException ignored) {
					// already finished
				}
			}
		}
		// Resets process-wide state a later test would otherwise inherit. That is the decoder
		// callback, the playback listener, the fragment's static device list and instance, and the
		// channel manager's connection for this UID; only then does the UID leave StandInDevices.
		H264DateCallBackService.setH264DateInterface(null);
		PlaybackDelegate.getInstance().setListener(null);
		MainCameraFragment.DeviceList.clear();
		MainCameraFragment.mainCameraFragment = null;
		CPPPPChannelManagement.getInstance().StopPPPP(NVR_UID);
		StandInDevices.remove(NVR_UID);
	}

	@Test
	public void channelFramesReachTheViewAndTappingAChannelTileShowsThatCamera() throws Exception {
		// the NVR answers at once: its start-live reply comes while the screen is still in onResume
		StandInDevices.get(NVR_UID).delayMs = 0;
		LiveViewYLianNvrActivity live = openNvr();
		final GLView view = (GLView) live.findViewById(R.id.monitorLayout_glview);
		// Comparing the width with StandInVideo.WIDTH, not just checking for non-null, ties the
		// shown bitmap to a frame of the NVR's video size.
		waitUntil("a frame of channel 1 is shown", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Bitmap shown = view.getLastPlayingView();
				return shown != null && shown.getWidth() == StandInVideo.WIDTH;
			}
		});
		// Channel 1's background red, taken now so the CH2 check below can require a change of
		// more than 20.
		final int before = red(view.getLastPlayingView());

		// the device panel holds a tile per channel of the NVR; tapping CH2 moves that camera into the view
		final GridView tiles = channelTiles(live);
		// Two tiles, because openNvr found the NVR's present channels and this test turns no more
		// on.
		waitUntil("the NVR's two channels are tiles", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tiles.getChildCount() == 2;
			}
		});
		final TextView title = (TextView) live.findViewById(R.id.title);
		assertEquals("CH1", title.getText().toString());
		// Child 1 is the second tile, CH2. After the tap the title must read CH2 and the picture's
		// red must move away from channel 1's.
		tiles.getChildAt(1).performClick();
		waitUntil("CH2's camera is shown", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Bitmap shown = view.getLastPlayingView();
				return "CH2".equals(title.getText().toString()) && shown != null
						&& Math.abs(red(shown) - before) > 20;
			}
		});
		// The channel index is zero-based here, so CH2 reads 1.
		assertEquals(1, ((DeviceInfo) get(live, "mDevice")).getiChannel());
	}

	@Test
	public void recordingAChannelWritesItsFramesToAnMp4() throws Exception {
		LiveViewYLianNvrActivity live = openNvr();
		final GLView view = (GLView) live.findViewById(R.id.monitorLayout_glview);
		waitUntil("a frame of channel 1 is shown", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getLastPlayingView() != null;
			}
		});
		// The first tap starts recording and the second, 1.5 s of real time later, stops it, so
		// frames from the other threads fill the file in between. idle then runs what the stop
		// posted to the main looper.
		live.findViewById(R.id.live_video_fl).performClick();
		Thread.sleep(1500);
		live.findViewById(R.id.live_video_fl).performClick();
		idle();
		// Recordings are looked for under PHOTO_SAVE_URL, the UID and "/0/". The loop keeps the
		// last .mp4 in the order listFiles returns, and mp4 stays null if there is none.
		File[] files = new File(UbiaApplication.PHOTO_SAVE_URL + NVR_UID + "/0/").listFiles();
		File mp4 = null;
		for (File f : files) {
			mp4 = f.getName().endsWith(".mp4") ? f : mp4;
		}
		SeekableByteChannel in = NIOUtils.readableChannel(mp4);
		try {
			int frames = MP4Demuxer.createMP4Demuxer(in).getVideoTrack().getMeta().getTotalFrames();
			assertTrue("frames: " + frames, frames >= 3);
		} finally {
			in.close();
		}
	}

	@Test
	public void theFourUpIconOpensAViewOfFourChannels() throws Exception {
		StandInDevice nvr = StandInDevices.get(NVR_UID);
		// Marks the channels at indexes 2 and 3 present and names them CH3 and CH4, so the NVR has
		// four channels and openNvr waits for all four in its list.
		for (int i = 2; i < 4; i++) {
			nvr.channels.get(i).present = true;
			nvr.channels.get(i).name = "CH" + (i + 1);
		}
		LiveViewYLianNvrActivity live = openNvr();
		live.findViewById(R.id.right_image2).performClick();
		// Robolectric records the started intent but does not launch it. The test therefore checks
		// its target and starts it itself, pausing the NVR screen first as the system would.
		Intent next = shadowOf(live).getNextStartedActivity();
		assertEquals(LiveViewYLianNvrMultiChannelPlayActivity.class.getName(), next.getComponent().getClassName());
		controllers.get(controllers.size() - 1).pause();
		LiveViewYLianNvrMultiChannelPlayActivity multi = start(LiveViewYLianNvrMultiChannelPlayActivity.class, next);

		// it asks which cameras to show: tick all four, then done
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		PopupWindow choose = (PopupWindow) get(multi, "selectDevicePop");
		assertTrue(choose.isShowing());
		ListView rows = (ListView) choose.getContentView().findViewById(R.id.nvr_child_list);
		// One row per channel; tapping each row ticks that camera before select_finish closes the
		// choice.
		assertEquals(4, rows.getChildCount());
		for (int i = 0; i < 4; i++) {
			rows.getChildAt(i).performClick();
		}
		choose.getContentView().findViewById(R.id.select_finish).performClick();
		idle();
		assertEachWindowShowsItsChannel(multi);

		// turned, the screen lays its windows out across and goes on showing the four channels
		turn(controllers.get(controllers.size() - 1), "land");
		// After the configuration change the choice popup does not come back, and the four windows
		// keep their channels.
		assertFalse(((PopupWindow) get(multi, "selectDevicePop")).isShowing());
		assertEachWindowShowsItsChannel(multi);
	}

	@Test
	public void fullScreenShowsThePictureAndItsBackReturnsToPortrait() throws Exception {
		LiveViewYLianNvrActivity live = openNvr();
		ActivityController<?> screen = controllers.get(controllers.size() - 1);
		live.findViewById(R.id.live_amplify_vertical_rl).performClick();
		// The click only requests landscape. Robolectric does not rotate the screen, so turn()
		// applies the new configuration, and the missing settings panel shows that the landscape
		// layout is in use.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
		turn(screen, "land");
		assertNull("the landscape layout", live.findViewById(R.id.live_setting_panel_ll));
		final GLView view = (GLView) live.findViewById(R.id.monitorLayout_glview);
		waitUntil("the channel's picture is shown full screen", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getLastPlayingView() != null;
			}
		});

		// its back asks for portrait and stays on the NVR
		live.findViewById(R.id.left_ll).performClick();
		// The back button of the full-screen layout must not finish the screen; turning back to
		// portrait must restore the settings panel.
		assertFalse(live.isFinishing());
		turn(screen, "port");
		assertNotNull(live.findViewById(R.id.live_setting_panel_ll));
	}

	private static void assertEachWindowShowsItsChannel(Activity multi) throws Exception {
		// The four windows in the order of their ids; window i must end up playing channel index
		// i.
		final GLView[] windows = { (GLView) multi.findViewById(R.id.one_monitor),
				(GLView) multi.findViewById(R.id.two_monitot), (GLView) multi.findViewById(R.id.three_monitor),
				(GLView) multi.findViewById(R.id.four_monitot) };
		waitUntil("each window shows its channel's camera", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each window's red is bucketed by dividing by 8, so 100 and 103 both give 12 and
				// count as one colour. Only four different buckets prove that four different
				// cameras are shown.
				Set<Integer> colours = new HashSet<Integer>();
				for (GLView window : windows) {
					Bitmap shown = window.getLastPlayingView();
					if (shown == null) {
						return false;
					}
					colours.add(red(shown) / 8);
				}
				return colours.size() == 4;
			}
		});
		for (int i = 0; i < 4; i++) {
			assertEquals(i, windows[i].getChannel());
		}
		// The fourth window's label must name the channel at index 3.
		assertEquals("CH4", ((TextView) multi.findViewById(R.id.four_child_name_tv)).getText().toString());
	}

	@Test
	public void timelineShowsTheDaysRecordingsAndASeekPlaysFromThatTime() throws Exception {
		LiveViewYLianNvrActivity live = openNvr();
		// Local midnight at the start of yesterday, in seconds, the unit the timeline's start time
		// and notes use.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		final int yesterday = (int) (c.getTimeInMillis() / 1000);
		// One 600-second recording on channel 0, from 09:00 to 09:10 yesterday.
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
		// Minute 540 is 09:00. Minutes 540 to 549 must carry a note, and every other minute of the
		// day must not, minute 550 (09:10) included.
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
		// The label right after the release must read 09:0x. The wait below then needs it to move
		// on while the view reports channel -1.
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
		// The camera's time tick is in milliseconds, so it must lie within 60 000 of seek × 1000
		// on either side.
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
		// coming on line, the device list fetches the NVR's channels
		int present = 0;
		// Counts the present channels so the wait matches whatever the test enabled: two in most
		// tests, four in the four-up test.
		for (StandInDevice.Channel c : StandInDevices.get(NVR_UID).channels) {
			present += c.present ? 1 : 0;
		}
		final int channels = present;
		waitUntil("the NVR's channels are listed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MainCameraFragment.getexistDevice(NVR_UID).getNvrList().size() == channels;
			}
		});
		// getDeviceIntent is private, so reflection calls it on the fragment instance to get the
		// intent the fragment builds for this device.
		Method intentOf = MainCameraFragment.class.getDeclaredMethod("getDeviceIntent", DeviceInfo.class);
		intentOf.setAccessible(true);
		Intent intent = (Intent) intentOf.invoke(MainCameraFragment.mainCameraFragment,
				MainCameraFragment.getexistDevice(NVR_UID));
		assertEquals(LiveViewYLianNvrActivity.class.getName(), intent.getComponent().getClassName());
		return start(LiveViewYLianNvrActivity.class, intent);
	}

	/** The phone is turned: the screen gets the new configuration. */
	private static void turn(ActivityController<?> screen, String orientation) {
		// "+land" or "+port" is added to the current qualifiers. configurationChange hands the new
		// configuration to the screen, and idle runs what that posts.
		RuntimeEnvironment.setQualifiers("+" + orientation);
		screen.configurationChange();
		idle();
	}

	/** The tiles of the device panel's first page (a GridView in its pager). */
	private static GridView channelTiles(LiveViewYLianNvrActivity live) throws Exception {
		// The pager is filled only after the channel list arrives, so its first child exists only
		// after this wait.
		final ViewGroup pager = (ViewGroup) live.findViewById(R.id.nvr_child_vp);
		waitUntil("the channel pages are built", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pager.getChildCount() > 0;
			}
		});
		return (GridView) pager.getChildAt(0);
	}

	/** The red of the picture's background (the median of four points across it; the moving bar is lighter). */
	private static int red(Bitmap picture) {
		// Samples x = w·i/4 + 2 on the middle row; for a width of 64 that is 2, 18, 34 and 50.
		// After sorting, r[1] is the second lowest, so one or two lighter points do not lift the
		// result.
		int[] r = new int[4];
		for (int i = 0; i < 4; i++) {
			r[i] = Color.red(picture.getPixel(picture.getWidth() * i / 4 + 2, picture.getHeight() / 2));
		}
		Arrays.sort(r);
		return r[1];
	}

	/** Drags the timeline until its middle line is at this second of the shown day, then lets go. */
	private static void drag(MyHorizontalScrollView timeline, int second) throws Exception {
		// Finds the target scroll by letting scrollToSecond jump there and reading getScrollX,
		// then undoes the jump so the gesture makes the move. Equal values would mean the view has
		// no layout yet.
		idle();
		int from = timeline.getScrollX();
		timeline.scrollToSecond(second);
		int to = timeline.getScrollX();
		timeline.scrollTo(from, 0);
		assertTrue("the timeline is laid out", to != from);
		long t = SystemClock.uptimeMillis();
		float x = timeline.getWidth() / 2f;
		// The finger starts mid-width. Each move shifts it by the scroll still needed, with the
		// sign flipped, because moving the finger left scrolls the view right; there are at most
		// 10 moves, 50 ms apart.
		touch(timeline, MotionEvent.ACTION_DOWN, t, t, x);
		for (int i = 0; i < 10 && timeline.getScrollX() != to; i++) {
			x += timeline.getScrollX() - to;
			touch(timeline, MotionEvent.ACTION_MOVE, t, t += 50, x);
		}
		// A last move 1000 ms later without moving leaves the velocity near zero at release, so
		// the view does not fling past the target. The 500 ms idle lets the work the release
		// posted run.
		touch(timeline, MotionEvent.ACTION_MOVE, t, t += 1000, x);
		touch(timeline, MotionEvent.ACTION_UP, t, t + 10, x);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static void touch(View view, int action, long down, long time, float x) {
		// Each event sits at mid-height, shares the gesture's down time, and goes back to the pool
		// after dispatch.
		MotionEvent event = MotionEvent.obtain(down, time, action, x, view.getHeight() / 2f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static Object get(Object target, String name) throws Exception {
		// getDeclaredField finds only fields declared on the runtime class itself, not on its
		// superclasses.
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume until it is visible; idle
		// then runs what those steps posted.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.add(controller);
		idle();
		return controller.get();
	}

	private static void idle() {
		// Runs the main looper tasks due now, without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		// Real time, not looper time: the 20 ms sleeps let other threads deliver frames, and fail
		// throws, which ends the loop after 15 s.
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
