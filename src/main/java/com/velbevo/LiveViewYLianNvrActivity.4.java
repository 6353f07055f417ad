package com.velbevo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import com.teldezo.RecodeHelper;
import com.n.playback.RollBackCallback;
import com.n.playback.TimeLineCallback;
import com.shix.echo.audio.AudioEchoListener;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.getCountBack;
import com.sylato.BridgeService;
import com.sylato.UbiaApplication;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.PresetInfo;
import com.sylato.manager.ShouldClearBuffer;
import com.sylato.util.AudioEncoder;
import com.sylato.util.LogHelper;
import com.sylato.util.PasswordUnSeeUtil;
import com.sylato.util.StringUtils;
import com.sylato.widget.EditTextDrawable;
import com.sylato.widget.SteViewPage;
import com.wise.brasalix.R;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class LiveViewYLianNvrActivity extends BaseActivity implements GestureDetector.OnGestureListener,View.OnClickListener,ViewSwitcher.ViewFactory,RollBackCallback,TimeLineCallback,AudioEchoListener,IRegisterIOTCListener, getCountBack,BridgeService.CallBack_GSetSystemParmCallbackResult,BridgeService.PlayInterface,ShouldClearBuffer,AudioEncoder.AudioRecordResult {
	private ImageView rightIco;
	private TextView title;
	private String mDevUID;
	private List<PresetInfo> presetList;
	private boolean isHorizontal = false;
	ImageView wifi_signal_img;
	TextView ssid_name;
	TextView sd_size, motion_level, notify_mode, record_mode;
	private TextView pop_vga_tv;
	private TextView live_regulate_tv;
	private FrameLayout pop_vga_fl;
	private FrameLayout pop_hd_fl;
	FrameLayout pop_1080p_fl;
	private int streamType = 2;
	private ImageView show_nvr_nine_img;
    private ImageView show_nvr_four_img;
	int[] height;
	private View mView;
	private TextView mTime;//时间显示
	PopupWindow presetPop;
	private LinearLayout live_setting_panel_ll;
	RelativeLayout monitor_rl;
	private Button live_loudspeaker_iv;
	private boolean isShowBasicPanel = false;
	private LinearLayout basic_information_ll;
	private LinearLayout preset_information_ll;
	PresetAdapter mPresetAdapter;
	private TextView getting_preset_tip;
	private ListView liv_preset_lv;
	private boolean isThisGetList = false;
	private ImageView live_sound_vertical_iv;
	private LinearLayout bottom_menu_ll;
    private FrameLayout tempFrameLayout;
    private DeviceInfo mMainDevice;
    private boolean IsmVoiceComeFromDev,IsmVoiceGotoDev;
    private PopupWindow mPopupWindowSetting, mPopupWindowNVR_SD_FileSetting;
    private TextView text_number;
    RecodeHelper recodeHelper;
    private String mNVRName;
    private int mNvrChannel;
    private int nowScreenWidth;
    private SteViewPage nvr_child_vp;
    private RadioGroup nvr_page_rg;
    private ViewListPagerAdapter mViewPageAdapter;
    private int nvrListTotalHeight;
    private int showNvrSum;
    private int size;

    private class ViewListPagerAdapter extends PagerAdapter {
        List<View> views;

        public ViewListPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        int pendingRefreshCount = 0;

        @Override
        public int getItemPosition(Object object) {
            int position;
            if (pendingRefreshCount > 0) {
                pendingRefreshCount--;
                position = POSITION_NONE;
            } else {
                position = super.getItemPosition(object);
            }
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            pendingRefreshCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView(views.get(position));
        }

    }

	private void setupViewInPortraitLayout() {
		// 保持窗口常打开
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		setContentView(R.layout.new_nvr_live_view_portrait);

		isHorizontal = false;
		nowScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		mView = findViewById(R.id.mview_rl);
        text_number = (TextView) findViewById(R.id.text_number);
        text_number.setVisibility(View.VISIBLE);
        text_number = (TextView) findViewById(R.id.text_number);
        text_number.setVisibility(View.VISIBLE);
		if (rightIco != null) {
			rightIco.setVisibility(View.VISIBLE);
		}
        show_nvr_nine_img = (ImageView) findViewById(R.id.show_nvr_nine_img);
        show_nvr_nine_img.setOnClickListener(this);
        show_nvr_four_img = (ImageView) findViewById(R.id.show_nvr_four_img);
        show_nvr_four_img.setOnClickListener(this);
        if (showNvrSum==9){
            show_nvr_nine_img.setSelected(true);
        }else{
            show_nvr_four_img.setSelected(true);
        }
        show_nvr_nine_img.setVisibility(View.GONE);
        show_nvr_four_img.setVisibility(View.GONE);
		bottom_menu_ll = (LinearLayout) findViewById(R.id.bottom_menu_ll);
		bottom_menu_ll.getBackground().mutate().setAlpha(100);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		monitor_rl = (RelativeLayout) findViewById(R.id.monitor_rl);
		if (UbiaApplication.isHD) {
			defaultPlayViewHeight();
		} 
		findViewById(R.id.live_amplify_vertical_rl).setOnClickListener(this);
		findViewById(R.id.live_sound_vertical_rl).setOnClickListener(this);
		findViewById(R.id.live_calendar_vertical_rl).setOnClickListener(this);
		initView();
		
		setNewViewPortraitLayout();
        initYLianPortraitView();
		initData();

		mTime = (TextView) findViewById(R.id.mytime);
		wifi_signal_img = (ImageView) findViewById(R.id.wifi_signal_img);
		ssid_name = (TextView) findViewById(R.id.ssid_name);
		ssid_name.setText(getText(R.string.Wu) + "(" + getText(R.string.WIFILianJieCS) + ")");
		sd_size = (TextView) findViewById(R.id.sd_size);
		motion_level = (TextView) findViewById(R.id.motion_level);
		record_mode = (TextView) findViewById(R.id.record_mode);
		notify_mode = (TextView) findViewById(R.id.notify_mode);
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
        if (recodeHelper != null && recodeHelper.isRecording()){
            ((TextView)findViewById(R.id.text_recording)).setVisibility(View.VISIBLE);
        }else{
            ((TextView)findViewById(R.id.text_recording)).setVisibility(View.GONE);
        }
		pop_vga_tv.setTextColor(getResources().getColor(R.color.font_black_white));
		if (streamType == 2) {
			pop_vga_fl.setBackgroundColor(getResources().getColor(R.color.white));
			pop_vga_tv.setTextColor(getResources().getColor(R.color.black));
			pop_hd_fl.setBackgroundColor(0);
			pop_hd_fl.setSelected(false);
			pop_1080p_fl.setBackgroundColor(0);
			pop_1080p_fl.setSelected(false);
			live_regulate_tv.setText(getString(R.string.BiaoQing));
		} else if(streamType==1){
			pop_vga_fl.setBackgroundColor(0);
			pop_vga_tv.setSelected(false);
			pop_hd_fl.setBackgroundColor(getResources().getColor(R.color.white));
			pop_hd_fl.setSelected(true);
			pop_1080p_fl.setBackgroundColor(0);
			pop_1080p_fl.setSelected(false);
			live_regulate_tv.setText(getString(R.string.GaoQing));
		}else if(streamType==3){
			pop_vga_fl.setBackgroundColor(0);
			pop_vga_tv.setSelected(false);
			pop_hd_fl.setBackgroundColor(0);
			pop_hd_fl.setSelected(false);
			pop_1080p_fl.setBackgroundColor(getResources().getColor(R.color.white));
			pop_1080p_fl.setSelected(true);
			live_regulate_tv.setText(getString(R.string.ChaoQing));
		}
		if (mPopupWindowSetting != null && mPopupWindowSetting.isShowing())
			mPopupWindowSetting.dismiss();
		if (mPopupWindowNVR_SD_FileSetting != null && mPopupWindowNVR_SD_FileSetting.isShowing())
			mPopupWindowNVR_SD_FileSetting.dismiss();
		if (!StringUtils.isEmpty(mNVRName)) {
			title.setText(mNVRName);
		}

	}
    private void setNewViewPortraitLayout(){
        nvr_child_vp = (SteViewPage) findViewById(R.id.nvr_child_vp);
        nvr_page_rg = (RadioGroup) findViewById(R.id.nvr_page_rg);
        tempFrameLayout = (FrameLayout) getWindow().getDecorView().getRootView();
    }
	/**
	 * 初始化nvr列表
	 */
	private void initNvrList(boolean isRefresh) {
		if (mMainDevice == null) {
			return;
		}
		if (mMainDevice.getNvrList().size() == 0) {
			return;
		}
		int nvrWindowSum = 0;
        if (mMainDevice.getNvrList().size() % showNvrSum == 0) {
            nvrWindowSum = mMainDevice.getNvrList().size() / showNvrSum;
        } else {
            nvrWindowSum = mMainDevice.getNvrList().size() / showNvrSum + 1;
        }
		RelativeLayout.LayoutParams query_panel_ll_rl = (RelativeLayout.LayoutParams) live_setting_panel_ll.getLayoutParams();
		query_panel_ll_rl.topMargin = 16;
		query_panel_ll_rl.leftMargin = 9;
		query_panel_ll_rl.rightMargin = 9;
		live_setting_panel_ll.setLayoutParams(query_panel_ll_rl);
		final int pageCount = nvrWindowSum;
		live_setting_panel_ll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				live_setting_panel_ll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				if (nvrListTotalHeight == 0) {
					initPageList(live_setting_panel_ll.getHeight(), pageCount, false);
				}else{
					initPageList(nvrListTotalHeight, pageCount, false);
				}
			}
		});
		if (isRefresh) {
            LogHelper.d("  live_setting_panel_ll.getHeight():" + live_setting_panel_ll.getHeight() );
			initPageList(live_setting_panel_ll.getHeight() , nvrWindowSum, true);
		}
	}

	private void initPageList(int panelHeight, int nvrWindowSum, boolean isReset) {
		int pageListHeight = panelHeight;
		if (nvrListTotalHeight == 0) {
			nvrListTotalHeight = panelHeight;
		}else{
			pageListHeight = nvrListTotalHeight;
		}
		if (isReset) {
			nvr_page_rg.setTag(null);
			nvr_child_vp.setTag(null);
		}
		if (nvr_page_rg.getTag() == null) {
			List<View> list = new ArrayList<View>();
			nvr_page_rg.removeAllViews();

			if (showNvrSum==4){
                nvr_child_vp.setRowNum(2);
            }else if(showNvrSum==9){
                nvr_child_vp.setRowNum(3);
            }
			for (int i = 0; i <nvrWindowSum; i++) {
				// 配置nvr窗口
				GridView listView = (GridView) LayoutInflater.from(this).inflate(R.layout.item_nvr_child_gridview, null);
				listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				if (showNvrSum==4){
					listView.setNumColumns(2);
				}else if(showNvrSum==9){
					listView.setNumColumns(3);
				}
                listView.setAdapter(new NvrGridViewAdapter(i, LiveViewYLianNvrActivity.this, nvrWindowSum, (pageListHeight - nvr_page_rg.getLayoutParams().height) / nvr_child_vp.getRowNum()));
                listView.setBackgroundColor(getResources().getColor(R.color.gray_light));
                list.add(listView);
				RadioButton imgFile = new RadioButton(this);
				imgFile.setButtonDrawable(R.drawable.home_rb_selector);
				imgFile.setClickable(false);
				imgFile.setGravity(Gravity.CENTER);
				RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, 8, 0);
				lp.weight = 1;
				nvr_page_rg.addView(imgFile, lp);
			}
			nvr_page_rg.setTag(list);
		}
		mViewPageAdapter = (ViewListPagerAdapter) nvr_child_vp.getTag();
		if (mViewPageAdapter == null) {
			mViewPageAdapter = new ViewListPagerAdapter((List<View>) nvr_page_rg.getTag());
			nvr_child_vp.setTag(mViewPageAdapter);
		}
		nvr_child_vp.setAdapter(mViewPageAdapter);
		((RadioButton) nvr_page_rg.getChildAt(mMainDevice.currentPage)).setChecked(true);
		nvr_child_vp.setCurrentItem(mMainDevice.currentPage);
		nvr_child_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				((RadioButton) nvr_page_rg.getChildAt(index)).setChecked(true);
				mMainDevice.currentPage=index;
				if (mViewPageAdapter != null) {
					mViewPageAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/****
	 * 显示修改ipc密码
	 * @param device
	 */
	private void showChangeIPCPwdDialog(final DeviceInfo device) {
		final AlertDialog alert;
		alert = new AlertDialog.Builder(this, R.style.Theme_Transparent).create();
		LayoutInflater factory = alert.getLayoutInflater();

		View view = factory.inflate(R.layout.item_camera_pwd_change_home, null);
		alert.setView(view);
		camera_connect_pwd_et = (EditTextDrawable) view.findViewById(R.id.camera_connect_pwd_et);
		TextView name_change_cancel = (TextView) view.findViewById(R.id.name_change_cancel);
		TextView name_change_ok = (TextView) view.findViewById(R.id.name_change_ok);
		TextView pwdTv = (TextView) view.findViewById(R.id.pwd_tv);
		pwdTv.setText(getString(R.string.ShuRu)+getString(R.string.TongDao)+device.getiChannel()+getString(R.string.LianJieMiMa));
		name_change_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mNewPwd = camera_connect_pwd_et.getText().toString();
				if (mNewPwd.length() == 0) {
					getHelper().showMessage(R.string.QingWanShanXinXi);
				} else {
					if (device != null) {
						changeDevicePwd(device, mNewPwd);
						alert.dismiss();
					}
				}
			}
		});
		name_change_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		final PasswordUnSeeUtil pwdSeeUtil = new PasswordUnSeeUtil(this, camera_connect_pwd_et);
		pwdSeeUtil.pwdUnSee(R.drawable.guide_connect_step03_icon_seen, R.drawable.guide_connect_step03_icon_unseen);
		alert.show();
	}

	private EditTextDrawable camera_connect_pwd_et;

	private void changeDevicePwd(DeviceInfo device, String newPwd) {
		CPPPPChannelManagement.getInstance().editDevicePwdFromNvr(device.UID, device.getiChannel(), device.viewAccount, newPwd);
	}
	private void setShowBasicPanel() {
		if (basic_information_ll == null || preset_information_ll == null) {
			return;
		}
		if (isShowBasicPanel) {
			isShowBasicPanel = false;
			basic_information_ll.setVisibility(View.VISIBLE);
			preset_information_ll.setVisibility(View.GONE);
		} else {
			presetList.clear();
			mPresetAdapter.notifyDataSetChanged();
			if (getting_preset_tip != null)
				getting_preset_tip.setVisibility(View.VISIBLE);
			if (liv_preset_lv != null)
				liv_preset_lv.setVisibility(View.GONE);
			isThisGetList = true;
			CPPPPChannelManagement.getInstance().getPresetList(mDevUID,mNvrChannel);
			isShowBasicPanel = true;
			preset_information_ll.setVisibility(View.VISIBLE);
			basic_information_ll.setVisibility(View.GONE);
		}
	}


	private void setPresetNew() {
		// 清除原列表，重新获取预置位列表
		presetList.clear();
		mPresetAdapter.notifyDataSetChanged();
		if (getting_preset_tip != null)
			getting_preset_tip.setVisibility(View.VISIBLE);
		if (liv_preset_lv != null)
			liv_preset_lv.setVisibility(View.GONE);

		isThisGetList = true;
		// 发送预置位获取消息
		CPPPPChannelManagement.getInstance().getPresetList(mDevUID,mNvrChannel);
		isShowBasicPanel = true;
		if (presetPop == null) {
			initPresetPopupWindow();
		}
		presetPop.showAtLocation(findViewById(R.id.mview_rl), Gravity.BOTTOM, 0, 0);
	}

}
