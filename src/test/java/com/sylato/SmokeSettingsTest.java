package com.sylato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.sylato.IOTC.StandInDevices;
import com.sylato.bean.DeviceInfo;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeSettingsTest {
    static final String CAM = "SETCAM0000000000CAMA";
    static final String NVR = "SETNVR0000000000NVRA";

    Bundle b(DeviceInfo d) {
        Bundle bd = new Bundle();
        bd.putLong("db_id", d.DBID); bd.putString("dev_uuid", d.UUID); bd.putString("dev_uid", d.UID);
        bd.putString("view_acc", d.viewAccount); bd.putString("view_pwd", d.viewPassword); bd.putString("dev_nickName", d.nickName);
        bd.putInt("camera_channel", 0); bd.putInt("camera_public", 0); bd.putString("uid", d.UID);
        bd.putInt("nvrChannel", 0); bd.putInt("nvrConversionChannel", 0); bd.putInt("TimezoneIndex", 31); bd.putInt("mRecordType", 1);
        bd.putSerializable("device", d); bd.putSerializable("deviceInfo", d); bd.putSerializable("mDeviceInfo", d);
        bd.putString("Activity", "SmartHomeListActivity");
        return bd;
    }

    void open(String cls, Bundle extras) {
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
            Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
            if (extras != null) i.putExtras(extras);
            Activity a = Robolectric.buildActivity(c, i).setup().get();
            long end = System.currentTimeMillis() + 1500;
            while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); Thread.sleep(50); }
            System.out.println("SMOKE OK " + cls + (a.isFinishing() ? " (finished)" : ""));
        } catch (Throwable t) {
            System.out.println("SMOKE FAIL " + cls + ": " + t);
            StackTraceElement[] st = t.getStackTrace();
            for (int k = 0; k < Math.min(6, st.length); k++) System.out.println("      at " + st[k]);
            Throwable c = t.getCause();
            if (c != null) { System.out.println("   cause " + c); for (int k = 0; k < Math.min(6, c.getStackTrace().length); k++) System.out.println("      at " + c.getStackTrace()[k]); }
        }
    }

    @Test
    public void smoke() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StandInDevices.add(CAM, "camera", "cam12345");
        StandInDevices.add(NVR, "nvr", "nvr12345", 4);
        DatabaseManager db = new DatabaseManager(context);
        db.addDevice("Garden", CAM, "", "", "admin", "cam12345", 3, 0, 0, 0, 0, 4, 1, 0, 0);
        db.addDevice("Shop", NVR, "", "", "admin", "nvr12345", 3, 0, 0, 4, 0, 4, 0, 0, 0);
        Robolectric.buildActivity(MainActivity.class).setup();
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (MainCameraFragment.getexistDevice(CAM) != null && MainCameraFragment.getexistDevice(CAM).online
                && MainCameraFragment.getexistDevice(NVR) != null && MainCameraFragment.getexistDevice(NVR).online) break;
            Thread.sleep(50);
        }
        Bundle cam = b(MainCameraFragment.getexistDevice(CAM));
        Bundle nvr = b(MainCameraFragment.getexistDevice(NVR));
        String[] camScreens = {"DeviceIpcSettingActivity","DeviceInfoIpcSettingActivity","AlarmListInIpcActivity","AddAlarmAreaIpcActivity",
            "PresetListInIpcActivity","RecodeTimeListInIpcActivity","SmartHomeListInIpcActivity","PushManagementInIpcActivity",
            "UserKeyManagementInIpcActivity","HAICHLogManagementInIpcActivity","CameraWifiSettingActivity","CameraInitSettingActivity",
            "CameraAlarmSettingActivity","CameraAdvanceSettingActivity","CameraUpgradeActivity","DeviceWifiListActivity","WifiListActivity",
            "DeviceInfoSettingActivity2"};
        for (String s : camScreens) open("com.sylato." + s, cam);
        open("com.velbevo.SelectTimezoneYLianIpcActivity", cam);
        String[] nvrScreens = {"DeviceSettingActivity","NvrSettingActivity","RecodeTimeListActivity","PresetListActivity","SmartHomeListActivity",
            "SensorListActivity","AlarmListInNvrActivity","AddAlarmAreaNvrActivity","AlarmAreaListActivity","ReplaceIPCActivity","PushManagementActivity",
            "PushManagementNVRLocalActivity","NvrTimezoneActivity","NvrChildRecordSettingActivity","HaichUserManagermentActivity",
            "NewUserInvitationActivity","DeviceInfoSettingActivity","Select_Timezone_Activity","fragment.SonserSettingsFragmentActivity",
            "fragment.SettingsFragmentActivity"};
        for (String s : nvrScreens) open("com.sylato." + s, nvr);
        open("com.velbevo.SelectTimezoneYLianNvrChildActivity", nvr);
    }
}
