package com.velbevo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import com.crash.CrashHandler;
import com.n.playback.RollBackCallback;
import com.n.playback.TimeLineCallback;
import com.shix.echo.AudioFrameBuffer;
import com.shix.echo.AudioPlayer2;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.getCountBack;
import com.sylato.BridgeService;
import com.sylato.UbiaApplication;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.ImageInfo;
import com.sylato.manager.PlayBackResult_Manager;
import com.sylato.manager.ShouldClearBuffer;
import com.sylato.manager.callbackif.PlaybackResultInterface;
import com.sylato.util.AudioEncoder;
import com.sylato.util.LogHelper;
import com.sylato.util.ToastUtils;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@SuppressLint("NewApi") public class LiveViewYLianNvrActivity extends BaseActivity

		implements
			GestureDetector.OnGestureListener,
			View.OnClickListener,
			ViewSwitcher.ViewFactory,
			RollBackCallback,
			TimeLineCallback,
			AudioPlayer2.AudioEchoListener,
			IRegisterIOTCListener,
			getCountBack,
			BridgeService.CallBack_GSetSystemParmCallbackResult,
			BridgeService.PlayInterface,
			ShouldClearBuffer,
			AudioEncoder.AudioRecordResult{

	private boolean isNewCalendarEvent;
	private boolean isOneShow;
	private boolean IsmVoiceComeFromDev;
	private boolean IsmVoiceGotoDev;
	private String mDevUUID;
	private String mDevUID;
	private int mNvrChannel;
	private int streamType=2;
	private int mOnlineNm;
	private SeekBar micSeekBar;
	private SeekBar spSeekBar;
	private TextView mTime;
	private DeviceListAdapter mAdapter;
	private GestureDetector mGestureDetector;
	private String mName;
	private boolean isHorizontal=false;
	private AudioPlayer2 audioPlayer = null;

	public int micvalue = 0;
	public int spvalue = 0;
	boolean isOpenSteerWheel = true;
	float defaultRadio;
	int screenHeight;
	private AudioFrameBuffer AudioBuffer = null;
	private AudioEncoder audioEncoder = null;
	boolean LastIsListen;
	private boolean FramThreadStart;
	private boolean isThisGetList = false;
	private boolean isSupportPreset = false;
	private boolean isSupportClick = true;
	private boolean isClickReplace = false;
	boolean IsPlayReceiver;
	private boolean isruning=true;
	private Handler handler;

	private String mConnStatus;
	CrashHandler.SaveListener mSave;
	private PopupWindow popupWindow_in;
	private View popv_infrared;
	private ImageView full_screen_iv;
	private ImageView voice_state;
	private Button live_loudspeaker_iv;
	private ImageView live_sound_vertical_iv;
	private RelativeLayout live_preset_vertical_rl;
	private LinearLayout basic_information_ll;
	private LinearLayout preset_information_ll;
	private ListView liv_preset_lv;
	private LinearLayout no_preset_tips_ll;
	private TextView getting_preset_tip;
	private LinearLayout add_preset_ll;
	private LinearLayout volume_setting_ll;
	Resources res;
	String retext;
	private DeviceInfo mDevice;
	
	private ArrayList<String> infolist;
	PresetAdapter mPresetAdapter;
	private MyProgressBar mProgressBar;
	


	private DeviceSettingClickListener mDeviceSettingOnClick;

	/** Forces every page to be re-created after notifyDataSetChanged(). */
	private class ViewPagerAdapter extends PagerAdapter {
		private int pendingRefreshCount = 0;
		List<View> views;

		public ViewPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override public int getCount() {
			return views.size();
		}

		@Override public int getItemPosition(Object object) {
			if (pendingRefreshCount > 0) {
				pendingRefreshCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override public void notifyDataSetChanged() {
			pendingRefreshCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}
	}

	private void setPlanShow() {
		if (!isHorizontal) {
			basic_information_ll = (LinearLayout) findViewById(R.id.basic_information_ll);
			preset_information_ll = (LinearLayout) findViewById(R.id.preset_information_ll);
			liv_preset_lv = (ListView) findViewById(R.id.liv_preset_lv);
			liv_preset_lv.setAdapter(mPresetAdapter);
			no_preset_tips_ll = (LinearLayout) findViewById(R.id.no_preset_tips_ll);
			getting_preset_tip = (TextView) findViewById(R.id.getting_preset_tip);
			add_preset_ll = (LinearLayout) findViewById(R.id.add_preset_ll);
			add_preset_ll.setOnClickListener(this);
			if (isSupportPreset) {
				add_preset_ll.setVisibility(View.VISIBLE);
			}
			if (isSupportPreset) {
				if (live_preset_vertical_rl != null) {
					live_preset_vertical_rl.setVisibility(View.VISIBLE);
				}
			} else if (live_preset_vertical_rl != null) {
				live_preset_vertical_rl.setVisibility(View.GONE);
			}
			showPresetListInfo();
			volume_setting_ll = (LinearLayout) findViewById(R.id.volume_setting_ll);
			spSeekBar = (SeekBar) findViewById(R.id.seekBarspeak);
			spSeekBar.setMax(255);
			spSeekBar.setProgress(spvalue);
			micSeekBar = (SeekBar) findViewById(R.id.seekBarmic);
			micSeekBar.setMax(255);
			micSeekBar.setProgress(micvalue);
			spSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override public void onStopTrackingTouch(SeekBar seekBar) {
					CPPPPChannelManagement.getInstance().SetSpeakParam(mDevice.UID, seekBar.getProgress(), mNvrChannel);
					spvalue = seekBar.getProgress();
				}

				@Override public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				}
			});
			micSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override public void onStopTrackingTouch(SeekBar seekBar) {
					LogHelper.i("deviceinfo", "onStopTrackingTouch..............=" + seekBar.getProgress());
					CPPPPChannelManagement.getInstance().SetMICParam(mDevice.UID, mNvrChannel, seekBar.getProgress());
					micvalue = seekBar.getProgress();
				}

				@Override public void onStartTrackingTouch(SeekBar seekBar) {
					LogHelper.i("deviceinfo", "onStartTrackingTouch..............=" + seekBar.getProgress());
				}

				@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					LogHelper.i("deviceinfo", "onProgressChanged.........progress....seekBar.getProgress().=" + seekBar.getProgress() + "    ,progress=" + progress);
				}
			});
		}
	}

	@Override public View makeView() {
		TextView t = new TextView(this);
		return t;
	}

	@Override protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==99){
			setGLViewMonitor();
		}else if(requestCode==2 && resultCode==3){
			LogHelper.v("LiveViewActivity", "finish This Activity");
			finish();
		}else if(resultCode==123){
			Intent i=new Intent(this, LiveViewYLianNvrActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("dev_uuid", mDevUUID);
			bundle.putString("dev_uid", mDevUID);
			bundle.putByteArray("snapshot", null);
			bundle.putInt("camera_channel", streamType);
			i.putExtras(bundle);
			setResult(123 , i);
			finish();
		}else if(resultCode==1112){
			data.getExtras().getString("dev_uid");
			
			setResult(33333, data);
			finish();
		}else if(requestCode==2 && resultCode==100){
			setResult(33333, data);
			finish();
		}else if(resultCode==1193046){
			quit();
			finish();
		}
	}

	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeAppLanguage();
		
		isOpenSteerWheel=true;
		mOnlineNm=-1;
		defaultRadio =0.5625f;
		Configuration cfg = getResources().getConfiguration();
		
		if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mTime.invalidate();
			setupViewInLandscapeLayout();
			isHorizontal = true;
		
			if (null != full_screen_iv) {
				if (isHorizontal) {
					full_screen_iv.setBackgroundResource(R.drawable.selector_live_amplify_horizontal_img);
				} else if (!isHorizontal) {
					full_screen_iv.setBackgroundResource(R.drawable.selector_live_amplify_vertical_img);
				}
			}
		} else if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mTime.invalidate();
			setupViewInPortraitLayout();
			isHorizontal = false;
			
			
			if (null != full_screen_iv) {
				if (isHorizontal) {
					full_screen_iv.setBackgroundResource(R.drawable.selector_live_amplify_horizontal_img);
				} else if (!isHorizontal) {
					full_screen_iv.setBackgroundResource(R.drawable.selector_live_amplify_vertical_img);
				}
			}
		}
	}

	private class ImageInfoComparator implements Comparator{

		@Override public int compare(Object a, Object b) {
			return compareByModifiedTime((ImageInfo) a, (ImageInfo) b);
		}

		public int compareByModifiedTime(ImageInfo a, ImageInfo b) {
			if (b == null){
				return -1;
			} else if (a == null){
				return 1;
			}
			final long diff = b.lastModifed - a.lastModifed;

			if (diff < 0) {
				return -1;
			} else if (diff > 0) {
				return 1;
			}
			return 0;
		}
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		LogHelper.v("test",getClass().getSimpleName()+ "   onCreate Current start time = "+ System.currentTimeMillis());
		super.onCreate(savedInstanceState);
		IsPlayReceiver=false;
		mGestureDetector = new GestureDetector(this, new MyGestureListener(this));
		setContentView(R.layout.new_nvr_live_view_portrait);

		CrashHandler crashHandler = new CrashHandler(mSave);
		WeakReference<CrashHandler> weak = new WeakReference<>(crashHandler);
		Thread.setDefaultUncaughtExceptionHandler(weak.get());
		mName = this.getIntent().getExtras().getString("dev_nickName");
		AudioBuffer = new AudioFrameBuffer();
		audioEncoder = new AudioEncoder(this);
		mProgressBar = new MyProgressBar(this);
		mProgressBar.show();
		initExitPopupWindow_Infrared();
		res = this.getResources();
		retext = res.getString(R.string.ZaiXianRenShu);
		initSettingPopupWindow();
		initExitPopupWindow_Group_d();
		Display display = getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		try {
			String vesionName = UbiaApplication.getInstance().getVersionNameSub();
			if ("13".equals(vesionName)) {
				isNewCalendarEvent = true;
				initNVR_SD_FileSettingPopupWindowUp();
			}else {
				initNVR_SD_FileSettingPopupWindow();
			}
		} catch (Exception e) {
			e.printStackTrace();
			initNVR_SD_FileSettingPopupWindow();
		}
		infolist = new ArrayList<String>();
		mAdapter = new DeviceListAdapter(this, infolist);

		Bundle b = this.getIntent().getExtras();
		mDevUID = b.getString("dev_uid");
		mDevUUID = b.getString("dev_uuid");
		mNvrChannel = b.getInt("nvrChannel",0);
		mConnStatus = b.getString("conn_status");

		LogHelper.v("main", "Liveview onCreate this.mDevUID =" + mDevUID);
		FramThreadStart = true;
		isThisGetList = true;

		LogHelper.v("test",getClass().getSimpleName()+ "   onCreate Current end time = "+ System.currentTimeMillis());

		new Thread() {
			public void run() {
				while (isruning) {
					try {
						sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					isSupportClick = true;
					isClickReplace = false;
				}
			}
		}.start();
		mDeviceSettingOnClick = new DeviceSettingClickListener();

		PlayBackResult_Manager.getInstance().setmCallback(new PlaybackResultInterface() {
			
			@Override
			public void push_PlaybackResult(int type, final int status,final int result) {
				runOnUiThread(new Runnable() {
					public void run() {
						mProgressBar.dismiss();
						if(status==7)
							showToast(R.string.BoFangYiJieShu);
						if(result==-1)
							showToast(R.string.BoFangLuXiangShiBai);
					}
				});

			}
		});
	}

	public void initExitPopupWindow_Infrared() {
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		popv_infrared = mLayoutInflater.inflate(R.layout.popup_i,null);
		popupWindow_in = new PopupWindow(popv_infrared, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow_in.setAnimationStyle(R.style.AnimationPreview);
		popupWindow_in.setFocusable(true);
		popupWindow_in.setOutsideTouchable(true);
		popupWindow_in.setBackgroundDrawable(new ColorDrawable(0x00));
		popupWindow_in.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override public void onDismiss() {
				popupWindow_in.dismiss();
			}
		});

		popupWindow_in.setTouchInterceptor(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow_in.dismiss();
				}
				return false;
			}
		});
	}

	protected void StopAllSpeak() {
		try{
			if(IsmVoiceGotoDev)
				StopTalk();
			if(IsmVoiceComeFromDev)
				StopAudio();
	
			IsmVoiceGotoDev=false;
			IsmVoiceComeFromDev=false;

			IsmVoiceComeFromDev=false;
			live_loudspeaker_iv.setBackgroundResource(R.drawable.live_downbar_icon_loudspeaker);
			live_sound_vertical_iv.setBackgroundResource(R.drawable.selector_live_sound_mute_img);
			
			LogHelper.i("onTouch", "button_say.StopAllSpeak");

		}catch(Exception e){
			e.printStackTrace();
		}

	}

	protected void StartAudio() {
	LogHelper.i("onTouch", "button_say.StartAudio");

	AudioBuffer=AudioFrameBuffer.getInstance();
	audioPlayer = AudioPlayer2.getInstance(AudioBuffer, this,this);
		StartEcho();
		synchronized (this)
		{
			LastIsListen = true;
			AudioBuffer.clear();
			audioPlayer.start(mDevice.getAudioCodec());
			
			if (mDevice.getfgNoSupportAudioIn() == 0)
			{
				CPPPPChannelManagement.getInstance().PPPPStartAudio_Thread(mDevUID, mNvrChannel);
			}
			
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (mDevice.getfgNoSupportAudioIn() == 0)
					{
						CPPPPChannelManagement.getInstance().startAudioFromNvr(mDevUID,mNvrChannel,0);
						LogHelper.d("startAudioFromNvr  nvrChannel:"+mNvrChannel+"streamType:"+streamType);
					}
				}
			},300);
				
		}
		IsmVoiceComeFromDev=true;
		live_sound_vertical_iv.setBackgroundResource(R.drawable.selector_live_sound_img);
	}

	protected void StopAudio() {
		IsmVoiceComeFromDev=false;
		runOnUiThread (new Runnable() {
		public void run() {	
			live_sound_vertical_iv.setBackgroundResource(R.drawable.selector_live_sound_mute_img);	
		} }
		);
		synchronized (this)
		{
			if (audioPlayer != null)
			{
				audioPlayer.stop();	
				AudioBuffer.clear();
				if (mDevice.getfgNoSupportAudioIn() == 0)
				{
					CPPPPChannelManagement.getInstance().PPPPStopAudio_CMD_Live(mDevUID, mNvrChannel);
				}
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (mDevice.getfgNoSupportAudioIn() == 0)
						{
							CPPPPChannelManagement.getInstance().stopAudioFromNvr(mDevUID,mNvrChannel);
						}
					}
				},300);
			}
		}
	}

	protected void StartTalk() {
		LogHelper.i("onTouch", "button_say.StartTalk");
		if(audioEncoder!=null){
			
			audioEncoder.setAudioCodec(mDevice, mDevice.getAudioCodec());
			audioEncoder.initRecorder();
			AudioBuffer=AudioFrameBuffer.getInstance();
			audioPlayer = AudioPlayer2.getInstance(AudioBuffer,this,this);
			StartEcho();
			SystemClock.sleep(500);
			if(audioPlayer.getRecordState()==1){
				audioEncoder.StartEncoder();
				audioEncoder.clearAllBuffer();
				IsmVoiceGotoDev=true;

				if(voice_state !=null){
					voice_state.setVisibility(View.VISIBLE);
				}
				live_loudspeaker_iv.setBackgroundResource(R.drawable.live_downbar_icon_loudspeaker_press);

				CPPPPChannelManagement.getInstance().startTalkToNvr(mDevUID, mNvrChannel);
			}else{
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ToastUtils.showLong(LiveViewYLianNvrActivity.this, R.string.LuYinChuShiHuaShiBQCKQXSFBGB);
					}
				});
			}
		}
	}

	private void StopEcho() {
		synchronized(this)
		{
			if (audioPlayer != null)
			{
			
				audioPlayer.stop();
			}
			if (AudioBuffer != null)
			{
				AudioBuffer.clear();
			}
		}
	}

	private void StartEcho() {
		synchronized(this)
		{
			if (audioPlayer != null)
			{
				audioPlayer.start(mDevice.getAudioCodec());
			}
			if (null != AudioBuffer)
			{
				AudioBuffer.clear();
			}
		}
	}

	protected void StopTalk() {

		LogHelper.i("onTouch", "button_say.StopTalk");
		if(audioEncoder!=null){
			audioEncoder.StopRecord();
			StopEcho();
			CPPPPChannelManagement.getInstance().stopTalkToNvr(mDevUID, mNvrChannel);
		}
		IsmVoiceGotoDev=false;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(voice_state !=null){
					voice_state.setVisibility(View.GONE);
				}
				live_loudspeaker_iv.setBackgroundResource(R.drawable.live_downbar_icon_loudspeaker);

			}
		});
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if(isHorizontal==true){
					System.gc();
					isHorizontal = false;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					break;
				}
				quit();
				StopEcho();
			default:
				r = super.onKeyDown(keyCode, event);
				break;
		}
		return r;
	}
	@Override protected void onDestroy() {
		CPPPPChannelManagement.getInstance().setPlayInterface(null);
		CPPPPChannelManagement.getInstance().unsetPlayInterface(this);
		CPPPPChannelManagement.getInstance().setgetCountBack(null);
		saveVideoByException();
		if(mNvrChannel!=0){
			CPPPPChannelManagement.getInstance().exitSessionChannel(mDevUID, mNvrChannel);
		}
		isruning=false;
		isOneShow=true;
		FramThreadStart = false;
		quit();
		CPPPPChannelManagement.getInstance().StopAllPPPPLivestream(mDevUID, mNvrChannel);
		StopEcho();
		mDevUID=null;
		handler.removeCallbacks(null);
		super.onDestroy();
	}

	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		System.out.println("执行  onSaveInstanceState");
	}

}
