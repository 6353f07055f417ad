/*
 * Edits one defence area or one camera preset of a device, and lets the user rename it, delete it,
 * switch it on or off and link or unlink sensors. The mode is fixed once from the "Activity"
 * intent extra and stored in isAlarmAreaEdit; every click and reply branches on it. Requests go
 * out through the CPPPPIPCChannelManagement singleton. Its replies come back through
 * callBack433Data and the preset callbacks, which pack them into Messages for handler and
 * presetHandle. Those handlers then update sensorList (shared with the adapter), the labels and
 * the progressDialog opened by showDialog.
 */
package com.sylato;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.tutk.IOTC.Packet;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.NvrDiskInfo;
import com.sylato.bean.PresetInfo;
import com.sylato.bean.UpdateType;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.LogHelper;
import com.sylato.util.ToastUtils;
import com.wise.brasalix.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapter.SensorSelectAdapter;

/**
 * Registered with the channel singleton in onCreate for both callback interfaces. Only the
 * sensor-data, event and preset callbacks forward work to the handlers; the many overrides with
 * empty bodies discard their events.
 */
public class EditAlarmAreaIpcActivity extends BaseActivity  implements View.OnClickListener, BridgeService.CallBack_GSetSystemParmCallbackResult,BridgeService.PlayInterface{
	private static String TAG = "EditAlarmAreaIpcActivity";
	private ImageView back, guards_switch_iv, alarm_enable_iv;
	private RelativeLayout guards_switch_rlayout, alarm_edit_rl, add_del_sensorlist_rl, watch_time_rl;
	private TextView title, commit_del_add_tv, del_camera_tv, alarm_area_tv;
	private ListView alllist;
	private EditText time_seconds_et;
	/**
	 * Found in getDataFromFather by matching both UUID and UID case-insensitively against
	 * MainCameraFragment.DeviceList. It stays null when nothing matches, and then the delayed
	 * initial requests are skipped.
	 */
	private DeviceInfo mDevice = null;

    /**
     * In area mode this is replaced by the serialized "AlarmBean" extra. In preset mode it keeps
     * this default instance, which showNameDialo and the sensor-list click still read and write.
     */
    AVIOCTRLDEFs.sDefenceAreaInfoType AlarmBean = new AVIOCTRLDEFs.sDefenceAreaInfoType();
	/**
	 * Mirrors the area's bDefenseEnable as 0 or 1 and is flipped by the alarm_enable_iv click
	 * before the matching request is sent.
	 */
	int AlarmEnable = 0;
	private AVIOCTRLDEFs.sSensorInfoType sersonBeanthis;
	/**
	 * The adapter holds this same list object, so the code clears and appends in place and then
	 * calls notifyDataSetChanged instead of assigning a new list.
	 */
	private List<AVIOCTRLDEFs.sSensorInfoType> sensorList;
	/**
	 * Appended to once per Callback_GetPresetList delivery through presetHandle case 2.
	 */
	private List<PresetInfo> presetList = new ArrayList<>();
    private List<Integer> sensorlistadded;
	SensorSelectAdapter adapter;
	private TextView right_tv;
	final int  ResultIndex = 0x18;;
	/**
	 * Overwritten by each showDialog call, so every cancel or dismiss in the handlers acts on the
	 * most recently opened spinner only.
	 */
	private ProgressDialog progressDialog;
	private boolean isGuardsSwitch = false; //guards开关
	/**
	 * Set once in getDataFromFather; the click handler, showEdit, AlarmListExist, the rename
	 * dialog and both handlers all branch on it.
	 */
	boolean isAlarmAreaEdit = true; //true表示是防区，false表示是预置位
	PresetInfo mPresetInfo;
	/**
	 * Created as a field initializer, so it binds to the thread constructing the activity and runs
	 * these preset results where the views can be touched.
	 */
	private Handler presetHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Messages sent with sendEmptyMessageDelayed carry an empty Bundle, so outside case 2
			// presetName is null and presetIndex is 0; those cases do not read them.
			Bundle data = msg.getData();
			String presetName = data.getString("presetName");
			int presetIndex = data.getInt("presetIndex");
			switch (msg.what) {
				// Each preset callback delivers one name and index pair, so the list grows by one
				// entry per message in arrival order.
				case 2: //Callback_GetPresetList
					PresetInfo info = new PresetInfo();
					info.setPresetName(presetName);
					info.setPresetIndex(presetIndex);
					presetList.add(info);
					Log.i("presetInfo", "name = "+presetName+", index = "+ presetIndex);
					break;
				// Reacts only in preset mode: it closes the spinner opened by the delete click and
				// leaves the screen.
				case 998: //callback_presetDelOneSuccess
					if (!isAlarmAreaEdit) {
						showToast(R.string.ShanChuChengGong);
						if(progressDialog.isShowing()){progressDialog.cancel();}
						finish();
					}
					break;
				// mPresetInfo only takes the new name here, on success. edditTempname was set just
				// before rePreset or rePresetGuards was sent.
				case 996: //callback_presetReSuccess
					if (!isAlarmAreaEdit) {
						showToast(R.string.XiuGaiChengGong);
						mPresetInfo.setPresetName(edditTempname);
						alarm_area_tv.setText(mPresetInfo.getPresetName());
					}
					break;
				case 999:
					if (!isAlarmAreaEdit) {
						showToast(R.string.TianJiaChengGong);
						if(progressDialog.isShowing()){progressDialog.cancel();}
					}
					break;
				// Shared failure path for delete and rename. It resets the label and title to the
				// name still held in mPresetInfo, which rename success is the only thing to
				// change.
				case 1000: //callback_presetDelOneSuccess / callback_presetReSuccess 失败
					if (!isAlarmAreaEdit) {
						showToast(R.string.CaoZuoShiBai);
						alarm_area_tv.setText(mPresetInfo.getPresetName());
						title.setText(mPresetInfo.getPresetName());
						if(progressDialog.isShowing()){progressDialog.cancel();}
					}
					break;
				default:
					break;
			}

		}
	};

	/**
	 * Callbacks are registered after initView, which has already queued the first requests. Those
	 * requests are posted 500 ms ahead, so they run after onCreate returns and after both
	 * registrations below.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_alarmarea);
		initView();

		// From here on the singleton delivers replies to this activity, which forwards them to
		// handler or presetHandle.
		CPPPPIPCChannelManagement.getInstance().setPlayInterface(this);
		CPPPPIPCChannelManagement.getInstance().setCallBack_GSetSystemParmCallbackResult(this);
	}
	/**
	 * Looks up the common views and binds the adapter to sensorList before getDataFromFather runs,
	 * because that method writes to title, alarm_area_tv, alarm_enable_iv and del_camera_tv.
	 */
	private void initView(){
		back = (ImageView)findViewById(R.id.back);
		title = (TextView)findViewById(R.id.title);

		right_tv = (TextView)findViewById(R.id.right2_tv);
		right_tv.setVisibility(View.VISIBLE);
		right_tv.setText(R.string.WanCheng);
		right_tv.setOnClickListener(this);
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		del_camera_tv = findViewById(R.id.del_camera_tv);
		del_camera_tv.setOnClickListener(this);

		findViewById(R.id.left_ll).setOnClickListener(this);
		alarm_area_tv = findViewById(R.id.alarm_area_tv);
		alarm_enable_iv = findViewById(R.id.alarm_enable_iv);
		alarm_enable_iv.setOnClickListener(this);

		sensorlistadded = new ArrayList<Integer>();
		sensorlistadded.clear();
		sensorList = new ArrayList<AVIOCTRLDEFs.sSensorInfoType>();
		sensorList.clear();
		commit_del_add_tv = (TextView)findViewById(R.id.commit_del_add_tv);
		alllist = (ListView)findViewById(R.id.alllist);
		// The adapter is given the same sensorList object, so later in-place changes to the list
		// show after notifyDataSetChanged.
		adapter = new SensorSelectAdapter(EditAlarmAreaIpcActivity.this, this, sensorList, true,false);
		alllist.setAdapter(adapter);

		add_del_sensorlist_rl = findViewById(R.id.add_del_sensorlist_rl);
		add_del_sensorlist_rl.setOnClickListener(this);
		alarm_edit_rl = findViewById(R.id.alarm_edit_rl);
		alarm_edit_rl.setOnClickListener(this);
		getDataFromFather();
		setTitle(R.string.ChuanGanQiGuanLi);
		// The guards row exists only for a preset whose isGurads() is true. In area mode
		// mPresetInfo is null and this returns, so guards_switch_iv, watch_time_rl and
		// time_seconds_et are looked up only in the guards case.
		if (mPresetInfo == null || !mPresetInfo.isGurads())return;
		watch_time_rl = (RelativeLayout)findViewById(R.id.watch_time_rl);
		guards_switch_rlayout = (RelativeLayout)findViewById(R.id.guards_switch_rlayout);
		time_seconds_et = (EditText)findViewById(R.id.time_seconds_et);
		guards_switch_iv = (ImageView)findViewById(R.id.guards_switch_iv);
		watch_time_rl.setVisibility(View.VISIBLE);
		guards_switch_rlayout.setVisibility(View.VISIBLE);
		// An fgSwitch of 1 shows the on image. Any other value keeps the layout's default image
		// and leaves isGuardsSwitch false.
		isGuardsSwitch = mPresetInfo.getFgSwitch() == 1;
		if (isGuardsSwitch){
			guards_switch_iv.setImageResource(R.drawable.setting_switch_on);
		}
		guards_switch_iv.setOnClickListener(this);
		// The stored delay is shown as text, and the Done click compares the edited text against
		// this same value.
		time_seconds_et.setText(mPresetInfo.getwDelaySec()+"");

	}
	/**
	 * Read by the delayed request Runnable, the rename dialog and the list-parsing branches of
	 * handler.
	 */
	public boolean isAlarmAreaEdit() {
		return isAlarmAreaEdit;
	}

	public void setAlarmAreaEdit(boolean alarmAreaEdit) {
		isAlarmAreaEdit = alarmAreaEdit;
	}

	/**
	 * Expects extras holding the strings "Activity", "dev_uuid" and "dev_uid". It picks the mode,
	 * fills the labels, queues the initial sensor-list requests 500 ms later and opens the spinner
	 * that the replies close.
	 */
	private void getDataFromFather() {
		Bundle bundle = getIntent().getExtras();
		String Activity = bundle.getString("Activity");
		String uuid = bundle.getString("dev_uuid");
		String uid = bundle.getString("dev_uid");
		// A linear search of the shared device list; the first entry matching both identifiers
		// wins and the loop stops.
		for (DeviceInfo device : MainCameraFragment.DeviceList) {
			if (uuid.equalsIgnoreCase(device.UUID)
					&& uid.equalsIgnoreCase(device.UID)) {
				mDevice = device;
				break;
			}
		}
		// A substring test, so any caller name containing this text selects defence-area mode and
		// every other name selects preset mode.
		if(Activity.contains("AlarmAreaListActivity")){
			setAlarmAreaEdit(true);
			AlarmBean = (AVIOCTRLDEFs.sDefenceAreaInfoType)getIntent().getSerializableExtra("AlarmBean");
			RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.alarm_enable_rl);
			relativeLayout.setVisibility(View.VISIBLE);
			// Only 0 counts as off. Any other byte, for example 2, shows the on image and
			// normalises AlarmEnable to 1.
			if (AlarmBean.getbDefenseEnable() == 0) {
				alarm_enable_iv.setImageResource(R.drawable.setting_switch_off);
				AlarmEnable =  0;
			}else {
				alarm_enable_iv.setImageResource(R.drawable.setting_switch_on);
				AlarmEnable = 1;
			}
			try {
				// The fixed-width name bytes are decoded as UTF-8 for both the row label and the
				// screen title.
				alarm_area_tv.setText(new String(AlarmBean.getName(),"UTF-8"));
				title.setText(new String(AlarmBean.getName(),"UTF-8"));

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}else {
			// In preset mode the delete button is relabelled, the enable row is hidden, and the
			// title shows a fixed string while the row shows the preset name.
			del_camera_tv.setText(getString(R.string.ShanChuYuZhiWei));
			setAlarmAreaEdit(false);
			mPresetInfo = (PresetInfo)getIntent().getSerializableExtra("PresetInfo");
			RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.alarm_enable_rl);
			relativeLayout.setVisibility(View.GONE);
			if(mPresetInfo != null){
				try {
					alarm_area_tv.setText(mPresetInfo.getPresetName());
					title.setText(getText(R.string.YuZhiWeiGuanLi));
					((TextView)findViewById(R.id.alarmarea_nam_tv)).setText(R.string.YuZhiWeiMingCheng);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Both requests read mDevice and isAlarmAreaEdit when the delay ends, not when it is
		// posted. The type 3 request is always sent, and the type 2 one only in area mode. The
		// handler parses sensor records under 8451 with type 0x03 and 8457 with type 0x02.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mDevice == null) return;
				CPPPPIPCChannelManagement.getInstance().Write433Data(mDevice.UID, 8450, AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(3, 0, 0, 0, "".getBytes()), 16);
				if(isAlarmAreaEdit()){
					CPPPPIPCChannelManagement.getInstance().Write433Data(mDevice.UID, 8456, AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(2, 0, 0, 0, "".getBytes()), 16);
				}
			}
		},500);
		// This spinner stays up until a final reply arrives, a null payload is handled, or
		// callBack433Data reports a negative result.
		showDialog();
	}

	/**
	 * Each call builds and shows a new non-cancel-on-outside-touch dialog and stores it in
	 * progressDialog. A spinner opened earlier is not closed by this method.
	 */
	public void showDialog(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getText(R.string.ZhengZaiShuaXinLieBiao).toString());
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Area deletion sends the save index both as a header field and as a little-endian int
		// payload. The handler cases that close this spinner and finish are 8455 type 0x00 and
		// presetHandle 998.
		case R.id.del_camera_tv:
			showDialog();
			Log.i("kk", isAlarmAreaEdit + "====isAlarmAreaEdit");
			if(isAlarmAreaEdit){
				CPPPPIPCChannelManagement.getInstance().Write433Data(mDevice.UID, 8454, AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(0, 0, AlarmBean.getSaveIndex(), 0, Packet.intToByteArray_Little(AlarmBean.getSaveIndex())), 16);
			}else {
				CPPPPIPCChannelManagement.getInstance().delPresetOne(mDevice.UID, mPresetInfo.getPresetIndex());
			}
			break;
		// Reveals the sensor list, copies the current label into AlarmBean, and requests the list
		// again. The list is cleared after sending; replies are processed by handler on the same
		// thread, so none can be appended before the clear.
		case R.id.add_del_sensorlist_rl:
			alllist.setVisibility(View.VISIBLE);
			commit_del_add_tv.setText(getText(R.string.TianJiaShanChuChuanGanQ));
			AlarmBean.setName(alarm_area_tv.getText().toString().trim().getBytes());
			del_camera_tv.setVisibility(View.VISIBLE);
			CPPPPIPCChannelManagement.getInstance().Write433Data(mDevice.UID, 8450, AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(3, 0, 0, 0, "".getBytes()), 16);
			sensorList.clear();
			showDialog();
			break;
		case R.id.alarm_edit_rl:
			showNameDialo();
			break;
			case R.id.guards_switch_iv:
				// The toggle works only in preset mode on preset index 31. It flips the local
				// state and icon first, then sends the whole guards setting with the current name.
				if (isAlarmAreaEdit || mPresetInfo == null || mPresetInfo.getPresetIndex() != 31)break;
				isGuardsSwitch = !isGuardsSwitch;
				if (isGuardsSwitch){
					guards_switch_iv.setImageResource(R.drawable.setting_switch_on);
				}
				else
					guards_switch_iv.setImageResource(R.drawable.setting_switch_off);
				sendGuradsPreset(mPresetInfo.getPresetName());
				break;
			// Drops the device reference before closing, so nothing else in this screen reaches
			// the device afterwards.
			case R.id.left_ll:
			mDevice = null;
			finish();
			break;
		// Sends only in preset mode on a device whose getFgSupportWatchPreset() is 1, for preset
		// 31, and only when the trimmed delay text differs from the stored value. For example,
		// stored 10 with text "10 " sends nothing, and "15" sends. The screen closes either way.
		case R.id.right2_tv:
			if (!isAlarmAreaEdit&&mDevice.getFgSupportWatchPreset()==1){
				if (mPresetInfo != null && mPresetInfo.getPresetIndex() == 31){
					if (!(mPresetInfo.getwDelaySec()+"").equals(time_seconds_et.getText().toString().trim())){
						sendGuradsPreset(mPresetInfo.getPresetName());
					}
				}
			}
			finish();
			break;
		// The icon and AlarmBean change before any reply arrives. Disabling sends command 8458
		// with fields 6 and 4, and enabling sends 5 and 0, each with the area's save index.
		case R.id.alarm_enable_iv:
			if (AlarmEnable == 1) {
				alarm_enable_iv.setImageResource(R.drawable.setting_switch_off);
				AlarmEnable = 0;
				AlarmBean.setbDefenseEnable((byte)AlarmEnable);
				CPPPPIPCChannelManagement.getInstance().Write433Data(mDevice.UID, 8458, AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(6, 4, AlarmBean.getSaveIndex(), 0, "".getBytes()), 16);
			}else {
				alarm_enable_iv.setImageResource(R.drawable.setting_switch_on);
				AlarmEnable = 1;
				AlarmBean.setbDefenseEnable((byte)AlarmEnable);
				CPPPPIPCChannelManagement.getInstance().Write433Data(mDevice.UID, 8458, AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(5, 0, AlarmBean.getSaveIndex(), 0, "".getBytes()), 16);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Applies one sensor's new checked state. Unchecking unlinks it from the area or preset, and
	 * checking links it. Area mode uses raw 8456 requests; preset mode uses the preset helper
	 * calls with mPresetInfo's index.
	 */
	public void showEdit(AVIOCTRLDEFs.sSensorInfoType sersonBeanthis , boolean checksensor){
		this.sersonBeanthis = sersonBeanthis;
        LogHelper.v("R","-- setOnClickListener sav checksensor ="+checksensor);

        if(!checksensor){
            //取消传感器关联
            if(isAlarmAreaEdit){
                // Only a sensor whose defence index equals this area's save index gets the unlink
                // request. For example, with save index 3, a sensor in defence 3 is unlinked and
                // one in defence 5 is left alone.
                if(AlarmListExist(sersonBeanthis.getbDefenceIndex())){
                    DelAlarmListExist(sersonBeanthis.getbSensorIndex());
                }
            }else{
				CPPPPIPCChannelManagement.getInstance().sensorDelPreset(mDevice.UID,mPresetInfo.getPresetIndex(), sersonBeanthis.getbSensorIndex(),0);
            }

        }else {
            //添加传感器关联
            if(isAlarmAreaEdit){
                // Same payload layout as DelAlarmListExist but with first field 6 instead of 0,
                // and the last argument is that payload size plus 16.
                CPPPPIPCChannelManagement.getInstance().Write433Data(mDevice.UID, 8456,
						AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(6,
								AVIOCTRLDEFs.tSENSOR_ALARM_AREA_EDIT_INFO_STRUCT.thissize, 0, 1,
								AVIOCTRLDEFs.tSENSOR_ALARM_AREA_EDIT_INFO_STRUCT.parsesDefenceAreaList(AlarmBean.getSaveIndex(),
										sersonBeanthis.getbSensorIndex())),
                        AVIOCTRLDEFs.tSENSOR_ALARM_AREA_EDIT_INFO_STRUCT.thissize + 16);
            }else{
 				CPPPPIPCChannelManagement.getInstance().sensorAddPreset(mDevice.UID,mPresetInfo.getPresetIndex(), sersonBeanthis.getbSensorIndex(),0);
           }
        }
    }

	@SuppressWarnings("unused")
	private boolean DelAlarmListExist(int sensorindex){
		// The log masks the sensor index to its low byte, so an index of 0x105 would print as 5.
		LogHelper.v("R","--▉▉▉███████▉▉▉███████AlarmBean set del one sensor saveindex = "+(sensorindex&0xff) + " AlarmBean.getSaveIndex()=" + AlarmBean.getSaveIndex());
		CPPPPIPCChannelManagement.getInstance().Write433Data(mDevice.UID, 8456,
				AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(0,
						AVIOCTRLDEFs.tSENSOR_ALARM_AREA_EDIT_INFO_STRUCT.thissize, 0, 1,
						AVIOCTRLDEFs.tSENSOR_ALARM_AREA_EDIT_INFO_STRUCT.parsesDefenceAreaList(AlarmBean.getSaveIndex(),
								sensorindex)),
				AVIOCTRLDEFs.tSENSOR_ALARM_AREA_EDIT_INFO_STRUCT.thissize + 16);
		return false;
	}
	/**
	 * True only when the given index equals the area's save index in area mode, or the preset
	 * index in preset mode, where mPresetInfo must be non-null.
	 */
	public boolean AlarmListExist(int saveIndex){
		if(isAlarmAreaEdit) {
			if(AlarmBean.getSaveIndex() == saveIndex) {
				return true;
			}else {
				return false;
			}
		}else{
			if(mPresetInfo.getPresetIndex() == saveIndex){
				return true;
			}else {
				return false;
			}
		}

	}
	/**
	 * Builds a rename dialog that is prefilled from AlarmBean's name. The OK button validates the
	 * name and either sends the updated area struct or renames the preset, closing the dialog only
	 * after a request is issued.
	 */
	private void showNameDialo() {
		final AlertDialog mAlertDialog = new AlertDialog.Builder(EditAlarmAreaIpcActivity.this).create();
		LayoutInflater layoutInflater = mAlertDialog.getLayoutInflater();
		View view = layoutInflater.inflate(
				R.layout.item_camera_name_change, null);
		mAlertDialog.setView(view);
		final EditText camera_name_et = (EditText) view
				.findViewById(R.id.camera_name_et);
		TextView camera_name_cancel = (TextView) view
				.findViewById(R.id.name_change_cancel);
		TextView camera_name_ok = (TextView) view
				.findViewById(R.id.name_change_ok);
		TextView setting_title_tv = (TextView) view
				.findViewById(R.id.setting_title_tv);
		try {
			// Removes the NUL padding of the fixed-width name field so the edit box holds only the
			// visible characters.
			String name = new String(AlarmBean.getName(),"UTF-8").replaceAll("\0", "");
			if(isAlarmAreaEdit()){
				setting_title_tv.setText(getText(R.string.XiuGaiFangQuMingCheng));
			}else {
				setting_title_tv.setText(getText(R.string.QingShuRuYuZhiWeiMC));
			}
			camera_name_et.setText(name);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		camera_name_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A blank or whitespace-only entry shows a toast and keeps the dialog open.
				String cname = camera_name_et.getText().toString().trim();
				if (cname.length() <= 0) {
					Toast.makeText(
							EditAlarmAreaIpcActivity.this,
							EditAlarmAreaIpcActivity.this
									.getText(R.string.QingShuRuMingCheng)
									.toString().trim(), Toast.LENGTH_SHORT)
							.show();

				} else {
					String name = cname.toString().trim();
					if (name == null || name.length() <= 0) {
						ToastUtils.showShort(EditAlarmAreaIpcActivity.this, getString(R.string.QingShuRuMingCheng));
					} else if (name != null && name.getBytes().length >= 32) {
						ToastUtils.showShort(EditAlarmAreaIpcActivity.this, getString(R.string.QingShuRuXiaoYu32GZJ));
					}
					else {
					 if(isAlarmAreaEdit()){
						    // The new name goes into AlarmBean first, because the payload is the
						    // whole area struct serialized from it.
						    AlarmBean.setName(cname.getBytes());
						    // The last argument is the 36-byte payload size given as the second
						    // parseContent field plus 16, so 36 + 16 = 52, matching the thissize +
						    // 16 pattern used for sensor edits.
						    CPPPPIPCChannelManagement.getInstance().Write433Data(mDevice.UID, 8454,AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(5, 36, 0, 1, AlarmBean.GetsDefenceAreaInfoType()), 52);
						    mAlertDialog.dismiss();
					  }else{
						    // Guards presets are renamed through sendGuradsPreset, which also
						    // resends the switch and delay. Other presets store the name in
						    // edditTempname so presetHandle 996 can apply it on success.
						    if (mPresetInfo.isGurads()){
						    	sendGuradsPreset(cname);
							}else {
								edditTempname = cname;
								CPPPPIPCChannelManagement.getInstance().rePreset(mDevice.UID, cname.trim(), mPresetInfo.getPresetIndex());
							}
						    mAlertDialog.dismiss();
						}
					}
				}
			}
		});
		
		camera_name_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}


		});
		mAlertDialog.show();
	}
	
	/**
	 * Receives the Bundles built by callBack433Data and the two event callbacks. msg.what is the
	 * command, Eventtype selects the step, and an EndFlag of 1 marks the last packet of a reply.
	 */
	private Handler handler = new Handler() {
		// Compared with 0x01 and 0x02 to choose between the add and modify toasts, and reset to 0
		// after each final packet that checks it.
		private int isEditSensor;
		public void handleMessage(android.os.Message msg) {
			Bundle data = msg.getData();

			String DID = data.getString("requestDevice");
			int nTypeValue = data.getInt("Eventtype");
			int ntotal = data.getInt("SaveIndex");
			int counts = data.getInt("Allcounts");
			byte[] bytes = data.getByteArray("data");
			int Endflag = data.getInt("EndFlag");
			
			// A null payload ends the wait: the spinner closes and the message is dropped before
			// any command branch runs.
			if(bytes==null){
                LogHelper.v("R","--▉▉▉███████▉▉▉███████SensorListActivity get data var4 is null");
				if(progressDialog.isShowing()){progressDialog.cancel();}
				return;
			}
			
			switch (msg.what) {
			case 8451:
                LogHelper.e("R", "SensorListActivity get cmd operation  EditCmd="+nTypeValue+"   SaveIndex = \t"+ntotal+"   Endflag"+Endflag);

				switch (nTypeValue) {
				case 0x02:
					if(1 == Endflag){
						if (sensorList != null && sensorList.size() > 0) {
							if(isEditSensor == 0x02){
								ToastUtils.showShort(EditAlarmAreaIpcActivity.this, R.string.XiuGaiChengGong);
								adapter.notifyDataSetChanged();
							}
						}
						if(isEditSensor == 0x01){
							ToastUtils.showShort(EditAlarmAreaIpcActivity.this, R.string.TianJiaChengGong);
						}
						isEditSensor = 0;
					}
					break;

				case 0x04:
					if(1 == Endflag){
						if(progressDialog.isShowing()){progressDialog.cancel();}
					}
					break;
				case 0x01:
					if(1 == Endflag){
						if(progressDialog.isShowing()){progressDialog.cancel();}
						ToastUtils.showShort(EditAlarmAreaIpcActivity.this, R.string.ShanChuChengGong);
					}
					break;
				// Non-final packets carry counts sensor records of 40 bytes each. A final packet,
				// or one reporting zero records, closes the spinner and redraws the list.
				case 0x03:
					if(1 == Endflag || counts == 0){
						if(progressDialog.isShowing()){progressDialog.cancel();}
						adapter.notifyDataSetChanged();
					}else{
						// Stops at counts or at the last whole record that fits. For example,
						// counts 3 with 100 bytes parses i = 0 (needs 40) and i = 1 (needs 80) and
						// stops before i = 2 (needs 120).
						for (int i=0;i<counts && (i+1)*40 <= bytes.length;i++){
							byte[] tmp = new byte[40];
							System.arraycopy(bytes, i*tmp.length+0 , tmp, 0, tmp.length);
							AVIOCTRLDEFs.sSensorInfoType nsensorGET_ALL = new AVIOCTRLDEFs.sSensorInfoType(tmp);
                            LogHelper.v("", "nsensorGET_ALL index " + nsensorGET_ALL.getbSensorIndex());
                            sensorList.add(nsensorGET_ALL);
                            if(isAlarmAreaEdit()){
                                LogHelper.v("R", "防区列表中添加："+nsensorGET_ALL.getbSensorIndex());
								// Marks the row checked when the sensor belongs to this area; in
								// preset mode the sensor's preset index is compared instead. Both
								// branches set isSelect explicitly, so every parsed row gets a
								// value.
								if (nsensorGET_ALL.getbDefenceIndex() == AlarmBean.getSaveIndex()) {
									nsensorGET_ALL.isSelect = true;
								} else {
									nsensorGET_ALL.isSelect = false;
								}
							}else{
                                LogHelper.v("R", "预置位列表中添加："+nsensorGET_ALL.getbSensorIndex()+"   nsensorGET_ALL.getbPresetIndex()="+nsensorGET_ALL.getbPresetIndex()+"   getPresetIndex="+mPresetInfo.getPresetIndex());
								if(nsensorGET_ALL.getbPresetIndex() == mPresetInfo.getPresetIndex()){
									nsensorGET_ALL.isSelect = true;
								} else {
									nsensorGET_ALL.isSelect = false;
								}
							}
						}
					}
					break;
				default:
					break;
				}
				break;

				// Replies under 8455 handle area deletion, list completion, and the renamed area
				// echoed back by the device.
				case 8455:{
					switch (nTypeValue) {
						case 0x00:
							if(1 == Endflag){
								if(progressDialog.isShowing()){progressDialog.cancel();}
								ToastUtils.showShort(EditAlarmAreaIpcActivity.this, R.string.ShanChuChengGong);
								finish();
							}
							break;
						case 0x02:
							if(1 == Endflag || counts == 0){
								if(progressDialog.isShowing()){progressDialog.cancel();}
								adapter.notifyDataSetChanged();
							}
							break;
						case 0x03:
							if(1 == Endflag){
								if(progressDialog.isShowing()){progressDialog.cancel();}
							}
							break;
						// A final packet only shows a toast. Otherwise the first 36 bytes are
						// decoded as area info, the same size as the rename payload, and its name
						// replaces the label and title.
						case 0x05:
							if(1 == Endflag){
								ToastUtils.showShort(EditAlarmAreaIpcActivity.this, R.string.XiuGaiChengGong);
							}else if (bytes.length >= 36){
								byte[] bAlarmAreaData = new byte[36];
								System.arraycopy(bytes, 0 , bAlarmAreaData, 0, bAlarmAreaData.length);
								AVIOCTRLDEFs.sDefenceAreaInfoType AlarmAreaData = new AVIOCTRLDEFs.sDefenceAreaInfoType(bAlarmAreaData);
								try {
		                            LogHelper.v("R", "AlarmAreaData.getName() = "+new String(AlarmAreaData.getName(),"UTF-8"));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								alarm_area_tv.setText(new String(AlarmAreaData.getName()));
								title.setText(new String(AlarmAreaData.getName()));
							}
							break;

						default:
							break;
					}
				}
					break;
			// Replies under 8457 cover list parsing, completion and the link and unlink results
			// for area sensors.
			case 8457:
				switch (nTypeValue) {
				case 0x00:
					if(1 == Endflag){
						if(progressDialog.isShowing()){progressDialog.cancel();}
						ToastUtils.showShort(EditAlarmAreaIpcActivity.this, R.string.ShanChuChengGong);
					}
					break;
				case 0x01:
					if(1 == Endflag){
						if(progressDialog.isShowing()){progressDialog.cancel();}
					}
					break;
				case 0x02:
					if(1 == Endflag || counts == 0){
						if(progressDialog.isShowing()){progressDialog.cancel();}
						adapter.notifyDataSetChanged();
					}else{
						// Same 40-byte slicing as the 8451 branch. Here only matching sensors are
						// marked, and other rows keep whatever isSelect the new record starts
						// with.
						for (int i=0;i<counts && (i+1)*40 <= bytes.length;i++){
							byte[] tmp = new byte[40];
							System.arraycopy(bytes, i*tmp.length+0 , tmp, 0, tmp.length);
							AVIOCTRLDEFs.sSensorInfoType nsensorGET_ALL = new AVIOCTRLDEFs.sSensorInfoType(tmp);
                            LogHelper.v("", "IOTYPE_USER_IPCAM_EDIT_ALARM_AREA_SENSOR_LIST_RSP nsensorGET_ALL index "+nsensorGET_ALL.getbSensorIndex());
                            sensorList.add(nsensorGET_ALL);
                            if(isAlarmAreaEdit()){
                                LogHelper.v("R", "防区列表中添加："+nsensorGET_ALL.getbSensorIndex());
								if (nsensorGET_ALL.getbDefenceIndex() == AlarmBean.getSaveIndex()) {
									nsensorGET_ALL.isSelect = true;
								}
							}else{
                                LogHelper.v("R", "预置位列表中添加："+nsensorGET_ALL.getbSensorIndex()+"   nsensorGET_ALL.getbPresetIndex()="+nsensorGET_ALL.getbPresetIndex()+"   getPresetIndex="+mPresetInfo.getPresetIndex());
								if(nsensorGET_ALL.getbPresetIndex() == mPresetInfo.getPresetIndex()){
									nsensorGET_ALL.isSelect = true;
								}
							}
						}
					}
					break;
				case 0x03:
					if (1 == Endflag) {
						if (progressDialog.isShowing()) {progressDialog.cancel();}
					}else {

						// A packet of at least 64 bytes has a record read after a 24-byte prefix.
						// The list is redrawn for every non-final packet, whether or not that
						// record was read.
						if (bytes.length >= 24 + 40) {
							byte[] tmp = new byte[40];
							System.arraycopy(bytes, 24, tmp, 0, tmp.length);
							AVIOCTRLDEFs.sSensorInfoType nsensorGET = new AVIOCTRLDEFs.sSensorInfoType(tmp);
						}
						adapter.notifyDataSetChanged();
					}
					break;
					case 0x04:
						if(1 == Endflag){
							if(progressDialog.isShowing()){progressDialog.cancel();}
						}
						break;
				case 0x05:
					if(1 == Endflag){
						if(isEditSensor == 0x02){
							if (sensorList != null && sensorList.size() > 0) {
								ToastUtils.showShort(EditAlarmAreaIpcActivity.this, R.string.XiuGaiChengGong);
								adapter.notifyDataSetChanged();
							}
						}

						if(isEditSensor == 0x01){
							ToastUtils.showShort(EditAlarmAreaIpcActivity.this, R.string.TianJiaChengGong);
						}
						isEditSensor = 0;
					}
					break;
					case 0x06:
						if(1 == Endflag){
							if(progressDialog.isShowing()){progressDialog.cancel();}
							ToastUtils.showShort(EditAlarmAreaIpcActivity.this, R.string.ShanChuChengGong);
						}
						break;
				default:
					break;
				}
				break;

			default:
				break;
			}
			// Passes the message on to the base Handler after the command switch has handled it.
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("IOTCamera", "public>>>>>>>>>>>>>onDestroy");
		if(mDevice != null) {
			mDevice = null;
		}
	}

	/**
	 * A negative res dismisses the spinner and shows a failure toast on the UI thread. Otherwise
	 * the fields are copied into the Bundle keys handler reads, with SaveSum stored as
	 * "Allcounts", and cmdtype becomes msg.what. requestDevice and index_count are not forwarded.
	 */
	@Override
	public void callBack433Data(String requestDevice,byte[] bytes, int cmdtype,
			int Eventtype, int SaveSum, int SaveIndex, int EndFlag, int index_count, int res) {
		LogHelper.d("ddd", "xiao callBack433Data  this.handler.sendMessage cmdtype=" + cmdtype);
		if(res<0){
			runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    progressDialog.dismiss();
                    showToast(R.string.HuoQuShuJuShiBai);
                }
            });
		}else{
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", bytes);
			bundle.putInt("Eventtype", Eventtype);
			bundle.putInt("SaveIndex", SaveIndex);
			bundle.putInt("Allcounts", SaveSum);
			bundle.putInt("EndFlag", EndFlag);
			
			Message msg = new Message();
			msg.what= cmdtype;
			msg.setData(bundle);
			this.handler.sendMessage(msg);
		}
	}


	/**
	 * Reads byte 16 as alarm_mode, so bytesRECE needs at least 17 bytes. The Bundle has no EndFlag
	 * or Allcounts, so handler reads 0 for both; for example, an 8451 message of type 0x03 then
	 * takes the completion branch.
	 */
	@Override
	public void CallBack_ProcessEventSensorReport(String requestDevice,
			byte[] bytesRECE, int nType, int nEventType, int tiem_of_day_sec,
			int SnapFlag, int DayTime, int res, int option) {
		LogHelper.d("ddd", "xiao CallBack_ProcessEventSensorReport  this.handler.sendMessage cmdtype=" + nType);
		if(res < 0)return;
		Bundle bundle = new Bundle();
		bundle.putInt("alarm_mode", bytesRECE[16]);
		bundle.putByteArray("data", bytesRECE);
		bundle.putString("requestDevice",requestDevice);
		bundle.putInt("cmdtype", nType);
		bundle.putInt("Eventtype", nEventType);
		bundle.putInt("t_of_day_sec", tiem_of_day_sec);
		bundle.putInt("alarmChannel", option);
		Message msg = new Message();


		msg.what=nType;
		msg.setData(bundle);
		this.handler.sendMessage(msg);
	}


	/**
	 * Same packing as CallBack_ProcessEventSensorReport, except that sending is guarded by a null
	 * check on handler.
	 */
	@Override
	public void callBack_PushEventData(String requestDevice,
			byte[] bytesRECE, int nType, int nEventType, int tiem_of_day_sec,
			int SnapFlag, int DayTime, int EventStatus, int res, int option) {
		LogHelper.d("ddd", "xiao callBack_PushEventData  this.handler.sendMessage(cmdtype=" + nType);
		if(res < 0)return;
		Bundle bundle = new Bundle();
		bundle.putInt("alarm_mode", bytesRECE[16]);
		bundle.putString("requestDevice",requestDevice);
		bundle.putByteArray("data", bytesRECE);
		bundle.putInt("cmdtype", nType);
		bundle.putInt("Eventtype", nEventType);
		bundle.putInt("t_of_day_sec", tiem_of_day_sec);
		bundle.putInt("alarmChannel", option);

		Message msg = new Message();

		msg.what=nType;
		msg.setData(bundle);
		if(null!=this.handler)
		this.handler.sendMessage(msg);
	}

	/**
	 * Overrides with empty bodies, like this one and many that follow, discard the event.
	 */
	@Override
	public void CallBackGetWIFIList(String paramString, byte[] paramArrayOfByte, int paramInt) {

	}

	@Override
	public void CallBack_GetRecordTimeWeekResult(String paramString, byte[] paramArrayOfByte, int paramInt) {

	}

	@Override
	public void CallBackCameraAdvanceInfo(String paramString1, String paramString2, String paramString3, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, int paramInt8, int paramInt9, int paramInt10, int paramInt11, int paramInt12, int paramInt13, int paramInt14, int paramInt15, int paramInt16, int paramInt17, int paramInt18, int paramInt19, int paramInt20, int paramInt21, int paramInt22, int paramInt23, int paramInt24, int paramInt25, int paramInt26, byte[] paramArrayOfByte, String paramString4, String paramString5, String paramString6, String paramString7, String paramString8, int paramInt27) {

	}

	@Override
	public void CallBack_SetMICParamCallback(String paramString, int paramInt1, int paramInt2) {

	}

	@Override
	public void CallBack_SetSpeakParamCallback(String paramString, int paramInt1, int paramInt2) {

	}

	@Override
	public void CallBack_SetTimeZoneParamCallback(String paramString, int paramInt1, int paramInt2) {

	}

	@Override
	public void CallBack_SetIRParamCallback(String paramString, int paramInt1, int paramInt2) {

	}

	@Override
	public void CallBack_SetIRLedParamCallback(String paramString, int paramInt1, int paramInt2) {

	}

	@Override
	public void CallBack_SetPIRParamCallback(String paramString, int paramInt1, int paramInt2) {

	}

	@Override
	public void CallBack_SetMotiondetectParamCallback(String paramString, int paramInt1, int paramInt2) {

	}

	@Override
	public void CallBack_SetAlarmModeParamCallback(String paramString, int paramInt1, int paramInt2) {

	}

	@Override
	public void CallBack_SetRecordTypeParamCallback(String paramString, int paramInt1, int paramInt2) {

	}

	@Override
	public void CallBack_SetVideoModeParamCallback(String paramString, int paramInt1, int paramInt2) {

	}

	@Override
	public void CallBack_SetEnvironmentModeParamCallback(String paramString, int paramInt1, int paramInt2) {

	}

	@Override
	public void CallBack_SetOSDItemParamCallback(String paramString, int paramInt1, int paramInt2) {

	}

	@Override
	public void CallBack_SetNewPasswordParamCallback(String paramString, int paramInt1, int paramInt2) {

	}

	@Override
	public void CallBack_SetWifiParamCallback(String paramString, int paramInt1, int paramInt2) {

	}

	@Override
	public void CallBack_SetFormatSDParamCallback(String paramString, int paramInt1, int paramInt2) {

	}

	@Override
	public void CallBack_SetSensorAddPreset(boolean paramBoolean) {

	}

	@Override
	public void CallBack_DelSensorToPreset(boolean paramBoolean) {

	}

	@Override
	public void CallBack_CameraCapabilityInfo(String did, String InputFormat, String EnvironmentMode, int MotionDetectFlag, int H264byPassFlag, int AlarmRecordFlag, int GSensorRecordFlag, int TimingRecordFlag, int PIRFlag, int SDCardsupportFlag, int RTSPsupportFlag, int DVRsupportFlag, int VideoFormatChangeflag, int RevCtrlDir, int MegaPixelsFlag, int add, int LightFrequencyFlag, int FecEnableFlag,
	int DIDEnable, int CameraAdvanceFlag,
	int SDCardAlarmRecordMode, int PresetFlag, int BuzzerFlag, int ButterflyEnableFlag, int DistortionEnableFlag, int LightControlFlag, int FtpTestFlag, int MotionDetection_Level, int Indoorframtype, int extraFlag) {

	}
	/**
	 * Holds the name sent in the latest preset rename, so the success case in presetHandle can
	 * copy it into mPresetInfo.
	 */
	String edditTempname = "";
	@Override
	public void callBackRecordFileSearchResult(String did, byte[] recordfile, int num, long file_total_len, int videoDateFlag, int audioDateFlag, int leavingMessgae, int TimeZone) {

	}

	@Override
	public void callBackCameraParamNotify(String did, int sdCardstatus, int sdCardTotalSpace, int sdCardFreeSpace, int ScheduleRecord, int alarmRecord, int onlineNum, int extraValue) {

	}

	@Override
	public void callBackCameraParamInfo(String did, String ip, String netmask, int netmode, int psk_active, int image_brightness, int image_contrast, int image_hue, int image_flip, int mode, int framerate, int bitrate, int bps, int resolution, int quality) {

	}

	@Override
	public void callBack_PlayBackControlResult(String did, int cmd, int result) {

	}

	@Override
	public void callBaceVideoData(String did, byte[] videobuffer, int h264Data, int len, int width, int height, int timestamp) {

	}

	@Override
	public void callBackMessageNotify(String paramString, int paramInt1, int paramInt2) {

	}

	@Override
	public void callBackAudioData(byte[] paramArrayOfByte, int paramInt1, int paramInt2, long paramLong) {

	}

	@Override
	public void callBackH264Data(String paramString, byte[] paramArrayOfByte, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, AVFrame paramAVFrame) {

	}

	@Override
	public void callBackSetSystemParamsResult(String paramString, int paramInt1, int paramInt2) {

	}

	@Override
	public void callBackGetSystemParamsResult(String paramString, int paramInt1, int paramInt2) {

	}

	@Override
	public void callBackCameraAdvanceInfo(String paramString1, String paramString2, String paramString3, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, int paramInt8, int paramInt9, int paramInt10, int paramInt11, int paramInt12, int paramInt13, int paramInt14, int paramInt15, int paramInt16, int paramInt17, int paramInt18, int paramInt19, int paramInt20, int paramInt21, int paramInt22, int paramInt23, int paramInt24, int paramInt25, int paramInt26, byte[] paramArrayOfByte, String paramString4, String paramString5, String paramString6, String paramString7, String paramString8, int paramInt27) {

	}

	@Override
	public void callBackGetWIFIList(String paramString, byte[] paramArrayOfByte, int paramInt) {

	}


	/**
	 * Set when Callback_GetPresetList arrives with netmode true; nothing is posted for that call.
	 */
	boolean isGetPresetListSuccess = false;
	@Override
	public void Callback_GetPresetList(String index, int type, boolean netmode) {

		if (netmode){
			isGetPresetListSuccess = true;
		}else {
			Message message = new Message();
			message.what = 2;
			Bundle bundle = new Bundle();
			bundle.putString("presetName", index);
			bundle.putInt("presetIndex", type);
			message.setData(bundle);
			presetHandle.sendMessage(message);
		}

	}

	@Override
	public void callback_presetAddSuccess(boolean b) {

	}

	@Override
	public void callback_presetDelOneSuccess(boolean b) {
		if (b){
			presetHandle.sendEmptyMessageDelayed(998, 100);
		}else {
			presetHandle.sendEmptyMessageDelayed(1000,100);

		}
	}

	@Override
	public void callback_presetReSuccess(boolean b) {
		if (b){
			presetHandle.sendEmptyMessageDelayed(996,100);
		}else {
			presetHandle.sendEmptyMessageDelayed(1000,100);

		}

	}

	@Override
	public void callback_GetPresetGuradsInfo(String s, String s1, int i, int i1, int i2) {

	}
	@Override
	public void CallBack_Get_Updatefileinfo(String paramString, UpdateType paramFileInfo) {

	}

	@Override
	public void getWifiState(String did, int state, int option) {

	}

	@Override
	public void playStartError(int error) {

	}

	@Override
	public void getNvrDeviceInfoCallback(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, String paramString7, byte[] paramArrayOfByte) {

	}

	@Override
	public void callBackIpcAllConfiguration(boolean b) {

	}

	@Override
	public void callBackGetNvrDiskInfo(NvrDiskInfo disk) {

	}

	/**
	 * When run, closes the current spinner and shows the modify-failed toast.
	 */
	Runnable errortip = new Runnable() {
		@Override
		public void run() {
			progressDialog.dismiss();;
			showToast(R.string.XiuGaiShiBai);
		}
	};
	/**
	 * Records the name first, then validates the delay text. Empty text or a value above 300 shows
	 * a toast and sends nothing; for example, "45" is sent as 45 seconds and "301" is rejected.
	 * The switch is sent as 1 or 0 from isGuardsSwitch.
	 */
	private void sendGuradsPreset(String name){
		edditTempname = name;
		String timeS = time_seconds_et.getText().toString().trim();
		if (timeS.isEmpty()){
			ToastUtils.showShort(this, getString(R.string.ShiJianFanWeiBuZhengQ));
			return;
		}
		int time = Integer.valueOf(timeS);
		if (time>300){
			ToastUtils.showShort(this, getString(R.string.ShiJianFanWeiBuZhengQ));
			return;
		}
		// The preset index is fixed at 31, the same index the guards click and the Done click
		// require before calling this.
		CPPPPIPCChannelManagement.getInstance().rePresetGuards(mDevice.UID, name, 31, isGuardsSwitch?1:0, time);
	}
}
