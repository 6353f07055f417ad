/*
 * Guides the phone onto a device hotspot. onResume and a connectivity receiver check whether the
 * current WiFi SSID contains "IPC_" and, if so, build the device address from the phone's IP. The
 * next button either opens the system WiFi settings or, once on the hotspot, forwards the received
 * extras plus that address to one of two activities with request 1113. A result of 1114 is passed
 * back to this activity's caller. isFirstEnter keeps the receiver quiet until the first tap on
 * next.
 */
package com.sylato.yilianap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylato.base.BaseActivity;
import com.sylato.util.PermissionUtils;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.WifiAdmin;
import com.velbevo.FastConfigureKeeperCameraActivity;
import com.wise.brasalix.R;

import object.p2pipcam.data.WifiSettingsHolder;

/**
 * AP 连接：让手机连上设备的热点（IPC_xxx），算出设备地址，
 * 再去选择设备要连的 WiFi（VelbeVoSelectWifiActivity），
 * 已经输入过 WiFi 密码时直接发给设备（FastConfigureKeeperCameraActivity 的 242 分支）
 */
public class VelbeVoApConnectActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView title;
    private TextView tv23;
    private LinearLayout tv_ll;
    private TextView camera_reset_next;
    private ImageView mIvFrame;
    private AnimationDrawable mIvFrameAnim;
    private IntentFilter filter;
    /**
     * Stays true until next is first tapped; while true, the receiver returns before touching the
     * UI.
     */
    private boolean isFirstEnter = true;
    /**
     * Set from getHotDotWifi in onResume, onClick and the receiver, and cleared directly by the
     * receiver when the phone leaves the hotspot.
     */
    private boolean hasConnectHotDot;
    private String mWifiSSID;
    /**
     * The device address built by getHotDotWifi; it stays null until a hotspot with a usable IP is
     * seen.
     */
    private String ipstring;
    private int ipAddress;
    private int addType, enterType, SECURITY_MODE;
    private String ssid, key, scanResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keerperap_connect_activity);
        // All extras are read once and only forwarded; ints default to -1 and strings to null when
        // missing.
        ipAddress = getIntent().getIntExtra("INT_IP_STR", -1);
        ssid = getIntent().getStringExtra("SSID_STR");
        key = getIntent().getStringExtra("SSID_KEY_STR2");
        addType = getIntent().getIntExtra("ADDTYPE_CONFIG_STR", -1);
        enterType = getIntent().getIntExtra("ENTERCONFIGWAY_CONFIG_STR", -1);
        SECURITY_MODE = getIntent().getIntExtra("SECURITY_MODE", -1);
        scanResult = getIntent().getStringExtra("SCANRESULT_STR");
        filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy, so it keeps listening while the activity
        // is paused.
        registerReceiver(mReceiver, filter);
        initView();
    }

    public void initView() {
        RelativeLayout title_rel = (RelativeLayout) findViewById(R.id.title_father);
        title_rel.setBackgroundColor(getResources().getColor(R.color.ap_titile_color));
        findViewById(R.id.title_line).setVisibility(View.GONE);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.APLianJie));
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        camera_reset_next = (TextView) findViewById(R.id.camera_reset_next);
        camera_reset_next.setOnClickListener(this);
        tv_ll = (LinearLayout) findViewById(R.id.tv_ll);
        tv23 = (TextView) findViewById(R.id.tv23);
        findViewById(R.id.direct_ll).setVisibility(View.GONE);
        mIvFrame = (ImageView) findViewById(R.id.tip_bg_iv3);
        mIvFrame.setBackgroundResource(R.drawable.keeper_wifi_connect_anim);
        // The animation comes from the background just set; only the next button starts it, and
        // only while the phone is off the hotspot.
        mIvFrameAnim = (AnimationDrawable) mIvFrame.getBackground();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks on every return, for example after the user comes back from the system WiFi
        // settings.
        hasConnectHotDot = getHotDotWifi();
        showHotDotState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    private void showHotDotState() {
        if (hasConnectHotDot) {
            if (mIvFrameAnim.isRunning()) {
                mIvFrameAnim.stop();
            }
            // Swaps in the connected animation; the new drawable is stored but not started here.
            mIvFrame.setBackgroundResource(R.drawable.keerper_wifi_connect_anim2);
            mIvFrameAnim = (AnimationDrawable) mIvFrame.getBackground();
            camera_reset_next.setText(R.string.SheBeiLianJieHuLianW);
            tv_ll.setVisibility(View.GONE);
            tv23.setVisibility(View.VISIBLE);
            tv23.setText(R.string.VelbeVoJieSheBeiWiFi);
        } else {
            // When not connected, only the button text changes; tv_ll and tv23 keep their current
            // state.
            camera_reset_next.setText(R.string.QianWangSheZhiJieMianLJSB);
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                // Read before the checks below, so the SSID is refreshed even when the broadcast
                // is ignored.
                mWifiSSID = new WifiAdmin(VelbeVoApConnectActivity.this).getSSID();
                // Ignores broadcasts before the first next tap and while the SSID is null or two
                // characters or shorter.
                if (isFirstEnter || mWifiSSID == null || mWifiSSID.length() <= 2) {
                    return;
                }
                if (networkInfo != null && networkInfo.isConnected()) {
                    // A connected network whose SSID lacks "IPC_" means the phone joined some
                    // other WiFi, so the prompt and button change and the hotspot flag clears.
                    if (!mWifiSSID.contains("IPC_")) {
                        camera_reset_next.setText(R.string.QianWangSheZhiJieMianLJSB);
                        tv_ll.setVisibility(View.GONE);
                        tv23.setVisibility(View.VISIBLE);
                        tv23.setText(R.string.WeiChengGongLianJieSheBIPC_RDWiFiQZXLJSBWiFi);
                        hasConnectHotDot = false;
                    } else {
                        // On an "IPC_" SSID the full check runs again, which also needs a usable
                        // IP before the flag turns true.
                        hasConnectHotDot = getHotDotWifi();
                        showHotDotState();
                    }
                } else {
                    // No active connection yet, so the state is shown as in progress and the flag
                    // clears.
                    tv23.setText(R.string.LianJieZhong);
                    hasConnectHotDot = false;
                }
            }
        }
    };

    /**
     * 手机是否连上了设备热点；连上时记下热点名和设备地址（热点网关，主机号 1）
     */
    public boolean getHotDotWifi() {
        WifiAdmin mWifiAdmin = new WifiAdmin(this);
        String currentSsid = mWifiAdmin.getSSID();
        // An SSID containing "unknown" while WiFi is on triggers a permission request; the check
        // then goes on with that same SSID.
        if (mWifiAdmin.isWifiEnabled() && currentSsid.contains("unknown")) {
            PermissionUtils.requestPermission(this, 3);
        }
        // WiFi must be on and the SSID must contain "IPC_".
        if (!currentSsid.contains("IPC_") || !mWifiAdmin.isWifiEnabled()) {
            return false;
        }
        int ip = mWifiAdmin.getIPAddress();
        // Bytes are read lowest first, so the low byte becomes the first part of the address. If
        // the IP bytes from low to high are 192, 168, 1, 100, then ip4 = 192, ip3 = 168 and the
        // third part is 1.
        int ip3 = (ip >> 8) & 255;
        int ip4 = ip & 255;
        // A zero in either of the first two parts means there is no usable address yet, so a toast
        // is shown and the check fails.
        if (ip4 == 0 || ip3 == 0) {
            ToastUtils.showShort(this, "" + getString(R.string.LianJieZhong));
            return false;
        }
        // A static holder shared with later screens; both fields get the hotspot SSID.
        WifiSettingsHolder.apSsid = currentSsid;
        WifiSettingsHolder.deviceApSsid = currentSsid;
        ipstring = ip4 + "." + ip3 + "." + ((ip >> 16) & 255) + ".1";
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.camera_reset_next:
                // From here on, the receiver reacts to WiFi changes.
                isFirstEnter = false;
                // Rechecked on each tap so the branch matches the current WiFi.
                hasConnectHotDot = getHotDotWifi();
                if (!hasConnectHotDot) {
                    if (!mIvFrameAnim.isRunning()) {
                        mIvFrameAnim.start();
                    }
                    // Off the hotspot, this starts the waiting animation and opens the system WiFi
                    // settings; onResume rechecks on return.
                    startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                } else if (!StringUtils.isEmpty(ssid) && key != null) {
                    // WiFi 和密码已经在前一步输入过：直接发给设备
                    Intent intent = new Intent(this, FastConfigureKeeperCameraActivity.class);
                    intent.putExtra("SSID_STR", ssid);
                    intent.putExtra("SSID_KEY_STR2", key);
                    intent.putExtra("INT_IP_STR", ipAddress);
                    intent.putExtra("STR_IP_STR", ipstring);
                    intent.putExtra("SECURITY_MODE", SECURITY_MODE);
                    // Here the enter-way extra is fixed to 242, while the select-WiFi branch
                    // forwards the received enterType.
                    intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", 242);
                    intent.putExtra("ADDTYPE_CONFIG_STR", addType);
                    // Both branches pass scanResult through StringUtils.dealUIDData before
                    // forwarding it.
                    intent.putExtra("SCANRESULT_STR", StringUtils.dealUIDData(scanResult));
                    startActivityForResult(intent, 1113);
                } else {
                    Intent intent = new Intent(this, VelbeVoSelectWifiActivity.class);
                    intent.putExtra("INT_IP_STR", ipAddress);
                    intent.putExtra("STR_IP_STR", ipstring);
                    // The ssid is forwarded even when it is empty or null.
                    intent.putExtra("SSID_STR", ssid);
                    intent.putExtra("ADDTYPE_CONFIG_STR", addType);
                    intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterType);
                    intent.putExtra("SECURITY_MODE", SECURITY_MODE);
                    intent.putExtra("SCANRESULT_STR", StringUtils.dealUIDData(scanResult));
                    startActivityForResult(intent, 1113);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 1114 for request 1113 is relayed, with its data, to this activity's caller
        // before finishing; any other result leaves the user on this screen.
        if (resultCode == 1114 && requestCode == 1113) {
            setResult(1114, data);
            finish();
        }
    }
}
