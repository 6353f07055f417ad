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

@SuppressLint("NewApi")
public class LiveViewYLianNvrActivity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnClickListener, ViewSwitcher.ViewFactory, RollBackCallback, TimeLineCallback, AudioPlayer2.AudioEchoListener, IRegisterIOTCListener, getCountBack, BridgeService.CallBack_GSetSystemParmCallbackResult, BridgeService.PlayInterface, ShouldClearBuffer, AudioEncoder.AudioRecordResult {

    private class ViewListPagerAdapter extends PagerAdapter {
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
    private static final int MINUTCTIME = 1000000000;
    private static final int OPT_MENU_ITEM_ALBUM = 1;
    private static final int OPT_MENU_ITEM_AUDIOCTRL = 4;
    private static final int OPT_MENU_ITEM_CHANNEL = 5;
    private static final int OPT_MENU_ITEM_EVENTS = 3;
    private static final int OPT_MENU_ITEM_SNAPSHOT = 2;
    private static final int REQUEST_CODE_ALBUM = 99;
    private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;
    private static final int STS_SNAPSHOT_SCANED = 98;
    public static Handler goEventHandler;
    private AlertDialog AlertDialogvar2;
    private boolean FramThreadStart;
    int PPPP_MODE;
    private LinearLayout add_preset_ll;
    private FrameLayout auto_pir;
    AVFrame avFrame;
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
    private int currenTime;
    private ImageView date_select_next_v;
    private LinearLayout date_select_next_v_ll;
    private ImageView date_select_pre_v;
    private LinearLayout date_select_pre_v_ll;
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
    private LinearLayout live_preset_panel_ll;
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
    private int mNvrChannel;
    private int mOnlineNm;
    private View mPopViewNVR_SD_FileSetting;
    private View mPopViewSetting;
    private PopupWindow mPopupWindowDialog;
    private PopupWindow mPopupWindowNVR_SD_FileSetting;
    private PopupWindow mPopupWindowSetting;
    PresetControlPanelDialog mPresetControlDialog;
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
    private int timeUnit;
    private TextView title;
    private ImageView voice_state;
    private LinearLayout volume_setting_ll;
    private TimeWheelPicker wheelMain;
    ImageView wifi_signal_img;
    int year;
    private boolean isHorizontal = false;
    private boolean openPlayBackFromHorizontal = false;
    private AudioPlayer2 audioPlayer = null;
    AudioFrameBuffer listenBuffer = null;
    boolean oldListening = false;
    int videoflips = 0;
    int envmode = 0;
    int motionsensitivity = 0;
    int alarmmode = 0;
    int recordmode = 0;
    int sdtotal = 0;
    int sdfree = 0;
    int audioCodec = 0;
    public int micvalue = 0;
    public int spvalue = 0;
    boolean isOpenSteerWheel = true;
    boolean isOpencontrol_swheel = true;
    AVIOCTRLDEFs.PtzInfoEventStruct PtzInfoEvent = new AVIOCTRLDEFs.PtzInfoEventStruct();
    private AudioFrameBuffer AudioBuffer = null;
    private AudioEncoder audioEncoder = null;
    private int streamType = 2;
    private boolean isShowBasicPanel = false;
    private boolean isFristEnter = true;
    private int currentPresetPosition = -1;
    private boolean isThisGetList = false;
    private boolean isSupportPreset = false;
    private boolean isSupportClick = true;
    private boolean isClickReplace = false;
    private boolean isFristGetPresetList = true;
    private boolean isruning = true;
    private boolean isPlaying = false;
    private boolean isHaveVideoData = false;
    private boolean reConing = false;
    private long mBackPressTime = 0L;
    private boolean isPTZAuto = false;
    private int[] toXY = new int[2];
    private final int SHOW_PHOTO_PANEL;
    private final int SHOW_PLAYBACK_PANEL;
    private final int SHOW_NVR_PANEL;
    private final int SHOW_PRESET_PANEL;
    private int eventOrigin;
    private boolean isSrollToCurrentTime;
    private boolean isChangeingDate;
    private boolean isChangeChannelPlay;
    private Handler mHandler;
    private Handler presetHandle;
    private int bPlayType;
    int ConnectCount;
    Runnable Reconnectrun;
    boolean ispostingconnect;
    private Handler handler;
    private String mConnStatus;
    private DeviceInfo mDevice;
    private DeviceInfo tempNvrDevice;
    private DeviceInfo mMainDevice;
    private boolean IsmVoiceComeFromDev;
    private boolean IsmVoiceGotoDev;
    boolean isquit;
    private long lasttime;
    private long nowtime;
    private int nvrListTotalHeight;
    private int showNvrSum;
    PresetAdapter mPresetAdapter;
    CrashHandler.SaveTask mSave;
    boolean IsPlayReceiver;
    private boolean isNewCalendarEvent;
    boolean LastIsListen;
    Bitmap[] arrayOfBitmap;
    boolean isIframe;
    private boolean isOneShow;
    int[] width;
    int[] height;
    Bitmap bitmap;
    int j;
    private int size;
    private int deCodeSuccessCount;
    private int deCodeErrorCount;
    private boolean isNeedDecoder;
    protected int tryMediaCodecCount;
    protected boolean tryMediaCodec;
    SurfaceDecoder SDecoder;
    boolean isControlShow;
    private int mPopViewSettingWidth;
    private boolean isGuards;
    private boolean isGuardsSwitch;
    private final int DISPLAY;
    private final int HIDE;
    boolean isLongPress;
    RecodeHelper recodeHelper;
    boolean StartisIFrame;
    private boolean isGetPresetListSuccess;
    private List<PresetInfo> presetList;
    PresetControlPanelDialog.PresetControl mPresetControl;
    private int showPanelSwitch;
    private boolean isShowOtherPanel;
    private List<ImageInfo> mImageInfos;
    private TreeMap<String, ArrayList<ImageInfo>> mGroupImageMap;
    private Handler photoHandle;
    private int bReqSerial;
    int pauseCount;
    int dirCount;
    int viewDayLong;
    private boolean isLiving;
    float defaultRadio;
}
