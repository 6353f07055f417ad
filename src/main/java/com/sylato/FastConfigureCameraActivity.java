/*
 * Drives the screen that gets a camera onto the phone's Wi-Fi network and then hands the camera's
 * UID to the add-device screen. The enterType extra picks one of three paths. With 243 the code
 * only listens on UDP. With 242 an APHelper does the work and a connectivity receiver checks the
 * phone's network. Any other value goes through connectionDevice, which starts WiFiDirectConfig, a
 * multicast loop, a sound-wave broadcast and a UDP listener that waits for a UID. Fields such as
 * mRunning, isSending, isStart, hasFinish and hasPause are shared by the UI handlers, the
 * lifecycle callbacks and the worker threads, and each stop path has to clear them together.
 */
package com.sylato;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennora.config.DeviceDiscovery;
import com.wifiap.manager.WifiApManager;
import com.wifiap.callback.SWifiApCallback;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.sylato.IOTC.DialogCallback;
import com.sylato.IOTC.WiFiDirectConfig;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.manager.NotificationTagManager;
import com.sylato.util.APHelper;
import com.sylato.util.ByteUtil;
import com.sylato.util.MyVoicePlayer;
import com.sylato.util.PassValueUtil;
import com.sylato.util.StringUtils;
import com.sylato.util.UDPHelper;
import com.sylato.util.UIFuntionUtil;
import com.sylato.util.WifiAdmin;
import com.sylato.util.dpUtils;
import com.sylato.widget.AddDeviceFailedDialog;
import com.wise.brasalix.R;
import com.velbevo.ConfigAddDeviceInfoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;

/**
 * Activity that runs the configuration flows. It is its own click listener for the layout buttons,
 * its own key listener for the timeout dialog, and is registered as an IOTC listener type.
 */
@SuppressLint("HandlerLeak")
public class FastConfigureCameraActivity extends BaseActivity implements DialogInterface.OnKeyListener, View.OnClickListener, IRegisterIOTCListener {

    /**
     * Message codes handled by ProgressHandler (mHandler). UPDATE_ADDDEVICE_PROGRESS and
     * ADDDEVICE_PROGRESS_MAX share values 1 and 2 with mProgressHandler's cases, but the two
     * handlers keep separate queues.
     */
    private static final int ADDDEVICE_FAILED = 3;
    private static final int ADDDEVICE_PROGRESS_MAX = 2;
    private static final int UPDATE_ADDDEVICE_PROGRESS = 1;
    /**
     * Codes handled by handler. CONNECT_NVR_SUCCESS (999) is posted by goNext. This class never
     * posts 1111 or 1112 itself.
     */
    private static final int GET_MESSAGE_SUCCESS = 1111;
    private static final int GET_MESSAGE_ERROR = 1112;
    private static final int CONNECT_NVR_SUCCESS = 999;
    /**
     * Wi-Fi security codes. connectWifi compares only against SECURITY_NONE, so every other value,
     * including the default -1, takes the WPA branch.
     */
    private static final int SECURITY_NONE = 0;
    private static final int SECURITY_WEP = 1;
    private static final int SECURITY_PSK = 2;
    private static final int SECURITY_EAP = 3;
    /**
     * Progress percentage shown by mProgressHandler. It starts at -1 so that the first tick raises
     * it to 0 before it is drawn.
     */
    private int mProgressCount = -1;
    /**
     * Handles the ADDDEVICE_* codes. It is separate from handler and mProgressHandler.
     */
    Handler mHandler = new ProgressHandler();
    MyCamera myCamera;
    private VoicePlayer player;
    private String softapssid = "";
    private String mSsid = "";
    private String key = "";

    private RelativeLayout connect_status_rel;
    private ImageView connect_status_img;
    private TextView connect_status_tv;
    private ProgressBar connecting_img;

    private RelativeLayout none_heal_ll;
    private TextView click_send_sound_wave, click_send_sound_wave2;

    private RelativeLayout ll_layout_anim;
    private RelativeLayout control_add_status_rel;
    private ImageView control_send_status_img;
    private RelativeLayout sending_rel;
    private Button startap_bt;
    private Button retry_playvoice_bt;
    private ImageView add_ipc_img;
    private AnimationDrawable mIvFrameAnim;
    private ImageView mIvFrame;
    private RelativeLayout root_rel;
    private PopupWindow mSwitchWifiPopWindow;
    private PopupWindow noReciveSoundPopWindow;
    private LinearLayout progress_ll;
    private LinearLayout en_click_send_sound_wave_ll;
    private LinearLayout ch_click_send_sound_wave_ll;
    private LinearLayout head_ll;

    private TextView camera_reset1;
    private ProgressBar mProgressBar;

    private ImageView refIcon;

    /**
     * Becomes true only when handler receives GET_MESSAGE_SUCCESS. mReceiver ignores connectivity
     * broadcasts until then.
     */
    private boolean canReciveMessage;

    private boolean isNetConnect;
    private APHelper mAPHelper;

    MediaPlayer alarmAudio;
    /**
     * Sending-state flags. hasPause is set by onPause, hasFinish by the timeout runnable,
     * isTryAgain by the retry popup, and isStart once connectionDevice has started. Together they
     * decide whether connectionDevice replays the prompt sound and reposts the timeout.
     */
    private boolean hasPause;
    private boolean hasSend;
    private boolean hasFinish;
    private boolean isTryAgain;
    private boolean isStart;


    private PopupWindow mSystemPromptDialog;
    private LinearLayout china_tv_ll;
    private LinearLayout english_tv_ll;
    private RelativeLayout connect_success_root;
    private RelativeLayout connect_fail_root;
    private TextView ipc_connect_fail_msg1;
    private TextView ipc_connect_fail_msg2;
    private RelativeLayout rela_connecting_root;
    /**
     * True while the sound/multicast send is active. onPause, stopSendSoundWave and quit tear down
     * only when it is set.
     */
    private boolean isSending;
    private boolean isShowFailMore;
    private AlertDialog mAlertDialog;

    private int security_mode;
    /**
     * Stays -1 when the extra is absent, which selects the sound-wave path. onCreate, onResume and
     * onDestroy branch on 242 and 243.
     */
    private int enterType = -1;
    private int addType;
    private int ipAddress;
    private String ipString;
    private Intent intent33;
    private WifiAdmin wifiAdmin;
    private IntentFilter filter;
    private TextView wifi_config_tips;
    private TextView wifi_config_tips2;
    private TextView wifi_name_tv;
    private TextView wifi_pwd_tv;
    private TextView tv_time;
    String timeLength = "04:00";
    int timeLength2 = 4 * 60;
    /**
     * Multicast sender. Its public running flag is set before the sender thread starts and cleared
     * by every stop path.
     */
    private DeviceDiscovery mMultiCast = new DeviceDiscovery();
    /**
     * Set by goNext. The WPS listener checks it so that a second success packet does not start the
     * add flow again.
     */
    private boolean hasToAddUI;
    private int socket_src_ipaddr;
    private String content;
    private Object object;
    private String mMultiCastkey;
    private String mMultiCastssid;

    private TextView mTvProgress;
    /**
     * Registered only on the 242 path. On each connectivity change after canReciveMessage is set,
     * it compares the phone's current SSID with mSsid.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) && canReciveMessage) {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                final WifiAdmin mWifiAdmin = new WifiAdmin(FastConfigureCameraActivity.this);
                // 获取当前网络
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                // A new WifiAdmin is built on every broadcast. SSIDs of two characters or fewer
                // are ignored.
                if (mWifiAdmin != null && mWifiAdmin.getSSID().length() > 2) {
                    String mCurConnectWifiSsid = mWifiAdmin.getSSID();

                    if (networkInfo != null && networkInfo.isConnected()) {
                        // 连接上网络
                        isNetConnect = true;

                        // 检测当前连接的SSID是否为已绑定SSID
                        if (!mCurConnectWifiSsid.equals(mSsid)) {
                            // Reuses the popup if it already exists instead of inflating a new one
                            // each time the network changes.
                            if (mSwitchWifiPopWindow != null) {
                                mSwitchWifiPopWindow.showAtLocation(root_rel, Gravity.CENTER, 0, 0);
                            } else {
                                showSwitchWifiPopWindow();
                            }
                        } else {// 已连接至当前绑定WIFI
                            // The phone is on the target network, so handler's case 404 starts the
                            // UDP listener in wpsAddCamera.
                            handler.sendEmptyMessage(404);
                        }
                    }
                }
            }
        }
    };
    /**
     * mStringBuffer and mFoundedAp keep the last scanned AP names and entries built by handler's
     * LISTWIFIAP response case.
     */
    String[] mStringBuffer;
    AVIOCTRLDEFs.SWifiAp[] mFoundedAp;
    /**
     * Replaced by WifiApManager's callback and refilled by the scan-response parser.
     * startSendSoundWave creates it.
     */
    private ArrayList<AVIOCTRLDEFs.SWifiAp> mWifiList = null;
    /**
     * Waiting thread from connectionDevice. It is set to null whenever sending stops, so that the
     * next start creates a new one.
     */
    Thread mThread = null;
    /**
     * mDone is set just before the UDP listener starts. The waiting thread loops only while both
     * mDone and mRunning are true.
     */
    boolean mDone = false;
    /**
     * Read by the multicast thread, the waiting thread and the delayed sound runnable. Clearing it
     * is what makes all three stop.
     */
    boolean mRunning = false;
    /**
     * UDP listener on port 24240. It is created both by connectionDevice and by wpsAddCamera, and
     * stopped in every teardown path.
     */
    UDPHelper mHelper;

    @Override
    protected void onCreate(Bundle arg0) {
        // Reads the target network and the flow selection from the intent, wires up the views,
        // then starts one of the three flows at the end.
        super.onCreate(arg0);
        setContentView(R.layout.camera_resetopenvoice);
        // initTitle must run first because it binds progress_value_tv, which mProgressHandler
        // writes to once sending starts.
        initTitle();

        // The SSID and key extras may be null. connectionDevice calls key.length() and
        // mSsid.getBytes(), so the sound path needs both extras.
        isShowFailMore = getIntent().getBooleanExtra("isShowFailMore", false);
        softapssid = (String) PassValueUtil.getValue("soft ap ssid");
        mSsid = getIntent().getStringExtra("SSID_STR");
        key = getIntent().getStringExtra("SSID_KEY_STR2");
        security_mode = getIntent().getIntExtra("SECURITY_MODE", -1);
        enterType = getIntent().getIntExtra("ENTERCONFIGWAY_CONFIG_STR", -1);
        addType = getIntent().getIntExtra("ADDTYPE_CONFIG_STR", -1);
        ipAddress = getIntent().getIntExtra("INT_IP_STR", -1);
        ipString = getIntent().getStringExtra("STR_IP_STR");

        connect_status_rel = (RelativeLayout) findViewById(R.id.connect_status_rel);
        connect_status_img = (ImageView) findViewById(R.id.connect_status_img);
        connect_status_tv = (TextView) findViewById(R.id.connect_status_tv);
        connecting_img = (ProgressBar) findViewById(R.id.connecting_img);

        none_heal_ll = (RelativeLayout) findViewById(R.id.none_heal_ll);
        control_add_status_rel = (RelativeLayout) findViewById(R.id.control_add_status_rel);
        control_send_status_img = (ImageView) findViewById(R.id.control_send_status_img);


        // The "16" version sub-name starts with the stop icon. Every other version shows the play
        // icon.
        if(UbiaApplication.getInstance().getVersionNameSub().equals("16")) {
            control_send_status_img.setImageResource(R.drawable.add_btn_click_send_stop);
        }else{
            control_send_status_img.setImageResource(R.drawable.add_btn_click_send_play);
        }
        sending_rel = (RelativeLayout) findViewById(R.id.sending_rel);
        add_ipc_img = (ImageView) findViewById(R.id.add_ipc_img);
        mIvFrame = (ImageView) findViewById(R.id.iv_configure_anim);
        mIvFrame.setBackgroundResource(R.drawable.send_sound_wave);
        control_add_status_rel.setVisibility(View.VISIBLE);
        sending_rel.setVisibility(View.GONE);
        control_add_status_rel.setOnClickListener(this);
        // In the "16" build the sending area is not clickable, so the user cannot stop the send
        // once it has started.
        if(!UbiaApplication.getInstance().getVersionNameSub().equals("16")) {
            sending_rel.setOnClickListener(this);
        }
        ll_layout_anim = (RelativeLayout) findViewById(R.id.ll_layout_anim);
        click_send_sound_wave = (TextView) findViewById(R.id.click_send_sound_wave);
        click_send_sound_wave2 = (TextView) findViewById(R.id.click_send_sound_wave2);

        ll_layout_anim.setOnClickListener(this);


        root_rel = (RelativeLayout) findViewById(R.id.root_rel);
        camera_reset1 = (TextView) findViewById(R.id.camera_reset1);
        camera_reset1.setOnClickListener(this);


        mProgressBar = (ProgressBar) findViewById(R.id.progress_configure_camera);

        progress_ll = (LinearLayout) findViewById(R.id.progress_ll);
        en_click_send_sound_wave_ll = (LinearLayout) findViewById(R.id.en_click_send_sound_wave_ll);
        ch_click_send_sound_wave_ll = (LinearLayout) findViewById(R.id.ch_click_send_sound_wave_ll);

        retry_playvoice_bt = (Button) findViewById(R.id.retry_playvoice_bt);
        retry_playvoice_bt.setOnClickListener(this);
        startap_bt = (Button) findViewById(R.id.startap_bt);
        startap_bt.setOnClickListener(this);

        wifi_config_tips = (TextView) findViewById(R.id.wifi_config_tips);
        wifi_config_tips2 = (TextView) findViewById(R.id.wifi_config_tips2);
        china_tv_ll = (LinearLayout) findViewById(R.id.china_tv_ll);
        english_tv_ll = (LinearLayout) findViewById(R.id.english_tv_ll);

        wifi_name_tv = (TextView) findViewById(R.id.wifi_name_tv);
        wifi_pwd_tv = (TextView) findViewById(R.id.wifi_pwd_tv);
        wifi_name_tv.setText("WLAN:" + mSsid);
        // An empty or missing key shows the "no password" label after the password prefix.
        if (StringUtils.isEmpty(key)){
            wifi_pwd_tv.setText(getString(R.string.MiMa) + getString(R.string.MeiYouMiMa));
        }else{
            wifi_pwd_tv.setText(getString(R.string.MiMa) + key);
        }
        String tip1 = getString(R.string.QingDiaoDaShouJiYinLBKJSB);
        SpannableStringBuilder str = new SpannableStringBuilder(tip1);

        if (UbiaApplication.isChinaSetting()) {
            china_tv_ll.setVisibility(View.VISIBLE);
            english_tv_ll.setVisibility(View.GONE);
        } else {
            china_tv_ll.setVisibility(View.GONE);
            english_tv_ll.setVisibility(View.VISIBLE);
        }
        // When the Sineoji tip applies, the header is hidden, the AP button row is removed and the
        // retry row is lifted 50 dp from the bottom.
        if (UIFuntionUtil.isSineojiAddTip()) {
            findViewById(R.id.head_ll).setVisibility(View.INVISIBLE);
            findViewById(R.id.sineoji_tv).setVisibility(View.VISIBLE);
            wifi_name_tv.setText("Wireless:" + mSsid);
            camera_reset1.setText(R.string.RuGuoNinHaiMeiTingDTSYPLJCGDJXMDAN);
            findViewById(R.id.startap_bt_ll).setVisibility(View.GONE);
            LinearLayout ll = (LinearLayout) findViewById(R.id.retry_playvoice_ll);
            RelativeLayout.LayoutParams bnParams = (RelativeLayout.LayoutParams) ll.getLayoutParams();
            bnParams.bottomMargin = dpUtils.dp2px(this, 50);
            ll.setLayoutParams(bnParams);
        }

        // Lock held by the multicast thread for its whole loop.
        object = new Object();
        // 243 path: shows the connecting spinner, retitles the screen and only listens for the
        // camera's UDP reply.
        if (enterType == 243) {
            connect_status_rel.setVisibility(View.VISIBLE);
            none_heal_ll.setVisibility(View.GONE);
            connect_status_rel.setVisibility(View.VISIBLE);
            connect_status_img.setVisibility(View.GONE);

            connecting_img.setVisibility(View.VISIBLE);
            connect_status_tv.setText(getString(R.string.SheBeiZhengZaiDuiJieLYQWIFI));
            TextView title = (TextView) findViewById(R.id.title);
            title.setText(R.string.LianJieWPS);
            wpsAddCamera();
        } else if (enterType == 242) {
            connect_status_rel.setVisibility(View.VISIBLE);
            none_heal_ll.setVisibility(View.GONE);
            connect_status_rel.setVisibility(View.VISIBLE);
            connect_status_img.setVisibility(View.GONE);
            connecting_img.setVisibility(View.VISIBLE);
            connect_status_tv.setText(getString(R.string.SheBeiZhengZaiDuiJieLYQWIFI));
            filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            wifiAdmin = new WifiAdmin(FastConfigureCameraActivity.this);
            // 注册广播用于监听网络状态
            registerReceiver(mReceiver, filter);
            // APHelper gets the target credentials, the camera IP (as both string and int) and
            // handler, which then receives its result codes.
            mAPHelper = new APHelper(this);

            mAPHelper.account = mSsid;
            mAPHelper.password = key;
            mAPHelper.ipString = ipString;
            mAPHelper.ipAddress = ipAddress;
            mAPHelper.setmHandler(handler);
            mAPHelper.startWork();

        } else {

            // Default path: starts the sound-wave and multicast configuration at once.
            startSendSoundWave();
        }
    }

    /**
     * Full-screen popup asking the user to switch the phone to mSsid. OK opens the system Wi-Fi
     * settings; cancel and the outside image only dismiss it.
     */
    public void showSwitchWifiPopWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_no_device, null);
        mSwitchWifiPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView indicate_tv1 = (TextView) view.findViewById(R.id.indicate_tv1);
        TextView indicate_tv2 = (TextView) view.findViewById(R.id.indicate_tv2);
        TextView add_ok = (TextView) view.findViewById(R.id.add_ok);
        TextView add_cancel = (TextView) view.findViewById(R.id.add_cancel);

        RelativeLayout indicate_rel = (RelativeLayout) view.findViewById(R.id.indicate_rel);
        indicate_rel.setVisibility(View.GONE);
        indicate_tv1.setText(R.string.DangQianShouJiSuoLianWiFiYSBWiFiBYZQDJQDQHSJWiFi);
        add_ok.setText(R.string.QueDing);
        indicate_tv2.setText(getString(R.string.DangQianSheBeiWiFi) + mSsid);
        add_ok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                mSwitchWifiPopWindow.dismiss();
            }
        });

        add_cancel.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                mSwitchWifiPopWindow.dismiss();
            }
        });
        ImageView dismess_outside = (ImageView) view.findViewById(R.id.dismess_outside);
        dismess_outside.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mSwitchWifiPopWindow.dismiss();
            }
        });
        mSwitchWifiPopWindow.showAtLocation(root_rel, Gravity.CENTER, 0, 0);
    }


    /**
     * Switches the UI to the sending state, starts the wave animation and the progress ticker,
     * then calls connectionDevice.
     */
    private void startSendSoundWave() {
        // Clearing mDone and mThread makes connectionDevice take its start branch and create a new
        // waiting thread.
        mDone = false;
        mThread = null;
        sending_rel.setVisibility(View.VISIBLE);
        control_add_status_rel.setVisibility(View.GONE);
        control_send_status_img.setImageResource(R.drawable.add_btn_click_send_stop);
        add_ipc_img.setImageResource(R.drawable.add_btn_pics_click_press);

        wifiAdmin = new WifiAdmin(FastConfigureCameraActivity.this);
        mWifiList = new ArrayList<AVIOCTRLDEFs.SWifiAp>();

        mIvFrameAnim = (AnimationDrawable) mIvFrame.getBackground();
        mIvFrameAnim.start();
        mProgressBar.setVisibility(View.VISIBLE);
        progress_ll.setVisibility(View.VISIBLE);

        // The first progress tick arrives after 2.4 s. Each tick then reschedules itself.
        mProgressHandler.sendEmptyMessageDelayed(0, 2400);
        // Reset after scheduling but before the first tick runs, so the first tick shows 0.
        mProgressCount = -1;

        mHandler.sendEmptyMessage(UPDATE_ADDDEVICE_PROGRESS);
        connectionDevice();

        // WifiApManager's AP list replaces the contents of mWifiList without replacing the list
        // object.
        WifiApManager.getInstance().setCallback(new SWifiApCallback() {

            @Override
            public void getSWifiApCallback(List<AVIOCTRLDEFs.SWifiAp> aps) {
                mWifiList.clear();
                mWifiList.addAll(aps);
            }
        });
    }

    /**
     * Starts or stops configuration. With mDone false it starts WiFiDirectConfig, the multicast
     * loop, the delayed sound broadcast, the timeout and the UDP listener. With mDone true it
     * stops all of them.
     */
    @SuppressLint("HandlerLeak")
    private void connectionDevice() {
        // Counts key characters plus SSID bytes. For example, a 32-byte SSID and a 63-character
        // key give 95 and pass. The limit also keeps getSendData's 128-char token from
        // overflowing, since at most 119 payload chars plus two length chars fit.
        if (key.length() + mSsid.getBytes().length < 120) {
            WiFiDirectConfig.StartnetConfig("", mSsid, key, 50000);
            if (mDone == false) {

                // Releases any previous prompt player before a new one may be created.
                if (alarmAudio != null) {
                    alarmAudio.stop();
                    alarmAudio.release();
                    alarmAudio = null;
                }
                // The prompt sound plays on the first start, after a timeout or on an explicit
                // retry, but not when resuming from onPause.
                if (!isStart || hasFinish || isTryAgain) {
                    if (UbiaApplication.isChinaSetting()) {
                        alarmAudio = MediaPlayer.create(this, R.raw.connecting_ch2);
                    } else {
                        alarmAudio = MediaPlayer.create(this, R.raw.connecting);
                    }
                    alarmAudio.setLooping(false);
                    alarmAudio.start();
                }

                // The same source address is also read again in getSendData.
                socket_src_ipaddr = WiFiDirectConfig.GetSocketSrcIPAddr();
                content = String.format("%c%c%c%02x%08x", Integer.valueOf('='), Integer.valueOf(48 + mSsid.getBytes().length),
                        Integer.valueOf(48 + key.getBytes().length), Integer.valueOf(getCRC(mSsid, key)), Integer.valueOf(ByteUtil.htonl(socket_src_ipaddr)));
                // Set before the thread starts so that the first start2 call runs with the flag
                // on.
                mMultiCast.running = true;
                // Two hex digits of key byte length, the literal "08", the key, then eight hex
                // digits of ByteUtil.htonl of the source IP. For example, key "abc" gives
                // "0308abc" followed by the eight IP digits.
                mMultiCastkey = String.format("%02x%02x%s%08x", key.getBytes().length, 8, key, ByteUtil.htonl(socket_src_ipaddr));
                // Same layout for the SSID with a zero address. "home" gives "0408home00000000",
                // and the trailing extra argument is ignored by String.format.
                mMultiCastssid = String.format("%02x%02x%s%08x", mSsid.getBytes().length, 8, mSsid, 0, 0);

                // Sets the music stream to 60% of its maximum so the sound wave plays loudly
                // enough.
                autoSetAudioVolumn();
                mRunning = true;
                // Multicast cycle while mRunning is true: call start2, wait 2 s, wait 5 s, clear
                // mMultiCast.running, wait 7 s. That is 14 s per round, with mRunning checked
                // between steps so a stop takes effect within one sleep.
                new Thread() {
                    @Override
                    public void run() {
                        synchronized (object) {
                            while (mRunning && mRunning) {
                                mMultiCast.start2(mMultiCastssid, mMultiCastkey);
                                try {
                                    sleep(2000);
                                } catch (InterruptedException e2) {
                                    e2.printStackTrace();
                                }
                                if (!mRunning || !mRunning)
                                    break;
                                try {
                                    sleep(5000);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                                if (!mRunning)
                                    break;
                                mMultiCast.running = false;
                                if (!mRunning)
                                    break;
                                try {
                                    sleep(7000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }.start();
                player = MyVoicePlayer.getInstance();
                // Runs 2 s later on the UI thread and does nothing if sending has already been
                // stopped by then.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (mRunning) {
                            // Nineteen tones spaced 150 Hz apart, from 4000 Hz up to 4000 + 18 ×
                            // 150 = 6700 Hz.
                            int[] freart1 = new int[19];
                            for (int i = 0; i < freart1.length; i++) {
                                freart1[i] = 4000 + (i * 150);
                            }
                            player.setFreqs(freart1);
                            String inputString = getSendData(mSsid, key);
                            inputString = DataEncoder.encodeString(inputString);
                            // The encoded token is played only on the sound path. The 242 and 243
                            // flows skip the audio even if this runnable runs.
                            if(enterType != 242 && enterType != 243) {
                                player.play(inputString, 300, 3000);
                            }
                        }
                    }
                }, 2000);
                // Overall timeout of 1,200,000 × 2 = 2,400,000 ms, which is 40 minutes. It is
                // posted only in the same cases as the prompt sound.
                if (!isStart || hasFinish || isTryAgain) {
                    handler.postDelayed(myrunable, 1200000 * 2);
                }
                // Marks sending as started and clears the one-shot retry and resume flags, so
                // later resumes skip the prompt and the timeout.
                isTryAgain = false;
                hasPause = false;
                isStart = true;
                hasFinish = false;
                isSending = true;
                sending_rel.setVisibility(View.VISIBLE);
                control_add_status_rel.setVisibility(View.GONE);

                control_send_status_img.setImageResource(R.drawable.add_btn_click_send_stop);
                WifiManager mWifiManager = (WifiManager) FastConfigureCameraActivity.this.getSystemService(WIFI_SERVICE);
                // A new listener on UDP port 24240 for each start. Its callback is the only
                // success path on the sound flow.
                mHelper = new UDPHelper(24240, mWifiManager);
                mHelper.setCallBack(new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            // Code 1 only cancels the timeout. The send keeps running.
                            case 1:
                                handler.removeCallbacks(myrunable);
                                break;
                            // Code 2 carries the camera UID. Sending is torn down before the add
                            // flow begins, so no sound, multicast or listener outlives the
                            // success.
                            case 2:
                                handler.removeCallbacks(myrunable);
                                String UID = msg.getData().getString("UID");
                                mDone = false;
                                mThread = null;
                                mRunning = false;
                                WiFiDirectConfig.StopConfig();
                                if (mHelper != null) {
                                    mHelper.StopListen();
                                }
                                if (player != null) {
                                    player.stop();
                                }
                                if (mMultiCast != null) {
                                    mMultiCast.running = false;
                                }
                                addDeviceToLocalDB(UID);
                                break;
                        }
                    }
                });

                // Set just before listening. The waiting thread checks it first and would exit at
                // once if it were still false.
                mDone = true;
                mHelper.StartListen();
                hasPause = false;
                // The thread only polls mDone and mRunning every 32.2 s and exits once either is
                // false.
                if (mThread == null) {
                    mThread = new Thread() {

                        public void run() {
                            while (true) {
                                if (!mDone || !mRunning)
                                    break;
                                try {
                                    sleep(32200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    };


                    mThread.start();
                }

            } else {
                // Stop branch, reached when connectionDevice is called while mDone is still true,
                // for example from the timeout dialog's OK or the right_image2 click.
                mDone = false;
                mThread = null;
                mRunning = false;
                WiFiDirectConfig.StopConfig();
                if (mHelper != null) {
                    mHelper.StopListen();
                }
                if (player != null) {
                    player.stop();
                }
                if (mMultiCast != null) {
                    mMultiCast.running = false;
                }
                handler.removeCallbacks(myrunable);
            }
        } else {
            // Shown when the SSID and key together reach 120. Nothing is started in that case.
            getHelper().showMessage(R.string.wifiMingChengHMMZZDBXXY120GZF);
        }
    }

    /**
     * Removes an already-known camera everywhere, then restarts the add flow for the same UID
     * through goNext. It does nothing if the UID is not in MainCameraFragment's list.
     */
    public void delDevice(String uid) {
        DeviceInfo noSureDevice = MainCameraFragment.getexistDevice(uid);
        if (noSureDevice != null) {
            MainCameraFragment.DeviceList.remove(noSureDevice);
            MainCameraFragment.DeviceList_SearchHistory.remove(noSureDevice);
            CPPPPIPCChannelManagement.getInstance().StopPPPP(noSureDevice.UID);
            CPPPPChannelManagement.getInstance().StopPPPP(noSureDevice.UID);
            CPPPPIPCChannelManagement.getInstance().removeCameraItem(noSureDevice.UID);
            CPPPPChannelManagement.getInstance().removeCameraItem(noSureDevice.UID);
            DatabaseManager dbManager = new DatabaseManager(FastConfigureCameraActivity.this);
            SQLiteDatabase db = dbManager.getReadableDatabase();
            // Ordered by _id with " LIMIT 4" appended to the order clause, so at most four
            // snapshot rows are read for this UID.
            final Cursor cursor = db.query("snapshot", new String[]{"_id", "dev_uid", "file_path", "time"}, "dev_uid = ?", new String[]{noSureDevice.UID}, null, null, "_id" + " LIMIT 4");
            // Snapshot files are deleted while the rows still exist, because the paths come from
            // those rows. removeSnapshotByUID below would otherwise leave the files behind.
            while (cursor.moveToNext()) {
                File file = new File(cursor.getString(2));
                if (file.exists()) {
                    file.delete();
                }
            }
            NotificationTagManager.getInstance().removeTag(noSureDevice.UID);
            dbManager.removeSnapshotByUID(noSureDevice.UID);
            dbManager.removeDeviceByUID(noSureDevice.UID);
            MainCameraFragment.DeviceList.remove(noSureDevice);
            MainCameraFragment.DeviceList_SearchHistory.remove(noSureDevice);
            cursor.close();
            db.close();
            // The caller dismisses the prompt after this returns, while the 1 s
            // CONNECT_NVR_SUCCESS delay is still pending.
            goNext(uid);
        }


    }

    /**
     * Prepares the intent for ConfigAddDeviceInfoActivity. The launch itself happens 1 s later in
     * handler's case 999, which stops sending first.
     */
    public void goNext(String uid) {
        intent33 = new Intent();
        intent33.setClass(this, ConfigAddDeviceInfoActivity.class);

        intent33.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterType);
        intent33.putExtra("ADDTYPE_CONFIG_STR", addType);
        intent33.putExtra("SCANRESULT_STR", uid);
        // The next screen is given "admin" as the preset device password.
        intent33.putExtra("selectPWD", "admin");
        intent33.putExtra("isOne", true);
        hasToAddUI = true;
        handler.sendEmptyMessageDelayed(CONNECT_NVR_SUCCESS, 1000);
    }

    /**
     * Asks whether to configure a camera that is already in the device list again. Yes deletes it
     * and continues; No returns result 1114 and closes.
     */
    public void showAlreadyAddDialog(final String uid) {
        View view = getLayoutInflater().inflate(R.layout.dialog_system_private, null);
        mSystemPromptDialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView priavte_set_tv = (TextView) view.findViewById(R.id.priavte_set_tv);
        FrameLayout yes_tv_fl = (FrameLayout) view.findViewById(R.id.yes_tv_fl);
        FrameLayout no_tv_fl = (FrameLayout) view.findViewById(R.id.no_tv_fl);
        TextView content_tv = (TextView) view.findViewById(R.id.content_tv);
        RelativeLayout control_rel = (RelativeLayout) view.findViewById(R.id.control_rel);
        TextView private_important_tv = (TextView) view.findViewById(R.id.private_important_tv);
        private_important_tv.setText(R.string.TiShi);
        content_tv.setText(R.string.SheBeiYiCunZaiShiFZXPZ);
        priavte_set_tv.setVisibility(View.GONE);
        control_rel.setVisibility(View.VISIBLE);
        yes_tv_fl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                delDevice(uid);
                mSystemPromptDialog.dismiss();
            }
        });
        no_tv_fl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                // Result 1114 is the same code onActivityResult passes up, so the caller treats
                // this as the end of the add flow.
                setResult(1114, intent);
                finish();
            }
        });
        mSystemPromptDialog.showAtLocation((View) findViewById(R.id.root_rel), Gravity.CENTER, 0, 0);
    }

    /**
     * Checks the device list for the UID, ignoring case. A known UID shows the re-add prompt, an
     * unknown one goes straight to goNext. The return value is false either way.
     */
    private boolean addDeviceToLocalDB(String uid) {
        boolean exist = false;
        for (DeviceInfo deviceInfo : MainCameraFragment.DeviceList) {
            if (!uid.equalsIgnoreCase(deviceInfo.UID)) {
                continue;
            }
            exist = true;
            break;
        }

        Log.i("mycamera", "camera:" + MainCameraFragment.DeviceList.size());

        if (exist) {
            // Shows the existing prompt again instead of inflating a second one on top.
            if (mSystemPromptDialog != null && mSystemPromptDialog.isShowing()) {
                mSystemPromptDialog.showAtLocation((View) findViewById(R.id.root_rel), Gravity.CENTER, 0, 0);
            } else {
                showAlreadyAddDialog(uid);
            }

            return false;
        } else {
            goNext(uid);
            return false;
        }
    }

    /**
     * Starts a UDP listener on port 24240 and reports the result on the connect-status views. Used
     * by the 243 path and by the receiver once the phone is on mSsid.
     */
    public void wpsAddCamera() {
        WifiManager mWifiManager = (WifiManager) FastConfigureCameraActivity.this.getSystemService(WIFI_SERVICE);
        mHelper = new UDPHelper(24240, mWifiManager);
        mHelper.setCallBack(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:// wps 状态失败
                        // A failure only cancels the timeout and shows the error. The listener is
                        // not stopped, so a later success packet can still arrive.
                        handler.removeCallbacks(myrunable);
                        connect_status_rel.setVisibility(View.VISIBLE);
                        connect_status_img.setVisibility(View.VISIBLE);
                        connecting_img.setVisibility(View.GONE);
                        connect_status_tv.setText(getString(R.string.LianJieShiBaiQingShuaXZS));
                        connect_status_img.setImageResource(R.drawable.add_btn_connection_failed);
                        break;
                    case 2:// wps 接口成功

                        connect_status_rel.setVisibility(View.VISIBLE);
                        connect_status_img.setVisibility(View.VISIBLE);
                        connecting_img.setVisibility(View.GONE);
                        connect_status_tv.setText(getString(R.string.SheZhiWiFiCG));
                        connect_status_img.setImageResource(R.drawable.add_btn_connect_successfully);
                        // The sender's UID is read from the message bundle.
                        String UID = msg.getData().getString("UID");
                        if (mHelper != null) {
                            mHelper.StopListen();
                        }
                        if (player != null) {
                            player.stop();
                        }
                        if (mMultiCast != null) {
                            mMultiCast.running = false;
                        }
                        // Prevents a second add flow once goNext has already run for an earlier
                        // success packet.
                        if (!hasToAddUI) {
                            addDeviceToLocalDB(UID);
                        }
                        break;
                }

            }
        });
        mHelper.StartListen();
    }


    /**
     * Builds the connection-timeout dialog. OK restarts through connectionDevice with the progress
     * counter reset; Close finishes the activity.
     */
    private void createDialog() {
        mAlertDialog = new AlertDialog.Builder(this).create();
        View view = mAlertDialog.getLayoutInflater().inflate(R.layout.item_camera_setting_choose_ok_cancel, null);
        mAlertDialog.setView(view);

        TextView title = (TextView) view.findViewById(R.id.setting_title_tv);
        TextView ok = (TextView) view.findViewById(R.id.name_change_ok);
        TextView cancel = (TextView) view.findViewById(R.id.name_change_cancel);
        TextView item_options1 = (TextView) view.findViewById(R.id.options01_tv);
        TextView item_options2 = (TextView) view.findViewById(R.id.options02_tv);
        TextView item_options3 = (TextView) view.findViewById(R.id.options03_tv);

        title.setText(getString(R.string.LianJieChaoShi));
        item_options1.setText(getString(R.string.RuGuoMeiYouLianJieSQZXYXBZZX));
        item_options1.setVisibility(View.VISIBLE);
        item_options2.setText(getString(R.string.YongZhenCiZhongZhiANSXJJZXQDQSD1));
        item_options2.setVisibility(View.VISIBLE);
        item_options3.setText(getString(R.string.ZhongQiHouDianJiXFZXLJ2));
        item_options3.setVisibility(View.VISIBLE);

        ok.setText(getString(R.string.ZhongXinLianJie));
        cancel.setText(getString(R.string.GuanBi));

        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mProgressCount = -1;
                connectionDevice();
                mAlertDialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mAlertDialog.dismiss();
                finish();
            }
        });
        // The back key inside this dialog goes to onKey, which asks for exit confirmation instead
        // of closing the dialog.
        mAlertDialog.setOnKeyListener(this);
        mAlertDialog.setCanceledOnTouchOutside(false);
    }

    private void showConnectionTimeOutTipDialog() {
        connect_fail_root.setVisibility(View.VISIBLE);
        mMultiCast.running = false;
        if (isShowFailMore) {
            ipc_connect_fail_msg1.setText(getString(R.string.DangQianwifiWLKNBWDQJCLYQS));
            ipc_connect_fail_msg2.setText(getString(R.string.FouZuoLeTeShuSheZYKFHCSYXLJ));
        } else {
            ipc_connect_fail_msg1.setText(getString(R.string.DangQianwifiWLKNBWD));
            ipc_connect_fail_msg2.setText(getString(R.string.QingDianJiZhongShiHuoSHTJ));
        }
        rela_connecting_root.setVisibility(View.GONE);
    }

    /**
     * handle back keyevent
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here and replaced by the exit confirmation. Other keys
        // fall through to the default behaviour.
        boolean result = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                showComfirmExsitDialog();
                break;
            }
            default: {
                result = super.onKeyDown(keyCode, event);
                break;
            }
        }
        return result;
    }

    @SuppressLint("HandlerLeak")
    private void showFailedDialog() {
        // The failure dialog's confirm closes the activity. onSelected is not acted on.
        AddDeviceFailedDialog addDeviceFailedDialog = new AddDeviceFailedDialog(this, new DialogCallback() {

            @Override
            public void onSure() {
                finish();
            }

            @Override
            public void onSelected(int index) {

            }
        });
        addDeviceFailedDialog.show();
    }

    /**
     * Sets up the back control and the title, and binds progress_value_tv, which mProgressHandler
     * updates.
     */
    private void initTitle() {
        ((ImageView) findViewById(R.id.back)).setImageResource(R.drawable.selector_back_img);
        findViewById(R.id.back).setVisibility(View.VISIBLE);
        findViewById(R.id.left_ll).setOnClickListener(this);

        progress_value_tv = (TextView) findViewById(R.id.progress_value_tv);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.PeiZhiXinSheXiangJi);
    }

    private TextView progress_value_tv;

    @Override
    protected void onDestroy() {
        // Stops every sender and listener, whatever path was used, then clears the pending timeout
        // and progress ticks so that no callback touches views after destruction.
        Log.i("wifi", "退出窗口1");
        // Only the 242 path registered mReceiver and created mAPHelper, so only that path may
        // unregister and stop them.
        if (enterType == 242) {
            mAPHelper.stopListen();
            if (mHelper != null) {
                mHelper.StopListen();
            }
            unregisterReceiver(mReceiver);
        } else if (enterType == 243) {
            if (mHelper != null) {
                mHelper.StopListen();
            }
        }
        mRunning = false;
        handler.removeCallbacks(myrunable);
        if (alarmAudio != null) {
            alarmAudio.stop();
            alarmAudio.release();
            alarmAudio = null;
        }
        mDone = false;
        mThread = null;
        WiFiDirectConfig.StopConfig();
        if (mHelper != null) {
            mHelper.StopListen();
        }
        if (player != null) {
            player.stop();
        }
        if (mMultiCast != null) {
            mMultiCast.running = false;
        }
        handler.removeCallbacks(myrunable);

        // Passing null removes every pending tick of mProgressHandler, including any posted by
        // onResume.
        mProgressHandler.removeCallbacksAndMessages(null);

        this.finish();
        super.onDestroy();
    }

    /**
     * Timeout action, run after 40 minutes or when the progress ticker reaches 100. It resets the
     * send UI, shows the no-sound popup and stops all senders and listeners.
     */
    private Runnable myrunable = new Runnable() {

        @Override
        public void run() {
            hasFinish = true;
            isTryAgain = false;
            hasPause = false;
            isSending = false;
            sending_rel.setVisibility(View.GONE);
            control_add_status_rel.setVisibility(View.VISIBLE);
            if(UbiaApplication.getInstance().getVersionNameSub().equals("16")) {
                control_send_status_img.setImageResource(R.drawable.add_btn_click_send_stop);
            }else{
                control_send_status_img.setImageResource(R.drawable.add_btn_click_send_play);
            }
            if (noReciveSoundPopWindow != null) {
                noReciveSoundPopWindow.dismiss();
            }

            // isStart decides whether the popup offers a retry or only a confirmation.
            showReciveFailPopwindow(isStart);

            mDone = false;
            mThread = null;

            mRunning = false;
            WiFiDirectConfig.StopConfig();
            if (mHelper != null) {
                mHelper.StopListen();
            }
            if (player != null) {
                player.stop();
            }
            if (mMultiCast != null) {
                mMultiCast.running = false;
            }

            // mIvFrameAnim is set by startSendSoundWave, which this runnable relies on having run
            // first.
            mIvFrameAnim.stop();

        }
    };

    @Override
    protected void onPause() {
        // Stops an active send when the screen leaves the foreground and sets hasPause, so
        // onResume can restart it.
        super.onPause();

        if (isSending) {
            isSending = false;
            mRunning = false;

            WiFiDirectConfig.StopConfig();
            if (mHelper != null) {
                mHelper.StopListen();
            }
            if (player != null) {
                player.stop();
            }
            if (mMultiCast != null) {
                mMultiCast.running = false;
            }

            hasPause = true;
            // The 40-minute timeout is removed. After a resume, the progress ticker is what
            // triggers myrunable.
            handler.removeCallbacks(myrunable);
            mProgressHandler.removeCallbacksAndMessages(null);
            if (hasFinish) {
                sending_rel.setVisibility(View.GONE);
                control_add_status_rel.setVisibility(View.VISIBLE);
                add_ipc_img.setImageResource(R.drawable.add_btn_pics_click);
            }
            // The icon shows "play" whatever the build, because sending is now paused.
            control_send_status_img.setImageResource(R.drawable.add_btn_click_send_play);

        }

    }

    @Override
    protected void onResume() {
        // Restarts a send paused by onPause unless it had already timed out, then applies the
        // per-build button visibility.
        super.onResume();
        if (hasPause && !hasFinish) {
            mDone = false;
            mThread = null;
            // isStart is still true and hasFinish and isTryAgain are false, so this restart skips
            // the prompt and the timeout. The progress counter continues from its saved value.
            connectionDevice();
            mProgressHandler.sendEmptyMessageDelayed(0, 2400);
        }
        // The "16" build hides both tap-to-send hints.
        if(UbiaApplication.getInstance().getVersionNameSub().equals("16")) {
            if (en_click_send_sound_wave_ll != null) {
                en_click_send_sound_wave_ll.setVisibility(View.GONE);
            }
            if (ch_click_send_sound_wave_ll != null) {
                ch_click_send_sound_wave_ll.setVisibility(View.GONE);
            }
        }else{
            if (en_click_send_sound_wave_ll != null) {
                en_click_send_sound_wave_ll.setVisibility(View.VISIBLE);
            }
            if (ch_click_send_sound_wave_ll != null) {
                ch_click_send_sound_wave_ll.setVisibility(View.VISIBLE);
            }
        }
        if (UIFuntionUtil.showFindCamAP()) {
            startap_bt.setVisibility(View.VISIBLE);
            retry_playvoice_bt.setVisibility(View.VISIBLE);
        } else {
            startap_bt.setVisibility(View.GONE);
            retry_playvoice_bt.setVisibility(View.GONE);
        }

        if (UbiaApplication.isVersionNameSub("45")) {
            startap_bt.setVisibility(View.GONE);
        }

        // The 242 and 243 flows hide the AP, retry and sound-wave hints, overriding the settings
        // above.
        if (enterType == 242 || enterType == 243) {
            startap_bt.setVisibility(View.GONE);
            retry_playvoice_bt.setVisibility(View.GONE);
            if(en_click_send_sound_wave_ll != null) {
                en_click_send_sound_wave_ll.setVisibility(View.GONE);
            }
            if(ch_click_send_sound_wave_ll != null) {
                ch_click_send_sound_wave_ll.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stops a running send at the user's request. Unlike onPause it leaves hasPause clear, so
     * onResume will not restart it.
     */
    private void stopSendSoundWave() {
        if (isSending) {
            if (isTryAgain) {
                handler.removeCallbacks(myrunable);
            }
            isTryAgain = false;
            isSending = false;
            mRunning = false;
            mIvFrameAnim.stop();
            WiFiDirectConfig.StopConfig();
            if (mHelper != null) {
                mHelper.StopListen();
            }
            if (player != null) {
                player.stop();
            }
            if (mMultiCast != null) {
                mMultiCast.running = false;
            }
            handler.removeCallbacks(myrunable);
            // Only the repeating tick (what 0) is removed. Pending "100" or "hide" messages still
            // run.
            mProgressHandler.removeMessages(0);
            if (hasFinish) {
                sending_rel.setVisibility(View.GONE);
                control_add_status_rel.setVisibility(View.VISIBLE);
                add_ipc_img.setImageResource(R.drawable.add_btn_pics_click);
            }
            control_send_status_img.setImageResource(R.drawable.add_btn_click_send_play);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tryAgainButton:

                // Opens CameraResetActivity in its failure mode and closes this screen.
                Intent inten = new Intent(this, CameraResetActivity.class);
                inten.putExtra("isFailAgain", true);
                startActivity(inten);
                if (mMultiCast != null) {
                    mMultiCast.running = false;
                }
                this.finish();
                break;
            case R.id.tv_failed_connect:
                mMultiCast.running = false;
                showFailedDialog();
                break;
            // Re-shows the no-sound popup. hasSend decides whether it offers a retry.
            case R.id.camera_reset1:
                if (noReciveSoundPopWindow != null) {
                    noReciveSoundPopWindow.dismiss();
                }
                showReciveFailPopwindow(hasSend);
                break;

            case R.id.control_add_status_rel:
                // Starts sending only if nothing has started yet. After a timeout, the popup's
                // cancel resets isStart so this click can start again.
                hasSend = true;
                if (!isStart) {
                    startSendSoundWave();
                }
                break;
            case R.id.sending_rel:
                // Toggles between stop and start on each tap of the sending area.
                hasSend = true;
                if (isSending) {
                    stopSendSoundWave();
                } else {
                    startSendSoundWave();
                }
                break;

            case R.id.retry_playvoice_bt:// 重新尝试发送按钮
            case R.id.left_ll:// 左上角退出按钮
                showComfirmExsitDialog();
                break;
            case R.id.startap_bt:// 开启AP模式添加
                Intent intent = new Intent(this, ConnectWifiHotspotActivity.class);
                intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterType);
                intent.putExtra("ADDTYPE_CONFIG_STR", addType);
                // This second put replaces enterType under the same key, so
                // ConnectWifiHotspotActivity always receives 242.
                intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", 242);
                // Uses request code 1113, so a 1114 result from the hotspot flow also closes this
                // screen.
                startActivityForResult(intent, 1113);
                break;
            case R.id.right_image2:
                // Calls connectionDevice directly. Whether it starts or stops depends on mDone.
                mProgressCount = -1;
                connectionDevice();
                break;
        }

    }

    private void resetData() {
        handler.removeCallbacks(myrunable);
        isTryAgain = false;
        isStart = false;
        isSending = false;
        hasPause = false;
        hasSend = false;
        hasFinish = false;
    }

    /**
     * Popup shown after a timeout or on request. isStrat picks between "retry" (restart with
     * isTryAgain) and "confirm" (only relabel the tap-to-send hint).
     */
    private void showReciveFailPopwindow(final boolean isStrat) {
        View view = LayoutInflater.from(this).inflate(R.layout.no_recive_pop, null);
        noReciveSoundPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Button cancel_bt = (Button) view.findViewById(R.id.sound_cancel);
        cancel_bt.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Restores the tap-to-send labels when nothing was started or the send already
                // timed out.
                if (!isStrat || hasFinish) {
                    click_send_sound_wave.setText(R.string.DianJi);
                    click_send_sound_wave2.setText(R.string.FaSongShengBo);
                    click_send_sound_wave2.setVisibility(View.VISIBLE);
                }
                // After a timeout, clears the state so that a tap on control_add_status_rel can
                // start a new send.
                if (hasFinish) {
                    isStart = false;
                    isSending = false;
                    hasPause = false;
                    hasFinish = false;
                }
                noReciveSoundPopWindow.dismiss();
            }
        });
        Button processing_bt = (Button) view.findViewById(R.id.sound_ok);
        if (isStrat) {
            processing_bt.setText(R.string.ZhongShi);
        } else {
            processing_bt.setText(R.string.QueDing);
        }
        processing_bt.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                if (isStrat) {
                    // isTryAgain makes connectionDevice replay the prompt sound and post a new
                    // 40-minute timeout.
                    isTryAgain = true;
                    startSendSoundWave();
                    noReciveSoundPopWindow.dismiss();
                } else {
                    click_send_sound_wave.setText(R.string.DianJi);
                    click_send_sound_wave2.setText(R.string.FaSongShengBo);
                    click_send_sound_wave2.setVisibility(View.VISIBLE);
                    noReciveSoundPopWindow.dismiss();
                }
            }
        });

        ImageView dismess_outside = (ImageView) view.findViewById(R.id.dismess_outside);
        dismess_outside.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!isStrat || hasFinish) {
                    click_send_sound_wave.setText(R.string.DianJi);
                    click_send_sound_wave2.setText(R.string.FaSongShengBo);
                    click_send_sound_wave2.setVisibility(View.VISIBLE);
                }
                if (hasFinish) {
                    isStart = false;
                    isSending = false;
                    hasPause = false;
                    hasFinish = false;
                }
                noReciveSoundPopWindow.dismiss();
            }
        });

        noReciveSoundPopWindow.showAtLocation(root_rel, Gravity.CENTER, 0, 0);
    }

    /**
     * Main UI-thread handler. It receives its own 404 and 999 messages, plus 1111, 1112, 835 and
     * the Wi-Fi AP list response, which this class never posts itself. It is also passed to
     * APHelper on the 242 path.
     */
    private Handler handler = new Handler() {
        byte[] src = null;

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by mReceiver once the phone is on the target network.
                case 404:
                    wpsAddCamera();
                    break;
                // Posted 1 s after goNext. Everything is stopped and the bar is set to 100 before
                // the add screen opens, so nothing keeps sending underneath it.
                case 999:
                    mRunning = false;
                    WiFiDirectConfig.StopConfig();
                    if (mHelper != null) {
                        mHelper.StopListen();
                    }
                    if (player != null) {
                        player.stop();
                    }
                    if (mMultiCast != null) {
                        mMultiCast.running = false;
                    }
                    mProgressHandler.sendEmptyMessage(1);
                    mProgressHandler.removeMessages(0);
                    startActivityForResult(intent33, 1113);
                    break;
                case GET_MESSAGE_SUCCESS:
                    // Unlocks mReceiver's network checks, then joins the phone to mSsid.
                    canReciveMessage = true;
                    connectWifi();
                    break;
                case GET_MESSAGE_ERROR:
                    // Closes with result 1114, the same code onActivityResult passes up.
                    setResult(1114);
                    finish();
                    break;
                case 835:
                    if (myCamera != null) {
                    }

                    // Turns Wi-Fi off, then back on 500 ms later.
                    wifiAdmin.closeWifi();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            wifiAdmin.openWifi();

                        }
                    }, 500);
                    // After 10 s, stops the animation and multicast and opens
                    // AddDeivceConfigureActivity for myCamera's UID with password "admin".
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mIvFrameAnim.stop();
                            mMultiCast.running = false;
                            mHandler.removeCallbacks(progressRnnable);
                            finish();
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), AddDeivceConfigureActivity.class);
                            intent.putExtra("selectUID", myCamera.getUID());
                            intent.putExtra("selectPWD", "admin");
                            startActivityForResult(intent, 201);

                            finish();

                        }
                    }, 10 * 1000);

                    if (myCamera != null) {
                    }

                    break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP:// 扫描周边网络
                    mHandler.sendEmptyMessage(UPDATE_ADDDEVICE_PROGRESS);
                    Log.i("wifi", "IOTYPE_USER_IPCAM_LISTWIFIAP_RESP......." + System.currentTimeMillis());
                    src = msg.getData().getByteArray("data");

                    mWifiList.clear();
                    // The first four bytes hold the record count as a little-endian int. Shorter
                    // or null data gives 0.
                    int count = (src != null && src.length >= 4) ? Packet.byteArrayToInt_Little(src, 0) : 0;
                    Log.i("wifi", "IOTYPE_USER_IPCAM_LISTWIFIAP_RESP......." + "count:" + count);
                    int sw = AVIOCTRLDEFs.SWifiAp.getTotalSize();
                    // Caps the count at what the buffer holds. With 112 bytes and a 36-byte
                    // stride, (112 − 4) / 36 = 3, so a claimed count of 5 becomes 3 and every read
                    // stays inside src.
                    int maxCount = (src != null && src.length >= 4) ? (src.length - 4) / Math.max(sw, 36) : 0;
                    if (count < 0) {
                        count = 0;
                    }
                    if (count > maxCount) {
                        count = maxCount;
                    }
                    // Holds each record's 32-byte SSID. The same array is filled again for every
                    // record.
                    byte[] sbyte = new byte[32];
                    for (int i = 0; i < count; i++) {
                        // Record i starts at 4 + i × sw. It holds 32 SSID bytes, then mode,
                        // encryption type, signal and status at offsets 32 to 35.
                        System.arraycopy(src, (i * sw) + 4, sbyte, 0, 32);
                        byte mode = src[i * sw + 4 + 32];
                        byte enctype = src[i * sw + 4 + 33];
                        byte signal = src[i * sw + 4 + 34];
                        byte status = src[i * sw + 4 + 35];
                        mWifiList.add(new AVIOCTRLDEFs.SWifiAp(sbyte, mode, enctype, signal, status));
                    }

                    // At most seven entries are offered. The arrays are sized to the capped count.
                    if (count >= 7)
                        count = 7;
                    AVIOCTRLDEFs.SWifiAp[] foundedAp = new AVIOCTRLDEFs.SWifiAp[count];
                    String[] buff = new String[count];
                    int idx = 0;
                    Iterator<AVIOCTRLDEFs.SWifiAp> iter = mWifiList.iterator();
                    // Entries whose SSID trims to empty are skipped, so trailing array slots can
                    // stay null.
                    while (iter.hasNext()) {
                        AVIOCTRLDEFs.SWifiAp ap = iter.next();
                        String name = new String(ap.ssid).trim();
                        if (!name.isEmpty()) {
                            buff[idx] = name;
                            foundedAp[idx] = ap;
                            idx++;
                        }
                        if (idx >= 7)
                            break;
                    }

                    mStringBuffer = buff;
                    mFoundedAp = foundedAp;

                    mHandler.sendEmptyMessage(UPDATE_ADDDEVICE_PROGRESS);

                    // The user picks an AP from the names built above.
                    showListDialog(mStringBuffer, mFoundedAp);
                    break;

            }

        }

    };

    /**
     * Ticks every 2.4 s. Message 0 raises the percentage by 1 up to 100 and then fires myrunable,
     * message 1 forces 100, and message 2 hides the bar and resets it.
     */
    Handler mProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // From -1, tick 1 shows 0 and tick 101 shows 100, so tick 102 fires the
                    // timeout at about 102 × 2.4 = 244.8 s. The tick is not rescheduled after
                    // that.
                    if (mProgressCount == 100) {
                        handler.removeCallbacks(myrunable);
                        handler.post(myrunable);
                        break;
                    }
                    if (mProgressCount <= 99) {
                        mProgressCount += 1;
                    }
                    mProgressBar.setProgress(mProgressCount);
                    progress_value_tv.setText(((mProgressCount) + ""));
                    sendEmptyMessageDelayed(0, 2400);
                    break;
                case 1:
                    mProgressBar.setProgress(100);
                    progress_value_tv.setText("100");
                    break;
                // Also drops pending ticks so that a hidden bar stops counting.
                case 2:
                    mProgressBar.setVisibility(View.GONE);
                    progress_value_tv.setVisibility(View.GONE);
                    mProgressCount = -1;
                    removeMessages(0);
                    break;
            }
        }
    };


    /**
     * Handler behind mHandler. UPDATE_ADDDEVICE_PROGRESS changes nothing on screen, PROGRESS_MAX
     * stops the wave animation and FAILED shows the failure dialog.
     */
    private class ProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_ADDDEVICE_PROGRESS:
                    if (!Thread.currentThread().isInterrupted()) {
                    }
                    break;
                case ADDDEVICE_PROGRESS_MAX:
                    mIvFrameAnim.stop();
                    mHandler.removeCallbacks(progressRnnable);
                    break;

                case ADDDEVICE_FAILED:// 添加失败
                    mMultiCast.running = false;
                    showFailedDialog();
                    break;
            }
        }
    }

    /**
     * Sets mProgressCount to 1 through 30 at one-second steps, then sends ADDDEVICE_PROGRESS_MAX
     * at i = 30 and returns. It blocks whatever thread runs it.
     */
    Runnable progressRnnable = new Runnable() {

        @Override
        public void run() {
            for (int i = 0; i < 31; i++) {

                try {

                    if (i == 30) {
                        mHandler.sendEmptyMessage(ADDDEVICE_PROGRESS_MAX);
                        return;
                    }

                    Thread.sleep(1000);
                    mProgressCount = i + 1;
                    mHandler.sendEmptyMessage(UPDATE_ADDDEVICE_PROGRESS);

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
    };

    private void connectToMyAp(final String ap) {
    }

    /**
     * Joins the phone to mSsid with key. Any security mode other than SECURITY_NONE is treated as
     * WPA.
     */
    private void connectWifi() {
        if (security_mode != SECURITY_NONE) {
            wifiAdmin.connect(mSsid, key, WifiAdmin.WifiCipherType.WIFICIPHER_WPA);
        } else {
            wifiAdmin.connect(mSsid, key, WifiAdmin.WifiCipherType.WIFICIPHER_NOPASS);
        }
    }

    /**
     * Lists the scanned SSIDs. Choosing one opens a password dialog hinted with that SSID.
     * Cancelling either dialog finishes the activity.
     */
    private void showListDialog(final String[] ssids, final AVIOCTRLDEFs.SWifiAp[] foundedAp) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("请选择WIFI");
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        builder.setItems(ssids, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, final int which) {

                if (foundedAp != null) {
                    mHandler.sendEmptyMessage(UPDATE_ADDDEVICE_PROGRESS);
                    // Uses the HoloAlertDialog theme and cannot be dismissed by touching outside
                    // it.
                    final AlertDialog wifiselectDlg = new AlertDialog.Builder(new ContextThemeWrapper(FastConfigureCameraActivity.this, R.style.HoloAlertDialog)).create();

                    wifiselectDlg.setCanceledOnTouchOutside(false);
                    wifiselectDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
                    wifiselectDlg.setTitle(R.string.SheZhiWIFIMM);
                    wifiselectDlg.setIcon(android.R.drawable.ic_menu_more);
                    View wifiPwdView = wifiselectDlg.getLayoutInflater().inflate(R.layout.wifi_security_code, null);
                    wifiselectDlg.setView(wifiPwdView);
                    final EditText passwordEdit = (EditText) wifiPwdView.findViewById(R.id.edtNewPassword);
                    passwordEdit.setHint(ssids[which]);

                    final Button okButton = (Button) wifiPwdView.findViewById(R.id.btnOK);
                    final Button cancelButton = (Button) wifiPwdView.findViewById(R.id.btnCancel);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            String password = passwordEdit.getText().toString();
                            Log.i("wifi", "ssid:" + ssids[which]);
                            mHandler.sendEmptyMessage(UPDATE_ADDDEVICE_PROGRESS);

                            // OK dismisses the dialog whether or not a password was entered.
                            if (password.length() != 0) {
                                wifiselectDlg.dismiss();
                            } else {
                                wifiselectDlg.dismiss();
                            }
                        }
                    });
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            wifiselectDlg.dismiss();
                            if (myCamera != null) {
                            }
                            finish();
                        }
                    });
                    wifiselectDlg.show();
                }
            }
        });

        builder.create().show();
    }

    /**
     * Back inside the timeout dialog asks for exit confirmation and is consumed. Other keys are
     * left to the dialog.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showComfirmExsitDialog();
                return true;
        }
        return false;
    }

    public void autoSetAudioVolumn() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        double number = 0.6;
        // The result is truncated to an int. A maximum of 15 gives 9, and a maximum of 16 gives
        // 9.6, stored as 9.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * number), 0);
    }

    // Builds the sound-wave token: length-prefixed SSID and password followed by the source IP in hex.
    private String getSendData(String SSID, String wifiPwd) {
        int ipAddr = 0, port = 0;
        boolean portReady = false;
        // Runs exactly once: it waits 200 ms on the calling thread, here the UI thread, and then
        // reads the source IP.
        while (!portReady) {
            try {
                Thread.sleep(200);
            } catch (Exception e) {
            }
            port = 24240;
            ipAddr = WiFiDirectConfig.GetSocketSrcIPAddr();
            portReady = true;
        }
        // NUL-filled so that the unused tail can be removed by trim below.
        char[] token = new char[(128)];
        for (int i = 0; i < 128; i++)
            token[i] = '\0';
        int ssidLen = SSID.length();
        int pwdLen;
        int byteIndex = 0;
        // Each length is stored as the character '0' plus the length. A 4-char SSID gives '4', a
        // 10-char one gives ':'. For "home" and "abc" the token is "4home3abc".
        token[(byteIndex++)] = ((char) (48 + ssidLen));
        char[] SSIDByte = SSID.toCharArray();
        for (int i = 0; i < ssidLen; i++) {
            token[(byteIndex + i)] = SSIDByte[i];
        }
        byteIndex += ssidLen;
        pwdLen = wifiPwd.length();
        token[(byteIndex++)] = ((char) (48 + pwdLen));
        if (pwdLen > 0) {
            char[] pwdBuf = wifiPwd.toCharArray();
            for (int i = 0; i < pwdLen; i++) {
                token[(byteIndex + i)] = pwdBuf[i];
            }
            byteIndex += pwdLen;
        }
        String ddIP = ((ipAddr >> 24) & 0xFF) + "." + ((ipAddr >> 16) & 0xFF) + "." + ((ipAddr >> 8) & 0xFF) + "."
                + (ipAddr & 0xFF);
        // trim removes the NUL padding, then eight hex digits of ByteUtil.htonl of the IP are
        // appended.
        String ssidkey = String.format("%s%08x", new String(token).trim(), Integer.valueOf(ByteUtil.htonl(ipAddr)));
        return ssidkey;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 1114 result from a screen launched with request code 1113 (the add-device or hotspot
        // screen) is passed on, and this screen closes.
        if (requestCode == 1113 && resultCode == 1114) {
            setResult(1114, data);
            finish();
        }
    }

    // XOR checksum over the SSID bytes and the password characters.
    public int getCRC(String mMultiCastssid1, String mMultiCastkey) {
        // SSID bytes are masked to 0–255, and the shorter input is padded with 0. For SSID "ab"
        // and key "a": 'a' ^ 'a' = 0, then 'b' ^ 0 = 98, so the result is 98, which
        // connectionDevice formats as "62".
        int max = Math.max(mMultiCastssid1.getBytes().length, mMultiCastkey.length());
        int sum = 0;
        for (int i = 0; i < max; i++) {
            int m = i < mMultiCastssid1.getBytes().length ? mMultiCastssid1.getBytes()[i] & 0xff : 0;
            int n = i < mMultiCastkey.length() ? mMultiCastkey.charAt(i) : 0;
            sum = sum ^ (m ^ n);
        }
        return sum;
    }

    /**
     * Confirm calls quit, which stops sending and closes the screen. Cancel only closes the
     * dialog.
     */
    private void showComfirmExsitDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getText(R.string.JingGao))
                .setMessage(getText(R.string.ZhengZaiLianJieSheBeiZSFFH))
                .setPositiveButton(getText(R.string.QueDing), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        quit();
                    }
                }).setNegativeButton(getText(R.string.QuXiao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    public void quit() {
        // Teardown runs only while sending. onDestroy repeats the full cleanup in any case.
        if (isSending) {
            mDone = false;
            mThread = null;
            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
            }
            WiFiDirectConfig.StopConfig();

            mRunning = false;
            if (mHelper != null) {
                mHelper.StopListen();
            }
            if (player != null) {
                player.stop();
            }
            if (mMultiCast != null) {
                mMultiCast.running = false;
            }
            handler.removeCallbacks(myrunable);
        }
        finish();
    }
}
