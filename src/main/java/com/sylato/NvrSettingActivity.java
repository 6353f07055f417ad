/*
 * Shows and edits the settings of one NVR found in MainCameraFragment.DeviceList by the "dev_uuid"
 * and "dev_uid" extras. The NVR's UID is shown as a cropped QR image. After 500 ms the screen asks
 * CPPPPChannelManagement for device, disk and alarm-mode data, and the answers come back through
 * this activity as the registered system-parameter callback and through the IP and alarm-mode
 * relay callbacks set in initData. Worker-thread results reach the views by runOnUiThread or by
 * one of two Handlers: handler for device info, disk state and name results, and checkHandler for
 * the firmware-upgrade flow. An upgrade runs in this order: fetch update info, confirm, start the
 * upgrade, then poll after 30 s while fake progress ticks every 2 s. Shared state such as
 * mDeviceInfo, isGetSuccess and mDiskList decides which actions a tap may start.
 */
package com.sylato;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabelio.AlarmModeCallback;
import com.brabelio.AlarmModeRelay;
import com.baidu.push.DevIpAddressCallback_Manager;
import com.baidu.push.DevIpAddressInterface;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DevIpInfo;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.NvrDiskInfo;
import com.sylato.bean.UpdateType;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.LogHelper;
import com.sylato.util.PasswordUnSeeUtil;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.widget.EditTextDrawable;
import com.sylato.widget.LoadingDialog;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

/**
 * NVR参数设置界面
 */
public class NvrSettingActivity extends BaseActivity implements
		OnClickListener, BridgeService.CallBack_GSetSystemParmCallbackResult {
	private ImageView qr_code_iv;
	private ImageView have_new_tip_iv;
	private TextView title;
	private ImageView back;
	private TextView nike_name_tv;
	private TextView vender_name_tv;
	private TextView nvr_name_tv;
	private TextView firmware_version_tv;
	private TextView device_model_tv;
	private TextView sdcard_free_size_tv;
	private TextView record_model_tv;
	private TextView disk_state_tv;
	private TextView ip_tv;
	private RelativeLayout ip_rl;
	private LinearLayout nvr_setting_ll;
	private TextView device_uboot_tv, firmware_kernel_tv, firmware_filessystem_tv;
	private RelativeLayout haich_user_manager_rel;
	private LoadingDialog dialog = null;

	private View nvr_div;
	private TextView delete_nvr;
	/**
	 * Size in pixels requested from the QR encoder; createQRImage then crops the margin, so the
	 * shown bitmap is usually smaller.
	 */
	private int QR_WIDTH = 220;
	private int QR_HEIGHT = 220;
	/**
	 * Forwarded unchanged as the "mRecordType" extra when the record-time list is opened.
	 */
	private int mRecordType = -1;
	private int mTotalSize = -1;
	private MyProgressBar mProgressBar;
	private DeviceInfo mDeviceInfo;
	private int msdFreeSize;
	/**
	 * The strings from here to sAppVer are filled by getNvrDeviceInfoCallback and copied into the
	 * views when handler gets message 817.
	 */
	private String vender = "";
	private String device_model = "";
	private String ipAdd = "";
	String dwUbootVer = "";
	String dwEnvVer = "";
	String dwKernelVer = "";
	String dwRootfsVer = "";
	String sAppVer = "";
	/**
	 * Set by the rename dialog; handler message 100 also reads it to update the nickname.
	 */
	String cameraNewName;
	private byte[] recordtime;

	private String dev_uid;
	/**
	 * Counts reconnect attempts made by checkHandler message 100 while waiting for the NVR to come
	 * back after an upgrade; capped at 50.
	 */
	private int checkCount = 0;
	/**
	 * Created by showUpdateProgressDialog and dismissed by showUpdatedResult.
	 */
	private AlertDialog mUpdateProgressDialog;
	RelativeLayout camera_checkupdate_change_rl;
	private String firmWareVersionName = "";
	private UpdateType mUpdateType;
	/**
	 * Blocks a second update-info request while one is pending; set on tap and cleared in
	 * CallBack_Get_Updatefileinfo.
	 */
	private boolean isGetUpdateDataFormClick = false;

	/**
	 * Turns true only in getNvrDeviceInfoCallback; until then the event-notification and
	 * record-model rows refuse to open.
	 */
	private boolean isGetSuccess = false;
	private TextView event_notification_tv;
	private RelativeLayout recodetime_settings_change_rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_nvr);

		Bundle bundle = getIntent().getExtras();

		// Both extras are needed: with a non-empty device list, a null dev_uuid throws on the
		// first comparison below.
		String dev_uuid = bundle.getString("dev_uuid");
		dev_uid = bundle.getString("dev_uid");

		// Both UUID and UID must match, ignoring case; the first match wins and the loop stops.
		for (DeviceInfo mDeviceInfo_ : MainCameraFragment.DeviceList) {
			if (dev_uuid.equalsIgnoreCase(mDeviceInfo_.UUID)
					&& dev_uid.equalsIgnoreCase(mDeviceInfo_.UID)) {

				mDeviceInfo = mDeviceInfo_;
				break;
			}
		}

		// With no match the screen closes at once, so initView and the requests below never run.
		if (mDeviceInfo == null) {
			ToastUtils.showShort(this, getString(R.string.ShuJuYiChang));
			finish();
		} else {
			initView();
			// Online devices show the settings panel; offline devices show only nvr_div in its
			// place.
			if (mDeviceInfo.online) {
				nvr_div.setVisibility(View.GONE);
				nvr_setting_ll.setVisibility(View.VISIBLE);
			} else {
				nvr_div.setVisibility(View.VISIBLE);
				nvr_setting_ll.setVisibility(View.GONE);
			}

			TextView uid = (TextView) findViewById(R.id.uid_tv);
			uid.setText(dev_uid);
			createQRImage(dev_uid);
			// Registers this activity so the requests sent below answer through its callback
			// methods.
			CPPPPChannelManagement.getInstance()
					.setCallBack_GSetSystemParmCallbackResult(this);

			// The 500 ms delay runs these requests after initView and initData have finished.
			// Their answers arrive in getNvrDeviceInfoCallback, callBackGetNvrDiskInfo and the
			// alarm-mode callback.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mDeviceInfo != null) {
						CPPPPChannelManagement.getInstance().getMainDeviceInfo(mDeviceInfo.UID);

						CPPPPChannelManagement.getInstance().getNvrDiskInfo(mDeviceInfo.UID);
						CPPPPChannelManagement.getInstance().getNVRAlarmModeParam(mDeviceInfo.UID);
					}
				}
			}, 500);
			// Runs at once, before the delayed requests, so the alarm-mode callback is already
			// registered when getNVRAlarmModeParam is sent.
			initData();
		}
	}


	/**
	 * 初始化控件
	 *
	 */
	private void initView() {

		back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.selector_back_img);

		title = (TextView) findViewById(R.id.title);
		back.setVisibility(View.VISIBLE);
		title.setText(getResources().getString(R.string.SheZhi));

		qr_code_iv = (ImageView) findViewById(R.id.fq_code_iv);
		have_new_tip_iv = (ImageView) findViewById(R.id.have_new_tip_iv);
		nike_name_tv = (TextView) findViewById(R.id.nike_name_tv);

		vender_name_tv = (TextView) findViewById(R.id.vender_name_tv);
		nvr_name_tv = (TextView) findViewById(R.id.nvr_name_tv);
		RelativeLayout qr_rl = (RelativeLayout)findViewById(R.id.qrcode_father_rl);
		// When UIFuntionUtil.showHAICHUI() is true, a non-admin user gets no QR panel and the name
		// label switches to its alternative text.
		if(UIFuntionUtil.showHAICHUI()) {
			if(mDeviceInfo!= null && !mDeviceInfo.isAdmin){
				qr_rl.setVisibility(View.GONE);
			}
			nvr_name_tv.setText(R.string.JingShiZhuJiMingCheng);
		}

		firmware_version_tv = (TextView) findViewById(R.id.firmware_version_tv);
		device_uboot_tv=(TextView) findViewById(R.id.device_uboot_tv);
		firmware_kernel_tv=(TextView) findViewById(R.id.firmware_kernel_tv);
		firmware_filessystem_tv=(TextView) findViewById(R.id.firmware_filessystem_tv);
		device_model_tv = (TextView) findViewById(R.id.device_model_tv);
		record_model_tv = (TextView) findViewById(R.id.record_model_tv);
		sdcard_free_size_tv = (TextView) findViewById(R.id.sdcard_free_size_tv);

		disk_state_tv = (TextView) findViewById(R.id.disk_state_tv);

		findViewById(R.id.left_ll).setOnClickListener(this);
		findViewById(R.id.nike_name_change_rl).setOnClickListener(this);
		findViewById(R.id.camera_pwd_change_rl).setOnClickListener(this);
		findViewById(R.id.record_model_change_rl).setOnClickListener(this);
		findViewById(R.id.disk_info_rl).setOnClickListener(this);
		findViewById(R.id.nvr_timezone_rl).setOnClickListener(this);
		recodetime_settings_change_rl=(RelativeLayout) findViewById(R.id.recodetime_settings_change_rl);
		recodetime_settings_change_rl.setOnClickListener(this);
		findViewById(R.id.recodetime_settings_all_rl).setOnClickListener(this);
		findViewById(R.id.camera_checkupdate_change_rl).setOnClickListener(this);
		// Built in code rather than found in the layout, and hidden at first; sendChangeAlarm and
		// the password dialog show it, and the matching callbacks hide it.
		mProgressBar = new MyProgressBar(this, null);
		mProgressBar.hide();
		ip_rl = (RelativeLayout) findViewById(R.id.ip_rl);
		ip_tv = (TextView) findViewById(R.id.ip_tv);
		nvr_setting_ll = (LinearLayout) findViewById(R.id.nvr_setting_ll);
		delete_nvr = (TextView) findViewById(R.id.del_nvr_tv);
		nvr_div = (View) findViewById(R.id.nvr_div);
		// The user-management row and its divider appear only for an NVR host opened with an admin
		// login; otherwise the row gets no click listener.
		if(UIFuntionUtil.showHAICHUI()) {
			haich_user_manager_rel = (RelativeLayout)findViewById(R.id.haich_user_manager_rel);
			View haich_user_manager_div = (View)findViewById(R.id.haich_user_manager_div);
			//need show only if pwd is admin
			if(mDeviceInfo.isNvrHost && mDeviceInfo.isAdmin) {
				haich_user_manager_rel.setVisibility(View.VISIBLE);
				haich_user_manager_div.setVisibility(View.VISIBLE);
				haich_user_manager_rel.setOnClickListener(this);
			} else {
				haich_user_manager_div.setVisibility(View.GONE);
				haich_user_manager_rel.setVisibility(View.GONE);
			}

		}
		delete_nvr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDelNVRDialog();
			}
		});
		// Loading dialog shown while update info is being fetched; checkUpdateFile or
		// showUpdateDialo dismisses it.
		dialog=new LoadingDialog(this);
		dialog.setCancelable(true);
		event_notification_tv=(TextView) findViewById(R.id.event_notification_tv);
		findViewById(R.id.push_management_rl).setOnClickListener(this);
		// The push-management and event-notification rows are shown only when the version suffix
		// is "23" or "29". Otherwise both are hidden and the event row gets no listener.
		if (UbiaApplication.getInstance().getVersionNameSub().equals("23")
				|| UbiaApplication.getInstance().getVersionNameSub().equals("29")) {
			findViewById(R.id.push_management_rl).setVisibility(View.VISIBLE);
			findViewById(R.id.event_notification_change_rl).setVisibility(View.VISIBLE);
			findViewById(R.id.event_notification_change_rl).setOnClickListener(this);
		} else {
			findViewById(R.id.event_notification_change_rl).setVisibility(View.GONE);
			findViewById(R.id.push_management_rl).setVisibility(View.GONE);
		}
	}

	/**
	 * Confirmation before deleting; the negative button only closes the dialog.
	 */
	public void showDelNVRDialog() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getText(R.string.JingGao))
				.setMessage(getText(R.string.ShiFouShanChuGaiLuXJ))
				.setPositiveButton(getText(R.string.QueDing),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {

								doDeleteMyNVR();

							}
						})
				.setNegativeButton(getText(R.string.QuXiao),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {

							}
						}).show();
	}

	public void doDeleteMyNVR() {

		// The NVR is removed from the shared in-memory list only when the database call returns a
		// positive value.
		Long rowId = (long) (new DatabaseManager(this)).removeDeviceByUID(dev_uid);


		if (rowId > 0) {
			MainCameraFragment.DeviceList.remove(mDeviceInfo);
		}
		// Result code 1114 is sent with db_id and uid even when the database removed nothing, so
		// the caller can check db_id.
		Intent intent = new Intent();
		intent.putExtra("db_id", rowId);
		intent.putExtra("uid", dev_uid);
		this.setResult(1114, intent);
		finish();
	}

	private void initData() {
		nike_name_tv.setText(mDeviceInfo.nickName);
		if(mDeviceInfo!= null){
			Log.i("deviceinfo", "816..............");
		}

		// Asks for the IP of channel 0; the answer arrives in getDevIpAddress below.
		CPPPPChannelManagement.getInstance().getDevIpAddress(mDeviceInfo.UID, 0);

		DevIpAddressCallback_Manager.getInstance().setmCallback(new DevIpAddressInterface() {
			@Override
			public void getDevIpAddress(final boolean getSuccess, final String ipAddress) {
				// The callback may run off the main thread, so the view changes are posted to the
				// UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mProgressBar.hide();
						if (getSuccess) {
							ip_rl.setVisibility(View.VISIBLE);
							ip_tv.setText(ipAddress);
						}
					}
				});
			}

			@Override
			public void getNetGateLastUpdateState(boolean isSuccess, boolean updateState) {
				// Maps the last-upgrade query to checkHandler codes: query failed gives 101, not
				// upgraded gives 102, upgraded gives 103.
				if (isSuccess) {
					if (updateState) {
						checkHandler.sendEmptyMessage(103);
					} else {
						checkHandler.sendEmptyMessage(102);
					}
				} else {
					checkHandler.sendEmptyMessage(101);
				}
			}

			@Override
			public void setNetWorkInfo(boolean setSuccess) {

			}

			@Override
			public void getDevIpAndType(DevIpInfo devIpInfo) {

			}
		});

		AlarmModeRelay.getInstance().setCallback(new AlarmModeCallback() {
			@Override
			public void GetAlarmmodecallback(final int param, boolean isGetSuccess) {

				// Stored before the UI hop so that showAlarmDialo can highlight the current mode.
				mAlarmmode=param;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setAlarmmode(param);
						if(mProgressBar != null) {
							mProgressBar.dismiss();
						}
					}
				});
			}

			@Override
			public void SetAlarmmodecallback(boolean issaveok) {
				// After a save, the mode is read back from the device. Its arrival in
				// GetAlarmmodecallback updates the label and dismisses the progress bar shown by
				// sendChangeAlarm.
				CPPPPChannelManagement.getInstance().getNVRAlarmModeParam(dev_uid);
			}
		});
	}

	/**
	 * Values 0 to 3 pick one of four labels; any other value, such as the initial -1, leaves the
	 * text as it was.
	 */
	private void setAlarmmode(int alarmMode) {
		if (alarmMode == 0) {
			event_notification_tv.setText(getString(R.string.TuiSongJingYin));
		} else if (alarmMode == 1) {
			event_notification_tv.setText(getString(R.string.TuiSongLingSheng));
		} else if (alarmMode == 2) {
			event_notification_tv.setText(getString(R.string.TuiSongZhenDong));
		} else if (alarmMode == 3) {
			event_notification_tv.setText(getString(R.string.ZhenDongHeLingSheng));
		}
	}

	public void createQRImage(final String url) {
		try {
			// An empty or null UID hides the QR view instead of encoding.
			if (url == null || "".equals(url) || url.length() < 1) {
				qr_code_iv.setVisibility(View.GONE);
				return;
			}
			// Encodes with a UTF-8 hint, then crops to the enclosing rectangle of set modules,
			// given as {left, top, width, height}.
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			QRCodeWriter writer = new QRCodeWriter();
			BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			int[] rec = bitMatrix.getEnclosingRectangle();
			// The crop is one wider and taller than the reported rectangle. For {20, 20, 180, 180}
			// the new matrix is 181 by 181, copied from source column 20 and row 20 onward.
			int resWidth = rec[2] + 1;
			int resHeight = rec[3] + 1;

			BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
			resMatrix.clear();
			for (int i = 0; i < resWidth; i++) {
				for (int j = 0; j < resHeight; j++) {
					if (bitMatrix.get(i + rec[0], j + rec[1])) {
						resMatrix.set(i, j);
					}
				}
			}

			int w1 = resMatrix.getWidth();
			int w = w1;
			int h1 = resMatrix.getHeight();
			int h = h1;
			int[] data = new int[w * h];
			// Builds ARGB pixels row by row, black for set modules and white for the rest. In a
			// 181-wide matrix, pixel x=3, y=2 goes to index 2*181+3 = 365.
			for (int y = 0; y < w; y++) {
				for (int x = 0; x < h; x++) {
					if (resMatrix.get(x, y))
						data[y * w + x] = 0xff000000;
					else
						data[y * w + x] = 0xffffffff;
				}
			}
			Bitmap qr_code = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			qr_code.setPixels(data, 0, w, 0, 0, w, h);

			qr_code_iv.setImageBitmap(qr_code);
			qr_code_iv.setVisibility(View.VISIBLE);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	public void onClick(View arg0) {
		// Any tap while the NVR is offline shows a toast and closes the screen.
		if (mDeviceInfo.online==false) {
			showToast(R.string.DangQianSheBeiBuZaiX);
			finish();
			return;
		}
		switch (arg0.getId()) {
			case R.id.left_ll:
				finish();
				break;
			case R.id.haich_user_manager_rel:
				Intent haichUserMgr = new Intent();
				Bundle bundldHCGroup = new Bundle();
				bundldHCGroup.putSerializable("mDeviceInfo", mDeviceInfo);
				haichUserMgr.putExtras(bundldHCGroup);
				haichUserMgr.setClass(NvrSettingActivity.this, HaichUserManagermentActivity.class);
				startActivity(haichUserMgr);
				break;
			case R.id.nike_name_change_rl:
				showNameDialo();
				break;
			case R.id.event_notification_change_rl:
				if (mDeviceInfo.online==false) {
					showToast(R.string.DangQianSheBeiBuZaiX);
					break;
				}
				// Alarm settings need the device info first; return and break have the same effect
				// here.
				if (!isGetSuccess) {
					showToast(R.string.SheBeiXinXiHuoQuZ);
					return;
				}
				showAlarmDialo();
				break;
			case R.id.camera_pwd_change_rl:
				if (mDeviceInfo.online==false) {
					showToast(R.string.DangQianSheBeiBuZaiX);
					break;
				}

				showPWDDialo();
				break;
			case R.id.record_model_change_rl:
				if (mDeviceInfo.online==false) {
					showToast(R.string.DangQianSheBeiBuZaiX);
					break;
				}
				if (!isGetSuccess) {
					showToast(R.string.SheBeiXinXiHuoQuZ);
					return;
				}
				Intent mIntent = new Intent();
				mIntent.putExtra("dev_uid", mDeviceInfo.UID);
				mIntent.setClass(this, NvrChildRecordSettingActivity.class);
				startActivity(mIntent);
				break;
			case R.id.camera_checkupdate_change_rl:
				if (mDeviceInfo.online==true) {

					// Sends only one update-info request at a time; the loading dialog stays up
					// until the answer is handled.
					if(!isGetUpdateDataFormClick) {
						isGetUpdateDataFormClick = true;
						CPPPPChannelManagement.getInstance().GetNvrUpdatefileinfo(mDeviceInfo.UID);
						dialog.show();
						dialog.setContent("" + getText(R.string.ZhengZaiHuoQuXinXi));
					}
				} else {
					showToast(R.string.DangQianSheBeiBuZaiX);
				}
				break;
			// Opens the record-time list for NVR channel 0 with the current record type.
			case R.id.recodetime_settings_change_rl:

				Intent mIntent2 = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putString("dev_uuid", mDeviceInfo.UUID);
				mBundle.putString("dev_uid", mDeviceInfo.UID);
				mBundle.putInt("nvrChannel", 0);
				mBundle.putInt("mRecordType", mRecordType);
				mIntent2.putExtras(mBundle);
				mIntent2.setClass(this, RecodeTimeListActivity.class);
				startActivity(mIntent2);
				break;
			case R.id.push_management_rl:
				Intent intent = new Intent(this, PushManagementNVRLocalActivity.class);
				intent.putExtra("uid", dev_uid);
				startActivity(intent);
				break;
			case R.id.disk_info_rl:
				// isGetDiskInfoSuccess starts true and becomes false only after a failed fetch, so
				// a tap re-requests only after a failure. The list is cleared first so that new
				// answers do not append to the old disks.
				if(!isGetDiskInfoSuccess){
					disk_state_tv.setText(getString(R.string.HuoQuZhong));
					mDiskList.clear();
					CPPPPChannelManagement.getInstance().getNvrDiskInfo(mDeviceInfo.UID);
				}

				break;
			case R.id.nvr_timezone_rl:
				Intent mIntent3 = new Intent();
				mIntent3.putExtra("dev_uid", mDeviceInfo.UUID);
				mIntent3.setClass(this, NvrTimezoneActivity.class);
				startActivity(mIntent3);
				break;
			default:
				break;
		}

	}

	/**
	 * Lists four fixed modes and colours the one matching mAlarmmode. With -1 nothing is coloured.
	 * Each option sends its value 0 to 3 and closes the dialog.
	 */
	private void showAlarmDialo() {
		final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
		View view = mAlertDialog.getLayoutInflater().inflate(
				R.layout.item_ipc_setting_choose, null);
		mAlertDialog.setView(view);
		TextView setting_title_tv = (TextView) view
				.findViewById(R.id.setting_title_tv);
		TextView option01_tv = (TextView) view.findViewById(R.id.options01_tv);
		TextView option02_tv = (TextView) view.findViewById(R.id.options02_tv);
		TextView option03_tv = (TextView) view.findViewById(R.id.options03_tv);
		TextView option04_tv = (TextView) view.findViewById(R.id.options04_tv);


			setting_title_tv.setText(getString(R.string.ShiJianTongZhi));
			option01_tv.setText(getString(R.string.TuiSongJingYin));
			option01_tv.setVisibility(View.VISIBLE);
			option02_tv.setText(getString(R.string.TuiSongLingSheng));
			option02_tv.setVisibility(View.VISIBLE);
			option03_tv.setText(getString(R.string.TuiSongZhenDong));
			option03_tv.setVisibility(View.VISIBLE);
			option04_tv.setText(getString(R.string.ZhenDongHeLingSheng));
			option04_tv.setVisibility(View.VISIBLE);
			if(mAlarmmode==0){
				option01_tv.setTextColor(getResources().getColor(R.color.blue_light));
			}else if(mAlarmmode==1){
				option02_tv.setTextColor(getResources().getColor(R.color.blue_light));
			}else if(mAlarmmode==2){
				option03_tv.setTextColor(getResources().getColor(R.color.blue_light));
			}else if(mAlarmmode==3){
				option04_tv.setTextColor(getResources().getColor(R.color.blue_light));
			}
			option01_tv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					sendChangeAlarm(0);
					mAlertDialog.dismiss();
				}
			});
			option02_tv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					sendChangeAlarm(1);
					mAlertDialog.dismiss();
				}
			});
			option03_tv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					sendChangeAlarm(2);
					mAlertDialog.dismiss();
				}
			});
			option04_tv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					sendChangeAlarm(3);
					mAlertDialog.dismiss();
				}
			});

			mAlertDialog.show();
	}
	private  void sendChangeAlarm(int alarmMode){
		// The progress bar stays until the re-read mode arrives through the alarm-mode callback.
		mProgressBar.show();
		CPPPPChannelManagement.getInstance().SetNVRAlarmModeParam(mDeviceInfo.UID, alarmMode);
	}
	/**
	 * Rebuilt from the whole mDiskList each time one more disk arrives. Disks are named by 1-based
	 * position and joined with "、". Only normal disks add to the space totals.
	 */
	private void changeDiskInfo() {
		normalArea = "";
		abnormalArea = "";
		tSpace = 0.0;
		fSpace = 0.0;
		for(int i=0;i<mDiskList.size();i++){
			NvrDiskInfo info = mDiskList.get(i);
			if(info.isdIsAbnormal()){
				if(abnormalArea.equals("")){
					abnormalArea=""+(i+1);
				}else{
					abnormalArea+="、"+(i+1);
				}
			}else{
				// Sizes are divided by 1024.0 and printed with a "G" suffix. A normal disk with
				// total 1024000 and free 512000 shows "500.0G/1000.0G".
				tSpace+=info.getTotalSpace()/1024.0;
				fSpace+=info.getFreeSpace()/1024.0;
				if(normalArea.equals("")){
					normalArea=""+(i+1);
				}else{
					normalArea+="、"+(i+1);
				}
			}

		}
		String text="";
		// With both kinds, damaged disks come first and then normal ones. Otherwise only the
		// damaged list is shown, or the normal list with its label, even if that list is empty.
		if(abnormalArea.length()>0&&normalArea.length()>0) {
			text = abnormalArea +getString(R.string.QuSunHuai)+ "," + normalArea+""+getString(R.string.QuZhengChang);
		}else if(abnormalArea.length()>0){
			text = abnormalArea +getString(R.string.QuSunHuai);
		}else if("".length()>0&&normalArea.length()>0){
			text = ","+ normalArea+""+getString(R.string.QuZhengChang);
		}else{
			text = normalArea+""+getString(R.string.QuZhengChang);
		}

		disk_state_tv.setText(text);
		// String.format uses the default locale, so the decimal separator may be a comma.
		sdcard_free_size_tv.setText(String.format("%.1f", fSpace) + "G/" + String.format("%.1f", tSpace) + "G");

	}

	private String getVersion(int paramInt) {
		byte[] arrayOfByte = new byte[4];
		StringBuffer localStringBuffer = new StringBuffer();
		arrayOfByte[3] = ((byte) paramInt);
		arrayOfByte[2] = ((byte) (paramInt >>> 8));
		arrayOfByte[1] = ((byte) (paramInt >>> 16));
		arrayOfByte[0] = ((byte) (paramInt >>> 24));
		return localStringBuffer.append(0xFF & arrayOfByte[0]).append('.')
				.append(0xFF & arrayOfByte[1]).append('.')
				.append(0xFF & arrayOfByte[2]).append('.')
				.append(0xFF & arrayOfByte[3]).toString();
	}

	/**
	 * A static overload of the Activity's getString(int) that turns a byte array into a string
	 * through StringUtils.
	 */
	private static String getString(byte[] sdcardModel) {
		return StringUtils.getStringFromByte(sdcardModel);
	}
	/**
	 * 摄像机名称修改提示框
	 */
	private void showNameDialo() {

		// Rename dialog; the new name is stored only in the local database and in memory, and no
		// device command is sent here.
		final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
		View view = mAlertDialog.getLayoutInflater().inflate(
				R.layout.item_camera_name_change, null);
		mAlertDialog.setView(view);
		final EditText camera_name_et = (EditText) view
				.findViewById(R.id.camera_name_et);
		TextView name_change_cancel = (TextView) view
				.findViewById(R.id.name_change_cancel);
		TextView name_change_title = (TextView)view.findViewById(R.id.setting_title_tv);
		TextView name_change_ok = (TextView) view
				.findViewById(R.id.name_change_ok);
		if(UIFuntionUtil.showHAICHUI()) {
			name_change_title.setText(R.string.XiuGaiJingShiZhuJiMC);
		}
		camera_name_et.setText(mDeviceInfo.nickName);
		name_change_ok.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				cameraNewName = camera_name_et.getText().toString().trim();

				// A blank name after trimming keeps the dialog open and shows a hint.
				if(cameraNewName.length() == 0){
					getHelper().showMessage(R.string.QingShuRuMingCheng);
				}
				else {
					// The comparison ignores case, so a change of case alone closes the dialog
					// without saving.
					if (!cameraNewName.equalsIgnoreCase(mDeviceInfo.nickName)) {
						// Saves the new nickname and passes the other stored fields unchanged,
						// with empty strings for the two fields in between.
						new DatabaseManager(NvrSettingActivity.this)
								.updateDeviceInfoByDBID(mDeviceInfo.DBID,
										mDeviceInfo.UID, cameraNewName, "",
										"", mDeviceInfo.viewAccount,
										mDeviceInfo.viewPassword, mDeviceInfo.EventNotification,
										mDeviceInfo.channelIndex, mDeviceInfo.isPublic);
							mDeviceInfo.nickName = cameraNewName;
							nike_name_tv.setText(cameraNewName);

					}
					mAlertDialog.dismiss();
				}
			}
		});

		name_change_cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});

		mAlertDialog.show();
	}

	/**
	 * 摄像机密码修改提示框
	 */
	private EditTextDrawable camera_new_pwd_et;
	private void showPWDDialo() {

		final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
		View view = mAlertDialog.getLayoutInflater().inflate(
				R.layout.item_camera_pwd_change, null);
		mAlertDialog.setView(view);
		final EditText camera_old_pwd_et = (EditText) view
				.findViewById(R.id.camera_old_pwd_et);
		camera_new_pwd_et = (EditTextDrawable) view
				.findViewById(R.id.camera_new_pwd_et);
		TextView name_change_cancel = (TextView) view
				.findViewById(R.id.name_change_cancel);
		TextView name_change_ok = (TextView) view
				.findViewById(R.id.name_change_ok);
		TextView name_change_title = (TextView) view
				.findViewById(R.id.setting_title_tv);
		if(UIFuntionUtil.showHAICHUI()) {
			name_change_title.setText(R.string.XiuGaiJingShiZhuJiMM);
		}
		name_change_ok.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			public void onClick(View v) {
				String Oldpwd = camera_old_pwd_et.getText().toString();
				String Newpwd = camera_new_pwd_et.getText().toString();
				// Checks run in order: both fields filled, old password equal to the stored
				// viewPassword, new password different from the old.
				if (camera_old_pwd_et.length() == 0 || Newpwd.length() == 0) {
					getHelper().showMessage(R.string.QingWanShanXinXi);
				} else if (!Oldpwd.equals(mDeviceInfo.viewPassword)) {
					showToast(R.string.JiuMiMaShuRuCuoW);
				} else if (Oldpwd.equals(Newpwd)) {
					showToast(R.string.XinJiuMiMaYiZhi);
				} else {

					if (mDeviceInfo != null) {

						CPPPPChannelManagement.getInstance()
								.SetNewPasswordForNvr(mDeviceInfo.UID, Oldpwd,
										Newpwd);
					}
					// Kept in a static field until CallBack_SetNewPasswordParamCallback reports
					// the result; the progress bar stays until then.
					newPassword = Newpwd;
					mAlertDialog.dismiss();
					mProgressBar.show();
				}
			}
		});

		name_change_cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});

		// Adds the show/hide toggle to the new-password field only.
		new PasswordUnSeeUtil(this, camera_new_pwd_et).pwdUnSee(
				R.drawable.guide_connect_step03_icon_seen,
				R.drawable.guide_connect_step03_icon_unseen);

		mAlertDialog.show();
	}

	/**
	 * Drives the firmware-upgrade flow with message codes. 100 polls for reconnection, 101 and 102
	 * report failure, 103 reports success, 104 advances the fake progress, and 200 shows the
	 * new-version badge.
	 */
	@SuppressLint("HandlerLeak")
	private Handler checkHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// First fires 30 s after the upgrade starts. Once the NVR is back online, the last
			// upgrade state is queried and the answer arrives as 101, 102 or 103.
			if (msg.what == 100) {
				// 如果在线，表示成功，如果不在线，最多重连50次，直到在线
				if (mDeviceInfo.online == true) {
					removeMessages(100);
					checkCount = 0;
					CPPPPChannelManagement.getInstance()
							.getLastUpdateState(mDeviceInfo.UID, 0);

				} else {
					// Restarts the connection every 2 s. After 50 tries, about 100 s, it reports
					// failure and stops the progress ticks.
					if (checkCount < 50) {
						sendEmptyMessageDelayed(100, 2000);
						checkCount++;
						CPPPPChannelManagement.getInstance().StopPPPP(
								mDeviceInfo.UID);
						StartPPPP(mDeviceInfo.nickName, mDeviceInfo.UID,
								mDeviceInfo.viewAccount,
								mDeviceInfo.viewPassword);
					} else {
						removeMessages(100);
						removeMessages(104);
						showUpdatedResult(false);
						checkCount = 0;
					}
				}
			}
			// 查询命令发送失败
			else if (msg.what == 101) {
				removeMessages(104);
				showUpdatedResult(false);
			}
			// 查询升级结果失败
			else if (msg.what == 102) {
				showUpdatedResult(false);
				removeMessages(104);
			}
			// 升级成功
			else if (msg.what == 103) {
				// 125 is the bar's maximum, so success fills it and shows 100%, then fresh
				// advanced info is requested.
				progressValue = 125;
				configure_pb.setProgress(progressValue);
				configure_tv.setText(100 + "%");
				removeMessages(104);
				showUpdatedResult(true);
				CPPPPChannelManagement.getInstance()
						.PPPPGetDevAdvanceInfoCTL(mDeviceInfo.UID, 0);
			}
			// 进度条随机增加0到2
			else if (msg.what == 104) {
				// Adds 0, 1 or 2 every 2 s. Once the value reaches 99 or more the tick is neither
				// drawn nor rescheduled, so 97 + 2 stops the loop.
				Random r = new Random();
				int num = r.nextInt(3);
				progressValue = progressValue + num;
				if (progressValue < 99) {
					configure_pb.setProgress(progressValue);
					configure_tv.setText(progressValue + "%");
					sendEmptyMessageDelayed(104, 2000);
				}
			} else if (msg.what == 200) {
				have_new_tip_iv.setVisibility(View.VISIBLE);
			}
		};
	};
	/**
	 * Static, so one pending password is shared by all instances of this screen.
	 */
	private static String newPassword;
	private ProgressBar configure_pb;
	private TextView configure_tv;
	/**
	 * Gets one entry per disk callback; it is cleared only before a manual re-request.
	 */
	private List<NvrDiskInfo> mDiskList = new ArrayList<NvrDiskInfo>();
	String normalArea = "";
	String abnormalArea = "";
	double tSpace = 0.0, fSpace = 0.0;
	private int mAlarmmode=-1;
	/**
	 * Set false by a failed disk fetch, which lets the disk row send a new request.
	 */
	boolean isGetDiskInfoSuccess = true;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			byte[] data = msg.getData().getByteArray("data");
			msg.getData();
			switch (msg.what) {
				// Codes 100 and 101 report a rename result, 102 redraws disk info, 103 shows a
				// disk-fetch failure, and 817 fills in the device info.
				case 100:
					showToast(R.string.XiuGaiChengGong);
					mDeviceInfo.nickName = cameraNewName;
					nike_name_tv.setText(cameraNewName);
					break;
				case 101:
					showToast(R.string.XiuGaiShiBai);
					break;
				case 102:
					changeDiskInfo();
					break;
				case 103:
					isGetDiskInfoSuccess = false;
					disk_state_tv.setText(getString(R.string.HuoQuShuJuShiBai));
					break;
				case  817:
					device_model_tv.setText(device_model);
					firmware_version_tv.setText(sAppVer);
					vender_name_tv.setText(vender);
					device_uboot_tv.setText(dwUbootVer);
					firmware_kernel_tv.setText(dwKernelVer);
					firmware_filessystem_tv.setText(dwRootfsVer);
					// The IP row is shown with the address from the device-info reply, next to the
					// value from the separate IP request.
					ip_rl.setVisibility(View.VISIBLE);
					ip_tv.setText(ipAdd);
					break;
				default:
					break;
			}
		};
	};

	/**
	 * Callback-interface methods with empty bodies are results this screen does not use.
	 */
	@Override
	public void CallBack_GetRecordTimeWeekResult(String uid, byte[] data, int length) {
	}

	@Override
	public void CallBackGetWIFIList(String uid, byte[] data, int length) {
	}

	@Override
	public void CallBack_SetAlarmModeParamCallback(String uid, int result, int dataType) {
	}

	@Override
	public void CallBack_SetEnvironmentModeParamCallback(String uid, int result, int dataType) {
	}

	@Override
	public void CallBack_SetFormatSDParamCallback(String uid, int result, int dataType) {
	}

	@Override
	public void CallBack_SetIRParamCallback(String uid, int result, int dataType) {
	}

	@Override
	public void callBackIpcAllConfiguration(boolean isSuccess) {

	}

	@Override
	public void callBackGetNvrDiskInfo(NvrDiskInfo mNvrDiskInfo) {
		// A non-null disk is appended and the full summary is rebuilt. A null reply marks the
		// fetch as failed.
		if(mNvrDiskInfo!= null){
			mDiskList.add(mNvrDiskInfo);
			handler.sendEmptyMessage(102);
		}
		else{
			handler.sendEmptyMessage(103);
		}

	}

	@Override
	public void CallBack_SetIRLedParamCallback(String uid, int result, int dataType) {
	}

	@Override
	public void CallBack_SetMICParamCallback(String uid, int result, int dataType) {
	}

	@Override
	public void CallBack_SetMotiondetectParamCallback(String uid, int result, int dataType) {
	}

	/**
	 * Result 0 means success. The new password is saved with the account "admin", and 500 ms later
	 * the device is marked offline, the screen closes and its connection is stopped.
	 */
	@Override
	public void CallBack_SetNewPasswordParamCallback(String uid, final int result, int dataType) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressBar.hide();
				if (result == 0) {
					showToast(R.string.ChengGongXiuGaiMiMaQZXDL);
					mDeviceInfo.viewPassword = newPassword;
					new DatabaseManager(NvrSettingActivity.this)
							.updateDeviceInfoByDBID(mDeviceInfo.DBID,
									mDeviceInfo.UID, mDeviceInfo.nickName, "",
									"", "admin", mDeviceInfo.viewPassword,
									mDeviceInfo.EventNotification,
									mDeviceInfo.channelIndex, mDeviceInfo.isPublic);
					handler.postDelayed(new Runnable() {
						public void run() {
							String statusOffline = getHelper().getString(R.string.LiXian);
							mDeviceInfo.Status = statusOffline;
							mDeviceInfo.online = false;
							mDeviceInfo.offline = true;
							mDeviceInfo.lineing = false;

							finish();
							CPPPPChannelManagement.getInstance().StopPPPP(
									mDeviceInfo.UID);
						};
					}, 500);
				} else {
					showToast(R.string.XiuGaiMiMaShiBaiQZS);
				}
			}
		});
	}

	@Override
	public void CallBack_SetOSDItemParamCallback(String uid, int result, int dataType) {
	}

	@Override
	public void CallBack_SetPIRParamCallback(String uid, int result, int dataType) {
	}

	@Override
	public void CallBack_SetRecordTypeParamCallback(String uid, int result, int dataType) {
	}

	@Override
	public void CallBack_SetSpeakParamCallback(String uid, int result, int dataType) {
	}

	@Override
	public void CallBack_SetTimeZoneParamCallback(String uid, int result, int dataType) {
	}

	@Override
	public void CallBack_SetVideoModeParamCallback(String uid, int result, int dataType) {
	}

	@Override
	public void CallBack_SetWifiParamCallback(String uid, int result, int dataType) {
	}

	@Override
	public void callBack433Data(String uid, byte[] data, int value1, int value2, int value3, int value4, int value5, int value6, int value7) {
	}

	@Override
	public void CallBack_CameraCapabilityInfo(String uid, String result, String valueMessage, int value1, int value2, int value3, int value4, int value5, int value6, int value7, int value8, int value9, int value10, int value11, int value12, int value13, int value14, int value15, int value16, int value17, int value18, int value19, int value20, int value21, int value22, int value23, int value24, int value25, int value26, int value27) {
	}

	@Override
	public void CallBack_ProcessEventSensorReport(String uid, byte[] data, int value1, int value2, int value3, int value4, int value5, int value6, int value7) {
	}

	@Override
	public void callBack_PushEventData(String uid, byte[] data, int value1, int value2, int value3, int value4, int value5, int value6, int value7, int value8) {
	}

	@Override
	public void CallBack_SetSensorAddPreset(boolean success) {
	}

	@Override
	public void CallBack_DelSensorToPreset(boolean success) {
	}

	/**
	 * Clears the tap guard before the dialog logic, so a new check is allowed even when the screen
	 * is no longer in front.
	 */
	@Override
	public void CallBack_Get_Updatefileinfo(String str, UpdateType mUpdateType) {
		this.mUpdateType = mUpdateType;
		isGetUpdateDataFormClick = false;
		checkUpdateFile();
	}

	private void checkUpdateFile() {

		// Acts only when getRunningActivityName reports this activity by its simple class name.
		if (MainCameraFragment.getRunningActivityName(getClass()
				.getSimpleName())) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mProgressBar.hide();
					// If a new version exists, the confirm dialog replaces the loading dialog.
					// Otherwise the loading dialog closes with a "latest version" toast.
					if(mUpdateType.isHaveNew()) {
						showUpdateDialo(mUpdateType);
					} else {
						dialog.dismiss();
						showToast(getHelper().getString(R.string.DangQianYiShiZuiXinBB));
					}
				}
			});
		}

	}

	/**
	 * On confirm the upgrade starts, checkHandler message 100 is queued for 30 s later, and the
	 * progress dialog opens, which starts the 2 s ticks.
	 */
	private void showUpdateDialo(UpdateType mUpdateType) {
		dialog.dismiss();
		firmWareVersionName = mUpdateType.getVersionMsg();
		final AlertDialog mAlertDialog = new AlertDialog.Builder(this,
				R.style.Theme_Transparent).create();
		View view = mAlertDialog.getLayoutInflater().inflate(
				R.layout.dialog_update_netgate, null);
		mAlertDialog.setView(view);
		TextView sys_show_tv = (TextView) view.findViewById(R.id.sys_show_tv);
		sys_show_tv.setText(getText(R.string.QueRenDuiSheBei) + mDeviceInfo.nickName
				+ getText(R.string.JinXingGuJianShengJiXBBNRW)
				+ firmWareVersionName);
		TextView name_change_cancel = (TextView) view
				.findViewById(R.id.name_change_cancel);
		TextView name_change_ok = (TextView) view
				.findViewById(R.id.name_change_ok);
		name_change_ok.setText(getString(R.string.QueDing));

		name_change_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CPPPPChannelManagement.getInstance().setNvrUpdatefileinfo(mDeviceInfo.UID);
				checkHandler.sendEmptyMessageDelayed(100, 1000 * 30);
				mAlertDialog.dismiss();
				showUpdateProgressDialog();
			}
		});

		name_change_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
		mAlertDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 123 from a child screen is passed on to this screen's caller, and this
		// screen closes.
		if (resultCode == 123) {
			setResult(123);
			finish();
		}
	}
	@Override
	public void CallBackCameraAdvanceInfo(String uid, String result, String valueMessage, int value1, int value2, int value3, int value4, int value5, int value6, int value7, int value8, int value9, int value10, int value11, int value12, int value13, int value14, int value15, int value16, int value17, int value18, int value19, int value20, int value21, int value22, int value23, int value24, int value25, int value26, byte[] data, String text1, String text2, String text3, String text4, String text5, int flag) {
	}

	@Override
	public void getWifiState(String uid, int state, int dataType) {
	}

	public void StartPPPP(String name, String UID, String Account, String Password) {
		// The UID needs at least three characters for this prefix. A listed prefix only adds a log
		// line.
		String server = UID.substring(0, 3);
		if (server.equalsIgnoreCase("XTS") || server.equalsIgnoreCase("XIP")
				|| server.equalsIgnoreCase("UID")
				|| server.equalsIgnoreCase("SID")
				|| server.equalsIgnoreCase("AID")
				|| server.equalsIgnoreCase("MGW")
				|| server.equalsIgnoreCase("XDB")
				|| server.equalsIgnoreCase("PCS")) {
			LogHelper.d("server", "server-\u01bd\u0328LNK");
		}
		LogHelper.d("test", "server:" + server);

		String PWD = Password;
		// Passwords of 12 or more characters are cut to their first 11 before connecting.
		if (PWD.length() >= 12) {
			PWD = PWD.substring(0, 11);
		}
		CPPPPChannelManagement
				.getInstance()
				.StartPPPP(
						name,
						UID,
						Account,
						PWD,
						"PFLXPHPGLKASSULNHUPELQPCEEHXEPEHIHLRIAAOLOARIBSQSTLPHZPAHYEJLUERPDLMLNLKEIHWEGHUHXIEEOEEEHELEK-$$");
	}

	/**
	 * Closes the progress dialog if one exists and shows a one-button result dialog. On failure
	 * the title turns red and the text drops the version name.
	 */
	private void showUpdatedResult(boolean result) {
		if (mUpdateProgressDialog != null) {
			mUpdateProgressDialog.dismiss();
		}
		String title = getString(R.string.ShengJiChengGong);
		String content = getString(R.string.SheBei) + mDeviceInfo.nickName
				+ " " + getString(R.string.ShengJiChengGongXinBanBNRW)
				+ firmWareVersionName;
		final AlertDialog mNetGateUpdateDialog = new AlertDialog.Builder(this,
				R.style.Theme_Transparent).create();
		View view = mNetGateUpdateDialog.getLayoutInflater().inflate(
				R.layout.dialog_addscenario_commit_, null);
		mNetGateUpdateDialog.setView(view);
		TextView sys_title_tv = (TextView) view.findViewById(R.id.sys_title_tv);
		TextView sys_show_tv = (TextView) view.findViewById(R.id.sys_show_tv);
		if (!result) {
			title = getString(R.string.ShengJiShiBai);
			sys_title_tv.setTextColor(getResources().getColor(R.color.red));
			content = getString(R.string.SheBei) + mDeviceInfo.nickName
					+ getString(R.string.ShengJiShiBaiQingShaoHZS);
		}
		sys_title_tv.setText(title);
		sys_show_tv.setText(content);
		sys_show_tv.setSingleLine(false);
		sys_show_tv.setGravity(Gravity.NO_GRAVITY);

		view.findViewById(R.id.separator).setVisibility(View.GONE);

		TextView name_change_cancel = (TextView) view
				.findViewById(R.id.name_change_cancel);
		name_change_cancel.setVisibility(View.GONE);

		TextView name_change_ok = (TextView) view
				.findViewById(R.id.name_change_ok);
		name_change_ok.setText(getString(R.string.QueDing));

		name_change_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mNetGateUpdateDialog.dismiss();
			}
		});
		mNetGateUpdateDialog.show();
	}

	/**
	 * Progress on a 0 to 125 scale; ticks stop at 99 and success sets it to 125.
	 */
	private int progressValue = 0;

	/**
	 * Resets progress to 0, cannot be closed by touching outside, and schedules the first tick 2 s
	 * later.
	 */
	private void showUpdateProgressDialog() {
		progressValue = 0;
		mUpdateProgressDialog = new AlertDialog.Builder(this, R.style.Theme_Transparent).create();
		View view = mUpdateProgressDialog.getLayoutInflater().inflate(R.layout.dialog_progress_value, null);
		mUpdateProgressDialog.setView(view);
		configure_pb = (ProgressBar) view.findViewById(R.id.configure_pb);
		configure_tv = (TextView) view.findViewById(R.id.configure_tv);
		configure_pb.setMax(125);
		configure_tv.setText(0 + "%");
		mUpdateProgressDialog.setCanceledOnTouchOutside(false);
		mUpdateProgressDialog.show();
		checkHandler.sendEmptyMessageDelayed(104, 2000);
	}

	/**
	 * Stores the reply and marks device info as received. It then posts 817 so the views are
	 * updated on the main thread.
	 */
	@Override
	public void getNvrDeviceInfoCallback(String dwUbootVer, String dwKernelVer, String dwRootfsVer, String sAppVer, String vender, String device_model, String ipAdd, byte[] recordtime) {
		this.device_model = device_model;
		this.vender = vender;
		this.dwUbootVer = dwUbootVer;
		this.dwEnvVer = vender;
		this.dwKernelVer = dwKernelVer;
		this.dwRootfsVer = dwRootfsVer;
		this.sAppVer = sAppVer;
		this.isGetSuccess = true;
		this.ipAdd = ipAdd;
		this.recordtime = recordtime;
		handler.sendEmptyMessage(817);
	}

}
