package com.velbevo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;
import com.teldezo.RecodeHelper;
import com.n.playback.RollBackCallback;
import com.n.playback.TimeLineCallback;
import com.shix.echo.audio.AudioEchoListener;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.tutk.IOTC.ErrorCodeRegisterControl;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.VideoInfo;
import com.tutk.IOTC.getCountBack;
import com.sylato.BridgeService;
import com.sylato.UbiaApplication;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.PresetInfo;
import com.sylato.bean.UpdateType;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.manager.ShouldClearBuffer;
import com.sylato.util.AudioEncoder;
import com.sylato.util.LogHelper;
import com.sylato.util.SavePhoto;
import com.sylato.util.ToastUtils;
import com.sylato.vr.GLView;
import com.sylato.vr.SurfaceDecoder;
import com.sylato.widget.PresetControlPanelDialog;
import com.wise.brasalix.R;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 视频直播界面
 */
@SuppressLint("NewApi")
public class LiveViewYLianNvrActivity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnClickListener, ViewSwitcher.ViewFactory, RollBackCallback,
        TimeLineCallback, AudioEchoListener, IRegisterIOTCListener, getCountBack, BridgeService.CallBack_GSetSystemParmCallbackResult, BridgeService.PlayInterface ,ShouldClearBuffer, AudioEncoder.AudioRecordResult {

    private int mNvrChannel;
    private String mDevUID;
    private DeviceInfo mDevice;
    private int streamType = 2;

    private PopupWindow popWindow;
    Dialog mRenameDialog;
    private ImageView live_video_iv;
    private GLView monitorGlview;
    private boolean isH265;
    private boolean isThisGetList = false;
    private boolean isSupportPreset = false;
    private boolean isFristGetPresetList = true;
    private boolean isGetPresetListSuccess;
    PresetControlPanelDialog mPresetControlDialog;

    private ImageView pane_viedo_playback_iv;

    private Handler presetHandle;
    private List<PresetInfo> presetList;
	private Handler handler;

    private boolean IsmVoiceComeFromDev, IsmVoiceGotoDev;

    boolean IsPlayReceiver;

	Bitmap bitmap;
	SurfaceDecoder SDecoder;
    RecodeHelper recodeHelper;
    boolean StartisIFrame;//请空I帧标志位


    @Override
    public void AudioRecordData(byte[] pcm, int size, int type) {
        if(IsmVoiceGotoDev&&size>0)
        CPPPPChannelManagement.getInstance().PPPPTalkAudioData(mDevUID, pcm, size, type);
    }


    RelativeLayout monitor_rl;
    private void saveVideoByException() {
        try {
            if (recodeHelper.isRecording()) {
                stopRecode(streamType, true);
                Toast.makeText(LiveViewYLianNvrActivity.this, getText(R.string.LuXiangYiBaoCunDaoWDXC), Toast.LENGTH_LONG).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveVideo() {
        try {
            if(isH265){
                ToastUtils.showShort(LiveViewYLianNvrActivity.this, "当前视频流类型H265不支持录像，请截图保存！");
            } else {
                if (!recodeHelper.isRecording()) {
                    startRecode(streamType, true);
                    TextView text_recording = (TextView) findViewById(R.id.text_recording);
                    text_recording.setVisibility(View.VISIBLE);
                    Toast.makeText(LiveViewYLianNvrActivity.this, getText(R.string.LuXiangZhong), Toast.LENGTH_LONG).show();
                     live_video_iv.setBackgroundResource(R.drawable.live_downbar_icon_recorder_press);
                    if(pane_viedo_playback_iv!=null)
                    pane_viedo_playback_iv.setImageResource(R.drawable.live_video_press);
                } else {
                    stopRecode(streamType, true);
                    Toast.makeText(LiveViewYLianNvrActivity.this, getText(R.string.LuXiangYiBaoCunDaoWDXC), Toast.LENGTH_LONG).show();
                    TextView text_recording = (TextView) findViewById(R.id.text_recording);
                    text_recording.setVisibility(View.GONE);
                     live_video_iv.setBackgroundResource(R.drawable.live_downbar_icon_recorder);
                    if(pane_viedo_playback_iv!=null)
                    pane_viedo_playback_iv.setImageResource(R.drawable.live_video);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void saveVideoNew() {
        try {
                if (!recodeHelper.isRecording()) {
                    startRecode(streamType, true);
                    TextView text_recording = (TextView) findViewById(R.id.text_recording);
                    text_recording.setVisibility(View.VISIBLE);
                    Toast.makeText(LiveViewYLianNvrActivity.this, getText(R.string.LuXiangZhong), Toast.LENGTH_LONG).show();
                    if(pane_viedo_playback_iv!=null)
                    pane_viedo_playback_iv.setImageResource(R.drawable.live_video_press);
                } else {
                    stopRecode(streamType, true);
                    Toast.makeText(LiveViewYLianNvrActivity.this, getText(R.string.LuXiangYiBaoCunDaoWDXC), Toast.LENGTH_LONG).show();
                    TextView text_recording = (TextView) findViewById(R.id.text_recording);
                    text_recording.setVisibility(View.GONE);
                    if(pane_viedo_playback_iv!=null)
                    pane_viedo_playback_iv.setImageResource(R.drawable.live_video);
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private String getDateTime() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
        String strDate = sdf.format(date);
        LogHelper.d("tag", "record strDate:" + strDate);

        return strDate;
    }
    /**
     * 手动看视频的时候截图
     */
    public void saveVidoPhoto(String fileName) {
        if (monitorGlview != null) {
            bitmap = monitorGlview.getLastPlayingView();
        }
        if (bitmap == null)
            return;
        synchronized (bitmap) {
            SavePhoto mSavePhoto = new SavePhoto(bitmap, mDevice,
                    LiveViewYLianNvrActivity.this, handler);
            mSavePhoto.saveVideoSnapToSystem(fileName, mNvrChannel);
            System.gc();
        }

    }
    public void startRecode(int bitRate, boolean isRecording) {
        String videoPath = UbiaApplication.PHOTO_SAVE_URL + mDevUID + "/" +  mDevice.getiChannel() + "/";
        if (null == recodeHelper || recodeHelper.isRecording()) {
            StartisIFrame = false;
            return;
        }
        File destFile = new File(videoPath);
        if (!destFile.exists()) {
            destFile.mkdirs();
        }

        LogHelper.i("Thread","=== recodeHelper StartRecode;===");
        if (!recodeHelper.isRecording()) {

            if (!IsmVoiceComeFromDev) StartAudio();
            String fileName = getDateTime();
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.fps = 15;
            if (bitRate == 0) {
                videoInfo.videoWidth = 640;
                videoInfo.videoHeight = 360;
            } else if (bitRate == 1) {
                videoInfo.videoWidth = 1280;
                videoInfo.videoHeight = 720;
            } else if (bitRate == 2) {
                videoInfo.videoWidth = 1920;
                videoInfo.videoHeight = 1080;
            }

            CPPPPChannelManagement.getInstance().setRecodeHelper(mDevUID,recodeHelper);
            CPPPPIPCChannelManagement.getInstance().setRecodeHelper(mDevUID,recodeHelper);
            StartisIFrame = false;

            mDevice.isHaveIframe = false;
            recodeHelper.startRecording(destFile.getAbsolutePath() + "/" + fileName + ".mp4", videoInfo, SDecoder);

            saveVidoPhoto(fileName + ".jpg");

        }

        StartisIFrame = false;
    }
    public void stopRecode(int bitRate, boolean isRecording) {
        StartisIFrame=false;
         recodeHelper.setContext(this);
         recodeHelper.stopRecording();


        StopAudio();
    }
	
	@Override
	public void callBackGetWIFIList(String uId, byte[] result, int nLen) {
		LogHelper.v("test", "liveview  callBackGetWIFIList");
        if(result.length>0){
            Bundle b = new Bundle();
            b.putByteArray("data", result);
            Message msg = new Message();
            msg.what = 833;
            msg.setData(b);
            handler.sendMessage(msg);
        }
	}

    @Override
    public void callBackRecordFileSearchResult(String strDID, byte[] recordData,
                                               int dataCount, long totalFileSize, int tzoneUnused, int recordTypeUnused,
                                               int startYear, int startMonth) {

    }

    @Override
    public void callBack_PlayBackControlResult(String uId, int result,
                                               int Command) {

    }

    @Override
    public void CallBack_ProcessEventSensorReport(String strDID, byte[] data,
                                                  int nLenUnused, int type, int nRemindIndex, int nEventIndex,
                                                  int nEventID, int nSubID, int nVideoDevChIdxID) {

    }

    @Override
    public void callBack_PushEventData(String strDID, byte[] data, int nLen,
                                       int type, int nRemindIndex, int nEventIndex, int nEventID, int nSubID,
                                       int nParam, int nVideoDevChIdxID) {

    }

    @Override
    public void Callback_GetPresetList(String presetName, int presetIndex, boolean isLast) {
        if (!isThisGetList) {
            return;
        }
        if (isLast) {
            isGetPresetListSuccess = true;
            presetHandle.sendEmptyMessage(997);
            isThisGetList = false;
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

    @Override
    public void callback_presetAddSuccess(boolean isSuc) {
        if (isSuc) {
            if (mPresetControlDialog != null) {
                mPresetControlDialog.changeAddStatus();
                mPresetControlDialog.dismiss();
            }

            // 刷新预置点列表
            presetHandle.sendEmptyMessageDelayed(999, 300);
        } else {
            // 请求失败刷新列表
            presetHandle.sendEmptyMessageDelayed(1000, 100);
        }
    }

    @Override
    public void callback_presetDelOneSuccess(boolean isSuc) {
        if (isSuc) {
            if (mPresetControlDialog != null) {
                mPresetControlDialog.dismiss();
            }
            // 刷新预置点列表
            presetHandle.sendEmptyMessageDelayed(998, 300);
        } else {
            presetHandle.sendEmptyMessageDelayed(1000, 100);
        }
    }

    @Override
    public void CallBack_CameraCapabilityInfo(String uId, String jcDevType,
                                              String jcProvider, int fgSupportPir, int fgSupportRF,
                                              int fgSupportMotor, int jcDevTypeFlag, int fgSupportBt,
                                              int fgIrLedUseArrayLed, int fgUseAudioAmpSw,
                                              int fgIrcutLineInverse, int fgIrcutDrvUseAmp,
                                              int fgIrcutDetectInverse, int fgDsaCtrlMotor,
                                              int fgNoGlobalDefense, int fgUseDsa, int fgUartRecvEn,
                                              int fgUserSettingAr0130Type, int fgCmosResetDirNormal,
                                              int fgSupportZibeeMode, int fgSupportSensorPir,
                                              int fgSupportSensorPirPresetPoint, int fgSupportPreset,
                                              int fgSupportPresetPatrol, int fgSupportAlarmShelterDelay,
                                              int fgCloudStorageType, int bStorageSpaceExtern,
                                              int bVer, int fgSupportH264Recording,
                                              int fgSupportH265Recording) {
        LogHelper.d("ddd", "CallBack_CameraCapabilityInfo = " +
                "  ,jcDevType = " + jcDevType + "  ,did = " + uId + "  ,jcDevType = " + jcDevType + "  ,jcProvider = "
                + jcProvider + "  ,fgSupportPir = " + fgSupportPir + "  ,fgSupportRF = "
                + fgSupportRF + "  ,fgSupportMotor = " + fgSupportMotor + "  ,jcDevType = "
                + jcDevTypeFlag + "  ,fgSupportBt = " + fgSupportBt + "  ,fgIrLedUseArrayLed = "
                + fgIrLedUseArrayLed + "  ,fgUseAudioAmpSw = " + fgUseAudioAmpSw
                + "  ,fgIrcutLineInverse = " + fgIrcutLineInverse + "  ,fgIrcutDrvUseAmp = "
                + fgIrcutDrvUseAmp + "  ,fgIrcutDetectInverse = " + fgIrcutDetectInverse
                + "  ,fgDsaCtrlMotor = " + fgDsaCtrlMotor + "  ,fgNoGlobalDefense = "
                + fgNoGlobalDefense + "  ,fgUseDsa = " + fgUseDsa + "  ,fgUartRecvEn = "
                + fgUartRecvEn + "  ,fgUserSettingAr0130Type = " + fgUserSettingAr0130Type
                + "  ,fgCmosResetDirNormal = " + fgCmosResetDirNormal
                + "  ,fgSupportZibeeMode = " + fgSupportZibeeMode
                + "  ,fgSupportPreset = " + fgSupportPreset + "  ,bVer = " + bVer);
        isSupportPreset = fgSupportPreset == 1;
        if (isFristGetPresetList) {
            presetHandle.sendEmptyMessageDelayed(995, 100);
            isFristGetPresetList = false;
        }

    }

    @Override
    public void callBack433Data(String strDID, byte[] data, int dataLen,
                                int SensorType, int AlarmType, int BatteryVL, int enemyNum,
                                int gasNum, int infraredNum) {

    }

    @Override
    public void callback_presetReSuccess(boolean isSuc) {
        if (isSuc) {
            if (mRenameDialog != null) {
                mRenameDialog.dismiss();
            }

            // 刷新预置点列表
            presetHandle.sendEmptyMessageDelayed(996, 100);
        } else {
            // 请求失败刷新列表
            presetHandle.sendEmptyMessageDelayed(1000, 100);
        }
    }

    @Override
    public void callback_GetPresetGuradsInfo(String uId, String preStr, int idx,
                                             int usWhatAction, int usMotionTime) {
        for (PresetInfo item : presetList) {
            if (item.getPresetIndex() == 31) {
                item.setPresetName(preStr);
                item.setGurads(true);
                item.setFgSwitch(usWhatAction);
                item.setwDelaySec(usMotionTime);
                break;
            }
        }
    }

    @Override
    public void CallBack_Get_Updatefileinfo(String uId, UpdateType up) {

    }

    @Override
    public void CallBackGetWIFIList(String mStrDeviceID, byte[] szBuf, int nBufLen) {

    }

    @Override
    public void CallBack_GetRecordTimeWeekResult(String strDID, byte[] result, int nLen) {

    }

    @Override
    public void CallBackCameraAdvanceInfo(String uId, String supProvider,
                                          String fcpu, int isOS2weishi, int isEasy4ip, int outterNetflowSize,
                                          int innerNetflowSize, int isOnLine, int isSleep,
                                          int recordStorageType, int lightPercent, int coveredPercent,
                                          int ddnsServiceState, int mtAlarmServiceState,
                                          int clienNumberLimit, int clientNumber, int isFormating,
                                          int supProtocol, int audioCap, int asyncTime, int suportIo,
                                          int suportAudioOnly, int suportMinSecRecord,
                                          int suportAlarmshelterDelay, int suportDateFormat,
                                          int suportFrameQualitySet, int codeRate, int reserved1,
                                          int reserved2, byte[] wifilistInfo,
                                          String ap_essid, String wifi_ip, String wire_ip, String wifi_mac,
                                          String wire_mac, int suportExternCoodDeployHui) {

    }

    @Override
    public void CallBack_SetMICParamCallback(String uId, int resultoff, int controlOff) {

    }

    @Override
    public void CallBack_SetSpeakParamCallback(String uId, int resultoff, int controlOff) {

    }

    @Override
    public void CallBack_SetTimeZoneParamCallback(String uId, int resultoff, int controlOff) {

    }

    @Override
    public void CallBack_SetIRParamCallback(String uId, int resultoff, int controlOff) {

    }

    @Override
    public void CallBack_SetIRLedParamCallback(String uId, int resultoff, int controlOff) {

    }

    @Override
    public void CallBack_SetPIRParamCallback(String uId, int resultoff, int controlOff) {

    }

    @Override
    public void CallBack_SetMotiondetectParamCallback(String uId, int resultoff, int controlOff) {

    }

    @Override
    public void CallBack_SetAlarmModeParamCallback(String uId, int resultoff, int controlOff) {

    }

    @Override
    public void CallBack_SetRecordTypeParamCallback(String uId, int resultoff, int controlOff) {

    }

    @Override
    public void CallBack_SetVideoModeParamCallback(String uId, int resultoff, int controlOff) {

    }

    @Override
    public void CallBack_SetEnvironmentModeParamCallback(String uId, int resultoff, int controlOff) {

    }

    @Override
    public void CallBack_SetOSDItemParamCallback(String uId, int resultoff, int controlOff) {

    }

    @Override
    public void CallBack_SetNewPasswordParamCallback(String uId, int resultoff, int controlOff) {

    }

    @Override
    public void CallBack_SetWifiParamCallback(String uId, int resultoff, int controlOff) {

    }

	@Override
	public void CallBack_SetFormatSDParamCallback(String uId, int result, int result2) {
        final int e = result;
		runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if (e == 0) {
                    showToast(R.string.GeShiHuaZhong);
                    MainCameraFragment.setFormattingSD(true);

                    if (mDevice!=null)
                        CPPPPChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(mDevice.UID,mNvrChannel);
                } else {
                    showToast(R.string.GeShiHuaShiBai);

                }
            }

        });
	}

    @Override
    public void CallBack_SetSensorAddPreset(boolean isSuc) {

    }

    @Override
    public void CallBack_DelSensorToPreset(boolean isSuc) {

    }

    @Override
    public void getWifiState(String devUID, int signal, int quality) {

        Message msg = new Message();
        msg.what = 1112;
        msg.obj = devUID;
        msg.arg1 = signal;
        msg.arg2 = quality;
        handler.sendMessage(msg);
    }

    @Override
    public void playStartError(final int errorCode) {
        LogHelper.d("tip", "error Code = " + errorCode);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errorCode < 0 && !IsPlayReceiver) {
                    String para = ErrorCodeRegisterControl.getErrorTipByErrorCode(errorCode);
                    if(para!=null)
                        ToastUtils.showLong(LiveViewYLianNvrActivity.this,para);
                }
                IsPlayReceiver = true;
            }
        });

    }

    public void showSDCardInfoDialog(final int[] SDStatus) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_device_del_sd, null);
        popWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);

        TextView text_title = (TextView) view.findViewById(R.id.text_title);
        TextView comfirm_del_device_content = (TextView) view.findViewById(R.id.comfirm_del_device_content);
        TextView comfirm_del_device_content2 = (TextView) view.findViewById(R.id.comfirm_del_device_content2);
        TextView comfirm_del_device_content3 = (TextView) view.findViewById(R.id.comfirm_del_device_content3);
        TextView comfirm_del_device_content4 = (TextView) view.findViewById(R.id.comfirm_del_device_content4);
        TextView comfirm_del_device_comfirm1 = (TextView) view.findViewById(R.id.sd_comfirm);
        ImageView split_line = (ImageView) view.findViewById(R.id.separator);

        TextView comfirm_del_device_cancel = (TextView) view.findViewById(R.id.comfirm_del_device_cancel);
        TextView comfirm_del_device_comfirm = (TextView) view.findViewById(R.id.comfirm_del_device_comfirm);
        View tran_iv = view.findViewById(R.id.tran_iv);


        tran_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        comfirm_del_device_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popWindow.dismiss();
            }
        });
        comfirm_del_device_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (MainCameraFragment.FormattingSD) {
                    showToast(R.string.GeShiHuaZhong);
                } else {
                    formatSDCard();
                    popWindow.dismiss();
                }

            }
        });
        comfirm_del_device_comfirm1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (SDStatus[6] > 0) {
                    goShowUpEventActivity();
                }
                popWindow.dismiss();
            }
        });

        popWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popWindow.setTouchInterceptor(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                                popWindow.dismiss();
                            }
                            return false;
                        }
                    });
                }

                return false;
            }

        });
        popWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.tran));
        if (SDStatus[2] > 0) {
            comfirm_del_device_content3.setVisibility(View.VISIBLE);
            comfirm_del_device_content4.setVisibility(View.VISIBLE);
            comfirm_del_device_cancel.setVisibility(View.VISIBLE);
            comfirm_del_device_comfirm.setVisibility(View.VISIBLE);
            split_line.setVisibility(View.VISIBLE);
            comfirm_del_device_comfirm1.setVisibility(View.GONE);
            popWindow.showAtLocation(findViewById(R.id.monitor_rl), Gravity.CENTER, 0, 0);
        } else if (SDStatus[3] > 0) {//SD卡写错误
            comfirm_del_device_content2.setVisibility(View.GONE);
            text_title.setVisibility(View.GONE);
            comfirm_del_device_content3.setVisibility(View.GONE);
            comfirm_del_device_content4.setVisibility(View.GONE);
            comfirm_del_device_cancel.setVisibility(View.GONE);
            comfirm_del_device_comfirm.setVisibility(View.GONE);
            split_line.setVisibility(View.GONE);
            comfirm_del_device_comfirm1.setVisibility(View.VISIBLE);
            comfirm_del_device_content.setVisibility(View.VISIBLE);
            comfirm_del_device_content.setText(R.string.SDKaXieCuoWu);

            popWindow.showAtLocation(findViewById(R.id.monitor_rl), Gravity.CENTER, 0, 0);
        } else if (SDStatus[4] > 0) {//SD卡读错误
            comfirm_del_device_content2.setVisibility(View.GONE);
            text_title.setVisibility(View.GONE);
            comfirm_del_device_content3.setVisibility(View.GONE);
            comfirm_del_device_content4.setVisibility(View.GONE);
            comfirm_del_device_cancel.setVisibility(View.GONE);
            comfirm_del_device_comfirm.setVisibility(View.GONE);
            split_line.setVisibility(View.GONE);
            comfirm_del_device_comfirm1.setVisibility(View.VISIBLE);
            comfirm_del_device_content.setVisibility(View.VISIBLE);
            comfirm_del_device_content.setText(R.string.SDKaDuCuoWu);
            popWindow.showAtLocation(findViewById(R.id.monitor_rl), Gravity.CENTER, 0, 0);
        } else if (SDStatus[5] > 0) {//SD卡损坏
            comfirm_del_device_content3.setVisibility(View.GONE);
            comfirm_del_device_content4.setVisibility(View.GONE);
            comfirm_del_device_cancel.setVisibility(View.GONE);
            comfirm_del_device_comfirm.setVisibility(View.GONE);
            split_line.setVisibility(View.GONE);
            comfirm_del_device_comfirm1.setVisibility(View.VISIBLE);
            text_title.setText(R.string.SDKaSunHuai);
            comfirm_del_device_content.setText(R.string.SheBeiJianCeDaoSDKYSHWFLXJ);
            comfirm_del_device_content2.setText(R.string.BoFangQingZiXiJianC);
            popWindow.showAtLocation(findViewById(R.id.monitor_rl), Gravity.CENTER, 0, 0);
        }else if(SDStatus[6] > 0){//SD卡存在快满了的情况
            comfirm_del_device_content2.setVisibility(View.GONE);
            text_title.setVisibility(View.GONE);
            comfirm_del_device_content3.setVisibility(View.GONE);
            comfirm_del_device_content4.setVisibility(View.GONE);
            comfirm_del_device_cancel.setVisibility(View.GONE);
            comfirm_del_device_comfirm.setVisibility(View.GONE);
            split_line.setVisibility(View.GONE);
            comfirm_del_device_comfirm1.setVisibility(View.VISIBLE);
            comfirm_del_device_content.setVisibility(View.VISIBLE);
            comfirm_del_device_content.setText(R.string.KuaiManLeDangQianZhuangTWFGLX);
            popWindow.showAtLocation(findViewById(R.id.monitor_rl), Gravity.CENTER, 0, 0);

        } else {
            goShowUpEventActivity();
        }
    }
}
