/*
 * Lets the user name a new alarm area on a device found by its UUID and UID, tick the sensors to
 * include, and send both to the device through CPPPPIPCChannelManagement.Write433Data. On start
 * the activity registers itself as the channel's callback and, half a second later, requests the
 * sensor list with command 0x2102. Replies arrive on callBack433Data and the two event callbacks,
 * which pack them into a Bundle and post them to a Handler that switches on message type and
 * EventType. Sensor records are appended to sensorList and shown through SensorListAdapter, whose
 * row taps come back through showEdit to fill sensorlistadded. Confirming sends the area name with
 * 0x2106; only when an end-flagged 8455 message with EventType 6 arrives does the handler send one
 * 0x2108 write per ticked sensor and then close the activity.
 */
package com.sylato;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT;
import com.tutk.IOTC.AVIOCTRLDEFs.sDefenceAreaInfoType;
import com.tutk.IOTC.AVIOCTRLDEFs.sSensorInfoType;
import com.tutk.IOTC.AVIOCTRLDEFs.tSENSOR_ALARM_AREA_EDIT_INFO_STRUCT;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.BridgeService.CallBack_GSetSystemParmCallbackResult;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.NvrDiskInfo;
import com.sylato.bean.UpdateType;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.LogHelper;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapter.SensorListAdapter;
import kankan.wheel.widget.adapter.SensorDataListAdapter;

public class AddAlarmAreaIpcActivity extends BaseActivity implements
		OnClickListener, CallBack_GSetSystemParmCallbackResult {
	private static String TAG = "AddAlarmAreaIpcActivity";
	private ImageView back, alarm_enable_iv;
	private TextView title, right_tv;
	private EditText camera_areaname_et;
	/**
	 * Sensor records decoded from the device's replies; SensorListAdapter holds this same list, so
	 * additions show only after notifyDataSetChanged.
	 */
	private List<sSensorInfoType> sensorList;
	private List<sSensorInfoType> AlarmsensorList;
	private ListView list;
	SensorListAdapter adapter;
	SensorDataListAdapter alarmadapter;
	/**
	 * Unsigned indices of the ticked sensors; each index appears at most once because showEdit
	 * toggles membership.
	 */
	private List<Integer> sensorlistadded;
	/**
	 * Set by getDataFromFather; stays null if no entry in MainCameraFragment.DeviceList matches
	 * the intent extras.
	 */
	private DeviceInfo mDevice = null;
	sDefenceAreaInfoType AlarmBean = new sDefenceAreaInfoType();
	/**
	 * Enable switch state, 0 or 1, flipped by taps on alarm_enable_iv.
	 */
	int AlarmEnable = 0;
	final int ResultIndex = 0x18;
	public AddAlarmAreaIpcActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_alarmarea);
		initView();
	}

	/**
	 * Order matters: the lists exist before the adapter reads them, and the callback is registered
	 * and the device resolved before the delayed request is written.
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.ChuangJianFangQu));
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		right_tv = (TextView) findViewById(R.id.right2_tv);
		right_tv.setVisibility(View.VISIBLE);
		right_tv.setText( getResources().getString(R.string.QueDing));
		if (UIFuntionUtil.useKannSky()) {
			right_tv.setTextColor(getResources().getColor(R.color.white));
		}
		
		right_tv.setOnClickListener(this);
		findViewById(R.id.left_ll).setOnClickListener(this);
		camera_areaname_et = (EditText) findViewById(R.id.camera_areaname_et);
		alarm_enable_iv = (ImageView) findViewById(R.id.alarm_enable_iv);
		alarm_enable_iv.setOnClickListener(this);
		sensorlistadded = new ArrayList<Integer>();
		sensorlistadded.clear();
		sensorList = new ArrayList<sSensorInfoType>();
		sensorList.clear();
		AlarmsensorList = new ArrayList<sSensorInfoType>();
		AlarmsensorList.clear();
		list = (ListView) findViewById(R.id.list);
		// The adapter keeps this sensorList instance, so the handler must append to it in place
		// rather than replace it.
		adapter = new SensorListAdapter(this, this, sensorList);
		list.setAdapter(adapter);
		CPPPPIPCChannelManagement.getInstance()
				.setCallBack_GSetSystemParmCallbackResult(this);
		getDataFromFather();
		setTitle(R.string.ChuanGanQiGuanLi);
		showDialog();
		// the sensors that can be put in the new area
		handler.postDelayed(new Runnable() {
			public void run() {
				// Asks for the sensor list with edit command 3 and length 16; skipped when no
				// device was resolved. Records that arrive later as type 8451 with EventType 3 are
				// decoded by the handler.
				if (mDevice != null)
					CPPPPIPCChannelManagement.getInstance().Write433Data(mDevice.UID, 0x2102,
							SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(3, 0, 0, 0, "".getBytes()), 16);
			}
		}, 500);
	}

	/** SensorListAdapter: a sensor row was tapped (ticked or unticked) */
	@Override
	public void showEdit(sSensorInfoType sensor) {
		// Masking with 0xff reads the byte as 0 to 255, so a byte of -1 becomes 255. Boxing to
		// Integer matters: remove(Object) deletes that value, while remove(int) would delete by
		// list position.
		Integer index = Integer.valueOf(sensor.getbSensorIndex() & 0xff);
		// remove returns false when the index was not ticked, so a first tap adds it and a second
		// tap removes it.
		if (!sensorlistadded.remove(index)) {
			sensorlistadded.add(index);
		}
	}
	private ProgressDialog progressDialog;

	/**
	 * Builds the spinner that the handler and errortip close; touching outside it does not cancel
	 * it.
	 */
	public void showDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getText(R.string.ZhengZaiShuaXinLieBiao)
				.toString());
		progressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Expects extras holding dev_uuid and dev_uid; both must match a DeviceInfo, ignoring case,
	 * and the first match wins.
	 */
	private void getDataFromFather() {
		Bundle b = getIntent().getExtras();
		String uuid = b.getString("dev_uuid");
		String uid = b.getString("dev_uid");

		for (DeviceInfo deviceInfo : MainCameraFragment.DeviceList) {
			if (uuid.equalsIgnoreCase(deviceInfo.UUID)
					&& uid.equalsIgnoreCase(deviceInfo.UID)) {
				mDevice = deviceInfo;
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ll:
			this.finish();
			break;
		case R.id.right2_tv:
			String name = camera_areaname_et.getText().toString().trim();

			// The name is trimmed first, so a name of only spaces counts as empty.
			if (name.length() <= 0) {
				Toast.makeText(this,
						getText(R.string.QingShuRuFangQuMingC).toString(),
						Toast.LENGTH_SHORT).show();
			} else if (name != null && name.getBytes().length >= 32) {
				// The limit is on encoded bytes, not characters: the length must be below 32, so
				// at most 31 bytes pass, and eleven three-byte UTF-8 characters (33 bytes) are
				// rejected.
				ToastUtils.showShort(this,
						this.getString(R.string.QingShuRuXiaoYu32GZJ));
			} else {
				LogHelper.v("PushData", "PushData 已经对过");
				// The area record is built with index 0; the index used to attach sensors is the
				// one that comes back with the 8455 message.
				sDefenceAreaInfoType mDefenceAreaInfo = sDefenceAreaInfoType
						.parsesDefenceAreaInfoType((short)0,name.getBytes());
				// Command 0x2106 with edit command 6 and a 36-byte payload; the length 52 is that
				// 36 plus 16, the same size-plus-16 pattern as the 0x2108 writes.
				CPPPPIPCChannelManagement
						.getInstance()
						.Write433Data(
								mDevice.UID,
								0x2106,
								SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT
										.parseContent(
												6,
												36,
												0,
												1,
												mDefenceAreaInfo),
								52);

				// Shown right after Write433Data returns, without waiting for any reply.
				Toast.makeText(this, getText(R.string.ChuangJianFangQu)
						.toString(), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.alarm_enable_iv:

			if (AlarmEnable == 1) {
				alarm_enable_iv.setImageResource(R.drawable.setting_switch_off);
				AlarmEnable = 0;
			} else {
				alarm_enable_iv.setImageResource(R.drawable.setting_switch_on);
				AlarmEnable = 1;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Created on the main thread with the no-argument constructor, so handleMessage runs on the UI
	 * thread and may touch views, the dialog and the lists.
	 */
	private Handler handler = new Handler() {
		// Private to this handler; starts at 0 and is cleared after an end-flagged EventType 2
		// message in the 8451 branch.
		private int isEditSensor;

		public void handleMessage(Message msg) {

			Bundle b = msg.getData();
			// This local name shadows the activity's mDevice field, which is why the 0x2108 writes
			// reach the field through AddAlarmAreaIpcActivity.this.
			String mDevice = b.getString("requestDevice");
			int EventType = b.getInt("Eventtype");
			// Holds the DifferenceIndex argument that callBack433Data stored under this key.
			int SaveIndex = b.getInt("SaveIndex");
			int Allcounts = b.getInt("Allcounts");
			byte[] data = b.getByteArray("data");
			// Bundles from the two event callbacks carry no EndFlag or Allcounts, so both read as
			// 0 for them.
			int EndFlag = b.getInt("EndFlag");
			// Every branch needs data, so messages without it are dropped here.
			if (data == null) {
				LogHelper.v("R",
						"--▉▉▉███████▉▉▉███████SensorListActivity get data var4 is null");
				return;
			}
			switch (msg.what) {
			case 8451:
				LogHelper.e("R", "SensorListActivity get cmd operation  EditCmd="
						+ EventType + "   SaveIndex = \t" + SaveIndex
						+ "   Endflag" + EndFlag );
				switch (EventType) {
				case 3:
		
					// EndFlag 1 ends the transfer; each earlier message carries a batch of records
					// that accumulates in sensorList.
					if (EndFlag == 1) {
						if (progressDialog.isShowing())
							progressDialog.cancel();
						adapter.notifyDataSetChanged();

					} else {
						// each sensor record is 40 bytes
						int recordCount = Math.min(Allcounts, data.length / 40);
						// The count is capped by the bytes received: with Allcounts 3 and 100
						// bytes of data, 100 / 40 = 2 records are read and the last 20 bytes are
						// ignored.
						for (int i = 0; i < recordCount; ++i) {
							byte[] listdata = new byte[40];
							System.arraycopy(data, i * listdata.length, listdata, 0,
									listdata.length);
							sSensorInfoType nsensorGET_ALL = new sSensorInfoType(
									listdata);
							LogHelper.v("", "nsensorGET_ALL index "
									+ nsensorGET_ALL.getbSensorIndex());
							sensorList.add(nsensorGET_ALL);
						}
						adapter.notifyDataSetChanged();
					}
					break;
				case 2:
			
					// isEditSensor picks the toast: 2 with a non-empty list shows the edit
					// message, 1 shows the add message, then the flag is cleared.
					if (EndFlag == 1) {
						if (sensorList != null && sensorList.size() > 0) {
							if (isEditSensor == 2) {
								ToastUtils
										.showShort(
												AddAlarmAreaIpcActivity.this,
												R.string.XiuGaiChengGong);
								adapter.notifyDataSetChanged();
							}
						}
						if (isEditSensor == 1)
							ToastUtils
									.showShort(AddAlarmAreaIpcActivity.this,
											R.string.TianJiaChengGong);
						isEditSensor = 0;
					}
				
					break;
				case 1:
		
					if (EndFlag == 1) {
						if (progressDialog.isShowing())
							progressDialog.cancel();
						ToastUtils.showShort(AddAlarmAreaIpcActivity.this,
								R.string.ShanChuChengGong);
					}
					break;
				case 4:
		
					if (EndFlag == 1) {
						if (progressDialog.isShowing())
							progressDialog.cancel();
					}
					break;
				}
				break;
			case 8455:
				switch (EventType) {
				case 6:
			
					// The sensor writes go out only after this end-flagged message, each naming
					// the area by the SaveIndex it carried.
					if (EndFlag == 1) {
						if (progressDialog.isShowing())
							progressDialog.cancel();
						// the ticked sensors go into the new area
						for (Integer sensorIndex : sensorlistadded) {
							// One write per ticked sensor, with a payload of thissize bytes and
							// total length thissize + 16; nothing is sent when no sensor was
							// ticked.
							CPPPPIPCChannelManagement.getInstance().Write433Data(AddAlarmAreaIpcActivity.this.mDevice.UID, 0x2108,
									SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(6,
											tSENSOR_ALARM_AREA_EDIT_INFO_STRUCT.thissize, 0, 1,
											tSENSOR_ALARM_AREA_EDIT_INFO_STRUCT.parsesDefenceAreaList(SaveIndex, sensorIndex)),
									tSENSOR_ALARM_AREA_EDIT_INFO_STRUCT.thissize + 16);
						}
						adapter.notifyDataSetChanged();
						// The activity closes right after sending the writes, so no replies to
						// them are handled here.
						finish();
					}
					break;
				case 2:
			
					if (EndFlag == 1) {
						if (progressDialog.isShowing())
							progressDialog.cancel();
						adapter.notifyDataSetChanged();
					}
					break;
				case 3:
					if (EndFlag == 1) {
						if (progressDialog.isShowing())
							progressDialog.cancel();

					}
					break;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void callBack433Data(String Device, byte[] data, int type,
			int EditCmd, int Allcounts, int DifferenceIndex, int EndFlag,
			int SaveIndex,int Result) {
		// Forwarded only when getRunningActivityName returns true for this class's simple name;
		// otherwise the reply is dropped.
		if (MainCameraFragment.getRunningActivityName(this.getClass()
				.getSimpleName())) {
			if (Device == null)
				return;
			LogHelper.d("ddd", "xiao callBack433Data  this.handler.sendMessage cmdtype="
					+ type);
			// A negative Result bypasses the handler: errortip runs on the UI thread, closes the
			// dialog and shows the failure toast.
			if(Result<0){
				this.runOnUiThread(errortip);
			}else{
			Bundle b = new Bundle();
			b.putByteArray("data", data);
			b.putInt("Eventtype", EditCmd);
			// The DifferenceIndex argument goes under the SaveIndex key; the handler uses it as
			// the area index for the 0x2108 writes.
			b.putInt("SaveIndex", DifferenceIndex);
			b.putInt("Allcounts", Allcounts);
			b.putInt("EndFlag", EndFlag);
			Message msg = new Message();
			// The channel type becomes msg.what and selects the 8451 or 8455 branch; sendMessage
			// moves the work onto the UI-thread handler.
			msg.what = type;
			msg.setData(b);
			this.handler.sendMessage(msg);
			}
		}
	}
	/**
	 * Shared failure path for all three callbacks; it touches the dialog and shows a toast, so it
	 * must run on the UI thread.
	 */
	Runnable errortip = new Runnable() {
		public void run() {
			progressDialog.dismiss();
			showToast(R.string.XiuGaiShiBai);
		}
	};
	@Override
	public void CallBack_ProcessEventSensorReport(String mDevice, byte[] data,
			int type, int EditCmd, int t_of_day_sec, int non_first,
			int isSetPwdOK, int Result,int alarmChannel) {
		LogHelper.d("ddd",
				"xiao CallBack_ProcessEventSensorReport  this.handler.sendMessage cmdtype="
						+ type);
		// Same failure path as callBack433Data.
		if(Result<0){
			this.runOnUiThread(errortip);
		}else{
		Bundle b = new Bundle();
		// data must be non-null and at least 17 bytes long, or this read throws before any message
		// is posted.
		b.putInt("alarm_mode", data[16]);
		b.putByteArray("data", data);
		b.putString("requestDevice", mDevice);
		b.putInt("cmdtype", type);
		b.putInt("Eventtype", EditCmd);
		b.putInt("t_of_day_sec", t_of_day_sec);
		b.putInt("alarmChannel", alarmChannel);
		Message msg = new Message();
		msg.what = type;
		msg.setData(b);
		this.handler.sendMessage(msg);
		}
	}

	@Override
	public void callBack_PushEventData(String mDevice, byte[] data,
			final int type, int EditCmd, int t_of_day_sec, int non_first,
			int isSetPwdOK, int extra, int Result,int alarmChannel) {
		LogHelper.d("ddd", "xiao callBack_PushEventData  this.handler.sendMessage(cmdtype="
				+ type);
	
		if(Result<0){
			this.runOnUiThread(errortip);
		}else{
		Bundle b = new Bundle();
		// Same 17-byte minimum as the sensor-report callback.
		b.putInt("alarm_mode", data[16]);
		b.putString("requestDevice", mDevice);
		b.putByteArray("data", data);
		b.putInt("cmdtype", type);
		b.putInt("Eventtype", EditCmd);
		b.putInt("t_of_day_sec", t_of_day_sec);
		b.putInt("alarmChannel", alarmChannel);
		Message msg = new Message();
		msg.what = type;
		msg.setData(b);
		if (this.handler != null)
			this.handler.sendMessage(msg);
		}
	}

	/**
	 * This and the remaining CallBack_GSetSystemParmCallbackResult methods have empty bodies:
	 * settings results, device info and capability reports are ignored by this screen.
	 */
	@Override
	public void callBackGetNvrDiskInfo(NvrDiskInfo diskInfo) {

	}

	@Override
	public void CallBackGetWIFIList(String uid, byte[] bufData, int dataCount) {

	}

	@Override
	public void CallBack_GetRecordTimeWeekResult(String uid, byte[] bufData,
			int dataCount) {

	}

	@Override
	public void CallBack_SetMICParamCallback(String uid, int mode, int result) {

	}

	@Override
	public void CallBack_SetSpeakParamCallback(String uid, int mode, int result) {

	}

	@Override
	public void CallBack_SetTimeZoneParamCallback(String uid, int mode,
			int result) {

	}

	@Override
	public void CallBack_SetIRParamCallback(String uid, int mode, int result) {

	}

	@Override
	public void CallBack_SetIRLedParamCallback(String uid, int mode, int result) {

	}

	@Override
	public void CallBack_SetPIRParamCallback(String uid, int mode, int result) {

	}

	@Override
	public void CallBack_SetMotiondetectParamCallback(String uid, int mode,
			int result) {

	}

	@Override
	public void CallBack_SetAlarmModeParamCallback(String uid, int mode,
			int result) {

	}

	@Override
	public void CallBack_SetRecordTypeParamCallback(String uid, int mode,
			int result) {

	}

	@Override
	public void CallBack_SetVideoModeParamCallback(String uid, int mode,
			int result) {

	}

	@Override
	public void CallBack_SetEnvironmentModeParamCallback(String uid, int mode,
			int result) {

	}

	@Override
	public void CallBack_SetOSDItemParamCallback(String uid, int mode,
			int result) {

	}

	@Override
	public void CallBack_SetNewPasswordParamCallback(String uid, int mode,
			int result) {

	}

	@Override
	public void CallBack_SetWifiParamCallback(String uid, int mode, int result) {

	}

	@Override
	public void CallBack_SetFormatSDParamCallback(String uid, int mode,
			int result) {

	}

	@Override
	public void CallBack_SetSensorAddPreset(boolean isSetOK) {

	}

	@Override
	public void CallBack_DelSensorToPreset(boolean isSetOK) {

	}

	@Override
	public void CallBack_CameraCapabilityInfo(String uid, String product,
			String model, int isSupport5G7620,
			int face_detection,int cur_video_resolution, int support_frame_rate,
			int support_pan, int support_tilt, int support_eptz, int support_pt,
			int support_audio, int support_capture, int support_record,
			int support_event, int Reboot, int support_ircut,
			int support_sdcard, int support_snapshot_list,
			int support_multi_snapshot, int support_multi_user,int support_watermask,int support_network_quality, int support_multi_language,int eight_push,
			int pir, int fourG, int support_fish_eye_mode,int support_h264,
			int extra) {

	}

	@Override
	public void CallBackCameraAdvanceInfo(String uid, String wireless,
			String wired, int input_port, int output_port, int support_alarm433,
			int support_alarm_wifi_set, int support_alarmaudio, int defcount,
			int NVT_system_cmd_ledonoff, int support_smart_link,
			int support_parameter_filt, int support_parameter_snap,
			int support_onvif_msg, int support_email_test, int support_motor,
			int support_wifisignal, int support_alarm_motor,
			int support_motor_v2, int support_lowTemperature,
			int support_motor_flip, int support_motor_calibration,
			int support_page_turn, int update_without_v2, int support_password_v2,
			int single_read_password, int anti_flicker, int camera_td,int extra,byte[] ota_result,
			String hardware, String isDvr, String SerialNo, String Company,
			String Customer,int nScreen) {

	}

	@Override
	public void CallBack_Get_Updatefileinfo(String mDevice, UpdateType type) {

	}

	@Override
	public void getWifiState(String deviceName, int type, int noticeInt) {

	}

	@Override
	public void getNvrDeviceInfoCallback(String deviceName, String name,
			String nvr_id, String brand, String type,
			String model, String size, byte[] bytes) {

	}

	@Override
	public void callBackIpcAllConfiguration(boolean syncFinish) {

	}

}
