/*
 * A screen for creating a defence area on an NVR device and assigning chosen sensors to it. Setup
 * resolves the target device from the intent, registers this activity for device replies, and
 * after 500 ms asks the device for its sensor list. Device callbacks repackage their arguments
 * into a Bundle and post them to the handler, which parses sensor records into the list and reacts
 * to command results. Confirm sends the area-creation command. Its 8455 reply then triggers one
 * 8456 command per ticked sensor before the screen closes. Every command goes to mDevice.UID on
 * mNvrChannel, so nothing is sent while mDevice is null.
 */
package com.sylato;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.CPPPPChannelManagement;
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

/**
 * 用于nvr设备创建防区界面
 */
public class AddAlarmAreaNvrActivity extends BaseActivity implements View.OnClickListener, BridgeService.CallBack_GSetSystemParmCallbackResult {

    private ImageView back, alarm_enable_iv;
    private TextView title, right_tv;
    private static String TAG = AddAlarmAreaNvrActivity.class.getSimpleName();
    private EditText camera_areaname_et;

    SensorDataListAdapter alarmadapter;
    /**
     * Sensors reported by the device, filled in batches by the handler's 8451/Eventtype 3 branch;
     * the same list instance backs the SensorListAdapter, so it must be mutated in place, never
     * reassigned.
     */
    private List<AVIOCTRLDEFs.sSensorInfoType> sensorList;
    private List<AVIOCTRLDEFs.sSensorInfoType> AlarmsensorList;
    SensorListAdapter adapter;
    private ProgressDialog progressDialog;
    private ListView list;
    private DeviceInfo mDevice = null;
    /**
     * Unsigned sensor indexes (0 to 255) the user has ticked; each index appears at most once
     * because showEdit toggles membership.
     */
    private List<Integer> sensorlistadded;

    AVIOCTRLDEFs.sDefenceAreaInfoType AlarmBean = new AVIOCTRLDEFs.sDefenceAreaInfoType();//默认防区传感器


    /**
     * Toggled between 0 and 1 by the enable switch, and the switch image is kept in step with it.
     */
    int AlarmEnable = 0;                                //防区生效
    /**
     * NVR channel from the intent (default -1); passed as the last argument of every Write433Data
     * call and used to pick a child device.
     */
    private int mNvrChannel;
    /**
     * When set and different from mNvrChannel, this channel rather than mNvrChannel selects the
     * child device in getDataFromFather.
     */
    private int nvrConversionChannel;

    final int ResultIndex = 24;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_alarmarea);
        initView();

    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.ChuangJianFangQu));
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);
        right_tv = (TextView) findViewById(R.id.right2_tv);
        right_tv.setVisibility(View.VISIBLE);
        right_tv.setText(getResources().getString(R.string.QueDing));
        if (UIFuntionUtil.useKannSky()) {
            right_tv.setTextColor(getResources().getColor(R.color.white));
        }
        right_tv.setOnClickListener(this);
        findViewById(R.id.left_ll).setOnClickListener(this);
        camera_areaname_et = (EditText) findViewById(R.id.camera_areaname_et);
        alarm_enable_iv = (ImageView) findViewById(R.id.alarm_enable_iv);
        alarm_enable_iv.setOnClickListener(this);
        sensorlistadded = new ArrayList<>();
        sensorlistadded.clear();
        sensorList = new ArrayList<>();
        sensorList.clear();
        AlarmsensorList = new ArrayList<>();
        AlarmsensorList.clear();
        list = ((ListView) findViewById(R.id.list));
        adapter = new SensorListAdapter(this, this, sensorList);
        list.setAdapter(adapter);
        // Registered before any command is sent so that replies to the delayed query below reach
        // this activity's callbacks.
        CPPPPChannelManagement.getInstance().setCallBack_GSetSystemParmCallbackResult(this);
        // Must run before the delayed runnable fires, since that runnable reads mDevice.
        getDataFromFather();
        setTitle(R.string.ChuanGanQiGuanLi);
        showDialog();
        // the sensors that can be put in the new area
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDevice != null) {
                    // Command 8450 with sub-command 3 and an empty payload; 16 is the byte length
                    // of the fixed part alone, and the handler's 8451 branch with Eventtype 3 is
                    // where sensor records are parsed.
                    CPPPPChannelManagement.getInstance().Write433Data(mDevice.UID, 8450,
                            AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(3, 0, 0, 0, "".getBytes()), 16, mNvrChannel);
                }
            }
        }, 500);
    }

    /** SensorListAdapter: a sensor row was tapped (ticked or unticked) */
    @Override
    public void showEdit(AVIOCTRLDEFs.sSensorInfoType sensor) {
        // Masking with 0xff reads the byte index as unsigned, so a byte of -1 becomes 255. Boxing
        // to Integer makes remove() match by value rather than by position. If the index was
        // absent, remove returns false and the index is added, so a tap toggles it.
        Integer index = Integer.valueOf(sensor.getbSensorIndex() & 0xff);
        if (!sensorlistadded.remove(index)) {
            sensorlistadded.add(index);
        }
    }

    /**
     * Builds and configures the spinner without showing it; the handler cancels it only after
     * checking isShowing().
     */
    public void showDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        String string = getText(R.string.ZhengZaiShuaXinLieBiao).toString();
        progressDialog.setMessage(string);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Needs extras carrying dev_uid. Example: dev_uid matches a device whose NVR list is
     * non-empty, mNvrChannel is 2 and the conversion channel is -1, so the child with iChannel 2
     * is chosen. If that device has no NVR list, or mNvrChannel is negative, the device itself is
     * used.
     */
    private void getDataFromFather() {

        Bundle date = getIntent().getExtras();
        String dev_uuid = date.getString("dev_uuid");
        String dev_uid = date.getString("dev_uid");
        mNvrChannel = date.getInt("nvrChannel", -1);
        nvrConversionChannel = date.getInt("nvrConversionChannel", -1);
        List<DeviceInfo> devices = MainCameraFragment.DeviceList;
        for (DeviceInfo info : devices) {
            if (dev_uid.equalsIgnoreCase(info.UID)) {
                List<DeviceInfo> nvrList = info.getNvrList();
                if (nvrList != null && nvrList.size() > 0 && mNvrChannel >= 0) {
                    for (int i = 0; i < nvrList.size(); i++) {
                        // A conversion channel that is set and differs from mNvrChannel takes
                        // precedence when matching children.
                        if (nvrConversionChannel != -1 && nvrConversionChannel != mNvrChannel) {
                            if (nvrList.get(i).getiChannel() == nvrConversionChannel) {
                                mDevice = nvrList.get(i);
                                return;
                            }
                        } else {
                            if (nvrList.get(i).getiChannel() == mNvrChannel) {
                                mDevice = nvrList.get(i);
                                return;
                            }
                        }
                    }
                    // No child matched the channel, so mDevice stays null and later sends are
                    // skipped.
                    break;
                }
                mDevice = info;
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alarm_enable_iv:
                if (AlarmEnable == 1) {
                    alarm_enable_iv.setImageResource(R.drawable.setting_switch_off);
                    AlarmEnable = 0;
                } else {
                    alarm_enable_iv.setImageResource(R.drawable.setting_switch_on);
                    AlarmEnable = 1;
                }
                break;
            case R.id.left_ll:
                this.finish();
                break;
            case R.id.right2_tv:

                // The name is trimmed first, so input of only spaces counts as empty.
                final String areaname = AddAlarmAreaNvrActivity.this.camera_areaname_et.getText().toString().trim();
                if (areaname.length() <= 0) {
                    String qingshurufangqumingc = AddAlarmAreaNvrActivity.this.getText(R.string.QingShuRuFangQuMingC).toString();
                    Toast.makeText(AddAlarmAreaNvrActivity.this, qingshurufangqumingc, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The limit counts bytes in the platform default charset, not characters; for
                // example, 11 three-byte UTF-8 characters make 33 bytes and are refused.
                if (areaname != null && areaname.getBytes().length >= 32){
                    String qqqShuRuXiaoYu32GZ = AddAlarmAreaNvrActivity.this.getString(R.string.QingShuRuXiaoYu32GZJ);
                    ToastUtils.showShort(this, qqqShuRuXiaoYu32GZ);
                    return;
                }
                if (mDevice == null) {
                    return;
                }
                // Command 8454 with sub-command 6 carries a 36-byte area record (index 0 plus the
                // name), so the total is 36 plus the 16 fixed bytes, giving 52. The screen stays
                // open; the 8455/Eventtype 6 reply drives the sensor assignment and the finish.
                LogHelper.v("PushData", "PushData 已经对过");
                //发送创建防区数据给设备
                CPPPPChannelManagement.getInstance().Write433Data(mDevice.UID, 8454,
                        AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(6, 36, 0, 1,
                                AVIOCTRLDEFs.sDefenceAreaInfoType.parsesDefenceAreaInfoType((short) 0, areaname.getBytes())), 52, mNvrChannel);
                String ChuangJianFangQu = AddAlarmAreaNvrActivity.this.getText(R.string.ChuangJianFangQu).toString();
                Toast.makeText(AddAlarmAreaNvrActivity.this, ChuangJianFangQu, 0).show();
                break;

        }
    }


    /**
     * Ignored unless this activity is the one MainCameraFragment reports as running. A negative
     * alarmChannel shows the failure tip on the UI thread. Otherwise the generic time parameters
     * are renamed to the keys the handler reads: seconds becomes Eventtype, month becomes
     * SaveIndex, year becomes Allcounts and day becomes EndFlag. No requestDevice is stored, so
     * the handler sees null for it.
     */
    @Override
    public void callBack433Data(String devUid, byte[] data, int cmdtype, int t_of_day_sec, int t_of_day_year_base_ten, int t_of_day_month_base_ten, int t_of_day_day_base_ten, int t_of_day_hour_base_ten, int alarmChannel) {
        if (MainCameraFragment.getRunningActivityName(this.getClass().getSimpleName())) {
            LogHelper.d("ddd", "xiao callBack433Data  this.handler.sendMessage cmdtype=" + cmdtype);
            if (alarmChannel < 0) {
                runOnUiThread(errortip);
            } else {
                Bundle bundle = new Bundle();
                bundle.putByteArray("data", data);
                bundle.putInt("Eventtype", t_of_day_sec);
                bundle.putInt("SaveIndex", t_of_day_month_base_ten);
                bundle.putInt("Allcounts", t_of_day_year_base_ten);
                bundle.putInt("EndFlag", t_of_day_day_base_ten);
                Message msg = new Message();
                msg.what = cmdtype;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Unlike callBack433Data, this has no running-activity check, and the error case depends on
     * the hour argument. Reading data[16] needs a buffer of at least 17 bytes. No SaveIndex,
     * Allcounts or EndFlag keys are stored, so the handler reads 0 for each.
     */
    @Override
    public void CallBack_ProcessEventSensorReport(String devUid, byte[] data, int cmdtype, int t_of_day_sec, int t_of_day_year_base_ten, int t_of_day_month_base_ten, int t_of_day_day_base_ten, int t_of_day_hour_base_ten,
                                                  int alarmChannel) {
        LogHelper.d("ddd", "xiao CallBack_ProcessEventSensorReport  this.handler.sendMessage cmdtype=" + cmdtype);
        if (t_of_day_hour_base_ten < 0) {
            runOnUiThread(errortip);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("alarm_mode", data[16]);//传入报警模式
            bundle.putByteArray("data", data);
            bundle.putString("requestDevice", devUid);
            bundle.putInt("cmdtype", cmdtype);
            bundle.putInt("Eventtype", t_of_day_sec);
            bundle.putInt("t_of_day_sec", t_of_day_year_base_ten);
            bundle.putInt("alarmChannel", alarmChannel);
            Message msg = new Message();
            msg.what = cmdtype;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }


    /**
     * The alarmChannel key carries nvrConversionChannel rather than alarmChannel; EndFlag is never
     * stored, so it reads as 0 in the handler.
     */
    @Override
    public void callBack_PushEventData(String devUid, byte[] data, int cmdtype, int t_of_day_sec, int t_of_day_year_base_ten, int t_of_day_month_base_ten, int t_of_day_day_base_ten, int t_of_day_hour_base_ten, int alarmChannel, int nvrConversionChannel) {
        LogHelper.d("ddd", "xiao callBack_PushEventData  this.handler.sendMessage(cmdtype=" + cmdtype);
        if (alarmChannel < 0) {
            runOnUiThread(errortip);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("alarm_mode", data[16]);//传入报警模式
            bundle.putString("requestDevice", devUid);
            bundle.putByteArray("data", data);
            bundle.putInt("cmdtype", cmdtype);
            bundle.putInt("Eventtype", t_of_day_sec);
            bundle.putInt("t_of_day_sec", t_of_day_year_base_ten);
            bundle.putInt("alarmChannel", nvrConversionChannel);
            Message msg = new Message();
            msg.what = cmdtype;
            msg.setData(bundle);
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
    }


    /**
     * Created on the main thread during activity construction, so handleMessage and its UI updates
     * run on the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        private int isEditSensor;

        @Override
        public void handleMessage(Message msg) {
            //============================接收433=========================
            Bundle bundle = msg.getData();
            // Keys absent from the Bundle read as 0 or null, so every message must carry data or
            // it is dropped below.
            String requestDevice = bundle.getString("requestDevice");
            int Eventtype = bundle.getInt("Eventtype");
            int SaveIndex = bundle.getInt("SaveIndex");
            int Allcounts = bundle.getInt("Allcounts");
            byte[] data = bundle.getByteArray("data");
            int EndFlag = bundle.getInt("EndFlag");
            if (data == null) {
                LogHelper.v("R", "--▉▉▉███████▉▉▉███████SensorListActivity get data var4 is null");
                return;
            }

            // The outer switch picks the reply command and the inner switch picks the
            // sub-operation carried in Eventtype.
            switch (msg.what) {
                case 8451:
                    LogHelper.e("R", "SensorListActivity get cmd operation  EditCmd=" + Eventtype + "   SaveIndex = \t" + SaveIndex + "   Endflag" + EndFlag);
                    switch (Eventtype) {
                        case 1://删除传感器
                            if (EndFlag == 1) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.cancel();
                                }
                                ToastUtils.showShort(AddAlarmAreaNvrActivity.this, R.string.ShanChuChengGong);
                            }
                            break;
                        case 2://修改传感器
                            if (EndFlag == 1) {
                                if (sensorList != null && sensorList.size() > 0 && isEditSensor == 2) {
                                    ToastUtils.showShort(AddAlarmAreaNvrActivity.this, R.string.XiuGaiChengGong);
                                    adapter.notifyDataSetChanged();
                                }
                                if (isEditSensor == 1) {
                                    ToastUtils.showShort(AddAlarmAreaNvrActivity.this, R.string.TianJiaChengGong);
                                }
                                isEditSensor = 0;
                            }
                            break;
                        case 3://查询所有传感器
                            // The end-of-list message only closes the spinner and refreshes; any
                            // data it carries is not parsed.
                            if (EndFlag == 1) {
                                if (progressDialog.isShowing()) progressDialog.cancel();
                                adapter.notifyDataSetChanged();
                                break;
                            }
                            // Records are 40 bytes each, and the count is capped by what the
                            // buffer holds. For example, Allcounts 5 with a 160-byte buffer parses
                            // 4 records. Batches are appended, so several messages build up the
                            // list.
                            int sensorCount = Math.min(Allcounts, data.length / 40);
                            for (int i = 0; i < sensorCount; i++) {
                                byte[] sensorArray = new byte[40];
                                System.arraycopy(data, i * 40 + 0, sensorArray, 0, sensorArray.length);
                                AVIOCTRLDEFs.sSensorInfoType sensorBean = new AVIOCTRLDEFs.sSensorInfoType(sensorArray);
                                LogHelper.v("", "nsensorGET_ALL index " + sensorBean.getbSensorIndex());
                                AddAlarmAreaNvrActivity.this.sensorList.add(sensorBean);
                            }
                            adapter.notifyDataSetChanged();
                            break;
                        case 4:
                            if (EndFlag == 1) {
                                if (progressDialog.isShowing()) progressDialog.cancel();
                            }
                            break;
                    }
                    break;
                case 8455:
                    switch (Eventtype) {
                        case 6://增加默认防区传感器
                            if (EndFlag == 1) {
                                // Creation confirmed: each ticked sensor index is sent with the
                                // SaveIndex from this reply as command 8456. The length is the
                                // area-edit struct size plus the 16 fixed bytes. mDevice is
                                // non-null here because 8454 is only sent when it is set. With no
                                // sensors ticked, the screen simply closes.
                                if (progressDialog.isShowing()) progressDialog.cancel();
                                // the ticked sensors go into the new area
                                for (Integer sensorIndex : sensorlistadded) {
                                    CPPPPChannelManagement.getInstance().Write433Data(mDevice.UID, 8456,
                                            AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(6,
                                                    AVIOCTRLDEFs.tSENSOR_ALARM_AREA_EDIT_INFO_STRUCT.thissize, 0, 1,
                                                    AVIOCTRLDEFs.tSENSOR_ALARM_AREA_EDIT_INFO_STRUCT.parsesDefenceAreaList(SaveIndex, sensorIndex)),
                                            AVIOCTRLDEFs.tSENSOR_ALARM_AREA_EDIT_INFO_STRUCT.thissize + 16, mNvrChannel);
                                }
                                adapter.notifyDataSetChanged();
                                // Finishing comes after the loop so every assignment command is
                                // issued before the activity goes away.
                                finish();
                            }
                            break;
                        case 3://删除默认防区传感器
                            if (EndFlag == 1) {
                                if (progressDialog.isShowing()) progressDialog.cancel();

                            }
                            break;
                        case 2://查询默认防区传感器
                            if (EndFlag == 1) {
                                if (progressDialog.isShowing()) progressDialog.cancel();
                                adapter.notifyDataSetChanged();
                            }
                            break;
                    }
                    break;
                default:
                    break;
            }
            // Runs after the switch, including for commands this activity does not handle.
            super.handleMessage(msg);
        }
    };

    /**
     * Posted through runOnUiThread by the callbacks when they receive a negative channel or hour
     * value; it closes the spinner and shows the failure message.
     */
    Runnable errortip = new Runnable() {
        @Override
        public void run() {
            progressDialog.dismiss();
            AddAlarmAreaNvrActivity.this.showToast(R.string.XiuGaiShiBai);
        }
    };


    /**
     * These remaining callbacks are required by the callback interface; this screen takes no
     * action on them.
     */
    @Override
    public void CallBackGetWIFIList(String devUid, byte[] data, int length) {

    }

    @Override
    public void CallBack_GetRecordTimeWeekResult(String devUid, byte[] data, int length) {

    }

    @Override
    public void CallBack_SetMICParamCallback(String devUid, int msgId, int result) {

    }

    @Override
    public void CallBack_SetSpeakParamCallback(String devUid, int msgId, int result) {

    }

    @Override
    public void CallBack_SetTimeZoneParamCallback(String devUid, int msgId, int result) {

    }

    @Override
    public void CallBack_SetIRParamCallback(String devUid, int msgId, int result) {

    }

    @Override
    public void CallBack_SetIRLedParamCallback(String devUid, int msgId, int result) {

    }

    @Override
    public void CallBack_SetPIRParamCallback(String devUid, int msgId, int result) {

    }

    @Override
    public void CallBack_SetMotiondetectParamCallback(String devUid, int msgId, int result) {

    }

    @Override
    public void CallBack_SetAlarmModeParamCallback(String devUid, int msgId, int result) {

    }

    @Override
    public void CallBack_SetRecordTypeParamCallback(String devUid, int msgId, int result) {

    }

    @Override
    public void CallBack_SetVideoModeParamCallback(String devUid, int msgId, int result) {

    }

    @Override
    public void CallBack_SetEnvironmentModeParamCallback(String devUid, int msgId, int result) {

    }

    @Override
    public void CallBack_SetOSDItemParamCallback(String devUid, int msgId, int result) {

    }

    @Override
    public void CallBack_SetNewPasswordParamCallback(String devUid, int msgId, int result) {

    }

    @Override
    public void CallBack_SetWifiParamCallback(String devUid, int msgId, int result) {

    }

    @Override
    public void CallBack_SetFormatSDParamCallback(String devUid, int msgId, int result) {

    }

    @Override
    public void CallBack_SetSensorAddPreset(boolean result) {

    }

    @Override
    public void CallBack_DelSensorToPreset(boolean result) {

    }

    @Override
    public void CallBack_CameraCapabilityInfo(String devUID, String sessionCheckFlag, String contact_version, int ChannelAmount, int Video_resolution, int Video_Framerate, int Video_Streamtype, int Ismainstream_suport, int Isip_can_replace, int IsOnvif_Service_Support, int Isupdatetool_Support, int WiFiModuleCnt,
                                                  int Global_IR_Switch, int IR_distance_max, int IR_distance_min, int Record_Can_Support_Support, int Video_Display, int TimeZone_Support, int IR_Switch_Support, int File_Download_Support, int Mail_Service_Support, int Hc_Service_Support, int Feature_Begin_Update, int UserDefinedParam1, int UserDefinedParam2,
                                                  int reserved1, int reserved2, int reserved3, int reserved4, int Channel) {

    }

    @Override
    public void CallBackCameraAdvanceInfo(String UID, String nSensorNum, String RTSP_Support, int onekey_Support, int AlexaSupport, int HomeKitSupport, int SIP_Support, int Fish_Eye_Support,
                                          int Fish_Eye_Type, int Is_Email_encryption_Support, int isSupportFaceDetect, int SDCardSize, int isSupportFirmwareChange, int isCloseNvrCloudName, int isCommonPhone, int FishEyeSetting, int Fish_Eye_Type_Zm,
                                          int IsFishEyePos, int IsAiStyleSwitchFlag, int Ai_Spase_Flag, int Is_Support_SDCard_Msg_Msg, int Support_Auto_Performance_Misson, int Is_Support_Spike, int Hichip_Or_Rtk_Flag, int eanbleTCPModle, int MotionTrackFlagInfo,
                                          int reserved1, int reserved2, int reserved3,
                                          byte[] extraData, String ProduceHardwareInfo, String eSeeServerName, String onvifserver, String cgi_qc, String cgi_version, int sd_buf_min) {

    }

    @Override
    public void CallBack_Get_Updatefileinfo(String UID, UpdateType type) {

    }

    @Override
    public void getWifiState(String UID, int wifiState, int channel) {

    }

    @Override
    public void getNvrDeviceInfoCallback(String UID, String nvrCurChannel, String nvrTotalChannel, String version, String sdsize, String sdcapacity, String channelbit, byte[] nvrName) {

    }

    @Override
    public void callBackIpcAllConfiguration(boolean isFinish) {

    }

    @Override
    public void callBackGetNvrDiskInfo(NvrDiskInfo info) {

    }

}
