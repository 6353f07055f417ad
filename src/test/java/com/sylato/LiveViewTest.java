/*
 * Exercises the live view of one camera registered with StandInDevices and reached through the
 * main screen's device list. setUp installs what the phone's hardware would give: a media store
 * provider that records inserted file paths, a microphone source that produces a tone in real
 * time, and a listener counting non-silent audio the app writes. Tests tap the screen's views,
 * then poll through waitUntil for the effects: the camera object's counters, the monitor's last
 * bitmap, files written, or the reconnect counter. tearDown closes the activities, removes the
 * audio hooks, stops the camera's connection and clears the static device list.
 */
package com.sylato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sylato.IOTC.StandInDevice;
import com.sylato.IOTC.StandInDevices;
import com.sylato.IOTC.StandInStream;
import com.sylato.bean.DeviceInfo;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.PreferenceUtil;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.tutk.IOTC.Monitor;
import com.wise.brasalix.R;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The camera live view, opened from the device list on a stand-in camera: its H.264 picture reaches
 * the Monitor, the loudspeaker plays the camera's sound and sends the microphone's, a snapshot and an
 * MP4 recording are saved, a PTZ command and presets reach the camera; a camera that drops is
 * reconnected by the screen; an offline camera.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
	/**
	 * One fixed UID. setUp registers it for each test; tearDown stops its connection and removes
	 * it.
	 */
	private static final String CAMERA_UID = "SYLTLIVE00CAMERAAAAA";

	private Application app;
	/**
	 * The object StandInDevices.add returned; the tests read its talk bytes, PTZ command, preset
	 * and channel presets.
	 */
	private StandInDevice camera;
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
	/** the camera's sound the phone played (non-silent bytes) */
	private final AtomicLong played = new AtomicLong();
	/**
	 * A buffer with any nonzero byte counts in full: a 320-byte buffer with sound adds 320, an
	 * all-zero one adds nothing. It can be called away from the test thread, so the total is an
	 * AtomicLong.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = new ShadowAudioTrack.OnAudioDataWrittenListener() {
		@Override
		public void onAudioDataWritten(AudioTrack track, byte[] audio, AudioFormat format) {
			for (byte b : audio) {
				if (b != 0) {
					played.addAndGet(audio.length);
					return;
				}
			}
		}
	};

	/**
	 * The phone's media store as the app's target SDK (28) has it: the album adds pictures by their
	 * file path (_DATA); Robolectric's own one refuses that, as for apps targeting Android 11.
	 */
	public static class Gallery extends ContentProvider {
		/**
		 * Filled by insert under its own lock. The test reads it after the snapshot click.
		 */
		final List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The id is the count after adding, so the first picture gets id 1 and the second gets
			// 2.
			synchronized (paths) {
				paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
				return ContentUris.withAppendedId(uri, paths.size());
			}
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Queries, types, deletes and updates report nothing; only insert is used.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * A new provider for each test instance, registered in setUp.
	 */
	private final Gallery gallery = new Gallery();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Cleared before the test as well as after, so the main screen starts without devices
		// loaded earlier.
		resetDeviceList();
		// Media store inserts go to gallery. External storage is reported mounted for the save
		// folders below it.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, gallery);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		camera = StandInDevices.add(CAMERA_UID, "camera", "admin");
		new DatabaseManager(app).addDevice("Hall camera", CAMERA_UID, "", "", "admin", "admin", 3, 0, 0, 0, 0, 4, 1, 0, 0);
		// the phone's microphone: 20 ms of a 400 Hz tone a read, in real time
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// The sample counter is kept across reads, so the tone carries on without a jump from
			// one buffer to the next.
			private int n = 0;

			@Override
			public int readInByteArray(byte[] audio, int offset, int size, boolean blocking) {
				try {
					// 16 bytes make 1 ms of 16-bit samples at 8000 Hz, so a 320-byte read sleeps
					// 20 ms.
					Thread.sleep(size / 16);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				// Two bytes per sample, low byte first. i + 1 < size leaves an odd trailing byte
				// unwritten. A 400 Hz sine at 8000 samples a second repeats every 20 samples, with
				// a peak of 8000.
				for (int i = 0; i + 1 < size; i += 2, n++) {
					short s = (short) (Math.sin(2 * Math.PI * 400 * n / 8000) * 8000);
					audio[offset + i] = (byte) s;
					audio[offset + i + 1] = (byte) (s >> 8);
				}
				return size;
			}
		});
		// The speaker listener is registered statically; tearDown removes it.
		ShadowAudioTrack.addAudioDataListener(speaker);
	}

	@After
	public void tearDown() {
		for (ActivityController<?> controller : controllers) {
			if (!(controller.get() instanceof MainActivity)) {
				try {
					// A screen that already finished throws here; that is ignored so the rest
					// still close.
					controller.pause().stop().destroy();
				} catch (RuntimeException ignored) {
					// already finished
				}
			}
		}
		// Both audio hooks are static, so they are removed here, as the next test installs its
		// own.
		ShadowAudioTrack.removeAudioDataListener(speaker);
		ShadowAudioRecord.clearSource();
		// Stops the camera's connection before its registration is removed.
		CPPPPIPCChannelManagement.getInstance().StopPPPP(CAMERA_UID);
		StandInDevices.remove(CAMERA_UID);
		resetDeviceList();
	}

	@Test
	public void liveViewShowsTheCameraPlaysAndSendsSoundSnapsRecordsAndMovesIt() throws Exception {
		final LiveViewIPCActivity live = openLiveView();
		final Monitor monitor = (Monitor) live.findViewById(R.id.monitorLayout);
		// null accepts any picture of the stream's size.
		waitUntil("a decoded frame of the camera's picture reaches the monitor", picture(monitor, null));

		// a tap on the loudspeaker of a duplex camera: listen and talk
		tap(live.findViewById(R.id.live_loudspeaker_iv));
		waitUntil("the camera's sound is played", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return played.get() > 0;
			}
		});
		waitUntil("the microphone's sound reaches the camera", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The camera counts the talk bytes it receives from the microphone.
				return camera.talkBytes.get() > 0;
			}
		});

		// snapshot into the album folder of the camera
		File album = new File(UbiaApplication.PHOTO_SAVE_DCIM_URL + CAMERA_UID + "/");
		// The snapshot is saved during the click: the folder is checked right after, with no wait.
		live.findViewById(R.id.live_camera_fl).performClick();
		List<File> photos = files(album, ".jpg");
		assertEquals(1, photos.size());
		assertTrue(photos.get(0).length() > 0);
		// The media store must have been given the photo's absolute path.
		assertTrue(gallery.paths.contains(photos.get(0).getAbsolutePath()));

		// recording: it starts at a key frame, holds the frames and the camera's sound
		final File recordings = new File(UbiaApplication.PHOTO_SAVE_URL + CAMERA_UID + "/");
		live.findViewById(R.id.live_video_fl).performClick();
		// The file appears when recording starts, before any frames are written.
		waitUntil("the recording starts", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return files(recordings, ".mp4").size() == 1;
			}
		});
		// 1.5 s of real time so frames and sound reach the file; the second click stops recording.
		letTimePass(1500);
		live.findViewById(R.id.live_video_fl).performClick();
		idle();
		File mp4 = files(recordings, ".mp4").get(0);
		SeekableByteChannel in = NIOUtils.readableChannel(mp4);
		try {
			// The demuxer gives the frame count and the audio tracks; one audio track holds the
			// camera's sound.
			MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(in);
			int frames = demuxer.getVideoTrack().getMeta().getTotalFrames();
			assertTrue("frames: " + frames, frames >= 3);
			assertEquals(1, demuxer.getAudioTracks().size());
		} finally {
			in.close();
		}
		in = NIOUtils.readableChannel(mp4);
		try {
			// A new channel is opened for FrameGrab. The first frame, decoded from the file's
			// start, must have the stream's picture size.
			Picture first = FrameGrab.createFrameGrab(in).getNativeFrame();
			assertEquals(StandInStream.WIDTH, first.getCroppedWidth());
			assertEquals(StandInStream.HEIGHT, first.getCroppedHeight());
		} finally {
			in.close();
		}

		// PTZ: a double tap on the title (debug mode) starts the cruise
		PreferenceUtil.getInstance().putBoolean("IS_DEBUG_MODEL", true);
		live.findViewById(R.id.title).performClick();
		live.findViewById(R.id.title).performClick();
		waitUntil("the PTZ command reaches the camera", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return camera.lastPtzCommand == 1;
			}
		});

		// presets: the panel lists the camera's presets; tap one to go there, add one
		live.findViewById(R.id.right_image2).performClick();
		final ListView presets = (ListView) live.findViewById(R.id.liv_preset_lv);
		waitUntil("the camera's presets are listed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return presets.getAdapter().getCount() == 2;
			}
		});
		// Row 1 is the second preset, Window. Tapping its name is expected to make the camera's
		// lastGoPreset 1.
		View window = presets.getAdapter().getView(1, null, presets);
		assertEquals("Window", ((TextView) window.findViewById(R.id.preset_name_tv)).getText().toString());
		window.findViewById(R.id.preset_name_tv).performClick();
		live.findViewById(R.id.add_preset_ll).performClick();
		// The add-preset dialog is the latest one shown; its name field and OK button come from
		// it.
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.add_preset_name_et)).setText("Gate");
		add.findViewById(R.id.name_change_ok).performClick();
		waitUntil("the camera goes to the preset and stores the new one", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return camera.lastGoPreset == 1 && camera.channel(0).presets.containsValue("Gate");
			}
		});
		// The new name comes after the camera's two presets: Door, Window, Gate.
		assertEquals("[Door, Window, Gate]", camera.channel(0).presets.values().toString());
	}

	@Test
	public void theCalendarOpensTheCamerasEvents() throws Exception {
		LiveViewIPCActivity live = openLiveView();
		live.findViewById(R.id.live_calendar_vertical_fl).performClick();
		// The intent is only recorded; its target and dev_uid extra are checked without starting
		// it.
		Intent next = shadowOf(live).getNextStartedActivity();
		assertEquals(EventIpcShowUpActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(CAMERA_UID, next.getStringExtra("dev_uid"));
	}

	@Test
	public void aCameraThatDropsShowsTheReconnectStateUntilItsPictureComesBack() throws Exception {
		final LiveViewIPCActivity live = openLiveView();
		final Monitor monitor = (Monitor) live.findViewById(R.id.monitorLayout);
		waitUntil("the camera's picture is shown", picture(monitor, null));
		// the camera drops off the network: the screen tries StartPPPP again every 5 s
		camera.setOnline(false);
		waitUntil("the screen reconnects", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return live.ConnectCount == 1;
			}
		});
		// The last picture shown before the drop.
		Bitmap frozen = monitor.getLastPlayingView();
		// The main looper's clock jumps 5 s, one retry period, so the count reaches 2. The picture
		// stays the one kept and the screen stays open.
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		assertEquals(2, live.ConnectCount);
		assertTrue(!live.isFinishing() && samePicture(frozen, monitor.getLastPlayingView()));
		// it comes back: the next try connects and the live stream starts again
		camera.setOnline(true);
		// The next try, 5 s later, finds the camera on line again.
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		waitUntil("the camera's picture moves again", picture(monitor, frozen));
		// Once the camera is connected again, the counter is back to 0.
		assertEquals(0, live.ConnectCount);
	}

	@Test
	public void anOfflineCameraIsReconnectedAndItsLiveViewCloses() throws Exception {
		// Off line before the main screen starts, so the list first shows it offline.
		camera.setOnline(false);
		MainActivity main = startMain();
		waitUntil("the device list shows the camera offline", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				DeviceInfo device = MainCameraFragment.getexistDevice(CAMERA_UID);
				return device != null && device.offline;
			}
		});
		ListView list = (ListView) main.findViewById(R.id.main_camera_list);
		int position = position(list);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// the list connects the camera again and shows it connecting
		assertEquals(app.getString(R.string.ZhengZaiLianJie), rowStatus(list));
		// The live view is started from the intent the list recorded, and it must finish at once.
		LiveViewIPCActivity live = start(LiveViewIPCActivity.class, started(main));
		assertTrue("the live view of an offline camera closes", live.isFinishing());
		// 500 ms of real time for any picture to arrive.
		letTimePass(500);
		Bitmap shown = ((Monitor) live.findViewById(R.id.monitorLayout)).getLastPlayingView();
		// A picture may be absent or of another width, but never the camera's.
		assertTrue("no picture of the camera", shown == null || shown.getWidth() != StandInStream.WIDTH);
		assertTrue(!MainCameraFragment.getexistDevice(CAMERA_UID).online);
	}

	// ---------------------------------------------------------------- helpers

	private static void resetDeviceList() {
		MainCameraFragment.mainCameraFragment = null;
		MainCameraFragment.DeviceList.clear();
		MainCameraFragment.mCameraLoaded = false;
	}

	private MainActivity startMain() {
		return start(MainActivity.class, new Intent(app, MainActivity.class));
	}

	/** The device list connects the camera and reads its capabilities; a tap on its row opens its live view. */
	private LiveViewIPCActivity openLiveView() throws Exception {
		MainActivity main = startMain();
		waitUntil("the device list connects the camera", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				DeviceInfo device = MainCameraFragment.getexistDevice(CAMERA_UID);
				// Duplex support equal to 1 is needed before the loudspeaker tap can both listen
				// and talk.
				return device != null && device.online && device.getFgSupportAudioDuplex() == 1;
			}
		});
		ListView list = (ListView) main.findViewById(R.id.main_camera_list);
		int position = position(list);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return start(LiveViewIPCActivity.class, started(main));
	}

	/** The camera's picture on the monitor, another one than {@code not} (null: any). */
	private static Callable<Boolean> picture(final Monitor monitor, final Bitmap not) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Bitmap frame = monitor.getLastPlayingView();
				// Matches on size first, then, when not is given, on pixels differing from it.
				return frame != null && frame.getWidth() == StandInStream.WIDTH
						&& frame.getHeight() == StandInStream.HEIGHT && (not == null || !samePicture(frame, not));
			}
		};
	}

	private static boolean samePicture(Bitmap a, Bitmap b) {
		// Whole pixel arrays are compared with the width as row stride. Bitmaps of different sizes
		// give arrays of different lengths and never match.
		int[] pa = new int[a.getWidth() * a.getHeight()];
		int[] pb = new int[b.getWidth() * b.getHeight()];
		a.getPixels(pa, 0, a.getWidth(), 0, 0, a.getWidth(), a.getHeight());
		b.getPixels(pb, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return Arrays.equals(pa, pb);
	}

	private static int position(ListView list) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows whose item is not a DeviceInfo are skipped.
			if (adapter.getItem(i) instanceof DeviceInfo && CAMERA_UID.equals(((DeviceInfo) adapter.getItem(i)).UID)) {
				return i;
			}
		}
		throw new AssertionError("the camera is not listed");
	}

	private static String rowStatus(ListView list) {
		View row = list.getAdapter().getView(position(list), null, list);
		return ((TextView) row.findViewById(R.id.item_camera_status_tv)).getText().toString();
	}

	/** The live view the device list started. */
	private Intent started(Activity from) {
		Intent intent;
		// Intents the activity recorded are taken first, the application's only when the activity
		// has none left. Other intents are consumed and skipped.
		while ((intent = shadowOf(from).getNextStartedActivity()) != null
				|| (intent = shadowOf(app).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null
					&& LiveViewIPCActivity.class.getName().equals(intent.getComponent().getClassName())) {
				assertEquals(CAMERA_UID, intent.getStringExtra("dev_uid"));
				return intent;
			}
		}
		throw new AssertionError("the device list did not open the live view");
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.add(controller);
		idle();
		return controller.get();
	}

	/** A finger's tap (down, up) on a view. */
	private static void tap(View view) {
		// Both events share one down time at (1,1); the up comes 50 ms later. They are recycled
		// after dispatch.
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		idle();
	}

	private static List<File> files(File dir, String suffix) {
		List<File> found = new ArrayList<File>();
		// listFiles gives null for a missing folder, which yields an empty list.
		File[] all = dir.listFiles();
		if (all != null) {
			for (File f : all) {
				if (f.getName().endsWith(suffix)) {
					found.add(f);
				}
			}
		}
		return found;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the camera's threads run for a while (real time), handling what they post. */
	private static void letTimePass(long ms) throws InterruptedException {
		// Real time passes so the camera's threads run. The looper is idled every 20 ms and once
		// more at the end.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(20);
		}
		idle();
	}

	private static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		// A 15 s real-time limit. Each round idles the looper before checking, and fail throws on
		// timeout.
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
