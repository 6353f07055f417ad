/*
 * Lets the user edit either a defence area or a preset, on a device or on one of its NVR channels,
 * depending on which screen launched it. getDataFromFather finds the target device in
 * MainCameraFragment.DeviceList and sets isAlarmAreaEdit. That flag picks the AlarmBean path or
 * the mPresetInfo path in every method below. Requests go out through the CPPPPChannelManagement
 * singleton, with Write433Data for area and sensor data and the preset methods for presets.
 * Replies come back on callback threads, are packed into Message bundles, and are posted to
 * handler (433 data) or presetHandle (preset results). On the main thread those handlers update
 * the shared sensorList, the adapter, the labels and the progress dialog.
 */
package com.sylato;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.CPPPPChannelManagement;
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
 * Implements both callback interfaces, but only the 433-data, sensor-event, push-event and preset
 * callbacks do any work; the other overrides are empty.
 */
public class EditAlarmAreaNvrActivity extends BaseActivity implements View.OnClickListener, BridgeService.CallBack_GSetSystemParmCallbackResult, BridgeService.PlayInterface {
    private static String TAG = "EditAlarmAreaNvrActivity";
    /**
     * The device whose UID every request uses: either a top-level DeviceInfo or the NVR child that
     * matches mNvrChannel. It stays null if no entry matches, and onDestroy clears it.
     */
    private DeviceInfo mDevice = null;
    private List<Integer> sensorlistadded;
    private TextView alarm_area_tv, del_camera_tv;
    /**
     * Backs the adapter directly. The handler appends parsed 40-byte records to it, and the
     * add/remove row clears it before asking for the list again.
     */
    private List<AVIOCTRLDEFs.sSensorInfoType> sensorList;
    private ListView alllist;
    private ImageView back, alarm_enable_iv;
    SensorSelectAdapter adapter;
    /**
     * Starts as a fresh instance and is replaced by the "AlarmBean" extra only when the launching
     * screen name contains AlarmAreaListActivity. Its save index identifies the area in every
     * area-mode request.
     */
    AVIOCTRLDEFs.sDefenceAreaInfoType AlarmBean = new AVIOCTRLDEFs.sDefenceAreaInfoType();
    /**
     * Holds 0 or 1 and mirrors the enable switch image. getDataFromFather and the alarm_enable_iv
     * click keep the two in step.
     */
    int AlarmEnable = 0;
    private TextView title, commit_del_add_tv;
    private RelativeLayout add_del_sensorlist_rl, alarm_edit_rl, watch_time_rl, guards_switch_rlayout;
    private EditText time_seconds_et;
    /**
     * The NVR channel from the launching intent. It defaults to 0, and with 0 the top-level device
     * itself is used. It is passed as the channel argument of most requests.
     */
    private int mNvrChannel;
    private ProgressDialog progressDialog;
    /**
     * The last sensor passed to showEdit.
     */
    private AVIOCTRLDEFs.sSensorInfoType sersonBeanthis;
    private List<PresetInfo> presetList = new ArrayList<>();
    PresetInfo mPresetInfo;    //在预置位列表的时候传过来的具体哪个预置位
    private ImageView guards_switch_iv;
    final int ResultIndex = 24;
    /**
     * Local state of the guards switch. It starts from mPresetInfo.getFgSwitch() == 1, is flipped
     * by guards_switch_iv, and becomes the enable flag in sendGuradsPreset.
     */
    private boolean isGuardsSwitch = false;
    /**
     * Defaults to true; getDataFromFather overwrites it before anything else reads it.
     */
    boolean isAlarmAreaEdit = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_alarmarea);
        // initView runs getDataFromFather, which schedules the first requests 500 ms later.
        // Registering this activity as the callback target right after still happens before those
        // requests go out, so their replies reach this screen.
        initView();
        CPPPPChannelManagement.getInstance().setPlayInterface(this);
        CPPPPChannelManagement.getInstance().setCallBack_GSetSystemParmCallbackResult(this);

    }


    private void initView() {

        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        ((TextView) findViewById(R.id.right2_tv)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.right2_tv)).setText(R.string.WanCheng);
        ((TextView) findViewById(R.id.right2_tv)).setOnClickListener(this);
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);
        del_camera_tv = (TextView) findViewById(R.id.del_camera_tv);
        del_camera_tv.setOnClickListener(this);
        findViewById(R.id.left_ll).setOnClickListener(this);
        alarm_area_tv = (TextView) findViewById(R.id.alarm_area_tv);
        alarm_enable_iv = (ImageView) findViewById(R.id.alarm_enable_iv);
        alarm_enable_iv.setOnClickListener(this);
        sensorlistadded = new ArrayList<>();
        sensorlistadded.clear();

        sensorList = new ArrayList<>();
        sensorList.clear();
        commit_del_add_tv = (TextView) findViewById(R.id.commit_del_add_tv);
        alllist = (ListView) findViewById(R.id.alllist);
        // The adapter keeps the same sensorList instance. Handler code therefore adds records to
        // the list and then calls notifyDataSetChanged, instead of handing the adapter a new list.
        adapter = new SensorSelectAdapter(this, this, sensorList, true, true);
        alllist.setAdapter(adapter);

        add_del_sensorlist_rl = (RelativeLayout) findViewById(R.id.add_del_sensorlist_rl);
        add_del_sensorlist_rl.setOnClickListener(this);

        alarm_edit_rl = (RelativeLayout) findViewById(R.id.alarm_edit_rl);
        alarm_edit_rl.setOnClickListener(this);
        // Must run before the preset block below, because it sets isAlarmAreaEdit and mPresetInfo,
        // which that block reads.
        getDataFromFather();

        setTitle(R.string.ChuanGanQiGuanLi);
        // The short-circuit means mPresetInfo is only read in preset mode. watch_time_rl,
        // time_seconds_et, guards_switch_iv and guards_switch_rlayout are assigned only here, so
        // they stay null unless the preset is a guards preset.
        if (!isAlarmAreaEdit && mPresetInfo.isGurads()) {
            watch_time_rl = (RelativeLayout) findViewById(R.id.watch_time_rl);
            time_seconds_et = (EditText) findViewById(R.id.time_seconds_et);
            guards_switch_iv = (ImageView) findViewById(R.id.guards_switch_iv);
            guards_switch_rlayout = (RelativeLayout) findViewById(R.id.guards_switch_rlayout);
            watch_time_rl.setVisibility(View.VISIBLE);
            guards_switch_rlayout.setVisibility(View.VISIBLE);
            // Only the value 1 counts as on. Only the on image is set here; for the off state the
            // image from the layout is left as it is.
            isGuardsSwitch = mPresetInfo.getFgSwitch() == 1;
            if (isGuardsSwitch) {
                guards_switch_iv.setImageResource(R.drawable.setting_switch_on);
            }
            guards_switch_iv.setOnClickListener(this);
            // Stored as the decimal string of wDelaySec. The right2_tv click compares against this
            // same string form to decide whether the delay changed.
            time_seconds_et.setText(mPresetInfo.getwDelaySec() + "");
        }
    }

    public boolean isAlarmAreaEdit() {
        return isAlarmAreaEdit;
    }

    public void setAlarmAreaEdit(boolean alarmAreaEdit) {
        isAlarmAreaEdit = alarmAreaEdit;
    }

    /**
     * Expects the launching intent to carry extras with "Activity", "dev_uuid" and "dev_uid".
     * Missing extras or keys make the calls below throw.
     */
    private void getDataFromFather() {
        Bundle bundle = getIntent().getExtras();
        String activity = bundle.getString("Activity");
        String dev_uuid = bundle.getString("dev_uuid");
        String dev_uid = bundle.getString("dev_uid");

        mNvrChannel = bundle.getInt("nvrChannel", 0);

        // Matches on both UUID and UID, ignoring case, and stops at the first match. If that
        // device has NVR children and the channel is above 0, the child whose iChannel equals the
        // channel is used. For example, channel 3 with children on channels 1 to 4 picks the
        // channel-3 child. If no child matches, mDevice stays null.
        for (DeviceInfo tempDevice : MainCameraFragment.DeviceList) {
            if (dev_uuid.equalsIgnoreCase(tempDevice.UUID) &&
                    dev_uid.equalsIgnoreCase(tempDevice.UID)) {
                List<DeviceInfo> nvrList = tempDevice.getNvrList();
                if (nvrList != null && nvrList.size() > 0 && mNvrChannel > 0) {
                    for (int k = 0; k < nvrList.size(); k++) {
                        if (nvrList.get(k).getiChannel() == mNvrChannel) {
                            mDevice = nvrList.get(k);
                            break;
                        }
                    }
                } else {
                    mDevice = tempDevice;
                }
                break;
            }
        }
        // The substring test on the launcher's name picks the mode: a name containing
        // AlarmAreaListActivity means area editing, and any other name means preset editing.
        if (activity.contains("AlarmAreaListActivity")) {
            setAlarmAreaEdit(true);
            AlarmBean = (AVIOCTRLDEFs.sDefenceAreaInfoType) getIntent().getSerializableExtra("AlarmBean");
            ((RelativeLayout) findViewById(R.id.alarm_enable_rl)).setVisibility(View.VISIBLE);
            // Any nonzero bDefenseEnable counts as enabled. AlarmEnable is normalised to exactly 0
            // or 1 so the toggle in onClick can test it against 1.
            if (AlarmBean.getbDefenseEnable() == 0) {
                alarm_enable_iv.setImageResource(R.drawable.setting_switch_off);
                AlarmEnable = 0;
            } else {
                alarm_enable_iv.setImageResource(R.drawable.setting_switch_on);
                AlarmEnable = 1;
            }
            try {
                // The raw name bytes are decoded as UTF-8 and shown in both the name row and the
                // title. Unlike showNameDialo, this does not strip NUL characters.
                alarm_area_tv.setText(new String(AlarmBean.getName(), "UTF-8"));
                title.setText(new String(AlarmBean.getName(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else {//预制位过来的
            del_camera_tv.setText(getString(R.string.ShanChuYuZhiWei));
            setAlarmAreaEdit(false);
            mPresetInfo = (PresetInfo) getIntent().getSerializableExtra("PresetInfo");
            ((RelativeLayout) findViewById(R.id.alarm_enable_rl)).setVisibility(View.GONE);
            try {
                alarm_area_tv.setText(mPresetInfo.getPresetName());
                title.setText(getText(R.string.YuZhiWeiGuanLi));
                ((TextView) findViewById(R.id.alarmarea_nam_tv)).setText(R.string.YuZhiWeiMingCheng);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs on the main thread 500 ms after setup. It first sends 8450 with first argument 3;
        // the 8451 branch of handler then parses the 40-byte sensor records that arrive. Area mode
        // also sends 8456 with first argument 2. onDestroy removes this runnable if the screen
        // closes before it fires. It dereferences mDevice, so a device must have matched above.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CPPPPChannelManagement.getInstance().Write433Data(mDevice.UID, 8450,
                AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(3,0,0,0,"".getBytes()), 16,mNvrChannel);
                if (isAlarmAreaEdit()){
                    CPPPPChannelManagement.getInstance().Write433Data(mDevice.UID, 8456,
                            AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(2, 0, 0, 0, "".getBytes()), 16, mNvrChannel);
                }
            }
        }, 500);
        // The spinner stays up until a handler branch sees an end flag or an empty count, or until
        // a callback reports a negative result.
        showDialog();
    }

    public void showDialog() {
        // Each call builds a new dialog and stores it in progressDialog, so later cancel and
        // dismiss calls act on the most recent one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getText(R.string.ZhengZaiShuaXinLieBiao)
                .toString());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_ll:
                finish();
                break;
            // Re-requests the sensor list and clears sensorList so the reply rebuilds it instead
            // of appending duplicates. Clearing after Write433Data still comes first, because
            // replies are handled on this same main thread only after this click returns. The
            // label text, trimmed, is also copied into AlarmBean's name as bytes.
            case R.id.add_del_sensorlist_rl:
                alllist.setVisibility(View.VISIBLE);
                commit_del_add_tv.setText(getText(R.string.TianJiaShanChuChuanGanQ));
                AlarmBean.setName(alarm_area_tv.getText().toString().trim().getBytes());
                del_camera_tv.setVisibility(View.VISIBLE);
                CPPPPChannelManagement.getInstance().Write433Data(mDevice.UID, 8450,
                AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(3,0,0,0,"".getBytes()), 16,mNvrChannel);
                sensorList.clear();
                showDialog();
                break;
            // Area mode sends 8454 with the area's save index both as an argument and as a 4-byte
            // little-endian payload. Success shows up as EditCmd 0 under 8455 and closes the
            // screen. Preset mode calls delPresetOne, whose result arrives in
            // callback_presetDelOneSuccess and becomes message 998 or 1000 on presetHandle.
            case R.id.del_camera_tv:
                showDialog();
                Log.i("kk",isAlarmAreaEdit+"====isAlarmAreaEdit");
                if (isAlarmAreaEdit()){
                    CPPPPChannelManagement.getInstance().Write433Data(mDevice.UID, 8454,
                            AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(0, 0, AlarmBean.getSaveIndex(), 0, Packet.intToByteArray_Little((AlarmBean.getSaveIndex()))), 16,mNvrChannel);
                }else{
                    CPPPPChannelManagement.getInstance().delPresetOne(mDevice.UID,mNvrChannel,mPresetInfo.getPresetIndex());
                }


                break;
            case R.id.alarm_edit_rl://编辑防区名称
                showNameDialo();
                break;
            // Flips the image, AlarmEnable and AlarmBean's flag right away, before any reply
            // arrives. Turning off sends 8458 with leading arguments 6 and 4; turning on sends
            // 8458 with 5 and 0. Both carry the area's save index.
            case R.id.alarm_enable_iv:
                if (AlarmEnable == 1) {
                    alarm_enable_iv.setImageResource(R.drawable.setting_switch_off);
                    AlarmEnable = 0;
                    AlarmBean.setbDefenseEnable((byte) AlarmEnable);
                    CPPPPChannelManagement.getInstance().Write433Data(mDevice.UID, 8458,
                            AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(6, 4, AlarmBean.getSaveIndex(), 0, "".getBytes()), 16,mNvrChannel);

                } else {

                    alarm_enable_iv.setImageResource(R.drawable.setting_switch_on);
                    AlarmEnable = 1;
                    AlarmBean.setbDefenseEnable((byte) AlarmEnable);
                    CPPPPChannelManagement.getInstance().Write433Data(mDevice.UID, 8458,
                            AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(5, 0, AlarmBean.getSaveIndex(), 0, "".getBytes()), 16,mNvrChannel);

                }
                break;

            // Ignored in area mode. In preset mode the new switch state is sent with the preset's
            // current name through sendGuradsPreset, which also validates the delay field.
            case R.id.guards_switch_iv:
                if (!isAlarmAreaEdit) {
                    isGuardsSwitch = isGuardsSwitch ? false : true;
                    if (isGuardsSwitch) {
                        guards_switch_iv.setImageResource(R.drawable.setting_switch_on);
                    } else {
                        guards_switch_iv.setImageResource(R.drawable.setting_switch_off);
                    }
                    sendGuradsPreset(mPresetInfo.getPresetName());
                }
                break;

            // Before closing, a guards preset on a device whose getFgSupportWatchPreset() is 1 is
            // resent only if the trimmed delay text differs from the stored value. For example,
            // stored 30 with the field at "45" sends; " 30 " trims to "30" and sends nothing. The
            // screen finishes in every case.
            case R.id.right2_tv:
                if (!isAlarmAreaEdit) {
                    if (mDevice.getFgSupportWatchPreset() == 1 && mPresetInfo.isGurads()) {
                        if (!("" + mPresetInfo.getwDelaySec()).equals(time_seconds_et.getText().toString().trim())) {
                            sendGuradsPreset(mPresetInfo.getPresetName());
                        }
                    }
                }
                this.finish();
                break;
            default:
                break;
        }

    }


    /**
     * Applies one checkbox change for one sensor. Unchecking in area mode sends a removal only
     * when the sensor's defence index equals this area's save index. Unchecking in preset mode
     * calls sensorDelPreset. Checking sends an 8456 add in area mode or calls sensorAddPreset in
     * preset mode.
     */
    public void showEdit(AVIOCTRLDEFs.sSensorInfoType sersonBean, boolean isChecked) {
        this.sersonBeanthis = sersonBean;

        LogHelper.v("R", "-- setOnClickListener sav checksensor =" + isChecked);
        if (!isChecked) {
            if (isAlarmAreaEdit){
                if (AlarmListExist(sersonBean.getbDefenceIndex())) {
                    DelAlarmListExist(sersonBean.getbSensorIndex());
                }
            }
            else{
                CPPPPChannelManagement.getInstance().sensorDelPreset(mDevice.UID, mPresetInfo.getPresetIndex(), sersonBean.getbSensorIndex(), 0);
            }

        } else {
            if (isAlarmAreaEdit){
                // The payload pairs this area's save index with the sensor index, using the same
                // layout as DelAlarmListExist but first argument 6 instead of 0. The length passed
                // is the struct size plus 16, the same pattern as the other writes.
                CPPPPChannelManagement.getInstance().Write433Data(mDevice.UID, 8456,
                        AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(6, AVIOCTRLDEFs.tSENSOR_ALARM_AREA_EDIT_INFO_STRUCT.thissize, 0, 1, AVIOCTRLDEFs.tSENSOR_ALARM_AREA_EDIT_INFO_STRUCT.parsesDefenceAreaList(AlarmBean.getSaveIndex(), sersonBean.getbSensorIndex())), AVIOCTRLDEFs.tSENSOR_ALARM_AREA_EDIT_INFO_STRUCT.thissize + 16,mNvrChannel);
            }
            else{
                CPPPPChannelManagement.getInstance().sensorAddPreset(mDevice.UID, mPresetInfo.getPresetIndex(), sersonBean.getbSensorIndex(), 0,mNvrChannel);
            }
        }
    }

    /**
     * Sends the removal of one sensor from this area as 8456 with first argument 0. The payload
     * comes from parsesDefenceAreaList(save index, given index). It always returns false, and
     * callers ignore the result.
     */
    private boolean DelAlarmListExist(int tempSaveindex) {
        // The index is masked with 0xff only for logging, so a negative byte value logs as 0 to
        // 255.
        LogHelper.v("R", "--▉▉▉███████▉▉▉███████AlarmBean set del one sensor saveindex = " + (tempSaveindex & 0xff) + " AlarmBean.getSaveIndex()=" + AlarmBean.getSaveIndex());
        CPPPPChannelManagement.getInstance().Write433Data(mDevice.UID, 8456,
                AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(0, AVIOCTRLDEFs.tSENSOR_ALARM_AREA_EDIT_INFO_STRUCT.thissize, 0, 1, AVIOCTRLDEFs.tSENSOR_ALARM_AREA_EDIT_INFO_STRUCT.parsesDefenceAreaList(AlarmBean.getSaveIndex(), tempSaveindex)), AVIOCTRLDEFs.tSENSOR_ALARM_AREA_EDIT_INFO_STRUCT.thissize + 16, mNvrChannel);
        return false;
    }

    /**
     * Returns true when the given index equals this screen's own index: the area's save index in
     * area mode, the preset index otherwise. For example, save index 2 and argument 2 give true,
     * and argument 5 gives false.
     */
    public boolean AlarmListExist(int mSaveindex) {   //比较Index，判断是否已存在
        boolean isExist = true;
        if (isAlarmAreaEdit){
            if (AlarmBean.getSaveIndex() != mSaveindex) {
                isExist = false;
            }
        }
       else{
            if (mPresetInfo.getPresetIndex() != mSaveindex){
                isExist = false;
            }
        }

        return isExist;
    }

    /**
     * 修改名称
     */
    private void showNameDialo() {
        // The name field is prefilled from AlarmBean in both modes, with NUL characters removed.
        // In the shown code, the add/remove-sensor row is what copies the label text into
        // AlarmBean's name.
        final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
        View view = mAlertDialog.getLayoutInflater().inflate(R.layout.item_camera_name_change, null);
        mAlertDialog.setView(view);
        final EditText camera_name_et = (EditText) view.findViewById(R.id.camera_name_et);
        TextView cancelTv = (TextView) view.findViewById(R.id.name_change_cancel);
        TextView okTv = (TextView) view.findViewById(R.id.name_change_ok);
        TextView first_edit_tv = (TextView) view.findViewById(R.id.setting_title_tv);
        try {
            String str = new String(AlarmBean.getName(),
                    "UTF-8").replaceAll("\0", "");
            if (isAlarmAreaEdit()) {
                first_edit_tv.setText(getText(R.string.XiuGaiFangQuMingCheng));
            }else{
                first_edit_tv.setText(getText(R.string.QingShuRuYuZhiWeiMC));
            }

            camera_name_et.setText(str);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        okTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String str_camera_name = camera_name_et.getText().toString().trim();
                // An empty name after trimming only shows a toast and leaves the dialog open.
                if (str_camera_name.length() <= 0) {
                    Toast.makeText(EditAlarmAreaNvrActivity.this, getText(R.string.QingShuRuMingCheng).toString().trim(), Toast.LENGTH_SHORT).show();
                }else{
                    String showmsg = str_camera_name.toString().trim();
                    if (!(showmsg != null && showmsg.length() > 0)) {
                        ToastUtils.showShort(EditAlarmAreaNvrActivity.this, getString(R.string.QingShuRuMingCheng));
                        return;

                    }

                    // The limit counts bytes, not characters, using the platform default charset
                    // (UTF-8 on Android). Ten ASCII letters give 10 bytes and pass; eleven CJK
                    // characters give 33 bytes and are rejected. On rejection the early return
                    // keeps the dialog open.
                    if (!(showmsg != null && showmsg.getBytes().length < 32)) {
                        ToastUtils.showShort(EditAlarmAreaNvrActivity.this, getString(R.string.QingShuRuXiaoYu32GZJ));
                        return;
                    }

                    // Area mode stores the new name in AlarmBean and sends the whole 36-byte area
                    // struct with 8454, first argument 5, length 36 + 16. The 8455 EditCmd 5
                    // branch of handler shows the result.
                    if (isAlarmAreaEdit()) {//防区编辑
                        AlarmBean.setName(str_camera_name.getBytes());
                        CPPPPChannelManagement.getInstance().Write433Data(mDevice.UID, 8454,
                                AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(5, 36, 0, 1, AlarmBean.GetsDefenceAreaInfoType()), 36 + 16,mNvrChannel);
                    } else {
                        if (!isAlarmAreaEdit) {
                            // A guards preset is renamed by resending its guard settings under the
                            // new name. Other presets go through rePreset, and edditTempname keeps
                            // the name so presetHandle's 996 branch can show it once the rename is
                            // confirmed.
                            if (mPresetInfo.isGurads()) {
                                sendGuradsPreset(str_camera_name);
                            } else {
                                edditTempname = str_camera_name;
                                CPPPPChannelManagement.getInstance().rePreset(mDevice.UID, mNvrChannel, str_camera_name.trim(), mPresetInfo.getPresetIndex());
                            }
                        }
                    }
                    // Reached only after a valid name has been sent; every rejected input returns
                    // before this point.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("IOTCamera", "public>>>>>>>>>>>>>onDestroy");
        // Drops every pending message and runnable on handler, including the 500 ms initial
        // request, so nothing runs against this activity after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (mDevice != null) {
            mDevice = null;
        }

    }

    /**
     * Runs on the caller's thread. A non-negative result is forwarded to handler with msg.what set
     * to cmdType and the fields stored under the keys handleMessage reads ("Eventtype" holds
     * EditCmd). A negative result closes the spinner and shows a toast on the UI thread instead.
     * The mNvrChannel parameter hides the field and is not used.
     */
    @Override
    public void callBack433Data(String UID, final byte[] data, int cmdType, final int EditCmd, final int Allcounts, final int SaveIndex, final int EndFlag, int mNvrChannel, int result) {
        LogHelper.d("ddd", "jorn callBack433Data  this.handler.sendMessage cmdtype=" + cmdType);
        if (result >= 0) {
            Bundle b = new Bundle();
            b.putByteArray("data", data);
            b.putInt("Eventtype", EditCmd);
            b.putInt("SaveIndex", SaveIndex);
            b.putInt("Allcounts", Allcounts);
            b.putInt("EndFlag", EndFlag);
            Message msg = new Message();
            msg.what = cmdType;
            msg.setData(b);
            handler.sendMessage(msg);

        } else if (result < 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    showToast(R.string.HuoQuShuJuShiBai);
                }
            });
        }

    }

    @Override
    public void CallBack_ProcessEventSensorReport(String UID, byte[] data, int cmdType, int EventType, int t_of_day_sec, int eventPresetIndex, int guardEnable, int eventSequence, int nvrChannel) {
        LogHelper.d("ddd", "jorn CallBack_ProcessEventSensorReport  this.handler.sendMessage cmdtype=" + cmdType);
        if (eventSequence >= 0) {
            Bundle b = new Bundle();
            // Reads the byte at offset 16 as the alarm mode, so data needs at least 17 bytes or
            // the read throws.
            int alarmMode = data[16];
            b.putInt("alarm_mode", alarmMode);
            b.putByteArray("data", data);
            b.putString("requestDevice", UID);
            b.putInt("cmdtype", cmdType);
            b.putInt("Eventtype", EventType);
            b.putInt("t_of_day_sec", t_of_day_sec);
            b.putInt("alarmChannel", nvrChannel);
            Message msg = new Message();
            msg.what = cmdType;
            msg.setData(b);
            // This bundle has no "SaveIndex", "Allcounts" or "EndFlag", so handler reads them as
            // 0. handler acts only when cmdType is 8451, 8455 or 8457.
            handler.sendMessage(msg);

        }
    }

    @Override
    public void callBack_PushEventData(String UID, byte[] data, int cmdType, int EventType, int t_of_day_sec, int eventPresetIndex, int guardEnable, int eventSequence, int eventResult, int nvrChannel) {
        LogHelper.d("ddd", "jorn callBack_PushEventData  this.handler.sendMessage(cmdtype=" + cmdType);
        // Same packing as the sensor report callback, except that it checks for a null handler and
        // gates on eventResult rather than eventSequence.
        if (eventResult >= 0) {
            Bundle b = new Bundle();
            int alarmMode = data[16];
            b.putInt("alarm_mode", alarmMode);
            b.putString("requestDevice", UID);
            b.putByteArray("data", data);
            b.putInt("cmdtype", cmdType);
            b.putInt("Eventtype", EventType);
            b.putInt("t_of_day_sec", t_of_day_sec);
            b.putInt("alarmChannel", nvrChannel);
            Message msg = new Message();
            msg.what = cmdType;
            msg.setData(b);
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * This and the other empty overrides satisfy the two callback interfaces; this screen ignores
     * those events.
     */
    @Override
    public void CallBackGetWIFIList(String UID, byte[] number, int size) {

    }

    @Override
    public void CallBack_GetRecordTimeWeekResult(String UID, byte[] bytes, int length) {

    }

    @Override
    public void CallBackCameraAdvanceInfo(String UID, String mVideoQuality, String mEnvironment_Mode, int mOsdEnable, int mVideoStr, int mNightVisionMode, int mAlarmMode, int mMotionDetectMode, int mMotionDetectLevel, int mMotionDetectSensitivity, int mAlarmBuzzerEnable, int mAlarmSnapEnable, int mAlarmEMailEnable, int mMicVolume, int mSpeakVolume, int mMute, int mIOAlarmEnable, int mIOAlarmLevel, int mRecordEnable, int mIRLEDStatus, int mDeviceLEDMode, int mDeviceMode, int mIRMODE, int mTimeZone, int mLogoEnable, int mRecordTiming, int mRecordType, int mFlipMode, int mPIRMode, byte[] osd_content, String dns1, String dns2, String mRemoteServerIP, String mRemoteFilePath, String mRemoteUsername, int update_enable) {

    }

    @Override
    public void CallBack_SetMICParamCallback(String UID, int mResult, int result) {

    }

    @Override
    public void CallBack_SetSpeakParamCallback(String UID, int mResult, int result) {

    }

    @Override
    public void CallBack_SetTimeZoneParamCallback(String UID, int mResult, int result) {

    }

    @Override
    public void CallBack_SetIRParamCallback(String UID, int mResult, int result) {

    }

    @Override
    public void CallBack_SetIRLedParamCallback(String UID, int mResult, int result) {

    }

    @Override
    public void CallBack_SetPIRParamCallback(String UID, int mResult, int result) {

    }

    @Override
    public void CallBack_SetMotiondetectParamCallback(String UID, int mResult, int result) {

    }

    @Override
    public void CallBack_SetAlarmModeParamCallback(String UID, int mResult, int result) {

    }

    @Override
    public void CallBack_SetRecordTypeParamCallback(String UID, int mResult, int result) {

    }

    @Override
    public void CallBack_SetVideoModeParamCallback(String UID, int mResult, int result) {

    }

    @Override
    public void CallBack_SetEnvironmentModeParamCallback(String UID, int mResult, int result) {

    }

    @Override
    public void CallBack_SetOSDItemParamCallback(String UID, int mResult, int result) {

    }

    @Override
    public void CallBack_SetNewPasswordParamCallback(String UID, int mResult, int result) {

    }

    @Override
    public void CallBack_SetWifiParamCallback(String UID, int mResult, int result) {

    }

    @Override
    public void CallBack_SetFormatSDParamCallback(String UID, int mResult, int result) {

    }

    /**
     * Results of the preset-mode sensorAddPreset and sensorDelPreset calls from showEdit arrive
     * here and are ignored, so those checkbox changes get no confirmation on screen.
     */
    @Override
    public void CallBack_SetSensorAddPreset(boolean result) {

    }

    @Override
    public void CallBack_DelSensorToPreset(boolean result) {

    }

    @Override
    public void CallBack_CameraCapabilityInfo(String UID, String str_username, String str_password, int camera_type, int ChannelNums, int have_pwd, int NWnumber, int s32PTZ_Position, int s32PTZ_Zoom, int s32PTZ_Focus, int s32IPhone_Client_Nums, int s32WaitListenTime, int s32AGain, int s32AMode, int s32CamGain, int atmo_compensation_enable, int led_enable, int s32CamWorkMode, int s32DOutOpenAlarmCnt, int s32SensorOpenAlarmCnt, int s32OutConAlarmCnt, int s32AH_User_Level, int s32Customized_ID, int s32ShowTimeStamp, int s32TWModel, int s32MachineType, int s32MachineModel, int s32Server, int s32Cell, int s32Reserved) {

    }

    @Override
    public void callBackRecordFileSearchResult(String UID, byte[] fileData, int fileCount, long startTime, int fileType, int channel, int endFlag, int result) {

    }

    @Override
    public void callBackCameraParamNotify(String nvrUID, int mVideoquality, int mEnvironmentmode, int mIr, int mDeviceLEDMode, int mFlip, int work_status, int device_type) {

    }

    @Override
    public void callBackCameraParamInfo(String UID, String videoQuality, String environmentMode, int osdEnable, int videoMode, int nightVisionMode, int alarmMode, int motionDetectMode, int motionDetectLevel, int micVolume, int speakVolume, int irLedStatus, int deviceLedMode, int flipMode, int timeZone) {

    }

    @Override
    public void callBack_PlayBackControlResult(String UID, int mControl, int result) {

    }

    @Override
    public void callBaceVideoData(String UID, byte[] videoBuf, int length, int width, int height, int frameType, int timestamp) {

    }

    @Override
    public void callBackMessageNotify(String UID, int msgType, int param) {

    }

    @Override
    public void callBackAudioData(byte[] audioBuf, int headerFlag, int audioLength, long timestamp) {

    }

    @Override
    public void callBackH264Data(String UID, final byte[] h264Data, int length, int width, int height, final int type, int timestamp, AVFrame avFrame) {

    }

    @Override
    public void callBackSetSystemParamsResult(String UID, int paramType, int result) {

    }

    @Override
    public void callBackGetSystemParamsResult(String UID, int mResult, int result) {

    }

    @Override
    public void callBackCameraAdvanceInfo(String UID, String mVideoQuality, String mEnvironment_Mode, int mOsdEnable, int mVideoStr, int mNightVisionMode, int mAlarmMode, int mMotionDetectMode, int mMotionDetectLevel, int mMotionDetectSensitivity, int mAlarmBuzzerEnable, int mAlarmSnapEnable, int mAlarmEMailEnable, int mMicVolume, int mSpeakVolume, int mMute, int mIOAlarmEnable, int mIOAlarmLevel, int mRecordEnable, int mIRLEDStatus, int mDeviceLEDMode, int mDeviceMode, int mIRMODE, int mTimeZone, int mLogoEnable, int mRecordTiming, int mRecordType, int mFlipMode, int mPIRMode, byte[] osd_content, String dns1, String dns2, String mRemoteServerIP, String mRemoteFilePath, String mRemoteUsername, int update_enable) {

    }

    @Override
    public void callBackGetWIFIList(String UID, byte[] number, int size) {

    }

    /**
     * A true result only sets a flag. Each false-result call posts one name and index pair to
     * presetHandle as message 2, where it is appended to presetList.
     */
    @Override
    public void Callback_GetPresetList(String presetName, int presetIndex, boolean result) {
        if (result) {
            isGetPresetListSuccess = true;
        } else {
            Message msg = new Message();
            msg.what = 2;
            Bundle bundle = new Bundle();
            bundle.putString("presetName", presetName);
            bundle.putInt("presetIndex", presetIndex);
            msg.setData(bundle);

            presetHandle.sendMessage(msg);
        }
    }

    @Override
    public void callback_presetAddSuccess(boolean result) {

    }

    /**
     * Answers delPresetOne: 998 after 100 ms on success, 1000 on failure. presetHandle handles
     * both.
     */
    @Override
    public void callback_presetDelOneSuccess(boolean result) {
        if (result) {
            presetHandle.sendEmptyMessageDelayed(998, 100);
        } else {
            presetHandle.sendEmptyMessageDelayed(1000, 100);
        }
    }

    /**
     * Answers the rename sent through rePreset: 996 on success applies edditTempname, and 1000
     * restores the stored name.
     */
    @Override
    public void callback_presetReSuccess(boolean result) {
        if (result) {
            presetHandle.sendEmptyMessageDelayed(996, 100);

        } else {
            presetHandle.sendEmptyMessageDelayed(1000, 100);
        }
    }

    @Override
    public void callback_GetPresetGuradsInfo(String nvrUID, String eventSetting, final int isnvr, int index, int delaysec) {

    }

    @Override
    public void CallBack_Get_Updatefileinfo(String UID, UpdateType updateType) {

    }

    @Override
    public void getWifiState(String UID, int wifiStrenth, int wifiState) {

    }

    @Override
    public void playStartError(int errorType) {

    }

    @Override
    public void getNvrDeviceInfoCallback(String UID, String nvrUID, String camera_UID, String username, String password, String recordNum, String cameraNum, byte[] cameraName) {

    }

    @Override
    public void callBackIpcAllConfiguration(boolean getResult) {

    }

    @Override
    public void callBackGetNvrDiskInfo(NvrDiskInfo nvrDiskInfo) {

    }

    /**
     * Sends a guards preset's name, enable flag and delay. The name goes into edditTempname before
     * validation. An empty delay or a value above 300 shows a toast and sends nothing; "45" is
     * sent as 45, while "301" is rejected. Text that is not a decimal integer makes
     * Integer.valueOf throw. It reads time_seconds_et, which initView assigns only for guards
     * presets.
     */
    private void sendGuradsPreset(String presetName) {
        edditTempname = presetName;
        String timesecond = time_seconds_et.getText().toString().trim();
        if (timesecond.isEmpty()) {
            ToastUtils.showShort(this, getString(R.string.ShiJianFanWeiBuZhengQ));
            return;
        }
        int tempsecond = Integer.valueOf(timesecond);
        if (tempsecond > 300) {
            ToastUtils.showShort(this, getString(R.string.ShiJianFanWeiBuZhengQ));
            return;
        }
        int enableInt = 0;
        if (isGuardsSwitch) {
            enableInt = 1;
        }

        // isGuardsSwitch becomes 1 or 0 here. The other values are passed through unchanged.
        CPPPPChannelManagement.getInstance().addPresetGuards(mDevice.UID, presetName, 0x1F, enableInt, tempsecond, mNvrChannel);
    }

    boolean isGetPresetListSuccess = false;

    /**
     * Created on the main thread while the activity is constructed, so it runs callbacks there.
     * Empty messages from sendEmptyMessageDelayed have an empty bundle: presetName reads as null
     * and presetIndex as 0, and only case 2 uses them. Every branch except 2 does nothing in area
     * mode.
     */
    private Handler presetHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String presetName = bundle.getString("presetName");
            int presetIndex = bundle.getInt("presetIndex");
            switch (msg.what) {
                case 2:
                    PresetInfo presetInfo = new PresetInfo();
                    presetInfo.setPresetName(presetName);
                    presetInfo.setPresetIndex(presetIndex);
                    presetList.add(presetInfo);
                    Log.i("presetInfo", "name = " + presetName + ", index = " + presetIndex);
                    break;
                // Confirms a rename. The pending name from edditTempname is stored in mPresetInfo
                // and shown, so a later 1000 restores this new name.
                case 996:
                    if (!isAlarmAreaEdit) {
                        showToast(R.string.XiuGaiChengGong);
                        mPresetInfo.setPresetName(edditTempname);
                        alarm_area_tv.setText(mPresetInfo.getPresetName());
                    }
                    break;

                // Confirms a deletion. The spinner opened by the delete click is closed and the
                // screen finishes.
                case 998:
                    if (!isAlarmAreaEdit) {
                        showToast(R.string.ShanChuChengGong);
                        if (progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                        EditAlarmAreaNvrActivity.this.finish();
                    }
                    break;

                case 999:
                    if (!isAlarmAreaEdit) {
                        showToast(R.string.TianJiaChengGong);
                        if (progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                    }
                    break;
                // On failure the label and title go back to the preset's stored name, which undoes
                // any text shown before confirmation.
                case 1000:
                    if (!isAlarmAreaEdit) {
                        showToast(R.string.CaoZuoShiBai);
                        alarm_area_tv.setText(mPresetInfo.getPresetName());
                        title.setText(mPresetInfo.getPresetName());
                        if (progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Holds a preset name sent to the device until the 996 branch of presetHandle copies it into
     * mPresetInfo.
     */
    String edditTempname = "";

    Runnable errortip = new Runnable() {
        @Override
        public void run() {
            progressDialog.dismiss();
            showToast(R.string.XiuGaiShiBai);
        }
    };


    /**
     * Dispatches replies first by msg.what (8451, 8455 or 8457, the cmdType from the callbacks)
     * and then by EditCmd. A message with no "data" only closes the spinner. EndFlag 1 marks the
     * last chunk of a reply.
     */
    private Handler handler = new Handler() {
        // Starts at 0, and the branches below only compare it to 1 and 2 or reset it to 0.
        private int isEditSensor;

        @Override
        public void handleMessage(final Message msg) {
            Bundle b = msg.getData();
            String requestDevice = b.getString("requestDevice");
            final int EditCmd = b.getInt("Eventtype");
            final int SaveIndex = b.getInt("SaveIndex");
            final int Allcounts = b.getInt("Allcounts");
            final byte[] data = b.getByteArray("data");
            final int EndFlag = b.getInt("EndFlag");
            if (data == null) {
                LogHelper.v("R", "--▉▉▉███████▉▉▉███████SensorListActivity get data var4 is null");
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            } else {
                switch (msg.what) {
                    case 8451://操作编辑相关的反馈  编辑  删除  添加
                        LogHelper.e("R", "SensorListActivity get cmd operation  EditCmd=" + EditCmd + "   " + "SaveIndex = " + "\t" + SaveIndex + "   Endflag" + EndFlag);

                        switch (EditCmd) {
                            // EditCmd 1 under 8451 is acted on only in its final chunk, which
                            // closes the spinner and shows a deletion toast.
                            case 1:
                                if (EndFlag == 1) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.cancel();
                                    }
                                    ToastUtils.showShort(EditAlarmAreaNvrActivity.this, R.string.ShanChuChengGong);
                                }
                                break;

                            case 2:
                                if (EndFlag == 1) {
                                    if ((sensorList != null) && (sensorList.size() > 0) && isEditSensor == 2) {
                                        ToastUtils.showShort(EditAlarmAreaNvrActivity.this, R.string.XiuGaiChengGong);
                                        adapter.notifyDataSetChanged();
                                    }
                                    if (isEditSensor == 1) {
                                        ToastUtils.showShort(EditAlarmAreaNvrActivity.this, R.string.TianJiaChengGong);
                                    }
                                    isEditSensor = 0;

                                }
                                break;

                            // A list reply arrives in chunks; a final chunk or a zero count closes
                            // the spinner and refreshes the list. Other chunks carry Allcounts
                            // 40-byte records back to back, each parsed and appended to sensorList
                            // without a refresh. With Allcounts 3, records are copied from offsets
                            // 0, 40 and 80, so data must hold at least 120 bytes or arraycopy
                            // throws.
                            case 3:
                                if (EndFlag == 1 || Allcounts == 0) {

                                    if (progressDialog.isShowing()) {
                                        progressDialog.cancel();
                                    }
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                                for (int index1 = 0; index1 < Allcounts; index1++) {
                                    byte[] SensorByte = new byte[40];
                                    System.arraycopy(data, index1 * 40 + 0, SensorByte, 0, SensorByte.length);
                                    AVIOCTRLDEFs.sSensorInfoType sensorINFOTYPE = new AVIOCTRLDEFs.sSensorInfoType(SensorByte);
                                    LogHelper.v("", "nsensorGET_ALL index " + (int) sensorINFOTYPE.getbSensorIndex());
                                    sensorList.add(sensorINFOTYPE);
                                    // A sensor shows as selected in area mode when its defence
                                    // index equals this area's save index, and in preset mode when
                                    // its preset index equals this preset's index. Both outcomes
                                    // are set explicitly.
                                    if (isAlarmAreaEdit) {
                                        LogHelper.v("R", "防区列表中添加：" + (int)sensorINFOTYPE.getbSensorIndex());
                                        if (sensorINFOTYPE.getbDefenceIndex() == AlarmBean.getSaveIndex()) {
                                            sensorINFOTYPE.isSelect = true;
                                        }else{
                                            sensorINFOTYPE.isSelect = false;
                                        }

                                    } else{
                                        LogHelper.v("R", "预置位列表中添加：" + (int)sensorINFOTYPE.getbSensorIndex() + "   nsensorGET_ALL.getbPresetIndex()=" + (int)sensorINFOTYPE.getbPresetIndex() + "   getPresetIndex=" + mPresetInfo.getPresetIndex());
                                        if (sensorINFOTYPE.getbPresetIndex() == mPresetInfo.getPresetIndex()) {
                                            sensorINFOTYPE.isSelect = true;
                                        }else{
                                            sensorINFOTYPE.isSelect = false;
                                        }
                                    }

                                }

                                break;

                            case 4:
                                if (EndFlag == 1 && progressDialog.isShowing()) {
                                    progressDialog.cancel();
                                }
                                break;
                            default:
                                break;
                        }

                        break;
                    // Under 8455, EditCmd 0 with EndFlag 1 confirms the 8454 deletion and closes
                    // the screen. EditCmd 2 and 3 only close the spinner and refresh the list.
                    case 8455:
                        switch (EditCmd) {
                            case 0:
                                if (EndFlag == 1) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.cancel();
                                    }
                                    ToastUtils.showShort(EditAlarmAreaNvrActivity.this, R.string.ShanChuChengGong);
                                    finish();
                                }
                                break;
                            case 2:
                                if (EndFlag == 1 || Allcounts == 0) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.cancel();
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                            case 3:
                                if (EndFlag == 1 && progressDialog.isShowing()) {
                                    progressDialog.cancel();
                                }
                                break;
                            // A non-final chunk carries the 36-byte area struct; its name is shown
                            // in the label and the title. A final chunk only shows a success
                            // toast.
                            case 5:
                                if (EndFlag == 1) {
                                    ToastUtils.showShort(EditAlarmAreaNvrActivity.this, R.string.XiuGaiChengGong);
                                } else {
                                    //36 name
                                    byte[] AlarmAreaData = new byte[36];
                                    System.arraycopy(data, 0, AlarmAreaData, 0, AlarmAreaData.length);
                                    AVIOCTRLDEFs.sDefenceAreaInfoType Room = new AVIOCTRLDEFs.sDefenceAreaInfoType(AlarmAreaData);
                                    try {
                                        LogHelper.v("R", "AlarmAreaData.getName() = " + new String(Room.getName(), "UTF-8"));
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    // Unlike the log line above, this decodes the name with the
                                    // platform default charset.
                                    alarm_area_tv.setText(new String(Room.getName()));
                                    title.setText(new String(Room.getName()));
                                }
                                break;
                            default:
                                break;
                        }
                        break;

                    // Under 8457, the branches mirror the 8451 ones, with deletion toasts for
                    // EditCmd 0 and 6, the list for EditCmd 2 and the add/edit confirmation for
                    // EditCmd 5.
                    case 8457:
                        switch (EditCmd) {
                            case 0:
                                if (EndFlag == 1) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.cancel();
                                    }
                                    ToastUtils.showShort(EditAlarmAreaNvrActivity.this, R.string.ShanChuChengGong);
                                }
                                break;
                            case 1:
                                if (EndFlag == 1 && progressDialog.isShowing()) {
                                    progressDialog.cancel();
                                }
                                break;
                            case 2:
                                if (EndFlag == 1 || Allcounts == 0) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.cancel();
                                    }
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                                // Same 40-byte record parsing as the 8451 list branch. Here only
                                // matches set isSelect to true; a non-match leaves the value the
                                // record was built with.
                                for (int index1 = 0; index1 < Allcounts; index1++) {
                                    byte[] SensorByte = new byte[40];
                                    System.arraycopy(data, index1 * 40 + 0, SensorByte, 0, SensorByte.length);
                                    AVIOCTRLDEFs.sSensorInfoType sensorINFOTYPE = new AVIOCTRLDEFs.sSensorInfoType(SensorByte);
                                    LogHelper.v("", "IOTYPE_USER_IPCAM_EDIT_ALARM_AREA_SENSOR_LIST_RSP nsensorGET_ALL index " + (int) sensorINFOTYPE.getbSensorIndex());
                                    sensorList.add(sensorINFOTYPE);
                                    if (isAlarmAreaEdit) {
                                        LogHelper.v("R", "防区列表中添加：" + (int)sensorINFOTYPE.getbSensorIndex());
                                        if (sensorINFOTYPE.getbDefenceIndex() == AlarmBean.getSaveIndex()) {
                                            sensorINFOTYPE.isSelect = true;
                                        }

                                    } else {
                                        LogHelper.v("R", "预置位列表中添加：" + (int)sensorINFOTYPE.getbSensorIndex() + "   nsensorGET_ALL.getbPresetIndex()=" + (int)sensorINFOTYPE.getbPresetIndex() + "   getPresetIndex=" + mPresetInfo.getPresetIndex());
                                        if (sensorINFOTYPE.getbPresetIndex() == mPresetInfo.getPresetIndex()) {
                                            sensorINFOTYPE.isSelect = true;
                                        }

                                    }
                                }

                                break;
                            case 3:
                                if (EndFlag == 1) {//编辑完成
                                    if (progressDialog.isShowing()) {
                                        progressDialog.cancel();
                                    }
                                } else {
                                    // A non-final chunk holds one 40-byte sensor record starting
                                    // at offset 24, so data needs at least 64 bytes. Only the
                                    // adapter is refreshed afterwards.
                                    byte[] sensorinfo = new byte[40];
                                    System.arraycopy(data, 24, sensorinfo, 0, sensorinfo.length);
                                    AVIOCTRLDEFs.sSensorInfoType nsensorGET_ALL = new AVIOCTRLDEFs.sSensorInfoType(sensorinfo);
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                            case 4:
                                if (EndFlag == 1 && progressDialog.isShowing()) {
                                    progressDialog.cancel();
                                }
                                break;
                            case 5:
                                if (EndFlag == 1) {
                                    if ((sensorList != null) && (sensorList.size() > 0) && isEditSensor == 2) {
                                        ToastUtils.showShort(EditAlarmAreaNvrActivity.this, R.string.XiuGaiChengGong);
                                        adapter.notifyDataSetChanged();
                                    }
                                    if (isEditSensor == 1) {
                                        ToastUtils.showShort(EditAlarmAreaNvrActivity.this, R.string.TianJiaChengGong);
                                    }
                                    isEditSensor = 0;

                                }
                                break;
                            case 6:
                                if (EndFlag == 1) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.cancel();
                                    }
                                    ToastUtils.showShort(EditAlarmAreaNvrActivity.this, R.string.ShanChuChengGong);
                                }
                                break;
                            default:
                                break;
                        }

                        break;
                    default:
                        break;
                }
                // Reached only when data is present. The base Handler implementation does nothing
                // with the message.
                super.handleMessage(msg);
            }
        }


    };

}
