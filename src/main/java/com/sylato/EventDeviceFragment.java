/*
 * Searches a camera's recorded events over a chosen time range and type, lists them grouped by
 * day, and plays a chosen event with video, audio, a seek bar and a pause button. The filter popup
 * posts MSG_SEARCH_EVENT to mHandler, which sends a list request through CPPPPChannelManagement.
 * Results return through the PlayInterface callbacks, which repackage them as Messages so the
 * list, views and decoder are touched on the handlers' thread and not on the callback thread.
 * Search results and connection notices go to mHandler; video frames and playback control results
 * go to the second handler, which decodes into the Monitor view and tracks mMediaState. Callbacks
 * arrive only while the fragment is registered as play interface, done in onResume and when it is
 * shown again, and mUid with mEvtTime2 names the stream in every start, pause, seek and stop call.
 */
package com.sylato;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.getCountBack;
import com.sylato.base.BaseContentFragment;
import com.sylato.bean.DeviceInfo;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.AudioPlayer;
import com.sylato.util.CustomBuffer;
import com.sylato.util.CustomBufferData;
import com.sylato.util.CustomBufferHead;
import com.sylato.util.DateUtils;
import com.sylato.util.LogHelper;
import com.sylato.util.SavePhoto;
import com.sylato.util.ToastUtils;
import com.sylato.widget.PopEventScreening;
import com.wise.brasalix.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 事件回放,-- 重要文件
 *
 */
public class EventDeviceFragment extends BaseContentFragment implements View.OnClickListener, AdapterView.OnItemClickListener, getCountBack, BridgeService.PlayInterface {
    /**
     * Device UID given through setUID; a search uses it as mUid when isShowOne is false, otherwise
     * the UID comes from the popup's bundle.
     */
    private String uid;
    private static final String STR_DID = "did";
    private static final String STR_MSG_PARAM = "msgparam";
    /**
     * Written into every audio buffer head built in callBackAudioData.
     */
    private static final int AUDIO_BUFFER_START_CODE = 0x00FF00FF;
    /**
     * what-code MyHandler handles by reading the filter bundle and starting a search; mHandler is
     * handed to PopEventScreening in showScreenEventWindow.
     */
    public static final int MSG_SEARCH_EVENT = 0x03e9;
    /**
     * Instance returned by getInstance; the constructor is public, so other instances can still be
     * created directly.
     */
    public static EventDeviceFragment eventDeviceFragment = null;

    private ListView lvEventList;
    private EventAdapter mAdapter;
    private MyHandler mHandler;
    /**
     * Rows of com.sylato.bean.EventInfo appended as search results arrive and read by
     * EventAdapter, which holds this same list object, so notifyDataSetChanged is enough to show a
     * change.
     */
    public List list = Collections.synchronizedList(new ArrayList());
    /**
     * Maps a row position to its yyyy-MM-dd day for the first row that rendered that day, so only
     * that row shows a day header; cleared on each new search.
     */
    private Map<Integer, String> dateMap = new HashMap<Integer, String>();
    private PopEventScreening mScreenEventWindow;
    /**
     * Set when a search request goes out and cleared only when a result with datein_sec of zero or
     * less arrives.
     */
    private Boolean mIsSearchingEvent = false;// 是否搜索事件列表
    private LinearLayout event_no_tip_ll;
    private LinearLayout ll_event_count;
    private TextView tv_event_count, tv_event_searchtime, totalTime, nowTime;
    /**
     * Filter range in milliseconds as read from the popup bundle; searchEventList sends it to the
     * device in seconds.
     */
    private long mStartTime = 0;
    private long mEndTime = 0;
    private String mUid = "";// 选中的设备
    private int mEventType = -1;// 全部事件为-1
    private int mCameraChannel = -1;// 设备选中的通道
    private TextView title;
    private ImageView rightImg, snapShotIcon, back;
    private boolean isShowOne;// 是否为单机
    private ProgressDialog progressDialog;
    /**
     * Debounce timestamps for onItemClick; clicks less than 1000 ms after the last accepted one
     * are dropped.
     */
    long LastClickTime = 0;
    long ThisClickTime = 0;
    private ProgressBar progress, listprogress;
    private DeviceInfo deviceInfo;
    private int reseek = 0;
    /**
     * Row being played; setScreen hands it to PlayBackLandscapeActivity.
     */
    private com.sylato.bean.EventInfo selectedEvent;
    private SeekBar mSeekBar;
    private ImageView pause, close_palyback;
    Boolean IsmVoiceComeFromDev;
    /**
     * Stays -1 in this class; runnableRef treats a negative value as no playback channel when it
     * checks for a failed start.
     */
    private int mPlaybackChannel = -1;
    /**
     * Holds one of the MediaState values; starts as Stop and becomes Playing through control
     * results 6 or 16 in handler or through the pause button.
     */
    private int mMediaState = MediaState.Stop;
    private boolean bInitH264;
    private int event_timelength;
    /**
     * Start time in seconds of the selected event, used as the key of every start, pause, resume,
     * seek and stop request and as the base of seek targets; zero until a row is chosen, which
     * lets quit skip the stop calls.
     */
    private long mEvtTime2;
    protected boolean isPlayEnd;
    /**
     * Set after a seek so callBackH264Data drops frames until one with type 1 arrives, then
     * cleared.
     */
    private boolean decodeLost = false;
    private long currentMS;

    /**
     * isFirst stays true until onCreateView finishes, so setIsShowOne called before that only
     * stores the flag.
     */
    private boolean isHorizontal, isPlayClick = false, isFirst = true;
    private Monitor monitor = null;
    private ImageButton iv_full_screen;
    private FrameLayout monitorLayout;
    private long timenow;
    /**
     * Last frame second shown, so the time text and seek bar change only when a new second
     * arrives.
     */
    private long timeseclast = 0;
    /**
     * Event origin chosen in the popup; with the range and type it is passed back when the popup
     * is rebuilt, so the popup opens with the previous choice.
     */
    private int eventOrigin = -1;

    public void setUID(String uid) {
        this.uid = uid;
    }

    public void setIsShowOne(boolean isShowOne) {
        this.isShowOne = isShowOne;
        // Once the view exists, a change of mode rebuilds and shows the screening popup so its
        // camera list follows the new isShowOne value.
        if (!isFirst) {//不是初始化加载的
            if (rightImg != null && mHandler != null) {
                showScreenEventWindow();
            }
        }
    }

    /**
     * 获取回放唯一实例
     *
     * @return
     */
    public static EventDeviceFragment getInstance() {
        Log.i("IOTCamera", "====into  eventDeviceFragment camera====");
        // Creates the instance on the first call and returns that same object on later calls.
        if (eventDeviceFragment == null) {
            eventDeviceFragment = new EventDeviceFragment();
        }
        return eventDeviceFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.CaiDan);
        // AudioPlayer reads from the CustomBuffer that callBackAudioData fills, so both are
        // created together here before any audio can arrive.
        AudioBuffer = new CustomBuffer();
        audioPlayer = new AudioPlayer(AudioBuffer);

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("IOTCamera", "====into  eventDeviceFragment camera= onStart===");
    }

    public EventDeviceFragment() {

    }

    @SuppressLint("InflateParams") @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = View.inflate(getActivity(), R.layout.fragment_screening_event, null);

        // mHandler must exist before showScreenEventWindow runs below, because the popup is given
        // this handler to post its filter back.
        mHandler = new MyHandler();
        back = (ImageView) mView.findViewById(R.id.back);
        back.setImageResource(R.drawable.title_bar_guide_top_menu_press);
        back.setVisibility(View.VISIBLE);
        title = (TextView) mView.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.ShiJianHuiFang));
        rightImg = (ImageView) mView.findViewById(R.id.right_image2);

        rightImg.setVisibility(View.VISIBLE);
        rightImg.setImageResource(R.drawable.selector_screening_event);
        rightImg.setOnClickListener(this);
        snapShotIcon = (ImageView) mView.findViewById(R.id.right_image);
        snapShotIcon.setImageResource(R.drawable.selector_live_camera_img);
        snapShotIcon.setOnClickListener(this);
        // Snapshot button stays hidden until a row is played; onItemClick shows it and quit hides
        // it again.
        snapShotIcon.setVisibility(View.GONE);
        event_no_tip_ll = (LinearLayout) mView.findViewById(R.id.event_no_tip_ll);
        mView.findViewById(R.id.left_ll).setOnClickListener(this);
        ll_event_count = (LinearLayout) mView.findViewById(R.id.ll_event_count);
        tv_event_searchtime = (TextView) mView.findViewById(R.id.tv_event_searchtime);
        tv_event_count = (TextView) mView.findViewById(R.id.tv_event_count);
        lvEventList = (ListView) mView.findViewById(R.id.lstEventList);
        // The adapter shares list, so rows added later by the handlers appear without rebuilding
        // the adapter.
        mAdapter = new EventAdapter(getActivity(), list);
        lvEventList.setAdapter(mAdapter);

        // Each view creation opens the filter popup straight away, so a search starts from the
        // user's choice.
        if (rightImg != null) {//弹出选择窗口
            showScreenEventWindow();
        }
        lvEventList.setOnItemClickListener(this);
        nowTime = (TextView) mView.findViewById(R.id.nowTime);
        totalTime = (TextView) mView.findViewById(R.id.totalTime);
        mSeekBar = (SeekBar) mView.findViewById(R.id.seek_bar);
        progress = (ProgressBar) mView.findViewById(R.id.progress);
        listprogress = (ProgressBar) mView.findViewById(R.id.listprogress);
        monitor = (Monitor) mView.findViewById(R.id.monitorLayout1);
        // event_timelength is 0 until a row has been chosen, so the bar starts empty; onItemClick
        // and setUpBottomView set the real length.
        mSeekBar.setMax(event_timelength);
        pause = (ImageView) mView.findViewById(R.id.pause);
        close_palyback = (ImageView) mView.findViewById(R.id.close_palyback);
        monitorLayout = (FrameLayout) mView.findViewById(R.id.monitorLayout);

        iv_full_screen = (ImageButton) mView.findViewById(R.id.iv_full_screen);
        iv_full_screen.setOnClickListener(this);

        // From here on setIsShowOne rebuilds the popup instead of only storing the mode.
        isFirst = false;
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void showScreenEventWindow() {
        // A fresh popup is built from the current filter fields, so it reopens with the last
        // range, type and origin; the camera list flag is applied after it is shown.
        mScreenEventWindow = new PopEventScreening(getActivity(), rightImg, mHandler, mStartTime, mEndTime, mEventType, eventOrigin);
        mScreenEventWindow.showAsDropDown(rightImg);
        mScreenEventWindow.setIsShwoCameraList(isShowOne);
    }

    @Override
    public void onDestroyView() {
        // Dismisses the popup anchored on rightImg before the view it hangs from is torn down.
        dimssPopupWindow(mScreenEventWindow);
        super.onDestroyView();
    }

    private void dimssPopupWindow(PopupWindow popWin) {
        // Does nothing when the popup is null or already hidden.
        if (popWin != null && popWin.isShowing()) {
            popWin.dismiss();
        }
    }

    /**
     * 窗口事件处理类
     */
    class MyHandler extends Handler {

        /**
         * Handles three message sources: the filter popup (MSG_SEARCH_EVENT), record search
         * results from callBackRecordFileSearchResult (793), and device notices from
         * callBackMessageNotify, whose message type arrives as what.
         */
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_SEARCH_EVENT:
                    Bundle params = msg.getData();
                    // Range in milliseconds, event type (-1 for all) and origin come from the
                    // popup's bundle.
                    mStartTime = params.getLong("startTime");
                    mEndTime = params.getLong("endTime");
                    // In single-device mode the popup supplies the UID; otherwise the UID given
                    // through setUID is searched.
                    if (isShowOne) {
                        mUid = params.getString("deviceUid");
                    } else {
                        mUid = EventDeviceFragment.this.uid;
                    }
                    mEventType = params.getInt("eventType");
                    eventOrigin = params.getInt("eventOrigin");
                    ll_event_count.setVisibility(View.GONE);
                    event_no_tip_ll.setVisibility(View.GONE);
                    // deviceInfo is overwritten on every pass: on a match the loop stops with that
                    // device and its channel; with no match deviceInfo is left as the last device
                    // in the list and mCameraChannel keeps its previous value.
                    for (DeviceInfo deviceInfo : MainCameraFragment.DeviceList) {
                        EventDeviceFragment.this.deviceInfo = deviceInfo;
                        if (mUid.equalsIgnoreCase(EventDeviceFragment.this.deviceInfo.UID)) {//假如设备和当前选中的设备相同
                            mCameraChannel = EventDeviceFragment.this.deviceInfo.channelIndex;//获取到他的通道号
                            break;
                        }
                    }
                    // The popup is closed before the request so the result header and empty tip
                    // are visible.
                    dimssPopupWindow(mScreenEventWindow);
                    searchEventList(mStartTime, mEndTime, mEventType);
                    break;

                // Notices from callBackMessageNotify with these types refresh the header with the
                // range and the number of rows gathered so far.
                case 3:
                case 4:
                case 5:
                case 6:
                case 8:
                    ll_event_count.setVisibility(View.VISIBLE);
                    tv_event_searchtime.setText(DateUtils.getStringTime(mStartTime, "MM/dd/HH:mm") + "~" + DateUtils.getStringTime(mEndTime, "MM/dd/HH:mm"));
                    tv_event_count.setText("" + getText(R.string.ShaiXuanJieGuoGong) + list.size());
                    setNoEventTip();
                    mAdapter.notifyDataSetChanged();
                    break;

                case 2:
                    Bundle data = msg.getData();
                    data.getByteArray("data");
                    // Bundle.getInt returns 0 for an absent key, and callBackMessageNotify never
                    // puts sessionChannel, so notices of type 2 from it always take the refresh
                    // branch.
                    int sessionChannel = data.getInt("sessionChannel");
                    if (sessionChannel == 0) {
                        ll_event_count.setVisibility(View.VISIBLE);
                        tv_event_searchtime.setText(DateUtils.getStringTime(mStartTime, "MM/dd/HH:mm") + "~" + DateUtils.getStringTime(mEndTime, "MM/dd/HH:mm"));
                        tv_event_count.setText("" + getText(R.string.ShaiXuanJieGuoGong) + list.size());
                        setNoEventTip();
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                //录像文件搜索结果, end 不为 0 或时间无效时表示搜索结束
                case 793:
                    data = msg.getData();
                    int index = data.getInt("datein_sec");
                    int var3size = data.getInt("event");
                    // callBackRecordFileSearchResult does not put status, so from that source it
                    // reads 0 and each row is created with status 0.
                    int status = data.getInt("status");
                    int filesize = data.getInt("filesize");
                    int length = data.getInt("length");
                    int count = data.getInt("count");
                    int end = data.getInt("end");
                    LogHelper.v("SAvEvent", "index + var3size = " + index + "  ,status =" + status + " ,length = " + length + "" + " ,end = " + end + "    ,list.size() =" + list.size());

                    if (index > 0) {//假如还处于搜索当中
                        if (end == 0) {
                            // length is cast to short for Mp4Time, so a value above 32767 seconds
                            // wraps to a negative length.
                            com.sylato.bean.EventInfo info = new com.sylato.bean.EventInfo(var3size, index, status, (short) length, filesize);//创建一个实例添加到列表中去
                            list.add(info);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // Last result flagged by end: the list is sorted, the header and count
                            // refreshed and the dialog dismissed, but mIsSearchingEvent stays set,
                            // so the 15-second check in searchEventList still rewrites the header.
                            Collections.sort(list);
                            ll_event_count.setVisibility(View.VISIBLE);

                            setNoEventTip();
                            tv_event_searchtime.setText(DateUtils.getStringTime(mStartTime, "MM/dd/HH/mm") + "~" + DateUtils.getStringTime(mEndTime, "MM/dd/HH/mm"));
                            tv_event_count.setText("" + getText(R.string.ShaiXuanJieGuoGong) + list.size());
                            mAdapter.notifyDataSetChanged();
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    } else {
                        // A result with no valid time ends the search: rows are sorted, the header
                        // refreshed and mIsSearchingEvent cleared, so the 15-second fallback no
                        // longer applies.
                        Collections.sort(list);//列表排序
                        ll_event_count.setVisibility(View.VISIBLE);
                        setNoEventTip();
                        tv_event_searchtime.setText(DateUtils.getStringTime(mStartTime, "MM/dd/HH/mm") + "~" + DateUtils.getStringTime(mEndTime, "MM/dd/HH/mm"));
                        tv_event_count.setText("" + getText(R.string.ShaiXuanJieGuoGong) + list.size());
                        mAdapter.notifyDataSetChanged();
                        mIsSearchingEvent = false;
                        // Only this ending branch warns when nothing was found.
                        if (list.size() == 0) {
                            ToastUtils.showShort(getActivity(), R.string.WeiZhaoDaoRenHeJiL);
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    break;
                case 0:
                    Bundle avioctrlBundle = msg.getData();
                    int msgparam = avioctrlBundle.getInt("msgparam");
                    // Any of these parameter values from a type-0 notice is treated as a lost
                    // connection: a toast is shown and playback is shut down through quit.
                    if (msgparam == 5 || msgparam == 3 || msgparam == 6 || msgparam == 7 || msgparam == 8) {
                        Toast.makeText(getActivity(), getActivity().getText(R.string.LianJieShiBai), Toast.LENGTH_SHORT).show();
                        quit();
                    }
                    break;
            }
        }
    }

    /**
     * Consumes every key by returning true; only back has an effect, toggling the sliding menu and
     * closing the filter popup.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            super.toggleSlidingMenu();
            if (mScreenEventWindow != null) {
                mScreenEventWindow.dismiss();
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_ll:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    // Stops the stream and audio only when something was playing or paused, then
                    // opens the side menu.
                    if (mMediaState != MediaState.Stop) {
                        CPPPPChannelManagement.getInstance().StopPlayBack(mUid, mEvtTime2, 0);
                        StopAudio();
                    }
                    ((MainActivity) getActivity()).toggle();
                }
                break;
            //自带的窗口选择类型,MSG_SEARCH_EVENT
            case R.id.right_image2:
                showScreenEventWindow();
                break;
            //保存当前图片
            case R.id.right_image:
                // bitmap is the last frame kept by handler case 99 and is null before any frame
                // arrives; SavePhoto gets handler, whose what 98 shows the saved-photo toast.
                SavePhoto savePhoto = new SavePhoto(bitmap, deviceInfo, getActivity(), handler);
                savePhoto.savePhotoToSystem();
                break;
            case R.id.iv_full_screen:
                setScreen();
                break;
        }
    }

    private void setScreen() {
        // The landscape player reads its state from these static fields, so they are set before
        // startActivity; Stop mutes this fragment's player and onResume sets it back to false.
        PlayBackLandscapeActivity.deviceInfo = deviceInfo;
        PlayBackLandscapeActivity.mEventInfo = selectedEvent;
        PlayBackLandscapeActivity.mUid = mUid;
        PlayBackLandscapeActivity.mMediaState = mMediaState;
        LogHelper.v("SAvEvent", " mMediaState = " + mMediaState);
        audioPlayer.Stop = true;
        startActivity(new Intent(getActivity(), PlayBackLandscapeActivity.class));
    }

    /**
     * Index of the highlighted row, -1 when none; searchEventList resets it because a new list
     * makes old indexes meaningless.
     */
    int poslast = -1;

    //设备列表点击进行播放
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An offline device only produces a warning; the click still goes on to start playback.
        if (deviceInfo != null && deviceInfo.connectionStatus != 2) {
            ToastUtils.showShort(getActivity(), R.string.DangQianSheBeiBuZaiX);
        }
        // No rows means nothing to play; a position larger than the size is also rejected here.
        if (list.size() == 0 || list.size() < position) {
            return;
        }
        if (isPlayClick) {
            return;
        }
        //当前没有执行点击动画
        ThisClickTime = System.currentTimeMillis();
        // Example: a click accepted at 10000 ms and another at 10600 ms gives a gap of 600, so the
        // second is ignored and LastClickTime stays 10000.
        if (ThisClickTime - LastClickTime < 1000) {
            return;
        }
        LastClickTime = ThisClickTime;
        // The previous row loses its highlight before the position is checked, so a rejected
        // negative position still clears it.
        if (poslast >= 0) {//回到原先的状态
            ((com.sylato.bean.EventInfo) list.get(poslast)).isselect = false;
        }

        if (position < 0) {
            return;
        }
        ll_event_count.setVisibility(View.GONE);
        monitorLayout.setVisibility(View.VISIBLE);
        snapShotIcon.setVisibility(View.VISIBLE);
        // Positions map straight to list indexes since the ListView has no header rows.
        selectedEvent = (com.sylato.bean.EventInfo) list.get(position - 0);
        // eventStartTime is in seconds and becomes the key of this playback session.
        mEvtTime2 = selectedEvent.eventStartTime;
        event_timelength = selectedEvent.Mp4Time;
        poslast = position - 0;
        selectedEvent.isselect = true;

        // Seek bar range and total time are in seconds of the event, e.g. Mp4Time 90 gives max 90
        // and total 00:01:30.
        mSeekBar.setMax(event_timelength);
        monitor.setMaxZoom(3);
        totalTime.setText(secToTime(event_timelength));
        setUpBottomView();
        //获取到当前的位置
        //在当前位置播放回放
        try {
            // Blocks the calling thread for 100 ms before the start request is sent.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Playback starts before the audio thread and the monitor attach; frames then arrive
        // through callBackH264Data.
        CPPPPChannelManagement.getInstance().StartPlayBack(mUid, mEvtTime2, 0);
        StartAudio();
        monitor.mEnableDither = true;
        if (deviceInfo != null) {
            monitor.attachCamera(deviceInfo.getSnapshot());
        } else {
            monitor.attachCamera(null);
        }
        // State stays Stop until the device reports start (control result 16) or resume (6);
        // runnableRef checks after 5 s and warns if it is still Stop, while case 16 removes that
        // pending check.
        mMediaState = MediaState.Stop;
        handler.postDelayed(runnableRef, 5000);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Second of the last shown frame, updated in handler case 99.
     */
    int currentseek = 0;

    /**
     * Synchronized so overlapping calls run one at a time; mEvtTime2 is not reset here, so each
     * later call sends the stop requests again for the same event.
     */
    private synchronized void quit() {
        LogHelper.v("SAvEvent", "quit = true");
        if (monitor != null) {
            monitor.deattachCamera();
        }
        LogHelper.v("deviceinfo", " PlaybackActivity.this.quit(2)");
        if (mEvtTime2 != 0) {
            StopAudio();
            CPPPPChannelManagement.getInstance().StopPlayBack(mUid, mEvtTime2, 0);
        }
        monitorLayout.setVisibility(View.GONE);
        ll_event_count.setVisibility(View.VISIBLE);
        snapShotIcon.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {

        super.onResume();
        LogHelper.v("SAvEvent", "onResume  mMediaState =" + mMediaState);
        // The monitor is reset and reattached on every resume, since onPause or a landscape
        // session may have left it in another state.
        monitor.setMaxZoom(3);
        totalTime.setText(secToTime(event_timelength));
        refreshPauseBtn();
        isHorizontal = true;
        monitor.setIsHorizontal(isHorizontal);
        monitor.setHandle(mHandler);
        monitor.setMaxZoom(3);

        monitor.mEnableDither = true;
        if (deviceInfo != null) {
            monitor.attachCamera(deviceInfo.getSnapshot());
        }
        audioPlayer.Stop = false;
        // Registers for playback callbacks; onPause and onHiddenChanged clear this so no frames or
        // results arrive while the fragment is not showing.
        CPPPPChannelManagement.getInstance().setPlayInterface(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 设置没有事件的提示
     */
    private void setNoEventTip() {
        // Shows the empty tip when the list is null or has no rows, hides it otherwise.
        if (list == null || list.size() <= 0) {//显示没有事件的话
            event_no_tip_ll.setVisibility(View.VISIBLE);
        } else {
            event_no_tip_ll.setVisibility(View.GONE);
        }
    }

    /**
     * 搜索事件列表
     *
     * @param mStartTime
     * @param mEndTime
     * @param detailEventType
     */
    private void searchEventList(long mStartTime, long mEndTime, int detailEventType) {

        // A null UID means no device was chosen, so no request is sent.
        if (mUid == null) {
            return;
        }
        // Old rows, the highlight index and day headers are cleared before the request so results
        // of two searches never mix.
        list.clear();
        poslast = -1;
        dateMap.clear();
        mAdapter.notifyDataSetChanged();

        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();
        from.setTimeInMillis(mStartTime);
        to.setTimeInMillis(mEndTime);
        // The Calendar round trip keeps the same millisecond values; they are divided by 1000 for
        // the device, e.g. 1,700,000,000,000 ms becomes 1,700,000,000 s.
        long beginTime = from.getTimeInMillis();
        long endTime = to.getTimeInMillis();
        CPPPPChannelManagement.getInstance().GetEventList(mUid, (beginTime / 1000), (endTime / 1000), detailEventType, 0, 0);
        mAdapter.notifyDataSetChanged();
        mIsSearchingEvent = true;// 正在搜索事件
        // Fallback after 15 s: if no ending result has arrived, the header and count are shown
        // with whatever rows came in.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                //如果十五秒想起来的时候还在搜索
                if (mIsSearchingEvent) {
                    ll_event_count.setVisibility(View.VISIBLE);
                    setNoEventTip();

                    tv_event_searchtime.setText(DateUtils.getStringTime(EventDeviceFragment.this.mStartTime, "MM/dd/HH:mm") + "~" + DateUtils.getStringTime(EventDeviceFragment.this.mEndTime, "MM/dd/HH:mm"));
                    tv_event_count.setText("" + getText(R.string.ShaiXuanJieGuoGong) + list.size());
                }
            }

        }, 15 * 1000);
    }

    /**
     * 获得本地时间 返回时间
     *
     * @return 返回时间
     */
    private static String getLocalTime(long utcTime, boolean adjustTimezone) {

        // The calendar only carries the instant; output uses the formatter's default pattern in
        // the device's default time zone, and with adjustTimezone one calendar month is subtracted
        // before formatting.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        cal.setTimeInMillis(utcTime);
        SimpleDateFormat dataFormate = new SimpleDateFormat();
        dataFormate.setTimeZone(TimeZone.getDefault());
        if (adjustTimezone) {
            cal.add(Calendar.MONTH, -1);
        }

        return dataFormate.format(cal.getTime());
    }

    /**
     * Playback states compared against mMediaState; refreshPauseBtn shows the pause icon only for
     * Playing.
     */
    private static class MediaState {
        static int Playing = 0x01;
        static int Pause = 0x02;
        static int Stop = 0x03;
    }

    /**
     * Adapter over the shared event list; each row shows a day header when it is the first
     * rendered row of its day, the event type, the device nickname and the start time.
     */
    private class EventAdapter extends BaseAdapter {
        private Context context;
        private List<com.sylato.bean.EventInfo> events;

        public EventAdapter(Context context, List<com.sylato.bean.EventInfo> events) {
            this.context = context;
            this.events = events;
        }

        @Override
        public int getCount() {

            // Reads the live list size, so rows added by the handlers count after
            // notifyDataSetChanged.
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

        @SuppressLint("ResourceAsColor") @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the ViewHolder stored in the tag of a recycled row view so the lookups run
            // once per view.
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
                holder.imgview_background = (ImageView) convertView.findViewById(R.id.imgview_background);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            com.sylato.bean.EventInfo event = events.get(position);
            // Start time in seconds is widened to long before multiplying by 1000, which keeps
            // times beyond the int range of milliseconds correct.
            String eventtime = DateUtils.getStringTime(event.eventStartTime * 1000L, "yyyy-MM-dd HH:mm:ss");
            // First ten characters of the yyyy-MM-dd HH:mm:ss text are the day.
            String day = eventtime.substring(0, 10);

            // Example: rows 0 and 1 on one day and row 2 on the next: row 0 stores (0, day) and
            // shows a header, row 1 finds the day but not its own key and hides it, row 2 stores a
            // new day; redrawing row 0 later finds key 0 and shows it again.
            if (!dateMap.containsValue(day)) {
                holder.ll_event_title.setVisibility(View.VISIBLE);
                holder.tv_event_day.setText(day);
                dateMap.put(position, day);// 存储item索引时间对应值
            } else if (dateMap.containsKey(position)) {//如果在对照表中
                holder.ll_event_title.setVisibility(View.VISIBLE);
                holder.tv_event_day.setText(day);
            } else {
                holder.ll_event_title.setVisibility(View.GONE);
            }
            // Highlight follows the isselect flag set and cleared in onItemClick.
            if (event.isselect) {
                holder.imgview_background.setVisibility(View.VISIBLE);
            } else {
                holder.imgview_background.setVisibility(View.GONE);
            }
            holder.tv_event_name.setText(MainCameraFragment.getRecordEventType(context, event.eventType, false));
            // Every row shows the nickname of the fragment's current deviceInfo, the one picked
            // during the search.
            holder.tv_device_name.setText(deviceInfo.nickName);
            holder.tv_event_time.setText(eventtime);
            return convertView;
        }

        class ViewHolder {
            LinearLayout ll_event_title;
            TextView tv_event_day;
            TextView tv_event_weekday;//星期
            TextView tv_event_name;
            TextView tv_device_name;
            TextView tv_event_time;
            ImageView imgview_background;
        }

    }

    /**
     * Event record with type, times, size and length; it is Serializable and orders by start time,
     * and is a separate type from com.sylato.bean.EventInfo held in list.
     */
    public static class EventInfo implements Serializable, Comparable<EventInfo> {
        public static final int EVENT_READED = 1;
        public static final int EVENT_NORECORD = 2;
        public int eventType;
        public int Time;
        public int EventStatus;
        public int eventStartTime;
        public int eventEndTime;
        public int filesize;
        public short Mp4Time;
        /**
         * Random per instance, so two records with equal fields still have distinct ids through
         * getUUID.
         */
        private UUID m_uuid = UUID.randomUUID();// 用于标示哪一条记录
        public String uid;
        public int eventSubordinateChannel = -1;
        //正在被点击项目
        public boolean isselect = false;

        public EventInfo(int nEvent, int nTime, int status) {
            this.eventType = nEvent;
            Time = nTime;
            this.EventStatus = status;
        }

        /**
         * 初始化
         *
         * @param chn          通道号
         * @param nEventType
         * @param nBeginTime
         * @param nEndTime
         * @param nFileSize
         */
        public EventInfo(int chn, int nEventType, int nBeginTime, int nEndTime, int nFileSize) {
            this.eventSubordinateChannel = chn;
            this.eventType = nEventType;
            this.eventStartTime = nBeginTime;
            this.eventEndTime = nEndTime;
            this.filesize = nFileSize;
            // Length is end minus begin in seconds cast to short, e.g. begin 1000 and end 1090
            // give 90.
            this.Mp4Time = (short) (nEndTime - nBeginTime);
        }

        /**
         * @param nEventType
         * @param nTime
         * @param status
         * @param timeLength    长度
         * @param fileSize      文件的大小
         */
        public EventInfo(int nEventType, int nTime, int status, short timeLength, int fileSize) {
            this.eventType = nEventType;
            this.eventStartTime = nTime;
            this.EventStatus = status;
            this.Mp4Time = timeLength;
            this.filesize = fileSize;
        }

        /**
         * Looks up the parent device by UID, then returns the NVR child whose channel equals
         * eventSubordinateChannel, or null when none matches.
         */
        public DeviceInfo getDevice(String dev_uid) {
            //获取到这个 uid
            DeviceInfo deviceInfo = MainCameraFragment.getexistDevice(dev_uid);
            List<DeviceInfo> nvrList = deviceInfo.getNvrList();
            for (Iterator iterator = nvrList.iterator(); iterator.hasNext(); ) {
                DeviceInfo device = (DeviceInfo) iterator.next();
                if (device.getiChannel() == eventSubordinateChannel) {
                    return device;
                }
            }
            return null;
        }

        public String getUUID() {
            return m_uuid.toString();
        }

        @Override
        public int compareTo(EventInfo another) {
            int res = 0;
            // Example: this at 100 and other at 50 gives t 50 and -1, so later events sort first;
            // t of exactly 1 gives 0, and t of 0 or less gives 1.
            int t = this.eventStartTime - another.eventStartTime;

            if (t > 1) {
                res = -1;
            } else if (t >= 1) {
                res = 0;
            } else {
                res = 1;
            }

            return res;
        }

        public String getLocalTimeDownLoadShowFormat() {
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
            // Start time is stored in seconds and converted to milliseconds as a long.
            cal.setTimeInMillis(this.eventStartTime * 1000L);

            // The formatter's default zone decides the printed digits; the GMT calendar only
            // supplies the instant.
            SimpleDateFormat dataFormate = new SimpleDateFormat("yyyyMMddHHmmss");
            dataFormate.setTimeZone(TimeZone.getDefault());
            return dataFormate.format(cal.getTime());
        }

    }

    //暂时性的处于假死状态
    private void setPausePlay() {
        // Pause is sent only when hosted by MainActivity; countback calls this when the buffer
        // count keeps rising.
        if (getActivity() instanceof MainActivity) {
            CPPPPChannelManagement.getInstance().PausePlayPlayBack(mUid, mEvtTime2, 0);
            isRight = false;

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding stops playback and unregisters from callbacks; showing registers again so frames
        // and results resume arriving.
        if (hidden) {
            quit();
            CPPPPChannelManagement.getInstance().setPlayInterface(null);
        } else {
            CPPPPChannelManagement.getInstance().setPlayInterface(EventDeviceFragment.this);
        }
    }

    @Override
    public void onPause() {
        // Mutes the player and unregisters from both channel managers before the fragment pauses.
        audioPlayer.Stop = true;
        CPPPPChannelManagement.getInstance().setPlayInterface(null);
        CPPPPIPCChannelManagement.getInstance().unsetPlayInterface(this);
        super.onPause();
    }

    private void setResumePlay() {
        // Resume request for the current event, called by countback when the buffer count keeps
        // falling.
        CPPPPChannelManagement.getInstance().PauseResumePlayBack(mUid, mEvtTime2, 0);
    }

    private float startX = 0, startY = 0, moveX = 0, moveY = 0;
    private boolean isRight = false;

    /**
     * Frame state used by handler case 99; bitmap holds the last decoded frame for snapshots.
     */
    Bitmap[] arrayOfBitmap = new Bitmap[2];
    boolean isIframe = false;
    int[] width = new int[1];
    int[] height = new int[1];
    Bitmap bitmap = null;
    int j = 0;

    @Override
    public void callBackH264Data(String did, byte[] data, int type, int len, int len1, int timestamp_sec,
                                 int timestamp_millitm, AVFrame frame) {
        // Frame data is packed in a Bundle so decoding runs on the handler's thread.
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", data);
        bundle.putInt("size", len);
        bundle.putInt("timesec", timestamp_sec);
        bundle.putInt("type", type);
        // Gives the audio player the frame's second for syncing sound with video.
        audioPlayer.setSectongbu(timestamp_sec);
        // A frame of type 1 ends the drop period that a seek began.
        if (type == 1) {
            decodeLost = false;
        }
        // While decodeLost is set, frames are discarded and never reach the decoder.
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
    public void callBack_PlayBackControlResult(String did, int controlParam, int doCmdResult) {
        // Control results go to handler as what 797, where they drive mMediaState.
        Bundle bundle = new Bundle();
        bundle.putInt("paramType", controlParam);
        bundle.putInt("result", doCmdResult);
        Message msg = new Message();
        msg.what = 797;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void callBackRecordFileSearchResult(String did, byte[] data, int count, long dateInSec, int eventType,
                                               int fileSize, int length, int end) {
        // Search results go to mHandler as what 793; the time in seconds is cast to int, which
        // holds values up to 2,147,483,647.
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", data);
        bundle.putInt("datein_sec", (int) dateInSec);
        bundle.putInt("event", eventType);
        bundle.putInt("filesize", fileSize);
        bundle.putInt("length", length);
        bundle.putInt("count", count);
        bundle.putInt("end", end);
        Message msg = new Message();
        msg.what = 793;
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    @Override
    public void callBackCameraParamNotify(String did, int resolution, int videoQuality, int flip_binded, int mode,
                                          int framerate, int net, int voiceFlag) {

    }

    @Override
    public void callBackCameraParamInfo(String did, String username, String pwd, int rotatemode, int switchledmode,
                                        int upsidedown, int recordmode, int type50_60, int audio, int rotation, int ptzMode,
                                        int ptzSpeed, int antiFlicker, int photosensitive, int motionrec) {

    }

    @Override
    public void callBaceVideoData(String did, byte[] videobuf, int h264Data, int len, int width, int height,
                                  int timestamp) {

    }

    @Override
    public void callBackMessageNotify(String did, int msgType, int param) {
        // The notice type becomes the message what, so MyHandler's numbered cases pick the
        // reaction and msgparam carries the value.
        LogHelper.d("test", "type:" + msgType + " param:" + param);
        Bundle bundle = new Bundle();
        Message msg = new Message();
        msg.what = msgType;
        bundle.putInt(STR_MSG_PARAM, param);
        bundle.putString(STR_DID, did);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    @Override
    public void callBackAudioData(byte[] pcm, int size, int nCodecId, long pts) {
        // PCM is queued only while the player is running, so audio arriving before StartAudio or
        // after StopAudio is dropped.
        if (audioPlayer.isAudioPlaying()) {
            CustomBufferHead mbufh = new CustomBufferHead();
            CustomBufferData dat = new CustomBufferData();

            mbufh.length = size;
            mbufh.sec = pts;
            mbufh.startcode = AUDIO_BUFFER_START_CODE;
            dat.head = mbufh;
            dat.data = pcm;
            mbufh.nCodecId = nCodecId;
            AudioBuffer.addData(dat);
        }
    }

    @Override
    public void callBackSetSystemParamsResult(String did, int paramType, int result) {

    }

    @Override
    public void callBackGetSystemParamsResult(String did, int paramType, int count) {

    }

    @Override
    public void callBackCameraAdvanceInfo(String did, String username, String pwd, int rotatemode, int switchledmode,
                                          int upsidedown, int recordmode, int type50_60, int audio, int rotation, int ptzMode, int ptzSpeed, int antiFlicker,
                                          int photosensitive, int motionrec, int ota, int timezone, int apmode, int streamLimit, int liveNum, int shockLevel,
                                          int blindSpot, int mtnX, int mtnY, int mtnWidth, int mtnHeight, int powerFreq, int mtnSen, int alarmEnable,
                                          byte[] boundList, String ipaddress, String macaddress, String netmask, String gateway, String dns, int netInfo) {

    }

    @Override
    public void callBackGetWIFIList(String did, byte[] wifiListBuffer, int size) {

    }

    @Override
    public void CallBack_ProcessEventSensorReport(String did, byte[] eventdata, int onlineNum, int sessionChannel,
                                                  int eventType, int messageId, int timestamp_sec, int timestamp_millitm, int serial) {

    }

    @Override
    public void callBack_PushEventData(String did, byte[] share, int data1, int data2, int session, int channel, int data3, int data4, int data5, int eventType) {

    }

    public void showDialog() {
        // Spinner that the end branches of the 793 case dismiss when the search finishes; it
        // cannot be dismissed by touching outside.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getText(R.string.ZhengZaiShuaXinLieBiao).toString());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    public void Callback_GetPresetList(String did, int type, boolean isEnd) {

    }

    @Override
    public void callback_presetAddSuccess(boolean isSuccess) {

    }

    @Override
    public void callback_presetDelOneSuccess(boolean isSuccess) {

    }

    @Override
    public void CallBack_CameraCapabilityInfo(String did, String name, String pwd, int format, int large_decode_ability,
                                              int cif_d1_odd_decode_ability, int cif_d1_even_decode_ability, int qvga_odd_decode_ability,
                                              int qvga_even_decode_ability, int qcif_odd_decode_ability, int qcif_even_decode_ability,
                                              int large_encode_ability, int qvga_encode_ability, int rotation_ability, int ptz_ability,
                                              int depth_ability, int iframe_rate_ability, int vbr_enable, int audio_ability, int protocol_type,
                                              int version, int iso_encrypt, int encrypt_money, int lockpwdmax, int video_in_num, int complex_ability,
                                              int none_encrypt, int online_number, int encrypt_version, int unused) {

    }

    @Override
    public void callBack433Data(String did, byte[] data, int type, int onLine, int sessionChannel, int dataType, int timeSec, int timeMillitm, int serial) {

    }

    @Override
    public void callback_presetReSuccess(boolean isSuccess) {

    }

    @Override
    public void callback_GetPresetGuradsInfo(String did, String command, int cruiseSatus, int moveend, int presetType) {

    }

    /**
     * Shared queue between callBackAudioData, which fills it, and audioPlayer, which drains it.
     */
    private CustomBuffer AudioBuffer = null;
    private AudioPlayer audioPlayer = null;

    protected void StartAudio() {
        Log.i("onTouch", "button_say.StartAudio");
        // Shares the lock with StopAudio so a start and a stop do not interleave.
        synchronized (this) {
            // Queue is emptied before starting so samples from an earlier event do not play.
            AudioBuffer.ClearAll();
            audioPlayer.AudioPlayStart();
            audioPlayer.FileService(getActivity());
            audioPlayer.Stop = false;
            CPPPPChannelManagement.getInstance().PPPPStartAudio_Thread(mUid, 0);
        }
        IsmVoiceComeFromDev = true;
    }

    protected void StopAudio() {

        IsmVoiceComeFromDev = false;

        // Player stops before the device audio thread is stopped, and the queue is emptied between
        // them.
        synchronized (this) {
            audioPlayer.AudioPlayStop();
            AudioBuffer.ClearAll();
            CPPPPChannelManagement.getInstance().PPPPStopAudioThread_Audio(mUid, 0);
        }

    }

    /**
     * pauseCount is the count at the last pause or resume; dirCount counts callbacks moving away
     * from it.
     */
    int pauseCount = 0;
    int dirCount = 0;

    // 根据缓冲计数的变化暂停或恢复回放
    @Override
    public void countback(int count) {
        // Example: from pauseCount 0, counts of 350 raise dirCount each call; on the 11th it
        // passes 10, pauseCount becomes 350 and playback pauses; later counts below 150 and under
        // 350 resume after 11 more calls. dirCount is shared by both branches and is not reset by
        // other readings.
        if (count > 300) {//假死
            if (count > pauseCount) {
                dirCount++;//方向
                if (dirCount > 10) {//后台暂停时间
                    pauseCount = count;
                    dirCount = 0;
                    if (!isPlayEnd) {//播放还未结束
                        setPausePlay();
                    }
                }
            }
        } else if (count < 150) {
            if (count < pauseCount) {
                dirCount++;
                if (dirCount > 10) {
                    pauseCount = count;
                    dirCount = 0;
                    if (!isPlayEnd) {
                        setResumePlay();
                    }
                }
            }
        }
    }

    @Override
    public void playStartError(int i) {

    }

    @Override
    public void TimeTickback(int i) {

    }

    private void refreshPauseBtn() {
        // Play icon shows for Pause and Stop, pause icon only for Playing.
        if (mMediaState == MediaState.Playing) {
            pause.setBackgroundResource(R.drawable.timeline_video_btn_pause);
        } else {
            pause.setBackgroundResource(R.drawable.timeline_video_btn_play);
        }
    }

    /**
     * Updated at most once per second in callBackH264Data.
     */
    private long timelast = System.currentTimeMillis();
    /**
     * Handles saved-photo notices (98), decoded frames (99) and playback control results (797);
     * any exception thrown inside is caught and printed so one bad message does not end handling.
     */
    private Handler handler = new Handler() {
        @Override

        public void handleMessage(Message msg) {
            try {

                Bundle bundle = msg.getData();
                byte[] by = bundle.getByteArray("data");
                // SavePhoto is given this handler in onClick; what 98 shows the saved toast.
                if (msg.what == 98) {
                    ToastUtils.showShort(getActivity(), getText(R.string.ZhaoPianYiBaoCunDaoWDXC));
                } else if (msg.what == 99) {

                    int timesec = bundle.getInt("timesec");
                    // Decodes the frame into the monitor, then takes the last rendered bitmap and
                    // keeps it in bitmap for snapshots.
                    monitor.decoderVideoDataOpenGL(mUid, by, bundle.getInt("type"), bundle.getInt("size"), 0, timesec, 0, null);
                    bitmap = monitor.getLastPlayingView();
                    if (bitmap != null) {
                        monitor.receiveFrameData(bitmap);
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (nowTime != null) {
                        // Updates once per new second and shows one second ahead, e.g. timesec 9
                        // gives 00:00:10; the first such frame hides the loading spinner.
                        if (timeseclast != timesec) {
                            // 多加一秒
                            String texttime = secToTime(timesec + 1);
                            LogHelper.d("ddd", "  timesec =" + timesec + "ss = texttime =" + texttime);
                            timeseclast = timesec;
                            nowTime.setText("" + texttime);
                            mSeekBar.setProgress(timesec);
                            progress.setVisibility(View.GONE);
                            mSeekBar.setProgress(timesec);
                            currentseek = timesec;
                        }
                    }
                } else if (msg.what == 797) {
                    int controlParam = bundle.getInt("paramType");
                    int doCmdResult = bundle.getInt("result");
                    // A result of -1 resets to Stop with zero progress, whatever command it
                    // answers.
                    if (doCmdResult == -1) {
                        mMediaState = MediaState.Stop;
                        refreshPauseBtn();
                        nowTime.setText(secToTime(0));
                        mSeekBar.setProgress(0);
                        return;
                    }
                    // Case names come from the log text: 0 toggles pause, 7 marks the end so
                    // countback stops pausing and resuming, 6 sets Playing, 16 confirms the start.
                    switch (controlParam) {
                        case 0:
                            LogHelper.v("deviceinfo", "AVIOCTRL_RECORD_PLAY_PAUSE");
                            if (mMediaState == MediaState.Playing) {
                                mMediaState = MediaState.Pause;
                            } else if (mMediaState == MediaState.Pause) {
                                mMediaState = MediaState.Playing;
                            }
                            refreshPauseBtn();
                            break;
                        case 7:
                            LogHelper.v("deviceinfo", "AVIOCTRL_RECORD_PLAY_END");

                            isPlayEnd = true;
                            break;
                        case 1:
                            LogHelper.v("deviceinfo", "AVIOCTRL_RECORD_PLAY_STOP");
                            break;
                        case 6:
                            mMediaState = MediaState.Playing;
                            refreshPauseBtn();
                            break;
                        case 16:
                            LogHelper.v("deviceinfo", "AVIOCTRL_RECORD_PLAY_START");
                            if (mMediaState != MediaState.Playing) {
                                // Start confirmed, so the 5-second failure check posted in
                                // onItemClick is cancelled.
                                removeCallbacks(runnableRef);
                                mMediaState = MediaState.Playing;
                                refreshPauseBtn();
                            }
                            break;
                    }

                }

                // Passes the message on to Handler's default handling after the cases above.
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    private Runnable runnableRef = new Runnable() {
        @Override
        public void run() {
            // Warns only when no playback channel is set and the state is still Stop 5 s after the
            // click.
            if (mPlaybackChannel < 0) {
                if (mMediaState == MediaState.Stop) {
                    mMediaState = MediaState.Stop;
                    ToastUtils.showShort(getActivity(), R.string.WuFaHuoQuYuanChengLX);
                }
            }
            refreshPauseBtn();
        }
    };

    private void setUpBottomView() {

        // Spinner stays until the first frame with a new second hides it.
        progress.setVisibility(View.VISIBLE);
        mSeekBar.setMax(event_timelength);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seek target is the event start plus the bar offset, e.g. start 1,700,000,000 and
                // offset 30 send 1,700,000,030 with 30; frames are dropped and queued audio
                // cleared until a frame of type 1 arrives.
                int seek = seekBar.getProgress();
                CPPPPChannelManagement.getInstance().SeekPlayBack(mUid, mEvtTime2 + seek, seek, 0);
                decodeLost = true;
                AudioBuffer.ClearAll();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles only between Playing and Pause; in Stop the click changes nothing but
                // the icon refresh.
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

        // Closes the player and returns to the list through quit.
        close_palyback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quit();
            }
        });
    }

    /**
     * Examples: 3725 gives hour 01, remainder 125, minute 02, second 05, so 01:02:05; 125 gives
     * 00:02:05; zero or less gives 00:00:00, and so do 100 hours or more.
     */
    public static String secToTime(int mm) {
        String playbacktime = "";
        String hh = unitFormat(mm / 60 / 60);
        int yushu = mm % (60 * 60);
        String m = unitFormat(yushu / 60);
        String s = unitFormat(mm - ((mm / 60 / 60) * (60 * 60)) - yushu / 60 * 60);
        if (mm <= 0) {
            playbacktime = "00:00:00";
        } else {
            if (mm / 60 < 60) {
                return playbacktime = "00:" + m + ":" + s;
            } else {
                if (Integer.parseInt(hh) > 99) {
                    playbacktime = "00:00:00";
                } else {
                    playbacktime = hh + ":" + m + ":" + s;
                }
            }
        }
        return playbacktime;
    }

    /**
     * Pads 0 to 9 with one leading zero; negatives and values of 10 or more are printed as they
     * are.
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

}
