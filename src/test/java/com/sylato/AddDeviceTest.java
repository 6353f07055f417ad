/*
 * Walks each add-device route of the app under Robolectric, against devices registered with
 * StandInDevices over the loopback address. At the end it checks the device's database row and its
 * row and status on MainActivity's list. Each screen is built for real by start from the intent
 * the previous one recorded: next follows starts made for a result, pick follows the list's menus,
 * and both append to the parallel lists flow and requests. backToList then hands each closed
 * screen's result down the chain and resumes the list. waitFor polls while device and network
 * threads run, and tearDown restores or clears the static app state a test changed.
 */
package com.sylato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sylato.IOTC.StandInDevice;
import com.sylato.IOTC.StandInDevices;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.standin.AccountServer;
import com.sylato.util.EyedotRegisteredUtil;
import com.sylato.util.UDPHelper;
import com.sylato.util.WifiAdmin;
import com.sylato.yilianap.VelbeVoVoiceWaveActivity;
import com.sylato.yilianap.VelbeVoVoiceWaveSelectWifiActivity;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.velbevo.AddConnectionNvrOrIPCActivity;
import com.velbevo.AddNvrOrIPCActivity;
import com.velbevo.AddNvrOrIPCWithNetWorkStateActivity;
import com.velbevo.AddNvrOrIPCWithWifiActivity;
import com.velbevo.ConfigAddDeviceInfoActivity;
import com.velbevo.ConfigAddVelbevoDeviceInfoActivity;
import com.velbevo.ConfigAndShowAddDeviceInfoActivity;
import com.velbevo.FastConfigureKeeperCameraActivity;
import com.velbevo.LiveViewYLianNvrActivity;
import com.velbevo.VelbevoDeviceAddWithOfflineActivity;
import com.velbevo.WireInstallActivity;
import com.wise.brasalix.R;
import com.zbar.lib.CaptureActivity;
import com.zennora.config.MulticastProbe;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Adding a stand-in device every way the app offers, started from the device list's "+": a QR code, a LAN search,
 * the UID and password typed in, a smart-config (Wi-Fi sent to a device in pairing mode), the sound wave, the
 * device's own hotspot (AP), WPS, a cable. Each ends with the device's row in the database and in the device list;
 * a camera added to a recorder (the recorder's row menu) ends on a channel of the recorder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddDeviceTest.GifOnAPhoneOnly.class)
public class AddDeviceTest {

    /**
     * Typed into the Wi-Fi screens and expected on the device's channel 0 after pairing; joinWifi
     * also makes it the phone's current network in setUp.
     */
    static final String HOME_SSID = "Lily-Home-2G";
    static final String HOME_KEY = "home1234";
    /**
     * The account's login, typed in signIn and used to look the account up on the server.
     */
    static final String MOBILE = "13800138000";

    private Context context;
    private String savedBrand;
    private AccountServer server;
    /**
     * Every controller built by start, so tearDown can stop and destroy each screen.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
    /** the screens of the flow, first = the device list's activity */
    private final List<Activity> flow = new ArrayList<Activity>();
    /**
     * Parallel to flow: entry i is the intent that opened flow.get(i) for a result, or null when
     * nothing awaits its result; backToList delivers results under it.
     */
    private final List<Intent> requests = new ArrayList<Intent>();
    /**
     * UIDs registered by device, disconnected and removed again in tearDown.
     */
    private final List<String> devices = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Kept so tearDown can put back the value that several tests overwrite to reach other
        // screens.
        savedBrand = UbiaApplication.versionNameSub;
        UbiaApplication.versionNameSub = "16";
        // the LAN search, the smart-config multicast and the acknowledgement of a device's report stay on this machine
        WifiAdmin.BROADCAST_ADDRESS = "127.0.0.1";
        UDPHelper.TARGET_ADDRESS = "127.0.0.1";
        MulticastProbe.TARGET_HOST = "127.0.0.1";
        // Granted up front so the screens' permission checks pass without a system prompt.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        joinWifi(HOME_SSID, "127.0.0.5");
        // the screens' voice prompts (the sounds are placeholders)
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            // Every data source reports 1000 ms and no preparation delay, so any prompt the
            // screens play can be prepared.
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        // The list's static fields may still hold another test's devices.
        resetList();
    }

    @After
    public void tearDown() {
        // Newest screens go first, so each screen is destroyed before the one that started it.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = controllers.get(i);
            if (controller.get() instanceof MainActivity) {
                continue; // its onDestroy ends the process
            }
            // A screen that finished by itself may already be past these states; that exception is
            // ignored.
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        // Drops the connection the app opened to each device and removes the device from
        // StandInDevices, so no UID carries over into the next test.
        for (String uid : devices) {
            CPPPPIPCChannelManagement.getInstance().StopPPPP(uid);
            StandInDevices.remove(uid);
        }
        UbiaApplication.versionNameSub = savedBrand;
        UbiaApplication.isHttpLogin = false;
        // Only signIn creates the server.
        if (server != null) {
            server.stop();
        }
        resetList();
    }

    /**
     * MainCameraFragment keeps the list, search history and loaded flag in static fields, which
     * outlive a test in the same process.
     */
    private static void resetList() {
        MainCameraFragment.mainCameraFragment = null;
        MainCameraFragment.DeviceList.clear();
        MainCameraFragment.DeviceList_SearchHistory.clear();
        MainCameraFragment.mCameraLoaded = false;
        UbiaApplication.add_mycamera = false;
    }

    /* ------------------------------------------------------------------ the ways */

    @Test
    public void qrCodeScanned() throws Exception {
        final String uid = "ADDQ000001QRCODEAAAA";
        device(uid, "camera", "qr123456");
        MainActivity main = startMain();
        // "the camera is already on the network": scan its code
        CaptureActivity capture = openScanScreen(main);

        // what the decoder delivers for the code on the camera's label
        capture.handleScanResult(uid);
        idle();
        // A recognised UID goes straight to the info screen, which shows it in selectuid_tv.
        ConfigAddDeviceInfoActivity info = (ConfigAddDeviceInfoActivity) next(capture);
        assertEquals(uid, text(info, R.id.selectuid_tv));
        type(info, R.id.login_pwd_et2, "qr123456");
        click(info, R.id.finish_bt);
        // The toast is checked right after the click, before backToList hands results back.
        assertEquals(context.getString(R.string.ChengGongTianJiaSheBei), ShadowToast.getTextOfLatestToast());

        // The database and list are checked only once every result has been returned and the list
        // resumed.
        backToList();
        assertSaved(uid, "qr123456");
        assertListed(main, uid, context.getString(R.string.ZaiXian));
    }

    @Test
    public void qrCodeWithDashesScanned() throws Exception {
        final String uid = "ADDQ000002QRDASHAAAA";
        device(uid, "camera", "qr123456");
        MainActivity main = startMain();
        CaptureActivity capture = openScanScreen(main);

        // a label that prints the UID in groups of four
        capture.handleScanResult("ADDQ-0000-02QR-DASH-AAAA");
        idle();
        ConfigAddDeviceInfoActivity info = (ConfigAddDeviceInfoActivity) next(capture);
        // The dashes are stripped: "ADDQ-0000-02QR-DASH-AAAA" shows as "ADDQ000002QRDASHAAAA".
        assertEquals(uid, text(info, R.id.selectuid_tv));
        type(info, R.id.login_pwd_et2, "qr123456");
        click(info, R.id.finish_bt);

        backToList();
        assertSaved(uid, "qr123456");
        assertListed(main, uid, context.getString(R.string.ZaiXian));
    }

    @Test
    public void galleryPictureOffered() throws Exception {
        MainActivity main = startMain();
        CaptureActivity capture = openScanScreen(main);
        // Needs no device: the album button only has to ask the system for a picture.
        click(capture, R.id.scan_album);
        ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
        assertNotNull("the gallery is opened", pick);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick is started for a result under request code 1.
        assertEquals(1, pick.requestCode);
    }

    @Test
    public void lanSearchFindsStandInDevice() throws Exception {
        final String uid = "ADDL000001LANSEARCHA";
        device(uid, "camera", "lan12345");
        MainActivity main = startMain();
        AddNvrOrIPCActivity add = (AddNvrOrIPCActivity) plus(main, R.string.TianJiaSheXiangJiSheB);
        click(add, R.id.lan_search_ll);
        final AddDeivceIpcLanSearchActivity search = (AddDeivceIpcLanSearchActivity) next(add);
        final ListView list = (ListView) search.findViewById(R.id.lv_deivce_list);
        // The search answer arrives while other threads run, so the row is polled for until it
        // shows.
        assertTrue("the stand-in camera answers the search", waitFor(new Condition() {
            public boolean done() {
                return rowOf(list, R.id.deivce_name_tv, uid) >= 0;
            }
        }));
        int row = rowOf(list, R.id.deivce_name_tv, uid);
        // A row view from getView with no convertView is clicked like a tap on that row; exactly
        // one camera must then be selected.
        list.getAdapter().getView(row, null, list).performClick();
        idle();
        assertEquals(1, search.mSelectedCamera.size());
        click(search, R.id.select_finish);
        ConfigAddDeviceInfoActivity info = (ConfigAddDeviceInfoActivity) next(search);
        type(info, R.id.login_pwd_et2, "lan12345");
        click(info, R.id.finish_bt);

        backToList();
        assertSaved(uid, "lan12345");
        assertListed(main, uid, context.getString(R.string.ZaiXian));
    }

    @Test
    public void lanSearchFindsStandInRecorder() throws Exception {
        final String uid = "ADDN000001NVRSEARCHA";
        device(uid, "nvr", "nvr12345");
        MainActivity main = startMain();
        AddNvrOrIPCActivity add = (AddNvrOrIPCActivity) plus(main, R.string.TianJiaLuXiangJiSheB);
        click(add, R.id.lan_search_ll);
        // The recorder item leads to a different search screen from the camera item.
        final AddDeivceLanSearchActivity search = (AddDeivceLanSearchActivity) next(add);
        final ListView list = (ListView) search.findViewById(R.id.lv_deivce_list);
        assertTrue("the stand-in recorder answers the NVR search", waitFor(new Condition() {
            public boolean done() {
                return rowOf(list, R.id.deivce_name_tv, uid) >= 0;
            }
        }));
        list.getAdapter().getView(rowOf(list, R.id.deivce_name_tv, uid), null, list).performClick();
        idle();
        click(search, R.id.select_finish);
        ConfigAddDeviceInfoActivity info = (ConfigAddDeviceInfoActivity) next(search);
        assertEquals(uid, text(info, R.id.selectuid_tv));
        type(info, R.id.login_pwd_et2, "nvr12345");
        click(info, R.id.finish_bt);

        backToList();
        assertSaved(uid, "nvr12345");
        // maxChannel is read from the table directly, since the list does not show it.
        SQLiteDatabase db = new DatabaseManager(context).getReadableDatabase();
        Cursor cursor = db.query("device", new String[]{"maxChannel"}, "dev_uid = ?", new String[]{uid}, null, null,
                null);
        assertTrue(cursor.moveToNext());
        assertEquals("the recorder's channels come from its search reply", 4, cursor.getInt(0));
        cursor.close();
        db.close();
        // This route checks only that the recorder's row is there, not its status.
        assertTrue(rowOf((ListView) main.findViewById(R.id.main_camera_list), R.id.item_camera_uid_tv, uid) >= 0);
    }

    @Test
    public void uidAndPasswordTypedIn() throws Exception {
        final String uid = "ADDU000001TYPEDUIDAA";
        device(uid, "camera", "uid12345");
        MainActivity main = startMain();
        AddDeivceMatch_UID_Activity match = openUidScreen(main);
        // Typed in lower case and shown in upper case: "addu000001typeduidaa" shows as uid.
        type(match, R.id.camera_uid_barcode_et, uid.toLowerCase());
        click(match, R.id.next_step_tv);
        ConfigAddDeviceInfoActivity info = (ConfigAddDeviceInfoActivity) next(match);
        assertEquals(uid, text(info, R.id.selectuid_tv));
        type(info, R.id.login_pwd_et2, "uid12345");
        click(info, R.id.finish_bt);

        backToList();
        assertSaved(uid, "uid12345");
        assertListed(main, uid, context.getString(R.string.ZaiXian));
    }

    @Test
    public void emptyUidAndWrongPasswordShowTheScreensErrors() throws Exception {
        final String uid = "ADDW000001WRONGPWDAA";
        device(uid, "camera", "right123");
        MainActivity main = startMain();
        AddDeivceMatch_UID_Activity match = openUidScreen(main);
        click(match, R.id.next_step_tv);
        // The empty field is refused with this toast.
        assertEquals(context.getString(R.string.BianHaoBiXuShuRu20GZF), ShadowToast.getTextOfLatestToast());
        assertTrue("nothing is opened for an empty UID", shadowOf(match).getNextStartedActivityForResult() == null);

        type(match, R.id.camera_uid_barcode_et, uid);
        click(match, R.id.next_step_tv);
        ConfigAddDeviceInfoActivity info = (ConfigAddDeviceInfoActivity) next(match);
        // Differs from the device's "right123", yet the flow still finishes and saves it.
        type(info, R.id.login_pwd_et2, "wrong999");
        click(info, R.id.finish_bt);
        backToList();
        // the camera refuses the password: its row says so
        assertSaved(uid, "wrong999");
        assertListed(main, uid, context.getString(R.string.CuoWuMiMa));
    }

    @Test
    public void smartConfigAnsweredByDeviceInPairingMode() throws Exception {
        final String uid = "ADDS000001SMARTCONFA";
        final StandInDevice camera = device(uid, "camera", "smart123");
        camera.startPairing(); // reset button: off line, waiting for a Wi-Fi
        MainActivity main = startMain();
        AddNvrOrIPCActivity add = (AddNvrOrIPCActivity) plus(main, R.string.TianJiaSheXiangJiSheB);
        // un_connect_network and then connect_network lead to the Wi-Fi form.
        click(add, R.id.un_connect_network);
        AddNvrOrIPCWithNetWorkStateActivity state = (AddNvrOrIPCWithNetWorkStateActivity) next(add);
        click(state, R.id.connect_network);
        AddNvrOrIPCWithWifiActivity withWifi = (AddNvrOrIPCWithWifiActivity) next(state);
        click(withWifi, R.id.camera_reset_next);
        WIfiAddDeviceActivity wifi = (WIfiAddDeviceActivity) next(withWifi);
        type(wifi, R.id.edtSSID, HOME_SSID);
        type(wifi, R.id.edtKEY, HOME_KEY);
        click(wifi, R.id.nextButton);
        final FastConfigureCameraActivity configure = (FastConfigureCameraActivity) next(wifi);
        // the Wi-Fi goes out (smart-config, multicast, sound wave) once the user taps "send"
        click(configure, R.id.control_add_status_rel);
        // Peeks rather than takes the start, so next(configure) can still open the screen
        // afterwards.
        assertTrue("the camera joins the Wi-Fi and reports in", waitFor(new Condition() {
            public boolean done() {
                return shadowOf(configure).peekNextStartedActivityForResult() != null;
            }
        }));
        // The device's first channel holds the SSID and key that were typed.
        assertEquals(HOME_SSID, camera.channel(0).wifiSsid);
        assertEquals(HOME_KEY, camera.channel(0).wifiPassword);
        assertTrue(camera.isOnline());
        ConfigAddDeviceInfoActivity info = (ConfigAddDeviceInfoActivity) next(configure);
        assertEquals(uid, text(info, R.id.selectuid_tv));
        type(info, R.id.login_pwd_et2, "smart123");
        click(info, R.id.finish_bt);

        backToList();
        assertSaved(uid, "smart123");
        assertListed(main, uid, context.getString(R.string.ZaiXian));
    }

    @Test
    public void apModeThroughDeviceHotspot() throws Exception {
        final String uid = "ADDA000001APMODEAAAA";
        final StandInDevice camera = device(uid, "camera", "apmode12");
        camera.startPairing();
        UbiaApplication.versionNameSub = "45"; // the brand that offers the hotspot way
        MainActivity main = startMain();
        AddNvrOrIPCActivity add = (AddNvrOrIPCActivity) plus(main, R.string.TianJiaSheXiangJiSheB);
        click(add, R.id.un_connect_network);
        AddNvrOrIPCWithNetWorkStateActivity state = (AddNvrOrIPCWithNetWorkStateActivity) next(add);
        // With this brand, the state screen shows the AP option.
        assertEquals(View.VISIBLE, state.findViewById(R.id.connect_network_ap_ll).getVisibility());
        click(state, R.id.connect_network_ap_ll);
        ConnectWifiHotspotActivity hotspot = (ConnectWifiHotspotActivity) next(state);
        // the user joins the camera's hotspot in the phone's settings
        joinWifi("IPC_" + uid.substring(16), "127.1.1.2");
        click(hotspot, R.id.next_step_tv);
        WIfiAddDeviceActivity wifi = (WIfiAddDeviceActivity) next(hotspot);
        type(wifi, R.id.edtSSID, HOME_SSID);
        type(wifi, R.id.edtKEY, HOME_KEY);
        click(wifi, R.id.nextButton);
        final FastConfigureCameraActivity configure = (FastConfigureCameraActivity) next(wifi);
        // The wait is on the device's own state, while the phone is still on its hotspot.
        assertTrue("the camera takes the Wi-Fi over its hotspot", waitFor(new Condition() {
            public boolean done() {
                return HOME_SSID.equals(camera.channel(0).wifiSsid);
            }
        }));
        assertEquals(HOME_KEY, camera.channel(0).wifiPassword);
        // the phone goes back to the home Wi-Fi (the screen asked for it), and waits for the camera there
        joinWifi(HOME_SSID, "127.0.0.5");
        // Sent by hand so that receivers registered for connectivity changes learn of the switch
        // back.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue("the camera reports in on the home Wi-Fi", waitFor(new Condition() {
            public boolean done() {
                return shadowOf(configure).peekNextStartedActivityForResult() != null;
            }
        }));
        ConfigAddDeviceInfoActivity info = (ConfigAddDeviceInfoActivity) next(configure);
        assertEquals(uid, text(info, R.id.selectuid_tv));
        type(info, R.id.login_pwd_et2, "apmode12");
        click(info, R.id.finish_bt);

        backToList();
        assertSaved(uid, "apmode12");
        assertListed(main, uid, context.getString(R.string.ZaiXian));
    }

    @Test
    public void wpsButtonsThenDeviceReportsIn() throws Exception {
        final String uid = "ADDP000001WPSBUTTONA";
        final StandInDevice camera = device(uid, "camera", "wps12345");
        camera.startPairing();
        MainActivity main = startMain();
        AddNvrOrIPCActivity add = (AddNvrOrIPCActivity) plus(main, R.string.TianJiaSheXiangJiSheB);
        click(add, R.id.un_connect_network);
        AddNvrOrIPCWithNetWorkStateActivity state = (AddNvrOrIPCWithNetWorkStateActivity) next(add);
        click(state, R.id.connect_network_wps_ll);
        AddNvrOrIPCWithWifiActivity withWifi = (AddNvrOrIPCWithWifiActivity) next(state);
        click(withWifi, R.id.camera_reset_next);
        WpsResetActivity wps = (WpsResetActivity) next(withWifi);
        // The WPS screen names the network the phone is on.
        assertEquals("WiFi: " + HOME_SSID, text(wps, R.id.current_wifi_name_tv));
        click(wps, R.id.next_step_tv);
        final FastConfigureCameraActivity configure = (FastConfigureCameraActivity) next(wps);
        // The value given to the configure screen is checked as it stands.
        assertEquals(243, configure.getIntent().getIntExtra("ENTERCONFIGWAY_CONFIG_STR", -1));
        // WPS on the router, then on the camera: it joins the router's network by itself
        camera.joinWifi(HOME_SSID, HOME_KEY);
        assertTrue("the camera reports in", waitFor(new Condition() {
            public boolean done() {
                return shadowOf(configure).peekNextStartedActivityForResult() != null;
            }
        }));
        ConfigAddDeviceInfoActivity info = (ConfigAddDeviceInfoActivity) next(configure);
        assertEquals(uid, text(info, R.id.selectuid_tv));
        type(info, R.id.login_pwd_et2, "wps12345");
        click(info, R.id.finish_bt);

        backToList();
        assertSaved(uid, "wps12345");
        assertListed(main, uid, context.getString(R.string.ZaiXian));
    }

    @Test
    public void soundWaveForAScannedCameraThatIsOffLine() throws Exception {
        final String uid = "ADDV000001SOUNDWAVEA";
        final StandInDevice camera = device(uid, "camera", "admin");
        camera.setOnline(false); // new, on no network yet
        UbiaApplication.versionNameSub = "33"; // a brand whose scan leads to the sound wave
        // Counts bytes written to any AudioTrack. The listener is registered statically in
        // ShadowAudioTrack, so finally removes it again.
        final AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = new ShadowAudioTrack.OnAudioDataWrittenListener() {
            public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                played.addAndGet(data.length);
            }
        };
        ShadowAudioTrack.addAudioDataListener(speaker);
        try {
            MainActivity main = startMain();
            CaptureActivity capture = openScanScreen(main);
            capture.handleScanResult(uid);
            idle();
            // Not cast: the test relies only on this screen opening a next one.
            Activity search = next(capture);
            // The search does not find the offline camera and then opens the offline screen.
            assertTrue("the camera is looked for on the LAN and not found", waitFor(started(search)));
            VelbevoDeviceAddWithOfflineActivity offline = (VelbevoDeviceAddWithOfflineActivity) next(search);
            click(offline, R.id.camera_reset_next);
            VelbeVoVoiceWaveActivity wave = (VelbeVoVoiceWaveActivity) next(offline);
            click(wave, R.id.camera_reset_next);
            VelbeVoVoiceWaveSelectWifiActivity select = (VelbeVoVoiceWaveSelectWifiActivity) next(wave);
            assertEquals(HOME_SSID, text(select, R.id.wifi_name_tv));
            type(select, R.id.wifi_pwd_edit, HOME_KEY);
            click(select, R.id.camera_reset_next);
            FastConfigureKeeperCameraActivity configure = (FastConfigureKeeperCameraActivity) next(select);
            // Sound must be written before pairing starts, so the camera starts listening only
            // after the phone has played.
            assertTrue("the phone plays the Wi-Fi as a sound wave", waitFor(new Condition() {
                public boolean done() {
                    return played.get() > 0;
                }
            }));
            // the user presses the camera's reset button while the phone sends: it listens and joins
            camera.startPairing();
            assertTrue("the camera joins the Wi-Fi and reports in", waitFor(started(configure)));
            assertEquals(HOME_SSID, camera.channel(0).wifiSsid);
            assertEquals(HOME_KEY, camera.channel(0).wifiPassword);
            final ConfigAndShowAddDeviceInfoActivity info = (ConfigAndShowAddDeviceInfoActivity) next(configure);
            // Both fields get the same value; the new password must reach the camera, which
            // getPassword shows.
            type(info, R.id.login_pwd_et, "wave1234");
            type(info, R.id.login_pwd_et2, "wave1234");
            click(info, R.id.finish_bt);
            // The screen closes only after the change, so its finishing is polled for.
            assertTrue("the camera takes its new password", waitFor(new Condition() {
                public boolean done() {
                    return info.isFinishing();
                }
            }));
            assertEquals("wave1234", camera.getPassword());

            backToList();
            assertSaved(uid, "wave1234");
            assertListed(main, uid, context.getString(R.string.ZaiXian));
        } finally {
            ShadowAudioTrack.removeAudioDataListener(speaker);
        }
    }

    @Test
    public void wiredCameraScannedOncePluggedIn() throws Exception {
        final String uid = "ADDE000001WIREDCAMAA";
        device(uid, "camera", "wire1234");
        MainActivity main = startMain();
        AddNvrOrIPCActivity add = (AddNvrOrIPCActivity) plus(main, R.string.TianJiaSheXiangJiSheB);
        click(add, R.id.un_connect_network);
        AddNvrOrIPCWithNetWorkStateActivity state = (AddNvrOrIPCWithNetWorkStateActivity) next(add);
        // On this screen, the same id opens the wired setup.
        click(state, R.id.un_connect_network);
        WireInstallActivity wire = (WireInstallActivity) next(state);
        click(wire, R.id.camera_reset_next);
        CaptureActivity capture = (CaptureActivity) next(wire);
        capture.handleScanResult(uid);
        idle();
        ConfigAddDeviceInfoActivity info = (ConfigAddDeviceInfoActivity) next(capture);
        assertEquals(uid, text(info, R.id.selectuid_tv));
        type(info, R.id.login_pwd_et2, "wire1234");
        click(info, R.id.finish_bt);

        backToList();
        assertSaved(uid, "wire1234");
        assertListed(main, uid, context.getString(R.string.ZaiXian));
    }

    @Test
    public void childCameraAddedToARecorder() throws Exception {
        final String nvrUid = "ADDC000001NVRCHILDAA";
        StandInDevice nvr = device(nvrUid, "nvr", "nvr12345");
        // The first device the recorder reports in its LAN; its uid and ip are matched later.
        final StandInDevice.Candidate found = nvr.candidates.get(0);
        // The recorder goes straight into the database, so it is on the list when MainActivity
        // starts, with no add route run.
        new DatabaseManager(context).addDevice("Recorder", nvrUid, "", "", "admin", "nvr12345", 3, 0, 0, 4, 0, 4, 0,
                0, 0);
        MainActivity main = startMain();
        addToRecorder(main, nvrUid, found);

        backToList();
        StandInDevice.Channel added = null;
        // Looks for a present channel holding the candidate's UID; with no break, the last match
        // is kept.
        for (StandInDevice.Channel channel : nvr.channels) {
            if (channel.present && channel.childUid.equals(found.uid)) {
                added = channel;
            }
        }
        assertNotNull("the camera is on a channel of the recorder", added);
        assertEquals("cam12345", added.childPassword);
        assertFalse("and no longer waits to be added", nvr.candidates.contains(found));
    }

    @Test
    public void childCameraShowsAsAChannelOfTheRecorderWithoutReconnecting() throws Exception {
        final String nvrUid = "ADDC000002NVRCHANNEL";
        StandInDevice nvr = device(nvrUid, "nvr", "nvr12345");
        new DatabaseManager(context).addDevice("Recorder", nvrUid, "", "", "admin", "nvr12345", 3, 0, 0, 4, 0, 4, 0,
                0, 0);
        MainActivity main = startMain();
        // the phone is on mobile data: the recorder still searches its own LAN
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        addToRecorder(main, nvrUid, nvr.candidates.get(0));
        backToList();

        // the recorder's live view: a tile per camera of the recorder, the new one among them
        ListView list = (ListView) main.findViewById(R.id.main_camera_list);
        int row = rowOf(list, R.id.item_camera_uid_tv, nvrUid);
        // Tapping the recorder's row starts the live view. Its intent is taken from the shadow and
        // built with start.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent intent = shadowOf(main).getNextStartedActivity();
        final ViewGroup pager = (ViewGroup) start(LiveViewYLianNvrActivity.class, intent)
                .findViewById(R.id.nvr_child_vp);
        assertTrue("the recorder's two cameras and the new one are channel tiles", waitFor(new Condition() {
            public boolean done() {
                // The pager's first child holds the tiles; three are expected.
                return pager.getChildCount() > 0 && ((ViewGroup) pager.getChildAt(0)).getChildCount() == 3;
            }
        }));
    }

    @Test
    public void doorbellTypedInOpensTheDoorbellScreenAfterARestart() throws Exception {
        final String uid = "ADDB000001TYPEDBELLA";
        StandInDevice doorbell = device(uid, "doorbell", "bell1234");
        MainActivity main = startMain();
        AddDeivceMatch_UID_Activity match = openUidScreen(main);
        type(match, R.id.camera_uid_barcode_et, uid);
        click(match, R.id.next_step_tv);
        ConfigAddDeviceInfoActivity info = (ConfigAddDeviceInfoActivity) next(match);
        type(info, R.id.login_pwd_et2, "bell1234");
        click(info, R.id.finish_bt);
        backToList();
        assertListed(main, uid, context.getString(R.string.ZaiXian));
        assertTrue("the list learns the device is a doorbell (its model)", waitFor(new Condition() {
            public boolean done() {
                return MainCameraFragment.getexistDevice(uid).isLowPowerDevice;
            }
        }));

        // the app is started again while the doorbell sleeps
        doorbell.setOnline(false);
        // Stopping the connection and clearing the statics act out a restart; a second
        // MainActivity is built on the same database and appended to flow.
        CPPPPIPCChannelManagement.getInstance().StopPPPP(uid);
        resetList();
        main = startMain();
        ListView list = (ListView) main.findViewById(R.id.main_camera_list);
        int row = rowOf(list, R.id.item_camera_uid_tv, uid);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The doorbell screen opens even with the device offline.
        assertEquals("com.velbevo.DoorBellLiveActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void apSetUpOfBrand13OpensItsConnectScreen() throws Exception {
        UbiaApplication.versionNameSub = "13"; // the brand whose hotspot way is the Keerper one
        MainActivity main = startMain();
        AddNvrOrIPCActivity add = (AddNvrOrIPCActivity) plus(main, R.string.TianJiaSheXiangJiSheB);
        click(add, R.id.un_connect_network);
        AddNvrOrIPCWithNetWorkStateActivity state = (AddNvrOrIPCWithNetWorkStateActivity) next(add);
        click(state, R.id.connect_network_ap_ll2);
        // The intermediate screens are not cast; only their camera_reset_next buttons are used.
        Activity reset = next(state);
        click(reset, R.id.camera_reset_next);
        Activity connect = next(reset);
        assertEquals(com.sylato.keeperap.KeerperApConnectActivity.class, connect.getClass());
        assertEquals(context.getString(R.string.APLianJie), text(connect, R.id.title));
    }

    @Test
    public void velbevoApConnectGoesOnOnceOnTheHotspot() throws Exception {
        // Started directly with its extras, outside flow, so backToList never touches it.
        Intent intent = new Intent(context, com.sylato.yilianap.VelbeVoApConnectActivity.class)
                .putExtra("SSID_STR", HOME_SSID).putExtra("SSID_KEY_STR2", HOME_KEY)
                .putExtra("ENTERCONFIGWAY_CONFIG_STR", 242).putExtra("ADDTYPE_CONFIG_STR", 65280)
                .putExtra("SCANRESULT_STR", "ADDV000001HOTSPOTAAA");
        Activity connect = start(com.sylato.yilianap.VelbeVoApConnectActivity.class, intent);
        // not on the camera's hotspot yet: off to the phone's Wi-Fi settings
        click(connect, R.id.camera_reset_next);
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS,
                shadowOf(connect).getNextStartedActivity().getAction());
        // Once the phone is on a network named like the camera's hotspot, the same button goes on.
        joinWifi("IPC_AAAA", "127.1.1.2");
        click(connect, R.id.camera_reset_next);
        ShadowActivity.IntentForResult started = shadowOf(connect).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(com.velbevo.FastConfigureKeeperCameraActivity.class.getName(),
                started.intent.getComponent().getClassName());
        assertEquals("127.1.1.1", started.intent.getStringExtra("STR_IP_STR"));
        assertEquals(HOME_SSID, started.intent.getStringExtra("SSID_STR"));
        assertEquals(HOME_KEY, started.intent.getStringExtra("SSID_KEY_STR2"));
        assertEquals(242, started.intent.getIntExtra("ENTERCONFIGWAY_CONFIG_STR", -1));
    }

    @Test
    public void signedInCameraAddedThroughPlusIsTheAccountsAndConnects() throws Exception {
        final String uid = "ADDK000001ACCOUNTAAA";
        device(uid, "camera", "acc12345");
        UbiaApplication.versionNameSub = "46"; // the build that signs in
        // After signing in, the login screen starts MainActivity.
        assertEquals(MainActivity.class.getName(), signIn().getComponent().getClassName());
        MainActivity main = startMain();
        CaptureActivity capture = openScanScreen(main);
        capture.handleScanResult(uid);
        idle();
        Activity search = next(capture);
        // Here the LAN search finds the camera online, so it leads to the account form instead of
        // the offline screen.
        assertTrue("the camera is found on the LAN", waitFor(started(search)));
        final ConfigAddVelbevoDeviceInfoActivity info = (ConfigAddVelbevoDeviceInfoActivity) next(search);
        type(info, R.id.device_pwd_edit, "acc12345");
        click(info, R.id.camera_reset_next);
        assertTrue("the camera goes on the account", waitFor(new Condition() {
            public boolean done() {
                return info.isFinishing();
            }
        }));
        // The server keeps the device's password at index 0 of the account's entry for that UID.
        assertEquals("acc12345", server.getAccount(MOBILE).devices.get(uid)[0]);

        backToList();
        final ListView list = (ListView) main.findViewById(R.id.main_camera_list);
        // The row appears only after the list loads the account's devices, so it is polled for.
        assertTrue("the list loads the account's camera", waitFor(new Condition() {
            public boolean done() {
                return rowOf(list, R.id.item_camera_uid_tv, uid) >= 0;
            }
        }));
        assertListed(main, uid, context.getString(R.string.ZaiXian));
    }

    /* ------------------------------------------------------------------ steps */

    private StandInDevice device(String uid, String kind, String password) {
        // Recorded before the device is registered, so tearDown removes it even when registration
        // fails part way.
        devices.add(uid);
        return StandInDevices.add(uid, kind, password);
    }

    /** An account on the stand-in account server, signed in through the app's sign-in screen; what it opens next. */
    private Intent signIn() throws Exception {
        server = new AccountServer();
        // The server's returned base address, with "eyedot/" appended, becomes
        // EyedotRegisteredUtil.SERVER_URL, so the sign-in screen talks to it.
        String base = server.start(0);
        EyedotRegisteredUtil.SERVER_URL = base + "eyedot/";
        // The login and password match what is typed below.
        server.addAccount(MOBILE, "Lily", "lily@example.com", "pass1234");
        final SmartLockLoginActivity login = start(SmartLockLoginActivity.class,
                new Intent(context, SmartLockLoginActivity.class));
        type(login, R.id.login_account_edit, MOBILE);
        type(login, R.id.pwd_edit, "pass1234");
        click(login, R.id.login_tv);
        assertTrue("signed in", waitFor(new Condition() {
            public boolean done() {
                return login.isFinishing();
            }
        }));
        // A plain start, not one for a result, so the intent is taken from that record.
        return shadowOf(login).getNextStartedActivity();
    }

    /** The phone's Wi-Fi: connected to ssid with this address. */
    private void joinWifi(String ssid, String ip) throws Exception {
        // Sets a connected Wi-Fi with this ssid and address. The scan results list only that
        // network, with WPA2 security and a strong signal, so screens that list networks offer it
        // alone.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf(wifiManager).setConnectionInfo(info);
        ScanResult home = new ScanResult();
        home.SSID = ssid;
        home.BSSID = "02:00:00:00:00:01";
        home.capabilities = "[WPA2-PSK-CCMP][ESS]";
        home.level = -40;
        List<ScanResult> results = new ArrayList<ScanResult>();
        results.add(home);
        shadowOf(wifiManager).setScanResults(results);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Screens that ask ConnectivityManager see an active, connected Wi-Fi network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private MainActivity startMain() {
        MainActivity main = start(MainActivity.class, new Intent(context, MainActivity.class));
        flow.add(main);
        // null because no screen waits for the list's result, so backToList delivers nothing to
        // it.
        requests.add(null);
        return main;
    }

    /** The device list's "+", then the menu item. */
    private Activity plus(MainActivity main, int item) throws Exception {
        click(main, R.id.right_ll);
        return pick(main, item);
    }

    /** Picks the item of the menu the device list shows and opens the screen it starts. */
    private Activity pick(MainActivity main, int item) throws Exception {
        // The menu is whichever AlertDialog opened last.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("the add menu opens", menu);
        ListAdapter items = menu.getListView().getAdapter();
        String wanted = context.getString(item);
        int position = -1;
        // Matches on the whole row's text; with no break, the last matching row is picked.
        for (int i = 0; i < items.getCount(); i++) {
            if (allText(items.getView(i, null, menu.getListView())).contains(wanted)) {
                position = i;
            }
        }
        assertTrue("the menu offers " + wanted, position >= 0);
        shadowOf(menu).clickOnItem(position);
        idle();
        // The start is read from the plain record. A remaining entry in the for-result record
        // shows it was started for a result, which decides what goes into requests.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        boolean forResult = shadowOf(main).peekNextStartedActivityForResult() != null;
        // Clears both records so the next call to next sees only starts made after this one.
        drain(main);
        Activity add = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        flow.add(add);
        requests.add(forResult ? intent : null);
        return add;
    }

    /** A long press on the device's row, then the menu item. */
    private Activity longPress(MainActivity main, String uid, int item) throws Exception {
        ListView list = (ListView) main.findViewById(R.id.main_camera_list);
        int row = rowOf(list, R.id.item_camera_uid_tv, uid);
        // The long-click listener is called directly with a freshly built row view.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        idle();
        return pick(main, item);
    }

    /** The recorder's row menu: add a camera, the one the recorder found in its LAN, with its password. */
    private void addToRecorder(MainActivity main, String nvrUid, StandInDevice.Candidate found) throws Exception {
        // The recorder must show online before its row menu is used.
        assertListed(main, nvrUid, context.getString(R.string.ZaiXian));
        AddIPCDeviceChooseActivity choose = (AddIPCDeviceChooseActivity) longPress(main, nvrUid,
                R.string.TianJiaXinSheXiangJiSB);
        click(choose, R.id.add_using_camera_tv);
        IPCWiredInstallActivity wired = (IPCWiredInstallActivity) next(choose);
        click(wired, R.id.camera_install_next);
        AddIPCDeivceLanSearchActivity search = (AddIPCDeivceLanSearchActivity) next(wired);
        final ListView list = (ListView) search.findViewById(R.id.lv_deivce_list);
        // Builds the dotted address from the most significant byte down: 0xC0A80164 gives
        // 192.168.1.100. Using >>> keeps the first byte positive when the top bit is set.
        final String ip = (found.ip >>> 24) + "." + (found.ip >> 16 & 0xff) + "." + (found.ip >> 8 & 0xff) + "."
                + (found.ip & 0xff);
        assertTrue("the recorder lists the cameras in its LAN", waitFor(new Condition() {
            public boolean done() {
                return rowOf(list, R.id.deivce_ip_tv, ip) >= 0;
            }
        }));
        int row = rowOf(list, R.id.deivce_ip_tv, ip);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
        click(search, R.id.select_finish);
        final AddDeivceLoginCameraActivity3 login = (AddDeivceLoginCameraActivity3) next(search);
        type(login, R.id.login_account_et, "admin");
        type(login, R.id.login_pwd_et2, "cam12345");
        click(login, R.id.finish_bt);
        assertTrue("the recorder takes the camera", waitFor(new Condition() {
            public boolean done() {
                return login.isFinishing();
            }
        }));
        // The toast is checked once the login screen has closed.
        assertEquals(context.getString(R.string.TianJiaChengGong), ShadowToast.getTextOfLatestToast());
    }

    /** "+" -> already on the network -> scan screen -> "type the UID". */
    private AddDeivceMatch_UID_Activity openUidScreen(MainActivity main) throws Exception {
        CaptureActivity capture = openScanScreen(main);
        click(capture, R.id.input_uid);
        return (AddDeivceMatch_UID_Activity) next(capture);
    }

    /** "+" -> add a camera -> already on the network -> the scan screen. */
    private CaptureActivity openScanScreen(MainActivity main) throws Exception {
        AddNvrOrIPCActivity add = (AddNvrOrIPCActivity) plus(main, R.string.TianJiaSheXiangJiSheB);
        click(add, R.id.connect_network);
        AddConnectionNvrOrIPCActivity connected = (AddConnectionNvrOrIPCActivity) next(add);
        click(connected, R.id.connect_network);
        return (CaptureActivity) next(connected);
    }

    /** Opens the screen that `from` started for a result. */
    private Activity next(Activity from) throws Exception {
        // Takes the oldest start made for a result; a screen that opened nothing fails the test
        // here.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(from.getClass().getSimpleName() + " opens the next screen", started);
        // The class is read from the intent's component and built with that same intent, so its
        // extras arrive.
        Activity activity = start(Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class), started.intent);
        flow.add(activity);
        // Kept so backToList can hand the result back under the same request.
        requests.add(started.intent);
        return activity;
    }

    /** Each finished screen hands its result to the one that started it, down to the device list, which shows again. */
    private void backToList() throws Exception {
        // Walks from the newest screen down and stops at the first one still open. A screen opened
        // for a result passes its result code and data to the one below, which may then close in
        // turn.
        for (int i = flow.size() - 1; i > 0; i--) {
            Activity child = flow.get(i);
            Activity parent = flow.get(i - 1);
            if (!child.isFinishing()) {
                break;
            }
            if (requests.get(i) != null) {
                shadowOf(parent).receiveResult(requests.get(i), shadowOf(child).getResultCode(),
                        shadowOf(child).getResultIntent());
                idle();
            }
        }
        // Every screen above the list must have closed.
        for (int i = flow.size() - 1; i > 0; i--) {
            assertTrue(flow.get(i).getClass().getSimpleName() + " is closed", flow.get(i).isFinishing());
        }
        // back on the device list
        ActivityController<Activity> main = controllerOf(flow.get(0));
        // Pause and resume act out a return to the list, so its resume work runs again.
        main.pause().resume();
        idle();
    }

    private void assertSaved(String uid, String password) {
        SQLiteDatabase db = new DatabaseManager(context).getReadableDatabase();
        // Selects by UID, so a second row for it counts as a duplicate.
        Cursor cursor = db.query("device", new String[]{"dev_uid", "view_pwd"}, "dev_uid = ?", new String[]{uid},
                null, null, null);
        try {
            assertTrue("the device is saved", cursor.moveToNext());
            assertEquals(password, cursor.getString(1));
            assertFalse("saved once", cursor.moveToNext());
        } finally {
            cursor.close();
            db.close();
        }
    }

    /** The device's row is on the list, with this status once it has connected. */
    private void assertListed(final MainActivity main, final String uid, final String status) throws Exception {
        final ListView list = (ListView) main.findViewById(R.id.main_camera_list);
        // The row must be there at once; only its status is waited for.
        assertTrue("the device is on the list", rowOf(list, R.id.item_camera_uid_tv, uid) >= 0);
        assertTrue("its row says " + status, waitFor(new Condition() {
            public boolean done() {
                int row = rowOf(list, R.id.item_camera_uid_tv, uid);
                return row >= 0 && status.equals(((TextView) list.getAdapter().getView(row, null, list)
                        .findViewById(R.id.item_camera_status_tv)).getText().toString());
            }
        }));
    }

    /* ------------------------------------------------------------------ helpers */

    private static int rowOf(ListView list, int id, String text) {
        // Returns the first row whose TextView with this id contains text, or -1 when there is no
        // adapter or no match. Each row is built anew by getView with no convertView.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView tv = (TextView) adapter.getView(i, null, list).findViewById(id);
            if (tv != null && tv.getText().toString().contains(text)) {
                return i;
            }
        }
        return -1;
    }

    private static String allText(View view) {
        // A TextView gives its text, and a ViewGroup gives its children's texts recursively, each
        // followed by a space; any other view gives an empty string.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(allText(((ViewGroup) view).getChildAt(i))).append(' ');
            }
        }
        return sb.toString();
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup moves the screen through create, start and resume and makes it visible. The looper
        // then runs what was posted, and starts made during startup are dropped.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        controllers.add(controller);
        controller.setup();
        idle();
        drain(controller.get());
        return controller.get();
    }

    /** Forgets what was started so far (the record is shared by all activities): the next one is the one a click starts. */
    private static void drain(Activity activity) {
        // Each record is emptied by taking entries until none is left.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // drop
        }
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop
        }
    }

    @SuppressWarnings("unchecked")
    private ActivityController<Activity> controllerOf(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            // Matched by identity; an activity not built by start raises IllegalArgumentException.
            if (controller.get() == activity) {
                return (ActivityController<Activity>) controller;
            }
        }
        throw new IllegalArgumentException(activity.toString());
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        // Runs the looper after the click so the work it posted has happened.
        activity.findViewById(id).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the device, network and app threads run and the main looper handle what they post (its clock moving on),
     * until done or 20 s. */
    static boolean waitFor(Condition condition) throws InterruptedException {
        // Each round advances the main looper's clock by 50 ms and then sleeps 50 ms of real time,
        // so other threads progress too; 20 s allows about 200 rounds.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.done()) {
                return true;
            }
            Thread.sleep(50);
        }
        // After the deadline, the looper runs once more and the condition gets a last check.
        idle();
        return condition.done();
    }

    /** The screen has opened the next one. */
    static Condition started(final Activity from) {
        return new Condition() {
            public boolean done() {
                // Peeks, so the start stays recorded for next.
                return shadowOf(from).peekNextStartedActivityForResult() != null;
            }
        };
    }

    /**
     * gif-drawable decodes through its native library, which loads only on a phone. There, the setup screens'
     * animations (placeholder PNGs here) are no GIFs either: GifImageView falls back to showing them as ImageView does.
     */
    @Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
    public static class GifOnAPhoneOnly {
        @Implementation
        protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
            // Answers false for every view and resource id.
            return false;
        }
    }

    /**
     * Polled on the test thread by waitFor.
     */
    interface Condition {
        boolean done();
    }
}
