/*
 * Adds a camera to a Wi-Fi network by sending the network's SSID and password to the device and
 * then watching several channels for it to report back. The "ENTERCONFIGWAY_CONFIG_STR" extra
 * picks the route: 243 listens for a WPS reply, 242 runs the AP helper with a connectivity
 * receiver, and any other value plays a sound wave while WiFiDirectConfig and DeviceDiscovery
 * multicast send the same details. Every route also listens on UDP, polls DeviceSerachHelper and
 * runs the LAN search. The first route that finds the device stops all the others and calls
 * addDeviceToLocalDB. The flags mRunning, mDone, hasSend, hasPause, hasFinish, isStart and
 * isTryAgain are shared by UI callbacks, handlers and worker threads, and they decide what starts,
 * stops or restarts.
 */
package com.velbevo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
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
import android.os.SystemClock;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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
import com.my.IOTC.UBICAPIs;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.LanSearchResult;
import com.tutk.IOTC.P4PSearchResult;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.st_LanSearchInfo;
import com.sylato.AddDeivceConfigureActivity;
import com.sylato.CameraResetActivity;
import com.sylato.IOTC.DialogCallback;
import com.sylato.IOTC.WiFiDirectConfig;
import com.sylato.MyCamera;
import com.sylato.UbiaApplication;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.manager.NotificationTagManager;
import com.sylato.util.APHelper;
import com.sylato.util.AddDeviceDrawableHelper;
import com.sylato.util.ByteUtil;
import com.sylato.util.DeviceSerachHelper;
import com.sylato.util.LogHelper;
import com.sylato.util.MyVoicePlayer;
import com.sylato.util.NetworkUtil;
import com.sylato.util.PassValueUtil;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.UDPHelper;
import com.sylato.util.UIFuntionUtil;
import com.sylato.util.WifiAdmin;
import com.sylato.widget.AddDeviceFailedDialog;
import com.sylato.yilianap.VelbeVoApResetActivity;
import com.sylato.yilianap.VelbeVoVoiceWaveActivity;
import com.wise.brasalix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;

@SuppressLint("HandlerLeak")
public class FastConfigureKeeperCameraActivity extends BaseActivity implements OnKeyListener, OnClickListener,
		IRegisterIOTCListener {

	/**
	 * Message codes for mHandler's MessageHandler. Calls elsewhere to mHandler.sendEmptyMessage(1)
	 * land on UPDATE_ADDDEVICE_PROGRESS.
	 */
	private final static int UPDATE_ADDDEVICE_PROGRESS = 1;
	private final static int ADDDEVICE_PROGRESS_MAX = 2;
	private final static int ADDDEVICE_FAILED = 3;
	/**
	 * Prompt sound started by connectionDevice; it is stopped and released before a new one is
	 * created and again in onDestroy.
	 */
	MediaPlayer alarmAudio;
	/**
	 * Written by the worker thread started for SEARCH and read on the main thread by LAN_SEARCH,
	 * which checks the same array again on every re-post.
	 */
	st_LanSearchInfo[] st_LanSearchInfoData = null;

	/**
	 * Codes for the field `handler`; case 999 there is the same value as CONNECT_NVR_SUCCESS,
	 * which goNext posts.
	 */
	private static final int GET_MESSAGE_SUCCESS = 1111;
	private static final int GET_MESSAGE_ERROR = 1112;
	private static final int CONNECT_NVR_SUCCESS = 999;
	/**
	 * Starts at -1, so the first tick of mProgressHandler shows 0. Ticks stop raising it at 99;
	 * only message 1 shows 100.
	 */
	private int mProgressCount = -1;

	private ImageView mIvFrame;
	private AnimationDrawable mIvFrameAnim;
	private ProgressBar mProgressBar;
	/**
	 * True once connectionDevice has started sending. A later call made while it is true takes the
	 * stop branch instead, so the method toggles; resetData and the timeout paths clear it so that
	 * a retry starts again.
	 */
	boolean mDone = false;
	/**
	 * Loop condition for the multicast thread and the addDeviceWithWLAN thread, and the condition
	 * for LAN_SEARCH to re-post itself. Setting it false makes those loops exit at their next
	 * check.
	 */
	boolean mRunning = false;
	/**
	 * Set by onPause after it stops the senders. onResume then restarts the sound-wave route, and
	 * connectionDevice skips the prompt sound and the 4-minute timeout for that restart.
	 */
	private boolean hasPause = false;
	private WifiAdmin wifiAdmin;
	private List<LanSearchResult> mList = new ArrayList<>();
	int mLocalIp;
	UDPHelper mHelper;
	private APHelper mAPHelper;
	String[] mStringBuffer;
	AVIOCTRLDEFs.SWifiAp[] mFoundedAp;
	// 连接WiFi所用参数
	private final static int SECURITY_NONE = 0;
	private final static int SECURITY_WEP = 1;
	private final static int SECURITY_PSK = 2;
	private final static int SECURITY_EAP = 3;

	/**
	 * Message codes for mHandler: SEARCH runs one LAN search on a worker thread, and LAN_SEARCH
	 * checks its results.
	 */
	private final int SEARCH = 0x999;
	private final int LAN_SEARCH = 0x988;

	private String softapssid = "";    // 软AP模式下SSID
	private String mSsid = "";
	private String key = "";
	private String ipString;
	// WiFi安全性
	private int security_mode;
	MyCamera myCamera;

	private String scanResult;    //扫描二维码的结果
	private boolean canAdd;

	private TextView camera_reset1;
	private ArrayList<AVIOCTRLDEFs.SWifiAp> mWifiList = null;
	String timeLength = "04:00";
	/**
	 * Seconds matching timeLength: 4 × 60 = 240, the same span as the myrunable timeout.
	 */
	int timeLength2 = 240;
	private DeviceDiscovery mMultiCast = new DeviceDiscovery();
	/**
	 * 120 × 1000 = 120000 ms, the delay before message 123 reports a failed configuration.
	 */
	private int delayTime = (120) * 1000; //120秒过后显示连接失败
	private TextView tv_time;

	private ProgressBar connecting_img;
	private TextView wifi_name_tv;
	private TextView wifi_pwd_tv;
	private View connect_btn_ll;
	private RelativeLayout connect_fail_root;
	private RelativeLayout connect_success_root;
	private TextView ipc_connect_fail_msg1;
	private TextView ipc_connect_fail_msg2;
	private Button tryAgainButton;
	private RelativeLayout connect_status_rel;
	/**
	 * Read from the intent; it chooses between two sets of messages in
	 * showConnectionTimeOutTipDialog.
	 */
	private boolean isShowFailMore;
	private AlertDialog mAlertDialog;
	private boolean hasFinish;
	/**
	 * Set after the first tap on the animation area so that more taps don't start a second send;
	 * cleared when the fail popup closes after a finished run.
	 */
	private boolean isStart = false;
	private RelativeLayout ll_layout_anim;
	private PopupWindow noReciveSoundPopWindow;

	/**
	 * Set by the retry button of the fail popup. resetData then cancels the pending timeout, and
	 * connectionDevice plays the prompt and re-posts the timeout; connectionDevice clears it
	 * afterwards.
	 */
	private boolean isTryAgain;
	private ImageView refIcon;
	private RelativeLayout rela_connecting_root;
	/**
	 * Marks that the sound-wave route was started. onPause, onDestroy and quit only stop the
	 * senders when it is set.
	 */
	private boolean hasSend;
	private boolean canSendBroadCast;
	/**
	 * Monitor for the multicast thread, so a thread started by a later connectionDevice call waits
	 * until the earlier one leaves its loop.
	 */
	private Object object;

	private GifImageView mGifImageView;
	private String content;
	private TextView wifi_config_tips;
	private TextView wifi_config_tips2;
	private TextView click_send_sound_wave;
	private TextView click_send_sound_wave2;
	private View wlan_tv;
	private RelativeLayout none_heal_ll;
	private TextView connect_status_tv;
	private ImageView connect_status_img;
	private LinearLayout progress_ll;
	private TextView other_connect_tv;
	private int socket_src_ipaddr;
	private TextView connect_status_tv2;
	private TextView mTvProgress;

	/**
	 * Brings the send state back to idle before a new sound-wave run. It cancels the pending
	 * timeout only on a retry, clears mDone and mRunning so that connectionDevice will start
	 * rather than stop, and removes every queued progress message (0, 1 and 2).
	 */
	private void resetData() {
		if (isTryAgain) {
			handler.removeCallbacks(myrunable);
		}
		mDone = false;
		mRunning = false;
		mProgressHandler.removeMessages(0);
		mProgressHandler.removeMessages(1);
		mProgressHandler.removeMessages(2);

		// These progress views exist only in the keeper_camera_resetopenvoice layout, so they are
		// looked up again only when that layout is in use.
		if (!UIFuntionUtil.showKaanskySetUpDev()) {
			progress_value_tv = (TextView) findViewById(R.id.progress_value_tv);
			mProgressBar = (ProgressBar) findViewById(R.id.progress_configure_camera);
			progress_ll = (LinearLayout) findViewById(R.id.progress_ll);
		}
	}

	/**
	 * Starts a sound-wave run: it resets state, starts the frame animation and progress ticks when
	 * the keeper layout is used, then hands off to connectionDevice. It also registers a callback
	 * that replaces mWifiList with each AP list the manager reports.
	 */
	private void startSendSoundWave() {

		resetData();

		if (!UIFuntionUtil.showKaanskySetUpDev()) {
			click_send_sound_wave.setText(R.string.ZhengZaiFaSongShengBo);
			click_send_sound_wave2.setVisibility(View.GONE);
			// The cast needs the background set in onCreate to be an animation drawable;
			// mIvFrameAnim is later stopped by the timeout and by ADDDEVICE_PROGRESS_MAX.
			mIvFrameAnim = (AnimationDrawable) mIvFrame
					.getBackground();
			mIvFrameAnim.start();
			mProgressBar.setVisibility(View.VISIBLE);
			progress_ll.setVisibility(View.VISIBLE);

			// The first tick comes after 2400 ms and raises the count from -1 to 0; each tick then
			// schedules the next.
			mProgressHandler.sendEmptyMessageDelayed(0, 2400);
			mProgressCount = -1;
		}

		wifiAdmin = new WifiAdmin(this);
		mWifiList = new ArrayList<AVIOCTRLDEFs.SWifiAp>();
		connectionDevice();
		// A new callback is registered on every run; each call clears mWifiList before adding, so
		// the list holds only the latest report.
		WifiApManager.getInstance().registerCallback(new SWifiApCallback() {

			@Override
			public void getSWifiApCallback(List<AVIOCTRLDEFs.SWifiAp> lists) {
				mWifiList.clear();
				mWifiList.addAll(lists);
			}
		});
	}

	/**
	 * Payload strings built by connectionDevice and passed to DeviceDiscovery.start2 by the
	 * multicast thread.
	 */
	private String mMultiCastkey;
	private String mMultiCastssid;
	private PopupWindow mSwitchWifiPopWindow;
	private RelativeLayout root_rel;
	private PopupWindow mSystemPromptDialog;

	/**
	 * Route selector from the intent: 243 runs WPS listening, 242 runs AP mode, and any other
	 * value (including the -1 default) runs the sound-wave route.
	 */
	private int enterType = -1;
	private int addType;
	private boolean isNetConnect;
	private int ipAddress = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (UIFuntionUtil.showKaanskySetUpDev()) {
			setContentView(R.layout.velbevo_camera_connect_activity);
		} else {
			setContentView(R.layout.keeper_camera_resetopenvoice);
		}
		initTitle();

		// Each intent extra falls back to false, -1 or null when missing; key must be non-null
		// later because connectionDevice calls key.length().
		isShowFailMore = getIntent().getBooleanExtra("isShowFailMore", false);

		softapssid = (String) PassValueUtil.getValue("soft ap ssid");

		mSsid = getIntent().getStringExtra("SSID_STR");
		key = getIntent().getStringExtra("SSID_KEY_STR2");
		security_mode = getIntent().getIntExtra("SECURITY_MODE", -1);
		scanResult = getIntent().getStringExtra("SCANRESULT_STR");
		enterType = getIntent().getIntExtra("ENTERCONFIGWAY_CONFIG_STR", -1);  //进入界面的类型
		ipAddress = getIntent().getIntExtra("INT_IP_STR", -1);//设备搜索的IP
		ipString = getIntent().getStringExtra("STR_IP_STR");
		addType = getIntent().getIntExtra("ADDTYPE_CONFIG_STR", -1);

		mIvFrame = (ImageView) findViewById(R.id.iv_configure_anim);
		mIvFrame.setBackgroundResource(R.drawable.keeper_send_sound_wave);
		ll_layout_anim = (RelativeLayout) findViewById(R.id.ll_layout_anim);
		click_send_sound_wave = (TextView) findViewById(R.id.click_send_sound_wave);
		click_send_sound_wave2 = (TextView) findViewById(R.id.click_send_sound_wave2);
		ll_layout_anim.setOnClickListener(this);
		root_rel = (RelativeLayout) findViewById(R.id.root_rel);


		camera_reset1 = (TextView) findViewById(R.id.camera_reset1);
		camera_reset1.setOnClickListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_configure_camera);
		progress_ll = (LinearLayout) findViewById(R.id.progress_ll);
		connect_status_rel = (RelativeLayout) findViewById(R.id.connect_status_rel);
		connect_status_img = (ImageView) findViewById(R.id.connect_status_img);
		connect_status_tv = (TextView) findViewById(R.id.connect_status_tv);
		connecting_img = (ProgressBar) findViewById(R.id.connecting_img);
		none_heal_ll = (RelativeLayout) findViewById(R.id.none_heal_ll);
		wifi_config_tips = (TextView) findViewById(R.id.wifi_config_tips);
		wifi_config_tips2 = (TextView) findViewById(R.id.wifi_config_tips2);
		china_tv_ll = (LinearLayout) findViewById(R.id.china_tv_ll);
		english_tv_ll = (LinearLayout) findViewById(R.id.english_tv_ll);

		wifi_name_tv = (TextView) findViewById(R.id.wifi_name_tv);
		wifi_pwd_tv = (TextView) findViewById(R.id.wifi_pwd_tv);
		wifi_name_tv.setText("WLAN:" + mSsid);
		// An empty or null key shows the MeiYouMiMa text after the MiMa label; otherwise the key
		// is shown as typed.
		if (StringUtils.isEmpty(key)) {
			wifi_pwd_tv.setText(getString(R.string.MiMa) + getString(R.string.MeiYouMiMa));
		} else {
			wifi_pwd_tv.setText(getString(R.string.MiMa) + key);
		}

		String tips = getString(R.string.QingDiaoDaShouJiYinLBKJSB);
		SpannableStringBuilder spannableString = new SpannableStringBuilder(tips);
		// The same tip text goes into whichever language block is made visible.
		if (UbiaApplication.isChinaSetting()) {
			china_tv_ll.setVisibility(View.VISIBLE);
			english_tv_ll.setVisibility(View.GONE);
			wifi_config_tips.setText(spannableString);
		} else {
			china_tv_ll.setVisibility(View.GONE);
			english_tv_ll.setVisibility(View.VISIBLE);
			wifi_config_tips2.setText(spannableString);
		}

		// Created before any route can call connectionDevice, whose multicast thread synchronizes
		// on it.
		object = new Object();
		LogHelper.d("  配置连接 WI-FI    " + "mSsid: " + mSsid);
		// The searcher listens on port 24220 and reports to `handler`. SEARCH then starts the
		// first LAN search, whose results come back as LAN_SEARCH.
		mDeviceSerachHelper = new DeviceSerachHelper(24220);
		mDeviceSerachHelper.setCallBackAndStartListenSearch(handler);
		mHandler.sendEmptyMessage(SEARCH);
		// WPS route: it shows the spinner and status text, listens for the device's UDP reply and
		// starts the WLAN search, without playing any sound.
		if (enterType == 243) {

			if (UIFuntionUtil.showKaanskySetUpDev()) {
				wlan_tv = findViewById(R.id.wlan_tv);
				connect_btn_ll = findViewById(R.id.connect_btn_ll);
				connect_btn_ll.setVisibility(View.GONE);
			}
			connect_status_rel.setVisibility(View.VISIBLE);
			none_heal_ll.setVisibility(View.GONE);
			connect_status_rel.setVisibility(View.VISIBLE);
			connect_status_img.setVisibility(View.GONE);
			connecting_img.setVisibility(View.VISIBLE);

			connect_status_tv.setText(getString(R.string.SheBeiZhengZaiDuiJieLYQWIFI));
			((TextView) findViewById(R.id.title)).setText(R.string.LianJieWPS);

			wpsAddCamera();

			addDeviceWithWLAN();

		} else if (enterType == 242) {
			startAPConnect();
		} else {
			if (UIFuntionUtil.showKaanskySetUpDev()) {
				wlan_tv = findViewById(R.id.wlan_tv);
				connect_status_tv2 = (TextView) findViewById(R.id.connect_status_tv2);
				wifi_tv_ll = (LinearLayout) findViewById(R.id.wifi_tv_ll);
				wifi_tv_ll.setVisibility(View.VISIBLE);
				connect_status_tv2.setVisibility(View.GONE);
				connect_status_rel.setVisibility(View.VISIBLE);
				none_heal_ll.setVisibility(View.GONE);
				connect_status_rel.setVisibility(View.VISIBLE);
				connect_status_img.setVisibility(View.GONE);
				connecting_img.setVisibility(View.VISIBLE);
				connect_status_tv.setText(getString(R.string.ZhengZaiLianJieWIFIQSH));
				connect_btn_ll = findViewById(R.id.connect_btn_ll);
				connect_btn_ll.setVisibility(View.GONE);
				try_again_tv = (TextView) findViewById(R.id.try_again_tv);
				other_connect_tv = (TextView) findViewById(R.id.other_connect_tv);
				try_again_tv.setOnClickListener(this);
				other_connect_tv.setOnClickListener(this);
				hasSend = true;
				if (!isStart) {
					startSendSoundWave();
				}

				if (UIFuntionUtil.showKaanskySetUpDev()) {
					// A positive drawable id from the helper replaces the spinner with that GIF;
					// zero or less keeps the spinner.
					int add_btn_refresh_modify_password = AddDeviceDrawableHelper.getAdd_btn_refresh_modify_password();
					if (add_btn_refresh_modify_password > 0) {
						connecting_img.setVisibility(View.GONE);
						mGifImageView = (GifImageView) findViewById(R.id.loading_img_gif);
						mGifImageView.setVisibility(View.VISIBLE);
						mGifImageView.setImageResource(add_btn_refresh_modify_password);
					} else {
						connecting_img.setVisibility(View.VISIBLE);
					}
				}
			}
			addDeviceWithWLAN();
		}
	}

	private IntentFilter filter;
	/**
	 * Acts only after GET_MESSAGE_SUCCESS sets canReciveMessage. Once a connected network is
	 * reported, a different SSID shows the switch-Wi-Fi popup (reusing it if built), and a
	 * matching SSID posts 0x194, which equals 404 (1×256 + 9×16 + 4) and so restarts WPS listening
	 * in `handler`.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("android.net.conn.CONNECTIVITY_CHANGE") && canReciveMessage) {
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				WifiAdmin admin = new WifiAdmin(FastConfigureKeeperCameraActivity.this);

				NetworkInfo nets = (NetworkInfo) connectivityManager.getActiveNetworkInfo();
				// Only SSIDs longer than two characters are compared with mSsid.
				if (admin != null && admin.getSSID().length() > 2) {

					String ssid = admin.getSSID();

					if (nets != null && nets.isConnected()) {
						isNetConnect = true;
						if (!ssid.equals(mSsid)) {
							if (mSwitchWifiPopWindow != null) {
								mSwitchWifiPopWindow.showAtLocation(root_rel, Gravity.CENTER, 0, 0);
							} else {
								showSwitchWifiPopWindow();
							}
						} else {
							handler.sendEmptyMessage(0x194);
						}
					}
				}
			}
		}
	};

	/**
	 * AP route: it registers the connectivity receiver (onDestroy unregisters it when enterType is
	 * 242) and gives APHelper the target network, the device IP and `handler` for its replies.
	 * With showKaanskySetUpDev() it also schedules the 120-second failure message 123.
	 */
	public void startAPConnect() {
		connect_status_rel.setVisibility(View.VISIBLE);
		none_heal_ll.setVisibility(View.GONE);
		connect_status_rel.setVisibility(View.VISIBLE);
		connect_status_img.setVisibility(View.GONE);
		connecting_img.setVisibility(View.VISIBLE);
		connect_status_tv2 = (TextView) findViewById(R.id.connect_status_tv2);
		connect_status_tv.setText(getString(R.string.SheBeiZhengZaiDuiJieLYQWIFI));
		filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		wifiAdmin = new WifiAdmin(this);
		registerReceiver(mReceiver, filter);

		mAPHelper = new APHelper(this);
		mAPHelper.account = mSsid;
		mAPHelper.password = key;
		mAPHelper.ipString = ipString;
		mAPHelper.ipAddress = ipAddress;
		mAPHelper.setmHandler(handler);
		mAPHelper.startWork();

		if (UIFuntionUtil.showKaanskySetUpDev()) {
			wlan_tv = findViewById(R.id.wlan_tv);
			connect_btn_ll = findViewById(R.id.connect_btn_ll);
			connect_btn_ll.setVisibility(View.GONE);
			try_again_tv = (TextView) findViewById(R.id.try_again_tv);
			other_connect_tv = (TextView) findViewById(R.id.other_connect_tv);
			try_again_tv.setOnClickListener(this);
			other_connect_tv.setOnClickListener(this);
			connect_status_tv.setText("");

			mHandler.sendEmptyMessageDelayed(123, delayTime);
		}

		if (UIFuntionUtil.showKaanskySetUpDev()) {
			int add_btn_refresh_modify_password = AddDeviceDrawableHelper.getAdd_btn_refresh_modify_password();
			if (add_btn_refresh_modify_password > 0) {
				connecting_img.setVisibility(View.GONE);
				mGifImageView = (GifImageView) findViewById(R.id.loading_img_gif);
				mGifImageView.setVisibility(View.VISIBLE);
				mGifImageView.setImageResource(add_btn_refresh_modify_password);
			} else {
				connecting_img.setVisibility(View.VISIBLE);
			}

		}

		addDeviceWithWLAN();
	}

	/**
	 * Builds the popup once and keeps it in mSwitchWifiPopWindow so the receiver can show it
	 * again. OK opens the system Wi-Fi settings, and both other controls only dismiss it.
	 */
	public void showSwitchWifiPopWindow() {
		View layout = LayoutInflater.from(this).inflate(R.layout.pop_no_device,
				null);
		mSwitchWifiPopWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		TextView indicate_tv1 = (TextView) layout.findViewById(R.id.indicate_tv1);
		TextView indicate_tv2 = (TextView) layout.findViewById(R.id.indicate_tv2);
		TextView add_ok = (TextView) layout.findViewById(R.id.add_ok);
		TextView add_cancel = (TextView) layout.findViewById(R.id.add_cancel);

		RelativeLayout select_rel = (RelativeLayout) layout.findViewById(R.id.indicate_rel);
		select_rel.setVisibility(View.GONE);

		indicate_tv1.setText(R.string.DangQianShouJiSuoLianWiFiYSBWiFiBYZQDJQDQHSJWiFi);
		add_ok.setText(R.string.QueDing);
		indicate_tv2.setText(getString(R.string.DangQianWiFiYSBSLWiFiBYZQQHD) + "   " + mSsid);
		add_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSwitchWifiPopWindow.dismiss();
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});

		add_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSwitchWifiPopWindow.dismiss();
			}
		});
		ImageView dismess_outside = (ImageView) layout.findViewById(R.id.dismess_outside);
		dismess_outside.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSwitchWifiPopWindow.dismiss();
			}
		});
		mSwitchWifiPopWindow.showAtLocation(root_rel, Gravity.CENTER, 0, 0);
	}

	/**
	 * Checks the UID against MainCameraFragment.DeviceList without regard to case. A known UID
	 * leads to the replace prompt and a new UID goes straight to goNext; the return value is false
	 * on every path.
	 */
	private boolean addDeviceToLocalDB(String uuid) {
		boolean result = false;
		Log.i("mycamera", "camera:" + MainCameraFragment.DeviceList.size());
		for (DeviceInfo info : MainCameraFragment.DeviceList) {
			if (uuid.equalsIgnoreCase(info.UID)) {
				result = true;
				break;
			}
		}
		if (result) {
			// While the prompt is already showing, it is shown again instead of building a second
			// popup.
			if (mSystemPromptDialog != null && mSystemPromptDialog.isShowing()) {
				mSystemPromptDialog.showAtLocation((View) findViewById(R.id.root_rel),
						Gravity.CENTER, 0, 0);
			} else {

				showAlreadyAddDialog(uuid);
			}
		} else {
			goNext(uuid);
		}
		return false;
	}

	/**
	 * The yes control deletes the existing device and continues via delDevice; the no control
	 * returns result 1114 and finishes, which the caller's onActivityResult passes on.
	 */
	public void showAlreadyAddDialog(final String uid) {
		View layout = getLayoutInflater().inflate(
				R.layout.dialog_system_private, null);
		mSystemPromptDialog = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		TextView title_tv = (TextView) layout.findViewById(R.id.priavte_set_tv);
		FrameLayout yes_tv_fl = (FrameLayout) layout.findViewById(R.id.yes_tv_fl);
		FrameLayout no_tv_fl = (FrameLayout) layout.findViewById(R.id.no_tv_fl);
		TextView content_tv = (TextView) layout.findViewById(R.id.content_tv);

		RelativeLayout control_rel = (RelativeLayout) layout
				.findViewById(R.id.control_rel);
		TextView private_important_tv = (TextView) layout
				.findViewById(R.id.private_important_tv);
		private_important_tv.setText(R.string.TiShi);
		content_tv.setText(R.string.SheBeiYiCunZaiShiFZXPZ);

		title_tv.setVisibility(View.GONE);
		control_rel.setVisibility(View.VISIBLE);

		yes_tv_fl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				delDevice(uid);
				mSystemPromptDialog.dismiss();
			}
		});
		no_tv_fl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				setResult(1114, intent);
				finish();
			}
		});

		mSystemPromptDialog.showAtLocation((View) findViewById(R.id.root_rel), Gravity.CENTER, 0, 0);
	}

	/**
	 * Looks up the device by the upper-cased UID, tears down its channels, snapshot files,
	 * notification tag and database rows, then continues to goNext whether or not a device was
	 * found.
	 */
	public void delDevice(String uid) {
		DeviceInfo deviceInfo = null;
		deviceInfo = MainCameraFragment.getexistDevice(uid.toUpperCase());
		if (deviceInfo != null) {
			MainCameraFragment.DeviceList.remove(deviceInfo);
			MainCameraFragment.DeviceList_SearchHistory.remove(deviceInfo);

			CPPPPIPCChannelManagement.getInstance().StopPPPP(deviceInfo.UID);
			CPPPPChannelManagement.getInstance().StopPPPP(deviceInfo.UID);
			CPPPPIPCChannelManagement.getInstance().removeCameraItem(deviceInfo.UID);
			CPPPPChannelManagement.getInstance().removeCameraItem(deviceInfo.UID);
			// 数据库删除
			DatabaseManager databaseManager = new DatabaseManager(this);
			SQLiteDatabase db = databaseManager.getReadableDatabase();
			// The "_id LIMIT 4" order clause visits at most the first four snapshot rows by _id;
			// column 2 of each row is file_path.
			Cursor cur = db.query("snapshot",
					new String[]{"_id", "dev_uid", "file_path", "time"},
					"dev_uid = ?", new String[]{deviceInfo.UID}, null, null,
					"_id LIMIT 4");
			while (cur.moveToNext()) {
				File file = new File(cur.getString(2));
				if (file.exists()) {
					file.delete();
				}
			}
			//移除自定义的tag
			NotificationTagManager.getInstance().removeTag(deviceInfo.UID);
			databaseManager.removeSnapshotByUID(deviceInfo.UID);
			databaseManager.removeDeviceByUID(deviceInfo.UID);
			MainCameraFragment.getInstance().removeDeviceByUID(deviceInfo.UID);
			CPPPPIPCChannelManagement.getInstance().removeCameraItem(deviceInfo.UID);
			cur.close();
			db.close();
		}
		goNext(uid);
	}

	public void goNext(String message) {
		// Builds the next-screen intent but doesn't start it; `handler` case 999, posted one
		// second later, stops the search channels and then launches intent33. The target class
		// follows showKaanskySetUpDev(), and message is passed on as the UID.
		intent33 = new Intent();
		if (UIFuntionUtil.showKaanskySetUpDev()) {
			intent33.setClass(FastConfigureKeeperCameraActivity.this, ConfigAndShowAddDeviceInfoActivity.class);
		} else {
			intent33.setClass(FastConfigureKeeperCameraActivity.this, ConfigAddDeviceInfoActivity.class);
		}
		intent33.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterType);
		intent33.putExtra("SCANRESULT_STR", message);
		intent33.putExtra("selectPWD", "admin");
		intent33.putExtra("isOne", true);
		intent33.putExtra("ADDTYPE_CONFIG_STR", addType);

		handler.sendEmptyMessageDelayed(CONNECT_NVR_SUCCESS, 1000);
	}

	Handler mHandler = new MessageHandler();

	/**
	 * Starts a UDP listener on port 24240 that reports to an inline handler. Message 1 shows the
	 * failure state and cancels both timeouts; message 2 carries the device UID under "UID", shows
	 * success, stops every sender and listener, and passes the UID to addDeviceToLocalDB.
	 */
	public void wpsAddCamera() {
		WifiManager wifiManager = (WifiManager) getSystemService("wifi");
		mHelper = new UDPHelper(24240, wifiManager);
		mRunning = true;
		mHelper.setCallBack(new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						mHandler.removeMessages(123);
						handler.removeCallbacks(myrunable);
						connect_status_rel.setVisibility(View.VISIBLE);
						connect_status_img.setVisibility(View.VISIBLE);
						connecting_img.setVisibility(View.GONE);

						if (UIFuntionUtil.showKaanskySetUpDev()) {
							connect_status_tv.setText(getString(R.string.WIFIPeiZhiSB));
							connect_status_img.setImageResource(AddDeviceDrawableHelper.getFastDeviceAddWithOfflineDrawable());
							connect_btn_ll.setVisibility(View.GONE);

							// Outside the WPS route the loading GIF may be visible, so it is
							// hidden once a result arrives.
							if (enterType != 243) {
								if (UIFuntionUtil.showKaanskySetUpDev()) {
									if (mGifImageView != null) {
										mGifImageView.setVisibility(View.GONE);
									}
								}
							}
						} else {
							connect_status_tv.setText(getString(R.string.LianJieShiBaiQingShuaXZS));
							connect_status_img.setImageResource(R.drawable.add_btn_connection_failed);
						}

						break;
					case 2:
						//wps config setwifi success
						mHandler.removeMessages(123);
						connect_status_rel.setVisibility(View.VISIBLE);
						connect_status_img.setVisibility(View.VISIBLE);
						connecting_img.setVisibility(View.GONE);
						connect_status_tv.setText(getString(R.string.SheZhiWiFiCG));

						if (UIFuntionUtil.showKaanskySetUpDev()) {
							connect_btn_ll.setVisibility(View.GONE);
							connect_status_img.setImageResource(AddDeviceDrawableHelper.getAp_connectted());
							if (enterType != 243) {
								if (UIFuntionUtil.showKaanskySetUpDev()) {
									if (mGifImageView != null) {
										mGifImageView.setVisibility(View.GONE);
									}
								}
							}
						} else {
							connect_status_img.setImageResource(R.drawable.add_btn_connect_successfully);
						}

						Bundle bundle = msg.getData();
						String uuid = bundle.getString("UID");
						mDone = false;
						mRunning = false;
						WiFiDirectConfig.StopConfig();
						if (mHelper != null) {
							mHelper.StopListen();
						}
						if (mAPHelper != null) {
							mAPHelper.stopListen();
						}
						if (player != null) {
							player.stop();
						}
						if (mMultiCast != null) {
							mMultiCast.running = false;
						}
						mHandler.removeMessages(LAN_SEARCH);
						LogHelper.d("wps  接收网络反馈数据， 添加设备成功！");
						addDeviceToLocalDB(uuid);
						break;
					default:
						break;
				}
			}
		});
		LogHelper.d("mHelper StartListen！");
		mHelper.StartListen();
	}

	private LinearLayout wifi_tv_ll;

	private TextView try_again_tv;
	private VoicePlayer player;
	/**
	 * Four-minute timeout for the keeper layout, posted by connectionDevice. It shows the fail
	 * popup (retry allowed only if the user had tapped to start), stops every sender and listener,
	 * and sets hasFinish so onResume doesn't restart and the popup can reset isStart.
	 */
	private Runnable myrunable = new Runnable() {
		public void run() {
			hasFinish = true;
			hasPause = false;
			showReciveFailPopwindow(isStart);
			mDone = false;
			mRunning = false;
			WiFiDirectConfig.StopConfig();
			if (mHelper != null) {
				mHelper.StopListen();
			}

			if (player != null) {
				player.stop();
			}
			if (mDeviceSerachHelper != null) {
				mDeviceSerachHelper.StopListen();
			}
			mHandler.removeMessages(LAN_SEARCH);

			if (mMultiCast != null) {
				mMultiCast.running = false;
			}

			mIvFrameAnim.stop();
		}
	};

	/**
	 * Puts the status views back to the connecting state and shows the GIF in place of the spinner
	 * when one was loaded, then starts a new sound-wave run.
	 */
	public void reStartVoiceWaveConfig() {
		connect_status_rel.setVisibility(View.VISIBLE);
		none_heal_ll.setVisibility(View.GONE);
		connect_status_rel.setVisibility(View.VISIBLE);
		connect_status_img.setVisibility(View.GONE);
		connecting_img.setVisibility(View.VISIBLE);
		connect_status_tv.setText(getString(R.string.ZhengZaiLianJieWIFIQSH));

		connect_btn_ll = findViewById(R.id.connect_btn_ll);
		connect_btn_ll.setVisibility(View.GONE);

		if (enterType != 243) {
			if (UIFuntionUtil.showKaanskySetUpDev()) {
				if (mGifImageView != null) {
					mGifImageView.setVisibility(View.VISIBLE);
					connecting_img.setVisibility(View.GONE);
				}
			}
		}
		startSendSoundWave();
	}

	DeviceSerachHelper mDeviceSerachHelper;
	private Intent intent33;
	private boolean canReciveMessage;
	private LinearLayout china_tv_ll;
	private LinearLayout english_tv_ll;

	/**
	 * Main-thread handler for progress, failure, timeout and LAN-search messages.
	 */
	private class MessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_ADDDEVICE_PROGRESS:
					if (!Thread.currentThread().isInterrupted()) {
					}
					break;
				case ADDDEVICE_PROGRESS_MAX:
					// Ends the frame animation and removes any queued progressRnnable.
					mIvFrameAnim.stop();
					mHandler.removeCallbacks(progressRnnable);
					break;
				case ADDDEVICE_FAILED:
					mMultiCast.running = false;
					showFailedDialog();
					break;
				// Failure timeout after delayTime. It is scheduled only when showKaanskySetUpDev()
				// is true, the case in which connect_btn_ll was looked up. The AP route only stops
				// APHelper; other routes stop every sender and mark the run finished.
				case 123:
					mHandler.removeMessages(123);
					TextView mTitle = ((TextView) findViewById(R.id.title));
					mTitle.setText(R.string.WIFIPeiZhiSB);

					if (enterType == 242) {
						mAPHelper.stopListen();
						connect_status_tv2.setVisibility(View.GONE);
					} else {
						hasFinish = true;
						hasPause = false;
						mDone = false;
						mRunning = false;
						WiFiDirectConfig.StopConfig();
						if (mHelper != null) {
							mHelper.StopListen();
						}
						if (mDeviceSerachHelper != null) {
							mDeviceSerachHelper.StopListen();
						}
						if (player != null) {
							player.stop();
						}
						if (mMultiCast != null) {
							mMultiCast.running = false;
						}
						mHandler.removeMessages(LAN_SEARCH);
					}
					connect_status_rel.setVisibility(View.VISIBLE);
					connect_status_img.setVisibility(View.VISIBLE);   //连接失败
					connecting_img.setVisibility(View.GONE);

					connect_status_tv.setText(getString(R.string.WIFIPeiZhiSB));
					connect_status_img.setImageResource(AddDeviceDrawableHelper.getFastDeviceAddWithOfflineDrawable());
					connect_btn_ll.setVisibility(View.GONE);

					if (enterType != 243) {
						if (UIFuntionUtil.showKaanskySetUpDev()) {
							if (mGifImageView != null) {
								mGifImageView.setVisibility(View.GONE);
							}
						}
					}
					break;
				// The LAN search blocks for up to 3000 ms, so it runs on its own thread and then
				// posts LAN_SEARCH back to this handler.
				case SEARCH:
					new Thread() {
						public void run() {
							int timeout = 3000;
							int[] pnLanSearchNum = new int[32];

							st_LanSearchInfoData = UBICAPIs.IOTC_Lan_Search(pnLanSearchNum, timeout);
							LogHelper.e("", "===>>>>IOTC_Lan_Search2 ");

							mHandler.sendEmptyMessage(LAN_SEARCH);
						}
					}.start();
					break;
				case LAN_SEARCH:
					// A device counts as found when its trimmed UID occurs anywhere inside
					// scanResult, e.g. a scanned string that embeds the UID.
					if (st_LanSearchInfoData != null && st_LanSearchInfoData.length > 0) {
						for (int i = 0, size = st_LanSearchInfoData.length; i < size; i++) {
							st_LanSearchInfo st = st_LanSearchInfoData[i];
							P4PSearchResult result = new P4PSearchResult(new String(st.UID).trim(),
									new String(st.IP).trim(), st.port);
							LogHelper.e("", "===>>>>IOTC_Lan_Search2:UID=" + result.UID +
									"   scanResult:" + scanResult);
							if (scanResult != null && result != null && result.UID != null &&
									scanResult.contains(result.UID)) {
								//执行扫描操作成功了
								LogHelper.d("搜索网络添加设备成功！");
								mDone = false;
								mRunning = false;
								WiFiDirectConfig.StopConfig();
								if (mHelper != null) {
									mHelper.StopListen();
								}
								if (mDeviceSerachHelper != null) {
									mDeviceSerachHelper.StopListen();
								}

								if (player != null) {
									player.stop();
								}
								if (mMultiCast != null) {
									mMultiCast.running = false;
								}
								mHandler.removeMessages(LAN_SEARCH);

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										wlan_tv.setVisibility(View.VISIBLE);
										addDeviceToLocalDB(scanResult);
									}
								});
								// Returning here skips the re-post below, which ends the
								// LAN_SEARCH cycle.
								return;
							}
						}
					}

					// While a run is active, the searcher is asked to search again and the stored
					// LAN results are checked again every 3 s.
					if (mRunning) {
						//如果正在扫描，继续发送搜索命令
						mDeviceSerachHelper.Research();
						mHandler.sendEmptyMessageDelayed(LAN_SEARCH, 3000);
					}
					break;
			}
		}
	}

	/**
	 * Fail popup for the sound-wave route. canRetry switches the OK button between retry and
	 * confirm. Cancel and the outside area restore the tap-to-send labels when retry isn't offered
	 * or the run has finished, and clear isStart after a finished run.
	 */
	private void showReciveFailPopwindow(final boolean canRetry) {

		// Message 2 would hide the progress bar; it is removed so that the progress stays on
		// screen behind the popup.
		mProgressHandler.removeMessages(2);
		View _convertView = LayoutInflater.from(FastConfigureKeeperCameraActivity.this).inflate
				(R.layout.no_recive_pop, null);
		noReciveSoundPopWindow = new PopupWindow(_convertView, LayoutParams.MATCH_PARENT, LayoutParams
				.MATCH_PARENT);
		Button sound_cancel = (Button) _convertView.findViewById(R.id.sound_cancel);
		sound_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!canRetry || hasFinish) {
					click_send_sound_wave.setText(R.string.DianJi);
					click_send_sound_wave2.setText(R.string.FaSongShengBo);
					click_send_sound_wave2.setVisibility(View.VISIBLE);
				}

				if (hasFinish) {
					hasFinish = false;
					isStart = false;
				}

				noReciveSoundPopWindow.dismiss();
			}
		});

		Button sound_ok = (Button) _convertView.findViewById(R.id.sound_ok);
		if (canRetry) {
			sound_ok.setText(R.string.ZhongShi);
		} else {
			sound_ok.setText(R.string.QueDing);
		}
		sound_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A retry clears hasFinish and sets isTryAgain; resetData then clears mDone, so
				// connectionDevice starts sending again rather than taking its stop branch.
				if (canRetry) {
					isTryAgain = true;
					hasFinish = false;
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

		ImageView dismess_outside = (ImageView) _convertView.findViewById(R.id
				.dismess_outside);
		dismess_outside.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!canRetry || hasFinish) {
					click_send_sound_wave.setText(R.string.DianJi);
					click_send_sound_wave2.setText(R.string.FaSongShengBo);
					click_send_sound_wave2.setVisibility(View.VISIBLE);
				}

				if (hasFinish) {
					hasFinish = false;
					isStart = false;
				}

				noReciveSoundPopWindow.dismiss();
			}
		});
		noReciveSoundPopWindow.showAtLocation(root_rel, Gravity.CENTER, 0, 0);
	}

	private void connectToMyAp(String connectSSID) {
	}

	/**
	 * Builds a timeout dialog: reconnect resets the progress count and calls connectionDevice,
	 * close finishes the activity, and back presses go to onKey. Touches outside don't close it.
	 */
	private void createDialog() {
		mAlertDialog = new AlertDialog.Builder(this).create();
		View layout = mAlertDialog.getLayoutInflater()
				.inflate(R.layout.item_camera_setting_choose_ok_cancel, null);
		mAlertDialog.setView(layout);
		TextView setting_title_tv = (TextView) layout.findViewById(R.id.setting_title_tv);
		TextView name_change_ok = (TextView) layout.findViewById(R.id.name_change_ok);
		TextView name_change_cancel = (TextView) layout.findViewById(R.id.name_change_cancel);
		TextView options01_tv = (TextView) layout.findViewById(R.id.options01_tv);
		TextView options02_tv = (TextView) layout.findViewById(R.id.options02_tv);
		TextView options03_tv = (TextView) layout.findViewById(R.id.options03_tv);
		setting_title_tv.setText(getString(R.string.LianJieChaoShi));
		options01_tv.setText(getString(R.string.RuGuoMeiYouLianJieSQZXYXBZZX));
		options01_tv.setVisibility(View.VISIBLE);
		options02_tv.setText(getString(R.string.YongZhenCiZhongZhiANSXJJZXQDQSD1));
		options02_tv.setVisibility(View.VISIBLE);
		options03_tv.setText(getString(R.string.ZhongQiHouDianJiXFZXLJ2));
		options03_tv.setVisibility(View.VISIBLE);
		name_change_ok.setText(getString(R.string.ZhongXinLianJie));
		name_change_cancel.setText(getString(R.string.GuanBi));
		name_change_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mProgressCount = -1;
				connectionDevice();
				mAlertDialog.dismiss();
			}
		});
		name_change_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
				finish();
			}
		});
		mAlertDialog.setOnKeyListener(this);
		mAlertDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Shows the failure panel and stops multicast; isShowFailMore selects the longer pair of
	 * messages.
	 */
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				ret = true;
				showComfirmExsitDialog();
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
		}
		return ret;
	}

	@SuppressLint("HandlerLeak")
	private void showFailedDialog() {

		new AddDeviceFailedDialog(this, new DialogCallback() {
			@Override
			public void onSure() {
				FastConfigureKeeperCameraActivity.this.finish();
			}

			@Override
			public void onSelected(int position) {
			}

		}).show();
	}

	private void initTitle() {
		((ImageView) findViewById(R.id.back)).setImageResource(R.drawable.selector_back_img);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(this);
		progress_value_tv = (TextView) findViewById(R.id.progress_value_tv);
		((TextView) findViewById(R.id.title)).setText(R.string.SheBeiWI_FIPD);
	}

	private LinearLayout head_ll;

	@Override
	protected void onDestroy() {
		Log.i("wifi", "退出窗口1");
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
		if (hasSend) {
			mRunning = false;
			handler.removeCallbacks(myrunable);
			if (alarmAudio != null) {
				alarmAudio.stop();
				alarmAudio.release();
				alarmAudio = null;
			}

			mDone = false;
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
			if (mDeviceSerachHelper != null) {
				mDeviceSerachHelper.StopListen();
			}
			mHandler.removeMessages(LAN_SEARCH);

			handler.removeCallbacks(myrunable);
			mProgressHandler.removeMessages(0);
		}

		mRunning = false;
		if (mDeviceSerachHelper != null) {
			mDeviceSerachHelper.StopListen();
		}
		mHandler.removeMessages(LAN_SEARCH);
		mHandler.removeMessages(123);
		finish();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (hasSend) {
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
			if (mDeviceSerachHelper != null) {
				mDeviceSerachHelper.StopListen();
			}
			hasPause = true;
			mHandler.removeMessages(LAN_SEARCH);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasPause && !hasFinish) {
			if (enterType != 242 && enterType != 243) {
				mDone = false;
				connectionDevice();
			}
		}
		mHandler.sendEmptyMessage(LAN_SEARCH);

	}

	private void connectWifi() {
		// A non-empty key connects with WPA and an empty or null key connects as an open network;
		// security_mode isn't consulted.
		if (key != null && !key.isEmpty()) {
			wifiAdmin.connect(mSsid, key, WifiAdmin.WifiCipherType.WIFICIPHER_WPA);
		} else {
			wifiAdmin.connect(mSsid, key, WifiAdmin.WifiCipherType.WIFICIPHER_NOPASS);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.other_connect_tv:
				// Switches to the other setup method. From the AP route it opens the voice-wave
				// screen with route 240; otherwise it opens the AP reset screen with route 242.
				// Request 1113 lets a 1114 result close this screen too.
				if (enterType == 242) {
					Intent addIntent = new Intent(this,
							VelbeVoVoiceWaveActivity.class);
					addIntent.putExtra("hasAdd", true);
					addIntent.putExtra("ADDTYPE_CONFIG_STR", addType);
					addIntent.putExtra("ENTERCONFIGWAY_CONFIG_STR", 240);
					startActivityForResult(addIntent, 1113);
				} else {
					Intent intent = new Intent(this, VelbeVoApResetActivity.class);
					intent.putExtra("ADDTYPE_CONFIG_STR", addType);
					intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", 242);
					startActivityForResult(intent, 1113);
				}
				break;
			case R.id.ll_layout_anim:
				hasSend = true;
				// isStart keeps repeated taps from starting a second send.
				if (!isStart) {
					startSendSoundWave();
				}
				isStart = true;
				break;
			case R.id.tv_failed_connect:
				// 连接失败
				mMultiCast.running = false;
				showFailedDialog();
				break;
			case R.id.tryAgainButton:
				//重试
				Intent intent = new Intent(this, CameraResetActivity.class);
				intent.putExtra("isFailAgain", true);
				startActivity(intent);
				if (mMultiCast != null) {
					mMultiCast.running = false;
				}
				finish();
				break;
			case R.id.camera_reset1:
				showReciveFailPopwindow(isStart);
				break;
			case R.id.left_ll:  //取消
				showComfirmExsitDialog();
				break;
			case R.id.right_image2:  // 立即连接
				mProgressCount = -1;
				connectionDevice();
				break;
			case R.id.try_again_tv:   //重新连接
				// On the AP route a retry returns 1114 to the caller and closes; other routes
				// restart the sound-wave run in place.
				if (enterType == 242) {
					setResult(1114);
					finish();
				} else {
					((TextView) findViewById(R.id.title)).setText(R.string.SheBeiWI_FIPD);
					reStartVoiceWaveConfig();
				}
				break;
			default:
				break;
		}
	}

	@SuppressLint("HandlerLeak")
	private void connectionDevice() {

		// Rejects long credentials before anything starts: the SSID's byte count plus the key's
		// character count must be under 120, so a 30-byte SSID with a 90-character key (total 120)
		// only shows the error.
		if (mSsid.getBytes().length + key.length() >= 120) {
			getHelper().showMessage(R.string.wifiMingChengHMMZZDBXXY120GZF);
		} else {
			WiFiDirectConfig.StartnetConfig("", mSsid, key, 50000);

			if (!mDone) {
				if (alarmAudio != null) {
					alarmAudio.stop();
					alarmAudio.release();
					alarmAudio = null;
				}
				// The prompt sound plays on a fresh start, a retry or after a finished run, but
				// not when resuming after a pause.
				if (!hasPause || isTryAgain || hasFinish) {
					if (UbiaApplication.isChinaSetting()) {
						alarmAudio = MediaPlayer.create(this, R.raw.connecting_ch2);
					} else {
						alarmAudio = MediaPlayer.create(this, R.raw.connecting);
					}
					alarmAudio.setLooping(false);
					alarmAudio.start();
				}

				socket_src_ipaddr = WiFiDirectConfig.GetSocketSrcIPAddr();
				// For SSID "home" and key "12345678", this gives '=', '4', '8' ('0' + length), the
				// CRC as two hex digits, then the byte-swapped source IP as eight hex digits. A
				// length of 10 gives ':' because the value is simply added to '0'.
				content = String.format("%c%c%c%02x%08x", '=', mSsid.getBytes().length + '0', key.getBytes().length + '0', getCRC(mSsid, key), ByteUtil.htonl(socket_src_ipaddr));

				mMultiCast.running = true;

				// Key payload: two hex digits of the key's byte length, "08", the key, then the
				// byte-swapped source IP; key "12345678" starts with "080812345678".
				mMultiCastkey = String.format("%02x%02x%s%08x", key.getBytes().length, 0x8, key
						, ByteUtil.htonl(socket_src_ipaddr));
				// The format has four specifiers, so only the first 0 is used and the extra
				// argument is ignored; SSID "home" gives "0408home00000000".
				mMultiCastssid = String.format("%02x%02x%s%08x", mSsid.getBytes().length, 0x8
						, mSsid, 0, 0);

				// Sets music volume to half of its maximum, truncated, e.g. a maximum of 15 gives
				// 7.
				autoSetAudioVolumn();
				mRunning = true;

				// Each cycle calls start2, waits 2 s and then 5 s, sets the discovery's running
				// flag false, then waits 7 s, or about 14 s per cycle. It checks mRunning between
				// steps so that a stop takes effect within one sleep.
				new Thread() {
					@Override
					public void run() {
						synchronized (object) {
							while (mRunning) {
								if (mRunning) {
									mMultiCast.start2(mMultiCastssid, mMultiCastkey);
									LogHelper.e("smart", "StartSmartConnection 一键配置mMultiCastssid：" + mMultiCastssid);
									try {
										sleep(2000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}

								if (!mRunning) {
									break;
								}

								if (mRunning) {
									try {
										sleep(5000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}

								if (!mRunning) {
									break;
								}
								mMultiCast.running = false;
								if (!mRunning) {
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
				// Playback starts 2 s later and only if the run is still active. Its 19 tones run
				// from 4000 Hz upward in 150 Hz steps, so index 18 is 18 × 150 + 4000 = 6700 Hz.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mRunning) {
							int[] freqs = new int[19];
							for (int i = 0; i < freqs.length; i++) {
								freqs[i] = i * 150 + 4000;
							}
							player.setFreqs(freqs);
							String encodeData = DataEncoder.encodeString(getSendData(mSsid, key));
							player.play(encodeData, 300, 3000);
						}
					}
				}, 2000);

				// The keeper layout uses the 4-minute myrunable (not re-posted after a plain
				// pause); the other layout uses the 120-second message 123.
				if (!UIFuntionUtil.showKaanskySetUpDev()) {
					if (!hasPause || isTryAgain || hasFinish) {
						handler.postDelayed(myrunable, 4 * 60 * 1000);
					}
				} else {
					mHandler.sendEmptyMessageDelayed(123, delayTime);
				}
				isTryAgain = false;
				hasFinish = false;

				WifiManager wifiManager = (WifiManager) getSystemService("wifi");
				mHelper = new UDPHelper(24240, wifiManager);

				mHelper.setCallBack(new Handler() {
					public void handleMessage(Message msg) {

						switch (msg.what) {
							// Message 1 only cancels the timeout; message 2 is the success path
							// and falls through to the empty default.
							case 1:
								handler.removeCallbacks(myrunable);
								break;
							case 2:
								handler.removeCallbacks(myrunable);
								Bundle bundle = msg.getData();
								String uuid = bundle.getString("UID");
								mDone = false;
								if (mDeviceSerachHelper != null) {
									mDeviceSerachHelper.StopListen();
								}

								mRunning = false;
								WiFiDirectConfig.StopConfig();
								if (mHelper != null) {
									mHelper.StopListen();
								}
								if (player != null) {
									player.stop();
								}
								mHandler.removeMessages(LAN_SEARCH);

								if (mMultiCast != null) {
									mMultiCast.running = false;
								}

								LogHelper.d("接收网络反馈数据， 添加设备成功！");
								addDeviceToLocalDB(uuid);
							default:
								break;
						}
					}
				});

				// Marks the run as started, so the next call while it is still set takes the stop
				// branch below.
				mDone = true;
				LogHelper.d("mHelper StartListen！");
				mHelper.StartListen();

				hasPause = false;

			} else {
				mDone = false;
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
				if (mDeviceSerachHelper != null) {
					mDeviceSerachHelper.StopListen();
				}
				mHandler.removeMessages(LAN_SEARCH);

				handler.removeCallbacks(myrunable);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Passes a 1114 result from any screen started with request 1113 back up the chain, then
		// closes this one.
		if (requestCode == 1113 && resultCode == 1114) {
			setResult(1114, data);
			finish();
		}
	}

	/**
	 * Handler for the device searcher, APHelper, goNext and the connectivity receiver. It covers
	 * AP-route success and failure, the delayed launch of the next screen, WPS restart, the
	 * device's Wi-Fi list and the configured state.
	 */
	private Handler handler = new Handler() {
		byte[] receivedData = null;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GET_MESSAGE_ERROR:

					ToastUtils.show(FastConfigureKeeperCameraActivity.this, R.string.DangQianShouJiWiFiYDKHZMYLJSRDQDJQDZXLJRD, 0);
					setResult(1114);
					finish();

					break;
				case GET_MESSAGE_SUCCESS:
					// Arms the connectivity receiver and asks the phone to join mSsid; the
					// receiver then checks which network the phone landed on.
					canReciveMessage = true;

					connectWifi();

					break;
				case 999:

					// The sound-wave route also stops WiFiDirectConfig and fills the progress to
					// 100 while stopping its ticks; every route stops the remaining channels
					// before opening intent33.
					if (enterType != 242 && enterType != 243) {
						mRunning = false;
						WiFiDirectConfig.StopConfig();
						mProgressHandler.sendEmptyMessage(1);
						mProgressHandler.removeMessages(0);
					}
					if (mHelper != null) {
						mHelper.StopListen();
					}
					if (mDeviceSerachHelper != null) {
						mDeviceSerachHelper.StopListen();
					}
					if (player != null) {
						player.stop();
					}
					if (mMultiCast != null) {
						mMultiCast.running = false;
					}
					mHandler.removeMessages(LAN_SEARCH);
					startActivityForResult(intent33, 1113);
					break;
				case 404:
					if (mHelper != null)
						mHelper.StopListen();
					// The old listener is stopped first because wpsAddCamera binds a new one to
					// the same port 24240.
					wpsAddCamera();
					break;
				case 833:   //查找到设备  选择wifi框
					mHandler.sendEmptyMessage(1);
					receivedData = msg.getData().getByteArray("data");
					if (mWifiList == null) {
						mWifiList = new ArrayList<AVIOCTRLDEFs.SWifiAp>();
					}
					mWifiList.clear();
					// The reply starts with a little-endian record count followed by fixed-size
					// records: 32 SSID bytes, then mode, security, signal and status. The count is
					// clamped to the records present, e.g. a count of 5 with room for only two
					// records gives 2.
					int recLen = AVIOCTRLDEFs.SWifiAp.getTotalSize();
					int count = 0;//一共搜索到多少WIFI
					if (receivedData != null && receivedData.length >= 4) {
						count = Packet.byteArrayToInt_Little(receivedData, 0);
						int maxCount = (receivedData.length - 4) / recLen;
						count = Math.max(0, Math.min(count, maxCount));
					}
					byte[] ssid = new byte[32];
					for (int i = 0; i < count; i++) {
						System.arraycopy(receivedData, 4 + i * recLen, ssid, 0,
								32);
						byte mode = receivedData[4 + i * recLen + 32];
						byte security = receivedData[4 + i * recLen + 33];
						byte signal = receivedData[4 + i * recLen + 34];
						byte status = receivedData[4 + i * recLen + 35];
						mWifiList.add(new AVIOCTRLDEFs.SWifiAp(ssid, mode, security, signal, status));
					}

					// At most seven networks are offered; SSIDs that are blank after trimming are
					// skipped, and copyOf trims both arrays to the number actually kept.
					int size = 7;
					if (count < 7) {
						size = count;
					}
					AVIOCTRLDEFs.SWifiAp[] mArrayAp = new AVIOCTRLDEFs.SWifiAp[size];
					String[] mArrayWifi = new String[size];
					int index = 0;
					for (AVIOCTRLDEFs.SWifiAp ap : mWifiList) {
						String ssidtemp = new String(ap.ssid).trim();
						if (!ssidtemp.isEmpty()) {
							mArrayWifi[index] = ssidtemp;
							mArrayAp[index] = ap;
							index++;
						}
						if (index >= 7) {
							break;
						}
					}

					mStringBuffer = Arrays.copyOf(mArrayWifi, index);
					mFoundedAp = Arrays.copyOf(mArrayAp, index);
					mHandler.sendEmptyMessage(1);
					showListDialog(mStringBuffer, mFoundedAp);

					break;
				case 835:  // 配置成功
					if (myCamera != null) {
					}
					// Turns the phone's Wi-Fi off and back on 500 ms later; after 10 s it stops
					// the animation and multicast and opens the configure screen for myCamera's
					// UID.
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
					}, 10000);

					if (myCamera != null) {
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean ret;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				ret = true;
				showComfirmExsitDialog();
				break;
			default:
				ret = false;
				break;
		}
		return ret;
	}

	/**
	 * Progress for the keeper layout. Message 0 raises the count by one every 2400 ms up to 99, so
	 * the bar goes from 0 to 99 in 100 × 2.4 = 240 s. Message 1 shows 100 without stopping the
	 * ticks; message 2 hides the bar, resets the count and stops the ticks.
	 */
	Handler mProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if (mProgressCount < 99) {
						mProgressCount++;
					}
					mProgressBar.setProgress(mProgressCount);
					progress_value_tv.setText(String.valueOf(mProgressCount));
					sendEmptyMessageDelayed(0, 2400);
					break;
				case 1:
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

	/**
	 * Exact, case-sensitive UID match, unlike the case-insensitive check in addDeviceToLocalDB.
	 */
	boolean hasContain(String uid) {
		for (LanSearchResult lsr : mList) {
			if (lsr.UID.equals(uid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Lists the offered SSIDs. Cancelling the list or the password dialog finishes the activity,
	 * and each password dialog uses the chosen SSID as its hint.
	 */
	private void showListDialog(String[] mStringBuffer2, final AVIOCTRLDEFs.SWifiAp[] mFoundedAp2) {
		final String[] arr = mStringBuffer2;
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择WIFI");

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		builder.setItems(arr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int position) {
				if (mFoundedAp2 != null) {

					mHandler.sendEmptyMessage(1);
					final AlertDialog dialog1 = new AlertDialog.Builder(
							new ContextThemeWrapper(FastConfigureKeeperCameraActivity.this, R.style.HoloAlertDialog)).create();
					dialog1.setCanceledOnTouchOutside(false);
					dialog1.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
					dialog1.setTitle(R.string.SheZhiWIFIMM);
					dialog1.setIcon(android.R.drawable.ic_menu_more);
					View eptsView = dialog1.getLayoutInflater().inflate(R.layout.wifi_security_code, null);
					dialog1.setView(eptsView);
					final EditText pwd_edt = (EditText) eptsView
							.findViewById(R.id.edtNewPassword);
					pwd_edt.setHint(arr[position]);
					final Button ok_btn = (Button) eptsView.findViewById(R.id.btnOK);
					Button cancel_btn = (Button) eptsView.findViewById(R.id.btnCancel);
					ok_btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String pwd = pwd_edt.getText().toString();
							Log.i("wifi", "ssid:" + arr[position]);
							mHandler.sendEmptyMessage(1);
							if (pwd.length() == 0) {
								dialog1.dismiss();
							} else {

								dialog1.dismiss();

							}
						}
					});
					cancel_btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog1.dismiss();
							if (myCamera != null) {
							}
							finish();
						}
					});
					dialog1.show();

				}
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	public void autoSetAudioVolumn() {
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxVolume * 0.5f), 0);
	}

	/**
	 * Walks 30 one-second steps that set mProgressCount to 1 through 30 and post
	 * UPDATE_ADDDEVICE_PROGRESS, then posts ADDDEVICE_PROGRESS_MAX. Its sleeps block whatever
	 * thread runs it.
	 */
	Runnable progressRnnable = new Runnable() {

		@Override
		public void run() {
			for (int i = 0; i < 31; i++) {

				try {
					if (i != 30) {
						Thread.sleep(1000);
						mProgressCount = i + 1;
						mHandler.sendEmptyMessage(UPDATE_ADDDEVICE_PROGRESS);
					} else {
						mHandler.sendEmptyMessage(ADDDEVICE_PROGRESS_MAX);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
	};

	private TextView progress_value_tv;

	/**
	 * Builds the sound-wave text: the character '0'+length, the SSID, '0'+length and the password,
	 * with the rest of a 128-char buffer zeroed, followed by eight hex digits of the byte-swapped
	 * source IP. SSID "home" with password "1234" starts "4home41234". The loop waits 200 ms once
	 * before reading the IP.
	 */
	private String getSendData(String softAPSSID, String passwd) {
		int len_ssid, len_passwd, i;
		char[] pwd_ssid = new char[128];

		String ret = "";

		len_ssid = softAPSSID.length();
		len_passwd = passwd.length();
		int ipdress = 0;
		boolean isWriteIn = false;
		while (!isWriteIn) {
			try {
				Thread.sleep(200);
			} catch (Exception e) {

			}
			isWriteIn = true;
			ipdress = WiFiDirectConfig.GetSocketSrcIPAddr();
		}

		// The buffer holds len_ssid + len_passwd + 2 characters; connectionDevice's under-120
		// check keeps that at most 121, inside 128, and trim later drops the zero padding.
		for (i = 0; i < 128; i++) {
			pwd_ssid[i] = 0x0;
		}
		pwd_ssid[0] = (char) (0x30 + len_ssid);
		char[] ch = softAPSSID.toCharArray();
		for (i = 0; i < len_ssid; i++) {
			pwd_ssid[i + 1] = ch[i];
		}
		pwd_ssid[len_ssid + 1] = (char) (0x30 + len_passwd);
		if (len_passwd > 0) {
			ch = passwd.toCharArray();
			for (i = 0; i < len_passwd; i++) {
				pwd_ssid[len_ssid + 1 + 1 + i] = ch[i];
			}
		}

		int A = ((ipdress) >> 24) & 0xFF;
		int B = ((ipdress) >> 16) & 0xFF;
		int C = ((ipdress) >> 8) & 0xFF;
		int D = ((ipdress) >> 0) & 0xFF;
		String IP = A + "" + "." + B + "" + "." + C + "" + "." + D;

		ret = String.format("%s%08x",
				new String(pwd_ssid).trim(), ByteUtil.htonl(ipdress));

		return ret;
	}

	/**
	 * 生成Crc 校验 值  原始数据  ssid key
	 */
	public int getCRC(String etSSID, String pwd) {
		// XORs every SSID byte and password character together; positions past the shorter input
		// add 0. For SSID "ab" and password "a": 0x61^0x61 = 0, then 0 ^ 0x62 = 0x62, which
		// connectionDevice writes as "62".
		int crc = 0;
		int len = Math.max(etSSID.getBytes().length, pwd.length());
		for (int i = 0; i < len; i++) {
			int scur = (i < etSSID.getBytes().length) ? etSSID.getBytes()[i] & 0xff : 0;
			char pcur = 0x00;
			if (i < pwd.length()) {
				pcur = pwd.charAt(i);
			}
			crc = pcur ^ (scur ^ crc);
		}
		return crc;
	}

	/**
	 * wps和wifi 直连 添加方式
	 */
	public void addDeviceWithWLAN() {
		// Runs only when a scan result is present. A worker thread sets mRunning and loops: ask
		// the searcher again, wait 1 s, look for the UID in mList (rechecking after 500 ms) or
		// else scan the local network, and wait another second on a miss. A hit stops every
		// channel and adds the device on the UI thread.
		LogHelper.v("test", "搜索网络 数据 查找设备" + scanResult + "   mRunning:" + mRunning);
		if (!StringUtils.isEmpty(scanResult)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					mRunning = true;
					while (mRunning) {
						LogHelper.v("test", "搜索网络 数据 查找设备" + scanResult);
						mDeviceSerachHelper.Research();
						SystemClock.sleep(1000);
						canAdd = hasContain(scanResult);
						if (canAdd) {
							SystemClock.sleep(500);
							canAdd = hasContain(scanResult);
						} else {
							canAdd = NetworkUtil.scanLocalAreaNetwork(scanResult);
							//扫描所在局域网ip地址
						}

						if (canAdd) {
							LogHelper.d("搜索网络添加设备成功！");
							mDone = false;
							mRunning = false;
							WiFiDirectConfig.StopConfig();
							if (mHelper != null) {
								mHelper.StopListen();
							}
							if (mDeviceSerachHelper != null) {
								mDeviceSerachHelper.StopListen();
							}
							if (player != null) {
								player.stop();
							}
							if (mMultiCast != null) {
								mMultiCast.running = false;
							}
							mHandler.removeMessages(LAN_SEARCH);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									wlan_tv.setVisibility(View.VISIBLE);
									addDeviceToLocalDB(scanResult);
								}
							});

							break;
						} else {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}).start();

		}

	}

	private void showComfirmExsitDialog() {
		// Confirm calls quit; cancel only closes the dialog and leaves the run going.
		new AlertDialog.Builder(FastConfigureKeeperCameraActivity.this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getText(R.string.JingGao))
				.setMessage(getText(R.string.ZhengZaiLianJieSheBeiZSFFH))
				.setPositiveButton(getText(R.string.QueDing), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						quit();
					}
				})
				.setNegativeButton(getText(R.string.QuXiao), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	public void quit() {

		if (hasSend) {

			mDone = false;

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
			mHandler.removeMessages(LAN_SEARCH);

			if (mMultiCast != null) {
				mMultiCast.running = false;
			}
			if (mDeviceSerachHelper != null) {
				mDeviceSerachHelper.StopListen();
			}

			handler.removeCallbacks(myrunable);

		}
		finish();
	}
}
