/*
 * Runs the status screen for one doorbell device: it reads the device ids from the launching
 * intent, finds the matching DeviceInfo through MainCameraFragment, and builds a menu that opens
 * the live view and the related setting screens. A background thread started in onCreate polls the
 * device every GETINFOTME ms and idles while istop is set. It reconnects when connectionStatus is
 * outside 0, 2, 10 and 11, and asks for setting info when the status is 2. Replies come back
 * through CPPPPIPCChannelManagement and through two singleton callback holders, which onResume
 * registers again. Replies from other threads reach the views through runOnUiThread or mHandler.
 * Doorbell log entries build up in one map, and at the end of a batch the newest entry is compared
 * with the saved map to decide whether the red dot shows.
 */
package com.velbevo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivia.storage.OssStorage;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.BridgeService;
import com.sylato.DeviceIpcSettingActivity;
import com.sylato.LiveViewIPCActivity;
import com.sylato.DoorBellAlermSettingActivity;
import com.sylato.DoorBellHelperActivity;
import com.sylato.DoorBellWorkModeActivity;
import com.sylato.KannSkyDoorBellAlermSettingActivity;
import com.sylato.KannskyDoorbellHistoryEventActivity;
import com.sylato.UbiaApplication;
import com.sylato.UserManagementActivity;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.DoorBellLog;
import com.sylato.bean.NvrDiskInfo;
import com.sylato.bean.UpdateType;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.manager.DoorBellLogCallBack;
import com.sylato.manager.SettingInfomationCallback;
import com.sylato.manager.callbackif.DoorBellLogInterface;
import com.sylato.manager.callbackif.SettingInfomationInterface;
import com.sylato.util.AddDeviceDrawableHelper;
import com.sylato.util.DateUtils;
import com.sylato.util.DialogUtil;
import com.sylato.util.LogHelper;
import com.sylato.util.PreferenceUtil;
import com.sylato.util.SerializableDataUtil;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.util.dpUtils;
import com.wise.brasalix.R;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class DoorBellLiveActivity extends BaseActivity implements View.OnClickListener, BridgeService.CallBack_GSetSystemParmCallbackResult, BridgeService.PlayInterface {
	/**
	 * Switch for low power consumption; initView and the settings callback show it only when
	 * mDevice.fgLowPwrConsumptionControl is 1.
	 */
	private ImageView lpc_img;
    /**
     * Poll interval of the background thread in ms; it is also the wait used while mDevice is
     * still null.
     */
    private int GETINFOTME = 5000;
	private String mDevUID;
    private String mDevUUID;
    /**
     * Taken from the intent as it arrives and passed on unchanged when the live view is opened.
     */
    private String mConnStatus;
    /**
     * Pause flag shared with the poll thread: onPause, onStop and onDestroy set it, and onResume
     * clears it. While it is true the thread only sleeps 1 s per loop.
     */
    private boolean istop;
    private String dev_nickName;

	//顶部控件
	private ImageView back;
	private TextView title;
	private ImageView rightIco;
	//视频快照
	private ImageView door_bell_img;
	//红点 有新消息 表示
	private ImageView msg_red_dot_img;
	/**
	 * Re-read in onResume, so the poll thread and callbacks see the latest DeviceInfo from
	 * MainCameraFragment; most code treats null as no device.
	 */
	private DeviceInfo mDevice;
	private TextView watch_live_tv;
	private LinearLayout msg_history_ll;
	private LinearLayout device_status_ll;
	private LinearLayout alerm_setting_ll;
	private LinearLayout work_mode_ll;
	private LinearLayout share_user_ll;
	private LinearLayout dool_bell_helper_ll;
	private ImageView pir_battry_img;
	private ImageView ipc_connection_state_iv;
	/**
	 * Starts at -1 and is set from nPir in CallBackCameraAdvanceInfo. The motion switch toggles
	 * only from 0 or 1, so clicks before the first report do nothing.
	 */
	private int pirValue = -1;
    private ProgressBar mProgressBar;
    private ImageView doorbell_img;
	private RelativeLayout kannsky_rel;
    private RelativeLayout battery_rel;
    private ImageView battery_img;
    private TextView battery_info_tv;
	private ImageView motion_img;
	private ImageView alarm_push_img;
	private LinearLayout work_mode_img_ll;
	/**
	 * Epoch seconds of today's local midnight, set once in onCreate; with endTime it bounds the
	 * getDoorBellLogs query.
	 */
	private int startTime;
	/**
	 * startTime plus 86400, so the query spans one local day.
	 */
	private int endTime;
	/**
	 * Local time string from onCreate, used as the storage key for the saved log map; it keeps its
	 * value for the activity's lifetime.
	 */
	private String key;
	/**
	 * Milliseconds elapsed since local midnight, counted in whole seconds.
	 */
	private int millisecond;
	/**
	 * Set from bit 7 of the battery byte in both battery decoders.
	 */
	private boolean isBatterying;
	private TextView new_watch_live_tv;
	private String view_acc;
	private String viewPassword;
	private int camera_channel;
	private Date mDate;
    /**
     * Mirrors the per-device preference "IS_NODISTRUB_CHECKED"+uid; onResume loads it and the
     * alarm push switch click saves it.
     */
    private boolean isDontDisture;
    /**
     * Cleared in onDestroy; the poll thread checks it again after its 500 ms wait before it
     * reconnects.
     */
    private boolean running;
	/**
	 * Built on a worker thread in onResume and stays null until that finishes, so the settings
	 * callback checks it before deleting cloud data.
	 */
	private OssStorage ossService;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before initView, because initView looks up every view with
		// findViewById.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_door_bell);
		Bundle bundle = getIntent().getExtras();
		mDevUID = (String) bundle.getString("dev_uid");
		mDevUUID = (String) bundle.getString("dev_uuid");
		mConnStatus = (String) bundle.getString("conn_status");
        dev_nickName = bundle.getString("dev_nickName");

		view_acc = bundle.getString("view_acc");
		viewPassword = bundle.getString("viewPassword");
		camera_channel = bundle.getInt("camera_channel");
		dev_nickName = bundle.getString("dev_nickName");

		// The device is looked up by UID; a null result leaves the device dependent parts of the
		// UI unset.
		mDevice = MainCameraFragment.getexistDevice(mDevUID);
		mDate = new Date();
		// Example: at 09:30:15 this gives (9*3600 + 30*60 + 15)*1000 = 34215000 ms.
		millisecond = (mDate.getHours() * 3600 + mDate.getMinutes() * 60 + mDate.getSeconds() )*1000;
		// Subtracting the time since midnight from now gives midnight in ms; the part of the
		// current second left over is dropped by the integer division by 1000, so the result is
		// today's midnight in epoch seconds.
		startTime = (int) ((System.currentTimeMillis() - millisecond)/1000);
		endTime = startTime + 24 * 60 * 60;
		key = DateUtils.getLocalTime(System.currentTimeMillis());
        running = true;

		initView();
		// Registers before the poll thread starts, so the status and parameter callbacks that
		// follow a reconnect reach this activity.
		CPPPPIPCChannelManagement.getInstance().setCallBack_GSetSystemParmCallbackResult(this);
		CPPPPIPCChannelManagement.getInstance().setPlayInterface(this);


        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop continues while running is true or the activity is not destroyed. After
                // onDestroy both are false and the thread ends.
                while (running || !isDestroyed()) {
                    // Paused screens skip all device work, but the loop keeps running so it can
                    // resume without starting a new thread.
                    if(istop) {
                        SystemClock.sleep(1000);
                        continue;
                    }
                    if (isDestroyed()) {
                        break;
                    }
                    if (mDevice == null) {
                        SystemClock.sleep(GETINFOTME);
                        continue;
                    }
                    // Any status other than 0, 2, 10 or 11 starts a full reset: the DeviceInfo is
                    // reset, the session is stopped, and after 500 ms a new connection is made.
                    if (mDevice.connectionStatus != 11 && mDevice.connectionStatus != 10 && mDevice.connectionStatus != 2 && mDevice.connectionStatus != 0) {
                        mDevice.reSetConnect();
                        CPPPPIPCChannelManagement.getInstance().StopPPPP(mDevUID);
                        SystemClock.sleep(500);
                            // Checking running again after the sleep keeps a destroy during the
                            // wait from opening a new connection.
                            if(running)
                        reConnectDevice(mDevice);
                    } else if(mDevice.connectionStatus == 2){
                        CPPPPIPCChannelManagement.getInstance().getSettingInfomation(mDevUID);
                    }
                    SystemClock.sleep(GETINFOTME);
                }
            }
        }).start();
	}

	/***
	 * 初始化控件
	 */
	public void initView(){
		back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		//标题
		title = (TextView) findViewById(R.id.title);
		// dev_nickName comes from the intent extras read just before initView.
		title.setText(dev_nickName);
		rightIco = (ImageView)findViewById(R.id.right_image);
		rightIco.setImageResource(R.drawable.selector_live_setting_img);
		//监控视频快照
		door_bell_img = (ImageView) findViewById(R.id.door_bell_img);
		//开始观看按钮
		watch_live_tv = (TextView) findViewById(R.id.watch_live_tv);
		//菜单选项
		msg_history_ll = (LinearLayout) findViewById(R.id.msg_history_ll);
		device_status_ll= (LinearLayout) findViewById(R.id.device_status_ll);
		alerm_setting_ll = (LinearLayout) findViewById(R.id.alerm_setting_ll);
		work_mode_ll = (LinearLayout) findViewById(R.id.work_mode_ll);
		share_user_ll = (LinearLayout) findViewById(R.id.share_user_ll);
		dool_bell_helper_ll = (LinearLayout) findViewById(R.id.dool_bell_helper_ll);
		//电池状态显示
		pir_battry_img = (ImageView) findViewById(R.id.door_bell_battery_img);
		msg_red_dot_img = (ImageView) findViewById(R.id.msg_red_dot_img);
		//设置在线连接提示
		ipc_connection_state_iv = (ImageView)findViewById(R.id.ipc_connection_state_iv);
		kannsky_rel = (RelativeLayout)findViewById(R.id.kannsky_rel);
        doorbell_img = (ImageView)findViewById(R.id.doorbell_img);
		battery_rel = (RelativeLayout) findViewById(R.id.battery_rel);
		battery_img = (ImageView)findViewById(R.id.battery_img);
        battery_info_tv = (TextView) findViewById(R.id.battery_info_tv);
		motion_img = (ImageView) findViewById(R.id.motion_img);
		lpc_img = (ImageView) findViewById(R.id.lpc_img);
		alarm_push_img = (ImageView) findViewById(R.id.alarm_push_img);
		new_watch_live_tv = (TextView) findViewById(R.id.new_watch_live_tv);
		work_mode_img_ll = (LinearLayout) findViewById(R.id.work_mode_img_ll);

		// Only this flavour shows the alarm push row and restyles the new watch button.
		if (UIFuntionUtil.isKeeperplus()){
			findViewById(R.id.alarm_push_rel).setVisibility(View.VISIBLE);
			new_watch_live_tv.setBackgroundResource(R.drawable.selector_click_btn);
		}
		// In onCreate, isDontDisture has not been loaded yet and is false, so the switch starts
		// on; onResume redraws it from the stored preference.
		if (isDontDisture){
			alarm_push_img.setImageResource(R.drawable.setting_switch_off);
		}else {
			alarm_push_img.setImageResource(R.drawable.setting_switch_on);
		}
		new_watch_live_tv.setOnClickListener(this);
		motion_img.setOnClickListener(this);
		// Without the low power flag, the whole lpc row is hidden and lpc_img gets no click
		// listener.
		if (lpc_img != null) {
			if (mDevice != null && mDevice.fgLowPwrConsumptionControl == 1) {
				lpc_img.setVisibility(View.VISIBLE);
				lpc_img.setOnClickListener(this);
				findViewById(R.id.lpc_rel).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.lpc_rel).setVisibility(View.GONE);
			}
		}
		alarm_push_img.setOnClickListener(this);
        back.setOnClickListener(this);
        rightIco.setOnClickListener(this);
		watch_live_tv.setOnClickListener(this);
		msg_history_ll.setOnClickListener(this);
		device_status_ll.setOnClickListener(this);
		alerm_setting_ll.setOnClickListener(this);
		work_mode_ll.setOnClickListener(this);
		share_user_ll.setOnClickListener(this);
		dool_bell_helper_ll.setOnClickListener(this);

		mProgressBar = (ProgressBar)findViewById(R.id.progress_bar_doorbell);
		// The connection icon starts hidden and is shown only for status 2.
		ipc_connection_state_iv.setVisibility(View.GONE);
		if(mDevice!=null){
			// Status 2 hides the progress bar and shows the watch text; status 0 and every other
			// status keep the progress bar visible with the SheBeiXiuMianHuanXingZ text.
			if(mDevice.connectionStatus ==2){
				mProgressBar.setVisibility(View.GONE);
				ipc_connection_state_iv.setVisibility(View.VISIBLE);
				watch_live_tv.setText(getString(R.string.GuanKanShiShiHuaMian));
				new_watch_live_tv.setText(getString(R.string.GuanKanShiShiHuaMian));
			}else if(mDevice.connectionStatus==0){
				mProgressBar.setVisibility(View.VISIBLE);
                watch_live_tv.setText(getString(R.string.SheBeiXiuMianHuanXingZ));
				new_watch_live_tv.setText(getString(R.string.SheBeiXiuMianHuanXingZ));
				ipc_connection_state_iv.setVisibility(View.GONE);
			}else{
				watch_live_tv.setText(getString(R.string.SheBeiXiuMianHuanXingZ));
				new_watch_live_tv.setText(getString(R.string.SheBeiXiuMianHuanXingZ));
				mProgressBar.setVisibility(View.VISIBLE);
				ipc_connection_state_iv.setVisibility(View.GONE);
			}
		}
		// These views are relabelled only in the flavour branch below; otherwise they keep their
		// layout defaults.
		TextView msg_tv = (TextView) findViewById(R.id.msg_tv);
        TextView health_tv = (TextView) findViewById(R.id.health_tv);
        ImageView alarm_img = (ImageView) findViewById(R.id.alarm_img);
        TextView alarm_tv = (TextView) findViewById(R.id.alarm_tv);
        // This local motion_img is the motion2_img view, separate from the motion_img field that
        // acts as the PIR switch.
        ImageView motion_img = (ImageView) findViewById(R.id.motion2_img);
		ImageView lowpower_motion2_img = (ImageView) findViewById(R.id.lowpower_motion2_img);
		TextView motion_tv = (TextView) findViewById(R.id.motion2_tv);
		ImageView share_user_img = (ImageView) findViewById(R.id.share_user_img);
		TextView share_user_tv = (TextView) findViewById(R.id.share_user_tv);
		ImageView help_img = (ImageView) findViewById(R.id.help_img);
		TextView help_tv = (TextView) findViewById(R.id.help_tv);
		ImageView msg_img = (ImageView) findViewById(R.id.msg_img);
		String versionNameSub = UbiaApplication.getInstance().getVersionNameSub();

        // These flavours, or a version name sub of "14", switch to the alternate layout and hide
        // the snapshot, the old watch button and the connection icons.
        if(UIFuntionUtil.useKannSky() || UIFuntionUtil.isWise()|| "14".equals(versionNameSub)){
			kannsky_rel.setVisibility(View.VISIBLE);
			watch_live_tv.setVisibility(View.GONE);
			door_bell_img.setVisibility(View.GONE);
			ipc_connection_state_iv.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);

			msg_tv.setText(R.string.ShiJianJiLu);
			pir_battry_img.setImageResource(R.drawable.doorbell_button_device_health);

			alarm_img.setImageResource(R.drawable.doorbell_button_tones);
			alarm_tv.setText(R.string.QingJingMoShi);
            if(mDevice != null){
                // In PIR alarm mode the work mode row is reduced to 22 dp, and the extra low power
                // icon is shown.
                if(mDevice.getFgPirAlarmModeKaansky()){
					work_mode_img_ll.getLayoutParams().height=dpUtils.dp2px(this,22);
                    motion_img.setImageResource(R.drawable.kannsky_work_mode2);
					lowpower_motion2_img.setVisibility(View.VISIBLE);
                }else{
                    motion_img.setImageResource(R.drawable.doorbell_button_alarm2);
                }
            }

			motion_tv.setText(R.string.GongZuoMoShi);
			share_user_img.setImageResource(R.drawable.doorbell_button_share2);
			if(UbiaApplication.isEnglishSetting()){
				share_user_tv.setText(R.string.FenXiangYongHu);
			}else {
				share_user_tv.setText(R.string.YongHuGuanLi);
			}
			help_img.setImageResource(R.drawable.doorbell_button_assistant2);
			help_tv.setText(R.string.SheBeiZhuShou);
			health_tv.setText(R.string.SheBeiZhuangTai);
			msg_img.setImageResource(R.drawable.doorbell_button_event2);
			// From here on watch_live_tv points to the visible new button, so later setText calls
			// reach a view that is shown.
			watch_live_tv = new_watch_live_tv;
		}else{
			kannsky_rel.setVisibility(View.GONE);
		}
        if(mDevice!=null){
            // The device picture is picked from the model string by AddDeviceDrawableHelper.
            int img = AddDeviceDrawableHelper.getDeviceMode_img(mDevice.jmodel);
            doorbell_img.setImageResource(img);
        }
		// Sharing and helper entries are shown only to an admin; with no device they are hidden.
		if (mDevice!=null&&mDevice.isAdmin) {
			share_user_ll.setVisibility(View.VISIBLE);
			dool_bell_helper_ll.setVisibility(View.VISIBLE);
		}else {
			share_user_ll.setVisibility(View.GONE);
			dool_bell_helper_ll.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
        super.onDestroy();
        // These two flags together stop the poll thread's work and end its loop.
        running = false;
        istop = true;
        // The device sleep time is set back to 10 here, while onResume sets 200 or 86400 for the
        // time the screen is shown.
        CPPPPIPCChannelManagement.getInstance().setSleepTime(mDevUID,10);
		// Both the unset call and the null assignment are used, so this screen gets no more play
		// callbacks after it is destroyed.
		CPPPPIPCChannelManagement.getInstance().unsetPlayInterface(this);
		CPPPPIPCChannelManagement.getInstance().setPlayInterface(null);
	}

	@Override
	protected void onResume() {
		// The device is fetched again on each resume, so a DeviceInfo replaced while another
		// screen was open is picked up.
		mDevice = MainCameraFragment.getexistDevice(mDevUID);
		super.onResume(mDevice);
        istop = false;
		// Resetting the counter gives the automatic retry for code 7 three new attempts after each
		// resume.
		connectionCount = 0;
        isDontDisture = PreferenceUtil.getInstance().getBoolean("IS_NODISTRUB_CHECKED"+mDevUID,false);
		if (isDontDisture){
			alarm_push_img.setImageResource(R.drawable.setting_switch_off);
		}else {
			alarm_push_img.setImageResource(R.drawable.setting_switch_on);
		}
		if(mDevice!=null){
			// Status 12 shows a toast; status 0 changes the button text.
			if(mDevice.connectionStatus == 12){
				ToastUtils.showShort(this,getString(R.string.SheBeiXiuMianHuanXingZ));
			}else if(mDevice.connectionStatus==0){//正在连接
                watch_live_tv.setText(getString(R.string.ZhengZaiLianJie));
            }
			Bitmap tempBitmap = mDevice.getSnapshot();
			// A mutable copy of the snapshot bitmap is what gets shown, not the DeviceInfo's own
			// bitmap.
			Bitmap bitmap = tempBitmap.copy(tempBitmap.getConfig(), true);

			if(bitmap!= null)
				door_bell_img.setImageBitmap(bitmap);
			else
				door_bell_img.setImageResource(R.drawable.home_pics_defualt);
			RelativeLayout motion_rel = (RelativeLayout)findViewById(R.id.motion_rel);
			if(motion_rel!=null)
				motion_rel.setVisibility(View.VISIBLE);
			// pirsetting 0 draws the switch off; any other value draws it on.
			if(mDevice.pirsetting==0) {
				motion_img.setImageResource(R.drawable.setting_switch_off);
			}else {
				motion_img.setImageResource(R.drawable.setting_switch_on);
			}
		}
		// The saved log map for today's key is loaded; a null result becomes an empty map, so
		// handler case 2 then treats any new entry as unseen.
		mSeriDoorBellLogList = (TreeMap<Integer, DoorBellLog>) SerializableDataUtil.readDoorRBellLogObject(mDevice, key);
		if (mSeriDoorBellLogList == null){
			mSeriDoorBellLogList = new TreeMap<Integer, DoorBellLog>();
		}
		// The log callback is set before getDoorBellLogs, so the streamed entries reach this
		// screen's handler.
		setCallBack();
		CPPPPIPCChannelManagement.getInstance().setCallBack_GSetSystemParmCallbackResult(this);
		CPPPPIPCChannelManagement.getInstance().setPlayInterface(this );
		// The doorbell log query, and with it the red dot check, runs only when the useKannSky
		// check is false.
		if(!UIFuntionUtil.useKannSky()){
			CPPPPIPCChannelManagement.getInstance().getDoorBellLogs(mDevUID, startTime, endTime,mDevice.getOssData());
		}
		CPPPPIPCChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(mDevUID);
		// One flavour keeps the device awake for 86400 while the screen is shown; other flavours
		// use 200.
		if (UIFuntionUtil.showKaanskySettingNoSleep()){
			CPPPPIPCChannelManagement.getInstance().setSleepTime(mDevUID, 86400);

		}else{
			CPPPPIPCChannelManagement.getInstance().setSleepTime(mDevUID, 200);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The storage client is created off the main thread and assigned when ready.
				ossService = OssStorage.createDefault();
			}
		}).start();
        CPPPPIPCChannelManagement.getInstance().getSettingInfomation(mDevUID);
		setSettingInfomationCallback();
	}

	private void setSettingInfomationCallback(){
		// This replaces whatever callback the singleton held, so only the latest registered screen
		// gets setting results.
		SettingInfomationCallback.getInstance().setCallback(new SettingInfomationInterface() {
			@Override
			public void getSettingInfomationCallback(DeviceInfo deviceInfo) {
				// The callback may come on a non-UI thread, so all view changes are posted to the
				// UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// The lpc switch uses the cached mDevice flags, not the deviceInfo
						// argument. fgDisableLowPwrConsumptionControl 0 draws it on, 1 draws it
						// off, and other values leave the image unchanged.
						if (lpc_img != null && mDevice.fgLowPwrConsumptionControl == 1) {
							if (lpc_img != null) {
								if (mDevice.fgLowPwrConsumptionControl == 1) {
									lpc_img.setVisibility(View.VISIBLE);
									lpc_img.setOnClickListener(DoorBellLiveActivity.this);
									findViewById(R.id.lpc_rel).setVisibility(View.VISIBLE);
								} else {
									findViewById(R.id.lpc_rel).setVisibility(View.GONE);

								}
								if (mDevice.fgDisableLowPwrConsumptionControl == 0) {
									lpc_img.setImageResource(R.drawable.setting_switch_on);
								} else if (mDevice.fgDisableLowPwrConsumptionControl == 1) {
									lpc_img.setImageResource(R.drawable.setting_switch_off);
								}
							}

						} else {
							if (lpc_img != null) {
								lpc_img.setVisibility(View.GONE);
							}

						}

						// Only the low byte carries battery data: bit 7 marks charging and bits 0
						// to 6 hold the percentage.
						int bat = deviceInfo.bat;
						bat &= 0x00ff;
						// 255 and 0 are treated as no battery reading and hide the battery
						// widgets.
						if (bat == 255 || bat == 0) {
							if (battery_img != null)
								battery_img.setVisibility(View.GONE);
							if (battery_rel != null)
								battery_rel.setVisibility(View.GONE);
						} else {
							if (battery_img != null)
								battery_img.setVisibility(View.VISIBLE);
							if (battery_rel != null)
								battery_rel.setVisibility(View.VISIBLE);
						}

						// Example: bat 0xE4 becomes byte -28; -28 >>> 7 is positive, so
						// isBatterying is true, and -28 & 0x7F is 100, so the text reads "100%".
						// For bat 0x50, bit 7 is clear and the value is 80.
						byte value = (byte) bat;
						isBatterying = (value >>> 7 > 0);
						value &= 0x7F;
						// A return of -1 means no matching icon, and the battery icon is hidden
						// instead.
						int batteryImg = AddDeviceDrawableHelper.getBattery_img(bat);
						LogHelper.d("电量："+value);
						if (batteryImg != -1) {
							if (!UIFuntionUtil.useKannSky()){
								if(pir_battry_img!=null)
									pir_battry_img.setImageResource(AddDeviceDrawableHelper.getBattery_img(bat));
							}
							if(battery_img!=null){
								battery_img.setImageResource(AddDeviceDrawableHelper.getBattery_img(bat));
							}
						} else {
							if(battery_img!=null)
								battery_img.setVisibility(View.GONE);
						}
						// Each branch writes the same percent text. Values from 101 to 127, which
						// the 7 bit mask allows, leave the old text in place.
						if (value >= 0 && value <= 20) {// 电量0-20
							battery_info_tv.setText(value+"%");
						} else if (value > 20 && value <= 40) {// 电量20-40
							battery_info_tv.setText(value+"%");
						} else if (value > 40 && value <= 60) {// 电量40-60
							battery_info_tv.setText(value+"%");
						} else if (value > 60 && value <= 80) {// 电量60-80
							battery_info_tv.setText(value+"%");
						} else if (value > 80 && value <= 100) {// 电量80-100
							battery_info_tv.setText(value+"%");
						}
						// For models whose name contains "C11", the charging bit clears the
						// percent text; without that bit the battery widgets are hidden.
						if (mDevice != null && mDevice.jmodel != null && mDevice.jmodel.contains("C11")){
							if (deviceInfo.bat >>> 7 > 0){//充电中
								if (battery_info_tv != null){
									battery_info_tv.setText("");
								}
							}else{
								battery_img.setVisibility(View.GONE);
								if (battery_rel != null){
									battery_rel.setVisibility(View.GONE);
								}
							}

						}
						// The raw value 0 hides the battery row, regardless of the C11 branch.
						if (battery_rel != null && deviceInfo.bat==0){
							battery_rel.setVisibility(View.GONE);
						}
						if(mDevice.pirsetting==0) {
							motion_img.setImageResource(R.drawable.setting_switch_off);
						}else {
							motion_img.setImageResource(R.drawable.setting_switch_on);
						}
					}
				});
				// This runs on the callback's own thread. When the device asks for its cloud data
				// to be cleared and the storage client exists, the folder named after the UID is
				// deleted.
				if (deviceInfo.fgNeedclearYunInfo == 1 && ossService != null){
					ossService.deleteFolder(mDevUID);
				}

			}

			// The remaining callback methods have empty bodies, so these setting results have no
			// effect on this screen.
			@Override
			public void setLPCDisable(String did, boolean disable) {

			}

            @Override
            public void setDoorbellWorkMode(boolean success) {

            }

            @Override
            public void setDoorBellPirSensitive(int sensitive, int freeDay) {

            }

			@Override
			public void setDoorBellBattery(int value, int free) {

			}

            @Override
            public void setDoorbellDelayCloseTime(boolean success) {

            }
        });
	}

	@Override
	protected void onStart() {
		super.onStart();

	}
	/**
	 * Created as a field, this Handler binds to the thread that builds the activity. Code 0 is a
	 * failed log read and is ignored, 9991 refreshes the motion row, 1 adds one log entry and 2
	 * ends a log batch.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:{
				break;
			}
            case 9991:{
				// Posted by CallBackCameraAdvanceInfo after pirValue is stored, so the motion row
				// is redrawn on the UI thread.
				RelativeLayout motion_rel = (RelativeLayout)findViewById(R.id.motion_rel);
				if(motion_rel!=null)
					motion_rel.setVisibility(View.VISIBLE);
				if(mDevice!=null) {
					if(mDevice.pirsetting==0) {
						motion_img.setImageResource(R.drawable.setting_switch_off);
					}else {
						motion_img.setImageResource(R.drawable.setting_switch_on);
					}
				}
                if(mDevice!=null){
					int img = AddDeviceDrawableHelper.getDeviceMode_img(mDevice.jmodel);
					doorbell_img.setImageResource(img);
				}
                break;
            }
			case 1:{
				DoorBellLog serLog = (DoorBellLog)msg.obj;
				// Entries are keyed by alarm time, so two entries with the same time keep only the
				// last one.
				mDoorBellLogList.put(serLog.getDwAlarmTime(),serLog);
				break;
			}
			case 2:{
				// The maps are sorted by ascending time, so the first key of each descending view
				// is the newest entry. Example: newest new time 1700 against saved 1600 shows the
				// dot, replaces the saved map and writes it to storage; a newest time of 1600 or
				// lower hides the dot.
				Map<Integer, DoorBellLog> descendingMap = mDoorBellLogList.descendingMap();
				if (mDoorBellLogList.size() > 0) {
					Object[] array = descendingMap.keySet().toArray();
					if (mSeriDoorBellLogList.size() > 0) {
						Map<Integer, DoorBellLog> mySeriDescendingMap = mSeriDoorBellLogList.descendingMap();
						Object[] seriDoorArray = mySeriDescendingMap.keySet().toArray();
						if (descendingMap.get(array[0]).getDwAlarmTime() > mySeriDescendingMap.get(seriDoorArray[0]).getDwAlarmTime()) {
							msg_red_dot_img.setVisibility(View.VISIBLE);
							mSeriDoorBellLogList.clear();
							mSeriDoorBellLogList.putAll(mDoorBellLogList);
							SerializableDataUtil.writeDoorRBellLogObject(mDoorBellLogList, mDevice, key);
						} else {
							msg_red_dot_img.setVisibility(View.GONE);
						}
					} else {
						// With nothing saved, any received entry shows the dot and is copied into
						// the in-memory saved map.
						msg_red_dot_img.setVisibility(View.VISIBLE);
						mSeriDoorBellLogList.clear();
						mSeriDoorBellLogList.putAll(mDoorBellLogList);
					}
				}else {
					msg_red_dot_img.setVisibility(View.GONE);
				}
				// The batch map is emptied so the next query starts a fresh comparison.
				mDoorBellLogList.clear();
				break;
			}

				
			}
		}
	};
	
	/**
	 * Last known set of log entries, loaded from storage in onResume and replaced when a newer
	 * entry arrives.
	 */
	private TreeMap<Integer, DoorBellLog> mSeriDoorBellLogList = new TreeMap<Integer, DoorBellLog>();
	/**
	 * Entries of the batch being received; only the UI thread changes it, through mHandler.
	 */
	private TreeMap<Integer, DoorBellLog> mDoorBellLogList = new TreeMap<Integer, DoorBellLog>();

	public void setCallBack(){
		// Entries are forwarded to mHandler so the maps are changed only on the UI thread. A
		// finished batch sends code 2 without adding the entry passed with it, and a failure sends
		// code 0.
		DoorBellLogCallBack.getInstance().setCallback(new DoorBellLogInterface() {
			@Override
			public void getDoorBellLog(boolean bSuccess,boolean bOver,DoorBellLog doorBellLog) {
				
				if(bSuccess){
					if(bOver){
						mHandler.sendEmptyMessage(2);
					}else{
						Message msg = mHandler.obtainMessage(1);
						msg.obj = doorBellLog;
						mHandler.sendMessage(msg);
					}
				}else{
					mHandler.sendEmptyMessage(0);
				}

			}

			@Override
			public void getFingerLockLogs(boolean bSuccess, boolean bOver, DoorBellLog doorBellLog) {

			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        // Setting istop pauses the poll thread, and the parameter callback is unregistered until
        // onResume registers it again.
        istop = true;
		CPPPPIPCChannelManagement.getInstance().setCallBack_GSetSystemParmCallbackResult(null);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
        istop = true;
	}
	
	
	
	/**
	 * Any exception from the reconnect is swallowed, so neither the click handler nor the code 7
	 * retry path is stopped by it.
	 */
	private void connectDevice(){
		try {
			reConnectDevice(mDevice);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.lpc_img:
				// Turning the feature off needs the user to confirm the dialog, while turning it
				// on is sent at once. The switch image changes at the moment of sending, without
				// waiting for a reply.
				if (mDevice.fgDisableLowPwrConsumptionControl == 0) {//开启
					DialogUtil.getInstance().showComfirmAndCancelDelDialog(this, "", "" + getString(R.string.RuGuoGuanBiDiGongHMSQBZSBYZGDGDZCBRSBJXSHJDL), new DialogUtil.Dialogcallback() {
						@Override
						public void commit() {
							CPPPPIPCChannelManagement.getInstance().setLowPowerConsumptionEnable(mDevUID, 0);
							lpc_img.setImageResource(R.drawable.setting_switch_off);

						}

						@Override
						public void cancel() {

						}
					});
				} else {
					CPPPPIPCChannelManagement.getInstance().setLowPowerConsumptionEnable(mDevUID, 1);
					lpc_img.setImageResource(R.drawable.setting_switch_on);
				}
				break;
			case R.id.new_watch_live_tv:
		case R.id.watch_live_tv:
			// A device that is neither connected (2) nor connecting (0) is reconnected with a
			// fresh retry count. A null device or one in status 0 falls to the toast below.
			if(mDevice!=null&&(mDevice.connectionStatus!=2&&mDevice.connectionStatus!=0)){
				connectionCount = 0;
				connectDevice();
				if(mDevice.connectionStatus == 12){
					ToastUtils.showShort(this,getString(R.string.SheBeiXiuMianHuanXingZ));
				}
			}else {
				if(mDevice!=null &&mDevice.connectionStatus==2) {
					// The live stream is requested before the live view opens. The password is
					// passed under "view_pwd", although it arrived as "viewPassword", and
					// "isdoolbeel" is set to 100.
					CPPPPIPCChannelManagement.getInstance().StartPPPPLivestream(mDevUID, 1);
					Bundle bundle = new Bundle();
					bundle.putString("dev_uid", mDevUID);
					bundle.putString("dev_uuid", mDevUUID);
					bundle.putString("dev_nickName", dev_nickName);
					bundle.putString("conn_status", mConnStatus);

					bundle.putString("view_acc", view_acc);
					bundle.putString("view_pwd", viewPassword);
					bundle.putInt("camera_channel", camera_channel);
					bundle.putInt("isdoolbeel", 100);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(DoorBellLiveActivity.this, LiveViewIPCActivity.class);
					startActivity(intent);
				}else {
					ToastUtils.showShort(this,getString(R.string.SheBeiXiuMianHuanXingZ));
				}
			}
			
			break;
			case R.id.alarm_push_img:
				// Each click flips the value, updates the switch and saves it per device. This
				// flavour also stores a full day window from 00:00 to 23:59.
				isDontDisture = !isDontDisture;
				if (isDontDisture){
					alarm_push_img.setImageResource(R.drawable.setting_switch_off);

				}else {
					alarm_push_img.setImageResource(R.drawable.setting_switch_on);

				}
				if (UIFuntionUtil.isKeeperplus()){
					PreferenceUtil.getInstance().putString("IS_DONT_DISTURE_END_TIME"+mDevUID,"23:59");
					PreferenceUtil.getInstance().putString("IS_DONT_DISTURE_START_TIME"+mDevUID,"00:00");
				}
				PreferenceUtil.getInstance().putBoolean("IS_NODISTRUB_CHECKED"+mDevUID,isDontDisture);
				ToastUtils.show(DoorBellLiveActivity.this, R.string.XiuGaiChengGong,Toast.LENGTH_SHORT);
				break;
		case R.id.motion_img:
				// Only the values 0 and 1 toggle, so before the device reports nPir the click
				// sends nothing.
				if(pirValue==1) {
					pirValue = 0;
					CPPPPIPCChannelManagement.getInstance().SetPIRParam(mDevUID, pirValue);
					motion_img.setImageResource(R.drawable.setting_switch_off);
				}else if(pirValue==0) {
					pirValue = 1;
					CPPPPIPCChannelManagement.getInstance().SetPIRParam(mDevUID, pirValue);
					motion_img.setImageResource(R.drawable.setting_switch_on);
				}
				break;
		case R.id.msg_history_ll:
			Intent msgIntent = new Intent(DoorBellLiveActivity.this,KannskyDoorbellHistoryEventActivity.class);

			msgIntent.putExtra("uid", mDevUID);
			startActivity(msgIntent);
			break;
		// Both this entry and the top right icon open the same settings screen with request code
		// 1113. This one also adds showViewType 1.
		case R.id.device_status_ll:
			Intent intent = new Intent();
			Bundle deviceStatusBundle = new Bundle();
			deviceStatusBundle.putString("dev_uuid", mDevUUID);
			deviceStatusBundle.putString("dev_uid", mDevUID);
			deviceStatusBundle.putString("From", getClass().getSimpleName());
			deviceStatusBundle.putInt("showViewType", 1);
			intent.putExtras(deviceStatusBundle);
			intent.setClass(DoorBellLiveActivity.this, DeviceIpcSettingActivity.class);
			DoorBellLiveActivity.this.startActivityForResult(intent,1113);
			break;
		case R.id.alerm_setting_ll:
			String versionNameSub = UbiaApplication.getInstance().getVersionNameSub();

            // The same flavour check as in initView picks the alternate alarm settings screen, and
            // break skips the default screen.
            if(UIFuntionUtil.useKannSky()||UIFuntionUtil.isWise()|| "14".equals(versionNameSub)){
                Intent kannSkyIntent = new Intent(DoorBellLiveActivity.this,KannSkyDoorBellAlermSettingActivity.class);
                kannSkyIntent.putExtra("uid", mDevUID);
                startActivity(kannSkyIntent);
                break;
            }
			Intent alermIntent = new Intent(DoorBellLiveActivity.this,DoorBellAlermSettingActivity.class);
			alermIntent.putExtra("uid", mDevUID);
			startActivity(alermIntent);
			break;
		case R.id.work_mode_ll:
			Intent workModeIntent = new Intent(DoorBellLiveActivity.this,DoorBellWorkModeActivity.class);
			workModeIntent.putExtra("uid", mDevUID);
			workModeIntent.putExtra("pirValue", pirValue);
			startActivity(workModeIntent);
			break;
		case R.id.share_user_ll:
			String versionNameSub1 = UbiaApplication.getInstance().getVersionNameSub();
            // In these flavours user management opens with the device UID; otherwise the
            // DeviceInfo itself is put in the intent.
            if(UIFuntionUtil.useKannSky()||UIFuntionUtil.isWise()|| "14".equals(versionNameSub1)){
                Intent shareIntent = new Intent(DoorBellLiveActivity.this,UserManagementActivity.class);
                shareIntent.putExtra("isFromDoorBell", true);
                shareIntent.putExtra("uid", mDevice.UID);
                startActivity(shareIntent);
                break;
            }
				Intent fenxiangIntent = new Intent(DoorBellLiveActivity.this,PhotoForSingleDeviceActivity.class);
				fenxiangIntent.putExtra("deviceInfo", mDevice);
				startActivity(fenxiangIntent);
			break;
		case R.id.dool_bell_helper_ll:
			Intent helperIntent = new Intent(DoorBellLiveActivity.this,DoorBellHelperActivity.class);
			helperIntent.putExtra("deviceInfo", mDevice);
			startActivity(helperIntent);
			break;

            case R.id.back:
                finish();
                break;
            case R.id.right_image:
                Intent outsideIntent = new Intent();
                Bundle outSideBundle = new Bundle();
                outSideBundle.putString("dev_uuid", mDevUUID);
                outSideBundle.putString("dev_uid", mDevUID);
                outSideBundle.putString("From", getClass().getSimpleName());
                outsideIntent.putExtras(outSideBundle);
                outsideIntent.setClass(DoorBellLiveActivity.this, DeviceIpcSettingActivity.class);
                DoorBellLiveActivity.this.startActivityForResult(outsideIntent,1113);
                break;
		default:
			break;
		}
	}





	@Override
	public void callBackMessageNotify(String did, int nType, int nMsgParam) {
        // Notifications are dropped unless this activity is the one recorded as running and the
        // UID matches.
        if(!MainCameraFragment.getRunningActivityName(getClass().getSimpleName())|| !did.equals(mDevUID)) {
            LogHelper.v("test", getClass().getSimpleName() + "return      callBackMessageNotify  msgType＝" + nType + "   param＝" + nMsgParam + "  did:" + did);
            return;
        }
        if (did != null && did.equalsIgnoreCase(mDevUID)) {
            LogHelper.v("test", getClass().getSimpleName() + "   callBackMessageNotify  msgType＝" + nType + "   param＝" + nMsgParam + "  did:" + did+"  connectionCount:"+connectionCount);
            // nType 0 carries the connection state in nMsgParam; every branch updates both watch
            // buttons on the UI thread.
            if(nType == 0){
                if(nMsgParam == 2){//设备连接上
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if(mProgressBar!=null){
                                mProgressBar.setVisibility(View.GONE);
                            }
                            watch_live_tv.setText(getString(R.string.GuanKanShiShiHuaMian));
                            new_watch_live_tv.setText(getString(R.string.GuanKanShiShiHuaMian));
							// The connection icon appears only when the useKannSky check is false,
							// which matches the layout choice made in initView.
							if(!UIFuntionUtil.useKannSky()) {
								ipc_connection_state_iv.setVisibility(View.VISIBLE);
							}
                        }
                    });
            
                
                }else if(nMsgParam==0){
                    runOnUiThread(new Runnable() {
        
                        @Override
                        public void run() {
                            if(mProgressBar!=null){
                                mProgressBar.setVisibility(View.GONE);
                            }
                            watch_live_tv.setText(getString(R.string.ZhengZaiLianJie));
                            new_watch_live_tv.setText(getString(R.string.ZhengZaiLianJie));
                            ipc_connection_state_iv.setVisibility(View.GONE);
                        }
                    });
                }else if(nMsgParam==8){//密码错误
                    // Code 8 (wrong password, per the comment) hides the progress bar and the
                    // connection icon.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mProgressBar!=null){
                                mProgressBar.setVisibility(View.GONE);
                            }
                            watch_live_tv.setText(getString(R.string.MiMaCuoWu));
                            new_watch_live_tv.setText(getString(R.string.MiMaCuoWu));
                            ipc_connection_state_iv.setVisibility(View.GONE);
                        }
                    });
                } else if (nMsgParam == 0) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if(mProgressBar!=null){
								mProgressBar.setVisibility(View.VISIBLE);
							}
							ipc_connection_state_iv.setVisibility(View.GONE);

                        	if (UIFuntionUtil.isWTWOnlyUID()){
                            	if(mDevice.fgDisableLowPwrConsumptionControl == 0){
                                	watch_live_tv.setText(getString(R.string.ZhengZaiLianJie));
                                	new_watch_live_tv.setText(getString(R.string.ZhengZaiLianJie));
                            	}else if(mDevice.fgDisableLowPwrConsumptionControl == 1){
									watch_live_tv.setText(getString(R.string.SheBeiXiuMianHuanXingZ));
									new_watch_live_tv.setText(getString(R.string.SheBeiXiuMianHuanXingZ));
                            	}
                        	} else {
                            	watch_live_tv.setText(getString(R.string.SheBeiXiuMianHuanXingZ));
                            	new_watch_live_tv.setText(getString(R.string.SheBeiXiuMianHuanXingZ));
                        	}
                        
						}
					});
				}else if(nMsgParam==11){
					runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if(mProgressBar!=null){
                                mProgressBar.setVisibility(View.VISIBLE);
                            }
                            ipc_connection_state_iv.setVisibility(View.GONE);
                            watch_live_tv.setText(getString(R.string.DengLuWeiShouQuan));
                            new_watch_live_tv.setText(getString(R.string.DengLuWeiShouQuan));
                        }
                    });
				} else if (nMsgParam == 12) {
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            if(mProgressBar!=null){
                                mProgressBar.setVisibility(View.GONE);
                            }
                            ipc_connection_state_iv.setVisibility(View.GONE);

                            if (UIFuntionUtil.isWTWOnlyUID()){
                                if(mDevice.fgDisableLowPwrConsumptionControl == 0){
                                    watch_live_tv.setText(getString(R.string.ZhengZaiLianJie));
                                    new_watch_live_tv.setText(getString(R.string.ZhengZaiLianJie));
                                }else if(mDevice.fgDisableLowPwrConsumptionControl == 1){
									watch_live_tv.setText(getString(R.string.XiuMian));
									new_watch_live_tv.setText(getString(R.string.XiuMian));
                                }
                            } else {
                                watch_live_tv.setText(getString(R.string.XiuMian));
                                new_watch_live_tv.setText(getString(R.string.XiuMian));
                            }
                        }
                    });
                } else if(nMsgParam == 7){
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							LogHelper.e("","connectionCount:"+connectionCount);
							if(connectionCount<3){
								connectDevice();
								if(mDevice.connectionStatus == 12){
									ToastUtils.showShort(DoorBellLiveActivity.this,getString(R.string.SheBeiXiuMianHuanXingZ));
								}
							}else{
								if(mProgressBar!=null){
									mProgressBar.setVisibility(View.GONE);
								}
								ipc_connection_state_iv.setVisibility(View.GONE);
								watch_live_tv.setText(getString(R.string.LianJieChaoShi));
								new_watch_live_tv.setText(getString(R.string.LianJieChaoShi));
							}
							connectionCount++;
						}
					});
				}

            }
        }
		
		
	}
    @Override
    public void callBackSetSystemParamsResult(final String did, int paramType, int result) {
    }
    @Override
    public void callBackGetSystemParamsResult(final String did, int paramType, int paramValue) {
    }

	/**
	 * The same UID and running screen filter as callBackMessageNotify applies.
	 */
	@Override
	public void CallBack_SetPIRParamCallback(final String did, final int paramType,
			final int result) {
        if(!MainCameraFragment.getRunningActivityName(getClass().getSimpleName())|| !did.equals(mDevUID)) {
            return;
        }
		if (did.equals(mDevUID)) {
			runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                	if (mDevice != null){
						// paramType 0x2900 carries the battery byte in result, which is decoded
						// with the same bit 7 and 7 bit rules as the settings callback.
						if (paramType == 0x2900){
							int bat = result;
							bat &= 0x00ff;
							if (bat == 255 || bat == 0) {
								if(battery_img!=null)
									battery_img.setVisibility(View.GONE);
								if(battery_rel!=null)
									battery_rel.setVisibility(View.GONE);
							} else {
								if(battery_img!=null)
									battery_img.setVisibility(View.VISIBLE);
								if(battery_rel!=null)
									battery_rel.setVisibility(View.VISIBLE);
							}

							byte value = (byte) bat;
							isBatterying = (value >>> 7 > 0);
							value &= 0x7F;
							int batteryImg = AddDeviceDrawableHelper.getBattery_img(bat);
							LogHelper.d("电量："+value);
							if (batteryImg != -1) {
								if (!UIFuntionUtil.useKannSky()){
									if(pir_battry_img!=null)
										pir_battry_img.setImageResource(AddDeviceDrawableHelper.getBattery_img(bat));
								}
								if(battery_img!=null){
									battery_img.setImageResource(AddDeviceDrawableHelper.getBattery_img(bat));
								}
							} else {
								if(battery_img!=null)
									battery_img.setVisibility(View.GONE);
							}
							if (value >= 0 && value <= 20) {// 电量0-20
								battery_info_tv.setText(value+"%");
							} else if (value > 20 && value <= 40) {// 电量20-40
								battery_info_tv.setText(value+"%");
							} else if (value > 40 && value <= 60) {// 电量40-60
								battery_info_tv.setText(value+"%");
							} else if (value > 60 && value <= 80) {// 电量60-80
								battery_info_tv.setText(value+"%");
							} else if (value > 80 && value <= 100) {// 电量80-100
								battery_info_tv.setText(value+"%");
							}
							if (mDevice != null && mDevice.jmodel != null && mDevice.jmodel.contains("C11")){
								if (result >>> 7 > 0){//充电中
									if (battery_info_tv != null){
										battery_info_tv.setText("");
									}
								}else{
									battery_img.setVisibility(View.GONE);
									if (battery_rel != null){
										battery_rel.setVisibility(View.GONE);
									}
								}

							}
						}else if (result == 0x1242){
							if (paramType == 0) {
								showToast(R.string.XiuGaiChengGong);
							} else {
								showToast(R.string.XiuGaiShiBai);
							}
						}
					}

                }
            });
		}
	}

    /**
     * Retry counter for connection code 7; the UI thread reads and updates it.
     */
    private int connectionCount = 0;
	@Override
	public void callBack433Data(String did, final byte[] data, final int len,
			final int _433Num, final int getBatterye, final int getStatus,
			final int getAlam, final int groupCount, int keyCount) {
	}

	@Override
	public void CallBack_CameraCapabilityInfo(String did,
			String strFirmwareID, String strFirmwareVer, int nCPUType,
			int nUpgradfileLentth, int hasIrLed, int hasIRCut, int nMicNum,
			int nSensorMode, int nUartNum, int nUranNum, int fgMic,
			int fgSpeaker, int nResolution, int nIRLed, int nGPIO, int nPTZ,
			int nRemoteCtrl, int nIRCutLedCtrl, int nIR_433,
			int nHasSaveTemplate, int nHasSaveData, int nTempSensor,
			int nTempture, int nHumidity, int nNetType, int nPir,
			int nReserved1, int nReserved2, int nReserved3) {
	}

	@Override
	public void getWifiState(String did, int wifiState, int singalLevel) {

	}
	@Override
	public void callBack_PlayBackControlResult(String did, int command,
			int value) {

	}
	@Override
	public void callBackCameraAdvanceInfo(String did, String strFirmwareID,
			String strFirmwareVer, int nCPUType, int nUpgradeFlag, int hasIRLed,
			int hasIRCut, int nHasSaveData, int nMicNum, int nSensorNum,
			int nLauguage, int fgMic, int fgSpeaker, int nRotPic, int nSDState,
			int nSDtotalCapacity, int nSDFreeCapacity, int nCloudDiskSize,
			int nRecordNum, int nPTZ, int nRemoteCtrl,
			int nIRCutLedCtrl, int n433, int nTempSeisorType, int nPrivacy,
			int nFormatDiskCtl, int nFormatDiskProgress, int nCruisePointNum,
			int nSensorNum1, byte[] pirInterval, String resultSavePath,
			String snapshotSavePath, String resultCloudPath,
			String snapshotCloudPath, String utcTime, int reboottime) {

	}
	@Override
	public void Callback_GetPresetList(String did, int presetCount, boolean finished) {

	}
	@Override
	public void callback_presetAddSuccess(boolean success) {

	}
	@Override
	public void callback_presetDelOneSuccess(boolean success) {

	}
	@Override
	public void callback_presetReSuccess(boolean success) {

	}
	@Override
	public void callback_GetPresetGuradsInfo(String did, String presetName, int presetIndex,
			int guardType, int guardTime) {
		
	}

	@Override
	public void CallBack_GetRecordTimeWeekResult(String did, byte[] data, int len) {

	}

	/**
	 * Video, audio, recording, Wi-Fi and sensor callbacks here have empty bodies, so media sent to
	 * this screen is dropped.
	 */
	@Override
	public void callBaceVideoData(String did, byte[] videoBuffer, int len,
			int flag, int width,int heigth ,int timestamp) {

	}
	@Override
	public void callBackRecordFileSearchResult(String did, byte[] result,
			int len, long filename, int type, int event, int localorNet, int offset) {

	}

	@Override
	public void CallBackGetWIFIList(String did, byte[] wifiListData, int length) {

	}

	@Override
	public void callBackIpcAllConfiguration(boolean isSucceed) {

	}

	@Override
	public void callBackGetNvrDiskInfo(NvrDiskInfo diskInfo) {

	}



	@Override
	public void callBackGetWIFIList(String did, byte[] result, int len) {
		
	}

	@Override
	public void CallBackCameraAdvanceInfo(String did, String strFirmwareID,
			String strFirmwareVer, int nCPUType, int nUpgradeFlag,
			int hasIRLed, int hasIRCut, int nHasSaveData, int nMicNum,
			int nSensorNum, int nLauguage, int fgMic, int fgSpeaker,
			int nRotPic, int nSDState, int nPir,
			int nSDFreeCapacity, int nCloudDiskSize, int nRecordNum,
			int nPTZ, int nRemoteCtrl, int nIRCutLedCtrl, int nIR_433,
			int nTempSeisorType, int nPrivacy, int nFormatDiskCtl,
			int nFormatDiskProgress, int nCruisePointNum, int nSensorNum1,
			byte[] pirInterval, String resultSavePath, String snapshotSavePath,
			String resultCloudSavePath, String snapshotCloudSavePath,
			String utcTime, int rebootTime) {

		if(!MainCameraFragment.getRunningActivityName(getClass().getSimpleName()) || !did.equals(mDevUID))
			return;
		if(did.equals(mDevUID)){
			// pirValue is written on the callback thread, and the motion row is redrawn through
			// handler message 9991.
			pirValue = nPir;
			mHandler.sendEmptyMessage(9991);

		}
	}

	@Override
	public void callBackAudioData(byte[] data, int len, int format,
			long timestamp) {

	}

	@Override
	public void callBackH264Data(String did, byte[] data, int len, int width,
			int height, int timestamp, int flag, AVFrame frame) {

	}

	@Override
	public void callBackCameraParamNotify(String did, int resolution, int mode,
			int flip, int framerate, int bright, int flag, int osdmode) {

	}

	@Override
	public void callBackCameraParamInfo(String did, String ssid,
			String bytesOfChar, int resolution, int mode,int flip, int framerate,
			int bright, int cttemp, int mctemp, int contrast, int saturation,
			int osdmode, int ptzStatus, int palFps) {

	}

	@Override
	public void CallBack_ProcessEventSensorReport(String did, byte[] data,
			int nSensorID, int nTime, int nEventType, int nEventLevel,
			int nParam, int tzOffset, int nChannel) {

	}

	@Override
	public void callBack_PushEventData(String did, byte[] data, int nDatatype,
			int nSensorID, int nTime, int nEventType, int nEventLevel,
			int nParam, int tzOffset, int nChannel) {

	}

	@Override
	public void CallBack_SetMICParamCallback(String did, int paramType,
			int result) {
	

	}

	@Override
	public void CallBack_SetSpeakParamCallback(String did, int paramType,
			int result) {

	}

	@Override
	public void CallBack_SetTimeZoneParamCallback(String did, int paramType,
			int result) {

	}

	@Override
	public void CallBack_SetIRParamCallback(String did, int paramType, int result) {

	}

	@Override
	public void CallBack_SetIRLedParamCallback(String did, int paramType,
			int result) {

	}

	@Override
	public void CallBack_SetMotiondetectParamCallback(String did,
			int paramType, int result) {

	}

	@Override
	public void CallBack_SetAlarmModeParamCallback(String did, int paramType,
			int result) {
	
	}

	@Override
	public void CallBack_SetRecordTypeParamCallback(String did, int paramType,
			int result) {

	}

	@Override
	public void CallBack_SetVideoModeParamCallback(String did, int paramType,
			int result) {

	}

	@Override
	public void CallBack_SetEnvironmentModeParamCallback(String did,
			int paramType, int result) {

	}

	@Override
	public void CallBack_SetOSDItemParamCallback(String did, int paramType,
			int result) {

	}

	@Override
	public void CallBack_SetNewPasswordParamCallback(String did,
			int paramType, int result) {

	}

	@Override
	public void CallBack_SetWifiParamCallback(String did, int paramType,
			int result) {

	}

	@Override
	public void CallBack_SetFormatSDParamCallback(String did, int paramType,
			int result) {

	}

	@Override
	public void CallBack_SetSensorAddPreset(boolean succcess) {

	}

	@Override
	public void CallBack_DelSensorToPreset(boolean succcess) {

	}

	/**
	 * Errors at the start of playback are ignored on this screen.
	 */
	@Override
	public void playStartError(int errorcode) {

	}

	@Override
	public void CallBack_Get_Updatefileinfo(String did, UpdateType strMessage) {

	}

	@Override
	public void getNvrDeviceInfoCallback(String did, String strFirmwareID,
			String strFirmwareVer, String nCPUType, String nUpgradfileLentth,
			String nChannelCount, String nIO, byte[] ssidList) {

	}
}
