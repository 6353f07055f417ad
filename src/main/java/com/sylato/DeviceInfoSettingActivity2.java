/*
 * Shows one camera's settings page and drives its rename, password change and firmware upgrade
 * flows. onCreate finds the DeviceInfo in MainCameraFragment.DeviceList by the UUID and UID
 * extras, draws the UID as a QR code, and asks the channel manager for advanced info and the IP
 * address; the callbacks fill the version and IP rows. Renaming writes to the database directly,
 * while a password change waits for CallBack_SetNewPasswordParamCallback before saving and
 * dropping the connection. A firmware upgrade moves from showUpdateDialo through checkHandler's
 * polling messages to getNetGateLastUpdateState, while a timed fake progress bar runs. Callbacks
 * reach views only through runOnUiThread or a Handler, and onDestroy clears checkHandler's queue.
 */
package com.sylato;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.sylato.widget.EditTextDrawable;
import com.sylato.widget.LoadingDialog;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;

import java.util.Hashtable;
import java.util.Random;

/**
 * Registers itself as the bridge callback so the channel manager's replies land here; most
 * interface methods are empty and only advance info, password result and update file info are
 * acted on.
 */
public class DeviceInfoSettingActivity2 extends BaseActivity implements
		View.OnClickListener, BridgeService.CallBack_GSetSystemParmCallbackResult {
	/**
	 * Size requested from the QR encoder; the shown bitmap is smaller because createQRImage crops
	 * the white margin away.
	 */
	private int QR_WIDTH = 220, QR_HEIGHT = 220;
	private ImageView back;
	private TextView title, vender_name_tv, firmware_version_tv,
			firmware_kernel_tv, firmware_filessystem_tv, device_uboot_tv,
			device_model_tv;
	private ImageView qr_code_iv;
	private DeviceInfo mDeviceInfo;
	/**
	 * Filled by CallBackCameraAdvanceInfo before message 817 is posted; firmware_version holds the
	 * decimal text of the int version but is not what the firmware row shows.
	 */
	private String vender = "";
	private String firmware_version = "";
	private String device_model = "";
	private TextView nike_name_tv;

	/**
	 * Version strings copied from the advance info callback and written to their rows by handler
	 * message 817.
	 */
	String dwUbootVer = "";
	String dwEnvVer = "";
	String dwKernelVer = "";
	String dwRootfsVer = "";
	String sAppVer = "";
	private MyProgressBar mProgressBar;
	/**
	 * Static, so it outlives this instance; showPWDDialo sets it before the request and the result
	 * callback copies it into mDeviceInfo.viewPassword.
	 */
	private static String newPassword;
	private EditTextDrawable camera_new_pwd_et;
	RelativeLayout camera_checkupdate_change_rl;
	private RelativeLayout ip_rl;
	private LoadingDialog dialog = null;
	private AlertDialog mUpdateProgressDialog;
	private ProgressBar configure_pb;
	private TextView configure_tv;
	private TextView ip_tv;
	/**
	 * Count of reconnect attempts made while polling after an upgrade; message 100 gives up once
	 * it reaches 50 and resets it to 0 on either outcome.
	 */
	private int checkCount = 0;
	/**
	 * Set by showUpdateDialo from the offered version and shown in the success text of
	 * showUpdatedResult.
	 */
	private String firmWareVersionName = "";
	/**
	 * Lets only the first update-state report open a result dialog; reset in onCreate and set
	 * after any report.
	 */
	private boolean hasReceivedUpdateInfo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ipc_device_setting);

		// Both extras are required: a missing bundle or key throws when the uuid is used in the
		// search below.
		Bundle b = getIntent().getExtras();
		String uuid = b.getString("dev_uuid");
		String uid = b.getString("dev_uid");

		// Linear search, case-insensitive on both keys; the first match wins, and the object is
		// shared with the list so later edits to it are seen by other screens.
		for (DeviceInfo temp : MainCameraFragment.DeviceList) {
			if (uuid.equalsIgnoreCase(temp.UUID) && uid.equalsIgnoreCase(temp.UID)) {
				mDeviceInfo = temp;
				break;
			}
		}

		// With no match the page closes at once and none of the requests below are sent.
		if (mDeviceInfo == null) {
			ToastUtils.showShort(this, "设备信息未读取到");
			finish();
		} else {
			initView();
			((TextView) findViewById(R.id.uid_tv)).setText(uid);
			createQRImage(uid);

			// Registered before the delayed request so the reply to PPPPGetDevAdvanceInfoCTL is
			// delivered to CallBackCameraAdvanceInfo.
			CPPPPChannelManagement.getInstance()
					.setCallBack_GSetSystemParmCallbackResult(this);

			// The advance info request on channel 0 is posted 500 ms later through the activity's
			// handler rather than sent inline.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mDeviceInfo != null) {
						CPPPPChannelManagement.getInstance()
								.PPPPGetDevAdvanceInfoCTL(mDeviceInfo.UID, 0);
					}
				}
			}, 500);

			hasReceivedUpdateInfo = false;
			initData();
		}
	}

	private void initView() {

		back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.selector_back_img);
		title = (TextView) findViewById(R.id.title);
		back.setVisibility(View.VISIBLE);

		title.setText(getResources().getString(R.string.SheZhi));

		qr_code_iv = (ImageView) findViewById(R.id.fq_code_iv);
		nike_name_tv = (TextView) findViewById(R.id.nike_name_tv);
		vender_name_tv = (TextView) findViewById(R.id.vender_name_tv);
		firmware_version_tv = (TextView) findViewById(R.id.firmware_version_tv);
		device_uboot_tv = (TextView) findViewById(R.id.device_uboot_tv);
		firmware_kernel_tv = (TextView) findViewById(R.id.firmware_kernel_tv);
		firmware_filessystem_tv = (TextView) findViewById(R.id.firmware_filessystem_tv);
		device_model_tv = (TextView) findViewById(R.id.device_model_tv);
		findViewById(R.id.left_ll).setOnClickListener(this);
		findViewById(R.id.nike_name_change_rl).setOnClickListener(this);

		findViewById(R.id.camera_pwd_change_rl).setOnClickListener(this);
		// Created with null attributes and hidden; shown while a password change is pending and
		// hidden by the IP and password callbacks.
		mProgressBar = new MyProgressBar(this, null);
		mProgressBar.hide();
		ip_rl = (RelativeLayout) findViewById(R.id.ip_rl);
		ip_tv = (TextView) findViewById(R.id.ip_tv);

		// Cancelable loading dialog; this class only ever dismisses it, in the update-info paths.
		dialog = new LoadingDialog(this);
		dialog.setCancelable(true);

	}

	private void initData() {

		nike_name_tv.setText(mDeviceInfo.nickName);
		if (mDeviceInfo != null) {
			Log.i("deviceinfo", "816..............");
		}

		// Asks for the IP on channel 0; the reply and later upgrade-state reports come through the
		// callback object set next.
		CPPPPChannelManagement.getInstance().getDevIpAddress(mDeviceInfo.UID, 0);
		DevIpAddressCallback_Manager.getInstance().setmCallback(
				new DevIpAddressInterface() {
					@Override
					public void setNetWorkInfo(boolean issuccess) {

					}

					// Maps the report to checkHandler codes: failure posts 101, success without
					// support posts 102, success with support posts 103; 101 and 102 both show the
					// failure dialog.
					@Override
					public void getNetGateLastUpdateState(boolean issuccess,
							boolean isupported) {
						if (!hasReceivedUpdateInfo) {
							if (issuccess) {
								if (isupported) {
									checkHandler.sendEmptyMessage(103);
								} else {
									checkHandler.sendEmptyMessage(102);
								}
							} else {
								checkHandler.sendEmptyMessage(101);
							}
						}

						hasReceivedUpdateInfo = true;
					}

					@Override
					public void getDevIpAddress(final boolean success,
							final String ip) {
						// Moved to the UI thread before touching views; on failure the IP row
						// keeps its layout visibility and only the progress bar is hidden.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgressBar.hide();
								if (success) {
									ip_rl.setVisibility(View.VISIBLE);
									ip_tv.setText(ip);
								}
							}
						});

					}

					@Override
					public void getDevIpAndType(DevIpInfo info) {

					}
				});
	}

	/**
	 * Encodes the UID with ZXing as UTF-8, crops the matrix to the code's enclosing rectangle,
	 * then turns each module into an opaque black or white pixel.
	 */
	public void createQRImage(String uid) {
		try {

			// Null or empty UID hides the image instead of encoding nothing.
			if (uid == null || "".equals(uid) || uid.length() < 1) {
				qr_code_iv.setVisibility(View.GONE);

			} else {
				Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
				hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
				QRCodeWriter writer = new QRCodeWriter();
				BitMatrix m = writer.encode(uid, BarcodeFormat.QR_CODE, QR_WIDTH,
						QR_HEIGHT, hst);
				// crop the code to its enclosing rectangle to drop the white border
				int tempM[] = m.getEnclosingRectangle();
				// getEnclosingRectangle returns left, top, width, height; for {10, 10, 200, 200}
				// the copy is 201 by 201 and reads source columns and rows 10 to 210.
				int left = tempM[0];
				int top = tempM[1];
				int width = tempM[2] + 1;
				int height = tempM[3] + 1;
				BitMatrix m2 = new BitMatrix(width, height);
				m2.clear();

				for (int x1 = 0; x1 < width; x1++) {
					for (int y1 = 0; y1 < height; y1++) {
						if (m.get(left + x1, top + y1)) {
							m2.set(x1, y1);
						}
					}
				}

				int w = m2.getWidth();
				int h = m2.getHeight();
				// Outer x is the row and inner y the column, so x * w + y is the row-major order
				// setPixels expects with stride w.
				int array[] = new int[w * h];
				for (int x = 0; x < w; x++) {
					for (int y = 0; y < h; y++) {
						if (m2.get(y, x)) {
							array[x * w + y] = 0xff000000;
						} else {
							array[x * w + y] = 0xffffffff;
						}
					}
				}
				Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				bmp.setPixels(array, 0, w, 0, 0, w, h);
				qr_code_iv.setImageBitmap(bmp);
				qr_code_iv.setVisibility(View.VISIBLE);
			}

		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Renaming works offline because it only touches the local database, while a password
		// change needs the device online.
		switch (v.getId()) {
		case R.id.nike_name_change_rl:
			showNameDialo();
			break;

		case R.id.camera_pwd_change_rl:
			if (mDeviceInfo.online) {
				showPWDDialo();
			} else {
				showToast(R.string.DangQianSheBeiBuZaiX);
			}

			break;
		case R.id.left_ll:
			finish();
			break;
		default:
			break;
		}
	}

	private String getVersion(int n) {
		int i = 4;
		byte[] b = new byte[i];
		StringBuffer s = new StringBuffer();
		for (int index = i - 1; index >= 0; index--) {
			b[index] = (byte) n;// INT-->byte
			n = n >>> 8;// 右移一个字节
		}

		return s.append(b[0] & 0xFF).append('.').append(b[1] & 0xFF)
				.append('.').append(b[2] & 0xFF).append('.')
				.append(b[3] & 0xFF).toString();
	}

	private static String getString(byte[] b) {
		String newVersionStr = StringUtils.getStringFromByte(b);
		return newVersionStr;
	}

	/**
	 * Prefills the current nickname; OK rejects a blank trimmed name, saves a changed one to the
	 * database and the shared DeviceInfo, then closes.
	 */
	private void showNameDialo() {
		final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = mAlertDialog.getLayoutInflater();
		View view = inflater.inflate(R.layout.item_camera_name_change, null);
		mAlertDialog.setView(view);
		final EditText camera_name_et = (EditText) view
				.findViewById(R.id.camera_name_et);
		TextView cancelTv = (TextView) view.findViewById(R.id.name_change_cancel);
		TextView okTv = (TextView) view.findViewById(R.id.name_change_ok);

		camera_name_et.setText(mDeviceInfo.nickName);

		okTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = camera_name_et.getText().toString().trim();
				if (name.length() == 0) {
					getHelper().showMessage(R.string.QingShuRuMingCheng);
				} else {

					// The compare ignores case, so a change such as "cam" to "Cam" is not saved
					// and the dialog just closes.
					if (!name.equalsIgnoreCase(mDeviceInfo.nickName)) {
						new DatabaseManager(DeviceInfoSettingActivity2.this)
								.updateDeviceInfoByDBID(mDeviceInfo.DBID,
										mDeviceInfo.UID,
										name,
										"",
										"",
										mDeviceInfo.viewAccount,
										mDeviceInfo.viewPassword,
										mDeviceInfo.EventNotification,
										mDeviceInfo.channelIndex,
										mDeviceInfo.isPublic);

						mDeviceInfo.nickName = name;
						mDeviceInfo.nickName = name;
						nike_name_tv.setText(name);
					}
					mAlertDialog.dismiss();

				}
			}
		});

		cancelTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});

		mAlertDialog.show();
	}

	/**
	 * Validates in order: both fields filled, old password exactly equal to the stored
	 * viewPassword, new password different from the old one; only then is the request sent.
	 */
	private void showPWDDialo() {
		final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = mAlertDialog.getLayoutInflater();
		View view = inflater.inflate(R.layout.item_camera_pwd_change, null);
		mAlertDialog.setView(view);
		final EditText camera_old_pwd_et = (EditText) view
				.findViewById(R.id.camera_old_pwd_et);
		camera_new_pwd_et = (EditTextDrawable) view
				.findViewById(R.id.camera_new_pwd_et);

		TextView cancelTv = (TextView) view.findViewById(R.id.name_change_cancel);
		TextView okTv = (TextView) view.findViewById(R.id.name_change_ok);
		okTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String oldStr = camera_old_pwd_et.getText().toString();
				String newStr = camera_new_pwd_et.getText().toString();
				if (camera_old_pwd_et.length() == 0 || newStr.length() == 0) {
					getHelper().showMessage(R.string.QingWanShanXinXi);
				} else {
					if (!oldStr.equals(mDeviceInfo.viewPassword)) {
						showToast(R.string.JiuMiMaShuRuCuoW);
					} else if (oldStr.equals(newStr)) {
						showToast(R.string.XinJiuMiMaYiZhi);
					} else {
						if (mDeviceInfo != null) {

							CPPPPChannelManagement.getInstance()
									.SetNewPasswordParam(mDeviceInfo.UID,
											oldStr, newStr, 0);
						}
						// Kept for the result callback, which saves it only when the device
						// reports success.
						newPassword = newStr;
						mAlertDialog.dismiss();
						mProgressBar.show();
					}
				}
			}
		});

		cancelTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});

		// Adds the show and hide eye toggle to the new password field using the two icons.
		new PasswordUnSeeUtil(this, camera_new_pwd_et).pwdUnSee(
				R.drawable.guide_connect_step03_icon_seen,
				R.drawable.guide_connect_step03_icon_unseen);

		mAlertDialog.show();
	}

	@Override
	public void CallBackGetWIFIList(String did, byte[] data, int size) {

	}

	@Override
	public void getWifiState(String did, int result, int cbkID) {

	}

	/**
	 * Caches model, vendor and the version strings in fields and posts 817 so the views are
	 * written on the handler's thread, not the caller's.
	 */
	@Override
	public void CallBackCameraAdvanceInfo(String devID, String jmodel,
			String jvendor, int versions, int updateFlag, int dst_time,
			int dst_min_time, int time_zone, int language_type, int CPType,
			int proto_ver, int PanoramaMod, int ptz, int EPTZ, int POS_check,
			int support_email, int CPExtFun, int model_authType,
			int setalmgate, int autoUpdateFlag, int debugFlag, int canShowUI,
			int WIFIStrong, int TFlashStatus, int ForbidenMod4,
			int ForbidenMod5, int ForbidenMod6, int ForbidenMod7,
			int ForbidenMod8, byte[] wayOfLogin, String dwUbootVer,
			String dwEnvVer, String dwKernelVer, String dwRootfsVer,
			String sAppVer, int WIFIFlag) {

		Log.i("IOTCamera", "DeviceInfoSetting callBackCameraAdvanceInfo did ="
				+ devID + ", jmodel = " + jmodel + ", jvendor = " + jvendor
				+ ", version = " + versions);
		firmware_version = versions + "";
		device_model = jmodel;
		vender = jvendor;
		this.dwUbootVer = dwUbootVer;
		this.dwEnvVer = dwEnvVer;
		this.dwKernelVer = dwKernelVer;
		this.dwRootfsVer = dwRootfsVer;
		this.sAppVer = sAppVer;
		handler.sendEmptyMessage(817);
	}

	/**
	 * Created on the main thread, so its messages run there; only 817 is handled and other codes
	 * are ignored.
	 */
	private android.os.Handler handler = new android.os.Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			byte[] data = msg.getData().getByteArray("data");
			Bundle bd = msg.getData();
			switch (msg.what) {
			// device info received, show the versions
			case 817:
				Log.i("deviceinfo", "817..............");
				device_model_tv.setText(device_model);
				// The firmware row shows the app version string sAppVer, not the numeric versions
				// value.
				firmware_version_tv.setText(sAppVer);
				vender_name_tv.setText(vender);
				device_uboot_tv.setText(dwUbootVer);
				firmware_kernel_tv.setText(dwKernelVer);
				firmware_filessystem_tv.setText(dwRootfsVer);

				break;

			default:
				break;
			}
		}

		;
	};

	@Override
	public void CallBack_GetRecordTimeWeekResult(String did, byte[] data,
			int size) {

	}

	@Override
	public void CallBack_SetMICParamCallback(String did, int result, int cbkID) {

	}

	@Override
	public void CallBack_SetSpeakParamCallback(String did, int result, int cbkID) {

	}

	@Override
	public void CallBack_SetTimeZoneParamCallback(String did, int result,
			int cbkID) {

	}

	@Override
	public void CallBack_SetIRParamCallback(String did, int result, int cbkID) {

	}

	@Override
	public void CallBack_SetPIRParamCallback(String did, int result, int cbkID) {

	}

	@Override
	public void CallBack_SetMotiondetectParamCallback(String did, int result,
			int cbkID) {

	}

	@Override
	public void CallBack_SetAlarmModeParamCallback(String did, int result,
			int cbkID) {

	}

	@Override
	public void CallBack_SetRecordTypeParamCallback(String did, int result,
			int cbkID) {

	}

	@Override
	public void CallBack_SetVideoModeParamCallback(String did, int result,
			int cbkID) {

	}

	@Override
	public void CallBack_SetEnvironmentModeParamCallback(String did, int result,
			int cbkID) {

	}

	@Override
	public void CallBack_SetOSDItemParamCallback(String did, int result, int cbkID) {

	}

	/**
	 * On result 0 saves the new password with account "admin" to the database, then 500 ms later
	 * marks the shared DeviceInfo offline with connectionStatus 3 and stops its connection; any
	 * other result only shows a failure toast.
	 */
	@Override
	public void CallBack_SetNewPasswordParamCallback(String did,
			final int result, int cbkID) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressBar.hide();
				if (result == 0) {
					showToast(R.string.ChengGongXiuGaiMiMaQZXDL);
					mDeviceInfo.viewPassword = newPassword;

					new DatabaseManager(DeviceInfoSettingActivity2.this)
							.updateDeviceInfoByDBID(mDeviceInfo.DBID,
									mDeviceInfo.UID,
									mDeviceInfo.nickName,
									"",
									"",
									"admin",
									mDeviceInfo.viewPassword,
									mDeviceInfo.EventNotification,
									mDeviceInfo.channelIndex,
									mDeviceInfo.isPublic);

					handler.postDelayed(new Runnable() {
						@Override
						public void run() {

							String offine = getHelper().getString(R.string.LiXian);
							mDeviceInfo.Status = offine;

							mDeviceInfo.online = false;
							mDeviceInfo.offline = true;
							mDeviceInfo.lineing = false;
							mDeviceInfo.connectionStatus = 3;

							CPPPPChannelManagement.getInstance().StopPPPP(
									mDeviceInfo.UID);

						}
					}, 500);
				} else {
					showToast(R.string.XiuGaiMiMaShiBaiQZS);
				}

			}
		});
	}

	@Override
	public void CallBack_SetWifiParamCallback(String did, int result, int cbkID) {

	}

	@Override
	public void CallBack_SetFormatSDParamCallback(String did, int result,
			int cbkID) {

	}

	@Override
	public void CallBack_SetIRLedParamCallback(String did, int result, int cbkID) {

	}

	@Override
	public void CallBack_ProcessEventSensorReport(String did, byte[] recevieDatas,
			int reportType, int CamIndex, int status, int reportValue,
			int UTCTime, int MagicID, int ZoneId) {

	}

	@Override
	public void CallBack_SetSensorAddPreset(boolean success) {

	}

	@Override
	public void CallBack_DelSensorToPreset(boolean success) {

	}

	@Override
	public void CallBack_CameraCapabilityInfo(String camera_key, String model,
			String vendor, int int1, int int2, int int3, int int4, int int5,
			int int6, int int7, int int8, int int9, int int10, int int11,
			int int12, int int13, int int14, int int15, int int16, int int17,
			int int18, int int19, int int20, int int21, int int22, int int23,
			int int24, int int25, int int26, int int27) {

	}

	/**
	 * Acts only when MainCameraFragment reports this class as the running activity; data version
	 * 0x20 opens the in-place upgrade dialog, any other value opens CheckUpdateFilesActivity with
	 * the UpdateType and device keys.
	 */
	@Override
	public void CallBack_Get_Updatefileinfo(String devID,
			final UpdateType mUpdateType) {
		if(MainCameraFragment.getRunningActivityName(getClass().getSimpleName())){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressBar.hide();
					if (mUpdateType.hasNewVersion()) {
						LogHelper.v("main",
								"mDeviceInfo   有新版本:"
										+ mUpdateType.getIpcupgVer());
						if (mUpdateType.getDataver() == 0x20) {
							showUpdateDialo(mUpdateType);
						} else {
							Intent intent = new Intent(
									DeviceInfoSettingActivity2.this,
									CheckUpdateFilesActivity.class)
									.putExtra("mUpdateType", mUpdateType);

							Bundle b = new Bundle();
							b.putString("dev_uuid", mDeviceInfo.UUID);
							b.putString("dev_uid", mDeviceInfo.UID);
							intent.putExtras(b);

							// Request code 0; onActivityResult closes this page too when that
							// screen returns 123.
							startActivityForResult(intent, 0);
						}
					} else {
						dialog.dismiss();
						showToast(DeviceInfoSettingActivity2.this.getHelper()
								.getString(R.string.DangQianYiShiZuiXinBB));
					}

				}
			});
		}
	}

	/**
	 * Confirms the upgrade with the device nickname and offered version, and on OK sends the
	 * upgrade flags, arms the first status poll and opens the progress dialog.
	 */
	private void showUpdateDialo(final UpdateType mUpdateType) {
		dialog.dismiss();
		firmWareVersionName = mUpdateType.getIpcupgVer();
		final AlertDialog mAlertDialog = new AlertDialog.Builder(this,
				R.style.Theme_Transparent).create();
		LayoutInflater inflater = mAlertDialog.getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_update_netgate, null);
		mAlertDialog.setView(view);
		((TextView) view.findViewById(R.id.sys_show_tv))
				.setText(getText(R.string.QueRenDuiSheBei) + mDeviceInfo.nickName
						+ getText(R.string.JinXingGuJianShengJiXBBNRW) + firmWareVersionName);
		TextView cancelTv = (TextView) view.findViewById(R.id.name_change_cancel);
		TextView okTv = (TextView) view.findViewById(R.id.name_change_ok);
		okTv.setText(getString(R.string.QueDing));
		okTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 0x00 | 0x20 gives 0x20, the same value that picks this dialog in
				// CallBack_Get_Updatefileinfo.
				byte busyfw = (byte) 0x00;// 固件升级
				busyfw = (byte) (busyfw | 0x20);// fw nvr uprgade system

				// only the first byte of the upgrade selection carries flags
				byte[] updateFlags = new byte[8];
				updateFlags[0] = busyfw;

				if (busyfw == 0) {
					showToast(getText(R.string.QingXuanZeYaoShengJiDWJ).toString());
				} else {
					CPPPPChannelManagement
							.getInstance()
							.setUpdatefileinfo(
									mDeviceInfo.UID,
									updateFlags, 0);

					// The first poll (message 100) fires 30 000 ms after the request; checkHandler
					// then drives every later step.
					checkHandler.sendEmptyMessageDelayed(100, 30000);
					mAlertDialog.dismiss();
					showUpdateProgressDialog();
				}

			}
		});

		cancelTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
		mAlertDialog.show();
	}

	/**
	 * Message codes: 100 polls online state, 1001 stops the connection, 1002 restarts it, 101 and
	 * 102 report failure, 103 reports success, and 104 advances the fake progress bar.
	 */
	@SuppressLint("HandlerLeak")
	private Handler checkHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			LogHelper.v("main", "mDeviceInfo   升级新版本:" + msg.what
					+ "    checkCount =" + checkCount + "   mDeviceInfo.online="
					+ mDeviceInfo.online);
			if (msg.what == 1001) {
				CPPPPChannelManagement.getInstance().StopPPPP(mDeviceInfo.UID);
			}
			if (msg.what == 1002) {
				StartPPPP(mDeviceInfo.nickName, mDeviceInfo.UID,
						mDeviceInfo.viewAccount, mDeviceInfo.viewPassword);
			}
			// Online: stop polling and ask for the last update state, whose answer comes back as
			// 101 to 103. Offline: up to 50 times, stop at +100 ms, restart at +1 s and poll again
			// at +10 s; the 51st offline poll, about 530 s after the request, shows failure.
			if (msg.what == 100) {
				if (mDeviceInfo.online) {
					checkHandler.removeMessages(100);
					checkCount = 0;
					CPPPPChannelManagement.getInstance().getLastUpdateState(
							mDeviceInfo.UID, 0);
				} else {
					if (checkCount < 50) {
						checkCount++;
						checkHandler.sendEmptyMessageDelayed(1001, 100);
						checkHandler.sendEmptyMessageDelayed(1002, 1000);
						checkHandler.sendEmptyMessageDelayed(100, 10000);
					} else {
						// 升级失败
						checkHandler.removeMessages(100);
						checkHandler.removeMessages(104);
						showUpdatedResult(false);
						checkCount = 0;
					}
				}

			} else if (msg.what == 101) {
				checkHandler.removeMessages(104);
				showUpdatedResult(false);
			} else if (msg.what == 102) {
				showUpdatedResult(false);
				checkHandler.removeMessages(104);
			} else if (msg.what == 103) {
				// 125 equals the bar's max set in showUpdateProgressDialog, so the bar fills
				// completely.
				progressValue = 125;
				configure_pb.setProgress((int) progressValue);
				configure_tv.setText("100%");
				checkHandler.removeMessages(104);

				showUpdatedResult(true);
				CPPPPChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(
						mDeviceInfo.UID, 0);
			} else if (msg.what == 104) {
				// Adds 0, 1 or 2 every 2 s, about 1 per tick, so reaching 99 takes roughly 200 s;
				// from then on no tick is rescheduled and the bar waits for 101 to 103.
				int seed = new Random().nextInt(3);
				progressValue += seed;
				if (progressValue < 99) {
					configure_pb.setProgress((int) progressValue);
					configure_tv.setText(progressValue + "%");
					checkHandler.sendEmptyMessageDelayed(104, 2000);

				}

			}
		};
	};
	/**
	 * Float progress shared by messages 103 and 104; reset to 0 each time the progress dialog
	 * opens.
	 */
	private float progressValue = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 123 from CheckUpdateFilesActivity is passed up and this page closes as well.
		if (resultCode == 123) {
			setResult(123);
			finish();
		}
	}

	@Override
	public void getNvrDeviceInfoCallback(String did, String info1, String info2,
			String info3, String info4, String info5, String info6, byte[] data) {

	}


	@Override
	public void callBackIpcAllConfiguration(boolean success) {
		
	}

	@Override
	public void callBackGetNvrDiskInfo(NvrDiskInfo nvrDiskInfo) {
	}

	@Override
	public void callBack433Data(String did, byte[] recevieData, int dataType,
			int devtype, int isLearn, int ret, int index, int count, int total) {
	}

	@Override
	public void callBack_PushEventData(String did, byte[] recevieData,
			int srcCmd, int valtype, int offset, int format, int len, int total,
			int Albumid, int AlbumEvent) {
	}

	/**
	 * Reads the first three characters of did, so did needs at least three; the prefix check only
	 * changes logging, and the connection starts the same way for every prefix.
	 */
	public void StartPPPP(String name, String did, String usr, String pwd) {

		String temp = did.substring(0, 3);

		if (temp.equalsIgnoreCase("XTS") || temp.equalsIgnoreCase("XIP")
				|| temp.equalsIgnoreCase("UID")
				|| temp.equalsIgnoreCase("SID")
				|| temp.equalsIgnoreCase("AID")
				|| temp.equalsIgnoreCase("MGW")
				|| temp.equalsIgnoreCase("XDB")
				|| temp.equalsIgnoreCase("PCS")) {
			LogHelper.d("server", "server-\u01bd\u0328LNK");
		}

		LogHelper.d("test", "server:" + temp);

		// A password of 11 characters passes unchanged, one of 12 or more is cut to its first 11,
		// for example "abcdefghijkl" becomes "abcdefghijk".
		if (pwd.length() >= 12) {
			pwd = pwd.substring(0, 11);
		}

		CPPPPChannelManagement
				.getInstance()
				.StartPPPP(
						name,
						did,
						usr,
						pwd,
						"PFLXPHPGLKASSULNHUPELQPCEEHXEPEHIHLRIAAOLOARIBSQSTLPHZPAHYEJLUERPDLMLNLKEIHWEGHUHXIEEOEEEHELEK-$$");

	}

	/**
	 * Closes the progress dialog if one was opened, then shows a one-button dialog; failure swaps
	 * in a red title and the retry text in place of the success text with version name.
	 */
	private void showUpdatedResult(boolean isSuccess) {
		if (mUpdateProgressDialog != null) {
			mUpdateProgressDialog.dismiss();
		}
		String title = getString(R.string.ShengJiChengGong);
		String content = getString(R.string.SheBei) + " "
				+ mDeviceInfo.nickName + getString(R.string.ShengJiChengGongXinBanBNRW) + firmWareVersionName;

		final AlertDialog mAlertDialog = new AlertDialog.Builder(this,
				R.style.Theme_Transparent).create();
		LayoutInflater inflater = mAlertDialog.getLayoutInflater();
		View view = inflater
				.inflate(R.layout.dialog_addscenario_commit_, null);
		mAlertDialog.setView(view);
		TextView sys_title_tv = (TextView) view.findViewById(R.id.sys_title_tv);
		TextView sys_show_tv = (TextView) view.findViewById(R.id.sys_show_tv);
		if (!isSuccess) {
			title = getString(R.string.ShengJiShiBai);
			sys_title_tv.setTextColor(getResources().getColor(R.color.red));
			content = getString(R.string.SheBei) + mDeviceInfo.nickName +getString(R.string.ShengJiShiBaiQingShaoHZS) ;
		}

		sys_title_tv.setText(title);
		sys_show_tv.setText(content);
		sys_show_tv.setSingleLine(false);
		sys_show_tv.setGravity(Gravity.NO_GRAVITY);

		// Separator and cancel are hidden so OK is the only action.
		view.findViewById(R.id.separator).setVisibility(View.GONE);
		view.findViewById(R.id.name_change_cancel).setVisibility(View.GONE);
		TextView okTv = (TextView) view.findViewById(R.id.name_change_ok);
		okTv.setText(getString(R.string.QueDing));
		okTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();

			}
		});

		mAlertDialog.show();
	}

	/**
	 * Resets progress, sets max to 125 so that 99 fills under 80% of the bar, blocks outside-touch
	 * dismissal and starts the 104 ticks after 2 s.
	 */
	private void showUpdateProgressDialog() {
		progressValue = 0;
		mUpdateProgressDialog = new AlertDialog.Builder(this,
				R.style.Theme_Transparent).create();
		LayoutInflater inflater = mUpdateProgressDialog.getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_progress_value, null);
		mUpdateProgressDialog.setView(view);
		configure_pb = (ProgressBar) view.findViewById(R.id.configure_pb);
		configure_tv = (TextView) view.findViewById(R.id.configure_tv);
		configure_pb.setMax(125);

		configure_tv.setText("0%");

		mUpdateProgressDialog.setCanceledOnTouchOutside(false);
		mUpdateProgressDialog.show();
		checkHandler.sendEmptyMessageDelayed(104, 2000);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Drops every pending checkHandler code so delayed polls, reconnects and ticks don't run after
	 * the page is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		checkHandler.removeMessages(1001);
		checkHandler.removeMessages(1002);
		checkHandler.removeMessages(100);
		checkHandler.removeMessages(101);
		checkHandler.removeMessages(102);
		checkHandler.removeMessages(103);
		checkHandler.removeMessages(104);
	}

}
