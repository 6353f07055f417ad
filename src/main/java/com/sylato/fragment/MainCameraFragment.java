/*
 * Shows the user's devices in a list, keeps each entry's connection state current, and sends taps
 * and menu choices to the screen for that device's type. Devices live in the static synchronized
 * DeviceList, which loadDeviceList fills from the local database and, when signed in, a worker
 * thread fills from the account; other classes read and change it through the static helpers. Each
 * onShow registers DeviceStateListener and NvrListListener with the channel managers, then
 * initCameraList loads devices and connectDevices starts their sessions. Status callbacks are
 * posted to the main looper, turned into fields by onConnectStatus and updateStatus, and drawn by
 * fillData through DeviceAdapter's private copy. Reconnect timers, NVR channel fetches and a
 * pending jump into a channel's live view all start from those status callbacks.
 */
package com.sylato.fragment;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylato.BridgeService;
import com.sylato.MyCamera;
import com.sylato.SlidingFragmentActivity;
import com.sylato.UbiaApplication;
import com.sylato.bean.DeviceInfo;
import com.sylato.db.DatabaseManager;
import com.sylato.manager.NotificationTagManager;
import com.sylato.manager.Nvr_Manager;
import com.sylato.manager.callbackif.NvrManagerInterface;
import com.sylato.util.DeviceTypeName;
import com.sylato.util.EyedotRegisteredUtil;
import com.sylato.util.FileUtils;
import com.sylato.util.LogHelper;
import com.sylato.util.MyHttpThread;
import com.sylato.util.PreferenceUtil;
import com.sylato.util.UIFuntionUtil;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.tutk.IOTC.Packet;
import com.wise.brasalix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 主界面：设备列表。从数据库加载设备，逐个连接并显示状态，点击进入对应类型设备的界面。
 */
public class MainCameraFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "MainCameraFragment";

    /**
     * getInstance sets this lazily and onCreate overwrites it with whichever instance the
     * framework creates; the static helpers use it to redraw the list after other screens change
     * DeviceList.
     */
    public static MainCameraFragment mainCameraFragment = null;
    /**
     * Shared device list. Because it is a synchronized list, single calls lock on their own, but
     * every loop over it must hold its monitor, as getexistDevice, hasDoorBell and setData do.
     * Lookups match UID case-insensitively, and each path that adds to it first checks for or
     * removes an entry with the same UID.
     */
    public static List<DeviceInfo> DeviceList = Collections.synchronizedList(new ArrayList<DeviceInfo>());
    /**
     * Rebuilt from the search_history table by every loadDeviceList; its entries carry only a UID,
     * and hasAddInHistroyDb is what reads them.
     */
    public static List<DeviceInfo> DeviceList_SearchHistory = Collections.synchronizedList(new ArrayList<DeviceInfo>());
    /**
     * False until the first database load; initCameraList reloads only while this is false or
     * UbiaApplication.add_mycamera is set, so later shows just reconnect and redraw.
     */
    public static boolean mCameraLoaded = false;
    public static boolean FormattingSD = false;

    /**
     * The column order is the contract with readDevice, which reads by index: inserting or moving
     * a name here shifts every cursor.getXxx(n) there. dev_name, dev_pwd and ask_format_sdcard
     * (indices 3, 4 and 10) are selected but never read.
     */
    private static final String[] DEVICE_COLUMNS = new String[]{"_id", "dev_nickName", "dev_uid", "dev_name",
            "dev_pwd", "view_acc", "view_pwd", "event_notification", "camera_channel", "snapshot",
            "ask_format_sdcard", "camera_public", "is_harassment", "maxChannel", "fgSupportApMode",
            "onePageShowNvrSum", "is_nvrhost", "putmode", "vrmode", "capability100", "capability106"};

    /**
     * Simple names checked by isNotLiveViewTop; getRunningActivityName matches them by substring,
     * so each one also matches the fully qualified class name reported for the top activity.
     */
    private static final String[] LIVE_VIEW_ACTIVITIES = new String[]{"LiveViewIPCActivity", "LiveViewIPCActivity",
            "LiveViewYLianNvrActivity", "LiveViewYLianNvrMultiChannelPlayActivity"};

    /** 连接失败后自动重连的次数 */
    private static final int MAX_RECONNECT = 3;

    /**
     * The device menu and the add menu both report to mMenuListener, so these ids must stay
     * distinct across the two menus; MENU_ADD_CHILD also serves as the request code that
     * onActivityResult checks.
     */
    private static final int MENU_RENAME = 1;
    private static final int MENU_DELETE = 2;
    private static final int MENU_SETTING = 3;
    private static final int MENU_EVENT = 4;
    private static final int MENU_PUSH = 5;
    private static final int MENU_USER_KEY = 6;
    private static final int MENU_PRIVACY_PWD = 7;
    private static final int MENU_MUSIC = 8;
    private static final int MENU_SMART_LOCK = 9;
    private static final int MENU_HAICH_LOG = 10;
    private static final int MENU_ADD_CAMERA = 11;
    private static final int MENU_ADD_NVR = 12;
    private static final int MENU_ADD_CHILD = 13;

    // 后台运行权限提示（PrivateAskDismissListener / PrivateAskSettingListener）
    Dialog mSystemPrivateDialog;
    /**
     * Read only here: once it is 2 or more, showSystemPrivateDialog closes any open dialog and
     * stops offering it.
     */
    int clickCount = 0;
    /**
     * Reloaded from preferences at the start of every showSystemPrivateDialog; when both flags are
     * false the dialog is not offered.
     */
    boolean isjumpPowerDialog = true;
    boolean isjumpStartDialog = true;
    /**
     * When true, showSystemPrivateDialog returns without building the dialog.
     */
    boolean isShowPrivateAsk = false;

    private View mView;
    private ListView mListView;
    private TextView mEmptyTv;
    private DeviceAdapter mAdapter;
    /**
     * Built lazily and reused for both the device menu and the add menu; clearItems runs before
     * each menu is filled.
     */
    private IconContextMenu iconContextMenu;
    /**
     * Device whose long-press menu was opened last. mMenuListener acts on it after the menu
     * closes, and onActivityResult uses it for the add-child result, so opening another menu
     * before then changes the target.
     */
    private DeviceInfo mMenuDevice;
    /**
     * Receives the NVR event request from openEvents; while it is unset, choosing events for an
     * NVR does nothing.
     */
    private DialogCallBack mCallBack;

    /**
     * UID that connectDevices connects ahead of the rest. setNeedConnectUID and the doorbell-call
     * dialog set it, and nothing here clears it, so that device keeps its priority on every later
     * show.
     */
    private String needConnectUID = "";
    /**
     * Passed as the wake flag when connectDevices connects the needConnectUID device first.
     */
    private boolean isGotoDoolbell = false;
    /**
     * Pending jump target: when this UID reports status 2, onConnectStatus opens its live view on
     * goPlayChannel and resets both fields to null and -1.
     */
    private String goPlayUID = null;
    private int goPlayChannel = -1;

    /**
     * Main-looper handler. Status callbacks, the account merge and reconnect timers go through it
     * so their list updates run on the UI thread; onDestroy drops everything still queued.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final DeviceStateListener mStateListener = new DeviceStateListener();
    private final NvrListListener mNvrListListener = new NvrListListener();
    /**
     * Lets onDestroy unregister only a receiver that onCreate actually registered, and only once.
     */
    private boolean mReceiverRegistered = false;
    /**
     * Bottom-tab pages created by switchTab, at most one per class, so returning to a tab reuses
     * the same fragment and its state.
     */
    private final List<Fragment> mTabFragments = new ArrayList<Fragment>();

    /**
     * Host hook for NVR events: openEvents passes the NVR's UID here instead of starting a log
     * activity itself.
     */
    public interface DialogCallBack {
        void goToEvent(String uid);
    }

    /**
     * Creates an instance only when none is stored; because onCreate also stores itself, this
     * returns the framework's instance once one exists.
     */
    public static MainCameraFragment getInstance() {
        if (mainCameraFragment == null) {
            mainCameraFragment = new MainCameraFragment();
        }
        return mainCameraFragment;
    }

    // ------------------------------------------------------------------ 静态查询

    /** simpleName 对应的界面是否在最上层 */
    public static boolean getRunningActivityName(String simpleName) {
        // The application's own record of the top activity is used first. The ActivityManager task
        // query runs only when that is null or empty, and any exception there leaves an empty
        // name, which contains no non-empty simpleName.
        String top = UbiaApplication.getTopActivityName();
        if (top == null || top.length() == 0) {
            try {
                ActivityManager am = (ActivityManager) UbiaApplication.context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
                if (tasks != null && tasks.size() > 0 && tasks.get(0).topActivity != null) {
                    top = tasks.get(0).topActivity.getClassName();
                }
            } catch (Exception e) {
                top = "";
            }
        }
        if (top == null || simpleName == null) {
            return false;
        }
        // Substring match: a top of com.sylato.LiveViewIPCActivity with simpleName
        // LiveViewIPCActivity gives true, and a null on either side gives false.
        return top.contains(simpleName);
    }

    /** 最上层不是直播界面 */
    public static boolean isNotLiveViewTop() {
        // Returns false on the first live-view name that matches the top activity, and true only
        // when none matches.
        for (String name : LIVE_VIEW_ACTIVITIES) {
            if (getRunningActivityName(name)) {
                return false;
            }
        }
        return true;
    }

    public static DeviceInfo getexistDevice(String uid) {
        if (uid == null) {
            return null;
        }
        // Iteration needs the list's own lock; without it a concurrent add or remove from another
        // thread can throw ConcurrentModificationException mid-loop.
        synchronized (DeviceList) {
            for (DeviceInfo device : DeviceList) {
                // Case-insensitive, so the uid abc123 finds an entry stored as ABC123. A null uid
                // returned null before the loop.
                if (uid.equalsIgnoreCase(device.UID)) {
                    return device;
                }
            }
        }
        return null;
    }

    /** 设备列表中或本地数据库中的设备（推送在后台时设备列表可能还未加载；添加中尚未保存的设备不算） */
    public static DeviceInfo getLoaclDevice(String uid) {
        DeviceInfo device = getexistDevice(uid);
        // && binds tighter than ||. The list entry is returned when it has a database id or the
        // user is signed in, and a null uid returns here too, with null. In every other case,
        // including a list entry with DBID 0 while signed out, the database row is read instead.
        if (device != null && (device.DBID > 0 || loginUserUI()) || uid == null) {
            return device;
        }
        DatabaseManager manager = new DatabaseManager(UbiaApplication.context);
        SQLiteDatabase db = manager.getReadableDatabase();
        // Unlike the list lookup, this matches dev_uid with SQLite's text =, which is
        // case-sensitive under the default collation.
        Cursor cursor = db.query("device", DEVICE_COLUMNS, "dev_uid = ?", new String[]{uid}, null, null, null);
        // Only the first matching row is read; no row gives null. The cursor and database are
        // closed right after that single read.
        device = cursor.moveToNext() ? readDevice(cursor) : null;
        cursor.close();
        db.close();
        return device;
    }

    public static boolean CheckgetexistDevice(String uid) {
        // True when getLoaclDevice finds the device in the list or the local database, under the
        // same rules.
        return getLoaclDevice(uid) != null;
    }

    /** 局域网搜索历史中是否已有该设备 */
    public static boolean hasAddInHistroyDb(String uid) {
        // Locked for iteration like DeviceList. Entries with a null UID are skipped, and the
        // comparison ignores case.
        synchronized (DeviceList_SearchHistory) {
            for (DeviceInfo device : DeviceList_SearchHistory) {
                if (device.UID != null && device.UID.equalsIgnoreCase(uid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 设备是否只添加到云端账号（登录账号时）而不存本地数据库 */
    public static boolean loginUserUI() {
        // Mirrors UbiaApplication.isHttpLogin. getLoaclDevice and renameDevice use it to decide
        // whether the local database row matters.
        return UbiaApplication.isHttpLogin;
    }

    public static void setFormattingSD(boolean formatting) {
        FormattingSD = formatting;
    }

    public static void addDeviceListCamera(DeviceInfo device) {
        if (device == null) {
            return;
        }
        // Replaces rather than duplicates: any entry with the same UID, in any case, is removed
        // first and the new object is appended, so the device moves to the end of the list.
        DeviceInfo exist = getexistDevice(device.UID);
        if (exist != null) {
            DeviceList.remove(exist);
        }
        DeviceList.add(device);
        // Redraws only when a list fragment has been created; setAdapternotifyDataSetChanged posts
        // the redraw to the main looper when this runs on another thread.
        if (mainCameraFragment != null) {
            mainCameraFragment.setAdapternotifyDataSetChanged();
        }
    }

    /** 在后台（推送）时从数据库加载设备列表，不显示也不连接 */
    public static void initCameraListBackground() {
        // The same load initCameraList performs, without connecting or drawing; setting
        // mCameraLoaded makes the next initCameraList skip its reload unless add_mycamera is set.
        loadDeviceList(UbiaApplication.context);
        mCameraLoaded = true;
    }

    /**
     * Maps an event code to its label. Several codes share one label (1 and 4; 2, 3 and 6; 38 and
     * 40; 39, 41 and 42), and any unlisted code returns the literal string unknow instead of a
     * resource.
     */
    public static String getRecordEventType(Context context, int eventType, boolean isDevice) {
        int resId;
        switch (eventType) {
            case 0:
                resId = R.string.QuanShiLuXiang;
                break;
            case 1:
            case 4:
                resId = R.string.YiDongZhenCe;
                break;
            case 2:
            case 3:
            case 6:
                resId = R.string.SheBeiBaoJing;
                break;
            case 5:
                resId = R.string.ShiPinHuiFu;
                break;
            case 16:
                resId = R.string.XiTongYiChangZhongQi;
                break;
            case 17:
                resId = R.string.SDKaCuoWu;
                break;
            case 18:
                resId = R.string.JinJiBaoJing;
                break;
            case 38:
            case 40:
                resId = R.string.SheBeiBaoJingChuFa;
                break;
            case 39:
            case 41:
            case 42:
                resId = R.string.MenCiShiJianChuFa;
                break;
            case 43:
                resId = R.string.YiDongZhenCeChuFa;
                break;
            case 44:
                resId = R.string.PIR;
                break;
            case 50:
                resId = R.string.MenLing;
                break;
            case 51:
                resId = R.string.MenLingSheBeiDiDianXH;
                break;
            case 52:
                resId = R.string.MenLingSheBeiBeiChaiK;
                break;
            default:
                return "unknow";
        }
        // getText can return styled text; toString keeps only the characters.
        return context.getText(resId).toString();
    }

    /** NVR 录像的事件类型：0 全时录像，1 报警，2 移动侦测 */
    public static String getNVREventType(Context context, int eventType, boolean isDevice) {
        // Codes 0, 1 and 2 get NVR-specific labels; all others fall through to the camera mapping.
        // Code 1 reads R.string.SheBeiBaoJing here but R.string.YiDongZhenCe for a camera, and
        // code 2 is the reverse.
        switch (eventType) {
            case 0:
                return context.getText(R.string.QuanShiLuXiang).toString();
            case 1:
                return context.getText(R.string.SheBeiBaoJing).toString();
            case 2:
                return context.getText(R.string.YiDongZhenCe).toString();
            default:
                return getRecordEventType(context, eventType, isDevice);
        }
    }

    // ------------------------------------------------------------------ 数据库

    private static DeviceInfo readDevice(Cursor cursor) {
        // Indices follow DEVICE_COLUMNS, so the cursor must come from a query that uses exactly
        // that projection.
        long dbId = cursor.getLong(0);
        String nickName = cursor.getString(1);
        String uid = cursor.getString(2);
        String viewAccount = cursor.getString(5);
        String viewPassword = cursor.getString(6);
        int eventNotification = cursor.getInt(7);
        int cameraChannel = cursor.getInt(8);
        byte[] snapshot = cursor.getBlob(9);
        int cameraPublic = cursor.getInt(11);
        int isHarassment = cursor.getInt(12);
        int maxChannel = cursor.getInt(13);
        int fgSupportApMode = cursor.getInt(14);
        int onePageShowNvrSum = cursor.getInt(15);
        boolean isNvrHost = cursor.getInt(16) == 0;
        int putMode = cursor.getInt(17);
        int vrMode = cursor.getInt(18);
        int capability100 = cursor.getInt(19);
        int capability106 = cursor.getInt(20);

        // uid is passed in two argument positions. The snapshot blob is decoded only when it is
        // non-empty, so a null or zero-length blob leaves the bitmap null.
        DeviceInfo device = new DeviceInfo(dbId, uid, nickName, uid, viewAccount, viewPassword, "",
                eventNotification, cameraChannel,
                snapshot == null || snapshot.length == 0 ? null : BitmapFactory.decodeByteArray(snapshot, 0, snapshot.length));
        // Only the capability values stored in the row are restored here; the full set arrives in
        // callBackCameraAdvanceInfo once the device is online.
        device.SetCapability(capability100, -1);
        device.SetCapability106((byte) capability106);
        device.setVrmode(vrMode);
        device.setInstallmode(putMode);
        device.setNvrMaxChannelNs(maxChannel);
        device.setNvrApMode(fgSupportApMode);
        device.isNvrHost = isNvrHost;
        device.onePageShowNvrSum = onePageShowNvrSum;
        // Integer columns become booleans by a nonzero test: maxChannel 16 sets
        // isDwSupportMaxChannelNs, and 0 clears it.
        device.isDwSupportMaxChannelNs = maxChannel != 0;
        device.isFgSupportApMode = fgSupportApMode != 0;
        device.isPublic = cameraPublic != 0;
        device.isAlarm = isHarassment != 0;
        // True if the new object already carries the flag or the preference that
        // callBackCameraAdvanceInfo saves is set, so a device once seen as low-power keeps that
        // type before it connects again.
        device.isLowPowerDevice = device.isLowPowerDevice
                || PreferenceUtil.getInstance().getBoolean(uid + "isLowPowerDevice", false);
        return device;
    }

    /** 从数据库加载设备和搜索历史；已在列表中的设备保留（保留其连接状态），只更新数据库中的信息 */
    private static void loadDeviceList(Context context) {
        DatabaseManager manager = new DatabaseManager(context);
        SQLiteDatabase db = manager.getReadableDatabase();
        // The LIMIT is appended to the orderBy argument, so at most 50 devices are read, in _id
        // order.
        Cursor cursor = db.query("device", DEVICE_COLUMNS, null, null, null, null, "_id LIMIT 50");
        while (cursor.moveToNext()) {
            DeviceInfo device = readDevice(cursor);
            DeviceInfo exist = getexistDevice(device.UID);
            // New UIDs are appended. For a UID already listed, only the database-backed fields are
            // copied onto the existing object, and isLowPowerDevice can turn on there but never
            // off.
            if (exist == null) {
                DeviceList.add(device);
            } else {
                exist.DBID = device.DBID;
                exist.nickName = device.nickName;
                exist.viewAccount = device.viewAccount;
                exist.viewPassword = device.viewPassword;
                exist.isNvrHost = device.isNvrHost;
                exist.isLowPowerDevice = exist.isLowPowerDevice || device.isLowPowerDevice;
            }
        }
        cursor.close();

        // History is rebuilt from scratch on each load, at most 1000 rows, keeping only each row's
        // UID.
        DeviceList_SearchHistory.clear();
        Cursor history = db.query("search_history", new String[]{"_id", "dev_uid", "search_event_type",
                "search_start_time", "search_stop_time"}, null, null, null, null, "_id LIMIT 1000");
        while (history.moveToNext()) {
            DeviceInfo info = new DeviceInfo();
            info.UID = history.getString(1);
            DeviceList_SearchHistory.add(info);
        }
        history.close();
        db.close();
    }

    // ------------------------------------------------------------------ 生命周期

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Claims the static slot for this instance. The new-device-call receiver stays registered
        // for the fragment's whole life, and onDestroy is the matching unregister.
        mainCameraFragment = this;
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.newDeviceCallBroadcastReceiver");
        getActivity().registerReceiver(mNewDeviceCallReceiver, filter);
        mReceiverRegistered = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_main_camera, container, false);
        TextView title = (TextView) mView.findViewById(R.id.title);
        title.setText(R.string.WoDeSheXiangJi);
        mView.findViewById(R.id.left_ll).setOnClickListener(this);
        mView.findViewById(R.id.right_ll).setOnClickListener(this);

        mListView = (ListView) mView.findViewById(R.id.main_camera_list);
        mEmptyTv = (TextView) mView.findViewById(R.id.main_camera_empty_tv);
        mAdapter = new DeviceAdapter();
        mListView.setAdapter(mAdapter);
        // A tap opens the device's screen for its type; a long press consumes the event and opens
        // the per-device menu.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem reads the adapter's own copy, so the position refers to the rows as they
                // were last drawn, even if DeviceList has changed since.
                openDevice((DeviceInfo) mAdapter.getItem(position));
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDeviceMenu((DeviceInfo) mAdapter.getItem(position));
                return true;
            }
        });
        initBottomBar(mView);
        // the live views open a device's events only with the list's handler
        com.sylato.LiveViewIPCActivity.goEventHandler = mHandler;
        com.velbevo.LiveViewYLianNvrActivity.goEventHandler = mHandler;
        return mView;
    }

    /**
     * Every bottom tab goes through onClick, and the device tab starts selected. Visibility
     * depends on UIFuntionUtil: when isKeeperplus() is true the mine tab shows and album and demo
     * hide, otherwise help shows.
     */
    private void initBottomBar(View view) {
        int[] tabs = {R.id.my_device, R.id.scenario_ll, R.id.my_album, R.id.my_demonstration_point,
                R.id.my_haichlogo_point, R.id.help_ll, R.id.mine_ll};
        for (int id : tabs) {
            view.findViewById(id).setOnClickListener(this);
        }
        view.findViewById(R.id.my_device).setSelected(true);
        if (UIFuntionUtil.showHAICHUI()) {
            view.findViewById(R.id.my_haichlogo_point).setVisibility(View.VISIBLE);
        }
        if (UIFuntionUtil.isKeeperplus()) {
            view.findViewById(R.id.mine_ll).setVisibility(View.VISIBLE);
            view.findViewById(R.id.my_album).setVisibility(View.GONE);
            view.findViewById(R.id.my_demonstration_point).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.help_ll).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onShow runs on resume, and onHiddenChanged also calls it when a hidden but resumed
        // fragment becomes visible, so coming back from another tab reloads and reconnects the
        // same way as coming back from an activity.
        onShow();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) {
            onShow();
        }
    }

    /** 列表重新显示：注册状态回调，加载并连接设备 */
    private void onShow() {
        // Both channel managers report to the same listener. The NVR list callback is claimed
        // again on every show; onPause does not release it.
        CPPPPIPCChannelManagement.getInstance().setPlayInterface(mStateListener);
        CPPPPChannelManagement.getInstance().setPlayInterface(mStateListener);
        Nvr_Manager.getInstance().setmCallback(mNvrListListener);
        initCameraList();
        // Runs after initCameraList so hasDoorBell sees the devices just loaded.
        showSystemPrivateDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the play interfaces are released; Nvr_Manager keeps mNvrListListener until
        // something else replaces it.
        CPPPPIPCChannelManagement.getInstance().unsetPlayInterface(mStateListener);
        CPPPPChannelManagement.getInstance().unsetPlayInterface(mStateListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending reconnect timers and posted status updates so none of them runs after
        // the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if (mReceiverRegistered && getActivity() != null) {
            getActivity().unregisterReceiver(mNewDeviceCallReceiver);
            mReceiverRegistered = false;
        }
        // Dismisses the background-permission dialog if it is still on screen.
        if (mSystemPrivateDialog != null && mSystemPrivateDialog.isShowing()) {
            mSystemPrivateDialog.dismiss();
        }
    }

    // ------------------------------------------------------------------ 设备列表

    /** 加载设备（数据库）并连接未连接的设备 */
    public void initCameraList() {
        // Reload happens on the first call, or when an add screen has raised add_mycamera. The
        // flag is cleared before loading, so one save causes one reload.
        if (!mCameraLoaded || UbiaApplication.add_mycamera) {
            // add_mycamera: an add screen saved a new device
            UbiaApplication.add_mycamera = false;
            loadDeviceList(UbiaApplication.context);
            mCameraLoaded = true;
            if (loginUserUI()) {
                // signed in: the add screens put the devices on the account
                new MyHttpThread() {
                    @Override
                    public void doWork() {
                        final List<DeviceInfo> devices = EyedotRegisteredUtil.getDeviceList();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                for (DeviceInfo device : devices) {
                                    if (getexistDevice(device.UID) == null) {
                                        DeviceList.add(device);
                                    }
                                }
                                connectDevices();
                                fillData();
                            }
                        });
                    }
                }.start();
            }
        }
        // Runs right away with whatever is already listed, so the account merge above adds to a
        // list whose devices are already connecting.
        connectDevices();
        fillData();
    }

    private void connectDevices() {
        // The push or doorbell target is connected first, woken when isGotoDoolbell is set, and
        // skipped in the loop below so it is not started twice.
        DeviceInfo first = getexistDevice(needConnectUID);
        if (first != null) {
            connectDevice(first, isGotoDoolbell);
        }
        // Iterates a copy, so starting sessions does not happen while DeviceList's lock is held
        // and changes from other threads cannot break the loop.
        List<DeviceInfo> devices = new ArrayList<DeviceInfo>(DeviceList);
        for (DeviceInfo device : devices) {
            if (device == first) {
                continue;
            }
            // Status is synced first, so a session another screen already brought up is adopted
            // instead of being started again.
            syncStatus(device);
            // When UIFuntionUtil.isNotConnectLowPower() is true, low-power devices are left asleep
            // here; openDevice wakes them when tapped.
            if (device.isLowPowerDevice && UIFuntionUtil.isNotConnectLowPower()) {
                continue;
            }
            // Only entries at -1 that are not online start a session. connectDevice sets 0 at
            // once, which keeps the next pass from starting the same device again.
            if (device.connectionStatus == -1 && !device.online) {
                connectDevice(device, false);
            }
        }
    }

    /**
     * Marks the entry as connecting before the session exists, so the list shows it at once and
     * connectDevices, which needs -1, leaves it alone. NVRs use CPPPPChannelManagement and cameras
     * CPPPPIPCChannelManagement; the extra true argument is passed only when waking.
     */
    private void connectDevice(DeviceInfo device, boolean wake) {
        LogHelper.d(TAG, "connect " + device.UID + " nvr:" + device.isNvrHost);
        device.lineing = true;
        device.offline = false;
        device.connectionStatus = 0;
        device.Status = UbiaApplication.context.getString(R.string.ZhengZaiLianJie);
        if (device.isNvrHost) {
            CPPPPChannelManagement.getInstance().StartPPPP(device.nickName, device.UID, device.viewAccount,
                    device.viewPassword, "");
        } else if (wake) {
            CPPPPIPCChannelManagement.getInstance().StartPPPP(device.nickName, device.UID, device.viewAccount,
                    device.viewPassword, "", true);
        } else {
            CPPPPIPCChannelManagement.getInstance().StartPPPP(device.nickName, device.UID, device.viewAccount,
                    device.viewPassword, "");
        }
    }

    /** 状态回调在其他界面时注册给了那个界面：回到列表时从会话取回最新状态 */
    private void syncStatus(DeviceInfo device) {
        // Asks the manager that matches the device type for its live session; without one, nothing
        // changes.
        MyCamera camera = device.isNvrHost ? CPPPPChannelManagement.getInstance().getexistCamera(device.UID)
                : CPPPPIPCChannelManagement.getInstance().getexistCamera(device.UID);
        // Replays the session's status when it differs from the entry or the online flag disagrees
        // with it. An entry at -1 and offline whose session is at 2 calls onConnectStatus(uid, 2),
        // which marks it online and fetches its parameters.
        if (camera != null && camera.connectionStatus != -1 && (camera.connectionStatus != device.connectionStatus
                || device.online != (camera.connectionStatus == 2))) {
            onConnectStatus(device.UID, camera.connectionStatus);
        } else if (camera != null && camera.connectionStatus == -1 && !device.online && !device.lineing) {
            // a settings screen closed the session (new password, reboot): connect again
            device.connectionStatus = -1;
        }
    }

    /** 按连接状态（0/1 连接中，2 在线，3/5/6/7 失败，8 密码错误，9 人数已满，10 离线，12 休眠）更新设备 */
    private void updateStatus(DeviceInfo device, int status) {
        Context context = UbiaApplication.context;
        // The raw status is stored first. Any code not listed, including 3, 5, 6, 7, 10 and -1,
        // takes the default branch and reads as offline.
        device.connectionStatus = status;
        switch (status) {
            case 0:
            case 1:
                device.online = false;
                device.offline = false;
                device.lineing = true;
                device.Status = context.getString(R.string.ZhengZaiLianJie);
                break;
            case 2:
                device.online = true;
                device.offline = false;
                device.lineing = false;
                // A successful connect resets the retry and login counters, so the next failure
                // gets a fresh set of MAX_RECONNECT retries.
                device.connect_count = 0;
                device.LoginCount = 0;
                device.Status = context.getString(R.string.ZaiXian);
                break;
            case 8:
                device.online = false;
                device.offline = true;
                device.lineing = false;
                device.Status = context.getString(R.string.CuoWuMiMa);
                break;
            case 9:
                device.online = false;
                device.offline = true;
                device.lineing = false;
                device.Status = context.getString(R.string.RenShuYiMan);
                break;
            case 12:
                device.online = false;
                device.offline = true;
                device.lineing = false;
                device.Status = context.getString(R.string.XiuMian);
                break;
            default:
                device.online = false;
                device.offline = true;
                device.lineing = false;
                device.Status = context.getString(R.string.LiXian);
                break;
        }
    }

    private void onConnectStatus(final String did, final int status) {
        // Runs on the main looper: updates the entry, performs whatever follow-up the status
        // needs, then redraws. A UID that is not listed is ignored.
        final DeviceInfo device = getexistDevice(did);
        if (device == null) {
            return;
        }
        updateStatus(device, status);
        // A full device (9) has its session stopped and is not retried.
        if (status == 9) {
            stopDevice(device);
        } else if (status == 3 || status == 5 || status == 6 || status == 7) {
            // On failure codes 3, 5, 6 or 7, a restart is scheduled 2 seconds later while
            // connect_count is below MAX_RECONNECT. Starting from 0, the counts 0, 1 and 2 each
            // schedule a retry, and a fourth failure only marks the device offline.
            if (device.connect_count < MAX_RECONNECT) {
                device.connect_count++;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Retries only if the device is still offline and this same object is
                        // still listed, so a device deleted, or replaced by addDeviceListCamera,
                        // in the meantime is not restarted.
                        if (!device.online && getexistDevice(device.UID) == device) {
                            stopDevice(device);
                            connectDevice(device, false);
                            setAdapternotifyDataSetChanged();
                        }
                    }
                }, 2000);
            }
        } else if (status == 10) {
            // Status 10 keeps the session and logs in again with the stored view account and
            // password.
            if (device.isNvrHost) {
                CPPPPChannelManagement.getInstance().Logindevice(device.UID, device.viewAccount, device.viewPassword);
            } else {
                CPPPPIPCChannelManagement.getInstance().Logindevice(device.UID, device.viewAccount, device.viewPassword);
            }
        } else if (status == 2 && !device.isNvrHost) {
            // 取设备参数和能力（型号、门铃、指纹锁、音箱等）
            CPPPPIPCChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(device.UID);
        } else if (status == 2 && device.isNvrHost) {
            // NVR 上线：取通道列表（直播界面的通道格和设置界面都从 NVR 设备的列表读取）
            device.tempNvrList.clear();
            CPPPPChannelManagement.getInstance().getNvrDeviceList(device.UID);
        }
        // Pending jump from setGoPlayDev. Both fields are cleared before the activity starts, so a
        // later status 2 does not open the live view a second time.
        if (status == 2 && device.UID.equalsIgnoreCase(goPlayUID)) {
            int channel = goPlayChannel;
            goPlayUID = null;
            goPlayChannel = -1;
            Intent intent = getDeviceIntent(device);
            // Added after getDeviceIntent has put its bundle, so this channel overrides the
            // nvrChannel 0 that getDeviceIntent sets for NVRs.
            intent.putExtra("nvrChannel", channel);
            // Without an attached activity the jump is dropped, because the pending UID was
            // already cleared above.
            if (getActivity() != null) {
                startActivity(intent);
            }
        }
        setAdapternotifyDataSetChanged();
    }

    /**
     * Stops the session in the manager that matches the device type.
     */
    private void stopDevice(DeviceInfo device) {
        if (device.isNvrHost) {
            CPPPPChannelManagement.getInstance().StopPPPP(device.UID);
        } else {
            CPPPPIPCChannelManagement.getInstance().StopPPPP(device.UID);
        }
    }

    public void fillData() {
        // Does nothing before onCreateView has built the adapter. Otherwise it copies DeviceList
        // into the adapter and shows the empty text exactly when that copy is empty.
        if (mAdapter == null) {
            return;
        }
        mAdapter.setData(DeviceList);
        if (mEmptyTv != null) {
            mEmptyTv.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void setAdapternotifyDataSetChanged() {
        // Callable from any thread: on the main thread it redraws at once, and from other threads
        // it posts the redraw to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            fillData();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    fillData();
                }
            });
        }
    }

    public void removeDeviceByUID(String uid) {
        // Removes only the list entry; sessions and database rows are left as they are.
        // deleteDevice handles those before it calls this.
        DeviceInfo device = getexistDevice(uid);
        if (device != null) {
            DeviceList.remove(device);
        }
        setAdapternotifyDataSetChanged();
    }

    /** 推送打开时先连接该设备 */
    public void setNeedConnectUID(String uid) {
        needConnectUID = uid == null ? "" : uid;
    }

    /** 将要打开门铃来电：先唤醒连接 needConnectUID 的门铃 */
    public void setGotoDoolbell(boolean gotoDoolbell) {
        isGotoDoolbell = gotoDoolbell;
    }

    /** 设备（NVR）上线后直接进入该通道的直播 */
    public void setGoPlayDev(String uid, int channel) {
        // Stores the target. If the device is already online, no new status 2 would arrive, so
        // onConnectStatus(uid, 2) is called directly; that also repeats the status-2 parameter or
        // channel fetch.
        goPlayUID = uid;
        goPlayChannel = channel;
        DeviceInfo device = getexistDevice(uid);
        if (device != null && device.online) {
            onConnectStatus(uid, 2);
        }
    }

    public void setCallBack(DialogCallBack callBack) {
        mCallBack = callBack;
    }

    // ------------------------------------------------------------------ 打开设备界面

    private static boolean isDoorBell(DeviceInfo device) {
        // The low-power flag, or either capability flag equal to 1, makes a device a doorbell for
        // routing, menus, settings and event logs.
        return device.isLowPowerDevice || device.getFgIsDoorbellDev() == 1 || device.getFgSupportDbFpLock() == 1;
    }

    /** 只有音乐功能、没有视频的设备（蓝牙/网络音箱） */
    private static boolean isSpeaker(DeviceInfo device) {
        // Requires a non-NVR, non-doorbell device with camera flag 0 and either the UART Bluetooth
        // flag or the XMLY music flag at 1.
        return !device.isNvrHost && !isDoorBell(device) && device.getFgIsCamera() == 0
                && (device.getgSupportUartBt() == 1 || device.getFgSupportMusicXMLY() == 1);
    }

    private Intent newIntent(String className) {
        Intent intent = new Intent();
        // Targets a class by name inside this app's package, so a misspelt name fails only when
        // startActivity runs.
        intent.setClassName(UbiaApplication.context.getPackageName(), className);
        return intent;
    }

    /** 设备类型对应的主界面及其读取的参数 */
    Intent getDeviceIntent(DeviceInfo device) {
        // The shared extras go into one bundle, and each branch adds the ones its screen reads.
        // Because isSpeaker already excludes NVRs and doorbells, the NVR, speaker and doorbell
        // branches never overlap, and every other device opens the IPC live view.
        Bundle bundle = new Bundle();
        bundle.putLong("db_id", device.DBID);
        bundle.putString("dev_uid", device.UID);
        bundle.putString("dev_uuid", device.UUID);
        bundle.putString("dev_nickName", device.nickName);
        bundle.putString("conn_status", device.Status);
        bundle.putString("view_acc", device.viewAccount);
        bundle.putString("view_pwd", device.viewPassword);
        bundle.putInt("camera_channel", device.channelIndex);
        Intent intent;
        if (device.isNvrHost) {
            intent = newIntent("com.velbevo.LiveViewYLianNvrActivity");
            bundle.putInt("nvrChannel", 0);
        } else if (isSpeaker(device)) {
            intent = newIntent("com.velbevo.BlueToothMusicActivity");
            bundle.putString("device_uid", device.UID);
        } else if (isDoorBell(device)) {
            // 指纹锁的门铃助手（一次性密码）只在 DoorBellLiveActivity
            intent = newIntent(UIFuntionUtil.isVelbevo() && device.getFgSupportDbFpLock() != 1
                    ? "com.velbevo.VelbevoDoorBellActivity" : "com.velbevo.DoorBellLiveActivity");
            // Doorbell screens also get the password under the key viewPassword, alongside
            // view_pwd.
            bundle.putString("viewPassword", device.viewPassword);
        } else {
            intent = newIntent("com.sylato.LiveViewIPCActivity");
        }
        intent.putExtras(bundle);
        return intent;
    }

    private void openDevice(DeviceInfo device) {
        if (device == null) {
            return;
        }
        // Offline non-doorbells that are not already at 0 are restarted before the screen opens. A
        // camera at status 8 is stopped and reconnected, while one at 0 is left to finish its
        // attempt.
        if (!device.online && !isDoorBell(device) && device.connectionStatus != 0) {
            // 离线的设备先重新连接
            stopDevice(device);
            connectDevice(device, false);
            fillData();
        } else if (device.connectionStatus == -1 && device.isLowPowerDevice && UIFuntionUtil.isNotConnectLowPower()) {
            // 这些版本列表不连接休眠的门铃：打开时唤醒
            connectDevice(device, true);
        }
        // The device screen opens in every case, whether or not a connection was started above.
        startActivity(getDeviceIntent(device));
    }

    private Intent getSettingIntent(DeviceInfo device) {
        Intent intent;
        // Settings screens follow the same split as getDeviceIntent, except that speakers go to
        // the IPC settings screen.
        if (device.isNvrHost) {
            intent = newIntent("com.sylato.NvrSettingActivity");
        } else if (isDoorBell(device)) {
            intent = newIntent("com.sylato.DeviceInfoSettingActivity2");
        } else {
            intent = newIntent("com.sylato.DeviceInfoIpcSettingActivity");
        }
        intent.putExtra("dev_uid", device.UID);
        intent.putExtra("dev_uuid", device.UUID);
        return intent;
    }

    /**
     * NVR events go through the host callback and return early. Doorbells open a log screen chosen
     * by UIFuntionUtil.isKeeperplus(), and every other device opens the general log screen.
     */
    private void openEvents(DeviceInfo device) {
        if (device.isNvrHost) {
            if (mCallBack != null) {
                mCallBack.goToEvent(device.UID);
            }
            return;
        }
        Intent intent;
        if (isDoorBell(device)) {
            intent = newIntent(UIFuntionUtil.isKeeperplus() ? "com.sylato.KeeperplusMsgHistoryActivity"
                    : "com.sylato.DoorBellLogActivity");
        } else {
            intent = newIntent("com.sylato.AllKindsOfLogActivity");
        }
        intent.putExtra("uid", device.UID);
        startActivity(intent);
    }

    // ------------------------------------------------------------------ 改名、删除等菜单

    private void showDeviceMenu(DeviceInfo device) {
        // Remembered for mMenuListener, which runs after this method has returned.
        mMenuDevice = device;
        if (iconContextMenu == null) {
            iconContextMenu = new IconContextMenu(getActivity(), 1);
        }
        Resources res = getResources();
        iconContextMenu.clearItems();
        iconContextMenu.addItem(res, getText(R.string.device_rename), -1, MENU_RENAME);
        iconContextMenu.addItem(res, getText(R.string.ShanChu), -1, MENU_DELETE);
        iconContextMenu.addItem(res, getText(R.string.SheZhi), -1, MENU_SETTING);
        iconContextMenu.addItem(res, getText(R.string.ShiJian), -1, MENU_EVENT);
        // Push, user-key and privacy items appear only for devices that are neither NVRs nor
        // doorbells, and privacy also needs UIFuntionUtil.needPrivateView to be true.
        if (!device.isNvrHost && !isDoorBell(device)) {
            iconContextMenu.addItem(res, getText(R.string.device_push), -1, MENU_PUSH);
            iconContextMenu.addItem(res, getText(R.string.device_user_key), -1, MENU_USER_KEY);
            if (UIFuntionUtil.needPrivateView(device)) {
                iconContextMenu.addItem(res, getText(R.string.device_privacy_pwd), -1, MENU_PRIVACY_PWD);
            }
        }
        if (device.isNvrHost) {
            iconContextMenu.addItem(res, getText(R.string.TianJiaXinSheXiangJiSB), -1, MENU_ADD_CHILD);
        }
        if (UIFuntionUtil.showHomeSwitchMusic(device)) {
            iconContextMenu.addItem(res, getText(R.string.LanYaBoFang), -1, MENU_MUSIC);
        }
        if (device.getFgSupportDbFpLock() == 1) {
            iconContextMenu.addItem(res, getText(R.string.ZhiNengSuoYongHuGuanL), -1, MENU_SMART_LOCK);
        }
        if (UIFuntionUtil.showHAICHUI()) {
            iconContextMenu.addItem(res, getText(R.string.RiZhi), -1, MENU_HAICH_LOG);
        }
        iconContextMenu.setOnClickListener(mMenuListener);
        iconContextMenu.createMenu(device.nickName).show();
    }

    /**
     * Serves both menus. Items that need a device read mMenuDevice, while the add-camera and
     * add-NVR ids ignore it. Choices that only build an intent share the single startActivity at
     * the end; rename, delete, events and add-child start their own flows.
     */
    private final IconContextMenu.IconContextMenuOnClickListener mMenuListener = new IconContextMenu.IconContextMenuOnClickListener() {
        @Override
        public void onClick(int menuId) {
            DeviceInfo device = mMenuDevice;
            Intent intent = null;
            switch (menuId) {
                case MENU_RENAME:
                    showRenameDialog(device);
                    break;
                case MENU_DELETE:
                    showDeleteDialog(device);
                    break;
                case MENU_SETTING:
                    intent = getSettingIntent(device);
                    break;
                case MENU_EVENT:
                    openEvents(device);
                    break;
                case MENU_PUSH:
                    intent = newIntent("com.sylato.PushManagementInIpcActivity").putExtra("uid", device.UID);
                    break;
                case MENU_USER_KEY:
                    intent = newIntent("com.sylato.UserKeyManagementInIpcActivity").putExtra("uid", device.UID);
                    break;
                case MENU_PRIVACY_PWD:
                    intent = newIntent("com.sylato.PrivacyPwdActivity").putExtra("deviceInfo", device);
                    break;
                case MENU_MUSIC:
                    intent = newIntent("com.velbevo.BlueToothMusicActivity").putExtra("device_uid", device.UID);
                    break;
                case MENU_SMART_LOCK:
                    intent = newIntent("com.sylato.SmartLockManagementActivity").putExtra("uid", device.UID);
                    break;
                case MENU_HAICH_LOG:
                    intent = newIntent("com.sylato.HAICHLogManagementInIpcActivity").putExtra("uid", device.UID);
                    break;
                case MENU_ADD_CAMERA:
                    intent = newIntent("com.velbevo.AddNvrOrIPCActivity").putExtra("ADDTYPE_CONFIG_STR", 65280);
                    break;
                case MENU_ADD_NVR:
                    intent = newIntent("com.velbevo.AddNvrOrIPCActivity").putExtra("ADDTYPE_CONFIG_STR", 1);
                    break;
                case MENU_ADD_CHILD:
                    // Started for a result, so onActivityResult can refresh the NVR's channel list
                    // once a camera has been added.
                    startActivityForResult(newIntent("com.sylato.AddIPCDeviceChooseActivity")
                            .putExtra("deviceInfo", device), MENU_ADD_CHILD);
                    break;
                default:
                    break;
            }
            if (intent != null) {
                startActivity(intent);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only for the add-child request that returns 1112 while a menu device is remembered.
        if (requestCode == MENU_ADD_CHILD && resultCode == 1112 && mMenuDevice != null) {
            // 摄像机已加到 NVR：重新取通道列表（回调先交回列表）
            Nvr_Manager.getInstance().setmCallback(mNvrListListener);
            // Clears that NVR's queued channels and asks for the list again, the same path a
            // channel-change notice takes.
            mNvrListListener.channelHasNewChange(mMenuDevice.UID);
        }
    }

    private void showAddMenu() {
        // Shares the lazily built menu with showDeviceMenu; clearItems removes the device items
        // before the two add items go in.
        if (iconContextMenu == null) {
            iconContextMenu = new IconContextMenu(getActivity(), 1);
        }
        Resources res = getResources();
        iconContextMenu.clearItems();
        iconContextMenu.addItem(res, getText(R.string.TianJiaSheXiangJiSheB), -1, MENU_ADD_CAMERA);
        iconContextMenu.addItem(res, getText(R.string.TianJiaLuXiangJiSheB), -1, MENU_ADD_NVR);
        iconContextMenu.setOnClickListener(mMenuListener);
        iconContextMenu.createMenu(getString(R.string.TianJiaSheBei)).show();
    }

    private void showRenameDialog(final DeviceInfo device) {
        final EditText editText = new EditText(getActivity());
        // Names are capped at 32 characters on one line. Input that is blank after trimming is
        // rejected with a toast, and nothing is saved.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        editText.setSingleLine(true);
        editText.setText(device.nickName);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.device_rename)
                .setView(editText)
                .setPositiveButton(R.string.QueDing, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = editText.getText().toString().trim();
                        if (name.length() == 0) {
                            Toast.makeText(getActivity(), R.string.QingShuRuMingCheng, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        renameDevice(device, name);
                    }
                })
                .setNegativeButton(R.string.QuXiao, null)
                .create().show();
    }

    void renameDevice(DeviceInfo device, String name) {
        // The list entry is renamed in memory first. The database row is written when signed out
        // or when the device has a row (DBID above 0), so an account-only device while signed in
        // changes only in memory.
        device.nickName = name;
        if (!loginUserUI() || device.DBID > 0) {
            new DatabaseManager(getActivity()).updateDeviceInfoByDBID(device.DBID, device.UID, name, "", "",
                    device.viewAccount, device.viewPassword, device.EventNotification, device.channelIndex,
                    device.isPublic);
        }
        // Only online cameras also receive the new name for push; NVRs and offline devices do not.
        if (device.online && !device.isNvrHost) {
            CPPPPIPCChannelManagement.getInstance().LogindeviceSetPushName(device.UID, name);
        }
        Toast.makeText(getActivity(), R.string.XiuGaiChengGong, Toast.LENGTH_SHORT).show();
        fillData();
    }

    private void showDeleteDialog(final DeviceInfo device) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.TiShi)
                .setMessage(getString(R.string.device_delete_ask, device.nickName))
                .setPositiveButton(R.string.ShanChu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteDevice(device);
                    }
                })
                .setNegativeButton(R.string.QuXiao, null)
                .create().show();
    }

    /** 删除设备：断开连接，删除截图、推送标签和数据库记录，从列表移除 */
    void deleteDevice(DeviceInfo device) {
        String uid = device.UID;
        // The device type is not checked: both managers are told to stop the UID and drop their
        // session entry for it.
        CPPPPIPCChannelManagement.getInstance().StopPPPP(uid);
        CPPPPChannelManagement.getInstance().StopPPPP(uid);
        CPPPPIPCChannelManagement.getInstance().removeCameraItem(uid);
        CPPPPChannelManagement.getInstance().removeCameraItem(uid);

        DatabaseManager manager = new DatabaseManager(getActivity());
        SQLiteDatabase db = manager.getReadableDatabase();
        // Snapshot file paths are read before the rows are removed, because the rows are the only
        // record of which image files to delete; paths with no file are skipped.
        Cursor cursor = db.query("snapshot", new String[]{"_id", "dev_uid", "file_path", "time"},
                "dev_uid = ?", new String[]{uid}, null, null, null);
        while (cursor.moveToNext()) {
            File file = new File(cursor.getString(2));
            if (file.exists()) {
                file.delete();
            }
        }
        cursor.close();
        db.close();
        // The push tag, snapshot rows and device row go next. The list entry is dropped last
        // through removeDeviceByUID, which also redraws.
        NotificationTagManager.getInstance().removeTag(uid);
        manager.removeSnapshotByUID(uid);
        manager.removeDeviceByUID(uid);

        DeviceList_SearchHistory.remove(device);
        removeDeviceByUID(uid);
        Toast.makeText(getActivity(), R.string.ShanChuChengGong, Toast.LENGTH_SHORT).show();
    }

    // ------------------------------------------------------------------ 后台运行提示

    /** 有门铃设备时提示允许后台运行和自启动（门铃来电需要），每次启动最多提示一次 */
    private void showSystemPrivateDialog() {
        // The flags are reread from preferences on every show, so a value saved since the last
        // show applies now.
        isjumpPowerDialog = PreferenceUtil.getInstance().getBoolean("isjumpPowerDialog", true);
        isjumpStartDialog = PreferenceUtil.getInstance().getBoolean("isjumpStartDialog", true);
        // When clickCount has reached 2 or both prompts are off, any open dialog is closed and
        // isjumpPowerDialog is saved as false before returning.
        if (clickCount >= 2 || (!isjumpPowerDialog && !isjumpStartDialog)) {
            if (mSystemPrivateDialog != null && mSystemPrivateDialog.isShowing()) {
                mSystemPrivateDialog.dismiss();
            }
            PreferenceUtil.getInstance().putBoolean("isjumpPowerDialog", false);
            return;
        }
        // Built at most once per fragment instance. An existing dialog, the isShowPrivateAsk flag,
        // or a list with no low-power device stops here.
        if (mSystemPrivateDialog != null || isShowPrivateAsk || !hasDoorBell()) {
            return;
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_system_private, null);
        ((TextView) view.findViewById(R.id.private_important_tv)).setText(R.string.QuanXianQingQiu);
        ((TextView) view.findViewById(R.id.content_tv)).setText(R.string.system_private_ask);
        TextView settingTv = (TextView) view.findViewById(R.id.priavte_set_tv);
        settingTv.setText(R.string.SheZhi);
        settingTv.setOnClickListener(new PrivateAskSettingListener(this));
        view.findViewById(R.id.dismess_outside).setOnClickListener(new PrivateAskDismissListener(this));
        mSystemPrivateDialog = new Dialog(getActivity(), R.style.dialog);
        mSystemPrivateDialog.setContentView(view);
        // Touches outside do not cancel it; the setting text and the dismiss view carry the
        // listeners.
        mSystemPrivateDialog.setCanceledOnTouchOutside(false);
        mSystemPrivateDialog.show();
    }

    private boolean hasDoorBell() {
        // Only the low-power flag counts here, not the doorbell capability bits that isDoorBell
        // also checks.
        synchronized (DeviceList) {
            for (DeviceInfo device : DeviceList) {
                if (device.isLowPowerDevice) {
                    return true;
                }
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ 点击

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_ll:
                // When UIFuntionUtil.isKeeperplus() is true, the left button opens the mine tab;
                // otherwise it toggles the sliding menu if the host activity is a
                // SlidingFragmentActivity.
                if (UIFuntionUtil.isKeeperplus()) {
                    switchTab("com.sylato.fragment.MineFragment", "mine");
                } else if (getActivity() instanceof SlidingFragmentActivity) {
                    ((SlidingFragmentActivity) getActivity()).toggle();
                }
                break;
            case R.id.right_ll:
                showAddMenu();
                break;
            case R.id.my_device:
                // Selecting the device tab only redraws from DeviceList.
                fillData();
                break;
            case R.id.scenario_ll:
                if (UIFuntionUtil.isKeeperplus()) {
                    switchTab("com.sylato.fragment.KeeperplusScenesFragment", "scenes");
                } else {
                    Toast.makeText(getActivity(), R.string.CiGongNengHaiWeiKaiF, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.my_album:
                switchTab("com.sylato.fragment.PhotoManageFragment", "photo");
                break;
            case R.id.my_demonstration_point:
                // The demo tab's target depends on versionNameSub together with the region and
                // KannSky checks: the app-store page, the guide activity, or by default the
                // show-device page.
                String sub = UbiaApplication.versionNameSub;
                if ("16".equals(sub) || ("13".equals(sub) && UbiaApplication.isChinaSetting())) {
                    switchTab("com.sylato.fragment.AppStoreFragment", "Appstore");
                } else if ("20".equals(sub) || "30".equals(sub) || "31".equals(sub) || "33".equals(sub)
                        || "36".equals(sub) || "42".equals(sub) || UIFuntionUtil.useKannSky()) {
                    startActivity(newIntent("com.velbevo.IneyeGuideActitity"));
                } else {
                    switchTab("com.sylato.fragment.ShowDeviceFragment", "ShowDevice");
                }
                break;
            case R.id.help_ll:
                startActivity(newIntent("com.velbevo.IneyeGuideActitity"));
                break;
            case R.id.my_haichlogo_point:
                // Goes straight to HaichLogDeviceFragment's shared instance instead of through the
                // tab cache.
                switchContent(HaichLogDeviceFragment.getInstance(), "ShowDevice");
                break;
            case R.id.mine_ll:
                switchTab("com.sylato.fragment.MineFragment", "mine");
                break;
            default:
                break;
        }
    }

    /** 底部标签页（每种页面只建一次） */
    private void switchTab(String className, String tag) {
        // Cached pages are matched by exact class name, so each page class is built once. A new
        // page gets key -1 in its arguments.
        Fragment fragment = null;
        for (Fragment f : mTabFragments) {
            if (f.getClass().getName().equals(className)) {
                fragment = f;
                break;
            }
        }
        if (fragment == null) {
            Bundle args = new Bundle();
            args.putInt("key", -1);
            fragment = Fragment.instantiate(getActivity(), className, args);
            mTabFragments.add(fragment);
        }
        switchContent(fragment, tag);
    }

    /** 交给 MainActivity.switchContent 切换内容页（运行时查找，设备列表不依赖主界面类） */
    private void switchContent(Fragment fragment, String tag) {
        // Does nothing without an attached activity. Otherwise it calls the host's public
        // switchContent(Fragment, String) by reflection, and a host without that method, or an
        // exception from it, is only logged.
        if (getActivity() == null) {
            return;
        }
        try {
            getActivity().getClass().getMethod("switchContent", Fragment.class, String.class)
                    .invoke(getActivity(), fragment, tag);
        } catch (Exception e) {
            LogHelper.e(TAG, "switchContent " + tag + " failed: " + e);
        }
    }

    // ------------------------------------------------------------------ 其他门铃来电

    private final BroadcastReceiver mNewDeviceCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored when the calling UID is not listed or the fragment has no activity. On
            // confirm the device becomes the priority connection, is woken, and its screen opens.
            final DeviceInfo device = getexistDevice(intent.getStringExtra("alarmMessageuid"));
            if (device == null || getActivity() == null) {
                return;
            }
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.MenLing)
                    .setMessage(getString(R.string.new_device_call, device.nickName))
                    .setPositiveButton(R.string.QueDing, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Also keeps this device first in connectDevices on later shows.
                            setNeedConnectUID(device.UID);
                            connectDevice(device, true);
                            startActivity(getDeviceIntent(device));
                        }
                    })
                    .setNegativeButton(R.string.QuXiao, null)
                    .create().show();
        }
    };

    // ------------------------------------------------------------------ 适配器

    private class DeviceAdapter extends BaseAdapter {
        /**
         * The adapter's own copy, changed only by setData, so changes to DeviceList from other
         * threads do not alter what getCount and getView see until the next redraw.
         */
        private final List<DeviceInfo> mDevices = new ArrayList<DeviceInfo>();

        void setData(List<DeviceInfo> devices) {
            mDevices.clear();
            // The copy is taken under DeviceList's lock, which keeps other threads from changing
            // the list during addAll; the lock protects the argument only when it is DeviceList
            // itself.
            synchronized (DeviceList) {
                mDevices.addAll(devices);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mDevices.size();
        }

        @Override
        public Object getItem(int position) {
            return mDevices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position, not the device's DBID.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: each view is looked up once and cached in a ViewHolder stored as
            // the row's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_main_camera, parent, false);
                holder = new ViewHolder();
                holder.snapshot = (ImageView) convertView.findViewById(R.id.item_camera_img_bg);
                holder.statusImg = (ImageView) convertView.findViewById(R.id.item_camera_img);
                holder.name = (TextView) convertView.findViewById(R.id.item_camera_name_tv);
                holder.status = (TextView) convertView.findViewById(R.id.item_camera_status_tv);
                holder.uid = (TextView) convertView.findViewById(R.id.item_camera_uid_tv);
                holder.music = (ImageView) convertView.findViewById(R.id.item_camera_music_iv);
                holder.event = (ImageView) convertView.findViewById(R.id.item_camera_event_iv);
                holder.setting = (ImageView) convertView.findViewById(R.id.item_camera_setting_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final DeviceInfo device = mDevices.get(position);
            holder.name.setText(device.nickName);
            holder.uid.setText(device.UID);
            holder.status.setText(getStatusText(device));
            // The snapshot shows only while online; offline rows always show the default picture,
            // even when a snapshot exists.
            if (device.online) {
                holder.statusImg.setImageResource(device.isLowPowerDevice ? R.drawable.home_icon_doorbell01
                        : R.drawable.home_icon_online01);
                if (device.getSnapshot() != null) {
                    holder.snapshot.setImageBitmap(device.getSnapshot());
                } else {
                    holder.snapshot.setImageResource(R.drawable.home_pics_defualt);
                }
            } else {
                holder.statusImg.setImageResource(device.isLowPowerDevice ? R.drawable.home_icon_doorbell
                        : R.drawable.home_icon_offline);
                holder.snapshot.setImageResource(R.drawable.home_pics_defualt);
            }
            // Visibility and click listeners are set again on every bind, so a recycled row acts
            // on the device it now shows.
            holder.music.setVisibility(UIFuntionUtil.showHomeSwitchMusic(device) ? View.VISIBLE : View.GONE);
            holder.music.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(newIntent("com.velbevo.BlueToothMusicActivity").putExtra("device_uid", device.UID));
                }
            });
            holder.event.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEvents(device);
                }
            });
            holder.setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(getSettingIntent(device));
                }
            });
            return convertView;
        }
    }

    /** 列表中显示的状态文字 */
    String getStatusText(DeviceInfo device) {
        // Checked in priority order: online first, then wrong password, full and sleeping, then
        // connecting. A device at 8 with lineing still true shows the wrong-password text.
        if (device.online) {
            return getString(R.string.ZaiXian);
        } else if (device.connectionStatus == 8) {
            return getString(R.string.CuoWuMiMa);
        } else if (device.connectionStatus == 9) {
            return getString(R.string.RenShuYiMan);
        } else if (device.connectionStatus == 12) {
            return getString(R.string.XiuMian);
        } else if (device.lineing || device.connectionStatus == 0 || device.connectionStatus == 1) {
            return getString(R.string.ZhengZaiLianJie);
        }
        return getString(R.string.LiXian);
    }

    static class ViewHolder {
        ImageView snapshot, statusImg, music, event, setting;
        TextView name, status, uid;
    }

    // ------------------------------------------------------------------ 连接状态回调

    /** NVR 通道列表：逐个通道到达，成功回调时存入 NVR 设备（同直播界面的列表回调） */
    private class NvrListListener implements NvrManagerInterface {
        @Override
        public void getNvrDeviceList(String uid, boolean succeed, DeviceInfo nvrInfo) {
            // Each call with succeed false brings one channel. It takes the NVR's account,
            // password, UID and UUID plus its last snapshot and is queued in tempNvrList. A call
            // with succeed true hands the queue to the NVR. Callbacks for an NVR that is not
            // listed are dropped.
            DeviceInfo nvr = getexistDevice(uid);
            if (nvr == null) {
                return;
            }
            if (succeed) {
                nvr.setNvrList(nvr.tempNvrList);
            } else {
                // 子设备沿用 NVR 的查看账号、密码和UID
                nvrInfo.viewAccount = nvr.viewAccount;
                nvrInfo.viewPassword = nvr.viewPassword;
                nvrInfo.UID = nvr.UID;
                nvrInfo.UUID = nvr.UUID;
                nvrInfo.setSnapshot(FileUtils.getlastsnap(nvrInfo));
                nvr.tempNvrList.add(nvrInfo);
            }
        }

        @Override
        public void getNvrInfo(String UID, boolean isLoginSuccess, int eventType, int relatedId) {
        }

        @Override
        public void searchNvrDeviceInfo(boolean isSuccess, DeviceInfo deviceInfo) {
        }

        @Override
        public void nvrChildConectInfo(DeviceInfo deviceInfo, int eventCode) {
        }

        @Override
        public void channelHasNewChange(String UID) {
            // Restarts the channel fetch for a listed NVR, emptying the queue first so channels
            // are not added twice.
            DeviceInfo nvr = getexistDevice(UID);
            if (nvr != null) {
                nvr.tempNvrList.clear();
                CPPPPChannelManagement.getInstance().getNvrDeviceList(UID);
            }
        }

        @Override
        public void replaceNvrChildChannel(boolean isSuccess) {
        }

        @Override
        public void addNvrDevice(String oldUID, boolean isSuccess) {
        }

        @Override
        public void getNvrApAccout(String UID, String password, boolean isSuccess) {
        }

        @Override
        public void delNvrDevice(String UID, boolean isSuccess) {
        }

        @Override
        public void startApConnectionListener(boolean isSuccess) {
        }

        @Override
        public void startPlayLive(boolean isSuccess) {
        }

        @Override
        public void editNvrDevicePwd(String oldUID, boolean isSuccess) {
        }

        @Override
        public void editNvrDevice(String UID, boolean isSuccess) {
        }

        @Override
        public void getNvrChildDeviceCurrentImg(String UID, int channel, Bitmap mBitmap) {
        }

        @Override
        public void getNvrChildDeviceConnectionState(String UID, int channel, int state, int status, boolean isRefresh) {
        }
    }

    /**
     * The list uses only two callbacks: message type 0 carries a connection status, and the
     * advance-info reply carries parameters and capabilities. Every other callback is ignored.
     */
    private class DeviceStateListener implements BridgeService.PlayInterface {
        @Override
        public void callBackMessageNotify(final String did, int msgType, final int param) {
            // Only message type 0 is handled; its param is the status code that onConnectStatus
            // interprets.
            if (msgType != 0) {
                return;
            }
            // Posted to the main looper so status handling and the redraw run on the UI thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onConnectStatus(did, param);
                }
            });
        }

        @Override
        public void callBackH264Data(String did, byte[] h264, int type, int size, int width, int height,
                                     int channel, AVFrame av) {
        }

        @Override
        public void callBaceVideoData(String did, byte[] videobuffer, int h264Data, int len, int width,
                                      int height, int timestamp) {
        }

        @Override
        public void callBackAudioData(byte[] data, int length, int nCodecId, long sec) {
        }

        @Override
        public void callBackRecordFileSearchResult(String did, byte[] filename, int recordType, long time,
                                                   int headpos, int endpos, int fileType, int cmdId) {
        }

        @Override
        public void callBack_PlayBackControlResult(String did, int enActionType, int result) {
        }

        @Override
        public void callBackSetSystemParamsResult(String did, int paramType, int result) {
        }

        @Override
        public void callBackGetSystemParamsResult(String did, int paramType, int result) {
        }

        @Override
        public void callBackCameraParamNotify(String did, int resolution, int vox, int flip, int EnvMode,
                                              int Record, int ircut, int InfraredLed) {
        }

        @Override
        public void callBackCameraParamInfo(String did, String password, String ssid, int resolution,
                                            int Brightness, int Contrast, int Hue, int Saturation, int flip,
                                            int EnvMode, int TimeZone, int PIROnOff, int MotionDetection,
                                            int RecordType, int RecordTime) {
        }

        @Override
        public void callBackCameraAdvanceInfo(final String strDID, final String strDeviceName,
                                              final String strDeviceModel, final int JC_ChannelCount,
                                              final int JC_ChannelState, final int JC_SDCardTotal,
                                              final int JC_SDCardFree, final int JC_ChannelProperty,
                                              final int JC_DevVersion, final int JC_videoflips, final int JC_envmode,
                                              final int JC_motionsensitivity, final int JC_alarmmode,
                                              final int JC_recordmode, final int JC_audioCodec,
                                              final int JC_max_play_prev_channel, final int JC_cusreslution,
                                              final int JC_spvalue, final int JC_micvalue, final int JC_volumevalue,
                                              final int JC_WakeUpMode, final int JC_dormancy_mode,
                                              final int JC_IrLedEnable, final int JC_SupportRemotePhoto,
                                              final int JC_TimeZone, final int JC_fgFlickerFrequency,
                                              final int JC_ExtendValue, final int JC_ExtendValue2,
                                              final int JC_Capability, final byte[] JC_bReserved,
                                              final String JC_strProvider, final String JC_strHwVersion,
                                              final String JC_strManuLnformation, final String JC_strSerialNum,
                                              final String JC_strDnsAdress, final int JC_barm) {
            // The work moves to the main looper. The reply is ignored if the device is no longer
            // listed or the reserved block is shorter than 176 bytes, which covers the reads at
            // 75, 105 to 107 and the int starting at 172.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    DeviceInfo device = getexistDevice(strDID);
                    if (device == null || JC_bReserved == null || JC_bReserved.length < 176) {
                        return;
                    }
                    // 与直播界面相同：记下设备参数和能力位
                    PreferenceUtil.getInstance().putString("DEVICE_MODE_STR" + device.UID, strDeviceName);
                    // The last argument is bit 1 of reserved byte 75. >>> binds tighter than &, so
                    // a byte of 0x06 gives (6 >>> 1) & 1 = 1, and 0x05 gives 0.
                    device.setSettingParam(strDeviceName, strDeviceModel, JC_ChannelCount, JC_SDCardTotal,
                            JC_SDCardFree, JC_ChannelProperty, JC_DevVersion, JC_videoflips, JC_envmode,
                            JC_motionsensitivity, JC_alarmmode, JC_recordmode, JC_audioCodec,
                            JC_max_play_prev_channel, JC_cusreslution, JC_spvalue, JC_micvalue, JC_volumevalue,
                            JC_WakeUpMode, JC_dormancy_mode, JC_IrLedEnable, JC_SupportRemotePhoto, JC_TimeZone,
                            JC_fgFlickerFrequency, JC_ExtendValue, JC_ExtendValue2, JC_Capability, JC_bReserved,
                            JC_strProvider, JC_strHwVersion, JC_strManuLnformation, JC_strSerialNum,
                            JC_strDnsAdress, JC_barm, JC_bReserved[75] >>> 1 & 1);
                    // Capability values are taken from fixed offsets in the reserved block, and
                    // Packet reads the int at 172 in little-endian order.
                    device.SetCapability(JC_Capability, JC_bReserved[105]);
                    device.SetCapability106(JC_bReserved[106]);
                    device.SetCapability107(JC_bReserved[107]);
                    device.SetCapability2(Packet.byteArrayToInt_Little(JC_bReserved, 172));
                    device.setAudioCodec(JC_audioCodec);
                    // A model recognised as low-power sets the flag; nothing here clears it.
                    if (DeviceTypeName.isLowPowerDevice(device.jmodel)) {
                        device.isLowPowerDevice = true;
                    }
                    // 推送（MessageDealReceiver）和扫码界面从这里读设备类型
                    PreferenceUtil.getInstance().putBoolean(device.UID + "isLowPowerDevice", device.isLowPowerDevice);
                    // Redraws so the updated type flags change icons, the music button and menus
                    // right away.
                    fillData();
                }
            });
        }

        @Override
        public void CallBack_CameraCapabilityInfo(String tver, String did, String AESKey, int recordtype,
                                                  int recordinterval, int sdinstalled, int LDC, int wifiinstalled,
                                                  int wifimode, int IF_I, int IF_P, int IF_Prog, int cvbr, int fps,
                                                  int soft_mcu, int mode, int Bootmode, int h264only, int eq,
                                                  int MinBitRate, int MaxBitRate, int CanWrLogo, int CanSetLogo,
                                                  int LOGO_XSIZE, int LOGO_YSIZE, int iVideoResolutionMask,
                                                  int iVideoResVer, int iWifiPlugType, int reserved1,
                                                  int reserved2) {
        }

        @Override
        public void callBackGetWIFIList(String did, byte[] wifiData, int dataCount) {
        }

        @Override
        public void callBack433Data(String did, byte[] data, int dataType, int Eventtype, int Allcounts,
                                    int SaveIndex, int EndFlag, int seq, int channel) {
        }

        @Override
        public void CallBack_ProcessEventSensorReport(String did, byte[] data, int cmdType, int Eventtype,
                                                      int timeOfDaySec, int extra1, int extra2, int channel,
                                                      int extra3) {
        }

        @Override
        public void callBack_PushEventData(String did, byte[] data, int cmdType, int Eventtype,
                                           int timeOfDaySec, int extra1, int extra2, int extra3, int channel,
                                           int alarmChannel) {
        }

        @Override
        public void Callback_GetPresetList(String presetName, int presetIndex, boolean isEnd) {
        }

        @Override
        public void callback_presetAddSuccess(boolean b) {
        }

        @Override
        public void callback_presetDelOneSuccess(boolean b) {
        }

        @Override
        public void callback_presetReSuccess(boolean b) {
        }

        @Override
        public void callback_GetPresetGuradsInfo(String name, String presetName, int presetIndex,
                                                 int guardTime, int enable) {
        }

        @Override
        public void playStartError(int error) {
        }
    }
}
