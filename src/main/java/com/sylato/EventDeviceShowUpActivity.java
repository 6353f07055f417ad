/*
 * Plays back recorded events from an NVR or its child channels. The user picks channels and a time
 * range in popup windows, the activity asks the channel manager for matching events, collects them
 * into ipc_list and shows them in a list grouped by day. Tapping an event starts remote playback.
 * Decoded H.264 frames and playback-control results arrive on callback threads and are re-posted
 * to `handler`, which draws frames on a Monitor and moves the seek bar, while audio passes through
 * a CustomBuffer to an AudioPlayer. Search results and popup choices go through `mHandler`, and
 * rotation swaps layouts and rebuilds the views from shared fields such as selectedEvent, poslast
 * and mMediaState.
 */
package com.sylato;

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
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.getCountBack;
import com.sylato.bean.EventInfo;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.manager.NvrSetting_Manager;
import com.sylato.manager.Session_Manager;
import com.sylato.manager.callbackif.NvrSettingInterface;
import com.sylato.manager.callbackif.SessionManagerInterface;
import com.sylato.util.AudioPlayer;
import com.sylato.util.CustomBuffer;
import com.sylato.util.CustomBufferData;
import com.sylato.util.CustomBufferHead;
import com.sylato.util.DateUtils;
import com.sylato.util.LogHelper;
import com.sylato.util.SavePhoto;
import com.sylato.util.StringUtils;
import com.sylato.util.TimeLineUtil;
import com.sylato.util.ToastUtils;
import com.sylato.widget.DeviceSelectPopupWindow;
import com.sylato.widget.PopEventScreening;
import com.wise.brasalix.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class EventDeviceShowUpActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, getCountBack, BridgeService.PlayInterface {

	/**
	 * Marker written into every CustomBufferHead that callBackAudioData builds before it queues
	 * the frame for the AudioPlayer.
	 */
	private static final int AUDIO_BUFFER_START_CODE = 0xff00ff;
	private static final String STR_MSG_PARAM = "msgparam";
	private static final String STR_DID = "did";
	/**
	 * For this code, MyHandler reads startTime, endTime, eventType, eventOrigin and
	 * searchEventList from the message bundle, stores them and starts a fresh search.
	 */
	public static final int MSG_SEARCH_EVENT = 0x3e9;// 搜索事件类型code

	/**
	 * Static instance that getInstance hands out; it stays null until getInstance first runs.
	 */
	public static EventDeviceShowUpActivity eventDeviceFragment;
	
	private boolean bInitH264 = false;
	public View view;
	private String uid;
	private ProgressDialog progressDialog;
	private Bitmap bitMap;
	/**
	 * Written in callBackH264Data; it is compared with timelast so that timelast moves forward at
	 * most once per second.
	 */
	private long timenow;
	/**
	 * Last playback second shown in nowTime, so the label and seek bar change only when a frame
	 * carries a new second.
	 */
	private long timeseclast = 0;
	int position;
	
	/**
	 * Returns the cached static instance and builds one with new on the first call; apart from the
	 * log line it has no side effects.
	 */
	public static EventDeviceShowUpActivity getInstance() {
		LogHelper.i("IOTCamera", "====into  eventDeviceFragment camera====");
		if (eventDeviceFragment == null) {
			eventDeviceFragment = new EventDeviceShowUpActivity();
		}
		return eventDeviceFragment;
	}
	
	/**
	 * Search window in milliseconds, since searchEventList feeds these values to
	 * Calendar.setTimeInMillis and divides them by 1000. Both stay 0 until the first
	 * MSG_SEARCH_EVENT arrives.
	 */
	private long mStartTime = 0;
	private long mEndTime = 0;
	private String mUid = "";
	/**
	 * Event-type filter from the last search; it stays -1 until a search is made and is passed
	 * back into PopEventScreening so the popup shows the previous choice.
	 */
	private int mEventType = -1;
	private EventInfo selectedEvent;
	/**
	 * Copied from the MSG_SEARCH_EVENT bundle. It shares its name with the searchEventList method,
	 * so MyHandler writes to it through EventDeviceShowUpActivity.this.
	 */
	private int searchEventList = -1;
	private int mCameraChannel = -1;
	
	/**
	 * Dismisses the screening popup before teardown, because the popup is anchored to title_rel
	 * inside this activity's window.
	 */
	@Override
	protected void onDestroy() {
		dimssPopupWindow(mScreenEventWindow);
		super.onDestroy();
	};
	
	public void setUID(String dev_uid) {
		this.uid = dev_uid;
	}
	
	/**
	 * Only records the flag until initView has run (isFirst false) and rightImg and mHandler
	 * exist. After that it also opens the screening window, which receives the flag through
	 * setIsShwoCameraList.
	 */
	public void setIsShowOne(boolean flag) {
		isShowOne = flag;
		if (!isFirst && rightImg != null && mHandler != null) {
			showScreenEventWindow();
		}
	}

	/**
	 * Reads the target device from the intent, resolves it to a DeviceInfo, wires the playback
	 * callbacks and audio pipeline, then builds the portrait views. The order matters: getTimeLine
	 * must run before initView because the adapter compares rows against today's date.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(this).inflate(R.layout.fragment_screening_event, null);
		setContentView(view);
		getHelper().initPower();
		isFirstEnter = true;
		// The extras are dev_uid, nvrChannel (default 0) and nvrConversionChannel (default -1).
		// Without extras the uid is empty and isShowOne is true, so the device lookup below is
		// skipped and mDeviceInfo stays null.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			uid = bundle.getString("dev_uid");	
			mNvrChannel = bundle.getInt("nvrChannel",0);
			nvrConversionChannel = bundle.getInt("nvrConversionChannel",-1);
		}else{
			uid = "";
			isShowOne = true;
		}
		LogHelper.v("test", "dev_uid= " + uid);
		
		mUid = uid;

		// Finds the device in MainCameraFragment.DeviceList by case-insensitive UID. A device that
		// has an NVR child list, when nvrChannel is above 0, resolves to the child whose channel
		// matches; otherwise the device itself is used. If no child matches, mDeviceInfo stays
		// null.
		if (mDeviceInfo == null && mUid != null && !StringUtils.isEmpty(mUid)) {
			for (DeviceInfo device : MainCameraFragment.DeviceList) {
				if (mUid.equalsIgnoreCase(device.UID)) {
					//判断是否为多通道设备；是，取通道，
					List<DeviceInfo> deviceList = device.getNvrList();
					if(deviceList!=null&&deviceList.size()>0&&mNvrChannel>0){
						for(int i = 0;i<deviceList.size();i++){
							// The converted channel wins when it differs. Example: nvrChannel 2
							// with nvrConversionChannel 5 looks for the child with iChannel 5,
							// while 2 with 2 looks for child 2.
							int tempChannel = mNvrChannel;
							if(nvrConversionChannel != mNvrChannel){
								tempChannel = nvrConversionChannel;
							}
							if(deviceList.get(i).getiChannel()==tempChannel){
								mDeviceInfo = deviceList.get(i);
								break;
							}
						}
					} else {
						mDeviceInfo = device;
					}
					break;
				}
			}
		}
		
		// Routes frame, audio and control-result callbacks to this activity. onPause clears the
		// routing and onResume and play() set it again.
		CPPPPChannelManagement.getInstance().setPlayInterface(this);
		
		// Opens the device-selection popup 500 ms later through ShowPopuScreen. MyHandler case 323
		// removes this pending post when it shows the screening window instead.
		handler.postDelayed(ShowPopuScreen, 500);
		
		// The buffer must exist before the AudioPlayer that drains it. StartAudio, StopAudio and
		// seeks clear it so stale audio is not played.
		AudioBuffer = new CustomBuffer();
		audioPlayer = new AudioPlayer(AudioBuffer);
		LogHelper.v("SAvEvent", "oncreate  mMediaState =" + mMediaState);

		getTimeLine();
		initView();
		
		// Starts locked to portrait; onItemClick switches to the sensor once a video is playing,
		// so only playback can rotate into landscape.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Caches today's date as a yyyy-MM-dd string plus its year, month and day. The year is parsed
	 * from the first four characters, while month and day come from TimeLineUtil so they match the
	 * values getView derives from each event.
	 */
	public void getTimeLine() {
		Date d = new Date();
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		dateNowStr = sdf.format(d);
		today_month = TimeLineUtil.getMonth(dateNowStr);
		today_day = TimeLineUtil.getDay(dateNowStr);
		today_year = Integer.parseInt(dateNowStr.substring(0, 4));
	}

	private ListView lvEventList;
	private EventAdapter mAdapter;
	private TextView tv_event_searchtime;
	private TextView tv_event_count;
	private LinearLayout event_no_tip_ll;
	private PopEventScreening mScreenEventWindow;
	private DeviceSelectPopupWindow mScreenEventWindow2;
	private MyHandler mHandler;
	private RelativeLayout event_list_rel;
	private boolean isLandScape;
	private DeviceInfo mDeviceInfo;
	private long mEvtTime2;
	private int event_timelength;
	private LinearLayout ll_event_count;
	private ProgressBar listprogress;
	private RelativeLayout title_rel;
	private boolean isPlayend;
	private String dateNowStr;
	private int today_year;
	private int today_month;
	private int today_day;
	private boolean isFirstEnter;
	private ImageButton iv_full_screen;
	private RelativeLayout live_title;
	
	/**
	 * Runs from onCreate and again after every setContentView on rotation, because the layout swap
	 * replaces every view and the fields must be rebound. The portrait branch also rebuilds the
	 * list adapter and a new MyHandler. The landscape branch rebinds only the title and player
	 * controls.
	 */
	private void initView() {
		if (!isLandScape) {
			listprogress = (ProgressBar) findViewById(R.id.listprogress);
			listprogress.setVisibility(View.GONE);
			// A fresh handler is made for each portrait build; popups created earlier keep the
			// handler they were given.
			mHandler = new MyHandler();
			back = (ImageView) findViewById(R.id.back);
			back.setImageResource(R.drawable.selector_back_img);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(this);
			event_no_tip_ll = (LinearLayout) findViewById(R.id.event_no_tip_ll);
			event_no_tip_ll.setVisibility(View.GONE);
			title = (TextView) findViewById(R.id.title);
			title.setText(getResources().getString(R.string.ShiJianHuiFang));
			rightImg = (ImageView) findViewById(R.id.right_image2);
			rightImg.setVisibility(View.VISIBLE);
			rightImg.setImageResource(R.drawable.selector_screening_event);
			rightImg.setOnClickListener(this);
			snapShotIcon = (ImageView) findViewById(R.id.right_image);
			snapShotIcon.setImageResource(R.drawable.selector_live_camera_img);
			snapShotIcon.setVisibility(View.VISIBLE);
			snapShotIcon.setOnClickListener(this);
			snapShotIcon.setVisibility(View.GONE);

			findViewById(R.id.left_ll).setOnClickListener(this);
			ll_event_count = (LinearLayout) findViewById(R.id.ll_event_count);
			tv_event_searchtime = (TextView) findViewById(R.id.tv_event_searchtime);
			tv_event_count = (TextView) findViewById(R.id.tv_event_count);
			lvEventList = (ListView) findViewById(R.id.lstEventList);
			mAdapter = new EventAdapter(this, ipc_list);
			lvEventList.setAdapter(mAdapter);
			title_rel = (RelativeLayout) findViewById(R.id.title_rel);

			lvEventList.setOnItemClickListener(this);
			nowTime = (TextView) findViewById(R.id.nowTime);
			totalTime = (TextView) findViewById(R.id.totalTime);
			mSeekBar = (SeekBar) findViewById(R.id.seek_bar);
			progress = (ProgressBar) findViewById(R.id.progress);
			// The portrait layout's player view has id monitorLayout1, while the landscape layout
			// reuses the id monitorLayout for the Monitor itself.
			monitor = (Monitor) findViewById(R.id.monitorLayout1);
			mSeekBar.setMax(event_timelength);

			pause = (ImageView) findViewById(R.id.pause);
			close_palyback = (ImageView) findViewById(R.id.close_palyback);
			monitorLayout = (FrameLayout) findViewById(R.id.monitorLayout);
			iv_full_screen = (ImageButton) findViewById(R.id.iv_full_screen);
			iv_full_screen.setOnClickListener(this);
			event_list_rel = (RelativeLayout) findViewById(R.id.event_list_rel);

			// Marks the views as ready, which lets setIsShowOne open the screening window
			// directly.
			isFirst = false;
		}

		if (isLandScape) {
			isFirstEnter = false;
			back = (ImageView) findViewById(R.id.back);
			back.setImageResource(R.drawable.selector_back_img);
			back.setVisibility(View.VISIBLE);
			title = (TextView) findViewById(R.id.title);
			title.setText(getResources().getString(R.string.ShiJianHuiFang));

			findViewById(R.id.left_ll).setOnClickListener(this);

			live_title = (RelativeLayout) findViewById(R.id.live_title);
			// mutate() gives this view its own copy of the background drawable, so the alpha of 58
			// out of 255 does not spread to other views that share it.
			live_title.getBackground().mutate().setAlpha(58);

			progress = (ProgressBar) findViewById(R.id.progress);
			nowTime = (TextView) findViewById(R.id.nowTime);
			totalTime = (TextView) findViewById(R.id.totalTime);
			mSeekBar = (SeekBar) findViewById(R.id.seek_bar);
			monitor = (Monitor) findViewById(R.id.monitorLayout);
			mSeekBar.setMax(event_timelength);

			pause = (ImageView) findViewById(R.id.pause);

			iv_full_screen = (ImageButton) findViewById(R.id.iv_full_screen);
			iv_full_screen.setOnClickListener(this);
		}

	
	}

	/**
	 * Builds a new popup on each call, seeded with the current filter values and eventOrigin so it
	 * reflects the last search, and hands it mHandler. The screen is held in portrait while the
	 * popup is open. On dismiss, rotation is re-enabled only if the player area is visible.
	 */
	public void showScreenEventWindow() {
		mScreenEventWindow = new PopEventScreening(this, title_rel, mHandler, mStartTime, mEndTime, mEventType, eventOrigin);
		mScreenEventWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (monitorLayout.isShown()) {
					EventDeviceShowUpActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			}
		});
		mScreenEventWindow.disSdCardPlane();
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mScreenEventWindow.showAsDropDown(title_rel, 0, 0);
		mScreenEventWindow.setIsShwoCameraList(isShowOne);
	}
	
	/**
	 * Rounds to the nearest pixel. Example: 10 dp at density 2.0 gives 20 + 0.5 = 20.5, which
	 * truncates to 20; 10.3 dp gives 21.1, which truncates to 21.
	 */
	public int Dp2Px(float dp) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	
	/**
	 * Both branches hide the list spinner; the no-event tip shows only when ipc_list is null or
	 * empty.
	 */
	private void setNoEventTip(){
		if (ipc_list != null && ipc_list.size() > 0) {
			event_no_tip_ll.setVisibility(View.GONE);
		    listprogress.setVisibility(View.GONE);
		} else {
		    event_no_tip_ll.setVisibility(View.VISIBLE);
		    listprogress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Dismisses only a popup that exists and is showing, so callers can pass windows that were
	 * never created.
	 */
	private void dimssPopupWindow(PopupWindow mPopupWindow) {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}
	
	/**
	 * The full-screen button and left_ll only request an orientation and flip isLandScape; the
	 * layout swap itself happens in onConfigurationChanged. hasClick marks a user-requested return
	 * to portrait, so fillData2 delays turning the sensor back on through message 222.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_full_screen:
			System.gc();
			if (isLandScape) {
				isLandScape = false;
				hasClick = true;
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if(!isLandScape){
				isLandScape = true;
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			break;

		// Closes the device popup, stops any playback through quit, then finishes.
		case R.id.back:
			dimssPopupWindow(mScreenEventWindow2);
			quit();
			this.finish();
			break;
		// In landscape this acts as a return to portrait and the activity stays open; in portrait
		// it stops playback and exits.
		case R.id.left_ll:
			if (isLandScape) {
				isLandScape = false;
				hasClick = true;
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				quit();
				this.finish();
			}
			break;
		// Closes the screening popup and opens device selection. showDeviceSelectWindow calls quit
		// first, so any running playback stops.
		case R.id.right_image2:
			if (mScreenEventWindow != null) {
				mScreenEventWindow.dismissPopupWindow(mScreenEventWindow);
			}
			showDeviceSelectWindow();
			break;
		// Saves the last decoded frame, labelled with the selected event's UID and channel.
		// selectedEvent must be set; the snapshot icon becomes visible only in onItemClick and
		// fillData2, after an event has been chosen. handler shows the saved toast on message 98.
		case R.id.right_image:
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.UID = selectedEvent.uid;
			deviceInfo.setiChannel(selectedEvent.eventSubordinateChannel);
			if (!StringUtils.isEmpty(deviceInfo.UID)) {
				SavePhoto savePhoto = new SavePhoto(bitmap, deviceInfo, EventDeviceShowUpActivity.this, handler);
				savePhoto.savePhotoToSystem();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Hands the device, event, play state and UID to PlayBackLandscapeActivity through its static
	 * fields, which must be assigned before the activity starts.
	 */
	private void setScreen() {
		PlayBackLandscapeActivity.deviceInfo = mDeviceInfo;
		PlayBackLandscapeActivity.mEventInfo = selectedEvent;
		PlayBackLandscapeActivity.mMediaState = mMediaState;
		PlayBackLandscapeActivity.mUid = mUid;

		LogHelper.v("SAvEvent", " mMediaState = " + mMediaState);
		startActivity(new Intent(EventDeviceShowUpActivity.this, PlayBackLandscapeActivity.class));
	}

	/**
	 * Event rows from the current search. EventAdapter holds this same list, so every change must
	 * be followed by notifyDataSetChanged. The synchronized wrapper guards single calls but not
	 * iteration.
	 */
	public List<EventInfo> ipc_list = Collections.synchronizedList(new ArrayList<EventInfo>());
	/**
	 * Maps a row position to the yyyy-MM-dd day of each row that draws a day header;
	 * searchEventList clears it along with ipc_list.
	 */
	private Map<Integer, String> dateMap = new HashMap<Integer, String>();
	private TextView title;
	private ImageView rightImg;
	private ImageView snapShotIcon;
	private SeekBar mSeekBar;
	private boolean replayseek = false;
	private TextView nowTime;
	private TextView totalTime;
	private FrameLayout monitorLayout;
	private ProgressBar progress;
	private ImageView pause;
	private ImageView close_palyback;
	private boolean isShowOne;
	/**
	 * Last playback second applied to the seek bar from message 99.
	 */
	int currentseek = 0;
	private int reseek = 0;
	private boolean isPlayClick = false;
	private boolean isFirst = true;

	/**
	 * True from a successful reconnect until message 409 three seconds later; it keeps
	 * channelReCon from restarting playback twice in that window.
	 */
	private boolean reConing = false;

	/**
	 * Adapter over ipc_list that renders each event with a day header above the first row of each
	 * day, the event-type text, the device and channel, and a highlight for the selected row.
	 */
	private class EventAdapter extends BaseAdapter {
		private Context context;
		private List<EventInfo> events;

		public EventAdapter(Context context, List<EventInfo> events) {
			this.context = context;// 记录context
			this.events = events;
		}

		@Override
		public int getCount() {
			return events.size();
		}

		@Override
		public Object getItem(int position) {
			return this.events.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_event_list, null);
				holder.ll_event_title = (LinearLayout) convertView.findViewById(R.id.ll_event_title);
				holder.tv_event_day = (TextView) convertView.findViewById(R.id.tv_event_day);
				holder.tv_event_weekday = (TextView) convertView.findViewById(R.id.tv_event_weekday);
				holder.tv_event_name = (TextView) convertView.findViewById(R.id.tv_event_name);
				holder.tv_device_name = (TextView) convertView.findViewById(R.id.tv_device_name);
				holder.tv_event_time = (TextView) convertView.findViewById(R.id.tv_event_time);
				holder.tv_event_nickname = (TextView) convertView.findViewById(R.id.tv_event_nickname);
				holder.imgview_background = (ImageView) convertView.findViewById(R.id.imgview_background);
				holder.downloadfile_img = (ImageView) convertView.findViewById(R.id.downloadfile_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			EventInfo item = events.get(position);

			DeviceInfo deviceInfo = item.getDevice(item.uid);
			// eventStartTime is in seconds; multiplying by 1000L keeps the arithmetic in long
			// before it is formatted as yyyy-MM-dd HH:mm:ss.
			String eventTme = DateUtils.getStringTime(item.eventStartTime * 1000L, "yyyy-MM-dd HH:mm:ss");
			String dateDay = eventTme.substring(0, 10);
			String da = eventTme.substring(12, 19);

			int year = Integer.parseInt(dateDay.substring(0, 4));
			int month = TimeLineUtil.getMonth(dateDay);
			int day = TimeLineUtil.getDay(dateDay);

			

			// The first row drawn for a day claims the header and records its position. Example:
			// rows 0 and 1 on day A and row 2 on day B. Row 0 stores {0:A} and shows a header, row
			// 1 finds A already stored under another key and hides it, and row 2 shows one. When
			// row 0 is redrawn later, its key is present, so the header comes back.
			if (!dateMap.containsValue(dateDay)) {
				holder.ll_event_title.setVisibility(View.VISIBLE);
				if (dateDay.equals(dateNowStr)) {
					holder.tv_event_weekday.setText(getString(R.string.JinTian));
				} else if (year == today_year && month == today_month && today_day - day == 1) {
					holder.tv_event_weekday.setText(getString(R.string.ZuoTian));
				} else {
					// getWeek's result is used as a 1-based index into week or week2, which list
					// Monday first, so it must lie in 1..7.
					int week = TimeLineUtil.getWeek(dateDay);
					if (UbiaApplication.isChinaSetting()) {
						holder.tv_event_weekday.setText(EventDeviceShowUpActivity.this.week[week - 1]);
					} else {
						holder.tv_event_weekday.setText(week2[week - 1]);
					}
				}
				if(UbiaApplication.isChinaSetting()){
					// getMonth's result indexes Month or Month2 directly, so it must lie in 0..11.
					holder.tv_event_day.setText(Month[month] + day + getString(R.string.Ri));
				}else {
					holder.tv_event_day.setText(Month2[month]+day);
				}
				dateMap.put(position, dateDay);

			} else if (dateMap.containsKey(position)) {
				holder.ll_event_title.setVisibility(View.VISIBLE);
				if (dateDay.equals(dateNowStr)) {
					holder.tv_event_weekday.setText(getString(R.string.JinTian));
				} else if (year == today_year && month == today_month && today_day - day == 1) {
					holder.tv_event_weekday.setText(getString(R.string.ZuoTian));
				} else {
					int week = TimeLineUtil.getWeek(dateDay);
					if (UbiaApplication.isChinaSetting()) {
						holder.tv_event_weekday.setText(EventDeviceShowUpActivity.this.week[week - 1]);
					} else {
						holder.tv_event_weekday.setText(week2[week - 1]);
					}
				}
				if (UbiaApplication.isChinaSetting()) {
					holder.tv_event_day.setText(Month[month] + day + getString(R.string.Ri));
				} else {
					holder.tv_event_day.setText(Month2[month] + day);
				}
			} else {
				holder.ll_event_title.setVisibility(View.GONE);
			}

			// isselect is set on the row that is playing and cleared on the previous one, which
			// drives the highlight image.
			if (item.isselect) {
				holder.imgview_background.setVisibility(View.VISIBLE);
			} else {
				holder.imgview_background.setVisibility(View.GONE);

			}
			// Origin 1 takes the type text from the NVR event table and origin 2 from the record
			// event table.
			if (eventOrigin == 1) {
				holder.tv_event_name.setText(MainCameraFragment.getNVREventType(context, item.eventType, false));
			}else if(eventOrigin==2){
				holder.tv_event_name.setText(MainCameraFragment.getRecordEventType(context, item.eventType, false));
			}
			if (deviceInfo != null) {
				// Adds the localized channel label and the event's subordinate channel to the
				// device nickname, for example "Nickname (label3)".
				holder.tv_device_name.setText(deviceInfo.nickName + " (" + getString(R.string.TongDao) + item.eventSubordinateChannel + ")");
			}
			// getexistDevice's result is dereferenced directly, so each event's uid must belong to
			// a known device when its row is drawn.
			DeviceInfo info = MainCameraFragment.getexistDevice(item.uid);
			holder.tv_event_nickname.setText(info.nickName);
			holder.tv_event_time.setText(eventTme);
			// The row position is stored on the button so a click handler can find its event.
			holder.downloadfile_img.setTag(position);
			holder.downloadfile_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer tag = (Integer) ((ImageView) v).getTag();
				}
			});
			return convertView;
		}

		class ViewHolder {
			LinearLayout ll_event_title;
			TextView tv_event_day;
			TextView tv_event_weekday;
			TextView tv_event_name;
			TextView tv_device_name;
			TextView tv_event_time;
			TextView tv_event_nickname;
			ImageView imgview_background;
			ImageView downloadfile_img;
		}
	}

	/**
	 * MyHandler handles this code by closing the progress dialog and showing either the result
	 * count or the no-event tip.
	 */
	private static final int SERACH_FINISH = 0x457;

	/**
	 * Starts remote playback of the tapped event. It rejects taps on an empty list, repeats within
	 * one second, and devices that are missing or offline. It then updates the highlight, seek
	 * range and player, issues the origin-specific start command, starts audio and arms a
	 * five-second timeout.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The device is reloaded from selectDevMainUid, the NVR used by the last search, not from
		// the intent.
		mDeviceInfo = MainCameraFragment.getexistDevice(selectDevMainUid);
		isFirstEnter = false;
		if (ipc_list.size() == 0 || ipc_list.size() < position || isPlayClick) {
			return;

		}

		// Shares its debounce with conditionControler. Example: taps 600 ms apart make the second
		// return at once, while taps 1200 ms apart both pass.
		ThisClickTime = System.currentTimeMillis();
		if (ThisClickTime - LastClickTime < 1000) {
			return;
		}
		LastClickTime = ThisClickTime;
		// The old highlight is cleared before the position and online checks, so a tap that is
		// then rejected still removes it.
		if (poslast >= 0 && poslast < ipc_list.size()) {
			ipc_list.get(poslast).isselect = false;
		}

		if (position < 0 || mDeviceInfo == null) {
			return;
		}

		if (!mDeviceInfo.online) {
			return;
		}

		ll_event_count.setVisibility(View.GONE);
		monitorLayout.setVisibility(View.VISIBLE);
		snapShotIcon.setVisibility(View.VISIBLE);
		poslast = position;

		this.selectedEvent = ipc_list.get(position);
		mEvtTime2 = selectedEvent.eventStartTime;
		event_timelength = selectedEvent.Mp4Time;
		selectedEvent.isselect = true;

		mSeekBar.setMax(event_timelength);
		if (monitor == null) {
			monitor = (Monitor) findViewById(R.id.monitorLayout1);
		}

		// The zoom limit is reapplied here because quit nulls monitor, and it may just have been
		// looked up again.
		monitor.setMaxZoom(3.f);
		totalTime.setText(secToTime(event_timelength));
		setUpBottomView();

		// When a stream is already playing, the UI thread pauses 100 ms before the next start
		// command is issued.
		if (mMediaState == MediaState.Playing) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Origin 1 starts NVR playback by device UID, time and event channel. Origin 2 starts
		// child-SD playback with mUid, the intent's nvrChannel and the device's own channel. Any
		// other origin sends no start command.
		if (eventOrigin == 1) {
			CPPPPChannelManagement.getInstance().StartPlayBackForNvr(mDeviceInfo.UID, selectedEvent.eventStartTime, selectedEvent.eventSubordinateChannel);
		}else if(eventOrigin == 2){
			CPPPPChannelManagement.getInstance().StartPlayBackForNvrChildSD(mUid, selectedEvent.eventStartTime,mNvrChannel , mDeviceInfo.getiChannel());
		}
		// Registers for countback so the stream can be paused and resumed remotely as that count
		// rises and falls.
		CPPPPChannelManagement.getInstance().setgetCountBack(this);
		StartAudio(mDeviceInfo);
		EventInfo eventInfo2 = selectedEvent;

		monitor.mEnableDither = true;
		if (mDeviceInfo != null) {
			monitor.attachCamera(mDeviceInfo.getSnapshot());
		} else {
			monitor.attachCamera(null);
		}
		// The state is set to Playing before any result arrives, which turns on the audio player
		// and the remote stream flag right away.
		mMediaState = MediaState.Playing;
		audioPlayer.Stop = false;
		CPPPPChannelManagement.getInstance().setStopPlaybacking(mUid, false);
			
		// If no start confirmation has cleared runnableRef within five seconds, it shows the
		// cannot-get-recording toast.
		handler.postDelayed(runnableRef, 5 * 1000);
		
		
		refreshPauseBtn();
		mAdapter.notifyDataSetChanged();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		// Message 120 clears isPlayend five seconds later, so countback may drive pause and resume
		// again for the new event.
		handler.sendEmptyMessageDelayed(120, 5000);
	}

	/**
	 * Full teardown used when leaving or reselecting devices. It detaches and nulls monitor, so
	 * later code must find it again by id. Stop commands and StopAudio run only if an event has
	 * been played (mEvtTime2 set) and a device is known. The player, list and tips are all hidden.
	 */
	private synchronized void quit() {
		LogHelper.v("SAvEvent", "quit = true");
		if (monitor != null) {
			monitor.deattachCamera();
			monitor = null;
		}
		LogHelper.v("deviceinfo", " PlaybackActivity.this.quit(2)");
		if (mEvtTime2 != 0 && mDeviceInfo != null) {
			if (mUid != null && mUid.length() > 0) {
				if (eventOrigin == 1) {
					CPPPPChannelManagement.getInstance().StopPlayBackForNvr(mUid, mNvrChannel);
				} else if (eventOrigin == 2) {
					CPPPPChannelManagement.getInstance().StopPlayBackForNvrChildSD(mUid, mNvrChannel);
				}
			}
			StopAudio();
		}

		monitorLayout.setVisibility(View.GONE);
		ll_event_count.setVisibility(View.GONE);
		snapShotIcon.setVisibility(View.GONE);
		event_no_tip_ll.setVisibility(View.GONE);
		event_list_rel.setVisibility(View.GONE);
	}

	/**
	 * Same stop sequence as quit, but it returns to the event list: the count row stays visible
	 * and the screen is locked back to portrait. The close button on the player uses it.
	 */
	private synchronized void quit2() {
		LogHelper.v("SAvEvent", "quit = true");
		if (monitor != null) {
			monitor.deattachCamera();
			monitor = null;

		}

		LogHelper.v("deviceinfo", " PlaybackActivity.this.quit(2)");
		if (mEvtTime2 != 0) {
			if (mDeviceInfo != null) {
				if (mUid != null && mUid.length() > 0) {
					if (eventOrigin == 1) {
						CPPPPChannelManagement.getInstance().StopPlayBackForNvr(mUid, mNvrChannel);
					} else if (eventOrigin == 2) {
						CPPPPChannelManagement.getInstance().StopPlayBackForNvrChildSD(mUid, mNvrChannel);
					}
				}
				
				StopAudio();
			}

		}

		monitorLayout.setVisibility(View.GONE);
		ll_event_count.setVisibility(View.VISIBLE);
		snapShotIcon.setVisibility(View.GONE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Rebinds the Monitor to the device snapshot, registers for playback callbacks, and resumes
	 * remote playback if the state is still Playing. It also installs the NVR and session
	 * callbacks that feed search results and reconnects.
	 */
	@Override
	public void onResume() {
		super.onResume();
		LogHelper.v("SAvEvent", "onResume  mMediaState =" + mMediaState);
		if (monitor != null) {
			monitor.setMaxZoom(3.f);
		}
		totalTime.setText(secToTime(event_timelength));
		

		getHelper().openPower();

		if (mDeviceInfo != null) {
			if (monitor != null) {
				monitor.setIsHorizontal(true);
				monitor.setHandle(mHandler);
				monitor.setMaxZoom(3.f);
				monitor.mEnableDither = true;
				monitor.attachCamera(mDeviceInfo.getSnapshot());
			}

		}
		refreshPauseBtn();
		CPPPPChannelManagement.getInstance().setPlayInterface(this);

		// onPause does not change mMediaState, so a stream that was playing before the pause is
		// resumed remotely here.
		if (mMediaState == MediaState.Playing) {
			setResumePlay();
		}
		audioPlayer.Stop = false;

		handler.sendEmptyMessage(121);
		
		// Each event the NVR reports is packed into a 0x319 message for mHandler. end=true marks
		// the last report, and MyHandler then sorts the list and finishes the search UI.
		NvrSetting_Manager.getInstance().setmCallback(new NvrSettingInterface(){
			
			@Override
			public void searchEventList(String did, EventInfo eventInfo, boolean end) {
				Bundle msgData = new Bundle();
				msgData.putBoolean("end", end);
				msgData.putString("uid", did);
				msgData.putSerializable("EventInfo", eventInfo);
				Message msg = new Message();
				msg.what = 0x319;
				msg.setData(msgData);
				mHandler.sendMessage(msg);
			}

			@Override
			public void setConversionNvrChannelResult(String did, boolean result) {
				
			}


			@Override
			public void getNvrChildRecordType(int nType, int nResult, boolean isAll) {
				
			}
			@Override
			public void setNvrChildRecordType(boolean succeed) {
				
			}

			@Override
			public void getNvrTimeZone(int nCurrent, int nTimeZoneSize, int MaxTimeZoneSize) {
				
			}

			@Override
			public void setNvrTimeZone(boolean succeed) {
				
			}
			
			
		});
		// After a channel reconnect for the current device, success restarts playback at the seek
		// position through message 407 and failure finishes the activity through message 406.
		Session_Manager.getInstance().setmCallback(new SessionManagerInterface(){

			@Override
			public void exitSessionChannel(boolean succeed) {
				
			}

			@Override
			public void creatSessionChannel(boolean succeed) {
				
			}

			@Override
			public void channelReCon(String did,boolean succeed) {
				// Only the device in use counts, and only while no reconnect is in progress;
				// message 409 clears reConing after three seconds.
				if(mDeviceInfo != null && mDeviceInfo.UID.equals(did)&&!reConing){
					if(succeed){
						reConing = true;
						handler.sendEmptyMessage(407);
						handler.sendEmptyMessageDelayed(409, 3000);
					}else{
						handler.sendEmptyMessage(406);
					}
				}
			}
			
		});
		
		
	}

	/**
	 * Silences audio and detaches from both channel managers so callbacks stop reaching a paused
	 * activity. mMediaState stays as it is, so onResume can pick up again.
	 */
	@Override
	protected void onPause() {
		audioPlayer.Stop = true;
		CPPPPChannelManagement.getInstance().setPlayInterface(null);
		CPPPPIPCChannelManagement.getInstance().unsetPlayInterface(this);
		LogHelper.v("SAvEvent", "onPause  mMediaState =" + mMediaState);
		getHelper().closePower();
		super.onPause();
	}

	@Override
	public void onStop() {
		System.out.println("on stop");
		super.onStop();
	}

	/**
	 * Collects the distinct event types in the order they first appear, then joins their names.
	 * Example: types 5, 5, 2, 7 give the list [5, 2, 7] and the text name(5)、name(2)......; a
	 * single type gives just its name, and an empty list gives an empty buffer.
	 */
	public StringBuffer getAllEventType() {
		StringBuffer type = new StringBuffer();
		List list = new ArrayList<Integer>();
		for (int i = 0; i < ipc_list.size(); i++) {
			EventInfo item = ipc_list.get(i);
			if (!list.contains(item.eventType)) {
				list.add(Integer.valueOf(item.eventType));
			}
		}
		// at most two event types are listed, more are shown as "......"
		for (int i = 0; i < list.size() && i != 2; i++) {
			if (i != 1 && list.size() > 1) {
				type.append(MainCameraFragment.getNVREventType(this, ((Integer) list.get(i)).intValue(), false) + "、");
			} else if (i == 1) {
				type.append(MainCameraFragment.getNVREventType(this, ((Integer) list.get(i)).intValue(), false));
				if (list.size() > 2) {
					type.append("......");
				}
			} else {
				type.append(MainCameraFragment.getNVREventType(this, ((Integer) list.get(i)).intValue(), false));
			}
		}
		return type;
	}

	/**
	 * The button shows the pause graphic while playing and the play graphic in any other state.
	 */
	private void refreshPauseBtn() {
		if (mMediaState == MediaState.Playing) {
			pause.setBackgroundResource(R.drawable.timeline_video_btn_pause);
		} else {
			pause.setBackgroundResource(R.drawable.timeline_video_btn_play);
		}
	}

	/**
	 * Sends a remote pause for the current event; only countback calls it.
	 */
	private void setPausePlay() {
		if(eventOrigin==1){
			CPPPPChannelManagement.getInstance().PausePlayBackForNvr(mUid, mEvtTime2,mNvrChannel);
		}else if(eventOrigin==2){
			CPPPPChannelManagement.getInstance().PausePlayPlayBack(mUid, mEvtTime2,mNvrChannel);
		}
	}
	
	/**
	 * Sends the remote resume that matches setPausePlay, chosen by eventOrigin.
	 */
	private void setResumePlay() {
		if(eventOrigin==1){
			CPPPPChannelManagement.getInstance().ResumePlayBackForNvr(mUid, mEvtTime2, mNvrChannel);
		}else if(eventOrigin==2){
			CPPPPChannelManagement.getInstance().PauseResumePlayBack(mUid, mEvtTime2, mNvrChannel);
		}
	}
	
	/**
	 * Sets the seek range and reattaches the seek, pause and close listeners. It runs again after
	 * each layout swap because the views are new.
	 */
	private void setUpBottomView() {
		progress.setVisibility(View.VISIBLE);
		mSeekBar.setMax(event_timelength);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Origin 1 seeks with the offset and a percent of the range. Example: progress 30
				// of max 120 gives (30/120)*100 = 25. Origin 2 seeks to the absolute time
				// mEvtTime2 + 30 with offset 30.
				int curprogress = seekBar.getProgress();
				int maxprogress = seekBar.getMax();
				progress.setVisibility(View.VISIBLE);
				
				if(eventOrigin == 1){
						CPPPPChannelManagement.getInstance().SeekPlayBackForNvr(mUid, mEvtTime2, curprogress, selectedEvent.eventSubordinateChannel, (int)(((float)(curprogress)/maxprogress)*100));
						
				}else if(eventOrigin == 2){
					CPPPPChannelManagement.getInstance().SeekPlayBack(mUid, mEvtTime2+curprogress, curprogress,mNvrChannel);
				}
				// Drops queued audio and sets decodeLost, so callBackH264Data discards frames
				// until one of type 1 arrives after the seek.
				audioPlayer.ClearAudioPlayer();
				AudioBuffer.ClearAll();
				decodeLost = true;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}
		});

		// This toggle changes only the local play state, the audio flag and the manager's
		// stop-playbacking flag; it sends no remote pause.
		pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMediaState == MediaState.Playing) {
					mMediaState = MediaState.Pause;
					audioPlayer.Stop = true;
					CPPPPChannelManagement.getInstance().setStopPlaybacking(mUid, true);
				} else if (mMediaState == MediaState.Pause) {
					mMediaState = MediaState.Playing;
					audioPlayer.Stop = false;
					CPPPPChannelManagement.getInstance().setStopPlaybacking(mUid, false);
				}
				refreshPauseBtn();
			}
		});

		close_palyback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				quit2();

			}
		});

	}

	/**
	 * Stops current playback, then shows the device-selection popup. The popup is built once and
	 * reused, and the screen is locked to portrait while it is open.
	 */
	private void showDeviceSelectWindow() {
		quit();

		if (mScreenEventWindow2 == null) {

			mScreenEventWindow2 = new DeviceSelectPopupWindow(this, title_rel, mHandler, mStartTime, mEndTime);
			mScreenEventWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					if (monitorLayout.isShown()) {
						EventDeviceShowUpActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
				}
			});
		}

		snapShotIcon.setVisibility(View.GONE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mScreenEventWindow2.showAsDropDown(title_rel, 0, 0);

	}

	/**
	 * Channels chosen for the next search. Each entry adds its channel bit to the mask in
	 * searchEventList, and an empty list without mDeviceInfo makes the search return early.
	 */
	public List<DeviceInfo> mSelected_ipc_list = new ArrayList<DeviceInfo>();

	/**
	 * UID of the last selected channel whose channel number is 0..31. onItemClick resolves the
	 * device from it and StopAudio stops audio with it.
	 */
	private String selectDevMainUid = "";

	/**
	 * Builds a new spinner dialog on each search; the 0x319 end message or SERACH_FINISH dismisses
	 * it.
	 */
	public void showDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getText(R.string.ZhengZaiShuaXinLieBiao).toString());
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * True from the search request until its end message arrives; the 15-second fallback in
	 * searchEventList acts only while it is still true.
	 */
	private Boolean mIsSearchingEvent = false;
	private String[] week = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };

	private String[] week2 = { "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday" };

	private String[] Month = { "1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月" };

	private String[] Month2 = { "Jan. ", "Feb.", "Mar.", "Apr.", "May.", "Jun.", "Jul.", "Aug.", "Sep.", "Oct.", "Nov.", "Dec." };

	/**
	 * Time of the last accepted event tap, used to ignore taps less than 1000 ms apart.
	 */
	long LastClickTime = 0;

	long ThisClickTime = 0;

	/**
	 * Index of the selected event, or -1 for none. A rotation back to portrait rebuilds the player
	 * only when it is 0 or more.
	 */
	int poslast = -1;
	/**
	 * Clears the old results and sends one event-list request that covers every selected channel.
	 * It then shows the spinner and schedules a 15-second fallback that shows the summary even if
	 * no end message arrives.
	 */
	private void searchEventList(long startTime, long endTime, int eventType,int eventOrigin){
		this.eventOrigin = eventOrigin;
		if (mDeviceInfo == null && mSelected_ipc_list.size() <= 0) {
			return;
		}
		ipc_list.clear();
		dateMap.clear();
		mAdapter.notifyDataSetChanged();

		// The Calendar round trip gives back the same millisecond values, which are divided by
		// 1000 below for the request.
		Calendar calendar = Calendar.getInstance();
		Calendar calendar1 = Calendar.getInstance();
		calendar.setTimeInMillis(startTime);
		calendar1.setTimeInMillis(endTime);
		long endtime = calendar1.getTimeInMillis();
		long starttiem = calendar.getTimeInMillis();

		// bit mask of the selected channels
		int ConversionChannel = 0;
		for (int i = 0; i < mSelected_ipc_list.size(); i++) {
			int curChannel = mSelected_ipc_list.get(i).getiChannel();
			if (curChannel >= 0 && curChannel < 32) {
				ConversionChannel |= 1 << mSelected_ipc_list.get(i).getiChannel();
				// The last valid entry wins, so selectDevMainUid and mUid both take its UID.
				selectDevMainUid = mSelected_ipc_list.get(i).UID;
				mUid = selectDevMainUid;

			}
		}
		// Times are sent in whole seconds. Results come back through the NVR callback that
		// onResume installs.
		CPPPPChannelManagement.getInstance().GetNvrChildEventList(selectDevMainUid, eventType, eventOrigin,ConversionChannel, starttiem / 1000, endtime / 1000);
		
		showDialog();
		mIsSearchingEvent = true;
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mIsSearchingEvent) {
					ll_event_count.setVisibility(View.VISIBLE);
					setNoEventTip();
					tv_event_searchtime.setText(DateUtils.getStringTime(mStartTime, "MM/dd/HH:mm") + "~" + DateUtils.getStringTime(mEndTime, "MM/dd/HH:mm"));
					tv_event_count.setText("" + getText(R.string.ShaiXuanJieGuoGong) + ipc_list.size());
				}
			}
		}, 15 * 1000);
	}

	/**
	 * Set by each search. Origin 1 selects the NVR command set, origin 2 the child-SD set, and any
	 * other value skips start, stop, pause, resume and seek calls.
	 */
	private int eventOrigin=-1;
	/**
	 * Handler for search results, popup choices and connection status. initView creates it on the
	 * main thread, so its messages run there and may touch views.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// For the listed STR_MSG_PARAM values it shows the LianJieShiBai text and tears
			// playback down through quit; other values are ignored.
			case 0: {
				Bundle param = msg.getData();
				int msgparam = param.getInt(STR_MSG_PARAM);
				switch (msgparam) {
				case 3:
				case 5:
				case 6:
				case 7:
				case 8:
					Toast.makeText(EventDeviceShowUpActivity.this, getText(R.string.LianJieShiBai), Toast.LENGTH_SHORT).show();
					quit();
					break;
				}
				break;
			}
			// Refreshes the result summary only when the message's sessionChannel is 0.
			case 2: {
				Bundle data = msg.getData();
				data.getByteArray("data");
				if (data.getInt("sessionChannel") == 0) {
					ll_event_count.setVisibility(View.VISIBLE);
					setNoEventTip();
					tv_event_searchtime.setText(DateUtils.getStringTime(mStartTime, "MM/dd/HH:mm") + "~" + DateUtils.getStringTime(mEndTime, "MM/dd/HH:mm"));
					tv_event_count.setText("" + getText(R.string.ShaiXuanJieGuoGong) + ipc_list.size());
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
			// These codes all refresh the summary line, the no-event tip and the list.
			case 3:
			case 4:
			case 5:
			case 6:
			case 8:
				ll_event_count.setVisibility(View.VISIBLE);
				setNoEventTip();
				tv_event_searchtime.setText(DateUtils.getStringTime(mStartTime, "MM/dd/HH:mm") + "~" + DateUtils.getStringTime(mEndTime, "MM/dd/HH:mm"));
				tv_event_count.setText("" + getText(R.string.ShaiXuanJieGuoGong) + ipc_list.size());
				mAdapter.notifyDataSetChanged();
				break;
			// Cancels the delayed device popup posted in onCreate, then shows the screening
			// window.
			case 323:
				handler.removeCallbacks(ShowPopuScreen);
				showScreenEventWindow();
				break;
			// Reports before the end are appended one by one and redraw the list. The end report
			// sorts the list, fills in the summary, closes the dialog, clears mIsSearchingEvent,
			// shows a toast when nothing was found and locks to portrait.
			case 0x319: {
				Bundle data = msg.getData();
				EventInfo eventInfo = (EventInfo) data.getSerializable("EventInfo");
				boolean end = data.getBoolean("end");
				String did = data.getString("uid");
				if (!end) {
					if (eventInfo != null) {
						// The reporting device id is stored on each event, which getView and
						// playback later use to find the device.
						eventInfo.uid = did;
						ipc_list.add(eventInfo);
						mAdapter.notifyDataSetChanged();
					}
					break;
				}
				// Uses EventInfo's natural ordering, so the list order is whatever its compareTo
				// defines.
				Collections.sort(ipc_list);
				ll_event_count.setVisibility(View.VISIBLE);
				setNoEventTip();
				tv_event_searchtime.setText(DateUtils.getStringTime(mStartTime, "MM/dd/HH:mm") + "~" + DateUtils.getStringTime(mEndTime, "MM/dd/HH:mm"));
				StringBuffer type = getAllEventType();
				if (StringUtils.isEmpty(type.toString())) {
					tv_event_count.setText("" + getText(R.string.ShaiXuanJieGuoGong) + ipc_list.size());
				} else {
					tv_event_count.setText("" + type + getText(R.string.ShaiXuanJieGuoGong) + ipc_list.size());
				}
				mAdapter.notifyDataSetChanged();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				mIsSearchingEvent = false;
				if (ipc_list.size() == 0) {
					ToastUtils.showShort(EventDeviceShowUpActivity.this, R.string.WeiZhaoDaoRenHeJiL);
				}
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				EventDeviceShowUpActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			}
			// Stores the filters from the popup, clears the old list, hides both popups and runs
			// the search. The local variables shadow the fields, which is why the fields are
			// written through EventDeviceShowUpActivity.this.
			case MSG_SEARCH_EVENT: {//搜索事件条件返回
				Bundle bundle = msg.getData();
				long startTime = bundle.getLong("startTime");
				long endTime = bundle.getLong("endTime");
				int eventType = bundle.getInt("eventType");
				int eventOrigin = bundle.getInt("eventOrigin");
				int searchEventList = bundle.getInt("searchEventList");
				event_list_rel.setVisibility(View.VISIBLE);
				
				mStartTime = startTime;
				mEndTime = endTime;
				mEventType = eventType;
				EventDeviceShowUpActivity.this.eventOrigin = eventOrigin;
				ipc_list.clear();
				EventDeviceShowUpActivity.this.searchEventList = searchEventList;
				ll_event_count.setVisibility(View.GONE);
				event_no_tip_ll.setVisibility(View.GONE);

				dimssPopupWindow(mScreenEventWindow);
				dimssPopupWindow(mScreenEventWindow2);
				
				searchEventList(mStartTime, mEndTime, mEventType, EventDeviceShowUpActivity.this.eventOrigin);

				break;
			}
			// With results, the count row is shown and the tip hidden; with none, only the tip is
			// made visible.
			case SERACH_FINISH:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				tv_event_count.setText("" + getText(R.string.ShaiXuanJieGuoGong) + ipc_list.size());
				if (ipc_list.size() > 0) {
					ll_event_count.setVisibility(View.VISIBLE);
					event_no_tip_ll.setVisibility(View.GONE);
					break;
				}
				event_no_tip_ll.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reads the instant in a GMT calendar, optionally steps back one calendar month, then formats
	 * it with SimpleDateFormat's default pattern in the device time zone.
	 */
	private static String getLocalTime(long time, boolean modify) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
		cal.setTimeInMillis(time);
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.setTimeZone(TimeZone.getDefault());
		if (modify) {
			cal.add(Calendar.MONTH, -1);
		}
		return sdf.format(cal.getTime());
	}

	/**
	 * Plain int states. mMediaState starts at Stop, becomes Playing on a tap or on a start result,
	 * and toggles with Pause through the pause button.
	 */
	private static class MediaState {
		static int Playing = 1;
		static int Pause = 2;
		static int Stop = 3;
	}

	Bitmap[] arrayOfBitmap = new Bitmap[2];
	boolean isIframe = false;
	int[] width = new int[1];
	int[] height = new int[1];
	/**
	 * Last frame read back from the Monitor after decoding; it is reused as the snapshot to save
	 * and as the image to show again after rotation.
	 */
	Bitmap bitmap = null;
	int frameIndex = 0; 

	/**
	 * Formats seconds as HH:mm:ss. Examples: 75 gives 00:01:15 and 3725 gives 01:02:05. Zero,
	 * negative values and anything of 100 hours or more give 00:00:00.
	 */
	public static String secToTime(int time) {
		String timeStr = null;
		int hour = 0;
		int minute = 0;
		int second = 0;
		if (time <= 0)
			return "00:00:00";
		else {
			// Under one hour only minutes and seconds are needed, so the hour field is fixed at
			// 00.
			minute = time / 60;
			if (minute < 60) {
				second = time % 60;
				timeStr = "00:" + unitFormat(minute) + ":" + unitFormat(second);
			} else {
				hour = minute / 60;
				if (hour > 99)
					return "00:00:00";
				minute = minute % 60;
				// The remaining seconds are found by subtraction. Example: 3725 - 1*3600 - 2*60 =
				// 5.
				second = time - hour * 3600 - minute * 60;
				timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
			}
		}
		return timeStr;
	}

	/**
	 * Pads 0..9 to two digits; other values, including negatives such as -3, are returned
	 * unpadded.
	 */
	public static String unitFormat(int i) {
		String retStr = null;
		if (i >= 0 && i < 10)
			retStr = "0" + Integer.toString(i);
		else
			retStr = "" + i;
		return retStr;
	}

	/**
	 * In landscape, Back only returns to portrait and consumes the key. Otherwise it closes the
	 * screening popup, stops playback and finishes before handing the key to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			LogHelper.d("", " *****************     onKeyDown =" + keyCode);
			if (isLandScape) {
				isLandScape = false;
				hasClick = true;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			}
			hasClick = true;
			if (mScreenEventWindow != null) {
				mScreenEventWindow.dismiss();
			}
			quit();
			finish();
			result = super.onKeyDown(keyCode, event);
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	private long timelast = System.currentTimeMillis();
	private int mPlaybackChannel = -1;
	/**
	 * Current play state; it is read by the pause button, rotation handling, onResume and
	 * runnableRef.
	 */
	private int mMediaState = MediaState.Stop;
	/**
	 * Set on a seek and cleared by the next frame of type 1; while it is set, incoming frames are
	 * not posted for display.
	 */
	private boolean decodeLost = false;
	int NextSeek = 0;

	/**
	 * NVR channel from the intent. Stop, pause, resume, audio stop and origin-2 seek and start
	 * commands use it.
	 */
	int mNvrChannel;

	/**
	 * Start timeout armed by onItemClick. The start-result branch of message 797 removes it;
	 * otherwise, after five seconds it shows a toast when mPlaybackChannel is negative and the
	 * state is not Playing.
	 */
	private Runnable runnableRef = new Runnable() {
		@Override
		public void run() {
			if (mPlaybackChannel < 0 && mMediaState != MediaState.Playing) {
				mMediaState = 0;
				ToastUtils.showShort(EventDeviceShowUpActivity.this, R.string.WuFaHuoQuYuanChengLX);
			}
			refreshPauseBtn();
		}
	};

	private Monitor monitor = null;

	/**
	 * Channel from the intent's nvrConversionChannel extra; when it differs from mNvrChannel,
	 * onCreate uses it to pick the child device.
	 */
	int nvrConversionChannel;
	/**
	 * Main-thread handler for frames (99), control results (797) and timing and reconnect steps.
	 * Its body is wrapped in a catch-all, so a failing message is logged rather than thrown out of
	 * the looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			try {
				Bundle bundle = msg.getData();
				byte[] data = bundle.getByteArray("data");
				// Delayed from onItemClick; it clears the end flag so countback may pause and
				// resume the new stream.
				if (msg.what == 120) {
					isPlayend = false;
				} else if (msg.what == 98) {
					ToastUtils.showShort(EventDeviceShowUpActivity.this, getText(R.string.ZhaoPianYiBaoCunDaoWDXC));
				} else if (msg.what == 99) {
					// Decodes the frame into the Monitor, then reads back the rendered bitmap,
					// which is kept for snapshots and pushed back to the Monitor. The 5 ms sleep
					// runs on the UI thread.
					int sectong = bundle.getInt("timesec");
					monitor.decoderVideoDataOpenGL(mUid, bundle.getByteArray("data"), bundle.getInt("type"), bundle.getInt("size"), 0, sectong, 0, null);
					bitmap = monitor.getLastPlayingView();

					try {
						if (bitmap != null) {
							monitor.receiveFrameData(bitmap);
							Thread.sleep(5);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// The label shows one second ahead of the frame. Example: timesec 74 gives
					// 00:01:15, while the seek bar moves to 74 and the loading spinner is hidden.
					if (nowTime != null && timeseclast != sectong) {
						int ss = sectong;
						String texttime = secToTime(ss + 1);
						LogHelper.d("ddd", "  timesec =" + ss + "ss = texttime =" + texttime);
						timeseclast = ss;
						nowTime.setText("" + texttime);
						mSeekBar.setProgress((int) (ss));
						progress.setVisibility(View.GONE);

						currentseek = ss;
					}
				} else if (msg.what == 797) {
					// Control results arrive with their type and result code from
					// callBack_PlayBackControlResult.
					int ctrlType = bundle.getInt("paramType");
					int ctrlResult = bundle.getInt("result");

					if (ctrlResult == -1) {
					}

					switch (ctrlType) {
					// A start confirmation removes the pending timeout and switches to Playing
					// only if not already playing, which avoids a redundant button refresh.
					case 16: // AVIOCTRL_RECORD_PLAY_START
						LogHelper.v("deviceinfo", "AVIOCTRL_RECORD_PLAY_START");
						if (mMediaState != MediaState.Playing) {
							removeCallbacks(runnableRef);
							mMediaState = MediaState.Playing;
							refreshPauseBtn();
						}
						
						break;
					// Control type 6 also marks the stream as playing.
					case 6:
						mMediaState = MediaState.Playing;
						refreshPauseBtn();
						break;
					case 7: // AVIOCTRL_RECORD_PLAY_END
						LogHelper.v("deviceinfo", "AVIOCTRL_RECORD_PLAY_END");
						// Once the recording ends, countback stops sending pause or resume
						// commands until message 120 clears the flag.
						isPlayend = true;

						break;
					case 1: // AVIOCTRL_RECORD_PLAY_STOP
						LogHelper.v("deviceinfo", "AVIOCTRL_RECORD_PLAY_STOP");
						break;
					}
				} else if (msg.what == 222) {
					// Sent 300 ms after a user-requested return to portrait; it clears hasClick
					// and lets the sensor rotate again.
					hasClick = false;
					EventDeviceShowUpActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				} else if (msg.what == 406) {
					showToast(R.string.BoFangShiShiShiPinSB);
					finish();
				} else if (msg.what == 407) {
					if(eventOrigin == 1){
						CPPPPChannelManagement.getInstance().StartPlayBackForNvr(mDeviceInfo.UID, selectedEvent.eventStartTime+mSeekBar.getProgress(), selectedEvent.eventSubordinateChannel);
						
					}else if(eventOrigin == 2){
						CPPPPChannelManagement.getInstance().StartPlayBackForNvrChildSD(mUid, selectedEvent.eventStartTime+mSeekBar.getProgress(), mNvrChannel,mDeviceInfo.getiChannel());
					}
				} else if (msg.what == 409) {
					reConing = false;
				}

				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};
	private ImageView back;

	/**
	 * Posted from onCreate after 500 ms to open device selection, unless MyHandler case 323
	 * removes it first.
	 */
	private Runnable ShowPopuScreen = new Runnable() {

		@Override
		public void run() {
			showDeviceSelectWindow();
		}
	};

	private AudioPlayer audioPlayer = null;
	private CustomBuffer AudioBuffer;
	/**
	 * True when the user asked to return to portrait; fillData2 then re-enables the sensor only
	 * after message 222 clears it.
	 */
	private boolean hasClick;

	/**
	 * Runs on the channel manager's thread. It copies the frame fields into a bundle, syncs the
	 * audio player's clock to the frame second, and posts message 99 to handler unless frames are
	 * being dropped after a seek.
	 */
	@Override
	public void callBackH264Data(String did, byte[] data, int type, int size, int value2, int timesec, int value4, AVFrame frame) {
		Bundle bundle = new Bundle();
		bundle.putByteArray("data", data);
		bundle.putInt("size", size);
		bundle.putInt("timesec", timesec);
		bundle.putInt("type", type);
		if (audioPlayer != null) {
			audioPlayer.setSectongbu(timesec);
		}
		// A frame of type 1 ends the post-seek drop, so decoding restarts from that frame.
		if (type == 1) {
			decodeLost = false;
		}
		if (!decodeLost) {
			timenow = System.currentTimeMillis();
			if (timenow - timelast >= 1000) {
				timelast = timenow;
			}
			Message msg = new Message();
			msg.what = 99;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Hands the control type and result to handler as message 797, so state changes happen on the
	 * main thread.
	 */
	@Override
	public void callBack_PlayBackControlResult(String did, int paramType, int result) {
		Bundle bundle = new Bundle();
		bundle.putInt("paramType", paramType);
		bundle.putInt("result", result);
		Message msg = new Message();
		msg.what = 797;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Packs the raw search-result fields under code 0x319 and posts them to mHandler.
	 */
	@Override
	public void callBackRecordFileSearchResult(String did, byte[] data, int count, long dateInSec, int event, int fileSize, int length, int end) {
		Bundle bundle = new Bundle();
		bundle.putByteArray("data", data);
		bundle.putInt("datein_sec", (int) dateInSec);
		bundle.putInt("event", event);
		bundle.putInt("filesize", fileSize);
		bundle.putInt("length", length);
		bundle.putInt("count", count);
		bundle.putInt("end", end);
		Message msg = new Message();
		msg.what = 0x319;
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	@Override
	public void CallBack_ProcessEventSensorReport(String did, byte[] data, int value1, int value2, int value3, int value4, int value5, int value6,
			int value7) {
	}

	@Override
	public void callBack_PushEventData(String did, byte[] data, int value1, int value2, int value3, int value4, int value5, int value6, int value7,
			int value8) {
	}

	@Override
	public void callBackCameraParamNotify(String did, int value1, int value2, int value3, int value4, int value5, int value6, int value7) {
	}

	@Override
	public void callBackCameraParamInfo(String did, String str1, String str2, int value1, int value2, int value3, int value4, int value5, int value6,
			int value7, int value8, int value9, int value10, int value11, int value12) {
	}

	@Override
	public void callBaceVideoData(String did, byte[] data, int value1, int value2, int value3, int value4, int value5) {
	}

	@Override
	public void callBackMessageNotify(String did, int value1, int value2) {
	}

	/**
	 * Queues audio only while this activity is the running one and the player is playing. Each
	 * chunk gets a head with its length, timestamp, codec and start code.
	 */
	@Override
	public void callBackAudioData(byte[] data, int length, int nCodecId, long sec) {
		if (MainCameraFragment.getRunningActivityName(getClass().getSimpleName()) && audioPlayer.isAudioPlaying()) {
			CustomBufferHead head = new CustomBufferHead();
			CustomBufferData bufferData = new CustomBufferData();
			head.length = length;
			head.sec = sec;
			head.startcode = AUDIO_BUFFER_START_CODE;
			bufferData.head = head;
			bufferData.data = data;
			head.nCodecId = nCodecId;
			AudioBuffer.addData(bufferData);
		}
	}

	@Override
	public void callBackSetSystemParamsResult(String did, int value1, int value2) {
	}

	@Override
	public void callBackGetSystemParamsResult(String did, int value1, int value2) {
	}

	@Override
	public void callBackCameraAdvanceInfo(String did, String str1, String str2, int value1, int value2, int value3, int value4, int value5, int value6,
			int value7, int value8, int value9, int value10, int value11, int value12, int value13, int value14, int value15, int value16, int value17,
			int value18, int value19, int value20, int value21, int value22, int value23, int value24, int value25, int value26, byte[] data,
			String str3, String str4, String str5, String str6, String str7, int value27) {
	}

	@Override
	public void callBackGetWIFIList(String did, byte[] data, int value1) {
	}

	@Override
	public void Callback_GetPresetList(String did, int value1, boolean flag) {
	}

	@Override
	public void callback_presetAddSuccess(boolean succeed) {
	}

	@Override
	public void callback_presetDelOneSuccess(boolean succeed) {
	}

	@Override
	public void CallBack_CameraCapabilityInfo(String did, String str1, String str2, int value1, int value2, int value3, int value4, int value5,
			int value6, int value7, int value8, int value9, int value10, int value11, int value12, int value13, int value14, int value15, int value16,
			int value17, int value18, int value19, int value20, int value21, int value22, int value23, int value24, int value25, int value26,
			int value27) {
	}

	@Override
	public void callBack433Data(String did, byte[] data, int value1, int value2, int value3, int value4, int value5, int value6, int value7) {
	}

	@Override
	public void callback_presetReSuccess(boolean succeed) {
	}

	@Override
	public void callback_GetPresetGuradsInfo(String did, String str1, int value1, int value2, int value3) {
	}

	/**
	 * Clears old audio, starts the player and its service, then asks the channel manager to start
	 * the device's audio thread on channel 0. It holds the activity's lock so it cannot interleave
	 * with StopAudio.
	 */
	protected void StartAudio(DeviceInfo device) {
		LogHelper.i("onTouch", "button_say.StartAudio");
		synchronized (this) {
			// 启动播放声音
			AudioBuffer.ClearAll();
			audioPlayer.AudioPlayStart();
			audioPlayer.FileService(this);
			CPPPPChannelManagement.getInstance().PPPPStartAudio_Thread(device.UID, 0);
		}
		IsmVoiceComeFromDev = true;
	}

	/**
	 * Stops the player and empties the buffer, then stops the audio thread for selectDevMainUid
	 * and mNvrChannel, under the same lock as StartAudio.
	 */
	protected void StopAudio() {
		IsmVoiceComeFromDev = false;
		synchronized (this) {
			audioPlayer.AudioPlayStop();
			
			AudioBuffer.ClearAll();
			
			CPPPPChannelManagement.getInstance().PPPPStopAudioThread_Audio(selectDevMainUid, mNvrChannel);
		}
	}

	/**
	 * pauseCount is the count level at the last pause or resume; dirCount counts qualifying
	 * reports toward the next switch.
	 */
	int pauseCount = 0;
	int dirCount = 0;
	Boolean IsmVoiceComeFromDev;

	/**
	 * Drives remote pause and resume with hysteresis. A count above 300 that is also above the
	 * last level, repeated 11 times, pauses; a count below 150 that is also below it, repeated 11
	 * times, resumes. Example: starting from 0, eleven reports of 350 pause on the eleventh and
	 * set pauseCount to 350. dirCount is shared by both directions, and nothing is sent after the
	 * recording has ended.
	 */
	@Override
	public void countback(final int n) {
		if (n > 300) {
			if (n > pauseCount) {
				dirCount++;
				if (dirCount > 10) {
					pauseCount = n;
					dirCount = 0;
						if(!isPlayend){
							setPausePlay();
						}

				}
			}
		} else if (n < 150) {
			if (n < pauseCount) {
				dirCount++;
				if (dirCount > 10) {
					pauseCount = n;
					dirCount = 0;
						if(!isPlayend){
							setResumePlay();
						}

				}
			}
		}
	}

	/**
	 * Swaps to the landscape layout on any landscape change. It goes back to portrait only when an
	 * event is selected; otherwise the current layout stays.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LogHelper.i("x2", "横屏=================");
			isLandScape = true;
			setupViewInLandscapeLayout();

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (poslast >= 0) {
				LogHelper.i("x2", "竖屏xxxxxxxxxxxxxxxx");
				isLandScape = false;
				setupViewInPortraitLayout();
			}
		}
	}

	/**
	 * Rebuilds the portrait screen after rotation: the layout, rebound views, the selected event's
	 * player state and the event summary. The remote stream flag and audio flag are then matched
	 * to mMediaState.
	 */
	private void setupViewInPortraitLayout() {

		setContentView(R.layout.fragment_screening_event);
		
		initView();
		// Passes the position field to conditionControler, which may update the shared tap
		// debounce and clear the old highlight.
		conditionControler(position);
		fillData2();
		monitor.setHandle(mHandler);
		monitor.mEnableDither = true;
		LogHelper.i("f6", "setupViewInPortraitLayout===" + mMediaState);

		if (mMediaState == MediaState.Playing) {
			audioPlayer.Stop = false;
			CPPPPChannelManagement.getInstance().setStopPlaybacking(mUid, false);
			refreshPauseBtn();
		} else if (mMediaState == MediaState.Pause) {
			audioPlayer.Stop = true;
			CPPPPChannelManagement.getInstance().setStopPlaybacking(mUid, true);
			// In the paused state, the device snapshot is kept in bitMap.
			bitMap = mDeviceInfo.getSnapshot();
			refreshPauseBtn();
		}

	}

	/**
	 * Loads the landscape layout, rebinds its controls and reattaches the player to the selected
	 * event, then matches the stream flags to mMediaState.
	 */
	private void setupViewInLandscapeLayout() {
		
		setContentView(R.layout.activity_play_back_landscape);

		initView();
		play();

		if (mMediaState == MediaState.Playing) {
			audioPlayer.Stop = false;
			CPPPPChannelManagement.getInstance().setStopPlaybacking(mUid, false);
			refreshPauseBtn();
		} else if (mMediaState == MediaState.Pause) {
			audioPlayer.Stop = true;
			CPPPPChannelManagement.getInstance().setStopPlaybacking(mUid, true);
			bitMap = mDeviceInfo.getSnapshot();
			refreshPauseBtn();
		}

	}

	/**
	 * Reattaches the landscape Monitor to the selected event: it restores the duration, seek range
	 * and controls, shows the last frame if there is one (otherwise the device snapshot), and
	 * re-registers for playback callbacks. It does nothing when no event is selected.
	 */
	private void play() {
		if (selectedEvent != null) {
			mEvtTime2 = selectedEvent.eventStartTime;
			// The event length goes through Packet's little-endian short conversion and back
			// before it is used as the duration.
			byte[] szPlayTime_Little = Packet.shortToByteArray_Little(selectedEvent.Mp4Time);
			event_timelength = Packet.byteArrayToShort_Little(szPlayTime_Little, 0);
			monitor.setMaxZoom(3.f);
			totalTime.setText(secToTime(event_timelength));
			setUpBottomView();
			monitor.setIsHorizontal(true);
			monitor.setHandle(handler);
			monitor.setMaxZoom(3.f);
			monitor.mEnableDither = true;
			if (bitmap != null) {
				monitor.attachCamera(bitmap);
			} else {
				monitor.attachCamera(mDeviceInfo.getSnapshot());
			}
			CPPPPChannelManagement.getInstance().setPlayInterface(this);
			
		}
	}
	
	/**
	 * Restores the portrait player for the event at poslast if the device is online. It rebinds
	 * the duration, seek bar and Monitor the same way play() does, then updates the search
	 * summary. An offline or missing device locks to portrait instead.
	 */
	private void fillData2() {

		if (mDeviceInfo != null && mDeviceInfo.online && poslast < ipc_list.size()) {
			ll_event_count.setVisibility(View.GONE);
			monitorLayout.setVisibility(View.VISIBLE);
			snapShotIcon.setVisibility(View.VISIBLE);
			this.selectedEvent = ipc_list.get(poslast);
			mEvtTime2 = selectedEvent.eventStartTime;
			event_timelength = selectedEvent.Mp4Time;
			selectedEvent.isselect = true;
			mSeekBar.setMax(event_timelength);
			if (monitor == null) {
				monitor = (Monitor) findViewById(R.id.monitorLayout1);
			}

			monitor.setMaxZoom(3.f);
			totalTime.setText(secToTime(event_timelength));
			
		if (selectedEvent != null) {
			mEvtTime2 = selectedEvent.eventStartTime;
			byte[] szPlayTime_Little = Packet.shortToByteArray_Little(selectedEvent.Mp4Time);
			event_timelength = Packet.byteArrayToShort_Little(szPlayTime_Little, 0);
			monitor.setMaxZoom(3.f);
			totalTime.setText(secToTime(event_timelength));
			setUpBottomView();
			monitor.setIsHorizontal(false);
			monitor.setMaxZoom(3.f);
			monitor.mEnableDither = true;
			if (bitmap != null) {
				monitor.attachCamera(bitmap);
			} else {
				monitor.attachCamera(mDeviceInfo.getSnapshot());
			}
			CPPPPChannelManagement.getInstance().setPlayInterface(this);
			
		}
		// A rotation the user did not ask for re-enables the sensor at once. After a
		// user-requested return, message 222 does it 300 ms later, so the screen does not flip
		// straight back to landscape.
		if (!hasClick) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
			if (hasClick) {
				handler.sendEmptyMessageDelayed(222, 300);
			}

		} else {
			EventDeviceShowUpActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// The summary line is rebuilt from the stored search window and the event types in
		// ipc_list, because the new layout starts blank.
		tv_event_searchtime.setText(DateUtils.getStringTime(mStartTime, "MM/dd/HH:mm") + "~" + DateUtils.getStringTime(mEndTime, "MM/dd/HH:mm"));
		StringBuffer type = getAllEventType();
		if(StringUtils.isEmpty(type.toString())){
			tv_event_count.setText("" + getText(R.string.ShaiXuanJieGuoGong) + ipc_list.size());
		}else{
			tv_event_count.setText("" + type + getText(R.string.ShaiXuanJieGuoGong) + ipc_list.size());
		}
	}

	/**
	 * Applies the tap guards of onItemClick without starting playback. A pass updates the debounce
	 * time and clears the previous row's highlight.
	 */
	private void conditionControler(int position) {

		if (mDeviceInfo == null || ipc_list.size() == 0 || ipc_list.size() < position || isPlayClick) {
			return;

		}

		ThisClickTime = System.currentTimeMillis();
		if (ThisClickTime - LastClickTime < 1000) {
			return;
		}
		LastClickTime = ThisClickTime;
		if (poslast >= 0 && poslast < ipc_list.size()) {
			ipc_list.get(poslast).isselect = false;
		}
		}

	@Override
	public void playStartError(int error) {
	}

	@Override
	public void TimeTickback(int time) {
	}
}
