package com.velbevo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import com.n.playback.RollBackCallback;
import com.n.playback.TimeLineCallback;
import com.shix.echo.AudioFrameBuffer;
import com.shix.echo.AudioPlayer2;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.getCountBack;
import com.sylato.BridgeService;
import com.sylato.EventShowUpActivity;
import com.sylato.UbiaApplication;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.ImageInfo;
import com.sylato.bean.NvrDiskInfo;
import com.sylato.manager.ShouldClearBuffer;
import com.sylato.util.AudioEncoder;
import com.sylato.util.DateUtils;
import com.sylato.util.LogHelper;
import com.sylato.vr.GLView;
import com.sylato.widget.LoadingDialog;
import com.wise.brasalix.R;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import kankan.wheel.widget.adapter.LivePhotoAdapter;

@SuppressLint("NewApi")
public class LiveViewYLianNvrActivity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnClickListener, ViewSwitcher.ViewFactory, RollBackCallback, TimeLineCallback, AudioPlayer2.AudioEchoListener, IRegisterIOTCListener, getCountBack, BridgeService.CallBack_GSetSystemParmCallbackResult, BridgeService.PlayInterface, ShouldClearBuffer, AudioEncoder.AudioRecordResult {
    int screenHeight;
    private GLView monitorGlview;

    PopupWindow presetPop;//预置位弹窗
    private AudioPlayer2 audioPlayer = null;
    private AudioFrameBuffer AudioBuffer = null;
    Animation myAnimation_Scale;
    private String mDevUID;
    private int mNvrChannel;

    private ListView liv_preset_lv,live_photo_lv;// 预置点、相册列表

    private boolean IsmVoiceComeFromDev;// 是否正在播放设备声音
    private LinearLayout add_preset_ll, no_preset_tips_ll,live_photo_tip_ll,preset_information_ll,live_playback_panel_ll,live_setting_panel_ll,live_photo_panel_ll,live_preset_panel_ll;// 添加预置点、没有预置点提示框
    private TextView getting_preset_tip;// 获取预置点信息提示

    private ImageView live_sound_vertical_iv;// 音频播放(竖屏)

    private RelativeLayout bottom_menu_rl,live_preset_vertical_rl,live_other_panel_rl;
    private boolean isShowBasicPanel =false;
    private boolean isFristEnter=true;//用于界面判断
    private boolean isSupportPreset =false;//是否支持预置位
    // 多频道播放按钮
    private ImageView multiChannelPlayIcon;

    private DeviceInfo mDevice;

    private DeviceSettingClickListener mDeviceSettingOnClick;

    private boolean isShowOtherPanel;//是否显示其它模块
    private int showPanelSwitch;//加载的是哪个模式
    private ImageView pane_viedo_playback_iv,photo_album_img,pane_device_list_img;
    private FrameLayout live_loudspeaker_fl;
    private ArrayList<ImageInfo> chiledList;
    private TreeMap<String, ArrayList<ImageInfo>> mGroupImageMap;
    private List<ImageInfo> mImageInfos;
    PresetAdapter mPresetAdapter;
    int[] width;
    int[] height;
    private int size;
    private Handler photoHandle;

    private LivePhotoAdapter mDataImageListVelbevoAdapter;//缩率图数据
    private void  goShowUpEventActivity() {
        lastsnap();
        if(monitorGlview!=null)
            monitorGlview.deattachCamera();
        CPPPPChannelManagement.getInstance().StopPPPPLivestream(mDevUID);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        //传参
        bundle.putLong("db_id", mDevice.DBID);
        bundle.putString("dev_uuid", mDevice.UUID);
        bundle.putString("dev_uid", mDevice.UID);
        bundle.putString("view_acc", mDevice.viewAccount	);
        bundle.putString("view_pwd",  mDevice.viewPassword);
        bundle.putString("dev_nickName",  mDevice.nickName);
        bundle.putInt("camera_channel",  mDevice.channelIndex);
        bundle.putInt("camera_public", mDevice.isPublic ?1:0);
        bundle.putInt("nvrChannel", mNvrChannel);
        bundle.putInt("nvrConversionChannel", mDevice.getiChannel());
        bundle.putBoolean("isLive", true);
        intent.putExtras(bundle);
        intent.setClass(this, EventShowUpActivity.class);
        startActivity(intent);
    }

    @Override
    public void getNvrDeviceInfoCallback(String did, String model, String osver, String wifi_MODE, String wifi_on, String mac_str, String wifi_name, byte[] WifiArray) {

    }

    @Override
    public void callBackIpcAllConfiguration(boolean arg0) {

    }

    @Override
    public void callBackGetNvrDiskInfo(NvrDiskInfo nvrDiskInfo) {

    }

    private void formatSDCard ()  {
        new AlertDialog.Builder(LiveViewYLianNvrActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getText(R.string.JingGao)).setMessage(getText(R.string.GeShiHuaMingLingJiangYQCSDCardNSYSJJX))
                .setPositiveButton(getText(R.string.QueDing), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        CPPPPChannelManagement.getInstance().FormatSD(mDevUID, mNvrChannel);//Nvr通道
                    }
                }).setNegativeButton(getText(R.string.QuXiao), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * 初始化预置位弹出窗口
     */
    public void initPresetPopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_preset,null);
        presetPop = new PopupWindow(view, -1, 675);
        presetPop.setAnimationStyle(R.style.AnimationPreview);
        ImageView preset_back_iv = (ImageView) view.findViewById(R.id.preset_back_iv);
        liv_preset_lv = (ListView) view.findViewById(R.id.liv_preset_lv);
        liv_preset_lv.setAdapter(mPresetAdapter);
        no_preset_tips_ll = (LinearLayout) view.findViewById(R.id.no_preset_tips_ll);
        getting_preset_tip = (TextView) view.findViewById(R.id.getting_preset_tip);
        add_preset_ll = (LinearLayout) view.findViewById(R.id.add_preset_ll);
        add_preset_ll.setOnClickListener(this);
        presetPop.setFocusable(true);// 获取焦点，Back键可关闭弹窗
        presetPop.setOutsideTouchable(true);// true：设置触摸外面时消失
        presetPop.setBackgroundDrawable(new ColorDrawable(0x0));
        preset_back_iv.setOnClickListener(this);
        // 弹窗消失时重置面板状态
        presetPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                isShowBasicPanel = false;
                presetPop.dismiss();
            }
        });

        presetPop.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    presetPop.dismiss();
                    return false;
                }
                return false;
            }
        });
    }

    /**
     * 初始化竖屏布局
     */
    private void initYLianPortraitView(){
        live_photo_panel_ll = (LinearLayout) findViewById(R.id.live_photo_panel_ll);
        pane_viedo_playback_iv = (ImageView) findViewById(R.id.pane_viedo_playback_iv);
        live_playback_panel_ll=(LinearLayout) findViewById(R.id.live_playback_panel_ll);
        live_setting_panel_ll=(LinearLayout) findViewById(R.id.live_setting_panel_ll);
        bottom_menu_rl = (RelativeLayout) findViewById(R.id.bottom_menu_rl);
        live_photo_lv=(ListView) findViewById(R.id.live_photo_lv);
        mDataImageListVelbevoAdapter=new LivePhotoAdapter(this);
        live_photo_lv.setAdapter(mDataImageListVelbevoAdapter);
        live_photo_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent1 = new Intent(LiveViewYLianNvrActivity.this, PhotoForSingleDeviceActivity.class);
                intent1.putExtra("deviceInfo", mDevice);
                List<String> keyValue = new ArrayList<String>();
                keyValue.addAll(mGroupImageMap.keySet());
                if (keyValue.size() > 0 &&position< keyValue.size()){
                    intent1.putExtra("searchDate" ,keyValue.get(position));
                }
                LiveViewYLianNvrActivity.this.startActivity(intent1);
            }
        });
        live_loudspeaker_fl=(FrameLayout)findViewById(R.id.live_loudspeaker_fl);
        live_loudspeaker_fl.setOnClickListener(this);
        findViewById(R.id.live_other_choose_fl).setOnClickListener(this);
        live_other_panel_rl =(RelativeLayout)findViewById(R.id.live_other_panel_rl);
        live_photo_tip_ll=(LinearLayout) findViewById(R.id.live_photo_tip_ll);
        //回放
        findViewById(R.id.viedo_playback_ll).setOnClickListener(mDeviceSettingOnClick);
        //相册
        findViewById(R.id.photo_album_ll).setOnClickListener(mDeviceSettingOnClick);
        //设备
        findViewById(R.id.device_list_ll).setOnClickListener(mDeviceSettingOnClick);

        // Preset布局 (竖屏）
        live_preset_panel_ll =(LinearLayout)findViewById(R.id.live_preset_panel_ll);
        live_preset_vertical_rl =(RelativeLayout) findViewById(R.id.live_preset_vertical_rl);
        live_preset_vertical_rl.setOnClickListener(mDeviceSettingOnClick);
        findViewById(R.id.preset_parent_llayout).setVisibility(View.GONE);//隐藏预制位
        //配置预置点
        preset_information_ll=(LinearLayout) findViewById(R.id.preset_information_ll);
        liv_preset_lv = (ListView) findViewById(R.id.liv_preset_lv);
        liv_preset_lv.setAdapter(mPresetAdapter);
        no_preset_tips_ll = (LinearLayout) findViewById(R.id.no_preset_tips_ll);
        getting_preset_tip = (TextView) findViewById(R.id.getting_preset_tip);
        add_preset_ll = (LinearLayout) findViewById(R.id.add_preset_ll);
        add_preset_ll.setOnClickListener(this);
        if(isSupportPreset)
            add_preset_ll.setVisibility(View.VISIBLE);

            if(isSupportPreset)
            {
                if(live_preset_vertical_rl!=null)
                    live_preset_vertical_rl.setVisibility(View.VISIBLE);
            }
            else
            {
                if(live_preset_vertical_rl!=null)
                    live_preset_vertical_rl.setVisibility(View.GONE);
            }

        //Preset
            showPresetListInfo();


        if (UbiaApplication.ISMULTICHANNELMODEOPEN
                    && !UbiaApplication.versionNameSub.equals("23")
                    && !UbiaApplication.versionNameSub.equals("29")) {
                // 添加多频道按钮

                multiChannelPlayIcon = (ImageView) findViewById(R.id.right_image2);
                multiChannelPlayIcon.setImageResource(R.drawable.selector_liveview_multichannel_img);
                multiChannelPlayIcon.setVisibility(View.VISIBLE);
                multiChannelPlayIcon.setOnClickListener(this);
            }
        panelSwitch(showPanelSwitch);// 切换到当前选择的面板
        setlive_loudspeaker_fl_Speaking();//说话音频监听的改变图片
        // 以下根据手机分辨率改变图标大小及间距
        int defWH = 142;
        int defpadding = 20;
        ViewGroup.LayoutParams ll=live_other_panel_rl.getLayoutParams();
        float ratio;
        ll.height = 140;
        if(screenHeight < 1280)
        {
            ratio = (float) Math.round((float)screenHeight/1280*10)/10;
            defpadding *= ratio;
            ll.height = (int) (ratio * 140);
            defWH = (int) (60 * ratio);
        }
        else if(screenHeight>1800 && screenHeight<1920){
            ratio = (float) Math.round((float)screenHeight/1920*10)/10;
            defpadding *= ratio;
            ll.height = (int) (250*ratio);
            defWH = (int) (142 * ratio);
        }
        else if(screenHeight>=1920)
        {
            defpadding = 36;
            ll.height = 300;
        }
        else
        {
            defWH = 60;
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(R.id.viedo_playback_ll).getLayoutParams();
        params.setMargins(0, defpadding, 0, 0);

        params=  (LinearLayout.LayoutParams) findViewById(R.id.device_list_ll).getLayoutParams();
        params.setMargins(0, defpadding, 0, 0);

        params=  (LinearLayout.LayoutParams) findViewById(R.id.photo_album_ll).getLayoutParams();
        params.setMargins(0, defpadding, 0, 0);

        if(pane_viedo_playback_iv!=null)
        {
            ViewGroup.LayoutParams p=pane_viedo_playback_iv.getLayoutParams();
            p.width = defWH ;
            p.height = defWH ;
        }
        if(photo_album_img!=null)
        {
            ViewGroup.LayoutParams p=photo_album_img.getLayoutParams();
            p.width = defWH ;
            p.height = defWH ;
        }

        if(pane_device_list_img!=null)
        {
            ViewGroup.LayoutParams p=pane_device_list_img.getLayoutParams();
            p.width = defWH ;
            p.height = defWH ;
        }

    }

    // 根据选择去显示对应子布局
    private void panelSwitch(int switchView) {
        if (isFristEnter || switchView != showPanelSwitch) {
            showOtherPanel(false);
            showPanelSwitch = switchView;
            switch (switchView) {
                case 101:
                    live_photo_panel_ll.setVisibility(View.VISIBLE);
                    live_playback_panel_ll.setVisibility(View.GONE);
                    live_setting_panel_ll.setVisibility(View.GONE);
                    live_preset_panel_ll.setVisibility(View.GONE);
                    bottom_menu_rl.setVisibility(View.VISIBLE);
                    scannerPhoto();
                    break;
                case 102://点击回放按钮走到这里
                    initHorizontalScrollView();
                    live_photo_panel_ll.setVisibility(View.GONE);
                    live_playback_panel_ll.setVisibility(View.VISIBLE);
                    live_setting_panel_ll.setVisibility(View.GONE);
                    live_preset_panel_ll.setVisibility(View.GONE);
                    bottom_menu_rl.setVisibility(View.VISIBLE);
                    showOtherPanel(true);
                    break;
                case 103:
                    live_photo_panel_ll.setVisibility(View.GONE);
                    live_playback_panel_ll.setVisibility(View.GONE);
                    live_setting_panel_ll.setVisibility(View.VISIBLE);
                    live_preset_panel_ll.setVisibility(View.GONE);
                    bottom_menu_rl.setVisibility(View.VISIBLE);
                    break;
                case 104:
                    live_photo_panel_ll.setVisibility(View.GONE);
                    live_playback_panel_ll.setVisibility(View.GONE);
                    live_setting_panel_ll.setVisibility(View.GONE);
                    live_preset_panel_ll.setVisibility(View.VISIBLE);

                    preset_information_ll.setVisibility(View.VISIBLE);
                    bottom_menu_rl.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * * 显示其它模块,然后展开动画*
     *
     * @param isShow
     */
    private void showOtherPanel(boolean isShow) {
        if (isShow) {
            myAnimation_Scale = AnimationUtils.loadAnimation(LiveViewYLianNvrActivity.this, R.anim.scaleanimation);
            live_other_panel_rl.startAnimation(myAnimation_Scale);
            live_other_panel_rl.setVisibility(View.VISIBLE);
        } else {
            live_other_panel_rl.setVisibility(View.GONE);
        }
        isShowOtherPanel = isShow;
    }

    //相册
    private void scannerPhoto() {
        mImageInfos.clear();
        if (chiledList != null)
            chiledList.clear();
        mGroupImageMap.clear();

        new AsyncTask<Void, Void, Void>() {
            private LoadingDialog loadingDialog = null;

            @Override
            protected void onPreExecute() {
                //创建进度框
                loadingDialog = new LoadingDialog(LiveViewYLianNvrActivity.this);
                loadingDialog.setCancelable(true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                getAllImages();
                //按先后顺序进行排序
                Collections.sort(mImageInfos, new ImageInfoComparator());
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // 数据显示在界面上
                if (mDataImageListVelbevoAdapter != null)
                    mDataImageListVelbevoAdapter.notifyDataSetChanged();

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void getAllImages() {
        File dir = new File(UbiaApplication.PHOTO_SAVE_URL + mDevice.UID + "/");
        if (!getHelper().isSDCardValid()) {
            return;
        }
        Log.i("IOTCamera", "getAllImages:00000000");
        Log.i("IOTCamera", "getAllImages:11211221111>>>" + dir.getAbsolutePath());
        if (!dir.exists()) {
            photoHandle.sendEmptyMessage(1111);
            Log.i("IOTCamera", "getAllImages:222>>>" + dir.getAbsolutePath());
            return;
        } else {
            getDeviceImages(dir);
            photoHandle.sendEmptyMessage(1);
        }
    }

    private void getDeviceImages(File dir) {
        File dirFile;
        //nvr设备按通道存放
        if (mDevice.isNvrHost || mDevice.isNvr)
            dirFile = new File(dir.getAbsolutePath()
                    + "/" + mDevice.getiChannel());
        else {
            //非NVR设备
            dirFile = new File(dir.getAbsolutePath() + "/");
        }
        if (dirFile.exists()) {

            File[] files = dirFile.listFiles();
            for (File file : files) {
                if (!file.isDirectory() && file.isFile()) {
                    if (file.getName().toUpperCase().contains(".JPG")
                            || file.getName().toUpperCase().contains(".MP4")) {
                        LogHelper.v("getDeviceImages", "file.getTotalSpace() =" + file.getTotalSpace());
                        if (file.getName().toUpperCase().contains(".MP4")
                                && file.length()<25600){
                            file.delete();
                            continue;
                        }

                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.name = file.getName();
                        imageInfo.path = file.getAbsolutePath();
                        imageInfo.uri = "file://" + imageInfo.path;
                        imageInfo.lastModifed = file.lastModified();
                        imageInfo.device = mDevice;
                        if (imageInfo.path.toUpperCase().contains(".MP4")) {
                            imageInfo.isRecodeImage = true;
                        } else {
                            imageInfo.isRecodeImage = false;
                        }
                        mImageInfos.add(imageInfo);
                        String xxxx = DateUtils
                                .getStringTime(imageInfo.lastModifed,
                                        "yyyy-MM-dd  HH-mm-ss");
                        String date = xxxx.substring(0, 10);
                        if (!mGroupImageMap.containsKey(date)) {
                            chiledList = new ArrayList<ImageInfo>();
                            chiledList.add(imageInfo);
                            mGroupImageMap.put(date, chiledList);
                        } else {
                            ArrayList<ImageInfo> keyValue = mGroupImageMap
                                    .get(date);
                            keyValue.add(imageInfo);
                        }
                    }
                }
            }
        }

    }


    private class ImageInfoComparator implements Comparator {
        public int compare(Object arg0, Object arg1) {
            ImageInfo newObj = (ImageInfo) arg0;
            ImageInfo oldObj = (ImageInfo) arg1;
            return compareByModifiedTime(newObj, oldObj);
        }

        public int compareByModifiedTime(ImageInfo newObj, ImageInfo oldObj) {
            if (oldObj != null) {
                if (newObj == null) {
                    return 1;
                } else {
                    long temp = oldObj.lastModifed - newObj.lastModifed;
                    if (temp >= 0) {
                        return (temp > 0) ? 1 : 0;
                    } else {
                        return -1;
                    }
                }
            }
            return -1;
        }
    }
    @Override
    public void shouldClearBuffer() {
        LogHelper.i("AudioBuffer", "shouldClearBuffer.AudioBuffer.ClearAll");
        if (AudioBuffer != null)
            AudioBuffer.clearAll();
    }
    @Override
    public void RollBackToCurrentTimecallback(int arg0) {
    }

    protected void StartPlaybackAudio() {
        LogHelper.i("onTouch", "button_say.StartAudio");
        synchronized (this) {
            if(AudioBuffer == null)
                AudioBuffer = AudioFrameBuffer.getInstance();
            if (audioPlayer == null) {
                audioPlayer = AudioPlayer2.newInstance(AudioBuffer,this,this);
                StartEcho();
            }
            AudioBuffer.clearAll();
            audioPlayer.startPlay(mDevice.getAudioCodec());
            CPPPPChannelManagement.getInstance().PPPPStartAudio_Thread(mDevUID, mNvrChannel);
        }
        IsmVoiceComeFromDev = true;
        live_sound_vertical_iv.setBackgroundResource(R.drawable.selector_live_sound_img);
        IsmVoiceComeFromDev = true;
    }
}
