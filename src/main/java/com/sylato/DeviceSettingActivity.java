/*
 * Drives the settings screen for one camera, which is either a standalone device or one channel of
 * an NVR. The screen asks the device for its parameters and turns each reply into labels, switches
 * and visible rows. On every resume, initData registers listeners with the channel manager and the
 * Wi-Fi, push and NVR managers, then requests the Wi-Fi state, the access-point list, the advanced
 * settings and the record-time block. Replies arrive through the bridge callback methods, which
 * either post work onto the UI thread or send messages to the shared Handler, whose message codes
 * drive each redraw. Taps on rows open option dialogs or other activities; most options send one
 * command whose result callback asks for the advanced settings again. Fields such as mIRType,
 * mRecordType and isGetSuccess hold the last reported state and gate the dialogs until the first
 * reply arrives.
 */
package com.sylato;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.push.GetProtectStateCallback_Manager;
import com.baidu.push.ProtectStatebackInterface;
import com.baidu.push.PushWifiStateCallback_Manager;
import com.baidu.push.PushWifiStatebackInterface;
import com.wifiap.manager.WifiApManager;
import com.wifiap.callback.SWifiApCallback;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.Packet;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.NvrDiskInfo;
import com.sylato.bean.UpdateType;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.manager.Nvr_Manager;
import com.sylato.manager.callbackif.NvrManagerInterface;
import com.sylato.util.FileUtils;
import com.sylato.util.LogHelper;
import com.sylato.util.NetworkUtil;
import com.sylato.util.PasswordUnSeeUtil;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.widget.EditTextDrawable;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;
import com.velbevo.SelectTimezoneYLianNvrChildActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the bridge callback interface so the channel manager can deliver device replies to
 * this screen. initData registers the activity as that callback, and most callback methods drop
 * replies whose device id is not dev_uid.
 */
@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" })
public class DeviceSettingActivity extends BaseActivity implements
		View.OnClickListener, BridgeService.CallBack_GSetSystemParmCallbackResult {
	private int TimeZoneEnable;
	// Time-zone labels loaded at the end of initData. The handler's 961 and 929 cases index this
	// array with the device's time-zone number, so it must be loaded before the first of those
	// messages is handled.
	private String[] timeZoneList;
	private DeviceInfo deviceInfo;
	// The device or NVR channel this screen edits, chosen in onCreate from
	// MainCameraFragment.getexistDevice or from that device's NVR list. Methods here write fields
	// such as EventNotification, online, n_gcm_count and nickName directly onto this object.
	private DeviceInfo mDeviceInfo;
	// Shown before most commands are sent and dismissed by the matching reply callback or handler
	// case. Several paths show it but have no matching dismiss of their own, so it stays up until
	// another reply dismisses it.
	private MyProgressBar mProgressBar;
	private ImageView back;
	private ImageView sd_divide, wifi_divider;
	private TextView title;
	private RelativeLayout sd_rel,push_management_rl,wifi_change_rl,irled_change_rl,pir_change_ll,clock_watermark_change_rl,alarm_enable_change_rl,
			motiondetect_enable_change_rl, motion_detection_change_rl, recodetime_settings_change_rl;
	private TextView work_for_all_ipc;
	private RelativeLayout format_sd_card_tv,preset_change_ll;
	private ImageView sd_div;
	private ImageView camera_iv, pir_iv;
	private ImageView ir_mode_divider, ir_divider3;
	private View ir_divider, ir_divider2;
	private TextView camera_name_tv, camera_uid_tv, time_zone_tv, filp_tx,
			environment_tx, event_notification_tv;
	private RelativeLayout record_model_change_rl,ir_change_rl,camera_voice_change_rl,bitAlarmSoundSwitch_change_rl;
	private RelativeLayout environment_change_rl,filp_change_rl;
	private TextView motion_detection_tv;
	private TextView ir_tv, irLed_tv, sdcard_free_size_tv, record_model_tv;
	// Free SD space from the last advanced-settings reply. The 961 redraw divides it by 1024 and
	// labels the result "G".
	private int msdFreeSize;
	private boolean isFlipSupported = false;
	private boolean isEnvironmentModeSupported = false;

	private TextView txtWiFiSSID; // ssid
	private ImageView motion_enable_iv, protection_enable_iv, wifi_signl_iv,
			wifi_lock_iv, clock_watermark_iv;
	private EditTextDrawable wifi_new_pwd_et;

	// isWifiManager is set by the 1112 and 1 handler cases. isGetWifiTableSuccess becomes true
	// once an access-point list reply has been parsed in case 833.
	private boolean isWifiManager = false, isGetWifiTableSuccess = false;
	// -1 until setSettingParams stores the device's SD total. The 961 redraw then shows sizes for
	// values above zero, one message for -1 and another for 0, and it hides the format row only
	// when the value is 0.
	private int mTotalSize = -1;
	private View view2;
	// In these mode fields, -1 means the device has not yet reported a value. Most sendChange*
	// methods refuse to send while their field is -1, so a dialog tap before the first reply does
	// nothing. mRecordType is also passed to GetRecordTimeParam from initData, where it can still
	// be -1.
	private int mVideoFlip = -1;
	private int mEnvMode = -1;
	private int mAlarmmode = -1;
	private int mRecordType = -1;
	// Integer copy of the device's MotionEnableSwitch: 1 means enabled and 0 means disabled.
	// setMotionEnableSwitch flips it as soon as it sends the command, before the device replies.
	private int isMotionEnable = 1;
	private int mMotionDetection = -1;
	private int mTimeZoneType = -1;
	// Speaker and microphone levels on a 0..255 scale. setSettingParams clamps them, and the voice
	// dialog's seek bars start from these values.
	public int micvalue = 0;
	public int spvalue = 0;
	private boolean isOSD = false;
	private int mIRType = -1;
	private int mIRLedType = -1;
	private boolean isPIR = false, isIROk = false, isVoice = false;
	// The protection fields are only written; no code here reads them.
	private int mProtectionType = -1;
	private int mProtectionNewType = -1;
	String dev_uid;
	private boolean isProtection = false;
	// isProtectionCanChange becomes true on the first valid 8459 reply. Until then setProtection
	// never plays a sound. mProtectionIsAlarm is true only when the reported state is 0, and it
	// decides whether a tap on the protection row sends 3 or 4.
	private boolean isProtectionCanChange;
	private boolean mProtectionIsAlarm;
	/* ---------------------- WIFI --------------------------- */
	AVIOCTRLDEFs.SWifiAp wifiAp;
	private String wifiSSID;
	// Set true by the 833 case when the list contains the connected access point. ThreadCheck only
	// posts its timeout message while this is false.
	private boolean changeStatus = false;
	private PopupWindow popWindow;
	private String wifiTips;
	private String connectionPWD;
	private String currentSSID;
	// stopCheck ends ThreadCheck's loop. It is cleared by the ThreadCheck constructor and set by
	// onStop, by the thread itself and by the 833 case. lastCheckTime is the reference point for
	// the thread's 60000 ms check.
	boolean stopCheck = true;
	protected ThreadCheck m_threadCheck = null;
	private long lastCheckTime = 0;
	private boolean isWifiLock = false;
	// Set true in setSettingParams. Until then, most row taps show a toast instead of opening
	// their dialog.
	private boolean isGetSuccess = false;// false 标识未获取到设备信息
	private int mWifiSingal = -1;
	private boolean bAlarmSoundSwitch = false;
	// Read by quit: unless quit is given true or this flag is set, quit only cancels and finishes.
	private boolean mIsModifyAdvancedSettingAndNeedReconnect = false;

	// Resolves which DeviceInfo to edit before any view is bound. If nvrChannel is at least 0 and
	// the device found by dev_uid has a non-empty NVR list, the loop picks the child whose
	// getiChannel matches. The wanted channel is nvrConversionChannel when that is set and differs
	// from nvrChannel, otherwise nvrChannel. For example, nvrChannel 2 with nvrConversionChannel 5
	// selects the child on channel 5. Otherwise the top-level device is used, and a null result
	// shows a toast and finishes.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view2 = LayoutInflater.from(this).inflate(R.layout.activity_device_setting, null);
		setContentView(view2);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		bundle.getString("dev_uuid");
		mNvrChannel = bundle.getInt("nvrChannel", -1);
		nvrConversionChannel = bundle.getInt("nvrConversionChannel", -1);
		dev_uid = bundle.getString("dev_uid");
		isLiveViewFinish = getIntent().getBooleanExtra("liveViewGoSetting",
				false);
		DeviceInfo existDevice = MainCameraFragment.getexistDevice(dev_uid);
		List<DeviceInfo> deviceList = existDevice == null ? null
				: existDevice.getNvrList();
		if (deviceList != null && deviceList.size() > 0 && mNvrChannel >= 0) {
			for (int i = 0; i < deviceList.size(); i++) {
				int iChannel = mNvrChannel;
				if (nvrConversionChannel != -1
						&& nvrConversionChannel != mNvrChannel)
					iChannel = nvrConversionChannel;
				if (deviceList.get(i).getiChannel() == iChannel) {
					mDeviceInfo = deviceList.get(i);
					break;
				}
			}
		} else {
			mDeviceInfo = MainCameraFragment.getexistDevice(dev_uid);
		}
		// The later steps use views that initView binds, so initView must run first, and only when
		// a device was found.
		if (mDeviceInfo == null) {
			ToastUtils
					.showShort(this, getString(R.string.SheBeiXinXiHuoQuZ));
			finish();
		} else {
			initView();
			mProgressBar = new MyProgressBar(this, null);
			// An NVR channel shows the channel label and number in place of the UID; channel 3,
			// for example, shows "(<label> 3)".
			if (mDeviceInfo.isNvr) {
				camera_uid_tv.setText("(" + getString(R.string.TongDao)
						+ " " + mDeviceInfo.getiChannel() + ")");
			} else
				camera_uid_tv.setText(dev_uid);
			// Shows a placeholder in bold italic until the Wi-Fi state reply replaces it through
			// configurationWifi.
			initWiFiSSID();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume and the 961 redraw set this back to true.
		isOpenAudio = false;
	}

	@Override
	protected void onStop() {
		// Makes ThreadCheck's loop exit on its next pass, so the check does not keep running while
		// the screen is not visible.
		stopCheck = true;
		super.onStop();
	}

	// Starts at most one ThreadCheck. The 833 case sets m_threadCheck back to null once a
	// connected access point is found, which lets a later call start a fresh thread.
	private void checkWiFi() {
		if (m_threadCheck == null) {
			m_threadCheck = new ThreadCheck();
			m_threadCheck.start();
		}
	}

	// Binds the views and routes their taps to onClick. For channelIpcType 1, the SD, Wi-Fi, push,
	// apply-to-all and record rows start hidden. Later messages can show some of them again: the
	// 1112 case shows the Wi-Fi row, the 961 case shows the format row when SD total is not 0, and
	// setCapability shows the push row from bit 2 of newAtrr.
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.selector_back_img);
		title = (TextView) findViewById(R.id.title);
		back.setVisibility(View.VISIBLE);
		sd_divide = (ImageView) findViewById(R.id.sd_divider);
		ir_mode_divider = (ImageView) findViewById(R.id.ir_mode_divider);
		wifi_divider = (ImageView) findViewById(R.id.wifi_divider);
		ir_divider = findViewById(R.id.ir_divider);
		ir_divider2 = findViewById(R.id.ir_divider2);
		ir_divider3 = (ImageView) findViewById(R.id.ir_divider3);
		// The title differs for an NVR channel and a standalone device.
		if (mDeviceInfo.isNvr) {
			title.setText(getResources()
					.getString(R.string.TongDaoSheBeiSheZhi));
		} else {
			title.setText(getResources().getString(R.string.SheZhi));
		}

		clock_watermark_change_rl = (RelativeLayout) findViewById(R.id.clock_watermark_change_rl);
		clock_watermark_change_rl.setOnClickListener(this);

		findViewById(R.id.replace_device_rel).setOnClickListener(this);
		sd_rel = (RelativeLayout) findViewById(R.id.sd_rel);
		format_sd_card_tv = (RelativeLayout) findViewById(R.id.format_sd_card_tv);
		sd_div = (ImageView) findViewById(R.id.sd_div);
		wifi_change_rl = (RelativeLayout) findViewById(R.id.wifi_change_rl);
		wifi_change_rl.setOnClickListener(this);
		push_management_rl = (RelativeLayout) findViewById(R.id.push_management_rl);
		push_management_rl.setOnClickListener(this);
		work_for_all_ipc = (TextView) findViewById(R.id.work_for_all_ipc);
		record_model_change_rl = (RelativeLayout) findViewById(R.id.record_model_change_rl);
		record_model_change_rl.setOnClickListener(this);
		recodetime_settings_change_rl = (RelativeLayout) findViewById(R.id.recodetime_settings_change_rl);
		camera_iv = (ImageView) findViewById(R.id.camera_iv);
		camera_name_tv = (TextView) findViewById(R.id.camera_name_tv);
		camera_uid_tv = (TextView) findViewById(R.id.camera_uid_tv);
		ir_tv = (TextView) findViewById(R.id.ir_tv);
		irLed_tv = (TextView) findViewById(R.id.irled_tv);
		sdcard_free_size_tv = (TextView) findViewById(R.id.sdcard_free_size_tv);
		txtWiFiSSID = (TextView) findViewById(R.id.txtWiFiSSID);
		wifi_signl_iv = (ImageView) findViewById(R.id.wifi_signl_iv);
		wifi_lock_iv = (ImageView) findViewById(R.id.wifi_lock_iv);
		time_zone_tv = (TextView) findViewById(R.id.time_zone_tv);
		filp_tx = (TextView) findViewById(R.id.filp_tx);
		environment_tx = (TextView) findViewById(R.id.environment_tx);
		protection_enable_iv = (ImageView) findViewById(R.id.protection_enable_iv);
		motion_detection_tv = (TextView) findViewById(R.id.motion_detection_tv);
		event_notification_tv = (TextView) findViewById(R.id.event_notification_tv);
		record_model_tv = (TextView) findViewById(R.id.record_model_tv);
		clock_watermark_iv = (ImageView) findViewById(R.id.clock_watermark_iv);

		pir_change_ll = (RelativeLayout) findViewById(R.id.pir_change_ll);
		preset_change_ll = (RelativeLayout) findViewById(R.id.preset_change_ll);
		pir_iv = (ImageView) findViewById(R.id.pir_iv);
		motiondetect_enable_change_rl = (RelativeLayout) findViewById(R.id.motiondetect_enable_change_rl);
		motion_enable_iv = (ImageView) findViewById(R.id.motion_enable_iv);
		alarm_enable_change_rl = (RelativeLayout) findViewById(R.id.alarm_enable_change_rl);
		irled_change_rl = (RelativeLayout) findViewById(R.id.irled_change_rl);
		work_for_all_ipc.setOnClickListener(this);
		pir_change_ll.setOnClickListener(this);
		preset_change_ll.setOnClickListener(this);
		irled_change_rl.setOnClickListener(this);
		motiondetect_enable_change_rl.setOnClickListener(this);
		recodetime_settings_change_rl.setOnClickListener(this);
		alarm_enable_change_rl.setOnClickListener(this);

		findViewById(R.id.left_ll).setOnClickListener(this);
		findViewById(R.id.camera_details_rl).setOnClickListener(this);
		findViewById(R.id.time_zone_change_rl).setOnClickListener(this);
		filp_change_rl = (RelativeLayout) findViewById(R.id.filp_change_rl);
		filp_change_rl.setOnClickListener(this);
		environment_change_rl = (RelativeLayout) findViewById(R.id.environment_change_rl);
		environment_change_rl.setOnClickListener(this);
		motion_detection_change_rl = (RelativeLayout) findViewById(R.id.motion_detection_change_rl);
		motion_detection_change_rl.setOnClickListener(this);
		findViewById(R.id.event_notification_change_rl).setOnClickListener(
				this);
		ir_change_rl = (RelativeLayout) findViewById(R.id.ir_change_rl);
		ir_change_rl.setOnClickListener(this);
		findViewById(R.id.global_protection_ll).setOnClickListener(this);
		findViewById(R.id.clock_watermark_change_rl).setOnClickListener(this);
		findViewById(R.id.del_camera_tv).setOnClickListener(this);
		findViewById(R.id.sensor_setting_rl).setOnClickListener(this);
		findViewById(R.id.alarmarea_setting_rl).setOnClickListener(this);
		format_sd_card_tv.setOnClickListener(this);

		camera_voice_change_rl = (RelativeLayout) findViewById(R.id.camera_voice_change_rl);
		camera_voice_change_rl.setOnClickListener(this);

		// These rows are hidden before any device reply arrives, so until then the screen only
		// offers rows that suit this channel type.
		if (mDeviceInfo != null && mDeviceInfo.channelIpcType == 1) {
			sd_rel.setVisibility(View.GONE);
			format_sd_card_tv.setVisibility(View.GONE);
			wifi_change_rl.setVisibility(View.GONE);
			push_management_rl.setVisibility(View.GONE);
			work_for_all_ipc.setVisibility(View.GONE);
			record_model_change_rl.setVisibility(View.GONE);
			recodetime_settings_change_rl.setVisibility(View.GONE);
		}
		// The alarm-sound row's visibility is set later by setCapability from
		// mDeviceInfo.getFgSupportAlarmSoundSwitch.
		bitAlarmSoundSwitch_change_rl= (RelativeLayout) findViewById(R.id.bitAlarmSoundSwitch_change_rl);
		bitAlarmSoundSwitch_change_rl.setOnClickListener(this);
	}
	private boolean isOpenAudio = false;

	// Called from every onResume, so each return to the screen replaces every listener registered
	// here. The activity is set as the bridge callback before getWifiState, so that reply reaches
	// getWifiState in this class. A task delayed by 500 ms first replays any parameters already
	// cached on mDeviceInfo, so the screen fills without waiting. It then requests fresh advanced
	// settings and the record-time block.
	private void initData() {
		// Uses the last saved snapshot when the device has one. If the file cannot be loaded, the
		// default background is shown; with no snapshot the image view keeps its layout default.
		if (mDeviceInfo.getSnapshot() != null) {
			Bitmap bitmap = FileUtils.getlastsnap(mDeviceInfo);
			if (bitmap == null) {
				camera_iv.setImageResource(R.drawable.home_bg01);
			} else {
				camera_iv.setImageBitmap(bitmap);
			}
		}
		camera_name_tv.setText(mDeviceInfo.nickName);
		CPPPPChannelManagement.getInstance()
				.setCallBack_GSetSystemParmCallbackResult(this);
		CPPPPChannelManagement.getInstance().getWifiState(dev_uid, mNvrChannel);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mDeviceInfo != null) {
					// Only devices whose isNewSettingParams is set have cached values worth
					// drawing. setCapability posts its work to the UI thread, and setSettingParams
					// ends by posting 961, so both redraw immediately from the cache.
					if (mDeviceInfo.isNewSettingParams) {
						setCapability(mDeviceInfo.getFgSupportPir(),
								mDeviceInfo.getFgSupportRF(),
								mDeviceInfo.getFgSupportMotor(),
								mDeviceInfo.getFgSupportAudioDuplex(),
								mDeviceInfo.getFgSupportBt(),
								mDeviceInfo.getFgIrLedUseArrayLed(),
								mDeviceInfo.getFgUseAudioAmpSw(),
								mDeviceInfo.getFgIrcutLineInverse(),
								mDeviceInfo.getFgIrcutDrvUseAmp(),
								mDeviceInfo.getFgIrcutDetectInverse(),
								mDeviceInfo.getFgDsaCtrlMotor(),
								mDeviceInfo.getfgNoGlobalDefense(),
								mDeviceInfo.getFgUseDsa(),
								mDeviceInfo.getFgUartRecvEn(),
								mDeviceInfo.getFgUserSettingAr0130Type(),
								mDeviceInfo.getFgCmosResetDirNormal(),
								mDeviceInfo.getFgSupportZibeeMode(),
								mDeviceInfo.getFgConnWifiUseNl80211(),
								mDeviceInfo.getFgDefaultEncodeModeIsNTSC(),
								mDeviceInfo.getFgSupportPreset(),
								mDeviceInfo.getFgSupportUpg(),
								mDeviceInfo.getFgSupportSetMotorTimer(),
								mDeviceInfo.getFgSupportTimerRf(),
								mDeviceInfo.getFgSupportAfsk(),
								mDeviceInfo.getNewAtrr(),
								mDeviceInfo.getfgNoSupportAudioIn());

						// Cached values are passed in setSettingParams' parameter order, with
						// reserved fixed at 0. The visible effect is the same as a live
						// CallBackCameraAdvanceInfo reply.
						setSettingParams(mDeviceInfo.jmodel,

								mDeviceInfo.jvendor,
								mDeviceInfo.version,
								0,
								mDeviceInfo.sdTotal,
								mDeviceInfo.sdFree,
								mDeviceInfo.valid,
								
								mDeviceInfo.videoquality,
								mDeviceInfo.videoflips,
								mDeviceInfo.envmode,
								mDeviceInfo.motionsensitivity,
								mDeviceInfo.alarmmode,
								mDeviceInfo.recordmode,
								mDeviceInfo.getAudioCodec(),
								mDeviceInfo.pirsetting,
								mDeviceInfo.irsetting,
								mDeviceInfo.speakervolume,
								mDeviceInfo.micvolume,
								mDeviceInfo.Xstep_total,
								mDeviceInfo.Xstep_pos,
								mDeviceInfo.Ystep_total,
								mDeviceInfo.Ystep_pos,
								mDeviceInfo.zoomsetting,
								mDeviceInfo.nGMTDiff,
								mDeviceInfo.osdEnable,
								mDeviceInfo.MotionEnableSwitch,
								mDeviceInfo.ir_led_mode,
								mDeviceInfo.preset,
								mDeviceInfo.dwUbootVer,
								mDeviceInfo.dwEnvVer,
								mDeviceInfo.dwKernelVer,
								mDeviceInfo.dwRootfsVer,
								mDeviceInfo.sAppVer);
					}
					// The advanced-settings answer arrives in CallBackCameraAdvanceInfo. The
					// record-time answer arrives in CallBack_GetRecordTimeWeekResult, which stores
					// the recordtime block that the record dialog edits.
					CPPPPChannelManagement
							.getInstance()
							.PPPPGetDevAdvanceInfoCTL(dev_uid, mNvrChannel);
					CPPPPChannelManagement.getInstance().GetRecordTimeParam(
							mDeviceInfo.UID, mRecordType, mNvrChannel);
				}
			}

		}, 500);
		// An offline device only gets a toast. For an online device the progress bar stays up
		// until a reply callback or handler case dismisses it.
		if (!mDeviceInfo.online)
			showToast(R.string.DangQianSheBeiBuZaiX);
		else {
			mProgressBar.show();
		}
		
		// Receives the device's Wi-Fi push result. Codes 0 to 4 each show their own message and
		// then query the Wi-Fi state again, so the SSID row refreshes. Any other code only
		// dismisses the progress bar.
		PushWifiStateCallback_Manager.getInstance().setmCallback(new PushWifiStatebackInterface() {
			@Override
			public void PushWifiStatecallback(String uid, int resultcode) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (mProgressBar != null) {
							mProgressBar.dismiss();
						}
						if (resultcode == 1) {
							ToastUtils.showShort(DeviceSettingActivity.this, getText(R.string.SheZhiwifiLJSBKNYYMMCWLYXZ));
							CPPPPChannelManagement.getInstance().getWifiState(dev_uid, mNvrChannel);
						}else if (resultcode == 0) {
							ToastUtils.showShort(DeviceSettingActivity.this, getText(R.string.SheZhiWiFiCG));
							CPPPPChannelManagement.getInstance().getWifiState(dev_uid, mNvrChannel);
						}else if (resultcode == 2) {
							ToastUtils.showShort(DeviceSettingActivity.this, getText(R.string.LianJieShiBaiKeNengYYMMCWLYXZYSCZQPZZXLJ));
							CPPPPChannelManagement.getInstance().getWifiState(dev_uid, mNvrChannel);
						}else if (resultcode == 3) {
							ToastUtils.showShort(DeviceSettingActivity.this, getText(R.string.YongShangCiZhengQuePeiZZXLJSZWiFiCG));
							CPPPPChannelManagement.getInstance().getWifiState(dev_uid, mNvrChannel);
						}else if (resultcode == 4) {
							ToastUtils.showShort(DeviceSettingActivity.this, getText(R.string.YongShangCiZhengQuePeiZZXLJSZwifiLJSBKNYYMMCWLYXZ));
							CPPPPChannelManagement.getInstance().getWifiState(dev_uid, mNvrChannel);
						}
					}
				});
			}
		});
		// Replaces the whole access-point list with the manager's result, releases the manager,
		// then refreshes the lock and signal icons from the new list.
		WifiApManager.getInstance().setCallback(new SWifiApCallback() {
			@Override
			public void getSWifiApCallback(List<AVIOCTRLDEFs.SWifiAp> arrayList) {
				LogHelper.tipOutPut(getClass().getSimpleName(), "get Wifi new methods , size = "+arrayList.size());
				m_wifiList.clear();
				m_wifiList.addAll(arrayList);
				WifiApManager.getInstance().release();
				wifiLockShow();
			}
		});

		// Sends the same command code and 16-byte length as sendChangeProtection, but with type 7,
		// half a second after setup. The try block only covers posting the task, not the send
		// itself.
		try {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					CPPPPChannelManagement.getInstance().Write433Data(dev_uid, 8458,
							AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(7,0, 0,
									0, Packet.intToByteArray_Little(0)), 16, mNvrChannel);
				}
			}, 500);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The reply arrives in CallBackGetWIFIList and is parsed by the handler's 833 case.
		CPPPPChannelManagement.getInstance().GetListWifiAp(dev_uid, mNvrChannel);
		// Of these NVR callbacks, only delNvrDevice acts here: a success posts 200, which closes
		// the screen with result 100, and a failure posts 201, which shows a toast.
		Nvr_Manager.getInstance().setmCallback(new NvrManagerInterface() {

			@Override
			public void getNvrDeviceList(String success, boolean arg1,
					DeviceInfo arg2) {
			}

			@Override
			public void nvrChildConectInfo(DeviceInfo arg0, int arg1) {

			}

			@Override
			public void startPlayLive(boolean arg0) {
			}

			@Override
			public void delNvrDevice(String uid, boolean success) {
				if (success) {
					handler.sendEmptyMessage(200);
				} else {
					handler.sendEmptyMessage(201);
				}
			}

			@Override
			public void getNvrInfo(String uid, boolean framState, int ishavenvr,
					int nvrChannel) {
			}

			@Override
			public void getNvrApAccout(String uid, String ablumId, boolean success) {
			}

			@Override
			public void editNvrDevicePwd(String uid, boolean success) {
			}

			@Override
			public void editNvrDevice(String uid, boolean success) {
			}

			@Override
			public void addNvrDevice(String uid, boolean success) {
			}

			@Override
			public void channelHasNewChange(String uid) {
			}

			@Override
			public void getNvrChildDeviceCurrentImg(String uid, int channel, Bitmap imgbitmap) {

			}

			@Override
			public void getNvrChildDeviceConnectionState(String nviuid, int channel, int oldStatus, int newStatus, boolean changeStatus) {
			}

			@Override
			public void startApConnectionListener(boolean result) {
			}

			@Override
			public void replaceNvrChildChannel(boolean isSuccess) {
			}

			@Override
			public void searchNvrDeviceInfo(boolean isFrameWorkSearch, DeviceInfo newDeviceInfo) {
			}
		});
		timeZoneList = getResources().getStringArray(R.array.TimeZoneList);
	}
	
	// Sends the opposite of the local flag and flips the flag right away. The flag starts false,
	// so the first tap sends 1. No channel argument is passed, unlike most other commands here.
	private void setbAlarmSoundSwitch() {
		mProgressBar.show();
		if (bAlarmSoundSwitch) {
			CPPPPChannelManagement.getInstance().SetbAlarmSoundSwitchParam(dev_uid, 0);
			bAlarmSoundSwitch = false;
		}else {
			CPPPPChannelManagement.getInstance().SetbAlarmSoundSwitchParam(dev_uid, 1);
			bAlarmSoundSwitch = true;
		}
	}

	// Most rows need the device online and at least one advanced-settings reply (isGetSuccess)
	// before they act. Otherwise they show the matching toast and change nothing.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_details_rl:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("dev_uuid", mDeviceInfo.UUID);
			bundle.putString("dev_uid", mDeviceInfo.UID);
			bundle.putInt("nvrChannel", mDeviceInfo.getiChannel());
			bundle.putInt("nvrConversionChannel", nvrConversionChannel);
			intent.putExtras(bundle);
			intent.setClass(this, DeviceInfoSettingActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.wifi_change_rl:
			if (!mDeviceInfo.online)
				showToast(R.string.DangQianSheBeiBuZaiX);
			else if (!isGetSuccess) {
				showToast(R.string.SheBeiXinXiHuoQuZ);
			} else if (m_wifiList != null
					&& (m_wifiList == null || m_wifiList.size() != 0)) {
				showWifiDialog();
			} else {
				showToast(R.string.DangQianwifiBKPZ);
			}
			break;
		case R.id.time_zone_change_rl:
			if (!mDeviceInfo.online)
				showToast(R.string.DangQianSheBeiBuZaiX);
			else if (!isGetSuccess) {
				showToast(R.string.SheBeiXinXiHuoQuZ);
			} else {
				showTimeZoneDialo();
			}
			break;
		// Gated on isGetProtectionSuccess, which only the 8459 reply sets, not on isGetSuccess.
		// While disarmed (mProtectionIsAlarm false) a tap sends 3; while armed it sends 4. This is
		// the same mapping as showProtectionDialo.
		case R.id.global_protection_ll:
			if (mDeviceInfo != null) {
				if (!mDeviceInfo.online)
					showToast(R.string.DangQianSheBeiBuZaiX);
				else if (!isGetProtectionSuccess) {
					showToast(R.string.SheBeiXinXiHuoQuZ);
				} else {
					if (!mProtectionIsAlarm) {
						sendChangeProtection(3);
					} else {
						sendChangeProtection(4);
					}
				}
			}
			break;
		case R.id.event_notification_change_rl:
			if (!mDeviceInfo.online)
				showToast(R.string.DangQianSheBeiBuZaiX);
			else if (!isGetSuccess) {
				showToast(R.string.SheBeiXinXiHuoQuZ);
			} else {
				showAlarmDialo();
			}
			break;
		case R.id.motion_enable_iv:
			if (!mDeviceInfo.online)
				showToast(R.string.DangQianSheBeiBuZaiX);
			else {
				setMotionEnableSwitch();
			}
			break;
		case R.id.motiondetect_enable_change_rl:
			if (!mDeviceInfo.online)
				showToast(R.string.DangQianSheBeiBuZaiX);
			else
				setMotionEnableSwitch();
			break;
		case R.id.motion_detection_change_rl:
			if (!mDeviceInfo.online)
				showToast(R.string.DangQianSheBeiBuZaiX);
			else if (!isGetSuccess) {
				showToast(R.string.SheBeiXinXiHuoQuZ);
			} else {
				showMotionsensitivityDialo();
			}
			break;
		// Passes the device identity, credentials and both channel values on to the sensor list
		// screen.
		case R.id.sensor_setting_rl:
			if (!mDeviceInfo.online)
				showToast(R.string.DangQianSheBeiBuZaiX);
			else if (!isGetSuccess) {
				showToast(R.string.SheBeiXinXiHuoQuZ);
			} else {
				Bundle bundle2 = new Bundle();
				Intent intent2 = new Intent();
				bundle2.putString("Activity", "SmartHomeListActivity");
				bundle2.putLong("db_id", mDeviceInfo.DBID);
				bundle2.putString("dev_uuid", mDeviceInfo.UUID);
				bundle2.putString("dev_uid", mDeviceInfo.UID);
				bundle2.putString("view_acc", mDeviceInfo.viewAccount);
				bundle2.putString("view_pwd", mDeviceInfo.viewPassword);
				bundle2.putString("dev_nickName", mDeviceInfo.nickName);
				bundle2.putInt("camera_channel", mDeviceInfo.channelIndex);
				bundle2.putInt("camera_public", mDeviceInfo.isPublic ? 1 : 0);
				bundle2.putInt("nvrChannel", mNvrChannel);
				bundle2.putInt("nvrConversionChannel", nvrConversionChannel);
				intent2.putExtras(bundle2);
				intent2.setClass(DeviceSettingActivity.this,
						SmartHomeListActivity.class);
				startActivity(intent2);
			}
			break;
		case R.id.alarmarea_setting_rl:
			if (!mDeviceInfo.online)
				showToast(R.string.DangQianSheBeiBuZaiX);
			else if (!isGetSuccess) {
				showToast(R.string.SheBeiXinXiHuoQuZ);
			} else {
				Bundle bundle2 = new Bundle();
				Intent intent2 = new Intent();
				// Clears the notification counter on mDeviceInfo before opening the alarm list.
				mDeviceInfo.n_gcm_count = 0;
				bundle2.putLong("db_id", mDeviceInfo.DBID);
				bundle2.putString("dev_uuid", mDeviceInfo.UUID);
				bundle2.putString("dev_uid", mDeviceInfo.UID);
				bundle2.putString("dev_nickName", mDeviceInfo.nickName);
				bundle2.putString("view_acc", mDeviceInfo.viewAccount);
				bundle2.putString("view_pwd", mDeviceInfo.viewPassword);
				bundle2.putInt("camera_channel", mDeviceInfo.channelIndex);
				bundle2.putInt("nvrChannel", mNvrChannel);
				bundle2.putInt("nvrConversionChannel", nvrConversionChannel);
				intent2.putExtras(bundle2);
				intent2.setClass(DeviceSettingActivity.this,
						AlarmListInNvrActivity.class);
				startActivity(intent2);
			}
			break;
		case R.id.pir_change_ll:
			if (!mDeviceInfo.online)
				showToast(R.string.DangQianSheBeiBuZaiX);
			else if (!isGetSuccess) {
				showToast(R.string.SheBeiXinXiHuoQuZ);
			} else {
				setPIRSwitch();
			}
			break;
		// Only the online check applies here, so the preset list can open before the first
		// advanced-settings reply.
		case R.id.preset_change_ll:
			if (!mDeviceInfo.online)
				showToast(R.string.DangQianSheBeiBuZaiX);
			else {
				Bundle bundle2 = new Bundle();
				Intent intent2 = new Intent();
				mDeviceInfo.n_gcm_count = 0;
				bundle2.putLong("db_id", mDeviceInfo.DBID);
				bundle2.putString("dev_uuid", mDeviceInfo.UUID);
				bundle2.putString("dev_uid", mDeviceInfo.UID);
				bundle2.putString("dev_nickName", mDeviceInfo.nickName);
				bundle2.putString("view_acc", mDeviceInfo.viewAccount);
				bundle2.putString("view_pwd", mDeviceInfo.viewPassword);
				bundle2.putInt("camera_channel", mDeviceInfo.channelIndex);
				bundle2.putInt("nvrChannel", mNvrChannel);
				bundle2.putInt("nvrConversionChannel", nvrConversionChannel);
				intent2.putExtras(bundle2);
				intent2.setClass(DeviceSettingActivity.this,
						PresetListActivity.class);
				startActivity(intent2);
			}
			break;
		case R.id.record_model_change_rl:
			if (!mDeviceInfo.online)
				showToast(R.string.DangQianSheBeiBuZaiX);
			else if (!isGetSuccess) {
				showToast(R.string.SheBeiXinXiHuoQuZ);
			} else {
				showRecordDialo();
			}
			break;
		// Opens without any online or reply check, passing mRecordType, which may still be -1.
		case R.id.recodetime_settings_change_rl:
			Intent intent2 = new Intent();
			Bundle bundle2 = new Bundle();
			bundle2.putString("dev_uuid", mDeviceInfo.UUID);
			bundle2.putString("dev_uid", mDeviceInfo.UID);
			bundle2.putInt("nvrChannel", mNvrChannel);
			bundle2.putInt("mRecordType", mRecordType);
			bundle2.putInt("nvrConversionChannel", nvrConversionChannel);
			intent2.putExtras(bundle2);
			intent2.setClass(this, RecodeTimeListActivity.class);
			startActivity(intent2);
			break;

		case R.id.push_management_rl:
			intent2 = new Intent(this,PushManagementActivity.class);
			bundle2 = new Bundle();
			bundle2.putString("dev_uuid", mDeviceInfo.UUID);
			bundle2.putString("dev_uid", mDeviceInfo.UID);
			bundle2.putInt("nvrChannel", mDeviceInfo.getiChannel());
			bundle2.putInt("nvrConversionChannel", nvrConversionChannel);
			intent2.putExtras(bundle2);
			startActivity(intent2);
			break;
		case R.id.ir_change_rl:
			if (!mDeviceInfo.online)
				showToast(R.string.DangQianSheBeiBuZaiX);
			else if (!isGetSuccess) {
				showToast(R.string.SheBeiXinXiHuoQuZ);
			} else {
				showIRDialo();
			}
			break;
		case R.id.irled_change_rl:
			if (!mDeviceInfo.online)
				showToast(R.string.DangQianSheBeiBuZaiX);
			else if (!isGetSuccess) {
				showToast(R.string.SheBeiXinXiHuoQuZ);
			} else {
				showIRLedDialo();
			}
			break;
		case R.id.camera_voice_change_rl:
			if (!mDeviceInfo.online)
				showToast(R.string.DangQianSheBeiBuZaiX);
			else if (!isGetSuccess) {
				showToast(R.string.SheBeiXinXiHuoQuZ);
			} else {
				showVoiceDialo();
			}
			break;
		case R.id.filp_change_rl:
			if (!mDeviceInfo.online)
				showToast(R.string.DangQianSheBeiBuZaiX);
			else if (!isGetSuccess) {
				showToast(R.string.SheBeiXinXiHuoQuZ);
			} else {
				showFilpDialo();//镜像翻转
			}
			break;
		case R.id.environment_change_rl:
			if (!mDeviceInfo.online)
				showToast(R.string.DangQianSheBeiBuZaiX);
			else if (!isGetSuccess) {
				showToast(R.string.SheBeiXinXiHuoQuZ);
			} else {
				showEnviromentDialo(); //环境模式
			}
			break;
		case R.id.clock_watermark_change_rl:
			if (!mDeviceInfo.online)
				showToast(R.string.DangQianSheBeiBuZaiX);
			else if (!isGetSuccess) {
				showToast(R.string.SheBeiXinXiHuoQuZ);
			} else {
				setOSDSwitch();
			}
			break;
		case R.id.bitAlarmSoundSwitch_change_rl:
			if (!mDeviceInfo.online)
				showToast(R.string.DangQianSheBeiBuZaiX);
			else if (!isGetSuccess) {
				showToast(R.string.SheBeiXinXiHuoQuZ);
			} else {
				setbAlarmSoundSwitch();
			}
			break;
		case R.id.format_sd_card_tv:
			if (!mDeviceInfo.online)
				showToast(R.string.DangQianSheBeiBuZaiX);
			else if (!isGetSuccess) {
				showToast(R.string.SheBeiXinXiHuoQuZ);
			} else {
				// MainCameraFragment.FormattingSD is set by CallBack_SetFormatSDParamCallback when
				// a format starts. While it is set, a second format request only shows a toast.
				if (MainCameraFragment.FormattingSD) {
					showToast(R.string.GeShiHuaZhong);
				} else
					formatSDCard();
			}
			break;

		// Confirms, then asks the NVR to drop this channel. The outcome comes back through the
		// Nvr_Manager listener as handler message 200 or 201.
		case R.id.del_camera_tv:
			RemoveCamera();
			break;
		case R.id.left_ll:
			quit(false);
			finish();
			break;
		// Request code 1111. onActivityResult passes a 1112 result from this request on to the
		// caller and closes this screen.
		case R.id.replace_device_rel:
			Intent replaceIntent = new Intent(this, ReplaceIPCActivity.class);
			Bundle replaceBundle = new Bundle();
			replaceBundle.putSerializable("deviceInfo", mDeviceInfo);
			replaceIntent.putExtras(replaceBundle);
			startActivityForResult(replaceIntent, 1111);

			break;
		case R.id.work_for_all_ipc:
			showWorkAllIpc();
			break;
		default:
			break;
		}
	}

	// After confirmation, asks the NVR to apply this channel's settings to its other channels.
	// callBackIpcAllConfiguration reports the outcome as message 333 or 334.
	private void showWorkAllIpc() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getText(R.string.JingGao))
				.setMessage(
						getText(R.string.ShiFouJiangGaiTongDaoDPZYYDQTZXTD))
				.setPositiveButton(getText(R.string.QueDing),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								CPPPPChannelManagement.getInstance()
										.setOtherChannelSetting(dev_uid, mNvrChannel);
							}
						})
				.setNegativeButton(getText(R.string.QuXiao),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
							}
						}).show();
	}

	// Sends the opposite of isPIR but leaves isPIR unchanged. The new value is read back only when
	// CallBack_SetPIRParamCallback requests advanced settings and setSettingParams reads
	// pirsetting.
	private void setPIRSwitch() {
		mProgressBar.show();
		if (isPIR) {
			CPPPPChannelManagement.getInstance().SetPIRParam(dev_uid, 0, mNvrChannel);
		} else {
			CPPPPChannelManagement.getInstance().SetPIRParam(dev_uid, 1, mNvrChannel);
		}

	}

	// Resends the current sensitivity with the enable flag flipped. For example, with
	// isMotionEnable 1 and sensitivity 2 it sends (uid, 2, 0, channel) and stores 0. The switch
	// image is redrawn only by a later 961 message.
	private void setMotionEnableSwitch() {
		mProgressBar.show();
		if (isMotionEnable == 0) {
			CPPPPChannelManagement.getInstance().SetMotiondetectParam(dev_uid,
					mMotionDetection, 1, mNvrChannel);
			isMotionEnable = 1;
		} else {
			CPPPPChannelManagement.getInstance().SetMotiondetectParam(dev_uid,
					mMotionDetection, 0, mNvrChannel);
			isMotionEnable = 0;
		}
	}

	// Flips isOSD locally as soon as it sends, and the reply callback then requests advanced
	// settings to confirm the value.
	private void setOSDSwitch() {
		mProgressBar.show();
		if (isOSD) {
			CPPPPChannelManagement.getInstance().SetOSDItemParam(dev_uid, 0, mNvrChannel);
			isOSD = false;
		} else {
			CPPPPChannelManagement.getInstance().SetOSDItemParam(dev_uid, 1, mNvrChannel);
			isOSD = true;
		}
	}

	// With both isSavDeviceInfo and the reconnect flag false, it only cancels and finishes. The
	// saving branches check, in order, a non-empty name, a UID of exactly 20 characters and a
	// non-empty connectionPWD. The first check that fails shows a message and leaves the screen
	// open.
	private void quit(boolean isSavDeviceInfo) {
		if (isSavDeviceInfo || mIsModifyAdvancedSettingAndNeedReconnect) {
		} else {
			setResult(RESULT_CANCELED, new Intent());
			finish();
			return;
		}
		if (isSavDeviceInfo == false
				&& mIsModifyAdvancedSettingAndNeedReconnect == true) {
		}
		if (isSavDeviceInfo == true
				&& mIsModifyAdvancedSettingAndNeedReconnect == true) {
			String name = camera_name_tv.getText().toString();
			String uid = camera_uid_tv.getText().toString();
			String viewAcc = mDeviceInfo.viewAccount;
			if (name.length() == 0) {
				getHelper().showMessage(R.string.QingShuRuMingCheng);
			} else if (uid.length() == 0) {
				getHelper().showMessage(R.string.QingShuRuBianHao);
			} else if (uid.length() != 20) {
				getHelper().showMessage(R.string.BianHaoBiXuShuRu20GZF);
			} else if (null == connectionPWD
					|| connectionPWD.length() <= 0) {
				getHelper().showMessage(R.string.QingShuRuMiMa);
			} else {
				// The database row is rewritten only when some field differs, ignoring case;
				// otherwise the screen just reports success and closes.
				if (!name.equalsIgnoreCase(mDeviceInfo.nickName)
						|| !uid.equalsIgnoreCase(mDeviceInfo.UID)
						|| !viewAcc.equalsIgnoreCase(mDeviceInfo.viewAccount)
						|| !connectionPWD
								.equalsIgnoreCase(mDeviceInfo.viewPassword)) {
					mDeviceInfo.nickName = name;
					mDeviceInfo.UID = uid;
					mDeviceInfo.viewAccount = viewAcc;
					mDeviceInfo.viewPassword = connectionPWD;
					DatabaseManager databaseManager = new DatabaseManager(this);
					databaseManager.updateDeviceInfoByDBID(mDeviceInfo.DBID,
							mDeviceInfo.UID, name, "", "", viewAcc,
							connectionPWD, mDeviceInfo.EventNotification,
							mDeviceInfo.channelIndex, mDeviceInfo.isPublic);
				}
				Toast.makeText(this,
						getText(R.string.ChengGongXiuGaiSheXiangJ).toString(),
						Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK, new Intent());
				finish();
			}
		}
		if (isSavDeviceInfo == true
				&& mIsModifyAdvancedSettingAndNeedReconnect == false) {
			String name = camera_name_tv.getText().toString();
			String uid = camera_uid_tv.getText().toString();
			String viewAcc = mDeviceInfo.viewAccount;
			if (name.length() == 0) {
				getHelper().showMessage(R.string.QingShuRuMingCheng);
			} else if (uid.length() == 0) {
				getHelper().showMessage(R.string.QingShuRuBianHao);
			} else if (uid.length() != 20) {
				getHelper().showMessage(R.string.BianHaoBiXuShuRu20GZF);
			} else if (null == connectionPWD
					|| connectionPWD.length() <= 0) {
				getHelper().showMessage(R.string.QingShuRuMiMa);
			} else {
				if (!name.equalsIgnoreCase(mDeviceInfo.nickName)
						|| !uid.equalsIgnoreCase(mDeviceInfo.UID)
						|| !viewAcc.equalsIgnoreCase(mDeviceInfo.viewAccount)
						|| !connectionPWD
								.equalsIgnoreCase(mDeviceInfo.viewPassword)) {
					// This branch additionally marks ChangePassword when the password differs,
					// ignoring case.
					if (!connectionPWD
							.equalsIgnoreCase(mDeviceInfo.viewPassword)) {
						mDeviceInfo.ChangePassword = true;
					}
					mDeviceInfo.nickName = name;
					mDeviceInfo.UID = uid;
					mDeviceInfo.viewAccount = viewAcc;
					mDeviceInfo.viewPassword = connectionPWD;
					DatabaseManager databaseManager = new DatabaseManager(this);
					databaseManager.updateDeviceInfoByDBID(mDeviceInfo.DBID,
							mDeviceInfo.UID, name, "", "", viewAcc,
							connectionPWD, mDeviceInfo.EventNotification,
							mDeviceInfo.channelIndex, mDeviceInfo.isPublic);
				}
				setResult(RESULT_OK, new Intent());
				finish();
			}
		}
	}

	// Looks for the list entry whose SSID equals currentSSID. That entry's encryption type sets
	// the lock icon (types 2 to 10 count as locked), and its signal sets the signal icon. If no
	// entry matches, including when currentSSID is null, isWifiLock keeps its previous value.
	private void wifiLockShow() {
		if (m_wifiList != null && m_wifiList.size() > 0) {
			for (int i = 0; i < m_wifiList.size(); i++) {
				AVIOCTRLDEFs.SWifiAp item = (AVIOCTRLDEFs.SWifiAp) m_wifiList.get(i);
				if (currentSSID != null
						&& currentSSID.equals(getString((item.ssid)))) {
					if (2 <= item.enctype && item.enctype <= 10) {
						isWifiLock = true;
					} else {
						isWifiLock = false;
					}
					// Maps the encryption code to a name for the log only. For example, 6 gives
					// "WPA2 AES" and any code above 10 gives "Unknown".
					String strEnc = item.enctype == 0 ? "Open"
							: item.enctype == 1 ? "None"
									: item.enctype == 2 ? "WEP"
											: item.enctype == 6 ? "WPA2 AES"
													: item.enctype == 5 ? "WPA2 TKIP"
															: item.enctype == 4 ? "WPA AES"
																	: item.enctype == 3 ? "WPA TKIP"
																			: item.enctype == 7 ? "WPA PSK TKIP"
																					: item.enctype == 8 ? "WPA PSK AES"
																							: item.enctype == 9 ? "WPA2 PSK TKIP"
																									: item.enctype == 10 ? "WPA2 PSK AES"
																											: "Unknown";
					System.out.println("wifi加密方式: " + strEnc);
					wifi_signl_iv.setBackgroundResource(NetworkUtil
							.getWifiLevelRes(item.signal));
				}
			}
		}
		if (isWifiLock) {
			wifi_lock_iv.setVisibility(View.VISIBLE);
		} else {
			wifi_lock_iv.setVisibility(View.GONE);
		}
	}

	// Switches the SSID text from the bold-italic placeholder style to bold.
	private void configurationWifi(String ssid_deviceConfig) {
		txtWiFiSSID.setText(ssid_deviceConfig);
		txtWiFiSSID.setTypeface(null, Typeface.BOLD);
	}
	private boolean isGetProtectionSuccess = false;

	// Code 0, 1 or 2 picks a label, and the set of labels depends on getFgSupportWhiteLight. Any
	// other value, such as the initial -1, leaves the text unchanged.
	private void setIR(int iRType) {
		if (mDeviceInfo.getFgSupportWhiteLight() == 1) {
			if (iRType == 2) {
				ir_tv.setText(getString(R.string.QiangZhiBaiGuang));
			} else if (iRType == 1) {
				ir_tv.setText(getString(R.string.HongWaiYeShi));
			} else if (iRType == 0) {
				ir_tv.setText(getString(R.string.ZhiNengQuanCai));
			}
		} else {
			if (iRType == 2) {
				ir_tv.setText(getString(R.string.BaiTianMoShi));
			} else if (iRType == 1) {
				ir_tv.setText(getString(R.string.YeJianMoShi));
			} else if (iRType == 0) {
				ir_tv.setText(getString(R.string.ZiDong));
			}
		}
	}

	// Codes 0 to 2 come from the dialog, and 3 only ever comes from a device report. An unknown
	// code leaves the text as it was.
	private void setIRLed(int iRType) {
		if (iRType == 0) {
			irLed_tv.setText(getString(R.string.ZiDong));
		} else if (iRType == 1) {
			irLed_tv.setText(getString(R.string.QiangKai));
		} else if (iRType == 2) {
			irLed_tv.setText(getString(R.string.QiangGuan));
		}
		if (iRType == 3) {
			irLed_tv.setText(getString(R.string.Max));
		}
	}

	private void setPIR(boolean pIR) {
		if (pIR) {
			pir_iv.setImageResource(R.drawable.setting_switch_on);
		} else {
			pir_iv.setImageResource(R.drawable.setting_switch_off);
		}
	}

	// Also shows or hides the sensitivity row, so sensitivity can only be changed while detection
	// is on.
	private void setMotion_enable(boolean isOpen) {
		if (isOpen) {
			motion_enable_iv.setImageResource(R.drawable.setting_switch_on);
			findViewById(R.id.motion_detection_change_rl).setVisibility(
					View.VISIBLE);
		} else {
			motion_enable_iv.setImageResource(R.drawable.setting_switch_off);
			findViewById(R.id.motion_detection_change_rl).setVisibility(
					View.GONE);
		}
	}

	private void setOSD(boolean isOSD2) {
		if (isOSD2) {
			clock_watermark_iv.setImageResource(R.drawable.setting_switch_on);
		} else {
			clock_watermark_iv.setImageResource(R.drawable.setting_switch_off);
		}
	}

	// Static overload taking a byte array. Calls with a resource id still resolve to the Context
	// getString(int), because the parameter types differ.
	private static String getString(byte[] cString) {
		return StringUtils.getStringFromByte(cString);
	}

	// The constructor clears stopCheck on the creating thread before start, so the loop's first
	// test already sees false. Once more than 60000 ms have passed since lastCheckTime while
	// changeStatus is false, it posts message 1 and stops itself.
	class ThreadCheck extends Thread {
		public ThreadCheck() {
			stopCheck = false;
		}

		public void run() {
			do {
				long timeNow = System.currentTimeMillis();
				if (timeNow - lastCheckTime > 50000 && changeStatus == false) {
				}
				if (timeNow - lastCheckTime > 60000) {
					if (changeStatus == false) {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
						changeStatus = false;
						stopCheck = true;
					}
					lastCheckTime = System.currentTimeMillis();
				}
			} while (!stopCheck);
		}
	}

	public class eP2P_MISC_WIFI_LINK_STATE_ENUM {
		public static final int eP2P_MISC_WIFI_LINK_STATE_LINK_OK = 0;
		public static final int eP2P_MISC_WIFI_LINK_STATE_LINK_FAIL = 1;

		public static final int WIFI_PLUSH_STATE_CONNECTTING_USE_BACK_LAST_CONN = 0x02;
		public static final int WIFI_PLUSH_STATE_CONNECT_OK_USE_BACK_LAST_CONN = 0x03;
		public static final int WIFI_PLUSH_STATE_CONNECT_FAIL_USE_BACK_LAST_CONN = 0x04;

	}

	// Access points reported by the device, filled by handler case 833 and by the WifiApManager
	// callback. The Wi-Fi dialog's spinner indexes this list by position, so the list must not
	// change while that dialog is open.
	private List m_wifiList = new ArrayList<AVIOCTRLDEFs.SWifiAp>();
	private boolean isLiveViewFinish = false;

	// Placeholder shown until the first Wi-Fi state reply.
	private void initWiFiSSID() {
		txtWiFiSSID.setText(getText(R.string.HuoQuZhong));
		txtWiFiSSID.setTypeface(null, Typeface.BOLD_ITALIC);
	}

	// State 1 means disarmed and shows the off image; state 0 means armed and shows the on image;
	// any other value clears the armed flag and leaves the image alone. A sound plays only when
	// the caller asks for it and a protection reply has already arrived (isProtectionCanChange).
	private void setProtection(int state, boolean isNeedPlay) {
		if (state == 1) {
			mProtectionIsAlarm = false;
		} else if (state == 0) {
			mProtectionIsAlarm = true;
		} else {
			mProtectionIsAlarm = false;
		}

		if (state == 1) {
			protection_enable_iv.setImageResource(R.drawable.wise_home_switch_off);
			if (isNeedPlay && isProtectionCanChange) {
				// UbiaApplication.isChinaSetting picks between the two localized sound clips.
				if(UbiaApplication.isChinaSetting()){
					alarmAudio = MediaPlayer.create(this, R.raw.disarming_success_ch);
					alarmAudio.setLooping(false);
					alarmAudio.start();
				}else{
					alarmAudio = MediaPlayer.create(this, R.raw.disarming_success);
					alarmAudio.setLooping(false);
					alarmAudio.start();
				}
			}
		} else if (state == 0) {
			protection_enable_iv.setImageResource(R.drawable.wise_home_switch_on);
			if (isNeedPlay && isProtectionCanChange) {
				if(UbiaApplication.isChinaSetting()){
					alarmAudio = MediaPlayer.create(this, R.raw.arming_success_ch);
					alarmAudio.setLooping(false);
					alarmAudio.start();
				}else{
					alarmAudio = MediaPlayer.create(this, R.raw.arming_success);
					alarmAudio.setLooping(false);
					alarmAudio.start();
				}
			}
		}

	}

	MediaPlayer alarmAudio;

	// Builds a two-option dialog that highlights the current state. The first option sends 4 and
	// the second sends 3, the same codes the protection row sends directly.
	private void showProtectionDialo() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = dialog.getLayoutInflater();
		View view = inflater.inflate(R.layout.item_ipc_setting_choose, null);
		dialog.setView(view);
		TextView setting_title_tv = ((TextView) view
				.findViewById(R.id.setting_title_tv));
		TextView options01_tv = ((TextView) view
				.findViewById(R.id.options01_tv));
		TextView options02_tv = ((TextView) view
				.findViewById(R.id.options02_tv));

		setting_title_tv.setText(getString(R.string.FangQuGuanLi));
		options01_tv.setText(getString(R.string.BuFangSheZhiCheFang));
		options01_tv.setVisibility(View.VISIBLE);
		options02_tv.setText(getString(R.string.BuFangSheZhiBuFang));
		options02_tv.setVisibility(View.VISIBLE);
		if (mProtectionIsAlarm == false)
			options01_tv.setTextColor(getResources().getColor(
					R.color.blue_light));
		else if (mProtectionIsAlarm == true)
			options02_tv
					.setTextColor(getResources().getColor(R.color.blue_light));

		options01_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendChangeProtection(4);
				dialog.dismiss();
			}
		});

		options02_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendChangeProtection(3);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// Wraps the type in the command-8458 payload with three zero fields and four zero bytes, sent
	// with length 16. The new state comes back through the protect-state callback or as handler
	// message 8459.
	private void sendChangeProtection(int type) {
		LogHelper.v("main", "设置 防区 = " + type);
		mProgressBar.show();
		CPPPPChannelManagement.getInstance()
				.Write433Data(
						dev_uid,
						8458,
						AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(
								type, 0, 0, 0,
								Packet.intToByteArray_Little(0)), 16, mNvrChannel);
	}

	// Codes and labels match the dialog order 0, 2, 1, 3, so the code does not equal the option
	// position.
	private void setFilp(int filp) {
		if (filp == 0) {
			filp_tx.setText(getString(R.string.ZhengChang));
		} else if (filp == 2) {
			filp_tx.setText(getString(R.string.ShuiPingFanZhuan));
		} else if (filp == 1) {
			filp_tx.setText(getString(R.string.ChuiZhiFanZhuan));
		} else if (filp == 3) {
			filp_tx.setText(getString(R.string.TongShiFanZhuan));
		}
	}

	// The options send 0, 2, 1 and 3 in order, the same codes setFilp uses for its labels. The
	// current value is highlighted.
	private void showFilpDialo() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = dialog.getLayoutInflater();
		View view = inflater.inflate(R.layout.item_ipc_setting_choose, null);
		dialog.setView(view);
		TextView setting_title_tv = ((TextView) view
				.findViewById(R.id.setting_title_tv));
		TextView options01_tv = ((TextView) view
				.findViewById(R.id.options01_tv));
		TextView options02_tv = ((TextView) view
				.findViewById(R.id.options02_tv));
		TextView options03_tv = ((TextView) view
				.findViewById(R.id.options03_tv));
		TextView options04_tv = ((TextView) view
				.findViewById(R.id.options04_tv));

		setting_title_tv.setText(getString(R.string.YingXiangFanZhuan) + " "
				+ getText(R.string.XuanZe));
		options01_tv.setText(getString(R.string.ZhengChang));
		options01_tv.setVisibility(View.VISIBLE);
		options02_tv.setText(getString(R.string.ShuiPingFanZhuan));
		options02_tv.setVisibility(View.VISIBLE);
		options03_tv.setText(getString(R.string.ChuiZhiFanZhuan));
		options03_tv.setVisibility(View.VISIBLE);
		options04_tv.setText(getString(R.string.TongShiFanZhuan));
		options04_tv.setVisibility(View.VISIBLE);
		if (mVideoFlip == 0)
			options01_tv.setTextColor(getResources().getColor(
					R.color.blue_light));
		else if (mVideoFlip == 2)
			options02_tv
					.setTextColor(getResources().getColor(R.color.blue_light));
		else if (mVideoFlip == 1)
			options03_tv
					.setTextColor(getResources().getColor(R.color.blue_light));
		else if (mVideoFlip == 3)
			options04_tv
					.setTextColor(getResources().getColor(R.color.blue_light));

		options01_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendChangeFilp(0);
				dialog.dismiss();
			}
		});

		options02_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendChangeFilp(2);
				dialog.dismiss();
			}
		});
		options03_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendChangeFilp(1);
				dialog.dismiss();
			}
		});
		options04_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendChangeFilp(3);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// Sends nothing while the flip is unknown (-1) or when the same value is picked again, so the
	// progress bar only appears for a real change.
	private void sendChangeFilp(int filp) {
		if (mVideoFlip != -1 && mVideoFlip != filp) {
			mProgressBar.show();
			CPPPPChannelManagement.getInstance().SetVideoModeParam(
					mDeviceInfo.UID, filp, mNvrChannel);
		}

	}

	// Codes 0 to 3 pick a label; any other value leaves the text unchanged.
	private void setEnvironment(int type) {
		if (type == 0)
			environment_tx.setText(getString(R.string.ShiNei50hz));
		else if (type == 1)
			environment_tx.setText(getString(R.string.ShiNei60hz));
		else if (type == 2)
			environment_tx.setText(getString(R.string.ShiWaiMoShi));
		else if (type == 3)
			environment_tx.setText(getString(R.string.YeJianMoShi));
	}

	private void showEnviromentDialo() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = dialog.getLayoutInflater();
		View view = inflater.inflate(R.layout.item_ipc_setting_choose, null);
		dialog.setView(view);
		TextView setting_title_tv = ((TextView) view
				.findViewById(R.id.setting_title_tv));
		TextView options01_tv = ((TextView) view
				.findViewById(R.id.options01_tv));
		TextView options02_tv = ((TextView) view
				.findViewById(R.id.options02_tv));
		TextView options03_tv = ((TextView) view
				.findViewById(R.id.options03_tv));
		TextView options04_tv = ((TextView) view
				.findViewById(R.id.options04_tv));

		setting_title_tv.setText(getString(R.string.HuanJingMoShi) + " "
				+ getText(R.string.XuanZe));
		options01_tv.setText(getString(R.string.ShiNei50hz));
		options01_tv.setVisibility(View.VISIBLE);

		options02_tv.setText(getString(R.string.ShiNei60hz));
		options02_tv.setVisibility(View.VISIBLE);

		options03_tv.setText(getString(R.string.ShiWaiMoShi));
		options03_tv.setVisibility(View.VISIBLE);

		options04_tv.setText(getString(R.string.YeJianMoShi));

		if (mEnvMode == 0)
			options01_tv.setTextColor(getResources().getColor(
					R.color.blue_light));
		else if (mEnvMode == 1)
			options02_tv
					.setTextColor(getResources().getColor(R.color.blue_light));
		else if (mEnvMode == 2)
			options03_tv
					.setTextColor(getResources().getColor(R.color.blue_light));
		else if (mEnvMode == 3)
			options04_tv
					.setTextColor(getResources().getColor(R.color.blue_light));

		options01_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendChangeEnvironment(0);
				dialog.dismiss();
			}
		});

		options02_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendChangeEnvironment(1);
				dialog.dismiss();
			}
		});
		options03_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendChangeEnvironment(2);
				dialog.dismiss();
			}
		});
		options04_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendChangeEnvironment(3);
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	// Same rule as the flip: no send while the mode is unknown or unchanged.
	private void sendChangeEnvironment(int type) {
		if (mEnvMode != -1 && mEnvMode != type) {
			mProgressBar.show();
			CPPPPChannelManagement.getInstance().SetEnvironmentModeParam(
					mDeviceInfo.UID, type, mNvrChannel);
		}
	}

	// Only recordmode 1 shows the record-schedule row; 0 and 2 hide it.
	private void setRecordmode(int recordmode) {
		if (recordmode == 0) {
			record_model_tv.setText(getString(R.string.GuanBi));
			recodetime_settings_change_rl.setVisibility(View.GONE);
		} else if (recordmode == 1) {
			recodetime_settings_change_rl.setVisibility(View.VISIBLE);
			record_model_tv.setText(getString(R.string.QuanTianHouLuXiang));
		} else if (recordmode == 2) {
			record_model_tv.setText(getString(R.string.BaoJingLuXiang));
			recodetime_settings_change_rl.setVisibility(View.GONE);
		}
	}

	// Each option writes its code into the first four bytes of the stored recordtime block,
	// little-endian, and sends the whole block with 0x40. For example, the second option writes
	// bytes 07 00 00 00. If recordtime is still null, because no record-time reply has arrived or
	// it was shorter than 60 bytes, the tap only closes the dialog.
	private void showRecordDialo() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = dialog.getLayoutInflater();
		View view = inflater.inflate(R.layout.item_ipc_setting_choose, null);
		dialog.setView(view);
		TextView setting_title_tv = ((TextView) view
				.findViewById(R.id.setting_title_tv));
		TextView options01_tv = ((TextView) view
				.findViewById(R.id.options01_tv));
		TextView options02_tv = ((TextView) view
				.findViewById(R.id.options02_tv));
		TextView options03_tv = ((TextView) view
				.findViewById(R.id.options03_tv));
		setting_title_tv.setText(getString(R.string.LuXiangSheZhi));
		options01_tv.setText(getString(R.string.GuanBi));
		options01_tv.setVisibility(View.VISIBLE);
		options02_tv.setText(getString(R.string.QuanTianHouLuXiang));
		options02_tv.setVisibility(View.VISIBLE);
		options03_tv.setText(getString(R.string.BaoJingLuXiang));
		options03_tv.setVisibility(View.VISIBLE);
		if (mRecordType == 0)
			options01_tv.setTextColor(getResources().getColor(
					R.color.blue_light));
		else if (mRecordType == 1)
			options02_tv
					.setTextColor(getResources().getColor(R.color.blue_light));
		else if (mRecordType == 2)
			options03_tv
					.setTextColor(getResources().getColor(R.color.blue_light));
		options01_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (recordtime != null) {
					System.arraycopy(Packet.intToByteArray_Little(0), 0,
							recordtime, 0, 4);
					CPPPPChannelManagement.getInstance().SetRecordTimeParam(mDeviceInfo.UID, recordtime, 0x40, mNvrChannel);
				}
				dialog.dismiss();
			}
		});

		options02_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (recordtime != null) {
					System.arraycopy(Packet.intToByteArray_Little(7), 0,
							recordtime, 0, 4);
					CPPPPChannelManagement.getInstance().SetRecordTimeParam(mDeviceInfo.UID, recordtime, 0x40, mNvrChannel);
				}
				dialog.dismiss();
			}
		});
		options03_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (recordtime != null) {
					System.arraycopy(Packet.intToByteArray_Little(3), 0,
							recordtime, 0, 4);
					CPPPPChannelManagement.getInstance().SetRecordTimeParam(mDeviceInfo.UID, recordtime, 0x40, mNvrChannel);
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// Writes the code into bytes 52 to 55 of recordtime. This needs a stored block, and
	// CallBack_GetRecordTimeWeekResult keeps only blocks of at least 60 bytes, so those offsets
	// fit.
	private void sendChangeRecord(int recode) {
		if (mRecordType != -1 && mRecordType != recode) {
			mProgressBar.show();
			System.arraycopy(Packet.intToByteArray_Little(recode), 0, recordtime, 52,
					4);
			CPPPPChannelManagement.getInstance().SetRecordTimeParam(mDeviceInfo.UID, recordtime, 0x40, mNvrChannel);
		}

	}

	// Option order is 2, 1, 0, matching setIR's labels. Which set of labels appears depends on
	// getFgSupportWhiteLight.
	private void showIRDialo() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = dialog.getLayoutInflater();
		View view = inflater.inflate(R.layout.item_ipc_setting_choose, null);
		dialog.setView(view);
		TextView setting_title_tv = ((TextView) view
				.findViewById(R.id.setting_title_tv));
		TextView options01_tv = ((TextView) view
				.findViewById(R.id.options01_tv));
		TextView options02_tv = ((TextView) view
				.findViewById(R.id.options02_tv));
		TextView options03_tv = ((TextView) view
				.findViewById(R.id.options03_tv));
		setting_title_tv.setText(getString(R.string.ChangJingMoShi));
		if (mDeviceInfo.getFgSupportWhiteLight() == 1) {
			options01_tv.setText(getString(R.string.QiangZhiBaiGuang));
			options01_tv.setVisibility(View.VISIBLE);
			options02_tv.setText(getString(R.string.HongWaiYeShi));
			options02_tv.setVisibility(View.VISIBLE);
			options03_tv.setText(getString(R.string.ZhiNengQuanCai));
			options03_tv.setVisibility(View.VISIBLE);
		} else {
			options01_tv.setText(getString(R.string.BaiTianMoShi));
			options01_tv.setVisibility(View.VISIBLE);
			options02_tv.setText(getString(R.string.YeJianMoShi));
			options02_tv.setVisibility(View.VISIBLE);
			options03_tv.setText(getString(R.string.ZiDong));
			options03_tv.setVisibility(View.VISIBLE);
		}
		if (mIRType == 2)
			options01_tv.setTextColor(getResources().getColor(
					R.color.blue_light));
		else if (mIRType == 1)
			options02_tv
					.setTextColor(getResources().getColor(R.color.blue_light));
		else if (mIRType == 0)
			options03_tv
					.setTextColor(getResources().getColor(R.color.blue_light));
		options01_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendChangeIR(2);
				dialog.dismiss();
			}
		});

		options02_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendChangeIR(1);
				dialog.dismiss();
			}
		});
		options03_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendChangeIR(0);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// Offers codes 0 to 2 only, so the value 3 that setIRLed can show is never sent from here.
	private void showIRLedDialo() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = dialog.getLayoutInflater();
		View view = inflater.inflate(R.layout.item_ipc_setting_choose, null);
		dialog.setView(view);
		TextView setting_title_tv = ((TextView) view
				.findViewById(R.id.setting_title_tv));
		TextView options01_tv = ((TextView) view
				.findViewById(R.id.options01_tv));
		TextView options02_tv = ((TextView) view
				.findViewById(R.id.options02_tv));
		TextView options03_tv = ((TextView) view
				.findViewById(R.id.options03_tv));
		setting_title_tv.setText(getString(R.string.HongWaiDengMoShi));
		options01_tv.setText(getString(R.string.ZiDong));
		options01_tv.setVisibility(View.VISIBLE);
		options02_tv.setText(getString(R.string.QiangKai));
		options02_tv.setVisibility(View.VISIBLE);
		options03_tv.setText(getString(R.string.QiangGuan));
		options03_tv.setVisibility(View.VISIBLE);
		if (mIRLedType == 0)
			options01_tv.setTextColor(getResources().getColor(
					R.color.blue_light));
		else if (mIRLedType == 1)
			options02_tv
					.setTextColor(getResources().getColor(R.color.blue_light));
		else if (mIRLedType == 2)
			options03_tv
					.setTextColor(getResources().getColor(R.color.blue_light));
		options01_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendChangeIRLed(0);
				dialog.dismiss();
			}
		});

		options02_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendChangeIRLed(1);
				dialog.dismiss();
			}
		});
		options03_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendChangeIRLed(2);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// The IR and IR-LED senders skip the command while the value is unknown or unchanged.
	private void sendChangeIR(int state) {
		if (mIRType != -1 && mIRType != state) {
			mProgressBar.show();
			CPPPPChannelManagement.getInstance().SetIRParam(mDeviceInfo.UID, state, mNvrChannel);
		}
	}

	private void sendChangeIRLed(int state) {
		if (mIRLedType != -1 && mIRLedType != state) {
			mProgressBar.show();
			CPPPPChannelManagement.getInstance().SetIRLedParam(mDeviceInfo.UID, state, mNvrChannel);
		}
	}

	// Codes 0 to 3 pick a label; the same code is also stored in mDeviceInfo.EventNotification by
	// setSettingParams.
	private void setAlarmmode(int alarmmode) {
		if (alarmmode == 0)
			event_notification_tv.setText(getString(R.string.TuiSongJingYin));
		else if (alarmmode == 1)
			event_notification_tv.setText(getString(R.string.TuiSongLingSheng));
		else if (alarmmode == 2)
			event_notification_tv.setText(getString(R.string.TuiSongZhenDong));
		else if (alarmmode == 3)
			event_notification_tv
					.setText(getString(R.string.ZhenDongHeLingSheng));
	}

	private void showAlarmDialo() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = dialog.getLayoutInflater();
		View view = inflater.inflate(R.layout.item_ipc_setting_choose, null);
		dialog.setView(view);
		TextView setting_title_tv = ((TextView) view.findViewById(R.id.setting_title_tv));
		TextView options01_tv = ((TextView) view.findViewById(R.id.options01_tv));
		TextView options02_tv = ((TextView) view.findViewById(R.id.options02_tv));
		TextView options03_tv = ((TextView) view.findViewById(R.id.options03_tv));
		TextView options04_tv = ((TextView) view.findViewById(R.id.options04_tv));
		setting_title_tv.setText(getString(R.string.ShiJianTongZhi));
		options01_tv.setText(getString(R.string.TuiSongJingYin));
		options01_tv.setVisibility(View.VISIBLE);
		options02_tv.setText(getString(R.string.TuiSongLingSheng));
		options02_tv.setVisibility(View.VISIBLE);
		options03_tv.setText(getString(R.string.TuiSongZhenDong));
		options03_tv.setVisibility(View.VISIBLE);
		options04_tv.setText(getString(R.string.ZhenDongHeLingSheng));
		options04_tv.setVisibility(View.VISIBLE);
		if (mAlarmmode == 0)
			options01_tv.setTextColor(getResources().getColor(R.color.blue_light));
		else if (mAlarmmode == 1)
			options02_tv.setTextColor(getResources().getColor(R.color.blue_light));
		else if (mAlarmmode == 2)
			options03_tv.setTextColor(getResources().getColor(R.color.blue_light));
		else if (mAlarmmode == 3)
			options04_tv.setTextColor(getResources().getColor(R.color.blue_light));
		options01_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendChangeAlarm(0);
				dialog.dismiss();
			}
		});

		options02_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				sendChangeAlarm(1);
				dialog.dismiss();
			}
		});
		options03_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				sendChangeAlarm(2);
				dialog.dismiss();
			}
		});
		options04_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				sendChangeAlarm(3);
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	// Sends even when the chosen mode equals the current one, unlike most other senders.
	private void sendChangeAlarm(int alarm) {
		mProgressBar.show();
		CPPPPChannelManagement.getInstance().SetAlarmModeParam(mDeviceInfo.UID, alarm, mNvrChannel);
	}

	// Also stores the value in mMotionDetection and redraws the enable switch, so the sensitivity
	// row's visibility follows isMotionEnable.
	private void setMotionsensitivity(int motionDetection) {
		if (motionDetection == 0) {
			motion_detection_tv.setText(getString(R.string.ZuiDi));
			mMotionDetection = 0;
		} else if (motionDetection == 1) {
			motion_detection_tv.setText(getString(R.string.Di));
			mMotionDetection = 1;
		} else if (motionDetection == 2) {
			motion_detection_tv.setText(getString(R.string.Zhong));
			mMotionDetection = 2;
		} else if (motionDetection == 3) {
			motion_detection_tv.setText(getString(R.string.Gao));
			mMotionDetection = 3;
		} else if (motionDetection == 4) {
			motion_detection_tv.setText(getString(R.string.ZuiGao));
			mMotionDetection = 4;
		}
		setMotion_enable(isMotionEnable == 1);
	}

	// Five options send sensitivities 0 to 4 in order, and the current one is highlighted.
	private void showMotionsensitivityDialo() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = dialog.getLayoutInflater();
		View view = inflater.inflate(R.layout.item_ipc_setting_choose, null);
		dialog.setView(view);
		TextView setting_title_tv = ((TextView) view
				.findViewById(R.id.setting_title_tv));
		TextView options01_tv = ((TextView) view
				.findViewById(R.id.options01_tv));
		TextView options02_tv = ((TextView) view
				.findViewById(R.id.options02_tv));
		TextView options03_tv = ((TextView) view
				.findViewById(R.id.options03_tv));
		TextView options04_tv = ((TextView) view
				.findViewById(R.id.options04_tv));
		TextView options05_tv = ((TextView) view
				.findViewById(R.id.options05_tv));
		setting_title_tv.setText(getString(R.string.YiDongZhenCe));
		options01_tv.setText(getString(R.string.ZuiDi));
		options01_tv.setVisibility(View.VISIBLE);
		options02_tv.setText(getString(R.string.Di));
		options02_tv.setVisibility(View.VISIBLE);
		options03_tv.setText(getString(R.string.Zhong));
		options03_tv.setVisibility(View.VISIBLE);
		options04_tv.setText(getString(R.string.Gao));
		options04_tv.setVisibility(View.VISIBLE);
		options05_tv.setText(getString(R.string.ZuiGao));
		options05_tv.setVisibility(View.VISIBLE);
		if (mMotionDetection == 0)
			options01_tv.setTextColor(getResources().getColor(
					R.color.blue_light));
		else if (mMotionDetection == 1)
			options02_tv
					.setTextColor(getResources().getColor(R.color.blue_light));
		else if (mMotionDetection == 2)
			options03_tv
					.setTextColor(getResources().getColor(R.color.blue_light));
		else if (mMotionDetection == 3)
			options04_tv
					.setTextColor(getResources().getColor(R.color.blue_light));
		else if (mMotionDetection == 4)
			options05_tv
					.setTextColor(getResources().getColor(R.color.blue_light));
		options01_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendChangeMotionsensitivity(0);
				dialog.dismiss();
			}
		});

		options02_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendChangeMotionsensitivity(1);
				dialog.dismiss();
			}
		});
		options03_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendChangeMotionsensitivity(2);
				dialog.dismiss();
			}
		});
		options04_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendChangeMotionsensitivity(3);
				dialog.dismiss();
			}
		});
		options05_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendChangeMotionsensitivity(4);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// Only an unchanged value is skipped. With mMotionDetection at -1, any choice is sent,
	// together with the current enable flag.
	private void sendChangeMotionsensitivity(int motionsensitivity) {
		if (mMotionDetection != motionsensitivity) {
			mProgressBar.show();
			CPPPPChannelManagement.getInstance().SetMotiondetectParam(mDeviceInfo.UID, motionsensitivity, isMotionEnable, mNvrChannel);
		}
	}

	// Uses request code 0, the same as the details screen. onActivityResult acts on result codes,
	// not on this request code.
	private void showTimeZoneDialo() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("dev_uuid", mDeviceInfo.UUID);
		bundle.putString("dev_uid", mDeviceInfo.UID);
		bundle.putInt("TimezoneIndex", mTimeZoneType);
		bundle.putInt("nvrChannel", mNvrChannel);
		intent.putExtras(bundle);
		intent.setClass(this, SelectTimezoneYLianNvrChildActivity.class);
		startActivityForResult(intent, 0);
	}

	// After confirmation, asks the device to format its SD card. CallBack_SetFormatSDParamCallback
	// reports whether formatting started.
	private void formatSDCard() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getText(R.string.JingGao))
				.setMessage(
						getText(R.string.GeShiHuaMingLingJiangYQCSDCardNSYSJJX))
				.setPositiveButton(getText(R.string.QueDing),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								CPPPPChannelManagement.getInstance().FormatSD(dev_uid, mNvrChannel);
							}
						})
				.setNegativeButton(getText(R.string.QuXiao),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	private void RemoveCamera() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getText(R.string.JingGao))
				.setMessage(getText(R.string.ShiFouYiChuSheXiangJ))
				.setPositiveButton(getText(R.string.QueDing),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								CPPPPChannelManagement.getInstance().delDeviceFromNvr(
										mDeviceInfo.UID,mDeviceInfo.getiChannel());
							}
						})
				.setNegativeButton(getText(R.string.QuXiao),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	// Builds the spinner from m_wifiList when the dialog opens. An empty list disables the spinner
	// and the OK button. After sending, it posts 222 at 500 ms to re-query the state, and a 1112
	// message with arg1 2 at 1000 ms to show the connecting label.
	private void showWifiDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = dialog.getLayoutInflater();
		View view = inflater.inflate(R.layout.manage_device_wifi, null);
		dialog.setView(view);
		Spinner spinWiFiSSID = (Spinner) view.findViewById(R.id.spinWiFiSSID);
		TextView txtWiFiSignal = (TextView) view
				.findViewById(R.id.txtWiFiSignal);
		TextView txtWiFiSecurity = (TextView) view
				.findViewById(R.id.txtWiFiSecurity);

		wifi_new_pwd_et = (EditTextDrawable) view.findViewById(R.id.edtWiFiPassword);
		PasswordUnSeeUtil passwordUnSeeUtil = new PasswordUnSeeUtil(this, wifi_new_pwd_et);
		passwordUnSeeUtil.pwdUnSee(R.drawable.guide_connect_step03_icon_seen,
				R.drawable.guide_connect_step03_icon_unseen);

		TextView change_ok = (TextView) view.findViewById(R.id.name_change_ok);
		TextView change_cancel = (TextView) view
				.findViewById(R.id.name_change_cancel);
		String[] mItems = new String[m_wifiList.size()];
		for (int i = 0; i < m_wifiList.size(); i++) {
			mItems[i] = getString((((AVIOCTRLDEFs.SWifiAp) m_wifiList.get(i)).ssid));
		}
		if (m_wifiList.size() == 0) {
			spinWiFiSSID.setEnabled(false);
			change_ok.setEnabled(false);
		}
		ArrayAdapter<String> adapterSSID = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mItems);
		adapterSSID
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinWiFiSSID.setAdapter(adapterSSID);
		spinWiFiSSID.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Keeps the selected access point in wifiAp for the OK check, and shows its
				// encryption name and its signal as a percentage.
				AVIOCTRLDEFs.SWifiAp ap = (AVIOCTRLDEFs.SWifiAp) m_wifiList
						.get(position);
				wifiAp = ap;
				String strEnc = ap.enctype == 0 ? "Open"
						: ap.enctype == 1 ? "None"
								: ap.enctype == 2 ? "WEP"
										: ap.enctype == 6 ? "WPA2 AES"
												: ap.enctype == 5 ? "WPA2 TKIP"
														: ap.enctype == 4 ? "WPA AES"
																: ap.enctype == 3 ? "WPA TKIP"
																		: ap.enctype == 7 ? "WPA PSK TKIP"
																				: ap.enctype == 8 ? "WPA PSK AES"
																						: ap.enctype == 9 ? "WPA2 PSK TKIP"
																								: ap.enctype == 10 ? "WPA2 PSK AES"
																										: "Unknown";
				txtWiFiSecurity.setText(strEnc);
				txtWiFiSignal.setText(ap.signal + " %");
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float density = dm.density;

		change_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String password = wifi_new_pwd_et.getText().toString();
		 
				// Encryption types 1 to 10 need a password of at least 8 characters; for example,
				// type 6 with a 7-character password is rejected. Type 0 skips both checks.
				if ((wifiAp.enctype > 0 && wifiAp.enctype < 11)) {
					if (password.length() <= 0) {
						showToast(R.string.QingShuRuWiFiMM);
						return;
					}
					
					if (password.length() < 8) {
						showToast(R.string.QingShuRu8WeiWiFiMM);
						return;
					}
				}
				// Reads the access point again from the spinner's current position and sends its
				// trimmed SSID with its own mode and encryption type.
				AVIOCTRLDEFs.SWifiAp ap = (AVIOCTRLDEFs.SWifiAp) m_wifiList.get(spinWiFiSSID.getSelectedItemPosition());
				String ssid = StringUtils.tirmString(getString(ap.ssid));
				LogHelper.v("test", " new String(var3.ssid) = " + ssid);
				CPPPPChannelManagement
						.getInstance()
						.SetWifiConnection(mDeviceInfo.UID,ssid,
								password, ap.mode, ap.enctype, mNvrChannel);
				handler.sendEmptyMessageDelayed(222, 500);
				Message message = new Message();
				message.what = 1112;

				message.arg1 = 2;
				handler.sendMessageDelayed(message, 1000);
				dialog.dismiss();
			}
		});
		change_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// Shows the progress bar and requests the advanced settings, whose reply refreshes spvalue and
	// micvalue.
	private void initSpeakVolume() {
		mProgressBar.show();
		CPPPPChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(dev_uid, mNvrChannel);
	}

	// Both seek bars span 0 to 255 and start at spvalue and micvalue. For channelIpcType 1, the
	// microphone controls appear only when getFgSupportSpeaker is 1. A value is sent only when the
	// user releases the thumb, followed by a request for advanced settings.
	private void showVoiceDialo() {
		final AlertDialog dialog = new AlertDialog.Builder(DeviceSettingActivity.this).create();
		LayoutInflater inflater = dialog.getLayoutInflater();
		View view = inflater.inflate(R.layout.item_voice_setting_choose, null);
		dialog.setView(view);
		TextView setting_title_tv = ((TextView) view.findViewById(R.id.setting_title_tv));
		setting_title_tv.setText(getString(R.string.SheXiangJiShengYinSheZ));
		SeekBar seekBarspeak = (SeekBar) view.findViewById(R.id.seekBarspeak);
		seekBarspeak.setMax(255);
		seekBarspeak.setProgress(spvalue);
		SeekBar seekBarmic = (SeekBar) view.findViewById(R.id.seekBarmic);
		ImageView mic_div = (ImageView) view.findViewById(R.id.mic_div);
		TextView mic_voice = (TextView) view.findViewById(R.id.mic_voice);
		LinearLayout mic_ll = (LinearLayout) view.findViewById(R.id.mic_ll);
		if (mDeviceInfo != null && mDeviceInfo.channelIpcType == 1) {
			if (mDeviceInfo.getFgSupportSpeaker() == 1) {
				mic_div.setVisibility(View.VISIBLE);
				mic_voice.setVisibility(View.VISIBLE);
				mic_ll.setVisibility(View.VISIBLE);
			} else {
				mic_div.setVisibility(View.GONE);
				mic_voice.setVisibility(View.GONE);
				mic_ll.setVisibility(View.GONE);
			}
		}
		seekBarmic.setMax(255);
		seekBarmic.setProgress(micvalue);
		TextView voice_change_ok = (TextView) view.findViewById(R.id.voice_change_ok);
		voice_change_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		seekBarspeak.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				LogHelper.i("deviceinfo", "oldSpeackValue start="
						+ seekBar.getProgress());
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// SetSpeakParam takes (uid, value, channel); SetMICParam below takes (uid,
				// channel, value), so the argument order differs between the two.
				CPPPPChannelManagement.getInstance().SetSpeakParam(mDeviceInfo.UID, seekBar.getProgress(), mNvrChannel);
				CPPPPChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(dev_uid, mNvrChannel);
				mProgressBar.show();
			}
		});
		seekBarmic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				LogHelper
						.i("deviceinfo",
								"onProgressChanged.........progress....seekBar.getProgress().="
										+ seekBar.getProgress()
										+ "    ,progress=" + progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				LogHelper.i("deviceinfo", "oldMicValue start ="
						+ seekBar.getProgress());
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				LogHelper.i("deviceinfo",
						"onStopTrackingTouch..............="
								+ seekBar.getProgress());
				CPPPPChannelManagement.getInstance().SetMICParam(mDeviceInfo.UID, mNvrChannel, seekBar.getProgress());
				CPPPPChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(dev_uid, mNvrChannel);
				mProgressBar.show();
			}
		});
		dialog.show();
	}

	// Every resume re-runs initData and the protection listener setup. It posts 111 so that, after
	// one second, a device with no SD total gets the SD info dialog. The SD info request goes to
	// every device in MainCameraFragment.DeviceList, each with this screen's mNvrChannel.
	@Override
	protected void onResume() {
		super.onResume();
		isOpenAudio = true;
		if (camera_name_tv != null)
			camera_name_tv.setText(mDeviceInfo.nickName);
		initData();
		initprotectManager();
		handler.sendEmptyMessageDelayed(111, 1000);
		for (DeviceInfo deviceInfo : MainCameraFragment.DeviceList) {
			CPPPPChannelManagement.getInstance().getSDCardInfo(deviceInfo.UID, mNvrChannel);
		}
	}

	// Channel values from the intent, -1 when absent. mNvrChannel is passed with almost every
	// command to the device.
	int nvrConversionChannel;
	int mNvrChannel;

	// Applies a live advanced-settings reply only while getRunningActivityName accepts this class
	// and the reply's id is dev_uid. Capability bits are read from extByte at offsets 75, 105, 106
	// and 107, plus a little-endian int at 172, so extByte must be at least 176 bytes long. The
	// values are stored on mDeviceInfo first, and setSettingParams then updates this screen.
	@Override
	public void CallBackCameraAdvanceInfo(final String did, final String jmodel,final String jvendor2, final int version,
			final int reserved, final int sdTotal, final int sdFree, final int valid, final int videoQuality, final int videoflips,
			final int envmode, final int motionsensitivity, final int alarmmode, final int recordmode, final int audioCodec,
			final int pirsetting, final int irsetting,
			final int speakervolume, final int micvolume, final int Xstep_total, final int Xstep_pos, final int Ystep_total, final int Ystep_pos,
			final int zoomsetting, final int nGMTDiff, final int osdEnable, final int MotionEnableSwitch,
			final int ir_led_mode, final int capability, final byte[] extByte,
			final String dwUbootVer, final String dwEnvVer, final String dwKernelVer, final String dwRootfsVer,final String account,final int preset) {
		if (MainCameraFragment.getRunningActivityName(getClass().getSimpleName()) &&  did.equals(dev_uid)) {
			LogHelper.i("IOTCamera", "mika callBackCameraAdvanceInfo did ="
					+ did + "  total =" + sdTotal + "  free =" + sdFree
					+ "  valid =" + valid + "  videoflips =" + videoflips
					+ "  videoquality =" + videoQuality + "  videoflips ="
					+ videoflips + "  envmode =" + envmode
					+ "  motionsensitivity =" + motionsensitivity
					+ "  alarmmode =" + alarmmode + "  recordmode ="
					+ recordmode + "  pirsetting =" + pirsetting
					+ "  irsetting =" + irsetting + "  speakervolume ="
					+ speakervolume + "  micvolume =" + micvolume
					+ "  nGMTDiff =" + nGMTDiff + "  osdEnable =" + osdEnable
					+ "  MotionEnableSwitch =" + MotionEnableSwitch
					+ "  ir_led_mode = " + ir_led_mode + "  capability ="
					+ capability +"");
			if (did.equals(dev_uid)) {
				LogHelper.i("deviceinfo", "IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_RESP...... 返回...... ");
				mDeviceInfo.SetCapability(capability, extByte[105]);
				mDeviceInfo.SetCapability106(extByte[106]);
				mDeviceInfo.SetCapability75(extByte[75]);
				mDeviceInfo.SetCapability107(extByte[107]);
				mDeviceInfo.SetCapability2(Packet.byteArrayToInt_Little(extByte, 172));
				mDeviceInfo.setSettingParam(jmodel, jvendor2, version, sdTotal,
						sdFree, valid, videoQuality, videoflips, envmode,
						motionsensitivity, alarmmode, recordmode, audioCodec, pirsetting,
						irsetting, speakervolume, micvolume, Xstep_total,
						Xstep_pos, Ystep_total, Ystep_pos, zoomsetting,
						nGMTDiff, osdEnable, MotionEnableSwitch, ir_led_mode,
						capability, extByte, dwUbootVer, dwEnvVer, dwKernelVer,
						dwRootfsVer, account, preset, (extByte[75]>>>1)&0x01);
				setSettingParams(jmodel, jvendor2, version, reserved, sdTotal,
						sdFree, valid, videoQuality, videoflips, envmode,
						motionsensitivity, alarmmode, recordmode, audioCodec, pirsetting,
						irsetting, speakervolume, micvolume, Xstep_total,
						Xstep_pos, Ystep_total, Ystep_pos, zoomsetting,
						nGMTDiff, osdEnable, MotionEnableSwitch, ir_led_mode,
						extByte, dwUbootVer, dwEnvVer, dwKernelVer,
						dwRootfsVer, account);
			}
		}
	}

	// Non-empty list bytes are handed to the handler as message 833 and parsed there, on the
	// handler's thread.
	@Override
	public void CallBackGetWIFIList(String did, byte[] Data, int Datacount) {
		LogHelper.v("test",  "Device Setting  callBackGetWIFIList len =" + Datacount + "this.getClass().getName() =" + this.getClass().getSimpleName());
		if (MainCameraFragment.getRunningActivityName(getClass().getSimpleName()) &&  did.equals(dev_uid)) {
			if (Data.length > 0) {
				Bundle mBundle = new Bundle();
				mBundle.putByteArray("data", Data);
				Message mMessage = new Message();
				mMessage.what = 833;
				mMessage.setData(mBundle);
				handler.sendMessage(mMessage);
			}
		}
	}

	// Forwards the payload with the command type as the message code, so a reply of type 8459
	// reaches the protection case. EditCmd, SaveIndex and EndFlag travel in the bundle.
	@Override
	public void callBack433Data(String did, byte[] data, int cmdType, int EditCmd,
			int bData, int SavePos, int ReadFlag, int Xsize, int setIndex) {
		LogHelper.v("callBack433Data", "callBack433Data len=" + Xsize + "    callback433data.length  =" + data.length + "  cmdtype=" + cmdType);
		if (MainCameraFragment.getRunningActivityName(getClass().getSimpleName()) &&  did.equals(dev_uid)) {
			if (data.length > 0) {
				Bundle bundle = new Bundle();
				bundle.putByteArray("data", data);
				bundle.putInt("EditCmd", EditCmd);
				bundle.putInt("SaveIndex", SavePos);
				bundle.putInt("EndFlag", ReadFlag);

				Message mMessage = new Message();
				mMessage.what = cmdType;
				mMessage.setData(bundle);
				handler.sendMessage(mMessage);
			}
		}
	}

	// size of one access point record in the Wi-Fi list reply
	public int getwifiTotalSize() {
		return 36;
	}

	// Created with the no-argument constructor during activity construction, so it runs on the
	// main thread's looper. The cases below can therefore touch views directly.
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			byte[] data = msg.getData().getByteArray("data");
			switch (msg.what) {
			// arg1 is the result code from getWifiState. Code 0 hides the Wi-Fi row and shows a
			// message, codes 1 to 4 show the row with a status or name, and other codes only set
			// isWifiManager.
			case 1112:
				isWifiManager = true;
				switch (msg.arg1) {
				case 0:
					isWifiManager = false;
					CharSequence msg1 = getText(R.string.BuZhiChiwifi);
					txtWiFiSSID.setText(msg1);
					wifi_change_rl.setVisibility(View.GONE);
					sd_divide.setVisibility(View.GONE);
					break;
				case 1:
					wifi_change_rl.setVisibility(View.VISIBLE);
					sd_divide.setVisibility(View.VISIBLE);
					configurationWifi(getString(R.string.WeiLianJie));
					break;
				case 2:
					wifi_change_rl.setVisibility(View.VISIBLE);
					sd_divide.setVisibility(View.VISIBLE);
					configurationWifi(getString(R.string.LianJieZhong));
					break;
				case 3:
					wifi_change_rl.setVisibility(View.VISIBLE);
					sd_divide.setVisibility(View.VISIBLE);
					// Shows msg.obj, which getWifiState fills with the reply's device id.
					configurationWifi(msg.obj.toString());
					break;
				case 4:
					wifi_change_rl.setVisibility(View.VISIBLE);
					sd_divide.setVisibility(View.VISIBLE);
					configurationWifi(getString(R.string.WIFILianJieSB));
					break;
				default:
					break;
				}
				// The Wi-Fi divider follows whether the format row is on screen.
				if (!format_sd_card_tv.isShown()) {
					wifi_divider.setVisibility(View.GONE);
				} else {
					wifi_divider.setVisibility(View.VISIBLE);
				}
				break;
			// Redraws every setting from the fields stored by setSettingParams.
			case 961:
				mProgressBar.dismiss();
				// Sizes are divided by 1024 with one decimal. For example, free 15360 and total
				// 30720 show "15.0G/30.0G".
				if (mTotalSize > 0) {

					sdcard_free_size_tv
							.setText(String
									.format("%.1f",
											(float) msdFreeSize / 1024.0)
									+ "G/"
									+ String.format("%.1f",
											(double) mTotalSize / 1024.0)
									+ "G");
				} else {
					if (mTotalSize <= 0) {

						if (mTotalSize == -1)
							sdcard_free_size_tv
									.setText(getString(R.string.SDKaGeShiYuSXJBJRWFJX));
						else if (mTotalSize == 0) {
							sdcard_free_size_tv
									.setText(getString(R.string.WeiJianCeDaoSDK));
						}
					}
				}
				// The format row stays visible unless the SD total is exactly 0. In that case the
				// SD divider is also hidden when the Wi-Fi row is not on screen.
				if (mTotalSize != 0) {
					sd_divide.setVisibility(View.VISIBLE);
					format_sd_card_tv.setVisibility(View.VISIBLE);
				} else {
					if (!wifi_change_rl.isShown()) {
						sd_divide.setVisibility(View.GONE);
					}
					format_sd_card_tv.setVisibility(View.GONE);
				}

				// Only indexes from 0 up to two below the array length are drawn here. For
				// example, with 30 labels, indexes 0 to 28 show a label and 29 leaves the text
				// unchanged.
				if (mDeviceInfo.nGMTDiff < timeZoneList.length && mDeviceInfo.nGMTDiff >= 0 && mDeviceInfo.nGMTDiff < timeZoneList.length - 1) {
					time_zone_tv.setText(timeZoneList[mDeviceInfo.nGMTDiff]);
				}

				if (mDeviceInfo.getFgSupportTimerRf() == 1) {
				}

				// setMotionsensitivity calls setMotion_enable again, so the enable state must be
				// stored before this sequence runs.
				setIR(mIRType);
				setPIR(isPIR);
				setIRLed(mIRLedType);

				setMotion_enable(isMotionEnable == 1);
				setMotionsensitivity(mMotionDetection);
				setAlarmmode(mAlarmmode);
				setRecordmode(mRecordType);
				setFilp(mVideoFlip);
				setEnvironment(mEnvMode);
				setOSD(isOSD);
				isOpenAudio = true;
				// When getVersionNameSub is "23" or "29", this hides the same list of rows as the
				// end of setCapability. The rows therefore stay hidden whichever of the two
				// redraws runs last.
				if ("23".equals(UbiaApplication.getInstance()
						.getVersionNameSub())
						|| UbiaApplication.getInstance().getVersionNameSub()
								.equals("29")) {
					if (mDeviceInfo.getFgSupportRF() == 1
							|| mDeviceInfo.getFgSupportZibeeMode() == 1) {// 有RF模块
						findViewById(R.id.global_protection_ll).setVisibility(
								View.GONE);
						findViewById(R.id.sensor_setting_rl).setVisibility(
								View.GONE);
						findViewById(R.id.alarmarea_setting_rl).setVisibility(
								View.GONE);
					} else {
						findViewById(R.id.global_protection_ll).setVisibility(
								View.GONE);
						findViewById(R.id.sensor_setting_rl).setVisibility(
								View.GONE);
						findViewById(R.id.alarmarea_setting_rl).setVisibility(
								View.GONE);
					}

					findViewById(R.id.motion_detection_change_rl)
							.setVisibility(View.GONE);
					recodetime_settings_change_rl.setVisibility(View.GONE);

					if (mDeviceInfo.getFgIrLedUseArrayLed() == 0) {
						findViewById(R.id.irled_change_rl).setVisibility(
								View.GONE);
					} else {
						findViewById(R.id.irled_change_rl).setVisibility(
								View.GONE);
					}

					if (mDeviceInfo.getFgSupportPreset() == 0) {
						findViewById(R.id.preset_change_ll).setVisibility(
								View.GONE);
					} else {
						findViewById(R.id.preset_change_ll).setVisibility(
								View.GONE);
					}
					if (mDeviceInfo.getFgSupportPir() == 0) {
						pir_change_ll.setVisibility(View.GONE);
					} else {
						pir_change_ll.setVisibility(View.GONE);
					}

					findViewById(R.id.motiondetect_enable_change_rl)
							.setVisibility(View.GONE);
					findViewById(R.id.motion_detection_change_rl)
							.setVisibility(View.GONE);
					findViewById(R.id.preset_change_ll).setVisibility(
							View.GONE);
					findViewById(R.id.record_model_change_rl).setVisibility(
							View.GONE);
					findViewById(R.id.recodetime_settings_change_rl)
							.setVisibility(View.GONE);
					findViewById(R.id.ir_change_rl).setVisibility(View.GONE);
					findViewById(R.id.irled_change_rl)
							.setVisibility(View.GONE);
					findViewById(R.id.filp_change_rl).setVisibility(
							View.GONE);
					findViewById(R.id.environment_change_rl).setVisibility(
							View.GONE);
					findViewById(R.id.time_zone_change_rl)
							.setVisibility(View.GONE);
					format_sd_card_tv.setVisibility(View.GONE);
				}
				break;
			// Successful removal returns result code 100 with the removed UID, then closes the
			// screen.
			case 200:
				showToast(R.string.ShanChuChengGong);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("dev_uid", mDeviceInfo.UID);
				intent.putExtras(bundle);
				setResult(100, intent);
				finish();
				break;
			case 201:
				showToast(R.string.ShanChuShiBai);
				break;
			// Posted 500 ms after a Wi-Fi change. It queries the state again and shows the
			// connecting text until the 1112 reply replaces it.
			case 222:
				CPPPPChannelManagement.getInstance().getWifiState(dev_uid, mNvrChannel);// 查询WIFI连接状态
				ToastUtils.showLong(DeviceSettingActivity.this, ""+ getString(R.string.LianJieZhong));
				txtWiFiSSID.setText(""+ getString(R.string.LianJieZhong));
				break;
			case 333:
				showToast(R.string.CaoZuoChengGong);
				break;
			case 334:
				showToast(R.string.CaoZuoShiBai);
				break;
			// The payload starts with a 4-byte little-endian count, followed by 36-byte records: a
			// 32-byte SSID, then one byte each for signal, mode, encryption type and status. For
			// example, 76 bytes with a count of 5 give min(5, (76 - 4) / 36) = 2 records. A count
			// of 0, or fewer than 40 bytes, returns without adding anything.
			case 833:
				final int total = Packet.byteArrayToInt_Little(data, 0);
				int len = getwifiTotalSize();
				m_wifiList.clear();
				isGetWifiTableSuccess = true;
				wifiTips = getString(R.string.WIFILianJieCS);

				if (total > 0 && data.length >= (len + 4)) {
					int count = Math.min(total, (data.length - 4) / len);

					for (int m = 0; m < count; m++) {
						byte[] ssid = new byte[32];
						System.arraycopy(data, (m * len + 4), ssid, 0, 32);
						byte signal = (data[m * len + 36]);
						byte mode = (data[m * len + 37]);
						byte enctype = (data[m * len + 38]);
						byte status = (data[m * len + 39]);
						AVIOCTRLDEFs.SWifiAp item = new AVIOCTRLDEFs.SWifiAp(ssid, signal, mode, enctype, status);

						m_wifiList.add(item);
						// Status 0 or 3 marks the access point the device is on. That entry
						// becomes the shown SSID, stops the Wi-Fi check thread and refreshes the
						// lock icon.
						if (status == (byte) 0x00 || status == (byte) 0x03) {
							txtWiFiSSID.setText(DeviceSettingActivity.getString(ssid));
							txtWiFiSSID.setTypeface(null, Typeface.BOLD);
							wifiTips = getString(R.string.VelbeVoJie);
							changeStatus = true;
							stopCheck = true;
							m_threadCheck = null;
							wifiLockShow();
						}
					}
				} else
					return;
				break;
			// Time-zone result from the bundle key "Result". The label changes only for indexes
			// greater than 0 and below the array length.
			case 929:
				TimeZoneEnable = 1;
				mProgressBar.dismiss();
				mTimeZoneType = msg.getData().getInt("Result");
				if (TimeZoneEnable == 1) {
					if (mTimeZoneType < timeZoneList.length && mTimeZoneType > 0) {
						time_zone_tv.setText(timeZoneList[mTimeZoneType]);
					}
				}
				break;
			// Shows the SD info dialog one second after resume when mDeviceInfo reports no SD
			// total.
			case 111:
				if (mDeviceInfo.sdTotal <= 0) {
					ToastUtils.showSDCardInfoDialog(DeviceSettingActivity.this, null, mDeviceInfo);
				}
				break;
			// Posted by ThreadCheck when the check times out.
			case 1:
				wifiTips = getString(R.string.WIFILianJieCS);
				isWifiManager = false;
				break;

			// Protection state reply. A 4-byte payload with EndFlag 0 is read as a little-endian
			// state and applied without sound, and it allows later state changes to play sounds.
			case 8459: {
				mProgressBar.dismiss();
				int EndFlag = msg.getData().getInt("EndFlag");
				byte[] byteSwitch = data;
				if (EndFlag == 0) {
					if (byteSwitch.length == 4) {
						isProtectionCanChange = true;
						isGetProtectionSuccess = true;
						setProtection(Packet.byteArrayToInt_Little(byteSwitch, 0), false);
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};
	// Record-time block from the device, at least 60 bytes when set. The record dialog writes into
	// this same array before sending it back.
	private byte[] recordtime;
	// Like most Set* result callbacks below, this one checks the active activity and device id,
	// then on the UI thread dismisses the bar, requests advanced settings and shows the success or
	// failure toast. Result 0 counts as success.
	@Override
	public void CallBack_SetMICParamCallback(final String did, final int result, int size) {
		if (MainCameraFragment.getRunningActivityName(getClass().getSimpleName()) &&  did.equals(dev_uid)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressBar.dismiss();
					if (mDeviceInfo != null)
						CPPPPChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(dev_uid, mNvrChannel);
					if (result == 0) {
						showToast(R.string.XiuGaiChengGong);
					} else {
						showToast(R.string.XiuGaiShiBai);
					}
				}
			});
		}
	}

	@Override
	public void CallBack_SetSpeakParamCallback(final String did, final int result, int size) {
		if (MainCameraFragment.getRunningActivityName(getClass().getSimpleName()) &&  did.equals(dev_uid)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressBar.dismiss();
					if (mDeviceInfo != null)
						CPPPPChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(dev_uid, mNvrChannel);
					if (result == 0) {
						showToast(R.string.XiuGaiChengGong);
					} else {
						showToast(R.string.XiuGaiShiBai);
					}
				}
			});
		}
	}

	@Override
	public void CallBack_SetTimeZoneParamCallback(final String did, final int result, int size) {
		if (MainCameraFragment.getRunningActivityName(getClass().getSimpleName()) &&  did.equals(dev_uid)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressBar.dismiss();
					if (mDeviceInfo != null)
						CPPPPChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(dev_uid, mNvrChannel);
					if (result == 0) {
						showToast(R.string.XiuGaiChengGong);
					} else {
						showToast(R.string.XiuGaiShiBai);
					}
				}
			});
		}
	}

	@Override
	public void CallBack_SetIRParamCallback(final String did, final int result, int size) {
		if (MainCameraFragment.getRunningActivityName(getClass().getSimpleName()) &&  did.equals(dev_uid)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressBar.dismiss();
					if (mDeviceInfo != null)
						CPPPPChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(dev_uid, mNvrChannel);
					if (result == 0) {
						showToast(R.string.XiuGaiChengGong);
					} else {
						showToast(R.string.XiuGaiShiBai);
					}
				}
			});
		}
	}

	@Override
	public void CallBack_SetPIRParamCallback(final String did, final int result, int size) {
		if (MainCameraFragment.getRunningActivityName(getClass().getSimpleName()) &&  did.equals(dev_uid)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mDeviceInfo != null)
						CPPPPChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(dev_uid, mNvrChannel);
					if (result == 0) {
						showToast(R.string.XiuGaiChengGong);
					} else {
						showToast(R.string.XiuGaiShiBai);
					}
					mProgressBar.dismiss();
				}
			});
		}

	}

	@Override
	public void CallBack_SetMotiondetectParamCallback(final String did, final int result, int size) {
		if (MainCameraFragment.getRunningActivityName(getClass().getSimpleName()) &&  did.equals(dev_uid)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressBar.dismiss();
					if (mDeviceInfo != null)
						CPPPPChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(dev_uid, mNvrChannel);
					if (result == 0) {
						showToast(R.string.XiuGaiChengGong);
					} else {
						showToast(R.string.XiuGaiShiBai);
					}
				}
			});
		}
	}

	@Override
	public void CallBack_SetAlarmModeParamCallback(final String did, final int result, int size) {
		if (MainCameraFragment.getRunningActivityName(getClass().getSimpleName()) &&  did.equals(dev_uid)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressBar.dismiss();
					if (mDeviceInfo != null)
						CPPPPChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(dev_uid, mNvrChannel);
					if (result == 0) {
						showToast(R.string.XiuGaiChengGong);
					} else {
						showToast(R.string.XiuGaiShiBai);
					}
				}
			});
		}

	}

	// Unlike most result callbacks, this one does not check the device id or the running activity
	// before refreshing.
	@Override
	public void CallBack_SetRecordTypeParamCallback(final String did, final int result, int size) { // 设置录像类型
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressBar.dismiss();
				if (mDeviceInfo != null)
					CPPPPChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(dev_uid, mNvrChannel);
				if (result == 0) {
					showToast(R.string.XiuGaiChengGong);
				} else {
					showToast(R.string.XiuGaiShiBai);
				}
			}
		});
	}

	@Override
	public void CallBack_SetVideoModeParamCallback(final String did, final int result, int size) {
		if (MainCameraFragment.getRunningActivityName(getClass().getSimpleName()) &&  did.equals(dev_uid)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressBar.dismiss();
					if (mDeviceInfo != null)
						CPPPPChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(dev_uid, mNvrChannel);
					if (result == 0) {
						showToast(R.string.XiuGaiChengGong);
					} else {
						showToast(R.string.XiuGaiShiBai);
					}
				}
			});
		}
	}

	@Override
	public void CallBack_SetEnvironmentModeParamCallback(final String did, final int result, int size) {
		if (MainCameraFragment.getRunningActivityName(getClass().getSimpleName()) &&  did.equals(dev_uid)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressBar.dismiss();
					if (mDeviceInfo != null)
						CPPPPChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(dev_uid, mNvrChannel);
					if (result == 0) {
						showToast(R.string.XiuGaiChengGong);
					} else {
						showToast(R.string.XiuGaiShiBai);
					}
				}
			});
		}
	}

	@Override
	public void CallBack_SetOSDItemParamCallback(final String did, final int result, int size) {
		if (MainCameraFragment.getRunningActivityName(getClass().getSimpleName()) &&  did.equals(dev_uid)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (result == 0) {
						showToast(R.string.XiuGaiChengGong);
					} else {
						showToast(R.string.XiuGaiShiBai);
					}
					if (mDeviceInfo != null)
						CPPPPChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(dev_uid, mNvrChannel);
					mProgressBar.dismiss();
				}
			});
		}
	}

	// Also acts without the id check, and leaves the progress bar as it is.
	@Override
	public void CallBack_SetNewPasswordParamCallback(final String did, final int result, int size) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (result == 0) {
					showToast(R.string.XiuGaiChengGong);
				} else {
					showToast(R.string.XiuGaiShiBai);
				}
				if (mDeviceInfo != null)
					CPPPPChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(dev_uid, mNvrChannel);
			}
		});
	}

	// On success, lists the access points again after 3 seconds; the 833 case then marks the
	// connected one.
	@Override
	public void CallBack_SetWifiParamCallback(final String did, final int result, int size) {
		if (MainCameraFragment.getRunningActivityName(getClass().getSimpleName()) &&  did.equals(dev_uid)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (result == 0) {
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								CPPPPChannelManagement.getInstance().GetListWifiAp(mDeviceInfo.UID, mNvrChannel);
							}
						}, 3000);
					} else {
						showToast(R.string.XiuGaiShiBai);
					}
				}
			});
		}
	}

	// A successful start sets the shared formatting flag, which blocks another format request from
	// this screen or from the SD dialog.
	@Override
	public void CallBack_SetFormatSDParamCallback(final String did, final int result, int size) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (result == 0) {
					showToast(R.string.GeShiHuaZhong);
					MainCameraFragment.setFormattingSD(true);
					if (mDeviceInfo != null)
						CPPPPChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(dev_uid, mNvrChannel);
				} else {
					showToast(R.string.GeShiHuaShiBai);
				}
			}
		});

	}

	// Keeps a reply only when it has at least 60 bytes. It stores the array reference it receives,
	// and the record dialog edits that array in place.
	@Override
	public void CallBack_GetRecordTimeWeekResult(final String did, final byte[] Result, int size) {
		if (MainCameraFragment.getRunningActivityName(getClass().getSimpleName()) &&  did.equals(dev_uid)) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					LogHelper.v("deviceinfo", "bt.length =" + Result.length);
					if (Result.length < 60) {
						LogHelper.v("deviceinfo", "bt.length =" + Result.length);
					} else {
						recordtime = Result;
					}
				}
			};
			runOnUiThread(runnable);
		}
	}

	@Override
	public void CallBack_SetIRLedParamCallback(final String did, final int result, int size) {
		if (MainCameraFragment.getRunningActivityName(getClass().getSimpleName()) &&  did.equals(dev_uid)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (result == 0) {
						showToast(R.string.XiuGaiChengGong);
						if (mDeviceInfo != null)
							CPPPPChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(dev_uid, mNvrChannel);
						else
							LogHelper.v("mDeviceInfo", "mDeviceInfo = null");
					} else {
						showToast(R.string.XiuGaiShiBai);
					}
				}
			});
		}
	}

	// Passes the capability flags to setCapability only for this device while this screen is the
	// running activity.
	@Override
	public void CallBack_CameraCapabilityInfo(final String did, final String devType,
			final String provider, final int fgSupportPir, final int fgSupportRF, final int fgSupportMotor,
			final int audio, final int fgSupportBt, final int fgIrLedUseArrayLed, final int fgUseAudioAmpSw,
			final int fgIrcutLineInverse, final int fgIrcutDrvUseAmp, final int fgIrcutDetectInverse, final int fgDsaCtrlMotor,
			final int fgNoGlobalDefense, final int fgUseDsa, final int fgUartRecvEn, final int fgUserSettingAr0130Type,
			final int fgCmosResetDirNormal, final int fgSupportZibeeMode, final int fgConnWifiUseNl80211, final int fgDefaultEncodeModeIsNTSC,
			final int fgSupportPreset, final int fgSupportUpg, final int fgSupportSetMotorTimer, final int fgSupportTimerRf,
			final int fgSupportAfsk, final int bVer,final int newAtrr,final int fgNoSupportAudioIn) {
		Log.i("ddd", mDeviceInfo.UID + "---" + mDeviceInfo.getiChannel() + "=====CallBack_CameraCapabilityInfo =   ,jcDevType = " + devType + "  ,did = " + did 
				+ "  ,jcDevType = " + devType
				+ "  ,jcProvider = " + provider
				+ "  ,fgSupportPir = " + fgSupportPir
				+ "  ,fgSupportRF = " + fgSupportRF
				+ "  ,fgSupportMotor = " + fgSupportMotor
				+ "  ,jcDevType = " + audio
				+ "  ,fgSupportBt = " + fgSupportBt
				+ "  ,fgIrLedUseArrayLed = " + fgIrLedUseArrayLed
				+ "  ,fgUseAudioAmpSw = " + fgUseAudioAmpSw
				+ "  ,fgIrcutLineInverse = " + fgIrcutLineInverse
				+ "  ,fgIrcutDrvUseAmp = " + fgIrcutDrvUseAmp
				+ "  ,fgIrcutDetectInverse = " + fgIrcutDetectInverse
				+ "  ,fgDsaCtrlMotor = " + fgDsaCtrlMotor
				+ "  ,fgNoGlobalDefense = " + fgNoGlobalDefense
				+ "  ,fgUseDsa = " + fgUseDsa
				+ "  ,fgUartRecvEn = " + fgUartRecvEn
				+ "  ,fgUserSettingAr0130Type = " + fgUserSettingAr0130Type
				+ "  ,fgCmosResetDirNormal = " + fgCmosResetDirNormal
				+ "  ,fgSupportZibeeMode = " + fgSupportZibeeMode
				+ "  ,fgSupportPreset = " + fgSupportPreset
				+ "  ,bVer = " + bVer
				+ "====newAtrr="+newAtrr
				+"===fgAudio="+fgNoSupportAudioIn);

		if (MainCameraFragment.getRunningActivityName(getClass().getSimpleName()) &&  did.equals(dev_uid)) {
				setCapability(fgSupportPir, fgSupportRF, fgSupportMotor, audio,
						fgSupportBt, fgIrLedUseArrayLed, fgUseAudioAmpSw,
						fgIrcutLineInverse, fgIrcutDrvUseAmp, fgIrcutDetectInverse,
						fgDsaCtrlMotor, fgNoGlobalDefense, fgUseDsa, fgUartRecvEn,
						fgUserSettingAr0130Type, fgCmosResetDirNormal, fgSupportZibeeMode,
						fgConnWifiUseNl80211, fgDefaultEncodeModeIsNTSC, fgSupportPreset,
						fgSupportUpg, fgSupportSetMotorTimer, fgSupportTimerRf, fgSupportAfsk,newAtrr,fgNoSupportAudioIn);
		}
	}

	// Sensor codes 0, 1 and 2 all clear UbiaApplication.ISMATCHCODING; other codes leave it as it
	// is.
	@Override
	public void CallBack_ProcessEventSensorReport(final String did, final byte[] Xgs_buff, int size, int SensorCode,
			int SensorType, int Para1, int ZoneNo, int SensorId, int GsState) {
		if (MainCameraFragment.getRunningActivityName(getClass().getSimpleName()) &&  did.equals(dev_uid)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (SensorCode == 0) {
						UbiaApplication.ISMATCHCODING = false;
					} else if (SensorCode == 0x01) {
						UbiaApplication.ISMATCHCODING = false;
					} else if (SensorCode == 0x02) {
						UbiaApplication.ISMATCHCODING = false;
					}
				}
			});
		}
	}

	@Override
	public void callBack_PushEventData(String did, byte[] Xgs_buff, int size, int Xstrenth, int rssi, int snr,
			int batt, int pa, int time00, int mode) {

	}

	@Override
	public void CallBack_SetSensorAddPreset(boolean bSuccess) {

	}

	@Override
	public void CallBack_DelSensorToPreset(boolean bSuccess) {

	}

	// Result code 123 from any child screen is passed up and closes this screen. A 1112 result is
	// forwarded with its data only when it answers request 1111.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 123) {
			setResult(123);
			finish();
		}
		if (requestCode == 1111 && resultCode == 1112) {
			setResult(resultCode, data);
			finish();
		}
	}

	// Registers the protection-state listener. It hides the bar, and when the UID matches
	// (ignoring case) and the channel is this device's, it applies the state with sound: armed
	// maps to state 0 and disarmed to state 1.
	private void initprotectManager() {
		GetProtectStateCallback_Manager.getInstance().setmCallback(new ProtectStatebackInterface() {
			@Override
			public void getAlarmProtectcallback(final String Uid, final int channel, final boolean isAlarm) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mProgressBar != null) {
							mProgressBar.hide();
						}
						if (Uid.equalsIgnoreCase(mDeviceInfo.UID)
								&& channel == mDeviceInfo.getiChannel()) {
							if (isAlarm) {
								setProtection(0, true);
							} else {
								setProtection(1, true);
							}
						}
					}
				});
			}
		});
	}
	
	// Copies one advanced-settings reply into the fields that the dialogs and the 961 redraw read,
	// and marks the device online. It touches no views itself; drawing is left to the 961 message
	// on the handler's thread.
	private void setSettingParams(final String jmodel, final String jvendor2, final int version, final int reserved, final int sdTotal,
							final int sdFree,  final int valid, final int videoQuality, final int videoflips,final int envmode,
							final int motionsensitivity, final int eventNotification, final int recordmode, final int audioCodec,
							final int pirsetting, final int irsetting,
							final int speakervolume, final int micvolume, final int Xstep_total, final int Xstep_pos,
							final int Ystep_total, final int Ystep_pos, final int zoomsetting, final int nGMTDiff, final int osdEnable,
							final int MotionEnableSwitch, final int ir_led_mode,final byte[] extByte,
							final String dwUbootVer, final String dwEnvVer, final String dwKernelVer, final String dwRootfsVer,final String account) {
		isGetSuccess = true;
		isMotionEnable = MotionEnableSwitch;
		mIRType = irsetting;
		mIRLedType = ir_led_mode;
		isOSD = osdEnable == 1;
		isPIR = pirsetting == 1;
		mTotalSize = sdTotal;
		mVideoFlip = videoflips;
		msdFreeSize = sdFree;
		mEnvMode = envmode;
		mAlarmmode = eventNotification;
		mRecordType = recordmode;
		mMotionDetection = motionsensitivity;
		mTimeZoneType = nGMTDiff;
		// Volumes outside 0 to 255 fall back to 155. For example, a reported 300 gives 155 and 200
		// stays 200.
		if (micvolume <= 255 && micvolume >= 0) {
			this.micvalue = micvolume;
		} else {
			this.micvalue = 155;
		}
		if (speakervolume <= 255 && speakervolume >= 0) {
			this.spvalue = speakervolume;
		} else {
			this.spvalue = 155;
		}
		mDeviceInfo.EventNotification = this.mAlarmmode;
		isVoice = true;
		mDeviceInfo.online = true;
		mDeviceInfo.offline = false;
		handler.sendEmptyMessage(961);
	}

	// Posts its work to the UI thread so it can be called from the callback thread. The generic
	// rows are set from the capability flags first. Then, for channelIpcType 1, newAtrr bits
	// decide more rows. After that the "23"/"29" version override applies, and the alarm-sound row
	// follows mDeviceInfo.
	private void setCapability(final int fgSupportPir,final int fgSupportRF,final int fgSupportMotor,final int audio,
							   final int fgSupportBt,final int fgIrLedUseArrayLed,final int fgUseAudioAmpSw,final int fgIrcutLineInverse,
							   final int fgIrcutDrvUseAmp,final int fgIrcutDetectInverse,final int fgDsaCtrlMotor,final int fgNoGlobalDefense,
							   final int fgUseDsa,final int fgUartRecvEn,final int fgUserSettingAr0130Type,final int fgCmosResetDirNormal,
							   final int fgSupportZibeeMode,final int fgConnWifiUseNl80211,final int fgDefaultEncodeModeIsNTSC,final int fgSupportPreset,
							   final int fgSupportUpg,final int fgSupportSetMotorTimer,final int fgSupportTimerRf,final int fgSupportAfsk,
							   final int newAtrr,final int fgNoSupportAudioIn){
		DeviceSettingActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (fgSupportPir == 0) {
					pir_change_ll.setVisibility(View.GONE);
				} else {
					pir_change_ll.setVisibility(View.VISIBLE);
				}
				if (fgSupportRF == 1 || fgSupportZibeeMode == 1) {// 有RF模块
					findViewById(R.id.sensor_setting_rl).setVisibility(View.VISIBLE);
					findViewById(R.id.alarmarea_setting_rl).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.sensor_setting_rl).setVisibility(View.GONE);
					findViewById(R.id.alarmarea_setting_rl).setVisibility(View.GONE);
				}
				if (fgNoGlobalDefense == 0) {
					findViewById(R.id.global_protection_ll).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.global_protection_ll).setVisibility(View.GONE);
				}
				if (fgIrLedUseArrayLed == 0) {
					ir_mode_divider.setVisibility(View.GONE);
					ir_divider.setVisibility(View.GONE);
					ir_divider2.setVisibility(View.VISIBLE);
					findViewById(R.id.irled_change_rl).setVisibility(View.GONE);
				} else {
					ir_mode_divider.setVisibility(View.VISIBLE);
					ir_divider.setVisibility(View.VISIBLE);
					ir_divider2.setVisibility(View.GONE);
					findViewById(R.id.irled_change_rl).setVisibility(View.VISIBLE);
				}
				if (fgSupportPreset == 0) {
					findViewById(R.id.preset_change_ll).setVisibility(View.GONE);
				} else {
					findViewById(R.id.preset_change_ll).setVisibility(View.VISIBLE);
				}
				if (mDeviceInfo != null && mDeviceInfo.channelIpcType == 1) {
					// Bit 1 shows the clock watermark row, bit 0 the motion rows, bit 4 IR mode,
					// bit 6 environment, bit 5 flip and bit 2 push. For example, newAtrr 0x53 sets
					// bits 0, 1, 4 and 6, so flip and push are hidden.
					if (((newAtrr >> 1)&0x01) == 1 ) {
						clock_watermark_change_rl.setVisibility(View.VISIBLE);
					} else {
						clock_watermark_change_rl.setVisibility(View.GONE);
					}
					if (((newAtrr)&0x01) == 1) {
						motiondetect_enable_change_rl.setVisibility(View.VISIBLE);
					} else {
						motiondetect_enable_change_rl.setVisibility(View.GONE);
						motion_detection_change_rl.setVisibility(View.GONE);
					}
					// The voice row is hidden only when audio input is reported
					// (fgNoSupportAudioIn 0) and bit 2 is clear; this method never shows it again.
					if (fgNoSupportAudioIn == 0 && ((newAtrr >> 2)&0x01) == 0) {
						camera_voice_change_rl.setVisibility(View.GONE);
					}
					if (fgIrLedUseArrayLed == 1) {
						irled_change_rl.setVisibility(View.VISIBLE);
					}else{
						irled_change_rl.setVisibility(View.GONE);
					}
					if (((newAtrr >> 4)&0x01) == 1) {
						ir_change_rl.setVisibility(View.VISIBLE);
					} else {
						ir_change_rl.setVisibility(View.GONE);
					}
					if (((newAtrr >> 6)&0x01) == 1) {
						environment_change_rl.setVisibility(View.VISIBLE);
					} else {
						environment_change_rl.setVisibility(View.GONE);
					}
					if (((newAtrr >> 5)&0x01) == 1) {
						filp_change_rl.setVisibility(View.VISIBLE);
					} else {
						filp_change_rl.setVisibility(View.GONE);
					}
					if (((newAtrr >> 2)&0x01) == 1) {
						push_management_rl.setVisibility(View.VISIBLE);
					} else {
						push_management_rl.setVisibility(View.GONE);
					}
				}

				if ("23".equals(UbiaApplication.getInstance().getVersionNameSub()) || UbiaApplication.getInstance().getVersionNameSub().equals("29")) {
					if (mDeviceInfo.getFgSupportRF() == 1 || mDeviceInfo.getFgSupportZibeeMode() == 1) {
						findViewById(R.id.global_protection_ll).setVisibility(View.GONE);
						findViewById(R.id.sensor_setting_rl).setVisibility(View.GONE);
						findViewById(R.id.alarmarea_setting_rl).setVisibility(View.GONE);
					} else {
						findViewById(R.id.global_protection_ll).setVisibility(View.GONE);
						findViewById(R.id.sensor_setting_rl).setVisibility(View.GONE);
						findViewById(R.id.alarmarea_setting_rl).setVisibility(View.GONE);
					}

					findViewById(R.id.motion_detection_change_rl).setVisibility(View.GONE);
					recodetime_settings_change_rl.setVisibility(View.GONE);

					if (mDeviceInfo.getFgIrLedUseArrayLed() == 0) {
						findViewById(R.id.irled_change_rl).setVisibility(View.GONE);
					} else {
						findViewById(R.id.irled_change_rl).setVisibility(View.GONE);
					}

					if (mDeviceInfo.getFgSupportPreset() == 0) {
						findViewById(R.id.preset_change_ll).setVisibility(View.GONE);
					} else {
						findViewById(R.id.preset_change_ll).setVisibility(View.GONE);
					}
					if (mDeviceInfo.getFgSupportPir() == 0) {
						pir_change_ll.setVisibility(View.GONE);
					} else {
						pir_change_ll.setVisibility(View.GONE);
					}

					findViewById(R.id.motiondetect_enable_change_rl).setVisibility(View.GONE);
					findViewById(R.id.motion_detection_change_rl).setVisibility(View.GONE);
					findViewById(R.id.preset_change_ll).setVisibility(View.GONE);
					findViewById(R.id.record_model_change_rl).setVisibility(View.GONE);
					findViewById(R.id.recodetime_settings_change_rl).setVisibility(View.GONE);
					findViewById(R.id.ir_change_rl).setVisibility(View.GONE);
					findViewById(R.id.irled_change_rl).setVisibility(View.GONE);
					findViewById(R.id.filp_change_rl).setVisibility(View.GONE);
					findViewById(R.id.environment_change_rl).setVisibility(View.GONE);
					findViewById(R.id.time_zone_change_rl).setVisibility(View.GONE);
					format_sd_card_tv.setVisibility(View.GONE);
				}
				// Reads the alarm-sound capability from mDeviceInfo, not from the arguments, so it
				// reflects the last stored advanced-settings reply.
				if (mDeviceInfo.getFgSupportAlarmSoundSwitch() == 1) {
					bitAlarmSoundSwitch_change_rl.setVisibility(View.VISIBLE);
				} else {
					bitAlarmSoundSwitch_change_rl.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void callBackGetNvrDiskInfo(NvrDiskInfo info) {

	}

	@Override
	public void getNvrDeviceInfoCallback(String uid, String productModel, String hardwareVersion, String firmwareVersion, 
										 String connectionModel, String connectionAccount, String connectionPw, byte[] mac) {

	}

	// Turns the result of the apply-to-all request into a success or failure toast through
	// messages 333 and 334.
	@Override
	public void callBackIpcAllConfiguration(boolean IsSuccess) {
		if(IsSuccess){
			handler.sendEmptyMessage(333);
		}else{
			handler.sendEmptyMessage(334);
		}
	}

	@Override
	public void CallBack_Get_Updatefileinfo(String DevID, UpdateType updatetype) {
		
	}

	// Checks result[2] through result[5] in order, and the first positive entry picks the layout.
	// Only the result[2] layout offers the format confirmation, which itself refuses while a
	// format is in progress. If all four are zero or below, the popup is built but never shown.
	public void showSDCardInfoDialog(int[] result) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_device_del_sd, null);
		popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		TextView comfirm_del_device_title = (TextView) view
				.findViewById(R.id.text_title);
		TextView comfirm_del_device_content = (TextView) view
				.findViewById(R.id.comfirm_del_device_content);
		TextView comfirm_del_device_content2 = (TextView) view
				.findViewById(R.id.comfirm_del_device_content2);
		TextView comfirm_del_device_content3 = (TextView) view
				.findViewById(R.id.comfirm_del_device_content3);
		TextView comfirm_del_device_content4 = (TextView) view
				.findViewById(R.id.comfirm_del_device_content4);
		TextView sd_comfirm = (TextView) view.findViewById(R.id.sd_comfirm);
		ImageView separator = (ImageView) view.findViewById(R.id.separator);
		TextView comfirm_del_device_cancel = (TextView) view
				.findViewById(R.id.comfirm_del_device_cancel);
		TextView comfirm_del_device_comfirm = (TextView) view
				.findViewById(R.id.comfirm_del_device_comfirm);
		
		comfirm_del_device_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		comfirm_del_device_comfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MainCameraFragment.FormattingSD) {
					ToastUtils.showShort(DeviceSettingActivity.this,
							getString(R.string.GeShiHuaZhong));
				} else {
					formatSDCard();
					popWindow.dismiss();
				}
			}
		});
		sd_comfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		view.findViewById(R.id.tran_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		// The first touch outside the popup only installs a second interceptor, so it takes a
		// second outside touch to dismiss it.
		popWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popWindow
							.setTouchInterceptor(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
										popWindow.dismiss();
									}
									return false;
								}
							});
				}
				return false;
			}
		});
		popWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.tran));
		if (result[2] > 0) {
			comfirm_del_device_content3.setVisibility(View.VISIBLE);
			comfirm_del_device_content4.setVisibility(View.VISIBLE);
			comfirm_del_device_cancel.setVisibility(View.VISIBLE);
			comfirm_del_device_comfirm.setVisibility(View.VISIBLE);
			separator.setVisibility(View.VISIBLE);
			sd_comfirm.setVisibility(View.GONE);
			popWindow.showAtLocation((View) view2
					.findViewById(R.id.device_set_root), Gravity.CENTER, 0, 0);
		} else if (result[3] > 0) {
			comfirm_del_device_content2.setVisibility(View.GONE);
			comfirm_del_device_title.setVisibility(View.GONE);
			comfirm_del_device_content3.setVisibility(View.GONE);
			comfirm_del_device_content4.setVisibility(View.GONE);
			comfirm_del_device_cancel.setVisibility(View.GONE);
			comfirm_del_device_comfirm.setVisibility(View.GONE);
			separator.setVisibility(View.GONE);
			sd_comfirm.setVisibility(View.VISIBLE);
			comfirm_del_device_content.setVisibility(View.VISIBLE);
			comfirm_del_device_content.setText(R.string.SDKaXieCuoWu);
			popWindow.showAtLocation((View) view2
					.findViewById(R.id.device_set_root), Gravity.CENTER, 0, 0);
		} else if (result[4] > 0) {
			comfirm_del_device_content2.setVisibility(View.GONE);
			comfirm_del_device_title.setVisibility(View.GONE);
			comfirm_del_device_content3.setVisibility(View.GONE);
			comfirm_del_device_content4.setVisibility(View.GONE);
			comfirm_del_device_cancel.setVisibility(View.GONE);
			comfirm_del_device_comfirm.setVisibility(View.GONE);
			separator.setVisibility(View.GONE);
			sd_comfirm.setVisibility(View.VISIBLE);
			comfirm_del_device_content.setVisibility(View.VISIBLE);
			comfirm_del_device_content.setText(R.string.SDKaDuCuoWu);
			popWindow.showAtLocation((View) view2
					.findViewById(R.id.device_set_root), Gravity.CENTER, 0, 0);
		} else if (result[5] > 0) {
			comfirm_del_device_content3.setVisibility(View.GONE);
			comfirm_del_device_content4.setVisibility(View.GONE);
			comfirm_del_device_cancel.setVisibility(View.GONE);
			comfirm_del_device_comfirm.setVisibility(View.GONE);
			separator.setVisibility(View.GONE);
			sd_comfirm.setVisibility(View.VISIBLE);
			comfirm_del_device_title.setText(R.string.SDKaSunHuai);
			comfirm_del_device_content
					.setText(R.string.SheBeiJianCeDaoSDKYSHWFLXJ);
			comfirm_del_device_content2.setText(R.string.BoFangQingZiXiJianC);
			popWindow.showAtLocation((View) view2
					.findViewById(R.id.device_set_root), Gravity.CENTER, 0, 0);
		}
	}

	// Hands the Wi-Fi state result to the handler as message 1112, with the code in arg1, the
	// device id in obj and the channel in arg2. The handler reads only arg1 and obj.
	@Override
	public void getWifiState(String did, int resultCode, int channel) {
		Message message = new Message();
		message.what = 1112;
		message.obj = did;
		message.arg1 = resultCode;
		message.arg2 = channel;
		handler.sendMessage(message);
	}
}
