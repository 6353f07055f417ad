/*
 * Lets the user filter recorded camera events by time range and type, fetches the matching list
 * from the device through CPPPPIPCChannelManagement, and plays a chosen event with video, audio, a
 * seek bar and pause control. Device callbacks never touch views directly; they pack their values
 * into Bundles and post them to one of two handlers. MyHandler (mHandler) deals with connection
 * status, search requests from the filter popup and search results, while the anonymous handler
 * deals with decoded frames, playback-control replies and orientation restore. A search runs as
 * MSG_SEARCH_EVENT, then searchEventList, then repeated 0x319 result messages that fill list,
 * which the adapter renders. A list tap starts playback. The two handlers share list, mUid,
 * mEvtTime2, event_timelength, poslast and mMediaState with the click and rotation code. initView
 * must run before either the popup or a search can work, because it creates mHandler and binds
 * every view.
 */
package com.sylato;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.getCountBack;
import com.sylato.BridgeService.PlayInterface;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.AudioPlayer;
import com.sylato.util.CustomBuffer;
import com.sylato.util.CustomBufferData;
import com.sylato.util.CustomBufferHead;
import com.sylato.util.DateUtils;
import com.sylato.util.LogHelper;
import com.sylato.util.SavePhoto;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.widget.PopIpcEventScreening;
import com.wise.brasalix.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The class takes frames, audio and search results through PlayInterface and getCountBack, and
 * list taps and button clicks through the two listener interfaces.
 */
@SuppressLint({ "ShowToast", "HandlerLeak" })
public class EventIpcShowUpActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener ,getCountBack , PlayInterface{

	// Only the uid field is set here; mUid is copied from uid in onCreate, and again in
	// MSG_SEARCH_EVENT when isShowOne is false.
	public void setUID(String uid2) {
		uid = uid2;
	}

	@Override
	protected void onDestroy() {
		dimssPopupWindow(mScreenEventWindow);
		super.onDestroy();
	}

	// The popup is reopened only after initView has run, which sets isFirst to false, and once
	// rightImg and mHandler exist; before that only the flag is stored.
	public void setIsShowOne(boolean show) {
		isShowOne = show;
		if (!isFirst && rightImg != null && mHandler != null) {
			showScreenEventWindow();
		}
	}

	public static EventIpcShowUpActivity getInstance() {
		LogHelper.i("IOTCamera", "====into  eventDeviceFragment camera====");
		if (eventDeviceFragment == null) {
			eventDeviceFragment = new EventIpcShowUpActivity();
		}
		return eventDeviceFragment;
	}

	private static final String STR_DID = "did";
	private static final String STR_MSG_PARAM = "msgparam";
	// The message code MyHandler treats as a new search request carrying start time, end time,
	// event type and device UID.
	public static final int MSG_SEARCH_EVENT = 0x3e9;

	public static EventIpcShowUpActivity eventDeviceFragment;

	private LinearLayout ll_event_count, event_no_tip_ll;
	private TextView tv_event_searchtime, tv_event_count;
	private TextView title;
	private ImageView rightImg;
	private ListView lvEventList;

	// The event now playing. It is set by onItemClick and fillData2 and is read by play() after a
	// rotation.
	private com.sylato.bean.EventInfo selectedEvent;
	// The search range in epoch milliseconds. It is used for the request and for the summary
	// label.
	private long mStartTime = 0;
	private long mEndTime = 0;
	private String mUid = "";
	private int mEventType = -1;
	private int mCameraChannel = -1;
	// The same list object is handed to EventAdapter, so adding, clearing or sorting here followed
	// by notifyDataSetChanged is how rows refresh.
	public List<com.sylato.bean.EventInfo> list = Collections
			.synchronizedList(new ArrayList<com.sylato.bean.EventInfo>());
	private EventAdapter mAdapter;

	// Set true when a search is sent. The 15 s timeout in searchEventList touches the UI only
	// while this is still true, and the datetime <= 0 branch of 0x319 clears it.
	private Boolean mIsSearchingEvent = false;
	// Maps a row position to the yyyy-MM-dd day whose date header that row shows. It is cleared on
	// each search so headers are recomputed.
	private Map<Integer, String> dateMap = new HashMap<Integer, String>();

	private String uid;
	private boolean isShowOne;
	private FrameLayout monitorLayout;
	private RelativeLayout live_title;
	// The last playback second shown. It is updated together with the seek bar in message 99.
	int currentseek = 0;
	private int reseek = 0;
	public View view;
	private boolean isFirstEnter;

	private boolean isPlayClick = false;

	private PopIpcEventScreening mScreenEventWindow = null;

	private TextView nowTime;
	private TextView totalTime;
	private SeekBar mSeekBar;
	private ImageView pause;
	private ImageView close_palyback;

	private boolean isFirst = true;

	private ImageView back;
	private boolean hasClick;

	private DeviceInfo deviceInfo;
	// The last timesec written to the labels. Because of it, the time label and seek bar change
	// once per second and not once per frame.
	private long timeseclast = 0;
	// Used as a pair to ignore list taps that come within 1000 ms of the previous accepted tap.
	long LastClickTime = 0;
	long ThisClickTime = 0;
	private boolean isLandScape;
	private ProgressBar progress, listprogress;

	private long timelast = System.currentTimeMillis();

	// The selected event's length in seconds, taken from Mp4Time. It is the seek bar maximum and
	// the total-time label, and it is 0 until an event is chosen.
	private int event_timelength;
	// The selected event's start time. It is sent with start, stop, pause, resume and seek
	// requests. quit() treats a nonzero value as proof that playback was started.
	private long mEvtTime2;

	private int mPlaybackChannel = -1;
	// Plain int states. runnableRef can set mMediaState to 0, which matches none of them; then
	// refreshPauseBtn shows the play icon and the pause button ignores taps.
	private static class MediaState {
		static int Playing = 1;
		static int Pause = 2;
		static int Stop = 3;
	}
	private long timenow;
	private int mMediaState = MediaState.Stop;
	private Monitor monitor = null;

	private ProgressDialog progressDialog;

	private ImageButton iv_full_screen;
	private boolean replayseek = false;
	private boolean decodeLost = false;

	private ImageView snapShotIcon;
	private Bitmap bitMap;
	private boolean isPlayend;

	// Created without a looper argument, so it runs on the thread that constructs the activity.
	// Frame decoding and view updates posted here happen on that thread.
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				Bundle bundle = msg.getData();
				bundle.getByteArray("data");
				// Message 120 arrives 5 s after playback starts and clears isPlayend, so countback
				// may again pause or resume the stream.
				if (msg.what == 120) {
					isPlayend = false;
				} else if (msg.what == 98) {
					ToastUtils.showShort(EventIpcShowUpActivity.this,
							getText(R.string.ZhaoPianYiBaoCunDaoWDXC));
				} else if (msg.what == 99) {
					// 更新播放进度
					int timesec = bundle.getInt("timesec");
					// Hands the raw frame to the Monitor view to decode and draw, with timesec as
					// its position.
					monitor.decoderVideoDataOpenGL(mUid, bundle.getByteArray("data"), bundle.getInt("type"), bundle.getInt("size"), 0, timesec, 0, null);
					// Keeps the last decoded frame in bitmap. The snapshot button saves it, and
					// play and fillData2 reattach it after a rotation.
					bitmap = monitor.getLastPlayingView();
					if (bitmap != null) {
						monitor.receiveFrameData(bitmap);
						try {
							Thread.sleep(5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Updates the labels only when the second changes. For example, timesec 59
					// gives secToTime(60), which is "00:01:00", and the seek bar moves to 59.
					if (nowTime != null && timeseclast != timesec) {
						String texttime = secToTime(timesec + 1);
						LogHelper.d("ddd", "  timesec =" + timesec
								+ "ss = texttime =" + texttime);
						timeseclast = timesec;
						nowTime.setText("" + texttime);
						mSeekBar.setProgress(timesec);
						progress.setVisibility(View.GONE);
						currentseek = timesec;
					}
				} else if (msg.what == 0x31d) {
					// 回放控制结果
					int paramType = bundle.getInt("paramType");
					bundle.getInt("result");
					switch (paramType) {
					case 1:
						LogHelper.v("deviceinfo", "AVIOCTRL_RECORD_PLAY_STOP");
						break;
					// Code 6 marks the stream as playing and switches the button to the pause
					// icon.
					case 6:
						mMediaState = MediaState.Playing;
						refreshPauseBtn();
						break;
					case 7:
						LogHelper.v("deviceinfo", "AVIOCTRL_RECORD_PLAY_END");
						// After an end report, countback stops issuing pause or resume requests
						// until message 120 clears the flag.
						isPlayend = true;
						break;
					case 16:
						LogHelper.v("deviceinfo", "AVIOCTRL_RECORD_PLAY_START");
						// A confirmed start cancels the 5 s runnableRef watchdog posted by
						// onItemClick, so its failure toast is not shown.
						if (mMediaState != MediaState.Playing) {
							removeCallbacks(runnableRef);
							mMediaState = MediaState.Playing;
							refreshPauseBtn();
						}
						break;
					}
				} else if (msg.what == 222) {
					// Message 222 is sent 300 ms after a click-driven return to portrait. It
					// clears hasClick and lets the sensor pick the orientation again.
					hasClick = false;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: initView creates mHandler and binds rightImg, and ShowPopuScreen runs
		// 500 ms later, after both exist.
		super.onCreate(savedInstanceState);

		view = LayoutInflater.from(this).inflate(
				R.layout.fragment_screening_event, null);
		setContentView(view);
		isFirstEnter = true;

		Bundle extras = getIntent().getExtras();
		// Without extras, uid is empty and isShowOne is true, so the popup lets the user pick a
		// device instead.
		if (extras != null) {
			uid = extras.getString("dev_uid");
		} else {
			uid = "";
			isShowOne = true;
		}
		LogHelper.v("test", "dev_uid= " + uid);
		mUid = uid;
		// Finds the device by a case-insensitive UID match in MainCameraFragment.DeviceList. If
		// none matches, deviceInfo stays null, and searches and taps then return early.
		if (deviceInfo == null && mUid != null && !StringUtils.isEmpty(mUid)) {
			for (DeviceInfo info : MainCameraFragment.DeviceList) {
				if (mUid.equalsIgnoreCase(info.UID)) {
					deviceInfo = info;
					mCameraChannel = deviceInfo.channelIndex;
					break;
				}
			}
		}
		// 注册回调接口
		CPPPPIPCChannelManagement.getInstance().setPlayInterface(this);
		handler.postDelayed(ShowPopuScreen, 500);
		// The player reads from the same CustomBuffer that callBackAudioData fills.
		AudioBuffer = new CustomBuffer();
		audioPlayer = new AudioPlayer(AudioBuffer);
		LogHelper.v("SAvEvent", "oncreate  mMediaState =" + mMediaState);
		initView();
		// Starts in portrait; onItemClick and fillData2 later hand orientation back to the sensor.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	private void initView() {
		// Each call rebinds the views after a setContentView. The portrait branch binds the list,
		// filter button and snapshot button, and creates a new MyHandler that replaces mHandler.
		if (!isLandScape) {
			listprogress = (ProgressBar) this.findViewById(R.id.listprogress);
			listprogress.setVisibility(View.GONE);

			mHandler = new MyHandler();
			// 返回按钮
			back = (ImageView) this.findViewById(R.id.back);
			back.setImageResource(R.drawable.selector_back_img);
			back.setVisibility(View.VISIBLE);

			event_no_tip_ll = (LinearLayout) this
					.findViewById(R.id.event_no_tip_ll);
			event_no_tip_ll.setVisibility(View.GONE);
			/**
			 * 标题和筛选方式设置
			 */
			title = (TextView) this.findViewById(R.id.title);
			title.setText(getResources().getString(R.string.ShiJianHuiFang));

			rightImg = (ImageView) this.findViewById(R.id.right_image2);
			rightImg.setVisibility(View.VISIBLE);
			rightImg.setImageResource(R.drawable.selector_screening_event);
			rightImg.setOnClickListener(this);

			snapShotIcon = (ImageView) this.findViewById(R.id.right_image);
			snapShotIcon.setImageResource(R.drawable.selector_live_camera_img);
			snapShotIcon.setVisibility(View.VISIBLE);
			snapShotIcon.setOnClickListener(this);
			// The snapshot button stays hidden until an event plays; onItemClick and fillData2
			// show it.
			snapShotIcon.setVisibility(View.GONE);

			this.findViewById(R.id.left_ll).setOnClickListener(this);
			// 加载事件列表
			ll_event_count = (LinearLayout) this
					.findViewById(R.id.ll_event_count);
			tv_event_searchtime = (TextView) this
					.findViewById(R.id.tv_event_searchtime);
			tv_event_count = (TextView) this.findViewById(R.id.tv_event_count);
			lvEventList = (ListView) this.findViewById(R.id.lstEventList);
			mAdapter = new EventAdapter(this, list);
			lvEventList.setAdapter(mAdapter);
			lvEventList.setOnItemClickListener(this);
			// 加载播放模块

			nowTime = (TextView) this.findViewById(R.id.nowTime);
			totalTime = (TextView) this.findViewById(R.id.totalTime);
			mSeekBar = (SeekBar) this.findViewById(R.id.seek_bar);
			progress = (ProgressBar) this.findViewById(R.id.progress);
			// In portrait the Monitor view has the id monitorLayout1. The landscape layout uses
			// monitorLayout for it.
			monitor = (Monitor) this.findViewById(R.id.monitorLayout1);

			mSeekBar.setMax(event_timelength);

			pause = (ImageView) this.findViewById(R.id.pause);

			close_palyback = (ImageView) this
					.findViewById(R.id.close_palyback);
			monitorLayout = (FrameLayout) this.findViewById(R.id.monitorLayout);

			iv_full_screen = (ImageButton) this
					.findViewById(R.id.iv_full_screen);
			iv_full_screen.setOnClickListener(this);
			// From now on setIsShowOne may open the popup directly.
			isFirst = false;

		}
		// The landscape layout holds only the playback controls, so list views and the snapshot
		// button keep their portrait references.
		if (isLandScape) {// 横屏
			isFirstEnter = false;
			back = (ImageView) this.findViewById(R.id.back);
			back.setImageResource(R.drawable.selector_back_img);
			back.setVisibility(View.VISIBLE);

			title = (TextView) this.findViewById(R.id.title);
			title.setText(getResources().getString(R.string.ShiJianHuiFang));

			this.findViewById(R.id.left_ll).setOnClickListener(this);

			live_title = (RelativeLayout) this.findViewById(R.id.live_title);

			// mutate() gives this view its own drawable, so an alpha of 58 out of 255 does not
			// change other views that share the background.
			live_title.getBackground().mutate().setAlpha(58);

			progress = (ProgressBar) this.findViewById(R.id.progress);

			nowTime = (TextView) this.findViewById(R.id.nowTime);
			totalTime = (TextView) this.findViewById(R.id.totalTime);
			mSeekBar = (SeekBar) this.findViewById(R.id.seek_bar);
			monitor = (Monitor) this.findViewById(R.id.monitorLayout);
			mSeekBar.setMax(event_timelength);

			pause = (ImageView) this.findViewById(R.id.pause);
			iv_full_screen = (ImageButton) this
					.findViewById(R.id.iv_full_screen);
			iv_full_screen.setOnClickListener(this);

		}

	}

	public void showScreenEventWindow() {
		// A new popup is built on each call with the current range and mHandler, which it can use
		// to send MSG_SEARCH_EVENT.
		mScreenEventWindow = new PopIpcEventScreening(this,
				rightImg, mHandler, mStartTime, mEndTime);
		mScreenEventWindow.showAsDropDown(rightImg, 0, 0);// 设置layout在PopupWindow中显示的位置
		mScreenEventWindow.setIsShwoCameraList(isShowOne);

	}

	public int Dp2Px(float dp) {
		// For example, 10 dp at density 2.0 gives 20.5, which is truncated to 20 px; adding 0.5
		// rounds to the nearest pixel.
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	private Runnable ShowPopuScreen = new Runnable() {

		@Override
		public void run() {
			// Skips the popup if the views are not bound yet.
			if (rightImg != null) {
				showScreenEventWindow();
			}

		}
	};

	private void setNoEventTip() {
		// The list spinner is hidden in both branches. Only the empty-state hint depends on
		// whether any events are listed.
		if (list != null && list.size() > 0) {
			event_no_tip_ll.setVisibility(View.GONE);
			listprogress.setVisibility(View.GONE);
		} else {
			event_no_tip_ll.setVisibility(View.VISIBLE);
			listprogress.setVisibility(View.GONE);
		}
	}

	private void dimssPopupWindow(PopupWindow pop) {
		// Dismisses only a window that exists and is on screen, so it is a no-op on null.
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// In landscape, the back area returns to portrait and sets hasClick. In portrait it stops
		// playback and closes the activity.
		case R.id.left_ll:
			if (isLandScape) {// 横屏
				isLandScape = false;
				hasClick = true;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				quit();
				finish();
			}
			break;

		case R.id.right_image:
			// Saves the last decoded frame. SavePhoto reports back through handler with message
			// 98.
			SavePhoto sp = new SavePhoto(bitmap, deviceInfo, this, handler);
			sp.savePhotoToSystem();
			break;

		case R.id.right_image2:
			// Cancels the pending automatic popup so the delayed run does not open a second
			// window.
			handler.removeCallbacks(ShowPopuScreen);
			showScreenEventWindow();
			break;

		// Toggles the requested orientation. onConfigurationChanged then rebuilds the layout for
		// the new orientation.
		case R.id.iv_full_screen:
			System.gc();
			if (isLandScape) {
				isLandScape = false;
				hasClick = true;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (!isLandScape) {
				isLandScape = true;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏
			}
			break;
		}
	}

	private void setScreen() {
		// Hands the device, event, state and UID to PlayBackLandscapeActivity through its static
		// fields before starting it.
		PlayBackLandscapeActivity.deviceInfo = deviceInfo;

		PlayBackLandscapeActivity.mEventInfo = selectedEvent;
		PlayBackLandscapeActivity.mMediaState = mMediaState;
		PlayBackLandscapeActivity.mUid = mUid;
		LogHelper.v("SAvEvent", " mMediaState = " + mMediaState );
		this.startActivity(new Intent(this, PlayBackLandscapeActivity.class));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only warns when connectionStatus is not 2. The tap is still processed and is stopped
		// later only if the device reports not online.
		if (deviceInfo != null
				&& deviceInfo.connectionStatus != 2) {
			this.showToast(R.string.DangQianSheBeiBuZaiX);
		}

		isFirstEnter = false;
		if (list.size() == 0 || list.size() < position || isPlayClick) {
			return;
		}
		// Debounce: a tap within 1000 ms of the last accepted one is ignored. LastClickTime moves
		// only when a tap gets past this check.
		ThisClickTime = System.currentTimeMillis();
		if (ThisClickTime - LastClickTime < 1000) {
			return;
		}
		LastClickTime = ThisClickTime;
		// Clears the previous row's highlight before the offline check, so a rejected tap still
		// removes it.
		if (poslast >= 0 && poslast < list.size()) {
			list.get(poslast).isselect = false;
		}
		if (position < 0 || deviceInfo == null || !deviceInfo.online) {
			return;
		}

		// Hides the search summary and shows the player in its place.
		ll_event_count.setVisibility(View.GONE);
		monitorLayout.setVisibility(View.VISIBLE);
		snapShotIcon.setVisibility(View.VISIBLE);

		poslast = position;
		selectedEvent = list.get(position);
		mEvtTime2 = selectedEvent.eventStartTime;
		event_timelength = selectedEvent.Mp4Time;
		selectedEvent.isselect = true;

		mSeekBar.setMax(event_timelength);// 设置滚动条的最大长度

		if (monitor == null) {
			monitor = (Monitor) this.findViewById(R.id.monitorLayout1);
		}
		monitor.setMaxZoom(3f);

		totalTime.setText(secToTime(event_timelength));// 设置播放时长
		setUpBottomView();// 设置底部view

		// 播放
		if (mMediaState == MediaState.Playing) {
			// When another event is already playing, waits 100 ms on this thread before asking for
			// the new one.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Asks the device for playback of the event at mEvtTime2 and registers this activity for
		// buffer-count reports.
		CPPPPIPCChannelManagement.getInstance().StartPlayBack(mUid, mEvtTime2);
		CPPPPIPCChannelManagement.getInstance().setgetCountBack(this);
		StartAudio();
		monitor.mEnableDither = true;

		if (deviceInfo != null) {
			monitor.attachCamera(deviceInfo.getSnapshot());
		} else {
			monitor.attachCamera(null);
		}
		// The state is set to Playing before the device confirms. runnableRef checks it again 5 s
		// later.
		mMediaState = MediaState.Playing;
		audioPlayer.Stop = false;
		// Reopens stream delivery, which a pause may have stopped.
		CPPPPIPCChannelManagement.getInstance().setStopPlaybacking( mUid, false);
		handler.postDelayed(runnableRef, 5000);
		refreshPauseBtn();
		mAdapter.notifyDataSetChanged();

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		// Clears isPlayend 5 s after start through message 120.
		handler.sendEmptyMessageDelayed(120, 5000);
	}

	/**
	 * 退出事件回放
	 */
	private synchronized void quit( ) {
		// Audio and the device stream are stopped only if an event was started. The monitor is
		// detached and set to null, and later plays find it again through findViewById.
		LogHelper.v("SAvEvent", "quit = true");
		if (mEvtTime2 != 0) {
			StopAudio();
			CPPPPIPCChannelManagement.getInstance().StopPlayBack(mUid, mEvtTime2);
		}
		if (monitor != null) {
			monitor.deattachCamera();
			monitor = null;
		}

		LogHelper.v("deviceinfo", " PlaybackActivity.this.quit(2)");

		monitorLayout.setVisibility(View.GONE);
		ll_event_count.setVisibility(View.VISIBLE);
		snapShotIcon.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The device interface is registered again because onPause removed it. A stream left in
		// Playing is resumed on the device.
		LogHelper.v("SAvEvent", "onResume  mMediaState =" + mMediaState);
		totalTime.setText(secToTime(event_timelength));// 设置播放时长

		if (monitor == null) {
			monitor = (Monitor) this.findViewById(R.id.monitorLayout1);
		}
		if (deviceInfo != null) {
			// Reattaches the Monitor to the device snapshot, so the view has an image before new
			// frames arrive.
			monitor.setIsHorizontal(true);
			monitor.setHandle(mHandler);
			monitor.setMaxZoom(3f);
			monitor.mEnableDither = true;
			monitor.attachCamera(deviceInfo.getSnapshot());
		}

		refreshPauseBtn();

		CPPPPIPCChannelManagement.getInstance().setPlayInterface( this);

		if (mMediaState == MediaState.Playing) {
			setResumePlay();
		}

		audioPlayer.Stop = false;
		handler.sendEmptyMessage(121);

	}
	@Override
	protected void onPause() {
		// Silences audio and unregisters this activity, so frame and audio callbacks stop while it
		// is in the background.
		audioPlayer.Stop = true;
		CPPPPIPCChannelManagement.getInstance().setPlayInterface(null);
		CPPPPIPCChannelManagement.getInstance().unsetPlayInterface(this);
		LogHelper.v("SAvEvent", "onPause  mMediaState =" + mMediaState);
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void showDialog() {
		// A modal spinner shown during a search. It is dismissed by the final 0x319 result.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog
				.setMessage(getText(R.string.ZhengZaiShuaXinLieBiao).toString());
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * 查找事件列表
	 */
	private void searchEventList(long startTime, long endTime, int eventType) {
		// Returns without clearing anything when no device is chosen. Clearing dateMap together
		// with list makes the date headers start fresh.
		if(deviceInfo == null){
			return;
		}
		
		list.clear();
		dateMap.clear();
		mAdapter.notifyDataSetChanged();
		Calendar startCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();
		// 设置筛选时间
		startCal.setTimeInMillis(startTime);
		endCal.setTimeInMillis(endTime);
		// The Calendar round trip returns the same milliseconds. The request takes seconds, so for
		// example 90000 ms becomes 90.
		long start = startCal.getTimeInMillis();
		long end = endCal.getTimeInMillis();
		// 按照条件筛选列表

		CPPPPIPCChannelManagement.getInstance().GetEventList(mUid, start/1000, end/1000, eventType, 0);
		showDialog();
		// 如果15s后没请很到列表，则更新UI
		mIsSearchingEvent = true;
		// If no final result has cleared mIsSearchingEvent within 15 s, shows the summary with
		// whatever rows arrived so far.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mIsSearchingEvent) {
					ll_event_count.setVisibility(View.VISIBLE);
					setNoEventTip();
					tv_event_searchtime.setText(DateUtils.getStringTime(
							mStartTime, "MM/dd/HH:mm")
							+ "~"
							+ DateUtils.getStringTime(mEndTime, "MM/dd/HH:mm"));
					tv_event_count.setText(""
							+ getText(R.string.ShaiXuanJieGuoGong)
							+ list.size());
				}
			}
		}, 15 * 1000);
	}

	private static String getLocalTime(long time, boolean isLastMonth) {// Epoc毫秒数
		// Formats an epoch-millisecond value in the device's default time zone with the default
		// pattern. The optional month subtraction is done on a GMT calendar before formatting.
		Calendar sourceCalendar = Calendar.getInstance(TimeZone
				.getTimeZone("gmt"));
		sourceCalendar.setTimeInMillis(time);
		SimpleDateFormat dataFormat = new SimpleDateFormat();
		TimeZone timeZone;
		timeZone = TimeZone.getDefault();
		dataFormat.setTimeZone(timeZone);
		if (isLastMonth) {
			sourceCalendar.add(Calendar.MONTH, -1);
		}
		String date = dataFormat.format(sourceCalendar.getTime());
		return date;
	}

	/**
	 * 刷新播放暂停/按钮状态
	 */
	private void refreshPauseBtn() {
		// The button shows the pause icon only in the Playing state; Pause, Stop and 0 all show
		// the play icon.
		if (mMediaState == MediaState.Playing) {
			pause.setBackgroundResource(R.drawable.timeline_video_btn_pause);
		} else {
			pause.setBackgroundResource(R.drawable.timeline_video_btn_play);
		}
	}

	/**
	 * 设置底部view
	 */
	private void setUpBottomView() {
		progress.setVisibility(View.VISIBLE);
		// Called on every event start and on every layout rebuild, so the listeners are bound to
		// the current views.
		mSeekBar.setMax(event_timelength);
		// 滑动条监听事件
		mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				// Seeks to an absolute time, the event start plus the dragged seconds; a drag to
				// 30 asks for mEvtTime2 + 30. The queued audio is dropped, and decodeLost makes
				// callBackH264Data skip frames until the next I-frame.
				int NextSeek = seekBar.getProgress();
				progress.setVisibility(View.VISIBLE);
				// reseek 时间
				CPPPPIPCChannelManagement.getInstance().SeekPlayBack(mUid,
						mEvtTime2 + NextSeek, NextSeek);

				audioPlayer.ClearAudioPlayer();
				AudioBuffer.ClearAll();
				decodeLost = true;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});
		// 暂停播放触发监听事件
		pause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only toggles between Playing and Pause. It stops or restarts stream delivery
				// through setStopPlaybacking and mutes or unmutes audio by the Stop flag.
				if (mMediaState == MediaState.Playing) {
					mMediaState = MediaState.Pause;
					audioPlayer.Stop = true;

					CPPPPIPCChannelManagement.getInstance().setStopPlaybacking(
							mUid, true);
				} else if (mMediaState == MediaState.Pause) {
					mMediaState = MediaState.Playing;
					audioPlayer.Stop = false;
					CPPPPIPCChannelManagement.getInstance().setStopPlaybacking(
							mUid, false);
				}
				refreshPauseBtn();
			}
		});
		// 关闭播放窗口
		close_palyback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Returns to portrait and sets hasClick, so fillData2 waits for message 222 before
				// handing orientation back to the sensor.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				hasClick = true;
				isLandScape = false;
				quit();
			}
		});
	}

	public static String secToTime(int time) {
		String timeStr = null;
		int hour = 0;
		int minute = 0;
		int second = 0;
		// Zero or negative seconds give "00:00:00".
		if (time <= 0) {
			return "00:00:00";
		} else {
			// Under an hour, the format is 00:mm:ss; 125 gives minute 2 and second 5, which is
			// "00:02:05".
			minute = time / 60;
			if (minute < 60) {
				second = time % 60;
				timeStr = "00:" + unitFormat(minute) + ":" + unitFormat(second);
			} else {
				// 3725 gives minute 62 and hour 1, then minute 2 and second 5, which is
				// "01:02:05". Lengths of 100 hours or more fall back to "00:00:00".
				hour = minute / 60;
				if (hour > 99) {
					return "00:00:00";
				} else {
					minute = minute % 60;
					second = time - hour * 3600 - minute * 60;
					timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":"
							+ unitFormat(second);
				}
			}
		}
		return timeStr;
	}

	public static String unitFormat(int i) {
		String retStr = null;
		// Pads 0 to 9 to two digits. Negative values and values of 10 or more are written
		// unpadded.
		if (i >= 0 && i < 10) {
			retStr = "0" + Integer.toString(i);
		} else {
			retStr = "" + i;
		}
		return retStr;
	}

	/**
	 * 返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// In landscape, Back returns to portrait and is consumed. In portrait it dismisses the
		// popup, stops playback and finishes.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			LogHelper.d("", " *****************     onKeyDown =" + keyCode);
			if (isLandScape) {
				isLandScape = false;
				hasClick = true;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				hasClick = true;
				if (mScreenEventWindow != null) {
					mScreenEventWindow.dismiss();
				}
				quit();
				finish();
				return super.onKeyDown(keyCode, event);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setPausePlay() {

		// Called from countback to ask the device to hold the stream.
		CPPPPIPCChannelManagement.getInstance().PausePlayPlayBack(mUid,
				mEvtTime2);
	}

	private void setResumePlay() {

		// Called from countback and from onResume when the state is still Playing.
		CPPPPIPCChannelManagement.getInstance().PauseResumePlayBack(mUid,
				mEvtTime2);
	}

	/**
	 * 事件回放数据包
	 */
	boolean isIframe = false;
	int[] width = new int[1];
	int[] height = new int[1];
	// The last frame drawn by the Monitor. It is shared by the snapshot button and by the reattach
	// step in play and fillData2.
	Bitmap bitmap = null;
	int j = 0;

	private AudioPlayer audioPlayer = null;
	// Shared with audioPlayer. callBackAudioData writes to it, and the clear calls in StartAudio,
	// StopAudio and seek empty it.
	private CustomBuffer AudioBuffer = null;

	@Override
	public void callBackH264Data(String did, byte[] frame,
			int type, int size, int time, int timesec, int frameNo,
			AVFrame avFrame) {

		// Frames are used only while MainCameraFragment.getRunningActivityName returns true for
		// this class's simple name.
		if (MainCameraFragment.getRunningActivityName(this.getClass()
				.getSimpleName())) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", frame);
			bundle.putInt("size", size);
			bundle.putInt("timesec", timesec);
			bundle.putInt("type", type);

			// 加入同步步音频
			if(audioPlayer!=null)
			{	
			// Gives the audio player the current video second so the two stay in step.
			audioPlayer.setSectongbu(timesec);
			}
			
			// I帧
			if (type == 1) {
				decodeLost = false;
			}

			if (!decodeLost) {
				timenow = System.currentTimeMillis();
				if (timenow - timelast >= 1000) {
					timelast = timenow;
				}
				// Each accepted frame becomes message 99 on handler, where it is decoded and
				// drawn.
				Message msg = new Message();
				msg.what = 99;
				msg.setData(bundle);
				handler.sendMessage(msg);

			}
		}
	}

	int position;
	// The index of the selected row, or -1 before any tap. It is used to clear the highlight and
	// to restore the event after a rotation.
	int poslast = -1;

	private Runnable runnableRef = new Runnable() {

		@Override
		public void run() {
			// mPlaybackChannel keeps its initial -1 in this class, so the check rests on
			// mMediaState. If the state is not Playing 5 s after start, it sets state 0 and shows
			// the WuFaHuoQuYuanChengLX toast.
			if (mPlaybackChannel < 0
					&& mMediaState != MediaState.Playing) {
				mMediaState = 0;
				ToastUtils.showShort(EventIpcShowUpActivity.this,
						R.string.WuFaHuoQuYuanChengLX);
			}
			refreshPauseBtn();
		}
	};

	int NextSeek = 0;

	// 只静态创建Bitmap 数组，避免重复创建Bitmap
	Bitmap[] arrayOfBitmap = new Bitmap[2];

	// Handles connection status (0), search progress codes (2 to 8), single search records (0x319)
	// and new search requests (MSG_SEARCH_EVENT).
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				Bundle data = msg.getData();
				int msgParam = data.getInt(STR_MSG_PARAM);
				// The msgParam codes 3, 5, 6, 7 and 8 show the LianJieShiBai toast and tear
				// playback down through quit().
				switch (msgParam) {
				case 3:
				case 5:
				case 6:
				case 7:
				case 8: {// 连接失败
						Toast.makeText(EventIpcShowUpActivity.this,
								getText(R.string.LianJieShiBai), 0).show();
						quit();
				}
					break;
				}
			}
				break;
			case 2:
			{
				Bundle bundle = msg.getData();
				bundle.getByteArray("data");
				int sessionChannel = bundle.getInt("sessionChannel");
				// A progress report counts only for session channel 0, which then shows the
				// summary for the rows received so far.
				if (sessionChannel == 0) {
					ll_event_count.setVisibility(View.VISIBLE);
					setNoEventTip();
					tv_event_searchtime.setText(DateUtils.getStringTime(
							mStartTime, "MM/dd/HH:mm")
							+ "~"
							+ DateUtils.getStringTime(mEndTime, "MM/dd/HH:mm"));
					tv_event_count.setText(""
							+ getText(R.string.ShaiXuanJieGuoGong)
							+ list.size());
					mAdapter.notifyDataSetChanged();
				}

			}
				break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 8:
				// These codes all show the summary for whatever rows have arrived so far.
				ll_event_count.setVisibility(View.VISIBLE);
				setNoEventTip();
				tv_event_searchtime.setText(DateUtils.getStringTime(
						mStartTime, "MM/dd/HH:mm")
						+ "~"
						+ DateUtils.getStringTime(mEndTime, "MM/dd/HH:mm"));
				tv_event_count.setText(""
						+ getText(R.string.ShaiXuanJieGuoGong)
						+ list.size());
				mAdapter.notifyDataSetChanged();
				break;

			case 0x319: {// 事件录像搜索结果
				// Bundle keys follow the remapping in callBackRecordFileSearchResult. No status
				// key is put there, so status reads as the Bundle default of 0.
				Bundle bundle = msg.getData();
				int datetime = bundle.getInt("datein_sec");
				int type = bundle.getInt("event");
				int status = bundle.getInt("status");
				int length = bundle.getInt("length");
				int fileSize = bundle.getInt("filesize");
				int count = bundle.getInt("count");
				int end = bundle.getInt("end");

				LogHelper.v("SAvEvent", "index + var3size = " + datetime
						+ "  ,status =" + status + " ,length = " + length
						+ " ,end = " + end + "    ,list.size() =" + list.size());
				if (datetime > 0) {
					// end == 0 means more records follow, so the row is appended. A nonzero end
					// finishes the search: the rows are sorted by EventInfo's ordering, the
					// summary is shown and the spinner closes.
					if (end == 0) {
						list.add(new com.sylato.bean.EventInfo(type, datetime, status,
								(short) length, fileSize));
						mAdapter.notifyDataSetChanged();
					} else {
						Collections.sort(list);
						ll_event_count.setVisibility(View.VISIBLE);
						setNoEventTip();
						tv_event_searchtime.setText(DateUtils.getStringTime(
								mStartTime, "MM/dd/HH/mm")
								+ "~"
								+ DateUtils.getStringTime(mEndTime,
										"MM/dd/HH/mm"));
						tv_event_count.setText(""
								+ getText(R.string.ShaiXuanJieGuoGong)
								+ list.size());
						mAdapter.notifyDataSetChanged();

						// 提示搜索事件结果 完成
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}

				} else {
					// 提示搜索事件结果 0个
					Collections.sort(list);
					ll_event_count.setVisibility(View.VISIBLE);
					setNoEventTip();
					tv_event_searchtime.setText(DateUtils.getStringTime(
							mStartTime, "MM/dd/HH/mm")
							+ "~"
							+ DateUtils.getStringTime(mEndTime, "MM/dd/HH/mm"));
					tv_event_count.setText(""
							+ getText(R.string.ShaiXuanJieGuoGong)
							+ list.size());
					mAdapter.notifyDataSetChanged();

					mIsSearchingEvent = false;
					// 显示没有事件提示
					if (list.size() == 0) {
						ToastUtils.showShort(EventIpcShowUpActivity.this,
								R.string.WeiZhaoDaoRenHeJiL);

					}
					// 提示搜索事件结果 完成
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}
				break;
			case MSG_SEARCH_EVENT: {
				Bundle bundle = msg.getData();
				mStartTime = bundle.getLong("startTime");
				mEndTime = bundle.getLong("endTime");

				// The device UID comes from the popup only when it offers a camera list; otherwise
				// the activity's own uid is used.
				if (isShowOne) {
					mUid = bundle.getString("deviceUid");
				} else {
					mUid = uid;
				}
				mEventType = bundle.getInt("eventType");

				// Looks the device up again on every search, so a different camera can be picked.
				// The match's event count is reset.
				deviceInfo = null;
				if (deviceInfo == null && mUid != null
						&& !StringUtils.isEmpty(mUid)) {
					for (DeviceInfo info : MainCameraFragment.DeviceList) {
						if (mUid.equalsIgnoreCase(info.UID)) {
							deviceInfo = info;
							deviceInfo.resetEventCount();
							mCameraChannel = deviceInfo.channelIndex;
							break;
						}
					}
				}
				ll_event_count.setVisibility(View.GONE);
				event_no_tip_ll.setVisibility(View.GONE);
				// Hides old results and the popup before the new search clears list.
				dimssPopupWindow(mScreenEventWindow);

				searchEventList(mStartTime, mEndTime, mEventType);
			}
				break;
			}
		}
	}

	// Created in initView. It is null until then, and each portrait rebuild replaces it.
	private MyHandler mHandler;

	private boolean bInitH264;

	@Override
	public void playStartError(int eventid) {

	}

	@Override
	public void callBackCameraParamNotify(String did, int resolution,
			int brightness, int contrast, int hue, int saturation, int flip,
			int mode) {

	}

	@Override
	public void callBackCameraParamInfo(String did, String ssid, String psw,
			int channel, int resolution, int brightness, int contrast, int hue,
			int saturation, int flip, int mode, int onOffAlarm, int alarmLevel,
			int isRecord, int antiFliker) {

	}

	@Override
	public void CallBack_ProcessEventSensorReport(String did, byte[] buff,
			int len, int offset, int id, int ivalue, int ivalue1, int ivalue2,
			int ivalue3) {

	}

	@Override
	public void callBack_PushEventData(String did, byte[] buff, int len,
			int offset, int id, int ivalue, int ivalue1, int ivalue2,
			int ivalue3, int ivalue4) {

	}

	@Override
	public void callBackAudioData(byte[] abuf, int len, int codecid, long pts) {
		if (MainCameraFragment.getRunningActivityName(this.getClass().getSimpleName())) {
			// A packet is kept only while the player is playing; otherwise it is dropped.
			if (audioPlayer.isAudioPlaying() == false) {
				
				if (MainCameraFragment.getRunningActivityName(this.getClass().getSimpleName())) {

					return;
				}
			} else {
				
				if (MainCameraFragment.getRunningActivityName(this.getClass().getSimpleName())) {

					// Each packet is wrapped with its length, timestamp, codec id and
					// AUDIO_BUFFER_START_CODE, then queued for the player.
					CustomBufferHead SaveInfo = new CustomBufferHead();
					CustomBufferData DataInfo = new CustomBufferData();

					
					SaveInfo.length = len;
					SaveInfo.sec = pts;
					SaveInfo.startcode = AUDIO_BUFFER_START_CODE;
					DataInfo.head = SaveInfo;

					DataInfo.data = abuf;

					
			
					SaveInfo.nCodecId = codecid;
					AudioBuffer.addData(DataInfo);
				}
			}
		}
	}

	@Override
	public void callBackSetSystemParamsResult(String did, int paramType,
			int result) {

	}

	@Override
	public void callBackGetSystemParamsResult(String did, int paramType,
			int vaue) {
	}

	@Override
	public void CallBack_CameraCapabilityInfo(String did, String CamID,
			String agent, int channel, int supportNpc, int supportEfs,
			int resolution, int angle, int mode, int flip, int nightvision,
			int audio, int videoin, int baud, int panCamera, int tiltCamera,
			int electroncPtz, int temperatureHumidity, int autoPan,
			int autoTilt, int lowPwrAlarm, int remoteRst, int psdModify,
			int mtsEnable, int meteorlogyEnable, int smsEnable,
			int magneticEnable, int backlightCompensation, int codePlugEnable,
			int rfIREnable) {

	}

	@Override
	public void callBack433Data(String did, byte[] abuf, int len, int id,
			int protocol, int parm5, int parm6, int parm4, int parm7) {
	}

	@Override
	public void callback_presetDelOneSuccess(boolean isSuccess) {
	}

	@Override
	public void callback_presetAddSuccess(boolean isSuccess) {
	}

	@Override
	public void callBackGetWIFIList(String did, byte[] mAPBuff, int number) {

	}

	@Override
	public void callBackMessageNotify(String did, int msgType, int param) {
	}

	@Override
	public void Callback_GetPresetList(String did, int result,
			boolean isfirstDownload) {
		
	}

	@Override
	public void callback_presetReSuccess(boolean isSuccess) {

	}

	@Override
	public void callback_GetPresetGuradsInfo(String did, String str, int id,
			int arg1, int argi2) {
	}

	@Override
	public void callBaceVideoData(String did, byte[] frame, int param, int len,
			int frameoffset, int framelen, int totallen) {
	}

	@Override
	public void callBackCameraAdvanceInfo(String did, String ssid, String psw,
			int channel, int resolution, int brightness, int contrast, int hue,
			int saturation, int flip, int mode, int onOffAlarm, int alarmLevel,
			int isRecord, int antiFliker, int upsideDown, int mRotation, int sd,
			int mPanCamera, int mTiltCamera, int mPanSpeed, int mTiltSpeed,
			int videon, int skey, int advn, int flash, int fisheye,
			int fishPosition, int newversion,
			byte[] alarmArea, String longitude, String latitude,
			String logintime, String expiretime, String showExpirytime,
			int recordPlan) {

	}

	@Override
	public void callBackRecordFileSearchResult(String did, byte[] result,
			int datein_sec, long index, int var3size, int status, int index2,
			int offset) {

		// Remaps the device values onto the keys MyHandler reads: index goes to datein_sec (cast
		// to int), var3size to event, status to filesize, index2 to length, datein_sec to count
		// and offset to end.
		Bundle bundle = new Bundle();
		bundle.putByteArray("data", result);

		bundle.putInt("datein_sec", (int) index);
		bundle.putInt("event", var3size);
		bundle.putInt("filesize", status);
		bundle.putInt("length", index2);
		bundle.putInt("count", datein_sec);
		bundle.putInt("end", offset);
		Message msg = new Message();
		msg.what = 0x319;
		msg.setData(bundle);
		mHandler.sendMessage(msg);

	}

	@Override
	public void callBack_PlayBackControlResult(String did, int ctrl, int value) {
		// Forwards the control code and value to handler as message 0x31d for the state changes
		// there.
		Bundle bundle = new Bundle();
		bundle.putInt("paramType", ctrl);
		bundle.putInt("result", value);
		Message msg = new Message();
		msg.what = 0x31d;
		msg.setData(bundle);
		handler.sendMessage(msg);

	}

	@Override
	public void TimeTickback(int sec) {
		
	}

	int pauseCount = 0;
	int dirCount = 0;

	@Override
	public void countback(int total) {
		// Above 300, totals higher than pauseCount add to dirCount, and the 11th such call pauses
		// the stream and stores total in pauseCount. Between 150 and 300 nothing changes.
		if (total > 300) {
			if (total > pauseCount) {
				dirCount++;
				if (dirCount > 10) {
					pauseCount = total;
					dirCount = 0;
					if(!isPlayend)
					setPausePlay();
				}
			}
		} else {
			// Below 150 and below pauseCount, the 11th such call resumes the stream. With
			// pauseCount at 320, eleven reports of 140 resume playback and set pauseCount to 140.
			// dirCount is not reset by calls that do not qualify.
			if (total < 150 && total < pauseCount) {
				dirCount++;
				if (dirCount > 10) {
					pauseCount = total;
					dirCount = 0;
					if(!isPlayend)
					setResumePlay();
				}
			}
		}
	}

	
	protected void StartAudio() {
		LogHelper.i("onTouch", "button_say.StartAudio");
		// Locks on this together with StopAudio, so start and stop do not interleave their buffer
		// clears and player calls.
		synchronized (this) {

			// Drops audio left from a previous event before the player starts reading.
			AudioBuffer.ClearAll();
	
			audioPlayer.AudioPlayStart();
			audioPlayer.FileService(this);

			// Asks the channel manager to start delivering this device's audio.
			CPPPPIPCChannelManagement.getInstance().PPPPStartAudio_Thread(mUid);
		}

		IsmVoiceComeFromDev = true;

	}

	protected void StopAudio() {


		IsmVoiceComeFromDev = false;
		synchronized (this) {

			// Stops the player before clearing the buffer, then stops the device's audio thread.
			audioPlayer.AudioPlayStop();

			AudioBuffer.ClearAll();

			CPPPPIPCChannelManagement.getInstance().PPPPStopAudioThread_Audio(mUid);
			
		}

	}
	
	Boolean IsmVoiceComeFromDev;
	// The marker written into every audio packet header.
	private static final int AUDIO_BUFFER_START_CODE = 0x00ff00ff;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// This runs only if the activity declares orientation config changes, so the layout is
		// rebuilt here instead of by recreation. Portrait is rebuilt only once an event has been
		// selected.
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
			LogHelper.i("x2", "横屏=================");
			isLandScape = true;
			setupViewInLandscapeLayout();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
				&& poslast >= 0) {// 竖屏
			LogHelper.i("x2", "竖屏xxxxxxxxxxxxxxxx");
			isLandScape = false;
			setupViewInPortraitLayout();
		}
	}

	private void setupViewInPortraitLayout() {
		// After the new layout, initView rebinds the views and fillData2 restores the selected
		// event. The playing or paused state is then applied again to the stream and the audio.
		setContentView(R.layout.fragment_screening_event);
		initView();
		conditionControler(position);
		fillData2();
		monitor.setHandle(mHandler);
		monitor.mEnableDither = true;

		LogHelper.i("f6", "setupViewInPortraitLayout===" + mMediaState);

		if (mMediaState == MediaState.Playing) {

			audioPlayer.Stop = false;
			CPPPPIPCChannelManagement.getInstance().setStopPlaybacking(
					mUid, false);
			refreshPauseBtn();
		} else if (mMediaState == MediaState.Pause) {

			audioPlayer.Stop = true;
			CPPPPIPCChannelManagement.getInstance().setStopPlaybacking(
					mUid, true);
			bitMap = deviceInfo.getSnapshot();
			refreshPauseBtn();
		}

	}

	private void setupViewInLandscapeLayout() {

		// Landscape shows only the player, so play() reloads the selected event into its controls.
		setContentView(R.layout.activity_play_back_landscape);
		initView();
		play();
		if (mMediaState == MediaState.Playing) {

			audioPlayer.Stop = false;
			CPPPPIPCChannelManagement.getInstance().setStopPlaybacking(
					mUid, false);
			refreshPauseBtn();
		} else if (mMediaState == MediaState.Pause) {

			audioPlayer.Stop = true;
			CPPPPIPCChannelManagement.getInstance().setStopPlaybacking(
					mUid, true);
			bitMap = deviceInfo.getSnapshot();
			refreshPauseBtn();
		}
	}

	private void play() {
		if (selectedEvent != null) {
			mEvtTime2 = selectedEvent.eventStartTime;
			// Sends Mp4Time through Packet's little-endian short conversion and back to get the
			// length in seconds.
			event_timelength = Packet
					.byteArrayToShort_Little(Packet
							.shortToByteArray_Little(selectedEvent.Mp4Time), 0);

			monitor.setMaxZoom(3f);
			// 记录次事件的长度
			totalTime.setText(secToTime(event_timelength));// 设置播放时长

			setUpBottomView();// 设置底部view

			monitor.setIsHorizontal(true);
			// In landscape the Monitor reports to handler; the portrait rebuild gives it mHandler.
			monitor.setHandle(handler);
			monitor.setMaxZoom(3f);
			monitor.mEnableDither = true;
			if (bitmap != null) {
				monitor.attachCamera(bitmap);
			} else {
				monitor.attachCamera(deviceInfo.getSnapshot());
			}

			// 注册回调接口
			CPPPPIPCChannelManagement.getInstance().setPlayInterface(this);
		}
	}

	private void fillData2() {
		// Returns when the device is offline or poslast is past the end of list. The caller only
		// invokes this when poslast >= 0.
		if (deviceInfo == null || !deviceInfo.online || poslast >= list.size()) {
			return;
		}

		ll_event_count.setVisibility(View.GONE);
		monitorLayout.setVisibility(View.VISIBLE);
		snapShotIcon.setVisibility(View.VISIBLE);

		selectedEvent = list.get(poslast);
		mEvtTime2 = selectedEvent.eventStartTime;
		event_timelength = selectedEvent.Mp4Time;
		selectedEvent.isselect = true;

		mSeekBar.setMax(event_timelength);// 设置滚动条的最大长度

		if (monitor == null) {
			monitor = (Monitor) this.findViewById(R.id.monitorLayout1);
		}

		monitor.setMaxZoom(3f);

		totalTime.setText(secToTime(event_timelength));// 设置播放时长

		if (selectedEvent != null) {
			mEvtTime2 = selectedEvent.eventStartTime;
			event_timelength = Packet
					.byteArrayToShort_Little(Packet
							.shortToByteArray_Little(selectedEvent.Mp4Time), 0);

			monitor.setMaxZoom(3f);
			// 记录次事件的长度
			totalTime.setText(secToTime(event_timelength));// 设置播放时长

			setUpBottomView();// 设置底部view

			monitor.setIsHorizontal(false);
			monitor.setMaxZoom(3f);
			monitor.mEnableDither = true;
			if (bitmap != null) {
				monitor.attachCamera(bitmap);
			} else {
				monitor.attachCamera(deviceInfo.getSnapshot());
			}

			CPPPPIPCChannelManagement.getInstance().setPlayInterface(this);
		}

		// After a user-driven rotation, the sensor orientation is restored 300 ms later through
		// message 222. Otherwise it is restored at once.
		if (!hasClick) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		if (hasClick) {
			handler.sendEmptyMessageDelayed(222, 300);
		}
	}

	private void conditionControler(int position2) {
		// Applies the same guards and 1000 ms debounce as onItemClick, then clears the previous
		// row's highlight.
		if (deviceInfo == null || list.size() == 0 || list.size() < position2
				|| isPlayClick) {
			return;
		}
		ThisClickTime = System.currentTimeMillis();
		if (ThisClickTime - LastClickTime < 1000) {
			return;
		}
		LastClickTime = ThisClickTime;
		if (poslast >= 0 && poslast < list.size()) {
			list.get(poslast).isselect = false;
		}
	}

	// Renders the shared list. It reads dateMap and deviceInfo from the activity when building
	// rows.
	private class EventAdapter extends BaseAdapter {
		private Context context;
		private List<com.sylato.bean.EventInfo> events;

		public EventAdapter(Context context,
				List<com.sylato.bean.EventInfo> events) {
			this.context = context;
			this.events = events;
		}

		@Override
		public int getCount() {
			return events.size();
		}

		@Override
		public Object getItem(int position) {
			return events.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_event_list, null);
				holder.ll_event_title = (LinearLayout) convertView
						.findViewById(R.id.ll_event_title);
				holder.tv_event_day = (TextView) convertView
						.findViewById(R.id.tv_event_day);
				holder.tv_event_weekday = (TextView) convertView
						.findViewById(R.id.tv_event_weekday);
				holder.tv_event_name = (TextView) convertView
						.findViewById(R.id.tv_event_name);
				holder.tv_device_name = (TextView) convertView
						.findViewById(R.id.tv_device_name);
				holder.tv_event_time = (TextView) convertView
						.findViewById(R.id.tv_event_time);
				holder.imgview_background = (ImageView) convertView
						.findViewById(R.id.imgview_background);
				holder.downloadfile_img = (ImageView) convertView
						.findViewById(R.id.downloadfile_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			com.sylato.bean.EventInfo info = events.get(position);
			// eventStartTime is in seconds and is converted to milliseconds for formatting.
			String time = DateUtils.getStringTime(info.eventStartTime * 1000L,
					"yyyy-MM-dd HH:mm:ss");
			// The first 10 characters of the formatted time are the yyyy-MM-dd day.
			String day = time.substring(0, 10);
			// 同一天的事件只在第一条显示日期标题
			if (!dateMap.containsValue(day)) {
				holder.ll_event_title.setVisibility(View.VISIBLE);
				holder.tv_event_day.setText(day);
				dateMap.put(position, day);
			} else if (dateMap.containsKey(position)) {
				holder.ll_event_title.setVisibility(View.VISIBLE);
				holder.tv_event_day.setText(day);
			} else {
				holder.ll_event_title.setVisibility(View.GONE);
			}
			if (info.isselect) {
				holder.imgview_background.setVisibility(View.VISIBLE);
			} else {
				holder.imgview_background.setVisibility(View.GONE);
			}
			holder.tv_event_name.setText(MainCameraFragment.getRecordEventType(
					context, info.eventType, false));
			// Every row shows the nickname of the currently selected device.
			holder.tv_device_name.setText(deviceInfo.nickName);
			holder.tv_event_time.setText(time);
			// The row position is stored on the download icon's tag for the click handler to read
			// back.
			holder.downloadfile_img.setTag(Integer.valueOf(position));
			holder.downloadfile_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer tag = (Integer) ((ImageView) v).getTag();
				}
			});
			return convertView;
		}

		/**
		 * Caches the row views in the row's tag, so recycled rows skip findViewById.
		 */
		class ViewHolder {
			ImageView downloadfile_img;
			ImageView imgview_background;
			LinearLayout ll_event_title;
			TextView tv_device_name;
			TextView tv_event_day;
			TextView tv_event_name;
			TextView tv_event_time;
			TextView tv_event_weekday;
		}
	}

}
