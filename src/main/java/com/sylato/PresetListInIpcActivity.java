/*
 * Shows the preset positions stored on one camera and keeps them in presetList, which backs the
 * ListView adapter. onCreate builds the views and finds the matching DeviceInfo in
 * MainCameraFragment.DeviceList using the uuid/uid extras. Each onResume registers this activity
 * with the CPPPPIPCChannelManagement singleton, clears the list, shows a spinner and asks the
 * device for its presets 500 ms later. The device answers one preset per Callback_GetPresetList
 * call, and presetHandle appends each one on the main thread. A final end-marker call hides the
 * spinner and refreshes the adapter. Preset index 31 on a device that supports watch presets
 * triggers a guard-info request, and its answer updates that entry in place.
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

import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.NvrDiskInfo;
import com.sylato.bean.PresetInfo;
import com.sylato.bean.UpdateType;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.LogHelper;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapter.PresetListAdapter;

/**
 * Implements both channel callback interfaces so that onResume can register this one object for
 * both; most of the methods below have empty bodies because this screen only uses the preset-list,
 * guard and 433 callbacks.
 */
public class PresetListInIpcActivity extends BaseActivity implements View.OnClickListener, BridgeService.CallBack_GSetSystemParmCallbackResult, BridgeService.PlayInterface {
	private static String TAG = "PresetListInIpcActivity";
	private ImageView back;
	private ImageView right_image;
	private TextView title;
	private ImageView rightIco;
	private RelativeLayout alarm_list_rl;
	private ProgressBar mListprogressBar;
	private LinearLayout ll_no_smart_home_tips;
	/**
	 * The same list object is handed to every adapter built here, so clearing it and calling
	 * notifyDataSetChanged empties whichever adapter is attached; entries are only appended in
	 * presetHandle.
	 */
	private List<PresetInfo> presetList = new ArrayList<PresetInfo>();
	private ListView mListView = null;
	private DeviceInfo mDeviceInfo = null;
	PresetListAdapter adapter;
	final int ResultIndex = 0;
	/**
	 * Holds the last preset passed to showDel or showEdit.
	 */
	PresetInfo AlarmBeanthis;
	private ProgressDialog progressDialog;
	/**
	 * Set to true once the device sends the end marker of a preset list.
	 */
	private boolean isGetPresetListSuccess = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_area_list);

		// initView must run first because it assigns mListView, which setAdapter uses on the next
		// lines.
		initView();
		presetList.clear();
		// This adapter is replaced in getDataFromFather by one built on the application context;
		// both wrap presetList.
		adapter = new PresetListAdapter(this, PresetListInIpcActivity.this, presetList);
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		// If no device in DeviceList matches the extras, mDeviceInfo stays null and the preset
		// requests in onResume and in refresh are skipped.
		getDataFromFather();
	}

	@Override
	protected void onResume() {
		// Registering on every resume makes this activity the receiver of the preset and guard
		// callbacks while it is in front, including after returning from EditAlarmAreaIpcActivity.
		CPPPPIPCChannelManagement.getInstance().setPlayInterface(this);
		CPPPPIPCChannelManagement.getInstance().setCallBack_GSetSystemParmCallbackResult(this);

		// Each preset from the device is appended to the list, so the list is cleared before
		// re-fetching; otherwise a second resume would show every preset twice.
		presetList.clear();
		adapter.notifyDataSetChanged();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// mDeviceInfo is checked when the runnable runs, not when it is posted, because
				// onDestroy may have nulled it during the 500 ms wait.
				if(mDeviceInfo != null)	CPPPPIPCChannelManagement.getInstance().getPresetList(mDeviceInfo.UID);
			}
		}, 500);
		showDialog();
		super.onResume();
	}

	/**
	 * Builds a new dialog on every call and overwrites progressDialog, so the end-of-list callback
	 * cancels the most recently shown one.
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
		title.setText(getResources().getString(R.string.YuZhiWeiSheZhi));
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		rightIco = (ImageView) findViewById(R.id.right_image2);
		rightIco.setImageResource(R.drawable.selector_refresh_img);
		rightIco.setVisibility(View.VISIBLE);
		right_image = (ImageView) findViewById(R.id.right_image);
		right_image.setImageResource(R.drawable.title_bar_guide_connect_add_press);
		// 无需添加，只要刷新即可
		right_image.setVisibility(View.GONE);

		// The click is taken on the left_ll container, not on the back image itself; onClick
		// matches that id to close the screen.
		findViewById(R.id.left_ll).setOnClickListener(this);
		rightIco.setOnClickListener(this);
		right_image.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.list);
		alarm_list_rl = (RelativeLayout) findViewById(R.id.alarm_list_rl);
		ll_no_smart_home_tips = (LinearLayout) findViewById(R.id.ll_no_smart_home_tips);
		mListprogressBar = (ProgressBar) findViewById(R.id.ListprogressBar);
		TextView yuzhiweiliebiao = (TextView) findViewById(R.id.textView1);
		yuzhiweiliebiao.setText(R.string.YuZhiWeiLieBiao);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_ll:
			PresetListInIpcActivity.this.finish();
			break;
		// Manual refresh repeats the steps of onResume without the 500 ms delay and without
		// re-registering callbacks.
		case R.id.right_image2:// 刷新列表
			showDialog();
			presetList.clear();
			adapter.notifyDataSetChanged();
			if (mDeviceInfo != null) CPPPPIPCChannelManagement.getInstance().getPresetList(mDeviceInfo.UID);
			break;
		}
	}

	/**
	 * Passes the device identity, its view credentials and the chosen preset to
	 * EditAlarmAreaIpcActivity; "Activity" tells the target which screen opened it. mDeviceInfo
	 * must be non-null here, and isPublic is sent as 1 or 0.
	 */
	public void showLiandong(PresetInfo p) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		bundle.putString("Activity", "PresetListActivity");
		bundle.putLong("db_id", mDeviceInfo.DBID);
		bundle.putString("dev_uuid", mDeviceInfo.UUID);
		bundle.putString("dev_uid", mDeviceInfo.UID);
		bundle.putString("view_acc", mDeviceInfo.viewAccount);
		bundle.putString("view_pwd", mDeviceInfo.viewPassword);
		bundle.putString("dev_nickName", mDeviceInfo.nickName);
		bundle.putInt("camera_channel", mDeviceInfo.channelIndex);
		bundle.putInt("camera_public", mDeviceInfo.isPublic ? 1 : 0);
		bundle.putSerializable("PresetInfo", p);
		intent.putExtras(bundle);
		intent.setClass(this, EditAlarmAreaIpcActivity.class);
		startActivity(intent);
	}

	/**
	 * Like showEdit, this only records the preset in AlarmBeanthis.
	 */
	public void showDel(PresetInfo p) {
		AlarmBeanthis = p;
	}

	public void showEdit(PresetInfo p) {
		AlarmBeanthis = p;
	}

	/**
	 * Reads the uuid and uid from the launching intent and picks the first device whose UUID and
	 * UID both match, ignoring case. Both extras must be present, because a null dev_uuid or
	 * dev_uid makes equalsIgnoreCase throw.
	 */
	private void getDataFromFather() {
		Bundle bundle = getIntent().getExtras();
		String dev_uuid = bundle.getString("dev_uuid");
		String dev_uid = bundle.getString("dev_uid");

		for (DeviceInfo info : MainCameraFragment.DeviceList) {
			if (dev_uuid.equalsIgnoreCase(info.UUID) && dev_uid.equalsIgnoreCase(info.UID)) {
				mDeviceInfo = info;
				break;
			}
		}

		adapter = new PresetListAdapter(getApplicationContext(), PresetListInIpcActivity.this, presetList);
		mListView.setAdapter(adapter);
		// Sets the window title, which is separate from the title TextView filled in initView.
		setTitle(R.string.ChuanGanQiGuanLi);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// With handler null, callBack433Data stops posting messages after the back key; the
			// event is still passed on to super.
			handler = null;
			PresetListInIpcActivity.this.finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onDestroy() {

		super.onDestroy();
		Log.i("IOTCamera", "public>>>>>>>>>>>>>onDestroy");
		// Clearing the device makes any preset request that is still queued from onResume skip its
		// call.
		if (mDeviceInfo != null) {
			mDeviceInfo = null;
		}
	}

	@Override
	public void callBack433Data(final String requestDevice, final byte[] data, final int WifiStrength, int EditCmd, int AllCounts, int reserved1, int EndFlag, int reserved2,
			int loginType) {

		// Packs the 433 payload into a Message whose what carries WifiStrength; nothing is posted
		// once handler has been set to null by the back key.
		if (handler != null) {
			Bundle bundle = new Bundle();

			bundle.putByteArray("data", data);
			bundle.putInt("EditCmd", EditCmd);
			bundle.putInt("AllCounts", AllCounts);
			bundle.putInt("EndFlag", EndFlag);

			Message msg = new Message();
			msg.what = WifiStrength;
			msg.setData(bundle);

			handler.sendMessage(msg);
		}

	}

	/**
	 * Receives messages from callBack433Data on the thread that built the activity; it logs and
	 * drops messages with no data, and otherwise only unpacks the fields before handing off to the
	 * default Handler.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String requestDevice = bundle.getString("requestDevice");
			byte[] data = bundle.getByteArray("data");
			int EditCmd = bundle.getInt("EditCmd");
			int AllCounts = bundle.getInt("AllCounts");
			int EndFlag = bundle.getInt("EndFlag");

			if (data == null) {
				LogHelper.v("R", "-AlarmAreaListActivity-\u2589\u2589\u2589\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2589\u2589\u2589\u2588\u2588\u2588\u2588\u2588\u2588\u2588get data var4 is null");
				return;
			}

			int what = msg.what;
			super.handleMessage(msg);
		}

	};

	@Override
	public void callBack_PushEventData(String requestDevice, byte[] data, int param1, int param2, int param3, int param4, int param5, int param6, int param7, int param8) {

	}

	/**
	 * Runs on the thread that created the activity, so presetList is only appended to there. Codes
	 * 998, 999 and 1000 show toasts, and code 2 appends one preset. It does not notify the
	 * adapter; the end-marker callback does that once.
	 */
	private Handler presetHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String presetName;
			int presetIndex;
			presetName = bundle.getString("presetName");
			presetIndex = bundle.getInt("presetIndex");

			switch (msg.what) {
			case 998:
				showToast(R.string.BangDingChengGong);
				break;
			case 999:
				showToast(R.string.QuXiaoBangDingChengGong);
				break;
			case 1000:
				showToast(R.string.CaoZuoShiBai);
				break;
			case 2:
				// Presets that arrive after onDestroy has cleared mDeviceInfo are dropped.
				if (mDeviceInfo != null) {
					PresetInfo presetInfo = new PresetInfo();
					presetInfo.setPresetName(presetName);
					presetInfo.setPresetIndex(presetIndex);
					// 应该是守护安防位
					if (mDeviceInfo.getFgSupportWatchPreset() == 1 && presetIndex == 31) {
						// The guard-info request is sent before the entry is appended; its answer
						// arrives later in callback_GetPresetGuradsInfo, which looks up the
						// index-31 entry in presetList.
						CPPPPIPCChannelManagement.getInstance().getPresetGuards(mDeviceInfo.UID);
					}
					presetList.add(presetInfo);
					Log.i("presetInfo", "name = " + presetName + ", index = " + presetIndex);
				}
				break;
			}
		}
	};

	@Override
	public void CallBackGetWIFIList(String requestDevice, byte[] data, int length) {

	}

	@Override
	public void CallBack_GetRecordTimeWeekResult(String requestDevice, byte[] data, int length) {

	}

	@Override
	public void CallBack_SetMICParamCallback(String requestDevice, int EditCmd, int AllCounts) {

	}

	@Override
	public void CallBack_SetSpeakParamCallback(String requestDevice, int EditCmd, int AllCounts) {
	}

	@Override
	public void CallBack_SetTimeZoneParamCallback(String requestDevice, int EditCmd, int AllCounts) {
	}

	@Override
	public void CallBack_SetIRParamCallback(String requestDevice, int EditCmd, int AllCounts) {

	}

	@Override
	public void CallBack_SetIRLedParamCallback(String requestDevice, int EditCmd, int AllCounts) {

	}

	@Override
	public void CallBack_SetPIRParamCallback(String requestDevice, int EditCmd, int AllCounts) {

	}

	@Override
	public void CallBack_SetMotiondetectParamCallback(String requestDevice, int EditCmd, int AllCounts) {

	}

	@Override
	public void CallBack_SetAlarmModeParamCallback(String requestDevice, int EditCmd, int AllCounts) {

	}

	@Override
	public void CallBack_SetRecordTypeParamCallback(String requestDevice, int EditCmd, int AllCounts) {

	}

	@Override
	public void CallBack_SetVideoModeParamCallback(String requestDevice, int EditCmd, int AllCounts) {

	}

	@Override
	public void CallBack_SetEnvironmentModeParamCallback(String requestDevice, int EditCmd, int AllCounts) {

	}

	@Override
	public void CallBack_SetOSDItemParamCallback(String requestDevice, int EditCmd, int AllCounts) {

	}

	@Override
	public void CallBack_SetNewPasswordParamCallback(String requestDevice, int EditCmd, int AllCounts) {

	}

	@Override
	public void CallBack_SetWifiParamCallback(String requestDevice, int EditCmd, int AllCounts) {

	}

	@Override
	public void CallBack_SetFormatSDParamCallback(String requestDevice, int EditCmd, int AllCounts) {

	}

	@Override
	public void CallBack_ProcessEventSensorReport(String requestDevice, byte[] data, int sensorNo, int key_dec, int eventMode, int message_count, int message_index, int EndFlag,
			int EventStatus) {

	}

	@Override
	public void CallBack_SetSensorAddPreset(boolean success) {

	}

	@Override
	public void CallBack_DelSensorToPreset(boolean success) {

	}

	@Override
	public void CallBackCameraAdvanceInfo(String requestDevice, String name, String version, int VideoSize, int FrameRate, int Switchs, int SupportMotionDetect,
			int MotionDetect_Sensi, int sdEanble, int alarmSDEnable, int recordType, int timezone, int OSDSwitchFlag, int NPVR_TF_Capacity, int WifiStrength, int RecordTimeLength,
			int VideoMode, int motiondetection_sensi, int waterMarkSwitch, int AESflag, int audio_in_status, int audio_in_alarm_status, int audio_in_alarm_sensitivity, int audio_out_status,
			int doorbell_status, int keyEnableFlag, int securityPasswordFlag, int presetCount, int memory, byte[] audio, String manufactory, String hardware_version, String sd_freespace,
			String sd_freeclusters, String NetWorkMode, int supportHightLightPTZRotation) {

	}

	@Override
	public void CallBack_CameraCapabilityInfo(final String account, String name, String version, int MotionDetect, int SoundDetect, int alarmMail, int alarmSDEnable, int cloudEnable,
			int TFcardEnable, int timezone, int alarmDelaySec, int VideoSize, int FrameRate, int Switchs, int Special, int VideoMode, int recLen, int AlarmRecLen, int needsdcard,
			int videoflip, int ssidpassword, int alarm433, int blindAlert, int storageFree, int storageTotal, int onoffalarmtype, int supportlight, int supportRtspEnable, int superDefinition,
			int fgSupportWatchPreset) {

	}

	@Override
	public void callBackRecordFileSearchResult(String requestDevice, byte[] data, int length, long time, int param1, int param2, int param3, int param4) {

	}

	@Override
	public void callBackCameraParamNotify(String requestDevice, int param1, int param2, int param3, int param4, int param5, int param6, int param7) {

	}

	@Override
	public void callBackCameraParamInfo(String requestDevice, String name, String version, int param1, int param2, int param3, int param4, int param5, int param6, int param7, int param8, int param9,
			int param10, int param11, int param12) {

	}

	@Override
	public void callBack_PlayBackControlResult(String requestDevice, int command, int result) {

	}

	@Override
	public void callBaceVideoData(String requestDevice, byte[] videoBuffer, int width, int height, int bps, int channel, int isIframe) {

	}

	@Override
	public void callBackMessageNotify(String requestDevice, int message_type, int message_id) {
	}

	@Override
	public void callBackAudioData(byte[] pcm, int size, int samples, long timestamp) {

	}

	@Override
	public void callBackH264Data(String requestDevice, byte[] h264Frame, int n264Size, int nFrmNo, int nWidth, int nHeight, int nIsIframe, AVFrame avFrame) {

	}

	@Override
	public void callBackSetSystemParamsResult(String requestDevice, int nParam3, int nResult) {

	}

	@Override
	public void callBackGetSystemParamsResult(String requestDevice, int nParam, int nResult) {

	}

	@Override
	public void callBackCameraAdvanceInfo(String requestDevice, String name, String version, int VideoSize, int FrameRate, int Switchs, int SupportMotionDetect, int MotionDetect_Sensi,
			int sdEanble, int alarmSDEnable, int recordType, int timezone, int OSDSwitchFlag,
			int NPVR_TF_Capacity, int WifiStrength, int RecordTimeLength, int VideoMode, int motiondetection_sensi, int AESflag, int audio_in_status, int audio_in_alarm_status,
			int audio_in_alarm_sensitivity, int audio_out_status, int doorbell_status, int keyEnableFlag, int securityPasswordFlag, int presetCount, int memory, int waterMarkSwitch,
			byte[] audio, String manufactory,
			String hardware_version, String sd_freespace, String sd_freeclusters, String splitFrame, int recMode__FrameRate_Size__FrameIKey) {

	}

	@Override
	public void callBackGetWIFIList(String requestDevice, byte[] data, int length) {

	}

	@Override
	public void getNvrDeviceInfoCallback(String nvrID, String NvrModel, String NvrManufactory,String HardWareVersion,String SoftVersion,String CodeChannelNum, String Reserved1,byte[] Reserved2) {

	}

	@Override
	public void Callback_GetPresetList(String presetName, int presetIndex, boolean isEnd) {
		if (this.isDestroyed()) {
		}
		// The end-marker call carries no preset to add. For example, if the device sends presets 0
		// and 1 and then the marker, two code-2 messages append two entries, and this runnable
		// then shows the list container and refreshes two rows. It relies on progressDialog having
		// been set by showDialog, which onResume and refresh call before they send any request.
		if (isEnd) {
			isGetPresetListSuccess = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (progressDialog.isShowing()) {
						progressDialog.cancel();
					}
					mListprogressBar.setVisibility(View.GONE);
					// An empty list hides the list container instead of showing an empty list.
					if (presetList.size() <= 0) {
						alarm_list_rl.setVisibility(View.GONE);
					} else {
						alarm_list_rl.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
				}
			});
		} else {
			// Each preset is sent to presetHandle instead of being added here, so the list is
			// changed on the handler's thread. A call from another thread queues this message on
			// the main looper ahead of the end-marker runnable, so all presets are added before
			// the refresh.
			Message message = new Message();
			message.what = 2;
			Bundle bundle = new Bundle();
			bundle.putString("presetName", presetName);
			bundle.putInt("presetIndex", presetIndex);
			message.setData(bundle);
			presetHandle.sendMessage(message);
		}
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

	/**
	 * Updates, in place, the first entry whose index is 31. It renames the entry, marks it as a
	 * guard, and stores nPointSearched as fgSwitch and nEanble as wDelaySec. If no such entry has
	 * arrived yet, nothing changes. The adapter is not notified here, so the change shows on the
	 * next refresh.
	 */
	@Override
	public void callback_GetPresetGuradsInfo(String uid, String presetName, int strPresetIndex, int nPointSearched, int nEanble) {
		for (PresetInfo presetInfo : presetList) {
			if (presetInfo.getPresetIndex() == 31) {
				presetInfo.setPresetName(presetName);
				presetInfo.setGurads(true);
				presetInfo.setFgSwitch(nPointSearched);
				presetInfo.setwDelaySec(nEanble);
				break;
			}
		}
	}

	@Override
	public void CallBack_Get_Updatefileinfo(String uid, UpdateType updateType) {
	}

	@Override
	public void getWifiState(String uid, int state, int level) {
	}

	@Override
	public void callBackIpcAllConfiguration(boolean ret) {
	}

	@Override
	public void playStartError(int result) {
	}

	@Override
	public void callBackGetNvrDiskInfo(NvrDiskInfo nvrDiskInfo) {
	}

}
