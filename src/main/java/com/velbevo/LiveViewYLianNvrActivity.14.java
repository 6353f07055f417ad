package com.velbevo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.getCountBack;
import com.sylato.BridgeService;
import com.sylato.MyCamera;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.ImageInfo;
import com.sylato.bean.PresetInfo;
import com.sylato.manager.ShouldClearBuffer;
import com.sylato.util.AudioEncoder;
import com.sylato.util.DateUtils;
import com.sylato.util.LogHelper;
import com.sylato.widget.MyProgressBar;
import com.view.timeline.MyHorizontalScrollView;
import com.wise.brasalix.R;
import com.shix.echo.AudioFrameBuffer;
import com.shix.echo.audio.AudioEchoListener;
import com.n.playback.RollBackCallback;
import com.n.playback.TimeLineCallback;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import kankan.wheel.widget.timewheeltools.TimeWheelPicker;

@SuppressLint("NewApi")
public class LiveViewYLianNvrActivity extends BaseActivity implements
		GestureDetector.OnGestureListener, View.OnClickListener, ViewSwitcher.ViewFactory,
		RollBackCallback, TimeLineCallback, AudioEchoListener,
		IRegisterIOTCListener, getCountBack, BridgeService.CallBack_GSetSystemParmCallbackResult,
		BridgeService.PlayInterface, ShouldClearBuffer, AudioEncoder.AudioRecordResult {
	
	private int nowScreenWidth;//屏幕宽度
	

	// NVR弹窗
	private PopupWindow mPopupWindowNVR_SD_FileSetting;
	private View mPopViewNVR_SD_FileSetting;
	private TextView pop_nvr_tv, sd_card_txt;
	private ImageView sd_file_img,hdd_file_img;
	private FrameLayout pop_nvr_fl;
	private FrameLayout pop_sd_fl;
	private int mPopViewSettingWidth;//整个弹窗的宽度
	// 获取预置点提示
	private TextView getting_preset_tip;
	private LinearLayout live_preset_panel_ll;
	private ListView liv_preset_lv;

	PresetAdapter mPresetAdapter;
	private RelativeLayout live_preset_vertical_rl;
	int[] width;

	RelativeLayout monitor_rl;
	MyHorizontalScrollView myHorizontalScrollView;
	private boolean isHorizontal = false;
	float defaultRadio;

	//Nvr弹窗初始化
	public void initNVR_SD_FileSettingPopupWindow() {
		mPopViewNVR_SD_FileSetting = LayoutInflater.from(this).inflate(
				R.layout.live_nvr_sd_select_pop_ylian, null);		
		pop_nvr_tv = (TextView) mPopViewNVR_SD_FileSetting.findViewById(R.id.pop_nvr_tv);		
		sd_card_txt = (TextView) mPopViewNVR_SD_FileSetting.findViewById(R.id.sd_card_txt);
		hdd_file_img = (ImageView) mPopViewNVR_SD_FileSetting.findViewById(R.id.hdd_file_img);
		sd_file_img = (ImageView) mPopViewNVR_SD_FileSetting.findViewById(R.id.sd_file_img);
		pop_nvr_fl = (FrameLayout) mPopViewNVR_SD_FileSetting.findViewById(R.id.pop_nvr_fl);
		pop_nvr_fl.setOnClickListener(this);
		pop_sd_fl = (FrameLayout) mPopViewNVR_SD_FileSetting.findViewById(R.id.pop_sd_fl);
		pop_sd_fl.setOnClickListener(this);	
		mPopupWindowNVR_SD_FileSetting = new PopupWindow(
				mPopViewNVR_SD_FileSetting,  LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		mPopupWindowNVR_SD_FileSetting.setAnimationStyle(R.style.AnimationPreview);
		mPopupWindowNVR_SD_FileSetting.setFocusable(true);
		mPopupWindowNVR_SD_FileSetting.setOutsideTouchable(true);
		mPopupWindowNVR_SD_FileSetting.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindowNVR_SD_FileSetting.setOnDismissListener(new PopupWindow.OnDismissListener() {           
            @Override
            public void onDismiss() {
            	mPopupWindowNVR_SD_FileSetting.dismiss();
            }
        });	
	}
	
	public void initNVR_SD_FileSettingPopupWindowUp() {
		mPopViewNVR_SD_FileSetting = LayoutInflater.from(this).inflate(
				R.layout.live_nvr_sd_select_pop_ylian_up, null);		
		pop_nvr_tv = (TextView) mPopViewNVR_SD_FileSetting.findViewById(R.id.pop_nvr_tv);		
		sd_card_txt = (TextView) mPopViewNVR_SD_FileSetting.findViewById(R.id.sd_card_txt);
		pop_nvr_fl = (FrameLayout) mPopViewNVR_SD_FileSetting.findViewById(R.id.pop_nvr_fl);
		pop_nvr_fl.setOnClickListener(this);
		pop_sd_fl = (FrameLayout) mPopViewNVR_SD_FileSetting.findViewById(R.id.pop_sd_fl);
		pop_sd_fl.setOnClickListener(this);	
		mPopViewSettingWidth = nowScreenWidth/4;
		if(mDevice != null){
			
			if(mDevice.getFgSupportPreset() == 1){
				mPopViewSettingWidth = nowScreenWidth/5;
			}
		}
		int height = LinearLayout.LayoutParams.WRAP_CONTENT;
		if(screenHeight>1280){
			height = 252;
		}else{
			height = 168;
		}
		mPopupWindowNVR_SD_FileSetting = new PopupWindow(mPopViewNVR_SD_FileSetting,
				mPopViewSettingWidth, height, true);
		mPopupWindowNVR_SD_FileSetting.setFocusable(true);
		mPopupWindowNVR_SD_FileSetting.setOutsideTouchable(true);
		mPopupWindowNVR_SD_FileSetting.setBackgroundDrawable(new ColorDrawable(
				0));
        mPopupWindowNVR_SD_FileSetting.setOnDismissListener(new PopupWindow.OnDismissListener() {           
            @Override
            public void onDismiss() {
            	mPopupWindowNVR_SD_FileSetting.dismiss();
            }
        });	
	}
	
	protected void setPopupWindowDialog() {
		determine = (Button) popupView.findViewById(R.id.textview_dialog_album);
		cacel = (Button) popupView.findViewById(R.id.textview_dialog_cancel);
		mPopupWindowDialog = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupWindowDialog.setFocusable(true);
		mPopupWindowDialog.update();
		// semi-transparent black background
		mPopupWindowDialog.setBackgroundDrawable(new ColorDrawable(0x66000000));
		mPopupWindowDialog.setOutsideTouchable(true);
	}

	protected void bottomBtn() {
		determine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isSrollToCurrentTime = true;
				isChangeingDate = true;
					CPPPPChannelManagement.getInstance()
					.StopAllPPPPLivestream(mDevUID, mNvrChannel);
			StopAllSpeak();
				String timeString = wheelMain.getDateText();
				long time = DateUtils.getLongTime("yyyy-MM-dd HH:mm", timeString);
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(time);
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH) + 1;
				day = calendar.get(Calendar.DAY_OF_MONTH);
				if (myHorizontalScrollView.getCurrentYear() < 10) {
					myHorizontalScrollView.initCurrentDate();
				}
				myHorizontalScrollView.setCurrentDay(day);
				myHorizontalScrollView.setCurrentMonth(month);

				myHorizontalScrollView.setCurrentYear(year);
				if (mPopupWindowDialog!=null&&mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.dismiss();
				}
				CPPPPChannelManagement.getInstance()
				.StopAllPPPPLivestream(mDevUID, mNvrChannel);
				getTimeLineBitmap();
				StartisIFrame = false;				
				
			}

		});

		cacel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopupWindowDialog!=null&&mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.dismiss();
				}
			}
		});

	}

	private void setLive(boolean isLive) {// 设置直播是否结束
		this.isLiving = isLive;
	}

	public void autoSetAudioVolumn() {
		AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(
				AudioManager.STREAM_MUSIC,
				audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 1,
				0);

	}

	private boolean isLiving = false;
	// Resizes the monitor view when the video aspect ratio changes
	private void resetMonitorViewHeight(final float oldRadio , float newRadio){
		if(newRadio != 0 && oldRadio != 0 && oldRadio != newRadio){
			float radio  = newRadio / oldRadio;
			if(Math.abs(defaultRadio - radio) > 0.01d){
				int width=this.getWindowManager().getDefaultDisplay().getWidth();
				int height=this.getWindowManager().getDefaultDisplay().getHeight();
				double radio2 = width * defaultRadio;
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int)(width*radio));
				if(monitor_rl != null && !isHorizontal) {
				monitor_rl.setLayoutParams(params);
				}
				defaultRadio = radio;
				mHandler.postDelayed(new Runnable() {			
					@Override
					public void run() {					
						initNvrList(true);
					}
				}, 1000);
			}
		}
	}

	private void defaultPlayViewHeight(){
		monitor_rl = (RelativeLayout) findViewById(R.id.monitor_rl);
		int width=this.getWindowManager().getDefaultDisplay().getWidth();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int)(width*defaultRadio));
		if(monitor_rl != null && !isHorizontal) {
			monitor_rl.setLayoutParams(params);
		}
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				initNvrList(true);
			}
		}, 2000);
	}
	
	private class ImageInfoComparator implements Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			return compareByModifiedTime((ImageInfo)lhs, (ImageInfo)rhs);
		}
		
		public int compareByModifiedTime(ImageInfo f1, ImageInfo f2) {
			if(null != f2) {
				return null == f1 ? 1 : (f2.lastModifed - f1.lastModifed >= 0 ? (f2.lastModifed - f1.lastModifed > 0 ? 1 : 0) : -1);
			}
			
			return -1;
		}
	}

	private class DeviceListAdapter extends BaseAdapter {
		private List<String> items = new ArrayList<String>();
		private Context context;

		public DeviceListAdapter(Context context, List<String> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return items.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder holder;
			if (arg1 == null) {
				holder = new ViewHolder();
				arg1 = LayoutInflater.from(context).inflate(R.layout.list_item,
						null);

				holder.titleText = (TextView) arg1.findViewById(R.id.tvTitle);
				holder.subTitleText = (TextView) arg1
						.findViewById(R.id.tvSubTitle);
				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
			}
			holder.titleText.setText(getItem(arg0) + "");
			return arg1;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		class ViewHolder {
			TextView titleText;
			TextView subTitleText;
		}
	}

	private class DeviceSettingClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.viedo_playback_ll:
				saveVideoNew();
				break;
			case R.id.photo_album_ll:
				panelSwitch(101);
				break;
			case R.id.live_preset_vertical_rl:
				
				if (live_preset_panel_ll.getVisibility() != View.VISIBLE) {
					panelSwitch(104);
					presetList.clear();
					mPresetAdapter.notifyDataSetChanged();
					if (getting_preset_tip != null) {
						getting_preset_tip.setVisibility(View.VISIBLE);
					}
					if (liv_preset_lv != null) {
						liv_preset_lv.setVisibility(View.GONE);
					}
					isThisGetList = true;
					CPPPPChannelManagement.getInstance().getPresetList(mDevUID,
							mNvrChannel);
				}
				break;
			case R.id.device_list_ll:
				
				CPPPPChannelManagement.getInstance().StopAllPPPPLivestream(
						mDevUID, mNvrChannel);
				CPPPPChannelManagement.getInstance().setPlayInterface(
						LiveViewYLianNvrActivity.this);
				mDevice.isHaveIframe = false;
				CPPPPChannelManagement.getInstance()
						.StartPPPPLivestreamFromNvr(mDevUID, streamType,
								mNvrChannel);
				mProgressBar.show();
				panelSwitch(103);
				CPPPPChannelManagement.getInstance().setgetCountBack(null);
				if (null != AudioBuffer) {
					AudioBuffer.clear();
				}
				
				if(myHorizontalScrollView != null)
				{
					myHorizontalScrollView.resetTimeline();
				}								
				break;
			default:
				break;
			}

		}

	}
	
	private class ViewListPagerAdapter extends PagerAdapter {
		List<View> views;
		private int pendingRefreshCount = 0;

		public ViewListPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		// After a data change, report every page as gone so they are re-created
		@Override
		public int getItemPosition(Object object) {
			if (pendingRefreshCount > 0) {
				pendingRefreshCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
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
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}
	}

	private PopupWindow mPopupWindowDialog;

	private TimeWheelPicker wheelMain;
	private Button cacel, determine;

	int year, month, day;

	
	private Handler mHandler;
	private String mDevUID;
	private DeviceInfo mDevice;
	private int mNvrChannel;
	boolean oldListening = false;
	private AudioFrameBuffer AudioBuffer = null;
	private boolean IsmVoiceComeFromDev;
	
	private int streamType = 2;
	View popupView;
	private boolean isThisGetList = false;
	private boolean isSrollToCurrentTime;
	private boolean isChangeingDate;



	private MyProgressBar mProgressBar;
	
	private List<PresetInfo> presetList;
	
	
	int screenHeight;
	
	public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		private Context mContext;

		MyGestureListener(Context context) {
			mContext = context;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			LogHelper.v("setOnTouchListener", "DOWN "+e.getAction());
			return false;
		}

	
		@Override
		public void onShowPress(MotionEvent e) {
			LogHelper.v("setOnTouchListener", "SHOW "+e.getAction());
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			LogHelper.v("setOnTouchListener", "SINGLE UP "+e.getAction());
			if(!IsmVoiceComeFromDev){
				StartTalk();
			}else{
				StopTalk();
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			LogHelper.v("setOnTouchListener", "SCROLL "+e2.getAction());
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			LogHelper.v("setOnTouchListener", "LONG "+e.getAction());
			MyCamera mCamera = CPPPPChannelManagement.getInstance().getexistCamera(mDevUID);
			if(mCamera!=null && !mCamera.isStartLiveStream() && StartisIFrame )
			{
				showToast(getString(R.string.ZhengZaiShiJianZhouHuiFQXXZHDZB));
			}
			else
			{
			isLongPress = true;
			oldListening = IsmVoiceComeFromDev;
			if(IsmVoiceComeFromDev){
				StartTalk();
				}else{
					if (IsmVoiceComeFromDev == false) {
						if(mDevice.getFgSupportAudioDuplex()!=0)showToast(R.string.SheBeiZhiChiShuangGongDJ);
						StartTalk();
					}
			}
			}
			
		}

	}

	boolean isLongPress = false;
	boolean StartisIFrame = false;


}
