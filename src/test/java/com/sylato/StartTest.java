/*
 * Robolectric tests of the app's launch path and of the main screen built around its device list.
 * Each test seeds devices through addDevice, which registers a StandInDevices entry and a database
 * row, then startSplash and startMain drive SplashActivity into the activity it picked. Assertions
 * read rows through the list's adapter, and waitFor polls for state that device threads report.
 * Static fields on UbiaApplication and MainCameraFragment carry state across tests, so
 * resetStatics runs before and after each test, and tearDown also stops each added uid's
 * connections and removes its StandInDevices entry.
 */
package com.sylato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sylato.IOTC.StandInDevices;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.wise.brasalix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: splash, login choice, main shell with its side menu and the device list.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Each kind has its own fixed uid, so tests find a row by uid with rowOf instead of relying on
     * list order.
     */
    static final String CAMERA_UID = "STRT000001CAMERAAAAA";
    static final String DOORBELL_UID = "STRT000002DOORBELLAA";
    static final String NVR_UID = "STRT000003NVRBOXAAAA";
    static final String SPEAKER_UID = "STRT000004SPEAKERAAA";

    private Context context;
    /**
     * Holds every uid passed to addDevice so tearDown can shut each one down; JUnit creates a new
     * instance per test, so the list starts empty each time.
     */
    private final List<String> uids = new ArrayList<String>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Resetting before the test as well as after covers static state left by any earlier test
        // in the same JVM.
        resetStatics();
    }

    @After
    public void tearDown() {
        // Both channel managers are told to stop each uid, whatever its kind, before its
        // StandInDevices entry is removed.
        for (String uid : uids) {
            CPPPPIPCChannelManagement.getInstance().StopPPPP(uid);
            CPPPPChannelManagement.getInstance().StopPPPP(uid);
            StandInDevices.remove(uid);
        }
        resetStatics();
    }

    /**
     * Static state that outlives an activity: the login flag decides where the splash goes, and
     * the fragment reference, its device lists and its loaded flag would otherwise carry devices
     * from one test into the next.
     */
    static void resetStatics() {
        UbiaApplication.isHttpLogin = false;
        MainCameraFragment.mainCameraFragment = null;
        MainCameraFragment.DeviceList.clear();
        MainCameraFragment.DeviceList_SearchHistory.clear();
        MainCameraFragment.mCameraLoaded = false;
    }

    /** A stand-in device (kind: camera, nvr, doorbell) added to the phone's device list, as the add screens do. */
    private long addDevice(String name, String uid, String kind, String password) {
        // The uid is recorded first so tearDown still cleans it up if the registration or the
        // insert throws.
        uids.add(uid);
        StandInDevices.add(uid, kind, password);
        // Unlike StartApp, the tenth argument is always 0 here, including for an NVR; only the
        // thirteenth differs, 0 for "nvr" and 1 otherwise.
        return new DatabaseManager(context).addDevice(name, uid, "", "", "admin", password, 3, 0, 0, 0, 0, 4,
                "nvr".equals(kind) ? 0 : 1, 0, 0);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the device threads run and the main looper handle what they posted, until done or 15 s. */
    static boolean waitFor(Condition condition) throws InterruptedException {
        // Polls every 50 ms. After the deadline it drains the looper and checks once more, so a
        // condition met in the final sleep still counts; it returns false instead of throwing so
        // the caller's assertTrue message is the one reported.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.done()) {
                return true;
            }
            Thread.sleep(50);
        }
        idle();
        return condition.done();
    }

    /**
     * Anonymous implementations read final locals such as the list and an expected string.
     */
    interface Condition {
        boolean done();
    }

    /** Starts the launcher and follows it to the screen it opens. */
    static Intent startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash opens the next screen", next);
        // The splash must finish itself as well as start the next screen.
        assertTrue(splash.isFinishing());
        return next;
    }

    static MainActivity startMain(Intent intent) {
        // The splash's intent is passed through so MainActivity receives its extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    static ListView deviceList(Activity main) {
        return (ListView) main.findViewById(R.id.main_camera_list);
    }

    /** The row the device list shows for a position. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /**
     * Returns the first position whose uid text matches, or -1 when none does; the removal test
     * relies on the -1.
     */
    static int rowOf(ListView list, String uid) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (uid.equals(rowText(list, i, R.id.item_camera_uid_tv))) {
                return i;
            }
        }
        return -1;
    }

    private void tapRow(ListView list, int position) {
        // The position is also passed as the row id; idle() lets the click's posted work run
        // before the test reads the started intent.
        list.performItemClick(row(list, position), position, position);
        idle();
    }

    @Test
    public void splashOpensMainWithTheDeviceListAndTheCameraOnline() throws Exception {
        addDevice("Garden camera", CAMERA_UID, "camera", "cam123");

        Intent next = startSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = startMain(next);
        final ListView list = deviceList(main);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Garden camera", rowText(list, 0, R.id.item_camera_name_tv));
        assertEquals(CAMERA_UID, rowText(list, 0, R.id.item_camera_uid_tv));

        final String online = context.getString(R.string.ZaiXian);
        // The status text is re-read from a fresh row on each poll until it equals
        // R.string.ZaiXian or 15 s pass.
        assertTrue("the stand-in camera comes online", waitFor(new Condition() {
            public boolean done() {
                return online.equals(rowText(list, 0, R.id.item_camera_status_tv));
            }
        }));
        // Beyond the row text, the fragment's own device object must also be marked online.
        assertTrue(MainCameraFragment.getexistDevice(CAMERA_UID).online);
    }

    @Test
    public void aWrongPasswordIsShownOnTheRow() throws Exception {
        addDevice("Garden camera", CAMERA_UID, "camera", "cam123");
        // The StandInDevices entry for the uid is added again with other-password while the
        // database row still holds cam123, so the two passwords differ and the row should show
        // R.string.CuoWuMiMa.
        StandInDevices.add(CAMERA_UID, "camera", "other-password");

        MainActivity main = startMain(startSplash());
        final ListView list = deviceList(main);
        final String wrong = context.getString(R.string.CuoWuMiMa);
        assertTrue(waitFor(new Condition() {
            public boolean done() {
                return wrong.equals(rowText(list, 0, R.id.item_camera_status_tv));
            }
        }));
    }

    @Test
    public void splashOpensSmartLockLoginWhenTheAppLogsIn() {
        // tearDown's resetStatics puts this flag back to false for later tests.
        UbiaApplication.isHttpLogin = true;
        Intent next = startSplash();
        assertEquals(SmartLockLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theSideMenuOpensAndCloses() {
        MainActivity main = startMain(startSplash());
        assertFalse(main.getSlidingMenu().isMenuShowing());

        // left_ll is the main screen's control that opens the sliding menu; showContent() below
        // closes it again.
        main.findViewById(R.id.left_ll).performClick();
        idle();
        assertTrue(main.getSlidingMenu().isMenuShowing());
        View menu = main.getmFrag().getView();
        assertNotNull(menu);
        assertTrue(menu.isShown());
        assertTrue(main.findViewById(R.id.velbevo_setting).isShown());

        main.showContent();
        idle();
        assertFalse(main.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void theMenuEntriesOpenTheirScreens() throws Exception {
        MainActivity main = startMain(startSplash());
        // The menu starts closed (see the previous test), so one toggle opens it and its entries
        // can be clicked.
        main.toggle();
        idle();
        String[][] entries = {
                {"velbevo_setting", "com.velbevo.NetWorkTrafficManangerActivity"},
                {"velbevo_fetch_photo", "com.sylato.PhotoGridActivity"},
                {"velbevo_about", "com.sylato.AboutActivity"},
        };
        for (String[] entry : entries) {
            // Entries are looked up by resource name at runtime, paired with the activity class
            // name each one should start.
            int id = context.getResources().getIdentifier(entry[0], "id", context.getPackageName());
            main.findViewById(id).performClick();
            idle();
            // Robolectric removes the intent it returns, so each pass of the loop reads the one
            // its own click started.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertNotNull(entry[0], intent);
            assertEquals(entry[1], intent.getComponent().getClassName());
            assertOpens(intent);
        }
    }

    @Test
    public void theBottomTabsShowTheirPages() {
        MainActivity main = startMain(startSplash());
        String[][] tabs = {
                {"my_demonstration_point", "com.sylato.fragment.AppStoreFragment"},
                {"my_album", "com.sylato.fragment.PhotoManageFragment"},
        };
        for (String[] tab : tabs) {
            // The tab buttons live in MainCameraFragment's page, which is why the loop switches
            // back to that fragment at the end of each pass before clicking the next tab.
            MainCameraFragment.getInstance().getView()
                    .findViewById(context.getResources().getIdentifier(tab[0], "id", context.getPackageName()))
                    .performClick();
            idle();
            Fragment shown = null;
            // Null entries in the fragment list are skipped; if several fragments in content_frame
            // were visible, the last one would win.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f != null && f.getId() == R.id.content_frame && f.isVisible()) {
                    shown = f;
                }
            }
            assertNotNull(tab[0], shown);
            assertEquals(tab[1], shown.getClass().getName());
            assertTrue(shown.getView().isShown());
            main.switchContent(MainCameraFragment.getInstance(), "MainCameraFragment");
            idle();
        }
    }

    /** The screen an intent names starts and shows its layout. */
    static void assertOpens(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The activity is built with the same intent, so a screen that reads its extras at
        // creation gets them.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        assertNotNull(activity.getWindow().getDecorView());
        // isShown() is true only if the decor view is attached and visible all the way up.
        assertTrue(intent.getComponent().getClassName(), activity.getWindow().getDecorView().isShown());
    }

    @Test
    public void tappingACameraOpensItsLiveViewWithTheDeviceExtras() {
        addDevice("Garden camera", CAMERA_UID, "camera", "cam123");
        MainActivity main = startMain(startSplash());
        ListView list = deviceList(main);

        tapRow(list, rowOf(list, CAMERA_UID));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.sylato.LiveViewIPCActivity", intent.getComponent().getClassName());
        Bundle extras = intent.getExtras();
        assertEquals(CAMERA_UID, extras.getString("dev_uid"));
        assertEquals(CAMERA_UID, extras.getString("dev_uuid"));
        assertEquals("Garden camera", extras.getString("dev_nickName"));
        assertEquals("admin", extras.getString("view_acc"));
        assertEquals("cam123", extras.getString("view_pwd"));
        // The -1 default makes a missing camera_channel extra fail instead of reading as channel
        // 0.
        assertEquals(0, extras.getInt("camera_channel", -1));
        assertNotNull(extras.getString("conn_status"));
    }

    @Test
    public void tappingADoorbellOrAnNvrOpensItsScreen() throws Exception {
        addDevice("Front door", DOORBELL_UID, "doorbell", "bell123");
        addDevice("Recorder", NVR_UID, "nvr", "nvr123");
        MainActivity main = startMain(startSplash());
        ListView list = deviceList(main);
        assertEquals(2, list.getAdapter().getCount());
        // The doorbell tap is made only after the fragment's device object reports
        // isLowPowerDevice, which the device connection sets.
        assertTrue("the list learns the device is a doorbell (its model)", waitFor(new Condition() {
            public boolean done() {
                return MainCameraFragment.getexistDevice(DOORBELL_UID).isLowPowerDevice;
            }
        }));

        tapRow(list, rowOf(list, DOORBELL_UID));
        Intent bell = shadowOf(main).getNextStartedActivity();
        assertEquals("com.velbevo.DoorBellLiveActivity", bell.getComponent().getClassName());
        assertEquals(DOORBELL_UID, bell.getStringExtra("dev_uid"));
        assertEquals("Front door", bell.getStringExtra("dev_nickName"));
        assertEquals("bell123", bell.getStringExtra("viewPassword"));
        assertEquals("admin", bell.getStringExtra("view_acc"));

        // The doorbell's intent was already taken, so the next one read comes from the NVR tap.
        tapRow(list, rowOf(list, NVR_UID));
        Intent nvr = shadowOf(main).getNextStartedActivity();
        assertEquals("com.velbevo.LiveViewYLianNvrActivity", nvr.getComponent().getClassName());
        assertEquals(NVR_UID, nvr.getStringExtra("dev_uid"));
        assertEquals(NVR_UID, nvr.getStringExtra("dev_uuid"));
        // As with camera_channel, the -1 default tells a missing extra apart from channel 0.
        assertEquals(0, nvr.getIntExtra("nvrChannel", -1));
    }

    @Test
    public void aSpeakerIsKnownOnceOnlineAndOpensItsMusicScreen() throws Exception {
        addDevice("Kitchen speaker", SPEAKER_UID, "speaker", "spk123");
        MainActivity main = startMain(startSplash());
        final ListView list = deviceList(main);
        // The tap waits until the fragment's speaker object reports getgSupportUartBt() as 1.
        assertTrue("the list learns the device's abilities", waitFor(new Condition() {
            public boolean done() {
                return MainCameraFragment.getexistDevice(SPEAKER_UID).getgSupportUartBt() == 1;
            }
        }));
        tapRow(list, rowOf(list, SPEAKER_UID));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.velbevo.BlueToothMusicActivity", intent.getComponent().getClassName());
        assertEquals(SPEAKER_UID, intent.getStringExtra("device_uid"));
    }

    @Test
    public void removingADeviceRemovesItsRowAndItsDatabaseEntry() {
        addDevice("Garden camera", CAMERA_UID, "camera", "cam123");
        addDevice("Front door", DOORBELL_UID, "doorbell", "bell123");
        MainActivity main = startMain(startSplash());
        ListView list = deviceList(main);
        assertEquals(2, list.getAdapter().getCount());

        int position = rowOf(list, CAMERA_UID);
        // The long-click listener is called directly with the camera's row, found by uid since
        // list order is not assumed.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        String delete = context.getString(R.string.ShanChu);
        int item = -1;
        // Scans the long-click menu for the entry whose text is R.string.ShanChu; each item view
        // is cast to TextView, and if several matched, the last would be used.
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            View v = menu.getListView().getAdapter().getView(i, null, menu.getListView());
            if (delete.equals(((TextView) v).getText().toString())) {
                item = i;
            }
        }
        assertTrue(item >= 0);
        shadowOf(menu).clickOnItem(item);
        idle();
        // Clicking delete opens a second dialog, now the latest one, and its positive button
        // confirms the removal.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(1, list.getAdapter().getCount());
        assertEquals(-1, rowOf(list, CAMERA_UID));
        assertEquals(0, rowOf(list, DOORBELL_UID));
        // Checks the stored rows directly: the camera's row is gone and the doorbell's is kept.
        // The cursor and database are closed after reading.
        SQLiteDatabase db = new DatabaseManager(context).getReadableDatabase();
        Cursor cursor = db.query("device", new String[]{"dev_uid"}, null, null, null, null, null);
        List<String> left = new ArrayList<String>();
        while (cursor.moveToNext()) {
            left.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        assertFalse(left.contains(CAMERA_UID));
        assertTrue(left.contains(DOORBELL_UID));
        // The fragment's in-memory lookup must also have dropped the camera.
        assertEquals(null, MainCameraFragment.getexistDevice(CAMERA_UID));
    }

    @Test
    public void renamingADeviceChangesItsRowAndItsDatabaseEntry() {
        addDevice("Garden camera", CAMERA_UID, "camera", "cam123");
        MainActivity main = startMain(startSplash());
        ListView list = deviceList(main);

        // With a single device the row is at position 0; the first item of the long-click menu is
        // taken to be rename, and its dialog's view is cast to EditText.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0);
        idle();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        android.widget.EditText edit = (android.widget.EditText) shadowOf(rename).getView();
        edit.setText("Back yard");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("Back yard", rowText(list, 0, R.id.item_camera_name_tv));
        SQLiteDatabase db = new DatabaseManager(context).getReadableDatabase();
        // Reads the stored nickname for this uid only, passing the uid as a selection argument.
        Cursor cursor = db.query("device", new String[]{"dev_nickName"}, "dev_uid = ?", new String[]{CAMERA_UID},
                null, null, null);
        assertTrue(cursor.moveToNext());
        assertEquals("Back yard", cursor.getString(0));
        cursor.close();
        db.close();
    }
}
