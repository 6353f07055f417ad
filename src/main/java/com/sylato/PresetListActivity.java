/*
 * Shows the list of preset positions for one camera or one NVR channel, and opens an editor for a
 * chosen preset. getDataFromFather reads the device UID and channel from the intent extras and
 * picks the matching DeviceInfo out of MainCameraFragment.DeviceList. In onResume this activity
 * registers as the CPPPPChannelManagement callback target, clears the list, shows a spinner and
 * asks for the preset list 500 ms later. Each Callback_GetPresetList entry is sent to
 * presetHandle, which appends it to presetList, and the end call closes the spinner and refreshes
 * the adapter. A preset with index 31 on a device that reports watch-preset support also triggers
 * a guard-info request, whose reply fills in that entry.
 */
package com.sylato;

import android.annotation.SuppressLint;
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
import com.tutk.IOTC.CPPPPChannelManagement;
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

public class PresetListActivity extends BaseActivity implements View.OnClickListener,
		BridgeService.CallBack_GSetSystemParmCallbackResult, BridgeService.PlayInterface {
	private static String TAG = "PresetListActivity";
	private ImageView back;
	private TextView title;
	private ImageView rightIco;
	/**
	 * Shared with the adapter. It is cleared on resume and on refresh, and it grows only in
	 * presetHandle; the adapter is told about the new entries when the end-of-list callback
	 * arrives.
	 */
	private List<PresetInfo> presetList = new ArrayList<PresetInfo>();
	/**
	 * The NVR channel from the intent, or -1 when the extra is absent. A value of -1 makes
	 * getDataFromFather treat the device as a plain camera.
	 */
	private int mNvrChannel;
	private DeviceInfo mDeviceInfo = null;
	PresetListAdapter adapter;
	private ListView mListView;
	final int ResultIndex = 0;
	private ImageView right_image;

	private ProgressDialog progressDialog;
	private LinearLayout ll_no_smart_home_tips;
	/**
	 * Set to true once the device reports the end of the preset list; it is never reset here.
	 */
	private boolean isGetPresetListSuccess;
	private ProgressBar mListprogressBar;
	/**
	 * Holds the last preset passed to showDel or showEdit.
	 */
	PresetInfo AlarmBeanthis;
	private RelativeLayout alarm_list_rl;
	/**
	 * An alternate channel from the intent. When it is set and differs from mNvrChannel, it
	 * replaces mNvrChannel when matching NVR children.
	 */
	private int nvrConversionChannel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_area_list);
		// Must run before the block below, because initView assigns mListView.
		initView();
		{
			presetList.clear();
			adapter = new PresetListAdapter(this, this, presetList);
			mListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

		// Builds a second adapter over the same presetList with the application context, and it
		// replaces the one set just above.
		getDataFromFather();
	}

	@Override
	protected void onResume() {
		// Registers this activity so that preset and system-parameter callbacks are delivered here
		// while it is in front.
		CPPPPChannelManagement.getInstance().setPlayInterface(this);
		CPPPPChannelManagement.getInstance().setCallBack_GSetSystemParmCallbackResult(this);
		// Clearing first keeps a reload from appending duplicates, for example when returning from
		// the edit screen, because preset entries are only ever appended.
		presetList.clear();
		adapter.notifyDataSetChanged();
		// The request is delayed by 500 ms and is skipped when getDataFromFather found no matching
		// device.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mDeviceInfo != null) {
					CPPPPChannelManagement.getInstance().getPresetList(mDeviceInfo.UID, mNvrChannel);
				}
			}
		}, 500);

		
		// The dialog is cancelled by the end-of-list branch of Callback_GetPresetList.
		showDialog();
		super.onResume();
	}

	/**
	 * Creates a new spinner dialog on each call, so each refresh gets its own instance; touches
	 * outside the dialog do not dismiss it.
	 */
	public void showDialog() {
		progressDialog = new ProgressDialog(PresetListActivity.this);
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
		// This button is hidden but still gets a click listener. onClick has no case for its id,
		// so its clicks fall to default.
		right_image.setVisibility(View.GONE);
		findViewById(R.id.left_ll).setOnClickListener(this);
		rightIco.setOnClickListener(this);
		right_image.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.list);
		alarm_list_rl = (RelativeLayout) findViewById(R.id.alarm_list_rl);
		ll_no_smart_home_tips = (LinearLayout) findViewById(R.id.ll_no_smart_home_tips);
		mListprogressBar = (ProgressBar) findViewById(R.id.ListprogressBar);
		((TextView)findViewById(R.id.textView1)).setText(R.string.YuZhiWeiLieBiao);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left area of the title bar closes the screen.
		case R.id.left_ll:
			this.finish();
			break;
		// The refresh icon repeats the onResume reload sequence, but it sends the request at once
		// instead of after 500 ms.
		case R.id.right_image2:
			showDialog();
			presetList.clear();
			adapter.notifyDataSetChanged();
			if (mDeviceInfo != null) {
				CPPPPChannelManagement.getInstance().getPresetList(mDeviceInfo.UID, mNvrChannel);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Starts EditAlarmAreaNvrActivity with the device's identity, its credentials, its channel
	 * fields and the chosen preset. It reads mDeviceInfo without a null check, so it needs
	 * getDataFromFather to have found a device.
	 */
	public void showLiandong(PresetInfo pre) {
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
		bundle.putInt("nvrChannel", mNvrChannel);
		bundle.putSerializable("PresetInfo", pre); // 传递要编辑的预置点信息
		intent.putExtras(bundle);
		intent.setClass(PresetListActivity.this, EditAlarmAreaNvrActivity.class);
		startActivity(intent);
	}

	/**
	 * Only records the preset; no delete request is sent from here.
	 */
	public void showDel(PresetInfo pre) {
		AlarmBeanthis = pre;
	}

	/**
	 * Only records the preset; no edit screen is opened from here.
	 */
	public void showEdit(PresetInfo pre) {
		AlarmBeanthis = pre;

	}

	/**
	 * Reads the intent extras, and the intent must carry extras with dev_uid, because uid is
	 * dereferenced. For example, with nvrChannel 2 and nvrConversionChannel 5 the query channel is
	 * 5. With a conversion value of -1 or 2, the query channel is 2. If no NVR child has that
	 * channel, mDeviceInfo stays null.
	 */
	private void getDataFromFather() {
		Bundle bundle = this.getIntent().getExtras();
		String uuid = bundle.getString("dev_uuid");
		String uid = bundle.getString("dev_uid");
		mNvrChannel = bundle.getInt("nvrChannel", -1);
		nvrConversionChannel =  bundle.getInt("nvrConversionChannel", -1);
		
		for (DeviceInfo df : MainCameraFragment.DeviceList) {
			if (uid.equalsIgnoreCase(df.UID)) {
				List<DeviceInfo> nvrList = df.getNvrList();
				// A device with a non-empty NVR list and a non-negative channel is treated as an
				// NVR, and the child whose getiChannel equals the query channel is chosen.
				// Otherwise the device itself is used.
				if (nvrList != null && nvrList.size() > 0 && mNvrChannel >= 0) {
					for (int i = 0; i < nvrList.size(); i++) {
						
						int queryChannel = mNvrChannel;
						if (nvrConversionChannel != -1 && nvrConversionChannel != mNvrChannel) {
							queryChannel = nvrConversionChannel;
						}
						if (nvrList.get(i).getiChannel() == queryChannel) {
							mDeviceInfo = nvrList.get(i);
							break;
						}
					}
				} else { // 摄像机
					mDeviceInfo = df;
				}
				// Stops at the first device whose UID matches, ignoring case.
				break;
			}
		}
		adapter = new PresetListAdapter(getApplicationContext(), this, presetList);
		mListView.setAdapter(adapter);
		this.setTitle(R.string.ChuanGanQiGuanLi);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Clearing the handler makes callBack433Data drop later callbacks. The key event is
			// still passed to super after finish.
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
		Log.i("IOTCamera", "public>>>>>>>>>>>>>onDestroy");
		if (mDeviceInfo != null) {
			mDeviceInfo = null;
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			// callBack433Data never puts requestDevice, so this read yields null for its messages.
			String requestDevice = b.getString("requestDevice");
			byte[] data = b.getByteArray("data");
			int EditCmd = b.getInt("EditCmd");
			int AllCounts = b.getInt("AllCounts");
			int EndFlag = b.getInt("EndFlag");

			if (data == null) {
				LogHelper.v("R", "-AlarmAreaListActivity-\u2589\u2589\u2589\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2589\u2589\u2589\u2588\u2588\u2588\u2588\u2588\u2588\u2588get data var4 is null");
				return;
			}
			switch (msg.what) {

			default:
				int what = msg.what;
				super.handleMessage(msg);
			}
		}

	};

	/**
	 * Moves the device callback onto the main thread by packing its payload into a Bundle and
	 * sending it to handler with the device's what code. extra1, extra2, extra3 and uid are not
	 * forwarded.
	 */
	@Override
	public void callBack433Data(String uid, byte[] data, int what, int editCmd, int allCounts, int extra1, int endFlag,
			int extra2, int extra3) {
		if (handler == null)
			return;
		Bundle b = new Bundle();
		b.putByteArray("data", data);
		b.putInt("EditCmd", editCmd);
		b.putInt("AllCounts", allCounts);
		b.putInt("EndFlag", endFlag);

		Message msg = new Message();
		msg.what = what;
		msg.setData(b);
		handler.sendMessage(msg);

	}

	/**
	 * This and the other callbacks with empty bodies are interface methods that this screen
	 * ignores.
	 */
	@Override
	public void CallBackGetWIFIList(String uid, byte[] data, int nUserData) {

	}

	@Override
	public void CallBack_GetRecordTimeWeekResult(String uid, byte[] data, int nUserData) {

	}

	@Override
	public void CallBack_SetMICParamCallback(String uid, int result, int value) {

	}

	@Override
	public void CallBack_SetSpeakParamCallback(String uid, int result, int value) {

	}

	@Override
	public void CallBack_SetTimeZoneParamCallback(String uid, int result, int value) {

	}

	@Override
	public void CallBack_SetIRParamCallback(String uid, int result, int value) {

	}

	@Override
	public void CallBack_SetIRLedParamCallback(String uid, int result, int value) {

	}

	@Override
	public void CallBack_SetPIRParamCallback(String uid, int result, int value) {

	}

	@Override
	public void CallBack_SetMotiondetectParamCallback(String uid, int result, int value) {

	}

	@Override
	public void CallBack_SetAlarmModeParamCallback(String uid, int result, int value) {

	}

	@Override
	public void CallBack_SetRecordTypeParamCallback(String uid, int result, int value) {

	}

	@Override
	public void CallBack_SetVideoModeParamCallback(String uid, int result, int value) {

	}

	@Override
	public void CallBack_SetEnvironmentModeParamCallback(String uid, int result, int value) {

	}

	@Override
	public void CallBack_SetOSDItemParamCallback(String uid, int result, int value) {

	}

	@Override
	public void CallBack_SetNewPasswordParamCallback(String uid, int result, int value) {

	}

	@Override
	public void CallBack_SetWifiParamCallback(String uid, int result, int value) {

	}

	@Override
	public void CallBack_SetFormatSDParamCallback(String uid, int result, int value) {

	}

	@Override
	public void CallBack_ProcessEventSensorReport(String uid, byte[] data, int value1, int value2, int value3,
			int value4, int value5, int value6, int value7) {

	}

	@Override
	public void callBack_PushEventData(String uid, byte[] data, int value1, int value2, int value3, int value4,
			int value5, int value6, int value7, int value8) {

	}

	@Override
	public void CallBack_SetSensorAddPreset(boolean success) {

	}

	@Override
	public void CallBack_DelSensorToPreset(boolean success) {

	}

	@Override
	public void CallBack_CameraCapabilityInfo(String uid, String name, String pwd, int capability1, int capability2,
			int capability3, int capability4, int capability5, int capability6, int capability7, int capability8,
			int capability9, int capability10, int capability11, int capability12, int capability13, int capability14,
			int capability15, int capability16, int capability17, int capability18, int capability19, int capability20,
			int capability21, int capability22, int capability23, int capability24, int capability25, int capability26,
			int capability27) {

	}

	@Override
	public void CallBackCameraAdvanceInfo(String uid, String name, String pwd, int defence_area, int alarm_recordtime,
			int bright, int contrast, int brightness, int saturation, int water_mark, int flip, int mirror,
			int showTImeStamp, int truncation, int rotate, int alarm_sam_percent, int alarm, int sd, int antiTheftEmail,
			int alarm_period_switch0, int alarm_period0, int alarm_period_switch1, int alarm_period1,
			int expoltime_status_bright, int alarm_gpio1_status_bright, int alarm_gpio2_status_bright,
			int alarm_record_split_time, int cameraVersion, int cameraCapability, byte[] wifiList, String timeZone,
			String iconListBytes, String status, String system, String wifiStatus, int audioMode) {

	}

	@Override
	public void callBackRecordFileSearchResult(String uid, byte[] data, int value1, long time, int value2, int value3,
			int value4, int value5) {

	}

	@Override
	public void callBackCameraParamNotify(String uid, int value1, int value2, int value3, int value4, int value5,
			int value6, int value7) {

	}

	@Override
	public void callBackCameraParamInfo(String uid, String name, String pwd, int value1, int value2, int value3,
			int value4, int value5, int value6, int value7, int value8, int value9, int value10, int value11,
			int value12) {

	}

	@Override
	public void callBack_PlayBackControlResult(String uid, int result, int value) {

	}

	@Override
	public void callBaceVideoData(String uid, byte[] data, int value1, int value2, int value3, int value4, int value5) {

	}

	@Override
	public void callBackMessageNotify(String uid, int result, int value) {

	}

	@Override
	public void callBackAudioData(byte[] data, int value1, int value2, long time) {

	}

	@Override
	public void callBackH264Data(String uid, byte[] data, int value1, int value2, int value3, int value4, int value5,
			AVFrame avFrame) {

	}

	@Override
	public void callBackSetSystemParamsResult(String uid, int result, int value) {

	}

	@Override
	public void callBackGetSystemParamsResult(String uid, int result, int value) {

	}

	@Override
	public void callBackCameraAdvanceInfo(String uid, String name, String pwd, int defence_area, int alarm_recordtime,
			int bright, int contrast, int brightness, int saturation, int water_mark, int flip, int mirror,
			int showTImeStamp, int truncation, int rotate, int alarm_sam_percent, int alarm, int sd, int antiTheftEmail,
			int alarm_period_switch0, int alarm_period0, int alarm_period_switch1, int alarm_period1,
			int expoltime_status_bright, int alarm_gpio1_status_bright, int alarm_gpio2_status_bright,
			int alarm_record_split_time, int cameraVersion, int cameraCapability, byte[] wifiList, String timeZone,
			String iconListBytes, String status, String system, String wifiStatus, int audioMode) {

	}

	@Override
	public void callBackGetWIFIList(String uid, byte[] data, int nUserData) {

	}

	/**
	 * The device calls this once per preset and then once more with isGetPresetListEnd true.
	 * Entries are marshalled to presetHandle as what 2, and the end call is run through
	 * runOnUiThread.
	 */
	@Override
	public void Callback_GetPresetList(final String presetName, final int presetIndex, final boolean isGetPresetListEnd) {
		if (isGetPresetListEnd) {
			isGetPresetListSuccess = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// This cancels the dialog from the most recent showDialog call; a dialog
					// created by an earlier refresh is not tracked here.
					if (progressDialog.isShowing()) {
						progressDialog.cancel();
					}
					mListprogressBar.setVisibility(View.GONE);
					// An empty result hides the list container, and any result with at least one
					// entry shows it.
					if (presetList.size() <= 0) {
						alarm_list_rl.setVisibility(View.GONE);
					} else
						alarm_list_rl.setVisibility(View.VISIBLE);

					// Entries appended by presetHandle reach the ListView only at this refresh.
					adapter.notifyDataSetChanged();
				}
			});
		} else {

			Message msg = new Message();
			msg.what = 2;
			Bundle b = new Bundle();
			b.putString("presetName", presetName);
			b.putInt("presetIndex", presetIndex);

			msg.setData(b);
			presetHandle.sendMessage(msg);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler presetHandle = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			String name = b.getString("presetName");
			int index = b.getInt("presetIndex");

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
			case 2: {

				PresetInfo info = new PresetInfo();

				info.setPresetName(name);
				info.setPresetIndex(index);
				// Only when the device reports getFgSupportWatchPreset() == 1, a preset with index
				// 31 also asks for guard info for the same channel. The answer arrives in
				// callback_GetPresetGuradsInfo.
				if(mDeviceInfo != null && mDeviceInfo.getFgSupportWatchPreset() == 1){
					if(index == 31 ){
						CPPPPChannelManagement.getInstance().getPresetGuards(mDeviceInfo.UID, mNvrChannel);
					}
				}
				// The entry is appended without notifying the adapter, and the end-of-list
				// callback does that.
				presetList.add(info);
				Log.i("presetInfo", "name = " + name + ", index = " + index);
				break;
			}
			}
		}
	};

	@Override
	public void callback_presetAddSuccess(boolean isGetPresetListEnd) {

	}

	@Override
	public void callback_presetDelOneSuccess(boolean isGetPresetListEnd) {

	}

	@Override
	public void callback_presetReSuccess(boolean isGetPresetListEnd) {

	}

	@Override
	public void CallBack_Get_Updatefileinfo(String uid, UpdateType updateType) {

	}

	@Override
	public void getWifiState(String uid, int result, int value) {

	}

	@Override
	public void getNvrDeviceInfoCallback(String uid, String info1, String info2, String info3, String info4,
			String info5, String info6, byte[] data) {

	}

	/**
	 * Copies the guard fields onto the first listed preset whose index is 31, including its name,
	 * guard flag, switch and delay in seconds. If no such preset has arrived yet, the reply is
	 * ignored. The from argument is not used.
	 */
	@Override
	public void callback_GetPresetGuradsInfo(String from, String presetName, int presetIndex, int fgSwitch, int delaySec) {
		for (PresetInfo preset : presetList) {
			if(preset.getPresetIndex() == 31 ){
				preset.setPresetName(presetName);
				preset.setGurads(true);
				preset.setFgSwitch(fgSwitch);
				preset.setwDelaySec(delaySec);
				break;
			}
			
		}
	}

	@Override
	public void callBackIpcAllConfiguration(boolean success) {

	}

	@Override
	public void callBackGetNvrDiskInfo(NvrDiskInfo diskInfo) {

	}

	@Override
	public void playStartError(int error) {

	}
}
