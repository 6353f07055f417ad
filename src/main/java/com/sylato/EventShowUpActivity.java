/*
 * Lets the user filter one camera's or NVR channel's recorded events, list them by day and play
 * one back with audio, a seek bar and pause control. onCreate resolves the DeviceInfo from the
 * intent extras and opens the PopEventScreening filter. The filter's choice reaches MyHandler as
 * MSG_SEARCH_EVENT, and searchEventList then asks CPPPPChannelManagement for events. Results come
 * back through callBackRecordFileSearchResult (what 793) or the NvrSetting_Manager callback (what
 * 794) and collect in the shared list that EventAdapter draws. Tapping a row starts playback:
 * video frames arrive in callBackH264Data and are drawn on the Monitor through handler, and audio
 * chunks go through AudioBuffer to audioPlayer. eventOrigin chooses between the NVR-disk (1) and
 * child-SD (2) command set at every start, stop, pause, resume and seek call.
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

/**
 * @描述: 事件回放
 * @文件名: EventShowUpActivity.java
 */
public class EventShowUpActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, getCountBack, BridgeService.PlayInterface {

    private final static String STR_DID = "did";
    /**
     * Bundle key that MyHandler's case 0 reads as the paramType that picks which connection
     * failures show a toast.
     */
    private final static String STR_MSG_PARAM = "msgparam";
    /**
     * callBackAudioData writes this same value as the literal into head.startcode of every queued
     * chunk.
     */
    private static final int AUDIO_BUFFER_START_CODE = 0x00ff00ff;                     //音频buffer头部标志
    /**
     * A message with this what makes MyHandler copy startTime, endTime, eventType and eventOrigin
     * from its bundle into the fields and run searchEventList with them.
     */
    public static final int MSG_SEARCH_EVENT = 0x3e9;
    /**
     * Event being played, or null before any row is chosen. Its eventStartTime and
     * eventSubordinateChannel feed the NVR start, stop, pause, resume and seek calls. onItemClick
     * and fillData2 set it.
     */
    private com.sylato.bean.EventInfo selectedEvent;
    /**
     * Assigned only by getInstance, which fills it lazily on its first call.
     */
    public static EventShowUpActivity eventDeviceFragment = null;
    public View view;
    private ListView lvEventList;
    private EventAdapter mAdapter;
    private TextView tv_event_count;
    private TextView tv_event_searchtime;
    private LinearLayout ll_event_count;
    private PopEventScreening mScreenEventWindow;
    private ImageView rightImg, snapShotIcon, back, close_palyback;
    private TextView title;
    private boolean hasClick;
    private boolean isShowOne;
    private String uid;
    private DeviceInfo mDeviceInfo;
    /**
     * Handler for search results, filter requests and connection errors. initView's portrait
     * branch creates a new one each time it runs, so messages posted after a rotation go to the
     * newest instance.
     */
    private MyHandler mHandler;
    private RelativeLayout live_title;
    private boolean isFirstEnter;
    private LinearLayout event_no_tip_ll;
    private SeekBar mSeekBar;
    /**
     * Filter start and end in milliseconds. searchEventList divides them by 1000 for the device,
     * and every summary line shows them as MM/dd/HH:mm.
     */
    private long mStartTime = 0;
    private long mEndTime = 0;
    private ProgressBar listprogress;
    private String mUid = "";
    /**
     * Event type from the filter, passed unchanged to the search calls. It stays -1 until the
     * first filter message arrives.
     */
    private int mEventType = -1;
    /**
     * Raw synchronized list of EventInfo objects that EventAdapter holds by reference, so
     * additions show after notifyDataSetChanged. Collections.sort on it relies on EventInfo being
     * Comparable.
     */
    public List list = Collections.synchronizedList(new ArrayList());
    /**
     * True while a search is open. The 15-second timeout posted by searchEventList acts only while
     * it is true. The final 793 result with index <= 0 and the final 794 result clear it.
     */
    private Boolean mIsSearchingEvent = false;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, String> dateMap = new HashMap<>();
    /**
     * Start second of the selected event. Seek targets and pause/resume calls are offsets from it,
     * and quit sends the stop commands only when it is nonzero.
     */
    private long mEvtTime2;
    /**
     * Last playback second shown on the seek bar, set by the what-99 branch.
     */
    int currentseek = 0;
    /**
     * onItemClick and conditionControler return at once while this is true.
     */
    private boolean isPlayClick = false;

    private ImageButton iv_full_screen;
    /**
     * True while the landscape layout is shown. initView uses it to bind views from
     * activity_play_back_landscape or from fragment_screening_event.
     */
    private boolean isLandScape;
    /**
     * initView's portrait branch clears this, so setIsShowOne reopens the filter only after the
     * views exist.
     */
    private boolean isFirst = true;
    private FrameLayout monitorLayout;
    /**
     * Lets channelReCon handle one reconnect at a time. It is set on a successful reconnect and
     * cleared by message 409 three seconds later.
     */
    private boolean reConing = false;
    private ProgressDialog progressDialog;
    /**
     * Length of the selected event in seconds. It is the seek bar maximum and the value shown in
     * totalTime.
     */
    private int event_timelength;
    /**
     * Filter's event source: 1 selects the NVR-disk commands and 2 the child-SD commands. While it
     * is -1 none of the origin branches send anything.
     */
    private int eventOrigin = -1;
    /**
     * timeseclast holds the last second drawn by the what-99 branch, so the time text and seek bar
     * change only when the frame timestamp moves to a new second.
     */
    private long timenow, timeseclast = 0;
    /**
     * Set once by getTimeLine. The adapter compares rows with them to label a day as today or
     * yesterday.
     */
    private String dateNowStr;
    private int today_year, today_month, today_day;
    /**
     * Indexed with TimeLineUtil.getWeek(...) - 1, so a week value of 1 picks the first entry. When
     * UbiaApplication.isChinaSetting() is true the adapter uses week, otherwise week2.
     */
    private String[] week = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
    private String[] week2 = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    /**
     * Indexed directly with the value TimeLineUtil.getMonth returns. Month is used under the China
     * setting, Month2 otherwise.
     */
    private String[] Month = {"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"};
    private String[] Month2 = {"Jan. ", "Feb.", "Mar.", "Apr.", "May.", "Jun.", "Jul.", "Aug.", "Sep.", "Oct.", "Nov.", "Dec."};
    /**
     * Debounce timestamps shared by onItemClick and conditionControler. A tap accepted within 1000
     * ms of the last accepted one is dropped.
     */
    long LastClickTime = 0;
    long ThisClickTime = 0;
    /**
     * Index of the highlighted row, -1 before any tap. onConfigurationChanged rebuilds the
     * portrait player only when it is >= 0.
     */
    int poslast = -1;
    /**
     * Starts at construction time. callBackH264Data moves it forward at most once per second.
     */
    private long timelast = System.currentTimeMillis();

    private TextView nowTime, totalTime;
    private ProgressBar progress;
    /**
     * runnableRef tests this field being below zero together with the media state.
     */
    private int mPlaybackChannel = -1;
    /**
     * Holds one of the MediaState constants. runnableRef can also set it to 0, which
     * refreshPauseBtn treats like any other state that is not Playing.
     */
    private int mMediaState = MediaState.Stop;
    /**
     * View that decodes and draws playback frames. quit detaches it and sets it to null, and
     * onItemClick, onResume and fillData2 look it up again when it is null.
     */
    private Monitor monitor = null;
    public void setUID(String id) {
        uid = id;
    }

    /**
     * Once initView has run, setting the flag also reopens the filter popup, which passes the flag
     * on through setIsShwoCameraList.
     */
    public void setIsShowOne(boolean isShowOne) {
        this.isShowOne = isShowOne;
        if (!isFirst && rightImg != null && mHandler != null)
            showScreenEventWindow();
    }

    private boolean replayseek = false;
    /**
     * After a seek, callBackH264Data stops forwarding frames until it receives one whose type
     * parameter is 1.
     */
    private boolean decodeLost = false;
    /**
     * Main-thread handler for playback traffic posted by the player callbacks, by SavePhoto and by
     * the reconnect logic. Each what value has its own branch, and any exception in a branch is
     * caught and printed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                Bundle set = msg.getData();
                byte[] data = set.getByteArray("data");
                // Posted five seconds after each playback start. It clears isPlayend so countback
                // may pause and resume the stream again.
                if (msg.what == 120) {
                    isPlayend = false;
                } else if (msg.what == 98) {
                    ToastUtils.showShort(EventShowUpActivity.this, getText(R.string.ZhaoPianYiBaoCunDaoWDXC));
                } else if (msg.what == 99) {
                    int timesec = set.getInt("timesec");
                    monitor.decoderVideoDataOpenGL(mUid, data, set.getInt("type"), set.getInt("size"), 0, timesec, 0, null);
                    bitmap = monitor.getLastPlayingView();
                    if (bitmap != null && monitor != null) {
                        monitor.receiveFrameData(bitmap);
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // The clock shows timesec + 1 unless timesec already formats to the total.
                    // Example: with total 00:02:00, timesec 59 shows 00:01:00 and timesec 120
                    // shows 00:02:00.
                    if (nowTime != null && timeseclast != timesec) {
                        String texttime = totalTime.getText().toString();
                        if(!(secToTime(timesec).equals(texttime))){
                            texttime = secToTime(timesec+1);
                        }
                        LogHelper.d("ddd",  "  timesec ="+timesec  +"ss = texttime ="+ texttime);
                        timeseclast = timesec;
                        nowTime.setText("" + texttime);
                        mSeekBar.setProgress(timesec);
                        // Hides the buffering spinner that setUpBottomView and each seek turned
                        // on, once frames are flowing again.
                        progress.setVisibility(View.GONE);
                        currentseek = timesec;
                    }
                } else if (msg.what == 797) {
                    int paramType = set.getInt("paramType");
                    int result = set.getInt("result");
                    if(result == -1){
                    }
                    switch (paramType) {
                        case 16:/** 开始 **/
                            LogHelper.v("deviceinfo", "AVIOCTRL_RECORD_PLAY_START");
                            // Removes the pending five-second runnableRef check, so its failure
                            // toast never appears after the device confirms the start.
                            if (mMediaState != MediaState.Playing) {
                                removeCallbacks(runnableRef);
                                mMediaState = MediaState.Playing;
                                refreshPauseBtn();
                            }
                            break;
                        case 6:
                            mMediaState = MediaState.Playing;
                            refreshPauseBtn();
                            break;
                        case 1:
                            LogHelper.v("deviceinfo", "AVIOCTRL_RECORD_PLAY_STOP");
                            break;
                        case 7:
                            LogHelper.v("deviceinfo", "AVIOCTRL_RECORD_PLAY_END");
                            // Marks the end of playback, so countback stops sending pause and
                            // resume commands until message 120 clears the flag.
                            isPlayend = true;
                            break;
                    }
                } else if (msg.what == 999) {

                } else if (msg.what == 222) {
                    // Posted 300 ms after a user-driven return to portrait. It clears hasClick and
                    // hands orientation back to the sensor.
                    hasClick = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else if (msg.what == 406) {
                    // Reconnect or session-channel failure: shows a toast and closes the screen.
                    showToast(R.string.BoFangShiShiShiPinSB);
                    finish();
                } else if (msg.what == 407) {
                    // Reconnected on a nonzero channel. The session channel is created first, and
                    // the creatSessionChannel callback then posts 408 or 406.
                    mNvrChannel = mDeviceInfo.getiChannel();
                    CPPPPChannelManagement.getInstance().creatSessionChannel(mDeviceInfo.UID, mNvrChannel, mNvrChannel);
                } else if (msg.what == 408) {
                    // Restarts playback at the event start plus the current seek progress, so a
                    // reconnect resumes where the bar stood. Example: event start S with the bar
                    // at 40 sends S + 40.
                    if (eventOrigin == 1) {
                        CPPPPChannelManagement.getInstance().StartPlayBackForNvr(mDeviceInfo.UID, selectedEvent.eventStartTime + mSeekBar.getProgress(), selectedEvent.eventSubordinateChannel);
                    } else if (eventOrigin == 2) {
                        CPPPPChannelManagement.getInstance().StartPlayBackForNvrChildSD(mUid, selectedEvent.eventStartTime + mSeekBar.getProgress(), mNvrChannel, mDeviceInfo.getiChannel());
                    }
                } else if (msg.what == 409) {
                    // Ends the reconnect guard that channelReCon set three seconds earlier.
                    reConing =false;
                }

                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Posted five seconds after a playback start and removed when the start is confirmed. If it
     * still runs with state not Playing it resets the state and shows the no-recording toast. It
     * always redraws the pause button.
     */
    private Runnable runnableRef = new Runnable() {
        @Override
        public void run() {
            if(mPlaybackChannel < 0 && mMediaState != MediaState.Playing){
                mMediaState = 0;
                ToastUtils.showShort(EventShowUpActivity.this, R.string.WuFaHuoQuYuanChengLX);
            }
            refreshPauseBtn();
        }

    };
    int NextSeek = 0;
    Bitmap[] arrayOfBitmap = new Bitmap[2];
    boolean isIframe = false;
    int[] width = new int[1];
    int[] height = new int[1];
    /**
     * Last frame taken from the monitor. The snapshot button saves it, and play and fillData2
     * attach it when a layout is rebuilt.
     */
    Bitmap bitmap = null;
    int j = 0;

    @Override
    protected void onDestroy() {
        // Dismisses the filter popup so it is not left showing after the activity is destroyed.
        dimssPopupWindow(mScreenEventWindow);
        super.onDestroy();
    }

    /**
     * Returns the static instance, creating one with new on the first call.
     */
    public static EventShowUpActivity getInstance() {
        LogHelper.i("IOTCamera", "====into  eventDeviceFragment camera====");
        if (eventDeviceFragment == null)
            return eventDeviceFragment = new EventShowUpActivity();
        return eventDeviceFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are inflated before the device lookup. On failure the screen finishes before the
        // play interface or audio objects are set up.
        super.onCreate(savedInstanceState);
        view = LayoutInflater.from(this).inflate(R.layout.fragment_screening_event, null);
        setContentView(view);
        isFirstEnter = true;
        getHelper().initPower();
        Bundle bundle = getIntent().getExtras();
        // Without extras the uid is empty and the filter is told to show a single camera.
        if (bundle != null) {
            uid = bundle.getString("dev_uid");
        } else {
            uid = "";
            isShowOne = true;
        }
        LogHelper.v("test", "dev_uid= " + uid);
        mUid = uid;
        // Both channel extras default to -1. A negative nvrChannel skips the child lookup below.
        mNvrChannel = bundle != null ? bundle.getInt("nvrChannel",-1) : -1;
        nvrConversionChannel = bundle != null ? bundle.getInt("nvrConversionChannel",-1) : -1;
        DeviceInfo existDevice = MainCameraFragment.getexistDevice(mUid);
        List<DeviceInfo> nvrList = existDevice == null ? null : existDevice.getNvrList();
        // Picks the NVR child whose channel is the conversion channel when that is set and
        // differs, or else nvrChannel. Example: nvrChannel 0 and conversion 3 choose the child
        // with iChannel 3. The local mPlaybackChannel shadows the field, which stays unchanged.
        if(nvrList != null && nvrList.size() > 0 && mNvrChannel >=0){
            for(int i =0; i <  nvrList.size(); i++){
                int mPlaybackChannel = mNvrChannel;
                if (nvrConversionChannel != -1 && nvrConversionChannel != mNvrChannel) {
                    mPlaybackChannel = nvrConversionChannel;
                }
                if(nvrList.get(i).getiChannel() == mPlaybackChannel){
                    mDeviceInfo = nvrList.get(i);
                    break;
                }
            }
        }else{
            // With no child list or no channel extra, the device entry for the uid is played
            // directly.
            mDeviceInfo = MainCameraFragment.getexistDevice(mUid);
        }

        if (mDeviceInfo == null) {
            ToastUtils.showShort(this, getString(R.string.SheBeiXinXiHuoQuZ));
            finish();
            return;
        }
        // Registers for frame and control callbacks before any playback can begin.
        CPPPPChannelManagement.getInstance().setPlayInterface(this);

        // audioPlayer reads from the same CustomBuffer that callBackAudioData fills.
        AudioBuffer = new CustomBuffer();
        audioPlayer = new AudioPlayer(AudioBuffer);

        LogHelper.v("SAvEvent", "oncreate  mMediaState =" + mMediaState);
        getTimeLine();
        initView();
        // Opens the filter popup half a second later. The rightImg click removes this pending post
        // so the popup is not opened twice.
        handler.postDelayed(ShowPopuScreen, 500);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Records today's date from the device clock as a yyyy-MM-dd string plus its year, month and
     * day, for the adapter's today and yesterday labels.
     */
    public void getTimeLine() {
        Date currentDate = new Date();
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat currentDf = new SimpleDateFormat("yyyy-MM-dd");
        dateNowStr = currentDf.format(currentDate);
        today_month = TimeLineUtil.getMonth(dateNowStr);
        today_day = TimeLineUtil.getDay(dateNowStr);
        today_year = Integer.parseInt(dateNowStr.substring(0, 4));
    }

    /**
     * Binds views from whichever layout setContentView last loaded. It runs in onCreate and again
     * after each rotation. The monitor id differs between the two layouts: monitorLayout1 in
     * portrait and monitorLayout in landscape.
     */
    private void initView() {
        if (!isLandScape) {
            listprogress = (ProgressBar) findViewById(R.id.listprogress);
            listprogress.setVisibility(View.GONE);
            mHandler = new MyHandler();

            back = (ImageView) findViewById(R.id.back);
            back.setImageResource(R.drawable.selector_back_img);
            back.setVisibility(View.VISIBLE);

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
            // The snapshot icon stays hidden until an event plays; onItemClick and fillData2 show
            // it and quit hides it again.
            snapShotIcon.setVisibility(View.GONE);


            findViewById(R.id.left_ll).setOnClickListener(this);

            ll_event_count = (LinearLayout) findViewById(R.id.ll_event_count);
            tv_event_searchtime = (TextView) findViewById(R.id.tv_event_searchtime);
            tv_event_count = (TextView) findViewById(R.id.tv_event_count);
            lvEventList = (ListView) findViewById(R.id.lstEventList);
            mAdapter = new EventAdapter(this, list);
            lvEventList.setAdapter(mAdapter);
            lvEventList.setOnItemClickListener(this);

            nowTime = (TextView) findViewById(R.id.nowTime);
            totalTime = (TextView) findViewById(R.id.totalTime);
            mSeekBar = (SeekBar) findViewById(R.id.seek_bar);
            progress = (ProgressBar) findViewById(R.id.progress);
            monitor = (Monitor) findViewById(R.id.monitorLayout1);
            // event_timelength is still 0 on first creation, so the bar has no range until an
            // event is chosen.
            mSeekBar.setMax(event_timelength);
            pause = (ImageView) findViewById(R.id.pause);
            close_palyback = (ImageView) findViewById(R.id.close_palyback);
            monitorLayout = (FrameLayout) findViewById(R.id.monitorLayout);
            iv_full_screen = (ImageButton) findViewById(R.id.iv_full_screen);
            iv_full_screen.setOnClickListener(this);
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
            // mutate() gives this view its own drawable state, so the translucent alpha of 58 out
            // of 255 does not spread to other users of the same background.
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
     * 显示事件筛选窗口
     */
    public void showScreenEventWindow() {
        // Builds a new popup each time with the current filter values and mHandler. Portrait is
        // locked while it is open. On dismiss the sensor is unlocked only if the player area is
        // visible.
        mScreenEventWindow = new PopEventScreening(this, rightImg, mHandler, mStartTime, mEndTime, mEventType, eventOrigin);
        mScreenEventWindow.showAsDropDown(rightImg, 0, 0);
        mScreenEventWindow.setIsShwoCameraList(isShowOne);
        mScreenEventWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (monitorLayout.isShown()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        });
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private Runnable ShowPopuScreen = new Runnable() {
        @Override
        public void run() {
            // rightImg is bound only by initView's portrait branch, so the popup is skipped if
            // that has not run.
            if (rightImg != null) {
                showScreenEventWindow();
            }
        }
    };

    /**
     * 设置无事件提示
     */
    private void setNoEventTip() {
        // An empty result also calls quit, which stops any playback, hides the player and rewrites
        // the summary line.
        if (list != null && list.size() > 0) {
            event_no_tip_ll.setVisibility(View.GONE);
            listprogress.setVisibility(View.GONE);
        } else {
            event_no_tip_ll.setVisibility(View.VISIBLE);
            listprogress.setVisibility(View.GONE);
            quit();
        }

    }

    /**
     * 隐藏窗口
     */
    private void dimssPopupWindow(PopupWindow popupWindow) {
        // Does nothing when the popup is null or already hidden.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_ll:
                // In landscape the back control only returns to portrait. hasClick marks the
                // rotation as user-driven for fillData2.
                if (isLandScape) {
                    isLandScape = false;
                    hasClick = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    quit();
                    finish();
                }
                break;
            case R.id.right_image2:
                // Cancels the delayed automatic popup so a manual open does not stack a second
                // one.
                handler.removeCallbacks(ShowPopuScreen);
                showScreenEventWindow();
                break;
            case R.id.right_image:
                // Builds a throwaway DeviceInfo for SavePhoto with the uid, the NVR flag and the
                // conversion channel. SavePhoto saves the last frame and reports through handler
                // (what 98).
                DeviceInfo info = new  DeviceInfo();
                info.UID = mUid;
                info.isNvr = true;
                info.setiChannel(nvrConversionChannel);
                if (!StringUtils.isEmpty(info.UID))
                    new SavePhoto(bitmap, info, this, handler).savePhotoToSystem();
                break;
            case R.id.iv_full_screen:
                // Toggles between portrait and landscape. The resulting configuration change
                // rebuilds the layout in onConfigurationChanged.
                System.gc();
                if (isLandScape) {
                    isLandScape = false;
                    hasClick = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (!isLandScape) {
                    isLandScape = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
        }
    }

    /**
     * Copies the playback state into PlayBackLandscapeActivity's static fields before starting it,
     * since that activity reads them there.
     */
    private void setScreen() {
        PlayBackLandscapeActivity.deviceInfo = mDeviceInfo;
        PlayBackLandscapeActivity.mEventInfo = selectedEvent;
        PlayBackLandscapeActivity.mMediaState = mMediaState;
        PlayBackLandscapeActivity.mUid = mUid;
        PlayBackLandscapeActivity.mNvrChannel = mNvrChannel;
        PlayBackLandscapeActivity.nvrConversionChannel = nvrConversionChannel;
        LogHelper.v("SAvEvent"," mMediaState = "+mMediaState);
        startActivity(new Intent(this, PlayBackLandscapeActivity.class));
    }

    private ImageView pause;
    private boolean isPlayend;
    private boolean bInitH264;
    private Bitmap bitMap;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Order of guards: empty list, busy flag, a one-second debounce (taps at 0 ms and 700 ms
        // keep only the first, one at 1200 ms passes), clearing the previous highlight, then the
        // device online check.
        isFirstEnter = false;
        if (list.size() == 0 || list.size() < position) {
            return;
        }
        if(isPlayClick){
            return;
        }
        ThisClickTime = System.currentTimeMillis();
        if (ThisClickTime - LastClickTime < 1000) {
            return;
        } else {
            LastClickTime = ThisClickTime;
        }
        // The old highlight is cleared before the online check, so a tap on an offline device
        // still removes it.
        if (poslast >= 0 && poslast < list.size()) {
            ((com.sylato.bean.EventInfo) list.get(poslast)).isselect = false;
        }
        if(position < 0 ||  mDeviceInfo == null || !mDeviceInfo.online){
            return;
        }
        ll_event_count.setVisibility(View.GONE);
        monitorLayout.setVisibility(View.VISIBLE);
        snapShotIcon.setVisibility(View.VISIBLE);
        poslast = position;
        selectedEvent = (com.sylato.bean.EventInfo) list.get(position);
        mEvtTime2 = selectedEvent.eventStartTime;
        // Event length in seconds sets both the seek bar range and the totalTime text.
        event_timelength = selectedEvent.Mp4Time;
        selectedEvent.isselect = true;
        mSeekBar.setMax(event_timelength);
        if (monitor == null) {
            monitor = (Monitor) findViewById(R.id.monitorLayout1);
        }
        monitor.setMaxZoom(3);
        totalTime.setText(secToTime(event_timelength));
        setUpBottomView();
        // When something is already playing, waits 100 ms before sending the new start command.
        if (mMediaState == MediaState.Playing) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The NVR-disk start uses the event's own subordinate channel, while the SD start passes
        // the stored NVR channel and the device's channel.
        if (eventOrigin == 1) {/** 1:NVR 硬盘事件 **/
            CPPPPChannelManagement.getInstance().StartPlayBackForNvr(mDeviceInfo.UID, selectedEvent.eventStartTime, selectedEvent.eventSubordinateChannel);
        } else if (eventOrigin == 2) {/** 2:手机 sd事件 **/
            CPPPPChannelManagement.getInstance().StartPlayBackForNvrChildSD(mUid, mEvtTime2, mNvrChannel, mDeviceInfo.getiChannel());
        }
        // Registers for countback, the buffer-level reports that drive automatic pause and resume.
        CPPPPChannelManagement.getInstance().setgetCountBack(this);
        StartAudio();
        com.sylato.bean.EventInfo ev = selectedEvent;
        monitor.mEnableDither = true;
        if (mDeviceInfo != null)
            monitor.attachCamera(mDeviceInfo.getSnapshot());
        else
            monitor.attachCamera(null);
        // The state is set to Playing right away. runnableRef checks five seconds later unless a
        // start confirmation removes it first, and message 120 clears isPlayend at the same delay.
        mMediaState = MediaState.Playing;
        audioPlayer.Stop = false;
        CPPPPChannelManagement.getInstance().setStopPlaybacking(mUid,false);
        handler.postDelayed(runnableRef, 5000);
        refreshPauseBtn();
        mAdapter.notifyDataSetChanged();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        handler.sendEmptyMessageDelayed(120,5000);

    }

    /**
     * Synchronized teardown of the current playback. The stop commands and StopAudio run only if
     * an event was ever started (mEvtTime2 nonzero). The monitor is detached and set to null, and
     * the list summary is shown again.
     */
    private synchronized void quit() {
        LogHelper.v("SAvEvent", "quit = true");
        if (mEvtTime2 != 0 && mDeviceInfo != null) {
            if (eventOrigin == 1) {
                CPPPPChannelManagement.getInstance().StopPlayBackForNvr(mDeviceInfo.UID, selectedEvent.eventSubordinateChannel);
            } else if (eventOrigin == 2) {
                CPPPPChannelManagement.getInstance().StopPlayBackForNvrChildSD(mDeviceInfo.UID, mNvrChannel);
            }
            StopAudio();
        }

        if (monitor != null) {
            monitor.deattachCamera();
            monitor = null;
        }
        LogHelper.v("deviceinfo", " PlaybackActivity.this.quit(2)" );
        monitorLayout.setVisibility(View.GONE);
        ll_event_count.setVisibility(View.VISIBLE);
        snapShotIcon.setVisibility(View.GONE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        tv_event_searchtime.setText(DateUtils.getStringTime(mStartTime, "MM/dd/HH:mm") + "~" + DateUtils.getStringTime(mEndTime, "MM/dd/HH:mm"));
        // Summary text is the type prefix from getAllEventType, the result label and the row
        // count. The prefix is dropped when it is empty.
        StringBuffer buffer = getAllEventType(eventOrigin);
        if (StringUtils.isEmpty(buffer.toString())) {
            tv_event_count.setText("" + this.getText(R.string.ShaiXuanJieGuoGong) + list.size());
        } else{
            tv_event_count.setText("" + buffer + this.getText(R.string.ShaiXuanJieGuoGong) + list.size());
        }
    }

    /**
     * Pauses the remote stream with the command for the current origin. countback calls it when
     * the receive buffer grows.
     */
    private void setPausePlay() {
        if (eventOrigin == 1) {
            CPPPPChannelManagement.getInstance().PausePlayBackForNvr(mUid, mEvtTime2, selectedEvent.eventSubordinateChannel);
        } else if (eventOrigin == 2) {
            CPPPPChannelManagement.getInstance().PausePlayBackForNvrChildSD(mUid, mEvtTime2, mNvrChannel);
        }
    }

    /**
     * Resumes the remote stream. onResume calls it when the state is Playing, and countback calls
     * it when the buffer drains.
     */
    private void setResumePlay() {
        if (eventOrigin == 1) {
            CPPPPChannelManagement.getInstance().ResumePlayBackForNvr(mUid, mEvtTime2, selectedEvent.eventSubordinateChannel);
        } else if (eventOrigin == 2) {
            CPPPPChannelManagement.getInstance().ResumePlayBackForNvrChildSD(mUid, mEvtTime2, mNvrChannel);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.v("SAvEvent", "onResume  mMediaState =" + mMediaState);
        totalTime.setText(secToTime(event_timelength));
        getHelper().openPower();
        if (monitor == null) {
            monitor = (Monitor) findViewById(R.id.monitorLayout1);
        }
        if (mDeviceInfo != null) {
            monitor.setIsHorizontal(true);
            monitor.setHandle(mHandler);
            monitor.setMaxZoom(3);
            monitor.mEnableDither = true;
            monitor.attachCamera(mDeviceInfo.getSnapshot());
        }
        refreshPauseBtn();
        CPPPPChannelManagement.getInstance().setPlayInterface(this);
        if (mMediaState == MediaState.Playing) {
            setResumePlay();
        }
        audioPlayer.Stop = false;
        handler.sendEmptyMessage(121);

        // NVR event results are posted to mHandler as 794 with the event, the uid and an end flag.
        // The other callbacks of this interface do nothing here.
        NvrSetting_Manager.getInstance().setmCallback(new NvrSettingInterface() {
            @Override
            public void searchEventList(String uid, com.sylato.bean.EventInfo eventInfo, boolean end) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("end", end);
                bundle.putString("uid", uid);
                bundle.putSerializable("EventInfo", eventInfo);
                Message msg = new Message();
                msg.what = 794;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }

            @Override
            public void getNvrChildRecordType(int param1, int param2, boolean param3) {

            }

            @Override
            public void setNvrChildRecordType(boolean result) {

            }

            @Override
            public void getNvrTimeZone(int param1, int param2, int param3) {

            }

            @Override
            public void setNvrTimeZone(boolean result) {

            }

            @Override
            public void setConversionNvrChannelResult(String uid, boolean result) {

            }
        });
        Session_Manager.getInstance().setmCallback(new SessionManagerInterface() {
            @Override
            public void channelReCon(String uid, boolean success) {
                // Acts only on this device's uid and while no reconnect is in progress. On
                // success, channel 0 restarts playback at once with 408, any other channel first
                // recreates the session with 407, and 409 ends the guard after three seconds.
                if (mDeviceInfo.UID.equals(uid) && !reConing) {
                    if (success) {
                        reConing = true;
                        mDeviceInfo.online = true;
                        mDeviceInfo.offline = false;
                        mNvrChannel = mDeviceInfo.getiChannel();
                        if (mNvrChannel == 0) {
                            handler.sendEmptyMessage(408);
                        } else {
                            handler.sendEmptyMessage(407);
                        }
                        handler.sendEmptyMessageDelayed(409,3000);
                    }else {
                       handler.sendEmptyMessage(406);
                    }
                }
            }
            @Override
            public void creatSessionChannel(boolean success) {
                // Result of the session-channel creation started by message 407: success restarts
                // playback, failure closes the screen.
                if (success) {
                    handler.sendEmptyMessage(408);
                } else {
                    handler.sendEmptyMessage(406);
                }
            }

            @Override
            public void exitSessionChannel(boolean success) {
            }
        });
    }

    @Override
    protected void onPause() {
        // Stops audio output and unregisters from both channel managers so no frames or audio are
        // handed to this activity while it is hidden.
        audioPlayer.Stop = true;
        CPPPPChannelManagement.getInstance().setPlayInterface(null);
        CPPPPIPCChannelManagement.getInstance().unsetPlayInterface(this);
        LogHelper.v("SAvEvent", "onPause  mMediaState =" + mMediaState);
        getHelper().closePower();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void showDialog() {
        // Spinner shown during a search. The final 793 and 794 results dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getText(R.string.ZhengZaiShuaXinLieBiao).toString());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }


    // --------------------------------- 视频 ---------------------------------- //
    int mNvrChannel;
    /**
     * Channel chosen for NVR conversion, -1 when absent. It also sets the 1-based channel label on
     * every row.
     */
    int nvrConversionChannel;

    /**
     * Stores the origin even when there is no device. It empties the list and the header map,
     * sends the request with times in seconds, shows the spinner, and schedules a 15-second
     * fallback that shows whatever arrived if the search is still open.
     */
    private void searchEventList(long mStartTime, long mEndTime, int mEventType, int eventOrigin) {
        this.eventOrigin = eventOrigin;
        if(mDeviceInfo == null){
            return;
        }
        list.clear();
        dateMap.clear();
        mAdapter.notifyDataSetChanged();
        Calendar calendar = Calendar.getInstance();
        Calendar calendar1 = Calendar.getInstance();
        calendar.setTimeInMillis(mStartTime);
        calendar1.setTimeInMillis(mEndTime);
        long s = calendar.getTimeInMillis();
        long endMillis = calendar1.getTimeInMillis();
        // Bit mask selecting one channel. Example: channel 3 gives 1 << 3 = 8.
        int channelMask = 1 << mDeviceInfo.getiChannel();
        if (eventOrigin == 1) {
            // The NVR-disk search addresses mDeviceInfo.UID, while the SD search uses mUid with
            // the stored NVR channel.
            CPPPPChannelManagement.getInstance().GetNvrChildEventList(mDeviceInfo.UID, mEventType, eventOrigin, channelMask, s / 1000L, endMillis / 1000L);
        }else if(eventOrigin == 2){
            CPPPPChannelManagement.getInstance().GetEventList(mUid, s / 1000L, endMillis / 1000L, mEventType, 0, mNvrChannel);
        }
        showDialog();
        mIsSearchingEvent = true;
        mHandler.postDelayed(new  Runnable() {
            @Override
            public void run() {
                if (mIsSearchingEvent) {
                    ll_event_count.setVisibility(View.VISIBLE);
                    setNoEventTip();
                    tv_event_searchtime.setText(DateUtils.getStringTime(EventShowUpActivity.this.mStartTime, "MM/dd/HH:mm") + "~" + DateUtils.getStringTime(EventShowUpActivity.this.mEndTime, "MM/dd/HH:mm"));
                    tv_event_count.setText("" + EventShowUpActivity.this.getText(R.string.ShaiXuanJieGuoGong) + list.size());
                }
            }
        }, 15000);
    }

    /**
     * Rounds to the nearest pixel. Example: density 2.0 and 10.3 dp give 20.6 + 0.5 = 21.1, which
     * becomes 21.
     */
    public int Dp2Px(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
    /**
     * Treats the argument as milliseconds since the epoch and formats it in the device's default
     * time zone, optionally one calendar month earlier.
     */
    private static String getLocalTime(long timeSec, boolean isLastMonth) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        cal.setTimeInMillis(timeSec);
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.setTimeZone(TimeZone.getDefault());
        if (isLastMonth) {
            cal.add(Calendar.MONTH, -1);
        }
        return sdf.format(cal.getTime());
    }
    /**
     * Play state values compared with == against mMediaState.
     */
    private static class MediaState {
        static int Playing = 1;
        static int Pause  =2;
        static int Stop = 3;
    }

    /**
     * Every state other than Playing, including Stop and 0, shows the play icon.
     */
    private void refreshPauseBtn() {
      if(mMediaState !=MediaState.Playing){
          pause.setBackgroundResource(R.drawable.timeline_video_btn_play);
      }else{
          pause.setBackgroundResource(R.drawable.timeline_video_btn_pause);
      }
    }
    /**
     * Main-thread handler for search results, filter requests and connection-error messages.
     */
    class MyHandler extends Handler {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 793:// 录像文件搜索结果
                    Bundle data = msg.getData();
                    // index is the event start in seconds. index > 0 carries an event or a final
                    // marker, and index <= 0 means the search ended.
                    int index = data.getInt("datein_sec");
                    int event = data.getInt("event");//事件类型
                    int status = data.getInt("status");//事件状态
                    int length = data.getInt("length");
                    int filesize = data.getInt("filesize");
                    int count = data.getInt("count");
                    int end = data.getInt("end");
                    LogHelper.v("SAvEvent", "index + var3size = "+index+"  ,status ="+status +" ,length = "+length +" ,end = "+end+"    ,list.size() ="+list.size());
                    if(index > 0){
                        // end == 0 appends one row. Otherwise the list is sorted and the summary
                        // shown, but mIsSearchingEvent stays set.
                        if (end == 0) {
                            // The length is narrowed to short to fit the EventInfo constructor.
                            list.add(new com.sylato.bean.EventInfo(event, index, status, (short) length, filesize));
                            mAdapter.notifyDataSetChanged();
                        } else {
                            Collections.sort(list);// 拿到全部事件后，进行排序
                            ll_event_count.setVisibility(View.VISIBLE);
                            setNoEventTip();
                            StringBuffer buffer = getAllEventType(eventOrigin);
                            tv_event_searchtime.setText(DateUtils.getStringTime(mStartTime, "MM/dd/HH:mm") + "~" + DateUtils.getStringTime(mEndTime, "MM/dd/HH:mm"));
                            if (StringUtils.isEmpty(buffer.toString())) {
                                tv_event_count.setText("" + EventShowUpActivity.this.getText(R.string.ShaiXuanJieGuoGong) + list.size());
                            } else {
                                tv_event_count.setText("" + buffer + EventShowUpActivity.this.getText(R.string.ShaiXuanJieGuoGong) + list.size());
                            }
                            mAdapter.notifyDataSetChanged();
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }else {
                        // The stream has ended: sort, show the summary, close the search, toast
                        // when nothing was found, and drop the spinner.
                        Collections.sort(list);// 拿到全部事件后，进行排序
                        ll_event_count.setVisibility(View.VISIBLE);
                        setNoEventTip();
                        StringBuffer buffer = getAllEventType(eventOrigin);
                        tv_event_searchtime.setText(DateUtils.getStringTime(mStartTime, "MM/dd/HH:mm") + "~" + DateUtils.getStringTime(mEndTime, "MM/dd/HH:mm"));
                        if (StringUtils.isEmpty(buffer.toString())) {
                            tv_event_count.setText("" + EventShowUpActivity.this.getText(R.string.ShaiXuanJieGuoGong) + list.size());
                        } else {
                            tv_event_count.setText("" + buffer + EventShowUpActivity.this.getText(R.string.ShaiXuanJieGuoGong) + list.size());
                        }
                        mAdapter.notifyDataSetChanged();
                        mIsSearchingEvent = false;
                        if (list.size() == 0) {
                            ToastUtils.showShort(EventShowUpActivity.this, R.string.WeiZhaoDaoRenHeJiL);
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                    }
                    break;
                case 2:
                    Bundle data1 = msg.getData();
                    byte[] data3 = data1.getByteArray("data");
                    int authority = data1.getInt("sessionChannel");
                    // Shows the summary only when the sessionChannel value in the bundle is 0.
                    if ( authority== 0) {
                        ll_event_count.setVisibility(View.VISIBLE);
                        setNoEventTip();
                        tv_event_searchtime.setText(DateUtils.getStringTime(mStartTime, "MM/dd/HH:mm") + "~" + DateUtils.getStringTime(mEndTime, "MM/dd/HH:mm"));
                        tv_event_count.setText("" + EventShowUpActivity.this.getText(R.string.ShaiXuanJieGuoGong) + list.size());
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 8:
                    // Each of these what values just shows whatever rows have collected so far.
                    ll_event_count.setVisibility(View.VISIBLE);
                    setNoEventTip();
                    tv_event_searchtime.setText(DateUtils.getStringTime(mStartTime, "MM/dd/HH:mm") + "~" + DateUtils.getStringTime(mEndTime, "MM/dd/HH:mm"));
                    tv_event_count.setText("" + EventShowUpActivity.this.getText(R.string.ShaiXuanJieGuoGong) + list.size());
                    mAdapter.notifyDataSetChanged();
                    break;
                case 794:/** nvr事件回调 **/
                    Bundle data2 = msg.getData();
                    com.sylato.bean.EventInfo ev = (com.sylato.bean.EventInfo) data2.getSerializable("EventInfo");
                    boolean end1 = data2.getBoolean("end");
                    String uid = data2.getString("uid");
                    // Rows before the final one are tagged with the reporting uid and appended.
                    // The final one triggers the sort, the summary, the empty-result toast and
                    // closing the spinner.
                    if (!end1) {
                        ev.uid = uid;
                        list.add(ev);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Collections.sort(list);// 拿到全部事件后，进行排序
                        ll_event_count.setVisibility(View.VISIBLE);
                        setNoEventTip();
                        tv_event_searchtime.setText(DateUtils.getStringTime(mStartTime, "MM/dd/HH:mm") + "~" + DateUtils.getStringTime(mEndTime, "MM/dd/HH:mm"));
                        StringBuffer buffer = getAllEventType(eventOrigin);
                        if (StringUtils.isEmpty(buffer.toString())) {
                            tv_event_count.setText("" + EventShowUpActivity.this.getText(R.string.ShaiXuanJieGuoGong) + list.size());
                        } else {
                            tv_event_count.setText("" + buffer + EventShowUpActivity.this.getText(R.string.ShaiXuanJieGuoGong) + list.size());
                        }
                        mAdapter.notifyDataSetChanged();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        mIsSearchingEvent = false;
                        if (list.size() == 0) {
                            ToastUtils.showShort(EventShowUpActivity.this, R.string.WeiZhaoDaoRenHeJiL);
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    break;
                case MSG_SEARCH_EVENT:/** 获取参数 **/
                    Bundle data4 = msg.getData();
                    mStartTime = data4.getLong("startTime");
                    mEndTime = data4.getLong("endTime");
                    mEventType = data4.getInt("eventType");
                    eventOrigin = data4.getInt("eventOrigin");
                    // Hides the old summary and the empty tip and closes the popup before the new
                    // search clears the list.
                    ll_event_count.setVisibility(View.GONE);
                    event_no_tip_ll.setVisibility(View.GONE);
                    dimssPopupWindow(mScreenEventWindow);
                    searchEventList(mStartTime, mEndTime, mEventType, eventOrigin);
                    break;
                case 0:// 连接失败提示
                    int paramType = msg.getData().getInt(STR_MSG_PARAM);
                    switch (paramType) {
                        case 5:
                        case 3:
                        case 6:
                        case 7:
                        case 8:
                            // Only the listed param types show the connection-failed toast; others
                            // are ignored.
                            Toast.makeText(EventShowUpActivity.this, getText(R.string.LianJieShiBai), Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Adapter over the activity's list, held by reference. It reads the activity's today fields,
     * dateMap and eventOrigin while drawing.
     */
    private class EventAdapter extends BaseAdapter {

        private List<com.sylato.bean.EventInfo> events;
        private Context context;

        public EventAdapter(Context context, List<com.sylato.bean.EventInfo> events) {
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

        class ViewHolder {
            LinearLayout ll_event_title;      //年月日
            TextView tv_event_weekday;        //星期几
            TextView tv_event_day;            //多少号
            TextView tv_event_time;       //时间
            TextView tv_event_name;       //名称
            TextView tv_device_name;       //名称
            TextView tv_event_nickname; //昵称
            ImageView imgview_background;   //背景
            ImageView downloadfile_img;   //下载
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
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
            //显示对象
            com.sylato.bean.EventInfo event = events.get(position);
            // eventStartTime is in seconds, so it is scaled to milliseconds before formatting.
            String dateStr = DateUtils.getStringTime(event.eventStartTime * 1000L, "yyyy-MM-dd HH:mm:ss");
            String dateStr_ymd = dateStr.substring(0, 10);
            int year = Integer.parseInt(dateStr_ymd.substring(0, 4));
            int month = TimeLineUtil.getMonth(dateStr_ymd);
            int day = TimeLineUtil.getDay(dateStr_ymd);
            // 每个日期只在其第一条事件上显示日期标题
            if (!dateMap.containsValue(dateStr_ymd)) {
                // The first row drawn for a day claims its header. Example: rows 0 and 1 share a
                // day and row 0 is drawn first, so it stores (0, day). Row 1 then finds the value
                // but not its own key and hides the header. Row 0 shows it again when it is
                // redrawn.
                holder.ll_event_title.setVisibility(View.VISIBLE);
                if (dateStr_ymd.equals(dateNowStr)) {
                    holder.tv_event_weekday.setText(EventShowUpActivity.this.getString(R.string.JinTian));
                } else {
                    // Yesterday is detected only within the same year and month, when the day
                    // number is exactly one below today's.
                    if (year == today_year && month == today_month && today_day - day == 1) {
                        holder.tv_event_weekday.setText(EventShowUpActivity.this.getString(R.string.ZuoTian));
                    } else {
                        int week = TimeLineUtil.getWeek(dateStr_ymd);
                        if (UbiaApplication.isChinaSetting()) {
                            holder.tv_event_weekday.setText(EventShowUpActivity.this.week[week - 1]);
                        } else {
                            holder.tv_event_weekday.setText(EventShowUpActivity.this.week2[week - 1]);
                        }
                    }
                }
                if (UbiaApplication.isChinaSetting()) {
                    holder.tv_event_day.setText(Month[month] + day + EventShowUpActivity.this.getString(R.string.Ri));
                } else {
                    holder.tv_event_day.setText(Month2[month] + day);
                }
                dateMap.put(position, dateStr_ymd);

            } else {
                if (dateMap.containsKey(position)) {
                    holder.ll_event_title.setVisibility(View.VISIBLE);
                    if (dateStr_ymd.equals(dateNowStr)) {
                        holder.tv_event_weekday.setText(EventShowUpActivity.this.getString(R.string.JinTian));
                    } else {
                        if (year == today_year && month == today_month && today_day - day == 1) {
                            holder.tv_event_weekday.setText(EventShowUpActivity.this.getString(R.string.ZuoTian));
                        } else {
                            int week = TimeLineUtil.getWeek(dateStr_ymd);
                            if (UbiaApplication.isChinaSetting()) {
                                holder.tv_event_weekday.setText(EventShowUpActivity.this.week[week - 1]);
                            } else {
                                holder.tv_event_weekday.setText(EventShowUpActivity.this.week2[week - 1]);
                            }
                        }
                    }
                    if (UbiaApplication.isChinaSetting()) {
                        holder.tv_event_day.setText(Month[month] + day + EventShowUpActivity.this.getString(R.string.Ri));
                    } else {
                        holder.tv_event_day.setText(Month2[month] + day);
                    }
                } else {
                    holder.ll_event_title.setVisibility(View.GONE);
                }
            }

            // Highlight follows the isselect flag that onItemClick and fillData2 set.
            if (event.isselect) {
                holder.imgview_background.setVisibility(View.VISIBLE);
            } else {
                holder.imgview_background.setVisibility(View.GONE);
            }
            // Type names come from the NVR table for origin 1 and the record table for origin 2.
            // The previous text stays for any other origin.
            if (eventOrigin == 1) {
                holder.tv_event_name.setText(MainCameraFragment.getNVREventType(context,event.eventType,false));
            }else if(eventOrigin == 2){
                holder.tv_event_name.setText(MainCameraFragment.getRecordEventType(context,event.eventType,false));
            }
            // Channel label is 1-based: conversion channel 0 shows as 1.
            holder.tv_device_name.setText("("+EventShowUpActivity.this.getString(R.string.TongDao) + (nvrConversionChannel + 1)+")");
            holder.tv_event_nickname.setText("");
            holder.tv_event_time.setText(dateStr);
            // Row position is stored on the download icon's tag for its click listener.
            holder.downloadfile_img.setTag(position);
            holder.downloadfile_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer position = (Integer) ((ImageView) v).getTag();
                }
            });
            return convertView;
        }
    }

    /**
     * Shows the buffering spinner and wires the seek bar, the pause button and the close button
     * for the selected event.
     */
    private void setUpBottomView() {
        progress.setVisibility(View.VISIBLE);
        mSeekBar.setMax(event_timelength);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar,
                                          int progressValue, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // A seek targets the event start plus the bar value, with a percentage as the last
                // argument. Example: progress 30 of max 120 gives (30 / 120) * 100 = 25.
                int paramProgress = seekBar.getProgress();
                int paramMax = seekBar.getMax();
                progress.setVisibility(View.VISIBLE);
                if (eventOrigin == 1) {
                    CPPPPChannelManagement.getInstance().SeekPlayBackForNvr(mUid, mEvtTime2 + paramProgress, paramProgress, selectedEvent.eventSubordinateChannel, (int) (((float) paramProgress / (float) paramMax) * 100));
                } else if (eventOrigin == 2) {
                    CPPPPChannelManagement.getInstance().SeekPlayBackForNvrChildSD(mUid, mEvtTime2 + paramProgress, paramProgress, mNvrChannel, (int) (((float) paramProgress / (float) paramMax) * 100));
                }
                // Clears queued audio and sets decodeLost, so frames from before the seek are
                // dropped until a type-1 frame arrives.
                audioPlayer.ClearAudioPlayer();
                AudioBuffer.ClearAll();
                decodeLost = true;
            }
        });


        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches only between Playing and Pause through setStopPlaybacking. In Stop or 0
                // the tap only redraws the button.
                if (mMediaState == MediaState.Playing) {
                    mMediaState = MediaState.Pause;
                    audioPlayer.Stop = true;
                    CPPPPChannelManagement.getInstance().setStopPlaybacking(mUid,true);
                } else if (mMediaState == MediaState.Pause) {
                    mMediaState = MediaState.Playing;
                    audioPlayer.Stop = false;
                    CPPPPChannelManagement.getInstance().setStopPlaybacking(mUid,false);
                }
                refreshPauseBtn();
            }
        });
        close_palyback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends playback in place and goes back to the list in portrait. hasClick marks the
                // rotation as user-driven.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                hasClick = true;
                isLandScape = false;
                quit();
            }
        });

    }

    /**
     * Formats seconds as HH:mm:ss. Examples: 75 gives 00:01:15 and 3725 gives 01:02:05. Zero,
     * negative values and 100 hours or more (360000 s and up) give 00:00:00.
     */
    public static String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return "00:00:00";
        else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = "00:" + unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                if (hour > 99)
                    return "00:00:00";
                minute = minute % 60;
                // Remaining seconds after whole hours and minutes. Example: 3725 - 3600 - 120 = 5.
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * Pads 0 to 9 to two digits. Other values, including negatives, are printed as they are.
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

    /**
     * Back in landscape returns to portrait and consumes the key. Otherwise it closes the popup,
     * tears down playback and finishes.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void callBackH264Data(String uid, byte[] data, int param1, int param2, int param3, int param4, int param5, AVFrame avFrame) {
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", data);
        bundle.putInt("size", param2);
        bundle.putInt("timesec", param4);
        bundle.putInt("type", param1);
        if (audioPlayer != null) {
            audioPlayer.setSectongbu(param4);
        }
        if (param1 == 1) {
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

    @Override
    public void callBack_PlayBackControlResult(String uid, int paramType, int result) {
        Bundle bundle = new Bundle();
        bundle.putInt("paramType", paramType);
        bundle.putInt("result", result);
        Message message = new Message();
        message.what = 797;
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    public void callBackRecordFileSearchResult(String uid, byte[] data, int count, long dateInSec, int eventType, int fileSize, int length, int end) {
        LogHelper.tipOutPut(getClass().getSimpleName(), "Event type = "+eventType);
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", data);
        bundle.putInt("datein_sec", (int) dateInSec);
        bundle.putInt("event", eventType);
        bundle.putInt("filesize", fileSize);
        bundle.putInt("length", length);
        bundle.putInt("count", count);
        bundle.putInt("end", end);
        Message message = new Message();
        message.what = 793;
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    @Override
    public void CallBack_ProcessEventSensorReport(String uid, byte[] data, int param1, int param2, int param3, int param4, int param5, int param6, int param7) {

    }

    @Override
    public void callBack_PushEventData(String uid, byte[] data, int param1, int param2, int param3, int param4, int param5, int param6, int param7, int param8) {

    }

    @Override
    public void callBackCameraParamNotify(String uid, int param1, int param2, int param3, int param4, int param5, int param6, int param7) {

    }

    @Override
    public void callBackCameraParamInfo(String uid, String text1, String text2, int param1, int param2, int param3, int param4, int param5, int param6, int param7, int param8, int param9, int param10, int param11, int param12) {

    }

    @Override
    public void callBackSetSystemParamsResult(String uid, int param1, int param2) {

    }

    @Override
    public void callBackGetSystemParamsResult(String uid, int param1, int param2) {

    }

    @Override
    public void callBackCameraAdvanceInfo(String uid, String text1, String text2, int param1, int param2, int param3, int param4, int param5, int param6, int param7, int param8, int param9, int param10, int param11, int param12, int param13, int param14, int param15, int param16, int param17, int param18, int param19, int param20, int param21, int param22, int param23, int param24, int param25, int param26, byte[] data, String text3, String text4, String text5, String text6, String text7, int param27) {

    }

    @Override
    public void callBackMessageNotify(String uid, int param1, int param2) {

    }

    @Override
    public void callBackGetWIFIList(String uid, byte[] data, int count) {

    }

    @Override
    public void Callback_GetPresetList(String uid, int param1, boolean param2) {

    }

    @Override
    public void callback_presetAddSuccess(boolean success) {

    }

    @Override
    public void callback_presetDelOneSuccess(boolean success) {

    }

    @Override
    public void CallBack_CameraCapabilityInfo(String uid, String text1, String text2, int param1, int param2, int param3, int param4, int param5, int param6, int param7, int param8, int param9, int param10, int param11, int param12, int param13, int param14, int param15, int param16, int param17, int param18, int param19, int param20, int param21, int param22, int param23, int param24, int param25, int param26, int param27) {

    }

    @Override
    public void callBack433Data(String uid, byte[] data, int param1, int param2, int param3, int param4, int param5, int param6, int param7) {

    }

    @Override
    public void callback_presetReSuccess(boolean success) {

    }

    @Override
    public void callback_GetPresetGuradsInfo(String uid, String text, int param1, int param2, int param3) {

    }

    @Override
    public void callBackAudioData(byte[] data, int length, int nCodecId, long sec) {
        if(MainCameraFragment.getRunningActivityName(getClass().getSimpleName())  && audioPlayer.isAudioPlaying()) {
            CustomBufferHead head = new CustomBufferHead();
            CustomBufferData bufferData = new CustomBufferData();
            head.length = length;
            head.sec = sec;
            head.startcode = 0x00ff00ff;
            bufferData.head = head;
            bufferData.data = data;
            head.nCodecId = nCodecId;
            AudioBuffer.addData(bufferData);
        }
    }

    @Override
    public void callBaceVideoData(String uid, byte[] data, int param1, int param2, int param3, int param4, int param5) {

    }

    /**
     * Flow control on the remote stream. Buffer counts above 300 that exceed pauseCount are
     * tallied, and on the 11th tally (dirCount > 10) the stream pauses. Counts below 150 under
     * pauseCount tally toward a resume in the same way. Example: from pauseCount 0, eleven reports
     * of 310 pause it and set pauseCount to 310.
     */
    public void countback(int count) {
        if(count > 300){
            if (count > this.pauseCount) {
                // dirCount is shared by both directions and is reset only when a pause or resume
                // fires.
                this.dirCount = (1 + this.dirCount);
                if (this.dirCount > 10) {
                    this.pauseCount = count;
                    this.dirCount = 0;
                    // No pause or resume is sent after the end of playback is reported.
                    if(!isPlayend){
                        setPausePlay();
                    }
                }
            }
        }else if(count < 150){
            if (count < this.pauseCount) {
                this.dirCount = (1 + this.dirCount);
                if (this.dirCount > 10) {
                    this.pauseCount = count;
                    this.dirCount = 0;
                    if(!isPlayend){
                        setResumePlay();
                    }
                }
            }
        }
    }

    /**
     * Landscape always rebuilds the player. Portrait rebuilds only once a row has been selected.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { //横屏
            LogHelper.i("x2", "横屏=================");
            isLandScape = true;
            setupViewInLandscapeLayout();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT &&poslast >=0) {   //竖屏
            LogHelper.i("x2", "竖屏xxxxxxxxxxxxxxxx");
            isLandScape = false;
            setupViewInPortraitLayout();
        }
    }

    private void setupViewInPortraitLayout() {
        // Reloads the portrait layout, re-binds views, re-runs the tap guards and restores the
        // selected event. It then re-applies the playing or paused state to audio and the stream.
        setContentView(R.layout.fragment_screening_event);
        initView();
        // Passes the position field. The guard inside also refreshes LastClickTime, so a tap
        // within one second after rotating is ignored.
        conditionControler(position);
        fillData2();
        monitor.setHandle(mHandler);
        monitor.mEnableDither = true;
        LogHelper.i("f6", "setupViewInPortraitLayout===" + mMediaState);
        if (mMediaState == MediaState.Playing) {
            audioPlayer.Stop = false;
            CPPPPChannelManagement.getInstance().setStopPlaybacking(mUid,false);
            refreshPauseBtn();
        } else if(mMediaState == MediaState.Pause){
            audioPlayer.Stop = true;
            CPPPPChannelManagement.getInstance().setStopPlaybacking(mUid,true);
            // A paused player keeps the device snapshot in bitMap.
            bitMap = mDeviceInfo.getSnapshot();
            refreshPauseBtn();
        }
    }

    private void setupViewInLandscapeLayout() {
        // Loads the landscape layout and re-attaches the monitor for the selected event, then
        // re-applies the playing or paused state.
        setContentView(R.layout.activity_play_back_landscape);
        initView();
        play();
        if (mMediaState == MediaState.Playing) {
            audioPlayer.Stop = false;
            CPPPPChannelManagement.getInstance().setStopPlaybacking(mUid,false);
            refreshPauseBtn();
        } else if(mMediaState == MediaState.Pause){
            audioPlayer.Stop = true;
            CPPPPChannelManagement.getInstance().setStopPlaybacking(mUid,true);
            bitMap = mDeviceInfo.getSnapshot();
            refreshPauseBtn();
        }
    }

    /**
     * Does nothing when no event is selected. The monitor is set horizontal and given handler, not
     * mHandler.
     */
    private void play() {
        if (selectedEvent != null) {
                mEvtTime2 = selectedEvent.eventStartTime;
                // Mp4Time goes through a little-endian short-to-bytes round trip to give the int
                // length.
                event_timelength = Packet.byteArrayToShort_Little(Packet.shortToByteArray_Little(selectedEvent.Mp4Time), 0);
                monitor.setMaxZoom(3);
                totalTime.setText(secToTime(event_timelength));
                setUpBottomView();
                monitor.setIsHorizontal(true);
                monitor.setHandle(handler);
                monitor.setMaxZoom(3);
                monitor.mEnableDither = true;
            if (bitmap != null)
                monitor.attachCamera(bitmap);
            else
                monitor.attachCamera(mDeviceInfo.getSnapshot());
            CPPPPChannelManagement.getInstance().setPlayInterface(this);
        }
    }

    int position;

    /**
     * Restores the selected row from poslast when the device is online. After a user-driven
     * rotation the sensor comes back 300 ms later through message 222, otherwise at once. The
     * summary line is always rewritten.
     */
    private void fillData2() {
        if(mDeviceInfo != null && mDeviceInfo.online && poslast < list.size()) {
            ll_event_count.setVisibility(View.GONE);
            monitorLayout.setVisibility(View.VISIBLE);
            snapShotIcon.setVisibility(View.VISIBLE);
            selectedEvent = (com.sylato.bean.EventInfo) list.get(poslast);
            mEvtTime2 = selectedEvent.eventStartTime;
            event_timelength = selectedEvent.Mp4Time;
            selectedEvent.isselect = true;
            mSeekBar.setMax(event_timelength);
            if (monitor == null) {
                monitor = (Monitor) findViewById(R.id.monitorLayout1);
            }
            monitor.setMaxZoom(3);
            totalTime.setText(secToTime(event_timelength));
            if (selectedEvent != null) {
                mEvtTime2 = selectedEvent.eventStartTime;
                event_timelength = Packet.byteArrayToShort_Little(Packet.shortToByteArray_Little(selectedEvent.Mp4Time), 0);
                monitor.setMaxZoom(3);
                totalTime.setText(secToTime(event_timelength));
                setUpBottomView();
                monitor.setIsHorizontal(false);
                monitor.setMaxZoom(3);
                monitor.mEnableDither = true;
                if (bitmap != null)
                    monitor.attachCamera(bitmap);
                else
                    monitor.attachCamera(mDeviceInfo.getSnapshot());
                CPPPPChannelManagement.getInstance().setPlayInterface(this);
            }
            if (!hasClick) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            if (hasClick) {
                handler.sendEmptyMessageDelayed(222, 300);
            }
        }
        tv_event_searchtime.setText(DateUtils.getStringTime(mStartTime, "MM/dd/HH:mm") + "~" + DateUtils.getStringTime(mEndTime, "MM/dd/HH:mm"));
        StringBuffer buffer = getAllEventType(eventOrigin);
        if (StringUtils.isEmpty(buffer.toString())) {
            tv_event_count.setText(""+this.getText(R.string.ShaiXuanJieGuoGong)+list.size());
        } else {
            tv_event_count.setText("" + buffer + this.getText(R.string.ShaiXuanJieGuoGong) + list.size());
        }
    }


    /**
     * Same guards as onItemClick, without starting playback. The parameter shadows the field, so
     * this.poslast names the row whose highlight is cleared.
     */
    private void conditionControler(int poslast) {
      if(mDeviceInfo == null){
          return;
      }
        if (list.size() == 0 || list.size() < poslast) {
            return;
        }
        if(isPlayClick){
            return;
        }
        ThisClickTime = System.currentTimeMillis();
        if (ThisClickTime - LastClickTime < 1000) {
            return;
        } else {
            LastClickTime = ThisClickTime;
        }
        if (this.poslast >= 0 && this.poslast < list.size()) {
            ((com.sylato.bean.EventInfo) list.get(this.poslast)).isselect = false;
        }

    }

    @Override
    public void playStartError(int value) {

    }

    @Override
    public void TimeTickback(int value) {

    }
    /**
     * Lists the distinct event types in the order they first appear. Examples: one type gives "A";
     * two give "A、B"; three or more give "A、B......". Any origin other than 1 or 2 gives an empty
     * buffer.
     */
    public StringBuffer getAllEventType(int origin)
    {
        StringBuffer buffer = new StringBuffer();
        ArrayList types = new ArrayList();
        for (int i = 0; i < list.size(); ++i)
        {
            com.sylato.bean.EventInfo info = (com.sylato.bean.EventInfo)list.get(i);
            if(!types.contains(Integer.valueOf(info.eventType))){
                types.add(Integer.valueOf(info.eventType));
            }
        }
        // 最多列出两种事件类型
        for (int j = 0; j < types.size(); ++j)
        {
            // Stops after two names; the third pass returns what was built.
            if(j==2){
                return buffer;
            }
            if(origin == 1){
                if((j!=1)&&(types.size()>1)){
                    buffer.append(MainCameraFragment.getNVREventType(this,((Integer) types.get(j)).intValue(),false)+"、");
                } else if(j==1){
                    buffer.append(MainCameraFragment.getNVREventType(this,((Integer) types.get(j)).intValue(),false));
                    if(types.size() > 2){
                        buffer.append("......");
                    }
                }else{
                    buffer.append(MainCameraFragment.getNVREventType(this, ((Integer)types.get(j)).intValue(),false));
                }
            }else if(origin == 2){
                if((j!=1)&&(types.size()>1)){
                    buffer.append(MainCameraFragment.getRecordEventType(this,((Integer) types.get(j)).intValue(),false)+"、");
                } else if(j==1){
                    buffer.append(MainCameraFragment.getRecordEventType(this,((Integer) types.get(j)).intValue(),false));
                    if(types.size() > 2){
                        buffer.append("......");
                    }
                }else{
                    buffer.append(MainCameraFragment.getRecordEventType(this, ((Integer)types.get(j)).intValue(),false));
                }
            }
        }

        return buffer;
    }

    /**
     * Clears stale audio, starts the local player and then asks the device for the audio stream.
     * It holds the same lock as StopAudio.
     */
    protected void StartAudio()
    {
        LogHelper.i("onTouch", "button_say.StartAudio");
        synchronized (this)
        {
            AudioBuffer.ClearAll();
            audioPlayer.AudioPlayStart();
            audioPlayer.FileService(this);

            CPPPPChannelManagement.getInstance().PPPPStartAudio_Thread(mUid,mNvrChannel);
        }
        IsmVoiceComeFromDev = true;
    }
    /**
     * Reverses StartAudio under the same lock: stops the player, clears the buffer and ends the
     * device audio thread.
     */
    protected void StopAudio()
    {
        IsmVoiceComeFromDev = false;
        synchronized (this)
        {
            audioPlayer.AudioPlayStop();
            AudioBuffer.ClearAll();
            CPPPPChannelManagement.getInstance().PPPPStopAudioThread_Audio(mUid, mNvrChannel);
        }
    }
    private CustomBuffer AudioBuffer = null;                                         //接收到的音频buffer，包括头部
    /**
     * Set true by StartAudio and false by StopAudio.
     */
    Boolean IsmVoiceComeFromDev;
    private AudioPlayer audioPlayer = null;
    /**
     * pauseCount is the buffer level at the last pause or resume, and dirCount counts the tallies
     * toward the next one; both belong to countback.
     */
    int pauseCount = 0;
    int dirCount = 0;


}
