/*
 * Lets the user view and edit a device's weekly recording schedule. The schedule is a byte array
 * in which each of 48 half-hour slots is one byte, starting at offset 4, and bit n of that byte
 * marks day n (0 to 6). getDataFromFather finds the target device from the intent extras and
 * MainCameraFragment.DeviceList, registers this activity for schedule replies and requests the
 * schedule; onResume and the refresh icon request it again. CallBack_GetRecordTimeWeekResult keeps
 * the returned array in recordtime, and showDayRecordState turns the selected day's bits into 48
 * list rows. The switch icon and showChangeis_enable edit bits in that array and send the whole
 * array back with SetRecordTimeParam.
 */
package com.sylato;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlAlarmZoneInfoStruct;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.RecordTimeSettingItem;
import com.sylato.BridgeService.CallBack_GSetSystemParmCallbackResult;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.NvrDiskInfo;
import com.sylato.bean.UpdateType;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.LogHelper;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapter.RecordTimeAdapter;

public class RecodeTimeListActivity extends BaseActivity implements OnClickListener, CallBack_GSetSystemParmCallbackResult {
	private ImageView back;
	private TextView title;
	/**
	 * Day currently shown, 0 to 6. It is also the bit position read and written in every slot
	 * byte, so it must stay in that range.
	 */
	private int nowday = 0;
	private TextView titlecamera_day0,titlecamera_day1,titlecamera_day2,titlecamera_day3,titlecamera_day4,titlecamera_day5,titlecamera_day6;
	private ImageView right_image,rightIco;
    private ProgressBar mListprogressBar;
	private DeviceInfo mDeviceInfo=null;
	private ListView mListView;
	/**
	 * Rows behind the adapter. They are always cleared before a refill, because showDayRecordState
	 * only appends its 48 rows.
	 */
	private List<RecordTimeSettingItem> RecordTimeSettingItemList;
	SMsgAVIoctrlAlarmZoneInfoStruct AlarmBeanthis ;
	private ProgressDialog progressDialog;
    final int ResultIndex=24;
    final int dataheadlength = 20+SMsgAVIoctrlAlarmZoneInfoStruct.AlarmZoneInfoStructSize();
    RecordTimeAdapter adapter ;
    /**
     * Direction of the next switch-icon press, shared by all days: true means the press clears the
     * shown day's bit in every slot, false means it sets it.
     */
    private boolean setAllenable=true;//赋值ALL
    /**
     * Last schedule array received from the device, held by reference, so edits change it in place
     * and the same array is sent back. It is null until the first reply, and while it is null the
     * switch icon and day tabs do nothing.
     */
    private byte recordtime[];
    /**
     * NVR channel from the extras, -1 when absent; passed unchanged to every get and set request.
     */
    int mNvrChannel;
	/**
	 * Replaced in getDataFromFather by the mRecordType extra, which reads as 0 when missing.
	 */
	int mRecordType = 1;
	private int nvrConversionChannel;//转换后的nvr通道
	
    /**
     * Posts the delayed first schedule request from getDataFromFather.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) { 
            Bundle data = msg.getData();
	        String strUID = data.getString("requestDevice");
	        byte[] result = data.getByteArray("data");
            super.handleMessage(msg); 
        }
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timezone_view);
		initView();
		RecordTimeSettingItemList=new ArrayList<RecordTimeSettingItem>();
		RecordTimeSettingItemList.clear();
		adapter=new RecordTimeAdapter(this,RecodeTimeListActivity.this,RecordTimeSettingItemList);
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		getDataFromFather();
	}

	@Override
	protected void onResume() {
		Log.i("IOTCamera", " >>>>>>>>>>>>>onResume");
		RecordTimeSettingItemList.clear();
		adapter.notifyDataSetChanged();
		if(mDeviceInfo!=null){
			CPPPPChannelManagement.getInstance().GetRecordTimeParam(mDeviceInfo.UID,mRecordType,mNvrChannel);//获取摄像机当前状态
		}
		showDialog();
		super.onResume();
	}
	
	/**
	 * Creates a new spinner dialog on each call and stores it in progressDialog. It stays until a
	 * reply or a list rebuild dismisses it, and touches outside it do not close it.
	 */
	public void showDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getText(R.string.ZhengZaiShuaXinLieBiao).toString());
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText(this.getResources().getString(R.string.LuXiangShiJianSheZhi));
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		rightIco = (ImageView) findViewById(R.id.right_image2);
		rightIco.setImageResource(R.drawable.selector_refresh_img);
		rightIco.setVisibility(View.VISIBLE);
		right_image = (ImageView) findViewById(R.id.right_image);
		right_image.setImageResource(R.drawable.setting_switch_on);
		right_image.setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(this);
		rightIco.setOnClickListener(this);
		right_image.setOnClickListener(this);
		mListView = (ListView)findViewById(R.id.lstTimezoneList);
		titlecamera_day0 =(TextView)findViewById(R.id.camera_day0);
		titlecamera_day1 =(TextView)findViewById(R.id.camera_day1);
		titlecamera_day2 =(TextView)findViewById(R.id.camera_day2);
		titlecamera_day3 =(TextView)findViewById(R.id.camera_day3);
		titlecamera_day4 =(TextView)findViewById(R.id.camera_day4);
		titlecamera_day5 =(TextView)findViewById(R.id.camera_day5);
		titlecamera_day6 =(TextView)findViewById(R.id.camera_day6);
		titlecamera_day0.setOnClickListener(this);
		titlecamera_day1.setOnClickListener(this);
		titlecamera_day2.setOnClickListener(this);
		titlecamera_day3.setOnClickListener(this);
		titlecamera_day4.setOnClickListener(this);
		titlecamera_day5.setOnClickListener(this);
		titlecamera_day6.setOnClickListener(this);
		mListprogressBar =(ProgressBar)findViewById(R.id.ListprogressBar);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ll:
			mDeviceInfo=null;
			finish();
			break;
		// Refresh does nothing until a device has been resolved; otherwise it shows the spinner,
		// requests the schedule and empties the list until the reply arrives.
		case R.id.right_image2:
			if(mDeviceInfo==null)
				break;
			showDialog();
			CPPPPChannelManagement.getInstance().GetRecordTimeParam(mDeviceInfo.UID,mRecordType,mNvrChannel);//获取摄像机当前状态
			RecordTimeSettingItemList.clear();
			adapter.notifyDataSetChanged();
			break;
		case R.id.right_image:
			// Switch icon: toggles the shown day in all 48 slots at once, and does nothing before
			// a schedule has arrived.
			if(recordtime==null)
				break;
			RecordTimeSettingItemList.clear();
			adapter.notifyDataSetChanged();
 			setTextShow(nowday);
 			// With setAllenable false the day's bit is set in every slot, e.g. nowday 2 gives mask
 			// 0x04 and slot byte 0x01 becomes 0x05. With it true the bit is cleared with mask
 			// 0xFB, turning 0x05 back into 0x01.
 			if(!setAllenable){
 				right_image.setImageResource(R.drawable.setting_switch_on);
 				for(int index =0 ;index<48;index++){
 					recordtime[index+4] =(byte) (recordtime[index+4]|(byte)((1<<nowday)&0xFF));
 				}
 			}else{
 				right_image.setImageResource(R.drawable.setting_switch_off);
 				for(int index =0 ;index<48;index++){
 					recordtime[index+4] =(byte) (recordtime[index+4]&(byte)((~(1<<nowday))&0xFF));
 				}
 			}
 			setAllenable=!setAllenable;
 			// Rebuilds the rows from the edited array the same way showDayRecordState does, so the
 			// list shows the new state without waiting for the device.
 			for(int index=0;index<48;index++){
 				RecordTimeSettingItem timezone = new RecordTimeSettingItem();
				timezone.setName(RecodeTimeListActivity.secToTime(index*30*60)+" ~ "+RecodeTimeListActivity.secToTime((index+1)*30*60));
				boolean isTrue=(byte)(1)==(byte)(((recordtime[index+4]&0xFF)>>nowday)&(byte)(1));
                timezone.setIs_enable(isTrue);
				RecordTimeSettingItemList.add(timezone);
 			}
 			// Sends the whole array back with a length argument of 64; no reply is awaited here.
 			CPPPPChannelManagement.getInstance().SetRecordTimeParam(mDeviceInfo.UID,recordtime,8*8,mNvrChannel);
 			if(progressDialog!=null){
				if(progressDialog.isShowing())
				progressDialog.dismiss();
			}
 			adapter.notifyDataSetChanged();
			   break;
		// Day tabs: each empties the list and then shows that day, which also makes it nowday.
		// Before the first reply, showDayRecordState returns at once and nowday stays unchanged.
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
	
	public void showLiandong(SMsgAVIoctrlAlarmZoneInfoStruct AlarmBean) {
	}

	/**
	 * showDel and showEdit only store the given zone in AlarmBeanthis.
	 */
	public void showDel(SMsgAVIoctrlAlarmZoneInfoStruct AlarmBean) {
		AlarmBeanthis = AlarmBean ;
	}

	public void showEdit(SMsgAVIoctrlAlarmZoneInfoStruct AlarmBean) {
		AlarmBeanthis = AlarmBean ;
	}
	
 	/**
 	 * Resolves which DeviceInfo this screen talks to and starts the first fetch. A top-level
 	 * device is used as is when it has no NVR children or no channel was given. Otherwise the
 	 * child whose getiChannel matches is used; if none matches, mDeviceInfo stays null and no
 	 * request is sent.
 	 */
 	private void getDataFromFather(){
		this.getIntent().getExtras().getString("dev_uuid");
		final String dev_uid = this.getIntent().getExtras().getString("dev_uid");
		mRecordType = this.getIntent().getExtras().getInt("mRecordType");
		mNvrChannel = this.getIntent().getExtras().getInt("nvrChannel",-1);
		nvrConversionChannel = this.getIntent().getExtras().getInt("nvrConversionChannel",-1);
		// The UID match ignores case, and the first matching device ends the search whether or not
		// a child was found.
		for (DeviceInfo device : MainCameraFragment.DeviceList) {
			if (dev_uid.equalsIgnoreCase(device.UID)) {
				List<DeviceInfo> nvrList = device.getNvrList();
				if (nvrList == null || nvrList.size() == 0 || mNvrChannel < 0) {
					mDeviceInfo = device;
					break;
				}else {
					for (int j = 0; j < nvrList.size(); j++) {
						int channel = mNvrChannel;
						// The converted channel is used only when it is set and different. For
						// example, nvrChannel 3 with nvrConversionChannel 1 looks for child
						// channel 1, while 3 with -1 or 3 looks for 3.
						if (nvrConversionChannel != -1 && nvrConversionChannel != mNvrChannel) {
							channel = nvrConversionChannel;
						}
						if (nvrList.get(j).getiChannel() == channel) {
							mDeviceInfo = nvrList.get(j);
							break;
						}
					}
					break;
				}
			}
		}
		// Registers this activity for schedule replies before any request goes out, so the reply
		// reaches CallBack_GetRecordTimeWeekResult.
		CPPPPChannelManagement.getInstance().setCallBack_GSetSystemParmCallbackResult(this);
		// The request waits 500 ms and checks mDeviceInfo again when it runs.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(mDeviceInfo!=null)
				CPPPPChannelManagement.getInstance().GetRecordTimeParam(mDeviceInfo.UID,mRecordType,mNvrChannel);//获取摄像机当前状态
			}
		}, 500);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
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
		if(mDeviceInfo!=null){
			mDeviceInfo=null;
		}	
	}

	@Override
	public void CallBack_GetRecordTimeWeekResult(String uid, final byte[] bt, int state) {
		// The reply may come on another thread, so all work moves to the UI thread before touching
		// the dialog, views or list.
		runOnUiThread(new Runnable(){
			@Override
			public void run(){
				if(progressDialog!=null){
					if(progressDialog.isShowing())
					progressDialog.dismiss();	
				}
				LogHelper.v("deviceinfo", "111bt.length ="+bt.length);
				// Replies shorter than 42 bytes are logged and dropped, leaving the list empty and
				// recordtime unchanged; the spinner is dismissed either way.
				if(bt.length<42){
					LogHelper.v("deviceinfo", "bt.length ="+bt.length);
					return;
				}else{
					// Keeps the device's own array, so later bit edits change this buffer and it
					// is what SetRecordTimeParam sends back.
					recordtime=bt;
					RecordTimeSettingItemList.clear();
					showDayRecordState(nowday);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Resets all seven tab labels to a white background and black text, then highlights only the
	 * given day. A value outside 0 to 6 leaves every tab plain.
	 */
	private void setTextShow(int titlecamera_day) {
		for(int index=0;index<7;index++){
			titlecamera_day0.setBackgroundColor(Color.WHITE);
			titlecamera_day1.setBackgroundColor(Color.WHITE);
			titlecamera_day2.setBackgroundColor(Color.WHITE);
			titlecamera_day3.setBackgroundColor(Color.WHITE);
			titlecamera_day4.setBackgroundColor(Color.WHITE);
			titlecamera_day5.setBackgroundColor(Color.WHITE);
			titlecamera_day6.setBackgroundColor(Color.WHITE);
			titlecamera_day0.setTextColor(this.getResources().getColor(R.color.black));
			titlecamera_day1.setTextColor(this.getResources().getColor(R.color.black));
			titlecamera_day2.setTextColor(this.getResources().getColor(R.color.black));
			titlecamera_day3.setTextColor(this.getResources().getColor(R.color.black));
			titlecamera_day4.setTextColor(this.getResources().getColor(R.color.black));
			titlecamera_day5.setTextColor(this.getResources().getColor(R.color.black));
			titlecamera_day6.setTextColor(this.getResources().getColor(R.color.black));
		}
		switch (titlecamera_day) {
		case 0:
			titlecamera_day0.setTextColor(this.getResources().getColor(R.color.white));
			titlecamera_day0.setBackgroundColor(this.getResources().getColor(R.color.blue_lightff));
			break;
		case 1:
			titlecamera_day1.setTextColor(this.getResources().getColor(R.color.white));
			titlecamera_day1.setBackgroundColor(this.getResources().getColor(R.color.blue_lightff));
			break;
		case 2:
			titlecamera_day2.setTextColor(this.getResources().getColor(R.color.white));
			titlecamera_day2.setBackgroundColor(this.getResources().getColor(R.color.blue_lightff));
			break;
		case 3:
			titlecamera_day3.setTextColor(this.getResources().getColor(R.color.white));
			titlecamera_day3.setBackgroundColor(this.getResources().getColor(R.color.blue_lightff));
			break;
		case 4:
			titlecamera_day4.setTextColor(this.getResources().getColor(R.color.white));
			titlecamera_day4.setBackgroundColor(this.getResources().getColor(R.color.blue_lightff));
			break;
		case 5:
			titlecamera_day5.setTextColor(this.getResources().getColor(R.color.white));
			titlecamera_day5.setBackgroundColor(this.getResources().getColor(R.color.blue_lightff));
			break;
		case 6:
			titlecamera_day6.setTextColor(this.getResources().getColor(R.color.white));
			titlecamera_day6.setBackgroundColor(this.getResources().getColor(R.color.blue_lightff));
			break;
		}
	}
	
	/**
	 * Turns the selected day's bits into 48 rows appended to the list, so callers must clear the
	 * list first or the rows would double. It makes no changes when no schedule has arrived.
	 */
	private void showDayRecordState(int titlecamera_day) {
		if(recordtime==null)
			return;
		LogHelper.v("deviceinfo", "111bt.length ="+recordtime.length);
		nowday = titlecamera_day;
		setTextShow(titlecamera_day);
		// 从偏移4开始每半小时一个字节，每一位对应一天
		for(int index=0;index<48;index++){
			RecordTimeSettingItem timezone = new RecordTimeSettingItem();
			// Row i spans i*1800 to (i+1)*1800 seconds, e.g. index 3 is labelled "01:30 ~ 02:00"
			// and index 47 "23:30 ~ 24:00".
			timezone.setName(RecodeTimeListActivity.secToTime(index*30*60)+" ~ "+RecodeTimeListActivity.secToTime((index+1)*30*60));
			// Reads bit nowday of the slot byte, masking with 0xFF first so a negative byte shifts
			// in no sign bits. For example, byte 0x05 with nowday 2 gives 5>>2 = 1, so the slot is
			// on.
			boolean isTrue=(byte)(1)==(byte)(((recordtime[index+4]&0xFF)>>nowday)&(byte)(1));
			timezone.setIs_enable(isTrue);
			RecordTimeSettingItemList.add(timezone);
		}
		if(progressDialog!=null){
			if(progressDialog.isShowing())
				progressDialog.dismiss();
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Formats seconds as HH:MM and drops any leftover seconds. Zero or negative input gives "00:00
	 * " with a trailing space, and under an hour gives "00:MM" (1800 gives "00:30"). 5400 gives
	 * "01:30", and more than 99 hours gives "00:00:00".
	 */
	public static String secToTime(int time) {  
	    String timeStr = null;  
	    int hour = 0;  
	    int minute = 0;  
	    int second = 0;  
	    if (time <= 0)  
	        return "00:00 ";  
	    else {  
	        minute = time / 60;  
	        second = time % 60; 
	        if (minute < 60) {  
	            timeStr = "00:" + unitFormat(minute);
	        } else {  
	            hour = minute / 60;  
	            if (hour > 99)  
	                return "00:00:00";  
	            minute = minute % 60;  
	            second = time - hour * 3600 - minute * 60;  
	            timeStr = unitFormat(hour) + ":" + unitFormat(minute);
	        }  
	    }  
	    return timeStr;  
	}  
	
	/**
	 * Pads 0 to 9 to two digits, e.g. 7 gives "07"; larger or negative values come back as plain
	 * decimal text.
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
	 * Applies one slot change for the shown day: isA sets bit nowday of the slot byte, otherwise
	 * it clears it, and then the whole array is sent. index must be 0 to 47 so the byte touched is
	 * 4 to 51. A schedule must have arrived and a device must have been resolved before this is
	 * called.
	 */
	public void showChangeis_enable(RecordTimeSettingItem mTimezoneSettingItem,int index,boolean isA) {
		adapter.notifyDataSetChanged();
 		if(isA){
 			recordtime[index+4] =(byte) (recordtime[index+4]|(byte)((1<<nowday)&0xFF));
		}else{
			recordtime[index+4] =(byte) (recordtime[index+4]&(byte)((~(1<<nowday))&0xFF));
		}
 		// Logging only; it reads the little-endian ints at offsets 52 and 48 without changing the
 		// array.
 		LogHelper.v("deviceinfo", "bt.52 ="+Packet.byteArrayToInt_Little(recordtime, 52)+"   bt.48 ="+Packet.byteArrayToInt_Little(recordtime, 48));
		CPPPPChannelManagement.getInstance().SetRecordTimeParam(mDeviceInfo.UID,recordtime,8*8,mNvrChannel);
	}

	/**
	 * This and every callback below have empty bodies required by the callback interface. On this
	 * screen, only CallBack_GetRecordTimeWeekResult acts on a reply.
	 */
	@Override
	public void CallBackCameraAdvanceInfo(String strDID, String skey1, String skey2, int result, int iItem, int iMorePage, int iPageCount, int iSignalLevel, int netType, int powerType, int batValue, int batType, int recordType,
			int videoQuality, int supportBattery, int powerfrequency, int supportVideoMode, int videoFlipType, int isSupportSD,
			int alramMotionArm, int alramMotionSensitivity, int alarmMotionInterval, int alramAudioArm,
			int alarmAudioSensitivity, int alarmAudioInterval, int motionEnable,
			int motionSensitivity, int motionResetTime, int motionTriggerCount,
			byte[] alramLocalRecord,
			String mPirInterval, String mMotorHomePostionState, String mRtspPortNum, String mOnvifPortNum, String mMotorNightSeeMode, int gsensor) {
	}

	@Override
	public void CallBackGetWIFIList(String strDID, byte[] wifi, int result) {
		
	}

	@Override
	public void callBack433Data(String uid, byte[] data, int akey,
			int mode_id, int zone, int data_type, int data_cmd, int rssi,
			int batttery) {
		
	}

	@Override
	public void CallBack_SetMICParamCallback(String did, int state, int resicd) {
		
	}
	
	@Override
	public void CallBack_SetSpeakParamCallback(String did, int state, int resicd) {
		
	}

	@Override
	public void CallBack_SetTimeZoneParamCallback(String did, int state, int resicd) {
		
	}

	@Override
	public void CallBack_SetIRParamCallback(String siD, int state, int resicd) {
		
	}

	@Override
	public void CallBack_SetIRLedParamCallback(String siD, int state, int resicd) {
		
	}

	@Override
	public void CallBack_SetPIRParamCallback(String siD, int state, int resicd) {
		
	}

	@Override
	public void CallBack_SetMotiondetectParamCallback(String siD, int state, int resicd) {
		
	}

	@Override
	public void CallBack_SetAlarmModeParamCallback(String siD, int state, int resicd) {
		
	}

	@Override
	public void CallBack_SetRecordTypeParamCallback(String siD, int state, int resicd) {
		
	}

	@Override
	public void CallBack_SetVideoModeParamCallback(String siD, int state, int resicd) {
		
	}

	@Override
	public void CallBack_SetEnvironmentModeParamCallback(String siD, int state, int resicd) {
		
	}

	@Override
	public void CallBack_SetOSDItemParamCallback(String siD, int state, int resicd) {
		
	}

	@Override
	public void CallBack_SetNewPasswordParamCallback(String siD, int state,int resicd) {
		
	}

	@Override
	public void CallBack_SetWifiParamCallback(String siD, int state,int resicd) {
		
	}

	@Override
	public void CallBack_SetFormatSDParamCallback(String siD, int state,int resicd) {
		
	}

	@Override
	public void CallBack_ProcessEventSensorReport(String uid, byte[] data, int akey, int mode_id, int zone, int data_type,
			int data_cmd, int rssi, int batttery) {
		
	}

	@Override
	public void callBack_PushEventData(String uid, byte[] data, int akey, int mode_id, int zone, int data_type,
			int data_cmd, int rssi, int batttery, int data_list) {
		
	}

	@Override
	public void CallBack_SetSensorAddPreset(boolean success) {
		
	}

	@Override
	public void CallBack_DelSensorToPreset(boolean success) {
		
	}

	@Override
	public void CallBack_CameraCapabilityInfo(String uid, String skey1,
			String skey2, int result, int iItem, int iMorePage,
			int iPageCount, int supportBuzzer, int supportMicLevel,
			int supportVolumeLevel, int supportLedHalfLight,
			int supportWifiSetting, int supportBeamControl,
			int supportQualityModule, int supportColorEnvironmentModule,
			int supportGaryEnvironmentModule, int supportOsdStampModuleSetting,
			int supportOsdTimeStampSetting, int supportMotionTrackingModule,
			int sdcardType, int maxSdcardCapability, int sdcardRemainSpace,
			int supportTimerReminderModule, int supportAlarmModule,
			int supportFirmwareUpgrading, int motorMoveStatus,
			int motorTrackStatus, int motorNightSeetStatus,
			int motorReturnStatus, int reserved) {
		
	}

	/**
	 * Firmware update info is ignored on this screen.
	 */
	@Override
	public void CallBack_Get_Updatefileinfo(String uid, UpdateType msg) {
		
	}
	@Override
	public void getWifiState(String uid, int state, int channelId) {
		
	}
	@Override
	public void getNvrDeviceInfoCallback(String uid, String nvrSn,
			String Version, String netmask, String gateway, String ip,
			String mac, byte[] channels) {
		
	}
	@Override
	public void callBackIpcAllConfiguration(boolean malipcAllStatus) {
		
	}
	/**
	 * NVR disk info is ignored on this screen.
	 */
	@Override
	public void callBackGetNvrDiskInfo(NvrDiskInfo nvrDiskInfo) {
		
	}
}
