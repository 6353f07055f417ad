package com.sylato.base;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs.sDefenceAreaInfoType;
import com.tutk.IOTC.AVIOCTRLDEFs.sSensorInfoType;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.bean.DeviceInfo;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.ActivityHelper;
import com.sylato.util.LogHelper;

public class BaseActivity extends FragmentActivity {

    private ActivityHelper mHelper;

    /**
     * The helper is created on first use, not in onCreate.
     */
    public ActivityHelper getHelper() {
        if (mHelper == null) {
            mHelper = new ActivityHelper(this);
        }
        return mHelper;
    }

    public void showToast(int resId) {
        Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToastLong(int resId) {
        Toast.makeText(this, getString(resId), Toast.LENGTH_LONG).show();
    }

    public void showToastLong(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 按设置的语言刷新本界面的资源配置
     */
    protected void changeAppLanguage() {
        com.sylato.UbiaApplication.getInstance().changeAppLanguage(this);
    }

    /**
     * 界面恢复：交给 onResume(DeviceInfo)，设备取自 intent 中的 dev_uid / uid
     */
    @Override
    protected void onResume() {
        onResume(getIntentDevice());
    }

    /**
     * 界面恢复时设备不在线则重新连接；子类以 super.onResume(device) 代替 super.onResume()
     */
    protected void onResume(DeviceInfo deviceInfo) {
        super.onResume();
        if (deviceInfo != null && !deviceInfo.online) {
            reConnectDevice(deviceInfo);
        }
    }

    /**
     * Looks up dev_uid first, then uid. Returns null when there are no extras or neither key is
     * present.
     */
    private DeviceInfo getIntentDevice() {
        if (getIntent() == null || getIntent().getExtras() == null) {
            return null;
        }
        Bundle bundle = getIntent().getExtras();
        String uid = bundle.getString("dev_uid");
        if (uid == null) {
            uid = bundle.getString("uid");
        }
        if (uid == null) {
            return null;
        }
        return MainCameraFragment.getexistDevice(uid);
    }

    /**
     * 设备未在线（也不在连接中）时重新发起连接
     *
     * @return true 已发起连接
     */
    public boolean reConnectDevice(DeviceInfo deviceInfo) {
        // Returns false without changing any state for a null or online device, or for
        // connectionStatus 0 or 1.
        if (deviceInfo == null || deviceInfo.online || deviceInfo.connectionStatus == 0
                || deviceInfo.connectionStatus == 1) {
            return false;
        }
        LogHelper.d("BaseActivity", "reConnectDevice " + deviceInfo.UID + " status:" + deviceInfo.connectionStatus);
        // The device is marked as connecting before StartPPPP is called.
        deviceInfo.lineing = true;
        // isNvrHost decides which channel manager owns the connection; the stop in the retry loop
        // uses the same split.
        if (deviceInfo.isNvrHost) {
            CPPPPChannelManagement.getInstance().StartPPPP(deviceInfo.nickName, deviceInfo.UID,
                    deviceInfo.viewAccount, deviceInfo.viewPassword, "");
        } else {
            CPPPPIPCChannelManagement.getInstance().StartPPPP(deviceInfo.nickName, deviceInfo.UID,
                    deviceInfo.viewAccount, deviceInfo.viewPassword, "");
        }
        return true;
    }

    /**
     * 重新连接设备，最多尝试 times 次（每次等待设备上线 10 秒）
     */
    public void reConnectDevice(final DeviceInfo deviceInfo, final int times) {
        if (deviceInfo == null || deviceInfo.online) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < times && !deviceInfo.online && !isFinishing(); i++) {
                    reConnectDevice(deviceInfo);
                    for (int w = 0; w < 20 && !deviceInfo.online; w++) {
                        SystemClock.sleep(500);
                    }
                    // A timed-out attempt is stopped and its state reset before the next
                    // StartPPPP, so each try starts a new connection.
                    if (!deviceInfo.online) {
                        if (deviceInfo.isNvrHost) {
                            CPPPPChannelManagement.getInstance().StopPPPP(deviceInfo.UID);
                        } else {
                            CPPPPIPCChannelManagement.getInstance().StopPPPP(deviceInfo.UID);
                        }
                        deviceInfo.reSetConnect();
                    }
                }
            }
        }.start();
    }

    // 列表适配器的删除/编辑/联动按钮：由各列表界面覆盖
    public void showDel(sSensorInfoType sensor) {
    }

    public void showEdit(sSensorInfoType sensor) {
    }

    public void showLiandong(sSensorInfoType sensor) {
    }

    public void showDel(sDefenceAreaInfoType area) {
    }

    public void showEdit(sDefenceAreaInfoType area) {
    }

    public void showLiandong(sDefenceAreaInfoType area) {
    }
}
