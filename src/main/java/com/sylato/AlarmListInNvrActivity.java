/*
 * Shows the defence-area records stored on a device or on one NVR channel, and sends the requests
 * that fill, refresh and extend that list. getDataFromFather resolves mDeviceInfo from
 * MainCameraFragment.DeviceList using the UID and channel extras. While mDeviceInfo is null, every
 * request is skipped. On resume the screen registers itself with CPPPPChannelManagement, clears
 * the list and sends a request after 500 ms. callBack433Data packs each reply into a Message for
 * the handler, which decodes 36-byte records into AlarmList, refreshes the adapter and toggles the
 * empty-state view.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoCtrlSensorAlarmEvent;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT;
import com.tutk.IOTC.AVIOCTRLDEFs.sDefenceAreaInfoType;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.Packet;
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

public class AlarmListInNvrActivity extends BaseActivity implements View.OnClickListener,
		BridgeService.CallBack_GSetSystemParmCallbackResult {
	private static String TAG = "SmartHomeListActivity";

	private TextView title;
	private ImageView back;
	private ImageView rightIco;
	private ImageView right_image;

	private RelativeLayout alarm_list_rl;
	private ListView mListView;

	/**
	 * Channel index of the NVR sub-device read from the "nvrChannel" extra; it is -1 when the
	 * extra is absent.
	 */
	private int mNvrChannel;
	private ProgressDialog progressDialog;

	private List<sDefenceAreaInfoType> AlarmList;
	DefenceAreaListAdapter adapter;
	private DeviceInfo mDeviceInfo = null;
	private LinearLayout ll_no_smart_home_tips;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_area_list);
		initView();
		// The handler appends decoded records to this list, and the adapter reads from the same
		// instance, so it must keep its identity and only be cleared.
		AlarmList = new ArrayList<sDefenceAreaInfoType>();
		AlarmList.clear();

		// getDataFromFather later replaces this adapter with one over the same AlarmList, bound to
		// the application context.
		adapter = new DefenceAreaListAdapter(this, this, AlarmList);
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		getDataFromFather();
	}

	@Override
	protected void onResume() {
		// Registering here routes callBack433Data to this instance while it is in front. Replies
		// then reach the handler below.
		CPPPPChannelManagement.getInstance().setCallBack_GSetSystemParmCallbackResult(this);
		// Clearing first matters because the handler only appends, so a second resume would
		// otherwise show each record twice.
		AlarmList.clear();
		adapter.notifyDataSetChanged();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The request is skipped when no device was resolved, but the spinner below is
				// still shown.
				if (mDeviceInfo != null)
					CPPPPChannelManagement.getInstance().Write433Data(mDeviceInfo.UID,
							8454,
							SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(2, 0, 0, 0, "".getBytes()), 16,
							mNvrChannel);
			}
		}, 500);
		showDialog();
		super.onResume();

	}

	public void showDialog() {
		// A new dialog replaces the reference on each call, so the handler's isShowing and cancel
		// checks act on the latest one. Taps outside it do not close it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getText(R.string.ZhengZaiShuaXinLieBiao).toString());
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	private void initView() {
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

		// The left title area closes the screen, right_image2 re-requests the list, and
		// right_image opens the add screen.
		findViewById(R.id.left_ll).setOnClickListener(this);
		rightIco.setOnClickListener(this);
		right_image.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.list);

		alarm_list_rl = (RelativeLayout) findViewById(R.id.alarm_list_rl);
		ll_no_smart_home_tips = (LinearLayout) findViewById(R.id.ll_no_smart_home_tips);
		mListprogressBar = (ProgressBar) findViewById(R.id.ListprogressBar);
	}

	final int ResultIndex = 0x00;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.left_ll:
			finish();
			break;

		// Refresh shows the spinner, empties the list and sends the same request as onResume, but
		// without the 500 ms delay.
		case R.id.right_image2:
			if (mDeviceInfo == null)
				break;
			showDialog();
			AlarmList.clear();
			adapter.notifyDataSetChanged();
			CPPPPChannelManagement.getInstance().Write433Data(mDeviceInfo.UID,
					8454,
					SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(2, 0, 0, 0, "".getBytes()), 16, mNvrChannel);
			break;

		// Opens AddAlarmAreaNvrActivity with the device identity and both channel values, so the
		// new area is created on the same NVR channel this list shows.
		case R.id.right_image:
			if (mDeviceInfo == null)
				break;
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			bundle.putString("Activity", "SmartHomeListActivity");

			bundle.putLong("db_id", mDeviceInfo.DBID);
			bundle.putString("dev_uuid", mDeviceInfo.UUID);
			bundle.putString("dev_uid", mDeviceInfo.UID);
			bundle.putString("view_acc", mDeviceInfo.viewAccount);
			bundle.putString("view_pwd", mDeviceInfo.viewPassword);
			bundle.putString("dev_nickName", mDeviceInfo.nickName);
			bundle.putInt("camera_channel", mDeviceInfo.channelIndex);
			bundle.putInt("camera_public", mDeviceInfo.isPublic ? 1 : 0);
			bundle.putInt("nvrChannel", mNvrChannel);
			bundle.putInt("nvrConversionChannel", nvrConversionChannel);
			intent.putExtras(bundle);
			intent.setClass(AlarmListInNvrActivity.this, AddAlarmAreaNvrActivity.class);
			startActivity(intent);

			break;

		}
	}

	@Override
	public void showLiandong(sDefenceAreaInfoType AlarmBean) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		bundle.putString("Activity", "AlarmAreaListActivity");

		bundle.putLong("db_id", mDeviceInfo.DBID);
		bundle.putString("dev_uuid", mDeviceInfo.UUID);
		bundle.putString("dev_uid", mDeviceInfo.UID);
		bundle.putString("view_acc", mDeviceInfo.viewAccount);
		bundle.putString("view_pwd", mDeviceInfo.viewPassword);
		bundle.putString("dev_nickName", mDeviceInfo.nickName);
		bundle.putInt("camera_channel", mDeviceInfo.channelIndex);
		bundle.putInt("camera_public", mDeviceInfo.isPublic ? 1 : 0);

		bundle.putInt("nvrChannel", mNvrChannel);

		bundle.putSerializable("AlarmBean", AlarmBean);
		intent.putExtras(bundle);
		intent.setClass(AlarmListInNvrActivity.this, EditAlarmAreaNvrActivity.class);
		startActivity(intent);
	}

	/**
	 * Holds the last record handed to showDel or showEdit.
	 */
	sDefenceAreaInfoType AlarmBeanthis;

	@Override
	public void showDel(sDefenceAreaInfoType AlarmBean) {
		AlarmBeanthis = AlarmBean;
	}

	@Override
	public void showEdit(sDefenceAreaInfoType AlarmBean) {

		AlarmBeanthis = AlarmBean;
	}

	/**
	 * Channel read from the "nvrConversionChannel" extra, -1 when absent. When it is set and
	 * differs from mNvrChannel, it replaces mNvrChannel as the channel to match.
	 */
	private int nvrConversionChannel;

	/**
	 * Expects extras holding "dev_uid", since the UID comparison calls equalsIgnoreCase on it.
	 */
	private void getDataFromFather() {
		Bundle bundle = getIntent().getExtras();
		String uuid = bundle.getString("dev_uuid");
		String devuid = bundle.getString("dev_uid");

		mNvrChannel = bundle.getInt("nvrChannel", -1);
		nvrConversionChannel = bundle.getInt("nvrConversionChannel", -1);

		// Only the first device whose UID matches, ignoring case, is examined. With no match,
		// mDeviceInfo stays null and every request is skipped.
		for (int j = 0; j < MainCameraFragment.DeviceList.size(); j++) {
			if (devuid.equalsIgnoreCase(MainCameraFragment.DeviceList.get(j).UID)) {

				List<DeviceInfo> nvrList = MainCameraFragment.DeviceList.get(j).getNvrList();
				// A device with a non-empty NVR list and a non-negative channel uses the child
				// whose getiChannel matches. Otherwise the parent device itself is used. If no
				// child matches, mDeviceInfo stays null.
				if (nvrList != null && nvrList.size() > 0 && mNvrChannel >= 0) {
					for (int i = 0; i < nvrList.size(); i++) {
						int deviceNvrChannel = this.mNvrChannel;

						// Example: with mNvrChannel 2 and nvrConversionChannel 5, the loop looks
						// for child channel 5. With the conversion value at -1 or 2, it looks for
						// channel 2.
						if (nvrConversionChannel != -1 && nvrConversionChannel != this.mNvrChannel) {
							deviceNvrChannel = this.nvrConversionChannel;
						}
						if (nvrList.get(i).getiChannel() == deviceNvrChannel) {
							mDeviceInfo = nvrList.get(i);
							break;
						}
					}
				} else {
					mDeviceInfo = MainCameraFragment.DeviceList.get(j);
				}
				break;
			}
		}

		adapter = new DefenceAreaListAdapter(this.getApplicationContext(), this, AlarmList);
		mListView.setAdapter(adapter);
		this.setTitle(R.string.ChuanGanQiGuanLi);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		// Setting handler to null makes callBack433Data drop any replies that arrive after back is
		// pressed. The key still reaches super.onKeyDown.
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
		if (mDeviceInfo != null) {
			mDeviceInfo = null;
		}
	}

	/** 接收修改设备消息 **/
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();

			String requestDevice = data.getString("requestDevice");
			byte[] gContent = data.getByteArray("data");

			int EditCmd = data.getInt("EditCmd");
			int AllCounts = data.getInt("AllCounts");
			int EndFlag = data.getInt("EndFlag");

			// Any message without a payload is logged and dropped before the type switch, so no
			// branch below handles a reply without data.
			if (gContent == null) {
				LogHelper.v("R",
						"-AlarmAreaListActivity-" + "\u2589\u2589\u2589\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2589\u2589\u2589\u2588\u2588\u2588\u2588\u2588\u2588\u2588"
								+ "get data var4 is null");
				return;
			}

			switch (msg.what) {

			case 8451:
				switch (EditCmd) {
				case 2:
					// When EndFlag is 1, the operation is complete. The first four bytes are read
					// as a little-endian int, logged, and the spinners are closed.
					if (EndFlag == 1) {
						mListprogressBar.setVisibility(View.GONE);
						int result = Packet.byteArrayToInt_Little(gContent, 0);
						LogHelper.v("R", "alarm get   cmd operation resrut = \t" + result);
						if (progressDialog.isShowing()) {
							progressDialog.cancel();
						}
					}
					break;
				default:
					break;
				}
				break;

			case 8455:
				switch (EditCmd) {
				case 0:
				case 1:
					if (EndFlag == 1) {
						adapter.notifyDataSetChanged();
					}
					break;
				case 2:
					// EndFlag 1 marks the end of the batches: the dialog and list spinner close
					// and the adapter redraws the accumulated records.
					if (EndFlag == 1) {
						if (progressDialog.isShowing()) {
							progressDialog.cancel();
						}
						mListprogressBar.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
						break;
					} else {

						try {
							LogHelper.v("R", "AlarmAreaData.getName() = " + new String(gContent, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						// the payload holds AllCounts records of 36 bytes each
						int recordCount = Math.min(AllCounts, gContent.length / 36);
						for (int i = 0; i < recordCount; i++) {
							byte[] AlarmAreaData = new byte[36];
							System.arraycopy(gContent, 0 + i * 36, AlarmAreaData, 0,
									AlarmAreaData.length);

							sDefenceAreaInfoType areaInfo = new sDefenceAreaInfoType(AlarmAreaData);
							try {
								LogHelper.v("R",
										"AlarmAreaData.getName() = " + new String(areaInfo.getName(), "UTF-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							AlarmList.add(areaInfo);

						}

						adapter.notifyDataSetChanged();
						mListprogressBar.setVisibility(View.GONE);
					}
					break;

				// A single record per message. A payload shorter than 36 bytes is copied as far as
				// it goes and leaves the rest zero. The adapter is not told until the EndFlag 1
				// message.
				case 3: {
					if (EndFlag == 1) {
						adapter.notifyDataSetChanged();
						break;
					} else {
						byte[] AlarmAreaData = new byte[36];
						System.arraycopy(gContent, 0, AlarmAreaData, 0, Math.min(gContent.length, AlarmAreaData.length));
						sDefenceAreaInfoType areaInfo = new sDefenceAreaInfoType(AlarmAreaData);
						try {
							LogHelper.v("R", "AlarmAreaData.getName() = " + new String(areaInfo.getName(), "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						AlarmList.add(areaInfo);
						mListprogressBar.setVisibility(View.GONE);
					}

					break;
				}
				case 4:
				case 5:
					if (EndFlag == 1) {

						adapter.notifyDataSetChanged();
					}
					break;
				// Same single-record decoding as case 3. Here the EndFlag 1 message also closes
				// the dialog.
				case 6: {
					if (EndFlag == 1) {

						if (progressDialog.isShowing()) {
							progressDialog.cancel();
						}
						adapter.notifyDataSetChanged();
					} else {
						byte[] AlarmAreaData = new byte[36];
						System.arraycopy(gContent, 0, AlarmAreaData, 0, Math.min(gContent.length, AlarmAreaData.length));
						sDefenceAreaInfoType areaInfo = new sDefenceAreaInfoType(AlarmAreaData);
						try {
							LogHelper.v("R", "AlarmAreaData.getName() = " + new String(areaInfo.getName(), "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						AlarmList.add(areaInfo);
						mListprogressBar.setVisibility(View.GONE);
					}
					break;
				}
				default:
					break;

				}

				// Runs after every 8455 reply, so the "no items" tips replace the list whenever
				// AlarmList is empty at that moment.
				if (AlarmList.size() <= 0) {
					ll_no_smart_home_tips.setVisibility(View.VISIBLE);
					alarm_list_rl.setVisibility(View.GONE);
				} else {
					ll_no_smart_home_tips.setVisibility(View.GONE);
					alarm_list_rl.setVisibility(View.VISIBLE);
				}

				break;
			case 8459:

				// Only a 28-byte payload is examined. The mode is the little-endian int in bytes
				// 24 to 27. Values 3, 4 and 5 each pick a title string; any other value leaves the
				// title as it is.
				if (gContent.length == 28) {
					int mode = Packet.byteArrayToInt_Little(gContent, 24);
					switch (mode) {
					case 3:
						AlarmListInNvrActivity.this.setTitle(R.string.BuFangSheZhiBuFang);
						break;
					case 4:
						AlarmListInNvrActivity.this.setTitle(R.string.BuFangSheZhiCheFang);
						break;
					case 5:
						AlarmListInNvrActivity.this.setTitle(R.string.BuFangSheZhiJuBu);
						break;
					default:
						break;
					}
				}

				break;
			case 8460:
				SMsgAVIoCtrlSensorAlarmEvent msgAVIoCtrlSensorAlarmEvent = new SMsgAVIoCtrlSensorAlarmEvent(gContent);
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Shows a "failed" toast and closes the dialog if it is still showing.
	 */
	private Runnable runnableRef = new Runnable() {
		@Override
		public void run() {
			ToastUtils.showShort(AlarmListInNvrActivity.this, "failed");
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	};

	/**
	 * Assigned in initView. The handler hides it once records or a final EndFlag arrive.
	 */
	private ProgressBar mListprogressBar;

	@Override
	public void callBack433Data(String did, byte[] data, int type, int iCmd, int ptr, int count, int iIsShared,
			int accessid, int index) {

		Bundle bundle = new Bundle();
		if (handler != null) {
			bundle.putByteArray("data", data);
			bundle.putInt("EditCmd", iCmd);
			bundle.putInt("AllCounts", ptr);
			bundle.putInt("EndFlag", iIsShared);
			Message msg = new Message();
			msg.what = type;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * This and the remaining interface callbacks have empty bodies. Of the callbacks, this screen
	 * reacts only to callBack433Data.
	 */
	@Override
	public void CallBackGetWIFIList(String atarget, byte[] curbuf, int curbufsize) {

	}

	@Override
	public void CallBack_GetRecordTimeWeekResult(String uid, byte[] result, int index) {

	}

	@Override
	public void CallBack_SetMICParamCallback(String atarget, int result, int idx) {

	}

	@Override
	public void CallBack_SetSpeakParamCallback(String atarget, int result, int idx) {

	}

	@Override
	public void CallBack_SetTimeZoneParamCallback(String atarget, int result, int idx) {

	}

	@Override
	public void CallBack_SetIRParamCallback(String atarget, int result, int idx) {

	}

	@Override
	public void CallBack_SetIRLedParamCallback(String atarget, int result, int idx) {

	}

	@Override
	public void CallBack_SetPIRParamCallback(String atarget, int result, int idx) {

	}

	@Override
	public void CallBack_SetMotiondetectParamCallback(String atarget, int result, int idx) {

	}

	@Override
	public void CallBack_SetAlarmModeParamCallback(String atarget, int result, int idx) {

	}

	@Override
	public void CallBack_SetRecordTypeParamCallback(String atarget, int result, int idx) {

	}

	@Override
	public void CallBack_SetVideoModeParamCallback(String atarget, int result, int idx) {

	}

	@Override
	public void CallBack_SetEnvironmentModeParamCallback(String atarget, int result, int idx) {

	}

	@Override
	public void CallBack_SetOSDItemParamCallback(String atarget, int result, int idx) {

	}

	@Override
	public void CallBack_SetNewPasswordParamCallback(String atarget, int result, int idx) {

	}

	@Override
	public void CallBack_SetWifiParamCallback(String atarget, int result, int idx) {

	}

	@Override
	public void CallBack_SetFormatSDParamCallback(String atarget, int result, int idx) {

	}

	@Override
	public void CallBack_ProcessEventSensorReport(String strDID, byte[] result, int resId, int MsgType, int EventType,
			int PresetNum, int Channel, int TargetType, int Year) {

	}

	@Override
	public void callBack_PushEventData(String did, byte[] data, int ackID, int MsgType, int EventType, int PresetNum,
			int Channel, int TargetType, int Year, int isSet) {

	}

	@Override
	public void CallBack_SetSensorAddPreset(boolean flag) {

	}

	@Override
	public void CallBack_DelSensorToPreset(boolean flag) {

	}

	@Override
	public void CallBack_CameraCapabilityInfo(String atarget, String filename, String filepath, int filelenth,
			int signleNum, int mmcNum, int otherNum, int position1Num, int position2Num, int position3Num, int mirror1,
			int mirror2, int mirror3, int mirror4, int mirror5, int mirror6, int osd1, int osd2, int nightVisionMode,
			int sweep0, int sweep1, int sweep2, int sweep3, int resolution1, int resoution2, int resoution3,
			int resoution4, int FuncMask, int videoCode, int filter) {

	}

	@Override
	public void CallBackCameraAdvanceInfo(String atarget, String filename, String filepath, int filelenth, int curWifi,
			int temperature, int sdmmcstate, int pirmode, int diskcapacity, int diskFree, int diskErsureFree,
			int diskErsureCapacity, int alarmCorverTime, int ledAlwaysOn, int simpleNoise, int remindtime, int deviceTimeSet,
			int timezone, int deviceMiscPara1, int deviceMiscPara2, int deviceMiscPara3, int collectionTime, int pirParam,
			int softptzType, int devWakeupStatus, int devHibernateState, int devWakeup, int alarmLevel, int reserved, byte[] recordInfo,
			String rfAddrList, String freeUid, String fileVersion, String usingReserve, String reserve, int nStreamType) {

	}

	@Override
	public void CallBack_Get_Updatefileinfo(String uid, UpdateType updateType) {
		
	}

	@Override
	public void getWifiState(String did, int wifiState, int station) {

	}

	@Override
	public void getNvrDeviceInfoCallback(String strDID, String addr, String ip, String port, String enable,
			String nvrVersion, String allVideoinNum, byte[] result) {
		
	}

	@Override
	public void callBackIpcAllConfiguration(boolean isSuccess) {
		
	}

	@Override
	public void callBackGetNvrDiskInfo(NvrDiskInfo nvrDiskInfo) {
		
	}

}
