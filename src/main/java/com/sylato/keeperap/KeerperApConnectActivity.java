/*
 * Walks the user through joining the camera's own Wi-Fi hotspot, then either opens a device Wi-Fi
 * list or searches the LAN for the device. A connectivity broadcast receiver and onResume both
 * call getHotDotWifi, which reports whether the current SSID contains "IPC_" and, when it does,
 * saves that SSID and derives ipstring from the phone's IP. That flag sets the button text, the
 * animation and whether the direct-connect row is shown. Tapping that row creates MyHandle and
 * starts a DeviceSerachHelper listener that posts results to it; the handler saves the UIDs to
 * search history and opens the add-device screen. A 1114 result for request 1113 is passed back to
 * the caller, and this screen then closes.
 */
package com.sylato.keeperap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.LanSearchResult;
import com.sylato.BridgeService;
import com.sylato.base.BaseActivity;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.DeviceSerachHelper;
import com.sylato.util.LogHelper;
import com.sylato.util.PermissionUtils;
import com.sylato.util.PreferenceUtil;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.util.WifiAdmin;
import com.wise.brasalix.R;
import com.velbevo.ConfigAddDeviceInfoActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.data.WifiSettingsHolder;

public class KeerperApConnectActivity extends BaseActivity implements View.OnClickListener, BridgeService.AddCameraInterface {
    private TextView title;
    /**
     * Stays true until the next button is tapped once; while it is true the connectivity receiver
     * ignores every broadcast, including the sticky one delivered on registration.
     */
    private boolean isFirstEnter = true;
    private String mWifiSSID;
    private ImageView back;
    private TextView tv23;
    private TextView tv22;
    private LinearLayout tv_ll;
    private RelativeLayout direct_ll;
    private TextView camera_reset_next;
    private PreferenceUtil mPreferenceUtil;
    private String mUserSelectedWifiSsid;
    /**
     * Set by getHotDotWifi from onResume and from the receiver; chooses whether the next button
     * opens system Wi-Fi settings or the device Wi-Fi list.
     */
    private boolean hasConnectHotDot;
    private ImageView mIvFrame;
    private AnimationDrawable mIvFrameAnim;
    private IntentFilter filter;
    private TextView direct_tv;
    private View view_line;
    private boolean isNetConnect;
    /**
     * Dotted address built by getHotDotWifi; null until a hotspot SSID with a usable IP has been
     * seen, and forwarded as STR_IP_STR.
     */
    private String ipstring;
    private WeakReference<WifiManager> wifiManager;
    private WifiInfo wifiInfo;
    private int ipAddress;
    /**
     * Created anew on each tap of the direct row, before initData hands it to the search helper.
     */
    private MyHandle mHandle;
    private DeviceSerachHelper mDeviceSerachHelper;
    /**
     * Filled by both callBackSearchResultData and the handler; only the handler checks for an
     * existing UID before adding.
     */
    private List<LanSearchResult> mList = new ArrayList<>();
    private static final int SEARCHLAN_SUCCESS = 17;
    private static final int SEARCHLAN_ERROR = 18;
    private RelativeLayout title_rel;
    private View title_line;
    private static final int GET_ALL_LANSEARCH_ITEM = 2222;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keerperap_connect_activity);
        // -1 when the starting intent has no INT_IP_STR extra; the value is only passed on to the
        // Wi-Fi list screen.
        ipAddress = getIntent().getIntExtra("INT_IP_STR", -1);
        filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy, so the receiver keeps updating views
        // while the user is in system Wi-Fi settings.
        registerReceiver(mReceiver, filter);
        initView();
    }

    public void initView() {
        title_rel = (RelativeLayout) findViewById(R.id.title_father);
        if (!UIFuntionUtil.isKeeperplus()) {
            title_rel.setBackgroundColor(getResources().getColor(R.color.ap_titile_color));
        }
        title_line = findViewById(R.id.title_line);
        title_line.setVisibility(View.GONE);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.APLianJie));
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        camera_reset_next = (TextView) findViewById(R.id.camera_reset_next);
        camera_reset_next.setOnClickListener(this);
        tv_ll = (LinearLayout) findViewById(R.id.tv_ll);
        tv22 = (TextView) findViewById(R.id.tv22);
        tv23 = (TextView) findViewById(R.id.tv23);
        direct_tv = (TextView) findViewById(R.id.direct_tv);
        view_line = findViewById(R.id.view_line);
        TextPaint paint = direct_tv.getPaint();
        // The underline under direct_tv gets the measured pixel width of its text, is 3 px high,
        // and sits centred at the bottom of its parent.
        int width = (int) Layout.getDesiredWidth(direct_tv.getText().toString(), 0, direct_tv.getText().length(), paint);
        RelativeLayout.LayoutParams relbar = new RelativeLayout.LayoutParams(width, 3);
        relbar.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relbar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        view_line.setLayoutParams(relbar);
        direct_ll = (RelativeLayout) findViewById(R.id.direct_ll);
        direct_ll.setOnClickListener(this);
        mIvFrame = (ImageView) findViewById(R.id.tip_bg_iv3);
        mIvFrame.setBackgroundResource(R.drawable.keeper_wifi_connect_anim);
        // The cast works because the background resource is an animation list; it is started
        // later, on a next tap or when the hotspot is detected.
        mIvFrameAnim = (AnimationDrawable) mIvFrame.getBackground();
    }

    /**
     * Clears old results and stops any earlier listener before creating a new one, so a repeated
     * tap on the direct row replaces the previous search.
     */
    private void initData() {
        mList.clear();
        if (mDeviceSerachHelper != null) {
            mDeviceSerachHelper.StopListen();
        }
        mDeviceSerachHelper = new DeviceSerachHelper(24220);
        mDeviceSerachHelper.setCallBackAndStartListenSearch(mHandle);

    }

    @Override
    public void callBackSearchResultData(int sn, final String uid, String ip, String port, String devicename, int videotape) {
        // Port goes through StringUtils.replaceStr with "-" and ""; sn and ip are not kept, and no
        // duplicate check is made here.
        mList.add(new LanSearchResult(devicename, StringUtils.replaceStr(port, "-", ""), uid, videotape));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the search listener only if the direct row was ever tapped, since that is where
        // the helper is created.
        unregisterReceiver(mReceiver);
        if (mDeviceSerachHelper != null) {
            mDeviceSerachHelper.StopListen();
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only after the first next tap and when the SSID has more than two characters.
            // If the phone is connected but the SSID lacks "IPC_", the screen tells the user to
            // join the device network. If the SSID has "IPC_", it switches to the second animation
            // and shows the direct row. If there is no connection or no active network, it shows
            // the connecting text.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                WifiAdmin mWifiAdmin = new WifiAdmin(KeerperApConnectActivity.this);
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                mWifiSSID = mWifiAdmin.getSSID();
                if (mWifiSSID != null && mWifiSSID.length() > 2) {
                    if (!isFirstEnter) {
                        if (networkInfo != null) {
                            if (networkInfo.isConnected()) {
                                isNetConnect = true;
                                if (!mWifiSSID.contains("IPC_")) {
                                    camera_reset_next.setText(R.string.QianWangSheZhiJieMianLJSB);
                                    tv_ll.setVisibility(View.GONE);
                                    tv23.setVisibility(View.VISIBLE);
                                    tv23.setText(R.string.WeiChengGongLianJieSheBIPC_RDWiFiQZXLJSBWiFi);
                                    direct_ll.setVisibility(View.GONE);
                                } else {
                                    if (mIvFrameAnim.isRunning()) {
                                        mIvFrameAnim.stop();
                                    }
                                    mIvFrame.setBackgroundResource(R.drawable.keerper_wifi_connect_anim2);
                                    mIvFrameAnim = (AnimationDrawable) mIvFrame.getBackground();
                                    if (!mIvFrameAnim.isRunning()) {
                                        mIvFrameAnim.start();
                                    }
                                    camera_reset_next.setText(R.string.SheBeiLianJieHuLianW);
                                    tv_ll.setVisibility(View.GONE);
                                    tv23.setVisibility(View.VISIBLE);
                                    tv23.setText(R.string.VelbeVoJieSheBeiWiFi);
                                    direct_ll.setVisibility(View.VISIBLE);
                                    // Re-derives ipstring and the hotspot flag from the network
                                    // that just connected.
                                    hasConnectHotDot = getHotDotWifi();
                                }
                            } else {
                                tv23.setText(R.string.LianJieZhong);
                                // After losing the connection, the next button goes back to
                                // opening Wi-Fi settings.
                                hasConnectHotDot = false;
                                isNetConnect = false;
                            }
                        } else {
                            tv23.setText(R.string.LianJieZhong);
                            if (isNetConnect) {
                                isNetConnect = false;
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Case-insensitive search of the static history list in MainCameraFragment; an empty list
     * gives false.
     */
    private boolean hasAddInDb(String checkuid) {
        boolean hasAdd = false;
        for (int i = 0; i < MainCameraFragment.DeviceList_SearchHistory.size(); i++) {
            if (MainCameraFragment.DeviceList_SearchHistory.get(i).UID.equalsIgnoreCase(checkuid)) {
                hasAdd = true;
                break;
            }
        }
        return hasAdd;
    }

    /**
     * Case-sensitive, unlike hasAddInDb, so two UIDs that differ only in letter case count as
     * separate entries in mList.
     */
    boolean hasContain(String checkuid) {
        for (LanSearchResult mLanSearchResult : mList) {
            if (mLanSearchResult.UID.equals(checkuid)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.camera_reset_next:
                // Arms the connectivity receiver; from now on broadcasts update the screen.
                isFirstEnter = false;
                // With no hotspot connection, sends the user to system Wi-Fi settings to join it.
                // Otherwise opens the device Wi-Fi list with the incoming IP int and the derived
                // address, and waits on request 1113.
                if (!hasConnectHotDot) {
                    if (!mIvFrameAnim.isRunning()) {
                        mIvFrameAnim.start();
                    }
                    startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                } else {
                    Intent it = new Intent(KeerperApConnectActivity.this, keerperApDeviceWifiListActivity.class);
                    it.putExtra("INT_IP_STR", ipAddress);
                    it.putExtra("STR_IP_STR", ipstring);
                    startActivityForResult(it, 1113);
                }
                break;
            case R.id.direct_ll:
                wifiManager = new WeakReference<WifiManager>((WifiManager) getSystemService(WIFI_SERVICE));
                wifiInfo = wifiManager.get().getConnectionInfo();
                // The handler has to exist before initData, because the search helper is given it
                // as its callback.
                mHandle = new MyHandle();
                initData();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks again on every return, for example back from system Wi-Fi settings, so a hotspot
        // joined there is picked up.
        hasConnectHotDot = getHotDotWifi();
        if (hasConnectHotDot) {
            if (mIvFrameAnim.isRunning()) {
                mIvFrameAnim.stop();
            }
            mIvFrame.setBackgroundResource(R.drawable.keerper_wifi_connect_anim2);
            mIvFrameAnim = (AnimationDrawable) mIvFrame.getBackground();
            if (!mIvFrameAnim.isRunning()) {
                mIvFrameAnim.start();
            }
            camera_reset_next.setText(R.string.SheBeiLianJieHuLianW);
            tv_ll.setVisibility(View.GONE);
            tv23.setVisibility(View.VISIBLE);
            tv23.setText(R.string.VelbeVoJieSheBeiWiFi);
            direct_ll.setVisibility(View.VISIBLE);
        } else {
            // Without a hotspot the direct row keeps whatever visibility it last had.
            camera_reset_next.setText(R.string.QianWangSheZhiJieMianLJSB);
        }
    }


    /**
     * Returns true only when Wi-Fi is on, the SSID contains "IPC_" and the two lowest bytes of the
     * IP int are nonzero. On success the SSID is stored in WifiSettingsHolder.deviceApSsid and
     * ipstring is set. An SSID containing "unknown" while Wi-Fi is on triggers
     * PermissionUtils.requestPermission with 3.
     */
    public boolean getHotDotWifi() {
        WifiAdmin mWifiAdmin = new WifiAdmin(this);
        mUserSelectedWifiSsid = mWifiAdmin.getSSID();
        if (mWifiAdmin.isWifiEnabled() && mUserSelectedWifiSsid.contains("unknown")) {
            PermissionUtils.requestPermission(this, 3);
        }
        if (mUserSelectedWifiSsid.contains("IPC_") && mWifiAdmin.isWifiEnabled()) {
            WifiSettingsHolder.deviceApSsid = mUserSelectedWifiSsid;
            mPreferenceUtil = PreferenceUtil.getInstance();
            if (!mWifiAdmin.isWifiEnabled()) {
                ToastUtils.showShort(this, "" + getString(R.string.ShouJiHaiWeiLianShangWIFIQXLJWIFI));
                return false;
            } else {
                mUserSelectedWifiSsid = mWifiAdmin.getSSID();
                mWifiAdmin.startScan();
                mWifiAdmin.getConfiguration();
                int ipAddress = mWifiAdmin.getIPAddress();
                // The int is split into bytes from high to low. For 0x0501A8C0, ipAddress1 is 5,
                // ipAddress2 is 1, ipAddress3 is 168 and ipAddress4 is 192, so ipstring becomes
                // 192.168.1.1.
                int ipAddress1 = (ipAddress >> 24) & 255;
                int ipAddress2 = (ipAddress >> 16) & 255;
                int ipAddress3 = (ipAddress >> 8) & 255;
                int ipAddress4 = ipAddress & 255;
                // If either low byte is zero, as with an unassigned address of 0, the phone counts
                // as still connecting and false is returned.
                if (ipAddress4 == 0 || ipAddress3 == 0) {
                    ToastUtils.showShort(this, "" + getString(R.string.LianJieZhong));
                    return false;
                }
                // The device's hotspot gateway: same subnet, host part 1
                ipstring = (ipAddress4 & 255) + "." + (ipAddress3 & 255) + "." + (ipAddress2 & 255) + ".1";
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Wi-Fi list and the add-device screen both use request 1113; only their 1114 result
        // is passed on, and any other result keeps this screen open.
        if (resultCode == 1114 && requestCode == 1113) {
            setResult(1114, data);
            finish();
        }
    }

    /**
     * Created on the main thread in onClick, so its messages run there and may update views and
     * start activities.
     */
    class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEARCHLAN_SUCCESS:
                    LogHelper.d("deviceinfo", "Search device in lan -- End. listSize = " + mList.size());
                    LanSearchResult mLanSearchResult = (LanSearchResult) msg.obj;
                    if (mLanSearchResult != null) {
                        LogHelper.d("deviceinfo", "Search device in lan mLanSearchResult= " + mLanSearchResult.UID + "==============");
                        // isCheck records whether MainCameraFragment already knows this UID;
                        // iscamera is true only when the camera support flag equals 1.
                        mLanSearchResult.isCheck = MainCameraFragment.CheckgetexistDevice(mLanSearchResult.UID);
                        mLanSearchResult.iscamera = (mLanSearchResult.getFgSupportCamera() == 1);
                        if (!hasContain(mLanSearchResult.UID)) {
                            mList.add(mLanSearchResult);
                        }
                        // UIDs missing from the history list are saved with the values 3, 0L, 0L
                        // through a fresh DatabaseManager.
                        if (!hasAddInDb(mLanSearchResult.UID)) {
                            DatabaseManager mDatabaseManager = new DatabaseManager(KeerperApConnectActivity.this);
                            mDatabaseManager.addSearchHistory(mLanSearchResult.UID, 3, 0L, 0L);
                        }
                        // After a non-null result this holds every time, so the first result ends
                        // the search: every listed UID is saved, listening stops and the
                        // add-device screen opens for mList.get(0). That entry may have come from
                        // callBackSearchResultData rather than from this message.
                        if (mList.size() > 0) {
                            for (LanSearchResult lanSearchResult : mList) {
                                if (!hasAddInDb(lanSearchResult.UID)) {
                                    DatabaseManager mDatabaseManager = new DatabaseManager(KeerperApConnectActivity.this);
                                    mDatabaseManager.addSearchHistory(lanSearchResult.UID, 3, 0L, 0L);
                                }
                            }
                            if (mDeviceSerachHelper != null) {
                                mDeviceSerachHelper.StopListen();
                            }
                            Intent intent1 = new Intent(KeerperApConnectActivity.this, ConfigAddDeviceInfoActivity.class);
                            intent1.putExtra("SCANRESULT_STR", mList.get(0).UID);
                            intent1.putExtra("hasAdd", true);
                            startActivityForResult(intent1, 1113);
                        }
                    }
                    break;
                // Saves each listed UID not yet in history, without stopping the search or opening
                // any screen.
                case GET_ALL_LANSEARCH_ITEM:
                    for (int i = 0; i < mList.size(); i++) {
                        LanSearchResult lanSearchResult = mList.get(i);
                        if (!hasAddInDb(lanSearchResult.UID)) {
                            DatabaseManager mDatabaseManager = new DatabaseManager(KeerperApConnectActivity.this);
                            mDatabaseManager.addSearchHistory(lanSearchResult.UID, 3, 0L, 0L);
                        }
                    }
                    break;
                case SEARCHLAN_ERROR:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
