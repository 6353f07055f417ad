/*
 * Robolectric tests that run the cloud-storage screens and OssStorage against an OssServer the
 * test starts. For each test, that server's endpoint replaces the static OssStorage.endpoint.
 * setUp also puts one doorbell DeviceInfo, with its cloud flags set, into the static
 * MainCameraFragment.DeviceList; tearDown stops the server and restores or clears every static it
 * touched. Each test seeds objects with server.putObject, then opens a screen or calls OssStorage
 * directly. It polls with waitUntil while background work reaches the server and posts back to the
 * main looper, then checks what the views show and the request lines server.getRequests() logged.
 */
package com.obvivia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.alibaba.sdk.android.oss.model.OSSObjectSummary;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.obvivia.standin.OssServer;
import com.obvivia.storage.OssStorage;
import com.sylato.DoorBellPictureActivity;
import com.sylato.KeeperplusMsgHistoryActivity;
import com.sylato.UbiaApplication;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.FileInfo;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.PreferenceUtil;
import com.velbevo.VelbevoDoorBellOSSInfoActivity;
import com.wise.brasalix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CloudStorageTest {
	// the stand-in doorbell of stubs/ (StandInDevices.DEFAULT_SETTING) and another device's folder
	private static final String DOORBELL = "SYLT000003DOORBELLAA";
	/**
	 * A second device's folder; objects seeded under it must never show up in the doorbell's
	 * lists, deletions or counts.
	 */
	private static final String OTHER = "SYLT000001CAMERAAAAA";
	/**
	 * The one bucket every test writes to; request lines name it as their first path segment,
	 * which containsListOf and the thumbnail check match on.
	 */
	private static final String BUCKET = "cloudsaveinchina";

	private Application app;
	private OssServer server;
	/**
	 * OssStorage.endpoint is static, so the value found before the test is kept here and put back
	 * in tearDown, keeping later tests from pointing at a server that is already stopped.
	 */
	private String savedEndpoint;
	/**
	 * versionNameSub is static as well and openEvents changes it, so its earlier value is restored
	 * after each test.
	 */
	private String savedVersionNameSub;
	private DeviceInfo doorbell;
	/**
	 * The run's date as eight digits, year then month then day, in the default time zone; every
	 * seeded key that a screen should list starts with it.
	 */
	private String today;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// External storage reads as mounted for the whole test; the voice-message test expects a
		// download to land in a local file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = new OssServer();
		savedEndpoint = OssStorage.endpoint;
		// Assigned before any screen or storage object is built, so every OssStorage used in the
		// test is expected to reach this endpoint.
		OssStorage.endpoint = server.start(0);
		savedVersionNameSub = UbiaApplication.versionNameSub;
		PreferenceUtil.getInstance().init(app);
		today = new SimpleDateFormat("yyyyMMdd").format(new Date());

		// the doorbell as the device list holds it once it has reported cloud storage supported and switched on
		doorbell = new DeviceInfo(DOORBELL, "Front door", "admin", "admin", 0);
		doorbell.isLowPowerDevice = true;
		doorbell.setFgSupportOssServer(1);
		doorbell.fgYunEnable = 1;
		doorbell.getMoreSettingInfo = true;
		// DeviceList is static and shared across tests, so it is emptied first; the screens then
		// find only this doorbell when they look its uid up.
		MainCameraFragment.DeviceList.clear();
		MainCameraFragment.DeviceList.add(doorbell);
	}

	@After
	public void tearDown() {
		// Runs even when a test failed, so the server is stopped and the statics restored after
		// every test.
		server.stop();
		OssStorage.endpoint = savedEndpoint;
		UbiaApplication.versionNameSub = savedVersionNameSub;
		// Leaves the static list empty for whatever runs next instead of holding this test's
		// DeviceInfo.
		MainCameraFragment.DeviceList.clear();
	}

	/* ------------------------------------------------------------------ helpers */

	private static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		// Polls for up to 20 s of wall time: each round runs what is queued on the main looper
		// (where background threads post their results), checks the condition, then sleeps 20 ms
		// so those threads can move on. The check comes right after idle(), so a result posted
		// before the deadline is seen in the same round.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws an AssertionError, which ends the loop and the test with the awaited
				// step named in the message.
				fail("timed out waiting until " + what);
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Collects the text of each visible TextView at or under view, depth first in child order;
	 * Buttons and EditTexts are TextViews, so their text counts too. A view that is not VISIBLE
	 * hides its whole subtree, so texts of hidden rows or of a hidden empty-state view never
	 * match.
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView) {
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

	/**
	 * Measures and lays out the whole window at 480 by 4000 pixels so the ListView builds row
	 * views for its adapter's items; a ListView creates children only for rows that fit, and the
	 * tall height leaves room for every row these tests seed.
	 */
	private static void layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 4000);
	}

	/** A picture as the doorbell uploads it (a JPEG). */
	private static byte[] jpeg(int width, int height, Color color) throws Exception {
		// An RGB type with no alpha channel, which ImageIO's JPEG writer accepts; the single fill
		// colour only tells pictures apart, while the tests check width and height.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/**
	 * Deterministic content: byte i is i*31+seed cut to 8 bits, so seed 1 gives 1, 32, 63, 94 and
	 * so on, and i=9 gives 280, stored as 24. Different seeds give different bytes, so
	 * assertArrayEquals can tell seeded objects apart.
	 */
	private static byte[] bytes(int size, int seed) {
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			data[i] = (byte) (i * 31 + seed);
		}
		return data;
	}

	private static byte[] readFile(File file) throws Exception {
		FileInputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// read returns -1 only at the end of the file; each pass copies just the n bytes it got,
		// which may be fewer than 4096.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** The doorbell's event screen, opened as the device list opens it (keeperplus build). */
	private KeeperplusMsgHistoryActivity openEvents() {
		// Set before the activity is built, as the screen reads it while setting up; tearDown puts
		// the earlier value back.
		UbiaApplication.versionNameSub = "40";
		Intent intent = new Intent(app, KeeperplusMsgHistoryActivity.class);
		intent.putExtra("uid", DOORBELL);
		// setup() runs create, start, postCreate, resume and visible, so the event screen is on
		// display when returned.
		return Robolectric.buildActivity(KeeperplusMsgHistoryActivity.class, intent).setup().get();
	}

	/**
	 * Returns the intent the click asked to start; getNextStartedActivity takes it off
	 * Robolectric's record, so each started screen is returned once.
	 */
	private Intent click(Activity from, int id) {
		from.findViewById(id).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("a screen is opened", next);
		return next;
	}

	/* ------------------------------------------------------------------ jobs */

	@Test
	public void cloudListShowsTheServersFilesForTheDoorbell() throws Exception {
		// Three events of today, two .mp4 clips and one .log, each with a .jpg snapshot of the
		// same time (093012, 101500, 111111); the log object itself is empty.
		server.putObject(BUCKET, DOORBELL + "/video/" + today + "_093012_15_0_0_43_NULL.mp4", bytes(4000, 1));
		server.putObject(BUCKET, DOORBELL + "/snapshot/" + today + "_093012.jpg", jpeg(320, 240, Color.RED));
		server.putObject(BUCKET, DOORBELL + "/video/" + today + "_101500_20_0_0_50_NULL.mp4", bytes(6000, 2));
		server.putObject(BUCKET, DOORBELL + "/snapshot/" + today + "_101500.jpg", jpeg(320, 240, Color.BLUE));
		server.putObject(BUCKET, DOORBELL + "/logfile/" + today + "_111111_0_0_0_51_NULL.log", new byte[0]);
		server.putObject(BUCKET, DOORBELL + "/snapshot/" + today + "_111111.jpg", jpeg(320, 240, Color.GRAY));
		// another day and another device: not listed
		server.putObject(BUCKET, DOORBELL + "/video/20200101_080000_10_0_0_43_NULL.mp4", bytes(100, 3));
		server.putObject(BUCKET, OTHER + "/video/" + today + "_120000_10_0_0_43_NULL.mp4", bytes(100, 4));

		KeeperplusMsgHistoryActivity events = openEvents();
		// performClick runs a listener even on a hidden view, so the entry is checked visible
		// first, tying the test to what a user can actually tap.
		assertEquals(View.VISIBLE, events.findViewById(R.id.bell_video_rel).getVisibility());
		Intent cloud = click(events, R.id.bell_video_rel);
		assertEquals(VelbevoDoorBellOSSInfoActivity.class.getName(), cloud.getComponent().getClassName());

		final VelbevoDoorBellOSSInfoActivity activity = Robolectric
				.buildActivity(VelbevoDoorBellOSSInfoActivity.class, cloud).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.oss_info_lv);
		waitUntil("the cloud files are listed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Layout runs in every round because rows only become child views during layout,
				// and the adapter may have gained items since the last round.
				layout(activity);
				List<String> shown = texts(list);
				return shown.contains(app.getString(R.string.YiDongZhenCeChuFa))
						&& shown.contains(app.getString(R.string.MenLing))
						&& shown.contains(app.getString(R.string.MenLingSheBeiDiDianXH));
			}
		});
		List<String> shown = texts(list);
		// Each row shows one of the three labels, so counting label texts counts rows: the 093012
		// and 101500 clips and the 111111 log give 3, while the older clip and OTHER's clip add
		// none.
		int rows = 0;
		for (String text : shown) {
			if (text.equals(app.getString(R.string.YiDongZhenCeChuFa)) || text.equals(app.getString(R.string.MenLing))
					|| text.equals(app.getString(R.string.MenLingSheBeiDiDianXH))) {
				rows++;
			}
		}
		assertEquals("today's two clips and one log of this doorbell: " + shown, 3, rows);
		// The empty-state image stays GONE once rows exist.
		assertEquals(View.GONE, activity.findViewById(R.id.event_playback_empty_iv).getVisibility());

		// the SDK asked for the bucket (in its Host header) with the doorbell's folder of the day as prefix
		List<String> requests = server.getRequests();
		// A prefix parameter holds one folder, so the clips and the log are each listed by their
		// own request for the day's folder.
		assertTrue(requests.toString(), containsListOf(requests, DOORBELL + "/video/" + today));
		assertTrue(requests.toString(), containsListOf(requests, DOORBELL + "/logfile/" + today));
		// thumbnails come scaled by the server
		boolean thumbnail = false;
		for (String request : requests) {
			// Only the 093012 snapshot is checked; the "?" right after its key requires a query
			// string on that exact object, and the query must carry an x-oss-process image
			// operation.
			thumbnail |= request.startsWith("GET " + BUCKET + "/" + DOORBELL + "/snapshot/" + today + "_093012.jpg?")
					&& request.contains("x-oss-process=image");
		}
		assertTrue(requests.toString(), thumbnail);
	}

	/**
	 * A list call is logged as a GET on the bucket root with a query string; prefix only has to
	 * occur in that query, so a request whose prefix extends the given one also matches.
	 */
	private static boolean containsListOf(List<String> requests, String prefix) {
		for (String request : requests) {
			if (request.startsWith("GET " + BUCKET + "/?") && request.contains("prefix=" + prefix)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aCloudPictureDownloadsAndIsShown() throws Exception {
		// 640 by 360 differs from the 320 by 240 pictures of the list test, and the bitmap's size
		// below must match it exactly.
		final byte[] picture = jpeg(640, 360, Color.GREEN);
		// An empty log of 080910 with its snapshot of the same time; the event screen is expected
		// to show a row labelled R.string.MenLing for it.
		server.putObject(BUCKET, DOORBELL + "/logfile/" + today + "_080910_0_0_0_50_NULL.log", new byte[0]);
		server.putObject(BUCKET, DOORBELL + "/snapshot/" + today + "_080910.jpg", picture);

		final KeeperplusMsgHistoryActivity events = openEvents();
		// The event list on the event screen itself, not the cloud file list of the previous test.
		final ListView history = (ListView) events.findViewById(R.id.history_event_lv);
		waitUntil("the ring from the cloud log is listed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				layout(events);
				return texts(history).contains(app.getString(R.string.MenLing));
			}
		});
		// The clickable view holding the label is clicked, not the label's TextView.
		View row = findRowWithText(history, app.getString(R.string.MenLing));
		assertNotNull(row);
		row.performClick();
		Intent open = shadowOf(events).getNextStartedActivity();
		assertNotNull(open);
		assertEquals(DoorBellPictureActivity.class.getName(), open.getComponent().getClassName());

		DoorBellPictureActivity activity = Robolectric.buildActivity(DoorBellPictureActivity.class, open).setup().get();
		final ImageView image = (ImageView) activity.findViewById(R.id.door_bell_img);
		waitUntil("the picture is shown", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Drawable drawable = image.getDrawable();
				return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null;
			}
		});
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(640, shown.getWidth());
		assertEquals(360, shown.getHeight());
		// The exact string, with no "?", matches only a GET without a query string, so the whole
		// object was fetched rather than an x-oss-process variant.
		assertTrue(server.getRequests().toString(),
				server.getRequests().contains("GET " + BUCKET + "/" + DOORBELL + "/snapshot/" + today + "_080910.jpg"));
	}

	/**
	 * Depth-first search for the first view with a click listener whose visible subtree shows
	 * text; a matching child is returned before its descendants are searched, so the outermost
	 * clickable match wins. Returns null when nothing matches, which the caller's assertNotNull
	 * reports.
	 */
	private static View findRowWithText(View view, String text) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				if (child.hasOnClickListeners() && texts(child).contains(text)) {
					return child;
				}
				View found = findRowWithText(child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void clearingTheDoorbellsCloudDeletesItsFilesFromTheServer() throws Exception {
		// more than one page of 1000 keys
		for (int i = 0; i < 1203; i++) {
			// %06d gives six-digit times, e.g. i=7 makes _000007_10_0_0_43_NULL.mp4, so all 1203
			// keys differ; with the snapshot below, 1204 objects sit under the doorbell's folder.
			server.putObject(BUCKET, DOORBELL + "/video/" + today + String.format("_%06d_10_0_0_43_NULL.mp4", i),
					new byte[] { (byte) i });
		}
		// A snapshot in another subfolder, so clearing only the video folder would leave this key
		// behind.
		server.putObject(BUCKET, DOORBELL + "/snapshot/" + today + "_000001.jpg", jpeg(8, 8, Color.RED));
		server.putObject(BUCKET, OTHER + "/video/" + today + "_000001_10_0_0_43_NULL.mp4", bytes(10, 5));

		// as the doorbell's live view does when the doorbell asks for its cloud data to be cleared
		OssStorage.createDefault().deleteFolder(DOORBELL);

		for (String key : server.keys(BUCKET)) {
			assertFalse(key, key.startsWith(DOORBELL + "/"));
		}
		// Only OTHER's clip is left: 1205 objects were seeded and the 1204 under the doorbell
		// removed.
		assertEquals(1, server.keys(BUCKET).size());
		int deletes = 0;
		for (String request : server.getRequests()) {
			if (request.startsWith("POST " + BUCKET + "/?delete")) {
				deletes++;
			}
		}
		// A multi-object delete in OSS takes at most 1000 keys per request, so 1204 keys need
		// exactly two POST ?delete requests, 1000 and then 204.
		assertEquals("a batch of 1000 and the rest: " + server.getRequests(), 2, deletes);
	}

	@Test
	public void cloudMessageListShowsTheVoiceMessagesAndPlaysOne() throws Exception {
		// The newer message's bytes, compared byte for byte with the downloaded file below.
		final byte[] amr = bytes(1600, 7);
		server.putObject(BUCKET, DOORBELL + "/message/" + today + "_070000_5_0_0_0_NULL.amr", bytes(800, 6));
		server.putObject(BUCKET, DOORBELL + "/message/" + today + "_083000_8_0_0_0_NULL.amr", amr);
		server.putObject(BUCKET, OTHER + "/message/" + today + "_090000_3_0_0_0_NULL.amr", bytes(10, 8));

		KeeperplusMsgHistoryActivity events = openEvents();
		Intent open = click(events, R.id.bell_message_rel);
		assertEquals(CloudSaveMessageListActivity.class.getName(), open.getComponent().getClassName());
		final CloudSaveMessageListActivity activity = Robolectric
				.buildActivity(CloudSaveMessageListActivity.class, open).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.oss_info_lv);
		waitUntil("the messages are listed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Counts adapter items rather than views, so no layout is needed; OTHER's message
				// must not be counted, so the wait is for exactly 2.
				return list.getAdapter().getCount() == 2;
			}
		});
		layout(activity);
		// today rewritten as yyyy/MM/dd, the form in which the rows show their date.
		String day = today.substring(0, 4) + "/" + today.substring(4, 6) + "/" + today.substring(6);
		// Each row gives two texts, its label and then its date, time and length, so index 1 is
		// the first row and index 3 the second: 08:30:00 with 8" from the key's 083000 and 8, then
		// 07:00:00 with 5".
		List<String> shown = texts(list);
		// newest first
		assertEquals(shown.toString(), app.getString(R.string.leaveamessage), shown.get(0));
		assertEquals(day + " 08:30:00  8\"", shown.get(1));
		assertEquals(day + " 07:00:00  5\"", shown.get(3));
		assertEquals(app.getString(R.string.YunLiuYan), ((TextView) activity.findViewById(R.id.title)).getText());

		// a touch downloads the message and plays it
		File local = new File(UbiaApplication.DATA_COLLECTION_ALBUM_URL + DOORBELL + "/" + today
				+ "_083000_8_0_0_0_NULL.amr");
		// Deleted first so a file left by an earlier run cannot satisfy the byte comparison.
		local.delete();
		// Robolectric's MediaPlayer accepts only data sources with registered info; this one gets
		// 8000 ms of duration and no preparation delay, keyed on the path the download is expected
		// to write.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(8000, 0));
		// Row 0 is the newest message, 083000, whose content is amr.
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitUntil("the message is downloaded", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits on the FileInfo behind row 0 until its download state reads 1.
				return ((FileInfo) list.getAdapter().getItem(0)).getDownLoadState() == 1;
			}
		});
		assertArrayEquals(amr, readFile(local));
		// Laid out again so row 0's view is rebuilt from the updated item before its icon is read.
		layout(activity);
		ImageView state = (ImageView) list.getChildAt(0).findViewById(R.id.msg_img);
		// getCreatedFromResId tells which drawable resource the icon was set from, here the
		// playing icon.
		assertEquals(R.drawable.cloud_message_playing, shadowOf(state.getDrawable()).getCreatedFromResId());
	}

	/* ------------------------------------------------------------------ rules and error paths */

	@Test
	public void theStandInListsLikeOssPrefixMarkerMaxKeysAndDelimiter() throws Exception {
		// Each object's content is its own key in UTF-8, so a/1.mp4 is 7 bytes long.
		for (String key : new String[] { "a/1.mp4", "a/2.mp4", "a/3.mp4", "a/sub/4.mp4", "a/sub/5.mp4", "b/6.mp4" }) {
			server.putObject(BUCKET, key, key.getBytes("UTF-8"));
		}
		OssStorage storage = OssStorage.createDefault();
		// With prefix a/, delimiter / and at most 2 entries per page, the first page holds a/1.mp4
		// and a/2.mp4, is truncated and gives a/2.mp4 as next marker. The second page starts after
		// that marker: a/3.mp4 plus the common prefix a/sub/, which folds a/sub/4.mp4 and
		// a/sub/5.mp4; b/6.mp4 is outside the prefix.
		ListObjectsRequest request = new ListObjectsRequest(BUCKET);
		request.setPrefix("a/");
		request.setDelimiter("/");
		request.setMaxKeys(2);
		// Calls go through the SDK client held by OssStorage, so requests and replies pass through
		// the SDK's own encoding and parsing.
		ListObjectsResult page = storage.ossClient.listObjects(request);
		assertEquals(2, page.getObjectSummaries().size());
		assertEquals("a/1.mp4", page.getObjectSummaries().get(0).getKey());
		assertEquals(7, page.getObjectSummaries().get(0).getSize());
		assertTrue(page.isTruncated());
		assertEquals("a/2.mp4", page.getNextMarker());

		request.setMarker(page.getNextMarker());
		page = storage.ossClient.listObjects(request);
		assertEquals(1, page.getObjectSummaries().size());
		assertEquals("a/3.mp4", page.getObjectSummaries().get(0).getKey());
		assertEquals(1, page.getCommonPrefixes().size());
		assertEquals("a/sub/", page.getCommonPrefixes().get(0));
		assertFalse(page.isTruncated());

		// an upload (the app's one: uploadData) is stored as sent
		byte[] data = bytes(3000, 9);
		storage.ossClient.putObject(new PutObjectRequest(BUCKET, "keeperdata", data));
		assertArrayEquals(data, server.getObject(BUCKET, "keeperdata"));
		List<String> keys = new ArrayList<String>();
		// A request with no prefix, delimiter or maximum lists every object in key order;
		// keeperdata comes last because k sorts after b.
		for (OSSObjectSummary summary : storage.ossClient.listObjects(new ListObjectsRequest(BUCKET)).getObjectSummaries()) {
			keys.add(summary.getKey());
		}
		assertEquals("[a/1.mp4, a/2.mp4, a/3.mp4, a/sub/4.mp4, a/sub/5.mp4, b/6.mp4, keeperdata]", keys.toString());
	}

	@Test
	public void aMissingPictureIsReportedAsFailed() throws Exception {
		// A one-slot array lets the anonymous handler pass the message out; the handler runs on
		// the main looper, which waitUntil idles.
		final Message[] got = new Message[1];
		OssStorage storage = OssStorage.createDefault();
		storage.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The looper recycles msg once handleMessage returns, so a copy is kept.
				got[0] = Message.obtain(msg);
			}
		});
		// A snapshot key that was never put on the server.
		storage.loadBitmap(DOORBELL + "/snapshot/" + today + "_000000.jpg");
		waitUntil("the load ends", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return got[0] != null;
			}
		});
		assertEquals(OssStorage.MSG_IMAGE_FAILED, got[0].what);
	}

	@Test
	public void cloudListSaysWhenTheServerCannotBeReached() throws Exception {
		// Stopped before the screen is built, so its first listing cannot reach the endpoint.
		server.stop();
		Intent intent = new Intent(app, VelbevoDoorBellOSSInfoActivity.class);
		// Built directly with the extras the screen reads, rather than through the event screen;
		// dev_uuid is left empty.
		intent.putExtra("dev_uid", DOORBELL);
		intent.putExtra("dev_uuid", "");
		Robolectric.buildActivity(VelbevoDoorBellOSSInfoActivity.class, intent).setup().get();
		waitUntil("the failure is shown", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getTextOfLatestToast is null until a toast is shown, and calling equals on the
				// expected string handles that.
				return app.getString(R.string.HuoQuShiBai).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
