package com.velbevo;

import android.annotation.SuppressLint;
import android.view.GestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import com.n.playback.RollBackCallback;
import com.n.playback.TimeLineCallback;
import com.shix.echo.AudioPlayer2.AudioEchoListener;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.getCountBack;
import com.sylato.BridgeService;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.manager.ShouldClearBuffer;
import com.sylato.util.AudioEncoder;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;

@SuppressLint("NewApi")
public class LiveViewYLianNvrActivity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnClickListener, ViewSwitcher.ViewFactory, RollBackCallback, TimeLineCallback, AudioEchoListener, IRegisterIOTCListener, getCountBack, BridgeService.CallBack_GSetSystemParmCallbackResult, BridgeService.PlayInterface, ShouldClearBuffer, AudioEncoder.AudioRecordResult
{
    private FrameLayout pop_normal_fl;
    private FrameLayout pop_rotate_fl;
    private FrameLayout pop_mirror_fl;
    private FrameLayout pop_mirror_rotate_fl;
    private FrameLayout pop_indoor50_fl;
    private FrameLayout pop_indoor60_fl;
    private FrameLayout pop_outdoor_fl;
    int         videoflips        = 0;
    int         envmode           = 0;
    private int mNvrChannel, streamType = 2;
    private String mDevUID;
    private boolean isOneShow;
    private boolean isPlaying = false;
    private int eventOrigin;
    private DeviceInfo mDevice;
    private TextView live_regulate_tv;
    private MyProgressBar mProgressBar;
    private PopupWindow mPopupWindowSetting;
    private FrameLayout auto_pir, day_ir, night_ir;
    
    private ImageView sd_file_img,hdd_file_img;
    private FrameLayout pop_hd_fl, pop_vga_fl;
    FrameLayout pop_1080p_fl;
    private FrameLayout pop_nvr_fl, pop_sd_fl;
    private TextView pop_nvr_tv, pop_vga_tv, sd_card_txt;
    
    private void setPopView()
    {

        if (videoflips == 0)
        {
            pop_normal_fl.setBackgroundColor(getResources().getColor(R.color.blue));
            pop_rotate_fl.setBackgroundColor(0);
            pop_mirror_fl.setBackgroundColor(0);
            pop_mirror_rotate_fl.setBackgroundColor(0);
            
        }
        else if (videoflips == 1)
        {
            pop_normal_fl.setBackgroundColor(0);
            pop_rotate_fl.setBackgroundColor(getResources().getColor(R.color.blue));
            pop_mirror_fl.setBackgroundColor(0);
            pop_mirror_rotate_fl.setBackgroundColor(0);
        }
        else if (videoflips == 2)
        {
            pop_normal_fl.setBackgroundColor(0);
            pop_rotate_fl.setBackgroundColor(0);
            pop_mirror_fl.setBackgroundColor(getResources().getColor(R.color.blue));
            pop_mirror_rotate_fl.setBackgroundColor(0);
        }
        else if (videoflips == 3)
        {
            pop_normal_fl.setBackgroundColor(0);
            pop_rotate_fl.setBackgroundColor(0);
            pop_mirror_fl.setBackgroundColor(0);
            pop_mirror_rotate_fl.setBackgroundColor(getResources().getColor(R.color.blue));
        }
        if (envmode == 0)
        {
            pop_indoor50_fl.setBackgroundColor(getResources().getColor(R.color.blue));
            pop_indoor60_fl.setBackgroundColor(0);
            pop_outdoor_fl.setBackgroundColor(0);
        }
        else if (envmode == 1)
        {
            pop_indoor50_fl.setBackgroundColor(0);
            pop_indoor60_fl.setBackgroundColor(getResources().getColor(R.color.blue));
            pop_outdoor_fl.setBackgroundColor(0);
        }
        else if (envmode == 2)
        {
            pop_indoor50_fl.setBackgroundColor(0);
            pop_indoor60_fl.setBackgroundColor(0);
            pop_outdoor_fl.setBackgroundColor(getResources().getColor(R.color.blue));
        }
    }
    
    private void SetVideoFlip(int index)
    {
        mPopupWindowSetting.dismiss();
        if (index == 0)
        {
            pop_normal_fl.setBackgroundColor(getResources().getColor(R.color.blue));
            pop_rotate_fl.setBackgroundColor(0);
            pop_mirror_fl.setBackgroundColor(0);
            pop_mirror_rotate_fl.setBackgroundColor(0);
        }
        else if (index == 1)
        {
            pop_normal_fl.setBackgroundColor(0);
            pop_rotate_fl.setBackgroundColor(getResources().getColor(R.color.blue));
            pop_mirror_fl.setBackgroundColor(0);
            pop_mirror_rotate_fl.setBackgroundColor(0);
        }
        else if (index == 2)
        {
            pop_normal_fl.setBackgroundColor(0);
            pop_rotate_fl.setBackgroundColor(0);
            pop_mirror_fl.setBackgroundColor(getResources().getColor(R.color.blue));
            pop_mirror_rotate_fl.setBackgroundColor(0);
        }
        else if (index == 3)
        {
            pop_normal_fl.setBackgroundColor(0);
            pop_rotate_fl.setBackgroundColor(0);
            pop_mirror_fl.setBackgroundColor(0);
            pop_mirror_rotate_fl.setBackgroundColor(getResources().getColor(R.color.blue));
        }
    }
    
    private void SetViedoEnvironment(int index)
    {
        if (index == 0)
        {
            pop_indoor50_fl.setBackgroundColor(getResources().getColor(R.color.blue));
            pop_indoor60_fl.setBackgroundColor(0);
            pop_outdoor_fl.setBackgroundColor(0);
        }
        else if (index == 1)
        {
            pop_indoor50_fl.setBackgroundColor(0);
            pop_indoor60_fl.setBackgroundColor(getResources().getColor(R.color.blue));
            pop_outdoor_fl.setBackgroundColor(0);
        }
        else if (index == 2)
        {
            pop_indoor50_fl.setBackgroundColor(0);
            pop_indoor60_fl.setBackgroundColor(0);
            pop_outdoor_fl.setBackgroundColor(getResources().getColor(R.color.blue));
        }
        mPopupWindowSetting.dismiss();
    }
    
    // 红外环境
    private void SetIREnvironment(int index)
    {
        if (index == 0)
        {
            auto_pir.setBackgroundColor(getResources().getColor(R.color.blue));
            day_ir.setBackgroundColor(0);
            night_ir.setBackgroundColor(0);
        }
        else if (index == 1)
        {
            auto_pir.setBackgroundColor(0);
            day_ir.setBackgroundColor(0);
            night_ir.setBackgroundColor(getResources().getColor(R.color.blue));
        }
        else if (index == 2)
        {
            auto_pir.setBackgroundColor(0);
            day_ir.setBackgroundColor(getResources().getColor(R.color.blue));
            night_ir.setBackgroundColor(0);
        }
        mPopupWindowSetting.dismiss();
    }
    
    private boolean isNewCalendarEvent;
    
    private void SetSearchRange_NVR_SD(int type)
    {
    
        if (1 == eventOrigin)
        {
            if (isNewCalendarEvent)
            {
                pop_nvr_fl.setBackgroundColor(getResources().getColor(R.color.white));
                pop_nvr_fl.setSelected(true);
                pop_sd_fl.setBackgroundColor(0);
                pop_sd_fl.setSelected(false);
            } else {
                pop_sd_fl.setBackgroundColor(0);
                pop_nvr_fl.setBackgroundColor(getResources().getColor(R.color.blue));
                pop_nvr_tv.setTextColor(getResources().getColor(R.color.white));
                sd_card_txt.setTextColor(getResources().getColor(R.color.black));
                hdd_file_img.setImageResource(R.drawable.live_icon_hard_disk_press);
                sd_file_img.setImageResource(R.drawable.selector_sd_file_img);
            }
        }
        else if (eventOrigin == 2)
        {
            if (isNewCalendarEvent) {
                pop_sd_fl.setBackgroundColor(getResources().getColor(R.color.white));
                pop_sd_fl.setSelected(true);
                pop_nvr_fl.setBackgroundColor(0);
                pop_nvr_fl.setSelected(false);
            } else {

                pop_nvr_fl.setBackgroundColor(0);
                pop_sd_fl.setBackgroundColor(getResources().getColor(R.color.blue));
                sd_card_txt.setTextColor(getResources().getColor(R.color.white));
                pop_nvr_tv.setTextColor(getResources().getColor(R.color.black));
                hdd_file_img.setImageResource(R.drawable.selector_hdd_file_img);
                sd_file_img.setImageResource(R.drawable.live_icon_sd_card_press);
            }
    
        }
        else
        {
            pop_nvr_fl.setBackgroundColor(0);
            pop_sd_fl.setBackgroundColor(0);
            if (isNewCalendarEvent) {
                pop_nvr_fl.setBackgroundColor(0);
                pop_nvr_fl.setSelected(false);
                pop_sd_fl.setBackgroundColor(0);
                pop_sd_fl.setSelected(false);
            } else {
                sd_file_img.setImageResource(R.drawable.selector_sd_file_img);
                hdd_file_img.setImageResource(R.drawable.selector_hdd_file_img);
                pop_nvr_tv.setTextColor(getResources().getColor(R.color.black));
                sd_card_txt.setTextColor(getResources().getColor(R.color.black));
            }
        }
    }
    
    private void channelSel(int index)
    {
        mProgressBar.show();
        mPopupWindowSetting.dismiss();
        lastsnap();
        
        mDevice.isHaveIframe = false;
        CPPPPChannelManagement.getInstance().StartPPPPLivestreamFromNvr(mDevUID, index, mNvrChannel);
        isPlaying = false;
        try
        {
            Thread.sleep(500);
        }
        catch (InterruptedException e1)
        {
            e1.printStackTrace();
        }
        this.streamType = index;
        pop_vga_tv.setTextColor(getResources().getColor(R.color.font_white_black));
        if (this.streamType == 2)
        {
            pop_vga_fl.setBackgroundColor(getResources().getColor(R.color.white));
            pop_vga_tv.setTextColor(getResources().getColor(R.color.black));
            pop_hd_fl.setBackgroundColor(0);
            pop_hd_fl.setSelected(false);
            pop_1080p_fl.setBackgroundColor(0);
            pop_1080p_fl.setSelected(false);
            live_regulate_tv.setText(getString(R.string.BiaoQing));
        }
        else if (this.streamType == 1)
        {
            pop_vga_fl.setBackgroundColor(0);
            pop_vga_tv.setSelected(false);
            pop_hd_fl.setBackgroundColor(getResources().getColor(R.color.white));
            pop_hd_fl.setSelected(true);
            pop_1080p_fl.setBackgroundColor(0);
            pop_1080p_fl.setSelected(false);
            live_regulate_tv.setText(getString(R.string.GaoQing));
        }
        else if (this.streamType == 3)
        {
            pop_vga_fl.setBackgroundColor(0);
            pop_vga_tv.setSelected(false);
            pop_hd_fl.setBackgroundColor(0);
            pop_hd_fl.setSelected(false);
            pop_1080p_fl.setBackgroundColor(getResources().getColor(R.color.white));
            pop_1080p_fl.setSelected(true);
            live_regulate_tv.setText(getString(R.string.ChaoQing));
        }
        isOneShow = true;
    }
}
