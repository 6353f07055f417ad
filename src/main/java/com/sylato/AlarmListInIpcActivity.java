/*
 * Shows and refreshes the list of defence-area records held by one camera device. The device is
 * found in MainCameraFragment.DeviceList by the uuid and uid passed in the launching intent. Each
 * onResume registers this activity as the channel manager's callback, clears the list and sends a
 * list request after 500 ms; the refresh button sends the same request at once. Replies reach
 * callBack433Data, which packs them into a Message for the handler. The handler splits payloads
 * into 36-byte records, appends them to AlarmList (the list the adapter shows), and closes the
 * progress UI when a reply carries an end flag of 1.
 */
package com.sylato;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoCtrlSensorAlarmEvent;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT;
import com.tutk.IOTC.AVIOCTRLDEFs.sDefenceAreaInfoType;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.tutk.IOTC.Packet;
import com.sylato.BridgeService.CallBack_GSetSystemParmCallbackResult;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.NvrDiskInfo;
import com.sylato.bean.UpdateType;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.LogHelper;
import com.sylato.util.ToastUtils;
import com.wise.brasalix.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapter.DefenceAreaListAdapter;

public class AlarmListInIpcActivity extends BaseActivity implements OnClickListener, CallBack_GSetSystemParmCallbackResult{

	private static String	TAG	= "AlarmListInIpcActivity";
	/**
	 * Stays null until getDataFromFather finds a matching device; it is cleared again by the back
	 * button and onDestroy, and the refresh, add and delayed-request paths skip their work while
	 * it is null.
	 */
	private DeviceInfo		mDeviceInfo	= null;
	private ImageView		back;
	private TextView		title;
	private ImageView		rightIco;

	private ListView				mListView;
	private RelativeLayout			alarm_list_rl;
	private LinearLayout			ll_no_smart_home_tips;
	/**
	 * One list instance is shared with every adapter this activity creates, so it is only cleared
	 * and appended to in place; replacing it would detach the adapter.
	 */
	private List<sDefenceAreaInfoType>	AlarmList;
	private ProgressBar				mListprogressBar;
	DefenceAreaListAdapter									adapter;
	/**
	 * Holds the record last passed to showDel or showEdit.
	 */
	sDefenceAreaInfoType AlarmBeanthis;
	private ProgressDialog 	progressDialog;
	private ImageView right_image;
	/**
	 * Byte offset of the little-endian result int read from an 8451 reply.
	 */
	final int ResultIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_area_list);
		initView();
		// The list must exist before the adapter is built on it; getDataFromFather later swaps in
		// a second adapter over this same list.
		AlarmList = new ArrayList<sDefenceAreaInfoType>();
		AlarmList.clear();
		adapter = new DefenceAreaListAdapter(this, this, AlarmList);
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		getDataFromFather();
	}

	@Override
	protected void onResume()
	{
		// Registered on every resume so replies are routed here again after another screen has
		// taken the callback.
		CPPPPIPCChannelManagement.getInstance().setCallBack_GSetSystemParmCallbackResult(this);
		// Cleared before re-requesting so records from a previous load are not shown twice when
		// the new reply appends to the list.
		AlarmList.clear();
		adapter.notifyDataSetChanged();
		// Sends request type 8454 with edit command 2, the same command value the handler's
		// record-parsing branch checks, after a 500 ms delay; the dialog below is shown right
		// away, before the request goes out.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (mDeviceInfo != null)
					CPPPPIPCChannelManagement
							.getInstance()
							.Write433Data(
									mDeviceInfo.UID,
									8454,
									SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(
											2,
											0, 0, 0, "".getBytes()),
									16);

			}
		}, 500);
		showDialog();
		super.onResume();
	}

	/**
	 * Builds a new dialog on each call and overwrites the field, so the handler can only cancel
	 * the most recent one; touching outside the dialog does not close it.
	 */
	public void showDialog()
	{
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getText(R.string.ZhengZaiShuaXinLieBiao).toString());
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * Must run before onCreate sets the adapter, because mListView is only found here.
	 */
	private void initView()
	{

		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.FangQuGuanLi));
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		rightIco = (ImageView) findViewById(R.id.right_image2);
		rightIco.setImageResource(R.drawable.selector_refresh_img);
		rightIco.setVisibility(View.VISIBLE);
		
		right_image = (ImageView) findViewById(R.id.right_image);
		right_image.setImageResource(R.drawable.title_bar_guide_connect_add_press);
		right_image.setVisibility(View.VISIBLE);
		
		

		// Clicks on the back area, the refresh icon (right_image2) and the add icon (right_image)
		// all go to onClick.
		findViewById(R.id.left_ll).setOnClickListener(this);
		rightIco.setOnClickListener(this);
		right_image.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.list);
		alarm_list_rl = (RelativeLayout) findViewById(R.id.alarm_list_rl);
		ll_no_smart_home_tips = (LinearLayout) findViewById(R.id.ll_no_smart_home_tips);
		mListprogressBar = (ProgressBar) findViewById(R.id.ListprogressBar);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.left_ll:
				// 返回
				mDeviceInfo = null;
				finish();
				break;
			// Unlike onResume, the refresh sends its request at once, with no delay.
			case R.id.right_image2:
				// 刷新列表
				if (mDeviceInfo == null)
					break;
				showDialog();
				AlarmList.clear();
				adapter.notifyDataSetChanged();
				CPPPPIPCChannelManagement.getInstance().Write433Data(mDeviceInfo.UID, 8454, SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(2, 0, 0, 0, "".getBytes()), 16);
				break;
			// Opens the add screen with the device's identity extras; when the user returns,
			// onResume clears and reloads the list.
			case R.id.right_image:
				if (mDeviceInfo == null)
					break;
				Bundle b = new Bundle();
				Intent intent = new Intent();
				b.putString("Activity", "SmartHomeListActivity");
				b.putLong("db_id", mDeviceInfo.DBID);
				b.putString("dev_uuid", mDeviceInfo.UUID);
				b.putString("dev_uid", mDeviceInfo.UID);
				b.putString("view_acc", mDeviceInfo.viewAccount);
				b.putString("view_pwd", mDeviceInfo.viewPassword);
				b.putString("dev_nickName", mDeviceInfo.nickName);
				b.putInt("camera_channel", mDeviceInfo.channelIndex);
				b.putInt("camera_public", mDeviceInfo.isPublic ? 1 : 0);
				intent.putExtras(b);
				intent.setClass(this, AddAlarmAreaIpcActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}

	}

	
	
	
	/**
	 * Opens EditAlarmAreaIpcActivity with the same device extras as the add button, plus the
	 * chosen record under "AlarmBean"; it reads mDeviceInfo without a null check.
	 */
	@Override
	public void showLiandong(sDefenceAreaInfoType Alarmbean){
		Bundle b = new Bundle();
		Intent intent = new Intent();
		b.putString("Activity", "AlarmAreaListActivity");
		b.putLong("db_id", mDeviceInfo.DBID);
		b.putString("dev_uuid", mDeviceInfo.UUID);
		b.putString("dev_uid", mDeviceInfo.UID);
		b.putString("view_acc", mDeviceInfo.viewAccount);
		b.putString("view_pwd", mDeviceInfo.viewPassword);
		b.putString("dev_nickName", mDeviceInfo.nickName);
		b.putInt("camera_channel", mDeviceInfo.channelIndex);
		b.putInt("camera_public", mDeviceInfo.isPublic ? 1 : 0);
		b.putSerializable("AlarmBean",Alarmbean);
		intent.putExtras(b);
		intent.setClass(this, EditAlarmAreaIpcActivity.class);
		startActivity(intent);
		
	};
	@Override
	public void showDel(sDefenceAreaInfoType Alarmbean){
		AlarmBeanthis = Alarmbean;
	}	

	@Override
	public void showEdit(sDefenceAreaInfoType Alarmbean){
		AlarmBeanthis = Alarmbean;
		
	};
	/**
	 * The extras must contain both "dev_uuid" and "dev_uid", because equalsIgnoreCase is called on
	 * them. The match ignores case and takes the first device whose UUID and UID both match; if
	 * none match, mDeviceInfo stays null and no request is sent.
	 */
	private void getDataFromFather()
	{
		Bundle b = getIntent().getExtras();
		String uuid = null;
		String uid = null;
		uuid = b.getString("dev_uuid");
		uid = b.getString("dev_uid");
		for (DeviceInfo deviceinfo : MainCameraFragment.DeviceList)
		{
			if (uuid.equalsIgnoreCase(deviceinfo.UUID) && uid.equalsIgnoreCase(deviceinfo.UID))
			{
				mDeviceInfo = deviceinfo;
				break;
			}
		}

		// Rebinds the ListView to a new adapter that uses the application context but the same
		// AlarmList.
		adapter = new DefenceAreaListAdapter(getApplicationContext(), this, AlarmList);
		mListView.setAdapter(adapter);

		setTitle(R.string.ChuanGanQiGuanLi);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Nulling the handler makes callBack433Data stop posting replies once back has been
		// pressed.
		switch (keyCode){
		case KeyEvent.KEYCODE_BACK:
			handler = null;
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("IOTCamera","public>>>>>>>>>>>>>onDestroy");
		if(mDeviceInfo!=null){
			
			mDeviceInfo = null;
		}
	}

	/**
	 * Created in a field initializer with the no-argument Handler constructor, so it uses the
	 * looper of the thread that builds the activity. msg.what is the reply type, and the Bundle
	 * carries the payload, EditCmd, AllCounts and EndFlag.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			String did = b.getString("requestDevice");
			byte[] AlarmDataByte = b.getByteArray("data");
			int EditCmd	= b.getInt("EditCmd");
			int AllCounts = b.getInt("AllCounts");
			int EndFlag	= b.getInt("EndFlag");

			// A reply with no payload is only logged, so even an end-flag reply in this case
			// leaves the dialog open.
			if (AlarmDataByte == null)
			{
				LogHelper.v("R", "-AlarmAreaListActivity-\u2589\u2589\u2589\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2589\u2589\u2589\u2588\u2588\u2588\u2588\u2588\u2588\u2588get data var4 is null");
			}else{

				switch (msg.what)
				{
					// For edit command 2, an 8451 reply with end flag 1 hides the list spinner,
					// logs the result int and closes the dialog.
					case 8451:{
						switch(EditCmd){
							case 2:{
								if(EndFlag ==  1){	//结束标志
									mListprogressBar.setVisibility(View.GONE);
									LogHelper.v("R", "alarm get   cmd operation resrut = \t"+Packet.byteArrayToInt_Little(AlarmDataByte, ResultIndex));
									if(progressDialog.isShowing()){
										progressDialog.cancel();
									}
								}
								break;
							}
							default:{
								break;
							}
						}
						break;
					}
					// 8455 replies carry records; each edit command below only refreshes the
					// adapter on its end-flag message.
					case 8455:{
						switch(EditCmd){
							case 0:{
								if(EndFlag ==  1){	//结束标志
									adapter.notifyDataSetChanged();
								}
								break;
							}
							case 1:{
								if(EndFlag ==  1){	//结束标志
									adapter.notifyDataSetChanged();
								}
								break;
								
							}
							// A non-final message may pack several records. The loop stops at
							// AllCounts or at the last full 36-byte slice, whichever comes first.
							// For example, with AllCounts 3 and an 80-byte payload, i=0 reads
							// bytes 0–35, i=1 reads 36–71, and i=2 stops because 108 > 80, so two
							// records are added.
							case 2:{
								if(EndFlag ==  1){	//结束标志
									if(progressDialog.isShowing()){
										progressDialog.cancel();
									}
									mListprogressBar.setVisibility(View.GONE);
									adapter.notifyDataSetChanged();
								}else{
									try {
										LogHelper.v("R", "AlarmAreaData.getName() = "+new String(AlarmDataByte,"UTF-8"));
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									// each record is 36 bytes long
									for(int i = 0;i < AllCounts && (i + 1) * 36 <= AlarmDataByte.length; i++)
									{
										sDefenceAreaInfoType AlarmAreaData;
										byte[] bytesName = new byte[36];
										System.arraycopy(AlarmDataByte, i*36, bytesName, 0, bytesName.length);
										AlarmAreaData	= new sDefenceAreaInfoType(bytesName);
										try {
											LogHelper.v("R", "AlarmAreaData.getName() = "+new String(AlarmAreaData.getName(),"UTF-8"));
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
										AlarmList.add(AlarmAreaData);
									}
									adapter.notifyDataSetChanged();
									mListprogressBar.setVisibility(View.GONE);
								}
								break;	
							}
							// Commands 3 and 6 add one record taken from the first 36 bytes. If
							// the payload is shorter, the buffer stays zero-filled and a record is
							// still built and added from it. Command 3 leaves the adapter refresh
							// for its end-flag message.
							case 3:{
								if(EndFlag ==  1){	//结束标志
									adapter.notifyDataSetChanged();
								}else{
									sDefenceAreaInfoType AlarmAreaData;
									byte[] bytesName = new byte[36];
									if (AlarmDataByte.length >= bytesName.length) {
										System.arraycopy(AlarmDataByte, 0, bytesName, 0, bytesName.length);
									}
									AlarmAreaData	= new sDefenceAreaInfoType(bytesName);
									try {
										LogHelper.v("R", "AlarmAreaData.getName() = "+new String(AlarmAreaData.getName(),"UTF-8"));
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									AlarmList.add(AlarmAreaData);
									mListprogressBar.setVisibility(View.GONE);
								}
								break;
							}
							case 4:{
								if(EndFlag ==  1){	//结束标志
									adapter.notifyDataSetChanged();
								}
								break;
							}
							case 5:{
								if(EndFlag ==  1){	//结束标志
									adapter.notifyDataSetChanged();
								}
								break;
								
							}
							// Like command 3, but the end-flag message also closes the dialog.
							case 6:{
								if(EndFlag ==  1){	//结束标志
									if(progressDialog.isShowing()){
										progressDialog.cancel();
									}
									adapter.notifyDataSetChanged();
								}else{
									sDefenceAreaInfoType AlarmAreaData;
									byte[] bytesName = new byte[36];
									if (AlarmDataByte.length >= bytesName.length) {
										System.arraycopy(AlarmDataByte, 0, bytesName, 0, bytesName.length);
									}
									AlarmAreaData	= new sDefenceAreaInfoType(bytesName);
									try {
										LogHelper.v("R", "AlarmAreaData.getName() = "+new String(AlarmAreaData.getName(),"UTF-8"));
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									AlarmList.add(AlarmAreaData);
									mListprogressBar.setVisibility(View.GONE);
								}
								break;
							}
							default:{
								break;
							}
						}
						// Runs after every 8455 reply, whatever its command, so the empty-state
						// tip and the list always follow the list's current size.
						if(AlarmList.size() > 0){
							ll_no_smart_home_tips.setVisibility(View.GONE);
							alarm_list_rl.setVisibility(View.VISIBLE);
						} else {
							ll_no_smart_home_tips.setVisibility(View.VISIBLE);
							alarm_list_rl.setVisibility(View.GONE);
						}
						break;	
					}
					case 8460:{
						new SMsgAVIoCtrlSensorAlarmEvent(AlarmDataByte);
						break;	
					}
					// Only 28-byte payloads are read. The little-endian int at offset 24 chooses
					// one of three title strings for values 3, 4 and 5; any other value leaves the
					// title as it is.
					case 8459:{
						if(AlarmDataByte.length == 28){
							switch (Packet.byteArrayToInt_Little(AlarmDataByte, 24)) {
							case 3:
								setTitle(R.string.BuFangSheZhiBuFang);
								break;
							case 4:
								setTitle(R.string.BuFangSheZhiCheFang);
								break;
							case 5:
								setTitle(R.string.BuFangSheZhiJuBu);
								break;
							default:
								break;
							}
						}
						break;	
					}
					default:
						break;
				}
				// Reached only when the payload is non-null.
				super.handleMessage(msg);
			}
		}
	};
	/**
	 * Shows a short "failed" toast and dismisses the dialog if it is still showing.
	 */
	private Runnable runnableRef = new Runnable() {
		@Override
		public void run() {
			ToastUtils.showShort(AlarmListInIpcActivity.this, "failed");
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	};
	/**
	 * Forwards a reply only when this activity is reported as running, the reply's device id
	 * equals the current device UID, and the handler has not been nulled by the back key. TypeResp
	 * becomes msg.what. OneCounts, DataID, DataGroup and the device id are not passed on.
	 */
	@Override
	public void callBack433Data(String did, byte[] data, int TypeResp, int EditCmd, int AllCounts, int OneCounts, int EndFlag, int DataID, int DataGroup) {
		if((MainCameraFragment.getRunningActivityName(this.getClass().getSimpleName()))&&(did != null)&&(did.equals(mDeviceInfo.UID))&&(handler != null)) {
			Bundle b = new Bundle();
			b.putByteArray("data", data);
			b.putInt("EditCmd",EditCmd);
			b.putInt("AllCounts", AllCounts);
			b.putInt("EndFlag", EndFlag);
			Message msg = new Message();
			msg.what = TypeResp;
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}
	/**
	 * This and the remaining callback methods have empty bodies, so the kinds of events they
	 * report are ignored on this screen.
	 */
	@Override
	public void CallBackGetWIFIList(String did, byte[] data, int type) {
		
	}
	@Override
	public void CallBack_GetRecordTimeWeekResult(String did, byte[] data, int type) {
		
	}
	@Override
	public void CallBack_SetMICParamCallback(String did, int result, int type) {
		
	}
	@Override
	public void CallBack_SetSpeakParamCallback(String did, int result, int type) {
		
	}
	@Override
	public void CallBack_SetTimeZoneParamCallback(String did, int result, int type) {
		
	}
	@Override
	public void CallBack_SetIRParamCallback(String did, int result, int type) {
		
	}
	@Override
	public void CallBack_SetIRLedParamCallback(String did, int result, int type) {
		
	}
	@Override
	public void CallBack_SetPIRParamCallback(String did, int result, int type) {
		
	}
	@Override
	public void CallBack_SetMotiondetectParamCallback(String did, int result, int type) {
		
	}
	@Override
	public void CallBack_SetAlarmModeParamCallback(String did, int result, int type) {
		
	}
	@Override
	public void CallBack_SetRecordTypeParamCallback(String did, int result, int type) {
		
	}
	@Override
	public void CallBack_SetVideoModeParamCallback(String did, int result, int type) {
		
	}
	@Override
	public void CallBack_SetEnvironmentModeParamCallback(String did, int result, int type) {
		
	}
	@Override
	public void CallBack_SetOSDItemParamCallback(String did, int result, int type) {
		
	}
	@Override
	public void CallBack_SetNewPasswordParamCallback(String did, int result, int type) {
		
	}
	@Override
	public void CallBack_SetWifiParamCallback(String did, int result, int type) {
		
	}
	@Override
	public void CallBack_SetFormatSDParamCallback(String did, int result, int type) {
		
	}
	/**
	 * Sensor-report events are dropped here; only callBack433Data feeds the list.
	 */
	@Override
	public void CallBack_ProcessEventSensorReport(String did, byte[] data, int param1, int result, int param2, int param3, int param4, int channelIndex, int index) {
		
	}
	@Override
	public void callBack_PushEventData(String did, byte[] data, int pushType, int pushStatus, int sensorId, int channelID, int eid, int value,
			int param1, int param2) {
		
	}
	@Override
	public void CallBack_SetSensorAddPreset(boolean success) {
		
	}
	@Override
	public void CallBack_DelSensorToPreset(boolean success) {
		
	}
	@Override
	public void callBackGetNvrDiskInfo(NvrDiskInfo nvrdiskinfo) {
		
	}
	@Override
	public void CallBack_CameraCapabilityInfo(String uid,String alarm_type ,String server_type, int support, int brightness, int bandwidth, int wifi_strength, int fullduplex_audio, 
			int ir_cut_exist, int vga, int qvga, int qqvga, int capture, int antiFlick, int rotate, int ptz, int preset, int fishEyesExist, int vertical, int manual, int smartIr,
			int timeZone, int playback, int network_type, int sd_card, int wifi,  int spy_parm, int screen_parm, int IRParam, int extra ) {
		
	}
	@Override
	public void CallBackCameraAdvanceInfo(String uid,String alarmtype, String patform, int support, int logo, int sd, int timezone, int wifi, int screenmode, int ircut, int pre, int ptz, 
			int resetPtz, int show433Sensor, int showLowPower, int sensorAlarm, int camAlarm, int addAlarmType, int defenceArea, int vCheck, int MultiView,int iSensor, int motorType, int crySound,
			int talkBack, int extra1, int extra2, int extra3, int extra4, byte szResv[],String net_type,String structureType,String id_model,String firm_soc_version,String soc_version,int mac) {
		
	}
	@Override
	public void CallBack_Get_Updatefileinfo(String uid, UpdateType updateType) {
		
	}
	@Override
	public void callBackIpcAllConfiguration(boolean success) {
		
	}
	@Override
	public void getWifiState(String did, int state, int enctype) {
		
	}
	/**
	 * NVR device details are not used by this screen.
	 */
	@Override
	public void getNvrDeviceInfoCallback(String did, String firmwareVer, String remoteVer, String softVer, String kernalVer,
			String upgradeVer, String recordTime, byte channelState[]) {
		
	}
	
}
