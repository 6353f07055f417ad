package com.velbevo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.getCountBack;
import com.sylato.BridgeService;
import com.sylato.MyCamera;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.PresetInfo;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.manager.ShouldClearBuffer;
import com.sylato.util.AudioEncoder;
import com.sylato.util.LogHelper;
import com.sylato.util.StringUtils;
import com.sylato.vr.GLView;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;
import com.n.playback.RollBackCallback;
import com.n.playback.TimeLineCallback;
import com.shix.echo.AudioPlayer2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

@SuppressLint("NewApi")
public class LiveViewYLianNvrActivity extends BaseActivity
                implements GestureDetector.OnGestureListener, View.OnClickListener, ViewSwitcher.ViewFactory,
                TimeLineCallback, RollBackCallback, AudioPlayer2.AudioEchoListener,
                IRegisterIOTCListener, getCountBack,
                BridgeService.CallBack_GSetSystemParmCallbackResult, BridgeService.PlayInterface,
                ShouldClearBuffer, AudioEncoder.AudioRecordResult {
    public static Handler goEventHandler;
    
    private ImageView rightIco;
    private GLView monitorGlview;
    private Button live_loudspeaker_iv;
    private boolean isHorizontal = false;
    private FrameLayout pop_vga_fl, pop_hd_fl;
    FrameLayout pop_1080p_fl;
    private TextView pop_vga_tv;
    private TextView live_regulate_tv;
    private int streamType = 2;
    private View mView;
    private int nowScreenWidth;
    private PopupWindow mPopupWindowSetting,mPopupWindowNVR_SD_FileSetting;
    private Handler mHandler;
 	private MyProgressBar mProgressBar;
    private ImageView live_sound_vertical_iv;
    
    private String mNVRName;
    private int mNvrChannel;

    private TextView mTime;
    private TextView text_number;
    private  TextView text_number_new;
    
    RelativeLayout monitor_rl;
    RelativeLayout live_title;
    RelativeLayout control_bottom_new;
    private LinearLayout bottom_menu_ll;
    private ListView liv_preset_lv;
    private TextView getting_preset_tip;
    private LinearLayout no_preset_tips_ll;
    private String mDevUID;
    private String mDevUUID;
    private TextView title;
    int ConnectCount;
    Runnable Reconnectrun;
    private Handler handler;
    private DeviceInfo mDevice;
    private boolean IsmVoiceComeFromDev;
    private boolean IsmVoiceGotoDev;
    boolean isquit;
    private boolean isGetPresetListSuccess;
    private List<PresetInfo> presetList;
   
    
    private void showPresetListInfo(){
        if(presetList.size()>0){
            if(no_preset_tips_ll!=null)
                no_preset_tips_ll.setVisibility(View.GONE);
            if(liv_preset_lv!=null){
                liv_preset_lv.setVisibility(View.VISIBLE);
            }
            if(getting_preset_tip!=null){
                getting_preset_tip.setVisibility(View.GONE);
            }
        }else{
            if(isGetPresetListSuccess){
                if(getting_preset_tip!=null)
                    getting_preset_tip.setVisibility(View.GONE);
                if(no_preset_tips_ll!=null){
                    no_preset_tips_ll.setVisibility(View.VISIBLE);
                }
            }else{
                if(no_preset_tips_ll!=null)
                    no_preset_tips_ll.setVisibility(View.GONE);
                if(liv_preset_lv!=null){
                    liv_preset_lv.setVisibility(View.GONE);
                }
                if(getting_preset_tip!=null){
                    getting_preset_tip.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void reStateOld(){

        ConnectCount=0;
        
        if (MainCameraFragment.getRunningActivityName(getClass().getSimpleName()))
        {
            if(mDevUID!=null && mDevUID.length()>19)
            {mDevice.isHaveIframe=false;
                CPPPPChannelManagement.getInstance().StartPPPPLivestream(mDevUID , streamType);
                if(!IsmVoiceGotoDev){
                    StopTalk();
                }
                else{
                    StartTalk();
                    if (mDevice.getFgSupportAudioDuplex()==0)
                    {
                        
                        if (IsmVoiceComeFromDev)
                        {
                            
                        }
                    }
                }
                
                if(!IsmVoiceGotoDev){
                    StopTalk();
                }
                else{
                    StartTalk();
                    if (mDevice.getFgSupportAudioDuplex()==0)
                    {
                        if (IsmVoiceComeFromDev)
                        {
                            
                        }
                    }
                }
                setPlanShow();
            }
            
            
            handler.removeCallbacks(Reconnectrun);
            ispostingconnect = false;
        }
        
                    
                
    }
    private void reStateNew(){

        if(mDevUID!=null && mDevUID.length()>19)
        {
        	 LogHelper.tipOutPut_FrameChange(getClass().getSimpleName(), " reCon Play");
            mDevice.isHaveIframe=false;
            CPPPPChannelManagement.getInstance().StartPPPPLivestreamFromNvr(mDevUID , streamType,
                    mNvrChannel);
            if(!IsmVoiceGotoDev){
                StopTalk();
            }
            else{
                StartTalk();
                if (mDevice.getFgSupportAudioDuplex()==0)
                {
                    
                    if (IsmVoiceComeFromDev)
                    {
                        
                    }
                }
            }
            
            if(!IsmVoiceGotoDev){
                StopTalk();
            }
            else{
                StartTalk();
                if (mDevice.getFgSupportAudioDuplex()==0)
                {
                    if (IsmVoiceComeFromDev)
                    {
                        
                    }
                }
            }
            setPlanShow();
        }
    }
    boolean ispostingconnect;
    private void setupViewInLandscapeLayout() {
        isHorizontal = true;
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setContentView(R.layout.new_nvr_live_view_landscape);


        nowScreenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        monitor_rl = (RelativeLayout) findViewById(R.id.monitor_rl);

        mTime = (TextView) findViewById(R.id.mytime);
        mView = (View) findViewById(R.id.mview_rl);
        initView();
       
        findViewById(R.id.live_regulate_vertical_fl).setOnClickListener(this);
        findViewById(R.id.live_amplify_vertical_fl).setOnClickListener(this);
        findViewById(R.id.live_sound_vertical_fl).setOnClickListener(this);
        findViewById(R.id.live_calendar_vertical_fl).setOnClickListener(this);
        if(rightIco != null){
            rightIco.setVisibility(View.GONE);
        }
        
        
        control_bottom_new = (RelativeLayout) findViewById(R.id.control_bottom_new);
        live_title = (RelativeLayout) findViewById(R.id.live_title);
        live_title.getBackground().mutate().setAlpha(148);
       
        bottom_menu_ll = (LinearLayout) findViewById(R.id.bottom_menu_ll);
        bottom_menu_ll.getBackground().mutate().setAlpha(100);
       
        text_number = (TextView) findViewById(R.id.text_number);
        text_number.setVisibility(View.GONE);
       
        text_number_new = (TextView) findViewById(R.id.text_number_new);
       
        
        if (!IsmVoiceComeFromDev && !IsmVoiceGotoDev)
        {

            live_loudspeaker_iv.setBackgroundResource(R.drawable.live_downbar_icon_loudspeaker);
            live_sound_vertical_iv.setBackgroundResource(R.drawable.selector_live_sound_mute_img);
           
            StopAllSpeak();
        }
        else
        {
            if (IsmVoiceComeFromDev && !IsmVoiceGotoDev)
            {
                live_sound_vertical_iv.setBackgroundResource(R.drawable.selector_live_sound_img);
                live_loudspeaker_iv.setBackgroundResource(R.drawable.live_downbar_icon_loudspeaker);
            }
           
            if (!IsmVoiceComeFromDev && IsmVoiceGotoDev)
            {
                live_loudspeaker_iv.setBackgroundResource(R.drawable.live_downbar_icon_loudspeaker_press);
                live_sound_vertical_iv.setBackgroundResource(R.drawable.selector_live_sound_mute_img);
            }
           
            if (IsmVoiceComeFromDev && IsmVoiceGotoDev)
            {
                live_sound_vertical_iv.setBackgroundResource(R.drawable.selector_live_sound_img);
                live_loudspeaker_iv.setBackgroundResource(R.drawable.live_downbar_icon_loudspeaker_press);
            }
        }

        if (streamType == 2)
        {
            pop_vga_fl.setBackgroundColor(getResources().getColor(R.color.white));
            pop_vga_tv.setTextColor(getResources().getColor(R.color.black));
            pop_hd_fl .setBackgroundColor(0);
            pop_hd_fl.setSelected(false);
            pop_1080p_fl .setBackgroundColor(0);
            pop_1080p_fl.setSelected(false);
            live_regulate_tv.setText(getString(R.string.BiaoQing));
        }
        else if (streamType == 1)
        {
            pop_vga_fl.setBackgroundColor(0);
            pop_vga_tv.setSelected(false);
            pop_hd_fl.setBackgroundColor(getResources().getColor(R.color.white));
            pop_hd_fl.setSelected(true);
            pop_1080p_fl .setBackgroundColor(0);
            pop_1080p_fl.setSelected(false);
            live_regulate_tv.setText(getString(R.string.GaoQing));
        }
        else if (streamType == 3)
        {
            pop_vga_fl.setBackgroundColor(0);
            pop_vga_tv.setSelected(false);
            pop_hd_fl .setBackgroundColor(0);
            pop_hd_fl.setSelected(false);
            pop_1080p_fl .setBackgroundColor(getResources().getColor(R.color.white));
            pop_1080p_fl.setSelected(true);
            live_regulate_tv.setText(getString(R.string.ChaoQing));
        }

        initData();
        if(!StringUtils.isEmpty(mNVRName)){
            title.setText(mNVRName);
        }
        if (mPopupWindowSetting != null && mPopupWindowSetting.isShowing()) {
            mPopupWindowSetting.dismiss();
        }
        if (mPopupWindowNVR_SD_FileSetting != null && mPopupWindowNVR_SD_FileSetting.isShowing()) {
            mPopupWindowNVR_SD_FileSetting.dismiss();
        }

         initHorizontalScrollView();

        findViewById(R.id.timelineView).setVisibility(View.GONE);


    }


    private void record()
    {
        
    }
    



    public static String getFileNameWithTime() {
        Calendar cal = java.util.Calendar.getInstance();

        int y = cal.get(java.util.Calendar.YEAR);
        int m = cal.get(java.util.Calendar.MONTH) + 1;
        int d = cal.get(java.util.Calendar.DATE);
        int h = cal.get(java.util.Calendar.HOUR_OF_DAY);
        int M2 = cal.get(java.util.Calendar.MINUTE);
        int s = cal.get(java.util.Calendar.SECOND);
        cal.get(java.util.Calendar.MILLISECOND);
        StringBuffer ret = new StringBuffer();
        ret.append("IMG_");
        ret.append(y);
        if (m < 10) {
            ret.append('0');
        }
        ret.append(m);
        if (d < 10) {
            ret.append('0');
        }
        ret.append(d);
        ret.append('_');
        if (h < 10) {
            ret.append('0');
        }
        ret.append(h);
        if (M2 < 10) {
            ret.append('0');
        }
        ret.append(M2);
        if (s < 10) {
            ret.append('0');
        }
        ret.append(s);
        ret.append(".jpg");
        return ret.toString();
    }

    private String getPerformance(int time) {
        return time < 30 ? "" + getText(R.string.Cha) : time < 60 ? ""
                + getText(R.string.PuTong) : getText(R.string.Jia).toString();
    }

    private String getSessionMode(int mode) {
        return mode == 0 ? "" + getText(R.string.P2P)
                : mode == 1 ? "" + getText(R.string.Relay)
                : mode == 2 ? "" + getText(R.string.JuYuWang) : getText(R.string.Wu).toString();
    }


    private void quit() {
   
        mProgressBar.show();

        if (monitorGlview != null) {
           
            monitorGlview.deattachCamera();
            monitorGlview.recycled();
            
            
        }

        StopAllSpeak();


        Bundle bundle = new Bundle ();
        bundle.putString("dev_uuid", mDevUUID);
        bundle.putString("dev_uid", mDevUID);
        bundle.putByteArray("snapshot", null);
        bundle.putInt("camera_channel", streamType);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        this.setResult(Activity.RESULT_OK, intent);

        isquit = true;
        handler.removeCallbacks(Reconnectrun);
        if (goEventHandler != null) {
            Message msg = goEventHandler.obtainMessage(77777);
            msg.obj = mDevUID;
            msg.arg1 = -1;
            goEventHandler.sendMessage(msg);
        }
        StopEcho();
        finish();
        System.gc();
        LogHelper.i("IOTCamera", "this.mCamera\t\tthis.finish();");
    }


    private boolean saveImage(String path, Bitmap bitmap) {

        if (path != null && path.length() > 0) {
            FileOutputStream out = null;
            try {

                out = new FileOutputStream(path, false);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                return false;
            }
            addImageGallery(new File(path));
            return true;
        }
        return false;
    }

    private void addImageGallery(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

    }

    private Bitmap compressImage(Bitmap bitmap) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            ByteArrayInputStream isBm = new ByteArrayInputStream(
                    baos.toByteArray());
            bitmap = BitmapFactory.decodeStream(isBm, null, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    private void initMonitor(Monitor mMonitor) {
        if (mMonitor != null) {
           
            mMonitor.deattachCamera();
            mMonitor.recycled();
        }
    }

    public void setGLViewMonitor() {
        if (monitorGlview != null) {
            monitorGlview.deattachCamera();
            monitorGlview.recycled();

        }
        monitorGlview = (GLView) findViewById(R.id.monitorLayout_glview);
        MyCamera mCamera1 = CPPPPIPCChannelManagement.getInstance().getexistCamera(mDevUID);
    	if (mDevice == null) {
    	    mDevice = MainCameraFragment.getexistDevice(mDevUID);
    		mDevice.setiChannel(mNvrChannel);
		}
		
        monitorGlview.attachCamera(mCamera1, 5, mDevice);
        monitorGlview.receiveFrameData(mDevice.getSnapshot());
        monitorGlview.setIsHorizontal(isHorizontal);
        monitorGlview.setChannel(mNvrChannel);
        monitorGlview.setMaxZoom(3.0f);

        monitorGlview.setmUid(mDevUID);
		
        monitorGlview.setHandle(mHandler);


    }
    
}
