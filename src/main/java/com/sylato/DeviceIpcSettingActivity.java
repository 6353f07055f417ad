/*
 * Settings page for one camera, picked by the "dev_uid" extra from MainCameraFragment; without a
 * match it shows a toast and closes at once. Each onResume registers the page for the channel
 * manager's replies and, after 500 ms, asks the camera for its advanced info, Wi‑Fi state and
 * Wi‑Fi list. The BridgeService callbacks keep replies for this uid only while isMine holds. They
 * store the values in fields and post numbered messages to the handler, which redraws the rows on
 * the main thread. A tap either opens a child page with deviceBundle or sends a setting; each
 * setting reply shows a toast and asks for the info again. Reboot, reset and a password change
 * close the page with result 3 or 123, and a child page that returns either code closes it too.
 */
package com.sylato;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.push.PushWifiStateCallback_Manager;
import com.baidu.push.PushWifiStatebackInterface;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.tutk.IOTC.Packet;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.NvrDiskInfo;
import com.sylato.bean.UpdateType;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.LogHelper;
import com.sylato.util.NetworkUtil;
import com.sylato.util.PasswordUnSeeUtil;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.widget.EditTextDrawable;
import com.sylato.widget.MyProgressBar;
import com.velbevo.SelectTimezoneYLianIpcActivity;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 摄像机（IPC）设置：DeviceSettingActivity 的 IPC 版本。
 * 直播界面的设置按钮打开（liveViewGoSetting），门铃界面也打开它；子界面返回 123 则一并关闭。
 */
@SuppressLint("HandlerLeak")
public class DeviceIpcSettingActivity extends BaseActivity implements View.OnClickListener,
		BridgeService.CallBack_GSetSystemParmCallbackResult {

	private DeviceInfo mDeviceInfo;
	private String dev_uid;
	private String dev_uuid;
	private MyProgressBar mProgressBar;

	private TextView camera_name_tv, camera_uid_tv, txtWiFiSSID, time_zone_tv, record_model_tv,
			sdcard_free_size_tv, ir_tv;
	private ImageView wifi_signl_iv, wifi_lock_iv, pir_iv;
	private RelativeLayout wifi_change_rl, recodetime_settings_change_rl, format_sd_card_tv, preset_change_ll,
			pir_change_ll, alarmarea_setting_rl, sensor_setting_rl;

	private String[] timeZoneList;
	/**
	 * Set by the first advanced-info reply; rows that need the camera's current values are refused
	 * until then.
	 */
	private boolean isGetSuccess = false;
	/**
	 * All three stay -1 until the device reports. mTimeZoneType is used directly as an index into
	 * timeZoneList, mRecordType takes 0, 1 or 2 (off, all-day, alarm), and mIRType takes 2, 1 or 0
	 * (day, night, auto).
	 */
	private int mTimeZoneType = -1;
	private int mRecordType = -1;
	private int mIRType = -1;
	private boolean isPIR = false;
	/**
	 * Total SD size, -1 until reported; the handler treats -1 and 0 as special cases and divides
	 * any other value by 1024 for display.
	 */
	private int mTotalSize = -1;
	private int msdFreeSize;
	/**
	 * The weekly record schedule from CallBack_GetRecordTimeWeekResult, at least 60 bytes long.
	 * The record-mode dialog writes the mode into its first four bytes before sending it back.
	 */
	private byte[] recordtime;
	/**
	 * Holds the requested password between the request and its reply, which then makes it the
	 * device's viewPassword.
	 */
	private static String newPassword;

	/* ---------------------- WIFI --------------------------- */
	private List<AVIOCTRLDEFs.SWifiAp> m_wifiList = new ArrayList<AVIOCTRLDEFs.SWifiAp>();
	/**
	 * The access point last picked in the Wi‑Fi spinner.
	 */
	private AVIOCTRLDEFs.SWifiAp wifiAp;
	/**
	 * The SSID taken as current; wifiLockShow matches the list entries against it.
	 */
	private String currentSSID;
	private EditTextDrawable wifi_new_pwd_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_ipc_setting);
		Bundle bundle = getIntent().getExtras();
		// Missing extras leave dev_uid null, which skips the lookup, so the page shows a toast and
		// closes.
		dev_uid = bundle == null ? null : bundle.getString("dev_uid");
		dev_uuid = bundle == null ? null : bundle.getString("dev_uuid");
		mDeviceInfo = dev_uid == null ? null : MainCameraFragment.getexistDevice(dev_uid);
		if (mDeviceInfo == null) {
			ToastUtils.showShort(this, getString(R.string.SheBeiXinXiHuoQuZ));
			finish();
			return;
		}
		timeZoneList = getResources().getStringArray(R.array.TimeZoneList);
		mProgressBar = new MyProgressBar(this, null);
		initView();
	}

	private void initView() {
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title)).setText(R.string.SheZhi);
		camera_name_tv = (TextView) findViewById(R.id.camera_name_tv);
		camera_uid_tv = (TextView) findViewById(R.id.camera_uid_tv);
		camera_name_tv.setText(mDeviceInfo.nickName);
		camera_uid_tv.setText(dev_uid);

		txtWiFiSSID = (TextView) findViewById(R.id.txtWiFiSSID);
		wifi_signl_iv = (ImageView) findViewById(R.id.wifi_signl_iv);
		wifi_lock_iv = (ImageView) findViewById(R.id.wifi_lock_iv);
		time_zone_tv = (TextView) findViewById(R.id.time_zone_tv);
		record_model_tv = (TextView) findViewById(R.id.record_model_tv);
		sdcard_free_size_tv = (TextView) findViewById(R.id.sdcard_free_size_tv);
		ir_tv = (TextView) findViewById(R.id.ir_tv);
		pir_iv = (ImageView) findViewById(R.id.pir_iv);
		wifi_change_rl = (RelativeLayout) findViewById(R.id.wifi_change_rl);
		recodetime_settings_change_rl = (RelativeLayout) findViewById(R.id.recodetime_settings_change_rl);
		format_sd_card_tv = (RelativeLayout) findViewById(R.id.format_sd_card_tv);
		preset_change_ll = (RelativeLayout) findViewById(R.id.preset_change_ll);
		pir_change_ll = (RelativeLayout) findViewById(R.id.pir_change_ll);
		alarmarea_setting_rl = (RelativeLayout) findViewById(R.id.alarmarea_setting_rl);
		sensor_setting_rl = (RelativeLayout) findViewById(R.id.sensor_setting_rl);

		// Every row listed here is routed through onClick; rows the handler hides later keep their
		// listener.
		int[] ids = { R.id.left_ll, R.id.camera_details_rl, R.id.wifi_change_rl, R.id.time_zone_change_rl,
				R.id.camera_pwd_change_rl, R.id.record_model_change_rl, R.id.recodetime_settings_change_rl,
				R.id.alarmarea_setting_rl, R.id.sensor_setting_rl, R.id.preset_change_ll, R.id.ir_change_rl,
				R.id.pir_change_ll, R.id.push_management_rl, R.id.user_key_management_rl, R.id.haich_log_rl,
				R.id.alarm_time_setting_rl, R.id.advance_setting_rl, R.id.upgrade_rl, R.id.format_sd_card_tv,
				R.id.reboot_rl, R.id.reset_rl };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		// A placeholder shown until a Wi‑Fi state or list reply replaces it.
		txtWiFiSSID.setText(getText(R.string.HuoQuZhong));
		txtWiFiSSID.setTypeface(null, Typeface.BOLD_ITALIC);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on each resume because the device record may have been renamed while a child
		// page was in front.
		camera_name_tv.setText(mDeviceInfo.nickName);
		// Registered on every resume so the channel manager's replies reach this page again
		// whenever it comes back to the front.
		CPPPPIPCChannelManagement.getInstance().setCallBack_GSetSystemParmCallbackResult(this);
		PushWifiStateCallback_Manager.getInstance().setmCallback(new PushWifiStatebackInterface() {
			@Override
			public void PushWifiStatecallback(String uid, final int resultcode) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mProgressBar.dismiss();
						// The Wi‑Fi state and list are requested again whatever the result, so the
						// row shows what the camera actually joined.
						if (resultcode == 0) {
							ToastUtils.showShort(DeviceIpcSettingActivity.this, getText(R.string.SheZhiWiFiCG));
						} else {
							ToastUtils.showShort(DeviceIpcSettingActivity.this,
									getText(R.string.SheZhiwifiLJSBKNYYMMCWLYXZ));
						}
						CPPPPIPCChannelManagement.getInstance().getWifiState(dev_uid);
						CPPPPIPCChannelManagement.getInstance().GetListWifiAp(dev_uid);
					}
				});
			}
		});
		if (!mDeviceInfo.online) {
			showToast(R.string.DangQianSheBeiBuZaiX);
		} else {
			// Dismissed when message 961 draws the advanced-info reply. An offline device gets a
			// toast instead and no spinner.
			mProgressBar.show();
		}
		// The three requests go out after 500 ms on the handler; onDestroy clears the handler, so
		// they never run once the page is gone.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				CPPPPIPCChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(dev_uid);
				CPPPPIPCChannelManagement.getInstance().getWifiState(dev_uid);
				CPPPPIPCChannelManagement.getInstance().GetListWifiAp(dev_uid);
			}
		}, 500);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared so Wi‑Fi results that arrive while another page is in front don't touch this
		// page's views.
		PushWifiStateCallback_Manager.getInstance().setmCallback(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the delayed requests and any reply messages still waiting in the queue.
		handler.removeCallbacksAndMessages(null);
		if (mProgressBar != null) {
			mProgressBar.dismiss();
		}
	}

	/** 子界面读取的设备参数（与直播界面传入的相同） */
	private Bundle deviceBundle() {
		Bundle bundle = new Bundle();
		bundle.putLong("db_id", mDeviceInfo.DBID);
		// The uuid from the intent wins, and the device record's UUID is the fallback.
		bundle.putString("dev_uuid", dev_uuid != null ? dev_uuid : mDeviceInfo.UUID);
		bundle.putString("dev_uid", mDeviceInfo.UID);
		bundle.putString("dev_nickName", mDeviceInfo.nickName);
		bundle.putString("view_acc", mDeviceInfo.viewAccount);
		bundle.putString("view_pwd", mDeviceInfo.viewPassword);
		bundle.putInt("camera_channel", mDeviceInfo.channelIndex);
		// The boolean is sent as 1 or 0.
		bundle.putInt("camera_public", mDeviceInfo.isPublic ? 1 : 0);
		return bundle;
	}

	private void open(Class<?> cls, Bundle extras) {
		// The device bundle goes in first and the extras second, so a key found in both takes its
		// value from the extras. Every child uses request code 0, and its result comes back in
		// onActivityResult.
		Intent intent = new Intent(this, cls);
		intent.putExtras(deviceBundle());
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivityForResult(intent, 0);
	}

	/**
	 * Example: with the device online but no advanced-info reply yet, checkOnline(true) refuses
	 * with SheBeiXinXiHuoQuZ while checkOnline(false) lets the row open.
	 */
	private boolean checkOnline(boolean needInfo) {
		if (!mDeviceInfo.online) {
			showToast(R.string.DangQianSheBeiBuZaiX);
			return false;
		}
		if (needInfo && !isGetSuccess) {
			showToast(R.string.SheBeiXinXiHuoQuZ);
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// A new bundle is made for each tap; only the cases that open a page with extra values
		// fill it.
		Bundle extras = new Bundle();
		switch (v.getId()) {
		case R.id.left_ll:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.camera_details_rl:
		case R.id.upgrade_rl: // the device information page checks for and installs firmware
			open(DeviceInfoIpcSettingActivity.class, null);
			break;
		case R.id.wifi_change_rl:
			if (!checkOnline(true)) {
				break;
			}
			// m_wifiList is filled only by message 833, so until a list reply arrives, or when the
			// list is empty, a toast takes the dialog's place.
			if (m_wifiList.size() != 0) {
				showWifiDialog();
			} else {
				showToast(R.string.DangQianwifiBKPZ);
			}
			break;
		case R.id.time_zone_change_rl:
			if (checkOnline(true)) {
				// Passes the index the device reported so the picker can start from it.
				extras.putInt("TimezoneIndex", mTimeZoneType);
				open(SelectTimezoneYLianIpcActivity.class, extras);
			}
			break;
		case R.id.camera_pwd_change_rl:
			if (checkOnline(false)) {
				showPWDDialo();
			}
			break;
		case R.id.record_model_change_rl:
			if (checkOnline(true)) {
				showRecordDialo();
			}
			break;
		case R.id.recodetime_settings_change_rl:
			if (checkOnline(false)) {
				extras.putInt("mRecordType", mRecordType);
				open(RecodeTimeListInIpcActivity.class, extras);
			}
			break;
		case R.id.alarmarea_setting_rl:
			if (checkOnline(true)) {
				open(AlarmListInIpcActivity.class, null);
			}
			break;
		case R.id.sensor_setting_rl:
			if (checkOnline(true)) {
				extras.putString("Activity", "SmartHomeListActivity");
				open(SmartHomeListInIpcActivity.class, extras);
			}
			break;
		case R.id.preset_change_ll:
			if (checkOnline(false)) {
				open(PresetListInIpcActivity.class, null);
			}
			break;
		case R.id.ir_change_rl:
			if (checkOnline(true)) {
				showIRDialo();
			}
			break;
		case R.id.pir_change_ll:
			if (checkOnline(true)) {
				mProgressBar.show();
				// Sends the opposite of the current state: isPIR true sends 0, false sends 1. The
				// reply arrives in CallBack_SetPIRParamCallback, which asks for the info again so
				// the switch redraws.
				CPPPPIPCChannelManagement.getInstance().SetPIRParam(dev_uid, isPIR ? 0 : 1);
			}
			break;
		case R.id.push_management_rl:
			if (checkOnline(false)) {
				extras.putString("uid", dev_uid);
				open(PushManagementInIpcActivity.class, extras);
			}
			break;
		case R.id.user_key_management_rl:
			if (checkOnline(false)) {
				extras.putString("uid", dev_uid);
				open(UserKeyManagementInIpcActivity.class, extras);
			}
			break;
		case R.id.haich_log_rl:
			if (checkOnline(false)) {
				extras.putString("uid", dev_uid);
				open(HAICHLogManagementInIpcActivity.class, extras);
			}
			break;
		case R.id.alarm_time_setting_rl:
			// These two rows open without a connection check, and the whole DeviceInfo travels as
			// a Serializable.
			extras.putSerializable("device", mDeviceInfo);
			open(CameraAlarmSettingActivity.class, extras);
			break;
		case R.id.advance_setting_rl:
			extras.putSerializable("device", mDeviceInfo);
			open(CameraAdvanceSettingActivity.class, extras);
			break;
		case R.id.format_sd_card_tv:
			if (!checkOnline(true)) {
				break;
			}
			// A static flag that a successful format reply sets; while it is set, a second format
			// is refused.
			if (MainCameraFragment.FormattingSD) {
				showToast(R.string.GeShiHuaZhong);
			} else {
				formatSDCard();
			}
			break;
		case R.id.reboot_rl:
			if (checkOnline(false)) {
				confirm(getText(R.string.QueDingChongQiSheBei), new Runnable() {
					@Override
					public void run() {
						// Reboot and reset both end in deviceRestarting, which closes this page
						// with result 3.
						CPPPPIPCChannelManagement.getInstance().deviceReboot(dev_uid);
						deviceRestarting();
					}
				});
			}
			break;
		case R.id.reset_rl:
			if (checkOnline(false)) {
				confirm(getText(R.string.QueDingHuiFuChuChangSZ), new Runnable() {
					@Override
					public void run() {
						CPPPPIPCChannelManagement.getInstance().deviceReset(dev_uid);
						deviceRestarting();
					}
				});
			}
			break;
		default:
			break;
		}
	}

	private void confirm(CharSequence message, final Runnable action) {
		// The action runs only from the positive button; the negative button just closes the
		// dialog.
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getText(R.string.JingGao)).setMessage(message)
				.setPositiveButton(getText(R.string.QueDing), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						action.run();
					}
				}).setNegativeButton(getText(R.string.QuXiao), null).show();
	}

	/** 重启/复位后设备断开：列表重新连接，设置界面关闭 */
	private void deviceRestarting() {
		showToast(R.string.SheBeiZhengZaiChongQi);
		// Resets the device's connection state and stops the session. Result 3 is one of the two
		// codes that onActivityResult here also passes up from a child page.
		mDeviceInfo.reSetConnect();
		CPPPPIPCChannelManagement.getInstance().StopPPPP(dev_uid);
		setResult(3);
		finish();
	}

	private void formatSDCard() {
		confirm(getText(R.string.GeShiHuaMingLingJiangYQCSDCardNSYSJJX), new Runnable() {
			@Override
			public void run() {
				// The reply arrives in CallBack_SetFormatSDParamCallback.
				CPPPPIPCChannelManagement.getInstance().FormatSD(dev_uid);
			}
		});
	}

	/* ------------------------------------------------------------------ password */

	private void showPWDDialo() {
		final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
		View view = mAlertDialog.getLayoutInflater().inflate(R.layout.item_camera_pwd_change, null);
		mAlertDialog.setView(view);
		final EditText camera_old_pwd_et = (EditText) view.findViewById(R.id.camera_old_pwd_et);
		final EditTextDrawable camera_new_pwd_et = (EditTextDrawable) view.findViewById(R.id.camera_new_pwd_et);
		TextView name_change_cancel = (TextView) view.findViewById(R.id.name_change_cancel);
		TextView name_change_ok = (TextView) view.findViewById(R.id.name_change_ok);
		name_change_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String Oldpwd = camera_old_pwd_et.getText().toString();
				String Newpwd = camera_new_pwd_et.getText().toString();
				// The checks run in order: both fields filled, old password equal to the stored
				// viewPassword, new password different from the old. Example: stored "1234", old
				// "1234", new "1234" shows XinJiuMiMaYiZhi and nothing is sent.
				if (Oldpwd.length() == 0 || Newpwd.length() == 0) {
					getHelper().showMessage(R.string.QingWanShanXinXi);
				} else if (!Oldpwd.equals(mDeviceInfo.viewPassword)) {
					showToast(R.string.JiuMiMaShuRuCuoW);
				} else if (Oldpwd.equals(Newpwd)) {
					showToast(R.string.XinJiuMiMaYiZhi);
				} else {
					CPPPPIPCChannelManagement.getInstance().SetNewPasswordParam(dev_uid, Oldpwd, Newpwd);
					// Kept in the static field because the reply callback receives only a result
					// code.
					newPassword = Newpwd;
					mAlertDialog.dismiss();
					// CallBack_SetNewPasswordParamCallback dismisses this.
					mProgressBar.show();
				}
			}
		});
		name_change_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
		new PasswordUnSeeUtil(this, camera_new_pwd_et).pwdUnSee(R.drawable.guide_connect_step03_icon_seen,
				R.drawable.guide_connect_step03_icon_unseen);
		mAlertDialog.show();
	}

	/* ------------------------------------------------------------------ Wi-Fi */

	private void showWifiDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = dialog.getLayoutInflater();
		View view = inflater.inflate(R.layout.manage_device_wifi, null);
		dialog.setView(view);
		final Spinner spinWiFiSSID = (Spinner) view.findViewById(R.id.spinWiFiSSID);
		final TextView txtWiFiSignal = (TextView) view.findViewById(R.id.txtWiFiSignal);
		final TextView txtWiFiSecurity = (TextView) view.findViewById(R.id.txtWiFiSecurity);
		wifi_new_pwd_et = (EditTextDrawable) view.findViewById(R.id.edtWiFiPassword);
		new PasswordUnSeeUtil(this, wifi_new_pwd_et).pwdUnSee(R.drawable.guide_connect_step03_icon_seen,
				R.drawable.guide_connect_step03_icon_unseen);
		TextView change_ok = (TextView) view.findViewById(R.id.name_change_ok);
		TextView change_cancel = (TextView) view.findViewById(R.id.name_change_cancel);
		// Spinner positions match m_wifiList indexes one to one, so a selected position picks its
		// access point directly.
		String[] mItems = new String[m_wifiList.size()];
		for (int i = 0; i < m_wifiList.size(); i++) {
			mItems[i] = StringUtils.getStringFromByte(m_wifiList.get(i).ssid);
		}
		ArrayAdapter<String> adapterSSID = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				mItems);
		adapterSSID.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinWiFiSSID.setAdapter(adapterSSID);
		spinWiFiSSID.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Updates the security and signal texts for the picked access point; the signal is
				// shown as a percentage.
				wifiAp = m_wifiList.get(position);
				txtWiFiSecurity.setText(getEnctype(wifiAp.enctype));
				txtWiFiSignal.setText(wifiAp.signal + " %");
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		change_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String password = wifi_new_pwd_et.getText().toString();
				// Reads the spinner at tap time, so the access point sent is the one shown when OK
				// is pressed.
				AVIOCTRLDEFs.SWifiAp ap = m_wifiList.get(spinWiFiSSID.getSelectedItemPosition());
				// Types 2 to 10 are the encrypted ones in getEnctype and need a password of at
				// least 8 characters; types 0 and 1 accept an empty one. Example: WPA2 AES (6)
				// with a 7-character password is refused.
				if (ap.enctype > 1 && ap.enctype < 11) {
					if (password.length() <= 0) {
						showToast(R.string.QingShuRuWiFiMM);
						return;
					}
					if (password.length() < 8) {
						showToast(R.string.QingShuRu8WeiWiFiMM);
						return;
					}
				}
				// The SSID bytes are turned into a string and trimmed before they are sent.
				String ssid = StringUtils.tirmString(StringUtils.getStringFromByte(ap.ssid));
				LogHelper.v("test", "set wifi ssid = " + ssid);
				CPPPPIPCChannelManagement.getInstance().SetWifiConnection(dev_uid, ssid, password, ap.mode,
						ap.enctype);
				// The row shows "connecting" until a state reply arrives. Nothing in this dialog
				// dismisses the progress bar; the push Wi‑Fi callback set in onResume does.
				txtWiFiSSID.setText(getString(R.string.LianJieZhong));
				mProgressBar.show();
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

	private static String getEnctype(int enctype) {
		// Codes 0 to 10 get a label; any other value shows "Unknown".
		return enctype == 0 ? "Open" : enctype == 1 ? "None" : enctype == 2 ? "WEP" : enctype == 6 ? "WPA2 AES"
				: enctype == 5 ? "WPA2 TKIP" : enctype == 4 ? "WPA AES" : enctype == 3 ? "WPA TKIP"
						: enctype == 7 ? "WPA PSK TKIP" : enctype == 8 ? "WPA PSK AES"
								: enctype == 9 ? "WPA2 PSK TKIP" : enctype == 10 ? "WPA2 PSK AES" : "Unknown";
	}

	private void wifiLockShow() {
		// The lock shows only when the current SSID's entry has type 2 to 10, and a match also
		// sets the signal icon. With several matching entries the last one wins, and no match
		// hides the lock and leaves the icon as it was.
		boolean isWifiLock = false;
		for (AVIOCTRLDEFs.SWifiAp item : m_wifiList) {
			if (currentSSID != null && currentSSID.equals(StringUtils.getStringFromByte(item.ssid))) {
				isWifiLock = 2 <= item.enctype && item.enctype <= 10;
				wifi_signl_iv.setBackgroundResource(NetworkUtil.getWifiLevelRes(item.signal));
			}
		}
		wifi_lock_iv.setVisibility(isWifiLock ? View.VISIBLE : View.GONE);
	}

	private void configurationWifi(String ssid) {
		txtWiFiSSID.setText(ssid);
		txtWiFiSSID.setTypeface(null, Typeface.BOLD);
	}

	/* ------------------------------------------------------------------ choices */

	private TextView[] chooseDialog(final AlertDialog dialog, int titleRes, int... optionRes) {
		// Fills one option view per resource, in order, and leaves the rest as the layout has
		// them. optionRes may hold at most three entries because there are only three view ids.
		// The views come back so the caller can attach listeners.
		View view = dialog.getLayoutInflater().inflate(R.layout.item_ipc_setting_choose, null);
		dialog.setView(view);
		((TextView) view.findViewById(R.id.setting_title_tv)).setText(titleRes);
		int[] ids = { R.id.options01_tv, R.id.options02_tv, R.id.options03_tv };
		TextView[] options = new TextView[optionRes.length];
		for (int i = 0; i < optionRes.length; i++) {
			options[i] = (TextView) view.findViewById(ids[i]);
			options[i].setText(optionRes[i]);
			options[i].setVisibility(View.VISIBLE);
		}
		return options;
	}

	private void showRecordDialo() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		TextView[] options = chooseDialog(dialog, R.string.LuXiangSheZhi, R.string.GuanBi,
				R.string.QuanTianHouLuXiang, R.string.BaoJingLuXiang);
		// Option i sends mode i (off 0, all-day 1, alarm 2), and the current mode is coloured
		// blue.
		final int[] modes = { 0, 1, 2 };
		for (int i = 0; i < options.length; i++) {
			if (mRecordType == modes[i]) {
				options[i].setTextColor(getResources().getColor(R.color.blue_light));
			}
			final int mode = modes[i];
			options[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Sends only once the schedule has been received and the mode differs.
					// Example: mode 2 writes the little-endian bytes 02 00 00 00 into
					// recordtime[0..3] and sends the whole array.
					if (recordtime != null && mode != mRecordType) {
						System.arraycopy(Packet.intToByteArray_Little(mode), 0, recordtime, 0, 4);
						mProgressBar.show();
						CPPPPIPCChannelManagement.getInstance().SetRecordTimeParam(dev_uid, recordtime, 0x40);
					}
					dialog.dismiss();
				}
			});
		}
		dialog.show();
	}

	private void showIRDialo() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		TextView[] options = chooseDialog(dialog, R.string.ChangJingMoShi, R.string.BaiTianMoShi,
				R.string.YeJianMoShi, R.string.ZiDong);
		// The options are listed day, night, auto and map to 2, 1, 0, the same mapping setIR uses.
		final int[] modes = { 2, 1, 0 };
		for (int i = 0; i < options.length; i++) {
			if (mIRType == modes[i]) {
				options[i].setTextColor(getResources().getColor(R.color.blue_light));
			}
			final int mode = modes[i];
			options[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Nothing is sent before the device has reported its IR mode, or when the
					// current mode is chosen again.
					if (mIRType != -1 && mIRType != mode) {
						mProgressBar.show();
						CPPPPIPCChannelManagement.getInstance().SetIRParam(dev_uid, mode);
					}
					dialog.dismiss();
				}
			});
		}
		dialog.show();
	}

	private void setRecordmode(int recordmode) {
		// An unknown mode leaves the text as it was; the schedule row is shown only in all-day
		// mode (1).
		if (recordmode == 0) {
			record_model_tv.setText(getString(R.string.GuanBi));
		} else if (recordmode == 1) {
			record_model_tv.setText(getString(R.string.QuanTianHouLuXiang));
		} else if (recordmode == 2) {
			record_model_tv.setText(getString(R.string.BaoJingLuXiang));
		}
		recodetime_settings_change_rl.setVisibility(recordmode == 1 ? View.VISIBLE : View.GONE);
	}

	private void setIR(int iRType) {
		if (iRType == 2) {
			ir_tv.setText(getString(R.string.BaiTianMoShi));
		} else if (iRType == 1) {
			ir_tv.setText(getString(R.string.YeJianMoShi));
		} else if (iRType == 0) {
			ir_tv.setText(getString(R.string.ZiDong));
		}
	}

	/* ------------------------------------------------------------------ replies */

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The byte payload is set only by CallBackGetWIFIList; for the other messages it is
			// null.
			byte[] data = msg.getData().getByteArray("data");
			switch (msg.what) {
			// Message 961 draws every field that CallBackCameraAdvanceInfo stored, and closes the
			// spinner.
			case 961:
				mProgressBar.dismiss();
				// Example: msdFreeSize 15360 and mTotalSize 30720 show "15.0G/30.0G". A size of -1
				// shows the format message and 0 shows the no-card text.
				if (mTotalSize > 0) {
					sdcard_free_size_tv.setText(String.format("%.1f", (float) msdFreeSize / 1024.0) + "G/"
							+ String.format("%.1f", (double) mTotalSize / 1024.0) + "G");
				} else if (mTotalSize == -1) {
					sdcard_free_size_tv.setText(getString(R.string.SDKaGeShiYuSXJBJRWFJX));
				} else {
					sdcard_free_size_tv.setText(getString(R.string.WeiJianCeDaoSDK));
				}
				// The format row is hidden only when the total is 0; it stays visible for -1.
				format_sd_card_tv.setVisibility(mTotalSize != 0 ? View.VISIBLE : View.GONE);
				// The bounds check keeps a reported value outside the list from being used as an
				// index.
				if (mTimeZoneType >= 0 && mTimeZoneType < timeZoneList.length) {
					time_zone_tv.setText(timeZoneList[mTimeZoneType]);
				}
				setRecordmode(mRecordType);
				setIR(mIRType);
				pir_iv.setImageResource(isPIR ? R.drawable.setting_switch_on : R.drawable.setting_switch_off);
				// Rows are shown by capability flag; the alarm-area and sensor rows share one
				// check, RF or Zigbee support.
				pir_change_ll.setVisibility(mDeviceInfo.getFgSupportPir() == 1 ? View.VISIBLE : View.GONE);
				preset_change_ll.setVisibility(mDeviceInfo.getFgSupportPreset() == 1 ? View.VISIBLE : View.GONE);
				int rf = mDeviceInfo.getFgSupportRF() == 1 || mDeviceInfo.getFgSupportZibeeMode() == 1 ? View.VISIBLE
						: View.GONE;
				alarmarea_setting_rl.setVisibility(rf);
				sensor_setting_rl.setVisibility(rf);
				break;
			case 1112:
				// arg1 is the state code from getWifiState: 0 hides the Wi‑Fi row, and 1, 2 and 4
				// show a status text.
				switch (msg.arg1) {
				case 0:
					txtWiFiSSID.setText(getText(R.string.BuZhiChiwifi));
					wifi_change_rl.setVisibility(View.GONE);
					break;
				case 1:
					configurationWifi(getString(R.string.WeiLianJie));
					break;
				case 2:
					configurationWifi(getString(R.string.LianJieZhong));
					break;
				case 3:
					currentSSID = msg.obj.toString();
					configurationWifi(currentSSID);
					wifiLockShow();
					break;
				case 4:
					configurationWifi(getString(R.string.WIFILianJieSB));
					break;
				default:
					break;
				}
				break;
			case 833: {
				// Rebuilt from each reply. Every entry with status 0x00 or 0x03 becomes the
				// current SSID in turn, so the last such entry wins.
				m_wifiList.clear();
				m_wifiList.addAll(AVIOCTRLDEFs.SWifiAp.parseList(data));
				for (AVIOCTRLDEFs.SWifiAp item : m_wifiList) {
					if (item.status == (byte) 0x00 || item.status == (byte) 0x03) {
						currentSSID = StringUtils.getStringFromByte(item.ssid);
						configurationWifi(currentSSID);
					}
				}
				wifiLockShow();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Shared by the set replies: 0 shows success and any other value failure. The info is then
	 * asked for again so the page redraws from the device's values.
	 */
	private void result(final int result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressBar.dismiss();
				showToast(result == 0 ? R.string.XiuGaiChengGong : R.string.XiuGaiShiBai);
				CPPPPIPCChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(dev_uid);
			}
		});
	}

	private boolean isMine(String did) {
		// Holds only when MainCameraFragment.getRunningActivityName accepts this class's simple
		// name and did equals dev_uid.
		return MainCameraFragment.getRunningActivityName(getClass().getSimpleName()) && dev_uid.equals(did);
	}

	@Override
	public void CallBackCameraAdvanceInfo(String did, String jmodel, String jvendor2, int version, int reserved,
			int sdTotal, int sdFree, int valid, int videoQuality, int videoflips, int envmode,
			int motionsensitivity, int alarmmode, int recordmode, int audioCodec, int pirsetting, int irsetting,
			int speakervolume, int micvolume, int Xstep_total, int Xstep_pos, int Ystep_total, int Ystep_pos,
			int zoomsetting, int nGMTDiff, int osdEnable, int MotionEnableSwitch, int ir_led_mode, int capability,
			byte[] extByte, String dwUbootVer, String dwEnvVer, String dwKernelVer, String dwRootfsVer,
			String account, int preset) {
		if (!isMine(did)) {
			return;
		}
		// Reads the fixed bytes 75, 105, 106 and 107 and a little-endian int at offsets 172 to
		// 175, so extByte must be at least 176 bytes long.
		mDeviceInfo.SetCapability(capability, extByte[105]);
		mDeviceInfo.SetCapability106(extByte[106]);
		mDeviceInfo.SetCapability75(extByte[75]);
		mDeviceInfo.SetCapability107(extByte[107]);
		mDeviceInfo.SetCapability2(Packet.byteArrayToInt_Little(extByte, 172));
		// The last argument is bit 1 of extByte[75]; for example 0x06 gives 1 and 0x04 gives 0.
		mDeviceInfo.setSettingParam(jmodel, jvendor2, version, sdTotal, sdFree, valid, videoQuality, videoflips,
				envmode, motionsensitivity, alarmmode, recordmode, audioCodec, pirsetting, irsetting, speakervolume,
				micvolume, Xstep_total, Xstep_pos, Ystep_total, Ystep_pos, zoomsetting, nGMTDiff, osdEnable,
				MotionEnableSwitch, ir_led_mode, capability, extByte, dwUbootVer, dwEnvVer, dwKernelVer, dwRootfsVer,
				account, preset, (extByte[75] >>> 1) & 0x01);
		// Only fields are written here; the views are updated in the handler through message 961.
		isGetSuccess = true;
		mTotalSize = sdTotal;
		msdFreeSize = sdFree;
		mTimeZoneType = nGMTDiff;
		mRecordType = recordmode;
		mIRType = irsetting;
		isPIR = pirsetting == 1;
		mDeviceInfo.online = true;
		mDeviceInfo.offline = false;
		handler.sendEmptyMessage(961);
		// Fetches the schedule for the reported mode. Its reply fills recordtime, which the
		// record-mode dialog needs before it will send anything.
		CPPPPIPCChannelManagement.getInstance().GetRecordTimeParam(dev_uid, recordmode);
	}

	@Override
	public void CallBackGetWIFIList(String did, byte[] Data, int Datacount) {
		// Empty replies are dropped, so m_wifiList keeps its previous contents.
		if (isMine(did) && Data.length > 0) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", Data);
			Message message = new Message();
			message.what = 833;
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}

	@Override
	public void getWifiState(String did, int resultCode, int signal) {
		// A reply with code 3 passes without the isMine check; any other code passes only when
		// isMine holds.
		if (resultCode != 3 && !isMine(did)) {
			return;
		}
		Message message = new Message();
		message.what = 1112;
		message.obj = did;
		message.arg1 = resultCode;
		message.arg2 = signal;
		handler.sendMessage(message);
	}

	@Override
	public void CallBack_GetRecordTimeWeekResult(String did, final byte[] Result, int size) {
		// Shorter replies are ignored, and recordtime keeps its previous value.
		if (isMine(did) && Result.length >= 60) {
			recordtime = Result;
		}
	}

	@Override
	public void CallBack_SetRecordTypeParamCallback(String did, int result, int size) {
		if (isMine(did)) {
			result(result);
		}
	}

	@Override
	public void CallBack_SetTimeZoneParamCallback(String did, int result, int size) {
		if (isMine(did)) {
			result(result);
		}
	}

	@Override
	public void CallBack_SetIRParamCallback(String did, int result, int size) {
		if (isMine(did)) {
			result(result);
		}
	}

	@Override
	public void CallBack_SetPIRParamCallback(String did, int result, int size) {
		if (isMine(did)) {
			result(result);
		}
	}

	@Override
	public void CallBack_SetWifiParamCallback(String did, final int result, int size) {
		// Only failures show a toast here; a zero result shows nothing and leaves the progress bar
		// up.
		if (isMine(did) && result != 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showToast(R.string.XiuGaiShiBai);
				}
			});
		}
	}

	@Override
	public void CallBack_SetFormatSDParamCallback(String did, final int result, int size) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// On success the static formatting flag is set and the info is asked for again so
				// the SD row redraws.
				if (result == 0) {
					showToast(R.string.GeShiHuaZhong);
					MainCameraFragment.setFormattingSD(true);
					CPPPPIPCChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(dev_uid);
				} else {
					showToast(R.string.GeShiHuaShiBai);
				}
			}
		});
	}

	@Override
	public void CallBack_SetNewPasswordParamCallback(String did, final int result, int size) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressBar.dismiss();
				if (result == 0) {
					showToast(R.string.ChengGongXiuGaiMiMaQZXDL);
					mDeviceInfo.viewPassword = newPassword;
					// Saves the record with the new password, account "admin" and empty strings in
					// the two fields before it.
					new DatabaseManager(DeviceIpcSettingActivity.this).updateDeviceInfoByDBID(mDeviceInfo.DBID,
							mDeviceInfo.UID, mDeviceInfo.nickName, "", "", "admin", mDeviceInfo.viewPassword,
							mDeviceInfo.EventNotification, mDeviceInfo.channelIndex, mDeviceInfo.isPublic);
					// After 500 ms the device is marked offline and its session is stopped, so it
					// has to log in again. The page then closes with result 123.
					handler.postDelayed(new Runnable() {
						public void run() {
							// 用新密码重新登录
							mDeviceInfo.Status = getHelper().getString(R.string.LiXian);
							mDeviceInfo.online = false;
							mDeviceInfo.offline = true;
							mDeviceInfo.lineing = false;
							mDeviceInfo.connectionStatus = 3;
							CPPPPIPCChannelManagement.getInstance().StopPPPP(mDeviceInfo.UID);
							setResult(123);
							finish();
						}
					}, 500);
				} else {
					showToast(R.string.XiuGaiMiMaShiBaiQZS);
				}
			}
		});
	}

	/**
	 * This callback and the ones below come with the interface and do nothing on this page.
	 */
	@Override
	public void CallBack_SetMICParamCallback(String did, int result, int size) {
	}

	@Override
	public void CallBack_SetSpeakParamCallback(String did, int result, int size) {
	}

	@Override
	public void CallBack_SetIRLedParamCallback(String did, int result, int size) {
	}

	@Override
	public void CallBack_SetMotiondetectParamCallback(String did, int result, int size) {
	}

	@Override
	public void CallBack_SetAlarmModeParamCallback(String did, int result, int size) {
	}

	@Override
	public void CallBack_SetVideoModeParamCallback(String did, int result, int size) {
	}

	@Override
	public void CallBack_SetEnvironmentModeParamCallback(String did, int result, int size) {
	}

	@Override
	public void CallBack_SetOSDItemParamCallback(String did, int result, int size) {
	}

	@Override
	public void CallBack_CameraCapabilityInfo(String did, String devType, String provider, int fgSupportPir,
			int fgSupportRF, int fgSupportMotor, int audio, int fgSupportBt, int fgIrLedUseArrayLed,
			int fgUseAudioAmpSw, int fgIrcutLineInverse, int fgIrcutDrvUseAmp, int fgIrcutDetectInverse,
			int fgDsaCtrlMotor, int fgNoGlobalDefense, int fgUseDsa, int fgUartRecvEn, int fgUserSettingAr0130Type,
			int fgCmosResetDirNormal, int fgSupportZibeeMode, int fgConnWifiUseNl80211,
			int fgDefaultEncodeModeIsNTSC, int fgSupportPreset, int fgSupportUpg, int fgSupportSetMotorTimer,
			int fgSupportTimerRf, int fgSupportAfsk, int bVer, int newAtrr, int fgNoSupportAudioIn) {
	}

	@Override
	public void CallBack_Get_Updatefileinfo(String did, UpdateType updatetype) {
	}

	@Override
	public void callBack433Data(String did, byte[] data, int cmdType, int EditCmd, int bData, int SavePos,
			int ReadFlag, int Xsize, int setIndex) {
	}

	@Override
	public void CallBack_ProcessEventSensorReport(String did, byte[] data, int size, int SensorCode,
			int SensorType, int Para1, int ZoneNo, int SensorId, int GsState) {
	}

	@Override
	public void callBack_PushEventData(String did, byte[] data, int size, int Xstrenth, int rssi, int snr,
			int batt, int pa, int time00, int mode) {
	}

	@Override
	public void getNvrDeviceInfoCallback(String did, String productModel, String hardwareVersion,
			String firmwareVersion, String connectionModel, String connectionAccount, String connectionPw,
			byte[] mac) {
	}

	@Override
	public void callBackIpcAllConfiguration(boolean isSuccess) {
	}

	@Override
	public void CallBack_SetSensorAddPreset(boolean bSuccess) {
	}

	@Override
	public void CallBack_DelSensorToPreset(boolean bSuccess) {
	}

	@Override
	public void callBackGetNvrDiskInfo(NvrDiskInfo info) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child returning 123 or 3 has the same code passed up, and this page closes too, so the
		// opener sees the same result.
		if (resultCode == 123 || resultCode == 3) {
			setResult(resultCode);
			finish();
		}
	}
}
