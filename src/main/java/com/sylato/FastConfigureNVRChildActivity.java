/*
 * Runs the phone-side steps that get a camera onto the user's Wi-Fi and attached as a child
 * channel of an NVR, then reports the outcome through an activity result. The enterType extra
 * picks the path: one starts UDP listening at once, one hands the SSID and key to APHelper and
 * watches connectivity changes, and any other value waits for the user to tap send. Tapping send
 * starts the NVR's AP connection listener, and its Nvr_Manager callback leads to connectionDevice.
 * connectionDevice broadcasts the credentials by WiFiDirectConfig, a multicast loop and a sound
 * wave, and listens on UDP port 24240. Shared flags (isSending, isStart, hasPause, hasFinish,
 * isTryAgain, mRunning, mDone) tie the lifecycle callbacks, the stop paths and the long timeout
 * runnable together.
 */
package com.sylato;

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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennora.config.DeviceDiscovery;
import com.wifiap.manager.WifiApManager;
import com.wifiap.callback.SWifiApCallback;
import com.my.IOTC.UBICAPIs;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.st_LanSearchInfo;
import com.sylato.IOTC.DialogCallback;
import com.sylato.IOTC.WiFiDirectConfig;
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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;

/**
 * The anonymous Handler fields are created while the activity is constructed on the main thread,
 * so they bind to the main looper; callbacks that arrive on other threads post to them, and the UI
 * work then runs on the main thread.
 */
@SuppressLint("HandlerLeak")
public class FastConfigureNVRChildActivity extends BaseActivity implements
		DialogInterface.OnKeyListener, View.OnClickListener, IRegisterIOTCListener {

	private ImageView add_ipc_img;// 灰色的摄像头
	private RelativeLayout root_rel;

	private ProgressBar mProgressBar;
	private TextView mTvProgress;
	private AnimationDrawable mIvFrameAnim;
	private static final int ADDDEVICE_PROGRESS_MAX = 2;
	/**
	 * Handled by ProgressHandler, which opens the add-device failure dialog.
	 */
	private static final int ADDDEVICE_FAILED = 3;
	private static final int UPDATE_ADDDEVICE_PROGRESS = 1;
	/**
	 * Set true by connectionDevice and by onResume after a pause. While it is true, a tap on
	 * control_add_status_rel does not start again, and connectionDevice skips the prompt audio and
	 * the timeout unless hasFinish or isTryAgain is set.
	 */
	private boolean isStart;
	private AlertDialog mAlertDialog;
	private PopupWindow noReciveSoundPopWindow;

	private int enterType;
	private ImageView mIvFrame;
	private RelativeLayout ll_layout_anim;
	private ImageView refIcon;

	private ImageView connect_status_img;
	private TextView connect_status_tv;
	private ProgressBar connecting_img;
	private RelativeLayout connect_status_rel;

	private TextView tv_time;
	private RelativeLayout sending_rel;
	private Button tryAgainButton;
	MediaPlayer alarmAudio;

	private TextView wifi_config_tips2;
	private TextView wifi_config_tips;
	private TextView wifi_name_tv;
	private TextView wifi_pwd_tv;
	private TextView ipc_connect_fail_msg1;
	private TextView ipc_connect_fail_msg2;
	private RelativeLayout rela_connecting_root,connect_success_root,connect_fail_root;
	private RelativeLayout control_add_status_rel;
	private ImageView control_send_status_img;
	private TextView click_send_sound_wave2;
	private TextView click_send_sound_wave;
	private TextView camera_reset1;
	private RelativeLayout none_heal_ll;
	private LinearLayout progress_ll;
	private LinearLayout china_tv_ll;
	private LinearLayout english_tv_ll;
	/**
	 * Set by the retry button of the no-sound popup. It makes connectionDevice replay the prompt
	 * audio and schedule a new timeout, and connectionDevice clears it again.
	 */
	private boolean isTryAgain;
	/**
	 * Set as soon as the user taps either send control. The no-sound popup uses it to choose
	 * between a retry button and a plain confirm button.
	 */
	private boolean hasSend;
	/**
	 * True while the credentials are being broadcast. onPause, onDestroy, quit and
	 * stopSendSoundWave only run their teardown when it is set.
	 */
	private boolean isSending;
	/**
	 * Set when onPause stopped an active send. onResume then restarts the AP connection listener,
	 * provided the flow has not finished or matched.
	 */
	private boolean hasPause;
	/**
	 * Set by the timeout runnable. Afterwards the stop paths return the layout to its idle state,
	 * and the popup buttons clear the flags so that a new start behaves like a first start.
	 */
	private boolean hasFinish;
	private Handler mHandler=new ProgressHandler();
	private boolean isFailAgain;
	private TextView progress_value_tv;
	/**
	 * Starts at -1 so that the first tick of mProgressHandler shows 0.
	 */
	private int mProgressCount = -1;
	private DeviceInfo deviceInfo;
	/**
	 * Passed on to APHelper on the AP path.
	 */
	private String ipString;
	UDPHelper mHelper;
	int mLocalIp;

	/**
	 * Message code that nvrHandler handles by assigning a channel and opening the camera login
	 * screen.
	 */
	public static final int ADDBYHANDER = 5;
	private Intent intent33;
	private PopupWindow mSwitchWifiPopWindow;
	private boolean isNetConnect;
	private IntentFilter filter;
	/**
	 * Only acts after handler has set canReciveMessage in GET_MESSAGE_SUCCESS. On a live
	 * connection to an SSID other than mSsid it asks the user to switch networks. Once back on
	 * mSsid it marks the network as up and posts 404, which restarts UDP listening.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)||!canReciveMessage){
				return ;
			}
			ConnectivityManager conmgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiAdmin wifiAdmin = new WifiAdmin(FastConfigureNVRChildActivity.this);
			NetworkInfo ni = conmgr.getActiveNetworkInfo();
			// SSIDs of length zero or one are ignored, so nothing happens while WifiAdmin reports
			// no usable name.
			if (wifiAdmin != null && wifiAdmin.getSSID().length() > 1) {
				String SSID = wifiAdmin.getSSID();
				if (ni != null) {
					
					if (ni.isConnected()) {
						if (!SSID.equals(mSsid)) {
							// The popup built on the first mismatch is kept and shown again, so
							// repeated broadcasts do not inflate new views.
							if (mSwitchWifiPopWindow!=null) {
								mSwitchWifiPopWindow.showAtLocation(root_rel,Gravity.CENTER, 0, 0);
							}else {
								showSwitchWifiPopWindow();
							}
					
						}else {
							isNetConnect=true;
							handler.sendEmptyMessage(404);
						}
					} else {
						// isNetConnect makes the loss toast appear only on the change from
						// connected to disconnected, not on every disconnected broadcast.
						if (isNetConnect) {
							Toast.makeText(FastConfigureNVRChildActivity.this, getString(R.string.WangLuoLianJieBuKeY), Toast.LENGTH_LONG).show();
							isNetConnect=false;
						}
					}
				} else {
					if (isNetConnect) {
						Toast.makeText(FastConfigureNVRChildActivity.this, getString(R.string.WangLuoLianJieBuKeY), Toast.LENGTH_LONG).show();
						isNetConnect=false;
					}
				}
			}
		}
	};
	
	/**
	 * Builds a full-screen popup naming the SSID the device was given. OK opens the system Wi-Fi
	 * settings, and both cancel and the outside image only dismiss. The window is stored in
	 * mSwitchWifiPopWindow, so the receiver can show it again later.
	 */
	public void showSwitchWifiPopWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.pop_no_device, null);
		mSwitchWifiPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		TextView indicate_tv=(TextView) view.findViewById(R.id.indicate_tv1);
		TextView indicate_tv2=(TextView) view.findViewById(R.id.indicate_tv2);
		TextView ok=(TextView) view.findViewById(R.id.add_ok);
		TextView cancel=(TextView) view.findViewById(R.id.add_cancel);
		RelativeLayout indicate_rel=(RelativeLayout) view.findViewById(R.id.indicate_rel);
		// The extra indicator block of the shared pop_no_device layout is hidden, and only the two
		// text lines and the buttons are used.
		indicate_rel.setVisibility(View.GONE);
		indicate_tv.setText(R.string.DangQianShouJiSuoLianWiFiYSBWiFiBYZQDJQDQHSJWiFi);
		ok.setText(R.string.QueDing);
		indicate_tv2.setText(getString(R.string.DangQianSheBeiWiFi)+mSsid);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
				mSwitchWifiPopWindow.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSwitchWifiPopWindow.dismiss();
			}
		});

		ImageView dismess_outside = (ImageView) view.findViewById(R.id.dismess_outside);
		dismess_outside.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSwitchWifiPopWindow.dismiss();
			}
		});
		mSwitchWifiPopWindow.showAtLocation(root_rel,Gravity.CENTER, 0, 0);
	}

	/**
	 * Creates a new UDPHelper on port 24240 and attaches the status callback before starting to
	 * listen. Each call replaces mHelper, so handler case 404 stops the old one first. Message 1
	 * cancels the timeout and shows the failure state. Message 2 shows success, stops every
	 * broadcast channel and continues through CONNECT_NVR_SUCCESS2.
	 */
	public void wpsAddCamera(){
		WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		mHelper = new UDPHelper(24240,wm);
		mHelper.setCallBack(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 1://取消配置
					handler.removeCallbacks(myrunable);
					connect_status_rel.setVisibility(View.VISIBLE);
					connect_status_img.setVisibility(View.VISIBLE);
					connecting_img.setVisibility(View.GONE);
					connect_status_tv.setText(getString(R.string.LianJieShiBaiQingShuaXZS));
					connect_status_img.setImageResource(R.drawable.add_btn_connection_failed);
					
					
					break;
					
				case 2://配置成功
					connect_status_rel.setVisibility(View.VISIBLE);
					connect_status_img.setVisibility(View.VISIBLE);
					connecting_img.setVisibility(View.GONE);
					connect_status_tv.setText(getString(R.string.SheZhiWiFiCG));
					connect_status_img.setImageResource(R.drawable.add_btn_connect_successfully);
					handler.removeCallbacks(myrunable);
					msg.getData().getString("UID");
					
					if (mHelper != null) {
						mHelper.StopListen();
					}
					if (player != null) {
						player.stop();
					}
					if (mMultiCast != null) {
						mMultiCast.running = false;
					}
					// The one-second delay keeps the success status on screen before returnMain
					// finishes the activity.
					handler.sendEmptyMessageDelayed(CONNECT_NVR_SUCCESS2, 1000);
					break;
				}
			}
		});
		mHelper.StartListen();

	}

	/**
	 * Binds the views and fills in the SSID and password lines. onCreate must assign mSsid and key
	 * before calling this, because both are read here.
	 */
	private void initView(){
		control_add_status_rel=(RelativeLayout)findViewById(R.id.control_add_status_rel);
		control_send_status_img=(ImageView)findViewById(R.id.control_send_status_img);
		add_ipc_img = (ImageView) findViewById(R.id.add_ipc_img);
		sending_rel = (RelativeLayout) findViewById(R.id.sending_rel);
		mIvFrame = (ImageView) findViewById(R.id.iv_configure_anim);
		// The frame animation is set as the background here. startSendSoundWave later casts
		// getBackground() to AnimationDrawable, so this step must come first.
		mIvFrame.setBackgroundResource(R.drawable.send_sound_wave);


		control_add_status_rel.setVisibility(View.VISIBLE);
		sending_rel.setVisibility(View.GONE);

		connect_status_rel = (RelativeLayout) findViewById(R.id.connect_status_rel);

		connect_status_img = (ImageView) findViewById(R.id.connect_status_img);
		connect_status_tv = (TextView) findViewById(R.id.connect_status_tv);
		connecting_img = (ProgressBar) findViewById(R.id.connecting_img);
		none_heal_ll = (RelativeLayout) findViewById(R.id.none_heal_ll);
		control_add_status_rel.setOnClickListener(this);
		sending_rel.setOnClickListener(this);

		ll_layout_anim = (RelativeLayout) findViewById(R.id.ll_layout_anim);

		click_send_sound_wave = (TextView) findViewById(R.id.click_send_sound_wave);
		click_send_sound_wave2 = (TextView) findViewById(R.id.click_send_sound_wave2);
		ll_layout_anim.setOnClickListener(this);
		root_rel = (RelativeLayout) findViewById(R.id.root_rel);
		camera_reset1 = (TextView) findViewById(R.id.camera_reset1);
		camera_reset1.setOnClickListener(this);

		wifi_config_tips = (TextView) findViewById(R.id.wifi_config_tips);
		wifi_config_tips2 = (TextView) findViewById(R.id.wifi_config_tips2);
		china_tv_ll = (LinearLayout) findViewById(R.id.china_tv_ll);
		english_tv_ll = (LinearLayout) findViewById(R.id.english_tv_ll);
		wifi_name_tv = (TextView) findViewById(R.id.wifi_name_tv);
		wifi_pwd_tv = (TextView) findViewById(R.id.wifi_pwd_tv);

		wifi_name_tv.setText("WLAN:" + mSsid);
		// An empty key shows the no-password text instead of a blank value.
		if (StringUtils.isEmpty(key)) {
			wifi_pwd_tv.setText(getString(R.string.MiMa) + getString(R.string.MeiYouMiMa));
		} else {
			wifi_pwd_tv.setText(getString(R.string.MiMa) + key);
		}

		SpannableStringBuilder builder = new SpannableStringBuilder(
				getString(R.string.QingDiaoDaShouJiYinLBKJSB));
		// Chooses the Chinese or the English tip layout, and the same hint text goes into
		// whichever layout is shown.
		if (UbiaApplication.isChinaSetting()) {
			china_tv_ll.setVisibility(View.VISIBLE);
			english_tv_ll.setVisibility(View.GONE);
			wifi_config_tips.setText(builder);
		} else {
			china_tv_ll.setVisibility(View.GONE);
			english_tv_ll.setVisibility(View.VISIBLE);
			wifi_config_tips2.setText(builder);
		}
		mProgressBar = (ProgressBar) this.findViewById(R.id.progress_configure_camera);
		progress_ll = (LinearLayout) findViewById(R.id.progress_ll);

	}

	private APHelper mAPHelper;
	private static final int CONNECT_NVR_SUCCESS = 999;
	private static final int CONNECT_NVR_SUCCESS2 = 1000;
	/**
	 * The launching intent must carry a DeviceInfo under deviceInfoNVR. initChannal, the listeners
	 * and returnMain all read it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_resetopenvoice);

		// initTitle binds progress_value_tv and the back control, so it runs before anything that
		// updates the progress text.
		initTitle();
		isFailAgain = getIntent().getBooleanExtra("isFailAgain", false);
		   deviceInfo =(DeviceInfo)FastConfigureNVRChildActivity.this.getIntent().getExtras().getSerializable("deviceInfoNVR");
		softapssid = (String) PassValueUtil.getValue("soft ap ssid");
		mSsid = getIntent().getStringExtra("SSID_STR");
		security_mode = getIntent().getIntExtra("SECURITY_MODE", -1);
		enterType = getIntent().getIntExtra("ENTERCONFIGWAY_CONFIG_STR", -1);
		ipString=getIntent().getStringExtra("STR_IP_STR");
		key = getIntent().getStringExtra("SSID_KEY_STR2");
		// Only an empty SSID string aborts with a toast; any other value, including a missing
		// extra, continues into setup.
		if(mSsid!=null&&mSsid.equals("")){
			showToast(R.string.ShangWeiXuanZewifi);
			finish();
		}else{

			initView();
			// object is the lock the multicast thread holds, so it has to exist before
			// connectionDevice can run.
			pool = Executors.newSingleThreadExecutor();
			object = new Object();
			// Marks the channels of the NVR's existing children before any new channel is picked.
			initChannal();
			// With enterType 243 the screen goes straight to the connecting status and UDP
			// listening starts without any user tap.
			if (enterType == 243) {
				connect_status_rel.setVisibility(View.VISIBLE);
				none_heal_ll.setVisibility(View.GONE);
				connect_status_rel.setVisibility(View.VISIBLE);
				connect_status_img.setVisibility(View.GONE);
				connecting_img.setVisibility(View.VISIBLE);
				connect_status_tv.setText(getString(R.string.SheBeiZhengZaiDuiJieLYQWIFI));
				((TextView) findViewById(R.id.title)).setText(R.string.LianJieWPS);
				wpsAddCamera();
			}
			// With enterType 242 the connectivity receiver is registered and APHelper gets the
			// SSID, key, IP and handler. handler's GET_MESSAGE_SUCCESS and GET_MESSAGE_ERROR cases
			// are where this path continues.
			if(enterType == 242){
				connect_status_rel.setVisibility(View.VISIBLE);
				none_heal_ll.setVisibility(View.GONE);
				connect_status_rel.setVisibility(View.VISIBLE);
				connect_status_img.setVisibility(View.GONE);
				connecting_img.setVisibility(View.VISIBLE);
				connect_status_tv.setText(getString(R.string.SheBeiZhengZaiDuiJieLYQWIFI));
				filter = new IntentFilter();
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				wifiAdmin = new WifiAdmin(this);
				// The receiver is registered only on this path, and onDestroy unregisters it only
				// under the same enterType check.
				registerReceiver(mReceiver, filter);
				mAPHelper=new APHelper(this);
				mAPHelper.account=mSsid;
				mAPHelper.password=key;
				mAPHelper.ipString=ipString;
				mAPHelper.setmHandler(handler); 
				mAPHelper.startWork(); 
			}
		}
	}

	/**
	 * If a send was stopped by onPause and the flow has neither finished nor matched, the flags
	 * are restored and the AP connection listener is started again; its callback then posts 102,
	 * which runs connectionDevice. Because isStart is set true here, that run skips the prompt
	 * audio and schedules no new timeout. The Nvr_Manager callback is registered again on every
	 * resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (hasPause&&!hasFinish&&!isMatchSuccess) {
			isStart=true;
			mDone=false;
			mThread=null;
			isSending=true;
		CPPPPChannelManagement.getInstance().startApConnectionListener(this.deviceInfo.UID);
		} 
		// Cleared on every resume. A match found before the pause then no longer blocks a later
		// 102 message.
		isMatchSuccess=false;
			Nvr_Manager.getInstance().setmCallback(new NvrManagerInterface(){

				@Override
				public void startPlayLive(boolean success) {
					
				}

				@Override
				public void searchNvrDeviceInfo(boolean reliveSuc,
						DeviceInfo deviceList) {
					
				}

				@Override
				public void replaceNvrChildChannel(boolean reliveSuc) {
					
				}

				@Override
				public void nvrChildConectInfo(DeviceInfo deviceInfo,
						int connetType) {
					// The last reported child is kept for jumpPage, whether or not it matches.
					connectionChildDev=deviceInfo;
					// Only connetType 5 with the same UID as the device being added counts as a
					// match: the NVR IP fields are copied over and ADDBYHANDER is posted.
					// connetType 5 with a different UID falls through to the final else and is
					// reported as failure 105. Every outcome is forwarded to nvrHandler, so the UI
					// changes happen on the main thread.
					if (deviceInfo!=null&&FastConfigureNVRChildActivity.this.deviceInfo!=null&&connetType==5
							&&deviceInfo.UID.equals(FastConfigureNVRChildActivity.this.deviceInfo.UID)) {
						FastConfigureNVRChildActivity.this.deviceInfo.setNvrIpStr(deviceInfo.getNvrIpStr());
						FastConfigureNVRChildActivity.this.deviceInfo.setNvrIp(deviceInfo.getNvrIp());
						nvrHandler.sendEmptyMessage(ADDBYHANDER);
						
					}else {
						if (connetType==3) {//已经添加到nvr
							nvrHandler.sendEmptyMessage(106);
						}else if(connetType==2&&deviceInfo!=null){//添加通道
							Message msg = new Message();
							msg.what = 103;
							Bundle bundle = new Bundle();
							bundle.putInt("iChannel",deviceInfo.getiChannel());
							bundle.putString("iName", deviceInfo.nickName);
							msg.setData(bundle);
							nvrHandler.sendMessage(msg);
						}else if(connetType==1){
							nvrHandler.sendEmptyMessage(104);
						}else {
							nvrHandler.sendEmptyMessage(105);
						}
					}
				}

				@Override
				public void addNvrDevice(String uid, boolean reliveSuc) {
					
				}

				@Override
				public void delNvrDevice(String camera, boolean reliveSuc) {
					
				}

				@Override
				public void editNvrDevice(String cameraUID, boolean reliveSuc) {
					
				}

				@Override
				public void getNvrDeviceList(String nvruid,boolean reliveSuc,DeviceInfo dev) {
					
				}

				@Override
				public void getNvrInfo(String NVRUID, boolean reliveSuc,
						int localVersion, int isFinish) {
					
				}

				@Override
				public void editNvrDevicePwd(String cameraUID,boolean reliveSuc) {
					
				}

				@Override
				public void channelHasNewChange(String nvrUID) {
					
				}

				@Override
				public void getNvrChildDeviceConnectionState(
						String arg0, int arg1, int arg2, int arg3, boolean arg4) {
					
				}

				@Override
				public void getNvrApAccout(String nvruid, String cmd, boolean reliveSuc) {
					
				}

				// The result is kept in isListenering so that onDestroy knows whether to stop the
				// listener. nvrHandler has no case for 101, so a failed start changes only that
				// flag.
				@Override
				public void startApConnectionListener(boolean isListen) {
					isListenering=isListen;
					if (isListenering) {
						nvrHandler.sendEmptyMessage(102);
					} else {
						nvrHandler.sendEmptyMessage(101);
					}
					
				}

				@Override
				public void getNvrChildDeviceCurrentImg(String uid, int channel,
						Bitmap bitmap) {
					
				}
				
			});

		}
	/**
	 * Set by every nvrChildConectInfo callback; jumpPage puts it into its intent.
	 */
	private DeviceInfo connectionChildDev;

	/**
	 * Channel numbers taken from the NVR list index occupied directly, so each must be between 0
	 * and 31.
	 */
	public void initChannal() {
		for (int i = 0; i < deviceInfo.getNvrList().size(); i++) {
			DeviceInfo dev = deviceInfo.getNvrList().get(i);
			occupied[dev.getiChannel()] = true;
		}
	}

	/**
	 * Moves up one port per recursive call until it finds a free slot, then marks and assigns it.
	 * Example: with channels 0, 1 and 3 taken, a search from 0 skips 0 and 1 and assigns 2.
	 * Callers depend on a free channel existing below 32, the size of occupied.
	 */
	public void setChannal(DeviceInfo checkDev, int checkPort) {
		if (occupied[checkPort] == true||checkPort>=32) {
			checkPort = checkPort + 1;
			setChannal(deviceInfo, checkPort);
		} else {
			occupied[checkPort] = true;
			checkDev.setiChannel(checkPort);
		}
	}

	/**
	 * Stays false until the AP path reports GET_MESSAGE_SUCCESS, so earlier connectivity
	 * broadcasts are ignored.
	 */
	private boolean canReciveMessage;
	private Handler nvrHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// A match sets isMatchSuccess first, so a 102 arriving later does not start another
			// broadcast. It then picks a free channel, stops every active channel and opens the
			// camera login screen with the updated DeviceInfo.
			case ADDBYHANDER:
				isMatchSuccess = true;
				setChannal(deviceInfo, 0);
				Intent intent = new Intent(FastConfigureNVRChildActivity.this, AddDeivceLoginCameraActivity3.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("deviceInfo", deviceInfo);
				intent.putExtras(bundle);
				if (isSending) {
					LogHelper.d("devuser22", "ADDBYHANDER-----isSending--" + isSending);
					isSending = false;
					mDone = false;
					mThread = null;
					mRunning = false;
					hasPause = true;
					handler.removeCallbacks(myrunable);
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
				}

				if (noReciveSoundPopWindow != null && noReciveSoundPopWindow.isShowing()) {
					noReciveSoundPopWindow.dismiss();
				}

				startActivityForResult(intent, GET_MESSAGE_SUCCESS);
				// Runs right after the login screen is launched and returns this screen to its
				// idle state underneath it.
				resetData();

				break;
			// Every start of the AP connection listener lands here. connectionDevice runs only
			// while no match has been seen.
			case 102:// 开启监听成功
					if (!isMatchSuccess) {
						connectionDevice();
					}
				break;
			case 103:
				// returnMain already sets the result and finishes, so the toast with the channel
				// number and default name is shown while the activity is closing.
				returnMain();
				isMatchSuccess = true;
				String nickName = msg.getData().getString("iName");
				int channal = msg.getData().getInt("iChannel");
				showToastLong(getString(R.string.TianJiaChengGongnMoRTD) + channal + getString(R.string.nMoRenMingCheng)
						+ nickName);
				finish();
				break;
			case 104:
				showToast(R.string.ChaoShi);
				isMatchSuccess = false;
				// A timeout reported by the NVR runs the local timeout runnable at once, which
				// shows the no-sound popup and stops all channels.
				handler.postDelayed(myrunable, 0);

				break;
			case 105:
				returnMain();
				isMatchSuccess = false;
				showToast(R.string.TianJiaShiBai);
				finish();
				break;
			case 106:
				showToast(R.string.SheBeiYiCunZai);
				isMatchSuccess = false;
				finish();
				break;
			
			}
		};
	};

	/**
	 * Clears every send flag and puts back the idle images. mIvFrameAnim is set only by
	 * startSendSoundWave, so this runs only on paths where a send has started.
	 */
	private void resetData() {
		if (isTryAgain) {
			handler.removeCallbacks(myrunable);
		}
		isTryAgain = false;
		isStart = false;
		isSending = false;
		hasPause = false;
		hasSend = false;
		hasFinish = false;

		sending_rel.setVisibility(View.GONE);
		control_send_status_img.setImageResource(R.drawable.add_btn_click_send_play);
		control_add_status_rel.setVisibility(View.VISIBLE);
		add_ipc_img.setImageResource(R.drawable.add_btn_pics_click);
		mIvFrameAnim.stop();

	}

	/**
	 * Filled from the intent in onCreate; connectionDevice, the receiver and the popups compare
	 * against it or send it.
	 */
	private String mSsid = "";
	private String key = "";
	/**
	 * mThread and mDone are set to null and false on every stop path, so the next connectionDevice
	 * builds and starts a fresh thread.
	 */
	Thread mThread = null;
	/**
	 * Switches connectionDevice between its start branch and its stop branch: true after a start,
	 * so a second call without a reset tears everything down.
	 */
	boolean mDone = false;
	private WifiAdmin wifiAdmin;
	private int security_mode = -1;

	/**
	 * Only SECURITY_NONE is compared anywhere: connectWifi treats every other value as WPA.
	 */
	private static final int SECURITY_NONE = 0;
	private static final int SECURITY_WEP = 1;
	private static final int SECURITY_PSK = 2;
	private static final int SECURITY_EAP = 3;

	/**
	 * Used as the request code for the camera login screen and as a handler message that starts
	 * the phone's own Wi-Fi connection.
	 */
	private static final int GET_MESSAGE_SUCCESS = 0x457;
	/**
	 * Serves as the result code of returnMain and returnMain2 and as a handler message that
	 * finishes the activity with result 1114.
	 */
	private static final int GET_MESSAGE_ERROR = 0x458;
	/**
	 * Result code of the try-again button, which also carries the intent for the screen to go back
	 * to.
	 */
	private static final int NO_ACTION_RESULT = 0x45d;

	/**
	 * Filled by handler case 833 with at most seven named access points, parallel to
	 * mStringBuffer.
	 */
	AVIOCTRLDEFs.SWifiAp[] mFoundedAp;
	String[] mStringBuffer;
	private ArrayList<AVIOCTRLDEFs.SWifiAp> mWifiList = null;

	private MyCamera myCamera;

	/**
	 * Switches the layout to its sending state and starts the frame animation. It then starts the
	 * NVR's AP connection listener; the callback's 102 message is what actually begins
	 * broadcasting in connectionDevice. isSending is not set here but in connectionDevice.
	 */
	private void startSendSoundWave() {
		mDone = false;
		mThread = null;

		sending_rel.setVisibility(View.VISIBLE);
		control_add_status_rel.setVisibility(View.GONE);
		control_send_status_img.setImageResource(R.drawable.add_btn_click_send_stop);
		add_ipc_img.setImageResource(R.drawable.add_btn_pics_click_press);
		wifiAdmin = new WifiAdmin(FastConfigureNVRChildActivity.this);
		mWifiList = new ArrayList<AVIOCTRLDEFs.SWifiAp>();
		mIvFrameAnim = (AnimationDrawable) mIvFrame.getBackground();
		mIvFrameAnim.start();
		
		CPPPPChannelManagement.getInstance().startApConnectionListener(deviceInfo.UID);
		// Each callback replaces the contents of mWifiList with the latest list rather than
		// appending to it.
		WifiApManager.getInstance().setCallback(new SWifiApCallback() {

			@Override
			public void getSWifiApCallback(List<AVIOCTRLDEFs.SWifiAp> s) {
				mWifiList.clear();
				mWifiList.addAll(s);
			}
		});

	}

	private Handler handler = new Handler() {
		private byte[] src = null;

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Posted by the receiver when the phone is back on mSsid; the old UDP listener is
			// stopped before wpsAddCamera creates a new one.
			case 404:
				if (mHelper != null)
					mHelper.StopListen();
				wpsAddCamera();
				break;
			case 835:
				if (myCamera != null) {
				}
				// Wi-Fi is turned off and back on after 500 ms. Ten seconds later the configure
				// screen opens with myCamera's UID, so myCamera must be set by then.
				wifiAdmin.closeWifi();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						wifiAdmin.openWifi();
					}
				}, 500);
				final Handler mmm = new Handler();
				mmm.postDelayed(new Runnable() {

					@Override
					public void run() {
						mIvFrameAnim.stop();
						mHandler.removeCallbacks(progressRnnable);
						finish();
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), AddDeivceConfigureActivity.class);
						intent.putExtra("selectUID", myCamera.getUID());
						intent.putExtra("selectPWD", "admin");
						startActivityForResult(intent, 201);
						finish();

					}
				}, 10000);
				if (myCamera != null) {
				}

				break;

			// The payload starts with a little-endian count, followed by fixed-size records of
			// SWifiAp.getTotalSize() bytes. Each record holds a 32-byte SSID followed by the mode,
			// encryption, signal and status bytes. Example: with a record size S, the second
			// record's SSID starts at byte 4 + S and its mode byte at 4 + S + 32.
			case 833:
				mHandler.sendEmptyMessage(UPDATE_ADDDEVICE_PROGRESS);
				Log.i("wifi", "IOTYPE_USER_IPCAM_LISTWIFIAP_RESP......." + System.currentTimeMillis());
				src = msg.getData().getByteArray("data");
				mWifiList.clear();

				int number = Packet.byteArrayToInt_Little(src, 0);
				Log.i("wifi", "IOTYPE_USER_IPCAM_LISTWIFIAP_RESP......." + "count:" + number);
				int count = AVIOCTRLDEFs.SWifiAp.getTotalSize();
				byte[] bssid = new byte[32];
				for (int i = 0; i < number; i++) {
					System.arraycopy(src, i * count + 4, bssid, 0, 32);
					byte mode = src[i * count + 4 + 32];
					byte enc = src[i * count + 4 + 33];
					byte signal = src[i * count + 4 + 34];
					byte status = src[i * count + 4 + 35];
					mWifiList.add(new AVIOCTRLDEFs.SWifiAp(bssid, mode, enc, signal, status));
				}
				// mWifiList keeps every parsed record, while the dialog arrays hold at most seven.
				// Example: a count of 10 gives arrays of length 7, and the copy loop stops once k
				// reaches 7. Records with blank names are skipped, so any slots past the last
				// named record stay null.
				int k  = 0;
				if (number >= 7) {
					number = 7;
				}
				AVIOCTRLDEFs.SWifiAp[] foundAPBuffer = new AVIOCTRLDEFs.SWifiAp[number];
				String[] stringBuffer = new String[number];// ap names
				for (AVIOCTRLDEFs.SWifiAp b : mWifiList) {
					String str = new String(b.ssid).trim();
					if (!str.isEmpty()) {
						stringBuffer[k] = str;
						foundAPBuffer[k++] = b;
					}
					if (k >= 7) {
						break;
					}
				}
				mStringBuffer = stringBuffer;
				mFoundedAp = foundAPBuffer;
				mHandler.sendEmptyMessage(UPDATE_ADDDEVICE_PROGRESS);
				showListDialog(mStringBuffer, mFoundedAp);
				break;
			// Only the sound-wave path started WiFiDirectConfig and the progress ticks, so only
			// that path stops them and jumps the bar to 100. Every path then stops its listeners
			// and returns through returnMain.
			case CONNECT_NVR_SUCCESS2:
				if (enterType != 242 && enterType != 243) {
					mRunning = false;
					WiFiDirectConfig.StopConfig();
					mProgressHandler.sendEmptyMessage(1);
					mProgressHandler.removeMessages(0);
				}
				if (mHelper != null) {
					mHelper.StopListen();
				}
				if (player != null) {
					player.stop();
				}
				if (mMultiCast != null) {
					mMultiCast.running = false;
				}
				returnMain();
				break;
			// Enables the connectivity receiver before asking WifiAdmin to join mSsid, so the
			// network changes caused by that join are what the receiver sees.
			case GET_MESSAGE_SUCCESS:
				canReciveMessage = true;
				connectWifi();
				break;
			case GET_MESSAGE_ERROR:
				setResult(1114);
				finish();
				break;
			}
		};
	};

	/**
	 * Case 0 adds one every 2400 ms up to 99 and schedules itself again. Starting from -1, it
	 * takes 100 ticks, about 240 seconds, to reach 99, and the bar then waits there until case 1
	 * sets 100. Case 2 hides the bar, resets the count and drops any pending tick.
	 */
	Handler mProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mProgressCount < 99) {
					mProgressCount = mProgressCount + 1;
				}
				mProgressBar.setProgress(mProgressCount);
				progress_value_tv.setText("" + mProgressCount);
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
			default:
				break;
			}
		}
	};

	/**
	 * Formats timeLength2 seconds as minutes and seconds with a leading zero on the minutes.
	 * Example: 240 gives m 4 and s 0, shown as 04:00, and 75 gives 01:15.
	 */
	private Handler timeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int m = timeLength2 / 60;
			int s = timeLength2 % 60;
			String time = "0" + m + ":";
			if (s > 9) {
				time += s;
			} else {
				time += "0" + s;
			}
			tv_time.setText(time);
		};
	};

	Runnable progressRnnable = new Runnable() {

		@Override
		public void run() {

		}
	};

	/**
	 * One flag per NVR channel number, 0 to 31; initChannal fills it and setChannal claims from
	 * it.
	 */
	private boolean[] occupied = new boolean[32];

	private boolean isMatchSuccess;
	private boolean isListenering = false;// 开启监听成功

	/**
	 * Its running flag is shared: the multicast thread sets it inside its loop, and every stop
	 * path clears it.
	 */
	private DeviceDiscovery mMultiCast = new DeviceDiscovery();

	/**
	 * Also binds progress_value_tv, which mProgressHandler writes to.
	 */
	private void initTitle() {
		((ImageView) findViewById(R.id.back)).setImageResource(R.drawable.selector_back_img);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(this);
		progress_value_tv = (TextView) findViewById(R.id.progress_value_tv);
		((TextView) findViewById(R.id.title)).setText(R.string.SheBeiWI_FIPD);
	}

	@Override
	protected void onDestroy() {
		Log.i("wifi", "退出窗口1");
		// Teardown depends on the entry path: the AP path also stops APHelper and unregisters the
		// receiver it registered in onCreate.
		if (enterType == 242 && mAPHelper != null) {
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
		// The full stop is repeated here for an activity destroyed mid-send, so that no audio,
		// broadcast thread or timeout outlives it.
		if (isSending) {
			isSending = false;
			mRunning = false;
			handler.removeCallbacks(myrunable);
			if (alarmAudio != null) {
				alarmAudio.stop();
				alarmAudio.release();
				alarmAudio = null;
			}
			mDone = false;
			mThread = null;
			isStart = false;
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
			mProgressHandler.removeMessages(0);

		}
		// The NVR listener is stopped only if its callback reported that it started.
		if (isListenering) {
			CPPPPChannelManagement.getInstance().stopApConnectionListener(deviceInfo.UID);
		}

		handler.removeCallbacks(myrunable);
		finish();
		super.onDestroy();
	}

	/**
	 * Leaving the screen mid-send stops every broadcast channel and the timeout, and sets hasPause
	 * so that onResume can start again. The layout goes back to idle only if the timeout had
	 * already fired.
	 */
	@Override
	protected void onPause() {
		if (isSending) {
			LogHelper.d("devuser22", "onPause-----isSending-" + isSending);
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
			handler.removeCallbacks(myrunable);

			if (hasFinish) {
				sending_rel.setVisibility(View.GONE);
				control_add_status_rel.setVisibility(View.VISIBLE);
				add_ipc_img.setImageResource(R.drawable.add_btn_pics_click);
			}
			control_send_status_img.setImageResource(R.drawable.add_btn_click_send_play);
		}

		super.onPause();
	}

	@Override
	public void onClick(View arg0) {
		// left_ll and the back key both go through the exit confirmation instead of closing
		// directly.
		switch (arg0.getId()) {

		case R.id.left_ll:
			showComfirmExsitDialog();
			break;

		case R.id.sending_rel:
			hasSend = true;
			// The sending panel toggles: it stops an active send, and otherwise it starts the
			// listener again.
			if (isSending) {
				stopSendSoundWave();
			} else {
				startSendSoundWave();
			}
			break;

		case R.id.control_add_status_rel:
			hasSend = true;
			// The idle panel starts only before the first start; isStart stays true after a stop,
			// so restarts go through the sending panel.
			if (!isStart)
				startSendSoundWave();

			break;
		case R.id.camera_reset1:
			// Any open no-sound popup is dismissed before a new one is built, so only one is ever
			// on screen.
			if (noReciveSoundPopWindow != null) {
				noReciveSoundPopWindow.dismiss();
			}
			showReciveFailPopwindow(hasSend);
			break;
		case R.id.tryAgainButton:
			Intent intent;
			// The screen to go back to depends on whether the device supports AP mode, and
			// isFailAgain tells it this is a repeat attempt.
			if (deviceInfo.isFgSupportApMode) {
				intent = new Intent(this, CameraResetActivity.class);
			} else {
				intent = new Intent(this, WIfiAddDeviceActivity.class);
			}
			if (mMultiCast != null) {
				mMultiCast.running = false;
			}
			intent.putExtra("isFailAgain", true);
			setResult(NO_ACTION_RESULT, intent);
			finish();
			break;
		case R.id.tv_failed_connect:
			mMultiCast.running = false;
			showFailedDialog();
			break;

		}
	}

	/**
	 * Stops every channel the same way the timeout does, but keeps the sending layout unless the
	 * timeout has already fired. isStart is left set.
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

			if (hasFinish) {
				sending_rel.setVisibility(View.GONE);
				control_add_status_rel.setVisibility(View.VISIBLE);
			}
			control_send_status_img.setImageResource(R.drawable.add_btn_click_send_play);
		}
	}

	/**
	 * bHasSend is captured when the popup is built. If a send was made, OK retries through
	 * startSendSoundWave with isTryAgain set; otherwise OK only restores the send prompt.
	 */
	private void showReciveFailPopwindow(final boolean bHasSend) {

		View view = LayoutInflater.from(FastConfigureNVRChildActivity.this).inflate(R.layout.no_recive_pop, null);
		noReciveSoundPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		Button sound_cancel = (Button) view.findViewById(R.id.sound_cancel);
		sound_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The send prompt text is restored when nothing was sent or the timeout fired.
				// After a timeout the flags are cleared, so the next start replays the audio and
				// schedules a timeout again.
				if (!bHasSend || hasFinish) {
					click_send_sound_wave.setText(R.string.DianJi);
					click_send_sound_wave2.setText(R.string.FaSongShengBo);
					click_send_sound_wave2.setVisibility(View.VISIBLE);
				}
				if (hasFinish) {
					isStart = false;
					isSending = false;
					hasPause = false;
					hasFinish = false;
					isMatchSuccess=false;
					
				}
				noReciveSoundPopWindow.dismiss();
			}
		});

		Button retry_configuration = (Button) view.findViewById(R.id.sound_ok);

		if (bHasSend) {
			retry_configuration.setText(R.string.ZhongShi);
		} else {
			retry_configuration.setText(R.string.QueDing);
		}

		retry_configuration.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bHasSend) {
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

			@Override
			public void onClick(View v) {
				if (!bHasSend || hasFinish) {
					click_send_sound_wave.setText(R.string.DianJi);
					click_send_sound_wave2.setText(R.string.FaSongShengBo);
					click_send_sound_wave2.setVisibility(View.VISIBLE);
				}
				if (hasFinish) {
					isStart = false;
					isSending = false;
					hasPause = false;
					hasFinish = false;
					isMatchSuccess=false;
				}
				noReciveSoundPopWindow.dismiss();
			}
		});
		noReciveSoundPopWindow.showAtLocation(root_rel, Gravity.CENTER, 0, 0);

	}

	/**
	 * Joins the access point named myapxxx, then searches the LAN in a background thread with a
	 * 3000 ms timeout per search. A device matches when "MyAP" followed by its UID contains
	 * myapxxx; for example UID ABC matches MyAPABC. Only empty searches count toward the limit of
	 * 20. Non-empty results without a match loop again uncounted, so the loop then ends only when
	 * mRunning clears.
	 */
	private void connectToMyAp(final String myapxxx) {
		wifiAdmin.addAndEnableNetwork(wifiAdmin.createWifiInfo(myapxxx));
		new Thread() {
			@Override
			public void run() {
				String uid = null;
				Log.i("wifi", "搜索UID");
				mRunning = true;
				int retry = 0;
				boolean found = false;
				// 局域网搜索，最多失败20次
				while (mRunning && retry < 20) {
					st_LanSearchInfo[] infos = UBICAPIs.IOTC_Lan_Search(new int[1], 3000);
					if (infos != null && infos.length > 0) {
						Log.i("wifi", "IOTC_Lan_Search is NOT null");
						for (st_LanSearchInfo info : infos) {
							if (("MyAP" + new String(info.UID)).indexOf(myapxxx) != -1) {
								uid = new String(info.UID);
								Log.i("wifi", "IOTC_Lan_Search is " + uid);
								found = true;
								break;
							}
						}
						if (found) {
							break;
						}
						continue;
					}
					Log.i("wifi", "IOTC_Lan_Search is  null");
					retry++;
				}
				if (uid != null) {
					Log.i("wifi", "开始连接设备。。。" + uid);
					// An existing myCamera is kept, and a new one with UID and admin credentials
					// is made only when none exists.
					if (myCamera != null) {
						Log.i("wifi", "开始连接设备。。。1:" + uid);
					} else {
						Log.i("wifi", "开始连接设备。。。2:" + uid);
						myCamera = new MyCamera("", uid, "admin", "admin");
					}
					mHandler.sendEmptyMessage(UPDATE_ADDDEVICE_PROGRESS);
					Log.i("wifi", "IOTYPE_USER_IPCAM_LISTWIFIAP_RESP....start..." + System.currentTimeMillis());
				}
			}
		}.start();
	}

	/**
	 * Any security_mode other than SECURITY_NONE, including the default -1 when the extra is
	 * missing, uses the WPA cipher type.
	 */
	private void connectWifi() {
		if (security_mode != SECURITY_NONE) {
			wifiAdmin.connect(mSsid, key, WifiAdmin.WifiCipherType.WIFICIPHER_WPA);
		} else {
			wifiAdmin.connect(mSsid, key, WifiAdmin.WifiCipherType.WIFICIPHER_NOPASS);
		}
	}

	/**
	 * Any cancel of either dialog finishes the activity. Picking an SSID opens a password dialog
	 * with that name as its hint, and OK dismisses it whether or not a password was typed.
	 */
	private void showListDialog(final String[] provinces, final AVIOCTRLDEFs.SWifiAp[] foundedAp) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择WIFI");
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		builder.setItems(provinces, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, final int which) {
				if (foundedAp != null) {
					mHandler.sendEmptyMessage(UPDATE_ADDDEVICE_PROGRESS);
					final AlertDialog wifiselectDlg = new AlertDialog.Builder(new ContextThemeWrapper(
							FastConfigureNVRChildActivity.this, R.style.HoloAlertDialog)).create();
					wifiselectDlg.setCanceledOnTouchOutside(false);
					wifiselectDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
					wifiselectDlg.setTitle(R.string.SheZhiWIFIMM);
					wifiselectDlg.setIcon(android.R.drawable.ic_menu_more);
					View view = wifiselectDlg.getLayoutInflater().inflate(R.layout.wifi_security_code, null);
					wifiselectDlg.setView(view);
					final EditText pwdEdit = (EditText) view.findViewById(R.id.edtNewPassword);
					pwdEdit.setHint(provinces[which]);
					Button btnOK = (Button) view.findViewById(R.id.btnOK);
					Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
					btnOK.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String pwd = pwdEdit.getText().toString();
							Log.i("wifi", "ssid:" + provinces[which]);
							Log.i("wifi", "pwd length:" + pwd.length());
							mHandler.sendEmptyMessage(UPDATE_ADDDEVICE_PROGRESS);
							if (pwd.length() != 0) {
								wifiselectDlg.dismiss();
							} else {
								wifiselectDlg.dismiss();
							}
						}
					});
					btnCancel.setOnClickListener(new View.OnClickListener() {

						@Override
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
	 * Starts the NVR's AP connection listener for this device's UID when run.
	 */
	Runnable startConnectionDevice = new Runnable() {

		@Override
		public void run() {

			CPPPPChannelManagement.getInstance().startApConnectionListener(deviceInfo.UID);
		}
	};

	/**
	 * Run flag shared by the multicast thread, the LAN search thread, mThread and the delayed
	 * voice playback, which all check it before doing more work.
	 */
	boolean mRunning = false;
	/**
	 * Taken from MyVoicePlayer in connectionDevice and stopped on every stop path.
	 */
	private VoicePlayer player;
	private ExecutorService pool;
	/**
	 * 超时仍未连接上时提醒用户
	 */
	private Runnable myrunable = new Runnable() {

		@Override
		public void run() {
			// Marks the attempt finished, returns the layout to idle and shows the no-sound popup,
			// then stops every channel and the NVR listener. connectionDevice posts it after
			// 4*60*1000*10 ms, which is 2,400,000 ms or 40 minutes, and nvrHandler case 104 posts
			// it at once.
			isTryAgain = false;
			hasFinish = true;
			hasPause = false;
			isSending = false;
			sending_rel.setVisibility(View.GONE);
			control_add_status_rel.setVisibility(View.VISIBLE);
			control_send_status_img.setImageResource(R.drawable.add_btn_click_send_play);
			if (noReciveSoundPopWindow != null) {
				noReciveSoundPopWindow.dismiss();

			}

			showReciveFailPopwindow(hasSend);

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
			mIvFrameAnim.stop();
			CPPPPChannelManagement.getInstance().stopApConnectionListener(deviceInfo.UID);
		}
	};

	/**
	 * Read by timeHandler: 4 * 60 is 240 seconds, which it shows as 04:00.
	 */
	int timeLength2 = 4 * 60;
	String timeLength = "04:00";

	private String softapssid = "";

	/**
	 * Shows the failure toast and returns GET_MESSAGE_ERROR without a device UID.
	 */
	private void returnMain2() {
		showToast(R.string.TianJiaShiBai);
		Intent returnIntent = new Intent();
		setResult(GET_MESSAGE_ERROR, returnIntent);
		finish();
	}

	@SuppressLint("HandlerLeak")
	private void showFailedDialog() {
		// Confirming the failure dialog closes this screen; choosing an item does nothing.
		new AddDeviceFailedDialog(this, new DialogCallback() {
			@Override
			public void onSure() {
				finish();
			}

			@Override
			public void onSelected(int position) {

			}
		}).show();
	}

	@SuppressLint("HandlerLeak")
	private void connectionDevice() {
		// The limit mixes counts: key characters plus SSID bytes must stay below 120. Example: a
		// 100-byte SSID with a 20-character key gives 120 and is refused before any broadcast
		// starts. The same limit keeps getSendData within its 128-character buffer.
		if ((key.length() + mSsid.getBytes().length) >= 120) {
			getHelper().showMessage(R.string.wifiMingChengHMMZZDBXXY120GZF);
			return;
		}
		WiFiDirectConfig.StartnetConfig("", mSsid, key, 50000);
		// The start branch runs when mDone is false. After a start mDone is true, so a second call
		// without a reset takes the stop branch below.
		if (!mDone) {
			if (alarmAudio != null) {
				alarmAudio.stop();
				alarmAudio.release();
				alarmAudio = null;
			}
			// The prompt audio plays on the first start, after a timeout or on a retry, but not on
			// a resume, where isStart is already true.
			if (!isStart || hasFinish||isTryAgain) {
				if (UbiaApplication.isChinaSetting()) {
					alarmAudio = MediaPlayer.create(this, R.raw.connecting_ch2);
				} else {
					alarmAudio = MediaPlayer.create(this, R.raw.connecting);
				}
				alarmAudio.setLooping(false);

				alarmAudio.start();
			}

			int ip = WiFiDirectConfig.GetSocketSrcIPAddr();
			String.format("%c%c%c%02x%08x", 0x3D, mSsid.getBytes().length + 0x30,
					key.getBytes().length + 0x30,
					getCRC(mSsid, key),
					(int) ByteUtil.htonl(ip));

			mMultiCast.running = true;

			// Example: key abc becomes 03, then 08, then abc, then the eight hex digits of the
			// byte-swapped IP. The SSID string has the same layout with 00000000 in place of the
			// IP, because the format uses only its first four arguments.
			String mMultiCastkey = String.format("%02x%02x%s%08x", key.getBytes().length, 8, key, (int) ByteUtil.htonl(ip));
			String mMultiCastssid = String.format("%02x%02x%s%08x", mSsid.getBytes().length, 8, mSsid, 0, 0);
			// The music stream is set to half its maximum before the sound wave plays; see
			// autoSetAudioVolumn.
			autoSetAudioVolumn();
			mRunning = true;
			new Thread() {
				public void run() {
					// Holding object means a multicast thread from a later start waits until the
					// earlier one has left its loop.
					synchronized (object) {

						// Each cycle starts a multicast round, waits 2 s and then 5 s, clears
						// running and waits 7 s more, about 14 s plus the time start2 takes.
						// mRunning is checked between the steps, so a stop ends the loop at the
						// next check.
						while (mRunning) {
							mMultiCast.start2(mMultiCastssid, mMultiCastkey);
							if (!mRunning)
								break;
							try {
								sleep(2000);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							if (!mRunning)
								break;
							if (!mRunning)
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
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
						}

					}
				};
			}.start();
			// 开启声波
			player = MyVoicePlayer.getInstance();
			// Playback waits 2000 ms and is skipped if a stop came first. The 19 frequencies run
			// from 4000 Hz to 6700 Hz in 150 Hz steps, since 4000 + 18 * 150 is 6700. getSendData
			// sleeps 200 ms, and it runs on the main thread here.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mRunning) {
						int[] freqs = new int[19];
						for (int i = 0; i < freqs.length; i++) {
							freqs[i] = 4000 + i * 150;
						}
						player.setFreqs(freqs);
						player.play(DataEncoder.encodeString(getSendData(mSsid, key)), 300, 3000);
					}

				}
			}, 2000);

			// The timeout is scheduled under the same condition as the prompt audio, so a resumed
			// send has no timeout of its own.
			if (!isStart || hasFinish||isTryAgain) {
				handler.postDelayed(myrunable, 4 * 60 * 1000 * 10);
			}
			isTryAgain = false;
			hasPause = false;
			hasFinish = false;
			isStart = true;
			isSending = true;
			sending_rel.setVisibility(View.VISIBLE);
			control_add_status_rel.setVisibility(View.GONE);
			control_send_status_img.setImageResource(R.drawable.add_btn_click_send_stop);

			WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			mHelper = new UDPHelper(24240, wm);
			// Message 1 only cancels the timeout, and broadcasting goes on. Message 2 stops every
			// channel and continues through CONNECT_NVR_SUCCESS2 after one second.
			mHelper.setCallBack(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:// 取消配置
						handler.removeCallbacks(myrunable);
						break;

					case 2:// 配置成功
						handler.removeCallbacks(myrunable);
						msg.getData().getString("UID");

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

						handler.sendEmptyMessageDelayed(CONNECT_NVR_SUCCESS2, 1000);
						break;
					}
				}
			});
			mDone = true;
			mHelper.StartListen();
			// mThread only sleeps in steps of 32.2 s until mDone or mRunning clears. Every stop
			// path sets it to null, so each start builds a fresh thread before calling start.
			if (mThread == null) {
				mThread = new Thread() {
					@Override
					public void run() {
						while (mDone == true && mRunning) {
							try {
								sleep(32200);
							} catch (InterruptedException localInterruptedException) {
								localInterruptedException.printStackTrace();
							}
						}
					}
				};
			}
			mThread.start();

		} else {
			// Stop branch: the same teardown as quit and the timeout, including cancelling the
			// pending timeout.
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
	}

	/**
	 * Returns GET_MESSAGE_ERROR with the device UID in dev_uid. The success path
	 * CONNECT_NVR_SUCCESS2 and the failure case 105 both end here, so the result code alone
	 * doesn't tell them apart.
	 */
	private void returnMain() {
		Intent returnIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("dev_uid", deviceInfo.UID);
		returnIntent.putExtras(bundle);
		setResult(GET_MESSAGE_ERROR, returnIntent);
		finish();
	}

	/**
	 * Cancels the timeout and stops UDP listening, so mHelper must already exist. It builds
	 * intent33 for the login screen with the NVR UID, the admin password and the last reported
	 * child, switches to the success layout and posts CONNECT_NVR_SUCCESS after one second.
	 */
	public void jumpPage() {
		handler.removeCallbacks(myrunable);
		mDone = false;
		mThread = null;
		mHelper.StopListen();
		intent33 = new Intent();
		intent33.setClass(FastConfigureNVRChildActivity.this, AddDeivceLoginCameraActivity3.class);
		intent33.putExtra("cameraUid", deviceInfo.UID);
		intent33.putExtra("selectPWD", "admin");
		intent33.putExtra("isOne", true);
		Bundle bundle = new Bundle();
		bundle.putSerializable("deviceInfo", connectionChildDev);
		intent33.putExtras(bundle);
		rela_connecting_root.setVisibility(View.GONE);
		connect_success_root.setVisibility(View.VISIBLE);
		handler.sendEmptyMessageDelayed(CONNECT_NVR_SUCCESS, 1000);
	}



	private class ProgressHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// ADDDEVICE_FAILED opens the failure dialog; the other codes leave the screen
			// unchanged.
			case ADDDEVICE_FAILED:
				showFailedDialog();
				break;
			case UPDATE_ADDDEVICE_PROGRESS:
				if (Thread.currentThread().isInterrupted()) {
				} else {
				}
				break;
 
			default:
				break;
			}
		}
	}

	/** 连接摄像头失败，弹出提示 */
	private void showConnectionTimeOutTipDialog() {
		// isFailAgain, read from the intent in onCreate, chooses which pair of failure messages is
		// shown.
		connect_fail_root.setVisibility(View.VISIBLE);
		if (isFailAgain) {
			ipc_connect_fail_msg1.setText(getString(R.string.DangQianwifiWLKNBWDQJCLYQS));
			ipc_connect_fail_msg2.setText(getString(R.string.FouZuoLeTeShuSheZYKFHCSYXLJ));
		} else {
			ipc_connect_fail_msg1.setText(getString(R.string.DangQianwifiWLKNBWD));//当前wifi网络可能不稳定
			ipc_connect_fail_msg2.setText(getString(R.string.QingDianJiZhongShiHuoSHTJ));
		}
		rela_connecting_root.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back opens the exit confirmation and returns true to consume the key; all other keys go
		// to the default handling.
		case KeyEvent.KEYCODE_BACK:
			showComfirmExsitDialog();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The same rule applies to back presses in dialogs that use this listener; other keys
			// return false so the dialog handles them.
			showComfirmExsitDialog();
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Lock for the multicast thread, created in onCreate.
	 */
	private Object object;

	/**
	 * XORs the SSID bytes and the key characters position by position, with 0 in place of the
	 * shorter input. Since XOR is associative, the result is the XOR of all of them. Example: SSID
	 * A (0x41) and key B (0x42) give 0x41 ^ 0x42 = 0x03.
	 */
	public int getCRC(String ssid, String key) {
		int crc = 0;
		int slen = ssid.getBytes().length;
		int plen = key.getBytes().length;
		int len = (slen > plen) ? slen : plen;
		for (int i = 0; i < len; i++) {
			int ss = (i < slen) ? ssid.getBytes()[i] & 0xff : 0;
			char cc = (i < plen) ? key.charAt(i) : 0;
			int sss = ss ^ crc;
			int ssss = sss ^ cc;
			crc = ssss;
		}
		return crc;
	}

	/**
	 * Sets the music stream to half of its maximum, truncated: a maximum of 15 gives 7. Flag 0
	 * changes the volume without showing the system volume UI.
	 */
	public void autoSetAudioVolumn() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int mAudioMaxVolumn = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (mAudioMaxVolumn * 0.5),
				0);

	}

	/**
	 * Lays out the SSID length as one character offset from '0', then the SSID, the key length the
	 * same way and the key, then appends eight hex digits of the byte-swapped source IP. Example:
	 * SSID home and key pw give 4home2pw followed by the IP digits. trim drops the zero padding,
	 * and the first character is never trimmed because it is at least '0'.
	 */
	private String getSendData(String ssid, String key) {
		int slen = ssid.getBytes().length;
		int plen = key.getBytes().length;
		char[] sendbuf = new char[128];
		int ipAddress = 0;
		boolean ready = false;
		// The loop sets ready on its first pass, so it sleeps once for 200 ms and reads the source
		// IP once.
		while (ready == false) {
			try {
				Thread.sleep(200);
			} catch (Exception ex) {
			}
			ready = true;
			ipAddress = WiFiDirectConfig.GetSocketSrcIPAddr();
		}

		for (int i = 0; i < 128; i++) {
			sendbuf[i] = (char) 0x00;
		}
		int ssidstart = 1;
		// The key starts one character after the SSID. The length characters use byte counts while
		// the offsets use character counts, so the two agree only when every SSID character is one
		// byte.
		int passstart = ssidstart + ssid.length() + 1;
		sendbuf[0] = (char) (slen + 0x30);
		char[] ssidArray = ssid.toCharArray();
		for (int i = 0; i < ssidArray.length; i++) {
			sendbuf[ssidstart + i] = ssidArray[i];
		}
		sendbuf[passstart - 1] = (char) (plen + 0x30);
		if (plen > 0) {
			char[] passArray = key.toCharArray();
			for (int i = 0; i < plen; i++) {
				sendbuf[passstart + i] = passArray[i];
			}
		}
		int a = (ipAddress >> 24) & 0xFF;
		int b = (ipAddress >> 16) & 0xFF;
		int c = (ipAddress >> 8) & 0xFF;
		int d = ipAddress & 0xFF;
		String ip = a + "." + b + "." + c + "." + d;
		String ss2;
		ss2 = String.format("%s%08x", new String(sendbuf).trim(), (int) ByteUtil.htonl(ipAddress));

		LogHelper.v("token ", "ssidkey length:" + ss2.length());
		return ss2;
	}

	/**
	 * 退出提示Dialog
	 */
	private void showComfirmExsitDialog() {
		// Confirming calls quit; cancelling just closes the dialog.
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getText(R.string.JingGao))
				.setMessage(getText(R.string.ZhengZaiLianJieSheBeiZSFFH))// 正在连接设备，确定是否放弃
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

	/**
	 * When a send is active, stops every broadcast channel and the timeout before finishing. The
	 * NVR listener is left for onDestroy to stop.
	 */
	public void quit() {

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
