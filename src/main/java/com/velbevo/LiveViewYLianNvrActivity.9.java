package com.velbevo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import com.teldezo.RecodeHelper;
import com.n.playback.RollBackCallback;
import com.n.playback.TimeLineCallback;
import com.shix.echo.AudioPlayer2.AudioEchoListener;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.getCountBack;
import com.sylato.BridgeService;
import com.sylato.MyCamera;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.PresetInfo;
import com.sylato.manager.ShouldClearBuffer;
import com.sylato.util.AudioEncoder;
import com.sylato.util.LogHelper;
import com.sylato.util.PreferenceUtil;
import com.sylato.util.SavePhoto;
import com.sylato.util.ToastUtils;
import com.sylato.vr.GLView;
import com.wise.brasalix.R;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class LiveViewYLianNvrActivity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnClickListener, ViewSwitcher.ViewFactory,
        RollBackCallback, TimeLineCallback, AudioEchoListener, IRegisterIOTCListener, getCountBack, BridgeService.CallBack_GSetSystemParmCallbackResult, BridgeService.PlayInterface, ShouldClearBuffer, AudioEncoder.AudioRecordResult {
    int screenHeight;
    /* 弹出视图 */
    private View mView;
    /* 定义全局变量 */
    // 设备
    private String mDevUID;
    private int mNvrChannel;
    private DeviceInfo mDevice;
    private DeviceInfo mMainDevice;
    // 窗口
    private PopupWindow popupWindow_group_d, popupWindow_in;
    PopupWindow presetPop;
    /* 定义是否为横向 */
    private boolean isHorizontal = false;
    private int streamType = 2;// 默认VGA
    private boolean isSupportPreset = false;
    /* 是否播放 */
    private boolean isPlaying = false;
    private boolean isHaveVideoData = false;
    private long mBackPressTime = 0;// 双击标题计时

    private boolean isPTZAuto = false;// 巡航

    private int eventOrigin;//1：nvr文件 2:设备SD卡文件
    private Handler handler;

    private boolean IsmVoiceComeFromDev;//是否正在监听设备声音
    private boolean IsmVoiceGotoDev;//是否正在向设备对讲


    private boolean isNewCalendarEvent;


    boolean LastIsListen;// 上一次监听状态
    boolean StartisIFrame;
    private boolean isLiving;// 当前是否为直播状态
    private boolean isShowOtherPanel;
    private List<PresetInfo> presetList;
    private Animation myAnimation_zoomout;
    private ImageView saveImage_iv;
    Bitmap bitmap = null;
    public static Handler goEventHandler;
    private int size;
    private GLView monitorGlview;
    private int nowScreenWidth;
    private TextView title;
    private ImageView play_iv;
    private TextView play_tv;
    private int mPopViewSettingWidth;
    private LinearLayout add_preset_ll;
    private FrameLayout pop_nvr_fl, pop_sd_fl, pop_vga_fl, pop_hd_fl, pop_normal_fl,
            pop_rotate_fl, pop_mirror_fl, pop_mirror_rotate_fl, pop_indoor50_fl,
            pop_indoor60_fl, pop_outdoor_fl, day_ir, night_ir, auto_pir;
    FrameLayout pop_1080p_fl;
    private PopupWindow mPopupWindowSetting;// 质量设置对话框
    private PopupWindow mPopupWindowNVR_SD_FileSetting;// 事件选择对话框

    private boolean isGuards, isGuardsSwitch;
    RelativeLayout live_regulate_vertical_rl;

    RecodeHelper recodeHelper;

    /**
     * GUI responsive action dispatching
     */
    @Override
    public void onClick(View v) {
        LogHelper.v("onTouch", "MotionEvent  onClick");
        if (mDevice != null && !mDevice.online && R.id.left_ll != v.getId()) {
            ToastUtils.showShort(LiveViewYLianNvrActivity.this, R.string.SheBeiLianJieZhuangTaiYCQSHZS);
        } else {
            switch (v.getId()) {
                case R.id.setting_ll:
                case R.id.right_image:
                    EditCamera();
                    break;
                case R.id.right_image2:// 多通道播放
                    if (mMainDevice.getNvrList().size() <= 1) {
                        showToast(R.string.DangQianSheBeiLiangWuXDLBF);
                        break;
                    }

                    Intent intent = new Intent();
                    intent.putExtra("dev_uid", mDevUID);
                    intent.setClass(LiveViewYLianNvrActivity.this, LiveViewYLianNvrMultiChannelPlayActivity.class);
                    startActivity(intent);
                    break;
                case R.id.amplification_ll:// 缩放

                case R.id.live_amplify_vertical_rl:// 缩放

                case R.id.live_amplify_vertical_fl:// 横竖屏切换
                    System.gc();
                    if (isHorizontal) {
                        isHorizontal = false;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                    } else if (!isHorizontal) {
                        isHorizontal = true;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    break;
                case R.id.volume_ll:
                    if (StartisIFrame) {
                        if (isLiving) {//判断当前是直播状态还是回放状态
                            if (IsmVoiceComeFromDev) {
                                LastIsListen = false;
                                StopAudio();
                            } else {

                                StartAudio();
                                if (mDevice.getFgSupportAudioDuplex() == 0 && IsmVoiceGotoDev) {
                                    StopTalk();
                                }

                            }

                        } else {
                            if (IsmVoiceComeFromDev) {
                                LastIsListen = false;
                                StopAllSpeak();
                                CPPPPChannelManagement.getInstance().PPPPStopAudioThread_Audio(mDevUID, mNvrChannel);
                            } else {
                                StartPlaybackAudio();
                            }

                        }
                    }

                    break;
                case R.id.live_sound_vertical_rl:
                case R.id.live_sound_vertical_fl:
                    if (isLiving) { //当前状态是直播状态
                        if (IsmVoiceComeFromDev) {//判断当前是否在监听
                            LastIsListen = false;
                            StopAudio();
                        } else {
                            StartAudio();

                            if (mDevice.getFgSupportAudioDuplex() == 0 && IsmVoiceGotoDev) {
                                StopTalk();
                            }

                        }
                    } else { //当前状态是回放状态
                        if (IsmVoiceComeFromDev) {
                            LastIsListen = false;
                            StopAllSpeak();
                            CPPPPChannelManagement.getInstance().PPPPStopAudioThread_Audio(mDevUID, mNvrChannel);
                        } else {
                            StartPlaybackAudio();
                        }
                    }
                    break;
                case R.id.live_video_fl:
                    saveVideo();
                    break;

                case R.id.live_camera_fl:
                    if (monitorGlview != null) {
                        bitmap = monitorGlview.getLastPlayingView();
                    }
                    if (bitmap != null) {
                        saveImage_iv.setImageBitmap(bitmap);
                        saveImage_iv.setVisibility(View.VISIBLE);
                        if (myAnimation_zoomout == null) {
                            myAnimation_zoomout = AnimationUtils.loadAnimation(LiveViewYLianNvrActivity.this, R.anim.save_image_anim);
                        }
                        saveImage_iv.startAnimation(myAnimation_zoomout);
                        myAnimation_zoomout.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                saveImage_iv.setVisibility(View.GONE);
                            }
                        });
                        synchronized (bitmap) {
                            new SavePhoto(bitmap, mDevice, LiveViewYLianNvrActivity.this, handler).savePhotoToSystem();
                            System.gc();
                        }
                        if (!isHorizontal) {
                            scannerPhoto();
                        }
                    }
                    break;
                case R.id.left_ll:
                    if (isHorizontal) {
                        System.gc();
                        isHorizontal = false;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                    } else {
                        quit();
                    }
                    break;
                case R.id.live_regulate_vertical_rl:
                case R.id.live_regulate_vertical_fl:// 调整 质量 亮度等
                    MyCamera tempCamera = CPPPPChannelManagement.getInstance()
                            .getexistCamera(mDevUID);
                    if (tempCamera != null) {
                        if (!tempCamera.isStartLiveStream()) {
                            if (isHaveVideoData) {
                                showToast(getString(R.string.ZhengZaiShiJianZhouHuiFQXXZHDZB));
                                break;
                            }
                        }
                    }
                    if (recodeHelper != null && !recodeHelper.isRecording()) {
                        mPopupWindowSetting.setHeight(v.getHeight() * 2);
                        if (mDevice != null && mDevice.getFgSupport1080p() == 1) {
                            mPopupWindowSetting.setHeight(v.getHeight() * 3);
                        }

                        mPopViewSettingWidth = nowScreenWidth / 4;// 分辨率/4
                        if (mDevice != null && mDevice.getFgSupportPreset() == 1) {
                            mPopViewSettingWidth = nowScreenWidth / 5;
                        }

                        if (isHorizontal) {
                            mPopViewSettingWidth = nowScreenWidth / 7;// 分辨率/7
                            int doorScreenHght;
                            if (screenHeight < 1300) {
                                doorScreenHght = 84 * 2;
                            } else {
                                doorScreenHght = 84 * 3;
                            }
                            if (mDevice != null && mDevice.getFgSupport1080p() == 1) {
                                doorScreenHght = 378;
                            }
                            mPopupWindowSetting.setHeight(doorScreenHght);
                        }
                        mPopupWindowSetting.setWidth(mPopViewSettingWidth);

                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        mPopupWindowSetting.showAtLocation(v,
                                Gravity.NO_GRAVITY, location[0],
                                location[1] - mPopupWindowSetting.getHeight());

                        if (mDevice != null) {
                            if (mDevice.getFgSupport1080p() == 1) {
                                pop_1080p_fl.setVisibility(View.VISIBLE);
                            } else {
                                pop_1080p_fl.setVisibility(View.GONE);
                            }

                        }
                        if (mDevice != null) {
                            if (mDevice.getFgNoSupport720P() == 0) {
                                pop_hd_fl.setVisibility(View.VISIBLE);
                            } else {
                                pop_hd_fl.setVisibility(View.GONE);
                            }

                        }

                    } else {
                        showToast(R.string.ZhengZaiLuXiangZhongQingXTZLX);
                    }
                    break;
                case R.id.preset_ll:
                    if (!isSupportPreset) {
                        showToast(R.string.BuZhiChiYuZhiWei);
                        break;
                    }
                    setPresetNew();
                    break;

                case R.id.add_preset_ll:
                    if (presetList.size() >= 10) {
                        ToastUtils.showLong(LiveViewYLianNvrActivity.this, getString(R.string.YuZhiWeiGeShuYiDSX));
                        break;
                    }
                    showAddPresetDialog();
                    break;
                case R.id.play_ll:
                    isPlaying = isPlaying ? false : true;

                    if (!isPlaying) {
                        lastsnap();
                        if (monitorGlview != null && mDevUID != null) {
                            CPPPPChannelManagement.getInstance().StopPPPPLivestreamFromNvr(mDevUID, mNvrChannel);
                            monitorGlview.deattachCamera();
                        }
                        StopAllSpeak();
                        play_iv.setImageResource(R.drawable.selector_suspended_live);
                        play_tv.setText(getString(R.string.BoFang));
                    } else {
                        mDevice.isHaveIframe = false;
                        CPPPPChannelManagement.getInstance().StartPPPPLivestreamFromNvr(mDevUID, streamType, mNvrChannel);
                        play_iv.setImageResource(R.drawable.selector_play_live);
                        play_tv.setText(getString(R.string.ZanTing));
                    }
                    break;

                case R.id.pop_nvr_fl://nvr

                    eventOrigin = 1;
                    StartisIFrame = false;
                    if (!isHorizontal) {
                        panelSwitch(102);
                    } else {
                        findViewById(R.id.timelineView).setVisibility(View.VISIBLE);
                    }
                    getTimeLineBitmap();

                    StartisIFrame = false;
                    SetSearchRange_NVR_SD(eventOrigin);
                    mPopupWindowNVR_SD_FileSetting.dismiss();
                    break;
                case R.id.pop_sd_fl://SD


                    eventOrigin = 2;
                    if (!isHorizontal) {
                        panelSwitch(102);
                    } else {
                        findViewById(R.id.timelineView).setVisibility(View.VISIBLE);
                    }
                    getTimeLineBitmap();
                    StartisIFrame = false;
                    SetSearchRange_NVR_SD(eventOrigin);
                    mPopupWindowNVR_SD_FileSetting.dismiss();
                    break;
                case R.id.live_calendar_vertical_fl:

                    if (isHorizontal) {
                        if (mDevUID != null && goEventHandler != null) {
                            if (isNewCalendarEvent) {
                                mPopViewSettingWidth = nowScreenWidth / 7;// 分辨率/7
                                mPopupWindowNVR_SD_FileSetting.setWidth(mPopViewSettingWidth);

                                int[] location = new int[2];
                                v.getLocationOnScreen(location);
                                mPopupWindowNVR_SD_FileSetting.showAtLocation(v, Gravity.NO_GRAVITY
                                        , location[0],
                                        location[1] - mPopupWindowNVR_SD_FileSetting.getHeight());
                            } else {
                                mPopupWindowNVR_SD_FileSetting.showAtLocation(mView, Gravity.CENTER, 0, 0);
                            }
                            SetSearchRange_NVR_SD(eventOrigin);
                        } else {
                            showToast(R.string.ChaKanShiJianShiBai);
                        }
                    }
                    break;
                case R.id.live_calendar_vertical_rl:
                    if (!isHorizontal) {
                        if (isNewCalendarEvent) {
                            mPopViewSettingWidth = nowScreenWidth / 4;// 分辨率/4
                            if (mDevice != null && mDevice.getFgSupportPreset() == 1) {
                                mPopViewSettingWidth = nowScreenWidth / 5;
                            }
                            mPopupWindowNVR_SD_FileSetting.setWidth(mPopViewSettingWidth);

                            int[] location = new int[2];
                            v.getLocationOnScreen(location);
                            mPopupWindowNVR_SD_FileSetting.showAtLocation(v, Gravity.NO_GRAVITY
                                    , location[0],
                                    location[1] - mPopupWindowNVR_SD_FileSetting.getHeight());
                        } else {
                            mPopupWindowNVR_SD_FileSetting.showAtLocation(mView, Gravity.CENTER, 0, 0);
                        }

                        SetSearchRange_NVR_SD(eventOrigin);
                    }
                    break;
                case R.id.live_other_choose_fl:
                    if (isShowOtherPanel) {
                        showOtherPanel(false);
                    } else {
                        showOtherPanel(true);
                    }
                    break;
                case R.id.title:
                    if (PreferenceUtil.getInstance().getBoolean("IS_DEBUG_MODEL", false)) {
                        long mNowTime = (new Date()).getTime();
                        if (mNowTime - mBackPressTime > 1000) {
                            mBackPressTime = mNowTime;
                        } else if (mNowTime - mBackPressTime < 1000) {
                            // 双击切换巡航开始/停止
                            int channel = isPTZAuto ? 6 : 1;
                            isPTZAuto = isPTZAuto ? false : true;
                            CPPPPChannelManagement.getInstance().setPTZControl(mDevice.UID, channel, mNvrChannel);
                        }
                    }

                    break;


                case R.id.pop_vga_fl:
                    if (recodeHelper != null && !recodeHelper.isRecording()) {
                        channelSel(2);
                    } else {
                        showToast(R.string.ZhengZaiLuXiangZhongQingXTZLX);
                    }
                    break;
                case R.id.pop_hd_fl:
                    if (recodeHelper != null && !recodeHelper.isRecording()) {
                        channelSel(1);
                    } else {
                        showToast(R.string.ZhengZaiLuXiangZhongQingXTZLX);
                    }
                    break;
                case R.id.pop_1080p_fl:
                    if (recodeHelper != null && !recodeHelper.isRecording()) {
                        channelSel(3);
                    } else {
                        showToast(R.string.ZhengZaiLuXiangZhongQingXTZLX);
                    }
                    break;
                case R.id.pop_normal_fl:
                    SetVideoFlip(0);
                    break;
                case R.id.pop_rotate_fl:
                    SetVideoFlip(1);
                    break;
                case R.id.pop_mirror_fl:
                    SetVideoFlip(2);
                    break;
                case R.id.pop_mirror_rotate_fl:
                    SetVideoFlip(3);
                    break;
                case R.id.day_ir:
                    setIRmode(2);
                    SetIREnvironment(2);
                    mPopupWindowSetting.dismiss();

                    break;

                case R.id.night_ir:
                    setIRmode(1);
                    SetIREnvironment(1);
                    mPopupWindowSetting.dismiss();
                    break;

                case R.id.auto_pir:
                    setIRmode(0);
                    SetIREnvironment(0);
                    mPopupWindowSetting.dismiss();
                    break;
                case R.id.pop_indoor50_fl:
                    SetViedoEnvironment(0);
                    break;
                case R.id.pop_indoor60_fl:
                    SetViedoEnvironment(1);
                    break;
                case R.id.pop_outdoor_fl:
                    SetViedoEnvironment(2);
                    break;
                case R.id.popup_create_group_cancel_d:// 取消

                    popupWindow_group_d.dismiss();
                    break;
                case R.id.popup_create_group_create_d:
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    popupWindow_group_d.dismiss();
                    break;
                case R.id.button_in_1:
                    popupWindow_in.dismiss();
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.button_in_2:
                    popupWindow_in.dismiss();
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.preset_back_iv:
                    if (presetPop != null) {
                        presetPop.dismiss();
                    }
                    break;
            }

        }
    }

    private void showAddPresetDialog() {
        isGuards = false;
        isGuardsSwitch = false;
        final Dialog dialog = new Dialog(LiveViewYLianNvrActivity.this, R.style.preset_dialog);
        LayoutInflater inflater = dialog.getLayoutInflater();
        View root = inflater.inflate(R.layout.item_preate_name_add, null);
        dialog.setContentView(root);

        final EditText presetNameEt = (EditText) root.findViewById(R.id.add_preset_name_et);
        TextView cancelTv = (TextView) root.findViewById(R.id.name_change_cancel);
        TextView okTv = (TextView) root.findViewById(R.id.name_change_ok);
        if (mDevice.getFgSupportWatchPreset() == 1) {
            ((RelativeLayout) root.findViewById(R.id.gurads_rllayout)).setVisibility(View.VISIBLE);
        }
        final RelativeLayout watchTimeRl = (RelativeLayout) root.findViewById(R.id.watch_time_rl);
        final EditText timeSecondsEt = (EditText) root.findViewById(R.id.time_seconds_et);
        final ImageView guardsEnableIv = (ImageView) root.findViewById(R.id.guards_enable_iv);
        final ImageView guardsSwitchIv = (ImageView) root.findViewById(R.id.guards_switch_iv);
        final RelativeLayout guardsSwitchRl = (RelativeLayout) root.findViewById(R.id.guards_switch_rlayout);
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
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String item_str = presetNameEt.getText().toString().trim(); // 获取预置位名称
                String s_second = timeSecondsEt.getText().toString().trim(); // 获取时间间隔
                if (item_str == null || item_str.length() <= 0) { // 判断名字是否合法
                    ToastUtils.showShort(LiveViewYLianNvrActivity.this, getString(R.string.QingShuRuYuZhiWeiMC));
                } else {
                    if (item_str != null && item_str.getBytes().length >= 32) {
                        ToastUtils.showShort(LiveViewYLianNvrActivity.this, getString(R.string.QingShuRuXiaoYu32GZJ));
                    } else {
                        if (isGuards) {
                            if (s_second.isEmpty()) {
                                ToastUtils.showShort(LiveViewYLianNvrActivity.this, getString(R.string.ShiJianFanWeiBuZhengQ));
                                return;
                            }
                            int time = Integer.valueOf(s_second);
                            if (time > 300) { //判断当前设置的时间是否合法
                                ToastUtils.showShort(LiveViewYLianNvrActivity.this, getString(R.string.ShiJianFanWeiBuZhengQ));
                                return;
                            }
                            //添加带看守的预置位
                            CPPPPChannelManagement.getInstance().addPresetGuards(mDevUID, item_str, 31, isGuardsSwitch ? 1 : 0, time, mNvrChannel);
                        } else {
                            CPPPPChannelManagement.getInstance().addPreset(mDevUID, mNvrChannel, item_str, 0); //添加默认的预置
                        }
                        //关闭窗口
                        dialog.dismiss();
                    }
                }
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
