package com.velbevo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennora.config.DeviceDiscovery;
import com.wifiap.manager.WifiApManager;
import com.wifiap.callback.SWifiApCallback;
import com.my.IOTC.UBICAPIs;
import com.tutk.IOTC.AVIOCTRLDEFs.SWifiAp;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.st_LanSearchInfo;
import com.sylato.AddDeivceConfigureActivity;
import com.sylato.AddDeivceLoginCameraActivity3;
import com.sylato.CameraResetActivity;
import com.sylato.IOTC.DialogCallback;
import com.sylato.IOTC.WiFiDirectConfig;
import com.sylato.MyCamera;
import com.sylato.UbiaApplication;
import com.sylato.WIfiAddDeviceActivity;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.manager.Nvr_Manager;
import com.sylato.manager.callbackif.NvrManagerInterface;
import com.sylato.util.APHelper;
import com.sylato.util.ByteUtil;
import com.sylato.util.LogHelper;
import com.sylato.util.MyVoicePlayer;
import com.sylato.util.PassValueUtil;
import com.sylato.util.StringUtils;
import com.sylato.util.UDPHelper;
import com.sylato.util.WifiAdmin;
import com.sylato.widget.AddDeviceFailedDialog;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;

/**
 * 快速添加设备二级界面
 */
@SuppressLint("HandlerLeak")
public class FastConfigureKeeperNVRChildActivity extends BaseActivity implements  DialogInterface.OnKeyListener, OnClickListener,IRegisterIOTCListener
{
    /**
     * Used both as the result type checked in nvrChildConectInfo and as the nvrHandler message
     * that assigns a channel and opens the login screen.
     */
    public static final int ADDBYHANDER = 5;
    private static final int CONNECT_NVR_SUCCESS = 999;
    /**
     * Posted to handler one second after a UDP helper reports what 2; its case stops every sender
     * and calls returnMain.
     */
    private static final int CONNECT_NVR_SUCCESS2 = 1000;
    private MyCamera myCamera;
    private APHelper mAPHelper;
    /**
     * Read from the SECURITY_MODE extra with default -1; connectWifi treats every value except
     * SECURITY_NONE, including -1, as WPA.
     */
    private int security_mode;
    private static final int SECURITY_NONE = 0;
	private static final int SECURITY_WEP = 1;
	private static final int SECURITY_PSK = 2;
	private static final int SECURITY_EAP = 3;
	private Button tryAgainButton;
    private DeviceInfo deviceInfo;
    /**
     * Holds whatever info the last nvrChildConectInfo call delivered, which may be null.
     */
    private DeviceInfo connectionChildDev;
    /**
     * Monitor held by the multicast thread for its whole loop, so a thread started by a retry
     * waits until the previous loop has exited.
     */
    private Object object;
    private ExecutorService pool;

    private static final int ADDDEVICE_PROGRESS_MAX = 2;

    private static final int NO_ACTION_RESULT = 1117;

    private static final int UPDATE_ADDDEVICE_PROGRESS = 1;
    private static final int ADDDEVICE_FAILED = 3;
    /**
     * Both come from intent extras with default -1 and are forwarded to the login screen;
     * enterType 242 and 243 pick the AP-helper and UDP-only paths in onCreate and are excluded
     * from the sound-wave handling in onResume and CONNECT_NVR_SUCCESS2.
     */
    private int addType,enterType;
    private String ipString;
    /**
     * Gate for mReceiver: it is set only when handler gets GET_MESSAGE_SUCCESS, so connectivity
     * changes before then are ignored.
     */
    private boolean canReciveMessage;

	private AlertDialog mAlertDialog;
    /**
     * Starts at -1 so the first tick of mProgressHandler shows 0; ticks stop raising it at 99, and
     * only message 1 shows 100.
     */
    private int mProgressCount = -1;


    private RelativeLayout ll_layout_anim;
    private boolean isNetConnect;
    private RelativeLayout  rela_connecting_root,root_rel,none_heal_ll;
  
    private LinearLayout english_tv_ll,china_tv_ll;
    private ImageView refIcon;
	private ImageView mIvFrame;
	private AnimationDrawable mIvFrameAnim;
	private RelativeLayout connect_success_root,connect_fail_root;
	private TextView click_send_sound_wave,click_send_sound_wave2,wifi_name_tv,wifi_pwd_tv;
	private TextView camera_reset1;
	private boolean isAddSuccess;
	private TextView wifi_config_tips,wifi_config_tips2;

	private TextView tv_time;
	private ImageView connect_status_img;
	/**
	 * isStart keeps repeated taps from restarting the sound wave; hasPause is set in onPause once
	 * sending began; isTryAgain marks a retry from the popup; isFailAgain comes from the intent
	 * and picks the failure text.
	 */
	private boolean isStart,hasPause,isTryAgain,isFailAgain;
	private RelativeLayout connect_status_rel;
	private ProgressBar connecting_img;
	private TextView connect_status_tv;
	/**
	 * hasSend is set by a tap on the animation and gates cleanup in onPause, onDestroy, quit and
	 * ADDBYHANDER; hasFinish is set when the timeout runnable has fired.
	 */
	private boolean hasSend,hasFinish;
	private Intent intent33;
	private TextView ipc_connect_fail_msg1,ipc_connect_fail_msg2;


    private PopupWindow noReciveSoundPopWindow;
    /**
     * connectionDevice calls key.length() and mSsid.getBytes(), so both extras must be non-null
     * before configuration starts.
     */
    private String softapssid = "", mSsid = "", key = "";
    private ProgressBar mProgressBar;
    private TextView mTvProgress;
    /**
     * Receives UPDATE_ADDDEVICE_PROGRESS from the AP and Wi-Fi list paths and ADDDEVICE_FAILED,
     * which opens the failure dialog.
     */
    private Handler mHandler = new AddFailedHandler();
    private ArrayList<SWifiAp> mWifiList = null;
    /**
     * Parallel arrays filled by handler case 833: mStringBuffer[i] is the trimmed SSID of
     * mFoundedAp[i].
     */
    SWifiAp[] mFoundedAp;
    String[] mStringBuffer;
    int mLocalIp;
    private static final int GET_MESSAGE_SUCCESS = 1111;
    private static final int GET_MESSAGE_ERROR = 1112;

    String timeLength = "04:00";
    /**
     * 240 seconds, the same span as the 240000 ms timeout connectionDevice posts; timeHandler
     * formats this value for tv_time.
     */
    int timeLength2 = 240;
    private IntentFilter filter;
    /**
     * Last flag reported by the startApConnectionListener callback; onDestroy stops the listener
     * only when it is true.
     */
    private boolean isListenering = false;
    private TextView progress_value_tv;
    private LinearLayout progress_ll;
    UDPHelper mHelper;
    /**
     * Its public running field is the stop switch that every stop sequence clears.
     */
    private DeviceDiscovery mMultiCast = new DeviceDiscovery();

    
    /**
     * Registered only for enterType 242 and acts only after canReciveMessage is set: while the
     * phone is on another network it keeps re-joining mSsid, and once connected to mSsid it sets
     * isNetConnect and posts 404 to start UDP listening. Posting 405 on a lost connection reaches
     * handler, which has no case for it.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)&&canReciveMessage) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                WifiAdmin admin = new WifiAdmin(FastConfigureKeeperNVRChildActivity.this);
                // SSIDs of two characters or fewer are skipped, so nothing is done for them.
                if (admin != null&&admin.getSSID().length()>2) {
                	String currentSSID = admin.getSSID();
                	if(networkInfo != null){
                		if (networkInfo.isConnected()) {
                			if(!currentSSID.equals(mSsid)){
                				connectWifi();
                			}else{
                				isNetConnect=true;
                				handler.sendEmptyMessage(404);
                			}
                		} else {
                			if(!currentSSID.equals(mSsid)){
                				connectWifi();
                			}
                			handler.sendEmptyMessage(405);
                		}
                	}
                }


            }
        }
    };
    /**
     * One slot per channel 0–31; true marks a channel held by an existing child (initChannal) or
     * just assigned by setChannal.
     */
    private boolean[] occupied = new boolean[32];

    /**
     * Main-thread dispatcher for the Nvr_Manager callbacks: 102 when the AP listener starts,
     * ADDBYHANDER for a matching device, 103 for result type 2, 104 for type 1, 106 for type 3 and
     * 105 for everything else.
     */
    private Handler nvrHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 102:
                    // Once a result marked the add successful, later 102 notifications from the
                    // listener do not start configuration again.
                    if (isAddSuccess) {
                        return;
                    }
                    connectionDevice();
                    break;
                case ADDBYHANDER:
                    isAddSuccess = true;
                    // Assigns the lowest free channel starting at 0; with children on channels 0
                    // and 1 the recursion reaches 2, marks it and writes it into deviceInfo.
                    setChannal(deviceInfo, 0);
                    Intent intent = new Intent(FastConfigureKeeperNVRChildActivity.this, AddDeivceLoginCameraActivity3.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("deviceInfo", deviceInfo);
                    intent.putExtra("ENTERCONFIGWAY_CONFIG_STR",enterType);
    				intent.putExtra("ADDTYPE_CONFIG_STR", addType);
    				intent.putExtras(bundle);
                    // Senders run only if the sound wave was started, so they are stopped here
                    // before the login screen opens instead of broadcasting behind it.
                    if (hasSend) {
                    	mDone = false;
            			mThread = null;
            			mRunning = false;
            			WiFiDirectConfig.StopConfig();
						if(mHelper!=null)
							mHelper.StopListen();
            			if(player!=null){
            				player.stop();
            			}
            			if(mMultiCast!=null){
            				mMultiCast.running = false;
            			}
					}
                    startActivityForResult(intent, 1111);
                    break;
                case 103:
                    //添加成功
                    returnMain();
                    String name = msg.getData().getString("iName");
                    int number = msg.getData().getInt("iChannel");
                    // Channel number and name come from the bundle that nvrChildConectInfo fills
                    // from info.getiChannel() and nickName.
                    showToastLong(getString(R.string.TianJiaChengGongnMoRTD) + number + getString( R.string.nMoRenMingCheng) + name);
                    FastConfigureKeeperNVRChildActivity.this.finish();
                    break;
                case 104:
                    showToast(R.string.ChaoShi);
                    // Runs the timeout runnable at once, giving the same popup and stop sequence
                    // as the 240-second timeout.
                    handler.postDelayed(myrunable, 0);
                    break;
                case 105:
                    returnMain();
                    showToast(R.string.TianJiaShiBai);
                    FastConfigureKeeperNVRChildActivity.this.finish();
                    break;
                case 106:
                    showToast(R.string.SheBeiYiCunZai);
                    FastConfigureKeeperNVRChildActivity.this.finish();
                    break;
                default:
                    break;
            }
        }

    };


    /**
     * Formats timeLength2 as minutes and seconds: 240 gives min 4, seg 0 and "04:00"; 75 gives
     * "01:15".
     */
    private Handler timeHandler = new Handler(){
        public void handleMessage(Message msg) {
            int min = timeLength2/60;
            int seg = timeLength2%60;
            String showTimeString = "0" +min+":" ;
            // Seconds above 9 are appended as they are and others get a leading zero, so 65
            // seconds shows "01:05".
            if(seg>9){
                showTimeString = showTimeString+ seg;
            }else{
                showTimeString = showTimeString+ "0"+seg;
            }
            tv_time.setText(showTimeString);
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keeper_camera_resetopenvoice);
        initTitle();
        isFailAgain = getIntent().getBooleanExtra("isFailAgain", false);
        // The deviceInfoNVR extra must be present: initChannal, onResume, myrunable and returnMain
        // all dereference deviceInfo.
        deviceInfo = (DeviceInfo) getIntent().getExtras().getSerializable("deviceInfoNVR");
        softapssid = (String) PassValueUtil.getValue("soft ap ssid");
        mSsid = getIntent().getStringExtra("SSID_STR");
        security_mode = getIntent().getIntExtra("SECURITY_MODE", -1);
        enterType = getIntent().getIntExtra("ENTERCONFIGWAY_CONFIG_STR", -1);
        addType = getIntent().getIntExtra("ADDTYPE_CONFIG_STR", -1);
        ipString = getIntent().getStringExtra("STR_IP_STR");

        key = getIntent().getStringExtra("SSID_KEY_STR2");
        // Only an empty SSID ends the screen here; a null SSID passes this check and continues
        // into initView.
        if (mSsid!=null&&mSsid.equals("")) {
            showToast(R.string.ShangWeiXuanZewifi);
            finish();
        } else {
            initView();
            pool = Executors.newSingleThreadExecutor();
            object = new Object();
            // Must run after deviceInfo is read so occupied reflects the existing children before
            // setChannal picks a channel.
            initChannal();
            // Mode 243 skips the tap step and starts listening for the UDP reply at once.
            if (enterType == 243) {
                connect_status_rel.setVisibility(View.VISIBLE);
                none_heal_ll.setVisibility(View.GONE);
                connect_status_rel.setVisibility(View.VISIBLE);
                connect_status_img.setVisibility(View.GONE);
                connecting_img.setVisibility(View.VISIBLE);
                connect_status_tv.setText(getString( R.string.SheBeiZhengZaiDuiJieLYQWIFI));
                ((TextView) findViewById(R.id.title)).setText( R.string.LianJieWPS);
                wpsAddCamera();
            }
            // Mode 242 listens for connectivity changes and hands the credentials and handler to
            // APHelper; handler's GET_MESSAGE_SUCCESS case enables mReceiver and joins mSsid, and
            // GET_MESSAGE_ERROR ends the screen with result 1114.
            if (enterType == 242) {
                connect_status_rel.setVisibility(View.VISIBLE);
                none_heal_ll.setVisibility(View.GONE);
                connect_status_rel.setVisibility(View.VISIBLE);
                connect_status_img.setVisibility(View.GONE);
                connecting_img.setVisibility(View.VISIBLE);
                connect_status_tv.setText(getString( R.string.SheBeiZhengZaiDuiJieLYQWIFI));
                filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                wifiAdmin = new WifiAdmin(this);
                registerReceiver(mReceiver, filter);

                mAPHelper = new APHelper(this);
                mAPHelper.account = mSsid;
                mAPHelper.password = key;
                mAPHelper.ipString = ipString;
                mAPHelper.setmHandler(handler);
                mAPHelper.startWork();
            }
        }
    }


    /**
     * Creates a fresh UDPHelper on port 24240 and replaces mHelper; it is called from onCreate for
     * mode 243 and from handler case 404, which stops the previous helper first. Reply what 1
     * cancels the timeout and shows the failure icon; what 2 shows the success icon, stops the
     * listener, voice player and multicast, and posts CONNECT_NVR_SUCCESS2 after one second.
     */
    public void wpsAddCamera() {
       final WifiManager mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mHelper = new UDPHelper(24240, mWifi);
        mHelper.setCallBack(new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        handler.removeCallbacks(myrunable);
                        connect_status_rel.setVisibility(View.VISIBLE);
                        connect_status_img.setVisibility(View.VISIBLE);
                        connecting_img.setVisibility(View.GONE);
                        connect_status_tv.setText(getString( R.string.LianJieShiBaiQingShuaXZS));
                        connect_status_img.setImageResource(R.drawable.add_btn_connection_failed);
                        break;

                    case 2:
                        connect_status_rel.setVisibility(View.VISIBLE);
                        connect_status_img.setVisibility(View.VISIBLE);
                        connecting_img.setVisibility(View.GONE);
                        connect_status_tv.setText(getString( R.string.SheZhiWiFiCG));
                        connect_status_img.setImageResource(R.drawable.add_btn_connect_successfully);
                        final String uid = msg.getData().getString("UID");
                        if (mHelper != null)
                            mHelper.StopListen();
                        if (player != null) {
                            player.stop();
                        }
                        if (mMultiCast != null) {
                            mMultiCast.running = false;
                        }
                        // The one-second delay lets the success icon stay on screen before
                        // returnMain finishes the activity.
                        handler.sendEmptyMessageDelayed(CONNECT_NVR_SUCCESS2,1000);
                        break;

                    default:
                        break;
                }
            }
        });
        mHelper.StartListen();
    }


    /**
     * 初始化控件
     */
    private void initView() {

        mIvFrame = (ImageView) findViewById(R.id.iv_configure_anim);
		mIvFrame.setBackgroundResource(R.drawable.keeper_send_sound_wave);
        ll_layout_anim = (RelativeLayout) this.findViewById(R.id.ll_layout_anim);
        click_send_sound_wave = (TextView) this.findViewById(R.id.click_send_sound_wave);;
        click_send_sound_wave2 = (TextView) this.findViewById(R.id.click_send_sound_wave2);;
        ll_layout_anim.setOnClickListener(this);
        root_rel = (RelativeLayout) this.findViewById(R.id.root_rel);
        camera_reset1 = (TextView) this.findViewById(R.id.camera_reset1);
		camera_reset1.setOnClickListener(this);
		connect_status_rel= (RelativeLayout) this.findViewById(R.id.connect_status_rel);
		connect_status_img= (ImageView) this.findViewById(R.id.connect_status_img);
		connect_status_tv= (TextView) this.findViewById(R.id.connect_status_tv);
		connecting_img= (ProgressBar) this.findViewById(R.id.connecting_img);
		none_heal_ll= (RelativeLayout) this.findViewById(R.id.none_heal_ll);
		wifi_config_tips= (TextView) this.findViewById(R.id.wifi_config_tips);
		wifi_config_tips2= (TextView) this.findViewById(R.id.wifi_config_tips2);
		china_tv_ll= (LinearLayout) this.findViewById(R.id.china_tv_ll);
		english_tv_ll= (LinearLayout) this.findViewById(R.id.english_tv_ll);
		wifi_name_tv= (TextView) this.findViewById(R.id.wifi_name_tv);
		wifi_pwd_tv= (TextView) this.findViewById(R.id.wifi_pwd_tv);
        // Shows the chosen SSID; an empty key shows the no-password text instead of the key.
        wifi_name_tv.setText("WLAN:"+mSsid);

        if (StringUtils.isEmpty(key)) {
			wifi_pwd_tv.setText(getString( R.string.MiMa) + getString( R.string.MeiYouMiMa));
		} else {
			wifi_pwd_tv.setText(getString( R.string.MiMa) + key);
		}
		SpannableStringBuilder sps = new SpannableStringBuilder(
				getString( R.string.QingDiaoDaShouJiYinLBKJSB));
		// The locale setting decides which of the two tip blocks is visible and which TextView
		// gets the volume prompt.
		if (UbiaApplication.isChinaSetting()) {
			china_tv_ll.setVisibility(View.VISIBLE);
			english_tv_ll.setVisibility(View.GONE);
			wifi_config_tips.setText(sps);
		} else {
			china_tv_ll.setVisibility(View.GONE);
			english_tv_ll.setVisibility(View.VISIBLE);
			wifi_config_tips2.setText(sps);
		}

        mProgressBar = (ProgressBar) this.findViewById(R.id.progress_configure_camera);
        progress_ll = (LinearLayout) this.findViewById(R.id.progress_ll);
    }

    /**
     * Clears the success and loop flags and every pending progress message before a new send; on a
     * retry it also cancels the earlier timeout so only one stays pending.
     */
    private void resetData() {
		if(isTryAgain)
			handler.removeCallbacks(myrunable);
        isAddSuccess = false;
        mDone = false;
        mThread = null;
        mRunning = false;
        mProgressHandler.removeMessages(0);
        mProgressHandler.removeMessages(1);
        mProgressHandler.removeMessages(2);
        progress_value_tv = (TextView) this.findViewById(R.id.progress_value_tv);
        mProgressBar = (ProgressBar) this.findViewById(R.id.progress_configure_camera);
        progress_ll = (LinearLayout) this.findViewById(R.id.progress_ll);
    }

    /**
     * Starts the frame animation and the progress ticker, then asks CPPPPChannelManagement to
     * start the AP connection listener for the device UID. The actual configuration starts only
     * when Nvr_Manager reports the listener started, which posts 102 and leads to
     * connectionDevice.
     */
    private void startSendSoundWave() {
        resetData();
        click_send_sound_wave.setText( R.string.ZhengZaiFaSongShengBo);
        click_send_sound_wave2.setVisibility(View.GONE);
        wifiAdmin = new WifiAdmin(this);
        mWifiList = new ArrayList<SWifiAp>();
        mIvFrameAnim = (AnimationDrawable) mIvFrame.getBackground();
        mIvFrameAnim.start();
        mProgressBar.setVisibility(View.VISIBLE);
        progress_ll.setVisibility(View.VISIBLE);
        // The first tick comes after 2.4 seconds and each tick schedules the next one.
        mProgressHandler.sendEmptyMessageDelayed(0, 2400);
        mProgressCount = -1;

        if (deviceInfo != null) {
            CPPPPChannelManagement.getInstance().startApConnectionListener(deviceInfo.UID);
        }

        /**
         * 回调
         */
        WifiApManager.getInstance().setCallback(new SWifiApCallback() {
            @Override
            public void getSWifiApCallback(List<SWifiAp> list) {
                mWifiList.clear();
                mWifiList.addAll(list);
            }
        });
    }

    protected void onResume() {
        super.onResume();
		// Resuming a paused sound-wave session that has not timed out restarts the AP listener,
		// which leads back to connectionDevice; mDone false makes that call take its start branch,
		// and because hasPause is still true it skips the connecting audio and a second timeout.
		if(hasPause && !hasFinish&&enterType!= 242 && enterType!= 243){
			mDone = false;
			mThread = null;
			CPPPPChannelManagement.getInstance().startApConnectionListener(deviceInfo.UID);
		}
        // Registers a callback object with the Nvr_Manager singleton on every resume, replacing
        // the one set before.
        Nvr_Manager.getInstance().setmCallback(new NvrManagerInterface() {
            public void startPlayLive(boolean success) {
            }

            public void getNvrChildDeviceCurrentImg(String UID, int iChannel,
                                                    Bitmap bitmap) {

            }

            @Override
            public void startApConnectionListener(boolean flag) {
                isListenering = flag;
                // True posts 102 to begin configuration; false posts 101, which nvrHandler
                // ignores.
                if (flag) {
                    nvrHandler.sendEmptyMessage(102);
                } else {
                    nvrHandler.sendEmptyMessage(101);
                }
            }

            @Override
            public void searchNvrDeviceInfo(boolean flag, DeviceInfo deviceInfo) {

            }

            public void nvrChildConectInfo(DeviceInfo info, int type) {
            	connectionChildDev = info;

                // ADDBYHANDER counts only for a matching UID, and then the NVR address is copied
                // onto deviceInfo first; type 3 gives 106, type 2 with info gives 103 carrying
                // channel and nickname, type 1 gives 104, and anything else, including ADDBYHANDER
                // for another UID or type 2 with null info, gives 105.
                if (info != null && deviceInfo != null && type == ADDBYHANDER && info.UID.equals(deviceInfo.UID)) {
                    deviceInfo.setNvrIpStr(info.getNvrIpStr());
                    deviceInfo.setNvrIp(info.getNvrIp());
                    nvrHandler.sendEmptyMessage(ADDBYHANDER);
                } else if (type == 3) {
            		isAddSuccess = false;
                    nvrHandler.sendEmptyMessage(106);
                } else if (type == 2 && info != null) {
                    isAddSuccess = true;
                    Message msg = new Message();
                    msg.what = 103;
                    Bundle data = new Bundle();
                    data.putInt("iChannel", info.getiChannel());
                    data.putString("iName", info.nickName);
                    msg.setData(data);
                    nvrHandler.sendMessage(msg);
                } else if (type == 1) {
                	isAddSuccess = false;
                    nvrHandler.sendEmptyMessage(104);
                } else {
                	isAddSuccess = false;
                    nvrHandler.sendEmptyMessage(105);
                }
            }

            public void getNvrApAccout(String uid, String result, boolean canHiChannelConnect) {
            }

            public void delNvrDevice(String result, boolean canHiChannelConnect) {

            }

            @Override
            public void editNvrDevicePwd(String result, boolean canHiChannelConnect) {

            }

            @Override
            public void getNvrDeviceList(String result, boolean canHiChannelConnect, DeviceInfo info) {

            }

            @Override
            public void getNvrInfo(String m, boolean HiChannelConnect, int chnlNum, int XResolution) {

            }

            @Override
            public void editNvrDevice(String result, boolean canHiChannelConnect) {

            }

            @Override
            public void addNvrDevice(String result, boolean canHiChannelConnect) {

            }

            @Override
            public void replaceNvrChildChannel(boolean needReplace) {

            }

            @Override
            public void getNvrChildDeviceConnectionState(String UID,
                                                         int Channel, int XResolution, int actionType,
                                                         boolean canHiChannelConnect) {

            }

            @Override
            public void channelHasNewChange(String result) {

            }
        });


    }


    /**
     * Marks the channel of each child already on the NVR; each child's channel must lie in 0–31 to
     * index occupied.
     */
    public void initChannal() {
        for (int i = 0; i < deviceInfo.getNvrList().size(); i++) {
            DeviceInfo info = deviceInfo.getNvrList().get(i);
            occupied[info.getiChannel()] = true;
        }
    }

    /**
     * Searches upward from channel for the first free slot; the recursive call passes deviceInfo,
     * so the assigned channel is written to deviceInfo, which is also what the only caller passes.
     */
    public void setChannal(DeviceInfo info, int channel) {
        if (occupied[channel] || channel >= 32) {
            setChannal(deviceInfo, ++channel);
        } else {
            occupied[channel] = true;
            info.setiChannel(channel);
        }
    }
    /**
     * Shared switch for the multicast thread, the keeper thread and the delayed voice runnable;
     * every stop path clears it, and the threads check it between sleeps, so they end at the next
     * check.
     */
    boolean mRunning = false;
    
    @SuppressLint("HandlerLeak")
	private void connectionDevice() {
    	// Key characters plus SSID UTF-8 bytes must stay under 120; a 32-byte SSID with an
    	// 88-character key gives 120 and is rejected before anything starts.
    	if(key.length()+mSsid.getBytes().length>=120){
			getHelper().showMessage(R.string.wifiMingChengHMMZZDBXXY120GZF);
	    	return;
		}
    	// 开始配置
    	WiFiDirectConfig.StartnetConfig("", mSsid, key, 50000);
    	if(!mDone){
    		
    		// Any earlier prompt player is stopped and released before a new one may be created,
    		// so retries do not stack players.
    		if (alarmAudio != null) {
    			alarmAudio.stop();
    			alarmAudio.release();
    			alarmAudio = null;
    		}
    		// The connecting prompt plays on a first start, a retry or a start after timeout, but
    		// not when resuming from a pause.
    		if(!hasPause||isTryAgain||hasFinish){
    			if (UbiaApplication.isChinaSetting()) {
    				alarmAudio = MediaPlayer.create(FastConfigureKeeperNVRChildActivity.this, R.raw.connecting_ch2);
    			}else{
    				alarmAudio = MediaPlayer.create(FastConfigureKeeperNVRChildActivity.this, R.raw.connecting);
    			}
    			alarmAudio.setLooping(false);
    			alarmAudio.start();
    		}
    		
    		int localip = WiFiDirectConfig.GetSocketSrcIPAddr();
    		String hr = String.format("%c%c%c%02x%08x", '=',mSsid.getBytes().length + 48, key.getBytes().length + 48, getCRC(mSsid, key), ByteUtil.htonl(localip));
    		mMultiCast.running = true;
			// Two hex digits of the key's byte length, then "08", the key text and the local IP in
			// network order as 8 hex digits; key "abc" gives "0308abc" followed by the IP hex.
			String hr2 = String.format("%02x%02x%s%08x",key.getBytes().length, 8, key, ByteUtil.htonl(localip));
			// Same layout for the SSID; String.format ignores the extra argument, so the last
			// field is 0 and "home" gives "0408home00000000".
			final String ssidData = String.format("%02x%02x%s%08x",mSsid.getBytes().length, 8, mSsid, 0, 0);
			// Sets the music stream to half its maximum, truncated; a maximum of 15 gives 7.
			autoSetAudioVolumn();
			mRunning = true;
			// Each cycle calls start2 with the SSID and key payloads, sleeps 2 s and 5 s, clears
			// mMultiCast.running, then sleeps 7 s, about 14 s per cycle; mRunning is checked
			// between the sleeps so a stop takes effect at the next check.
			new Thread() {
				@Override
				public void run() {
					synchronized (object) {
						while (mRunning) {
							//send keymcu and ssidmcu
							mMultiCast.start2(ssidData, hr2);
							if(!mRunning){
								break;
							}
							try {
								sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if(!mRunning){
								break;
							}
							if (mRunning) {
								//close keymcu and ssidmcu
								try {
									sleep(5000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if(!mRunning){
									break;
								}
								mMultiCast.running = false;
							}
							if(!mRunning){
								break;
							}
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
			// Tones start 2 s later and only if mRunning is still set; the 19 frequencies run from
			// 4000 Hz in 150 Hz steps to 6700 Hz. getSendData sleeps 200 ms, and here it runs on
			// the main thread because this runnable is posted to handler.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mRunning) {
						int[] mArrVolumn = new int[19];
						for (int i = 0; i < mArrVolumn.length; i++) {
							mArrVolumn[i] = 4000 + i * 150;
						}
						player.setFreqs(mArrVolumn);
						String sendData = DataEncoder.encodeString(getSendData(mSsid, key));

						player.play(sendData, 300, 3000);
					}
				}
			}, 2000);
    		
    		// A 240000 ms (240 s) timeout; on a resume the one posted before the pause is still
    		// pending, because onPause does not remove it.
    		if(!hasPause||isTryAgain||hasFinish){
    			handler.postDelayed(myrunable, 240000);
    		}
    		// These one-shot flags are cleared only after both checks above have read them.
    		hasPause = false;
    		isTryAgain = false;
    		hasFinish = false;
            final WifiManager mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    		// A new listener on port 24240 for each start: reply what 1 only cancels the timeout,
    		// and what 2 cancels it, stops every sender and posts CONNECT_NVR_SUCCESS2 after one
    		// second.
    		mHelper = new UDPHelper(24240,mWifi);
			mHelper.setCallBack(new Handler() {

    			@Override
    			public void handleMessage(android.os.Message msg) {
    				switch (msg.what) {
    				case 1:
    			        handler.removeCallbacks(myrunable);
    					break;

    				case 2:
    					handler.removeCallbacks(myrunable);
    					final String uid = msg.getData().getString("UID");
    					mDone = false;
    		            mThread = null;
		    			mRunning = false;
			            WiFiDirectConfig.StopConfig();
						if(mHelper!=null)
							mHelper.StopListen();
            			if(player!=null){
            				player.stop();
            			}
            			if(mMultiCast!=null){
            				mMultiCast.running = false;
            			}
    					handler.sendEmptyMessageDelayed(CONNECT_NVR_SUCCESS2,1000);
    					break;
    				}
    			}
    		});
    		// Marks the session as started, so the next connectionDevice call takes the stop
    		// branch.
    		mDone = true;
			mHelper.StartListen();
    		// The keeper thread only sleeps in 32.2-second steps while mDone and mRunning both
    		// hold; every stop path sets mThread to null so the next start creates a new one.
    		if(mThread==null){
    			mThread = new Thread(){
    				@Override
    				public void run() {
    					while(mDone&&mRunning){
	    					try {
								sleep(32200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
    					}
					}
    			};
    		}
    		mThread.start();
    	}else{//停止声波配置
    		mDone = false;
            mThread = null;
	        mRunning = false;
            WiFiDirectConfig.StopConfig();
			if(mHelper!=null)
				mHelper.StopListen();
			if(player!=null){
				player.stop();
			}
			if(mMultiCast!=null){
				mMultiCast.running = false;
			}
			handler.removeCallbacks(myrunable);
    	}
	
    }

    /**
     * Returns result 1112 with the device UID under "dev_uid"; used for success (103,
     * CONNECT_NVR_SUCCESS2) and for failure 105.
     */
    private void returnMain() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("dev_uid", deviceInfo.UID);
        intent.putExtras(bundle);
        setResult(1112, intent);
        this.finish();
    }

    /**
     * isFailAgain, which the tryAgainButton path puts on its result intent, selects the second
     * pair of failure messages.
     */
    private void showConnectionTimeOutTipDialog() {
        connect_fail_root.setVisibility(View.VISIBLE);
        if (isFailAgain) {
        	ipc_connect_fail_msg1.setText(getString( R.string.DangQianwifiWLKNBWDQJCLYQS));
        	ipc_connect_fail_msg2.setText(getString( R.string.FouZuoLeTeShuSheZYKFHCSYXLJ));
        } else {
        	ipc_connect_fail_msg1.setText(getString( R.string.DangQianwifiWLKNBWD));
        	ipc_connect_fail_msg2.setText(getString( R.string.QingDianJiZhongShiHuoSHTJ));
        }
        rela_connecting_root.setVisibility(View.GONE);
    }
    
    /**
     * Back is consumed and opens the confirmation dialog; the screen only closes through that
     * dialog's positive button, which calls quit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                this.showComfirmExsitDialog();

                flag = true;
                break;
            }

            default: {
                flag = super.onKeyDown(keyCode, event);
                break;
            }
        }

        return flag;
    }
    
    @SuppressLint("HandlerLeak")
	private void showFailedDialog(){
    	 new AddDeviceFailedDialog(this,new DialogCallback() {
  			
  			@Override
  			public void onSure() {
				finish();
  			}
  			@Override
  			public void onSelected(int position) {
  			}
  		}).show();
    }


    /**
     * Runs before initView and is where progress_value_tv is first looked up.
     */
    private void initTitle() {
        ((ImageView) this.findViewById(R.id.back)).setImageResource(R.drawable.selector_back_img);
        ((ImageView) this.findViewById(R.id.back)).setVisibility(View.VISIBLE);

        this.findViewById(R.id.left_ll).setOnClickListener(this);
        progress_value_tv = (TextView) this.findViewById(R.id.progress_value_tv);
        ((TextView) this.findViewById(R.id.title)).setText(R.string.SheBeiWI_FIPD);
    }

    @Override
    protected void onDestroy() {
        Log.i("wifi", "退出窗口1");

		// Cleanup follows the mode: 242 stops APHelper and UDP and unregisters mReceiver, which
		// only that mode registered; 243 only stops UDP.
		if(enterType == 242){
			mAPHelper.stopListen();
			if(mHelper!=null){
				mHelper.StopListen();
			}
			unregisterReceiver(mReceiver);
		}else if(enterType == 243){
			if(mHelper!=null){
				mHelper.StopListen();
			}
		}
		// A started sound-wave session also has its prompt audio released and every sender, the
		// timeout and the progress ticker stopped.
		if(hasSend){
			//自己先取消下面Runnable，然后走自己定义的取消流程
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
			if(mHelper!=null)
				mHelper.StopListen();
			if(player!=null){
    			player.stop();
    		}
			if(mMultiCast!=null){
				mMultiCast.running = false;
			}
	        handler.removeCallbacks(myrunable);
			mProgressHandler.removeMessages(0);
		}
		// The AP listener is stopped only when the last callback reported it as started.
		if(isListenering){
			CPPPPChannelManagement.getInstance().stopApConnectionListener(deviceInfo.UID);
		}
		
		handler.removeCallbacks(myrunable);
		finish();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops the senders but leaves mDone and the pending timeout; hasPause lets onResume
        // restart the listener without replaying audio or adding a second timeout.
        if(hasSend){
        	mRunning = false;
            WiFiDirectConfig.StopConfig();
        	if(mHelper!=null)
        		mHelper.StopListen();
        	if(player!=null){
    			player.stop();
    		}
        	if(mMultiCast!=null){
        		mMultiCast.running = false;
        	}
            hasPause = true;
        }
        super.onPause();
    }

    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.left_ll:
                showComfirmExsitDialog();
                break;
            case R.id.tv_failed_connect:
            	mMultiCast.running = false;
                showFailedDialog();
				break;
			// The chosen screen is not started here: the intent goes back to the caller as result
			// 1117 (NO_ACTION_RESULT) with isFailAgain true; devices that support AP mode get
			// CameraResetActivity, others WIfiAddDeviceActivity.
			case R.id.tryAgainButton:
				Intent intent33;
				if (deviceInfo.isFgSupportApMode) {
					intent33 = new Intent(this, CameraResetActivity.class);
				} else {
					intent33 = new Intent(this, WIfiAddDeviceActivity.class);
				}
				if(mMultiCast!=null){
					mMultiCast.running = false;
				}
				intent33.putExtra("isFailAgain", true);
				setResult(NO_ACTION_RESULT, intent33);
				finish();
				break;
			// Toggles configuration through connectionDevice, starting or stopping depending on
			// mDone.
			case R.id.right_image2:
				mProgressCount=-1;
				connectionDevice();
				break;
			case R.id.camera_reset1:
				showReciveFailPopwindow(isStart);
				break;
			// hasSend is set on every tap, but only the first tap starts sending; isStart blocks
			// further starts until the popup resets it after a timeout.
			case R.id.ll_layout_anim:
				hasSend = true;
				if(!isStart){
					startSendSoundWave();
				}
				isStart = true;
				break;
            default:
                break;
        }
    }

    Thread mThread = null;
	boolean mDone = false;

	/**
	 * Timeout action: marks hasFinish, shows the popup in retry form when sending had started,
	 * stops every sender and the animation, and stops the AP listener for the device.
	 */
	private Runnable myrunable = new Runnable() {
		public void run() {
			hasFinish = true;
			hasPause = false;
			showReciveFailPopwindow(isStart);
			mDone = false;
			mThread = null;
			mRunning = false;
			WiFiDirectConfig.StopConfig();
			if(mHelper!=null)
				mHelper.StopListen();
			if(player!=null){
				player.stop();
			}
			if(mMultiCast!=null){
				mMultiCast.running = false;
			}
			mIvFrameAnim.stop();
			CPPPPChannelManagement.getInstance().stopApConnectionListener(deviceInfo.UID);
		}
	};
	/**
	 * 显示收不到失败的弹窗
	 */
	private void showReciveFailPopwindow(final boolean isStarted) {
		// Drops any pending message 2 so the progress views are not hidden while the popup is up.
		mProgressHandler.removeMessages(2);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.no_recive_pop , null);
		noReciveSoundPopWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		Button soundcancel = (Button) contentView
				.findViewById(R.id.sound_cancel);
		soundcancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!isStarted||hasFinish){
					click_send_sound_wave.setText( R.string.DianJi);
					click_send_sound_wave2.setText( R.string.FaSongShengBo);
					click_send_sound_wave2.setVisibility(View.VISIBLE);
				}
				if(hasFinish){
					hasFinish = false;
					isStart = false;
				}
				noReciveSoundPopWindow.dismiss();
			}

		});
		Button soundok = (Button) contentView
				.findViewById(R.id.sound_ok);
		if(isStarted){
			soundok.setText(R.string.ZhongShi);
		}else{
			soundok.setText(R.string.QueDing);
		}
		soundok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isStarted){
					hasFinish = false;
					isTryAgain = true;
					startSendSoundWave();
					noReciveSoundPopWindow.dismiss();
				}else{
					click_send_sound_wave.setText( R.string.DianJi);
					click_send_sound_wave2.setText( R.string.FaSongShengBo);
					click_send_sound_wave2.setVisibility(View.VISIBLE);
					noReciveSoundPopWindow.dismiss();
				}
			}

		});
		ImageView dismess_outside = (ImageView) contentView.findViewById(R.id.dismess_outside);
		dismess_outside.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isStarted||hasFinish){
					click_send_sound_wave.setText( R.string.DianJi);
					click_send_sound_wave2.setText( R.string.FaSongShengBo);
					click_send_sound_wave2.setVisibility(View.VISIBLE);
				}
				if(hasFinish){
					hasFinish = false;
					isStart = false;
				}
				noReciveSoundPopWindow.dismiss();
			}
		});
		// 显示窗口
		noReciveSoundPopWindow
				.showAtLocation(root_rel, Gravity.CENTER, 0, 0);

	}

    /**
     * Message 0 advances the bar every 2.4 s up to 99, so from -1 it takes 100 ticks, 240 s, the
     * same as the timeout; message 1 shows 100 on success and message 2 hides the views and stops
     * ticking.
     */
    Handler mProgressHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    if (mProgressCount < 99)
                        mProgressCount++;
                    mProgressBar.setProgress(mProgressCount);
                    progress_value_tv.setText(mProgressCount + "");
                    sendEmptyMessageDelayed(0, 2400);
                    break;
                case 1:
                    mProgressBar.setProgress(100);
                    mProgressBar.setProgress(100);
                    progress_value_tv.setText("100");
                    break;
                case 2:
                    mProgressBar.setVisibility(View.GONE);
                    progress_value_tv.setVisibility(View.GONE);
                    mProgressCount = -1;
                    removeMessages(0);
                    break;
            }
        }
    };
        Runnable progressRnnable = new Runnable() {

        @Override
        public void run() {
        }
    };

    /**
     * Joins the access point built from apHead, then on a background thread runs LAN searches with
     * a 3000 ms timeout until a UID matches, mRunning is cleared or 20 searches came back empty; i
     * counts only empty results. A found UID creates a MyCamera if none exists and posts
     * UPDATE_ADDDEVICE_PROGRESS.
     */
    private void connectToMyAp(String apHead) {

        // 连接wifi
        wifiAdmin.addAndEnableNetwork(wifiAdmin.createWifiInfo(apHead));
        new Thread() {
            public void run() {
                String connectUID = null;
                Log.i("wifi", "搜索UID");
                mRunning = true;
                int i = 0;
                boolean found = false;
                while (mRunning && i < 20) {
                    st_LanSearchInfo[] pUID = UBICAPIs.IOTC_Lan_Search(new int[1], 3000);
                    if (pUID != null && pUID.length > 0) {
                        Log.i("wifi", "IOTC_Lan_Search is NOT null");
                        for (st_LanSearchInfo info : pUID) {
                            // "MyAP" is prepended to each UID before looking for apHead in it.
                            String uid = "MyAP" + new String(info.UID);
                            if (uid.indexOf(apHead) != -1) {
                                connectUID = new String(info.UID);
                                Log.i("wifi", "IOTC_Lan_Search is " + connectUID);
                                found = true;
                                break;
                            }
                        }
                        if (found)
                            break;
                    } else {
                        Log.i("wifi", "IOTC_Lan_Search is  null");
                        i++;
                    }
                }

                if (connectUID != null) {
                    Log.i("wifi", "开始连接设备。。。" + connectUID);
                    if (myCamera != null) {
                        Log.i("wifi", "开始连接设备。。。1:" + connectUID);
                    } else {
                        Log.i("wifi", "开始连接设备。。。2:" + connectUID);
                        myCamera = new MyCamera("", connectUID, "admin", "admin");
                    }
                    mHandler.sendEmptyMessage(UPDATE_ADDDEVICE_PROGRESS);
                    Log.i("wifi", "IOTYPE_USER_IPCAM_LISTWIFIAP_RESP....start..." + System.currentTimeMillis());
                }
            }
        }.start();

    }

    Runnable startConnectionDevice = new Runnable() {

        @Override
        public void run() {
            CPPPPChannelManagement.getInstance().startApConnectionListener(deviceInfo.UID);
        }
    };

    /**
     * Every security mode other than SECURITY_NONE uses the WPA cipher, including WEP, EAP and the
     * -1 default.
     */
    private void connectWifi() {
        if (security_mode != SECURITY_NONE) {
            wifiAdmin.connect(mSsid, key, WifiAdmin.WifiCipherType.WIFICIPHER_WPA);
        } else {
            wifiAdmin.connect(mSsid, key, WifiAdmin.WifiCipherType.WIFICIPHER_NOPASS);
        }
    }

    /**
     * Lists the found SSIDs; picking one opens a password dialog whose hint is that SSID, and
     * cancelling either dialog or pressing Cancel finishes the activity.
     */
    private void showListDialog(final String[] stringBuffer, final SWifiAp[] ap) {
        AlertDialog.Builder builder = new AlertDialog.Builder(FastConfigureKeeperNVRChildActivity.this);
        builder.setTitle("请选择WIFI");
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                FastConfigureKeeperNVRChildActivity.this.finish();
            }
        });
        builder.setItems(stringBuffer, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, final int which) {
                if (ap != null) {
                    mHandler.sendEmptyMessage(UPDATE_ADDDEVICE_PROGRESS);
                    AlertDialog mWeakPassDialog = new AlertDialog.Builder(new ContextThemeWrapper(FastConfigureKeeperNVRChildActivity.this, R.style.HoloAlertDialog)).create();
                    mWeakPassDialog.setCanceledOnTouchOutside(false);
                    mWeakPassDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            FastConfigureKeeperNVRChildActivity.this.finish();
                        }
                    });
                    mWeakPassDialog.setTitle(R.string.SheZhiWIFIMM);
                    mWeakPassDialog.setIcon(android.R.drawable.ic_menu_more);
                    LayoutInflater factory = mWeakPassDialog.getLayoutInflater();
                    final View DialogView = factory.inflate(R.layout.wifi_security_code, null);
                    mWeakPassDialog.setView(DialogView);
                    final EditText edittext = (EditText) DialogView.findViewById(R.id.edtNewPassword);
                    edittext.setHint(stringBuffer[which]);
                    Button btnOK = (Button) DialogView.findViewById(R.id.btnOK);
                    Button btnCancel = (Button) DialogView.findViewById(R.id.btnCancel);
                    btnOK.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            final String pwd = edittext.getText().toString();
                            Log.i("wifi", "ssid:" + stringBuffer[which]);
                            Log.i("wifi", "pwd length:" + pwd.length());
                            mHandler.sendEmptyMessage(UPDATE_ADDDEVICE_PROGRESS);

                            if (pwd.length() != 0) {
                                mWeakPassDialog.dismiss();
                            } else {
                                mWeakPassDialog.dismiss();
                            }
                        }
                    });

                    btnCancel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mWeakPassDialog.dismiss();
                            if (myCamera != null) {
                            }
                            FastConfigureKeeperNVRChildActivity.this.finish();
                        }
                    });
                    mWeakPassDialog.show();
                }
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode,
                         KeyEvent event) {
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                this.showComfirmExsitDialog();

                flag = true;
                break;
            }
        }

        return flag;
    }
    
    private WifiAdmin wifiAdmin;
    /**
     * Main-thread dispatcher for the 242 path (GET_MESSAGE_SUCCESS, GET_MESSAGE_ERROR, 404), the
     * device Wi-Fi list (833), the Wi-Fi restart (835) and the common success step
     * CONNECT_NVR_SUCCESS2.
     */
    private Handler handler = new Handler() {
        byte[] wifiListData = null;

		public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Sent by mReceiver once the phone is connected to mSsid; the old UDP helper is
                // stopped before wpsAddCamera creates a new one.
                case 404:
                    if (mHelper != null)
                        mHelper.StopListen();
                    wpsAddCamera();
                    break;
                case 833: {
                    mHandler.sendEmptyMessage(UPDATE_ADDDEVICE_PROGRESS);
                    Log.i("wifi", "IOTYPE_USER_IPCAM_LISTWIFIAP_RESP......." + System.currentTimeMillis());
                    wifiListData = msg.getData().getByteArray("data");
                    mWifiList.clear();
                    // The payload starts with a 4-byte little-endian count followed by records of
                    // SWifiAp.getTotalSize() bytes: 32 SSID bytes, then mode, enctype, signal and
                    // status.
                    int count = Packet.byteArrayToInt_Little(wifiListData, 0);
                    Log.i("wifi", "IOTYPE_USER_IPCAM_LISTWIFIAP_RESP.......count:" + count);
                    int size = SWifiAp.getTotalSize();
                    // Number of records whose 36 leading bytes fit in the payload; a 112-byte
                    // payload with 36-byte records gives (112-40)/36+1 = 3, and count is then
                    // clamped to between 0 and that number.
                    int available = (size <= 0 || wifiListData.length < 4 + 36) ? 0 : (wifiListData.length - 4 - 36) / size + 1;
                    if (count > available) {
                        count = available;
                    }
                    if (count < 0) {
                        count = 0;
                    }
                    byte[] ssid = new byte[32];
                    for (int i = 0; i < count; i++) {
                        System.arraycopy(wifiListData, i * size + 4, ssid, 0, 32);
                        byte mode = wifiListData[i * size + 4 + 32];
                        byte enctype = wifiListData[i * size + 4 + 33];
                        byte signal = wifiListData[i * size + 4 + 34];
                        byte status = wifiListData[i * size + 4 + 35];
                        mWifiList.add(new SWifiAp(ssid, mode, enctype, signal, status));
                    }
                    // at most 7 access points are offered for selection
                    if (count >= 7) {
                        count = 7;
                    }
                    // Blank SSIDs are skipped and copyOf trims the arrays to the names actually
                    // kept; 5 records with 2 blank SSIDs give 3 entries.
                    SWifiAp[] aps = new SWifiAp[count];
                    String[] names = new String[count];
                    int index = 0;
                    for (Iterator<SWifiAp> iterator = mWifiList.iterator(); iterator.hasNext();) {
                        SWifiAp ap = iterator.next();
                        String apName = new String(ap.ssid).trim();
                        if (!apName.isEmpty()) {
                            names[index] = apName;
                            aps[index] = ap;
                            index++;
                        }
                        if (index >= 7) {
                            break;
                        }
                    }
                    mStringBuffer = Arrays.copyOf(names, index);
                    mFoundedAp = Arrays.copyOf(aps, index);
                    mHandler.sendEmptyMessage(UPDATE_ADDDEVICE_PROGRESS);
                    showListDialog(mStringBuffer, mFoundedAp);
                    break;
                }
                // Turns Wi-Fi off and back on 500 ms later; after 10 s it stops the animation and
                // finishes, and opens AddDeivceConfigureActivity with the camera UID only if a
                // MyCamera was created.
                case 835:
                    if (myCamera != null) {
                    }
                    wifiAdmin.closeWifi();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            wifiAdmin.openWifi();
                        }
                    }, 500);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mIvFrameAnim.stop();
                            mHandler.removeCallbacks(progressRnnable);
                            FastConfigureKeeperNVRChildActivity.this.finish();
                            if (myCamera == null) {
                                return;
                            }
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), AddDeivceConfigureActivity.class);
                            intent.putExtra("selectUID", myCamera.getUID());
                            intent.putExtra("selectPWD", "admin");
                            startActivityForResult(intent, 201);
                            FastConfigureKeeperNVRChildActivity.this.finish();
                        }
                    }, 10000);
                    if (myCamera != null) {
                    }
                    break;
                // Lets mReceiver act and joins mSsid, which leads through the receiver to case
                // 404.
                case GET_MESSAGE_SUCCESS:
                    canReciveMessage = true;
                    connectWifi();
                    break;
                case GET_MESSAGE_ERROR:
                    setResult(1114);
                    FastConfigureKeeperNVRChildActivity.this.finish();
                    break;
                // In the sound-wave mode this also stops native config and fills the bar to 100
                // before removing pending ticks; every mode then stops UDP, the voice player and
                // multicast and returns result 1112.
                case CONNECT_NVR_SUCCESS2:
    		        if(enterType != 242 && enterType != 243){
        	        	mRunning = false;
    		            WiFiDirectConfig.StopConfig();
                        mProgressHandler.sendEmptyMessage(1);
                        mProgressHandler.removeMessages(0);
            		}
					if(mHelper!=null)
						mHelper.StopListen();
        			if(player!=null){
        				player.stop();
        			}
        			if(mMultiCast!=null){
        				mMultiCast.running = false;
        			}
                    returnMain();
                    break;
                    
                default:
                    
                    break;
            }
        }

    };
    
	/**
	 * XORs each SSID byte (as unsigned) and each key char position by position, with 0 used past
	 * the end of the shorter one; SSID "ab" and key "c" give 0x61^0x62^0x63 = 0x60.
	 */
	public int getCRC(String mWiFiSSID2, String mWiFiPwd2) {
		int crc = 0;
		int i = 0;
		int maxL = Math.max(mWiFiSSID2.getBytes().length, mWiFiPwd2.length());
		while (i < maxL) {
			byte sdata = 0;
			char cdata = 0;
			if (i < mWiFiSSID2.getBytes().length) {
				sdata = mWiFiSSID2.getBytes()[i];
			}
			if (i < mWiFiPwd2.length()) {
				cdata = mWiFiPwd2.charAt(i);
			}
			crc = crc ^ (sdata & 0x000000FF);
			crc = crc ^ cdata;
			i++;
		}
		return crc;
	}
    
    public void autoSetAudioVolumn() {
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int mStream = AudioManager.STREAM_MUSIC;
        int maxVolume = mAudioManager.getStreamMaxVolume(mStream);
        // Half of the stream maximum, truncated; flag 0 changes the volume without showing the
        // volume UI.
        int volume = (int) (maxVolume * 0.5f);

        mAudioManager.setStreamVolume(mStream, volume, 0);
    }
     
    /**
     * port is set to 24240 on the first pass, so the loop sleeps 200 ms once and then reads the
     * local IP. The buffer holds SSID length+48 as a char, the SSID, key length+48 and the key;
     * trailing zeros go with trim, and the IP in network order is appended as 8 hex digits, so
     * "home" with "pw" gives "4home2pw" plus the IP hex.
     */
    private String getSendData(String ssid, String pwd) {

		int slen = ssid.length();
		int plen = pwd.length();
		char[] cdata = new char[128];
		//ssid+pwd+ip
		int mip = 0;
		int port = 0;
		while(port==0){
			try {
				Thread.sleep(200);
			} catch (Exception e) {
			}
			port = 24240;
			mip = WiFiDirectConfig.GetSocketSrcIPAddr();
		}
		for (int i = 0; i < 128; i++) {
			cdata[i] = 0;
		}
		cdata[0] = (char) (slen + 48);
		char [] ssi = ssid.toCharArray();
		for (int i = 0; i < slen; i++) {
			cdata[1 + i] = ssi[i];
		}
		// The 120 check in connectionDevice keeps slen+plen+2 at most 121, inside the 128-char
		// buffer, because an SSID's char count never exceeds its byte count.
		cdata[1 + slen] = (char) (plen + 48);
		if(plen > 0)
		{
			char [] psw = pwd.toCharArray();
			for(int j=0;j<plen;j++)
			{
				cdata[1+slen+1+j] = psw[j];
			}
		}
		String mo = ((mip >> 24) & 0xFF) + "." + ((mip >> 16) & 0xFF) + "." + ((mip>> 8) & 0xFF) + "." + (0xFF & mip);
		String sendData = String.format("%s%08x",new String(cdata).trim(),ByteUtil.htonl(mip));
		LogHelper.v("token ", "ssidkey length:"+sendData.length());

		return sendData;
	}
	/**
	 * MyVoicePlayer instance assigned in connectionDevice; it stays null until the first start, so
	 * every stop path checks it.
	 */
	private VoicePlayer player ;
	/**
	 * Uses GET_MESSAGE_ERROR, 1112, the same result code returnMain sets.
	 */
	private void returnMain2() {
		showToast(R.string.TianJiaShiBai);
		setResult(GET_MESSAGE_ERROR, new Intent());
		this.finish();
	}
    
	/**
	 * Connecting prompt player; it is stopped, released and set to null before being replaced and
	 * in onDestroy.
	 */
	MediaPlayer alarmAudio;
    
	
	private void showComfirmExsitDialog() {
		
		// Only the positive button calls quit; the negative button just closes the dialog and
		// leaves sending running.
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(getText(R.string.JingGao)).setMessage(getText(R.string.ZhengZaiLianJieSheBeiZSFFH))
        .setPositiveButton(getText(R.string.QueDing), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            	quit();
            }
        }).setNegativeButton(getText(R.string.QuXiao), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
	}
	/**
	 * Stops every sender and cancels the timeout when the sound wave was started, then finishes;
	 * onDestroy still handles the 242 and 243 cleanup.
	 */
	public void quit(){
		if(hasSend){
			if(mAlertDialog!=null){
				mAlertDialog.dismiss();
			}
			mDone = false;
			mThread = null;
			WiFiDirectConfig.StopConfig();
			mRunning = false;
			if(mHelper!=null)
				mHelper.StopListen();
			if(player!=null){
				player.stop();
			}
			if(mMultiCast!=null){
				mMultiCast.running = false;
			}
			handler.removeCallbacks(myrunable);
		}
		finish();
	}
	/**
	 * 配置失败的小Handler
	 */
	private class AddFailedHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_ADDDEVICE_PROGRESS:
				Thread cThread = Thread.currentThread();
				if ( !cThread.isInterrupted()) {
				}
				break;
			// ADDDEVICE_FAILED opens the same failure dialog as the tv_failed_connect click, whose
			// confirm finishes the screen.
			case ADDDEVICE_FAILED:
				showFailedDialog();
				break;
			}
		}

	}
}
