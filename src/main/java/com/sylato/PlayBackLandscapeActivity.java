/*
 * Plays back a recorded camera event in landscape. play() registers this activity with
 * CPPPPChannelManagement, after which video frames arrive through callBackH264Data and audio
 * through callBackAudioData. Each video frame is posted as message 99 to handler, which draws it
 * on the Monitor and moves the clock text and the seek bar. Device control results arrive as
 * message 797 and update the shared mMediaState and the pause button. Audio chunks go into
 * AudioBuffer, which AudioPlayer reads. quit() detaches the monitor, stops audio and unregisters
 * this activity before finish().
 */
package com.sylato;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.getCountBack;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.AudioPlayer;
import com.sylato.util.CustomBuffer;
import com.sylato.util.CustomBufferData;
import com.sylato.util.CustomBufferHead;
import com.sylato.util.LogHelper;
import com.sylato.util.ToastUtils;
import com.wise.brasalix.R;

@SuppressLint({ "NewApi" })
public class PlayBackLandscapeActivity extends BaseActivity 
implements View.OnClickListener, IRegisterIOTCListener ,getCountBack,BridgeService.PlayInterface{

	// Written as the start code into the head of every audio chunk queued by callBackAudioData.
	private static final int AUDIO_BUFFER_START_CODE = 0x00FF00FF;
	private TextView nowTime,title,totalTime;
	private ImageView back,pause;
	private ImageButton iv_full_screen;
	private SeekBar mSeekBar;
	// These static fields are read by play() and the callbacks. Being static, they keep their
	// values across instances of this activity.
	public static int mNvrChannel;
	public static int nvrConversionChannel;
	public static com.sylato.bean.EventInfo mEventInfo;
	public static DeviceInfo deviceInfo;
	private boolean bInitH264;
	private int event_timelength;
	private long mEvtTime2;
	public static String mUid = "";
	private RelativeLayout live_title;
	private long timeseclast;
	int currentseek = 0;
	private int reseek = 0;
	
	private long timenow,timelast = System.currentTimeMillis();	
	// Static and starting at 0, which matches none of the MediaState values, so refreshPauseBtn
	// first shows the play icon. Its value also carries over into a later instance of this
	// activity.
	public static int mMediaState = 0;
	private LinearLayout bottom_menu_ll;
	private Monitor monitor;
	private boolean isHorizontal = false;
	private int mCameraChannel = -1;
	// Plain int constants rather than an enum, compared with == against mMediaState.
	private static class MediaState {
		static int Playing = 1;
		static int Pause = 2;
		static int Stop = 3;
	}
	
	protected boolean isPlayEnd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.play_back_landscape);
		// initView must run first because play() writes into the views it looks up.
		initView();
		play();
		
		// The buffer is created before the player because AudioPlayer is built around it. ClearAll
		// empties it before playback starts.
		AudioBuffer = new CustomBuffer();
		audioPlayer = new AudioPlayer(AudioBuffer);
		AudioBuffer.ClearAll();
		
		audioPlayer.AudioPlayStart();
		audioPlayer.FileService(this);  
		audioPlayer.Stop=false;
		
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.ShiJianHuiFang));
		
		findViewById(R.id.left_ll).setOnClickListener(this);
		
		live_title = (RelativeLayout) findViewById(R.id.live_title);
		// mutate() lets the alpha of 58 out of 255 change only this view's background, not other
		// users of the same drawable.
		live_title.getBackground().mutate().setAlpha(58);
		nowTime = (TextView) findViewById(R.id.nowTime);
		totalTime = (TextView) findViewById(R.id.totalTime);
		mSeekBar = (SeekBar) findViewById(R.id.seek_bar);
		monitor = (Monitor) findViewById(R.id.monitorLayout);
		// event_timelength is still 0 here. setUpBottomView sets the maximum again once play() has
		// computed the length.
		mSeekBar.setMax(event_timelength);
		pause = (ImageView) findViewById(R.id.pause);
		
		iv_full_screen=(ImageButton) findViewById(R.id.iv_full_screen);
		iv_full_screen.setOnClickListener(this);
	}
	
	private void play() {
		// Without event info the method returns early, so the monitor stays unattached and the
		// seek bar keeps a maximum of 0.
		if(mEventInfo==null)
			return;
		mEvtTime2 = mEventInfo.eventStartTime;
		// Passes Mp4Time through Packet's short-to-bytes and bytes-to-short conversions, so the
		// length is what fits in a short. The result is used as seconds by secToTime and as the
		// seek bar's maximum.
		event_timelength = Packet.byteArrayToShort_Little(Packet.shortToByteArray_Little(mEventInfo.Mp4Time), 0);
		monitor.setMaxZoom(3.0f);
		totalTime.setText(secToTime(event_timelength + 1));
		setUpBottomView();
		isHorizontal = true;
		monitor.setIsHorizontal(isHorizontal);
		monitor.setHandle(handler);
		monitor.setMaxZoom(3.0f);
		monitor.mEnableDither = true;
		monitor.attachCamera(deviceInfo.getSnapshot());
		CPPPPChannelManagement.getInstance().setPlayInterface(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_full_screen:
		// Both the full-screen button and the back area leave this screen.
		case R.id.left_ll:
			quit();
			finish();
			break;
		default:
			break;
		}
	}
	
	private void quit() 
	{
		LogHelper.v("deviceinfo"," PlaybackActivity.this.quit(1)");

		if (monitor != null)
			monitor.deattachCamera();
		audioPlayer.AudioPlayStop();
		CPPPPChannelManagement.getInstance().setPlayInterface(null);
	}
	
	// Runs video drawing and control-result handling on the handler's thread; the callbacks only
	// package data into Bundles and post it here. Any exception is caught and printed, so a bad
	// frame does not stop later messages.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				Bundle bundle = msg.getData();
				bundle.getByteArray("data");
				switch (msg.what) {
				case 99:
					int timesec = bundle.getInt("timesec");

					monitor.decoderVideoDataOpenGL(mUid, bundle.getByteArray("data"), bundle.getInt("type"), bundle.getInt("size"), 0, timesec, 0, null);
					bitmap = monitor.getLastPlayingView();
					if(bitmap!=null){
						monitor.receiveFrameData(bitmap);
						try {
							Thread.sleep(5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// The text and seek bar change only when the second changes, not on every
					// frame. Shown time is timesec+1, so timesec 59 displays 00:01:00.
					if(nowTime!=null &&timeseclast!=timesec){
						String texttime = secToTime(timesec+1);
						LogHelper.d("ddd", "  timesec =" + timesec+"ss = texttime ="+texttime);
						timeseclast=timesec;
						nowTime.setText(""+texttime);
						mSeekBar.setProgress(timesec);
						currentseek = timesec;
					}
					break;
					
				// The switch reads the msgType that callBack_PlayBackControlResult stored under
				// the "paramType" key. The "result" key holds that callback's paramType argument.
				case 797:
					// playback control result reported by the device
					int paramType = bundle.getInt("paramType");
					int result = bundle.getInt("result");
					switch (paramType) {
					case 1:
						LogHelper.v("deviceinfo","AVIOCTRL_RECORD_PLAY_STOP");
						mMediaState = MediaState.Playing;
						refreshPauseBtn();
						break;
					case 5:
					case 6:
						mMediaState = MediaState.Playing;
						refreshPauseBtn();
						break;
					case 7:
						LogHelper.v("deviceinfo","AVIOCTRL_RECORD_PLAY_END");
						isPlayEnd=true;
						break;
					case 16:
						System.out.println("AVIOCTRL_RECORD_PLAY_START mPlaybackChannel ="+result);
						if(mMediaState != MediaState.Playing)
						{
							// Cancels any pending runnableRef, so no "cannot get recording" toast
							// follows once playback has started.
							removeCallbacks(runnableRef);
							mMediaState = MediaState.Playing;
							refreshPauseBtn();
						}
						break;
					default:
						break;
					}
					break;
				}

				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	private boolean replayseek = false;
	private Runnable runnableRef = new Runnable() {
		public void run() {
			// Only a state still not Playing is turned into Stop with a toast, but the button icon
			// is refreshed in either case.
			if (mMediaState != MediaState.Playing) {
				mMediaState = MediaState.Stop;
				ToastUtils.showShort(PlayBackLandscapeActivity.this, R.string.WuFaHuoQuYuanChengLX);
			}
			refreshPauseBtn();
		}
	};
	
	private Runnable runnablestates = new Runnable() {
		// Posted through runOnUiThread by callBackMessageNotify. It shows a toast, then leaves the
		// screen the same way the back button does.
		public void run() {
			Toast.makeText(PlayBackLandscapeActivity.this,
					PlayBackLandscapeActivity.this.getText(R.string.DangQianSheBeiBuZaiX),
					Toast.LENGTH_SHORT).show();
			quit();
			finish();
		}
	};

	private void refreshPauseBtn() {

		if (mMediaState == MediaState.Playing) {
			this.pause.setBackgroundResource(R.drawable.timeline_video_btn_pause);
		} else {
			this.pause.setBackgroundResource(R.drawable.timeline_video_btn_play);
		}
	}

	private void setUpBottomView() {
		mSeekBar.setMax(event_timelength);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The seek target is the event start plus the bar position, e.g. 1000 + 30 = 1030.
				// Setting decodeLost drops frames until a key frame arrives, and clearing
				// AudioBuffer keeps audio from before the seek from playing.
				int playprostop = seekBar.getProgress();
				CPPPPChannelManagement.getInstance().SeekPlayBack(mUid, mEvtTime2 + playprostop,
						playprostop, mNvrChannel);
				decodeLost=true;
				AudioBuffer.ClearAll();

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}

		});
		pause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button toggles only between Playing and Pause. In Stop or the initial 0
				// state a click changes nothing except refreshing the icon.
				if (mMediaState == MediaState.Playing) {
					mMediaState = MediaState.Pause;
					audioPlayer.Stop=true;
					CPPPPChannelManagement.getInstance().setStopPlaybacking(mUid, true);
				} else if (mMediaState == MediaState.Pause) {
					mMediaState = MediaState.Playing;
					audioPlayer.Stop=false;
					CPPPPChannelManagement.getInstance().setStopPlaybacking(mUid, false);
				}
				refreshPauseBtn();
			}
		});
		refreshPauseBtn();
	}

	
	
	
	private void setPausePlay() {
		// Both pause and resume send the event start time, not the current position, together with
		// mNvrChannel.
		CPPPPChannelManagement.getInstance().PausePlayPlayBack(mUid, mEvtTime2
		 	, mNvrChannel);
	}
	
	private void setResumePlay() {
		CPPPPChannelManagement.getInstance().PauseResumePlayBack(mUid, mEvtTime2
			    , mNvrChannel);
	}
	
	public static String secToTime(int time) {
		String timeStr = null;
		int hour = 0;
		int minute = 0;
		int second = 0;
		// Zero or negative input gives "00:00:00". For example, 75 becomes minute 1, second 15,
		// giving "00:01:15".
		if (time <= 0)
			return "00:00:00";
		else {
			minute = time / 60;
			if (minute < 60) {
				second = time % 60;
				timeStr = "00:" + unitFormat(minute) + ":" + unitFormat(second);
			} else {
				// For example, 3725 gives minute 62, hence hour 1, minute 2 and second
				// 3725-3600-120=5, so "01:02:05". Input of 360000 or more (hour above 99) returns
				// "00:00:00".
				hour = minute / 60;
				if (hour > 99)
					return "00:00:00";
				minute = minute % 60;
				second = time - hour * 3600 - minute * 60;
				timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":"
						+ unitFormat(second);
			}
		}
		return timeStr;
	}

	public static String unitFormat(int i) {
		String retStr = null;
		// Only 0 to 9 get a leading zero; negative numbers and numbers from 10 up are returned as
		// they are.
		if (i >= 0 && i < 10)
			retStr = "0" + Integer.toString(i);
		else
			retStr = "" + i;
		return retStr;
	}
	@Override
	protected void onPause() {
		audioPlayer.Stop=true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Audio stays silent after resuming only if the user had paused playback.
		audioPlayer.Stop = mMediaState == MediaState.Pause;
	}

	Bitmap []bitmaps=new Bitmap[2];
	boolean isIframe=false;
	int width[]=new int[1];
	int height[]=new int[1];
	// Holds the last view drawn by handler after each frame; it is replaced on every frame.
	Bitmap bitmap=null;
	int index=0;
	// Set by a seek and cleared by a frame of type 1. While it is true, video frames are not
	// posted to handler.
	private boolean decodeLost=false;
	
	@Override
	public void callBackH264Data(String did, byte[] data, int type, int len,
			int videoWidth, int videoHeight, int timesec, AVFrame frameinfo) {
		
		// Frames are used only while MainCameraFragment.getRunningActivityName accepts this
		// class's simple name and the sender matches deviceInfo.UID.
		if(MainCameraFragment.getRunningActivityName(getClass().getSimpleName())){
			if(did.equals(deviceInfo.UID)){
				Bundle bundle = new Bundle();
				bundle.putByteArray("data", data);
				bundle.putInt("size", len);
				bundle.putInt("timesec", timesec);
				bundle.putInt("type", type);
				// Audio sync gets the frame time even for frames that are dropped while decodeLost
				// is set.
				audioPlayer.setSectongbu(timesec);
				// frames are dropped after a seek until the next key frame arrives
				if(type==1)
				decodeLost=false;
				 
				
				if(!decodeLost){
					timenow = System.currentTimeMillis();				
					if(timenow - timelast>=1000){									
						timelast = timenow;
					}
					
					Message message = new Message();
					message.what = 99;
					message.setData(bundle);
					handler.sendMessage(message);
					
				}
				
			}
		}
		
	}

	@Override
	public void callBack_PlayBackControlResult(String did, int msgType,
			int paramType) {
		Bundle bundle = new Bundle();
		// Keys are crossed: msgType is stored as "paramType" and paramType as "result", and
		// handler reads them that way.
		bundle.putInt("paramType", msgType);
		bundle.putInt("result", paramType);
		Message message = new Message();
		message.what = 797;
		message.setData(bundle);
		handler.sendMessage(message);
	}

	@Override
	public void CallBack_ProcessEventSensorReport(String uid, byte[] diddata,
			int didtype, int sensorstatus, int sensortype, int enviroment,
			int channel, int switchindex, int switchstatus) {
	 
	}

	@Override
	public void callBack_PushEventData(String uid, byte[] diddata, int didtype,
			int eventtype, int channel, int cmd, int eventtime, int utctime,
			int year, int month) {
		
	}

	@Override
	public void callBackRecordFileSearchResult(String uid, byte[] diddata,
			int parm1, long parm2, int parm3, int parm4, int parm5, int parm6) {
		
	}

	
	@Override
	public void callBackCameraParamNotify(String uid, int mode, int flip,
			int showtime, int advmode, int motionsensi, int soundsensi,
			int record) {
		
	}

	@Override
	public void callBackCameraParamInfo(String uid, String snapshot_identify,
			String streamurl_h264, int brightness,
			int contrast, int record_type, int mode, int flip,
			int showtime, int advmode, int motionsensi, int soundsensi, int record,int IrcutOpen,int DayMode) {
		
	}

	@Override
	public void callBaceVideoData(String did, byte[] videobuf, int h264Data,
			int len, int width, int height, int timestamp) {
		
	}

	@Override
	public void callBackMessageNotify(String did, int msgType, int param) {
		LogHelper.d("BSMsgNotifyData", "PPPPMsgNotify  did:"+did+" type:"+msgType+" param:"+param);
		// Only msgType 0 with param 3, 5, 6, 7 or 8 makes the screen show a toast and close.
		if(msgType==0){
			
			if(param==5||param==3||param==6||param ==7||param ==8){
				runOnUiThread(runnablestates);
			}
		}
		
	}
	private CustomBuffer AudioBuffer = null;
	private AudioPlayer audioPlayer = null;
	@Override
	public void callBackAudioData(byte[] pcm, int size,int type,long timestamp) {
		
		if(MainCameraFragment.getRunningActivityName(getClass().getSimpleName())){
		// Chunks are queued only while the player reports it is playing; otherwise they are
		// discarded. Each chunk keeps its size, timestamp and codec type in its head.
		if(audioPlayer.isAudioPlaying())
		{
			CustomBufferHead head = new CustomBufferHead();
			CustomBufferData tmp = new CustomBufferData();
			head.length = size;
			head.sec = timestamp;
			head.startcode = AUDIO_BUFFER_START_CODE;
			tmp.head = head;
			tmp.data = pcm;
			
			head.nCodecId=type;
			AudioBuffer.addData(tmp);
		}
		}
	}
	@Override
	public void playStartError(int errno) {

	}
	
	int pauseCount=0;
	int dirCount=0;
	// Pauses or resumes the device stream when the buffered count stays high or low
	@Override
	public void countback(int count) {
		// A level must move in the same direction on more than 10 calls before acting. Starting
		// from pauseCount 0, the 11th call with a count of 320 pauses the stream and records 320.
		// Counts under 150 and below 320 then resume it after another 11 calls. dirCount is shared
		// by both branches and is not reset between them. Counts from 150 to 300 change nothing.
		// Once isPlayEnd is set, only the counters still change.
		if(count>300){
			if(count>pauseCount){
				dirCount++;
				if(dirCount>10){
					pauseCount=count;
					dirCount=0;
					if(!isPlayEnd)
					setPausePlay();
				}
					
			}
		}else if(count<150){
			if(count<pauseCount){
				dirCount++;
				if(dirCount>10){
					pauseCount=count;
					dirCount=0;
					if(!isPlayEnd)
					setResumePlay();
				}
			}
		}
		       
	}
	
	@Override
	public void TimeTickback(int time) {
	}
	
	
	@Override
	public void callBack433Data(String did, byte[] data, int type, int size,
			int sec,int status,int door,int strength,int battery) {
		
	}

	@Override
	public void callBackSetSystemParamsResult(String did, int paramType,
			int result) {
		
	}

	@Override
	public void callBackGetSystemParamsResult(String did, int paramType,
			int result) {
	
	}

	@Override
	public void callBackCameraAdvanceInfo(String uid, String strsnapshot,
			String streamurl_h264, int acpswitch, int addresstype,
			int leddodge, int evqueslots, int evarmtime, int evopenswsensor,
			int evoswsensor, int evoinfrared, int MailNotify,
			int FtpDevCapture, int PushNotify, int zoomratio, int pressonvif,
			int sounddetect, int ledalarm, int senfreq, int senlevel,
			int zoommode, int videobright, int presetadd, int presetdel,
			int osdenable, int timestampenable, int temperatedunit, int temp,
			int humidity, byte[] channel_info, String sdcardexist, String sdcardtotal,
			String sdcardleft, String sdcardhour,String alarmSound,int mTimingSwitch) {
		
	}
	@Override
	public void callBackGetWIFIList(String did, byte[] data, int count) {

	}

	@Override
	public void callback_presetAddSuccess(boolean success) {

	}

	@Override
	public void callback_presetDelOneSuccess(boolean success) {

	}

	@Override
	public void Callback_GetPresetList(String uid, int count,
			boolean isHavePreset) {

	}

	@Override
	public void CallBack_CameraCapabilityInfo(String uid,
			String strVideomod, String supportedvideomode, int ptzcapabilities,
			int rs485, int wifiap, int presetNUm, int PtzType,
			int mMaxVideoLossAlarmArea, int mVideoLossAlarmTiming,
			int mMaxMotionAlarmArea, int mMotionAlarmTiming,
			int mMaxIOAlarmAdvanceNum, int mIOAlarmAdvanceTiming,
			int mMax433AlarmAdvanceNum, int m433AlarmAdvanceTiming,
			int mCameraCard, int mNetCard, int mSupport433, int supportXmV3,
			int supportXmV4, int timersysctrl, int ledsysctrl,
			int getisupportsensortemp, int getsupportsensorhum,
			int isSupportPTZ_Direction, int isSupportSnapshot,
			int is_support_cameraparam, int mSystemInfo, int extendedCapability) {

	}

	@Override
	public void callback_GetPresetGuradsInfo(String uid, String data, int channel, int openswtich, int guradId) {
		
	}

	@Override
	public void callback_presetReSuccess(boolean bretresult) {
		
	}

}
