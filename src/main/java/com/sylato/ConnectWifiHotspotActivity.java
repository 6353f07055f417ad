/*
 * Guides the user onto a camera's own Wi-Fi hotspot and then opens WIfiAddDeviceActivity with an
 * address derived from the phone's IP. A connectivity broadcast receiver reads the current SSID
 * into mWifiSSID and posts status codes to mHandler, which updates the status views on the main
 * thread: 407 shows the spinner, 404 shows the joined network and, for an SSID containing "IPC_",
 * the success state, and 405 or 406 show failure. The next-step button re-reads the SSID and opens
 * the next screen only on an "IPC_" network. The refresh button reconnects to a hotspot picked
 * through onActivityResult. A result coming back under request 1113 with code 1114 is handed on to
 * this activity's caller.
 */
package com.sylato;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.LanSearchResult;
import com.sylato.base.BaseActivity;
import com.sylato.util.DeviceSerachHelper;
import com.sylato.util.ENC_TYPE;
import com.sylato.util.LogHelper;
import com.sylato.util.PermissionUtils;
import com.sylato.util.PreferenceUtil;
import com.sylato.util.ToastUtils;
import com.sylato.util.WifiAdmin;
import com.wise.brasalix.R;

import object.p2pipcam.data.WifiSettingsHolder;

/**
 * 链接设备wifi热点
 */
public class ConnectWifiHotspotActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message code handled as a LAN search hit; msg.obj is cast to LanSearchResult.
     */
    private static final int SEARCHLAN_SUCCESS = 17;
    private ImageView back;
    private TextView title;
    private ImageView tv_notwant_wifi_img;
    private boolean hasConnectHotDot;
    private LinearLayout wifi_ssid_ll;
    private EditText hot_spots_ssid;
    private ImageView rightIco;//刷新按钮
    private TextView next_step_tv;//下一步
    private TextView current_wifi_name_tv;//当前wifi名字
    private RelativeLayout connect_status_rel;//连接状态布局
    private ImageView connect_status_img;//连接状态图片
    private ProgressBar connecting_img;//连接中动画
    private TextView connect_status_tv;//连接状态文字
    private int addType;
    public static final String SELECT_WIFI_RESULT = "select wifi result";
    private WifiAdmin wifiAdmin;
    //wifi
    private static final String AP_PASSWORD = "88886666";
    /**
     * SSID shown to the user; it is overwritten from WifiAdmin in onCreate and on next-step, from
     * mWifiSSID on message 404, and from a picked ScanResult.
     */
    private String mUserSelectedWifiSsid;
    /**
     * Stays null until onActivityResult delivers a pick; while it is null the refresh button does
     * nothing.
     */
    private ScanResult mScanResult = null;//下拉列表中选择的Wifi是这个
    private DeviceSerachHelper mDeviceSerachHelper;
    private boolean isRuning;
    /**
     * Value of the INT_IP_STR extra, -1 when absent, forwarded unchanged to WIfiAddDeviceActivity;
     * the local of the same name in onClick holds the phone's own address instead.
     */
    private int ipAddress;
    private String ipString;
    /**
     * Lets only the first search hit after startSearchIPC open the next screen; startSearchIPC
     * sets it back to true.
     */
    private boolean canGo = true;
    private int enterType;
    PreferenceUtil mPreferenceUtil;
    /**
     * Written by the receiver just before it posts 404, whose handler copies it into the views.
     */
    private String mWifiSSID;
    private boolean isNetConnect;
    private boolean canReciveMessage = false;
    public static final int HANDLER_MESSAGE_BIND_ERROR2 = 0x13;
    private IntentFilter filter;
    public static final int WIFI_SELECT = 2;//wifi列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Eyedot);
        setContentView(R.layout.connect_device_hot_spots);
        wifiAdmin = new WifiAdmin(this);
        mPreferenceUtil = PreferenceUtil.getInstance();
        // Only a warning: setup continues even with Wi-Fi off, and the next-step check refuses
        // later.
        if (!wifiAdmin.isWifiEnabled()) {
            ToastUtils.showShort(ConnectWifiHotspotActivity.this, ""
                    + getString(R.string.ShouJiHaiWeiLianShangWIFIQXLJWIFI));
        }
        mUserSelectedWifiSsid = wifiAdmin.getSSID();
        wifiAdmin.startScan(ConnectWifiHotspotActivity.this);
        wifiAdmin.getConfiguration();
        if (mUserSelectedWifiSsid != null && mUserSelectedWifiSsid.startsWith("\"") && mUserSelectedWifiSsid.length() > 2) {

        }
        filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // -1 marks an absent extra; these three values are passed through to
        // WIfiAddDeviceActivity.
        ipAddress = getIntent().getIntExtra("INT_IP_STR", -1);
        enterType = getIntent().getIntExtra("ENTERCONFIGWAY_CONFIG_STR", -1);
        addType = getIntent().getIntExtra("ADDTYPE_CONFIG_STR", -1);
        // The receiver posts to mHandler, whose cases use views bound in initView; posted messages
        // run only after onCreate returns, so those views are set by then.
        registerReceiver(mReceiver, filter);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDeviceSerachHelper != null) {
            // Stops any LAN search before the receiver is unregistered; unregisterReceiver pairs
            // with the registration in onCreate.
            mDeviceSerachHelper.StopListen();
        }
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Built along with the activity, so it runs on the main thread; the receiver posts status
     * codes here, and startSearchIPC hands it to the search helper, so every view update happens
     * on that thread.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEARCHLAN_SUCCESS:

                    LanSearchResult deviceld = (LanSearchResult) msg.obj;

                    // canGo and removeMessages drop further queued hits, and stopping the helper
                    // and clearing its handler field keep new hits from reaching this handler, so
                    // the next screen opens once per search.
                    if (deviceld != null && canGo) {
                        canGo = false;
                        removeMessages(SEARCHLAN_SUCCESS);
                        mDeviceSerachHelper.StopListen();
                        mDeviceSerachHelper.mHandler = null;
                        Intent i = new Intent();
                        i.putExtra("ENTERCONFIGWAY_CONFIG_STR", 242);
                        i.putExtra("INT_IP_STR", ipAddress);
                        i.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterType);
                        i.putExtra("ADDTYPE_CONFIG_STR", addType);
                        // The address comes from the helper's ipString field.
                        i.putExtra("STR_IP_STR", mDeviceSerachHelper.ipString);
                        i.setClass(ConnectWifiHotspotActivity.this, WIfiAddDeviceActivity.class);
                        startActivityForResult(i, 1113);

                    }
                    break;
                // Connected state from the receiver: both views show mWifiSSID, and only an "IPC_"
                // network with Wi-Fi on gets the success image.
                case 404:
                    mUserSelectedWifiSsid = mWifiSSID;
                    current_wifi_name_tv.setText("WiFi: " + mWifiSSID);
                    hot_spots_ssid.setText(mWifiSSID);

                    if (wifiAdmin.isWifiEnabled()) {
                        // An SSID containing "unknown" counts as unreadable, so permission request
                        // 3 is raised through PermissionUtils.
                        if (mUserSelectedWifiSsid.contains("unknown")) {
                            PermissionUtils.requestPermission(ConnectWifiHotspotActivity.this, 3);//获取不到wifi名字时申请权限
                        }
                    }

                    if (mUserSelectedWifiSsid.contains("IPC_") && wifiAdmin.isWifiEnabled()) {

                        // 显示连接状态
                        connect_status_rel.setVisibility(View.VISIBLE);
                        // 显示连接状态图片
                        connect_status_img.setVisibility(View.VISIBLE);
                        // 隐藏连接中动画
                        connecting_img.setVisibility(View.GONE);
                        // 显示连接状态文字
                        connect_status_tv.setText(getString(R.string.ReDianVelbeVoJie));
                        // 显示连接成功的状态图片
                        connect_status_img.setImageResource(R.drawable.add_btn_connect_successfully);


                        // Publishes the camera SSID in a static holder so it is still set after
                        // this activity closes.
                        WifiSettingsHolder.wifiSsid = mWifiSSID;//给全局变量赋值
                        canReciveMessage = false;

                    }

                    break;
                // The receiver posts 405 when the active network is not connected; 406 shares the
                // same failure display.
                case 405:
                case 406:
                    // 显示连接状态
                    connect_status_rel.setVisibility(View.VISIBLE);
                    // 显示连接状态图片
                    connect_status_img.setVisibility(View.VISIBLE);
                    // 隐藏连接中动画
                    connecting_img.setVisibility(View.GONE);
                    // 显示连接状态文字
                    connect_status_tv.setText(getString(R.string.LianJieShiBaiQingShuaXZS));
                    // 显示连接失败图片
                    connect_status_img.setImageResource(R.drawable.add_btn_connection_failed);
                    canReciveMessage = false;
                    break;
                // Connecting state; the receiver posts it right before 404 or 405, so it is
                // replaced as soon as the next queued message runs.
                case 407:

                    connect_status_rel.setVisibility(View.VISIBLE);
                    // 隐藏连接状态图片
                    connect_status_img.setVisibility(View.GONE);
                    // 显示连接中动画
                    connecting_img.setVisibility(View.VISIBLE);
                    // 显示连接状态文字
                    connect_status_tv.setText(getString(R.string.LianJieZhong));

                    break;
            }
        }

        ;
    };

    /**
     * 初始化控件
     */
    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.LianJieSheBeiWiFiRD));
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);
        findViewById(R.id.left_ll).setOnClickListener(this);
        rightIco = (ImageView) findViewById(R.id.right_image);
        rightIco.setImageResource(R.drawable.selector_refresh_img);
        rightIco.setVisibility(View.VISIBLE);
        rightIco.setOnClickListener(this);
        hot_spots_ssid = (EditText) findViewById(R.id.hot_spots_ssid);
        current_wifi_name_tv = (TextView) findViewById(R.id.current_wifi_name_tv);
        current_wifi_name_tv.setText("WiFi: " + mUserSelectedWifiSsid);
        wifi_ssid_ll = (LinearLayout) findViewById(R.id.wifi_ssid_ll);
        wifi_ssid_ll.setOnClickListener(this);
        tv_notwant_wifi_img = (ImageView) findViewById(R.id.tv_notwant_wifi_img);
        connect_status_rel = (RelativeLayout) findViewById(R.id.connect_status_rel);
        connect_status_img = (ImageView) findViewById(R.id.connect_status_img);
        connect_status_tv = (TextView) findViewById(R.id.connect_status_tv);
        connecting_img = (ProgressBar) findViewById(R.id.connecting_img);
        next_step_tv = (TextView) findViewById(R.id.next_step_tv);

        tv_notwant_wifi_img.setOnClickListener(this);
        findViewById(R.id.wifi_list_ll).setOnClickListener(this);
        next_step_tv.setOnClickListener(this);
    }

    /**
     * 当点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_step_tv:
                // Rebuilds WifiAdmin and re-reads the SSID at tap time rather than relying on the
                // value from onCreate or from the receiver.
                wifiAdmin = new WifiAdmin(this);
                mUserSelectedWifiSsid = wifiAdmin.getSSID();
                current_wifi_name_tv.setText("WiFi: " + mUserSelectedWifiSsid);
                // Proceeds only when Wi-Fi is on and the SSID contains "IPC_"; otherwise a toast
                // is shown and nothing is launched.
                if (mUserSelectedWifiSsid.contains("IPC_") && wifiAdmin.isWifiEnabled()) {

                    WifiSettingsHolder.wifiSsid = mUserSelectedWifiSsid;
                    mPreferenceUtil = PreferenceUtil.getInstance();
                    if (!wifiAdmin.isWifiEnabled()) {
                        ToastUtils.showShort(ConnectWifiHotspotActivity.this, ""
                                + getString(R.string.ShouJiHaiWeiLianShangWIFIQXLJWIFI));
                    }
                    mUserSelectedWifiSsid = wifiAdmin.getSSID();
                    wifiAdmin.startScan();
                    wifiAdmin.getConfiguration();
                    // Local address of the phone, read into a local that hides the ipAddress
                    // field.
                    int ipAddress = wifiAdmin.getIPAddress();
                    int gg = ipAddress >> 24 & 0x000000FF;
                    int z = ipAddress >> 16 & 0x000000FF;
                    int y = ipAddress >> 8 & 0x000000FF;
                    int x = ipAddress & 0x000000FF;
                    // An address whose two lowest bytes include a zero, such as 0, fails this
                    // test, and only the connecting toast is shown.
                    if (x != 0 && y != 0) {
                        String ip = "";
                        x &= 0xFF; //最低8bit
                        y &= 0xFF; //次低8bit
                        z &= 0xFF; //次高8bit
                        ip = ip + x + "." + y + "." + z + ".1";
                        LogHelper.d(">>>>>>>>ipaddress: " + ip);
                        Intent i = new Intent();
                        i.putExtra("ENTERCONFIGWAY_CONFIG_STR", 242);
                        // this.ipAddress is the incoming extra, not the local address decoded
                        // above.
                        i.putExtra("INT_IP_STR", this.ipAddress);
                        i.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterType);
                        i.putExtra("ADDTYPE_CONFIG_STR", addType);
                        i.putExtra("STR_IP_STR", ip);
                        i.setClass(this, WIfiAddDeviceActivity.class);
                        // Request code 1113 is the one onActivityResult checks to pass the result
                        // up.
                        startActivityForResult(i, 1113);
                    } else {
                        ToastUtils.showShort(ConnectWifiHotspotActivity.this, ""
                                + getString(R.string.LianJieZhong));
                    }
                } else {
                    ToastUtils.showShort(ConnectWifiHotspotActivity.this, ""
                            + getString(R.string.QingLianJieIPC_KTDSBWiFiRDRGBSQXZXDYDWI_FIMRMM88886666));
                }
                break;
            case R.id.wifi_list_ll:
            case R.id.tv_notwant_wifi_img:
                canReciveMessage = true;
                hasConnectHotDot = true;
                // The user joins the hotspot in system settings; the receiver stays registered
                // until onDestroy, so the join is reported through 404 while settings is in front.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.left_ll:
                finish();
                break;
            case R.id.right_image:
                // Needs a hotspot picked through onActivityResult first, since refresh() reads
                // mScanResult.SSID.
                if (mScanResult != null) {
                    refresh();
                    canReciveMessage = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 链接目标wifi
     */
    public void refresh() {
        // Shows the spinner first; the outcome reaches the screen through the receiver's 404 or
        // 405.
        mHandler.sendEmptyMessage(407);
        // A non-zero security type from ENC_TYPE is joined as WPA with the fixed passphrase; zero
        // is joined as an open network.
        if (ENC_TYPE.getSecurity(mScanResult) != 0) {
            wifiAdmin.connect(mScanResult.SSID, AP_PASSWORD, WifiAdmin.WifiCipherType.WIFICIPHER_WPA);

        } else {
            wifiAdmin.connect(mScanResult.SSID, AP_PASSWORD, WifiAdmin.WifiCipherType.WIFICIPHER_NOPASS);


        }

    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Looked up on each broadcast, so the state is read at the moment of the change.
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                WifiManager localWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                WifiAdmin api = new WifiAdmin(ConnectWifiHotspotActivity.this);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                mWifiSSID = api.getSSID();
                // SSIDs of two characters or fewer, such as a pair of bare quotes, are ignored and
                // no status message is posted.
                if (api != null && mWifiSSID != null && mWifiSSID.length() > 2) {

                    mHandler.sendEmptyMessage(407);// 显示连接中

                    // With no active network only the spinner message is posted.
                    if (networkInfo != null) {
                        if (networkInfo.isConnected()) {
                            isNetConnect = true;
                            mHandler.sendEmptyMessage(404);// 链接成功
                        } else {
                            mHandler.sendEmptyMessage(405);//连接失败
                        }
                    }
                }
            }
        }
    };

    /**
     * 搜索IPC的IP地址
     */
    public void startSearchIPC() {
        // Stops the previous helper first so that only one search is active at a time.
        if (mDeviceSerachHelper != null) {
            mDeviceSerachHelper.StopListen();
        }
        canGo = true;

        // A fresh helper per call, with mHandler as its callback for SEARCHLAN_SUCCESS hits.
        mDeviceSerachHelper = new DeviceSerachHelper(24220);
        mDeviceSerachHelper.setCallBackAndStartListenSearch(mHandler);
    }

    /**
     * 处理返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1113 returning 1114 is handed to this activity's caller with the same data and
        // code, and this screen closes.
        if (requestCode == 1113 && resultCode == 1114) {
            setResult(1114, data);
            finish();
        }
        // A picked hotspot arrives as a ScanResult under SELECT_WIFI_RESULT; storing it enables
        // the refresh button, and the spinner is shown.
        if (requestCode == WIFI_SELECT && resultCode == WIFI_SELECT && data.getExtras() != null) {
            ScanResult scanResult = (ScanResult) data.getExtras().getParcelable(SELECT_WIFI_RESULT);
            if (scanResult != null) {
                mScanResult = scanResult;
                hot_spots_ssid.setText(scanResult.SSID);
                mUserSelectedWifiSsid = scanResult.SSID;
                mHandler.sendEmptyMessage(407);
                canReciveMessage = true;
            }
        }

    }

}
