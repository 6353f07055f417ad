/*
 * Drives the app's device list and settings screens under Robolectric against StandInDevice
 * objects registered per UID. Each test changes a setting on screen, checks that the change
 * arrives in the device's state, and checks that it shows again when the screen is reopened. setUp
 * registers a camera and an NVR, writes their database rows, starts MainActivity and waits until
 * both are on line; tearDown stops their sessions and clears the list's static state. Every screen
 * is started through start(), which records its controller for destroy() and tearDown, and
 * asynchronous results are polled with waitFor(), which advances the main looper alongside real
 * time.
 */
package com.sylato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sylato.IOTC.StandInDevice;
import com.sylato.IOTC.StandInDevices;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.NoteInfoData;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.tutk.IOTC.RecordTimeSettingItem;
import com.velbevo.SelectTimezoneYLianIpcActivity;
import com.wise.brasalix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of a stand-in camera and a stand-in NVR opened from the device list: each change reaches the device
 * and shows again when the screen is opened again.
 * <p>
 * The camera's settings hub and the NVR channel's settings are opened by their live views' settings button; the
 * tests start them with the extras those buttons pass (LiveViewIPCActivity / LiveViewYLianNvrActivity.EditCamera),
 * for the device the list opened.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * These UIDs and passwords are given both to StandInDevices and to the database rows in setUp,
     * so the password the app signs in with is the one the device checks. The wrong-password tests
     * compare against CAM_PWD and NVR_PWD to show that a refused change left both sides untouched.
     */
    static final String CAM = "SETCAM0000000000CAMA";
    static final String CAM_PWD = "cam12345";
    static final String NVR = "SETNVR0000000000NVRA";
    static final String NVR_PWD = "nvr12345";

    private Context context;
    /**
     * Device objects whose fields (channel(0) state, firmware, password, flags such as
     * refusesAlarmTimes) the tests read and set directly to check what the screens sent.
     */
    private StandInDevice camera;
    private StandInDevice nvr;
    /**
     * The device list every settings screen is opened from; it is started once per test in setUp
     * and tearDown deliberately leaves it alone.
     */
    private MainActivity main;
    /**
     * Every controller built by start(), in start order. destroy(), backToList() and tearDown find
     * activities only through this list, so an activity built any other way would never be ended
     * by this class.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Clears the list's static state before starting, so devices left in it by anything that
        // ran earlier in the same process cannot appear in this test's list.
        resetList();
        camera = StandInDevices.add(CAM, "camera", CAM_PWD);
        nvr = StandInDevices.add(NVR, "nvr", NVR_PWD, 4);
        DatabaseManager db = new DatabaseManager(context);
        // The nicknames "Garden" and "Shop" are what the list and settings show; openCameraHub
        // asserts "Garden" on the hub.
        db.addDevice("Garden", CAM, "", "", "admin", CAM_PWD, 3, 0, 0, 0, 0, 4, 1, 0, 0);
        db.addDevice("Shop", NVR, "", "", "admin", NVR_PWD, 3, 0, 0, 4, 0, 4, 0, 0, 0);
        // Starting MainActivity loads the list from these rows; the condition below then gives
        // both sign-ins up to the 30 s that waitFor allows.
        main = start(MainActivity.class, new Intent(context, MainActivity.class));
        assertTrue("the camera and the NVR come on line in the device list", waitFor(new Condition() {
            public boolean done() {
                return online(CAM) && online(NVR);
            }
        }));
    }

    @After
    public void tearDown() {
        // Ends every screen a test opened, in start order; a screen that already finished itself
        // throws from the lifecycle calls, which is ignored.
        for (ActivityController<?> controller : controllers) {
            if (controller.get() instanceof MainActivity) {
                continue; // its onDestroy ends the process
            }
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        // Sessions are stopped by UID on the manager each device type uses: the IPC manager for
        // the camera, the plain channel manager for the NVR. They are stopped before the devices
        // are removed, so no session outlives its device into the next test.
        CPPPPIPCChannelManagement.getInstance().StopPPPP(CAM);
        CPPPPChannelManagement.getInstance().StopPPPP(NVR);
        StandInDevices.remove(CAM);
        StandInDevices.remove(NVR);
        // Clears the same static list state again, so this test's devices do not reach the next
        // test's list.
        resetList();
    }

    private static void resetList() {
        // These fields are static and survive from one test to the next in the same process, so
        // each one is reset here.
        MainCameraFragment.mainCameraFragment = null;
        MainCameraFragment.DeviceList.clear();
        MainCameraFragment.DeviceList_SearchHistory.clear();
        MainCameraFragment.mCameraLoaded = false;
    }

    /* ------------------------------------------------------------------ camera */

    @Test
    public void cameraWifiChangeReachesTheCameraAndShowsAgain() throws Exception {
        DeviceIpcSettingActivity hub = openCameraHub();
        // The SSID the camera reports before any change; after the change the same row must read
        // "Office-5G".
        assertEquals("Home-WiFi", text(hub, R.id.txtWiFiSSID));
        click(hub, R.id.wifi_change_rl);
        // click() idled the main looper, so the latest alert dialog is the Wi-Fi dialog the row
        // opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Spinner ssids = (Spinner) dialog.findViewById(R.id.spinWiFiSSID);
        // indexOf fails the test if the dialog does not offer the network at all.
        ssids.setSelection(indexOf(ssids, "Office-5G"));
        ((EditText) dialog.findViewById(R.id.edtWiFiPassword)).setText("office-pass");
        dialog.findViewById(R.id.name_change_ok).performClick();
        // The camera applies the change asynchronously; waitFor polls its channel state until the
        // SSID matches or 30 s pass.
        assertTrue("the camera joined the network", waitFor(new Condition() {
            public boolean done() {
                return "Office-5G".equals(camera.channel(0).wifiSsid);
            }
        }));
        assertEquals("office-pass", camera.channel(0).wifiPassword);

        // The first hub is destroyed before reopening, so the SSID on the new hub must come from
        // the camera and cannot come from the old hub's views.
        destroy(hub);
        final DeviceIpcSettingActivity again = openCameraHub();
        assertTrue(waitFor(new Condition() {
            public boolean done() {
                return "Office-5G".equals(text(again, R.id.txtWiFiSSID));
            }
        }));
    }

    @Test
    public void cameraTimezoneReachesTheCameraAndShowsAgain() throws Exception {
        // Indexes 31 and 70 below are positions in this resource array, and the screens show the
        // entry at the camera's index.
        final String[] zones = context.getResources().getStringArray(R.array.TimeZoneList);
        DeviceIpcSettingActivity hub = openCameraHub();
        assertEquals(zones[31], text(hub, R.id.time_zone_tv));
        click(hub, R.id.time_zone_change_rl);
        // The hub passes the camera's current index to the picker, 31 here, so the picker can mark
        // it.
        Intent intent = nextStarted(hub, SelectTimezoneYLianIpcActivity.class);
        assertEquals(31, intent.getIntExtra("TimezoneIndex", -1));
        SelectTimezoneYLianIpcActivity zonesScreen = start(SelectTimezoneYLianIpcActivity.class, intent);
        ListView list = (ListView) zonesScreen.findViewById(R.id.timezonelistview);
        // getView builds a fresh row for position 70 and clicks its child, which runs the
        // adapter's handler for that position without scrolling the list.
        list.getAdapter().getView(70, null, list).findViewById(R.id.time_zone_change_rl).performClick();
        assertTrue("the camera keeps the time zone", waitFor(new Condition() {
            public boolean done() {
                return camera.channel(0).p[StandInDevice.P_GMT] == 70;
            }
        }));
        // Choosing a zone both sends it to the camera and finishes the picker.
        assertTrue(zonesScreen.isFinishing());

        destroy(hub);
        final DeviceIpcSettingActivity again = openCameraHub();
        assertEquals(zones[70], text(again, R.id.time_zone_tv));
        click(again, R.id.time_zone_change_rl);
        // The reopened hub must now hand 70 to the picker, read back from the camera.
        assertEquals(70, nextStarted(again, SelectTimezoneYLianIpcActivity.class).getIntExtra("TimezoneIndex", -1));
    }

    @Test
    public void cameraRecordScheduleReachesTheCameraAndShowsAgain() throws Exception {
        DeviceIpcSettingActivity hub = openCameraHub();
        click(hub, R.id.recodetime_settings_change_rl);
        Intent intent = nextStarted(hub, RecodeTimeListInIpcActivity.class);
        RecodeTimeListInIpcActivity schedule = start(RecodeTimeListInIpcActivity.class, intent);
        // The schedule screen is ready only once all 48 half-hour slots are listed.
        waitForSlots(schedule);
        // Monday: no recording at all
        click(schedule, R.id.camera_day1);
        // The title bar's right image saves the schedule to the camera.
        click(schedule, R.id.right_image);
        assertTrue("the camera keeps the schedule", waitFor(new Condition() {
            public boolean done() {
                // Reads the record stored under key 1 and waits until bit 0x02 of slot 20's byte
                // (offset 4 + 20) is cleared.
                return (camera.channel(0).records.get(1)[4 + 20] & 0x02) == 0;
            }
        }));
        byte[] record = camera.channel(0).records.get(1);
        // After the save, every slot byte from offset 4 to 51 must hold 0x7d.
        for (int i = 0; i < 48; i++) {
            assertEquals("slot " + i, 0x7d, record[4 + i]);
        }

        destroy(schedule);
        RecodeTimeListInIpcActivity again = start(RecodeTimeListInIpcActivity.class, intent);
        waitForSlots(again);
        // Before a day is chosen, slot 10 is enabled; after choosing camera_day1 it must show
        // disabled, as read back from the camera.
        assertTrue(slot(again, 10).isIs_enable());
        click(again, R.id.camera_day1);
        assertFalse(slot(again, 10).isIs_enable());
    }

    @Test
    public void cameraAlarmZoneWithSensorsReachesTheCameraAndShowsAgain() throws Exception {
        DeviceIpcSettingActivity hub = openCameraHub();
        click(hub, R.id.alarmarea_setting_rl);
        Intent listIntent = nextStarted(hub, AlarmListInIpcActivity.class);
        final AlarmListInIpcActivity areas = start(AlarmListInIpcActivity.class, listIntent);
        // One zone is listed before the new one is added.
        waitForRows(areas, R.id.list, 1);
        click(areas, R.id.right_image);
        final AddAlarmAreaIpcActivity add = start(AddAlarmAreaIpcActivity.class,
                nextStarted(areas, AddAlarmAreaIpcActivity.class));
        // The add page lists the camera's two sensors to tick.
        waitForRows(add, R.id.list, 2);
        type(add, R.id.camera_areaname_et, "Garage");
        // The sensor row is ticked with a touch tap rather than performClick; see tapRow.
        tapRow(add, R.id.list, "Remote", R.id.item_rl);
        // right2_tv saves the new zone.
        click(add, R.id.right2_tv);
        assertTrue("the camera has the zone with the ticked sensor", waitFor(new Condition() {
            public boolean done() {
                byte[] area = area(camera, "Garage");
                byte[] remote = sensor(camera, "Remote");
                // The ticked sensor links to the zone when byte 34 of its record, read unsigned,
                // equals byte 32 of the zone's record. For example, a zone with byte 32 = 3 needs
                // Remote's byte 34 = 3.
                return area != null && remote != null && (remote[34] & 0xff) == area[32];
            }
        }));
        // Front door was not ticked, so its byte 34 keeps 0.
        assertEquals("the unticked sensor stays where it was", 0, sensor(camera, "Front door")[34]);
        assertTrue(add.isFinishing());

        destroy(areas);
        AlarmListInIpcActivity again = start(AlarmListInIpcActivity.class, listIntent);
        // The reopened list must show two zones: the first one and Garage.
        waitForRows(again, R.id.list, 2);
        tapRow(again, R.id.list, "Garage", R.id.list_item_ll);
        EditAlarmAreaIpcActivity edit = start(EditAlarmAreaIpcActivity.class,
                nextStarted(again, EditAlarmAreaIpcActivity.class));
        // The shown name can carry NUL characters, which are stripped before comparing.
        assertEquals("Garage", text(edit, R.id.alarm_area_tv).replace("\0", ""));
        waitForRows(edit, R.id.alllist, 2);
        // In the edit page only the ticked sensor shows its check mark.
        assertEquals(View.VISIBLE, row(edit, R.id.alllist, "Remote").findViewById(R.id.check_state).getVisibility());
        assertEquals(View.GONE, row(edit, R.id.alllist, "Front door").findViewById(R.id.check_state).getVisibility());
    }

    @Test
    public void cameraSensorRenameReachesTheCameraAndShowsAgain() throws Exception {
        DeviceIpcSettingActivity hub = openCameraHub();
        click(hub, R.id.sensor_setting_rl);
        Intent intent = nextStarted(hub, SmartHomeListInIpcActivity.class);
        SmartHomeListInIpcActivity sensors = start(SmartHomeListInIpcActivity.class, intent);
        waitForRows(sensors, R.id.list, 2);
        // The row's edit button opens a PopupWindow, not a dialog, so it is fetched from the
        // shadow application below.
        row(sensors, R.id.list, "Front door").findViewById(R.id.btn_edit).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.popup_create_group_edittext)).setText("Porch");
        popup.findViewById(R.id.popup_create_group_create).performClick();
        assertTrue("the camera renamed the sensor", waitFor(new Condition() {
            public boolean done() {
                // The rename counts as done once a sensor record's name reads "Porch".
                return sensor(camera, "Porch") != null;
            }
        }));
        // The screen confirms the rename with this toast.
        assertTrue(waitFor(toastIs(R.string.XiuGaiChengGong)));

        destroy(sensors);
        SmartHomeListInIpcActivity again = start(SmartHomeListInIpcActivity.class, intent);
        waitForRows(again, R.id.list, 2);
        assertNotNull(row(again, R.id.list, "Porch"));
    }

    @Test
    public void cameraSensorsAreListedOnce() throws Exception {
        DeviceIpcSettingActivity hub = openCameraHub();
        click(hub, R.id.sensor_setting_rl);
        SmartHomeListInIpcActivity sensors = start(SmartHomeListInIpcActivity.class,
                nextStarted(hub, SmartHomeListInIpcActivity.class));
        waitForRows(sensors, R.id.list, 2);
        // After two rows appear, the main looper runs for one more second so that any repeated
        // load of the list can land before the rows are counted.
        idleFor(1000);
        ListView list = list(sensors, R.id.list);
        // The row count must equal the camera's sensor count, so a sensor listed twice fails; the
        // message shows every row's text.
        assertEquals(listTexts(list), camera.channel(0).sensors.size(), list.getAdapter().getCount());
    }

    @Test
    public void cameraAlarmTimeReachesTheCameraAndShowsAgain() throws Exception {
        DeviceIpcSettingActivity hub = openCameraHub();
        click(hub, R.id.alarm_time_setting_rl);
        Intent intent = nextStarted(hub, CameraAlarmSettingActivity.class);
        final CameraAlarmSettingActivity alarms = start(CameraAlarmSettingActivity.class, intent);
        click(alarms, R.id.btnNewAlarm);
        Intent addIntent = nextStarted(alarms, AddAlarmSettingActivity.class);
        AddAlarmSettingActivity add = start(AddAlarmSettingActivity.class, addIntent);
        ((com.sylato.widget.CustomTimePicker) add.findViewById(R.id.startTimePicker)).setCurrentHour(8);
        ((com.sylato.widget.CustomTimePicker) add.findViewById(R.id.endTimePicker)).setCurrentHour(18);
        // OK finishes the add screen with a result intent carrying the chosen window.
        click(add, R.id.btnOK);
        assertTrue(add.isFinishing());
        // Robolectric does not deliver a result between activities built separately, so
        // onActivityResult is run by hand with the add screen's result.
        shadowOf(alarms).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        // Menu item 0 saves the list to the camera.
        shadowOf(alarms).clickMenuItem(0); // save
        assertTrue("the camera keeps the weekday window", waitFor(new Condition() {
            public boolean done() {
                byte[] times = camera.channel(0).alarmTimes;
                // The camera's bytes hold minutes since midnight as little-endian ints: 8 * 60 =
                // 480 at offset 0 and 18 * 60 = 1080 at offset 4. The screen must also have
                // finished.
                return com.tutk.IOTC.Packet.byteArrayToInt_Little(times, 0) == 8 * 60
                        && com.tutk.IOTC.Packet.byteArrayToInt_Little(times, 4) == 18 * 60 && alarms.isFinishing();
            }
        }));

        // The first alarm screen has already finished, so a new one is started from the same
        // intent to read the camera's windows back.
        final CameraAlarmSettingActivity again = start(CameraAlarmSettingActivity.class, intent);
        waitForRows(again, R.id.list, 1);
        View row = list(again, R.id.list).getAdapter().getView(0, null, list(again, R.id.list));
        assertEquals("08:00-18:00", ((TextView) row.findViewById(R.id.tvTime)).getText().toString());
        // An 08:00-18:00 window added here is shown with the GongZuoRi type string.
        assertEquals(context.getString(R.string.GongZuoRi), ((TextView) row.findViewById(R.id.tvType)).getText().toString());
    }

    @Test
    public void cameraAlarmTimeRefusedStaysOpenAndAFifthWeekdayWindowSavesTheFourItHolds() throws Exception {
        DeviceIpcSettingActivity hub = openCameraHub();
        click(hub, R.id.alarm_time_setting_rl);
        final CameraAlarmSettingActivity alarms = start(CameraAlarmSettingActivity.class,
                nextStarted(hub, CameraAlarmSettingActivity.class));
        click(alarms, R.id.btnNewAlarm);
        Intent addIntent = nextStarted(alarms, AddAlarmSettingActivity.class);
        AddAlarmSettingActivity add = start(AddAlarmSettingActivity.class, addIntent);
        ((com.sylato.widget.CustomTimePicker) add.findViewById(R.id.startTimePicker)).setCurrentHour(9);
        ((com.sylato.widget.CustomTimePicker) add.findViewById(R.id.endTimePicker)).setCurrentHour(17);
        click(add, R.id.btnOK);
        // The same 9:00-17:00 result is delivered five times, so the list holds five equal
        // windows.
        for (int i = 0; i < 5; i++) {
            shadowOf(alarms).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        }
        // From now on the camera rejects alarm times, so the first save must fail.
        camera.refusesAlarmTimes = true;
        shadowOf(alarms).clickMenuItem(0); // save
        // A fixed 1.5 s wait is used here because the check is that the screen does not finish,
        // which waitFor cannot prove.
        idleFor(1500);
        assertFalse("a refused schedule keeps the screen open", alarms.isFinishing());
        assertEquals(context.getString(R.string.CaoZuoShiBai), ShadowToast.getTextOfLatestToast());

        // With the camera accepting again, the same list is saved a second time.
        camera.refusesAlarmTimes = false;
        shadowOf(alarms).clickMenuItem(0);
        assertTrue("the camera keeps four weekday windows", waitFor(new Condition() {
            public boolean done() {
                // Success is read at offset 24, which must hold 9 * 60 = 540, and the screen must
                // have finished.
                return com.tutk.IOTC.Packet.byteArrayToInt_Little(camera.channel(0).alarmTimes, 24) == 9 * 60
                        && alarms.isFinishing();
            }
        }));
    }

    @Test
    public void cameraLogShowsTheCamerasEventsOfToday() throws Exception {
        DeviceIpcSettingActivity hub = openCameraHub();
        click(hub, R.id.haich_log_rl);
        HAICHLogManagementInIpcActivity log = start(HAICHLogManagementInIpcActivity.class,
                nextStarted(hub, HAICHLogManagementInIpcActivity.class));
        // The log screen must list at least one event.
        waitForRows(log, R.id.push_management_msg_lv, 1);
        ListView list = list(log, R.id.push_management_msg_lv);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Alarm", ((TextView) row.findViewById(R.id.timezoneName)).getText().toString());
        // The first event is named "Alarm", and its time starts with today's date formatted
        // yyyy-MM-dd in the default time zone.
        assertTrue(((TextView) row.findViewById(R.id.timezoneTime)).getText().toString()
                .startsWith(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
    }

    @Test
    public void cameraPresetRenameReachesTheCameraAndShowsAgain() throws Exception {
        DeviceIpcSettingActivity hub = openCameraHub();
        click(hub, R.id.preset_change_ll);
        Intent listIntent = nextStarted(hub, PresetListInIpcActivity.class);
        PresetListInIpcActivity presets = start(PresetListInIpcActivity.class, listIntent);
        waitForRows(presets, R.id.list, 2);
        // The preset list rows are tapped with touch events, like the zone lists.
        tapRow(presets, R.id.list, "Door", R.id.list_item_ll);
        // Presets are renamed on EditAlarmAreaIpcActivity, the same page class used to edit zones.
        EditAlarmAreaIpcActivity edit = start(EditAlarmAreaIpcActivity.class,
                nextStarted(presets, EditAlarmAreaIpcActivity.class));
        renameIn(edit, "Gate");
        assertTrue("the camera renamed the preset", waitFor(new Condition() {
            public boolean done() {
                // "Door" is the camera's first preset, so the new name must appear at index 0.
                return "Gate".equals(camera.channel(0).presets.get(0));
            }
        }));

        destroy(presets);
        PresetListInIpcActivity again = start(PresetListInIpcActivity.class, listIntent);
        waitForRows(again, R.id.list, 2);
        assertNotNull(row(again, R.id.list, "Gate"));
    }

    @Test
    public void cameraPushSwitchReachesTheCameraAndShowsAgain() throws Exception {
        DeviceIpcSettingActivity hub = openCameraHub();
        click(hub, R.id.push_management_rl);
        Intent intent = nextStarted(hub, PushManagementInIpcActivity.class);
        // The push screen identifies the camera by the "uid" extra.
        assertEquals(CAM, intent.getStringExtra("uid"));
        PushManagementInIpcActivity push = start(PushManagementInIpcActivity.class, intent);
        togglePush(push, "Front door");
        assertTrue("the camera stops pushing the sensor's alarms", waitFor(new Condition() {
            public boolean done() {
                // noteDisplay maps the sensor index to its push flag; the entry stays null until
                // the camera receives a value, and Front door is index 0.
                Byte display = camera.channel(0).noteDisplay.get(0);
                return display != null && display == 0;
            }
        }));

        destroy(push);
        PushManagementInIpcActivity again = start(PushManagementInIpcActivity.class, intent);
        // Reopened, the toggled sensor reads 0 and the untouched one still reads 1.
        assertEquals(0, pushRow(again, "Front door").fgDisplayPush);
        assertEquals(1, pushRow(again, "Remote").fgDisplayPush);
    }

    @Test
    public void cameraPhoneAccessSwitchReachesTheCamera() throws Exception {
        // another phone signed in to the camera before, without a key
        camera.loginLog.add(Long.toHexString(System.currentTimeMillis() / 1000) + ",1,admin,02:00:00:00:00:02,Tablet");
        DeviceIpcSettingActivity hub = openCameraHub();
        click(hub, R.id.user_key_management_rl);
        final UserKeyManagementInIpcActivity keys = start(UserKeyManagementInIpcActivity.class,
                nextStarted(hub, UserKeyManagementInIpcActivity.class));
        // Only one phone is listed even though the camera's log holds the signed-in admin as well.
        assertTrue("the other phone is listed (this one is the admin)", waitFor(new Condition() {
            public boolean done() {
                return list(keys, R.id.push_management_msg_lv).getAdapter().getCount() == 1;
            }
        }));
        ListView phones = list(keys, R.id.push_management_msg_lv);
        // The row's switch sends the phone's key to the camera.
        phones.getAdapter().getView(0, null, phones).findViewById(R.id.login_switch_img).performClick();
        assertTrue("the camera lets the other phone in", waitFor(new Condition() {
            public boolean done() {
                // The key the camera stores is the fourth and fifth comma-separated fields of the
                // log line, joined by '&'.
                return camera.loginKeys.contains("02:00:00:00:00:02&Tablet");
            }
        }));
    }

    @Test
    public void cameraFirmwareUpgradeFromTheHubReachesTheCamera() throws Exception {
        final String newer = "3.2.1.9";
        DeviceIpcSettingActivity hub = openCameraHub();
        click(hub, R.id.upgrade_rl);
        DeviceInfoIpcSettingActivity info = start(DeviceInfoIpcSettingActivity.class,
                nextStarted(hub, DeviceInfoIpcSettingActivity.class));
        click(info, R.id.camera_checkupdate_change_rl);
        // The check-update row leads to a dialog whose text ends with the camera's newer version.
        assertTrue("the camera's new firmware is offered", waitFor(firmwareOffered(newer)));
        // Confirming the dialog starts the upgrade on the camera.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.name_change_ok).performClick();
        assertTrue("the camera installs it", waitFor(new Condition() {
            public boolean done() {
                return newer.equals(camera.firmware);
            }
        }));
    }

    @Test
    public void cameraPasswordChangeReachesTheCameraAndSignsInWithIt() throws Exception {
        final DeviceIpcSettingActivity hub = openCameraHub();
        changePassword(hub, CAM_PWD, "new-cam-1");
        assertTrue("the camera has the new password", waitFor(new Condition() {
            public boolean done() {
                // Success needs both the camera's new password and the hub finishing itself.
                return "new-cam-1".equals(camera.getPassword()) && hub.isFinishing();
            }
        }));
        assertEquals(context.getString(R.string.ChengGongXiuGaiMiMaQZXDL), ShadowToast.getTextOfLatestToast());
        // The database row is updated as well, so a later sign-in from the list uses the new
        // password.
        assertEquals("new-cam-1", storedPassword(CAM));

        // opened again, the settings sign in with the new password
        final DeviceIpcSettingActivity again = openCameraHub();
        // openCameraHub has already waited until the hub showed the camera's data, so the session
        // was rebuilt with the new password.
        assertTrue(online(CAM));
        assertEquals("new-cam-1", MainCameraFragment.getexistDevice(CAM).viewPassword);
        assertFalse(again.isFinishing());
    }

    @Test
    public void cameraRefusesAWrongOldPassword() throws Exception {
        DeviceIpcSettingActivity hub = openCameraHub();
        changePassword(hub, "not-the-password", "new-cam-1");
        // changePassword does not idle after OK, yet the toast is already there: the wrong old
        // password is refused inside the click handler.
        assertEquals(context.getString(R.string.JiuMiMaShuRuCuoW), ShadowToast.getTextOfLatestToast());
        // Gives any posted work 300 ms to run before checking that neither the camera nor the
        // database changed.
        idleFor(300);
        assertEquals(CAM_PWD, camera.getPassword());
        assertEquals(CAM_PWD, storedPassword(CAM));
        assertFalse(hub.isFinishing());
    }

    @Test
    public void eachCameraSettingOpensFromTheHub() throws Exception {
        DeviceIpcSettingActivity hub = openCameraHub();
        // the screens that take the device itself ("device") come last: they bind it to its session
        Object[][] rows = {
                { R.id.camera_details_rl, DeviceInfoIpcSettingActivity.class },
                { R.id.upgrade_rl, DeviceInfoIpcSettingActivity.class },
                { R.id.time_zone_change_rl, SelectTimezoneYLianIpcActivity.class },
                { R.id.recodetime_settings_change_rl, RecodeTimeListInIpcActivity.class },
                { R.id.alarmarea_setting_rl, AlarmListInIpcActivity.class },
                { R.id.sensor_setting_rl, SmartHomeListInIpcActivity.class },
                { R.id.preset_change_ll, PresetListInIpcActivity.class },
                { R.id.push_management_rl, PushManagementInIpcActivity.class },
                { R.id.user_key_management_rl, UserKeyManagementInIpcActivity.class },
                { R.id.haich_log_rl, HAICHLogManagementInIpcActivity.class },
                { R.id.alarm_time_setting_rl, CameraAlarmSettingActivity.class },
                { R.id.advance_setting_rl, CameraAdvanceSettingActivity.class } };
        // Rows whose screens take the device itself are listed last, as the comment above
        // explains.
        openEach(hub, rows);
    }

    @Test
    public void cameraSdCardFormatReachesTheCamera() throws Exception {
        DeviceIpcSettingActivity hub = openCameraHub();
        // Free and total space as the hub shows them before the format.
        assertEquals("21.4G/29.7G", text(hub, R.id.sdcard_free_size_tv));
        click(hub, R.id.format_sd_card_tv);
        // The positive button of the confirmation dialog starts the format.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("the camera formatted its card", waitFor(new Condition() {
            public boolean done() {
                int[] p = camera.channel(0).p;
                // The camera reports a formatted card as free space equal to total space.
                return p[StandInDevice.P_SDFREE] == p[StandInDevice.P_SDTOTAL];
            }
        }));
        assertTrue(waitFor(toastIs(R.string.GeShiHuaZhong)));
        // The formatting flag on MainCameraFragment is static, so it is cleared here to keep it
        // out of later tests.
        MainCameraFragment.setFormattingSD(false);
    }

    @Test
    public void cameraInfoFromTheListShowsFirmwareAndAddress() throws Exception {
        ListView devices = (ListView) main.findViewById(R.id.main_camera_list);
        // The settings icon in the camera's own list row opens the information screen directly,
        // without the hub.
        devices.getAdapter().getView(rowOf(CAM), null, devices).findViewById(R.id.item_camera_setting_iv).performClick();
        final DeviceInfoIpcSettingActivity info = start(DeviceInfoIpcSettingActivity.class,
                nextStarted(main, DeviceInfoIpcSettingActivity.class));
        // The firmware and IP address arrive from the camera after the screen opens, so both are
        // polled.
        assertTrue(waitFor(textIs(info, R.id.firmware_version_tv, camera.firmware)));
        assertTrue(waitFor(textIs(info, R.id.ip_tv, "127.0.0.10")));
        assertEquals("IPC-100", text(info, R.id.device_model_tv));
    }

    /* ------------------------------------------------------------------ NVR */
    @Test
    public void eachNvrSettingOpensFromItsScreen() throws Exception {
        // First the NVR's own settings rows, then the rows of its channel 0 settings.
        openEach(openNvrSettings(), new Object[][] {
                { R.id.nvr_timezone_rl, NvrTimezoneActivity.class },
                { R.id.record_model_change_rl, NvrChildRecordSettingActivity.class },
                { R.id.recodetime_settings_change_rl, RecodeTimeListActivity.class } });
        openEach(openNvrChannelSettings(), new Object[][] {
                { R.id.camera_details_rl, DeviceInfoSettingActivity.class },
                { R.id.time_zone_change_rl, com.velbevo.SelectTimezoneYLianNvrChildActivity.class },
                { R.id.recodetime_settings_change_rl, RecodeTimeListActivity.class },
                { R.id.alarmarea_setting_rl, AlarmListInNvrActivity.class },
                { R.id.sensor_setting_rl, SmartHomeListActivity.class },
                { R.id.preset_change_ll, PresetListActivity.class },
                { R.id.push_management_rl, PushManagementActivity.class },
                { R.id.replace_device_rel, ReplaceIPCActivity.class } });
    }

    @Test
    public void nvrSettingsShowTheNvrsQrCode() throws Exception {
        final NvrSettingActivity box = openNvrSettings();
        // The disk row is read only after event_notification_tv has text, which is filled in after
        // the disk state. It must then read "1" followed by the QuZhengChang string.
        assertTrue("the disk row shows the NVR's one sound disk (alarm mode, asked after it, is shown)", waitFor(new Condition() {
            public boolean done() {
                return text(box, R.id.event_notification_tv).length() > 0;
            }
        }) && ("1" + box.getString(R.string.QuZhengChang)).equals(text(box, R.id.disk_state_tv)));
        android.widget.ImageView qr = (android.widget.ImageView) box.findViewById(R.id.fq_code_iv);
        assertEquals(View.VISIBLE, qr.getVisibility());
        // The QR code is drawn as a BitmapDrawable, which is decoded back to its text.
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) qr.getDrawable()).getBitmap();
        assertEquals(NVR, decode(bitmap));
    }


    @Test
    public void nvrDiskRowShowsTheDisksSpaceToOneDecimal() throws Exception {
        final NvrSettingActivity box = openNvrSettings();
        // the stand-in NVR's disk: 953869 MB, 512000 MB free
        assertTrue("the disk row shows the NVR's healthy disk", waitFor(textIs(box, R.id.disk_state_tv,
                "1" + box.getString(R.string.QuZhengChang))));
        // 512000 MB / 1024 = 500.0 G free and 953869 MB / 1024 = 931.506... G total, shown to one
        // decimal as 931.5.
        assertEquals("500.0G/931.5G", text(box, R.id.sdcard_free_size_tv));
    }

    @Test
    public void nvrInformationShowsInItsRows() throws Exception {
        NvrSettingActivity box = openNvrSettings();
        // These rows show what the NVR reports about itself.
        assertEquals("NVR4", text(box, R.id.device_model_tv));
        assertEquals(nvr.firmware, text(box, R.id.firmware_version_tv));
        assertEquals("Sylato", text(box, R.id.vender_name_tv));
        assertEquals("127.0.0.10", text(box, R.id.ip_tv));
    }

    @Test
    public void nvrChannelRecordModeOpensAndReachesTheNvr() throws Exception {
        NvrSettingActivity box = openNvrSettings();
        click(box, R.id.record_model_change_rl);
        NvrChildRecordSettingActivity modes = start(NvrChildRecordSettingActivity.class,
                nextStarted(box, NvrChildRecordSettingActivity.class));
        // One row per channel; channel 0 is chosen.
        waitForRows(modes, R.id.lv_deivce_list, 1);
        ListView channels = list(modes, R.id.lv_deivce_list);
        // performItemClick runs the list's item listener for position 0 with a freshly built row
        // view.
        channels.performItemClick(channels.getAdapter().getView(0, null, channels), 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // After picking the option, comfirm sends the mode to the NVR.
        dialog.findViewById(R.id.options01_tv).performClick(); // no recording
        dialog.findViewById(R.id.comfirm).performClick();
        assertTrue("the NVR stops recording the channel", waitFor(new Condition() {
            public boolean done() {
                // A record type of 0 on channel 0 shows the mode reached the NVR.
                return nvr.channel(0).nvrRecordType == 0;
            }
        }));
    }

    @Test
    public void nvrChannelWifiChangeReachesTheNvrAndShowsAgain() throws Exception {
        DeviceSettingActivity channel = openNvrChannelSettings();
        // Unlike the camera hub, this screen fills the SSID in later, so it is polled.
        assertTrue(waitFor(textIs(channel, R.id.txtWiFiSSID, "Home-WiFi")));
        click(channel, R.id.wifi_change_rl);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Spinner ssids = (Spinner) dialog.findViewById(R.id.spinWiFiSSID);
        ssids.setSelection(indexOf(ssids, "Office-5G"));
        // Idles the main looper so the work posted by the new selection runs before the password
        // is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.findViewById(R.id.edtWiFiPassword)).setText("office-pass");
        dialog.findViewById(R.id.name_change_ok).performClick();
        assertTrue("the channel's camera joined the network", waitFor(new Condition() {
            public boolean done() {
                return "Office-5G".equals(nvr.channel(0).wifiSsid);
            }
        }));
        // The password typed in the dialog reaches channel 0 together with the SSID.
        assertEquals("office-pass", nvr.channel(0).wifiPassword);

        // Reopened after destroy, the SSID must be read again from the NVR.
        destroy(channel);
        DeviceSettingActivity again = openNvrChannelSettings();
        assertTrue(waitFor(textIs(again, R.id.txtWiFiSSID, "Office-5G")));
    }

    @Test
    public void nvrChannelFirmwareUpgradeShowsItSucceeded() throws Exception {
        DeviceSettingActivity channel = openNvrChannelSettings();
        click(channel, R.id.camera_details_rl);
        DeviceInfoSettingActivity info = start(DeviceInfoSettingActivity.class,
                nextStarted(channel, DeviceInfoSettingActivity.class));
        click(info, R.id.camera_checkupdate_change_rl);
        // The channel's newer version is offered in the same kind of dialog as on the camera.
        assertTrue("the channel's new firmware is offered", waitFor(firmwareOffered("3.2.1.9")));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.name_change_ok).performClick();
        // the screen asks the channel how the update went after 30 s
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(32));
        final String done = context.getString(R.string.ShengJiChengGong);
        assertTrue("the update is shown as done", waitFor(new Condition() {
            public boolean done() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // The latest dialog's title must read the ShengJiChengGong string.
                return dialog.findViewById(R.id.sys_title_tv) != null
                        && done.equals(((TextView) dialog.findViewById(R.id.sys_title_tv)).getText().toString());
            }
        }));
    }

    @Test
    public void nvrTimezoneReachesTheNvrAndShowsAgain() throws Exception {
        NvrSettingActivity box = openNvrSettings();
        click(box, R.id.nvr_timezone_rl);
        Intent intent = nextStarted(box, NvrTimezoneActivity.class);
        NvrTimezoneActivity zones = start(NvrTimezoneActivity.class, intent);
        final ListView list = (ListView) zones.findViewById(R.id.timezonelistview);
        // Clicks row 40's change view, as the camera test does with row 70.
        list.getAdapter().getView(40, null, list).findViewById(R.id.time_zone_change_rl).performClick();
        assertTrue("the NVR keeps the time zone", waitFor(new Condition() {
            public boolean done() {
                return nvr.nvrTimeZone == 40;
            }
        }));
        // The change is confirmed with the XiuGaiChengGong toast.
        assertTrue(waitFor(toastIs(R.string.XiuGaiChengGong)));

        // A second screen is started from the same intent while the first is still alive; it must
        // mark the NVR's zone.
        final NvrTimezoneActivity again = start(NvrTimezoneActivity.class, intent);
        final int blue = context.getResources().getColor(R.color.blue_light);
        assertTrue("the NVR's time zone is marked", waitFor(new Condition() {
            public boolean done() {
                // The zone is marked by row 40's name being drawn in blue_light.
                View row = list(again).getAdapter().getView(40, null, list(again));
                return ((TextView) row.findViewById(R.id.timezoneName)).getCurrentTextColor() == blue;
            }
        }));
    }

    @Test
    public void nvrRecordScheduleReachesTheNvrAndShowsAgain() throws Exception {
        NvrSettingActivity box = openNvrSettings();
        click(box, R.id.recodetime_settings_change_rl);
        Intent intent = nextStarted(box, RecodeTimeListActivity.class);
        RecodeTimeListActivity schedule = start(RecodeTimeListActivity.class, intent);
        waitForSlots(schedule);
        // camera_day2 is chosen before saving.
        click(schedule, R.id.camera_day2);
        click(schedule, R.id.right_image);
        assertTrue("the NVR keeps the schedule", waitFor(new Condition() {
            public boolean done() {
                // Records are searched by value, not by key, for one where bit 0x04 of slot 5's
                // byte (offset 4 + 5) is cleared.
                for (byte[] record : nvr.channel(0).records.values()) {
                    if ((record[4 + 5] & 0x04) == 0) {
                        return true;
                    }
                }
                return false;
            }
        }));

        destroy(schedule);
        RecodeTimeListActivity again = start(RecodeTimeListActivity.class, intent);
        waitForSlots(again);
        click(again, R.id.camera_day2);
        // Read back, slot 5 is disabled for day 2 and still enabled for day 3, so only the chosen
        // day changed.
        assertFalse(slot(again, 5).isIs_enable());
        click(again, R.id.camera_day3);
        assertTrue(slot(again, 5).isIs_enable());
    }

    @Test
    public void nvrAlarmZoneWithSensorsReachesTheNvrAndShowsAgain() throws Exception {
        DeviceSettingActivity channel = openNvrChannelSettings();
        click(channel, R.id.alarmarea_setting_rl);
        Intent listIntent = nextStarted(channel, AlarmListInNvrActivity.class);
        AlarmListInNvrActivity areas = start(AlarmListInNvrActivity.class, listIntent);
        waitForRows(areas, R.id.list, 1);
        click(areas, R.id.right_image);
        AddAlarmAreaNvrActivity add = start(AddAlarmAreaNvrActivity.class,
                nextStarted(areas, AddAlarmAreaNvrActivity.class));
        waitForRows(add, R.id.list, 2);
        type(add, R.id.camera_areaname_et, "Store room");
        // This time Front door is ticked, the opposite of the camera test.
        tapRow(add, R.id.list, "Front door", R.id.item_rl);
        click(add, R.id.right2_tv);
        assertTrue("the NVR has the zone with the ticked sensor", waitFor(new Condition() {
            public boolean done() {
                byte[] area = area(nvr, "Store room");
                byte[] door = sensor(nvr, "Front door");
                // Same link check as the camera test: the sensor's unsigned byte 34 equals the
                // zone's byte 32.
                return area != null && door != null && (door[34] & 0xff) == area[32];
            }
        }));

        destroy(areas);
        AlarmListInNvrActivity again = start(AlarmListInNvrActivity.class, listIntent);
        waitForRows(again, R.id.list, 2);
        tapRow(again, R.id.list, "Store room", R.id.list_item_ll);
        EditAlarmAreaNvrActivity edit = start(EditAlarmAreaNvrActivity.class,
                nextStarted(again, EditAlarmAreaNvrActivity.class));
        // The edit page must list both sensors, with the check mark on Front door only.
        waitForRows(edit, R.id.alllist, 2);
        assertEquals(View.VISIBLE, row(edit, R.id.alllist, "Front door").findViewById(R.id.check_state).getVisibility());
        assertEquals(View.GONE, row(edit, R.id.alllist, "Remote").findViewById(R.id.check_state).getVisibility());
    }

    @Test
    public void nvrSensorPairingRestartedAfterBackingOutCountsDownToItsOwnEnd() throws Exception {
        DeviceSettingActivity channel = openNvrChannelSettings();
        click(channel, R.id.sensor_setting_rl);
        SmartHomeListActivity sensors = start(SmartHomeListActivity.class,
                nextStarted(channel, SmartHomeListActivity.class));
        waitForRows(sensors, R.id.list, 2);
        // The NVR finds no sensor, so a pairing runs until its countdown ends and never succeeds.
        nvr.noSensorNearby = true;
        // Every media source is reported as 1000 ms long with no preparation delay, so sounds
        // played while pairing can prepare and play under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        click(sensors, R.id.right_image);
        Dialog first = ShadowDialog.getLatestDialog();
        // Starts the first pairing, lets it run about 3 s, then backs out of its dialog.
        first.findViewById(R.id.add_tips_fl).performClick();
        idleFor(3000);
        first.onBackPressed();
        click(sensors, R.id.right_image);
        final Dialog second = ShadowDialog.getLatestDialog();
        // Restarting must build a new dialog rather than show the old one again.
        assertNotSame(first, second);
        second.findViewById(R.id.add_tips_fl).performClick();
        // Runs about 14 s of the second pairing; waitFor then keeps the clock going until its
        // retry row shows.
        idleFor(14000);
        assertTrue("the new pairing runs its 15 s and offers a retry", waitFor(new Condition() {
            public boolean done() {
                return second.findViewById(R.id.retry_rl).getVisibility() == View.VISIBLE;
            }
        }));
    }

    @Test
    public void nvrPresetRenameReachesTheNvrAndShowsAgain() throws Exception {
        DeviceSettingActivity channel = openNvrChannelSettings();
        click(channel, R.id.preset_change_ll);
        Intent listIntent = nextStarted(channel, PresetListActivity.class);
        PresetListActivity presets = start(PresetListActivity.class, listIntent);
        waitForRows(presets, R.id.list, 2);
        // "Window" is the NVR's second preset, so its new name must appear at index 1.
        tapRow(presets, R.id.list, "Window", R.id.list_item_ll);
        EditAlarmAreaNvrActivity edit = start(EditAlarmAreaNvrActivity.class,
                nextStarted(presets, EditAlarmAreaNvrActivity.class));
        renameIn(edit, "Back yard");
        assertTrue("the NVR renamed the preset", waitFor(new Condition() {
            public boolean done() {
                return "Back yard".equals(nvr.channel(0).presets.get(1));
            }
        }));

        destroy(presets);
        PresetListActivity again = start(PresetListActivity.class, listIntent);
        waitForRows(again, R.id.list, 2);
        assertNotNull(row(again, R.id.list, "Back yard"));
    }

    @Test
    public void nvrPushSwitchReachesTheNvrAndShowsAgain() throws Exception {
        DeviceSettingActivity channel = openNvrChannelSettings();
        click(channel, R.id.push_management_rl);
        Intent intent = nextStarted(channel, PushManagementActivity.class);
        PushManagementActivity push = start(PushManagementActivity.class, intent);
        // Remote is index 1 in the NVR's noteDisplay map.
        togglePush(push, "Remote");
        assertTrue("the NVR stops pushing the sensor's alarms", waitFor(new Condition() {
            public boolean done() {
                Byte display = nvr.channel(0).noteDisplay.get(1);
                return display != null && display == 0;
            }
        }));

        destroy(push);
        PushManagementActivity again = start(PushManagementActivity.class, intent);
        assertEquals(0, pushRow(again, "Remote").fgDisplayPush);
        assertEquals(1, pushRow(again, "Front door").fgDisplayPush);
    }

    @Test
    public void nvrPasswordChangeReachesTheNvrAndSignsInWithIt() throws Exception {
        final NvrSettingActivity box = openNvrSettings();
        changePassword(box, NVR_PWD, "new-nvr-1");
        assertTrue("the NVR has the new password", waitFor(new Condition() {
            public boolean done() {
                // Success needs both the NVR's new password and the settings screen finishing
                // itself.
                return "new-nvr-1".equals(nvr.getPassword()) && box.isFinishing();
            }
        }));
        assertEquals(context.getString(R.string.ChengGongXiuGaiMiMaQZXDL), ShadowToast.getTextOfLatestToast());
        assertEquals("new-nvr-1", storedPassword(NVR));

        // back on the list: it signs in again with the new password
        backToList();
        assertTrue(waitFor(new Condition() {
            public boolean done() {
                return online(NVR);
            }
        }));
        // The list's device entry now holds the new password.
        assertEquals("new-nvr-1", MainCameraFragment.getexistDevice(NVR).viewPassword);
    }

    @Test
    public void nvrRefusesAWrongOldPassword() throws Exception {
        NvrSettingActivity box = openNvrSettings();
        changePassword(box, "not-the-password", "new-nvr-1");
        assertEquals(context.getString(R.string.JiuMiMaShuRuCuoW), ShadowToast.getTextOfLatestToast());
        // As for the camera, the refusal toast is already up; 300 ms then pass before checking
        // that nothing changed.
        idleFor(300);
        assertEquals(NVR_PWD, nvr.getPassword());
        assertEquals(NVR_PWD, storedPassword(NVR));
        assertFalse(box.isFinishing());
    }

    /* ------------------------------------------------------------------ opening the settings */

    /** The device's row in the list. */
    private int rowOf(String uid) {
        // Builds each row and compares its UID text, returning the first matching position; a
        // missing device fails the test.
        ListView devices = (ListView) main.findViewById(R.id.main_camera_list);
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            View row = devices.getAdapter().getView(i, null, devices);
            if (uid.equals(((TextView) row.findViewById(R.id.item_camera_uid_tv)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError(uid + " is not on the device list");
    }

    /** Taps the camera in the list (its live view opens), then the live view's settings button. */
    private DeviceIpcSettingActivity openCameraHub() throws InterruptedException {
        ListView devices = (ListView) main.findViewById(R.id.main_camera_list);
        // The camera's row is clicked as a list item, so MainActivity starts the live view; only
        // its intent is used here, and the live view itself is never started.
        int position = rowOf(CAM);
        devices.performItemClick(devices.getAdapter().getView(position, null, devices), position, position);
        Intent live = nextStarted(main, LiveViewIPCActivity.class);
        // The live view receives the UID as "dev_uid", which is the key used below to look up the
        // list's device entry.
        assertEquals(CAM, live.getStringExtra("dev_uid"));
        // LiveViewIPCActivity.EditCamera
        DeviceInfo device = MainCameraFragment.getexistDevice(live.getStringExtra("dev_uid"));
        // The bundle uses the same keys the live view's settings button passes, filled from the
        // device entry the list holds.
        Bundle bd = new Bundle();
        bd.putLong("db_id", device.DBID);
        bd.putString("dev_uuid", device.UUID);
        bd.putString("dev_uid", device.UID);
        bd.putString("view_acc", device.viewAccount);
        bd.putString("view_pwd", device.viewPassword);
        bd.putString("dev_nickName", device.nickName);
        bd.putInt("camera_channel", device.channelIndex);
        bd.putInt("camera_public", device.isPublic ? 1 : 0);
        // liveViewGoSetting marks the hub as opened from a live view.
        Intent intent = new Intent(context, DeviceIpcSettingActivity.class).putExtras(bd)
                .putExtra("liveViewGoSetting", true);
        final DeviceIpcSettingActivity hub = start(DeviceIpcSettingActivity.class, intent);
        assertEquals("Garden", text(hub, R.id.camera_name_tv));
        assertTrue("the settings show what the camera holds", waitFor(new Condition() {
            public boolean done() {
                // The hub is ready once the time zone has text and the SSID contains '-' after its
                // first character, for example "Home-WiFi" with '-' at index 4.
                return text(hub, R.id.time_zone_tv).length() > 0 && text(hub, R.id.txtWiFiSSID).indexOf('-') > 0;
            }
        }));
        return hub;
    }

    /** Taps the settings button of the NVR's row. */
    private NvrSettingActivity openNvrSettings() throws InterruptedException {
        // The NVR's settings icon opens its NVR-wide settings directly from the list row.
        ListView devices = (ListView) main.findViewById(R.id.main_camera_list);
        View row = devices.getAdapter().getView(rowOf(NVR), null, devices);
        row.findViewById(R.id.item_camera_setting_iv).performClick();
        final NvrSettingActivity box = start(NvrSettingActivity.class, nextStarted(main, NvrSettingActivity.class));
        // The screen shows the NVR's UID straight away; its firmware row is filled only after the
        // NVR answers.
        assertEquals(NVR, text(box, R.id.uid_tv));
        assertTrue("the NVR's information is shown", waitFor(new Condition() {
            public boolean done() {
                return text(box, R.id.firmware_version_tv).length() > 0;
            }
        }));
        return box;
    }

    /** Taps the NVR in the list (its live view opens on channel 0), then the live view's settings button. */
    private DeviceSettingActivity openNvrChannelSettings() throws InterruptedException {
        ListView devices = (ListView) main.findViewById(R.id.main_camera_list);
        int position = rowOf(NVR);
        devices.performItemClick(devices.getAdapter().getView(position, null, devices), position, position);
        Intent live = nextStarted(main, com.velbevo.LiveViewYLianNvrActivity.class);
        // The NVR's live view opens on channel 0, and that channel index is passed on to the
        // settings.
        int nvrChannel = live.getIntExtra("nvrChannel", -1);
        assertEquals(0, nvrChannel);
        // LiveViewYLianNvrActivity.EditCamera
        DeviceInfo device = MainCameraFragment.getexistDevice(live.getStringExtra("dev_uid"));
        Bundle bundle = new Bundle();
        bundle.putLong("db_id", device.DBID);
        bundle.putString("dev_uuid", device.UUID);
        bundle.putString("dev_uid", device.UID);
        bundle.putString("view_acc", device.viewAccount);
        bundle.putString("view_pwd", device.viewPassword);
        bundle.putString("dev_nickName", device.nickName);
        bundle.putInt("camera_channel", device.channelIndex);
        bundle.putInt("camera_public", device.isPublic ? 1 : 0);
        // On top of the camera's keys, the channel settings take the live channel and the device's
        // converted channel from getiChannel().
        bundle.putInt("nvrChannel", nvrChannel);
        bundle.putInt("nvrConversionChannel", device.getiChannel());
        Intent intent = new Intent(context, DeviceSettingActivity.class).putExtras(bundle)
                .putExtra("liveViewGoSetting", true);
        final DeviceSettingActivity settings = start(DeviceSettingActivity.class, intent);
        // The channel settings are ready once the channel's time zone has text.
        assertTrue("the channel's settings show what it holds", waitFor(new Condition() {
            public boolean done() {
                return text(settings, R.id.time_zone_tv).length() > 0;
            }
        }));
        return settings;
    }

    /* ------------------------------------------------------------------ screens */
    /** Taps each row and opens the screen it starts: the screen stays open (it found its device). */
    @SuppressWarnings("unchecked")
    private void openEach(Activity settings, Object[][] rows) {
        // Each row is clicked on the same settings screen, so every row must start exactly the
        // screen named beside it. Each screen is destroyed before the next row is clicked.
        for (Object[] row : rows) {
            click(settings, (Integer) row[0]);
            Class<? extends Activity> cls = (Class<? extends Activity>) row[1];
            Activity screen = start(cls, nextStarted(settings, cls));
            // A screen that could not find its device finishes itself at once, so still running
            // after setup means it opened.
            assertFalse(cls.getSimpleName() + " opens", screen.isFinishing());
            destroy(screen);
        }
    }


    private void changePassword(Activity screen, String oldPassword, String newPassword) {
        // The password row opens a dialog with old and new password fields; no idle follows OK, so
        // callers poll or idle themselves.
        click(screen, R.id.camera_pwd_change_rl);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.camera_old_pwd_et)).setText(oldPassword);
        ((EditText) dialog.findViewById(R.id.camera_new_pwd_et)).setText(newPassword);
        dialog.findViewById(R.id.name_change_ok).performClick();
    }

    /** The name row of an area / preset page, then the name dialog. */
    private static void renameIn(Activity edit, String name) {
        // Area and preset edit pages share this name row and dialog.
        click(edit, R.id.alarm_edit_rl);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.camera_name_et)).setText(name);
        dialog.findViewById(R.id.name_change_ok).performClick();
    }

    private static void togglePush(final Activity push, final String name) throws InterruptedException {
        // The push list fills asynchronously, so it is polled until the named row exists.
        assertTrue("the push list is shown", waitFor(new Condition() {
            public boolean done() {
                return pushRowOrNull(push, name) != null;
            }
        }));
        // Each sensor starts with push on (1), so one click turns it off.
        assertEquals(1, pushRow(push, name).fgDisplayPush);
        ListView list = (ListView) push.findViewById(R.id.push_management_msg_lv);
        // Every row whose sensor name equals the name exactly gets its switch clicked, using a
        // freshly built view per row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((NoteInfoData) list.getAdapter().getItem(i)).cSensorName)) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.push_switch_img).performClick();
            }
        }
    }

    private static NoteInfoData pushRow(final Activity push, final String name) throws InterruptedException {
        // Waits for the row and fails the test if it never appears, so callers always get a
        // non-null item.
        assertTrue(waitFor(new Condition() {
            public boolean done() {
                return pushRowOrNull(push, name) != null;
            }
        }));
        return pushRowOrNull(push, name);
    }

    private static NoteInfoData pushRowOrNull(Activity push, String name) {
        // Matches on the NoteInfoData items behind the rows rather than on the row views,
        // returning the first exact name match or null.
        ListView list = (ListView) push.findViewById(R.id.push_management_msg_lv);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            NoteInfoData note = (NoteInfoData) list.getAdapter().getItem(i);
            if (name.equals(note.cSensorName)) {
                return note;
            }
        }
        return null;
    }

    private static void waitForSlots(final Activity schedule) throws InterruptedException {
        // 48 rows means the whole day has loaded in half hours.
        assertTrue("the schedule's 48 half hours are shown", waitFor(new Condition() {
            public boolean done() {
                return list(schedule, R.id.lstTimezoneList).getAdapter().getCount() == 48;
            }
        }));
    }

    private static RecordTimeSettingItem slot(Activity schedule, int index) {
        ListView list = list(schedule, R.id.lstTimezoneList);
        // Reads a slot as the adapter holds it; if the adapter's items are not
        // RecordTimeSettingItem, the activity's RecordTimeSettingItemList field is read by
        // reflection.
        assertEquals(48, list.getAdapter().getCount());
        Object item = list.getAdapter().getItem(index);
        if (item instanceof RecordTimeSettingItem) {
            return (RecordTimeSettingItem) item;
        }
        List<RecordTimeSettingItem> items = org.robolectric.util.ReflectionHelpers.getField(schedule,
                "RecordTimeSettingItemList");
        return items.get(index);
    }

    /** The text of a QR code (zxing, as the screens draw it: no quiet zone). */
    private static String decode(android.graphics.Bitmap bitmap) throws Exception {
        // QRCodeReader needs a white border round the code, so the bitmap is copied into a canvas
        // 8 white pixels larger on each side. For example, a 200 x 200 bitmap becomes 216 x 216,
        // with pixel (0, 0) stored at index 8 * 216 + 8.
        int margin = 8;
        int w = bitmap.getWidth() + 2 * margin;
        int h = bitmap.getHeight() + 2 * margin;
        int[] pixels = new int[w * h];
        java.util.Arrays.fill(pixels, 0xffffffff);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                pixels[(y + margin) * w + x + margin] = bitmap.getPixel(x, y);
            }
        }
        // HybridBinarizer turns the ARGB pixels into black and white before QRCodeReader reads the
        // text.
        com.google.zxing.BinaryBitmap image = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(w, h, pixels)));
        return new com.google.zxing.qrcode.QRCodeReader().decode(image).getText();
    }

    /* ------------------------------------------------------------------ the stand-in devices */

    private static byte[] area(StandInDevice device, String name) {
        // Walks a copy of channel 0's area records and returns the first one whose leading C
        // string equals the name, or null.
        for (byte[] a : new ArrayList<byte[]>(device.channel(0).areas)) {
            if (name.equals(cString(a))) {
                return a;
            }
        }
        return null;
    }

    /**
     * Same lookup over channel 0's sensor records.
     */
    private static byte[] sensor(StandInDevice device, String name) {
        for (byte[] s : new ArrayList<byte[]>(device.channel(0).sensors)) {
            if (name.equals(cString(s))) {
                return s;
            }
        }
        return null;
    }

    /**
     * Reads up to the first zero byte, and never more than 32 bytes, with the platform charset.
     * For example, "Garage" followed by zeros gives "Garage", and 32 non-zero bytes give all 32.
     */
    private static String cString(byte[] b) {
        int end = 0;
        while (end < 32 && b[end] != 0) {
            end++;
        }
        return new String(b, 0, end);
    }

    private String storedPassword(String uid) {
        // Reads the password straight from the app's device table, so the check does not depend on
        // what the screens hold in memory.
        Cursor cursor = new DatabaseManager(context).getReadableDatabase()
                .rawQuery("SELECT view_pwd FROM device WHERE dev_uid = ?", new String[] { uid });
        try {
            // Fails if the device has no row; the cursor is closed in the finally block either
            // way.
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    private static boolean online(String uid) {
        // A device missing from the list counts as off line.
        DeviceInfo device = MainCameraFragment.getexistDevice(uid);
        return device != null && device.online;
    }

    /* ------------------------------------------------------------------ views */

    private static ListView list(Activity activity) {
        // The time zone screens' list.
        return list(activity, R.id.timezonelistview);
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    private static void waitForRows(final Activity activity, final int listId, final int count)
            throws InterruptedException {
        // The adapter can still be null while a screen loads; the count is a minimum, so extra
        // rows pass.
        assertTrue(activity.getClass().getSimpleName() + " lists " + count, waitFor(new Condition() {
            public boolean done() {
                ListView list = list(activity, listId);
                return list.getAdapter() != null && list.getAdapter().getCount() >= count;
            }
        }));
    }

    /** The list row whose text contains the name. */
    private static View row(Activity activity, int listId, String name) {
        // Builds each row and returns the first whose combined text contains the name as a
        // case-sensitive substring; the failure message lists every row.
        ListView list = list(activity, listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (allText(row).contains(name)) {
                return row;
            }
        }
        throw new AssertionError(name + " is not listed: " + listTexts(list));
    }

    /** Touches (down, up) a view of the row, as a finger does. */
    private static void tapRow(Activity activity, int listId, String name, int viewId) {
        // Sends a down and an up event 50 ms apart at (1, 1) to the row's view, so both a touch
        // listener and the click that a clickable view makes from the up event see a whole tap.
        // The looper is then idled so posted work runs.
        View target = row(activity, listId, name).findViewById(viewId);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        target.dispatchTouchEvent(down);
        target.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Joins every row's text in brackets, for assertion messages.
     */
    private static String listTexts(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append('[').append(allText(list.getAdapter().getView(i, null, list))).append(']');
        }
        return sb.toString();
    }

    /**
     * A TextView, including an EditText or a Button, gives its own text; a ViewGroup gives its
     * children's text joined by spaces, depth-first; any other view gives "".
     */
    private static String allText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(allText(group.getChildAt(i))).append(' ');
            }
        }
        return sb.toString();
    }

    /**
     * Compares the toString() of each item and fails the test if the text is not offered.
     */
    private static int indexOf(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (text.equals(spinner.getAdapter().getItem(i).toString())) {
                return i;
            }
        }
        throw new AssertionError(text + " is not offered");
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * performClick runs the handler synchronously; idling afterwards runs what it posted, such as
     * showing a dialog or starting an activity.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Condition textIs(final Activity activity, final int id, final String text) {
        return new Condition() {
            public boolean done() {
                return text.equals(text(activity, id));
            }
        };
    }

    /**
     * True once the latest alert dialog has a sys_show_tv whose text ends with the version; there
     * may be no dialog yet.
     */
    private static Condition firmwareOffered(final String version) {
        return new Condition() {
            public boolean done() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.findViewById(R.id.sys_show_tv) != null
                        && ((TextView) dialog.findViewById(R.id.sys_show_tv)).getText().toString().endsWith(version);
            }
        };
    }

    /**
     * Compares the latest toast with the string resource, so an older toast with other text does
     * not count.
     */
    private Condition toastIs(final int res) {
        return new Condition() {
            public boolean done() {
                return context.getString(res).equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    /**
     * Takes started intents off the activity's queue, skipping those without a component such as
     * the list's permission request. The first real one must target cls, so every launch a test
     * expects is consumed in order.
     */
    private static Intent nextStarted(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity(); // the list's permission request
        }
        assertNotNull("nothing was started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /* ------------------------------------------------------------------ activities and time */

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume; idling afterwards runs the
        // work posted during them.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        controllers.add(controller);
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private void backToList() {
        // Pausing and resuming MainActivity makes it run onResume again as if the user came back
        // to the list.
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == main) {
                controller.pause().resume();
            }
        }
    }

    private void destroy(Activity activity) {
        // Ends the given activity through its recorded controller; an activity that already
        // finished throws, which is ignored, and one not found is left alone.
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                try {
                    controller.pause().stop().destroy();
                } catch (RuntimeException e) {
                    // already finished
                }
            }
        }
    }

    /**
     * A check polled by waitFor; it may be called often and must not block.
     */
    interface Condition {
        boolean done();
    }

    /**
     * Keeps real time and the looper clock in step: each pass advances the main looper 50 ms and
     * sleeps 50 ms, so idleFor(1000) runs about 20 passes and moves both clocks by about one
     * second.
     */
    private static void idleFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /**
     * Polls for up to 30 s of real time. Each pass advances the looper clock 50 ms, checks the
     * condition and sleeps 50 ms, so there are at most about 600 polls.
     */
    static boolean waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // the app's clock goes on with the real one: delayed messages come due
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.done()) {
                return true;
            }
            Thread.sleep(50);
        }
        // One last idle and check after the deadline, so a result that lands in the final pass is
        // still seen before returning false.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.done();
    }
}
