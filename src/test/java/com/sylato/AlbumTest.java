/*
 * Robolectric tests of the photo album. setUp writes real JPEG and MP4 files into a camera folder
 * and an NVR channel folder and adds both devices to the database. Each test then drives the app
 * from the main screen, through the side menu or the bottom tab, into a device's day list and
 * grids, and on into the viewer, the player or delete mode. It asserts on the views shown, the
 * intents started and the files left on disk. Every activity goes through start(), whose
 * controllers tearDown shuts down. Screens are read by laying out the decor view at 480x1600 and
 * walking the view tree, and waitUntil polls wherever a list may not be ready after one pass of
 * the main looper.
 */
package com.sylato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.VideoView;

import com.sylato.IOTC.StandInDevices;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.ImageInfo;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.velbevo.Mp4PlayActivity;
import com.velbevo.PhotoForSingleDeviceActivity;
import com.wise.brasalix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The album: the snapshots and recordings that the live views save under
 * UbiaApplication.PHOTO_SAVE_URL/&lt;uid&gt;/ (a camera) and &lt;uid&gt;/&lt;channel&gt;/ (an NVR channel),
 * listed per device and per day, opened, played and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
	/**
	 * Both UIDs are 20 characters long. The tests only need them to match the database rows and
	 * folder names written in setUp.
	 */
	private static final String CAMERA_UID = "SYLTALBUM0CAMERAAAAA";
	private static final String NVR_UID = "SYLTALBUM0NVRBOXAAAA";
	/**
	 * The names are what rows and titles must show; rowWithText and texts compare them as exact
	 * strings.
	 */
	private static final String CAMERA_NAME = "Garden camera";
	private static final String NVR_NAME = "Shop NVR";

	/**
	 * Set in setUp; used for string resources, the package manager and building intents.
	 */
	private Application app;
	/**
	 * Every activity started through start(), in start order. tearDown shuts each one down and
	 * controllerOf looks them up. JUnit makes a new test instance per test, so the list starts
	 * empty each time.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	/* the camera's album: two snapshots and a recording on 3 May, one snapshot on 1 May */
	private File snapMorning;
	private File snapEvening;
	/**
	 * The recording's time falls between the two same-day snapshots, so the expected grid order
	 * (evening, recording, morning) checks that videos and photos are sorted together, newest
	 * first.
	 */
	private File recording;
	private File snapOlder;
	/* the NVR's channel 1: one snapshot on 2 May */
	private File channelSnap;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Storage is marked mounted before any file is written or read under PHOTO_SAVE_URL, so
		// any code that checks the state finds it mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Both UIDs go into StandInDevices before the database rows and are removed again at the
		// end of tearDown.
		StandInDevices.add(CAMERA_UID, "camera", "admin");
		StandInDevices.add(NVR_UID, "nvr", "admin", 4);
		// Rows are written straight into the database so that startMain's wait can find both
		// devices once the device list loads.
		DatabaseManager db = new DatabaseManager(app);
		db.addDevice(CAMERA_NAME, CAMERA_UID, "", "", "admin", "admin", 3, 0, 0, 0, 0, 4, 1, 0, 0);
		db.addDevice(NVR_NAME, NVR_UID, "", "", "admin", "admin", 3, 0, 0, 4, 0, 4, 0, 0, 0);

		// what LiveViewIPCActivity.savePhoto2 / startRecode leave for a camera: <uid>/<time>.jpg|.mp4
		File cameraDir = new File(UbiaApplication.PHOTO_SAVE_URL + CAMERA_UID + "/");
		// Each file name and its last-modified time give the same moment, so the assertions hold
		// whichever of the two the album reads.
		snapMorning = writeJpeg(new File(cameraDir, "2024-05-03_08_15_00.jpg"), at(2024, 5, 3, 8, 15));
		snapEvening = writeJpeg(new File(cameraDir, "2024-05-03_19_40_00.jpg"), at(2024, 5, 3, 19, 40));
		// writeMp4 makes a file of about 40 KB, which keeps the recording above the album's 25 KB
		// cutoff.
		recording = writeMp4(new File(cameraDir, "2024-05-03_12_00_00.mp4"), at(2024, 5, 3, 12, 0));
		snapOlder = writeJpeg(new File(cameraDir, "2024-05-01_07_00_00.jpg"), at(2024, 5, 1, 7, 0));
		// what LiveViewYLianNvrActivity saves for a channel: <uid>/<channel>/<time>.jpg
		channelSnap = writeJpeg(new File(UbiaApplication.PHOTO_SAVE_URL + NVR_UID + "/1/", "2024-05-02_10_00_00.jpg"),
				at(2024, 5, 2, 10, 0));
	}

	@After
	public void tearDown() {
		// Controllers are closed in the order the activities were started.
		for (ActivityController<?> controller : controllers) {
			// MainActivity ends the process when it is destroyed: the shell stays up
			if (!(controller.get() instanceof MainActivity)) {
				try {
					// Lifecycle order is pause, stop, destroy. A controller whose activity has
					// already been through these steps throws a RuntimeException, which is
					// swallowed so the remaining controllers still close.
					controller.pause().stop().destroy();
				} catch (RuntimeException ignored) {
					// already finished
				}
			}
		}
		// These statics outlive the test. If they were left in place, the next test's startMain
		// wait could pass on the previous test's devices.
		MainCameraFragment.DeviceList.clear();
		MainCameraFragment.mainCameraFragment = null;
		StandInDevices.remove(CAMERA_UID);
		StandInDevices.remove(NVR_UID);
	}

	// ---------------------------------------------------------------- reaching the album

	@Test
	public void sideMenuPhotosListsTheDevicesAndEachDevicesPhotosByDay() throws Exception {
		Activity album = openAlbumFromSideMenu();
		List<String> page = texts(album.getWindow().getDecorView());
		// texts only collects shown TextViews, so each name must be visible, not merely present in
		// the view tree.
		assertTrue(page.toString(), page.contains(CAMERA_NAME));
		assertTrue(page.toString(), page.contains(NVR_NAME));

		// the camera: its own album, newest day first
		PhotoForSingleDeviceActivity camera = openCamera(album);
		assertEquals(CAMERA_NAME, ((TextView) camera.findViewById(R.id.title)).getText().toString());
		ListView days = (ListView) camera.findViewById(R.id.lv_device_snapt);
		// There is one row per day that has files. The three files of the later day share one row,
		// and the single older snapshot fills the other.
		assertEquals(2, days.getAdapter().getCount());
		assertEquals("May.3", dayHeader(days, 0));
		assertEquals("Friday", dayWeekday(days, 0));
		assertEquals("May.1", dayHeader(days, 1));
		// The expected order within a day is 19:40, then 12:00, then 08:15: newest first, with
		// photos and the recording mixed.
		assertEquals(paths(snapEvening, recording, snapMorning), paths(dayGrid(days, 0)));
		assertEquals(paths(snapOlder), paths(dayGrid(days, 1)));
		// a recording shows the play mark, a photo does not
		assertEquals(View.VISIBLE, cell(dayGrid(days, 0), recording).findViewById(R.id.iv_imglist_item_play).getVisibility());
		assertEquals(View.GONE, cell(dayGrid(days, 0), snapEvening).findViewById(R.id.iv_imglist_item_play).getVisibility());

		// the NVR: open it, then channel 1
		ShowIPCPhotoActivity channel = openNvrChannel(album, 1);
		ListView channelDays = (ListView) channel.findViewById(R.id.lv_device_snapt);
		// Only channel 1 has a folder, and its single snapshot gives exactly one day row.
		assertEquals(1, channelDays.getAdapter().getCount());
		assertEquals("May.2", dayHeader(channelDays, 0));
		assertEquals(paths(channelSnap), paths(dayGrid(channelDays, 0)));
	}

	@Test
	public void bottomTabAlbumListsTheDevicesByTimeAndByDevice() throws Exception {
		final Activity main = startMain();
		// The album opens inside main's own window rather than as a new activity, which is why the
		// waits below search main's decor view.
		View albumTab = main.findViewById(R.id.my_album);
		assertNotNull("the device list has an album tab", albumTab);
		albumTab.performClick();
		final View decor = main.getWindow().getDecorView();
		// the tabs "by time" / "by device" (Robolectric's TabHost selects no tab by itself: tap the first)
		waitUntil("the album opens", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return decor.findViewById(android.R.id.tabhost) != null;
			}
		});
		final TabHost tabs = (TabHost) decor.findViewById(android.R.id.tabhost);
		tabs.setCurrentTabByTag("by_time");
		waitUntil("the album's devices are listed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The layout happens inside the poll because a ListView creates its child rows
				// only when it is measured and laid out. A child count of 2 means both device rows
				// exist.
				layout(main);
				// visibleView returns only a shown view with this id, so a hidden view with the
				// same id elsewhere in the tree is never picked.
				ListView devices = (ListView) visibleView(decor, R.id.lv_device_snapt_nvr);
				return devices != null && devices.getChildCount() == 2;
			}
		});
		List<String> page = texts(main.getWindow().getDecorView());
		assertTrue(page.toString(), page.contains(app.getString(R.string.AnShiJian)));
		assertTrue(page.toString(), page.contains(app.getString(R.string.AnSheBei)));
		// openCamera also searches with visibleView, so it works on main's window as well as on a
		// separate album activity.
		PhotoForSingleDeviceActivity camera = openCamera(main);
		ListView days = (ListView) camera.findViewById(R.id.lv_device_snapt);
		assertEquals(2, days.getAdapter().getCount());
		assertEquals(paths(snapEvening, recording, snapMorning), paths(dayGrid(days, 0)));

		// "by device": the devices with their last pictures; one opens that device's album page
		tabs.setCurrentTabByTag("by_device");
		waitUntil("the devices are listed by device", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				layout(main);
				ListView list = (ListView) visibleView(decor, R.id.list);
				return list != null && list.getChildCount() == 2;
			}
		});
		ListView byDevice = (ListView) visibleView(decor, R.id.list);
		View row = rowWithText(byDevice, NVR_NAME);
		// Clearing the queue first makes the next getNextStartedActivity return the intent this
		// click starts.
		clearStarted();
		// performItemClick goes through the list's item-click listener, which a plain performClick
		// on the row would not reach.
		byDevice.performItemClick(row, byDevice.getPositionForView(row), row.getId());
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CameraPhotoListActivity.class.getName(), intent.getComponent().getClassName());
		// The deviceInfo extra must be the tapped NVR, not the first device in the list.
		assertEquals(NVR_UID, ((DeviceInfo) intent.getSerializableExtra("deviceInfo")).UID);
		CameraPhotoListActivity list = start(CameraPhotoListActivity.class, intent);
		List<String> listPage = texts(list.getWindow().getDecorView());
		assertTrue(listPage.toString(), listPage.contains(NVR_NAME));
	}

	// ---------------------------------------------------------------- opening

	@Test
	public void openingAPhotoShowsItFullScreenAmongThatDaysPhotos() throws Exception {
		PhotoForSingleDeviceActivity camera = openCamera(openAlbumFromSideMenu());
		ListView days = (ListView) camera.findViewById(R.id.lv_device_snapt);
		// dayGrid index 0 is the later day. Its cells are evening, recording, morning, so the
		// morning snapshot is the third cell.
		cell(dayGrid(days, 0), snapMorning).performClick();

		Intent intent = shadowOf(camera).getNextStartedActivity();
		assertEquals(PhotoViewActivity.class.getName(), intent.getComponent().getClassName());
		PhotoViewActivity viewer = start(PhotoViewActivity.class, intent);
		assertEquals(CAMERA_NAME, ((TextView) viewer.findViewById(R.id.title)).getText().toString());
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.photo_view_pager);
		// the day's photos are the pages (its recording is played elsewhere); the tapped one is shown
		assertEquals(2, pager.getAdapter().getCount());
		// With the recording left out, the pages run evening then morning, so the tapped morning
		// shot is item 1.
		assertEquals(1, pager.getCurrentItem());
		// The counter is 1-based: item 1 of 2 reads 2/2.
		assertEquals("2/2", ((TextView) viewer.findViewById(R.id.photo_index_tv)).getText().toString());
		// Each page carries its file's Uri string as its tag. currentPage finds the page whose
		// left edge sits at the pager's scroll offset.
		assertEquals(Uri.fromFile(snapMorning).toString(), currentPage(pager).getTag());

		// swiping back shows the evening snapshot
		pager.setCurrentItem(0, false);
		// The layout moves the pages to the new item and runs the posted work that updates the
		// counter.
		layout(viewer);
		assertEquals("1/2", ((TextView) viewer.findViewById(R.id.photo_index_tv)).getText().toString());
		assertEquals(Uri.fromFile(snapEvening).toString(), currentPage(pager).getTag());

		// share hands the file to the chooser
		viewer.findViewById(R.id.photo_share_ll).performClick();
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, and the file's Uri sits
		// inside that intent.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(snapEvening.getAbsolutePath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	@Test
	public void openingARecordingPlaysItInMp4PlayActivity() throws Exception {
		PhotoForSingleDeviceActivity camera = openCamera(openAlbumFromSideMenu());
		ListView days = (ListView) camera.findViewById(R.id.lv_device_snapt);
		cell(dayGrid(days, 0), recording).performClick();

		// the recording is opened as a video file, which the app's own player takes
		Intent intent = shadowOf(camera).getNextStartedActivity();
		assertNotNull(intent);
		// The data is a file Uri, so its path is the absolute path of the file.
		assertEquals(recording.getAbsolutePath(), intent.getData().getPath());
		// Resolution goes through the manifest's intent filters. The test requires that the app's
		// own player answers this implicit intent.
		ResolveInfo player = app.getPackageManager().resolveActivity(intent, 0);
		assertNotNull("an activity plays " + intent, player);
		assertEquals(Mp4PlayActivity.class.getName(), player.activityInfo.name);

		// The copy gets an explicit class so the player starts with the same data and type as the
		// intent the album sent.
		Mp4PlayActivity play = start(Mp4PlayActivity.class,
				new Intent(intent).setClassName(app, Mp4PlayActivity.class.getName()));
		VideoView video = (VideoView) play.findViewById(R.id.mp4_video_view);
		assertEquals(Uri.fromFile(recording).toString(), shadowOf(video).getVideoURIString());
		assertEquals("2024-05-03 12:00:00", ((TextView) play.findViewById(R.id.mp4_date_tv)).getText().toString());
		// once prepared it plays, with the recording's length
		shadowOf(video).setDuration(75000);
		// The shadow VideoView never prepares a file itself, so the prepared listener is called by
		// hand; it is given null.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		assertEquals("01:15", ((TextView) play.findViewById(R.id.mp4_total_tv)).getText().toString());
		// pause and play again
		play.findViewById(R.id.mp4_play_iv).performClick();
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
		play.findViewById(R.id.mp4_play_iv).performClick();
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}

	@Test
	public void aDownloadedClipIsPlayedWithTheDevicesName() throws Exception {
		// Opening the album first loads the device list; the title check below needs the name that
		// belongs to dev_uid.
		openAlbumFromSideMenu();
		// as the doorbell's cloud list starts it: dev_uid, path, fileDate
		Intent intent = new Intent(app, Mp4PlayActivity.class);
		intent.putExtra("dev_uid", CAMERA_UID);
		intent.putExtra("path", recording.getAbsolutePath());
		// fileDate travels as a Serializable java.util.Date built from the recording's timestamp.
		intent.putExtra("fileDate", new java.util.Date(at(2024, 5, 3, 12, 0)));
		Mp4PlayActivity play = start(Mp4PlayActivity.class, intent);
		assertEquals(CAMERA_NAME, ((TextView) play.findViewById(R.id.title)).getText().toString());
		VideoView video = (VideoView) play.findViewById(R.id.mp4_video_view);
		assertEquals(Uri.fromFile(recording).toString(), shadowOf(video).getVideoURIString());
	}

	// ---------------------------------------------------------------- deleting

	@Test
	public void deletingInTheViewerRemovesTheFileAndItsCell() throws Exception {
		PhotoForSingleDeviceActivity camera = openCamera(openAlbumFromSideMenu());
		ListView days = (ListView) camera.findViewById(R.id.lv_device_snapt);
		// dayGrid index 1 is the earlier day, whose only cell is snapOlder.
		cell(dayGrid(days, 1), snapOlder).performClick();
		PhotoViewActivity viewer = start(PhotoViewActivity.class, shadowOf(camera).getNextStartedActivity());

		viewer.findViewById(R.id.photo_delete_ll).performClick();
		// The delete button shows a confirmation dialog, and getLatestDialog returns the one most
		// recently shown.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.comfirm_del_device_comfirm).performClick();
		assertFalse(snapOlder.exists());
		// After confirming, the file is gone and the viewer finishes itself.
		assertTrue(viewer.isFinishing());

		// back in the album the older day is empty now
		ActivityController<?> controller = controllerOf(camera);
		// Pausing and resuming the album runs its onResume again. The test expects the album to
		// reread the folder there.
		controller.pause().resume();
		idle();
		// The earlier day's row can still be reached at index 1, but its grid adapter is now
		// empty.
		assertEquals(new ArrayList<String>(), paths(dayGrid(days, 1)));
		// Only the chosen file is deleted; the other day's files stay.
		assertTrue(snapMorning.exists());
	}

	@Test
	public void deletingSelectedItemsInTheListRemovesTheirFiles() throws Exception {
		PhotoForSingleDeviceActivity camera = openCamera(openAlbumFromSideMenu());
		ListView days = (ListView) camera.findViewById(R.id.lv_device_snapt);
		// right2_tv switches the list into selection mode and shows the bottom delete bar.
		camera.findViewById(R.id.right2_tv).performClick();
		assertEquals(View.VISIBLE, camera.findViewById(R.id.del_bottom_layout2).getVisibility());
		cell(dayGrid(days, 0), recording).performClick();
		cell(dayGrid(days, 0), snapEvening).performClick();
		assertEquals(View.VISIBLE, cell(dayGrid(days, 0), recording).findViewById(R.id.iv_imglist_del).getVisibility());
		// In selection mode a tap marks a cell instead of opening it, so nothing was started.
		assertNull(shadowOf(camera).getNextStartedActivity());

		camera.findViewById(R.id.delete).performClick();
		idle();
		assertFalse(recording.exists());
		assertFalse(snapEvening.exists());
		assertTrue(snapMorning.exists());
		assertTrue(snapOlder.exists());
		// Of the later day's three files, only the morning snapshot is left in its grid.
		assertEquals(paths(snapMorning), paths(dayGrid(days, 0)));
	}

	@Test
	public void deletingAnNvrChannelInTheDeviceListRemovesItsFolder() throws Exception {
		Activity album = openAlbumFromSideMenu();
		album.findViewById(R.id.right2_tv).performClick();
		ListView devices = (ListView) album.findViewById(R.id.lv_device_snapt_nvr);
		View nvrRow = rowWithText(devices, NVR_NAME);
		// rb_state_ll on the NVR row selects the whole NVR. Deleting then has to remove its
		// channel folder but leave the camera's folder alone.
		nvrRow.findViewById(R.id.rb_state_ll).performClick();
		idle();
		album.findViewById(R.id.delete).performClick();
		idle();
		assertFalse(channelSnap.exists());
		assertTrue(snapMorning.exists());
	}

	@Test
	public void deselectingAllOfAnOpenNvrKeepsItsChannelsOnDelete() throws Exception {
		Activity album = openAlbumFromSideMenu();
		album.findViewById(R.id.right2_tv).performClick();
		ListView devices = (ListView) album.findViewById(R.id.lv_device_snapt_nvr);
		// Tapping the NVR row expands its channel list, ipc_list, under the row.
		rowWithText(devices, NVR_NAME).performClick();
		layout(album);
		assertEquals(View.VISIBLE, rowWithText(devices, NVR_NAME).findViewById(R.id.ipc_list).getVisibility());
		// select all of the NVR, with its channels shown, then deselect all again
		rowWithText(devices, NVR_NAME).findViewById(R.id.rb_state_ll).performClick();
		layout(album);
		rowWithText(devices, NVR_NAME).findViewById(R.id.rb_state_ll).performClick();
		layout(album);
		album.findViewById(R.id.delete).performClick();
		idle();
		assertTrue("nothing was selected: the channel's snapshot stays", channelSnap.exists());
		assertTrue(snapMorning.exists());
	}

	// ---------------------------------------------------------------- helpers: the route

	private Activity startMain() throws Exception {
		final MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
		// The main activity is ready once MainCameraFragment's static device list holds both UIDs
		// from setUp.
		waitUntil("the device list is loaded", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MainCameraFragment.getexistDevice(CAMERA_UID) != null
						&& MainCameraFragment.getexistDevice(NVR_UID) != null;
			}
		});
		return main;
	}

	private Activity openAlbumFromSideMenu() throws Exception {
		Activity main = startMain();
		View photos = main.findViewById(R.id.velbevo_fetch_photo);
		assertNotNull("the side menu has photos", photos);
		// Intents started by the main screen during startup are dropped, so the click's intent
		// comes next.
		clearStarted();
		photos.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PhotoGridActivity.class.getName(), intent.getComponent().getClassName());
		PhotoGridActivity album = start(PhotoGridActivity.class, intent);
		// The album title must equal the WoDeXiangCe string resource.
		assertEquals(app.getString(R.string.WoDeXiangCe), ((TextView) album.findViewById(R.id.title)).getText().toString());
		return album;
	}

	/** Taps the camera in the album's device list and opens what it starts. */
	private PhotoForSingleDeviceActivity openCamera(Activity album) throws Exception {
		// visibleView is used because the list may be inside main's window next to hidden views
		// with the same id.
		ListView devices = (ListView) visibleView(album.getWindow().getDecorView(), R.id.lv_device_snapt_nvr);
		clearStarted();
		rowWithText(devices, CAMERA_NAME).performClick();
		Intent intent = shadowOf(album).getNextStartedActivity();
		assertEquals(PhotoForSingleDeviceActivity.class.getName(), intent.getComponent().getClassName());
		final PhotoForSingleDeviceActivity camera = start(PhotoForSingleDeviceActivity.class, intent);
		// Returns only once the camera's day list has an adapter with days and at least one
		// laid-out row.
		waitUntilLoaded(camera);
		return camera;
	}

	private ShowIPCPhotoActivity openNvrChannel(Activity album, int channel) throws Exception {
		ListView devices = (ListView) album.findViewById(R.id.lv_device_snapt_nvr);
		clearStarted();
		rowWithText(devices, NVR_NAME).performClick();
		// The first layout creates the expanded ipc_list inside the NVR row.
		layout(album);
		ListView channels = (ListView) rowWithText(devices, NVR_NAME).findViewById(R.id.ipc_list);
		assertEquals(View.VISIBLE, channels.getVisibility());
		// The second layout lets the nested channel list create its own rows before they are
		// searched.
		layout(album);
		// A channel row's text is the TongDao string followed directly by the number, so channel 1
		// is that string plus "1".
		View row = rowWithText(channels, app.getString(R.string.TongDao) + channel);
		row.performClick();
		Intent intent = shadowOf(album).getNextStartedActivity();
		assertEquals(ShowIPCPhotoActivity.class.getName(), intent.getComponent().getClassName());
		ShowIPCPhotoActivity activity = start(ShowIPCPhotoActivity.class, intent);
		waitUntilLoaded(activity);
		return activity;
	}

	/** Forgets what was started before (the shell starts services and screens of its own). */
	private static void clearStarted() {
		// Each call takes one intent off the queue, so the loop stops once the queue is empty.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// drop
		}
	}

	private void waitUntilLoaded(final Activity activity) throws Exception {
		final ListView days = (ListView) activity.findViewById(R.id.lv_device_snapt);
		waitUntil("the album is read", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// An album with no files never has a day row, so this wait would time out on it.
				return days.getAdapter() != null && days.getAdapter().getCount() > 0 && days.getChildCount() > 0;
			}
		});
		layout(activity);
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, post-create, resume and visible.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.add(controller);
		idle();
		layout(controller.get());
		// Intents the new activity starts during setup are dropped, so later reads see only what
		// the test's own taps start.
		clearStarted();
		return controller.get();
	}

	private ActivityController<?> controllerOf(Activity activity) {
		for (ActivityController<?> controller : controllers) {
			if (controller.get() == activity) {
				return controller;
			}
		}
		// Fails the test for an activity that was not started through start().
		throw new AssertionError("not started here: " + activity);
	}

	// ---------------------------------------------------------------- helpers: what the screen shows

	private static String dayHeader(ListView days, int index) {
		// The index is a child index, so it equals the day's position only while the list's first
		// visible row is row 0.
		return ((TextView) days.getChildAt(index).findViewById(R.id.tv_img_year)).getText().toString();
	}

	private static String dayWeekday(ListView days, int index) {
		return ((TextView) days.getChildAt(index).findViewById(R.id.tv_img_weekday)).getText().toString();
	}

	private GridView dayGrid(ListView days, int index) {
		// A layout runs first so the row and its grid exist. The list's context must be the
		// Activity for the cast to work.
		layout((Activity) days.getContext());
		return (GridView) days.getChildAt(index).findViewById(R.id.grid_deviceimg_list);
	}

	private static List<String> paths(GridView grid) {
		List<String> paths = new ArrayList<String>();
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Reads the adapter, not the child views, so cells that are not laid out count too.
			// Every item must be an ImageInfo.
			paths.add(((ImageInfo) adapter.getItem(i)).getPath());
		}
		return paths;
	}

	private static List<String> paths(File... files) {
		List<String> paths = new ArrayList<String>();
		for (File file : files) {
			paths.add(file.getAbsolutePath());
		}
		return paths;
	}

	/** The grid cell that shows a file (every cell of a day is laid out: the grid is as tall as its rows). */
	private static View cell(GridView grid, File file) {
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (file.getAbsolutePath().equals(((ImageInfo) adapter.getItem(i)).getPath())) {
				// getChildAt takes a child index, which is the adapter position minus the first
				// visible position.
				View cell = grid.getChildAt(i - grid.getFirstVisiblePosition());
				assertNotNull("cell " + i + " is shown", cell);
				return cell;
			}
		}
		throw new AssertionError("no cell for " + file);
	}

	private static View rowWithText(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// A row matches when any shown TextView's full text equals the text exactly. If
			// several rows match, the first child wins.
			if (texts(row).contains(text)) {
				return row;
			}
		}
		throw new AssertionError("no row \"" + text + "\" in " + texts(list));
	}

	private static View currentPage(ViewPager pager) {
		String wanted = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			ViewPager.LayoutParams params = (ViewPager.LayoutParams) page.getLayoutParams();
			// Decor children are skipped. A page is current when its left edge equals the scroll
			// offset: with 480-wide pages, page 1 has left 480 and is current at scrollX 480.
			if (!params.isDecor && page.getLeft() == pager.getScrollX()) {
				return page;
			}
			// The last tag seen is kept only for the failure message.
			wanted = String.valueOf(page.getTag());
		}
		throw new AssertionError("no page at " + pager.getScrollX() + " (last " + wanted + ")");
	}

	private static View visibleView(View root, int id) {
		// The search is depth-first, and the first shown match in child order wins. isShown needs
		// every ancestor to be visible, not just the view itself.
		if (root.getId() == id && root.isShown()) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = visibleView(group.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Texts are collected depth-first in child order, and hidden TextViews are left out.
		if (view instanceof TextView && view.isShown()) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts.addAll(texts(group.getChildAt(i)));
			}
		}
		return texts;
	}

	// ---------------------------------------------------------------- helpers: time, files

	private static void idle() {
		// Runs the tasks on the main looper that are due now; delayed tasks wait.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs pending work, then lays the window out as a frame would. */
	private static void layout(Activity activity) {
		// The first idle applies pending changes before measuring. The second runs work that was
		// posted during layout.
		idle();
		View decor = activity.getWindow().getDecorView();
		// A fixed, exact 480x1600 size makes lists and the pager lay out as they would on a screen
		// of that size.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 1600);
		idle();
	}

	private static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		// The deadline is 15 seconds of wall-clock time. Each round idles the looper and then
		// tests the condition.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws an AssertionError, which ends the loop.
				fail("timed out waiting until " + what);
			}
			// The sleep gives background threads time to post their results to the main looper.
			Thread.sleep(20);
		}
	}

	private static long at(int year, int month, int day, int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes every field, milliseconds included, so equal arguments always give equal
		// times in the default time zone.
		calendar.clear();
		// Calendar months start at 0, so month 5 becomes index 4.
		calendar.set(year, month - 1, day, hour, minute, 0);
		return calendar.getTimeInMillis();
	}

	private static File writeJpeg(File file, long time) throws Exception {
		// mkdirs creates the device folder, or the channel folder under it, on first use.
		file.getParentFile().mkdirs();
		// A small solid bitmap is enough to produce a real, decodable JPEG.
		Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(0xff336699);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// setLastModified can return false on some file systems; the assertion stops the test
		// there instead of letting the time assertions fail later.
		assertTrue(file.setLastModified(time));
		return file;
	}

	/** An MP4 box layout (ftyp, free, empty mdat) of about 40 KB: the album drops recordings under 25 KB. */
	private static File writeMp4(File file, long time) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// The ftyp body is 24 bytes, so the box is 32 bytes long.
		out.write(box("ftyp", "isom\0\0\2\0isomiso2avc1mp41".getBytes("ISO-8859-1")));
		// The free box holds 40 * 1024 = 40960 zero bytes and is 40968 bytes long. With 32 + 8
		// more, the file is 41008 bytes, above 25 KB.
		out.write(box("free", new byte[40 * 1024]));
		// An empty mdat is just its 8-byte header.
		out.write(box("mdat", new byte[0]));
		out.close();
		assertTrue(file.setLastModified(time));
		return file;
	}

	private static byte[] box(String type, byte[] body) throws Exception {
		// The size counts the 8-byte header as well as the body.
		int size = 8 + body.length;
		byte[] box = new byte[size];
		// The size is stored big-endian in four bytes. For example, 40968 is 0xA008, giving the
		// bytes 0, 0, 0xA0, 0x08.
		box[0] = (byte) (size >>> 24);
		box[1] = (byte) (size >>> 16);
		box[2] = (byte) (size >>> 8);
		box[3] = (byte) size;
		// Exactly four type bytes are copied. A type shorter than four characters makes arraycopy
		// throw.
		System.arraycopy(type.getBytes("ISO-8859-1"), 0, box, 4, 4);
		System.arraycopy(body, 0, box, 8, body.length);
		return box;
	}
}
