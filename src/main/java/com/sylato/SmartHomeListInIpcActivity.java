/*
 * Runs an Android screen that lists the wireless sensors of one camera and lets the user pair,
 * add, rename, delete and clear them, and bind a sensor to a camera preset. User actions become
 * Write433Data, preset and pairing requests on the CPPPPIPCChannelManagement singleton. Replies
 * come back through the BridgeService callback methods, which pack their arguments into Bundles
 * and post them to handler, so parsing runs on the main thread and fills sensorList and AlarmList
 * from fixed-size byte blocks. Preset entries take a separate route through presetHandle into
 * presetList. The popups and dialogs share the selected sensor in sersonBeanthis, while the static
 * UbiaApplication.ISMATCHCODING flag and the isTime field tie the pairing countdown thread to
 * incoming pairing results.
 */
package com.sylato;

import static com.tutk.IOTC.Packet.intToByteArray_Little;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT;
import com.tutk.IOTC.AVIOCTRLDEFs.sDefenceAreaInfoType;
import com.tutk.IOTC.AVIOCTRLDEFs.sSensorInfoType;
import com.tutk.IOTC.AVIOCTRLDEFs.tSENSOR_ALARM_ADD_INFO_STRUCT;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.NvrDiskInfo;
import com.sylato.bean.PresetInfo;
import com.sylato.bean.UpdateType;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.manager.PushMatchCode_Manager;
import com.sylato.manager.callbackif.Match_codeInterface;
import com.sylato.manager.sSensorMatchCodeInfoType;
import com.sylato.util.LogHelper;
import com.sylato.util.ToastUtils;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapter.DefenceAreaAdapter;
import kankan.wheel.widget.adapter.SensorDataListAdapter;
import kankan.wheel.widget.adapter.SensorInfoAdapter;

/**
 * Registers itself as play interface and system-parameter callback on CPPPPIPCChannelManagement in
 * onCreate, in onResume and again in getDataFromFather. onPause sets both to null, so device
 * replies stop reaching this screen while it is paused.
 */
public class SmartHomeListInIpcActivity extends BaseActivity implements View.OnClickListener, BridgeService.CallBack_GSetSystemParmCallbackResult, BridgeService.PlayInterface {

	/**
	 * Process-wide singleton that reports pairing results; initListenPushMatchcode installs its
	 * callback and onPause removes it.
	 */
	PushMatchCode_Manager matchcodeManager = PushMatchCode_Manager.getInstance();
	/**
	 * Copy of the "Activity" intent extra. The value "SmartHomeListActivity" turns on the sensor
	 * adapter, deletion and renaming; any other value only requests lists. It stays null until the
	 * delayed getDataFromFather runs.
	 */
	String StringActivity;
	private static String TAG = "SmartHomeListActivity";
	private View orderViewGroup;
	private PopupWindow popupWindow_group_del;
	private PopupWindow popupWindow_group_add;
	private PopupWindow popupWindow_group_edit;
	
	private View popv_group_del;
	private View popv_group_add;
	private View popv_group_edit;

	private TextView title;
	private ImageView back;

	private Button btn_createsss_del;
	private Button btn_cancelsss_del;

	private Button btn_ok;
	private Button btn_cancel;
	private EditText sensor_change_et;
	private EditText pres_change_et;
	
	private Button sensor_add_bt;
	private EditText sensor_add_et;
	private EditText sensor_add_areaname_et;
	
	/**
	 * Sensors parsed from 40-byte blocks of type 8451 replies and shown by adapter. Each list
	 * request clears it first, so the records that come back rebuild it instead of being appended
	 * to the old rows.
	 */
	private List<sSensorInfoType> sensorList;
	private List<sSensorInfoType> AlarmsensorList;
	/**
	 * Areas parsed from 36-byte blocks of type 8455 replies. AlarmAreaadapter is built over this
	 * same list object in onCreate, so adding here and then notifying that adapter is enough to
	 * refresh the area view.
	 */
	private List<sDefenceAreaInfoType> AlarmList;
	
	private ListView mListView;
	private ListView AlarmareaListview;

	/**
	 * Preset index picked in the preset dialog. It is held until the device confirms, then
	 * setNewData copies it into the matching sensor; after a successful unbind it is set to 15.
	 */
	private int mNewPresetIndex;
	private RelativeLayout senor_list_rl;
	SensorInfoAdapter adapter;
	SensorDataListAdapter alarmadapter;
	DefenceAreaAdapter AlarmAreaadapter;
	final int ResultIndex = 0;

	private LinearLayout ll_no_smart_home_tips;
	private ProgressBar mListprogressBar;
	private MyProgressBar mProgressBar;
	private ProgressDialog progressDialog;
	PairingDialog md;
	private ImageView rightIco;
	private ImageView right_image;
	private ImageView switchimage;
	/**
	 * Countdown flag shared by MyTimeThread and the rest of the activity. When any click, handler
	 * branch or the back key sets it to false, the thread returns at its next check.
	 */
	private boolean isTime = false;
	private DeviceInfo mDevice = null;
	private String mDevUID;
	/**
	 * True only between a date_clear click and the delete confirmation. While it is set, the
	 * confirm button sends the clear-all message instead of deleting one sensor.
	 */
	private boolean date_clearall = false;
	/**
	 * Records which edit is waiting for its reply: 1 after an add, 2 after a rename, 0 otherwise.
	 * The 8451/Eventtype 2 branch chooses its toast from this value and resets it to 0 once
	 * EndFlag is 1.
	 */
	private int isEditSensor = 0;
	/**
	 * State of the switch in the add popup; when true, the area name field is visible.
	 */
	private boolean addin_newarea = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sensor_list);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		sensorList = new ArrayList<sSensorInfoType>();
		sensorList.clear();
		
		AlarmsensorList = new ArrayList<sSensorInfoType>();
		AlarmsensorList.clear();
		
		AlarmList = new ArrayList<sDefenceAreaInfoType>();
		AlarmList.clear();
		// Must be built before initView, because initAddSensorPopuWindow attaches this adapter to
		// the area ListView; in the other order that ListView would get null.
		AlarmAreaadapter = new DefenceAreaAdapter(SmartHomeListInIpcActivity.this,SmartHomeListInIpcActivity.this,AlarmList);
		initView();
		// what 1 matches no case in handler, so only the trailing visibility check runs. With
		// sensorList still empty, that check shows the no-sensor tips and hides the list.
		Message msg = handler.obtainMessage();
		msg.what = 1;
		handler.sendMessage(msg);

		CPPPPIPCChannelManagement.getInstance().setCallBack_GSetSystemParmCallbackResult(this);
		
		// getDataFromFather runs 500 ms later on the main thread. Until then StringActivity,
		// mDevice and adapter are still null.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getDataFromFather();
			}
		}, 500);
    	
    	initListenPushMatchcode();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the static pairing flag; otherwise it would keep whatever value it last had after
		// this screen is gone.
		UbiaApplication.ISMATCHCODING = false;
	}

	/**
	 * Each call builds a new spinner dialog and overwrites progressDialog. Later isShowing and
	 * cancel calls in handler therefore act only on the most recent one.
	 */
	public void showDialog() {
		progressDialog = new ProgressDialog(SmartHomeListInIpcActivity.this);
		// 设置进度条风格，风格为圆形，旋转的
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getText(R.string.ZhengZaiShuaXinLieBiao).toString());
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// 让ProgressDialog显示
	}

	/**
	 * Binds the title bar and the list views, then builds the three popups once; every later
	 * showAtLocation call reuses them.
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.ChuanGanQiGuanLi));
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		orderViewGroup = findViewById(R.id.content_frame);
		rightIco = (ImageView) findViewById(R.id.right_image2);
		rightIco.setImageResource(R.drawable.selector_refresh_img);
		rightIco.setVisibility(View.VISIBLE);
		right_image =  (ImageView) findViewById(R.id.right_image);
		right_image.setImageResource(R.drawable.title_bar_guide_connect_add_press);
		right_image.setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(this);

		rightIco.setOnClickListener(this);
		right_image.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.list);
		senor_list_rl = (RelativeLayout) findViewById(R.id.senor_list_rl);
		mProgressBar = new MyProgressBar(SmartHomeListInIpcActivity.this,null);
		ll_no_smart_home_tips = (LinearLayout) findViewById(R.id.ll_no_smart_home_tips);
		mListprogressBar = (ProgressBar)findViewById(R.id.ListprogressBar);
		initExitPopupWindow_Group_d();
		initAddSensorPopuWindow();
		initEditSensorPopuWindow();
	}

	/**
	 * Builds the full-screen delete confirmation popup, whose two buttons route to onClick. The
	 * touch interceptor closes it on a tap outside and returns false, so the popup still handles
	 * that event normally.
	 */
	public void initExitPopupWindow_Group_d() {
		popv_group_del = LayoutInflater.from(this).inflate(R.layout.popup_create_group_d, null);
		btn_createsss_del = (Button) popv_group_del.findViewById(R.id.popup_create_group_create_d);
		btn_cancelsss_del = (Button) popv_group_del.findViewById(R.id.popup_create_group_cancel_d);
		TextView title = (TextView) popv_group_del.findViewById(R.id.delsonsertxt);
		title.setText(getText(R.string.ShanChuChuanGanQi));
		btn_createsss_del.setOnClickListener(this);
		btn_cancelsss_del.setOnClickListener(this);
		popupWindow_group_del = new PopupWindow(popv_group_del, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow_group_del.setFocusable(true);
		popupWindow_group_del.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow_group_del.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow_group_del.setOutsideTouchable(true);
		popupWindow_group_del.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow_group_del.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				popupWindow_group_del.dismiss();
				
			}
		});
		popupWindow_group_del.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_OUTSIDE:
					popupWindow_group_del.dismiss();
					break;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.left_ll:
			finish();
			break;
		// Refresh needs a matched, online device. sensorList is cleared before the 16-byte request
		// on type 8450 is sent, so the records handler appends afterwards rebuild the list from
		// empty.
		case R.id.right_image2:
			if(mDevice == null || mDevice.online == false){
				showToast(R.string.LiXian);
				return;
			}
			showDialog();
			sensorList.clear();
			CPPPPIPCChannelManagement.getInstance().Write433Data(mDevice.UID,8450
					,SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(3,0,0,0,"".getBytes()),16);
			if(adapter != null)
				adapter.notifyDataSetChanged();
			break;
		// Opens a new pairing dialog on each tap; the countdown starts only when one of its tip
		// areas is clicked.
		case R.id.right_image:
			if(mDevice == null || mDevice.online == false){
				showToast(R.string.LiXian);
				return;
			}
			md = new PairingDialog(this);
			md.show();
			break;
			
		// Flips addin_newarea. When it is on, the area name field is shown; the area ListView
		// stays hidden in both states.
		case R.id.switch_img:
			addin_newarea = addin_newarea ? false:true;
			if(addin_newarea){
			sensor_add_areaname_et.setVisibility(View.VISIBLE);
			AlarmareaListview.setVisibility(View.GONE);
			switchimage.setImageResource(R.drawable.setting_switch_on);
			}else{
			sensor_add_areaname_et.setVisibility(View.GONE);
			AlarmareaListview.setVisibility(View.GONE);
			switchimage.setImageResource(R.drawable.setting_switch_off);
			}
			break;
		// The name must be 1 to 31 bytes in the default charset. For example, "Kitchen" is 7 bytes
		// and passes, while eleven three-byte UTF-8 characters make 33 bytes and are refused.
		case R.id.sensor_add_bt:
			String sensor_name = sensor_add_et.getText().toString().trim();
			if(sensor_name.length()<=0){
				Toast.makeText(SmartHomeListInIpcActivity.this, getText(R.string.QingShuRuMingCheng).toString(), 0).show();
				return;
			}else if(sensor_name!= null&&sensor_name.getBytes().length >=32){
				ToastUtils.showShort(SmartHomeListInIpcActivity.this, getString(R.string.QingShuRuXiaoYu32GZJ));
			    return;
			}
			 sersonBeanthis.setName(sensor_name.getBytes());
			 mProgressBar.show();
			 // Marks a pending add, so the 8451/Eventtype 2 reply shows the add toast instead of
			 // the rename toast.
			 isEditSensor = 1;
			 if(sensor_name.equals(""))
				 sensor_name = "Device_";
			 sersonBeanthis.setName(sensor_name.getBytes());
			 // The add message carries 8+32+32+16 = 88 bytes, and the same name bytes fill both
			 // byte-array arguments of parsesAddInfoType.
			 CPPPPIPCChannelManagement.getInstance().Write433Data(mDevice.UID,8450
			 ,SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(0,72, 0, 1, tSENSOR_ALARM_ADD_INFO_STRUCT.parsesAddInfoType(sensor_name.getBytes(), 0xff, sensor_name.toString().trim().getBytes(), 0))
			 ,8+32+32+16);               
			 // Stops any running countdown, closes the popup and requests a fresh list. sensorList
			 // is cleared in this same main-thread pass, before handler can process any reply.
			 isTime = false;
			 popupWindow_group_add.dismiss();
			 CPPPPIPCChannelManagement.getInstance().Write433Data(mDevice.UID,8450
			 ,SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(3,0,0,0,"".getBytes()),16);
			 showDialog();
			 sensorList.clear();
			
			break;

		case R.id.popup_create_group_cancel_d:
			popupWindow_group_del.dismiss();
			break;

		// mDevice must be non-null here. Only sensor-list mode sends anything; in other modes the
		// popup simply closes.
		case R.id.popup_create_group_create_d:
			if(mDevice.online == false){
				showToast(R.string.LiXian);
				return;
			}
			if (StringActivity.equals("SmartHomeListActivity")){
			
			// Clear-all sends a 4-byte little-endian 1 on type 8450, then the list request. The
			// local list is emptied at once and the flag reset, so the next confirmation deletes a
			// single sensor again.
			if (date_clearall) {
				
				CPPPPIPCChannelManagement.getInstance().Write433Data(mDevice.UID,
						8450,
						intToByteArray_Little(1), 4);
				
				CPPPPIPCChannelManagement.getInstance().Write433Data(mDevice.UID,
						8450,
						SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(3,0,0,0,"".getBytes()),16);
				sensorList.clear();
				adapter.notifyDataSetChanged();
				date_clearall = false;
			} else {
				// Deletes only the sensor that showDel stored, identified by its index, then
				// empties the local list and requests it again.
				mProgressBar.show();
				CPPPPIPCChannelManagement.getInstance().Write433Data(mDevice.UID,
						8450,
				       SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(1,0,sersonBeanthis.getbSensorIndex(),0,intToByteArray_Little(0))                             
                       ,16);
				
				sensorList.clear();
				adapter.notifyDataSetChanged();
				date_clearall = false;
				CPPPPIPCChannelManagement.getInstance().Write433Data(mDevice.UID,
						8450,
						SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(3,0,0,0,"".getBytes()),16);
			}
			}

			popupWindow_group_del.dismiss();
			break;

		case R.id.popup_create_group_cancel:

			popupWindow_group_edit.dismiss();
			break;
		// Uses the same 1-to-31-byte name rule as adding. setName runs before getsSensorInfoType,
		// so the record is read after the new name is stored; the message is 40+8+8 = 56 bytes.
		case R.id.popup_create_group_create:

			String sensor_name2 = sensor_change_et.getText().toString().trim();
			if(sensor_name2.length()<=0){
				Toast.makeText(SmartHomeListInIpcActivity.this, getText(R.string.QingShuRuMingCheng).toString(), 0).show();
				return;
			}else if(sensor_name2!= null&&sensor_name2.getBytes().length >=32){
				ToastUtils.showShort(SmartHomeListInIpcActivity.this, getString(R.string.QingShuRuXiaoYu32GZJ));
			      return;
			}
			sersonBeanthis.setName(sensor_name2.getBytes());
			mProgressBar.show();
			isEditSensor = 2;
			
			CPPPPIPCChannelManagement.getInstance().Write433Data(mDevice.UID,
					8450,
					SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(2,40,sersonBeanthis.getbSensorIndex(), 1, sersonBeanthis.getsSensorInfoType()),40+8+8);
	         popupWindow_group_edit.dismiss();
			break;
		// Only arms the clear-all flag and opens the shared delete popup; nothing is sent until
		// the user confirms.
		case R.id.date_clear:
			date_clearall = true;
			popupWindow_group_del.showAtLocation(mListprogressBar,
					Gravity.CENTER, 0, 0);
			break;
		}

	}

	/**
	 * Reads the extras "Activity", "dev_uuid" and "dev_uid", finds the matching device, then sends
	 * the list requests and the preset list request and shows the spinner. It assumes the extras
	 * Bundle exists and that "dev_uuid" and "dev_uid" are present.
	 */
	private void getDataFromFather() {
		Bundle b = this.getIntent().getExtras();
		StringActivity = b.getString("Activity");
		LogHelper.e("R", "var2.getString ="+StringActivity);
		String deviceUUID = b.getString("dev_uuid");
		mDevUID = b.getString("dev_uid");

		CPPPPIPCChannelManagement.getInstance().setPlayInterface(this);
		List<DeviceInfo> lstDevice = MainCameraFragment.DeviceList;
		// Matches on both UUID and UID, ignoring case; if nothing matches, mDevice stays null.
		for (DeviceInfo device : lstDevice) {
			if(deviceUUID.equalsIgnoreCase(device.UUID) && mDevUID.equalsIgnoreCase(device.UID))
			{
				mDevice = device;
				break;
			}
		}

		// Only this branch creates adapter and attaches it to mListView; the other mode hides the
		// bottom bar and requests the list without an adapter.
		if (StringActivity.equals("SmartHomeListActivity")) {
			adapter = new SensorInfoAdapter(getApplicationContext(), SmartHomeListInIpcActivity.this, sensorList);
			mListView.setAdapter(adapter);
			
			CPPPPIPCChannelManagement.getInstance().Write433Data(mDevice.UID,8450
					,SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(3, 0, 0, 0,"".getBytes()),16);
			
			setTitle(R.string.ChuanGanQiGuanLi);
		} else {

			((RelativeLayout) findViewById(R.id.rlbottom))
					.setVisibility(View.GONE);
			
			CPPPPIPCChannelManagement.getInstance().Write433Data(mDevice.UID,8450
					,SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(3, 0, 0, 0,"".getBytes()),16);
			
			setTitle(R.string.FangQuChuanGanQiGuanL);

		}
		// Sent on type 8454, and only when a device matched.
		if (mDevice != null) {
			CPPPPIPCChannelManagement.getInstance().Write433Data(mDevice.UID, 8454,SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(2,0,0,0,"".getBytes()),16);
		}
		// Preset entries for mDevUID are collected by Callback_GetPresetList into presetList, and
		// isEnd marks the list complete.
		CPPPPIPCChannelManagement.getInstance().getPresetList(mDevUID);
		showDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CPPPPIPCChannelManagement.getInstance().setPlayInterface(this);
		CPPPPIPCChannelManagement.getInstance().setCallBack_GSetSystemParmCallbackResult(this);
		initListenPushMatchcode();
	}

	@Override
	protected void onPause() {
		// Clears callbacks on both channel managers and on the pairing manager. onResume registers
		// again only on the IPC manager and the pairing manager.
		super.onPause();
		CPPPPChannelManagement.getInstance().setPlayInterface(null);
		CPPPPChannelManagement.getInstance()
				.setCallBack_GSetSystemParmCallbackResult(null);
		CPPPPChannelManagement.getInstance().setgetCountBack(null);
		CPPPPIPCChannelManagement.getInstance().unsetPlayInterface(this);
		CPPPPIPCChannelManagement.getInstance().setPlayInterface(null);
		CPPPPIPCChannelManagement.getInstance().setCallBack_GSetSystemParmCallbackResult(null);
		CPPPPIPCChannelManagement.getInstance().setgetCountBack(null);
		matchcodeManager.setmCallback(null);		 
	}

	@Override
	public void showLiandong(sSensorInfoType sersonBean) {

	}

	/**
	 * The sensor targeted by the delete, rename and preset dialogs. showDel, showEdit and
	 * sensorAddPreset set it, and a successful pairing replaces it with a new blank record.
	 */
	private sSensorInfoType sersonBeanthis;

	@Override
	public void showDel(sSensorInfoType sersonBean) {
		// Stores the row's sensor so the confirm button later deletes that index.
		sersonBeanthis = sersonBean;
		
		popupWindow_group_del.showAtLocation(mListprogressBar,
				Gravity.CENTER, 0, 0);

	}

	/**
	 * Filled only through presetHandle on the main thread and read by SensorAddPresetAdapter.
	 */
	private List<PresetInfo> presetList = new ArrayList<PresetInfo>();
	
	/**
	 * Opens the preset binding dialog for the given sensor once the whole preset list has arrived;
	 * otherwise it shows a long toast. The dialog is created on first use and reused after that,
	 * and a null sensor does nothing.
	 */
	public void sensorAddPreset(sSensorInfoType sersonBean){
		sersonBeanthis = sersonBean;
		if(sersonBeanthis != null){
			if(isGetPresetListSuccess){
				if(mSensorAddPresetDialog == null){
					mSensorAddPresetDialog = new SensorAddPresetDialog(this);
				}
				mSensorAddPresetDialog.show();
			}else{
				ToastUtils.showLong(SmartHomeListInIpcActivity.this, getString(R.string.YuZhiWeiLieBiaoHuoQZ));
			}
		}
	}
	
	/**
	 * Builds the rename popup; its buttons reach onClick as popup_create_group_create and
	 * popup_create_group_cancel.
	 */
	private void initEditSensorPopuWindow() {
		popv_group_edit = LayoutInflater.from(this).inflate(R.layout.popup_create_group, null);
		btn_ok = (Button) popv_group_edit.findViewById(R.id.popup_create_group_create);
		btn_cancel = (Button) popv_group_edit.findViewById(R.id.popup_create_group_cancel);
		sensor_change_et = (EditText) popv_group_edit.findViewById(R.id.popup_create_group_edittext);
		pres_change_et = (EditText) popv_group_edit.findViewById(R.id.popup_create_group_presedittext);
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		popupWindow_group_edit = new PopupWindow(popv_group_edit, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		popupWindow_group_edit.setFocusable(true);
		popupWindow_group_edit.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow_group_edit.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow_group_edit.setOutsideTouchable(true);
		popupWindow_group_edit.setBackgroundDrawable(new ColorDrawable(0));
		
		
		popupWindow_group_edit.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				popupWindow_group_edit.dismiss();
				
			}
		});
		popupWindow_group_edit.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_OUTSIDE:
					popupWindow_group_edit.dismiss();
					break;
				}
				return false;
			}
		});
		
	}
	@Override
	public void showEdit(sSensorInfoType sersonBean) {
		sersonBeanthis = sersonBean;
		
		if (StringActivity.equals("SmartHomeListActivity")) {
			// Works only in sensor-list mode. trim strips every character up to U+0020, so NUL
			// bytes or spaces after the name are removed before it fills the edit field.
			sensor_change_et.setText(new String(sersonBeanthis.getName()).trim());
			TextView title = (TextView) popv_group_edit.findViewById(R.id.setting_sensor_nameid);
			title.setText(getText(R.string.XiuGaiChuanGanQiMingC));
			popupWindow_group_edit.showAtLocation(mListprogressBar,
					Gravity.CENTER, 0, 0);
		}
	}
	
	/**
	 * Builds the name popup that a successful pairing opens, including the area switch and the
	 * area ListView backed by AlarmAreaadapter.
	 */
	private void initAddSensorPopuWindow() {
		popv_group_add = LayoutInflater.from(this).inflate(R.layout.popup_add_sensor_name, null);
		sensor_add_bt = (Button) popv_group_add.findViewById(R.id.sensor_add_bt);
		sensor_add_et = (EditText) popv_group_add.findViewById(R.id.sensor_add_et);
		sensor_add_bt.setOnClickListener(this);
		switchimage = (ImageView) popv_group_add.findViewById(R.id.switch_img);
		switchimage.setOnClickListener(this);
		sensor_add_areaname_et = (EditText) popv_group_add.findViewById(R.id.sensor_add_areaname_et);
		AlarmareaListview = (ListView) popv_group_add.findViewById(R.id.list);
		AlarmareaListview.setAdapter(AlarmAreaadapter);
		popupWindow_group_add = new PopupWindow(popv_group_add, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		popupWindow_group_add.setFocusable(true);
		popupWindow_group_add.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow_group_add.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow_group_add.setOutsideTouchable(true);
		popupWindow_group_add.setBackgroundDrawable(new ColorDrawable(0));
		
		popupWindow_group_add.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				popupWindow_group_add.dismiss();
				
			}
		});
		popupWindow_group_add.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_OUTSIDE:
					popupWindow_group_add.dismiss();
					break;
				}
				return false;
			}
		});
		
	}
		
	
	/**
	 * Returns false for every index.
	 */
	private boolean AlarmListExist(int index){
		return false;
	}

	/**
	 * Main-thread consumer of device replies. The bundle keys mirror those written by
	 * callBack433Data and the two push callbacks, and keys a sender did not set read as null or 0.
	 * msg.what carries the reply type and Eventtype selects the operation within it.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			Bundle b = msg.getData();
			String requestDevice = b.getString("requestDevice");
			int Eventtype = b.getInt("Eventtype");
			int Allcounts = b.getInt("Allcounts");
			byte[] data1 = b.getByteArray("data");
			int EndFlag = b.getInt("EndFlag");
			int saveIndex = b.getInt("SaveIndex");
			switch (msg.what) {
			// Pairing result. Eventtype 0 while pairing plays the success sound and opens the name
			// popup for a blank sensor. Eventtype 2 reports an existing sensor, ends pairing and
			// sends a 4-byte 0x02 on type 8458.
			case 8193:
				if(md != null)
					md.dismiss();
				if(UbiaApplication.ISMATCHCODING){
					if(Eventtype == 0x00){
						try{
							MediaPlayer alarmAudio;
							if(UbiaApplication.isChinaSetting()){
								  alarmAudio = MediaPlayer.create(SmartHomeListInIpcActivity.this, R.raw.connection_successful_ch1);
							}else{
								  alarmAudio = MediaPlayer.create(SmartHomeListInIpcActivity.this, R.raw.connection_successful);
							}
							alarmAudio.setLooping(false);
							alarmAudio.start();
							isTime = false;
							sSensorInfoType sersonBean = new sSensorInfoType();
							sersonBeanthis = sersonBean;
							// A new blank record becomes sersonBeanthis, so the add button's
							// setName calls touch it rather than a sensor from the list.
							popupWindow_group_add.showAtLocation(popv_group_add,Gravity.CENTER, 0, 0);
							mListprogressBar.setVisibility(View.GONE);
							LogHelper.v("PushData", "PushData 没有对过");
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
				if(UbiaApplication.ISMATCHCODING){
					if(Eventtype == 0x02){
						ToastUtils.showShort(SmartHomeListInIpcActivity.this, R.string.ChuanGanQiYiCunZai);
						UbiaApplication.ISMATCHCODING = false;
						LogHelper.v("PushData", "PushData 已经对过");
						CPPPPIPCChannelManagement.getInstance().Write433Data(mDevice.UID,8458
								,intToByteArray_Little(0x02),4);
						isTime = false;						
					}
				}
				break;
			// Sensor operations: Eventtype 1 is the delete reply, 2 the add or rename reply and 3
			// the list reply.
			case 8451:
				switch (Eventtype) {
				case 1:
					mProgressBar.dismiss();
					// EndFlag 1 means the operation finished; only then is the spinner cancelled
					// and the success toast shown.
					if (EndFlag == 1) {
						if (progressDialog.isShowing())
							progressDialog.cancel();
						ToastUtils.showShort(SmartHomeListInIpcActivity.this, R.string.ShanChuChengGong);
						if (sensorList.size() <= 0) {
							ll_no_smart_home_tips.setVisibility(View.VISIBLE);
							senor_list_rl.setVisibility(View.GONE);
						} else {
							ll_no_smart_home_tips.setVisibility(View.GONE);
							senor_list_rl.setVisibility(View.VISIBLE);
						}
					} else {
						if (sensorList.size() <= 0) {
							ll_no_smart_home_tips.setVisibility(View.VISIBLE);
							senor_list_rl.setVisibility(View.GONE);
						} else {
							ll_no_smart_home_tips.setVisibility(View.GONE);
							senor_list_rl.setVisibility(View.VISIBLE);
						}

					}
					break;
					
				case 2:
					mProgressBar.dismiss();
					if(EndFlag == 1){
						// The rename toast needs a non-empty list and isEditSensor 2, while the
						// add toast checks only isEditSensor 1.
						if(sensorList != null && sensorList.size()>0 && isEditSensor==2){
							ToastUtils.showShort(SmartHomeListInIpcActivity.this, R.string.XiuGaiChengGong);
							adapter.notifyDataSetChanged();
						}
						if(isEditSensor==1){
							ToastUtils.showShort(SmartHomeListInIpcActivity.this, R.string.TianJiaChengGong);
						}
                            if (sensorList.size() <= 0) {
							ll_no_smart_home_tips.setVisibility(View.VISIBLE);
							senor_list_rl.setVisibility(View.GONE);
						} else {
							ll_no_smart_home_tips.setVisibility(View.GONE);
							senor_list_rl.setVisibility(View.VISIBLE);
						}
							isEditSensor = 0;
					}
					
					break;
					
				// EndFlag 1 ends the list transfer and hides the spinners; any other EndFlag
				// carries a block of records to append.
				case 3:
					mProgressBar.dismiss();
					if( EndFlag == 1){
						if (progressDialog.isShowing())
							progressDialog.cancel();
						mListprogressBar.setVisibility(View.GONE);
						if(StringActivity.equals("SmartHomeListActivity")){
							adapter.notifyDataSetChanged();
						}else{
							if(adapter != null)
								adapter.notifyDataSetChanged();
						}
					}else{
					LogHelper.v("main", "sssssssssssssssssssssssssssssssssss");
					// A block that is not a multiple of 40 bytes is dropped whole, and this return
					// also skips the visibility check at the end of handleMessage.
					if (data1.length % 40 != 0)
						return;
					// For example, Allcounts 3 with 120 bytes adds three records, but Allcounts 5
					// with 80 bytes stops after two, because a third record would need bytes 80 to
					// 119.
					for (int i = 0; i < Allcounts && (i + 1) * 40 <= data1.length; i++) {
						byte[] sensorInfo = new byte[40];
						System.arraycopy(data1, 0 + i * 40, sensorInfo, 0, sensorInfo.length);
						sSensorInfoType contactPersonBean = new sSensorInfoType(sensorInfo);

						sensorList.add(contactPersonBean);
					}
					if (sensorList.size() <= 0) {
						ll_no_smart_home_tips.setVisibility(View.VISIBLE);
						senor_list_rl.setVisibility(View.GONE);
					} else {
						ll_no_smart_home_tips.setVisibility(View.GONE);
						senor_list_rl.setVisibility(View.VISIBLE);
					}
					
					if(adapter != null)
						adapter.notifyDataSetChanged();
					mListprogressBar.setVisibility(View.GONE);
			  }
				break;
				}
				break;
			// Area operations. Eventtype 2 carries a list of 36-byte records, 3 and 6 carry one
			// record each, and the rest only refresh adapter once EndFlag is 1.
			case 8455:
				switch (Eventtype) {
				case 0:
					if( EndFlag == 1){
							adapter.notifyDataSetChanged();
						}
					 break;
				case 1:
					if( EndFlag == 1){
							adapter.notifyDataSetChanged();
						}
					 break;
				case 2:
						if(EndFlag == 1){
							if (progressDialog.isShowing())
								progressDialog.cancel();
							mListprogressBar.setVisibility(View.GONE);
							AlarmAreaadapter.notifyDataSetChanged();
						}else{
							try {
								LogHelper.v("R","AlarmAreaData.getName() = "+new String(data1, "UTF-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							// There is no length-multiple check here; the bound stops the loop.
							// For example, Allcounts 5 with 72 bytes stops at i = 2, because 3 *
							// 36 = 108 exceeds 72.
							for (int i = 0; i < Allcounts && (i + 1) * 36 <= data1.length; i++) {
								byte[] sensorInfo = new byte[36];
								System.arraycopy(data1, 0 + i * 36, sensorInfo, 0, sensorInfo.length);
								sDefenceAreaInfoType AlarmAreaData = new sDefenceAreaInfoType(sensorInfo);
								try {
									LogHelper.v("R","AlarmAreaData.getName() = "+new String(AlarmAreaData.getName(), "UTF-8"));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}

								AlarmList.add(AlarmAreaData);
							}

							AlarmAreaadapter.notifyDataSetChanged();
							mListprogressBar.setVisibility(View.GONE);
						}
						break;
				case 3:
					if(EndFlag == 1){
                           adapter.notifyDataSetChanged();
					  }else{
						// If the block is missing or shorter than 36 bytes, the buffer stays
						// zero-filled and that empty record is still added to AlarmList.
						byte[] sensorInfo = new byte[36];
						if (data1 != null && data1.length >= sensorInfo.length)
							System.arraycopy(data1, 0 , sensorInfo, 0, sensorInfo.length);
						sDefenceAreaInfoType contactPersonBean = new sDefenceAreaInfoType(sensorInfo);
						try {
							LogHelper.v("R","AlarmAreaData.getName() = "+new String(contactPersonBean.getName(), "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						AlarmList.add(contactPersonBean);
						mListprogressBar.setVisibility(View.GONE);
					  }
				     break;	
				case 4:
					if( EndFlag == 1){
							adapter.notifyDataSetChanged();
						}
					 break;	
					
				case 5:
					  if( EndFlag == 1){
							adapter.notifyDataSetChanged();
						}
					  break;
					  
				case 6:
					if (EndFlag == 1) {
						if (progressDialog.isShowing())
							progressDialog.cancel();
						adapter.notifyDataSetChanged();
					}else{
						byte[] sensorInfo = new byte[36];
						if (data1 != null && data1.length >= sensorInfo.length)
							System.arraycopy(data1, 0 , sensorInfo, 0, sensorInfo.length);
						sDefenceAreaInfoType contactPersonBean = new sDefenceAreaInfoType(sensorInfo);
						try {
							LogHelper.v("R","AlarmAreaData.getName() = "+new String(contactPersonBean.getName(), "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						AlarmList.add(contactPersonBean);
						mListprogressBar.setVisibility(View.GONE);
					}
					break;
				}
				break;
			}
			
			// Runs after every message not cut short by a return, keeping the no-sensor tips and
			// the list view in step with sensorList.
			if (sensorList.size() <= 0) {
				ll_no_smart_home_tips.setVisibility(View.VISIBLE);
				senor_list_rl.setVisibility(View.GONE);
			} else {
				ll_no_smart_home_tips.setVisibility(View.GONE);
				senor_list_rl.setVisibility(View.VISIBLE);
			}
			super.handleMessage(msg);
		};
		
	   // Adds a sensor only if no entry has the same index. For example, if index 4 is already
	   // listed, a second record with index 4 is ignored.
	   private void ChangeList(sSensorInfoType sensorInfo) {
		for (sSensorInfoType contactPersonBean : sensorList) {
			if(contactPersonBean.getbSensorIndex() == sensorInfo.getbSensorIndex()){
			return;
			}
		  }
		sensorList.add(sensorInfo);
		
    	}
	   
	   
		// Removes the first sensor whose index matches sersonBeanthis. The break right after
		// remove ends the for-each loop before its iterator can throw
		// ConcurrentModificationException.
		private void ChangeDelList() {
			try{
		 for (sSensorInfoType contactPersonBean : sensorList) {
			 	if(contactPersonBean.getbSensorIndex() == sersonBeanthis.getbSensorIndex()){
			 		sensorList.remove(contactPersonBean);
			 		adapter.notifyDataSetChanged();
			 		break;
			 	}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	};

	/**
	 * Hides all three progress indicators and shows R.string.XiuGaiShiBai; progressDialog must
	 * already exist when it runs.
	 */
	Runnable errortip = new Runnable() {

		@Override
		public void run() {
			progressDialog.dismiss();
			mProgressBar.dismiss();
			mListprogressBar.setVisibility(View.GONE);
			showToast(R.string.XiuGaiShiBai);

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stops the pairing countdown first. On back, handler is set to null, so the callbacks'
		// null checks stop forwarding replies before finish.
		isTime = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			handler = null;
			finish();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void callBack433Data(String did, byte[] data, int dataType,int Eventtype, int Allcounts, int SaveIndex,int EndFlag, int seq, int channel) {
		// Forwards only while this class is the running activity, handler is still set and channel
		// is not negative. dataType becomes msg.what, and seq and channel are not passed on.
		if(MainCameraFragment.getRunningActivityName(this.getClass().getSimpleName()) && handler != null && channel >= 0){
			Bundle bd = new Bundle();
			bd.putByteArray("data", data);
			bd.putInt("Eventtype", Eventtype);
			bd.putInt("SaveIndex", SaveIndex);
			bd.putInt("Allcounts", Allcounts);
			bd.putInt("EndFlag", EndFlag);
			Message msg = new Message();
			msg.what = dataType;
			msg.setData(bd);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void CallBack_ProcessEventSensorReport(String did, byte[] data, int cmdType, int Eventtype, int timeOfDaySec,
			int extra1, int extra2, int channel, int extra3) {
		// Bundles the event under msg.what = cmdType, so pairing results reach the 8193 branch.
		// data must hold at least 17 bytes, because data[16] is read unconditionally.
		if(MainCameraFragment.getRunningActivityName(this.getClass().getSimpleName()) && handler != null){
			LogHelper.d("ddd", "xiao CallBack_ProcessEventSensorReport  this.handler.sendMessage cmdtype=" + cmdType);
			if(channel >= 0){
				Bundle bd = new Bundle();
				bd.putInt("alarm_mode", data[16]);
				bd.putByteArray("data", data);
				bd.putString("requestDevice", did);
				bd.putInt("cmdtype", cmdType);
				bd.putInt("Eventtype", Eventtype);
				bd.putInt("t_of_day_sec", timeOfDaySec);
				Message msg = new Message();
				msg.what = cmdType;
				msg.setData(bd);
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void callBack_PushEventData(String did, byte[] data, int cmdType, int Eventtype, int timeOfDaySec,
			int extra1, int extra2, int extra3, int channel, int alarmChannel) {
		if(MainCameraFragment.getRunningActivityName(this.getClass().getSimpleName()) && handler != null){
			LogHelper.d("ddd", "xiao callBack_PushEventData  this.handler.sendMessage(cmdtype=" + cmdType);
			// Same packing as CallBack_ProcessEventSensorReport, plus alarmChannel, with the same
			// 17-byte minimum on data.
			if(channel >= 0){
				Bundle bd = new Bundle();
				bd.putInt("alarm_mode", data[16]);
				bd.putString("requestDevice", did);
				bd.putByteArray("data", data);
				bd.putInt("cmdtype", cmdType);
				bd.putInt("Eventtype", Eventtype);
				bd.putInt("t_of_day_sec", timeOfDaySec);
				bd.putInt("alarmChannel", alarmChannel);
				Message msg = new Message();
				msg.what = cmdType;
				msg.setData(bd);
				if(handler != null){
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * This and the following empty overrides only satisfy the callback interfaces; events of these
	 * kinds are ignored on this screen.
	 */
	@Override
	public void callBackRecordFileSearchResult(String did, byte[] filename,
			int recordType, long time, int headpos, int endpos,
			int fileType, int cmdId) {
		
	}

	@Override
	public void callBack_PlayBackControlResult(String did, int enActionType,
			int result) {
		
	}

	@Override
	public void callBaceVideoData(String did, byte[] videobuffer, int h264Data,
			int len, int width, int height, int timestamp) {
		
	}

	@Override
	public void callBackMessageNotify(String did, int msgType, int param) {
		
	}

	@Override
	public void callBackAudioData(byte[] pcm, int size,int channel, long studyState) {
		
	}

	@Override
	public void callBackH264Data(String did, byte[] h264, int type, int size1,
			int size2, int offset, int size3, AVFrame av) {
		
	}

	@Override
	public void callBackSetSystemParamsResult(String did, int paramType,
			int result) {
		
	}

	@Override
	public void callBackGetSystemParamsResult(String did, int paramType,
			int result) {
		
	}

	@Override
	public void callBackCameraParamNotify(String did, int resolution, int vox,
			int flip, int EnvMode, int Record, int ircut, int InfraredLed) {
		
	}

	@Override
	public void callBackCameraParamInfo(String did, String password, String ssid, int resolution, int Brightness, int Contrast, int Hue, int Saturation,
			int flip, int EnvMode, int TimeZone, int PIROnOff, int MotionDetection, int RecordType, int RecordTime) {
		
	}

	@Override
	public void callBackCameraAdvanceInfo(String did,String cameraType, String firmware, int icrDayValue, int icrNightValue,
			int light_sensor_delay, int on_off_store_record,int RecVoice, int SDCardCM, int RecordFile, int ScanWiFi, int AutoUpData, int AotuLightingStart, int AotuLightingClose,
			int remoteDefense, int alarmRecodePlaytime, int BatteryChargeType, int PlugInPowerOnOptions, int SDCapacity,
			int SDState, int SupportLisenEvent, int update_system_para, int StreamLive, int TimeOSD, int FrameCtl,int nClearRecTime,
			int rec_file_max_value, int SensorList_Size, int CloseWifiTimer, byte[] black_serial,
			String mDeviceModel,String mLocalVer,String mNetVer,String mNetUrl,String mUpdataLog,int mSubDeviceForceOnLine) {
		
	}

	@Override
	public void callBackGetWIFIList(String did, byte[] wifiData, int dataCount) {
		
	}

	@Override
	public void CallBackGetWIFIList(String did, byte[] wifiData, int dataCount) {
		
	}

	/**
	 * Area callbacks from DefenceAreaAdapter only log the area name decoded with the default
	 * charset.
	 */
	@Override
	public void showLiandong(sDefenceAreaInfoType sersonBean) {
		LogHelper.d("ddd", "xiao showLiandong "+new String(sersonBean.getName() ));
		
	}

	@Override
	public void showEdit(sDefenceAreaInfoType sersonBean) {
		LogHelper.d("ddd", "xiao showEdit   "+new String(sersonBean.getName()));
		
	}

	@Override
	public void showDel(sDefenceAreaInfoType sersonBean) {
		LogHelper.d("ddd", "xiao showDel  "+ new String(sersonBean.getName() ));
		
	}

	@Override
	public void CallBack_GetRecordTimeWeekResult(String did, byte[] data, int size) {
		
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
	 * Lists presetList, marks the preset the selected sensor is bound to, and sends bind or unbind
	 * requests for sersonBeanthis.
	 */
	class SensorAddPresetDialog extends Dialog implements View.OnClickListener {
        
		private ListView presetListLv;
		
		SensorAddPresetAdapter adapter = new SensorAddPresetAdapter(getContext()); 

		public SensorAddPresetDialog(Context context) {
			super(context, R.style.preset_dialog);
		}

		/**
		 * Refreshes the rows on every show, so the bound marker follows whichever sensor
		 * sersonBeanthis holds at that moment.
		 */
		@Override
		public void show() {
			super.show();
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_sensor_preset_panel);
			findViewById(R.id.bn_cancel).setOnClickListener(this);
			findViewById(R.id.bn_canel_bind).setOnClickListener(this);
			presetListLv = (ListView) findViewById(R.id.preset_list);
			
			presetListLv.setAdapter(adapter);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bn_cancel:
				dismiss();
				break;
			case R.id.bn_canel_bind:
				
                // Preset index 15 is treated as unbound: CallBack_DelSensorToPreset writes it
                // after an unbind, so in that state no unbind request is sent and a toast is shown
                // instead.
                if(sersonBeanthis.getbPresetIndex() == 15){
                	ToastUtils.showLong(getContext(), R.string.ZanWuBangDingYuZhiW);
                }else{
                	//解除绑定
                	CPPPPIPCChannelManagement.getInstance().sensorDelPreset(mDevUID,sersonBeanthis.getbPresetIndex(), sersonBeanthis.getbSensorIndex(), 0);
                }
				break;
			default:
				break;
			}
			
		}
		
		class SensorAddPresetAdapter extends BaseAdapter{
			
			private Context mContext;
			
			public SensorAddPresetAdapter(Context context){
				mContext = context;
			}
			
			@Override
			public int getCount() {
				// A null presetList counts as zero rows.
				return presetList == null ? 0 : presetList.size();
			}

			@Override
			public Object getItem(int position) {
				return presetList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses recycled row views through the ViewHolder tag, so findViewById runs only
				// when a row is first inflated.
				ViewHolder holder = null;
				if(convertView == null){
					convertView = View.inflate(mContext, R.layout.item_sensor_add_preset, null);
					holder = new ViewHolder();
					holder.presetNameTv = (TextView) convertView.findViewById(R.id.preset_name_tv);
					holder.binding_tv = (TextView) convertView.findViewById(R.id.binding_tv);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
				
				final PresetInfo mPresetInfo = presetList.get(position);
				
				holder.presetNameTv.setText(mPresetInfo.getPresetName());
				
				// Only the preset matching the sensor's current index shows the bound label; every
				// other row hides it, because recycled views may still show it.
				if(sersonBeanthis.getbPresetIndex() == mPresetInfo.getPresetIndex()){
					holder.binding_tv.setVisibility(View.VISIBLE);
				}else{
					holder.binding_tv.setVisibility(View.GONE);
				}
				
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						
						//先判断下该传感器是不是绑定当前的预置点，如果是则提示
						if(sersonBeanthis.getbPresetIndex() == mPresetInfo.getPresetIndex()){
							ToastUtils.showLong(getContext(), R.string.GaiChuanGanQiYiYuGYZWBDCG);
						}else{
							
							// The chosen index is kept in mNewPresetIndex until
							// CallBack_SetSensorAddPreset confirms it.
							mNewPresetIndex = mPresetInfo.getPresetIndex();
							CPPPPIPCChannelManagement.getInstance().sensorAddPreset(mDevUID,mPresetInfo.getPresetIndex(), sersonBeanthis.getbSensorIndex(), 0);
						}
						
					}
				});
				
				return convertView;
			}
			
			class ViewHolder{
				TextView presetNameTv;
				TextView binding_tv;
			}
		}
	}
	
	/**
	 * Created lazily by sensorAddPreset and closed by the bind and unbind result callbacks.
	 */
	SensorAddPresetDialog mSensorAddPresetDialog;
	/**
	 * Set only when Callback_GetPresetList reports isEnd; until then sensorAddPreset refuses to
	 * open the dialog.
	 */
	private boolean isGetPresetListSuccess = false;

	@Override
	public void CallBack_SetSensorAddPreset(boolean b) {
		// On success it closes the dialog, writes mNewPresetIndex into the matching sensor and
		// sends toast 998 after 500 ms; on failure it sends toast 1000. The toasts go through
		// presetHandle, so they run on the main thread.
		if(b){
			if(mSensorAddPresetDialog != null){
				mSensorAddPresetDialog.dismiss();
			}
			setNewData();
			presetHandle.sendEmptyMessageDelayed(998, 500);
		}else{
			presetHandle.sendEmptyMessageDelayed(1000, 500);
		}
	}
	
	/**
	 * Writes mNewPresetIndex, narrowed to a byte, into every sensor whose index equals
	 * sersonBeanthis's. After an unbind this writes 15.
	 */
	private void setNewData(){
		for(int i=0;i<sensorList.size();i++){
			if(sensorList.get(i).getbSensorIndex() == sersonBeanthis.getbSensorIndex()){
				sensorList.get(i).setbPresetIndex((byte) mNewPresetIndex);
			}
		}
	}
	
	/**
	 * Main-thread handler for preset traffic: what 2 appends one PresetInfo from the bundle, and
	 * 998, 999 and 1000 show the bind, unbind and failure toasts.
	 */
	private Handler presetHandle = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			
			Bundle b = msg.getData();
			String presetName = b.getString("presetName");
			int presetIndex = b.getInt("presetIndex");
			
			switch (msg.what) {
			case 2:
				
				PresetInfo mPreset = new PresetInfo();
				mPreset.setPresetName(presetName);
				mPreset.setPresetIndex(presetIndex);
				
				presetList.add(mPreset);
				
				
				
				Log.i("presetInfo", "name = "+presetName+", index = "+presetIndex);
				
				break;
			case 998:
				
				showToast(R.string.BangDingChengGong);
				
				break;
			case 999:
				
				showToast(R.string.QuXiaoBangDingChengGong);
				
				break;
			case 1000:
				
				showToast(R.string.CaoZuoShiBai);
				
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void Callback_GetPresetList(String presetName, int presetIndex, boolean isEnd) {
		// The end marker only sets the completion flag; each other entry is posted as message 2,
		// so presetList is changed only on the main thread.
		if(isEnd){
			isGetPresetListSuccess = true;
		}else{
			Message msg = new Message();
			msg.what = 2;
			Bundle b = new Bundle();
			b.putString("presetName", presetName);
			b.putInt("presetIndex", presetIndex);
			msg.setData(b);
			presetHandle.sendMessage(msg);
		}
	}

	@Override
	public void callback_presetAddSuccess(boolean b) {}

	@Override
	public void callback_presetDelOneSuccess(boolean b) {}

	@Override
	public void CallBack_DelSensorToPreset(boolean b) {
		// A successful unbind resets the sensor's local preset index to 15 through setNewData,
		// then queues toast 999.
		if(b){
			if(mSensorAddPresetDialog != null){
				mSensorAddPresetDialog.dismiss();
			}
			mNewPresetIndex = 15;
			setNewData();
			presetHandle.sendEmptyMessageDelayed(999, 500);
		}else{
			presetHandle.sendEmptyMessageDelayed(1000, 500);
		}
	}

	@Override
	public void CallBack_CameraCapabilityInfo(String did, String cameraType,
			String NVRcameraType, int resolution, int ptz, int flip, int ircut,
			int wifi, int nvr, int reset, int battery, int antiFlicker,
			int playBackType, int alarm, int alarmSubCHn, int fiftyNSpeeds,
			int mPushMessage, int rotaion, int rotation_mode,
			int suppour_Voice, int mMotionSensitivity, int mOpenParall,
			int mDenoiseCntrol, int mPicturePreview, int mTheRealTimePlay,
			int mStoragePosition, int mWifiAPList, int mModel, int mCloseAutoFollowTrip,
			int mPresetAddCount) {}

	@Override
	public void callback_presetReSuccess(boolean b) {
		
	}

	@Override
	public void callback_GetPresetGuradsInfo(String DIS, String Name,
			int Sequence, int mOpenParall, int mRecord) {
	}

	@Override
	public void playStartError(int MsgType) {
		
	}

	@Override
	public void CallBack_Get_Updatefileinfo(String mDID, UpdateType mUpdateVer) {
		
	}

	@Override
	public void CallBackCameraAdvanceInfo(String did, String cameraType, String NVRcameraType,int isBindNVR, int fixFlip,
			 int fps, int flip, int model, int isSinglePasswordType, int maxStream, int sensorType, int ecoMode, int SDStreamFps,
			 int alarmNoticeFlag, int supportRTS, int supportDenoise, int supportRatio, int supportOsd, int supportRename, int osdX, int osdY,
			 int hdrMode,int scheduleEnable, int presetNum, int battery, int motionDetect_sensitive, int cmd_reboot_time, int lan_mode,
			 int tempBabyTime,
			 byte[] snapshot, String wifiStrength, String serviceTime, String version, String timeZone, String updateType, int updateSate) {};
	
	
	/**
	 * Replaces the pairing manager's callback. Success and existing-sensor results repeat the 8193
	 * handler's work on the UI thread and also clear ISMATCHCODING. Timeout and invalid results
	 * only clear the flag.
	 */
	private void initListenPushMatchcode(){
    	matchcodeManager.setmCallback(new Match_codeInterface() {			
			@Override
			public void push_MatchcodeTimeout() {
				UbiaApplication.ISMATCHCODING = false;
			}
			
			@Override
			public void push_MatchcodeSuccess(sSensorMatchCodeInfoType mSensorMatchCode) {
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						if(md != null)
							md.dismiss();
						try{
							MediaPlayer alarmAudio;
							if(UbiaApplication.isChinaSetting()){
								  alarmAudio = MediaPlayer.create(SmartHomeListInIpcActivity.this, R.raw.connection_successful_ch1);
							}else{
								  alarmAudio = MediaPlayer.create(SmartHomeListInIpcActivity.this, R.raw.connection_successful_ch1);
							}
							alarmAudio.setLooping(false);
							alarmAudio.start();
							isTime = false;
							sSensorInfoType sersonBean = new sSensorInfoType();
							sersonBeanthis = sersonBean;
							popupWindow_group_add.showAtLocation(popv_group_add,Gravity.CENTER, 0, 0);
							mListprogressBar.setVisibility(View.GONE);
							LogHelper.v("PushData", "PushData 没有对过");
							UbiaApplication.ISMATCHCODING = false;
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});				
			}
			
			@Override
			public void push_MatchcodeInvalid() {
				UbiaApplication.ISMATCHCODING = false;
			}
			
			@Override
			public void push_MatchcodeExist(sSensorMatchCodeInfoType mSensorMatchCode) {
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						if(md != null)
							md.dismiss();
						ToastUtils.showShort(SmartHomeListInIpcActivity.this, R.string.ChuanGanQiYiCunZai);
						UbiaApplication.ISMATCHCODING = false;
						LogHelper.v("PushData", "PushData 已经对过");
						// Sends the same 4-byte 0x02 on type 8458 as the 8193/Eventtype 2 path;
						// mDevice must be set.
						CPPPPIPCChannelManagement.getInstance().Write433Data(mDevice.UID,8458
								,intToByteArray_Little(0x02),4);
						isTime = false;
					}
				});				
			}
		});
    	
    }
	

	@Override
	public void getWifiState(String did, int vox, int sDNotimg) {
		
	}

	/**
	 * Full-screen pairing dialog. A tip click starts a 15-second countdown on MyTimeThread;
	 * MyHandLer turns its ticks into the countdown display, starts pairing at the first tick and
	 * shows the retry layout when time runs out.
	 */
	public class PairingDialog extends Dialog implements View.OnClickListener {

		private RelativeLayout retry_rl;//重试布局
		private RelativeLayout pairing_rl;//配对布局

		private FrameLayout add_tips_fl;//配对tips布局
		private FrameLayout add_tips_remote_fl;//配对tips布局(遥控器)
		private LinearLayout add_ll;
		private FrameLayout add_pairing_fl;//配对动画及时间布局
		private FrameLayout retry_tips_fl;
		private ImageView add_pairing_iv;
		private TextView add_pairing_tv;
		/**
		 * Seconds left, written by MyTimeThread and by the click handlers and read by MyHandLer.
		 */
		private int time = 15;

		MediaPlayer alarmAudio;
		boolean IsSound = true;
		private boolean isRemoteControl = false;

		public PairingDialog(Context context) {
			super(context, R.style.dialog_fullscreen);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			View view = getLayoutInflater().inflate(R.layout.fragment_add_sensor, null);
			retry_rl = (RelativeLayout) view.findViewById(R.id.retry_rl);
			pairing_rl = (RelativeLayout) view.findViewById(R.id.pairing_rl);
			add_tips_fl = (FrameLayout) view.findViewById(R.id.add_tips_fl);
			add_tips_remote_fl = (FrameLayout) view.findViewById(R.id.add_tips_remote_fl);
			add_ll = (LinearLayout) view.findViewById(R.id.add_ll);
			add_pairing_fl = (FrameLayout) view.findViewById(R.id.add_pairing_fl);
			retry_tips_fl = (FrameLayout) view.findViewById(R.id.retry_tips_fl);
			add_pairing_iv = (ImageView) view.findViewById(R.id.add_pairing_iv);
			add_pairing_tv = (TextView) view.findViewById(R.id.add_pairing_tv);

			add_tips_fl.setOnClickListener(this);
			add_tips_remote_fl.setOnClickListener(this);
			retry_tips_fl.setOnClickListener(this);
			setContentView(view);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.add_tips_remote_fl:
				// Remote-control pairing. isTime is cleared so any earlier thread exits, and after
				// 1200 ms time is reset to 15 and a new thread is started.
				isTime = false;
				isRemoteControl = true;
				startPairing();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						time = 15;
						isTime = true;
						new MyTimeThread().start();
					}
				}, 1200);
				break;
			case R.id.add_tips_fl:
				isTime = false;
				// Same as the remote path but with isRemoteControl false, which selects the other
				// pairing request at the first tick.
				isRemoteControl = false;
				startPairing();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						time = 15;
						isTime = true;
						new MyTimeThread().start();
					}
				}, 1200);
				break;
			// Retry starts the countdown at once, without the 1200 ms delay, and keeps the
			// isRemoteControl value from the previous attempt.
			case R.id.retry_tips_fl:
				pairing_rl.setVisibility(View.VISIBLE);
				retry_rl.setVisibility(View.GONE);
				time = 15;
				startPairing();
				isTime = true;
				new MyTimeThread().start();
				break;
			}
		}

		/**
		 * Swaps the tips for the spinning pairing view and shows 15.
		 */
		private void startPairing() {
			add_ll.setVisibility(View.GONE);
			add_pairing_fl.setVisibility(View.VISIBLE);
			Animation operatingAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_rotation);
			add_pairing_iv.setAnimation(operatingAnim);
			time = 15;
			add_pairing_tv.setText(time + "");
		}

		private void setRetry() {
			pairing_rl.setVisibility(View.GONE);
			retry_rl.setVisibility(View.VISIBLE);
		}

		/**
		 * what 2 is a tick: it shows time and, on the first tick (14), sets ISMATCHCODING and
		 * sends the pairing start request. what 1 is the timeout: it clears the flag, sends the
		 * stop request and shows the retry layout.
		 */
		private Handler MyHandLer = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					UbiaApplication.ISMATCHCODING = false;
					CPPPPIPCChannelManagement.getInstance().Write433Data(mDevice.UID, 8458,SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(2, 0, 0, 0,intToByteArray_Little(0x00)),16);
					setRetry();
					
					

				} else if (msg.what == 2) {
					add_pairing_tv.setText(time + "");

					// The check is on 14 because the thread decrements before its first message,
					// so pairing starts about one second after the countdown begins.
					if (time == 14 && IsSound) {
						UbiaApplication.ISMATCHCODING = true;
						if(UbiaApplication.isChinaSetting()){
						  alarmAudio = MediaPlayer.create(SmartHomeListInIpcActivity.this, R.raw.connecting_ch1);
						}else{
						  alarmAudio = MediaPlayer.create(SmartHomeListInIpcActivity.this, R.raw.connecting);
						}
						alarmAudio.setLooping(false);
						alarmAudio.start();
						// isRemoteControl picks the first argument of the 16-byte type 8458
						// request: 1 for the remote path, 0 for the sensor path.
						if(isRemoteControl){
							//启动遥控配对
							CPPPPIPCChannelManagement.getInstance().Write433Data(mDevice.UID,8458
									,SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(1, 0, 0, 0,intToByteArray_Little(0x00)),16);
						}else{
							CPPPPIPCChannelManagement.getInstance().Write433Data(mDevice.UID,8458
									,SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(0, 0, 0, 0,intToByteArray_Little(0x00)),16);
						}
						// The player is released 2 s later; the field is cleared so a second
						// release is skipped.
						MyHandLer.postDelayed(new Runnable() {

							@Override
							public void run() {
								if (alarmAudio != null) {
									alarmAudio.release();
									alarmAudio = null;
								}

							}
						}, 2000);

					

					}

				}

			}

		};

		/**
		 * 匹配码读秒线程
		 * 
		 */
		class MyTimeThread extends Thread {

			/**
			 * Each loop sleeps 1 s, decrements time and posts a tick. Starting from 15, ticks show
			 * 14 down to 0; after 0 it sleeps one more second, posts the timeout and clears
			 * isTime, about 16 s after start. The isTime checks let an outside reset stop it after
			 * at most one sleep.
			 */
			@Override
			public void run() {
				while (isTime) {
					LogHelper.d(" MyTimeThread====>>> time:" + time);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (!isTime)
						return;
					time--;
					LogHelper.d(" MyTimeThread====>>> time:" + time);
					MyHandLer.sendEmptyMessage(2);

                   if (time == 0) { 
                	   try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                	   MyHandLer.sendEmptyMessage(1);
                	    isTime = false;
                   }

					if (!isTime)
						return;
					
				}
				
				
				super.run();

			}
		}

	}
 
	@Override
	public void getNvrDeviceInfoCallback(String did, String NickName, String UserName,
			String PassWord, String Model, String ServeID, String model,
			byte[] connectstate) {
		
	}

	@Override
	public void callBackIpcAllConfiguration(boolean arg0) {
		
	}

	@Override
	public void callBackGetNvrDiskInfo(NvrDiskInfo mDiskInfo) {
		
	}
	
}
