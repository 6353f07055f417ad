/*
 * Runs the screen that adds a newly scanned camera. It builds a DeviceInfo from the scanned UID
 * with default admin credentials and registers it with the channel manager and the main camera
 * list. A background loop then polls the connection status to request the live stream and retry
 * the link. Status messages from the bridge callbacks are posted to the handler, which starts
 * streams, reconnects or closes the screen, and H.264 frames are drawn into the Monitor view. The
 * finish button names the device and either stores it directly or first changes its password,
 * whose callback then stores it remotely (logged in) or in the local database.
 */
package com.velbevo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.tutk.IOTC.LanSerchNVRResult;
import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.StartPPPPThreadOne;
import com.sylato.BridgeService;
import com.sylato.UbiaApplication;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.NvrDiskInfo;
import com.sylato.bean.UpdateType;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.AddDeviceDrawableHelper;
import com.sylato.util.DeviceTypeName;
import com.sylato.util.EyedotRegisteredUtil;
import com.sylato.util.LogHelper;
import com.sylato.util.MyHttpThread;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.widget.LoadingDialog;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.ref.WeakReference;

/**
 * 功能描述：添加设备的界面
 */
public class ConfigAndShowAddDeviceInfoActivity extends BaseActivity implements View.OnClickListener, BridgeService.CallBack_GSetSystemParmCallbackResult, BridgeService.PlayInterface {
	private ImageView back;
	// 别名
	private EditText login_camera_name_et, login_pwd_et, login_pwd_et2;
	/**
	 * Last frame handed to callBackH264Data; it is cleared there when the frame belongs to another
	 * UID.
	 */
	AVFrame avFrame;
	private ImageView ipc_nvr_img;
	private ImageView camera_login_uid_delete2;
	private ImageView device_pwd_div;
	private ImageView face_down_iv, face_horizon_iv;
	private TextView selectuid_tv, title;

	private LoadingDialog progressDialog;
	private MyProgressBar mProgressBar;

	private RelativeLayout nvr_rel;

	private CheckBox nvr_radiobtn;
	/**
	 * Rendering view looked up in initView; callBackH264Data decodes every frame for this UID into
	 * it, so it must exist before frames arrive.
	 */
	private Monitor monitorNormal;
	// 下一步按钮  完成按钮
	private Button finish_bt;
	private RelativeLayout title_rel, pwd_rel, pwd2_rel;
	private View title_line;
	private Drawable showpsdOff, showpsdOn;
	/**
	 * device_pwd2 is the confirmation entry; only when it equals device_pwd is the password change
	 * sent.
	 */
	private String scanResult, device_name, device_pwd, device_pwd2;
	private DeviceInfo mDevice;
	/**
	 * Optional search result from the "deviceInfo2" extra; when non-null, its UID replaces
	 * scanResult for naming and storage.
	 */
	private LanSerchNVRResult deviceInfo;
	/**
	 * -1 means the int extra was absent. A value of 1 gives the LuXiangJi name and stores type
	 * flag 0; any other value stores flag 1.
	 */
	private int addType = -1;
	/**
	 * Default login pair passed to DeviceInfo and AddCameraItem when the device is first
	 * registered.
	 */
	private String name = "admin";
	private String pwd = "admin";
	/**
	 * Row id from the local DatabaseManager insert, returned by goNext; the remote-account path
	 * leaves it at 0.
	 */
	private long db_id;
	/**
	 * -1 means unset; while isVRmode is true, addDeviceToLocalDB refuses to store until this holds
	 * a direction.
	 */
	private int faceDirection = -1;
	private boolean isVRmode=false;
	private boolean hasAdd;
	/**
	 * Guard for the polling thread: true from onCreate until onDestroy, so the loop ends within
	 * one 2 s sleep after destroy.
	 */
	private boolean isruning;
	// NVR 和 IPC 的显示/隐藏
	private boolean isNVR;
	private LoadingDialog dialog;
	/**
	 * Set true when a key frame (type 1) arrives and reset on every status message; while it is
	 * true, the polling loop skips all work.
	 */
	private boolean StartisIFrame;

	@Override
	protected void onResume() {
		// Registration is repeated on each resume because onPause removes the play and parameter
		// callbacks.
		super.onResume(mDevice);
		CPPPPIPCChannelManagement.getInstance().setSleepTime(mDevice.UID, 200);
		CPPPPIPCChannelManagement.getInstance().setPlayInterface(this);
		CPPPPIPCChannelManagement.getInstance().setCallBack_GSetSystemParmCallbackResult(this);

	}

	private boolean bInitH264;

	@Override
	protected void onPause() {
		super.onPause();
		// Detaching while paused keeps bridge callbacks from touching this screen's views in the
		// background.
		CPPPPIPCChannelManagement.getInstance().setPlayInterface(null);
		CPPPPIPCChannelManagement.getInstance().unsetPlayInterface(this);
		CPPPPIPCChannelManagement.getInstance().setCallBack_GSetSystemParmCallbackResult(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loop flag is cleared before the streams are stopped, so the poller cannot request a
		// stream again after its next sleep.
		isruning=false;

		CPPPPIPCChannelManagement.getInstance().StopAllPPPPLivestream(mDevice.UID);
		CPPPPIPCChannelManagement.getInstance().StopPPPPLivestream(mDevice.UID);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CPPPPIPCChannelManagement.getInstance().setPlayInterface(this);
		CPPPPIPCChannelManagement.getInstance().setCallBack_GSetSystemParmCallbackResult(this);
		isruning=true;
		setContentView(R.layout.activity_add_device_login_camera_show);
		addType = getIntent().getIntExtra("ADDTYPE_CONFIG_STR", -1);
		// SCANRESULT_STR is required here, since a missing extra makes toUpperCase fail. The UID
		// is upper-cased before and after dealUIDData so every later comparison sees one case.
		scanResult = getIntent().getStringExtra("SCANRESULT_STR").toUpperCase();
		scanResult= StringUtils.dealUIDData(scanResult).toUpperCase();
		hasAdd = getIntent().getBooleanExtra("hasAdd", false);



		// When the int extra was absent, addType and hasAdd are re-read from the extras bundle,
		// which also carries the search result.
		Bundle deviceInfoBundle = this.getIntent().getExtras();
		deviceInfo = (LanSerchNVRResult) deviceInfoBundle.getSerializable("deviceInfo2");
		if (addType==-1) {
			addType=deviceInfoBundle.getInt("ADDTYPE_CONFIG_STR");
			hasAdd=deviceInfoBundle.getBoolean("hasAdd");
		}

		// The device uses its UID as both identifiers and admin credentials. It is added to the
		// list and the channel manager before the views exist, so the back and left_ll handlers
		// can remove it again.
		mDevice = new DeviceInfo(scanResult, scanResult, name, pwd, "admin", false);
		MainCameraFragment.addDeviceListCamera(mDevice);
		CPPPPIPCChannelManagement.getInstance().AddCameraItem("", mDevice.UID, name, pwd);
		initView();
		mProgressBar = new MyProgressBar(this, null);
		CPPPPIPCChannelManagement.getInstance().setSleepTime(mDevice.UID, 200);
		// Every 2 s, unless a key frame has arrived, the thread requests the live stream when the
		// status is 2. On every second counted pass it switches to the UI thread, stops the link
		// unless the status is 2, 10 or 0, and calls reConnectDevice. For example, count values 2
		// and 4 do UI work, while 1 and 3 do not.
		new Thread() {			
			public void run() {
				int count = 0;
				while (isruning) {
					LogHelper.d("Check StartPPPPLivestream count:" + count);
					try {
						sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Skipped passes do not increment count, so the every-second-pass timing
					// counts only passes made without a key frame.
					if (StartisIFrame) {
						continue;
					}

					if (mDevice != null && mDevice.connectionStatus == 2) {
						CPPPPIPCChannelManagement.getInstance().StartPPPPLivestream(mDevice.UID, 1,ConfigAndShowAddDeviceInfoActivity.this);
					}
					// Re-checked after the stream request, so a destroy during the sleep ends the
					// loop before any UI work is queued.
					if (!isruning) {
						break;
					}
					count++;
					if (count % 2 == 0) {
						ConfigAndShowAddDeviceInfoActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!((mDevice.connectionStatus == 2 || mDevice.connectionStatus == 10 || mDevice.connectionStatus == 0))) {
									CPPPPIPCChannelManagement.getInstance().StopPPPP(mDevice.UID);
								}

								if(isruning) {
									reConnectDevice(mDevice);
								}
							}
						});
					}
				}
			};
		}.start();
	}

	/**
	 * Builds the form. After the toggles below, device_name_div is visible, device_name_div2 is
	 * gone and the button reads WanCheng. The password rows appear only in smart-lock mode.
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);

		title.setText(getResources().getString(R.string.TianJiaSheBei));
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);

		selectuid_tv = (TextView) findViewById(R.id.selectuid_tv);
		login_camera_name_et = (EditText) findViewById(R.id.login_camera_name_et);
		finish_bt = (Button) findViewById(R.id.finish_bt);
		selectuid_tv.setText(scanResult);
		finish_bt.setText(R.string.XiaYiBu);
		finish_bt.setOnClickListener(this);
		pwd_rel = (RelativeLayout) findViewById(R.id.pwd_rel);
		pwd2_rel = (RelativeLayout) findViewById(R.id.pwd2_rel);
		device_pwd_div = (ImageView) findViewById(R.id.device_pwd_div);
		login_pwd_et = (EditText) findViewById(R.id.login_pwd_et);
		login_pwd_et2 = (EditText) findViewById(R.id.login_pwd_et2);
		device_pwd_div.setVisibility(View.GONE);
		findViewById(R.id.left_ll).setOnClickListener(this);
		findViewById(R.id.device_name_div).setVisibility(View.GONE);
		findViewById(R.id.device_name_div2).setVisibility(View.VISIBLE);
		device_pwd_div.setVisibility(View.VISIBLE);
		finish_bt.setText(R.string.WanCheng);
		findViewById(R.id.device_name_div).setVisibility(View.VISIBLE);
		findViewById(R.id.device_name_div2).setVisibility(View.GONE);
		if (UIFuntionUtil.isSmartLock()) {
			pwd_rel.setVisibility(View.VISIBLE);
			pwd2_rel.setVisibility(View.VISIBLE);
		} else {
			pwd_rel.setVisibility(View.GONE);
			pwd2_rel.setVisibility(View.GONE);
		}

		// monitorNormal starts null, so this detach only matters if initView runs a second time.
		if (monitorNormal != null) {
			monitorNormal.deattachCamera();
			monitorNormal.recycled();
		}
		monitorNormal = null;
		monitorNormal = (Monitor) findViewById(R.id.monitorLayout);
		if ((monitorNormal != null) && (mDevice != null)) {
			monitorNormal.attachCamera(mDevice.getSnapshot());
		}
		monitorNormal.setIsHorizontal(false);
		monitorNormal.setMaxZoom(4.0f);


		// This loading dialog is dismissed by callBackH264Data on the first key frame; it is
		// cancelable so the user can close it earlier.
		dialog = new LoadingDialog(this);
		dialog.setCancelable(true);
		dialog.show();
}

	/**
	 * 设置设备名称
	 */
	private void setDeviceName(String model) {
		// The default nickname is the model name, or the LuXiangJi string when addType is 1,
		// followed by the first three characters of the UID. For example, UID "ABCD123" with
		// addType 0 gives the model name plus " ABC". The addType branch runs after the isNVR and
		// iscamera checks, so its text is what stays in the field.
		String name = DeviceTypeName.getDeviceModeName(model);
		if (deviceInfo != null) {
			if (deviceInfo.isNVR) {
					login_camera_name_et.setText(getString(R.string.LuXiangJi) + " " + StringUtils.substring(deviceInfo.UID, 0, 3));
			}
			if (deviceInfo.iscamera) {
				login_camera_name_et.setText(name + " " + StringUtils.substring(deviceInfo.UID, 0, 3));
			}
			if (addType == 1) {
				login_camera_name_et.setText(getString(R.string.LuXiangJi) + " " + StringUtils.substring(deviceInfo.UID, 0, 3));
			} else {
				login_camera_name_et.setText(name + " " + StringUtils.substring(deviceInfo.UID, 0, 3));
			}
			selectuid_tv.setText(deviceInfo.UID);
		} else {
			if (addType == 1) {
				login_camera_name_et.setText(getString(R.string.LuXiangJi) + " " + StringUtils.substring(scanResult, 0, 3));
			} else {
				login_camera_name_et.setText(name + " " + StringUtils.substring(scanResult, 0, 3));
			}
			selectuid_tv.setText(scanResult);
		}
	}

	/**
	 * 功能描述：显示对话框连接设备
	 */
	private void showInitStreamDialog() {
		// Created once and reused; the progress bar is hidden so only one indicator shows at a
		// time.
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this);
			progressDialog.setContent(getText(R.string.ZhengZaiWeiNinLianJieSB) + "");
			progressDialog.setCancelable(true);
		}
		if (mProgressBar != null) {
			mProgressBar.hide();
		}
		progressDialog.show();
	}

	/**
	 * 功能描述：隐藏正在启动视频连接设备
	 */
	private void hideInitStreamDialog() {
		// Safe to call when the dialog was never shown; the handler calls it on every status 2.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * The finish button drives the add flow, left_ll undoes the registration made in onCreate, and
	 * the nvr controls toggle isNVR.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish_bt:
			String model = AddDeviceDrawableHelper.getDeviceMode();
			// An empty name field is filled with the default name before it is read below.
			if (login_camera_name_et.getText().toString().isEmpty()) {
				StringUtils.dealUIDData(scanResult);
				setDeviceName(model);
			}
			device_name = login_camera_name_et.getText().toString();
			device_pwd = login_pwd_et.getText().toString();
			device_pwd2 = login_pwd_et2.getText().toString();
			// Nickname and model go into mDevice before any storage, so the list entry and the
			// stored row both carry them.
			mDevice.nickName = device_name;
			mDevice.jmodel = model;
			// In smart-lock mode, a true result from reConnectDevice shows the connecting dialog
			// and ends the click, so the user must press again. A false result continues to the
			// password checks.
			if (UIFuntionUtil.isSmartLock()) {
				if (super.reConnectDevice(mDevice)) {
					showInitStreamDialog();
					return;
				}
			} else {
				// Without smart lock, an empty password stores the device with "admin" and
				// refreshes the list without contacting the device.
				if (device_pwd.length() == 0) {
					device_pwd = "admin";
					device_pwd2 = "admin";
					addDeviceToLocalDB();
					if (!MainCameraFragment.CheckgetexistDevice(mDevice.UID)) {
						MainCameraFragment.addDeviceListCamera(mDevice);
					}
					MainCameraFragment.getInstance().fillData();
					return;
				}
			}
			// Reached in smart-lock mode or when a password was typed; both entries must be
			// non-empty and equal.
			if (device_pwd.length() == 0) {
				showToast(R.string.QingShuRuMiMa);
				return;
			} else if (!device_pwd.equals(device_pwd2)) {
				showToast(R.string.LiangCiShuRuDeXinMMBYZ);
				return;
			} else {
				if (mDevice != null) {
					// Sends the push name, then a change from "admin" to device_pwd2. The result
					// arrives in CallBack_SetNewPasswordParamCallback, which hides the progress
					// bar shown below and stores the device.
					CPPPPIPCChannelManagement.getInstance().LogindeviceSetPushName(mDevice.UID, mDevice.nickName);
					CPPPPIPCChannelManagement.getInstance().SetNewPasswordParam(mDevice.UID, "admin", device_pwd2);
				}
			}
			mProgressBar.show();
			break;
		case R.id.left_ll:
			// Reverses onCreate's registration, stopping the link and removing the channel item
			// and list entry, then returns 1114.
			CPPPPIPCChannelManagement.getInstance().StopPPPP(mDevice.UID);
			CPPPPIPCChannelManagement.getInstance().removeCameraItem(mDevice.UID);
			MainCameraFragment.getInstance().removeDeviceByUID(mDevice.UID);
			setResult(1114, new Intent());
			finish();
			break;
		case R.id.nvr_rel:
		case R.id.ipc_nvr_img:
			// The toggle affects storage only through the version "13" branch in
			// addDeviceToLocalDB.
			isNVR = !isNVR;
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child started with request 1113 that returns 1114 makes this screen pass the same
		// result and data upward and close.
		if (requestCode == 1113 && resultCode == 1114) {
			setResult(1114, data);
			finish();
		}
	}

	/**
	 * 功能描述：将设备添加到本地数据库
	 */
	private void addDeviceToLocalDB() {
		// Steps run in order: list removal when logged in, duplicate check against local devices,
		// the VR direction gate, then either the duplicate message or storage.
		boolean existDevice = false;
		if (MainCameraFragment.loginUserUI()) {
			MainCameraFragment.getInstance().removeDeviceByUID(mDevice.UID);
		}
		if (MainCameraFragment.getLoaclDevice(StringUtils.dealUIDData(scanResult)) != null) {
			existDevice = true;
		}
		/***如果是VR模式，手机方向必选*/
		if(isVRmode){
			if(faceDirection==-1){
				getHelper().showMessage(R.string.QingXuanZeSheXiangJiAZFX);
				return;
			}
		}
		// A duplicate is not stored; the screen shows the message and closes with 1114 and an
		// empty intent.
		if (existDevice) {
			getHelper().showMessage(R.string.GaiSheYingJiYiCunZQSRLYGBH);
			setResult(1114, new Intent());
			finish();
		} else {
			// On version sub "13", isNVR overrides addType: 1 for NVR, otherwise 0xff00 (65280),
			// which is not 1 and so stores type flag 1.
			if (UbiaApplication.getInstance().getVersionNameSub().equals("13")) {
				if (isNVR) {
					addType=1;	
				}else {
					addType=0xff00;
				}
			}
			if (deviceInfo == null) {
				if (MainCameraFragment.loginUserUI()) {
					// Remote registration runs on a worker thread and reports back on the UI
					// thread; goNext runs only on success, and failure shows the util's errorCode.
					new MyHttpThread(){
						@Override
						public void doWork() {
							final boolean success = EyedotRegisteredUtil.addDevice(scanResult,device_pwd,device_name);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(success) {
										MiPushClient.setUserAccount(ConfigAndShowAddDeviceInfoActivity.this, StringUtils.dealUIDData(scanResult), null);
										Toast.makeText(ConfigAndShowAddDeviceInfoActivity.this, getText(R.string.ChengGongTianJiaSheBei)
												.toString(), Toast.LENGTH_SHORT).show();
										goNext();
									}else {
										UbiaApplication.getInstance().errorMsg(EyedotRegisteredUtil.errorCode);
									}
								}
							});
						}
					}.start();

				} else {
					// Local insert with admin and the entered password; the addType flag is 1→0,
					// else 1, and isVRmode maps to 1/0. The two zeros after the 0, 0 pair become
					// channel count and AP mode in the search-result branch.
					db_id = new DatabaseManager(this).addDevice(device_name, scanResult, "", "", "admin", device_pwd, 3, 0, 0, 0, 0, 4, addType == 1 ? 0 : 1, faceDirection,isVRmode?1:0);
					// Binds push delivery to the normalized UID.
					MiPushClient.setUserAccount(this, StringUtils.dealUIDData(scanResult), null);
					goNext();
				}
			} else {
				if (MainCameraFragment.loginUserUI()) {
					new MyHttpThread(){
						@Override
						public void doWork() {
							final boolean success = EyedotRegisteredUtil.addDevice(deviceInfo.UID,device_pwd,device_name);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(success) {
										MiPushClient.setUserAccount(ConfigAndShowAddDeviceInfoActivity.this, deviceInfo.UID, null);
										Toast.makeText(ConfigAndShowAddDeviceInfoActivity.this, getText(R.string.ChengGongTianJiaSheBei)
												.toString(), Toast.LENGTH_SHORT).show();
										goNext();
									}else {
										UbiaApplication.getInstance().errorMsg(EyedotRegisteredUtil.errorCode);
									}
								}
							});
						}
					}.start();

				} else {
					// Same local insert, but it uses the search result's UID, maximum channel
					// count and AP-mode support.
					db_id = new DatabaseManager(this).addDevice(device_name, deviceInfo.UID, "", "", "admin", device_pwd, 3, 0, 0, deviceInfo.getDwSupportMaxChannelNs(),
							deviceInfo.getFgSupportApMode(), 4, addType == 1 ? 0 : 1, faceDirection,isVRmode?1:0);
					MiPushClient.setUserAccount(this, deviceInfo.UID, null);
										goNext();
				}
			}
		}
	}

	/**
	 * 功能描述：添加设备成功，返回结果并关闭添加设备的界面
	 */
	public void goNext() {
		// Marks that a camera was added, returns db_id with result 1114 and closes the screen.
		Toast.makeText(this, getText(R.string.ChengGongTianJiaSheBei).toString(), Toast.LENGTH_SHORT).show();
		UbiaApplication.add_mycamera = true;
		Intent intent = new Intent();
		intent.putExtra("db_id", db_id);
		setResult(1114, intent);
		finish();
	}

	/**
	 * Most interface callbacks below are empty on this screen; only status messages, H.264 frames
	 * and the password-change result act.
	 */
	@Override
	public void playStartError(int errorCode) {
	}

	@Override
	public void CallBack_ProcessEventSensorReport(String did, byte[] data, int dataSize, int i, int i1, int i2, int i3, int i4, int i5) {

	}

	@Override
	public void CallBack_Get_Updatefileinfo(String did, UpdateType updateType) {

	}

	@Override
	public void callBack_PushEventData(String did, byte[] data, int time, int eventType, int eventCount, int userId, int directory, int groupId, int action, int length) {
	}

	@Override
	public void callBackRecordFileSearchResult(String did, byte[] data, int Index, long time, int isEnd, int channel, int timeline, int nTime) {
	}

	@Override
	public void callBackCameraParamNotify(String did, int resolution, int bright, int contrast, int hue, int mode, int flip, int framerate) {
	}

	@Override
	public void callBackCameraParamInfo(String uid, String ipAddr, String MASK, int gateway, int ddns, int infrared, int sdcard, int timeTypefrared, int sensitivityLevel,
			int timeTypeSDcard, int streamType, int nRecordSwitch, int nPlanRecMode, int nTimeZoneIndex, int iDelayTimeSDcard) {
	}

	@Override
	public void callBack_PlayBackControlResult(String did, int result, int flag) {
	}

	@Override
	public void callBaceVideoData(String uid, byte[] videobuffer, int h264Data, int len, int width, int height, int time) {
	}

	/**
	 * Only messages for this device's UID, compared case-insensitively, are handled. msgKey
	 * becomes what and msgValue goes under "param". StartisIFrame is cleared so the poller
	 * resumes, and the work moves to the handler.
	 */
	@Override
	public void callBackMessageNotify(String did, int msgKey, int msgValue) {
		if (did != null && mDevice != null && did.equalsIgnoreCase(mDevice.UID)) {
			LogHelper.v("test", "liveview  callBackMessageNotify  msgType＝"+msgKey+"   param＝"+msgValue+"  did:"+did);

			Bundle bd = new Bundle();
			bd.putInt("param", msgValue);
			Message msg = new Message();
			msg.what = msgKey;
			msg.setData(bd);
			StartisIFrame = false;

			handler.sendMessage(msg);
		}
	}

	/**
	 * Created on the UI thread, so status handling and view changes run there. what 0 carries a
	 * connection status and what 2 with param 200 starts the stream.
	 */
	private Handler handler = new Handler() {
		private WeakReference<ConfigAndShowAddDeviceInfoActivity>	mActivity;
		{
			mActivity = new WeakReference<ConfigAndShowAddDeviceInfoActivity>(ConfigAndShowAddDeviceInfoActivity.this);
		};

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			try{
				Bundle bd = msg.getData();
				byte[] data = bd.getByteArray("data");
				int avChannel = bd.getInt("avChannel");
				switch (msg.what) {
				case 0: {
					int param = msg.getData().getInt("param");
					if (mDevice != null) {
						// The status is stored first, because the polling thread reads it to
						// decide on stream requests and stops.
						mDevice.connectionStatus = param;
					}
					// 连接失败的状态
					if (param == 5
							|| param == 3
							|| param == 6
							|| param == 7
							|| param == 8) {
						// Failure handling is throttled to once per second. For example, failures
						// at 0 ms and 400 ms act once, and another at 1200 ms acts again.
						nowtime=System.currentTimeMillis();
						if (nowtime-lasttime>1000) {
							lasttime=nowtime;
							if (mDevice.UID != null) {
								// Only UIDs longer than 19 characters are restarted, after a 500
								// ms sleep on this thread; the offline flags are set for any
								// non-null UID.
								if (mDevice.UID.length() > 19) {
									CPPPPChannelManagement.getInstance().StopPPPP(mDevice.UID);
									SystemClock.sleep(500);
									new Thread(new StartPPPPThreadOne(mDevice)).start(); /** 重新连接 PPPP*/
								}
								if (mDevice != null) {
									String status = UbiaApplication.getInstance().getResources().getString(R.string.LiXian);
									mDevice.Status = status;
									mDevice.online = false;
									mDevice.offline = true;
									mDevice.lineing = false;
								}
							}	
						}
					} else if (param == 2) {
						// Status 2 means connected here: counters reset, a temporary stream
						// starts, any pending Reconnectrun is cancelled and the device is marked
						// online.
						ConnectCount = 0;
						mDevice.isHaveIframe = false;
						LogHelper.v("test", "liveview  callBackMessageNotify  msgType＝ StartPPPPLivestream   param＝"+param);
						CPPPPIPCChannelManagement.getInstance().StartTempPPPPLivestream(mDevice.UID, 1);
						// 	播放视频
						handler.removeCallbacks(Reconnectrun);
						ispostingconnect = false;
						mDevice.connect_count = 0;
						mDevice.online = true;
						mDevice.offline = false;
						mDevice.lineing = false;
						mDevice.LoginCount = 0;
						hideInitStreamDialog();
					} else if(param == 9){
						// Status 9 shows LianJieShiBai and closes the screen through the weak
						// reference.
						if (mActivity != null && mActivity.get() != null) {
							ToastUtils.show(mActivity.get(), mActivity.get().getText(R.string.LianJieShiBai), 0);
							mActivity.get().finish();
						}
					} else if(param == 10) {
						// Status 10 while not online triggers a login with the view credentials
						// and cancels the pending reconnect.
						if (!mDevice.online) {
							LogHelper.v("test", "liveview  callBackMessageNotify  msgType＝ PPPP_STATUS_GET_SESSION   param＝" + param);
							CPPPPIPCChannelManagement.getInstance().Logindevice(mDevice.UID, mDevice.viewAccount, mDevice.viewPassword);
							handler.removeCallbacks(Reconnectrun);
						}
					}
					break;
				}
				case 2: {
					int param = msg.getData().getInt("param");
					if (param == 200) {
						CPPPPIPCChannelManagement.getInstance().StartPPPPLivestream(mDevice.UID, 1);
					}
					break;
				}
				}
				// Any exception is printed rather than rethrown, so one bad message cannot stop
				// later handling.
				super.handleMessage(msg);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};


	@Override
	public void callBackAudioData(byte[] pcm, int size, int len, long timeStamp) {

	}

	private void SCDecoding(String did, byte[] data, int h264Data, int len, int width, int height, int time, AVFrame avFrame){

	}

	@Override
	public void callBackH264Data(String did, byte[] h264Data, int type, int videoWidth, int videoHeight, int h264len, int msgNo, AVFrame frame) {
		// A type 1 frame marks a key frame and dismisses the loading dialog on the UI thread.
		// Frames for another UID have their data cleared; matching ones are decoded into the
		// monitor.
		if(type == 1) {
			StartisIFrame = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
		}
		avFrame = frame;
		if (mDevice != null && !did.equals(mDevice.UID)) {
			avFrame.frmData = null;
			avFrame = null;
		} else {
			if (mDevice != null) {
				if(type == 1) {
					StartisIFrame = true;
				}
				monitorNormal.decoderVideoDataOpenGL(did, h264Data, type, videoWidth, videoHeight, 0, 0, frame);
			}
		}

	}

	
	@Override
	public void callBackSetSystemParamsResult(String did, int paramType, int result) {

	}

	@Override
	public void callBackGetSystemParamsResult(String did, int paramType, int result) {

	}

	@Override
	public void callBackCameraAdvanceInfo(String did, String Ipaddress, String szStaticMask, int isStaticIP, int nVideoTransfer, int nWifiValid, int nWifiMode, int nSafeMode,
			int nWifiChl, int szSSID, int szWifiPassword, int nAlarmRecordTime, int nMailTrigger, int nMailSchedule1, int nMailSchedule2, int nMailSchedule3, int nTrigger_Sensor,
			int nTrigger_MD, int nTrigger_IO, int nTrigger_433, int nTrigger_ScanTime, int nTrigger_AudioAlarm, int nAudioAlarmSensitive, int nSnapFrequency,int heartTime, int uartType, int uBaud,
										 int uDataBit, int Stopbit, byte[] ConvertIPC, String szBaseTimeAndZone, String MAC,
										 String SSID, String Pwd, String Email, int DataFrom) {
}


	@Override
	public void CallBack_SetMICParamCallback(String did, int msgId, int result) {

	}

	@Override
	public void CallBack_SetSpeakParamCallback(String did, int msgId, int result) {

	}

	@Override
	public void CallBack_SetTimeZoneParamCallback(String did, int msgId, int result) {

	}

	@Override
	public void CallBack_SetIRParamCallback(String did, int msgId, int result) {

	}

	@Override
	public void CallBack_SetIRLedParamCallback(String did, int msgId, int result) {

	}

	@Override
	public void CallBack_SetPIRParamCallback(String did, int msgId, int result) {

	}

	@Override
	public void CallBack_SetMotiondetectParamCallback(String did, int msgId, int result) {

	}

	@Override
	public void CallBack_SetAlarmModeParamCallback(String did, int msgId, int result) {

	}

	@Override
	public void CallBack_SetRecordTypeParamCallback(String did, int msgId, int result) {

	}

	@Override
	public void CallBack_SetVideoModeParamCallback(String did, int msgId, int result) {

	}

	@Override
	public void CallBack_SetEnvironmentModeParamCallback(String did, int msgId, int result) {

	}

	@Override
	public void CallBack_SetOSDItemParamCallback(String did, int msgId, int result) {

	}

	@Override
	public void CallBack_SetNewPasswordParamCallback(String did,final int result, int msgId) {
		// Runs on the UI thread. Result 0 stores the device: when not logged in it is listed if
		// absent, then viewPassword is set, the device is stored and the list refreshed. Any other
		// result shows TianJiaShiBai.
		ConfigAndShowAddDeviceInfoActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressBar.hide();
				if (result == 0) {
					showToast(R.string.TianJiaChengGong);
					if (!MainCameraFragment.loginUserUI()) {
						if (!MainCameraFragment.CheckgetexistDevice(mDevice.UID)) { /**如果不存在*/
							MainCameraFragment.addDeviceListCamera(mDevice);	
						}
					}
					mDevice.viewPassword = device_pwd2;
					addDeviceToLocalDB();
					MainCameraFragment.getInstance().fillData();
				} else {
					showToast(R.string.TianJiaShiBai);
				}
			}
		});
	}

	@Override
	public void CallBack_SetWifiParamCallback(String did, int msgId, int result) {

	}

	@Override
	public void CallBack_SetFormatSDParamCallback(String did, int msgId, int result) {

	}

	@Override
	public void CallBack_SetSensorAddPreset(boolean add) {

	}

	@Override
	public void CallBack_DelSensorToPreset(boolean del) {

	}

	@Override
	public void getWifiState(String did, int state, int state2) {

	}

	@Override
	public void getNvrDeviceInfoCallback(String did, String model, String updateTime, String version, String totalNumberChannel, String totalNumberDisk, String curRecord,
			byte[] cloudInfo) {

	}

	@Override
	public void callBackIpcAllConfiguration(boolean result) {

	}

	@Override
	public void callBackGetNvrDiskInfo(NvrDiskInfo info) {

	}

	@Override
	public void callBack433Data(String did, byte[] data, int len, int tp, int A, int B, int C, int D, int offset) {
		
		
	}

	@Override
	public void CallBack_CameraCapabilityInfo(String did, String ipAddr, String streamerID, int devChannelNums, int isHaveSD, int checkTime, int alarmRecord, int chl433, int bBell, int bAudioSet, int bAlarmVoice, int nVersionSystem, int nDefenceActive, int nHaveTF, int supportSnapAudioAlarm, int nMail,
			int nSubAddress, int nTimeZone, int h264, int customAlarmRecordTime, int customCheckTime, int DODIAlarm, int PT, int SPort, int nSwitchVolState, int attenuationValue, int FishEye,
			int nBattValue, int Charge_Percentage, int BattLowWarning) {
		
		
	}

	@Override
	public void CallBackGetWIFIList(String did, byte[] wifilist, int listlen) {
		
		
	}

	@Override
	public void CallBack_GetRecordTimeWeekResult(String did, byte[] param, int len) {
		
		
	}

	@Override
	public void CallBackCameraAdvanceInfo(String did, String Ipaddress, String szStaticMask, int isStaticIP, int nVideoTransfer, int nWifiValid, int nWifiMode, int nSafeMode,
			int nWifiChl, int szSSID, int szWifiPassword, int nAlarmRecordTime, int nMailTrigger, int nMailSchedule1, int nMailSchedule2, int nMailSchedule3, int nTrigger_Sensor,
			int nTrigger_MD, int nTrigger_IO, int nTrigger_433, int nTrigger_ScanTime, int nTrigger_AudioAlarm, int nAudioAlarmSensitive, int nSnapFrequency, int heartTime,int nDelayTime, int uartType,
										   int Baudrait, int DataBits, byte[] ConvertIPC, String szBaseTimeAndZone, String SSID, String Pwd, String Email, String IFTTTKey, int DropAlamPir) {
	}

	@Override
	public void callBackGetWIFIList(String did, byte[] wifilist, int listlen) {

	}

	@Override
	public void Callback_GetPresetList(String did, int temp, boolean isSensor) {
			
	}

	@Override
	public void callback_presetAddSuccess(boolean b) {
		
		
	}

	@Override
	public void callback_presetDelOneSuccess(boolean b) {
		
		
	}

	@Override
	public void callback_presetReSuccess(boolean b) {
		
		
	}

	@Override
	public void callback_GetPresetGuradsInfo(String did, String senID, int preId, int status, int PresetGuard) {
		
		
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back performs the same cleanup as left_ll and sets result 1114; returning super's value
		// keeps the default back handling that closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CPPPPIPCChannelManagement.getInstance().StopPPPP(mDevice.UID);
			//删除请求项
			CPPPPIPCChannelManagement.getInstance().removeCameraItem(mDevice.UID);
			MainCameraFragment.getInstance().removeDeviceByUID(mDevice.UID);
			
			setResult(1114, new Intent());
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Cleared when status 2 arrives.
	 */
	private boolean ispostingconnect;
	/**
	 * Counts Reconnectrun passes; status 2 resets it to 0.
	 */
	int ConnectCount = 0;
	/**
	 * Timestamps for the one-second throttle on failure statuses in the handler.
	 */
	private long lasttime=0,nowtime=0;
	/**
	 * Reposts itself 5 s ahead before working, so it repeats until removeCallbacks runs on status
	 * 2 or 10. Each pass stops the link, sleeps 2 s on the handler thread, then starts it again
	 * with the view credentials.
	 */
	Runnable Reconnectrun = new Runnable() {
		private WeakReference<Context> context_Ref;

		@Override
		public void run() {
			LogHelper.v("main", "设备重连！！ConnectCount =" + ConnectCount);
			ConnectCount++;
			handler.postDelayed(this, 5000);
			LogHelper.v("main", "设备重连！！StopPPPP =" + ConnectCount);
			CPPPPIPCChannelManagement.getInstance().StopPPPP(mDevice.UID);
			try {
				Thread.sleep(2000);
			} catch (Exception e) {

			}
			LogHelper.v("main", "设备重连！！StartPPPP =" + ConnectCount);
			CPPPPIPCChannelManagement.getInstance().StartPPPP(mDevice.nickName, mDevice.UID, mDevice.viewAccount, mDevice.viewPassword, "");
		}
	};

	Bitmap[] arrayOfBitmap = new Bitmap[2];
	int[] width = new int[1];
	int[] height = new int[1];
	Bitmap bitmap = null;
	int j = 0;

}
