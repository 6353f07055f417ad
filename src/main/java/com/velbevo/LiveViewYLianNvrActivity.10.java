package com.velbevo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import com.teldezo.RecodeHelper;
import com.n.playback.RollBackCallback;
import com.n.playback.TimeLineCallback;
import com.shix.echo.AudioFrameBuffer;
import com.shix.echo.AudioFrameInfo;
import com.shix.echo.AudioPacket;
import com.shix.echo.AudioPlayer2;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.getCountBack;
import com.sylato.BridgeService;
import com.sylato.DeviceSettingActivity;
import com.sylato.MyCamera;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.PresetInfo;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.manager.ShouldClearBuffer;
import com.sylato.util.AudioEncoder;
import com.sylato.util.LogHelper;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.wise.brasalix.R;

@SuppressLint("NewApi")
public class LiveViewYLianNvrActivity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnClickListener, ViewSwitcher.ViewFactory, RollBackCallback, TimeLineCallback, AudioPlayer2.AudioEchoListener, IRegisterIOTCListener, getCountBack, BridgeService.CallBack_GSetSystemParmCallbackResult, BridgeService.PlayInterface, ShouldClearBuffer, AudioEncoder.AudioRecordResult {

    private int mNvrChannel;
    private String mDevUID;
    private String mName;
    private TextView title;
    private ImageView voice_state;


    private GestureDetector mGestureDetector;
    private ImageView rightIco;
    private ImageView back;
    private TextView live_regulate_tv;
    private ImageView live_sound_vertical_iv;

    private ImageView live_video_iv;

    private Button live_loudspeaker_iv;   //音频按钮

    RelativeLayout live_regulate_vertical_rl;
    private ImageView full_screen_iv;
    private ImageView clarity_iv;
    private FrameLayout live_loudspeaker_fl;

    private boolean isHorizontal = false;
    private AudioPlayer2 audioPlayer = null;


    private PopupWindow popupWindow_in;

    boolean oldListening = false;


    Dialog mRenameDialog;
    int videoflips = 0;
    int envmode = 0;
    int motionsensitivity = 0;
    int alarmmode = 0;
    int recordmode = 0;
    int sdtotal = 0;
    int sdfree = 0;
    int audioCodec = 0;
    public int micvalue = 0;
    public int spvalue = 0;

    private AudioFrameBuffer AudioBuffer = null;
    private AudioEncoder audioEncoder = null;


    private int streamType = 2;
    private TextView text_relay;


    private ImageView saveImage_iv;
    private ImageView pane_viedo_playback_iv;
    private ImageView pane_device_list_img;
    private String mNVRName;
    private ImageView photo_album_img;


    private boolean isHaveVideoData = false;
    private Handler handler;
    private DeviceInfo mDevice;
    private boolean IsmVoiceComeFromDev;
    private boolean IsmVoiceGotoDev;
    private boolean isOneShow;

    private boolean isGuards;
    private boolean isGuardsSwitch;

    boolean isLongPress;
    RecodeHelper recodeHelper;
    boolean StartisIFrame;

    private void showReNamePresetDialog(String presetName, final PresetInfo presetInfo) {

        isGuards = false;
        isGuardsSwitch = false;
        if (mRenameDialog == null) {//防止重复创建
            mRenameDialog = new Dialog(this, R.style.preset_dialog);
        }
        LayoutInflater inflater = mRenameDialog.getLayoutInflater();
        View dialog3 = inflater.inflate(R.layout.item_preate_name_add, null);
        mRenameDialog.setContentView(dialog3);
        mRenameDialog.setCanceledOnTouchOutside(false);

        final EditText nameEt = (EditText) dialog3.findViewById(R.id.add_preset_name_et);
        TextView cancelTv = (TextView) dialog3.findViewById(R.id.name_change_cancel);
        TextView okTv = (TextView) dialog3.findViewById(R.id.name_change_ok);

        final RelativeLayout watchTimeRl = (RelativeLayout) dialog3.findViewById(R.id.watch_time_rl);
        final EditText timeSecondsEt = (EditText) dialog3.findViewById(R.id.time_seconds_et);

        final ImageView guardsEnableIv = (ImageView) dialog3.findViewById(R.id.guards_enable_iv);

        final ImageView guardsSwitchIv = (ImageView) dialog3.findViewById(R.id.guards_switch_iv);
        final RelativeLayout guardsSwitchRl = (RelativeLayout) dialog3.findViewById(R.id.guards_switch_rlayout);

        if (presetInfo.isGurads()) {
            isGuards = true;
            guardsEnableIv.setImageResource(R.drawable.setting_switch_on);
            watchTimeRl.setVisibility(View.VISIBLE);
            guardsSwitchRl.setVisibility(View.VISIBLE);

            if (presetInfo.getFgSwitch() == 1) {
                isGuardsSwitch = true;
                guardsSwitchIv.setImageResource(R.drawable.setting_switch_on);

            }
            timeSecondsEt.setText(presetInfo.getwDelaySec() + "");

        }

        guardsEnableIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isGuards = !isGuards;

                if (isGuards) {
                    guardsEnableIv.setImageResource(R.drawable.setting_switch_on);
                    watchTimeRl.setVisibility(View.VISIBLE);
                    guardsSwitchRl.setVisibility(View.VISIBLE);
                } else {
                    guardsEnableIv.setImageResource(R.drawable.setting_switch_off);
                    watchTimeRl.setVisibility(View.GONE);
                    guardsSwitchRl.setVisibility(View.GONE);

                }


            }
        });

        guardsSwitchIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isGuardsSwitch = !isGuardsSwitch;

                if (isGuardsSwitch) {
                    guardsSwitchIv.setImageResource(R.drawable.setting_switch_on);
                } else {
                    guardsSwitchIv.setImageResource(R.drawable.setting_switch_off);
                }


            }
        });

        nameEt.setText(presetName);
        okTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String newPresetName = nameEt.getText().toString();
                newPresetName = newPresetName.trim();

                String timeSecondsStr = timeSecondsEt.getText().toString();
                timeSecondsStr = timeSecondsStr.trim();

                if (presetName.equals(newPresetName) && !presetInfo.isGurads()) {
                    ToastUtils.showShort(LiveViewYLianNvrActivity.this, getString(R.string.YuZhiWeiMingChengZhongF));
                } else {
                    if (newPresetName == null || newPresetName.length() <= 0) {
                        ToastUtils.showShort(LiveViewYLianNvrActivity.this, getString(R.string.QingShuRuYuZhiWeiMC));
                    } else {
                        if (newPresetName == null || newPresetName.getBytes().length >= 32) {
                            ToastUtils.showShort(LiveViewYLianNvrActivity.this, getString(R.string.QingShuRuXiaoYu32GZJ));
                        } else {
                            if (isGuards) {
                                if (timeSecondsStr.isEmpty()) {
                                    ToastUtils.showShort(LiveViewYLianNvrActivity.this, getString(R.string.ShiJianFanWeiBuZhengQ));
                                } else {
                                    int timeSeconds = Integer.valueOf(timeSecondsStr);

                                    if (timeSeconds > 300) {

                                        ToastUtils.showShort(LiveViewYLianNvrActivity.this, getString(R.string.ShiJianFanWeiBuZhengQ));
                                    } else {
                                        CPPPPChannelManagement.getInstance().rePresetGuards(mDevUID, mNvrChannel, newPresetName, 31, isGuardsSwitch ? 1 : 0
                                                , timeSeconds);
                                    }
                                }
                            } else {
                                CPPPPChannelManagement.getInstance().rePreset(mDevUID, mNvrChannel, newPresetName, presetInfo.getPresetIndex());

                            }
                        }
                    }


                }
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mRenameDialog.dismiss();
            }
        });

        mRenameDialog.show();
    }

    private void setIRmode(int mode) {

        CPPPPChannelManagement.getInstance().SetIRParam(mDevUID, mode, mNvrChannel);
        popupWindow_in.dismiss();
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        CPPPPChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(mDevUID, mNvrChannel);

    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        back.setImageResource(R.drawable.selector_back_img);
        title = (TextView) findViewById(R.id.title);
        rightIco = (ImageView) findViewById(R.id.right_image);
        rightIco.setImageResource(R.drawable.selector_live_setting_img);
        back.setVisibility(View.VISIBLE);
        rightIco.setVisibility(View.VISIBLE);
        if (!StringUtils.isEmpty(mNVRName)) {
            title.setText(getIntent().getExtras().getString(mNVRName));
        } else {
            title.setText(mName);
        }
        title.setOnClickListener(this);
        if (mDevice != null) {
            title.setText("" + mDevice.nickName);
        }
        full_screen_iv = (ImageView) this.findViewById(R.id.full_screen_iv);
        findViewById(R.id.left_ll).setOnClickListener(this);
        rightIco.setOnClickListener(this);
        voice_state = (ImageView) findViewById(R.id.voice_state);
        if (voice_state != null) {
            final AnimationDrawable drawable = (AnimationDrawable) voice_state.getDrawable();


            ViewTreeObserver.OnPreDrawListener opdl = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    drawable.start();
                    return true;
                }
            };
            voice_state.getViewTreeObserver().addOnPreDrawListener(opdl);


        }

        findViewById(R.id.live_camera_fl).setOnClickListener(this);
        findViewById(R.id.live_video_fl).setOnClickListener(this);
        live_regulate_tv = (TextView) this.findViewById(R.id.live_regulate_tv);
        live_sound_vertical_iv = (ImageView) this.findViewById(R.id.live_sound_vertical_iv);
        live_video_iv = (ImageView) this.findViewById(R.id.live_video_iv);
        live_loudspeaker_iv = (Button) this.findViewById(R.id.live_loudspeaker_iv);
        if (isHorizontal) {
            full_screen_iv.setBackgroundResource(R.drawable.selector_live_amplify_horizontal_img);
        } else if (!isHorizontal) {
            full_screen_iv.setBackgroundResource(R.drawable.selector_live_amplify_vertical_img);
        }


        setSpeaking();
        live_regulate_vertical_rl = (RelativeLayout) this.findViewById(R.id.live_regulate_vertical_rl);
        live_regulate_vertical_rl.setOnClickListener(this);

        clarity_iv = (ImageView) this.findViewById(R.id.clarity_iv);
        text_relay = (TextView) findViewById(R.id.text_relay);
        text_relay.setVisibility(View.GONE);
        pane_viedo_playback_iv = (ImageView) findViewById(R.id.pane_viedo_playback_iv);
        pane_device_list_img = (ImageView) findViewById(R.id.pane_device_list_img);
        photo_album_img = (ImageView) findViewById(R.id.photo_album_img);
        if (recodeHelper != null && recodeHelper.isRecording()) {
            ((TextView) findViewById(R.id.text_recording)).setVisibility(View.VISIBLE);
            live_video_iv.setBackgroundResource(R.drawable.live_downbar_icon_recorder_press);
            if (pane_viedo_playback_iv != null) {
                pane_viedo_playback_iv.setImageResource(R.drawable.live_video_press);
            }
        } else {
            ((TextView) findViewById(R.id.text_recording)).setVisibility(View.GONE);
            live_video_iv.setBackgroundResource(R.drawable.live_downbar_icon_recorder);
            if (pane_viedo_playback_iv != null) {
                pane_viedo_playback_iv.setImageResource(R.drawable.live_video);
            }
        }

        isOneShow = true;
        if (streamType == 2) {
            live_regulate_tv.setText(getString(R.string.BiaoQing));
        } else if (streamType == 1) {
            live_regulate_tv.setText(getString(R.string.GaoQing));
        } else if (streamType == 3) {
            live_regulate_tv.setText(getString(R.string.ChaoQing));
        }


        if (IsmVoiceComeFromDev || IsmVoiceGotoDev) {
            if (IsmVoiceComeFromDev && !IsmVoiceGotoDev) {
                live_sound_vertical_iv.setBackgroundResource(R.drawable.selector_live_sound_img);
                live_loudspeaker_iv.setBackgroundResource(R.drawable.live_downbar_icon_loudspeaker);
            }

            if (!IsmVoiceComeFromDev && IsmVoiceGotoDev) {
                live_loudspeaker_iv.setBackgroundResource(R.drawable.live_downbar_icon_loudspeaker_press);
                live_sound_vertical_iv.setBackgroundResource(R.drawable.selector_live_sound_mute_img);
            }

            if (IsmVoiceComeFromDev && IsmVoiceGotoDev) {
                live_sound_vertical_iv.setBackgroundResource(R.drawable.selector_live_sound_img);
                live_loudspeaker_iv.setBackgroundResource(R.drawable.live_downbar_icon_loudspeaker_press);
            }
        } else {
            live_loudspeaker_iv.setBackgroundResource(R.drawable.live_downbar_icon_loudspeaker);
            live_sound_vertical_iv.setBackgroundResource(R.drawable.selector_live_sound_mute_img);
            StopAllSpeak();
        }

        saveImage_iv = (ImageView) findViewById(R.id.saveImage_iv);
        if (saveImage_iv != null) {
            saveImage_iv.setVisibility(View.GONE);
        }


        setGLViewMonitor();
    }


    private void setbtnbackground(int scanmode, Button Campbori, Button Campbort) {
        if (scanmode == 1) {
            Campbori.setBackgroundResource(R.drawable.button_selectored);
            Campbort.setBackgroundResource(R.drawable.button_selectored);
        } else {
            Campbori.setBackgroundResource(R.drawable.button_selector);
            Campbort.setBackgroundResource(R.drawable.button_selector);
        }

    }

    private void EditCamera() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putLong("db_id", mDevice.DBID);
        bundle.putString("dev_uuid", mDevice.UUID);
        bundle.putString("dev_uid", mDevice.UID);
        bundle.putInt("nvrChannel", mDevice.getiChannel());
        bundle.putString("view_acc", mDevice.viewAccount);
        bundle.putString("view_pwd", mDevice.viewPassword);
        bundle.putString("dev_nickName", mDevice.nickName);
        bundle.putInt("camera_channel", mDevice.channelIndex);
        bundle.putInt("camera_public", mDevice.isPublic ? 1 : 0);
        bundle.putInt("nvrChannel", mNvrChannel);

        bundle.putInt("nvrConversionChannel", mDevice.getiChannel());

        intent.putExtras(bundle);
        intent.putExtra("liveViewGoSetting", true);
        intent.setClass(LiveViewYLianNvrActivity.this, DeviceSettingActivity.class);
        startActivityForResult(intent, 2);

    }

    @SuppressLint("ClickableViewAccessibility")
    private void setlive_loudspeaker_fl_Speaking() {
        live_loudspeaker_fl.setLongClickable(true);
        live_loudspeaker_fl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean b = true;

                MyCamera camera = CPPPPChannelManagement.getInstance().getexistCamera(mDevUID);

                if (camera != null && !camera.isStartLiveStream() && StartisIFrame) {
                    showToast(getString(R.string.ZhengZaiShiJianZhouHuiFQXXZHDZB));
                } else {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (isLongPress) {
                            LogHelper.v("setOnTouchListener", "DOWN -----------------------");
                            StopTalk();
                            if (oldListening) {
                                StartAudio();
                            }
                            isLongPress = false;
                        }
                    }
                    b = mGestureDetector.onTouchEvent(event);
                }
                return b;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setSpeaking() {
        live_loudspeaker_iv.setLongClickable(true);
        live_loudspeaker_iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean b = true;
                MyCamera camera = CPPPPChannelManagement.getInstance().getexistCamera(mDevUID);
                 if (camera != null && !camera.isStartLiveStream() && isHaveVideoData) {

                    showToast(getString(R.string.ZhengZaiShiJianZhouHuiFQXXZHDZB));


                } else {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (isLongPress) {
                            LogHelper.v("setOnTouchListener", "DOWN -----------------------");
                            StopTalk();        //取消对讲
                            if (oldListening) {
                                StartAudio();                                                //开启语音
                            }
                            isLongPress = false;
                        }
                    }
                    b = mGestureDetector.onTouchEvent(event);
                }
                return b;
            }

        });
    }


    @Override
    public void callBackCameraParamNotify(String did, int resolution, int brightness, int contrast, int mode, int flicker, int framerate, int quality) {
    }


    @Override
    public void callBaceVideoData(String did, byte[] videoData, int width, int height, int avChannel, int format, int face) {


    }

    @Override
    public void callBackMessageNotify(String did, int msgType, int param) {
        if (!MainCameraFragment.getRunningActivityName(getClass().getSimpleName())) {
            return;
        }

        if (!did.equals(mDevUID)) {
            return;
        }


        if (did != null && did.equalsIgnoreCase(mDevUID)) {
            Bundle bd = new Bundle();
            bd.putInt("param", param);
            Message msg = new Message();
            msg.what = msgType;
            msg.setData(bd);

            StartisIFrame = false;

            handler.sendMessage(msg);
        }
    }


    @Override
    public void callBackAudioData(byte[] pcm, int size, int flag, long timestamp) {

        if (!MainCameraFragment.getRunningActivityName(getClass().getSimpleName())) {
            return;
        }


        if (audioPlayer.isPlaying() && AudioBuffer != null && audioPlayer != null && audioPlayer.isPlaying()) {
            AudioFrameInfo audioFrameInfo = new AudioFrameInfo();
            AudioPacket audioPacket = new AudioPacket();
            audioFrameInfo.size = size;
            audioFrameInfo.timestamp = timestamp;
            audioFrameInfo.flag = 0xff00ff;
            audioPacket.info = audioFrameInfo;
            audioPacket.data = pcm;
            AudioBuffer.addData(audioPacket);

        }
    }

    @Override
    public void callBackSetSystemParamsResult(String did, int paramType, int result) {

        if (!MainCameraFragment.getRunningActivityName(getClass().getSimpleName())) {
            return;
        }


        if (!did.equals(mDevUID)) {
            return;
        }
        if (did.equals(mDevUID)) {
            Bundle bd = new Bundle();
            bd.putInt("Result", result);
            Message msg = new Message();
            msg.what = paramType;
            msg.setData(bd);
            handler.sendMessage(msg);
        }

    }


    @Override
    public void callBackCameraParamInfo(String did, String ssid, String dns, int lanip, int subnetmasknum, int routernum, int videowidth, int videoheight, int framerate, int af, int quality, int OsdTimeEnable, int channelnum, int framestartnum, int videoFlip) {


    }


    @Override
    public void callBackGetSystemParamsResult(String did, int paramType, int result) {

        if (!MainCameraFragment.getRunningActivityName(getClass().getSimpleName())) {
            return;
        }


        if (!did.equals(mDevUID)) {
            return;
        }

        LogHelper.i("IOTCamera", "xiao callBackGetSystemParamsResult did =" + did + "  mDevUID =" + mDevUID + "   paramType =" + paramType + "   result =" + result);
        if (did.equals(mDevUID)) {
            Bundle bd = new Bundle();
            bd.putInt("Result", result);
            Message msg = new Message();
            msg.what = paramType;
            msg.setData(bd);
            handler.sendMessage(msg);
        }

    }


    @Override
    public void callBackCameraAdvanceInfo(String did, String ssid, String dns, int lanip, int subnetmasknum, int sdtotal2, int sdfree2, int gatewaynum, int pppoeaccount, int videoflips2, int envmode2, int motionsensitivity2, int alarmmode2, int recordmode2, int audioCodec2, int pppoepwd, int videowidth, int spvalue2, int micvalue2, int videoheight, int frameratevalue, int af, int quality, int OsdTimeEnabel, int channelnum, int framestartnum, int ptzmode, int panselect, int capability, byte[] cpraroFunc, String rawDevData, String mailAddress, String smtpbg, String ap, String tutkCloudinfo, int extFlag) {

        if (MainCameraFragment.getRunningActivityName(getClass().getSimpleName()) && did.equals(mDevUID)) {
            mDevice.SetCapability(capability, cpraroFunc[105]);

            mDevice.SetCapability106(cpraroFunc[106]);
            mDevice.SetCapability107(cpraroFunc[107]);

            mDevice.setSettingParam(ssid, dns, lanip, sdtotal2, sdfree2, gatewaynum, pppoeaccount, videoflips2,
                    envmode2, motionsensitivity2, alarmmode2, recordmode2, audioCodec2, pppoepwd, videowidth, spvalue2,
                    micvalue2, videoheight, frameratevalue, af, quality, OsdTimeEnabel, channelnum, framestartnum,
                    ptzmode, panselect, capability, cpraroFunc, rawDevData, mailAddress, smtpbg, ap, tutkCloudinfo,
                    extFlag, cpraroFunc[75] >>> 1 & 1);

            videoflips = videoflips2;
            envmode = envmode2;
            motionsensitivity = motionsensitivity2;
            alarmmode = alarmmode2;
            recordmode = recordmode2;
            audioCodec = audioCodec2;
            sdtotal = sdtotal2;
            sdfree = sdfree2;
            spvalue = spvalue2;
            micvalue = micvalue2;

            MainCameraFragment.getexistDevice(did).setAudioCodec(audioCodec);

            if (audioEncoder != null)
                audioEncoder.setAudioCodec(mDevice, audioCodec);

            LogHelper.v("test", "callBackCameraAdvanceInfo audioCodec=" + audioCodec);
        }
    }

}
