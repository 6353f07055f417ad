/*
 * Robolectric tests of the app's update check, the download and the hand-off to the installer,
 * plus the About screen's help rows under two locales, the QR code on the device settings screen,
 * and crash capture with a later upload. The update tests point the static address fields of
 * UbiaApplication at an UpdateServer. They wait with waitUntil, which runs the main looper,
 * because answers come from background work and are posted back. setUp saves every static value a
 * test changes: the update addresses, NetworkUtil2.serverUrl and the default uncaught exception
 * handler. tearDown restores them and empties MainCameraFragment.DeviceList, so no test's changes
 * carry into the next.
 */
package com.sylato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sylato.bean.DeviceInfo;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.service.ApplicationUpdateService;
import com.sylato.standin.UpdateServer;
import com.sylato.util.FileUtils;
import com.sylato.util.PreferenceUtil;
import com.testin.agent.crash.CrashHandler;
import com.testin.agent.storage.CrashDao;
import com.testin.agent.storage.CrashRecord;
import com.testin.agent.util.NetworkUtil2;
import com.testin.standin.CrashUploadServer;
import com.velbevo.AppUpdateManangerActivity;
import com.velbevo.NoNotifyHelpActivity;
import com.velbevo.QAHelpActivity;
import com.wise.brasalix.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndHelpTest {
	/**
	 * Device uid for the QR test: it is put into the device list, passed as the dev_uid extra, and
	 * must be the decoded text of the QR picture.
	 */
	private static final String UID = "VBDB-000456-FGHIJ";

	private Application app;
	private UpdateServer updateServer;
	private CrashUploadServer crashServer;
	private Thread.UncaughtExceptionHandler savedDefaultHandler;
	private String savedCrashUrl;
	private String[] savedUpdateUrls;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Saved because startApp makes a new CrashHandler the default handler; without the restore
		// in tearDown it would keep catching exceptions in later tests.
		savedDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		savedCrashUrl = NetworkUtil2.serverUrl;
		// The array order must match the indexes tearDown restores from: 0 and 1 are the version
		// text addresses, 2 and 3 the package bases, 4 the launch file.
		savedUpdateUrls = new String[] { UbiaApplication.UPDATE_APPLICATION_SERVER_TXT_URL,
				UbiaApplication.UPDATE_APPLICATION_SERVER_TXT_URL_OUT, UbiaApplication.UPDATE_APPLICATION_SERVER_APK_URL,
				UbiaApplication.UPDATE_APPLICATION_SERVER_APK_URL_OUT, UbiaApplication.LAUNCH_AND_PRODUCT_INFO_TXT_URL };
	}

	@After
	public void tearDown() {
		// updateServer and crashServer stay null in tests that start neither, hence the checks.
		if (updateServer != null) {
			updateServer.stop();
		}
		if (crashServer != null) {
			crashServer.stop();
		}
		Thread.setDefaultUncaughtExceptionHandler(savedDefaultHandler);
		NetworkUtil2.serverUrl = savedCrashUrl;
		UbiaApplication.UPDATE_APPLICATION_SERVER_TXT_URL = savedUpdateUrls[0];
		UbiaApplication.UPDATE_APPLICATION_SERVER_TXT_URL_OUT = savedUpdateUrls[1];
		UbiaApplication.UPDATE_APPLICATION_SERVER_APK_URL = savedUpdateUrls[2];
		UbiaApplication.UPDATE_APPLICATION_SERVER_APK_URL_OUT = savedUpdateUrls[3];
		UbiaApplication.LAUNCH_AND_PRODUCT_INFO_TXT_URL = savedUpdateUrls[4];
		// The list is static and the QR test adds a device to it.
		MainCameraFragment.DeviceList.clear();
	}

	/** Starts the stand-in update server with a release and points the app's update settings at it. */
	private String startUpdateServer(int versionCode, String versionName) throws Exception {
		// The description wraps the version name in HTML bold tags; the first update test expects
		// the dialog to show it without tags, as 9.9.9: faster live view.
		updateServer = new UpdateServer(UbiaApplication.UPDATE_APPLICATION_SERVER_APK_NAME, versionCode, versionName,
				"<b>" + versionName + "</b>: faster live view");
		// start(0) returns the base address that every update URL below is built from.
		String base = updateServer.start(0);
		// The cn and the plain addresses both point at the same server. The tests assert a request
		// for /android/update/version.txt, so the app uses the plain (_OUT) addresses in this
		// setup.
		UbiaApplication.UPDATE_APPLICATION_SERVER_TXT_URL = base + "/android/update/cn/version.txt";
		UbiaApplication.UPDATE_APPLICATION_SERVER_TXT_URL_OUT = base + "/android/update/version.txt";
		UbiaApplication.UPDATE_APPLICATION_SERVER_APK_URL = base + "/android/update/cn/";
		UbiaApplication.UPDATE_APPLICATION_SERVER_APK_URL_OUT = base + "/android/update/";
		UbiaApplication.LAUNCH_AND_PRODUCT_INFO_TXT_URL = base + "/android/launch_product.txt";
		return base;
	}

	/**
	 * Polls for up to 15 seconds. Each pass first runs everything posted to the main looper, so
	 * results that background threads post back get delivered, and then checks the condition. The
	 * deadline is tested only after a failed check, so a condition met on the last pass still
	 * passes. fail() throws an AssertionError, which ends the test.
	 */
	private static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting until " + what);
			}
			// Gives background threads time to progress between passes.
			Thread.sleep(20);
		}
	}

	/**
	 * The tests serve this value plus one to count as newer, or this value itself to count as
	 * current.
	 */
	private static int installedVersionCode() throws Exception {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionCode;
	}

	/**
	 * Collects the text of every visible TextView under view, depth first in child order. Only
	 * each TextView's own visibility is checked, so text inside a GONE parent is still collected.
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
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

	/** The next start of the download service (the app's start also starts its push service). */
	private Intent nextStartedUpdateService() {
		Intent intent;
		// getNextStartedService removes each intent it returns, so the push service start and any
		// other non-matching start are dropped for good. The method returns null once the queue is
		// empty.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent() != null
					&& ApplicationUpdateService.class.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		return null;
	}

	/**
	 * Reads the whole file into memory in 4096-byte chunks, so it can be compared byte for byte
	 * with the package the server serves.
	 */
	private static byte[] readFile(File file) throws Exception {
		FileInputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- app update

	@Test
	public void newerVersionOnServerIsOfferedDownloadedAndOfferedForInstall() throws Exception {
		int installed = installedVersionCode();
		// Serving installed + 1 makes the server's release newer; for example, with installed code
		// 5 the server offers code 6, named 9.9.9.
		String base = startUpdateServer(installed + 1, "9.9.9");

		AppUpdateManangerActivity activity = Robolectric.setupActivity(AppUpdateManangerActivity.class);
		// The check runs off the main thread, so the dialog appears only after waitUntil has let
		// the main looper run what was posted.
		activity.findViewById(R.id.check_update_rl).performClick();
		waitUntil("the update dialog shows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		assertTrue(updateServer.getRequests().contains("/android/update/version.txt"));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("9.9.9", ((TextView) dialog.findViewById(R.id.update_version_name_tv)).getText().toString());
		assertEquals("9.9.9: faster live view",
				((TextView) dialog.findViewById(R.id.update_describe_tv)).getText().toString());

		// "update": the download service is started with the package's address
		dialog.findViewById(R.id.name_change_ok).performClick();
		Intent download = nextStartedUpdateService();
		assertNotNull(download);
		// The expected package name is the prefix plus the version name, e.g. prefix + 9.9.9.apk.
		// The expected URL is the plain package base plus that name.
		String apkName = UbiaApplication.UPDATE_APPLICATION_SERVER_APK_NAME + "9.9.9.apk";
		assertEquals(base + "/android/update/" + apkName, download.getStringExtra("Key_Down_Url"));
		assertEquals(apkName, download.getStringExtra("Key_App_Name"));

		// the service downloads the package and then opens the installer on it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The service is driven directly with the download intent: create, then startCommand with
		// flags 0 and start id 1. The download finishes in the background, so the test polls for
		// the installer start.
		Robolectric.buildService(ApplicationUpdateService.class, download).create().startCommand(0, 1);
		final Intent[] install = new Intent[1];
		waitUntil("the installer is started", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getNextStartedActivity removes what it returns. The intent is therefore kept in
				// a one-element array that the anonymous class can write and the test can read
				// afterwards.
				install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return install[0] != null;
			}
		});
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = FileUtils.updateFile;
		assertEquals(apkName, apk.getName());
		assertEquals(apk.getAbsolutePath(), install[0].getData().getPath());
		// The file must equal the served package byte for byte, and the server's request log must
		// show the package path.
		assertArrayEquals(updateServer.currentApk(), readFile(apk));
		assertTrue(updateServer.getRequests().contains("/android/update/" + apkName));
	}

	@Test
	public void appStartOffersANewerVersionWhenAutoCheckIsOn() throws Exception {
		startUpdateServer(installedVersionCode() + 1, "9.9.9");
		// The launch file reports version 3 for BRASALIX; the wait below checks that the same
		// start stores 3 under LAUNCH_VERSION_NUMBER.
		updateServer.setLaunchVersion("BRASALIX", 3);
		// Both the stored auto-check preference and the static first-check flag are set, so that
		// MainActivity's start runs the check.
		PreferenceUtil.getInstance().putBoolean("IS_AUTO_CHECK_UPDATE", true);
		UbiaApplication.isFirstCheckUpdate = true;
		// the image loader of the process is up (MainActivity starts the launch-file thread before it inits the loader;
		// on a phone the server's answer comes after that, from the stand-in on this machine it can come before)
		MainActivity.initImageLoader(app);

		// setup creates, starts and resumes the activity; the check result arrives later and is
		// waited for.
		Robolectric.buildActivity(MainActivity.class).setup();
		waitUntil("the update dialog shows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("9.9.9", ((TextView) dialog.findViewById(R.id.update_version_name_tv)).getText().toString());
		assertTrue(updateServer.getRequests().contains("/android/update/version.txt"));
		// the launch picture version of this brand is read at the same start
		waitUntil("the launch picture version is taken", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return PreferenceUtil.getInstance().getInt("LAUNCH_VERSION_NUMBER", 0) == 3;
			}
		});

		dialog.findViewById(R.id.name_change_ok).performClick();
		// The expected download address is built from the plain package base as it is now, after
		// startUpdateServer pointed it at the server.
		Intent download = nextStartedUpdateService();
		assertNotNull(download);
		assertEquals(UbiaApplication.UPDATE_APPLICATION_SERVER_APK_URL_OUT + UbiaApplication.UPDATE_APPLICATION_SERVER_APK_NAME
				+ "9.9.9.apk", download.getStringExtra("Key_Down_Url"));
	}

	@Test
	public void sameVersionOnServerSaysTheAppIsCurrent() throws Exception {
		// With equal version codes the app shows the DangQianYiShiZuiXinBB toast; neither a dialog
		// nor the download service appears.
		startUpdateServer(installedVersionCode(), "1.0.0");

		AppUpdateManangerActivity activity = Robolectric.setupActivity(AppUpdateManangerActivity.class);
		activity.findViewById(R.id.check_update_rl).performClick();
		final String current = app.getString(R.string.DangQianYiShiZuiXinBB);
		waitUntil("the app says it is current", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return current.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(nextStartedUpdateService());
	}

	@Test
	public void unreachableUpdateServerSaysTheCheckFailed() throws Exception {
		startUpdateServer(installedVersionCode() + 1, "9.9.9");
		// Stopping the server right after start leaves the update addresses pointing where nothing
		// answers. The check then fails and the app shows the HuoQuShengJiXinXiSB toast instead of
		// a dialog.
		updateServer.stop();

		AppUpdateManangerActivity activity = Robolectric.setupActivity(AppUpdateManangerActivity.class);
		activity.findViewById(R.id.check_update_rl).performClick();
		final String failed = app.getString(R.string.HuoQuShengJiXinXiSB);
		waitUntil("the app says the check failed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return failed.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// ---------------------------------------------------------------- About and help

	@Test
	@Config(qualifiers = "zh-rCN")
	public void helpPagesOpenFromAbout() {
		// Under zh-rCN qualifiers both help rows are visible. Each click starts an activity, and
		// the test builds that activity from the recorded intent so it receives what About put
		// into it.
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);

		View notify = about.findViewById(R.id.notify_rl);
		assertEquals(View.VISIBLE, notify.getVisibility());
		notify.performClick();
		Intent intent = shadowOf(about).getNextStartedActivity();
		assertEquals(NoNotifyHelpActivity.class.getName(), intent.getComponent().getClassName());
		NoNotifyHelpActivity noNotify = Robolectric.buildActivity(NoNotifyHelpActivity.class, intent).setup().get();
		// texts reads the whole window, so the title and the first step must appear as visible
		// text somewhere on the page.
		List<String> page = texts(noNotify.getWindow().getDecorView());
		assertTrue(page.contains(app.getString(R.string.ShouBuDaoTongZhi)));
		assertTrue(page.contains(app.getString(R.string.no_notify_help_step1)));
		// Clicking left_ll must finish the help page.
		noNotify.findViewById(R.id.left_ll).performClick();
		assertTrue(noNotify.isFinishing());

		View qa = about.findViewById(R.id.qa_rl);
		assertEquals(View.VISIBLE, qa.getVisibility());
		qa.performClick();
		intent = shadowOf(about).getNextStartedActivity();
		assertEquals(QAHelpActivity.class.getName(), intent.getComponent().getClassName());
		QAHelpActivity qaHelp = Robolectric.buildActivity(QAHelpActivity.class, intent).setup().get();
		page = texts(qaHelp.getWindow().getDecorView());
		assertTrue(page.contains(app.getString(R.string.ChangJianWenTi)));
		assertTrue(page.contains(app.getString(R.string.qa_help_q1)));
		assertTrue(page.contains(app.getString(R.string.qa_help_a1)));
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void helpRowsAreHiddenOutsideTheChineseSetting() {
		// Under en-rUS both help rows are GONE.
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		assertEquals(View.GONE, about.findViewById(R.id.notify_rl).getVisibility());
		assertEquals(View.GONE, about.findViewById(R.id.qa_rl).getVisibility());
	}

	// ---------------------------------------------------------------- QR

	@Test
	public void deviceSettingsShowAQrCodeOfTheDeviceUid() throws Exception {
		// The activity receives dev_uid and dev_uuid extras that match this device in the static
		// MainCameraFragment.DeviceList, which tearDown empties.
		DeviceInfo device = new DeviceInfo();
		device.UID = UID;
		device.UUID = "1";
		device.nickName = "Front door";
		MainCameraFragment.DeviceList.add(device);

		Bundle extras = new Bundle();
		extras.putString("dev_uid", UID);
		extras.putString("dev_uuid", "1");
		Intent intent = new Intent(app, DeviceInfoSettingActivity2.class).putExtras(extras);
		DeviceInfoSettingActivity2 activity = Robolectric.buildActivity(DeviceInfoSettingActivity2.class, intent)
				.setup().get();

		ImageView qr = (ImageView) activity.findViewById(R.id.fq_code_iv);
		assertEquals(View.VISIBLE, qr.getVisibility());
		// The cast assumes the image view holds a BitmapDrawable; any other drawable fails the
		// test with a ClassCastException.
		Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		assertEquals(UID, decodeQr(bitmap));
	}

	/** Decodes the QR code of a picture as a scanner sees it: on the page's white background. */
	private static String decodeQr(Bitmap bitmap) throws Exception {
		// Copies the picture into a larger white buffer with a 16-pixel margin on every side,
		// because the decoder needs blank space around the code. For example, a 200 by 200 bitmap
		// becomes 232 by 232, with its first pixel at (16, 16). Rows are copied one at a time to
		// offset (y + 16) * pw + 16. QRCodeReader.decode throws when it finds no code, which fails
		// the test.
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int margin = 16;
		int pw = w + 2 * margin;
		int ph = h + 2 * margin;
		int[] pixels = new int[pw * ph];
		// 0xffffffff is opaque white in ARGB.
		java.util.Arrays.fill(pixels, 0xffffffff);
		int[] row = new int[w];
		for (int y = 0; y < h; y++) {
			bitmap.getPixels(row, 0, w, 0, y, w, 1);
			System.arraycopy(row, 0, pixels, (y + margin) * pw + margin, w);
		}
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER makes the reader spend more effort looking for the code.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		Result result = new QRCodeReader().decode(
				new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(pw, ph, pixels))), hints);
		return result.getText();
	}

	// ---------------------------------------------------------------- crash reporting

	/** A start of the app: the process's first UbiaApplication.onCreate (a fresh agent). */
	private void startApp() throws Exception {
		// Clearing CrashHandler's static instance by reflection makes onCreate build and install a
		// new handler, as on a fresh process. The same Application object gets onCreate again on
		// each call.
		Field instance = CrashHandler.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		((UbiaApplication) app).onCreate();
	}

	@Test
	public void crashIsStoredAndUploadedOnTheNextStart() throws Exception {
		// the upload server cannot be reached when the app crashes
		CrashUploadServer down = new CrashUploadServer();
		NetworkUtil2.serverUrl = down.start(0);
		down.stop();

		final List<Throwable> killed = new ArrayList<Throwable>();
		// This handler is installed before startApp, so CrashHandler finds it as the default
		// handler. The assertion of exactly one recorded throwable shows that the crash was passed
		// on to it. The list is locked because the handler runs on the crashing thread.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				synchronized (killed) {
					killed.add(ex);
				}
			}
		});
		startApp();
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

		Thread crashing = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("camera list exploded");
			}
		}, "crashing");
		crashing.start();
		// join waits at most 30 seconds for the crash to be handled.
		crashing.join(30000);
		synchronized (killed) {
			assertEquals("the system's handler still ends the app", 1, killed.size());
		}

		// Because the upload fails, the crash is kept in CrashDao. Its et text holds the exception
		// class and message, and the assertion shows that text if it fails.
		List<?> stored = new CrashDao(app).getAllCrashes();
		assertEquals(1, stored.size());
		CrashRecord record = (CrashRecord) stored.get(0);
		assertTrue(record.getEt(), record.getEt().contains("IllegalStateException: camera list exploded"));

		// next start: the server is back and gets the stored crash
		crashServer = new CrashUploadServer();
		NetworkUtil2.serverUrl = crashServer.start(0);
		startApp();
		waitUntil("the stored crash is uploaded", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (CrashUploadServer.Upload upload : crashServer.getUploads()) {
					for (JSONObject payload : upload.payloads) {
						if (payload.toString().contains("camera list exploded")) {
							return true;
						}
					}
				}
				return false;
			}
		});
		waitUntil("the uploaded crash is removed from the store", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return new CrashDao(RuntimeEnvironment.getApplication()).getAllCrashes().isEmpty();
			}
		});
	}
}
