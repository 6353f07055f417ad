/*
 * Shows one channel of a networked video recorder. It finds the channel's DeviceInfo, starts the
 * stream through CPPPPChannelManagement and sends the frames that arrive in callBackH264Data
 * through a software decoder onto a GLView. On top of that it adds talk, listen, snapshots,
 * recording, presets, a photo album and timeline playback. Device events arrive on worker threads
 * through many callback interfaces, and most of them become Message codes for handler, mHandler,
 * presetHandle or photoHandle, so the UI work runs on the main thread. onResume calls dealData,
 * which builds the layout for the current rotation; each layout setup must bind its views before
 * initData starts the stream and builds the paged channel grid.
 */
package com.velbevo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import com.teldezo.RecodeHelper;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.getCountBack;
import com.sylato.BridgeService;
import com.sylato.base.BaseActivity;
import com.sylato.bean.BitMapTimeData;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.ImageInfo;
import com.sylato.bean.PresetInfo;
import com.sylato.manager.ShouldClearBuffer;
import com.sylato.util.AudioEncoder;
import com.sylato.vr.GLView;
import com.sylato.vr.SurfaceDecoder;
import com.sylato.widget.EditTextDrawable;
import com.sylato.widget.MyProgressBar;
import com.sylato.widget.PresetControlPanelDialog;
import com.sylato.widget.SteViewPage;
import com.view.timeline.MyHorizontalScrollView;
import com.n.playback.RollBackCallback;
import com.n.playback.TimeLineCallback;
import com.shix.echo.AudioPlayer2;
import com.shix.echo.AudioFrameBuffer;
import com.crash.CrashHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import kankan.wheel.widget.adapter.LivePhotoAdapter;
import kankan.wheel.widget.timewheeltools.TimeWheelPicker;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Toast;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.Packet;
import com.sylato.UbiaApplication;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.LogHelper;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.wise.brasalix.R;
import java.util.Comparator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.WindowManager;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.tutk.IOTC.Monitor;
import com.sylato.MyCamera;
import com.sylato.util.StringUtils;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.RadioButton;
import com.sylato.util.PasswordUnSeeUtil;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.sylato.manager.PlayBackResult_Manager;
import com.sylato.manager.callbackif.PlaybackResultInterface;
import java.lang.ref.WeakReference;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import com.baidu.push.PushWifiStateCallback_Manager;
import com.baidu.push.PushWifiStatebackInterface;
import com.sylato.EventDeviceFragment;
import com.sylato.manager.NvrSetting_Manager;
import com.sylato.manager.Nvr_Manager;
import com.sylato.manager.Session_Manager;
import com.sylato.manager.callbackif.NvrManagerInterface;
import com.sylato.manager.callbackif.NvrSettingInterface;
import com.sylato.manager.callbackif.SessionManagerInterface;
import com.sylato.util.FileUtils;
import android.util.Log;
import android.view.animation.AnimationUtils;
import com.sylato.util.DateUtils;
import java.text.SimpleDateFormat;
import java.util.Date;
import com.shix.echo.AudioPlayer2.AudioEchoListener;
import com.sylato.util.PreferenceUtil;
import com.sylato.util.SavePhoto;
import android.graphics.drawable.AnimationDrawable;
import com.shix.echo.AudioFrameInfo;
import com.shix.echo.AudioPacket;
import com.sylato.DeviceSettingActivity;
import android.view.ViewGroup.LayoutParams;
import com.tutk.IOTC.ErrorCodeRegisterControl;
import com.tutk.IOTC.VideoInfo;
import com.sylato.bean.UpdateType;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.AdapterView;
import com.sylato.EventShowUpActivity;
import com.sylato.bean.NvrDiskInfo;
import com.sylato.widget.LoadingDialog;
import java.util.Collections;
import com.n.playback.PlaybackDelegate;
import com.n.playback.PlaybackListener;
import java.util.TimeZone;
import kankan.wheel.widget.timewheeltools.ScreenInfo;
import android.content.Context;
import android.media.AudioManager;
import android.widget.BaseAdapter;
import android.widget.AbsListView;
import com.sylato.widget.AlwaysMarqueeTextView;

/**
 * The class implements many listener interfaces so that one instance can be registered with each
 * manager and widget. Many of those methods are left empty because this screen reacts to only some
 * of the events. The state that links the callbacks sits in fields and is reset whenever a stream,
 * channel or playback position changes: StartisIFrame, isLiving, bReqSerial, eventOrigin,
 * isNeedDecoder and the two voice flags.
 */
@SuppressLint("NewApi")
public class LiveViewYLianNvrActivity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnClickListener, ViewSwitcher.ViewFactory, RollBackCallback, TimeLineCallback, AudioPlayer2.AudioEchoListener, IRegisterIOTCListener, getCountBack, BridgeService.CallBack_GSetSystemParmCallbackResult, BridgeService.PlayInterface, ShouldClearBuffer, AudioEncoder.AudioRecordResult {

    /**
     * Pager adapter over a fixed list of grid pages that were built in advance. initPageList keeps
     * the page list in the tag of nvr_page_rg and this adapter in the tag of nvr_child_vp, so a
     * rebuild can reuse both.
     */
    private class ViewListPagerAdapter extends PagerAdapter {
        /**
         * Counts how many coming getItemPosition calls must still answer POSITION_NONE.
         * notifyDataSetChanged sets it to the page count. Example: with 3 pages it becomes 3, and
         * the next three position queries return -2 so that each page is destroyed and
         * instantiated again.
         */
        private int pendingRefreshCount = 0;
        List<View> views;

        public ViewListPagerAdapter(List<View> list) {
            this.views = list;
        }

        @Override
        public int getCount() {
            return this.views.size();
        }

        // Returns POSITION_NONE for every page after a data change so the pager recreates them
        @Override
        public int getItemPosition(Object obj) {
            // Once the counter reaches zero, the default answer from PagerAdapter is used, which
            // leaves the pages in place; -2 is the value of PagerAdapter.POSITION_NONE.
            if (this.pendingRefreshCount <= 0) {
                return super.getItemPosition(obj);
            }
            this.pendingRefreshCount--;
            return -2;
        }

        @Override
        public void notifyDataSetChanged() {
            this.pendingRefreshCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        /**
         * The page views are their own keys, which is why isViewFromObject compares by identity. A
         * view is added on instantiate and removed on destroy, so it must have no parent when the
         * pager asks for it again.
         */
        @Override
        public Object instantiateItem(ViewGroup viewGroup, int i) {
            viewGroup.addView(this.views.get(i));
            return this.views.get(i);
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            viewGroup.removeView(this.views.get(i));
        }
    }

    private static final int AUDIO_BUFFER_START_CODE = 16711935;
    private static final int BUILD_VERSION_CODES_ICE_CREAM_SANDWICH = 14;
    /**
     * TimeLinePlayStatecallback compares against the literal 1000000000, not this constant. A
     * timeline value at or above that number is handled as an absolute count of seconds to seek
     * to.
     */
    private static final int MINUTCTIME = 1000000000;
    private static final int OPT_MENU_ITEM_ALBUM = 1;
    private static final int OPT_MENU_ITEM_AUDIOCTRL = 4;
    private static final int OPT_MENU_ITEM_CHANNEL = 5;
    private static final int OPT_MENU_ITEM_EVENTS = 3;
    private static final int OPT_MENU_ITEM_SNAPSHOT = 2;
    /**
     * This request code and STS_CHANGE_CHANNEL_STREAMINFO both hold 99. onActivityResult tests the
     * literal 99 to reattach the monitor, and mHandler treats 99 as a toggle for the landscape
     * controls.
     */
    private static final int REQUEST_CODE_ALBUM = 99;
    private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;
    private static final int STS_SNAPSHOT_SCANED = 98;
    /**
     * Static handler assigned from outside this class. quit sends it message 77777 with the device
     * UID in obj and -1 in arg1. The landscape calendar button opens the source chooser only while
     * this handler is non-null.
     */
    public static Handler goEventHandler;
    private AlertDialog AlertDialogvar2;
    private boolean FramThreadStart;
	/**
	 * Connection mode taken from GetP2Pmode. When UbiaApplication.ISSHOW_P2PMODE is on, text_relay
	 * shows RELAY for 2, LAN for 3 and P2P for any other value; otherwise the label is hidden.
	 */
	int PPPP_MODE;
	private LinearLayout add_preset_ll;// 预置点布局

	private FrameLayout auto_pir;
    AVFrame avFrame;
    /**
     * Becomes true once SCDecoding has created SDecoder, so the decoder is built once for the
     * activity instead of once per frame.
     */
    private boolean bInitH264;
    private ImageView back;
    private LinearLayout basic_information_ll;
    private LinearLayout bottom_menu_ll;
    private RelativeLayout bottom_menu_rl;
    private Button btn_cancelsss_d;
    private Button btn_createsss_d;
    private Button cacel;
    private EditTextDrawable camera_connect_pwd_et;
    private ArrayList<ImageInfo> chiledList;
    private ImageView clarity_iv;
    private TextView clarity_tv;
    RelativeLayout control_bottom_new;
    /**
     * Timeline position returned by locateCurrentTime. While isSrollToCurrentTime is set, the
     * portrait timeline scrolls back to it each time an event bitmap arrives.
     */
    private int currenTime;
    private ImageView date_select_next_v;
    private LinearLayout date_select_next_v_ll;
    private ImageView date_select_pre_v;
    private LinearLayout date_select_pre_v_ll;
    /**
     * year, month, day, hour and min are scratch fields shared by the playback date picker,
     * bottomBtn and the date rollover in callBackH264Data. The picker receives a zero-based month,
     * while the scroll view setters receive month + 1.
     */
    int day;
	private FrameLayout day_ir;
    private Button determine;
    private EditText etEndTime;
    private EditText etStartTime;
    private ImageView full_screen_iv;
    private TextView getting_preset_tip;
    private ImageView hdd_file_img;
    int hour;
    private ArrayList<String> infolist;
    private boolean isH264;
    /**
     * Set when a key frame flagged as H.265 arrives. It makes SCDecoding use codec 4 and makes
     * saveVideo refuse to record. No code in this class clears it, so it stays set for the life of
     * the activity.
     */
    private boolean isH265;
    private boolean isPlayend;
    private ListView liv_preset_lv;
    RelativeLayout live_gotolive_vertical_rl;
    private FrameLayout live_loudspeaker_fl;
    private Button live_loudspeaker_iv;
    private RelativeLayout live_other_panel_rl;

	private ListView live_photo_lv;
    private LinearLayout live_photo_panel_ll;
	private LinearLayout live_photo_tip_ll;
    private LinearLayout live_playback_panel_ll;
    private LinearLayout live_preset_panel_ll;  // 视频流清晰度类型
	private RelativeLayout live_preset_vertical_rl;
    private TextView live_regulate_tv;
    RelativeLayout live_regulate_vertical_rl;
    private LinearLayout live_setting_panel_ll;
    private ImageView live_sound_vertical_iv;
    private TextView live_time_tv;
    RelativeLayout live_title;
    private ImageView live_video_iv;
    private DeviceListAdapter mAdapter;
	private LivePhotoAdapter mDataImageListVelbevoAdapter;

	private String mDevUID;
    private String mDevUUID;
    private DeviceSettingClickListener mDeviceSettingOnClick;
    private int mFrameCount;
    private GestureDetector mGestureDetector;
    private int mIncompleteFrameCount;
    private boolean mIsRunningThread;
    private String mNVRName;
    private String mName;
    protected BitMapTimeData mNoteInfoAlarmData;
    protected BitMapTimeData mNoteInfoData;
	/**
	 * The channel being streamed. It comes from the intent extra nvrChannel (default 0) and is
	 * updated on reconnects and channel switches. Almost every device command sends it along with
	 * mDevUID.
	 */
	private int mNvrChannel;
    /**
     * Viewer count shown last. It is set to -1 so that the next frame always rewrites the count
     * labels and dismisses the progress bar.
     */
    private int mOnlineNm;
    private View mPopViewNVR_SD_FileSetting;
    private View mPopViewSetting;
    private PopupWindow mPopupWindowDialog;
    private PopupWindow mPopupWindowNVR_SD_FileSetting;
    private PopupWindow mPopupWindowSetting;
	PresetControlPanelDialog mPresetControlDialog;// 界面状态 4-- 预置点列表
	private MyProgressBar mProgressBar;
    Dialog mRenameDialog;
    private TextView mTime;
    private View mView;

	private ViewListPagerAdapter mViewPageAdapter;
    private SeekBar micSeekBar;
    private ImageButton microphone_ib;
    int min;
	private GLView monitorGlview;
    RelativeLayout monitor_rl;
    int month;
    TextView motion_level;
    private ImageView multiChannelPlayIcon;
    Animation myAnimation_Scale;
    private Animation myAnimation_zoomout;
    MyHorizontalScrollView myHorizontalScrollView;
	private FrameLayout night_ir;
    private LinearLayout no_preset_tips_ll;
    TextView notify_mode;
    private int nowScreenWidth;
    private SteViewPage nvr_child_vp;
    private RadioGroup nvr_page_rg;
    private ImageView pane_device_list_img;
    private ImageView pane_viedo_playback_iv;
    private ImageView photo_album_img;
    private ImageView play_iv;
    private TextView play_tv;
    private ImageView playback_date_screen_img;
    private ImageView playback_return_live_img;
    private PopupWindow popWindow;
    FrameLayout pop_1080p_fl;
    private FrameLayout pop_hd_fl;
    private FrameLayout pop_indoor50_fl;
    private FrameLayout pop_indoor60_fl;
    private FrameLayout pop_mirror_fl;
    private FrameLayout pop_mirror_rotate_fl;
    private FrameLayout pop_normal_fl;
    private FrameLayout pop_nvr_fl;
    private TextView pop_nvr_tv;
    private FrameLayout pop_outdoor_fl;
    private FrameLayout pop_rotate_fl;
    private FrameLayout pop_sd_fl;
    private FrameLayout pop_vga_fl;
    private TextView pop_vga_tv;
    View popupView;
    private PopupWindow popupWindow_group_d;
    private PopupWindow popupWindow_in;
    private View popv_group_d;
    private View popv_infrared;
    PopupWindow presetPop;
    private LinearLayout preset_information_ll;
    private int recPlayBackTimeUTC;
    TextView record_mode;
    Resources res;
    String retext;
    private ImageView rightIco;
    private TextView rockbacktoLive_photo;
    private ImageView saveImage_iv;
    int screenHeight;
    private TextView sd_card_txt;
    private ImageView sd_file_img;
    TextView sd_size;
    private int selfFram;
    private ImageView show_nvr_four_img;
    private ImageView show_nvr_nine_img;
    private SeekBar spSeekBar;

	TextView ssid_name;
	private FrameLayout tempFrameLayout;
    private TextView text_number;
    private TextView text_number_new;
	private TextView text_relay;
    private int timeUnit; // 标记当前设备的连接模式 relay  p2p lan
	private TextView title;
    private ImageView voice_state;
    private LinearLayout volume_setting_ll;
    private TimeWheelPicker wheelMain;
    ImageView wifi_signal_img;
    int year;
    /**
     * True while the landscape layout is active. Click handlers flip it before calling
     * setRequestedOrientation, so the rebuild in onConfigurationChanged already sees the new
     * value.
     */
    private boolean isHorizontal = false;
    private boolean openPlayBackFromHorizontal = false;
    private AudioPlayer2 audioPlayer = null;
    AudioFrameBuffer listenBuffer = null;
    /**
     * Listening state saved when a long-press talk begins. When the button is released, listening
     * is restarted only if this was true.
     */
    boolean oldListening = false;
    /**
     * Settings copied from callBackCameraAdvanceInfo. videoflips, envmode, motionsensitivity,
     * alarmmode and recordmode pick the highlighted popup entries and the string-array items in
     * setPopView and setUpinfolist.
     */
    int videoflips = 0;
    int envmode = 0;
    int motionsensitivity = 0;
    int alarmmode = 0;
    int recordmode = 0;
    int sdtotal = 0;
    int sdfree = 0;
    int audioCodec = 0;
    /**
     * Microphone and speaker levels in the range 0..255. They come from the device, and the
     * sliders write them back when the user releases them.
     */
    public int micvalue = 0;
    public int spvalue = 0;
    boolean isOpenSteerWheel = true;
    boolean isOpencontrol_swheel = true;
	/**
	 * Holds the pan and tilt limits and current positions that handler parses from messages 8462
	 * and 8463.
	 */
	AVIOCTRLDEFs.PtzInfoEventStruct PtzInfoEvent= new AVIOCTRLDEFs.PtzInfoEventStruct();
    private AudioFrameBuffer AudioBuffer = null;
    private AudioEncoder audioEncoder = null; // 界面头部 标题
	/**
	 * Requested stream quality. The values 2, 1 and 3 map to the labels BiaoQing, GaoQing and
	 * ChaoQing, and to 640x360, 1280x720 and 1920x1080 in startRecode. The initial value is 2.
	 */
	private int streamType = 2;
    private boolean isShowBasicPanel = false;
    private boolean isFristEnter = true;
    /**
     * Preset row highlighted after a tap on its name; -1 means no row is highlighted.
     */
    private int currentPresetPosition = -1;

	/**
	 * Gate for Callback_GetPresetList. Entries are accepted only after this screen has asked for a
	 * list, and the last entry closes the gate again. onStop also closes it, so a list answer that
	 * arrives late is ignored.
	 */
	private boolean isThisGetList = false;
	private boolean isSupportPreset = false;// 预置点列表 判断
	private boolean isSupportClick = true; // 预置点的 单击列表/ 是否 可点击
	/**
	 * When set, a 996 answer does not re-fetch the preset list. The replace button sets it, and
	 * rename taps and failure replies clear it.
	 */
	private boolean isClickReplace = false;
    private boolean isFristGetPresetList = true;
    private boolean isruning = true;
    private boolean isPlaying = false;
    private boolean isHaveVideoData = false;// 预置点的是否为替换功能
	/**
	 * Lets channelReCon run one reconnect sequence at a time. Message 409, posted three seconds
	 * after a sequence starts, clears it.
	 */
	private boolean reConing = false;
    private long mBackPressTime = 0L;
    private boolean isPTZAuto = false;
	/**
	 * Screen position of the centre of the channel thumbnail tapped last. Case 123 of handler
	 * grows the snapshot animation out of this point.
	 */
	private int[] toXY = new int[2];

	private final int SHOW_PHOTO_PANEL = 101;// 界面状态 1-- 相册
	private final int SHOW_PLAYBACK_PANEL = 102; // 界面状态 2-- 回放
	private final int SHOW_NVR_PANEL = 103; // 界面状态 3-- nvr设备通道列表
	private final int SHOW_PRESET_PANEL = 104;

	/**
	 * Playback source. 1 queries and plays NVR disk recordings and 2 the channel's SD card. With
	 * -1, the starting value, getTimeLineBitmap, the seek calls and the pause and resume commands
	 * send nothing.
	 */
	private int eventOrigin = -1;
	/**
	 * isSrollToCurrentTime lets arriving event bitmaps pull the portrait timeline back to
	 * currenTime. When isChangeingDate is false, the next playback key frame recomputes the
	 * displayed date. isChangeChannelPlay chooses the session-channel path for channel switches
	 * instead of setConversionNvrChannel; this class never sets it, so it stays false.
	 */
	private boolean isSrollToCurrentTime = true;
	private boolean isChangeingDate = true;
	private boolean isChangeChannelPlay = false;

	/**
	 * Handler for screen-level messages. 1 dismisses the first-frame progress bar, 98 and 99 both
	 * call changeControl, and 7777 and 7778 report the result of a channel password change.
	 * editNvrDevicePwd sends those two as 0x1e61 and 0x1e62.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				LogHelper.v(
						"Monitor",
						"receiveFrameInfo----------------msg.what--- mHandler-----"
								+ msg.what + " StartisIFrame = "
								+ StartisIFrame);
				switch (msg.what) {
				case 1:
					// isOneShow makes only the first key frame after a start dismiss the progress
					// bar. onResume, initView and channelSel set it back to true for the next
					// start.
					if (isOneShow) {
						if (mProgressBar != null)
							mProgressBar.dismiss();
						isOneShow = false;
					} 
					break;
				case 98:
				case 99:
					changeControl();
					break;
				case 7777: // 修改密码成功
					String ChannelNameList_ = (String) msg.obj;
					// A changed password means the channel list has to be rebuilt. The page goes
					// back to 0, both lists are emptied and the NVR is asked to resend its list;
					// the resent entries arrive in getNvrDeviceList.
					mMainDevice.currentPage = 0;
					mMainDevice.tempNvrList.clear();
					mMainDevice.getNvrList().clear();
					CPPPPChannelManagement.getInstance().getNvrDeviceList(ChannelNameList_);
					ToastUtils.show(LiveViewYLianNvrActivity.this,getString(R.string.MiMaXiuGaiChengGong), 0);
					break;
				case 7778: // 修改密码失败
					ToastUtils.show(LiveViewYLianNvrActivity.this,getString(R.string.MiMaXiuGaiShiBai), 0);
					break;
				default:
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	};

	/**
	 * 预置点操作回调
	 */
	private Handler presetHandle = new Handler() {

		// Runs preset replies on the main thread. Only code 2 carries a Bundle with a name and an
		// index. The other codes come from sendEmptyMessage, whose empty Bundle gives null and 0
		// below; those cases do not use the values.
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String presetName = bundle.getString("presetName");
			int presetIndex = bundle.getInt("presetIndex");

			switch (msg.what) {
			case 2:
				PresetInfo info = new PresetInfo();
				info.setPresetName(presetName);
				info.setPresetIndex(presetIndex);
				// Index 31 is the slot that showAddPresetDialog uses for guard presets. When the
				// device supports guard presets, their settings are requested here, and
				// callback_GetPresetGuradsInfo later merges them into this entry.
				if(mDevice.getFgSupportWatchPreset() == 1 && presetIndex == 31){
					CPPPPChannelManagement.getInstance().getPresetGuards(mDevUID, mNvrChannel);
				}
				presetList.add(info);
				LogHelper.i("preset", "getInfo -- name = " + presetName
						+ ", index = " + presetIndex);
				// Entries are passed to the panel dialog only after a list has completed once.
				// During the first load the dialog waits for 997.
				if (isGetPresetListSuccess && mPresetControlDialog != null) {
					mPresetControlDialog.setPresetList(presetList);
				}
				break;
			// 1000 reports a failed add, delete or rename. It releases the click lock so the row
			// buttons work again.
			case 1000:
				isSupportClick = true; 
				isClickReplace = false;
				showToast(R.string.CaoZuoShiBai);
				break;
			// 995 is sent once, after the first capability report. It clears any stale list and
			// shows or hides the portrait preset button according to isSupportPreset.
			case 995:
				presetList.clear();
				mPresetAdapter.notifyDataSetChanged();
				isGetPresetListSuccess = false;
				isThisGetList = true;
				if (isSupportPreset) {
					if (live_preset_vertical_rl != null)
						live_preset_vertical_rl.setVisibility(View.VISIBLE);
				} else {
					if (live_preset_vertical_rl != null)
						live_preset_vertical_rl.setVisibility(View.GONE);
				}
				break;
			// 996 follows a successful rename or replace. After a replace the current list is
			// kept; otherwise the list is fetched again.
			case 996:
				showToast(R.string.XiuGaiChengGong);
				if (!isClickReplace) {
					presetList.clear();
					isGetPresetListSuccess = false;
					isThisGetList = true;
					CPPPPChannelManagement.getInstance().getPresetList(mDevUID, mNvrChannel);
				}
				isSupportClick = true;
				break;
			// 997 marks the end of a list transfer. The tips are updated, and the add row is
			// shown; the adapter is refreshed only when the list has entries.
			case 997:
				showPresetListInfo();
				if (add_preset_ll != null) {
					add_preset_ll.setVisibility(View.VISIBLE);
				}
				if (mPresetAdapter != null && presetList.size() > 0) {
					mPresetAdapter.notifyDataSetChanged();
				}
				break;
			// 998 follows a successful delete. The list is emptied, the adapter refreshed, a new
			// list requested and the buttons unlocked.
			case 998:
				showToast(R.string.ShanChuChengGong);
				presetList.clear();
				mPresetAdapter.notifyDataSetChanged();
				isGetPresetListSuccess = false;
				isThisGetList = true;
				CPPPPChannelManagement.getInstance().getPresetList(mDevUID, mNvrChannel);
				isSupportClick = true;
				break;
			// 999 follows a successful add and requests the list again. The click lock is left as
			// it was.
			case 999:
				showToast(R.string.TianJiaChengGong);
				presetList.clear();
				mPresetAdapter.notifyDataSetChanged();
				isGetPresetListSuccess = false;
				isThisGetList = true;
				CPPPPChannelManagement.getInstance().getPresetList(mDevUID, mNvrChannel);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Event-type filter passed to the timeline and to the playback, pause and seek commands. 255
	 * is the only value this class uses.
	 */
	private int bPlayType = 255;

	/**
	 * Reconnect attempts Reconnectrun has made since the last good connection. States 2 and 10 in
	 * handler reset it.
	 */
	int ConnectCount = 0;

	/**
	 * Repeats every 5 seconds until the device reports state 2 or 10. The eleventh run gives up,
	 * shows the failure toast and closes the screen. Example: runs 1 to 10 each restart the
	 * connection; run 11 raises ConnectCount to 11, which is above 10, so it quits.
	 */
	Runnable Reconnectrun = new Runnable() {

		@Override
		public void run() {

			LogHelper.v("main", "设备重连！！ConnectCount =" + ConnectCount);
			ConnectCount++;
			if(mDevice!=null){
				if (mDevice.connectionStatus == 2
						|| mDevice.connectionStatus == 10) {
					LogHelper.v("main", "设备重连！！设备已经在线 －－－－－－－－－－－ConnectCount =" + ConnectCount);
					return;
				}
				if (ConnectCount > 10) {
					Toast.makeText(LiveViewYLianNvrActivity.this, getText(R.string.LianJieShiBai), Toast.LENGTH_SHORT).show();
					quit();
					LiveViewYLianNvrActivity.this.finish();
				} else {
					// The next run is scheduled before the restart thread starts, so retries stay
					// 5 seconds apart however long a restart takes.
					handler.postDelayed(this, 5000);
					LogHelper.v("main", "设备重连！！StopPPPP =" + ConnectCount);
					// Stop and start run off the main thread because of the 2-second pause between
					// them. The start reuses the device's nickname, account and password.
					new Thread(new Runnable() {
						@Override
						public void run() {
							CPPPPChannelManagement.getInstance().StopPPPP(mDevUID);
							try {
								Thread.sleep(2000);
							} catch (Exception ex) {
							}
							LogHelper.v("main", "设备重连！！StartPPPP =" + ConnectCount);
							CPPPPChannelManagement.getInstance().StartPPPP(mDevice.nickName,mDevUID,mDevice.viewAccount,mDevice.viewPassword,"");
						}
					}).start();
				}
			}
		}

	};
	/**
	 * True while a Reconnectrun chain is queued, so that repeated failure states do not start a
	 * second chain.
	 */
	boolean ispostingconnect = false;
	/**
	 * Main handler fed by the device callbacks. what holds the message or parameter type, and the
	 * payload sits in the Bundle under param, Result or data. It covers connection state (0),
	 * connection mode (1), stream stalls (2), channel switching (123 to 125 and 406 to 409), Wi-Fi
	 * state (1112), saved snapshots (98), IR results (4690, 4692) and raw PTZ or command replies
	 * (8462, 8463, 8465).
	 */
	private Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			try {
				// Only messages that carry a byte array have data; for the rest it is null, and
				// those cases do not read it.
				byte[] data = msg.getData().getByteArray("data");
				msg.getData().getInt("avChannel");
				LogHelper.i("IOTCamera", "var1.what...................................."+ msg.what);

				switch (msg.what) {
				case 0:
					int state = msg.getData().getInt("param");
					// States 3, 5, 6, 7 and 8 count as a lost connection. They start Reconnectrun
					// at most once every 3 seconds, and only for UIDs longer than 19 characters.
					// Example: two loss reports 1.5 seconds apart start a single retry chain.
					if (state == 5 || state == 3 || state == 6 || state == 7
							|| state == 8) {
						nowtime = System.currentTimeMillis();
						if (nowtime - lasttime > 3000) { // 3秒内只触发一次重连
							lasttime = nowtime;
							if(MainCameraFragment.getRunningActivityName(this.getClass().getSimpleName()) && mDevUID!=null&&mDevUID.length()>19){
								if (!ispostingconnect) {
									ispostingconnect = true;
									handler.post(Reconnectrun);
									StopAllSpeak();
								}
							}
						}

					} else if (state == 9) {
						// State 9 closes the screen at once, after the failure toast.
						Toast.makeText(LiveViewYLianNvrActivity.this, getText(R.string.LianJieShiBai),
								Toast.LENGTH_SHORT).show();
						quit();
						LiveViewYLianNvrActivity.this.finish();

					} else if (state == 2) {
						// State 2 is the connected state that Reconnectrun also checks for; it
						// clears the retry bookkeeping.
						ispostingconnect = false;
						ConnectCount = 0;
					} else if (state == 10) {
						// State 10 logs in again with the stored account and password and cancels
						// any pending retry. The progress bar stays up until the next first frame
						// dismisses it.
						CPPPPChannelManagement.getInstance()
								.Logindevice(mDevUID, mDevice.viewAccount,
										mDevice.viewPassword);//重新登录连接设备
						if(mProgressBar!=null && !mProgressBar.isShowing())
						mProgressBar.show();
						handler.removeCallbacks(Reconnectrun);
						ispostingconnect = false;
						ConnectCount = 0;
					}
					break;
				case 1:
					// The mode read from param chooses the RELAY, LAN or P2P badge, in the same
					// way as initData.
					PPPP_MODE = CPPPPChannelManagement.getInstance()
							.GetP2Pmode(mDevUID, msg.getData().getInt("param"));
					if(UbiaApplication.ISSHOW_P2PMODE){
						if (PPPP_MODE == 2) { // 连接方式RELAY
							text_relay.setVisibility(View.VISIBLE);
							text_relay.setText("RELAY");
						} else if (PPPP_MODE == 3) {
							text_relay.setVisibility(View.VISIBLE);
							text_relay.setText("LAN");
						} else {
							text_relay.setVisibility(View.VISIBLE);
							text_relay.setText("P2P");
						}
					}else{
						text_relay.setVisibility(View.GONE);
					}
					break;
				case 2:
					// Param 200 on message 2 is logged as a long gap without video. While live,
					// the stream is requested again, for the pending channel if a switch is under
					// way, otherwise for mNvrChannel.
					if (200 == msg.getData().getInt("param")) {
						LogHelper.i("IOTCamera",
								"var1.what...................................."
										+ msg.what + "  好久没收到视频数据");
				
						if(isLiving)
							CPPPPChannelManagement.getInstance().StartPPPPLivestreamFromNvr(mDevUID, streamType, tempNvrDevice != null ? tempNvrDevice.getiChannel() : mNvrChannel);
					}
					break;
				case 123:
					// Runs after a channel switch has been confirmed, when mDevice already points
					// at the new channel. The title, the monitor channel and the grid highlight
					// are refreshed before the snapshot animation plays.
					title.setText(mDevice.nickName);
					bitmap = mDevice.getSnapshot();
					// Clearing isHaveIframe makes the decoding path wait for a key frame from the
					// new channel.
					mDevice.isHaveIframe = false;
					if (isChangeChannelPlay) {
						CPPPPChannelManagement.getInstance().StartPPPPLivestreamFromNvr(mDevUID, streamType, mNvrChannel);
					}
					if (monitorGlview != null) {
						monitorGlview.setChannel(mNvrChannel);
						monitorGlview.getRenderer().update(mDevice.getSnapshot());
					}
					if (mViewPageAdapter != null) {
						mViewPageAdapter.notifyDataSetChanged();
					}
					// 截图从播放界面缩放到目标位置的动画
					int[] location = new int[2];
					float pivotY;
					float pivotX;
					// The pivot fractions place the animation origin at the tapped thumbnail,
					// measured relative to the GL view. Example: a view at (0, 200) sized 1080x600
					// and toXY of (270, 1100) give pivotX 0.25 and pivotY 1.5, so the image grows
					// from below the view.
					if (monitorGlview != null && UIFuntionUtil.isSupportH265Decode()) {
						monitorGlview.getLocationOnScreen(location);
						pivotX = (toXY[0] - location[0]) * 1.0F / monitorGlview.getMeasuredWidth();
						pivotY = (toXY[1] - location[1]) * 1.0F / monitorGlview.getMeasuredHeight();
					} else {
						pivotY = 0.0F;
						pivotX = 0.0F;
					}
					// Grows from nothing to full size over 500 ms while fading from opaque to 60%.
					// setFillAfter keeps the end state until the temporary view is removed.
					ScaleAnimation scaleAnimation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F,
							Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
					scaleAnimation.setDuration(500);
					scaleAnimation.setFillAfter(true);
					final ImageView snapshotView = new ImageView(LiveViewYLianNvrActivity.this);
					snapshotView.setScaleType(ImageView.ScaleType.FIT_XY);
					snapshotView.setImageBitmap(bitmap);
					if (monitorGlview != null && UIFuntionUtil.isSupportH265Decode()) {
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(monitorGlview.getMeasuredWidth(),
								monitorGlview.getMeasuredHeight());
						params.setMargins(location[0], location[1],
								location[0] + monitorGlview.getMeasuredWidth(),
								location[1] + monitorGlview.getMeasuredHeight());
						snapshotView.setLayoutParams(params);
					}
					// tempFrameLayout is the root of the window's decor view, bound in
					// setNewViewPortraitLayout. The temporary image is added there so it can cover
					// the whole screen.
					tempFrameLayout.addView(snapshotView);
					AnimationSet animationSet = new AnimationSet(true);
					animationSet.addAnimation(scaleAnimation);
					Animation alphaAnimation = new AlphaAnimation(1.0F, 0.6F);
					alphaAnimation.setDuration(500);
					alphaAnimation.setFillAfter(true);
					animationSet.addAnimation(alphaAnimation);
					animationSet.setDuration(500);
					animationSet.setFillAfter(true);
					animationSet.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The removal is posted rather than done inside onAnimationEnd, so the
							// view tree changes only after the animation callback has returned.
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									tempFrameLayout.removeView(snapshotView);
								}
							});
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					snapshotView.startAnimation(animationSet);
					break;
				case 124:
					// 124, sent as 0x7c, rebuilds the channel pages after a complete list has
					// arrived.
					initNvrList(false);
					break;
				// 407, sent as 0x197 from channelReCon, opens a session for a non-zero channel.
				// The answer comes back in creatSessionChannel, which sends 408 or 406.
				case 407:
					// 获取nvr通道图片(Pro)
					mProgressBar.show();
					mNvrChannel = mDevice.getiChannel();
					CPPPPChannelManagement.getInstance().creatSessionChannel(mDevice.UID, mNvrChannel, mNvrChannel);

					break;
				// 408 starts the stream once a session exists: for the pending channel during a
				// session-path switch, otherwise as a full restart through reStateNew.
				case 408:
					if(!mProgressBar.isShowing())
						mProgressBar.show();
					if(isChangeChannelPlay){
						CPPPPChannelManagement.getInstance().StartPPPPLivestreamFromNvr(mDevUID, streamType,tempNvrDevice.getiChannel());
					}else{
						reStateNew();
					}
					break;
				case 406:
					showToast(R.string.BoFangShiShiShiPinSB);
					break;
				// 409 releases the reconnect guard three seconds after channelReCon started.
				case 409:
					reConing = false;
					break;
				case 809:
					LiveViewYLianNvrActivity.this.invalidateOptionsMenu();
					break;

				// 125, sent as 0x7d, redraws the grid pages after channel connection states have
				// been refreshed.
				case 125:
					if (mViewPageAdapter != null) {
						mViewPageAdapter.notifyDataSetChanged();
					}

					break;

				// Wi-Fi state from getWifiState. arg1 0 hides the Wi-Fi row; 1, 2 and 4 show fixed
				// status strings; 3 shows obj, which getWifiState fills with its devUID argument.
				case 1112:
					switch (msg.arg1) {
					case 0:
						ssid_name.setText(getText(R.string.BuZhiChiwifi));
                        findViewById(R.id.wifi_txt_rl).setVisibility(View.GONE);
						break;
					case 1:
						ssid_name.setText(getString(R.string.WeiLianJie));
                        findViewById(R.id.wifi_txt_rl).setVisibility(View.VISIBLE);
						break;
					case 2:
                        findViewById(R.id.wifi_txt_rl).setVisibility(View.VISIBLE);
						ssid_name.setText(getString(R.string.LianJieZhong));
						break;
					case 3:
                        findViewById(R.id.wifi_txt_rl).setVisibility(View.VISIBLE);
						ssid_name.setText(msg.obj.toString());
						break;
					case 4:
                        findViewById(R.id.wifi_txt_rl).setVisibility(View.VISIBLE);
						ssid_name.setText(getString(R.string.WIFILianJieSB));
						break;
					default:
						break;
					}
					break;
				// 98 arrives from the media-scanner callback in savePhoto2; the handler is also
				// given to SavePhoto.
				case 98: // 拍照成功
					ToastUtils.showShort(LiveViewYLianNvrActivity.this, getText(R.string.ZhaoPianYiBaoCunDaoWDXC));
					break;
				// 4690 carries the result of a set command from callBackSetSystemParamsResult or
				// callBackGetSystemParamsResult. 0 shows the success toast and any other value the
				// failure toast.
				case 4690:
					int result = msg.getData().getInt("Result");
					LogHelper.i("deviceinfo",
							"init IRSetMode..... Result .......res=" + result);
					if (result == 0) {
						Toast.makeText(LiveViewYLianNvrActivity.this,
								getText(R.string.XiuGaiChengGong), Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(LiveViewYLianNvrActivity.this,
								getText(R.string.XiuGaiShiBai), Toast.LENGTH_SHORT)
								.show();
					}
					break;

				// 4692 reports the IR mode: 0 highlights auto, 1 night and 2 day, the same
				// numbering SetIREnvironment and setIRmode use.
				case 4692:
					int IRmode = msg.getData().getInt("Result");
					if (IRmode == 0) {
						auto_pir.setBackgroundColor(getResources().getColor(
								R.color.blue));
						day_ir.setBackgroundColor(Color.TRANSPARENT);
						night_ir.setBackgroundColor(Color.TRANSPARENT);
					} else if (IRmode == 1) {
						auto_pir.setBackgroundColor(Color.TRANSPARENT);
						day_ir.setBackgroundColor(Color.TRANSPARENT);
						night_ir.setBackgroundColor(getResources().getColor(
								R.color.blue));
					} else if (IRmode == 2) {
						auto_pir.setBackgroundColor(Color.TRANSPARENT);
						day_ir.setBackgroundColor(getResources().getColor(
								R.color.blue));
						night_ir.setBackgroundColor(Color.TRANSPARENT);
					}
					break;
				case 8465:
		            // 8465 replies begin with a return-data header, and its command number chooses
		            // the handling. Command 0 shows a toast only when getEngFlag returns 1.
		            // Command 2 reads a little-endian int at byte 24, and only logs it.
		            AVIOCTRLDEFs.SMsgAVIoctrl_ReturnDataHead MDcmdhead = new AVIOCTRLDEFs.SMsgAVIoctrl_ReturnDataHead(data);
		            switch (MDcmdhead.getCmd()) {
		            
		                case 0:
		                	if(MDcmdhead.getEngFlag()==1){
			                	Toast.makeText(LiveViewYLianNvrActivity.this, getText(R.string.ShanChuChengGong), Toast.LENGTH_SHORT).show();
		                	}
		                    break;
		                case 2:
		                	if(MDcmdhead.getEngFlag()==1){
		                		int resrut=Packet.byteArrayToInt_Little(data, 24);
		                		LogHelper.v("R", "alarm get   cmd operation resrut = 	"+resrut);
		                	}else{
		                		int resrut=Packet.byteArrayToInt_Little(data, 24);
		                	}
		                    break;

		            }
		            break;
				case 8462:
					// A 40-byte reply holds four little-endian ints at offsets 24, 28, 32 and 36,
					// because 24 + 4 x 4 = 40. They are the maximum level, maximum vertical,
					// current level and current vertical positions.
					if(data.length == 40){
						PtzInfoEvent.setMaxLevelPos(Packet.byteArrayToInt_Little(data, 24));
						PtzInfoEvent.setMaxVerPos(Packet.byteArrayToInt_Little(data, 28));
						PtzInfoEvent.setCurLevelPos(Packet.byteArrayToInt_Little(data, 32));
						PtzInfoEvent.setCurVerPos(Packet.byteArrayToInt_Little(data, 36));
						LogHelper.e("R", "PtzInfoEvent.getMaxLevelPos = "+PtzInfoEvent.getMaxLevelPos() +
								"PtzInfoEvent.getMaxVerPos = "+ PtzInfoEvent.getMaxVerPos() +
								"PtzInfoEvent.getCurLevelPos = "+PtzInfoEvent.getCurLevelPos()+
								"PtzInfoEvent.setCurVerPos = "+PtzInfoEvent.getCurVerPos());
					}
					break ;
				case 8463:
					// The 36-byte variant holds the same four ints, starting four bytes earlier,
					// at offsets 20 to 32.
					if(data.length == 36){
						PtzInfoEvent.setMaxLevelPos(Packet.byteArrayToInt_Little(data, 20));
						PtzInfoEvent.setMaxVerPos(Packet.byteArrayToInt_Little(data, 24));
						PtzInfoEvent.setCurLevelPos(Packet.byteArrayToInt_Little(data, 28));
						PtzInfoEvent.setCurVerPos(Packet.byteArrayToInt_Little(data, 32));
						LogHelper.e("R", "PtzInfoEvent.getMaxLevelPos = "+PtzInfoEvent.getMaxLevelPos() +
								"PtzInfoEvent.getMaxVerPos = "+ PtzInfoEvent.getMaxVerPos() +
								"PtzInfoEvent.getCurLevelPos = "+PtzInfoEvent.getCurLevelPos()+
								"PtzInfoEvent.setCurVerPos = "+PtzInfoEvent.getCurVerPos());
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	private String mConnStatus = "";
	/**
	 * mDevice is the channel on screen, tempNvrDevice the channel a switch is moving to, and
	 * mMainDevice the NVR entry that owns the child list and the current page number.
	 */
	private DeviceInfo mDevice=null;
	private DeviceInfo tempNvrDevice=null;

	private DeviceInfo mMainDevice=null;

	/**
	 * IsmVoiceComeFromDev is true while device audio is played (listening), and IsmVoiceGotoDev
	 * while microphone audio is sent (talking). Both layout setups and initView choose the speaker
	 * and sound icons from these two flags.
	 */
	private boolean IsmVoiceComeFromDev=false;
	private boolean IsmVoiceGotoDev=false;

	boolean isquit = false;
	private long lasttime;// 上次触发重连的时间
	private long nowtime;
	
	
	/**
	 * Height of the channel panel, measured at the first layout and reused afterwards, so later
	 * rebuilds keep the same cell size even before the panel has been laid out again.
	 */
	private int nvrListTotalHeight = 0;

    /**
     * Cells per page. initPageList turns 4 into a 2x2 grid and 9 into a 3x3 grid.
     */
    private int showNvrSum = 4;

	PresetAdapter mPresetAdapter = new PresetAdapter();
    
    /**
     * Given to the CrashHandler installed in onCreate, so that a running recording is closed when
     * an uncaught exception occurs.
     */
    CrashHandler.SaveListener mSave = new CrashHandler.SaveListener() {
        @Override
        public void saveVidio() {
            saveVideoByException();
        }
    };

	/**
	 * Set by the first playStartError callback. Only an error that arrives before that point shows
	 * a tip.
	 */
	boolean IsPlayReceiver = false;
	/**
	 * True when the version suffix is 13. It selects the compact NVR/SD chooser layout and the
	 * matching highlight style in SetSearchRange_NVR_SD.
	 */
	private boolean isNewCalendarEvent = false;
	boolean LastIsListen = false;
	Bitmap[] arrayOfBitmap = new Bitmap[2];
	boolean isIframe = false;
	private boolean isOneShow = true;
	int[] width = new int[1];
	int[] height = new int[1];
	/**
	 * Last captured frame. Snapshots, lastsnap, savePhoto2 and the channel-switch animation all
	 * read it.
	 */
	Bitmap bitmap = null;
	int j = 0;
	private int size = 0;
	private int deCodeSuccessCount = 0;
	private int deCodeErrorCount = 0;
	/**
	 * Starts false and is cleared again when a channel switch begins. While it is false,
	 * callBackH264Data drops live frames, so frames of the old channel are not drawn.
	 * startPlayLive and setConversionNvrChannelResult set it to true.
	 */
	private boolean isNeedDecoder = false;
	protected int tryMediaCodecCount = 0;
	protected boolean tryMediaCodec = false;
	SurfaceDecoder SDecoder = null;
	boolean isControlShow = true;
	private int mPopViewSettingWidth = 0;
	private boolean isGuards = false;
	private boolean isGuardsSwitch = false;
	/**
	 * The message values for showing and hiding the landscape controls; mHandler tests the
	 * literals 98 and 99 directly, and both lead to changeControl.
	 */
	private final int DISPLAY = 98;
	private final int HIDE = 99;
	boolean isLongPress = false;
	/**
	 * Records the decoded stream to MP4. startRecode hands it to both channel managers.
	 */
	RecodeHelper recodeHelper = new RecodeHelper();
	/**
	 * Set by the first key frame (type 1) after a reset and cleared at every restart, seek,
	 * recording change and forwarded device message. SCDecoding decodes nothing until it is true,
	 * and the listen and talk controls check it.
	 */
	boolean StartisIFrame = false;
	/**
	 * True once a full preset list has arrived. It also decides whether an empty list shows the
	 * no-preset tip or the loading tip.
	 */
	private boolean isGetPresetListSuccess = false;
	private List<PresetInfo> presetList = new ArrayList<PresetInfo>();

	/**
	 * Bridge for PresetControlPanelDialog. Each action goes straight to CPPPPChannelManagement for
	 * the current channel, and the replies come back through the callback_preset methods.
	 */
	PresetControlPanelDialog.PresetControl mPresetControl = new PresetControlPanelDialog.PresetControl() {
		@Override
		public void addPreset(String name) {
			CPPPPChannelManagement.getInstance().addPreset(mDevUID, mNvrChannel, name, 0);
		}

		@Override
		public void refreshPresetList() {
			CPPPPChannelManagement.getInstance().getPresetList(mDevUID, mNvrChannel);
		}

		@Override
		public void goPreset(int presetIndex) {
			CPPPPChannelManagement.getInstance().goPreset(mDevUID, mNvrChannel, presetIndex);
		}

		@Override
		public void delOnePreset(int presetIndex) {
			CPPPPChannelManagement.getInstance().delPresetOne(mDevUID, mNvrChannel, presetIndex);
		}
	};

	private int showPanelSwitch = SHOW_NVR_PANEL;// playback  preset photo nvr
	private boolean isShowOtherPanel=false;
	
	private List<ImageInfo> mImageInfos = new ArrayList<ImageInfo>();
	/**
	 * Album groups keyed by a yyyy-MM-dd string. The comparator reverses string order, and strings
	 * of this form sort in date order, so a later day's key comes before an earlier one.
	 */
	private TreeMap<String, ArrayList<ImageInfo>> mGroupImageMap = new TreeMap<String, ArrayList<ImageInfo>>(
			new Comparator<String>() {

				@Override
				public int compare(String o1, String o2) {
					return compareDescending(o1, o2);
				}

				// 降序比较
				public int compareDescending(String o1, String o2) {
					return o2.compareTo(o1);
				}
			});
	
	
	/**
	 * 1 and 1111 publish the scanned groups and switch between the photo list and the empty tip.
	 * getAllImages sends 1111 when the device folder does not exist, leaving the cleared map
	 * empty, so 1111 shows the tip.
	 */
	private Handler photoHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
			case 1111:
				mDataImageListVelbevoAdapter.setGroups(mGroupImageMap);
				if (mGroupImageMap.size() == 0) {
					live_photo_lv.setVisibility(View.GONE);
					live_photo_tip_ll.setVisibility(View.VISIBLE);
				} else {
					live_photo_lv.setVisibility(View.VISIBLE);
					live_photo_tip_ll.setVisibility(View.GONE);
				}
				break;
			case 2:
				if (mDataImageListVelbevoAdapter != null)
					mDataImageListVelbevoAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

    /**
     * Serial of the playback request. TimeLinePlayStatecallback increments it before each seek,
     * and callBackH264Data drops playback frames whose channel field differs from it, so frames
     * from an earlier seek are never drawn.
     */
    private int bReqSerial = 0;

    /**
     * pauseCount is the buffer level at the last pause or resume. dirCount counts qualifying
     * reports toward the next switch in countback.
     */
    int pauseCount=0;
    int dirCount = 0;

	int viewDayLong = 1;

	/**
	 * True while frames carry the live head type 10, false during the playback types 14 and 16.
	 * The audio buttons and the timeline visibility depend on it.
	 */
	private boolean isLiving = true;

	/**
	 * Height-to-width ratio of the portrait monitor area, 9/16 = 0.5625. onConfigurationChanged
	 * resets it, and resetMonitorViewHeight replaces it.
	 */
	float defaultRadio = 9f / 16f;

   
    
    /**
     * Decides which of the three preset views is visible: the list when entries exist, the
     * no-preset tip when a completed list was empty, and otherwise the loading tip. Each view may
     * be unbound in the current layout, so each one is checked for null.
     */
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

    /**
     * Restarts the plain live stream after a reconnect, restores the talk state and rebinds the
     * portrait panel, then cancels the retry chain. It only acts while this activity is the one
     * running.
     */
    private void reStateOld(){

        ConnectCount=0;
        
        if (MainCameraFragment.getRunningActivityName(getClass().getSimpleName()))
        {
            if(mDevUID!=null && mDevUID.length()>19)
            {mDevice.isHaveIframe=false;
                // A restart needs a fresh key frame, so the key-frame flag is cleared just before
                // the stream is requested.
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
    /**
     * NVR variant of reStateOld, used by message 408. It requests the stream for mNvrChannel and
     * restores the talk and panel state, but leaves the retry chain alone.
     */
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
    /**
     * Rebuilds the screen from the landscape layout. setContentView replaces every view, so all
     * references are bound again. initView comes first because the voice icons and quality labels
     * it binds are styled right after it; initData then starts the stream if it is not playing.
     */
    private void setupViewInLandscapeLayout() {
        isHorizontal = true;
        // Keeps the screen on while video plays. Fullscreen is forced by adding FLAG_FULLSCREEN
        // and clearing FLAG_FORCE_NOT_FULLSCREEN.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setContentView(R.layout.new_nvr_live_view_landscape);


        // The width of the current screen. The popups are sized from it later, so it must be read
        // again after each rotation.
        nowScreenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        monitor_rl = (RelativeLayout) findViewById(R.id.monitor_rl);

        mTime = (TextView) findViewById(R.id.mytime);
        mView = (View) findViewById(R.id.mview_rl);
        initView();
       
        // The landscape layout uses _fl ids for the same actions that portrait binds under _rl
        // ids; onClick handles both forms.
        findViewById(R.id.live_regulate_vertical_fl).setOnClickListener(this);
        findViewById(R.id.live_amplify_vertical_fl).setOnClickListener(this);
        findViewById(R.id.live_sound_vertical_fl).setOnClickListener(this);
        findViewById(R.id.live_calendar_vertical_fl).setOnClickListener(this);
        if(rightIco != null){
            rightIco.setVisibility(View.GONE);
        }
        
        
        control_bottom_new = (RelativeLayout) findViewById(R.id.control_bottom_new);
        live_title = (RelativeLayout) findViewById(R.id.live_title);
        // mutate gives this background its own drawable state, so the alpha of 148 out of 255 does
        // not change other views that use the same resource.
        live_title.getBackground().mutate().setAlpha(148);
       
        bottom_menu_ll = (LinearLayout) findViewById(R.id.bottom_menu_ll);
        bottom_menu_ll.getBackground().mutate().setAlpha(100);
       
        text_number = (TextView) findViewById(R.id.text_number);
        text_number.setVisibility(View.GONE);
       
        text_number_new = (TextView) findViewById(R.id.text_number_new);
       
        
        // The four combinations of listening and talking each choose an icon pair. When neither is
        // active, StopAllSpeak also makes sure no audio session stays open.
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

        // Highlights the current streamType in the quality popup and sets the quality label. 2, 1
        // and 3 are the three levels labelled BiaoQing, GaoQing and ChaoQing.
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

         // The timeline is connected here but stays hidden until a playback source is chosen from
         // the calendar popup.
         initHorizontalScrollView();

        findViewById(R.id.timelineView).setVisibility(View.GONE);


    }


    private void record()
    {
        
    }
    



    /**
     * Builds IMG_ followed by the year, month and day, an underscore, then the hour, minute and
     * second, with each field below 10 padded with a zero, and .jpg at the end. Calendar months
     * start at zero, hence the + 1. Example: month 3, day 5 and 9:07:04 produce 0305_090704.jpg
     * after the year.
     */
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

    /**
     * Turns a number into a rating string: below 30 the first, below 60 the second, otherwise the
     * third. Example: 45 returns R.string.PuTong.
     */
    private String getPerformance(int time) {
        return time < 30 ? "" + getText(R.string.Cha) : time < 60 ? ""
                + getText(R.string.PuTong) : getText(R.string.Jia).toString();
    }

    /**
     * Modes 0, 1 and 2 map to the P2P, Relay and JuYuWang strings; any other mode maps to Wu.
     */
    private String getSessionMode(int mode) {
        return mode == 0 ? "" + getText(R.string.P2P)
                : mode == 1 ? "" + getText(R.string.Relay)
                : mode == 2 ? "" + getText(R.string.JuYuWang) : getText(R.string.Wu).toString();
    }


    /**
     * Tears the screen down in order: free the GL monitor, stop audio, return the UID, UUID and
     * stream type to the caller, cancel reconnects, notify goEventHandler and finish. onDestroy
     * and several exit paths call it, so its steps can run more than once.
     */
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
        // The snapshot extra is always null, so a caller reading it gets no image.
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


    /**
     * Writes the bitmap as a quality-90 JPEG, replacing any file already at path, then registers
     * it with the MediaStore. It returns false for a null or empty path, or when writing throws,
     * and in those cases the gallery is left untouched.
     */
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

    /**
     * Inserts a MediaStore row pointing at the existing file, so the gallery lists it without
     * copying the data.
     */
    private void addImageGallery(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

    }

    /**
     * Passes the bitmap through a quality-100 JPEG and decodes the result. If anything throws, the
     * bitmap that was passed in is returned.
     */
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

    /**
     * Binds monitorGlview to the GL view of the current layout. A previous view is detached and
     * recycled first, because every layout change creates a new GL view while the old one may
     * still hold the camera. When mDevice is not known yet, it is taken from MainCameraFragment
     * and tagged with mNvrChannel.
     */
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
		
        // The last snapshot is pushed before any frames arrive, so the view shows a still image
        // until decoded video replaces it. Zoom is capped at 3x.
        monitorGlview.attachCamera(mCamera1, 5, mDevice);
        monitorGlview.receiveFrameData(mDevice.getSnapshot());
        monitorGlview.setIsHorizontal(isHorizontal);
        monitorGlview.setChannel(mNvrChannel);
        monitorGlview.setMaxZoom(3.0f);

        monitorGlview.setmUid(mDevUID);
		
        // mHandler is handed to the GL view so the view can post messages back to this screen.
        monitorGlview.setHandle(mHandler);


    }

	/**
	 * Builds the portrait screen. The order matters: initView binds the shared widgets and the GL
	 * monitor, setNewViewPortraitLayout binds the pager and page indicator, initYLianPortraitView
	 * binds the panels, and only then may initData call initNvrList, which needs all of them.
	 */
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
        // The 4/9 selectors reflect showNvrSum but are hidden, so the user cannot change the grid
        // size here.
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
		// In HD mode the monitor height becomes the screen width times defaultRadio, and the grid
		// is rebuilt two seconds later.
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
		// Placeholder Wi-Fi text shown until message 1112 reports the real state.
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
        // The recording indicator survives rotation because recodeHelper lives in a field, not in
        // the layout.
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
    /**
     * tempFrameLayout is the root of the decor view; the channel-switch animation draws its
     * overlay there.
     */
    private void setNewViewPortraitLayout(){
        nvr_child_vp = (SteViewPage) findViewById(R.id.nvr_child_vp);
        nvr_page_rg = (RadioGroup) findViewById(R.id.nvr_page_rg);
        tempFrameLayout = (FrameLayout) getWindow().getDecorView().getRootView();
    }
	/**
	 * 初始化nvr列表
	 */
	private void initNvrList(boolean isRefresh) {
		// Builds the channel pages; without an NVR entry or children there is nothing to show. The
		// page count is the child count divided by showNvrSum, rounded up. Example: 9 children at
		// 4 per page give 9 / 4 + 1 = 3 pages, while 8 children give exactly 2.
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
		// Fixed pixel margins around the channel panel.
		RelativeLayout.LayoutParams query_panel_ll_rl = (RelativeLayout.LayoutParams) live_setting_panel_ll.getLayoutParams();
		query_panel_ll_rl.topMargin = 16;
		query_panel_ll_rl.leftMargin = 9;
		query_panel_ll_rl.rightMargin = 9;
		live_setting_panel_ll.setLayoutParams(query_panel_ll_rl);
		final int pageCount = nvrWindowSum;
		// The panel height is only known after layout, so the pages are built from a one-shot
		// global layout listener that removes itself on its first call. A cached height is
		// preferred when one exists.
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
		// A refresh rebuilds at once with the current height and passes isReset, so new pages are
		// created.
		if (isRefresh) {
            LogHelper.d("  live_setting_panel_ll.getHeight():" + live_setting_panel_ll.getHeight() );
			initPageList(live_setting_panel_ll.getHeight() , nvrWindowSum, true);
		}
	}

	/**
	 * Creates one GridView page and one indicator button per page and attaches them to the pager.
	 * The first height seen is cached in nvrListTotalHeight and used from then on. Built pages are
	 * kept in the tag of nvr_page_rg and the adapter in the tag of nvr_child_vp, so repeated calls
	 * reuse them unless isReset clears both tags.
	 */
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

			// Row count matches the grid: 2 rows of 2 for four cells, 3 rows of 3 for nine.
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
                // Cell height is the panel height minus the indicator row, divided by the row
                // count. Example: a 900 px panel, a 60 px indicator and 2 rows give 420 px per
                // cell.
                listView.setAdapter(new NvrGridViewAdapter(i, LiveViewYLianNvrActivity.this, nvrWindowSum, (pageListHeight - nvr_page_rg.getLayoutParams().height) / nvr_child_vp.getRowNum()));
                listView.setBackgroundColor(getResources().getColor(R.color.gray_light));
                list.add(listView);
				RadioButton imgFile = new RadioButton(this);
				imgFile.setButtonDrawable(R.drawable.home_rb_selector);
				// The indicator buttons are for display only; the checked one follows the pager's
				// current page.
				imgFile.setClickable(false);
				imgFile.setGravity(Gravity.CENTER);
				RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, 8, 0);
				lp.weight = 1;
				nvr_page_rg.addView(imgFile, lp);
			}
			nvr_page_rg.setTag(list);
		}
		// Reuses the adapter kept in the tag. When isReset has cleared the tag, a new adapter is
		// built over the newly created page list.
		mViewPageAdapter = (ViewListPagerAdapter) nvr_child_vp.getTag();
		if (mViewPageAdapter == null) {
			mViewPageAdapter = new ViewListPagerAdapter((List<View>) nvr_page_rg.getTag());
			nvr_child_vp.setTag(mViewPageAdapter);
		}
		// After the adapter is set, the button and the page for mMainDevice.currentPage are
		// selected. That stored page must be smaller than the page count, because getChildAt
		// returns null for an index out of range.
		nvr_child_vp.setAdapter(mViewPageAdapter);
		((RadioButton) nvr_page_rg.getChildAt(mMainDevice.currentPage)).setChecked(true);
		nvr_child_vp.setCurrentItem(mMainDevice.currentPage);
		nvr_child_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				((RadioButton) nvr_page_rg.getChildAt(index)).setChecked(true);
				// The selected page is stored on the NVR entry, so rebuilds and later visits open
				// the same page. Every page is refreshed so the highlight of the current channel
				// is redrawn.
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
		// Dialog for a channel whose state is 2, which the grid shows with a password icon. The
		// prompt names the channel index, and OK sends the new password through changeDevicePwd.
		// An empty entry shows a message and keeps the dialog open; the result returns through
		// editNvrDevicePwd.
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
		// PasswordUnSeeUtil adds the show/hide toggle to the password field, using the two icons
		// given.
		final PasswordUnSeeUtil pwdSeeUtil = new PasswordUnSeeUtil(this, camera_connect_pwd_et);
		pwdSeeUtil.pwdUnSee(R.drawable.guide_connect_step03_icon_seen, R.drawable.guide_connect_step03_icon_unseen);
		alert.show();
	}

	/**
	 * The change is sent to the NVR for the channel's UID and index, keeping the channel's
	 * existing account name.
	 */
	private void changeDevicePwd(DeviceInfo device, String newPwd) {
		CPPPPChannelManagement.getInstance().editDevicePwdFromNvr(device.UID, device.getiChannel(), device.viewAccount, newPwd);
	}
	/**
	 * Switches between the basic information panel and the preset panel. Switching to presets
	 * clears the old list, shows the loading tip and requests a new list, which arrives through
	 * Callback_GetPresetList.
	 */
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


	/**
	 * Requests a new preset list and shows the preset popup at the bottom of mview_rl, creating
	 * the popup on first use. Clearing first means the loading tip shows until the list arrives.
	 */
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
		presetPop.showAtLocation((View) findViewById(R.id.mview_rl), Gravity.BOTTOM, 0, 0);
	}

	/** Forces every page to be re-created after notifyDataSetChanged(). */
	private class ViewPagerAdapter extends PagerAdapter {
		/**
		 * Works like the counter in ViewListPagerAdapter: after notifyDataSetChanged, the next
		 * getCount() position queries return POSITION_NONE, so every page is rebuilt once.
		 */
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

	/**
	 * Binds the portrait preset and volume widgets again after a restart. In landscape it does
	 * nothing.
	 */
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
			// Both sliders span 0 to 255 and start at the values from callBackCameraAdvanceInfo.
			// Only the release is sent to the device, not every step of the drag.
			spSeekBar.setMax(255);
			spSeekBar.setProgress(spvalue);
			micSeekBar = (SeekBar) findViewById(R.id.seekBarmic);
			micSeekBar.setMax(255);
			micSeekBar.setProgress(micvalue);
			spSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override public void onStopTrackingTouch(SeekBar seekBar) {
					// The speaker call passes the value before the channel, while SetMICParam
					// below passes the channel first.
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

	/**
	 * ViewFactory hook that supplies a plain TextView to a ViewSwitcher.
	 */
	@Override public View makeView() {
		TextView t = new TextView(this);
		return t;
	}

	/**
	 * Request 99 reattaches the monitor after returning. For request 2, result 3 finishes and
	 * result 100 forwards the data as result 33333. Result 123 from any request finishes and hands
	 * the same extras back to the caller as result 123, result 1112 forwards the data as 33333,
	 * and result 1193046 quits.
	 */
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

	/**
	 * The activity handles rotation itself. The language is applied again, the ratio reset to
	 * 0.5625 (9/16) and the whole layout rebuilt for the new orientation. mOnlineNm is set to -1
	 * so the next frame rewrites the viewer count.
	 */
	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeAppLanguage();
		
		isOpenSteerWheel=true;
		mOnlineNm=-1;
		defaultRadio =0.5625f;
		Configuration cfg = getResources().getConfiguration();
		
		// The setup method has already set isHorizontal, so the icon branch always picks the icon
		// matching the new orientation.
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

	/**
	 * Sorts newest first by lastModifed and puts null entries after non-null ones. Example: a
	 * modified at 2000 and b at 1000 give a diff of -1000, so a comes first.
	 */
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

	/**
	 * Creates the objects that must outlive layout rebuilds: the gesture detector, crash handler,
	 * audio buffer and encoder, progress bar and popups. It reads dev_uid, dev_uuid, nvrChannel
	 * and conn_status from the extras. The stream itself starts later, when onResume calls
	 * dealData.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		LogHelper.v("test",getClass().getSimpleName()+ "   onCreate Current start time = "+ System.currentTimeMillis());
		super.onCreate(savedInstanceState);
		IsPlayReceiver=false;
		mGestureDetector = new GestureDetector(this, new MyGestureListener(this));
		setContentView(R.layout.new_nvr_live_view_portrait);

		// Installed as the default handler for all threads. Its listener closes a running
		// recording through saveVideoByException.
		CrashHandler crashHandler = new CrashHandler(mSave);
		WeakReference<CrashHandler> weak = new WeakReference<>(crashHandler);
		Thread.setDefaultUncaughtExceptionHandler(weak.get());
		// dev_nickName is read straight from the extras, so the intent must carry a Bundle.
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
			// Version suffix 13 selects the compact NVR/SD chooser. Any exception falls back to
			// the standard chooser, so mPopupWindowNVR_SD_FileSetting is always created.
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

		// Background loop that re-enables the preset row buttons every 5 seconds, so a lost reply
		// cannot leave them locked. It ends once onDestroy clears isruning.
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

		// Playback results arrive off the main thread. Status 7 shows R.string.BoFangYiJieShu, and
		// result -1 shows R.string.BoFangLuXiangShiBai.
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

	/**
	 * Creates the infrared popup once. It closes on an outside touch, and the button_in cases in
	 * onClick close it too.
	 */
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

	/**
	 * Stops talking and listening if either is active, then clears both flags and resets the
	 * icons. Some callers run before the icons are bound, so exceptions are caught and logged.
	 */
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

	/**
	 * Starts listening. It takes the shared buffer and player and starts playback with the device
	 * codec. When getfgNoSupportAudioIn is 0, it starts the audio thread and, 300 ms later, asks
	 * the NVR to send the channel's audio. The lock keeps this from interleaving with StopAudio or
	 * StopEcho.
	 */
	protected void StartAudio() {
	LogHelper.i("onTouch", "button_say.StartAudio");

	AudioBuffer=AudioFrameBuffer.getInstance();
	audioPlayer = AudioPlayer2.getInstance(AudioBuffer, this,this);
		StartEcho();
		synchronized (this)
		{
			LastIsListen = true;
			AudioBuffer.clear();
			audioPlayer.startPlay(mDevice.getAudioCodec());
			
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

	/**
	 * Reverse of StartAudio. The icon change is posted to the UI thread because callbacks also
	 * call this. The stop command goes out at once and the NVR audio stop 300 ms later. Nothing is
	 * sent when no player exists.
	 */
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
				audioPlayer.stopPlay();	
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

	/**
	 * Starts the intercom. The encoder is set to the device codec and the echo player restarted;
	 * the calling thread then sleeps 500 ms before checking the recorder state. Only state 1
	 * starts encoding, sets the talk flag and tells the NVR to accept talk audio. Any other state
	 * shows a long toast and leaves the flag false.
	 */
	protected void StartTalk() {
		LogHelper.i("onTouch", "button_say.StartTalk");
		if(audioEncoder!=null){
			
			audioEncoder.setAudioCodec(mDevice, mDevice.getAudioCodec());
			audioEncoder.initRecorder();
			AudioBuffer=AudioFrameBuffer.getInstance();
			audioPlayer = AudioPlayer2.getInstance(AudioBuffer,this,this);
			StartEcho();
			// The 500 ms pause runs on the calling thread, which is the UI thread when the talk
			// button triggers it.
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

	/**
	 * Stops the shared player and empties the buffer. The lock matches StartAudio and StartEcho.
	 */
	private void StopEcho() {
		synchronized(this)
		{
			if (audioPlayer != null)
			{
			
				audioPlayer.stopPlay();
			}
			if (AudioBuffer != null)
			{
				AudioBuffer.clear();
			}
		}
	}

	/**
	 * Restarts the player with the current codec and empties the buffer, so no stale audio is
	 * played.
	 */
	private void StartEcho() {
		synchronized(this)
		{
			if (audioPlayer != null)
			{
				audioPlayer.startPlay(mDevice.getAudioCodec());
			}
			if (null != AudioBuffer)
			{
				AudioBuffer.clear();
			}
		}
	}

	/**
	 * Stops the recorder, the echo player and the NVR talk channel, then resets the talk icon on
	 * the UI thread. The talk flag is cleared even when no encoder exists.
	 */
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

	/**
	 * In landscape, back returns to portrait and consumes the key; switching to
	 * SCREEN_ORIENTATION_SENSOR right after lets the screen follow the sensor again. In portrait,
	 * back quits and then falls through to the default branch, so super.onKeyDown also handles the
	 * key.
	 */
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
	/**
	 * Unregisters from the manager first, so no callbacks reach the closing activity. It then
	 * saves any recording, closes the session of a non-zero channel, stops the background loop and
	 * all streams, and sets mDevUID to null so late callbacks fail their UID checks.
	 */
	@Override protected void onDestroy() {
		CPPPPChannelManagement.getInstance().setPlayInterface(null);
		CPPPPChannelManagement.getInstance().unsetPlayInterface(this);
		CPPPPChannelManagement.getInstance().setgetCountBack(null);
		saveVideoByException();
		// Channel 0 has no separate session, as in channelReCon, where channel 0 starts directly;
		// other channels close their own.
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


	/**
	 * Saves the last frame to PHOTO_SAVE_URL/<uid>/ under a time-stamped name and asks the media
	 * scanner to index it; the scan callback sends 98 to show the saved toast. Without valid
	 * external storage, or when the write fails, a toast says so instead.
	 */
	private void savePhoto2() {
		if (FileUtils.isSDCardValid()) {
			File appDir = new File(UbiaApplication.PHOTO_SAVE_URL + mDevUID + "/");
			LogHelper.i("IOTCamera", "抓图：" + appDir.getAbsolutePath());
			if (!appDir.exists()) {
				try {
					appDir.mkdirs();
				} catch (SecurityException e) {

				}
			}
			String fileName = appDir.getAbsoluteFile() + "/" + getFileNameWithTime();
			if (bitmap != null && saveImage(fileName, bitmap))// 保存图片
			{
				MediaScannerConnection.scanFile(this, new String[] { fileName.toString() },
						new String[] { "image/*" }, new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path, Uri uri) {
								LogHelper.i("ExternalStorage", "Scanned " + path + ":");
								LogHelper.i("ExternalStorage", "-> uri=" + uri);
								Message msg = handler.obtainMessage();
								msg.what = 98;
								handler.sendMessage(msg);
							}
						});
			} else
			{
				Toast.makeText(LiveViewYLianNvrActivity.this, getText(R.string.PaiZhaoShiBai), Toast.LENGTH_SHORT).show();
			}
		} else
		{
			Toast.makeText(LiveViewYLianNvrActivity.this, getText(R.string.NinDeShouJiWeiAnZSDK).toString(),
					Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * 获取截图并保存本地
	 */
	public void lastsnap() {
		// Keeps one thumbnail per channel under LastSnapshot/<uid>/, named after the UID followed
		// by the channel index, and overwrites the previous one. Example: channel 3 gives
		// <uid>3.jpg. It returns quietly when there is no frame or no device.
		if (monitorGlview != null) {
			this.bitmap = monitorGlview.getLastPlayingView();
		}
		if (this.bitmap == null || mDevice == null) {
			return;
		}
		if (FileUtils.isSDCardValid()) {
			File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/LastSnapshot/");
			File appChild = new File(appDir.getAbsolutePath() + "/" + mDevUID);
			if (!appDir.exists()) {
				try {
					appDir.mkdir();
				} catch (SecurityException e) {

				}
			}
			if (!appChild.exists()) {
				try {
					appChild.mkdir();
				} catch (SecurityException e) {

				}
			}
			String fileName = appChild.getAbsoluteFile() + "/" + mDevUID + mDevice.getiChannel() + ".jpg";
			Bitmap tempBitmap = bitmap;
			LogHelper.i("IOTCamera", "抓图：" + fileName);
			if (tempBitmap != null && !tempBitmap.isRecycled()) {
				if (tempBitmap != null) {
					saveImage(fileName, tempBitmap);// 保存图片
				}
			}
			else
				LogHelper.v("IOTCamera", "this.bitmap is  null------------------");
		} else {
			Toast.makeText(LiveViewYLianNvrActivity.this, getText(R.string.NinDeShouJiWeiAnZSDK).toString(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Leaving the screen saves a thumbnail, stops the NVR stream, detaches the monitor and stops
	 * audio. isPlaying is cleared so that initData, run again from onResume through dealData,
	 * requests the stream again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		LogHelper.v("main", "LiveView on onPause");
		lastsnap();
		if (monitorGlview != null && mDevUID != null && CPPPPChannelManagement.getInstance() != null) {
			isPlaying = false;
			CPPPPChannelManagement.getInstance().StopPPPPLivestreamFromNvr(mDevUID, mNvrChannel);	
			monitorGlview.deattachCamera();
		}
		StopAllSpeak();
	}
	/**
	 * Called from onResume. It finds the DeviceInfo for this UID and channel, builds the layout
	 * for the current rotation, then registers callbacks with the Wi-Fi, NVR setting, NVR and
	 * session managers.
	 */
	protected void dealData() {
		mOnlineNm = -1;	
		// 获取设备状态
		if ( mDevice == null && !StringUtils.isEmpty(mDevUID)) {
			DeviceInfo device =  MainCameraFragment.getexistDevice(mDevUID);
			if (device !=null ) {
				List<DeviceInfo> tempNvrList =  device.getNvrList();
				this.mMainDevice =  MainCameraFragment.getexistDevice(mDevUID);
				// For an NVR, the child whose channel matches mNvrChannel is used; a device
				// without children is shown directly.
				if (tempNvrList !=null && tempNvrList.size()>0) {
					for (int i = 0; i< tempNvrList.size(); i++) {
						if (tempNvrList.get(i).getiChannel() == mNvrChannel) {
							mDevice = tempNvrList.get(i);
							mDevice.setiChannel(mNvrChannel);
							break;
						}
					}
				}else { // 单品
					mDevice = MainCameraFragment.getexistDevice(mDevUID);
				}
			}
		}

		// "window" is the name of the window manager service.
		Display getOrient = ((WindowManager) getSystemService("window")).getDefaultDisplay();
		int UI_Y = getOrient.getOrientation();

		// Rotations 0 and 2 (natural and upside down) use the portrait layout; 1 and 3 use
		// landscape.
		if ((0 == UI_Y) || (2 == UI_Y)) {
			setupViewInPortraitLayout();
		} else {
			setupViewInLandscapeLayout();
		}
		PushWifiStateCallback_Manager.getInstance().setmCallback(new PushWifiStatebackInterface() {
			
			@Override
			public void PushWifiStatecallback(String uid, final int state ) {				
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						if (mProgressBar != null) {
							mProgressBar.dismiss();
						}
						// Each of the Wi-Fi push states 0 to 4 shows its own toast and queries the
						// Wi-Fi state again, so the Wi-Fi row refreshes through message 1112.
						if(state==1)
						{
							ToastUtils.showShort(LiveViewYLianNvrActivity.this, getText(R.string.SheZhiwifiLJSBKNYYMMCWLYXZ));
							CPPPPChannelManagement.getInstance().getWifiState(mDevUID,mNvrChannel);
						}else if(state==0)
						{
							ToastUtils.showShort(LiveViewYLianNvrActivity.this, getText(R.string.SheZhiWiFiCG));
							CPPPPChannelManagement.getInstance().getWifiState(mDevUID,mNvrChannel);
						}else if(state==2)
						{
							ToastUtils.showShort(LiveViewYLianNvrActivity.this, getText(R.string.LianJieShiBaiKeNengYYMMCWLYXZYSCZQPZZXLJ));
							CPPPPChannelManagement.getInstance().getWifiState(mDevUID,mNvrChannel);
						}else if(state==3)
						{
							ToastUtils.showShort(LiveViewYLianNvrActivity.this, getText(R.string.YongShangCiZhengQuePeiZZXLJSZWiFiCG));
							CPPPPChannelManagement.getInstance().getWifiState(mDevUID,mNvrChannel);
						}else if(state==4)
						{
							ToastUtils.showShort(LiveViewYLianNvrActivity.this, getText(R.string.YongShangCiZhengQuePeiZZXLJSZwifiLJSBKNYYMMCWLYXZ));
							CPPPPChannelManagement.getInstance().getWifiState(mDevUID,mNvrChannel);
						}
					}
				});				
			}
		});
		
		NvrSetting_Manager.getInstance().setmCallback(new NvrSettingInterface() {
			
			@Override
			public void searchEventList(String uid, com.sylato.bean.EventInfo eventInfo, boolean succeed) {
				
			}
			
			@Override
			public void setNvrTimeZone(boolean succeed) {
			}
			
			@Override
			public void setNvrChildRecordType(boolean succeed) {
			}
			
			@Override
			public void setConversionNvrChannelResult(String uid, boolean succeed) {
				// A confirmed conversion makes the pending channel current, turns decoding back
				// on, stops audio in both directions and starts the switch animation through 123.
				if (succeed && tempNvrDevice != null ) {
					mDevice = tempNvrDevice;
					isNeedDecoder = true;
					IsmVoiceComeFromDev = false;
					LastIsListen = false;
					StopAudio();
					StopTalk();
					handler.sendEmptyMessage(123);
				}
			}
			
			@Override
			public void getNvrTimeZone(int serviceId, int nvrChannelNum, int eLanguageType) {

			}
			
			@Override
			public void getNvrChildRecordType(int serviceId, int eChildDevType, boolean succeed) {

			}
		});

		Nvr_Manager.getInstance().setmCallback(new NvrManagerInterface() {

			@Override
			public void searchNvrDeviceInfo(boolean status, DeviceInfo deviceInfo) {

			}

			@Override
			public void editNvrDevicePwd(String uid, boolean succeed) {
				if (succeed) {
					// 0x1e61 and 0x1e62 are 7777 and 7778, the password result cases in mHandler.
					Message msgMessage = mHandler.obtainMessage(0x1e61);
					msgMessage.obj = uid;
					mHandler.sendMessage(msgMessage);
				}else {
					mHandler.sendEmptyMessage(0x1e62);
				}
			}

			@Override
			public void getNvrInfo(String UID, boolean succeed, int chlAccout, int devAccout) {

			}

			@Override
			public void getNvrChildDeviceCurrentImg(String UID, int channel, Bitmap AvatarBitmap) {

			}

			@Override
			public void startApConnectionListener(boolean succeed) {

			}

			@Override
			public void getNvrApAccout(String UID, String apAccout, boolean succeed) {

			}

			@Override
			public void channelHasNewChange(String uid) {
				// A change notice for this NVR drops the partial list and asks for a new one.
				if (uid.equals(mDevice.UID)) {
					mMainDevice.tempNvrList.clear();
					CPPPPChannelManagement.getInstance().getNvrDeviceList(uid);
				}
			}

			@Override
			public void getNvrChildDeviceConnectionState(String UID, int serviceType, int channel, int status, boolean succeed) {
				// A successful answer for service type 0 refreshes the grid; 0x7d is 125. Any
				// other answer updates the state of one channel.
				if (succeed && serviceType == 0) {
					handler.sendEmptyMessage(0x7d);
				}else {
					mMainDevice.setChildDevConnectionState(channel, status);
				}
			}

			@Override
			public void getNvrDeviceList(String UID, boolean succeed, DeviceInfo nvrInfo) {
				// The list arrives one child per call, with succeed false. A last call with
				// succeed true swaps in the collected list, rebuilds the pages through 0x7c (124)
				// and refreshes them again 200 ms later.
				if (succeed) {
					mMainDevice.setNvrList(mMainDevice.tempNvrList);
					handler.sendEmptyMessage(0x7c);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mViewPageAdapter!=null) {
								mViewPageAdapter.notifyDataSetChanged();
							}
						}
					}, 200);
				}else{
					// 是新的开始,把原有的list清空
					if (nvrInfo.uSendPacketIndex ==0) {
						mMainDevice.tempNvrList.clear();
					}
					// 子设备沿用当前设备的查看账号、密码和UID
					nvrInfo.viewAccount = mDevice.viewAccount;
					nvrInfo.viewPassword = mDevice.viewPassword;
					nvrInfo.UID = mDevice.UID;
					nvrInfo.UUID = mDevice.UUID;
					// Each child starts with its stored last snapshot, so the grid has a picture
					// before any stream runs.
					nvrInfo.setSnapshot(FileUtils.getlastsnap(nvrInfo));
					mMainDevice.tempNvrList.add(nvrInfo);					
				}
			}

			@Override
			public void replaceNvrChildChannel(boolean succeed) {

			}

			@Override
			public void nvrChildConectInfo(DeviceInfo deviceInfo, int connectStatu) {

			}

			@Override
			public void addNvrDevice(String UID, boolean succeed) {

			}

			@Override
			public void delNvrDevice(String UID, boolean succeed) {

			}

			@Override
			public void editNvrDevice(String UID, boolean succeed) {

			}

			@Override
			public void startPlayLive(boolean succeed) {
				// A failed start sends 0x196 (406, a toast). A success marks playback as active
				// and, during a session-path switch, adopts the pending channel, reads the channel
				// back from the monitor and sends 0x7b (123).
				if (!succeed) {
					isPlaying = false;
					handler.sendEmptyMessage(0x196);
				}else{
					isNeedDecoder = true;
					isPlaying = true;
					if (isChangeChannelPlay && tempNvrDevice != null) {
						mDevice = tempNvrDevice;
						if (monitorGlview!=null) {
							mNvrChannel = monitorGlview.getChannel();
						}
						isNeedDecoder = true;
						IsmVoiceComeFromDev = false;
						LastIsListen = false;
						StopAudio();
						StopTalk();
						handler.sendEmptyMessage(0x7b);
					}
					if (monitorGlview!=null) {
						mNvrChannel = monitorGlview.getChannel();
					}
				}
			}
		});
		Session_Manager.getInstance().setmCallback(new SessionManagerInterface() {
			
			@Override
			public void exitSessionChannel(boolean succeed) {
				
			}
			
			@Override
			public void creatSessionChannel(boolean succeed) {
				// Opening a session leads to 0x198 (408, start streaming) on success and 0x196
				// (406, a toast) on failure.
				if (succeed) {
					handler.sendEmptyMessage(0x198);
				}else {
					handler.sendEmptyMessage(0x196);
				}
			}
			
			@Override
			public void channelReCon(String uid, boolean isconnected) {
				// Only the first reconnect notice is handled until 409 clears reConing. Channel 0
				// starts streaming directly through 0x198 (408); other channels first open a
				// session through 0x197 (407).
				if (mDevice.UID.equals(uid) && !reConing) {
					if (isconnected) {
						reConing = true;
						mNvrChannel = mDevice.getiChannel();
						if (mNvrChannel ==0) {
							handler.sendEmptyMessage(0x198);
						}else {
							handler.sendEmptyMessage(0x197);
						}
						handler.sendEmptyMessageDelayed(0x199,3000);
					}else {
						handler.sendEmptyMessage(0x196);
					}
				}
			}
		});
	}

	/**
	 * Registers this activity as the play interface and requests the stream unless it is already
	 * playing. In portrait it also asks for channel states, builds the grid and queries Wi-Fi.
	 * Advance information is requested one second later, and its answer fills the settings fields
	 * in callBackCameraAdvanceInfo.
	 */
	private void initData() {
		if (mDevice != null) {
			mDevice.isHaveIframe =false;
			PPPP_MODE = CPPPPChannelManagement.getInstance().GetP2Pmode(mDevUID,mDevice.StatusP2Pmode);
			
		}
		LogHelper.d("main","初始化 ，开启直播界面，initData  initData.UID="+mDevUID);
		if (CPPPPChannelManagement.getInstance() != null) {
			CPPPPChannelManagement.getInstance().setPlayInterface(this);
			if (!isPlaying) {
				CPPPPChannelManagement.getInstance().StartPPPPLivestreamFromNvr(mDevUID, streamType, mNvrChannel);	
			}			
			CPPPPChannelManagement.getInstance().setCallBack_GSetSystemParmCallbackResult(this);
			if (!isHorizontal) {
				// 获取nvr的设备连接状态
				CPPPPChannelManagement.getInstance().getNvrChildDeviceConnectionState(mDevUID);
				//更新设备列表
				initNvrList(false);
				// The answer comes through getWifiState, which turns it into message 1112.
				CPPPPChannelManagement.getInstance().getWifiState(mDevUID, mNvrChannel);
			}
			
			LogHelper.v("main", "LiveView  streamType = " + streamType);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					LogHelper.v("main", "initData  sendIOCtrl");
					CPPPPChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(mDevUID, mNvrChannel);
				}
			},1000);
			if (UbiaApplication.ISSHOW_P2PMODE) {
				if (PPPP_MODE==2) {
					text_relay.setVisibility(View.VISIBLE);
					text_relay.setText("RELAY");
				}else if (PPPP_MODE==3) {
					text_relay.setVisibility(View.VISIBLE);
					text_relay.setText("LAN");
				}else{
					text_relay.setVisibility(View.VISIBLE);
					text_relay.setText("P2P");
				}
			}else {
				text_relay.setVisibility(View.GONE);
			}

		}


	}

	/**
	 * Reuses the running activity for a new launch. The intent is replaced and the UID, UUID and
	 * status read again; nvrChannel is not read here, so the previous channel stays selected.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// 更新 intent 并重新读取设备参数
		LogHelper.v("main","LiveView onNewIntent setIntent(intent) ");
		setIntent(intent);
		Bundle bundle=this.getIntent().getExtras();
		mDevUID = bundle.getString("dev_uid");
		mDevUUID = bundle.getString("dev_uuid");
		mConnStatus = bundle.getString("conn_status");
		LogHelper.v("main","Liveview onNewIntent this.mDevUID ="+mDevUID);
	}

	/**
	 * Shows the progress bar until the first key frame arrives and rebuilds everything through
	 * dealData. If the device is marked offline, the screen quits at once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mProgressBar.show();
		isOneShow = true;
		StartisIFrame = false;
		dealData();
		if (mDevice!=null) {
			CPPPPChannelManagement.getInstance().getWifiState(mDevice.UID, mNvrChannel);
			if (!mDevice.online) {
				quit();
				this.finish();
			}
			
			if(title != null && mDevice != null){
				if(mDevice.nickName != null){
					title.setText(mDevice.nickName);
				}
			}
			mOnlineNm = -1;
			mDevice.isNvrHost = true;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (CPPPPChannelManagement.getInstance() != null) {
			CPPPPChannelManagement.getInstance().setPlayInterface(this);
		}

	}

	@Override
	protected void onStop() { // 销毁view ，看不到却销毁了
		// Stops accepting preset list entries and detaches the monitor; onPause has already
		// stopped the stream.
		isThisGetList = false;
		if (monitorGlview != null)
			monitorGlview.deattachCamera();

		super.onStop();

		LogHelper.v("main", "LiveView on stop");

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		LogHelper.i("IOTCamera", "222222\tonLongPress");

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		LogHelper.i("IOTCamera", "222222\tonShowPress222");
	}

	/**
	 * A tap seen by this listener toggles the landscape controls.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		changeControl();
		LogHelper.i("IOTCamera", "onSingleTapUp.....................................");
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		LogHelper.i("IOTCamera", "222222\tonDown = false;222");
		return false;
	}

	/**
	 * Shows or hides the landscape title and bottom bar with a 200 ms fade. Portrait ignores it,
	 * and so do taps while the timeline is being scrolled, scaled or dragged. Showing also
	 * schedules message 99, which calls back here 13 seconds later and hides the controls again.
	 */
	public void changeControl() {
		if (!isHorizontal)
			return;
		if (myHorizontalScrollView != null
				&& (myHorizontalScrollView.isScrolling || myHorizontalScrollView.isScaling
						|| myHorizontalScrollView.isDragging)) {
			return;
		}
		if (isControlShow) {
			isControlShow = false;
			Animation anim = AnimationUtils.loadAnimation(this,
					android.R.anim.fade_out);
			anim.setDuration(200);
			control_bottom_new.startAnimation(anim);
			control_bottom_new.setVisibility(View.GONE);
			live_title.startAnimation(anim);
			live_title.setVisibility(View.GONE);
			text_number_new.setVisibility(View.GONE);
			text_number.setVisibility(View.VISIBLE);
			findViewById(R.id.timelineView).setVisibility(View.GONE);
			isOpenSteerWheel = true;
		} else {
			isControlShow = true;
			text_number_new.setVisibility(View.VISIBLE);
			text_number.setVisibility(View.GONE);
			control_bottom_new.setVisibility(View.VISIBLE);
			live_title.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(this,
					android.R.anim.fade_in);
			anim.setDuration(200);
			// The timeline comes back with the controls only during playback.
			if (!isLiving) {
				findViewById(R.id.timelineView).setVisibility(View.VISIBLE);
			}
			control_bottom_new.startAnimation(anim);
			live_title.startAnimation(anim);
			mHandler.sendEmptyMessageDelayed(99, 13000);
		}
	}

	public void initExitPopupWindow_Group_d() {

		popv_group_d = LayoutInflater.from(this).inflate(
				R.layout.popup_create_group_d, null);

		// 删除时间段景
		btn_createsss_d = (Button) popv_group_d
				.findViewById(R.id.popup_create_group_create_d);
		btn_cancelsss_d = (Button) popv_group_d
				.findViewById(R.id.popup_create_group_cancel_d);
		TextView shaninfo = (TextView) popv_group_d
				.findViewById(R.id.delsonsertxt);
		shaninfo.setText(LiveViewYLianNvrActivity.this
				.getText(R.string.ShanChuYuZhiWei));

		btn_createsss_d.setOnClickListener(this);
		btn_cancelsss_d.setOnClickListener(this);

		popupWindow_group_d = new PopupWindow(popv_group_d,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow_group_d.setFocusable(true);

		popupWindow_group_d
				.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow_group_d
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow_group_d.setOutsideTouchable(true);
		popupWindow_group_d.setBackgroundDrawable(new ColorDrawable(0x00000000));

		popupWindow_group_d.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				popupWindow_group_d.dismiss();
			}
		});
		popupWindow_group_d.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow_group_d.dismiss();

				}
				return false;
			}
		});

	}

	/**
	 * Receives every frame on the stream thread. It binds the monitor if needed, drops frames that
	 * do not belong to the current channel or seek, hands the rest to SCDecoding, then posts UI
	 * updates: the first key frame dismisses the progress bar, a change in viewer count rewrites
	 * the labels, and every key frame moves the timeline. synchronized keeps two frames from being
	 * processed at once.
	 */
	@Override
	public synchronized void callBackH264Data(final String did, byte[] data,
			final int type, final int size, final int onlineNum,
			final int recPlayBackTimeSec, final int channel,
			final AVFrame frame) {
		LogHelper.v("test",
				"ta --->H264Decoder.decode , type = " + type
						+ "   sectime=" + recPlayBackTimeSec
						+ "   onlinenum:" + onlineNum + ", size = "
						+ size + "   selfFram  =" + selfFram
						+ "   chn:" + channel + "    chn:"
						+ frame.getChannel() + "    mDevice:"
						+ mDevice + "      isNeedDecoder:"
						+ isNeedDecoder);
		if (mDevice == null) {
			return;
		}
		// Type 1 is a key frame, and decoding begins only after one has arrived.
		if (type == 1) {
			StartisIFrame = true;
		}
		if (mDevice != null) {
			if (monitorGlview != null) {
				monitorGlview.setChannel(mDevice.getiChannel());
			} else {
				setGLViewMonitor();
			}
		}

		// 回放--》切换直播。oR 直播--》切换回放。
		if (frame.getbHeadType() == 10) {
			// Head type 10 is live video. It switches to live mode, and frames from another
			// channel, or frames that arrive while a switch is pending (isNeedDecoder false), are
			// dropped.
			setLive(true);
			if (frame.getChannel() != mDevice.getiChannel()
					|| !isNeedDecoder) {
				LogHelper.e("",
						"nvr视频直播，通道号不匹配，丢弃  mDevice.getiChannel():"
								+ mDevice.getiChannel()
								+ "  frame.getChannel():"
								+ frame.getChannel());
				return;
			}
		} else if (frame.getbHeadType() == 16
				|| frame.getbHeadType() == 14) {
			// Head types 14 and 16 are playback. The monitor channel is set to -1, and the frame's
			// channel field must equal bReqSerial, so frames from an earlier seek are thrown away.
			setLive(false);
			if (monitorGlview != null) {
				monitorGlview.setChannel(-1);
			}
			if (bReqSerial != frame.getChannel()) {
				LogHelper.e("",
						"nvr回放，通道操作号不匹配，丢弃  bReqSerial："
								+ bReqSerial
								+ "  mDevice.getiChannel(): "
								+ frame.getChannel());
				return;
			}
		}
		// The decode step runs before the UI updates below, so a frame that reaches this point has
		// already been handed to the decoder.
		SCDecoding(did, data, type, size, onlineNum, recPlayBackTimeSec, channel, frame);
		if (deCodeErrorCount + deCodeSuccessCount == 100) {
			LogHelper.tipOutPut_FrameChange(getClass().getSimpleName(),
					channel + "decode Success: " + deCodeSuccessCount
							+ " ,error: " + deCodeErrorCount
							+ " ,success rate : " + deCodeSuccessCount
							+ "%");
			deCodeSuccessCount = 0;
			deCodeErrorCount = 0;
		}

		// Message 1 is sent for every frame while isOneShow is still true; the handler clears the
		// flag the first time it runs, and later frames stop sending it.
		if (isOneShow && StartisIFrame) {
			mHandler.sendEmptyMessage(1);
		}

		// The viewer count comes with every frame, and the labels are rewritten only when it
		// changes.
		if (this.mOnlineNm != onlineNum) {
			this.mOnlineNm = onlineNum;

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (text_number != null) {
						if (text_number_new != null) {
							text_number_new.setText(retext
									+ String.valueOf(mOnlineNm));
						}
						text_number.setText(retext
								+ String.valueOf(mOnlineNm));
					}
					if (mProgressBar != null) {
						mProgressBar.dismiss();
					}

				}
			});
		}

		if (type == 1) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressBar.dismiss();
					// Live key frames (types 10 and 128) scroll the timeline to the current clock
					// time, counted in seconds from the start of the displayed day. Nothing moves
					// while the user is dragging the timeline.
					if (frame.getbHeadType() == 10
							|| frame.getbHeadType() == 128) {
						if (rockbacktoLive_photo == null
								|| myHorizontalScrollView == null
								|| myHorizontalScrollView.isDragging) {
							return;
						}
						Date date = new Date();
						SimpleDateFormat timesdf = new SimpleDateFormat(
								"HH:mm:ss");
						String rightTime = timesdf.format(date);
						rockbacktoLive_photo.setText(rightTime);
						int d1000 = (int) (System.currentTimeMillis() / 1000 - myHorizontalScrollView
								.getToadyStartTime());
						myHorizontalScrollView.scrollToSecond(d1000);
					} else if (frame.getbHeadType() == 132
							|| frame.getbHeadType() == 12
							|| frame.getbHeadType() == 14
							|| frame.getbHeadType() == 16) {
						// Playback key frames (types 12, 14, 16 and 132) carry their recording
						// time in seconds. The timeline scrolls to that time, measured from the
						// start of the displayed day.
						if (rockbacktoLive_photo == null
								|| myHorizontalScrollView == null
								|| myHorizontalScrollView.isDragging) {
							return;
						}
						long currentTime2 = recPlayBackTimeSec;
						recPlayBackTimeUTC = recPlayBackTimeSec;
						currentTime2 *= 1000;
						rockbacktoLive_photo.setText(""
								+ DateUtils
										.utc_SecToTime(recPlayBackTimeSec));
						int d1000 = recPlayBackTimeSec
								- myHorizontalScrollView
										.getToadyStartTime();
						myHorizontalScrollView.scrollToSecond(d1000);
						// An offset of 86400 seconds or more means playback has run into the next
						// day. The date is then recomputed from the frame time and that day's
						// event bitmap requested. Example: a frame at the day's start + 86500
						// gives 86500 >= 86400, so the date moves forward.
						if (d1000 >= 86400) {
							isChangeingDate = false;
						}
						if (isChangeingDate == false) {
							Calendar currentTime = Calendar
									.getInstance();
							currentTime
									.setTimeInMillis(currentTime2);
							day = currentTime
									.get(Calendar.DAY_OF_MONTH);
							month = currentTime.get(Calendar.MONTH) + 1;
							year = currentTime.get(Calendar.YEAR);
							myHorizontalScrollView
									.setCurrentYear(year);
							myHorizontalScrollView
									.setCurrentMonth(month);
							myHorizontalScrollView
									.setCurrentDay(day);
							getTimeLineBitmap();
							isChangeingDate = true;
						}
					}
				}
			});
		}
	}

	/**
	 * Software decoding into the GL view. Nothing is decoded until a key frame has been seen; the
	 * decoder is created on the first such frame and reused afterwards. Codec 4 is used once an
	 * H.265 key frame has arrived, otherwise codec 1, and the key flag comes from type 1. Decode
	 * errors are logged, not rethrown, so one bad frame does not stop the stream.
	 */
	private void SCDecoding(String did, byte[] data, final int type,
			final int size, final int onlineNum,
			final int recPlayBackTimeSec, final int channel,
			final AVFrame frame) {
		// 软解判断是h265使用
		if (StartisIFrame && frame.isH265) {
			isH265 = true;
		}
		avFrame = frame;
		if (StartisIFrame) {
			if (bInitH264 == false) {
				if (SDecoder != null) {
					SDecoder.release();
					SDecoder = null;
				}
				SDecoder = new SurfaceDecoder();
				if (SDecoder != null) {
					SDecoder.SoftDecoderPrePare();
					Log.e("TESTDECODE", "LiveviewGLW create SurfaceDecoder for playback");
				}
				bInitH264 = true;
			}

			if (SDecoder == null) {
				SDecoder = new SurfaceDecoder();
				if (SDecoder != null) {
					SDecoder.SoftDecoderPrePare();
					Log.e("TESTDECODE", "LiveviewGLW create SurfaceDecoder for playback");
				}
				bInitH264 = true;
			}

			if (SDecoder != null) {
				try {
					// monitorGlview is passed as the output target, so decoded pictures go
					// straight to the view bound last.
					SDecoder.decode(isH265 ? 4 : 1, 0, type == 1 ? true : false, data, monitorGlview);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Key-frame gate for the channel. P-frames (type 0) are dropped until the device has received
	 * a key frame since the last switch; any other frame marks the key frame as seen and sets
	 * StartisIFrame.
	 */
	private void multiChannelDecoding(String did, byte[] data, final int type,
			final int size, final int onlineNum,
			final int recPlayBackTimeSec, final int channel,
			final AVFrame frame) {
		avFrame = frame;

		if (type == 0 && !mDevice.isHaveIframe) {
			LogHelper.tipOutPut_FrameChange(getClass().getSimpleName(),
					"No I frame after the switch");
			return;
		} else {
			mDevice.isHaveIframe = true;
			StartisIFrame = true;
		}

	}

	/**
	 * Creates the quality popup once. Height is 252 px, 168 px on screens shorter than 1300 px, or
	 * 378 px when 1080p is supported. Width is a quarter of the screen, a fifth with presets and a
	 * seventh in landscape. When called from onCreate, nowScreenWidth and mDevice are not set yet,
	 * which gives a width of 0; the quality button computes both again before showing the popup.
	 */
	public void initSettingPopupWindow() {
		mPopViewSetting = LayoutInflater.from(this).inflate(
				R.layout.live_setting_pop_ylian_in_up, null);

		initSettingPopupWindowView();
		int pop_height = 252;
		if (screenHeight < 1300) {
			pop_height = 168;
		}
		mPopViewSettingWidth = nowScreenWidth / 4;

		if (mDevice != null && mDevice.getFgSupport1080p() == 1) {
			pop_height = 378;
		}
		if (mDevice != null && mDevice.getFgSupportPreset() == 1) {
			mPopViewSettingWidth = nowScreenWidth / 5;
		}
		if (isHorizontal)
			mPopViewSettingWidth = nowScreenWidth / 7;
		mPopupWindowSetting = new PopupWindow(mPopViewSetting,
				mPopViewSettingWidth, pop_height, true);
		mPopupWindowSetting.setFocusable(true);
		mPopupWindowSetting.setOutsideTouchable(true);
		mPopupWindowSetting.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mPopupWindowSetting.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mPopupWindowSetting.dismiss();
			}
		});
	}

	// 设置uiView,目前只有分辨率
	private void initSettingPopupWindowView() {
		// Binds the quality entries inside the popup view, not the activity layout, so they
		// survive rotation together with the popup.
		pop_vga_fl = (FrameLayout) mPopViewSetting
				.findViewById(R.id.pop_vga_fl);
		pop_vga_tv = (TextView) mPopViewSetting.findViewById(R.id.pop_vga_tv);
		pop_vga_fl.setOnClickListener(this);

		pop_hd_fl = (FrameLayout) mPopViewSetting.findViewById(R.id.pop_hd_fl);
		pop_hd_fl.setOnClickListener(this);

		// 1080
		pop_1080p_fl = (FrameLayout) mPopViewSetting
				.findViewById(R.id.pop_1080p_fl);
		// Entries for qualities the device lacks are hidden: 1080p needs getFgSupport1080p to
		// return 1, and 720p needs getFgNoSupport720P to return 0.
		if (mDevice != null) {
			if (mDevice.getFgSupport1080p() == 1) {
				pop_1080p_fl.setVisibility(View.VISIBLE);
			} else {
				pop_1080p_fl.setVisibility(View.GONE);
			}
		}
		if (mDevice != null) {
			if (mDevice.getFgNoSupport720P() == 0) {
				pop_hd_fl.setVisibility(View.VISIBLE);
			} else {
				pop_hd_fl.setVisibility(View.GONE);
			}
		}
		pop_1080p_fl.setOnClickListener(this);

	}

	/**
	 * Fills the information labels from the settings fields. Each array index is checked against
	 * the array length, so an unexpected value from the device leaves the label unchanged.
	 */
	private void setUpinfolist() {

		LogHelper.i("IOTCamera", "设置设备显示信息！");
		if (notify_mode != null) {
			final String[] alarmlist = getResources().getStringArray(
					R.array.event_notification);
			if (alarmmode < alarmlist.length) {
				notify_mode.setText(alarmlist[alarmmode]);
			}
		}

		if (motion_level != null) {
			LogHelper.v("deviceinfo", "motionsensitivity =" + motionsensitivity);
			final String[] alarm_mynotifyList = getResources().getStringArray(
					R.array.motion_detection);
			if (motionsensitivity >= 0 && motionsensitivity < 5) {
				motion_level.setText(alarm_mynotifyList[motionsensitivity]);
			}
		}

		if (record_mode != null) {
			final String[] sdModelList = getResources().getStringArray(
					R.array.recording_mode);

			if (recordmode < sdModelList.length) {
				record_mode.setText(sdModelList[recordmode]);
			}
		}

		if (sd_size != null) {
			if (sdtotal <= 0) {
				sd_size.setText("0 G");
			} else {
				// SD sizes are divided by 1000 and shown with two decimals. Example: free 12500
				// and total 30000 show 12.50G/30.00G. A total of 0 or less shows 0 G.
				sd_size.setText(String.format("%.2f", (float) sdfree / 1000.0)
						+ "G/"
						+ String.format("%.2f", (double) sdtotal / 1000) + "G");
			}
		}

	}
    
    /**
     * Highlights the saved flip mode (0 pop_normal_fl, 1 pop_rotate_fl, 2 pop_mirror_fl, 3
     * pop_mirror_rotate_fl) and environment (0 pop_indoor50_fl, 1 pop_indoor60_fl, 2
     * pop_outdoor_fl). Values outside those ranges change nothing.
     */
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
    
    /**
     * Closes the popup and moves the highlight only; no command is sent to the device from here.
     */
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
    
    /**
     * Moves the environment highlight and closes the popup; like SetVideoFlip, it sends nothing to
     * the device.
     */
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
        // IR highlight with the numbering used everywhere in this class: 0 auto, 1 night, 2 day.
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
    
    /**
     * Highlights the chosen playback source. The type parameter is not read; eventOrigin decides.
     * The compact chooser binds only the two frames, and initNVR_SD_FileSettingPopupWindowUp binds
     * no hdd_file_img or sd_file_img, so its branch changes just background and selection. The
     * standard chooser also swaps text colours and icons.
     */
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
    
    /**
     * Switches stream quality. The new type (2, 1 or 3) is requested for the same channel, a
     * thumbnail is saved first, and the UI thread sleeps 500 ms before the labels change.
     * isOneShow is reset so the first key frame of the new stream dismisses the progress bar.
     */
    private void channelSel(int index)
    {
        mProgressBar.show();
        mPopupWindowSetting.dismiss();
        lastsnap();
        
        mDevice.isHaveIframe = false;
        // The stream is requested with the new type before streamType is updated below, so the
        // labels change only after the request.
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

    /**
     * GUI responsive action dispatching
     */
    @Override
    public void onClick(View v) {
        // Central click dispatcher for both layouts and all popups. While the device is offline,
        // every click except the back area (left_ll) only shows a toast.
        LogHelper.v("onTouch", "MotionEvent  onClick");
        if (mDevice != null && !mDevice.online && R.id.left_ll != v.getId()) {
            ToastUtils.showShort(LiveViewYLianNvrActivity.this, R.string.SheBeiLianJieZhuangTaiYCQSHZS);
        } else {
            switch (v.getId()) {
                case R.id.setting_ll:
                case R.id.right_image:
                    EditCamera();
                    break;
                case R.id.right_image2:// 多通道播放
                    // The multi-channel view needs at least two channels.
                    if (mMainDevice.getNvrList().size() <= 1) {
                        showToast(R.string.DangQianSheBeiLiangWuXDLBF);
                        break;
                    }

                    Intent intent = new Intent();
                    intent.putExtra("dev_uid", mDevUID);
                    intent.setClass(LiveViewYLianNvrActivity.this, LiveViewYLianNvrMultiChannelPlayActivity.class);
                    startActivity(intent);
                    break;
                case R.id.amplification_ll:// 缩放

                case R.id.live_amplify_vertical_rl:// 缩放

                case R.id.live_amplify_vertical_fl:// 横竖屏切换
                    // isHorizontal is flipped before the request, so the configuration change
                    // builds the other layout. After portrait, SENSOR mode lets the screen follow
                    // rotation again.
                    System.gc();
                    if (isHorizontal) {
                        isHorizontal = false;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                    } else if (!isHorizontal) {
                        isHorizontal = true;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    break;
                case R.id.volume_ll:
                    // Listening is offered only after the first key frame. Live mode uses
                    // StartAudio and StopAudio; playback uses StartPlaybackAudio and stops the
                    // playback audio thread. When getFgSupportAudioDuplex returns 0, starting to
                    // listen also ends an active talk.
                    if (StartisIFrame) {
                        if (isLiving) {//判断当前是直播状态还是回放状态
                            if (IsmVoiceComeFromDev) {
                                LastIsListen = false;
                                StopAudio();
                            } else {

                                StartAudio();
                                if (mDevice.getFgSupportAudioDuplex() == 0 && IsmVoiceGotoDev) {
                                    StopTalk();
                                }

                            }

                        } else {
                            if (IsmVoiceComeFromDev) {
                                LastIsListen = false;
                                StopAllSpeak();
                                CPPPPChannelManagement.getInstance().PPPPStopAudioThread_Audio(mDevUID, mNvrChannel);
                            } else {
                                StartPlaybackAudio();
                            }

                        }
                    }

                    break;
                case R.id.live_sound_vertical_rl:
                case R.id.live_sound_vertical_fl:
                    if (isLiving) { //当前状态是直播状态
                        if (IsmVoiceComeFromDev) {//判断当前是否在监听
                            LastIsListen = false;
                            StopAudio();
                        } else {
                            StartAudio();

                            if (mDevice.getFgSupportAudioDuplex() == 0 && IsmVoiceGotoDev) {
                                StopTalk();
                            }

                        }
                    } else { //当前状态是回放状态
                        if (IsmVoiceComeFromDev) {
                            LastIsListen = false;
                            StopAllSpeak();
                            CPPPPChannelManagement.getInstance().PPPPStopAudioThread_Audio(mDevUID, mNvrChannel);
                        } else {
                            StartPlaybackAudio();
                        }
                    }
                    break;
                case R.id.live_video_fl:
                    saveVideo();
                    break;

                // The snapshot is shown with save_image_anim, written through SavePhoto (which is
                // given handler), and in portrait the album is scanned again so the new picture
                // appears.
                case R.id.live_camera_fl:
                    if (monitorGlview != null) {
                        bitmap = monitorGlview.getLastPlayingView();
                    }
                    if (bitmap != null) {
                        saveImage_iv.setImageBitmap(bitmap);
                        saveImage_iv.setVisibility(View.VISIBLE);
                        if (myAnimation_zoomout == null) {
                            myAnimation_zoomout = AnimationUtils.loadAnimation(LiveViewYLianNvrActivity.this, R.anim.save_image_anim);
                        }
                        saveImage_iv.startAnimation(myAnimation_zoomout);
                        myAnimation_zoomout.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                saveImage_iv.setVisibility(View.GONE);
                            }
                        });
                        synchronized (bitmap) {
                            new SavePhoto(bitmap, mDevice, LiveViewYLianNvrActivity.this, handler).savePhotoToSystem();
                            System.gc();
                        }
                        if (!isHorizontal) {
                            scannerPhoto();
                        }
                    }
                    break;
                case R.id.left_ll:
                    if (isHorizontal) {
                        System.gc();
                        isHorizontal = false;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                    } else {
                        quit();
                    }
                    break;
                case R.id.live_regulate_vertical_rl:
                case R.id.live_regulate_vertical_fl:// 调整 质量 亮度等
                    // Quality changes are refused during timeline playback with data and while
                    // recording.
                    MyCamera tempCamera = CPPPPChannelManagement.getInstance()
                            .getexistCamera(mDevUID);
                    if (tempCamera != null) {
                        if (!tempCamera.isStartLiveStream()) {
                            if (isHaveVideoData) {
                                showToast(getString(R.string.ZhengZaiShiJianZhouHuiFQXXZHDZB));
                                break;
                            }
                        }
                    }
                    if (recodeHelper != null && !recodeHelper.isRecording()) {
                        // Popup height is twice the button height, three times with 1080p. In
                        // landscape it is 168 or 252 px depending on screen height, or 378 px with
                        // 1080p.
                        mPopupWindowSetting.setHeight(v.getHeight() * 2);
                        if (mDevice != null && mDevice.getFgSupport1080p() == 1) {
                            mPopupWindowSetting.setHeight(v.getHeight() * 3);
                        }

                        mPopViewSettingWidth = nowScreenWidth / 4;// 分辨率/4
                        if (mDevice != null && mDevice.getFgSupportPreset() == 1) {
                            mPopViewSettingWidth = nowScreenWidth / 5;
                        }

                        if (isHorizontal) {
                            mPopViewSettingWidth = nowScreenWidth / 7;// 分辨率/7
                            int doorScreenHght;
                            if (screenHeight < 1300) {
                                doorScreenHght = 84 * 2;
                            } else {
                                doorScreenHght = 84 * 3;
                            }
                            if (mDevice != null && mDevice.getFgSupport1080p() == 1) {
                                doorScreenHght = 378;
                            }
                            mPopupWindowSetting.setHeight(doorScreenHght);
                        }
                        mPopupWindowSetting.setWidth(mPopViewSettingWidth);

                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        // Showing the popup at the button's y minus its own height places it right
                        // above the button. Example: a button at y 1700 and a 252 px popup give y
                        // 1448.
                        mPopupWindowSetting.showAtLocation(v,
                                Gravity.NO_GRAVITY, location[0],
                                location[1] - mPopupWindowSetting.getHeight());

                        if (mDevice != null) {
                            if (mDevice.getFgSupport1080p() == 1) {
                                pop_1080p_fl.setVisibility(View.VISIBLE);
                            } else {
                                pop_1080p_fl.setVisibility(View.GONE);
                            }

                        }
                        if (mDevice != null) {
                            if (mDevice.getFgNoSupport720P() == 0) {
                                pop_hd_fl.setVisibility(View.VISIBLE);
                            } else {
                                pop_hd_fl.setVisibility(View.GONE);
                            }

                        }

                    } else {
                        showToast(R.string.ZhengZaiLuXiangZhongQingXTZLX);
                    }
                    break;
                case R.id.preset_ll:
                    if (!isSupportPreset) {
                        showToast(R.string.BuZhiChiYuZhiWei);
                        break;
                    }
                    setPresetNew();
                    break;

                case R.id.add_preset_ll:
                    // No more than 10 presets can be added from here.
                    if (presetList.size() >= 10) {
                        ToastUtils.showLong(LiveViewYLianNvrActivity.this, getString(R.string.YuZhiWeiGeShuYiDSX));
                        break;
                    }
                    showAddPresetDialog();
                    break;
                case R.id.play_ll:
                    // Toggles pause. Pausing saves a thumbnail and stops the NVR stream and audio;
                    // resuming clears the key-frame flag and requests the stream again.
                    isPlaying = isPlaying ? false : true;

                    if (!isPlaying) {
                        lastsnap();
                        if (monitorGlview != null && mDevUID != null) {
                            CPPPPChannelManagement.getInstance().StopPPPPLivestreamFromNvr(mDevUID, mNvrChannel);
                            monitorGlview.deattachCamera();
                        }
                        StopAllSpeak();
                        play_iv.setImageResource(R.drawable.selector_suspended_live);
                        play_tv.setText(getString(R.string.BoFang));
                    } else {
                        mDevice.isHaveIframe = false;
                        CPPPPChannelManagement.getInstance().StartPPPPLivestreamFromNvr(mDevUID, streamType, mNvrChannel);
                        play_iv.setImageResource(R.drawable.selector_play_live);
                        play_tv.setText(getString(R.string.ZanTing));
                    }
                    break;

                case R.id.pop_nvr_fl://nvr

                    // Choosing a source opens the playback panel (portrait) or shows the timeline
                    // (landscape) and queries the day's recording bitmap. StartisIFrame is cleared
                    // so the controls wait for playback frames.
                    eventOrigin = 1;
                    StartisIFrame = false;
                    if (!isHorizontal) {
                        panelSwitch(102);
                    } else {
                        findViewById(R.id.timelineView).setVisibility(View.VISIBLE);
                    }
                    getTimeLineBitmap();

                    StartisIFrame = false;
                    // The highlight is set after eventOrigin changes, since SetSearchRange_NVR_SD
                    // reads the field, not its argument.
                    SetSearchRange_NVR_SD(eventOrigin);
                    mPopupWindowNVR_SD_FileSetting.dismiss();
                    break;
                case R.id.pop_sd_fl://SD


                    eventOrigin = 2;
                    if (!isHorizontal) {
                        panelSwitch(102);
                    } else {
                        findViewById(R.id.timelineView).setVisibility(View.VISIBLE);
                    }
                    getTimeLineBitmap();
                    StartisIFrame = false;
                    SetSearchRange_NVR_SD(eventOrigin);
                    mPopupWindowNVR_SD_FileSetting.dismiss();
                    break;
                case R.id.live_calendar_vertical_fl:

                    // Landscape calendar button. The chooser opens above the button in the compact
                    // style or in the centre of mview otherwise, and only while goEventHandler is
                    // set.
                    if (isHorizontal) {
                        if (mDevUID != null && goEventHandler != null) {
                            if (isNewCalendarEvent) {
                                mPopViewSettingWidth = nowScreenWidth / 7;// 分辨率/7
                                mPopupWindowNVR_SD_FileSetting.setWidth(mPopViewSettingWidth);

                                int[] location = new int[2];
                                v.getLocationOnScreen(location);
                                mPopupWindowNVR_SD_FileSetting.showAtLocation(v, Gravity.NO_GRAVITY
                                        , location[0],
                                        location[1] - mPopupWindowNVR_SD_FileSetting.getHeight());
                            } else {
                                mPopupWindowNVR_SD_FileSetting.showAtLocation(mView, Gravity.CENTER, 0, 0);
                            }
                            SetSearchRange_NVR_SD(eventOrigin);
                        } else {
                            showToast(R.string.ChaKanShiJianShiBai);
                        }
                    }
                    break;
                case R.id.live_calendar_vertical_rl:
                    if (!isHorizontal) {
                        if (isNewCalendarEvent) {
                            mPopViewSettingWidth = nowScreenWidth / 4;// 分辨率/4
                            if (mDevice != null && mDevice.getFgSupportPreset() == 1) {
                                mPopViewSettingWidth = nowScreenWidth / 5;
                            }
                            mPopupWindowNVR_SD_FileSetting.setWidth(mPopViewSettingWidth);

                            int[] location = new int[2];
                            v.getLocationOnScreen(location);
                            mPopupWindowNVR_SD_FileSetting.showAtLocation(v, Gravity.NO_GRAVITY
                                    , location[0],
                                    location[1] - mPopupWindowNVR_SD_FileSetting.getHeight());
                        } else {
                            mPopupWindowNVR_SD_FileSetting.showAtLocation(mView, Gravity.CENTER, 0, 0);
                        }

                        SetSearchRange_NVR_SD(eventOrigin);
                    }
                    break;
                case R.id.live_other_choose_fl:
                    if (isShowOtherPanel) {
                        showOtherPanel(false);
                    } else {
                        showOtherPanel(true);
                    }
                    break;
                case R.id.title:
                    // Debug mode only. mBackPressTime keeps the first tap; a second tap less than
                    // a second later sends PTZ command 1 or 6, alternating with each double tap.
                    if (PreferenceUtil.getInstance().getBoolean("IS_DEBUG_MODEL", false)) {
                        long mNowTime = (new Date()).getTime();
                        if (mNowTime - mBackPressTime > 1000) {
                            mBackPressTime = mNowTime;
                        } else if (mNowTime - mBackPressTime < 1000) {
                            // 双击切换巡航开始/停止
                            int channel = isPTZAuto ? 6 : 1;
                            isPTZAuto = isPTZAuto ? false : true;
                            CPPPPChannelManagement.getInstance().setPTZControl(mDevice.UID, channel, mNvrChannel);
                        }
                    }

                    break;


                case R.id.pop_vga_fl:
                    // Quality changes are blocked while recording, because startRecode fixed the
                    // frame size from the quality chosen when recording began.
                    if (recodeHelper != null && !recodeHelper.isRecording()) {
                        channelSel(2);
                    } else {
                        showToast(R.string.ZhengZaiLuXiangZhongQingXTZLX);
                    }
                    break;
                case R.id.pop_hd_fl:
                    if (recodeHelper != null && !recodeHelper.isRecording()) {
                        channelSel(1);
                    } else {
                        showToast(R.string.ZhengZaiLuXiangZhongQingXTZLX);
                    }
                    break;
                case R.id.pop_1080p_fl:
                    if (recodeHelper != null && !recodeHelper.isRecording()) {
                        channelSel(3);
                    } else {
                        showToast(R.string.ZhengZaiLuXiangZhongQingXTZLX);
                    }
                    break;
                case R.id.pop_normal_fl:
                    SetVideoFlip(0);
                    break;
                case R.id.pop_rotate_fl:
                    SetVideoFlip(1);
                    break;
                case R.id.pop_mirror_fl:
                    SetVideoFlip(2);
                    break;
                case R.id.pop_mirror_rotate_fl:
                    SetVideoFlip(3);
                    break;
                // Sends the IR mode, sets the highlight and closes the popup; setIRmode also
                // requests the settings again.
                case R.id.day_ir:
                    setIRmode(2);
                    SetIREnvironment(2);
                    mPopupWindowSetting.dismiss();

                    break;

                case R.id.night_ir:
                    setIRmode(1);
                    SetIREnvironment(1);
                    mPopupWindowSetting.dismiss();
                    break;

                case R.id.auto_pir:
                    setIRmode(0);
                    SetIREnvironment(0);
                    mPopupWindowSetting.dismiss();
                    break;
                case R.id.pop_indoor50_fl:
                    SetViedoEnvironment(0);
                    break;
                case R.id.pop_indoor60_fl:
                    SetViedoEnvironment(1);
                    break;
                case R.id.pop_outdoor_fl:
                    SetViedoEnvironment(2);
                    break;
                case R.id.popup_create_group_cancel_d:// 取消

                    popupWindow_group_d.dismiss();
                    break;
                case R.id.popup_create_group_create_d:
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    popupWindow_group_d.dismiss();
                    break;
                case R.id.button_in_1:
                    popupWindow_in.dismiss();
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.button_in_2:
                    popupWindow_in.dismiss();
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.preset_back_iv:
                    if (presetPop != null) {
                        presetPop.dismiss();
                    }
                    break;
            }

        }
    }

    /**
     * Dialog for a new preset. The name must not be empty and must be shorter than 32 bytes in the
     * default encoding: ten three-byte characters (30 bytes) pass, eleven (33) fail. With guard
     * mode on, a delay of at most 300 seconds is required and the preset is stored at index 31
     * with the switch flag; otherwise a plain preset is added. Results arrive in
     * callback_presetAddSuccess.
     */
    private void showAddPresetDialog() {
        isGuards = false;
        isGuardsSwitch = false;
        final Dialog dialog = new Dialog(LiveViewYLianNvrActivity.this, R.style.preset_dialog);
        LayoutInflater inflater = dialog.getLayoutInflater();
        View root = inflater.inflate(R.layout.item_preate_name_add, null);
        dialog.setContentView(root);

        final EditText presetNameEt = (EditText) root.findViewById(R.id.add_preset_name_et);
        TextView cancelTv = (TextView) root.findViewById(R.id.name_change_cancel);
        TextView okTv = (TextView) root.findViewById(R.id.name_change_ok);
        // Guard options are shown only on devices whose getFgSupportWatchPreset returns 1.
        if (mDevice.getFgSupportWatchPreset() == 1) {
            ((RelativeLayout) root.findViewById(R.id.gurads_rllayout)).setVisibility(View.VISIBLE);
        }
        final RelativeLayout watchTimeRl = (RelativeLayout) root.findViewById(R.id.watch_time_rl);
        final EditText timeSecondsEt = (EditText) root.findViewById(R.id.time_seconds_et);
        final ImageView guardsEnableIv = (ImageView) root.findViewById(R.id.guards_enable_iv);
        final ImageView guardsSwitchIv = (ImageView) root.findViewById(R.id.guards_switch_iv);
        final RelativeLayout guardsSwitchRl = (RelativeLayout) root.findViewById(R.id.guards_switch_rlayout);
        guardsEnableIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isGuards = !isGuards;
                if (isGuards) {
                    guardsEnableIv.setImageResource(R.drawable.setting_switch_on);
                    watchTimeRl.setVisibility(View.VISIBLE);
                    guardsSwitchRl.setVisibility(View.VISIBLE);
                } else {
                    guardsEnableIv.setImageResource(R.drawable.setting_switch_off);
                    watchTimeRl.setVisibility(View.GONE);
                    guardsSwitchRl.setVisibility(View.GONE);
                }
            }
        });
        guardsSwitchIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isGuardsSwitch = !isGuardsSwitch;
                if (isGuardsSwitch) {
                    guardsSwitchIv.setImageResource(R.drawable.setting_switch_on);
                } else {
                    guardsSwitchIv.setImageResource(R.drawable.setting_switch_off);
                }
            }
        });
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String item_str = presetNameEt.getText().toString().trim(); // 获取预置位名称
                String s_second = timeSecondsEt.getText().toString().trim(); // 获取时间间隔
                if (item_str == null || item_str.length() <= 0) { // 判断名字是否合法
                    ToastUtils.showShort(LiveViewYLianNvrActivity.this, getString(R.string.QingShuRuYuZhiWeiMC));
                } else {
                    if (item_str != null && item_str.getBytes().length >= 32) {
                        ToastUtils.showShort(LiveViewYLianNvrActivity.this, getString(R.string.QingShuRuXiaoYu32GZJ));
                    } else {
                        if (isGuards) {
                            if (s_second.isEmpty()) {
                                ToastUtils.showShort(LiveViewYLianNvrActivity.this, getString(R.string.ShiJianFanWeiBuZhengQ));
                                return;
                            }
                            int time = Integer.valueOf(s_second);
                            if (time > 300) { //判断当前设置的时间是否合法
                                ToastUtils.showShort(LiveViewYLianNvrActivity.this, getString(R.string.ShiJianFanWeiBuZhengQ));
                                return;
                            }
                            //添加带看守的预置位
                            CPPPPChannelManagement.getInstance().addPresetGuards(mDevUID, item_str, 31, isGuardsSwitch ? 1 : 0, time, mNvrChannel);
                        } else {
                            CPPPPChannelManagement.getInstance().addPreset(mDevUID, mNvrChannel, item_str, 0); //添加默认的预置
                        }
                        //关闭窗口
                        dialog.dismiss();
                    }
                }
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Rename and edit dialog. It reuses one Dialog instance and inflates its content again on each
     * call. Guard presets open with their stored switch and delay filled in. An unchanged name is
     * rejected unless the preset is a guard preset, whose other fields may have changed. A guard
     * edit rewrites index 31; a plain edit renames the preset's own index.
     */
    private void showReNamePresetDialog(String presetName, final PresetInfo presetInfo) {

        isGuards = false;
        isGuardsSwitch = false;
        if (mRenameDialog == null) {//防止重复创建
            mRenameDialog = new Dialog(this, R.style.preset_dialog);
        }
        LayoutInflater inflater = mRenameDialog.getLayoutInflater();
        View dialog3 = inflater.inflate(R.layout.item_preate_name_add, null);
        mRenameDialog.setContentView(dialog3);
        mRenameDialog.setCanceledOnTouchOutside(false);

        final EditText nameEt = (EditText) dialog3.findViewById(R.id.add_preset_name_et);
        TextView cancelTv = (TextView) dialog3.findViewById(R.id.name_change_cancel);
        TextView okTv = (TextView) dialog3.findViewById(R.id.name_change_ok);

        final RelativeLayout watchTimeRl = (RelativeLayout) dialog3.findViewById(R.id.watch_time_rl);
        final EditText timeSecondsEt = (EditText) dialog3.findViewById(R.id.time_seconds_et);

        final ImageView guardsEnableIv = (ImageView) dialog3.findViewById(R.id.guards_enable_iv);

        final ImageView guardsSwitchIv = (ImageView) dialog3.findViewById(R.id.guards_switch_iv);
        final RelativeLayout guardsSwitchRl = (RelativeLayout) dialog3.findViewById(R.id.guards_switch_rlayout);

        if (presetInfo.isGurads()) {
            isGuards = true;
            guardsEnableIv.setImageResource(R.drawable.setting_switch_on);
            watchTimeRl.setVisibility(View.VISIBLE);
            guardsSwitchRl.setVisibility(View.VISIBLE);

            if (presetInfo.getFgSwitch() == 1) {
                isGuardsSwitch = true;
                guardsSwitchIv.setImageResource(R.drawable.setting_switch_on);

            }
            timeSecondsEt.setText(presetInfo.getwDelaySec() + "");

        }

        guardsEnableIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isGuards = !isGuards;

                if (isGuards) {
                    guardsEnableIv.setImageResource(R.drawable.setting_switch_on);
                    watchTimeRl.setVisibility(View.VISIBLE);
                    guardsSwitchRl.setVisibility(View.VISIBLE);
                } else {
                    guardsEnableIv.setImageResource(R.drawable.setting_switch_off);
                    watchTimeRl.setVisibility(View.GONE);
                    guardsSwitchRl.setVisibility(View.GONE);

                }


            }
        });

        guardsSwitchIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isGuardsSwitch = !isGuardsSwitch;

                if (isGuardsSwitch) {
                    guardsSwitchIv.setImageResource(R.drawable.setting_switch_on);
                } else {
                    guardsSwitchIv.setImageResource(R.drawable.setting_switch_off);
                }


            }
        });

        nameEt.setText(presetName);
        okTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String newPresetName = nameEt.getText().toString();
                newPresetName = newPresetName.trim();

                String timeSecondsStr = timeSecondsEt.getText().toString();
                timeSecondsStr = timeSecondsStr.trim();

                // An unchanged name on a plain preset counts as a duplicate; guard presets skip
                // this check.
                if (presetName.equals(newPresetName) && !presetInfo.isGurads()) {
                    ToastUtils.showShort(LiveViewYLianNvrActivity.this, getString(R.string.YuZhiWeiMingChengZhongF));
                } else {
                    if (newPresetName == null || newPresetName.length() <= 0) {
                        ToastUtils.showShort(LiveViewYLianNvrActivity.this, getString(R.string.QingShuRuYuZhiWeiMC));
                    } else {
                        if (newPresetName == null || newPresetName.getBytes().length >= 32) {
                            ToastUtils.showShort(LiveViewYLianNvrActivity.this, getString(R.string.QingShuRuXiaoYu32GZJ));
                        } else {
                            if (isGuards) {
                                if (timeSecondsStr.isEmpty()) {
                                    ToastUtils.showShort(LiveViewYLianNvrActivity.this, getString(R.string.ShiJianFanWeiBuZhengQ));
                                } else {
                                    int timeSeconds = Integer.valueOf(timeSecondsStr);

                                    if (timeSeconds > 300) {

                                        ToastUtils.showShort(LiveViewYLianNvrActivity.this, getString(R.string.ShiJianFanWeiBuZhengQ));
                                    } else {
                                        CPPPPChannelManagement.getInstance().rePresetGuards(mDevUID, mNvrChannel, newPresetName, 31, isGuardsSwitch ? 1 : 0
                                                , timeSeconds);
                                    }
                                }
                            } else {
                                CPPPPChannelManagement.getInstance().rePreset(mDevUID, mNvrChannel, newPresetName, presetInfo.getPresetIndex());

                            }
                        }
                    }


                }
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mRenameDialog.dismiss();
            }
        });

        mRenameDialog.show();
    }

    /**
     * Sends the IR mode, closes the infrared popup, waits 500 ms on the calling thread, then
     * requests the settings again so the screen matches the device.
     */
    private void setIRmode(int mode) {

        CPPPPChannelManagement.getInstance().SetIRParam(mDevUID, mode, mNvrChannel);
        popupWindow_in.dismiss();
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        CPPPPChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(mDevUID, mNvrChannel);

    }

    /**
     * Binds the widgets both layouts share and restores their state from fields that survive
     * rebuilds: the recording indicator, the quality label and the voice icons. It ends by
     * attaching the GL monitor, so a rebuilt layout goes on showing video.
     */
    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        back.setImageResource(R.drawable.selector_back_img);
        title = (TextView) findViewById(R.id.title);
        rightIco = (ImageView) findViewById(R.id.right_image);
        rightIco.setImageResource(R.drawable.selector_live_setting_img);
        back.setVisibility(View.VISIBLE);
        rightIco.setVisibility(View.VISIBLE);
        if (!StringUtils.isEmpty(mNVRName)) {
            title.setText(getIntent().getExtras().getString(mNVRName));
        } else {
            title.setText(mName);
        }
        title.setOnClickListener(this);
        if (mDevice != null) {
            title.setText("" + mDevice.nickName);
        }
        full_screen_iv = (ImageView) this.findViewById(R.id.full_screen_iv);
        findViewById(R.id.left_ll).setOnClickListener(this);
        rightIco.setOnClickListener(this);
        voice_state = (ImageView) findViewById(R.id.voice_state);
        if (voice_state != null) {
            // The voice animation is started from a pre-draw listener, so it starts once the view
            // is about to draw; returning true lets the drawing continue.
            final AnimationDrawable drawable = (AnimationDrawable) voice_state.getDrawable();


            ViewTreeObserver.OnPreDrawListener opdl = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    drawable.start();
                    return true;
                }
            };
            voice_state.getViewTreeObserver().addOnPreDrawListener(opdl);


        }

        findViewById(R.id.live_camera_fl).setOnClickListener(this);
        findViewById(R.id.live_video_fl).setOnClickListener(this);
        live_regulate_tv = (TextView) this.findViewById(R.id.live_regulate_tv);
        live_sound_vertical_iv = (ImageView) this.findViewById(R.id.live_sound_vertical_iv);
        live_video_iv = (ImageView) this.findViewById(R.id.live_video_iv);
        live_loudspeaker_iv = (Button) this.findViewById(R.id.live_loudspeaker_iv);
        if (isHorizontal) {
            full_screen_iv.setBackgroundResource(R.drawable.selector_live_amplify_horizontal_img);
        } else if (!isHorizontal) {
            full_screen_iv.setBackgroundResource(R.drawable.selector_live_amplify_vertical_img);
        }


        // Must come after live_loudspeaker_iv is bound above, since it installs the touch listener
        // on that button.
        setSpeaking();
        live_regulate_vertical_rl = (RelativeLayout) this.findViewById(R.id.live_regulate_vertical_rl);
        live_regulate_vertical_rl.setOnClickListener(this);

        clarity_iv = (ImageView) this.findViewById(R.id.clarity_iv);
        text_relay = (TextView) findViewById(R.id.text_relay);
        text_relay.setVisibility(View.GONE);
        pane_viedo_playback_iv = (ImageView) findViewById(R.id.pane_viedo_playback_iv);
        pane_device_list_img = (ImageView) findViewById(R.id.pane_device_list_img);
        photo_album_img = (ImageView) findViewById(R.id.photo_album_img);
        if (recodeHelper != null && recodeHelper.isRecording()) {
            ((TextView) findViewById(R.id.text_recording)).setVisibility(View.VISIBLE);
            live_video_iv.setBackgroundResource(R.drawable.live_downbar_icon_recorder_press);
            if (pane_viedo_playback_iv != null) {
                pane_viedo_playback_iv.setImageResource(R.drawable.live_video_press);
            }
        } else {
            ((TextView) findViewById(R.id.text_recording)).setVisibility(View.GONE);
            live_video_iv.setBackgroundResource(R.drawable.live_downbar_icon_recorder);
            if (pane_viedo_playback_iv != null) {
                pane_viedo_playback_iv.setImageResource(R.drawable.live_video);
            }
        }

        isOneShow = true;
        if (streamType == 2) {
            live_regulate_tv.setText(getString(R.string.BiaoQing));
        } else if (streamType == 1) {
            live_regulate_tv.setText(getString(R.string.GaoQing));
        } else if (streamType == 3) {
            live_regulate_tv.setText(getString(R.string.ChaoQing));
        }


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

        saveImage_iv = (ImageView) findViewById(R.id.saveImage_iv);
        if (saveImage_iv != null) {
            saveImage_iv.setVisibility(View.GONE);
        }


        setGLViewMonitor();
    }


    private void setbtnbackground(int scanmode, Button Campbori, Button Campbort) {
        if (scanmode == 1) {
            Campbori.setBackgroundResource(R.drawable.button_selectored);
            Campbort.setBackgroundResource(R.drawable.button_selectored);
        } else {
            Campbori.setBackgroundResource(R.drawable.button_selector);
            Campbort.setBackgroundResource(R.drawable.button_selector);
        }

    }

    /**
     * Opens device settings with request code 2, whose results onActivityResult handles.
     * nvrChannel is put twice, and the later put wins, so the extra carries mNvrChannel.
     */
    private void EditCamera() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putLong("db_id", mDevice.DBID);
        bundle.putString("dev_uuid", mDevice.UUID);
        bundle.putString("dev_uid", mDevice.UID);
        bundle.putInt("nvrChannel", mDevice.getiChannel());
        bundle.putString("view_acc", mDevice.viewAccount);
        bundle.putString("view_pwd", mDevice.viewPassword);
        bundle.putString("dev_nickName", mDevice.nickName);
        bundle.putInt("camera_channel", mDevice.channelIndex);
        bundle.putInt("camera_public", mDevice.isPublic ? 1 : 0);
        bundle.putInt("nvrChannel", mNvrChannel);

        bundle.putInt("nvrConversionChannel", mDevice.getiChannel());

        intent.putExtras(bundle);
        intent.putExtra("liveViewGoSetting", true);
        intent.setClass(LiveViewYLianNvrActivity.this, DeviceSettingActivity.class);
        startActivityForResult(intent, 2);

    }

    /**
     * Touch handling for the talk frame. During timeline playback after a key frame, it only shows
     * a toast. Otherwise, lifting the finger after a long press ends talking and restarts
     * listening if it was on before, and every event also goes to the gesture detector.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setlive_loudspeaker_fl_Speaking() {
        live_loudspeaker_fl.setLongClickable(true);
        live_loudspeaker_fl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean b = true;

                MyCamera camera = CPPPPChannelManagement.getInstance().getexistCamera(mDevUID);

                if (camera != null && !camera.isStartLiveStream() && StartisIFrame) {
                    showToast(getString(R.string.ZhengZaiShiJianZhouHuiFQXXZHDZB));
                } else {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (isLongPress) {
                            LogHelper.v("setOnTouchListener", "DOWN -----------------------");
                            StopTalk();
                            if (oldListening) {
                                StartAudio();
                            }
                            isLongPress = false;
                        }
                    }
                    b = mGestureDetector.onTouchEvent(event);
                }
                return b;
            }
        });
    }

    /**
     * Same touch handling for the talk button, except that playback is detected through
     * isHaveVideoData instead of StartisIFrame.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setSpeaking() {
        live_loudspeaker_iv.setLongClickable(true);
        live_loudspeaker_iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean b = true;
                MyCamera camera = CPPPPChannelManagement.getInstance().getexistCamera(mDevUID);
                 if (camera != null && !camera.isStartLiveStream() && isHaveVideoData) {

                    showToast(getString(R.string.ZhengZaiShiJianZhouHuiFQXXZHDZB));


                } else {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (isLongPress) {
                            LogHelper.v("setOnTouchListener", "DOWN -----------------------");
                            StopTalk();        //取消对讲
                            if (oldListening) {
                                StartAudio();                                                //开启语音
                            }
                            isLongPress = false;
                        }
                    }
                    b = mGestureDetector.onTouchEvent(event);
                }
                return b;
            }

        });
    }


    @Override
    public void callBackCameraParamNotify(String did, int resolution, int brightness, int contrast, int mode, int flicker, int framerate, int quality) {
    }


    @Override
    public void callBaceVideoData(String did, byte[] videoData, int width, int height, int avChannel, int format, int face) {


    }

    /**
     * Forwards connection messages for this device to handler, with msgType as what and param in
     * the Bundle. They are ignored unless this activity is the running one and the UID matches.
     * Every forwarded message clears StartisIFrame, so the next stream has to start with a key
     * frame.
     */
    @Override
    public void callBackMessageNotify(String did, int msgType, int param) {
        if (!MainCameraFragment.getRunningActivityName(getClass().getSimpleName())) {
            return;
        }

        if (!did.equals(mDevUID)) {
            return;
        }


        if (did != null && did.equalsIgnoreCase(mDevUID)) {
            Bundle bd = new Bundle();
            bd.putInt("param", param);
            Message msg = new Message();
            msg.what = msgType;
            msg.setData(bd);

            StartisIFrame = false;

            handler.sendMessage(msg);
        }
    }


    /**
     * Queues received PCM for the player, stamped with start code 0xff00ff, while the player is
     * running; packets are dropped while playback is stopped.
     */
    @Override
    public void callBackAudioData(byte[] pcm, int size, int flag, long timestamp) {

        if (!MainCameraFragment.getRunningActivityName(getClass().getSimpleName())) {
            return;
        }


        if (audioPlayer.isPlaying() && AudioBuffer != null && audioPlayer != null && audioPlayer.isPlaying()) {
            AudioFrameInfo audioFrameInfo = new AudioFrameInfo();
            AudioPacket audioPacket = new AudioPacket();
            audioFrameInfo.dataLength = size;
            audioFrameInfo.timestamp = timestamp;
            audioFrameInfo.startCode = 0xff00ff;
            audioPacket.frameInfo = audioFrameInfo;
            audioPacket.data = pcm;
            AudioBuffer.addData(audioPacket);

        }
    }

    /**
     * Set results become handler messages, with paramType as what and the result under Result;
     * 4690 is one of them.
     */
    @Override
    public void callBackSetSystemParamsResult(String did, int paramType, int result) {

        if (!MainCameraFragment.getRunningActivityName(getClass().getSimpleName())) {
            return;
        }


        if (!did.equals(mDevUID)) {
            return;
        }
        if (did.equals(mDevUID)) {
            Bundle bd = new Bundle();
            bd.putInt("Result", result);
            Message msg = new Message();
            msg.what = paramType;
            msg.setData(bd);
            handler.sendMessage(msg);
        }

    }


    @Override
    public void callBackCameraParamInfo(String did, String ssid, String dns, int lanip, int subnetmasknum, int routernum, int videowidth, int videoheight, int framerate, int af, int quality, int OsdTimeEnable, int channelnum, int framestartnum, int videoFlip) {


    }


    /**
     * Get results take the same path as set results: paramType as what, the result under Result.
     */
    @Override
    public void callBackGetSystemParamsResult(String did, int paramType, int result) {

        if (!MainCameraFragment.getRunningActivityName(getClass().getSimpleName())) {
            return;
        }


        if (!did.equals(mDevUID)) {
            return;
        }

        LogHelper.i("IOTCamera", "xiao callBackGetSystemParamsResult did =" + did + "  mDevUID =" + mDevUID + "   paramType =" + paramType + "   result =" + result);
        if (did.equals(mDevUID)) {
            Bundle bd = new Bundle();
            bd.putInt("Result", result);
            Message msg = new Message();
            msg.what = paramType;
            msg.setData(bd);
            handler.sendMessage(msg);
        }

    }


    /**
     * Stores the device settings in mDevice and copies the values this screen uses into fields.
     * Capability bytes 105 to 107 are passed unchanged, and bit 1 of byte 75 is extracted.
     * Example: byte 75 of 6 (binary 110) gives (6 >>> 1) & 1 = 1. The audio codec also goes to the
     * shared device entry and the encoder.
     */
    @Override
    public void callBackCameraAdvanceInfo(String did, String ssid, String dns, int lanip, int subnetmasknum, int sdtotal2, int sdfree2, int gatewaynum, int pppoeaccount, int videoflips2, int envmode2, int motionsensitivity2, int alarmmode2, int recordmode2, int audioCodec2, int pppoepwd, int videowidth, int spvalue2, int micvalue2, int videoheight, int frameratevalue, int af, int quality, int OsdTimeEnabel, int channelnum, int framestartnum, int ptzmode, int panselect, int capability, byte[] cpraroFunc, String rawDevData, String mailAddress, String smtpbg, String ap, String tutkCloudinfo, int extFlag) {

        if (MainCameraFragment.getRunningActivityName(getClass().getSimpleName()) && did.equals(mDevUID)) {
            mDevice.SetCapability(capability, cpraroFunc[105]);

            mDevice.SetCapability106(cpraroFunc[106]);
            mDevice.SetCapability107(cpraroFunc[107]);

            mDevice.setSettingParam(ssid, dns, lanip, sdtotal2, sdfree2, gatewaynum, pppoeaccount, videoflips2,
                    envmode2, motionsensitivity2, alarmmode2, recordmode2, audioCodec2, pppoepwd, videowidth, spvalue2,
                    micvalue2, videoheight, frameratevalue, af, quality, OsdTimeEnabel, channelnum, framestartnum,
                    ptzmode, panselect, capability, cpraroFunc, rawDevData, mailAddress, smtpbg, ap, tutkCloudinfo,
                    extFlag, cpraroFunc[75] >>> 1 & 1);

            videoflips = videoflips2;
            envmode = envmode2;
            motionsensitivity = motionsensitivity2;
            alarmmode = alarmmode2;
            recordmode = recordmode2;
            audioCodec = audioCodec2;
            sdtotal = sdtotal2;
            sdfree = sdfree2;
            spvalue = spvalue2;
            micvalue = micvalue2;

            MainCameraFragment.getexistDevice(did).setAudioCodec(audioCodec);

            if (audioEncoder != null)
                audioEncoder.setAudioCodec(mDevice, audioCodec);

            LogHelper.v("test", "callBackCameraAdvanceInfo audioCodec=" + audioCodec);
        }
    }//请空I帧标志位


    /**
     * Encoded microphone data is sent only while talking and only when it is not empty.
     */
    @Override
    public void AudioRecordData(byte[] pcm, int size, int type) {
        if(IsmVoiceGotoDev&&size>0)
        CPPPPChannelManagement.getInstance().PPPPTalkAudioData(mDevUID, pcm, size, type);
    }
    /**
     * Closes a running recording and tells the user where it was saved. The crash listener and
     * onDestroy call it, so failures are only logged.
     */
    private void saveVideoByException() {
        try {
            if (recodeHelper.isRecording()) {
                stopRecode(streamType, true);
                Toast.makeText(LiveViewYLianNvrActivity.this, getText(R.string.LuXiangYiBaoCunDaoWDXC), Toast.LENGTH_LONG).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Record button. H.265 streams cannot be recorded, so a toast suggests a snapshot instead;
     * otherwise recording is toggled together with its indicator and icons.
     */
    private void saveVideo() {
        try {
            if(isH265){
                ToastUtils.showShort(LiveViewYLianNvrActivity.this, "当前视频流类型H265不支持录像，请截图保存！");
            } else {
                if (!recodeHelper.isRecording()) {
                    startRecode(streamType, true);
                    TextView text_recording = (TextView) findViewById(R.id.text_recording);
                    text_recording.setVisibility(View.VISIBLE);
                    Toast.makeText(LiveViewYLianNvrActivity.this, getText(R.string.LuXiangZhong), Toast.LENGTH_LONG).show();
                     live_video_iv.setBackgroundResource(R.drawable.live_downbar_icon_recorder_press);
                    if(pane_viedo_playback_iv!=null)
                    pane_viedo_playback_iv.setImageResource(R.drawable.live_video_press);
                } else {
                    stopRecode(streamType, true);
                    Toast.makeText(LiveViewYLianNvrActivity.this, getText(R.string.LuXiangYiBaoCunDaoWDXC), Toast.LENGTH_LONG).show();
                    TextView text_recording = (TextView) findViewById(R.id.text_recording);
                    text_recording.setVisibility(View.GONE);
                     live_video_iv.setBackgroundResource(R.drawable.live_downbar_icon_recorder);
                    if(pane_viedo_playback_iv!=null)
                    pane_viedo_playback_iv.setImageResource(R.drawable.live_video);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same toggle as saveVideo but without the H.265 check or the live_video_iv icon; the portrait
     * panel button uses it.
     */
    private void saveVideoNew() {
        try {
                if (!recodeHelper.isRecording()) {
                    startRecode(streamType, true);
                    TextView text_recording = (TextView) findViewById(R.id.text_recording);
                    text_recording.setVisibility(View.VISIBLE);
                    Toast.makeText(LiveViewYLianNvrActivity.this, getText(R.string.LuXiangZhong), Toast.LENGTH_LONG).show();
                    if(pane_viedo_playback_iv!=null)
                    pane_viedo_playback_iv.setImageResource(R.drawable.live_video_press);
                } else {
                    stopRecode(streamType, true);
                    Toast.makeText(LiveViewYLianNvrActivity.this, getText(R.string.LuXiangYiBaoCunDaoWDXC), Toast.LENGTH_LONG).show();
                    TextView text_recording = (TextView) findViewById(R.id.text_recording);
                    text_recording.setVisibility(View.GONE);
                    if(pane_viedo_playback_iv!=null)
                    pane_viedo_playback_iv.setImageResource(R.drawable.live_video);
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * File stem in the form yyyy-MM-dd_HH_mm_ss, shared by the MP4 and its thumbnail.
     */
    private String getDateTime() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
        String strDate = sdf.format(date);
        LogHelper.d("tag", "record strDate:" + strDate);

        return strDate;
    }
    /**
     * 手动看视频的时候截图
     */
    public void saveVidoPhoto(String fileName) {
        // Saves the current frame under fileName for the channel through SavePhoto. Locking on the
        // bitmap stops a second save of the same bitmap from running at the same time.
        if (monitorGlview != null) {
            bitmap = monitorGlview.getLastPlayingView();
        }
        if (bitmap == null)
            return;
        synchronized (bitmap) {
            SavePhoto mSavePhoto = new SavePhoto(bitmap, mDevice,
                    LiveViewYLianNvrActivity.this, handler);
            mSavePhoto.saveVideoSnapToSystem(fileName, mNvrChannel);
            System.gc();
        }

    }
    /**
     * Records into PHOTO_SAVE_URL/<uid>/<channel>/<time>.mp4. bitRate is the stream type: 2 is
     * 640x360, 1 is 1280x720 and 3 is 1920x1080, all at 15 fps. Listening is switched on so audio
     * is captured, the helper is registered with both managers, and both key-frame flags are
     * cleared, so decoding restarts at the next key frame. If already recording, it returns early.
     */
    public void startRecode(int bitRate, boolean isRecording) {
        String videoPath = UbiaApplication.PHOTO_SAVE_URL + mDevUID + "/" +  mDevice.getiChannel() + "/";
        if (null == recodeHelper || recodeHelper.isRecording()) {
            StartisIFrame = false;
            return;
        }
        File destFile = new File(videoPath);
        if (!destFile.exists()) {
            destFile.mkdirs();
        }

        LogHelper.i("Thread","=== recodeHelper StartRecode;===");
        if (!recodeHelper.isRecording()) {

            if (!IsmVoiceComeFromDev) StartAudio();
            String fileName = getDateTime();
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.fps = 15;
            if (bitRate == 2) {
                videoInfo.videoWidth = 640;
                videoInfo.videoHeight = 360;
            } else if (bitRate == 1) {
                videoInfo.videoWidth = 1280;
                videoInfo.videoHeight = 720;
            } else if (bitRate == 3) {
                videoInfo.videoWidth = 1920;
                videoInfo.videoHeight = 1080;
            }

            CPPPPChannelManagement.getInstance().setRecodeHelper(mDevUID,recodeHelper);
            CPPPPIPCChannelManagement.getInstance().setRecodeHelper(mDevUID,recodeHelper);
            StartisIFrame = false;

            mDevice.isHaveIframe = false;
            recodeHelper.startRecording(destFile.getAbsolutePath() + "/" + fileName + ".mp4", videoInfo, SDecoder);

            // A thumbnail with the same stem is saved next to the video, so the album can show it.
            saveVidoPhoto(fileName + ".jpg");

        }

        StartisIFrame = false;
    }
    /**
     * Stops the helper, using this activity as its context, then stops listening, which
     * startRecode may have turned on.
     */
    public void stopRecode(int bitRate, boolean isRecording) {
        StartisIFrame=false;
         recodeHelper.setContext(this);
         recodeHelper.stopRecording();


        StopAudio();
    }
	
	/**
	 * Non-empty Wi-Fi lists go to handler as message 833, with the bytes under data.
	 */
	@Override
	public void callBackGetWIFIList(String uId, byte[] result, int nLen) {
		LogHelper.v("test", "liveview  callBackGetWIFIList");
        if(result.length>0){
            Bundle b = new Bundle();
            b.putByteArray("data", result);
            Message msg = new Message();
            msg.what = 833;
            msg.setData(b);
            handler.sendMessage(msg);
        }
	}

    @Override
    public void callBackRecordFileSearchResult(String strDID, byte[] recordData,
                                               int dataCount, long totalFileSize, int tzoneUnused, int recordTypeUnused,
                                               int startYear, int startMonth) {

    }

    @Override
    public void callBack_PlayBackControlResult(String uId, int result,
                                               int Command) {

    }

    @Override
    public void CallBack_ProcessEventSensorReport(String strDID, byte[] data,
                                                  int nLenUnused, int type, int nRemindIndex, int nEventIndex,
                                                  int nEventID, int nSubID, int nVideoDevChIdxID) {

    }

    @Override
    public void callBack_PushEventData(String strDID, byte[] data, int nLen,
                                       int type, int nRemindIndex, int nEventIndex, int nEventID, int nSubID,
                                       int nParam, int nVideoDevChIdxID) {

    }

    /**
     * Receives the preset list one entry per call on a worker thread. Each entry goes to
     * presetHandle as message 2, and the last call sends 997.
     */
    @Override
    public void Callback_GetPresetList(String presetName, int presetIndex, boolean isLast) {
        if (!isThisGetList) {
            return;
        }
        if (isLast) {
            isGetPresetListSuccess = true;
            presetHandle.sendEmptyMessage(997);
            isThisGetList = false;
        } else {
            Message msg = new Message();
            msg.what = 2;
            Bundle b = new Bundle();
            b.putString("presetName", presetName);
            b.putInt("presetIndex", presetIndex);
            msg.setData(b);
            presetHandle.sendMessage(msg);
        }
    }

    /**
     * A successful add closes the panel dialog and fetches the list again 300 ms later (999); a
     * failure unlocks the buttons after 100 ms (1000).
     */
    @Override
    public void callback_presetAddSuccess(boolean isSuc) {
        if (isSuc) {
            if (mPresetControlDialog != null) {
                mPresetControlDialog.changeAddStatus();
                mPresetControlDialog.dismiss();
            }

            // 刷新预置点列表
            presetHandle.sendEmptyMessageDelayed(999, 300);
        } else {
            // 请求失败刷新列表
            presetHandle.sendEmptyMessageDelayed(1000, 100);
        }
    }

    /**
     * A successful delete closes the panel dialog and fetches the list again 300 ms later (998); a
     * failure unlocks the buttons.
     */
    @Override
    public void callback_presetDelOneSuccess(boolean isSuc) {
        if (isSuc) {
            if (mPresetControlDialog != null) {
                mPresetControlDialog.dismiss();
            }
            // 刷新预置点列表
            presetHandle.sendEmptyMessageDelayed(998, 300);
        } else {
            presetHandle.sendEmptyMessageDelayed(1000, 100);
        }
    }

    /**
     * Only the preset flag is used. It decides whether the preset controls appear, and the first
     * report sends 995 after 100 ms to reset the preset UI.
     */
    @Override
    public void CallBack_CameraCapabilityInfo(String uId, String jcDevType,
                                              String jcProvider, int fgSupportPir, int fgSupportRF,
                                              int fgSupportMotor, int jcDevTypeFlag, int fgSupportBt,
                                              int fgIrLedUseArrayLed, int fgUseAudioAmpSw,
                                              int fgIrcutLineInverse, int fgIrcutDrvUseAmp,
                                              int fgIrcutDetectInverse, int fgDsaCtrlMotor,
                                              int fgNoGlobalDefense, int fgUseDsa, int fgUartRecvEn,
                                              int fgUserSettingAr0130Type, int fgCmosResetDirNormal,
                                              int fgSupportZibeeMode, int fgSupportSensorPir,
                                              int fgSupportSensorPirPresetPoint, int fgSupportPreset,
                                              int fgSupportPresetPatrol, int fgSupportAlarmShelterDelay,
                                              int fgCloudStorageType, int bStorageSpaceExtern,
                                              int bVer, int fgSupportH264Recording,
                                              int fgSupportH265Recording) {
        LogHelper.d("ddd", "CallBack_CameraCapabilityInfo = " +
                "  ,jcDevType = " + jcDevType + "  ,did = " + uId + "  ,jcDevType = " + jcDevType + "  ,jcProvider = "
                + jcProvider + "  ,fgSupportPir = " + fgSupportPir + "  ,fgSupportRF = "
                + fgSupportRF + "  ,fgSupportMotor = " + fgSupportMotor + "  ,jcDevType = "
                + jcDevTypeFlag + "  ,fgSupportBt = " + fgSupportBt + "  ,fgIrLedUseArrayLed = "
                + fgIrLedUseArrayLed + "  ,fgUseAudioAmpSw = " + fgUseAudioAmpSw
                + "  ,fgIrcutLineInverse = " + fgIrcutLineInverse + "  ,fgIrcutDrvUseAmp = "
                + fgIrcutDrvUseAmp + "  ,fgIrcutDetectInverse = " + fgIrcutDetectInverse
                + "  ,fgDsaCtrlMotor = " + fgDsaCtrlMotor + "  ,fgNoGlobalDefense = "
                + fgNoGlobalDefense + "  ,fgUseDsa = " + fgUseDsa + "  ,fgUartRecvEn = "
                + fgUartRecvEn + "  ,fgUserSettingAr0130Type = " + fgUserSettingAr0130Type
                + "  ,fgCmosResetDirNormal = " + fgCmosResetDirNormal
                + "  ,fgSupportZibeeMode = " + fgSupportZibeeMode
                + "  ,fgSupportPreset = " + fgSupportPreset + "  ,bVer = " + bVer);
        isSupportPreset = fgSupportPreset == 1;
        if (isFristGetPresetList) {
            presetHandle.sendEmptyMessageDelayed(995, 100);
            isFristGetPresetList = false;
        }

    }

    @Override
    public void callBack433Data(String strDID, byte[] data, int dataLen,
                                int SensorType, int AlarmType, int BatteryVL, int enemyNum,
                                int gasNum, int infraredNum) {

    }

    /**
     * A successful rename closes the dialog and sends 996 after 100 ms; a failure unlocks the
     * buttons.
     */
    @Override
    public void callback_presetReSuccess(boolean isSuc) {
        if (isSuc) {
            if (mRenameDialog != null) {
                mRenameDialog.dismiss();
            }

            // 刷新预置点列表
            presetHandle.sendEmptyMessageDelayed(996, 100);
        } else {
            // 请求失败刷新列表
            presetHandle.sendEmptyMessageDelayed(1000, 100);
        }
    }

    /**
     * Guard settings arrive separately and are merged into the list entry with index 31, if one
     * exists. The list is not redrawn here.
     */
    @Override
    public void callback_GetPresetGuradsInfo(String uId, String preStr, int idx,
                                             int usWhatAction, int usMotionTime) {
        for (PresetInfo item : presetList) {
            if (item.getPresetIndex() == 31) {
                item.setPresetName(preStr);
                item.setGurads(true);
                item.setFgSwitch(usWhatAction);
                item.setwDelaySec(usMotionTime);
                break;
            }
        }
    }

    @Override
    public void CallBack_Get_Updatefileinfo(String uId, UpdateType up) {

    }

    @Override
    public void CallBackGetWIFIList(String mStrDeviceID, byte[] szBuf, int nBufLen) {

    }

    @Override
    public void CallBack_GetRecordTimeWeekResult(String strDID, byte[] result, int nLen) {

    }

    @Override
    public void CallBackCameraAdvanceInfo(String uId, String supProvider,
                                          String fcpu, int isOS2weishi, int isEasy4ip, int outterNetflowSize,
                                          int innerNetflowSize, int isOnLine, int isSleep,
                                          int recordStorageType, int lightPercent, int coveredPercent,
                                          int ddnsServiceState, int mtAlarmServiceState,
                                          int clienNumberLimit, int clientNumber, int isFormating,
                                          int supProtocol, int audioCap, int asyncTime, int suportIo,
                                          int suportAudioOnly, int suportMinSecRecord,
                                          int suportAlarmshelterDelay, int suportDateFormat,
                                          int suportFrameQualitySet, int codeRate, int reserved1,
                                          int reserved2, byte[] wifilistInfo,
                                          String ap_essid, String wifi_ip, String wire_ip, String wifi_mac,
                                          String wire_mac, int suportExternCoodDeployHui) {

    }

    @Override
    public void CallBack_SetMICParamCallback(String uId, int resultoff, int controlOff) {

    }

    @Override
    public void CallBack_SetSpeakParamCallback(String uId, int resultoff, int controlOff) {

    }

    @Override
    public void CallBack_SetTimeZoneParamCallback(String uId, int resultoff, int controlOff) {

    }

    @Override
    public void CallBack_SetIRParamCallback(String uId, int resultoff, int controlOff) {

    }

    @Override
    public void CallBack_SetIRLedParamCallback(String uId, int resultoff, int controlOff) {

    }

    @Override
    public void CallBack_SetPIRParamCallback(String uId, int resultoff, int controlOff) {

    }

    @Override
    public void CallBack_SetMotiondetectParamCallback(String uId, int resultoff, int controlOff) {

    }

    @Override
    public void CallBack_SetAlarmModeParamCallback(String uId, int resultoff, int controlOff) {

    }

    @Override
    public void CallBack_SetRecordTypeParamCallback(String uId, int resultoff, int controlOff) {

    }

    @Override
    public void CallBack_SetVideoModeParamCallback(String uId, int resultoff, int controlOff) {

    }

    @Override
    public void CallBack_SetEnvironmentModeParamCallback(String uId, int resultoff, int controlOff) {

    }

    @Override
    public void CallBack_SetOSDItemParamCallback(String uId, int resultoff, int controlOff) {

    }

    @Override
    public void CallBack_SetNewPasswordParamCallback(String uId, int resultoff, int controlOff) {

    }

    @Override
    public void CallBack_SetWifiParamCallback(String uId, int resultoff, int controlOff) {

    }

	/**
	 * Result 0 means formatting has started. The shared flag blocks a second format, and the
	 * settings are requested again so the new sizes appear.
	 */
	@Override
	public void CallBack_SetFormatSDParamCallback(String uId, int result, int result2) {
        final int e = result;
		runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if (e == 0) {
                    showToast(R.string.GeShiHuaZhong);
                    MainCameraFragment.setFormattingSD(true);

                    if (mDevice!=null)
                        CPPPPChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(mDevice.UID,mNvrChannel);
                } else {
                    showToast(R.string.GeShiHuaShiBai);

                }
            }

        });
	}

    @Override
    public void CallBack_SetSensorAddPreset(boolean isSuc) {

    }

    @Override
    public void CallBack_DelSensorToPreset(boolean isSuc) {

    }

    /**
     * Forwards the signal state in arg1 and the quality in arg2, with the UID in obj. Handler case
     * 1112 reads arg1 and obj.
     */
    @Override
    public void getWifiState(String devUID, int signal, int quality) {

        Message msg = new Message();
        msg.what = 1112;
        msg.obj = devUID;
        msg.arg1 = signal;
        msg.arg2 = quality;
        handler.sendMessage(msg);
    }

    /**
     * Only a negative code that arrives before the first callback shows its tip; the first
     * callback of any kind sets IsPlayReceiver, which silences the rest.
     */
    @Override
    public void playStartError(final int errorCode) {
        LogHelper.d("tip", "error Code = " + errorCode);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errorCode < 0 && !IsPlayReceiver) {
                    String para = ErrorCodeRegisterControl.getErrorTipByErrorCode(errorCode);
                    if(para!=null)
                        ToastUtils.showLong(LiveViewYLianNvrActivity.this,para);
                }
                IsPlayReceiver = true;
            }
        });

    }

    /**
     * Shows the first SD problem found by checking SDStatus[2] to SDStatus[6] in order; with none
     * set, it opens the events screen directly. Index 2 offers formatting, 3, 4 and 5 show the
     * write error, read error and damage texts, and 6 a nearly-full warning whose confirm also
     * opens events. The array needs at least 7 entries.
     */
    public void showSDCardInfoDialog(final int[] SDStatus) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_device_del_sd, null);
        popWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);

        TextView text_title = (TextView) view.findViewById(R.id.text_title);
        TextView comfirm_del_device_content = (TextView) view.findViewById(R.id.comfirm_del_device_content);
        TextView comfirm_del_device_content2 = (TextView) view.findViewById(R.id.comfirm_del_device_content2);
        TextView comfirm_del_device_content3 = (TextView) view.findViewById(R.id.comfirm_del_device_content3);
        TextView comfirm_del_device_content4 = (TextView) view.findViewById(R.id.comfirm_del_device_content4);
        TextView comfirm_del_device_comfirm1 = (TextView) view.findViewById(R.id.sd_comfirm);
        ImageView split_line = (ImageView) view.findViewById(R.id.separator);

        TextView comfirm_del_device_cancel = (TextView) view.findViewById(R.id.comfirm_del_device_cancel);
        TextView comfirm_del_device_comfirm = (TextView) view.findViewById(R.id.comfirm_del_device_comfirm);
        View tran_iv = view.findViewById(R.id.tran_iv);


        tran_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        comfirm_del_device_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popWindow.dismiss();
            }
        });
        comfirm_del_device_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // While a format is running, the button only repeats the formatting toast.
                if (MainCameraFragment.FormattingSD) {
                    showToast(R.string.GeShiHuaZhong);
                } else {
                    formatSDCard();
                    popWindow.dismiss();
                }

            }
        });
        comfirm_del_device_comfirm1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (SDStatus[6] > 0) {
                    goShowUpEventActivity();
                }
                popWindow.dismiss();
            }
        });

        // The first outside touch only installs a second interceptor; outside touches after that
        // close the popup.
        popWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popWindow.setTouchInterceptor(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                                popWindow.dismiss();
                            }
                            return false;
                        }
                    });
                }

                return false;
            }

        });
        popWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.tran));
        if (SDStatus[2] > 0) {
            comfirm_del_device_content3.setVisibility(View.VISIBLE);
            comfirm_del_device_content4.setVisibility(View.VISIBLE);
            comfirm_del_device_cancel.setVisibility(View.VISIBLE);
            comfirm_del_device_comfirm.setVisibility(View.VISIBLE);
            split_line.setVisibility(View.VISIBLE);
            comfirm_del_device_comfirm1.setVisibility(View.GONE);
            popWindow.showAtLocation((View) findViewById(R.id.monitor_rl), Gravity.CENTER, 0, 0);
        } else if (SDStatus[3] > 0) {//SD卡写错误
            comfirm_del_device_content2.setVisibility(View.GONE);
            text_title.setVisibility(View.GONE);
            comfirm_del_device_content3.setVisibility(View.GONE);
            comfirm_del_device_content4.setVisibility(View.GONE);
            comfirm_del_device_cancel.setVisibility(View.GONE);
            comfirm_del_device_comfirm.setVisibility(View.GONE);
            split_line.setVisibility(View.GONE);
            comfirm_del_device_comfirm1.setVisibility(View.VISIBLE);
            comfirm_del_device_content.setVisibility(View.VISIBLE);
            comfirm_del_device_content.setText(R.string.SDKaXieCuoWu);

            popWindow.showAtLocation((View) findViewById(R.id.monitor_rl), Gravity.CENTER, 0, 0);
        } else if (SDStatus[4] > 0) {//SD卡读错误
            comfirm_del_device_content2.setVisibility(View.GONE);
            text_title.setVisibility(View.GONE);
            comfirm_del_device_content3.setVisibility(View.GONE);
            comfirm_del_device_content4.setVisibility(View.GONE);
            comfirm_del_device_cancel.setVisibility(View.GONE);
            comfirm_del_device_comfirm.setVisibility(View.GONE);
            split_line.setVisibility(View.GONE);
            comfirm_del_device_comfirm1.setVisibility(View.VISIBLE);
            comfirm_del_device_content.setVisibility(View.VISIBLE);
            comfirm_del_device_content.setText(R.string.SDKaDuCuoWu);
            popWindow.showAtLocation((View) findViewById(R.id.monitor_rl), Gravity.CENTER, 0, 0);
        } else if (SDStatus[5] > 0) {//SD卡损坏
            comfirm_del_device_content3.setVisibility(View.GONE);
            comfirm_del_device_content4.setVisibility(View.GONE);
            comfirm_del_device_cancel.setVisibility(View.GONE);
            comfirm_del_device_comfirm.setVisibility(View.GONE);
            split_line.setVisibility(View.GONE);
            comfirm_del_device_comfirm1.setVisibility(View.VISIBLE);
            text_title.setText(R.string.SDKaSunHuai);
            comfirm_del_device_content.setText(R.string.SheBeiJianCeDaoSDKYSHWFLXJ);
            comfirm_del_device_content2.setText(R.string.BoFangQingZiXiJianC);
            popWindow.showAtLocation((View) findViewById(R.id.monitor_rl), Gravity.CENTER, 0, 0);
        }else if(SDStatus[6] > 0){//SD卡存在快满了的情况
            comfirm_del_device_content2.setVisibility(View.GONE);
            text_title.setVisibility(View.GONE);
            comfirm_del_device_content3.setVisibility(View.GONE);
            comfirm_del_device_content4.setVisibility(View.GONE);
            comfirm_del_device_cancel.setVisibility(View.GONE);
            comfirm_del_device_comfirm.setVisibility(View.GONE);
            split_line.setVisibility(View.GONE);
            comfirm_del_device_comfirm1.setVisibility(View.VISIBLE);
            comfirm_del_device_content.setVisibility(View.VISIBLE);
            comfirm_del_device_content.setText(R.string.KuaiManLeDangQianZhuangTWFGLX);
            popWindow.showAtLocation((View) findViewById(R.id.monitor_rl), Gravity.CENTER, 0, 0);

        } else {
            goShowUpEventActivity();
        }
    }//缩率图数据
    /**
     * Saves a thumbnail, stops the live stream and opens EventShowUpActivity with the device
     * identity, the channel and isLive set to true.
     */
    private void  goShowUpEventActivity() {
        lastsnap();
        if(monitorGlview!=null)
            monitorGlview.deattachCamera();
        CPPPPChannelManagement.getInstance().StopPPPPLivestream(mDevUID);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        //传参
        bundle.putLong("db_id", mDevice.DBID);
        bundle.putString("dev_uuid", mDevice.UUID);
        bundle.putString("dev_uid", mDevice.UID);
        bundle.putString("view_acc", mDevice.viewAccount	);
        bundle.putString("view_pwd",  mDevice.viewPassword);
        bundle.putString("dev_nickName",  mDevice.nickName);
        bundle.putInt("camera_channel",  mDevice.channelIndex);
        bundle.putInt("camera_public", mDevice.isPublic ?1:0);
        bundle.putInt("nvrChannel", mNvrChannel);
        bundle.putInt("nvrConversionChannel", mDevice.getiChannel());
        bundle.putBoolean("isLive", true);
        intent.putExtras(bundle);
        intent.setClass(this, EventShowUpActivity.class);
        startActivity(intent);
    }

    @Override
    public void getNvrDeviceInfoCallback(String did, String model, String osver, String wifi_MODE, String wifi_on, String mac_str, String wifi_name, byte[] WifiArray) {

    }

    @Override
    public void callBackIpcAllConfiguration(boolean arg0) {

    }

    @Override
    public void callBackGetNvrDiskInfo(NvrDiskInfo nvrDiskInfo) {

    }

    /**
     * Asks for confirmation before sending FormatSD for the current channel; cancel sends nothing.
     */
    private void formatSDCard ()  {
        new AlertDialog.Builder(LiveViewYLianNvrActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getText(R.string.JingGao)).setMessage(getText(R.string.GeShiHuaMingLingJiangYQCSDCardNSYSJJX))
                .setPositiveButton(getText(R.string.QueDing), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        CPPPPChannelManagement.getInstance().FormatSD(mDevUID, mNvrChannel);//Nvr通道
                    }
                }).setNegativeButton(getText(R.string.QuXiao), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * 初始化预置位弹出窗口
     */
    public void initPresetPopupWindow() {
        // Preset popup spanning the full width, 675 px tall. It binds the preset list widgets to
        // the popup's own views, replacing the portrait bindings, so preset messages update the
        // popup from then on.
        View view = LayoutInflater.from(this).inflate(R.layout.popup_preset,null);
        presetPop = new PopupWindow(view, -1, 675);
        presetPop.setAnimationStyle(R.style.AnimationPreview);
        ImageView preset_back_iv = (ImageView) view.findViewById(R.id.preset_back_iv);
        liv_preset_lv = (ListView) view.findViewById(R.id.liv_preset_lv);
        liv_preset_lv.setAdapter(mPresetAdapter);
        no_preset_tips_ll = (LinearLayout) view.findViewById(R.id.no_preset_tips_ll);
        getting_preset_tip = (TextView) view.findViewById(R.id.getting_preset_tip);
        add_preset_ll = (LinearLayout) view.findViewById(R.id.add_preset_ll);
        add_preset_ll.setOnClickListener(this);
        presetPop.setFocusable(true);// 获取焦点，Back键可关闭弹窗
        presetPop.setOutsideTouchable(true);// true：设置触摸外面时消失
        presetPop.setBackgroundDrawable(new ColorDrawable(0x0));
        preset_back_iv.setOnClickListener(this);
        // 弹窗消失时重置面板状态
        presetPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                isShowBasicPanel = false;
                presetPop.dismiss();
            }
        });

        presetPop.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    presetPop.dismiss();
                    return false;
                }
                return false;
            }
        });
    }

    /**
     * 初始化竖屏布局
     */
    private void initYLianPortraitView(){
        // Binds the portrait panels (album list, playback, channel grid, presets and the bottom
        // buttons), then sizes the bottom icons from the screen height.
        live_photo_panel_ll = (LinearLayout) findViewById(R.id.live_photo_panel_ll);
        pane_viedo_playback_iv = (ImageView) findViewById(R.id.pane_viedo_playback_iv);
        live_playback_panel_ll=(LinearLayout) findViewById(R.id.live_playback_panel_ll);
        live_setting_panel_ll=(LinearLayout) findViewById(R.id.live_setting_panel_ll);
        bottom_menu_rl = (RelativeLayout) findViewById(R.id.bottom_menu_rl);
        live_photo_lv=(ListView) findViewById(R.id.live_photo_lv);
        mDataImageListVelbevoAdapter=new LivePhotoAdapter(this);
        live_photo_lv.setAdapter(mDataImageListVelbevoAdapter);
        live_photo_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent1 = new Intent(LiveViewYLianNvrActivity.this, PhotoForSingleDeviceActivity.class);
                intent1.putExtra("deviceInfo", mDevice);
                List<String> keyValue = new ArrayList<String>();
                keyValue.addAll(mGroupImageMap.keySet());
                // Album rows map to the date keys of mGroupImageMap in map order; the tapped date
                // is passed on only when it exists.
                if (keyValue.size() > 0 &&position< keyValue.size()){
                    intent1.putExtra("searchDate" ,keyValue.get(position));
                }
                LiveViewYLianNvrActivity.this.startActivity(intent1);
            }
        });
        live_loudspeaker_fl=(FrameLayout)findViewById(R.id.live_loudspeaker_fl);
        live_loudspeaker_fl.setOnClickListener(this);
        findViewById(R.id.live_other_choose_fl).setOnClickListener(this);
        live_other_panel_rl =(RelativeLayout)findViewById(R.id.live_other_panel_rl);
        live_photo_tip_ll=(LinearLayout) findViewById(R.id.live_photo_tip_ll);
        //回放
        findViewById(R.id.viedo_playback_ll).setOnClickListener(mDeviceSettingOnClick);
        //相册
        findViewById(R.id.photo_album_ll).setOnClickListener(mDeviceSettingOnClick);
        //设备
        findViewById(R.id.device_list_ll).setOnClickListener(mDeviceSettingOnClick);

        // Preset布局 (竖屏）
        live_preset_panel_ll =(LinearLayout)findViewById(R.id.live_preset_panel_ll);
        live_preset_vertical_rl =(RelativeLayout) findViewById(R.id.live_preset_vertical_rl);
        live_preset_vertical_rl.setOnClickListener(mDeviceSettingOnClick);
        // The preset block inside the portrait layout is hidden; presets are reached through the
        // panel button or the popup.
        findViewById(R.id.preset_parent_llayout).setVisibility(View.GONE);//隐藏预制位
        //配置预置点
        preset_information_ll=(LinearLayout) findViewById(R.id.preset_information_ll);
        liv_preset_lv = (ListView) findViewById(R.id.liv_preset_lv);
        liv_preset_lv.setAdapter(mPresetAdapter);
        no_preset_tips_ll = (LinearLayout) findViewById(R.id.no_preset_tips_ll);
        getting_preset_tip = (TextView) findViewById(R.id.getting_preset_tip);
        add_preset_ll = (LinearLayout) findViewById(R.id.add_preset_ll);
        add_preset_ll.setOnClickListener(this);
        if(isSupportPreset)
            add_preset_ll.setVisibility(View.VISIBLE);

            if(isSupportPreset)
            {
                if(live_preset_vertical_rl!=null)
                    live_preset_vertical_rl.setVisibility(View.VISIBLE);
            }
            else
            {
                if(live_preset_vertical_rl!=null)
                    live_preset_vertical_rl.setVisibility(View.GONE);
            }

        //Preset
            showPresetListInfo();


        // The multi-channel button appears only when multi-channel mode is on and the version
        // suffix is neither 23 nor 29.
        if (UbiaApplication.ISMULTICHANNELMODEOPEN
                    && !UbiaApplication.versionNameSub.equals("23")
                    && !UbiaApplication.versionNameSub.equals("29")) {
                // 添加多频道按钮

                multiChannelPlayIcon = (ImageView) findViewById(R.id.right_image2);
                multiChannelPlayIcon.setImageResource(R.drawable.selector_liveview_multichannel_img);
                multiChannelPlayIcon.setVisibility(View.VISIBLE);
                multiChannelPlayIcon.setOnClickListener(this);
            }
        panelSwitch(showPanelSwitch);// 切换到当前选择的面板
        setlive_loudspeaker_fl_Speaking();//说话音频监听的改变图片
        // 以下根据手机分辨率改变图标大小及间距
        int defWH = 142;
        int defpadding = 20;
        ViewGroup.LayoutParams ll=live_other_panel_rl.getLayoutParams();
        float ratio;
        ll.height = 140;
        if(screenHeight < 1280)
        {
            ratio = (float) Math.round((float)screenHeight/1280*10)/10;
            defpadding *= ratio;
            ll.height = (int) (ratio * 140);
            defWH = (int) (60 * ratio);
        }
        else if(screenHeight>1800 && screenHeight<1920){
            ratio = (float) Math.round((float)screenHeight/1920*10)/10;
            defpadding *= ratio;
            ll.height = (int) (250*ratio);
            defWH = (int) (142 * ratio);
        }
        else if(screenHeight>=1920)
        {
            defpadding = 36;
            ll.height = 300;
        }
        else
        {
            defWH = 60;
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(R.id.viedo_playback_ll).getLayoutParams();
        params.setMargins(0, defpadding, 0, 0);

        params=  (LinearLayout.LayoutParams) findViewById(R.id.device_list_ll).getLayoutParams();
        params.setMargins(0, defpadding, 0, 0);

        params=  (LinearLayout.LayoutParams) findViewById(R.id.photo_album_ll).getLayoutParams();
        params.setMargins(0, defpadding, 0, 0);

        if(pane_viedo_playback_iv!=null)
        {
            ViewGroup.LayoutParams p=pane_viedo_playback_iv.getLayoutParams();
            p.width = defWH ;
            p.height = defWH ;
        }
        if(photo_album_img!=null)
        {
            ViewGroup.LayoutParams p=photo_album_img.getLayoutParams();
            p.width = defWH ;
            p.height = defWH ;
        }

        if(pane_device_list_img!=null)
        {
            ViewGroup.LayoutParams p=pane_device_list_img.getLayoutParams();
            p.width = defWH ;
            p.height = defWH ;
        }

    }

    // 根据选择去显示对应子布局
    private void panelSwitch(int switchView) {
        // Shows one of the four portrait panels after closing the extra panel: 101 album (scans
        // photos), 102 playback (connects the timeline and opens the extra panel), 103 channel
        // grid, 104 presets.
        if (isFristEnter || switchView != showPanelSwitch) {
            showOtherPanel(false);
            showPanelSwitch = switchView;
            switch (switchView) {
                case 101:
                    live_photo_panel_ll.setVisibility(View.VISIBLE);
                    live_playback_panel_ll.setVisibility(View.GONE);
                    live_setting_panel_ll.setVisibility(View.GONE);
                    live_preset_panel_ll.setVisibility(View.GONE);
                    bottom_menu_rl.setVisibility(View.VISIBLE);
                    scannerPhoto();
                    break;
                case 102://点击回放按钮走到这里
                    initHorizontalScrollView();
                    live_photo_panel_ll.setVisibility(View.GONE);
                    live_playback_panel_ll.setVisibility(View.VISIBLE);
                    live_setting_panel_ll.setVisibility(View.GONE);
                    live_preset_panel_ll.setVisibility(View.GONE);
                    bottom_menu_rl.setVisibility(View.VISIBLE);
                    showOtherPanel(true);
                    break;
                case 103:
                    live_photo_panel_ll.setVisibility(View.GONE);
                    live_playback_panel_ll.setVisibility(View.GONE);
                    live_setting_panel_ll.setVisibility(View.VISIBLE);
                    live_preset_panel_ll.setVisibility(View.GONE);
                    bottom_menu_rl.setVisibility(View.VISIBLE);
                    break;
                case 104:
                    live_photo_panel_ll.setVisibility(View.GONE);
                    live_playback_panel_ll.setVisibility(View.GONE);
                    live_setting_panel_ll.setVisibility(View.GONE);
                    live_preset_panel_ll.setVisibility(View.VISIBLE);

                    preset_information_ll.setVisibility(View.VISIBLE);
                    bottom_menu_rl.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * * 显示其它模块,然后展开动画*
     *
     * @param isShow
     */
    private void showOtherPanel(boolean isShow) {
        // Opening plays the scale animation before the panel becomes visible; the flag records the
        // state so the toggle button knows what to do next.
        if (isShow) {
            myAnimation_Scale = AnimationUtils.loadAnimation(LiveViewYLianNvrActivity.this, R.anim.scaleanimation);
            live_other_panel_rl.startAnimation(myAnimation_Scale);
            live_other_panel_rl.setVisibility(View.VISIBLE);
        } else {
            live_other_panel_rl.setVisibility(View.GONE);
        }
        isShowOtherPanel = isShow;
    }

    //相册
    private void scannerPhoto() {
        // Clears the album state, then scans the device folder on the thread pool. The background
        // step sorts newest first, and the results reach the list through photoHandle.
        mImageInfos.clear();
        if (chiledList != null)
            chiledList.clear();
        mGroupImageMap.clear();

        new AsyncTask<Void, Void, Void>() {
            private LoadingDialog loadingDialog = null;

            @Override
            protected void onPreExecute() {
                //创建进度框
                loadingDialog = new LoadingDialog(LiveViewYLianNvrActivity.this);
                loadingDialog.setCancelable(true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                getAllImages();
                //按先后顺序进行排序
                Collections.sort(mImageInfos, new ImageInfoComparator());
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // 数据显示在界面上
                if (mDataImageListVelbevoAdapter != null)
                    mDataImageListVelbevoAdapter.notifyDataSetChanged();

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Returns early without valid external storage. A missing folder sends 1111 so the empty tip
     * shows; otherwise the folder is scanned and 1 publishes the groups.
     */
    private void getAllImages() {
        File dir = new File(UbiaApplication.PHOTO_SAVE_URL + mDevice.UID + "/");
        if (!getHelper().isSDCardValid()) {
            return;
        }
        Log.i("IOTCamera", "getAllImages:00000000");
        Log.i("IOTCamera", "getAllImages:11211221111>>>" + dir.getAbsolutePath());
        if (!dir.exists()) {
            photoHandle.sendEmptyMessage(1111);
            Log.i("IOTCamera", "getAllImages:222>>>" + dir.getAbsolutePath());
            return;
        } else {
            getDeviceImages(dir);
            photoHandle.sendEmptyMessage(1);
        }
    }

    /**
     * NVR files sit in a subfolder named after the channel index. JPG and MP4 files are collected;
     * an MP4 smaller than 25600 bytes is deleted and skipped. Each kept file is grouped by the
     * first 10 characters of its time string, the yyyy-MM-dd part.
     */
    private void getDeviceImages(File dir) {
        File dirFile;
        //nvr设备按通道存放
        if (mDevice.isNvrHost || mDevice.isNvr)
            dirFile = new File(dir.getAbsolutePath()
                    + "/" + mDevice.getiChannel());
        else {
            //非NVR设备
            dirFile = new File(dir.getAbsolutePath() + "/");
        }
        if (dirFile.exists()) {

            File[] files = dirFile.listFiles();
            for (File file : files) {
                if (!file.isDirectory() && file.isFile()) {
                    if (file.getName().toUpperCase().contains(".JPG")
                            || file.getName().toUpperCase().contains(".MP4")) {
                        LogHelper.v("getDeviceImages", "file.getTotalSpace() =" + file.getTotalSpace());
                        if (file.getName().toUpperCase().contains(".MP4")
                                && file.length()<25600){
                            file.delete();
                            continue;
                        }

                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.name = file.getName();
                        imageInfo.path = file.getAbsolutePath();
                        imageInfo.uri = "file://" + imageInfo.path;
                        imageInfo.lastModifed = file.lastModified();
                        imageInfo.device = mDevice;
                        if (imageInfo.path.toUpperCase().contains(".MP4")) {
                            imageInfo.isRecodeImage = true;
                        } else {
                            imageInfo.isRecodeImage = false;
                        }
                        mImageInfos.add(imageInfo);
                        String xxxx = DateUtils
                                .getStringTime(imageInfo.lastModifed,
                                        "yyyy-MM-dd  HH-mm-ss");
                        String date = xxxx.substring(0, 10);
                        if (!mGroupImageMap.containsKey(date)) {
                            chiledList = new ArrayList<ImageInfo>();
                            chiledList.add(imageInfo);
                            mGroupImageMap.put(date, chiledList);
                        } else {
                            ArrayList<ImageInfo> keyValue = mGroupImageMap
                                    .get(date);
                            keyValue.add(imageInfo);
                        }
                    }
                }
            }
        }

    }
    /**
     * Lets the manager empty the audio buffer, for example around a seek, so old audio is not
     * played.
     */
    @Override
    public void shouldClearBuffer() {
        LogHelper.i("AudioBuffer", "shouldClearBuffer.AudioBuffer.ClearAll");
        if (AudioBuffer != null)
            AudioBuffer.clear();
    }
    @Override
    public void RollBackToCurrentTimecallback(int arg0) {
    }

    /**
     * Listening during playback. It creates the buffer and player if needed, then starts playback
     * with the device codec and the audio thread, without the live startAudioFromNvr request.
     */
    protected void StartPlaybackAudio() {
        LogHelper.i("onTouch", "button_say.StartAudio");
        synchronized (this) {
            if(AudioBuffer == null)
                AudioBuffer = AudioFrameBuffer.getInstance();
            if (audioPlayer == null) {
                audioPlayer = AudioPlayer2.getInstance(AudioBuffer,this,this);
                StartEcho();
            }
            AudioBuffer.clear();
            audioPlayer.startPlay(mDevice.getAudioCodec());
            CPPPPChannelManagement.getInstance().PPPPStartAudio_Thread(mDevUID, mNvrChannel);
        }
        IsmVoiceComeFromDev = true;
        live_sound_vertical_iv.setBackgroundResource(R.drawable.selector_live_sound_img);
        IsmVoiceComeFromDev = true;
    }

	/**
	 * Connects the timeline. It finds the current time, registers for play, frame-count and buffer
	 * callbacks, and installs the event-bitmap listener and the return-to-live, previous-day,
	 * next-day and date-picker buttons. In a layout without the timeline it does nothing.
	 */
	private void initHorizontalScrollView(){
		myHorizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.myHorizontalScrollView);
		if(myHorizontalScrollView != null){
			
			currenTime = myHorizontalScrollView.locateCurrentTime();
			
			myHorizontalScrollView.setTimeLinePlayCallBackInterface(this);
			
			timeUnit = myHorizontalScrollView.scaleView.getTimeUnit();
			
			CPPPPChannelManagement.getInstance().setgetCountBack(this);
			
			CPPPPChannelManagement.getInstance().setShouldClearBufferBack(this);
			
			myHorizontalScrollView.setRollBackToCurrentTimeCallbackInterface(this);
			
			//回放bitmap通知处理
			PlaybackDelegate.getInstance().setListener(new PlaybackListener() {

				@Override
				public void onStateChanged(boolean state) {
				}

				@Override
				public void onBitmapReceived(BitMapTimeData noteInfoData, boolean state) {
					if (myHorizontalScrollView != null && noteInfoData != null
							&& noteInfoData.mDevUid.equals(mDevUID)) {
						myHorizontalScrollView.setNoteInfoData(noteInfoData);
						mNoteInfoData = noteInfoData;
						// Event codes 2 and 4 are drawn as 2, and 13 and 1 as 13 on the alarm
						// track; 0 and any code whose low byte is 255 go to the normal track
						// unchanged.
						if (noteInfoData.event == 2 || noteInfoData.event == 4) {
							noteInfoData.event = 2;
							myHorizontalScrollView.setNoteInfoData(noteInfoData);
							mNoteInfoData = noteInfoData;
						} else if (noteInfoData.event == 13 || noteInfoData.event == 1) {
							noteInfoData.event = 13;
							myHorizontalScrollView.setNoteInfoAlarmData(noteInfoData);
							mNoteInfoAlarmData = noteInfoData;
						} else if (noteInfoData.event == 0) {
							myHorizontalScrollView.setNoteInfoData(noteInfoData);
							mNoteInfoData = noteInfoData;
						} else if ((noteInfoData.event & 0xff) == 255) {
							myHorizontalScrollView.setNoteInfoData(noteInfoData);
							mNoteInfoData = noteInfoData;
						}
						LogHelper.v("", "事件bitmap返回！！");
						// In portrait, the timeline becomes visible once its first bitmap arrives,
						// and it returns to currenTime unless a seek has cleared
						// isSrollToCurrentTime.
						if (!isHorizontal) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (isSrollToCurrentTime) {
										myHorizontalScrollView.scrollToTime(currenTime);
									}
									findViewById(R.id.timelineView).setVisibility(View.VISIBLE);
								}
							});
						}
					}
				}
			});
			
			rockbacktoLive_photo = (TextView) findViewById(R.id.rockbacktoLive_photo);
			playback_return_live_img = (ImageView)findViewById(R.id.playback_return_live_img);
			
			if(playback_return_live_img != null){
				playback_return_live_img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
                        // Return to live: stop playback and audio, register again as the play
                        // interface, request the live stream, stop counting buffered frames, empty
                        // the audio buffer and put the timeline back at the current time.
                        CPPPPChannelManagement.getInstance().StopAllPPPPLivestream(mDevUID, mNvrChannel);
                        //停止录像回放
						StopAllSpeak();
						CPPPPChannelManagement.getInstance()
								.setPlayInterface(LiveViewYLianNvrActivity.this);
						mDevice.isHaveIframe = false;
                        CPPPPChannelManagement.getInstance().StartPPPPLivestreamFromNvr(mDevUID, streamType, mNvrChannel);
						mProgressBar.show();
						CPPPPChannelManagement.getInstance().setgetCountBack(null);
						if (AudioBuffer != null) {
							AudioBuffer.clear();
						}

						if(myHorizontalScrollView != null){
							myHorizontalScrollView.refreshTimeLine();
							myHorizontalScrollView.locateCurrentTime();
						}

						StartisIFrame = false;
						//当前时间轴bitmap
						getTimeLineBitmap();
						
					}
				});
			}
			date_select_pre_v = (ImageView) findViewById(R.id.date_select_pre_v);
			date_select_next_v = (ImageView) findViewById(R.id.date_select_next_v);
			date_select_pre_v_ll = (LinearLayout) findViewById(R.id.date_select_pre_v_ll);
			date_select_next_v_ll = (LinearLayout) findViewById(R.id.date_select_next_v_ll);
			if (date_select_pre_v_ll != null) {
				date_select_pre_v_ll.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						isChangeingDate = true;
						isSrollToCurrentTime = true;
                        CPPPPChannelManagement.getInstance().StopAllPPPPLivestream(mDevUID, mNvrChannel);
                        //停止录像回放
						StopAllSpeak();

						if (myHorizontalScrollView != null) {
							// Steps back one day. A year below 10 means the scroll view's date was
							// never set, so the timeline is refreshed.
							myHorizontalScrollView.setCurrentDay(myHorizontalScrollView.getCurrentDay() - 1);
							if(myHorizontalScrollView.getCurrentYear() < 10){
								myHorizontalScrollView.refreshTimeLine();
							}
						}

						//前一天的bitmap
						getTimeLineBitmap();
					}
				});
			}
			if (date_select_next_v_ll != null) {
				date_select_next_v_ll.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						isChangeingDate = true;
						isSrollToCurrentTime = true;
                        CPPPPChannelManagement.getInstance().StopAllPPPPLivestream(mDevUID, mNvrChannel);
                        //停止录像回放
						StopAllSpeak();

						// Steps forward one day; the next bitmap request covers the new day.
						myHorizontalScrollView.setCurrentDay(myHorizontalScrollView.getCurrentDay() + 1);
							
						//后一天的bitmap
						getTimeLineBitmap();
					}
				});
			}
			live_time_tv = (TextView) findViewById(R.id.live_time_tv);
			
			playback_date_screen_img = (ImageView)findViewById(R.id.playback_date_screen_img);
			if(playback_date_screen_img != null){
				playback_date_screen_img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						LayoutInflater tLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
						popupView = tLayoutInflater.inflate(R.layout.timeline_choose_dialog, null);
						setPopupWindowDialog();

						ScreenInfo screenInfo = new ScreenInfo(
								LiveViewYLianNvrActivity.this);

						wheelMain = new TimeWheelPicker(popupView, 0);
						wheelMain.screenHeight = screenInfo.getHeight();

						Calendar calendar = Calendar.getInstance();
						// getToadyStartTime is in seconds, hence the factor 1000L. Calendar.MONTH
						// stays zero-based here for the picker, and bottomBtn adds 1 when applying
						// the result.
						calendar.setTimeInMillis(myHorizontalScrollView.getToadyStartTime() * 1000L);
						
						year = calendar.get(Calendar.YEAR);
						month = calendar.get(Calendar.MONTH);
						day = calendar.get(Calendar.DAY_OF_MONTH);

						hour = calendar.get(Calendar.HOUR_OF_DAY);
						min = calendar.get(Calendar.MINUTE);

						wheelMain.setDateTime(year, month, day, hour, min);

						if (mPopupWindowDialog != null) {
							mPopupWindowDialog.showAtLocation(
											(View) findViewById(R.id.rlmonitor),
											Gravity.CENTER, 0, 0);
						}
						bottomBtn();
						
					}
				});
				
			}
			getTimeLineBitmap();
			myHorizontalScrollView.setCurrentShowEventType((byte)bPlayType);
		}
	}

	/**
	 * 当前回放时间轴bitmap
	 */
	private void getTimeLineBitmap() {

		/*
		 * 开始年月日文件bitmap查询
		 */
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));// 得到当前的时间

		// Requests the recording bitmap of the displayed day: NVR disk for eventOrigin 1, the
		// channel's SD card for 2, nothing otherwise. A year below 10 means the timeline date is
		// unset, so it is refreshed first. The label shows the local time of the day's end.
		if(myHorizontalScrollView != null && myHorizontalScrollView.getCurrentYear() < 10){
			myHorizontalScrollView.refreshTimeLine();
		}
		int strTime_start = myHorizontalScrollView.getToadyStartTime();
		int strFileTime_end = myHorizontalScrollView.getToadyEndTime();
		
		if(live_time_tv != null){
			live_time_tv.setText(""+DateUtils.getLocalTime(strFileTime_end*1000L));
		}
		
		if(1 == eventOrigin){
			CPPPPChannelManagement.getInstance().getUserNVR_NVRRecordBitmap(mDevice.UID,mNvrChannel, mDevice.getiChannel(), strTime_start, strFileTime_end);
		}
		else if(2== eventOrigin){
			CPPPPChannelManagement.getInstance().getUserNVR_IPCRecordBitmap(mDevice.UID,mNvrChannel, mDevice.getiChannel(), strTime_start, strFileTime_end);
		}
	}

	/**
	 * Passes the play position to the camera object, if one exists for this UID.
	 */
	@Override
	public void PlayDataTime(long playTimeTick) {
		MyCamera currentCamera = CPPPPChannelManagement.getInstance()
				.getexistCamera(mDevUID);
		if (currentCamera != null) {
		    currentCamera.setTimeTick(playTimeTick);
		}
    }

	/**
	 * Flow control for playback based on the buffered frame count. After more than 10 reports
	 * above 300 that also exceed the last switching level, playback pauses; after more than 10
	 * reports below 150 that are also below it, playback resumes. Example: from pauseCount 0,
	 * eleven reports of 320 pause at level 320, and resuming then needs eleven reports under 150.
	 * Both directions share dirCount.
	 */
	@Override
	public void countback(int countback) {

		/*
		 * 根据缓存帧数暂停或恢复回放
		 */
		if (countback > 300) {
			// 缓存帧数大于300且在增加时暂停播放
			if (countback > pauseCount) {
				dirCount++;
				if (dirCount > 10) {
					pauseCount = countback;
					dirCount = 0;
					// 暂停播放
					if(!isPlayend){
						setPausePlay();
					}
				}
			}
		} else if (countback < 150) {
			// 缓存帧数小于150且在减少时恢复播放
			if (countback < pauseCount) {
				dirCount++;
				if (dirCount > 10) {
					pauseCount = countback;
					dirCount = 0;
					// 恢复播放
					if(!isPlayend){
						setResumePlay();
					}
				}
			}
		}

	}

	/**
	 * Pause command for the current source; with eventOrigin -1, nothing is sent.
	 */
	private void setPausePlay() {
		LogHelper.i("onTouch", "button_say.StartAudio setPausePlay eventOrigin: " + eventOrigin);
		if(1 == eventOrigin){
			CPPPPChannelManagement.getInstance().PauseNVRBitMapPlayPlayBack(mDevUID, mNvrChannel);
		}
		else if(2 == eventOrigin){
			CPPPPChannelManagement.getInstance().PauseBitMapPlayPlayBack(mDevUID, mNvrChannel, (byte) bPlayType);
		}
	}

	/**
	 * Resume command for the current source, with the same source rules as setPausePlay.
	 */
	private void setResumePlay() {
		LogHelper.i("onTouch", "button_say.StartAudio setResumePlay");
		if(1 == eventOrigin){
			CPPPPChannelManagement.getInstance().PauseNVRBitMapResumePlayBack(mDevUID, mNvrChannel);
		}
		else if(2 == eventOrigin){
			CPPPPChannelManagement.getInstance().PauseBitMapResumePlayBack(mDevUID, mNvrChannel, (byte) bPlayType);
		}
	}

	/**
	 * Shows the dragged timeline position as a time of day on the UI thread.
	 */
	@Override
	public void TimeLinePlayRockTimecallback(final int rockTime) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				rockbacktoLive_photo.setText(""+DateUtils.secToTime(rockTime));

			}
		});

	}

	/**
	 * The timeline was released at a position. Values of 1000000000 or more are absolute seconds
	 * to play from. bReqSerial is increased so older frames are dropped, streams stop, the chosen
	 * source seeks, and playback audio starts. 100 ms later the timeline scrolls to the position
	 * and frame counting resumes, unless the user is still operating it.
	 */
	@Override
	public void TimeLinePlayStatecallback(final int TimeLine) {
		StartisIFrame = false;
		if (TimeLine >= 1000000000) {

			bReqSerial++;
            CPPPPChannelManagement.getInstance().StopAllPPPPLivestream(mDevUID, mNvrChannel);
            //开始录像回放
			if (1 == eventOrigin && mDevice != null) {
                CPPPPChannelManagement.getInstance().SeekNVRBitMapPlayBack(mDevUID, mNvrChannel, mDevice.getiChannel(), TimeLine, 0L, bReqSerial, (byte) bPlayType);
			} else if (2 == eventOrigin && mDevice != null) {
                CPPPPChannelManagement.getInstance().SeekSDBitMapPlayBack(mDevUID, mNvrChannel, mDevice.getiChannel(), TimeLine, 0L, bReqSerial, bPlayType);
			}

			// Playback audio starts before the buffers are emptied, so sound from before the seek
			// is thrown away.
			StartPlaybackAudio();

			if (AudioBuffer != null) {
				AudioBuffer.clear();
				AudioFrameBuffer.getInstance().clear();
			}

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!myHorizontalScrollView.isOperating) {
						int tempTime = TimeLine
								- myHorizontalScrollView.getToadyStartTime();
						
						WeakReference<LiveViewYLianNvrActivity> weak = new WeakReference<LiveViewYLianNvrActivity>(LiveViewYLianNvrActivity.this);
                        CPPPPChannelManagement.getInstance().setgetCountBack(weak.get());
						myHorizontalScrollView.scrollToTime(tempTime);

						StartisIFrame = false;

					} else {
						LogHelper.e("error","设备正在操作！！！！！！！！！！");
					}

				}
			}, 100);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(mProgressBar!=null)
                    {
                        mProgressBar.show();
                    }
				}
			});

			// The next playback key frame recomputes the date, and arriving bitmaps no longer pull
			// the timeline back to now.
			isChangeingDate = false;
			isSrollToCurrentTime = false;
		}
	}


	@Override
	public void TimeTickback(int mCurrentUTCTime) {
	}

	/**
	 * The first call only creates the encoder; later calls pass echo data to it while talking.
	 */
	@Override
	public void AudioEchoData(byte[] data, int len) {
		if(audioEncoder == null){
			audioEncoder = new AudioEncoder(this);
		}else if(IsmVoiceGotoDev){
			audioEncoder.callBackAudioData(data, len);
		}
		
	}

	//Nvr弹窗初始化
	public void initNVR_SD_FileSettingPopupWindow() {
		// Standard source chooser with wrap-content size. It includes the text and icon views that
		// SetSearchRange_NVR_SD recolours.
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
	
	/**
	 * Compact chooser sized like the settings popup: a quarter or a fifth of the screen wide (0
	 * when called from onCreate, and set again before showing), 252 px tall above 1280 px,
	 * otherwise 168. It binds no icon views.
	 */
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
	
	/**
	 * Date picker popup across the full width over a semi-transparent black background; bottomBtn
	 * wires its buttons after each inflate.
	 */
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

	/**
	 * OK turns the picked date text into a time, moves the timeline to that day (month + 1 because
	 * Calendar months start at zero), closes the picker and requests that day's bitmap. Streams
	 * are stopped so playback waits for a new seek.
	 */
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
				// A year below 10 means the scroll view's date was never set, so it is set up
				// before the picked day is applied.
				if (myHorizontalScrollView.getCurrentYear() < 10) {
					myHorizontalScrollView.initCurrentDate();
				}
				myHorizontalScrollView.setCurrentYear(year);
				myHorizontalScrollView.setCurrentMonth(month);
				myHorizontalScrollView.setCurrentDay(day);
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

	/**
	 * The live flag follows the head type of the latest frame; callBackH264Data calls this for
	 * every live or playback frame.
	 */
	private void setLive(boolean isLive) {// 设置直播是否结束
		this.isLiving = isLive;
	}

	/**
	 * Sets the music stream to its maximum volume without showing any volume UI.
	 */
	public void autoSetAudioVolumn() {
		AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(
				AudioManager.STREAM_MUSIC,
				audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 1,
				0);

	}
	// Resizes the monitor view when the video aspect ratio changes
	private void resetMonitorViewHeight(final float oldRadio , float newRadio){
		// Acts only on a real change in ratio. Example: old 1.0 and new 0.75 give a ratio of 0.75,
		// which differs from 0.5625 by more than 0.01, so a 1080 px wide screen gets an 810 px
		// monitor in portrait, and the grid is rebuilt one second later.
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

	/**
	 * Example: a 1080 px width times 0.5625 gives 607 px of monitor height. The grid is rebuilt
	 * two seconds later so it uses the remaining space.
	 */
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

	/**
	 * Plain text list over infolist; isEnabled returns false, so tapping a row does nothing.
	 */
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

	/**
	 * Handles the portrait bottom panel: viedo_playback_ll toggles recording, photo_album_ll opens
	 * the album, the preset button opens the preset panel with a new list, and device_list_ll
	 * returns to live on the channel grid.
	 */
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
				
				// The list is requested only when the preset panel is not already visible, so
				// repeated taps do not restart the transfer.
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
				
				// Same return-to-live sequence as the timeline button, plus a timeline reset.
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
	
	/**
	 * Gesture callbacks for the talk controls. A tap toggles talking. A long press records whether
	 * listening was on and starts talking, unless timeline playback is active with frames.
	 */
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
			if(!IsmVoiceGotoDev){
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
						// Devices that report duplex support get a toast before talking starts.
						if(mDevice.getFgSupportAudioDuplex()!=0)showToast(R.string.SheBeiZhiChiShuangGongDJ);
						StartTalk();
					}
			}
			}
			
		}

	}

    /**
     * Preset list with replace, rename, delete and go actions on each row. Replace and delete lock
     * isSupportClick until a reply or the 5-second loop releases it; tapping a name moves the
     * camera there and highlights that row.
     */
    class PresetAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return presetList == null ? 0 : presetList.size();
        }

        @Override
        public Object getItem(int position) {
            return presetList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PresetItemHolder holder = null;
            if (convertView == null) {
                holder = new PresetItemHolder();
                convertView = View.inflate(LiveViewYLianNvrActivity.this, R.layout.item_preset_in_liveview, null);
                holder.presetNameTv = (TextView) convertView.findViewById(R.id.preset_name_tv);
                holder.replaceTv = (ImageView) convertView.findViewById(R.id.replace_tv);
                holder.renameTv = (ImageView) convertView.findViewById(R.id.rename_tv);
                holder.deleteTv = (ImageView) convertView.findViewById(R.id.del_tv);
                convertView.setTag(holder);
            } else {
                holder = (PresetItemHolder) convertView.getTag();
            }
            final PresetInfo presetInfo = presetList.get(position);
            holder.presetNameTv.setText(presetInfo.getPresetName());
            holder.replaceTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isSupportClick) {
                        CPPPPChannelManagement.getInstance().replacePreset(mDevUID, mNvrChannel, presetInfo.getPresetName(), presetInfo
                                .getPresetIndex());
                        isSupportClick = false;
                        isClickReplace = true;
                    }
                }
            });
            holder.renameTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showReNamePresetDialog(presetInfo.getPresetName(), presetInfo);
                    isClickReplace = false;
                }
            });
            holder.deleteTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isSupportClick) {
                        CPPPPChannelManagement.getInstance().delPresetOne(mDevUID, mNvrChannel, presetInfo.getPresetIndex());
                        isSupportClick = false;
                    }
                }
            });
            holder.presetNameTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CPPPPChannelManagement.getInstance().goPreset(mDevUID, mNvrChannel, presetInfo.getPresetIndex());
                    currentPresetPosition = position;
                    LogHelper.v("preset", " go preset " + position);
                    mPresetAdapter.notifyDataSetChanged();
                }
            });
            // The highlight depends on position, so every recycled row must set both colour and
            // selection.
            if (currentPresetPosition == position) {
                holder.presetNameTv.setTextColor(getResources().getColor(R.color.blue_light));
                holder.presetNameTv.setSelected(true);
            } else {
                holder.presetNameTv.setTextColor(getResources().getColor(R.color.font_style_colors_home));
                holder.presetNameTv.setSelected(false);
            }
            return convertView;
        }

        class PresetItemHolder {
            TextView presetNameTv;
            ImageView replaceTv, renameTv, deleteTv;
        }
    }

    //nvr gridview筛选
    public class NvrGridViewAdapter extends BaseAdapter {
        /**
         * Adapter for one page of the channel grid: page is the page index, pageSum the number of
         * pages and viewHeight the fixed cell height.
         */
        private LayoutInflater inflater;
        private int page;
        private int pageSum;
        private int viewHeight;

        public NvrGridViewAdapter(int page, Context context, int pageSum, int viewHeight) {
            this.page = page;
            this.pageSum = pageSum;
            this.inflater = LayoutInflater.from(context);
            this.viewHeight = viewHeight;
        }

        // page -1 shows every channel; otherwise a full page, or the remainder on the last page
        @Override
        public int getCount() {
            // Example: 9 channels, 4 per page, 3 pages. Pages 0 and 1 return 4; on page 2, 9 / 4
            // equals 2, so it returns 9 - 2 x 4 = 1.
            return page != -1 ? (mMainDevice.getNvrList().size() / showNvrSum != page ? showNvrSum : (mMainDevice.getNvrList().size() - (pageSum - 1) * showNvrSum)) : mMainDevice
                    .getNvrList().size();
        }

        @Override
        public Object getItem(int position) {

            return mMainDevice.getNvrList().size() >= 0 ? mMainDevice.getNvrList().get(page * 4 + position) : null;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NvrGridItemHolder holder = null;
            if (convertView == null) {
                holder = new NvrGridItemHolder();
                convertView = inflater.inflate(R.layout.item_nvr_child_grid, null);
                // Each cell gets full width and the computed height, so the rows fill the page
                // evenly.
                AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
                if (lp == null) {
                    lp = new AbsListView.LayoutParams(-1, viewHeight);
                    convertView.setLayoutParams(lp);
                } else {
                    lp.height = viewHeight;
                    lp.width = -1;
                }
                convertView.setLayoutParams(lp);
                holder.photoIv = (ImageView) convertView.findViewById(R.id.nvr_child_photo_iv);
                holder.intervalIv = (ImageView) convertView.findViewById(R.id.interval_iv);
                holder.conStateIv = (ImageView) convertView.findViewById(R.id.con_state_iv);
                holder.connectionStatusIv = (ImageView) convertView.findViewById(R.id.connection_status_iv);
                holder.nameTv = (AlwaysMarqueeTextView) convertView.findViewById(R.id.nvr_child_name_tv);
                holder.normalDisplayRl = (RelativeLayout) convertView.findViewById(R.id.normal_display_rl);
                holder.addDisplayRl = (RelativeLayout) convertView.findViewById(R.id.add_display_rl);
                holder.itemRl = (RelativeLayout) convertView.findViewById(R.id.item_nvr_child_grid_rl);
                convertView.setTag(holder);
            } else {
                holder = (NvrGridItemHolder) convertView.getTag();
                AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
                if (lp == null) {
                    lp = new AbsListView.LayoutParams(-1, viewHeight);
                    convertView.setLayoutParams(lp);
                } else {
                    lp.height = viewHeight;
                    lp.width = -1;
                }
                convertView.setLayoutParams(lp);
            }
            if (position != 0) {
                holder.intervalIv.setBackgroundColor(getResources().getColor(R.color.gray_light));
                holder.intervalIv.setVisibility(View.VISIBLE);
            } else {
                holder.intervalIv.setVisibility(View.GONE);
            }
            // Data is bound only when this position is the next child the grid is adding and the
            // grid already has a height; other calls return the cell unfilled.
            if (parent.getChildCount() == position && parent.getHeight() > 0) {
                holder.itemRl.setBackgroundResource(R.drawable.nvr_unselect_background);
                holder.addDisplayRl.setVisibility(View.GONE);
                holder.normalDisplayRl.setVisibility(View.VISIBLE);
                if (showNvrSum * page + position < mMainDevice.getNvrList().size()) {
                    final DeviceInfo deviceInfo = mMainDevice.getNvrList().get(showNvrSum * page + position);
                    deviceInfo.isNvrHost = true;
                    LogHelper.d("  mDevice.getiChannel():" + mDevice.getiChannel() + " nvrDev.getiChannel():" + deviceInfo.getiChannel() + "   position=" + position);
                    if (deviceInfo.online) {
                        holder.connectionStatusIv.setImageResource(R.drawable.home_icon_online01);
                        // The cell of the channel now playing is highlighted, and its nickname
                        // becomes the title and mNVRName.
                        if ((mDevice.getiChannel() == deviceInfo.getiChannel())) {
                            holder.nameTv.setTextColor(getResources().getColor(R.color.blue_light));
                            holder.conStateIv.setImageResource(0);
                            mNVRName = deviceInfo.nickName;
                            title.setText(deviceInfo.nickName);
                            holder.itemRl.setBackgroundResource(R.drawable.nvr_select_background);
                        } else {
                            holder.nameTv.setTextColor(getResources().getColor(R.color.white));
                            holder.itemRl.setBackgroundResource(R.drawable.nvr_unselect_background);
                            holder.conStateIv.setImageResource(0);
                        }
                    } else {
                        // Offline channels in state 2 show the password icon, and tapping them
                        // opens the password dialog.
                        if (deviceInfo.getiState() == 2) {
                            holder.conStateIv.setImageResource(R.drawable.home_icon_password);
                            holder.photoIv.setImageResource(R.drawable.home_pics_defualt);
                            holder.connectionStatusIv.setImageResource(R.drawable.home_icon_offline);
                        } else {
                            holder.conStateIv.setImageResource(R.drawable.home_icon_off_line);
                            holder.photoIv.setImageResource(R.drawable.home_pics_defualt);
                            holder.connectionStatusIv.setImageResource(R.drawable.home_icon_offline);
                        }
                    }
                    if (FileUtils.getlastsnapURI(deviceInfo) != null) {
                        holder.photoIv.setImageBitmap(deviceInfo.getSnapshot());
                    } else {
                        holder.photoIv.setImageResource(R.drawable.home_pics_defualt);
                    }
                    holder.photoIv.setTag(deviceInfo);

                    // Channel labels are one-based: index 0 is shown as 1.
                    holder.nameTv.setText(getString(R.string.TongDao) + (deviceInfo.getiChannel() + 1) + "(" + deviceInfo.nickName + ")");
                    final NvrGridItemHolder nvrHolder = holder;
                    convertView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Tap rules: state 2 asks for a password, and offline channels or the
                            // current channel only show a toast. Otherwise the switch begins:
                            // streams stop, the tapped channel becomes pending, decoding is
                            // suspended and the centre of the thumbnail is saved for the
                            // animation.
                            if (deviceInfo.getiState() == 2) {
                                showChangeIPCPwdDialog(deviceInfo);
                            } else if (!deviceInfo.online) {
                                showToast(R.string.DangQianSheBeiBuZaiX);
                            } else if (deviceInfo.getiChannel() == mDevice.getiChannel()) {
                                showToast(R.string.TongDaoXiangTongWuXuQH);
                            } else {
                                CPPPPChannelManagement.getInstance().StopAllPPPPLivestream(mDevUID, mNvrChannel);
                                tempNvrDevice = deviceInfo;
                                isNeedDecoder = false;
                                // centre of the tapped thumbnail on screen
                                nvrHolder.photoIv.getLocationOnScreen(toXY);
                                // Example: a thumbnail at (100, 900) measuring 300x200 has its
                                // centre at (250, 1000).
                                toXY[0] = (int) (toXY[0] + ((float) nvrHolder.photoIv.getMeasuredWidth()) / 2);
                                toXY[1] = (int) (toXY[1] + ((float) nvrHolder.photoIv.getMeasuredHeight()) / 2);

                                mProgressBar.show();
                                lastsnap();
                                // Session path: close the old session of a non-zero channel, then
                                // start channel 0 directly or open a session for the new channel,
                                // whose answer arrives in creatSessionChannel. Default path: ask
                                // the NVR to switch the stream to the new channel;
                                // setConversionNvrChannelResult confirms it.
                                if (isChangeChannelPlay) {
                                    CPPPPChannelManagement.getInstance().StopAllPPPPLivestream(mDevUID, mNvrChannel);
                                    CPPPPChannelManagement.getInstance().StopPPPPLivestreamFromNvr(mDevUID, mNvrChannel);
                                    if (mNvrChannel != 0) {
                                        CPPPPChannelManagement.getInstance().exitSessionChannel(mDevUID, mNvrChannel);
                                    }
                                    if (tempNvrDevice.getiChannel() == 0) {
                                        CPPPPChannelManagement.getInstance().StartPPPPLivestreamFromNvr(mDevUID, streamType, tempNvrDevice.getiChannel());
                                    } else {
                                        CPPPPChannelManagement.getInstance().creatSessionChannel(mDevUID,
                                                tempNvrDevice.getiChannel(),
                                                tempNvrDevice.getiChannel());
                                    }
                                } else {
                                    CPPPPChannelManagement.getInstance().setConversionNvrChannel(deviceInfo.UID, mNvrChannel, deviceInfo.getiChannel(), 2, 0, 0);
                                    CPPPPChannelManagement.getInstance().StartPPPPLivestreamFromNvr(deviceInfo.UID, 2, mNvrChannel);
                                }
                            }
                        }
                    });

                }

            }
            return convertView;
        }

        class NvrGridItemHolder {
            RelativeLayout normalDisplayRl, addDisplayRl, itemRl;
            ImageView photoIv, conStateIv, intervalIv;
            AlwaysMarqueeTextView nameTv;
            ImageView connectionStatusIv;
        }
    }
}
