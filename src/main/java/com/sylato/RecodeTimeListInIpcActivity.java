/*
 * Shows and edits an IP camera's weekly recording schedule as 48 half-hour slots per weekday,
 * backed by the 64-byte recordtime buffer in which bit d of each slot byte marks weekday d. On
 * start the device is looked up from the intent extras, this activity registers itself with the
 * channel manager as the system-parameter callback, and the schedule is requested. The reply
 * arrives in CallBack_GetRecordTimeWeekResult, which replaces the buffer and rebuilds the list for
 * the selected day. Day tabs only redraw from the buffer, while the all-on/all-off switch and
 * showChangeis_enable edit the selected day's bits and send the whole buffer back. nowday is the
 * shared cursor for every bit read and write, so showDayRecordState must set it before edits apply
 * to the intended day.
 */
package com.sylato;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.RecordTimeSettingItem;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.NvrDiskInfo;
import com.sylato.bean.UpdateType;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.LogHelper;
import com.sylato.util.UIFuntionUtil;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kankan.wheel.widget.adapter.RecordTimeAdapter;

/**
 * Of all the callbacks in the shared system-parameter interface, only the record-time result is
 * acted on, and it moves to the UI thread with runOnUiThread before touching any view.
 */
public class RecodeTimeListInIpcActivity extends BaseActivity implements
		View.OnClickListener, BridgeService.CallBack_GSetSystemParmCallbackResult {
	private ImageView rightIco;
	private ImageView right_image;
	
	private ImageView back;
	private TextView title;
	private List<RecordTimeSettingItem> RecordTimeSettingItemList;
	private ListView mListView;
	private ProgressBar mListprogressBar;
	/**
	 * Weekday index 0..6 whose bit is shown and edited; it starts at 0, which gives the mask 1 <<
	 * 0 = 0x01.
	 */
	private int nowday = 0;
	private TextView titlecamera_day0;
	private TextView titlecamera_day1;
	private TextView titlecamera_day2;
	private TextView titlecamera_day3;
	private TextView titlecamera_day4;
	private TextView titlecamera_day5;
	private TextView titlecamera_day6;
	// 4 header bytes, 48 half-hour slots (one bit per weekday), trailing data
	private byte[] recordtime = new byte[64];
	private ProgressDialog progressDialog;
	private DeviceInfo mDeviceInfo = null;
	final int ResultIndex = 24;
	final int dataheadlength = AVIOCTRLDEFs.SMsgAVIoctrlAlarmZoneInfoStruct
			.AlarmZoneInfoStructSize() + 20;
	RecordTimeAdapter adapter;
	/**
	 * Direction of the next switch press: true clears the selected day's bit in every slot, false
	 * sets it. It is one flag for all days and is not tracked per day.
	 */
	private boolean setAllenable = true;
	AVIOCTRLDEFs.SMsgAVIoctrlAlarmZoneInfoStruct AlarmBeanthis;
 
	/**
	 * Sent with every schedule request; overwritten from the mRecordType extra, and Bundle.getInt
	 * yields 0 when that extra is absent.
	 */
	int mRecordType = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every bit starts set, so before any reply all 48 slots read as enabled on all seven
		// days, since (0xff >> d) & 1 is 1 for d 0..6.
		Arrays.fill(recordtime, (byte) 0xff);
		setContentView(R.layout.timezone_view);
		initView();

		
	 
		RecordTimeSettingItemList = new ArrayList<RecordTimeSettingItem>();
		RecordTimeSettingItemList.clear();
		// The adapter keeps this list instance, so later code clears and refills it rather than
		// assigning a new list.
		adapter = new RecordTimeAdapter(this, null, RecordTimeSettingItemList);
		adapter.setIpcActivity(this);

		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		
		// Runs after the adapter exists, because the callback registered here rebuilds rows
		// through that adapter.
		getDataFromFather();
		
	}

	@Override
	protected void onResume() {
		Log.i("IOTCamera", " >>>>>>>>>>>>>onResume");
		RecordTimeSettingItemList.clear();
		adapter.notifyDataSetChanged();
	 
	 
		if (mDeviceInfo != null) {
			 
		}
		// onResume follows onCreate, so on first open both this immediate request and the 500 ms
		// delayed one from getDataFromFather are sent, and each reply rebuilds the list.
		if (mDeviceInfo != null)
			CPPPPIPCChannelManagement.getInstance().GetRecordTimeParam(mDeviceInfo.UID, mRecordType);
		showDialog();
		super.onResume();
	}

	public void showDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(this.getText(
				R.string.ZhengZaiShuaXinLieBiao).toString());
		progressDialog.setCanceledOnTouchOutside(false);// 点击其他地方不消失
		progressDialog.show();

	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText(this.getResources().getString(
				R.string.LuXiangShiJianSheZhi));
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		rightIco = (ImageView) findViewById(R.id.right_image2);
		rightIco.setImageResource(R.drawable.selector_refresh_img);
		rightIco.setVisibility(View.VISIBLE);
		
		
		
		right_image = (ImageView) findViewById(R.id.right_image);
		// isAnenda chooses which "on" drawable the switch uses; onClick repeats the same choice
		// when the switch turns back on.
		if (UIFuntionUtil.isAnenda()) {
            right_image.setImageResource(R.drawable.setting_switch_on2);
        } else {
        	right_image.setImageResource(R.drawable.setting_switch_on);
        }
		right_image.setVisibility(View.VISIBLE);
		
		findViewById(R.id.left_ll).setOnClickListener(this);
		rightIco.setOnClickListener(this);
		right_image.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.lstTimezoneList);
		titlecamera_day0 = (TextView) findViewById(R.id.camera_day0);
		titlecamera_day1 = (TextView) findViewById(R.id.camera_day1);
		titlecamera_day2 = (TextView) findViewById(R.id.camera_day2);
		titlecamera_day3 = (TextView) findViewById(R.id.camera_day3);
		titlecamera_day4 = (TextView) findViewById(R.id.camera_day4);
		titlecamera_day5 = (TextView) findViewById(R.id.camera_day5);
		titlecamera_day6 = (TextView) findViewById(R.id.camera_day6);

		titlecamera_day0.setOnClickListener(this);
		titlecamera_day1.setOnClickListener(this);
		titlecamera_day2.setOnClickListener(this);
		titlecamera_day3.setOnClickListener(this);
		titlecamera_day4.setOnClickListener(this);
		titlecamera_day5.setOnClickListener(this);
		titlecamera_day6.setOnClickListener(this);

		mListprogressBar = (ProgressBar) findViewById(R.id.ListprogressBar);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clearing mDeviceInfo before finishing also stops the delayed request from
		// getDataFromFather, because its runnable checks the field for null.
		case R.id.left_ll:
			mDeviceInfo = null;
			finish();
			break;
		// Refresh asks the device again and empties the rows until the reply rebuilds them.
		case R.id.right_image2:
			showDialog();
			if (mDeviceInfo != null)
			CPPPPIPCChannelManagement.getInstance().GetRecordTimeParam(
					mDeviceInfo.UID, mRecordType);

			RecordTimeSettingItemList.clear();
			adapter.notifyDataSetChanged();

			break;

		case R.id.right_image:
			if (recordtime == null)
				break;
			RecordTimeSettingItemList.clear();
			adapter.notifyDataSetChanged();

			// Only highlights the current day's tab; nowday itself does not change.
			setTextShow(nowday);
			if(!setAllenable){
				if (UIFuntionUtil.isAnenda()) {
		            right_image.setImageResource(R.drawable.setting_switch_on2);
		        } else {
					right_image.setImageResource(R.drawable.setting_switch_on);
		        }
				// Sets bit nowday in every slot: for nowday 2 the mask is 0x04, so a slot byte of
				// 0xFB becomes 0xFF.
				for (int i = 0; i < 48; i++) {
					recordtime[4 + i] = (byte) ((byte) (1 << nowday) | recordtime[4 + i]);
				}
			}else {
				right_image.setImageResource(R.drawable.setting_switch_off);
				// Clears only bit nowday: for nowday 2, ~0x04 is 0xFB, so 0xFF becomes 0xFB and
				// the other six days keep their bits.
				for (int i = 0; i < 48; i++) {
					recordtime[4 + i] = (byte) ((byte) (~(1 <<nowday)) & recordtime[4 + i]);;
				}
			}
			
			setAllenable = !setAllenable;
			// Rebuilds the 48 rows from the edited buffer the same way showDayRecordState does,
			// but without changing nowday.
			for (int i = 0; i < 48; i++) {
				RecordTimeSettingItem recordTimeSettingItem = new RecordTimeSettingItem();
				recordTimeSettingItem
						.setName(secToTime(30 * 60 * i)
								+ " ~ "
								+ secToTime(30 * 60 * (i + 1)));
				recordTimeSettingItem
				.setIs_enable(((recordtime[4 + i]&0xff) >>nowday&1) == 1);

			RecordTimeSettingItemList.add(recordTimeSettingItem);
			 
			}
			// Sends the full 64-byte buffer, including the header and trailing bytes, not just the
			// changed day.
			if (mDeviceInfo != null)
			CPPPPIPCChannelManagement.getInstance().SetRecordTimeParam(
					mDeviceInfo.UID, recordtime, 64);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();				 
			}
			adapter.notifyDataSetChanged();
			break;

		// Each day tab empties the list first, because showDayRecordState only appends 48 rows and
		// would otherwise double them.
		case R.id.camera_day0:
			RecordTimeSettingItemList.clear();
			adapter.notifyDataSetChanged();

			showDayRecordState(0);

			break;

		case R.id.camera_day1:
			RecordTimeSettingItemList.clear();
			adapter.notifyDataSetChanged();
			showDayRecordState(1);

			break;
		case R.id.camera_day2:
			RecordTimeSettingItemList.clear();
			adapter.notifyDataSetChanged();
			showDayRecordState(2);
			break;

		case R.id.camera_day3:
			RecordTimeSettingItemList.clear();
			adapter.notifyDataSetChanged();
			showDayRecordState(3);
			break;
		case R.id.camera_day4:
			RecordTimeSettingItemList.clear();
			adapter.notifyDataSetChanged();
			showDayRecordState(4);
			break;
		case R.id.camera_day5:
			RecordTimeSettingItemList.clear();
			adapter.notifyDataSetChanged();
			showDayRecordState(5);
			break;
		case R.id.camera_day6:
			RecordTimeSettingItemList.clear();
			adapter.notifyDataSetChanged();
			showDayRecordState(6);
			break;
		default:
			break;
		}
	}

 
	/**
	 * Empty: this screen does not use advanced camera info delivered through the shared interface.
	 */
	@Override
	public void CallBackCameraAdvanceInfo(String UID, String wifiname,
			String wifimac, int resolve, int zoom, int flipflag,
			int AntiFlicker, int framerate, int quality, int locationflag,
			int PTZSpeed, int PTZAutoCruise, int ChannelMode, int IRawakeflag,
			int IRsensitivity, int IRsystemtiming, int MirrorAndFlip,
			int DiscontRecord, int Discontdelaytime, int CarNumberenable,
			int Alarmphonetimes, int Alarmphoneinterval,
			int NetworkingInterfaceType, int OTAAutoupgradecycle,
			int Electricityrate, int LoopRecording, int reserved1,
			int reserved2, int reserved3, byte[] ElectricityPercent,
			String GPS, String Model, String HardwareVersion,
			String upgradeLog, String tcpsocketid, int InsectControl) {
		
	}

	@Override
	public void callBack433Data(String UID, byte[] recordSetBuffer,
			int nType433Return, int nLen, int GroupID, int DeviceID,
			int SetMode, int is_support_bet, int doorbell_support_bet) {

	}

	/**
	 * Left empty; showDel and showEdit below only store the given struct in AlarmBeanthis.
	 */
	public void showLiandong(final AVIOCTRLDEFs.SMsgAVIoctrlAlarmZoneInfoStruct sensorbean) {
		  

	}

	public void showDel(final AVIOCTRLDEFs.SMsgAVIoctrlAlarmZoneInfoStruct sensorbean) {
		AlarmBeanthis = sensorbean;
	}

	public void showEdit(final AVIOCTRLDEFs.SMsgAVIoctrlAlarmZoneInfoStruct sensorbean) {
		AlarmBeanthis = sensorbean;
	}
 

	/**
	 * Expects the launching intent to carry the dev_uuid and dev_uid extras; it reads them without
	 * a null check.
	 */
	private void getDataFromFather() {
		Bundle bundle = this.getIntent().getExtras();
		String uuid = bundle.getString("dev_uuid");
		String uid = bundle.getString("dev_uid");
		mRecordType = bundle.getInt("mRecordType");
	 
		// Both UUID and UID must match, ignoring case, and the first match wins. With no match
		// mDeviceInfo stays null, so no request is ever sent and the spinner is dismissed only by
		// a later list rebuild.
		for (DeviceInfo device : MainCameraFragment.DeviceList) {
			if (uuid.equalsIgnoreCase(device.UUID)
					&& uid.equalsIgnoreCase(device.UID)) {
				this.mDeviceInfo = device;
				break;
			}
		}
	 
		CPPPPIPCChannelManagement.getInstance()
				.setCallBack_GSetSystemParmCallbackResult(this);	 

		
		// The runnable checks mDeviceInfo again when it fires, so clearing that field on back or
		// destroy makes it do nothing.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (mDeviceInfo != null) 
					CPPPPIPCChannelManagement.getInstance().GetRecordTimeParam(mDeviceInfo.UID, mRecordType);				 
			}
		}, 500);
	}
 

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Drops this activity's handler reference before finishing; super.onKeyDown still runs
			// afterwards.
			handler = null;
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("IOTCamera", "public>>>>>>>>>>>>>onDestroy");
		// Clearing the device makes any still-pending delayed request skip its send.
		if (mDeviceInfo != null) {
			 
			mDeviceInfo = null;
		}

	}


	/**
	 * Carries the delayed first request posted in getDataFromFather.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			String requestDevice = msg.getData().getString("requestDevice");

			byte[] bt = msg.getData().getByteArray("data");
		 
			 
			super.handleMessage(msg);
		};
	};

	@Override
	public void CallBack_GetRecordTimeWeekResult(final String UID,
			final byte[] bt, int total_type) {
		// Moves to the UI thread because the dialog, the list and the adapter are touched below.
		RecodeTimeListInIpcActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				LogHelper.v("deviceinfo", "111bt.length =" + bt.length);
				// Replies of 41 bytes or fewer are only logged; the current buffer and rows stay
				// unchanged.
				if (bt.length <= 41) {
					LogHelper.v("deviceinfo", "bt.length =" + bt.length);
				} else {
					// The reply array itself becomes the buffer, so later edits write into it and
					// SetRecordTimeParam sends it.
					recordtime = bt;
					RecordTimeSettingItemList.clear();
					// Redraws the day that was already selected, so a refresh keeps the user's
					// tab.
					showDayRecordState(nowday);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Resets all seven tabs to a white background with black text, then highlights the chosen one.
	 */
	private void setTextShow(int pare) {
		for (int i = 0; i < 7; i++) {
			titlecamera_day0.setBackgroundColor(0xffffffff);
			titlecamera_day1.setBackgroundColor(0xffffffff);
			titlecamera_day2.setBackgroundColor(0xffffffff);
			titlecamera_day3.setBackgroundColor(0xffffffff);
			titlecamera_day4.setBackgroundColor(0xffffffff);
			titlecamera_day5.setBackgroundColor(0xffffffff);
			titlecamera_day6.setBackgroundColor(0xffffffff);

			titlecamera_day0.setTextColor(this.getResources().getColor(
					R.color.black));
			titlecamera_day1.setTextColor(this.getResources().getColor(
					R.color.black));
			titlecamera_day2.setTextColor(this.getResources().getColor(
					R.color.black));
			titlecamera_day3.setTextColor(this.getResources().getColor(
					R.color.black));
			titlecamera_day4.setTextColor(this.getResources().getColor(
					R.color.black));
			titlecamera_day5.setTextColor(this.getResources().getColor(
					R.color.black));
			titlecamera_day6.setTextColor(this.getResources().getColor(
					R.color.black));
		}
		// A pare outside 0..6 leaves every tab unhighlighted.
		switch (pare) {
		case 0:
			titlecamera_day0.setTextColor(this.getResources().getColor(
					R.color.white));
			titlecamera_day0.setBackgroundColor(this.getResources().getColor(
					R.color.blue_lightff));
			break;

		case 1:
			titlecamera_day1.setTextColor(this.getResources().getColor(
					R.color.white));
			titlecamera_day1.setBackgroundColor(this.getResources().getColor(
					R.color.blue_lightff));
			break;
		case 2:
			titlecamera_day2.setTextColor(this.getResources().getColor(
					R.color.white));
			titlecamera_day2.setBackgroundColor(this.getResources().getColor(
					R.color.blue_lightff));
			break;
		case 3:
			titlecamera_day3.setTextColor(this.getResources().getColor(
					R.color.white));
			titlecamera_day3.setBackgroundColor(this.getResources().getColor(
					R.color.blue_lightff));
			break;
		case 4:
			titlecamera_day4.setTextColor(this.getResources().getColor(
					R.color.white));
			titlecamera_day4.setBackgroundColor(this.getResources().getColor(
					R.color.blue_lightff));
			break;
		case 5:
			titlecamera_day5.setTextColor(this.getResources().getColor(
					R.color.white));
			titlecamera_day5.setBackgroundColor(this.getResources().getColor(
					R.color.blue_lightff));
			break;
		case 6:
			titlecamera_day6.setTextColor(this.getResources().getColor(
					R.color.white));
			titlecamera_day6.setBackgroundColor(this.getResources().getColor(
					R.color.blue_lightff));
			break;
		default:
			break;
		}
	}

	/**
	 * Sets nowday, highlights its tab and appends one row per slot, enabled when bit day of byte 4
	 * + i is set; for day 3, a byte of 0x08 gives (0x08 >> 3) & 1 = 1. Returns early, leaving
	 * nowday unchanged, if the buffer, adapter or list is missing.
	 */
	private void showDayRecordState(int day) {
		if ((recordtime == null) || (adapter == null)
				|| (RecordTimeSettingItemList == null)) {
			return;
		}
		nowday = day;
		setTextShow(nowday);

		// Slot i covers minutes 30*i to 30*(i+1), so row 47 is labelled 23:30 ~ 24:00.
		for (int i = 0; i < 48; i++) {
			RecordTimeSettingItem recordTimeSettingItem = new RecordTimeSettingItem();
			recordTimeSettingItem
					.setName(secToTime(30 * 60 * i)
							+ " ~ " + secToTime(30 * 60 * (i + 1)));
			recordTimeSettingItem
			.setIs_enable(((recordtime[4 + i]&0xff)>>day&1) == 1);

			RecordTimeSettingItemList.add(recordTimeSettingItem);

		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Formats seconds as HH:MM and drops the seconds: 84600 gives 1410 minutes, hour 23, minute
	 * 30, so 23:30, and 86400 gives 24:00. Zero or negative input returns 00:00 with a trailing
	 * space, and more than 99 hours returns 00:00:00.
	 */
	public static String secToTime(int times) {
		String result = "00:00 ";
		if (times <= 0) {
			return result;
		} else {
			int minute = times / 60;
			// Below one hour the hour field is fixed at 00, so 1800 seconds gives 00:30.
			if (minute < 60) {
				int second = times % 60;
				result = "00:" + unitFormat(minute);
			} else {
				int hour = minute / 60;
				if (hour > 99)
					return "00:00:00";
				minute = minute % 60;
				int second = times - hour * 3600 - minute * 60;
				result = unitFormat(hour) + ":" + unitFormat(minute);
			}
		}
		return result;
	}

	/**
	 * Pads 0 to 9 with one leading zero; negatives and values of two or more digits come back as
	 * plain decimal.
	 */
	public static String unitFormat(int i) {
		String retStr = null;
		if (i >= 0 && i < 10)
			retStr = "0" + Integer.toString(i);
		else
			retStr = "" + i;
		return retStr;
	}

	/**
	 * Sets or clears bit nowday of slot i and sends the whole buffer. The adapter is notified
	 * before the bit changes, and the rows are not rebuilt from the buffer here.
	 */
	public void showChangeis_enable(RecordTimeSettingItem item,int i,boolean is_set) {
		adapter.notifyDataSetChanged();
		// i must be in 0..47 so that 4 + i stays within the slot bytes.
		if(is_set)
		recordtime[4+i] = (byte) ((byte) (1 << nowday) | recordtime[4 + i]);
		else
			recordtime[4+i] = (byte) ((byte) (~(1 <<nowday)) & recordtime[4 + i]);;

			// Logs the little-endian ints at offset 48, which covers the last four slot bytes
			// (48..51), and at offset 52, which covers the first trailing bytes.
			LogHelper.v("deviceinfo","bt.52 =" + Packet.byteArrayToInt_Little(recordtime, 52)+"   bt.48 ="+Packet.byteArrayToInt_Little(recordtime, 48));
		if (mDeviceInfo != null)
		CPPPPIPCChannelManagement.getInstance().SetRecordTimeParam(
				mDeviceInfo.UID, recordtime, 64);
	}

 
	/**
	 * Like the other empty overrides below, required by the callback interface but not acted on by
	 * this screen.
	 */
	@Override
	public void getNvrDeviceInfoCallback(String UID, String Version,
			String UpdateInfo, String UpdateLogInfo, String Diskstatus,
			String Diskfreesize, String Disktotalsize, byte[] b) {
		
	}

	@Override
	public void callBackIpcAllConfiguration(boolean isSuccess) {
		
	}

	@Override
	public void callBack_PushEventData(String UID, byte[] b,
			int eventTotalnum, int eventType, int alertype, int DevMallId,
			int devProductId, int videoFlag, int snapFlag, int eventTime) {
		
	}

	@Override
	public void CallBack_ProcessEventSensorReport(String UID, byte[] data,
			int DevMallId, int devProductId, int videoFlag, int snapFlag,
			int eventType, int eventTotalnum, int eventTime) {
		
	}

	@Override
	public void CallBack_SetWifiParamCallback(String mDeviceUID,
			int WifiParamResult, int WifiNo) {		
	}

	@Override
	public void CallBack_DelSensorToPreset(boolean Result) {
	}

	@Override
	public void CallBack_SetSensorAddPreset(boolean Result) {
		
	}

	@Override
	public void CallBack_CameraCapabilityInfo(String uiddddd,
			String cSerial, String cMac, int nDeviceType, int nUpnpEnable,
			int nWiFiEnable, int nPreset, int nCruise, int nPTZ,
			int nContinuousLogCapability, int nMotionCapability,
			int nIoCapability, int nVersion, int nDev433Capability,
			int nTimeZoneCapability, int nSystemTimeCapability,
			int nSD_RecordCapability, int nDefenceCapability,
			int nAlert433Capability, int nSD_Present, int nRecordState,
			int nWifiSignal, int nEtherNetType, int nDDNSState,
			int nUpnpState, int nEvent, int nReserved, int nAcIOSupport,
			int nNewVersionCapability, int nNPCalculate) {
		
	}

	@Override
	public void CallBack_SetFormatSDParamCallback(String dev_uid, int Result_Flag,
			int Type) {
		
	}
	@Override
	public void CallBack_Get_Updatefileinfo(String uiddddd,
			UpdateType updateType) {

	}


	@Override
	public void callBackGetNvrDiskInfo(NvrDiskInfo nvrDiskInfo) {
		
	}

	@Override
	public void CallBackGetWIFIList(String mDeviceUID, byte[] result,
			int wifilistnum) {
	}

	@Override
	public void CallBack_SetSpeakParamCallback(String uid, int np,
			int nvalue) {
		
	}

	@Override
	public void CallBack_SetMICParamCallback(String uid, int np, int nvalue) {
		
	}

	@Override
	public void CallBack_SetTimeZoneParamCallback(String uid, int np,
			int nvalue) {
		
	}

	@Override
	public void CallBack_SetIRParamCallback(String uid, int np, int nvalue) {
		
	}

	@Override
	public void CallBack_SetIRLedParamCallback(String uid, int np, int nvalue) {
		
	}

	@Override
	public void CallBack_SetPIRParamCallback(String uid, int np, int nvalue) {
		
	}

	@Override
	public void CallBack_SetMotiondetectParamCallback(String uid, int np,
			int nvalue) {
		
	}

	@Override
	public void CallBack_SetAlarmModeParamCallback(String uid, int np,
			int nvalue) {
		
	}

	@Override
	public void CallBack_SetRecordTypeParamCallback(String uid, int np,
			int nvalue) {
		
	}

	@Override
	public void CallBack_SetVideoModeParamCallback(String uid, int np,
			int nvalue) {
		
	}

	@Override
	public void CallBack_SetEnvironmentModeParamCallback(String uid, int np,
			int nvalue) {
		
	}

	@Override
	public void CallBack_SetOSDItemParamCallback(String uid, int np, int nvalue) {
		
	}

	@Override
	public void CallBack_SetNewPasswordParamCallback(String uid, int np,
			int nvalue) {
		
	}

	/**
	 * Wi-Fi state is not shown on this screen, so this callback does nothing.
	 */
	@Override
	public void getWifiState(String uid, int nState, int nRemoved) {
		
	}
}
