/*
 * Runs the main screen: a sliding menu fragment behind a content frame that switches between the
 * camera list and the event fragment, plus app-wide start-up and shutdown of the camera connection
 * layer. onCreate sets up the channel manager, image loader and window flags. startShowFrament
 * then builds the fragments, registers broadcast receivers and starts worker threads that fetch
 * update and launch-image info, whose results come back to the main thread through mUpdateHandler.
 * onResume opens a live view or message screen when a notification or push receiver asks for one,
 * and mHomeKeyEventReceiver puts low-power cameras to sleep when the app leaves the foreground.
 * Back press, ConfirmDialog, logout and onDestroy all run quit, which resets device state, frees
 * channels and kills the process; the static isBackgroundRunning and the FRONT_GROUND_ACTIVITY
 * preference are shared flags these paths set and onResume clears.
 */
package com.sylato;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.push.StartBroadcastReceiver;
import com.google.android.gms.common.c;
import com.huawei.android.hms.agent.a.a.e;
import com.huawei.android.hms.agent.a_2;
import com.keeplife.JobWakeUpService;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.base.AntsImageDownloader;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.NetworkTraffic;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.fragment.MenuFragment;
import com.sylato.http.HttpClient;
import com.sylato.manager.NetworkTraffic_Manager;
import com.sylato.manager.UserManager;
import com.sylato.manager.callbackif.NetWorkTrafficInterface;
import com.sylato.service.ApplicationUpdateService;
import com.sylato.util.ActivityHelper;
import com.sylato.util.DialogUtil;
import com.sylato.util.ImageLoaderHelper;
import com.sylato.util.LogHelper;
import com.sylato.util.PermissionUtils;
import com.sylato.util.PreferenceUtil;
import com.sylato.util.ShowDialogCallback;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.widget.MainSlidingMenu;
import com.wise.brasalix.R;
import com.calmedor.AlarmMessage2;
import com.calmedor.PhoneMessageActivity;
import com.velbevo.DataTrafficMaxTipActivity;
import com.sylato.LiveViewIPCActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;

import object.h264.native264.H264DateCallBackService;
import object.p2pipcam.system.SystemConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends SlidingFragmentActivity {
    private static String TAG = "MainActivity";
    public static final int SHOW_MAIN_FRAGMENT = 3333;

    /**
     * Fragment most recently requested through switchContent; it becomes currentFragment once its
     * show/add transaction is committed.
     */
    private Fragment mContent;
    private MenuFragment mFrag;
    /**
     * Time in ms of the last back press that showed the exit hint; a second press within 2000 ms
     * of it exits or backgrounds the app.
     */
    private long mBackPressTime;
    /**
     * Kept from onCreate so startShowFrament can tell a fresh start, which creates a new
     * MenuFragment, from a restore, which reuses the one the fragment manager brought back.
     */
    private Bundle mSavedInstanceState;

    /**
     * Accessors for the menu fragment; the back-key handling and goToEvent read and set its
     * selected menu id.
     */
    public MenuFragment getmFrag() {
        return mFrag;
    }
    public void setmFrag(MenuFragment frag) {
        mFrag = frag;
    }

    /**
     * Process uid taken in startShowFrament from the first entry of the running-process list.
     */
    private int uid;
    private ActivityManager.RunningAppProcessInfo mRunningAppProcessInfo;

    /**
     * Registered in onCreate for screen, battery, network, location, time and call-cancel actions,
     * and unregistered in onDestroy.
     */
    StartBroadcastReceiver myBroadcast = new StartBroadcastReceiver();

    private static int registerPushCount = 0;

    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have read or write permission
        PermissionUtils.requestMultiPermissions(activity);
    }

    /**
     * 向 HMS 请求推送 token
     */
    private void getToken() {
        LogHelper.e("", "huawei 华为  get token: begin");
            // The toast is posted through runOnUiThread so it runs on the main thread whichever
            // thread delivers onResult; only result code 2 shows the update message, and any other
            // code is only logged.
            a_2.b.a(new e(){
                @Override
                public void onResult(final int i) {
                    LogHelper.e("", "huawei 华为 get token: end" + i);
                    if (2 == i) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(MainActivity.this,""+getString(R.string.hms_update_message),Toast.LENGTH_SHORT);
                            }
                        });

                    }
                }
            });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The IPC channel manager is obtained and initialised before any fragment exists; onResume
        // repeats the same two calls, so Init runs again on every return to the foreground.
        CPPPPIPCChannelManagement.getInstance();
        CPPPPIPCChannelManagement.Init();

        // The language is applied before the layouts below are inflated, so they pick up the
        // chosen locale.
        UbiaApplication.getInstance().changeAppLanguage(this);
        LogHelper.e("", "MainActivity    onCreate ");
        setBehindContentView(R.layout.menu_frame);
        // Touch mode depends on the variant flag; startShowFrament sets the same value again after
        // building the menu.
        if(UIFuntionUtil.isKeeperplus()){
            getSlidingMenu().setTouchModeAbove(2);
        }else{
            getSlidingMenu().setTouchModeAbove(0);
        }
        // The push-token request runs only when the P2P version 2 flag is set.
        if(UIFuntionUtil.useP2PVer2()) {
            getToken();
        }

        // Storage permissions are requested on every create, not only the first.
        verifyStoragePermissions(this);

        // Any exception thrown in this block is swallowed, so a failing availability check or
        // thread start does not stop onCreate.
        try{
            int resultCode = c.a().a(this);
            // 0 表示 Google Play 服务可用
            if(resultCode!=0){
                UbiaApplication.googleserviceFlag=false;
            }else{
                UbiaApplication.googleserviceFlag=true;
            }
            UbiaApplication.googleserviceFlag=true;
            LogHelper.d("","谷歌 服务 googleserviceFlag :"+UbiaApplication.googleserviceFlag);

            // Runs on its own thread so the call does not block onCreate.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    com.pgyersdk.d.a.a(MainActivity.this);
                }
            }).start();
        }catch(Exception e){


        }


        // A non-null bundle means the system recreated the activity after reclaiming it; it is
        // only logged here and reaches startShowFrament through mSavedInstanceState.
        if (savedInstanceState != null) {
            LogHelper.e("", "===============savedInstanceState ........程序被系统回收,需要重新登录!");
        }
        mSavedInstanceState = savedInstanceState;

        // Builds the menu and content fragments, registers the refresh, logout and home-key
        // receivers and starts the background checks.
        startShowFrament();

        initImageLoader(getApplicationContext());

        // Same action set as the mHomeKeyEventReceiver filter except the language-change action,
        // and it is delivered to myBroadcast instead.
        IntentFilter homeFilter = new IntentFilter();
        homeFilter.addAction(Intent.ACTION_SCREEN_ON); //屏幕亮
        homeFilter.addAction(Intent.ACTION_SCREEN_OFF);  //屏幕灭
        homeFilter.addAction(Intent.ACTION_USER_PRESENT);  //用户解锁了
        homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        homeFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        homeFilter.addAction("android.net.wifi.STATE_CHANGE");
        homeFilter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
        homeFilter.addAction("android.location.PROVIDERS_CHANGED");	 //GPS打开状态
        homeFilter.addAction(Intent.ACTION_TIME_TICK);   //时间变化
        homeFilter.addAction("android.intent.phone.cancel");
        homeFilter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(myBroadcast, homeFilter);
        // These window flags let the activity show over the lock screen, turn the screen on and
        // dismiss a non-secure keyguard when it comes to the front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // On an x86_64 device a notice dialog appears and both buttons finish the activity and
        // kill the process, so the app cannot be used past this dialog.
        if (UbiaApplication.isx86_64) {

            DialogUtil.getInstance()
                    .showDelDialog(MainActivity.this, getString(R.string.TiShi), getString(R.string.BaoQianDangQianShouJiJGWFZCGYYQTC), new DialogUtil.Dialogcallback() {
                        @Override
                        public void commit() {
                            finish();
                            Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        }

                        @Override
                        public void cancel() {
                            finish();
                            Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        }
                    });
        }
    }

    /**
     * Registers with the push service on the application context and only logs success or failure;
     * the token is read once before and once after registration.
     */
    private void registerXG() {
        XGPushConfig.getToken(this);
        XGPushManager.registerPush(getApplicationContext(),
                new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        LogHelper.d("xg", "XGPushManager+++ 推送服务注册成功 register push sucess. token:" + data
                                + "flag" + flag);
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        LogHelper.d("xg", "XGPushManager+++" + "推送服务注册失败 register push onFail. token:" + data
                                + "flag" + msg + "   errCode:" + errCode);
                    }
                });
        XGPushConfig.getToken(this);
    }


    /**
     * Returns true only when an entry with this process's pid also carries the package name as its
     * process name; if no entry matches, it returns false.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化图片加载器
     * @param context
     */
    public static void initImageLoader(Context context) {
        // Default of 3 MB, replaced by one eighth of the per-app memory class in MB; integer
        // division drops the remainder, so a class of 64 gives 8 * 1024 * 1024 = 8388608 bytes and
        // a class of 100 gives 12 MB.
        int memoryCacheSize = 3 * 1024 * 1024;
        if (Build.VERSION.SDK_INT >= 5){
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            int memoryClass = am.getMemoryClass();
            memoryCacheSize = memoryClass / 8 * 1024 * 1024;
        }
        // Images are disc-cached without a size limit under UPDATE_KEEPER_SAVE_URL with MD5-hashed
        // file names, only one size per image is kept in memory, and the queue is LIFO so the most
        // recently requested image loads first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .memoryCacheSize(memoryCacheSize)
                .denyCacheImageMultipleSizesInMemory()
                .imageDownloader(new AntsImageDownloader(context))
                .discCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .discCache(new UnlimitedDiscCache(new File(UbiaApplication.UPDATE_KEEPER_SAVE_URL)))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // ImageLoader is a process-wide singleton; readVersionInfo clears its caches and
        // changeCompanyImg displays through ImageLoaderHelper after this init.
        ImageLoader.getInstance().init(config);

    }

    /**
     * 将滑动的主窗口添加到framgent中》及VIew部分
     */
    private void startShowFrament(){
        // Clears any fullscreen flag so the status bar is visible on the main screen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        // Takes the uid from the first process in the running list.
        mRunningAppProcessInfo = am.getRunningAppProcesses().get(0);
        uid = mRunningAppProcessInfo.uid;
        // Only a fresh start commits a new MenuFragment; after a restore, the fragment manager has
        // already re-attached one to menu_frame, and it is looked up instead of being duplicated.
        if (mSavedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            mFrag = new MenuFragment();
            t.replace(R.id.menu_frame, mFrag);
            t.commit();
        } else {
            mFrag = (MenuFragment) this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        }

        if(UIFuntionUtil.isKeeperplus()){
            getSlidingMenu().setTouchModeAbove(2);
        }else{
            getSlidingMenu().setTouchModeAbove(0);
        }

        // customize the SlidingMenu
        MainSlidingMenu sm = getSlidingMenu();
        // Shadow, behind offset and fade come from resources; the two fade degrees are 0.35.
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setOffsetFadeDegree(0.35f);

        setContentView(R.layout.content_frame);
        Log.i("IOTCamera","onCreate 登陆成功！！！！");
        // MenuFragment.tag and mCameraLoaded are static, so these assignments reset state shared
        // with the fragments each time the main screen is built.
        MenuFragment.tag = "private";//主界面标签
        MainCameraFragment.mCameraLoaded = false;
        // When the launch came from a push receiver, the camera list learns which device to
        // connect to before it is shown.
        if (UbiaApplication.fromReceiver) {
            MainCameraFragment.getInstance().setNeedConnectUID(UbiaApplication.messageUID);
        }
        // The isToEvent extra opens the event fragment first; otherwise the camera fragment is
        // shown and gets callBack so its goToEvent can switch fragments here. In both cases
        // currentFragment is set so later switches hide the right one.
        if(getIntent().getBooleanExtra("isToEvent", false)){
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, EventDeviceFragment.getInstance()).commit();
            currentFragment=EventDeviceFragment.getInstance();

        }else{
            getSupportFragmentManager()
                    .beginTransaction().replace(R.id.content_frame,MainCameraFragment.getInstance())
                    .commit();
            MainCameraFragment.getInstance().setCallBack(callBack);
            currentFragment=MainCameraFragment.getInstance();
        }
        // mHelper is needed by renewToken, doLogout and the back key; onResume creates it again.
        mHelper = new ActivityHelper(this);

        //注册刷新广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.refreshFriend");
        registerReceiver(this.mRefreshBroadcastReceiver, filter);

        IntentFilter doLogoutfilter = new IntentFilter();
        // This broadcast runs logoutback, which logs out with no confirmation dialog, unlike the
        // menu route through doLogout.
        doLogoutfilter.addAction("action.doLogout");
        registerReceiver(this.doLogoutReceiver, doLogoutfilter);

        // Delivered to mHomeKeyEventReceiver, which puts doorbells to sleep on home, lock and
        // screen-off; onDestroy unregisters it together with the other three receivers.
        IntentFilter homeFilter = new IntentFilter();
        homeFilter.addAction("android.intent.action.languageChange");
        homeFilter.addAction(Intent.ACTION_SCREEN_ON); //屏幕亮
        homeFilter.addAction(Intent.ACTION_SCREEN_OFF);  //屏幕灭
        homeFilter.addAction(Intent.ACTION_USER_PRESENT);  //用户解锁了
        homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        homeFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        homeFilter.addAction("android.net.wifi.STATE_CHANGE");
        homeFilter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
        homeFilter.addAction("android.location.PROVIDERS_CHANGED");	 //GPS打开状态
        homeFilter.addAction(Intent.ACTION_TIME_TICK);   //时间变化
        homeFilter.addAction("android.intent.phone.cancel");
        homeFilter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(mHomeKeyEventReceiver, homeFilter);


    //初始化配置数据 判断是否自动更新APP客户端Apk
    if(PreferenceUtil.getInstance().getBoolean("IS_AUTO_CHECK_UPDATE", false) && UbiaApplication.isFirstCheckUpdate){
        UbiaApplication.isFirstCheckUpdate = false;
        autoCheckUpdate();
    }
    //后台检测服务器端产品图片 和  启动图
        checkLaunchAndProductImgVersion();

    // Each setting is read with default false and written straight back, so a key that was absent
    // is now stored explicitly as false and existing values are unchanged.
    boolean noDisturbChecked=PreferenceUtil.getInstance().getBoolean("IS_NODISTRUB_CHECKED", false);
    boolean pushMuteChecked=PreferenceUtil.getInstance().getBoolean("IS_PUSHMUTE_CHECKED", false);
    boolean vibrateChecked=PreferenceUtil.getInstance().getBoolean("IS_VIBRATE_CHECKED", false);
    boolean thumbnailChecked=PreferenceUtil.getInstance().getBoolean("IS_THUMBNAIL_CHECKED", false);
    boolean checkUpdate=PreferenceUtil.getInstance().getBoolean("IS_AUTO_CHECK_UPDATE", false);
    boolean runInBackground=PreferenceUtil.getInstance().getBoolean("IS_RUNINBACKGROUND", false);

        // Copied into a static field so other screens can read the P2P-mode setting without
        // touching preferences.
        UbiaApplication.ISSHOW_P2PMODE= PreferenceUtil.getInstance().getBoolean("ISSHOW_P2PMODE", false);


    PreferenceUtil.getInstance().putBoolean("IS_NODISTRUB_CHECKED", noDisturbChecked);
    PreferenceUtil.getInstance().putBoolean("IS_PUSHMUTE_CHECKED", pushMuteChecked);
    PreferenceUtil.getInstance().putBoolean("IS_VIBRATE_CHECKED", vibrateChecked);
    PreferenceUtil.getInstance().putBoolean("IS_THUMBNAIL_CHECKED", thumbnailChecked);
    PreferenceUtil.getInstance().putBoolean("IS_AUTO_CHECK_UPDATE", checkUpdate);
    PreferenceUtil.getInstance().putBoolean("IS_RUNINBACKGROUND", runInBackground);
    // The traffic limit defaults to 1 when never set and is pushed into the static NetworkTraffic
    // state together with the monitoring flag.
    int maxsize = PreferenceUtil.getInstance().getInt("MOBLIE_TRAFFIC_MAXSIZE", 1);
    NetworkTraffic.setMaxSize(maxsize);
    boolean ismonitoring = PreferenceUtil.getInstance().getBoolean("NETWORK_TRAFFIC_MONITORING");
    NetworkTraffic.isMonitoring = ismonitoring;
}

    /**重新刷新token*/
    private void renewToken() {
        // Stored credentials come from mHelper's config; the client is built with the current
        // token pair, and the request carries the user name.
        String token = mHelper.getConfig("TOKEN");
        String tokenSecret = mHelper.getConfig("TOKEN_SECRET");
        String user = mHelper.getConfig("USER_NAME");
        HttpClient httpClient = new HttpClient(token, tokenSecret);
        httpClient.renewToken(user, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                LogHelper.d("response", response.toString());
                // optString yields an empty string for a missing key, and that value is saved as
                // is.
                String tokenRsp = response.optString("Token");
                String tokenSecretRsp = response.optString("Token_secret");

                mHelper.saveConfig("TOKEN", tokenRsp);
                mHelper.saveConfig("TOKEN_SECRET", tokenSecretRsp);
                // TOKEN_TIME holds the save moment as epoch milliseconds in a decimal string.
                mHelper.saveConfig("TOKEN_TIME", "" + System.currentTimeMillis());
            }
        });
    }

    /**
     * Routes by str: "doLogout" opens the logout confirmation, a null fragment with "toLeft"
     * toggles the menu, and anything else switches the content frame to the given fragment and
     * closes the menu.
     */
    public void switchContent(Fragment fragment, String str) {
        if ("doLogout".equals(str)) {//退出登录
            doLogout();
        } else if (fragment == null && "toLeft".equals(str)) {//左拉
            getSlidingMenu().toggle();
        } else {//其他
            Log.i("IOTCamera", "switchContent>>>>>>>>>>>>>");
            mContent = fragment;
            FragmentTransaction ft = this
                    .getSupportFragmentManager().beginTransaction();
            // Fragments are hidden rather than replaced, so each keeps its view and state; a
            // fragment is added only the first time it is shown.
            if (currentFragment != fragment) {
                if (currentFragment == null) {
                    ft.add(R.id.content_frame, mContent).commit();
                } else {
                    if (!mContent.isAdded()) {    // 先判断是否被add过
                        ft.hide(currentFragment).add(R.id.content_frame, mContent).commit(); // 隐藏当前的fragment，add下一个到Activity中
                    } else {
                        ft.hide(currentFragment).show(mContent).commit(); // 隐藏当前的fragment，显示下一个
                    }
                }
                currentFragment=mContent;
            } else if(fragment.equals(MainCameraFragment.getInstance())) {
                ft.replace(R.id.content_frame, fragment).commit();

            }
            // Closes the sliding menu after any content switch so the chosen page is visible.
            getSlidingMenu().showContent();
        }
    }

    /**
     * Returns true for every key, so all key-up events are consumed here.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        LogHelper.i("IOTCamera", "onNewIntent  成功！！！！"+intent);


    }

    private ActivityHelper mHelper;
    @Override
    public void onResume() {
        super.onResume();

        Log.i("IOTCamera","onResume 登陆成功！！！！");
        // Marks the app as in the foreground; the background paths in mHomeKeyEventReceiver, quit
        // and onDestroy set it back to false.
        PreferenceUtil.getInstance().putBoolean("FRONT_GROUND_ACTIVITY", true);
        // The H264 callback service starts under the same condition that onDestroy uses to free
        // it, so init and free stay paired.
        if (UbiaApplication.isMultiChannelDecoding  || UIFuntionUtil.isSupportH265Decode()) {
            H264DateCallBackService.H264DateInit(this);
        }

            CPPPPIPCChannelManagement.getInstance();
            CPPPPIPCChannelManagement.Init();

        sendBroadcast(new Intent("finishOnePixelActivity"));
        // Resetting this re-arms mHomeKeyEventReceiver, which reacts to CLOSE_SYSTEM_DIALOGS only
        // while the flag is false.
        isBackgroundRunning = false;
        MainCameraFragment.mCameraLoaded = false;
         mHelper = new ActivityHelper(this);
        // Extras come from a notification tap; the camera list is reloaded first, and nothing
        // opens unless dev_uid names a device in it.
        if ((getIntent() != null) && (getIntent().getExtras() != null)) {

            Boolean isShowMsg = false;
            Bundle bundle = getIntent().getExtras();

            isShowMsg = getIntent().getExtras().getBoolean("NotificationManager");
            String dev_uid = getIntent().getExtras().getString("dev_uid");
            MainCameraFragment.getInstance().initCameraList();
            DeviceInfo device = MainCameraFragment.getexistDevice(dev_uid);
            Log.i("IOTCamera","onResume 登陆成功！！！！:"+dev_uid);
            if (dev_uid != null && device != null) {
                Bundle b = new Bundle();
                // channel defaults to -1. A value of 0 or more goes through
                // CPPPPChannelManagement; for example channel 2 gives setGoPlayDev(uid, 2) and
                // creatSessionChannel(UID, 2, 2). A value of -1 starts an IPC session with the
                // device's view account and opens LiveViewIPCActivity.
                int nType = bundle.getInt("channel", -1);
                String nCameraUUID = bundle.getString("dev_uid");
                MainCameraFragment.getInstance().setNeedConnectUID(nCameraUUID);
                MainCameraFragment.getInstance().setGotoDoolbell(true);
                Intent intent1 = new Intent();
                b.putString("dev_uid", nCameraUUID);
                b.putString("dev_uuid", nCameraUUID);
                b.putString("dev_uuid_deal", nCameraUUID);
                b.putBoolean("NotificationManager", true);
                intent1.putExtras(b);
                if(nType>=0) {
                    MainCameraFragment.getInstance().setGoPlayDev(nCameraUUID, nType);
                    CPPPPChannelManagement.getInstance().creatSessionChannel(device.UID, nType, nType);
                }else{
                    CPPPPIPCChannelManagement.getInstance().StartPPPP("",device.UID, device.viewAccount, device.viewPassword, "", true);
                    intent1.setClass(this, LiveViewIPCActivity.class);
                    startActivity(intent1);
                }
                // Clearing the intent stops later onResume calls from handling the same
                // notification again; the null check above relies on this.
                setIntent(null);
                Log.i("IOTCamera","onResume 登陆成功！！！！进入直播LiveViewYLianIPCActivity:"+dev_uid);
            }
        }

        // A push receiver set fromReceiver and messageUID; the camera list is primed for that
        // device and PhoneMessageActivity opens with an AlarmMessage2 marked as not in the
        // foreground.
        if(UbiaApplication.fromReceiver) {
            MainCameraFragment.getInstance().setNeedConnectUID(UbiaApplication.messageUID);
            MainCameraFragment.getInstance().initCameraList();
            MainCameraFragment.getInstance().setGotoDoolbell(true);

            AlarmMessage2  alarmMessage = new AlarmMessage2("",UbiaApplication.messageUID, "");
            alarmMessage.setFrontGround(false);

            Intent intent = new Intent(this, PhoneMessageActivity.class).putExtra("alarmMessage", alarmMessage);
            intent.setClass(this, PhoneMessageActivity.class);
            intent.putExtra("alarmMessage", alarmMessage);
            // messageUID is cleared once it is packed into the message.
            UbiaApplication.messageUID = "";
            this.overridePendingTransition( 0, 0);
            startActivity(intent);
        }

        // Cleared after use so the receiver path runs only once per push.
        UbiaApplication.fromReceiver = false;
        // Whatever thread reports the limit, the tip activity starts on the main thread, whatever
        // value ismaxflow has.
        NetworkTraffic_Manager.getInstance().setmCallback(new NetWorkTrafficInterface() {
            @Override
            public void isOverweight(boolean ismaxflow) {//超过最大流量
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(MainActivity.this,DataTrafficMaxTipActivity.class);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    @Override
    public void onPause(){
        super.onPause();
        LogHelper.e("","=============onPause=================");
    }

    /**
     * 关闭登录
     */
    private void doLogout(){
        // Confirmation goes through mHelper. Confirming logs the user out, clears the device list,
        // runs quit on a worker thread, opens the login screen, finishes and kills the process;
        // declining does nothing.
        mHelper.showDialog(getString(R.string.TiShi), getString(R.string.QueDingTuiChuDengLu), new ShowDialogCallback() {
            @Override
            public void callback(boolean confirmed) {
                if(confirmed){
                    UserManager.getInstance().getUser().logout();
                    UserManager.getInstance().setUser(null);
                    MainCameraFragment.DeviceList.clear();
                    MainCameraFragment.mCameraLoaded = false;
                    Log.i("IOTCamera", "quit...................1");
                    new Thread() {
                        @Override
                        public void run() {
                            quit();
                            MainCameraFragment.DeviceList.clear();
                            if (MainCameraFragment.mainCameraFragment!=null) {
                                MainCameraFragment.mainCameraFragment=null;
                                Log.i("IOTCamera", "MainCameraFragment.mainCameraFragment is finish");
                            }
                        }
                    }.start();
                    Intent intent = new Intent(MainActivity.this,
                            SmartLockLoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    MainActivity.this.finish();
                    Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }
        });
    }

    /**
     * Same cleanup as the confirmed branch of doLogout but with no dialog and no kill on the main
     * thread; the process ends when quit, running on its own thread, kills it.
     */
    private void logoutback(){
        UserManager.getInstance().getUser().logout();
        UserManager.getInstance().setUser(null);
        MainCameraFragment.DeviceList.clear();
        MainCameraFragment.mCameraLoaded = false;
        Log.i("IOTCamera", "quit...................1");
        new Thread() {
            @Override
            public void run() {
                quit();
                MainCameraFragment.DeviceList.clear();
                if (MainCameraFragment.mainCameraFragment!=null) {
                    MainCameraFragment.mainCameraFragment=null;
                    Log.i("IOTCamera", "MainCameraFragment.mainCameraFragment is finish");
                }
            }
        }.start();
        Log.i("IOTCamera", "quit...................2");
        finish();
        Intent intent = new Intent(MainActivity.this,SmartLockLoginActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

    }


    /**
     * Lighter than quit: only low-power cameras the channel manager already knows are marked
     * asleep, told to sleep and freed, while other devices keep their sessions and the process
     * stays alive.
     */
    private void quitDoorbell() {

        MainCameraFragment mainFragment = MainCameraFragment.mainCameraFragment;

        for (DeviceInfo device : MainCameraFragment.DeviceList) {
            MyCamera mCamera = CPPPPIPCChannelManagement.getInstance().getexistCamera(device.UID);
            if(mCamera!=null){
                if (mCamera.isLowPowerDevice()) {
                    device.setSleep();
                    CPPPPIPCChannelManagement.getInstance().makeDoorBellSleep(device.UID);
                    CPPPPIPCChannelManagement.getInstance().FreeDoolBell(device.UID);
                }
            }
        }
        // Ids 0 and 1 are cancelled only while the static fragment reference is set; the
        // notification counter and id 1514 are reset in every case.
        if (MainCameraFragment.mainCameraFragment!=null) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(0);
            notificationManager.cancel(1);
        }
        SystemConfig.notificationCount = 0;
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1514);
    }

    /**
     * Called on worker threads by every exit path; it ends by killing the process, so it does not
     * return normally to its caller.
     */
    private void quit() {
        // Clears the stored weather values and the foreground flag so the next launch starts from
        // defaults.
        PreferenceUtil.getInstance().putString("WEATHERCODE", "");
        PreferenceUtil.getInstance().putBoolean("FRONT_GROUND_ACTIVITY", false);
        PreferenceUtil.getInstance().putInt("WEATHER_RANGE_MAX", -999);
        PreferenceUtil.getInstance().putInt("WEATHER_RANGE_MIN", -999);

        PreferenceUtil.getInstance().putInt("WEATHER_RANGE_MAX", -999);
        PreferenceUtil.getInstance().putInt("WEATHER_RANGE_MIN", -999);

        MainCameraFragment mainFragment = MainCameraFragment.mainCameraFragment;

        // Low-power cameras are first told to sleep while their sessions still exist, before the
        // loop below frees them.
        for (DeviceInfo device : MainCameraFragment.DeviceList) {
            MyCamera mCamera = CPPPPIPCChannelManagement.getInstance().getexistCamera(device.UID);
            if(mCamera!=null){
                if (mCamera.isLowPowerDevice()) {
                    CPPPPIPCChannelManagement.getInstance().makeDoorBellSleep(device.UID);
                }
            }
        }
        if (MainCameraFragment.mainCameraFragment!=null) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(0);
            notificationManager.cancel(1);
        }

        // Every listed device is then marked offline with connection status -1 and zero connect
        // count and freed from both channel managers, all before MyCamera.uninit runs.
        for (DeviceInfo device : MainCameraFragment.DeviceList) {
            device.Status = "";
            device.online = false;
            device.offline = true;
            device.lineing = false;
            device.connect_count = 0;
            device.connectionStatus=-1;
            CPPPPIPCChannelManagement.getInstance().Free(device.UID);
            CPPPPChannelManagement.getInstance().Free(device.UID);
        }

        MyCamera.uninit();
        SystemConfig.notificationCount = 0;
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1514);

        System.out.println("MainActivity kill process");
        Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }


    /**
     * Back shows ConfirmDialog and returns false; any other key returns true.
     */
    public boolean onKeyDown1(int keyCode, KeyEvent event) {
        Log.i("IOTCamera", "main>>>>>>>>>>>>>quit");
        System.out.println("selected is = "+mFrag.getmSelectedMenuId());
        boolean bRet=true;
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
             new ConfirmDialog(MainActivity.this).show();
            bRet=false;
        }
        return bRet;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("IOTCamera", "main>>>>>>>>>>>>>quit");

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {//按下的如果是BACK，同时没有重复

            // Back first closes an open menu, then returns to the camera fragment from any other
            // menu item, and only on the camera page (menu id 0) counts toward exit.
            if (getSlidingMenu().isMenuShowing()) {
                getSlidingMenu().toggle();
            } else {
                if(mFrag.getmSelectedMenuId()!=0){
                    switchContent(
                            MainCameraFragment.getInstance(),
                            "MainCameraFragment");
                    mFrag.setmSelectedMenuId(0);
                }else{
                    // Example with mBackPressTime at 0: a press at 10000 ms is more than 2000 ms
                    // later, so the hint shows and 10000 is stored; a press at 11500 is 1500 ms
                    // later, so the app exits or goes to the background.
                    long mNowTime = new Date().getTime();
                    if (mNowTime - mBackPressTime > 2000)// 大于2秒
                    {
                        mHelper.showMessage(R.string.ZaiAnYiCiTuiChuYY);
                        mBackPressTime = mNowTime;
                    } else {

                        // With run-in-background enabled, the task moves behind other apps and the
                        // process keeps running.
                        boolean runInBackground=PreferenceUtil.getInstance().getBoolean("IS_RUNINBACKGROUND", false);
                        if(runInBackground){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    moveTaskToBack(true);
                                }
                            });
                            if (MainCameraFragment.DeviceList.size() > 0) {
                                moveTaskToBack(true);
                            }
                        }else{
                            // Otherwise a spinner shows while one thread runs quit and a second
                            // kills the process after 4000 ms, whichever ends it first.
                            showDialog();
                            PreferenceUtil.getInstance().putBoolean("FRONT_GROUND_ACTIVITY", false);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    quit();
                                    Process.killProcess(android.os.Process.myPid());
                                    System.exit(0);
                                }
                            }).start();

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    PreferenceUtil.getInstance().putBoolean("FRONT_GROUND_ACTIVITY", false);
                                    SystemClock.sleep(4000);
                                    Process.killProcess(android.os.Process.myPid());
                                    System.exit(0);
                                }
                            }).start();
                        }

                    }
                }
            }
            // Back is consumed in every case, and every other key also returns true, so no
            // key-down reaches the default handling.
            return true;
        }


        return true;
    }



    @Override
    public void recreate() {
        super.recreate();
        // recreate only adds a log entry after the framework restart.
        LogHelper.d("生命周期=======>>>");
    }

    private void openTwoService() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Marks the app as not in the foreground before teardown, like the background paths do.
        PreferenceUtil.getInstance().putBoolean("FRONT_GROUND_ACTIVITY", false);
        isBackgroundRunning=true;
        // Unregisters the four receivers registered in onCreate and startShowFrament; each must
        // have been registered once, or unregisterReceiver throws.
        unregisterReceiver(mRefreshBroadcastReceiver);
        unregisterReceiver(doLogoutReceiver);
        unregisterReceiver(myBroadcast);
        unregisterReceiver(mHomeKeyEventReceiver);
        // Frees the H264 service under the same condition onResume used to start it.
        if (UbiaApplication.isMultiChannelDecoding || UIFuntionUtil.isSupportH265Decode())
            H264DateCallBackService.H264DateFree(this);
        LogHelper.e("", "=============onDestroy=================");
        Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        LogHelper.e("IOTCamera", "MainActivity>>>>>>>>>>>>>onDestroy quit,exit 5");
        quit();
    }

    /**
     * Spinner with the logout text that outside touches cannot dismiss; the dialog is held only in
     * a local variable, so it stays up until the process ends.
     */
    public void showDialog() {
        ProgressDialog runnableDialog = new ProgressDialog(this);
        runnableDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        runnableDialog.setMessage(getText(R.string.TuiChuDengLu).toString());
        runnableDialog.setCanceledOnTouchOutside(false);
        runnableDialog.show();
    }

    /**
     * Three-button exit choice using the dialog style: cancel closes it, background moves the task
     * back, and exit runs the same quit-plus-4-second-kill sequence as the double back press.
     */
    public class ConfirmDialog extends Dialog implements View.OnClickListener {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_confirm);
            findViewById(R.id.bn_cancel).setOnClickListener(this);
            findViewById(R.id.bn_bg).setOnClickListener(this);
            findViewById(R.id.bn_exit).setOnClickListener(this);
        }

        public ConfirmDialog(Context context) {
            super(context, R.style.dialog);
        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bn_cancel:
                    dismiss();
                    break;
                case R.id.bn_bg:
                    // Moving the task back is posted to the main thread, and done directly as well
                    // when the device list is not empty.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            moveTaskToBack(true);
                        }
                    });
                    if (MainCameraFragment.DeviceList.size() > 0) {
                        moveTaskToBack(true);
                    }
                    dismiss();
                    break;
                // Exit shows the spinner and starts both the quit thread and the 4000 ms fallback
                // kill, then dismisses this dialog.
                case R.id.bn_exit:
                    showDialog();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            quit();
                        }
                    }).start();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SystemClock.sleep(4000);
                            Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        }
                    }).start();
                    dismiss();
                    break;

            }
        }

    }

    // 刷新设备列表的广播接收器
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.refreshFriend")) {
                Log.i("MainActivity", "BroadcastReceiver 重新加载");
                MainCameraFragment.mainCameraFragment.setAdapternotifyDataSetChanged();
            }
        }
    };
    /**
     * The broadcast form of logout, with no confirmation dialog.
     */
    private BroadcastReceiver doLogoutReceiver = new  BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.doLogout")) {
                Log.i("MainActivity", "BroadcastReceiver 退出登录");
                logoutback();
            }
        }
    };

    /**
     * true once the app goes to the background or the activity is destroyed, false again on
     * resume; mHomeKeyEventReceiver reads it so one background move triggers quitDoorbell once.
     */
    public static boolean isBackgroundRunning = false;
    /**
     * Fragment shown in content_frame; while null, switchContent and goToEvent add the new
     * fragment instead of hiding this one.
     */
    private Fragment currentFragment = null;
    /**
     * Given to MainCameraFragment so a device can open its events; the event fragment is a
     * singleton, re-aimed at the uid each time.
     */
    public MainCameraFragment.DialogCallBack callBack = new MainCameraFragment.DialogCallBack() {
        @Override
        public void goToEvent(String uid) {

            EventDeviceFragment testFragment = EventDeviceFragment.getInstance();
            testFragment.setUID(uid);
            testFragment.setIsShowOne(false);
            if (currentFragment != testFragment) {
                FragmentTransaction ft =getSupportFragmentManager().beginTransaction();
                if (currentFragment == null) {
                    // commitAllowingStateLoss lets the switch go through even if the callback
                    // fires after the activity state was saved, where commit would throw.
                    ft.add(R.id.content_frame, testFragment).commitAllowingStateLoss();
                } else {
                    if (!testFragment.isAdded()) {    // 先判断是否被add过
                        ft.hide(currentFragment).add(R.id.content_frame, testFragment).commitAllowingStateLoss(); // 隐藏当前的fragment，add下一个到Activity中
                    } else {
                        ft.hide(currentFragment).show(testFragment).commitAllowingStateLoss(); // 隐藏当前的fragment，显示下一个
                    }
                }
                // Menu id 7 is non-zero, so the next back press returns to the camera fragment
                // instead of counting toward exit.
                mFrag.setmSelectedMenuId(7);
                currentFragment=testFragment;
            }
        }
    };

    /**
     * Handles home-key, lock and screen events: the background reasons mark the app as not in the
     * foreground and put low-power doorbells to sleep.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new  BroadcastReceiver() {
        // Extra key and reason values carried by ACTION_CLOSE_SYSTEM_DIALOGS.
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String reason = intent.getStringExtra(SYSTEM_REASON);
            LogHelper.e("", "应用 action：" + action + "  reason:" + reason + "  isBackgroundRunning：" + isBackgroundRunning);
            // Only acts while isBackgroundRunning is false, so repeated system-dialog broadcasts
            // do not run quitDoorbell again until onResume clears it.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) && !isBackgroundRunning) {
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    LogHelper.e("", "应用退到后台");
                    PreferenceUtil.getInstance().putBoolean("FRONT_GROUND_ACTIVITY", false);
                    isBackgroundRunning = true;
                    quitDoorbell();

                } else {
                    if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                        // 最近任务键：不处理
                    } else {
                        //当锁屏的时候,会执行这里
                        if (TextUtils.equals(reason, "lock")) {
                            PreferenceUtil.getInstance().putBoolean("FRONT_GROUND_ACTIVITY", false);
                            isBackgroundRunning = true;
                            quitDoorbell();
                        } else {
                            // The "dream" and "fs_gesture" reasons get the same handling as the
                            // home key and "lock".
                            if (TextUtils.equals(reason, "dream")) {
                                PreferenceUtil.getInstance().putBoolean("FRONT_GROUND_ACTIVITY", false);
                                isBackgroundRunning = true;
                                quitDoorbell();
                            } else {
                                if (TextUtils.equals(reason, "fs_gesture")) {
                                    PreferenceUtil.getInstance().putBoolean("FRONT_GROUND_ACTIVITY", false);
                                    isBackgroundRunning = true;
                                    quitDoorbell();
                                }
                            }
                        }


                    }
                }
            }

            // Screen events are checked for every broadcast, whatever the flag: screen off and a
            // cancelled call move the task back and run quitDoorbell, while screen on and unlock
            // are only logged.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                LogHelper.e("", "应用 开屏");
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                LogHelper.e("", "应用 MMMMMMm锁屏");
                moveTaskToBack(true);
                PreferenceUtil.getInstance().putBoolean("FRONT_GROUND_ACTIVITY", false);
                isBackgroundRunning = true;
                quitDoorbell();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                LogHelper.e("", "应用 解锁");

            } else if ("android.intent.phone.cancel".equals(action)) {
                LogHelper.e("", "应用 取消接听电话");
                PreferenceUtil.getInstance().putBoolean("FRONT_GROUND_ACTIVITY", false);
                moveTaskToBack(true);
                isBackgroundRunning = true;
                quitDoorbell();
            }


        }
    };

    /**
     * Filled by readAppUpdateInfo on the download thread and read by showUpdateInfoDialo after
     * message 4 reaches the main thread.
     */
    private String versionName;
    private String versionIntroduce;
    private int versionCode;
    /**
     * Created as a field on the main thread, so handleMessage runs there and can show UI: 3 shows
     * a data-error toast, 4 opens the update dialog, and any other code, including the 2 sent when
     * up to date, does nothing.
     */
    Handler mUpdateHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    Toast.makeText(MainActivity.this, getString(R.string.ShuJuYiChang), Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    showUpdateInfoDialo();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 自动检测应用程序版本是否需要更新
     */
    private void autoCheckUpdate(){
        // Runs on its own thread because Android does not allow network access on the main thread.
        new DownloadUpdateFileThread().start();
    }
    //检测服务器端产品图片  和  启动图
    private void checkLaunchAndProductImgVersion() {
        new DownloadLaunchAndProductInfoThread().start();
    }

    class DownloadUpdateFileThread extends Thread{

        @Override
        public void run() {
            super.run();
            try {
                // Outside China the _OUT address is used; the China setting switches to the
                // domestic one.
                URL url=new URL(UbiaApplication.UPDATE_APPLICATION_SERVER_TXT_URL_OUT);
                if(UbiaApplication.isChinaSetting()){
                    url = new URL(UbiaApplication.UPDATE_APPLICATION_SERVER_TXT_URL);
                }
                HttpURLConnection conn= (HttpURLConnection) url.openConnection();
                InputStream is=conn.getInputStream();
                // The body is decoded as GB2312 and its lines are joined with no separator before
                // JSON parsing.
                BufferedReader br = new BufferedReader(new InputStreamReader(is,"gb2312"));
                String line = null;
                StringBuffer response = new StringBuffer();
                while ((line=br.readLine())!=null) {
                    response.append(line);
                }
                String responseStr = response.toString();
                readAppUpdateInfo(responseStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class DownloadLaunchAndProductInfoThread extends Thread{

        @Override
        public void run() {
            super.run();
        try {
            // One info URL serves every region, unlike the update check.
            URL url=new URL(UbiaApplication.LAUNCH_AND_PRODUCT_INFO_TXT_URL);
            HttpURLConnection conn= (HttpURLConnection) url.openConnection();
            InputStream is=conn.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "gb2312"));
            String line = null;
            StringBuffer response = new StringBuffer();
            while ((line=br.readLine())!=null) {
                response.append(line);
            }
            String responseStr = response.toString();
            readVersionInfo(responseStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        }
    }
    /**
     * 解析服务器返回的应用更新信息
     */
    private void readAppUpdateInfo(String result){
        try {
            // Example: server versionCode 25 against an installed 24 sends 4 and opens the update
            // dialog; 24 or lower sends 2, which the handler ignores.
            JSONObject obj=new JSONObject(result);
            versionName=obj.getString("versionName");
            versionIntroduce=obj.getString("versionIntroduce");
            versionCode=obj.getInt("versionCode");
            PackageManager packageAppManager = getPackageManager();
            PackageInfo packageInfo=packageAppManager.getPackageInfo(getPackageName(), 0);
            int versionCodeAPP=packageInfo.versionCode;
            if(versionCode>versionCodeAPP){
                mUpdateHandler.sendEmptyMessage(4);
            }else{
                mUpdateHandler.sendEmptyMessage(2);
            }
        }catch (Exception e){
            e.printStackTrace();
            mUpdateHandler.sendEmptyMessage(3);
        }
    }

    /**
     * 解析服务器返回的启动图版本信息
     */
    private void readVersionInfo(String result){
        try {
            JSONObject obj=new JSONObject(result);
            // VersionLaunch holds a JSON array encoded as a string, so it is parsed a second time
            // below.
            final String launchImgVersionDesc = obj.getString("VersionLaunch");
            // The VersionProduct value is discarded, but the key is still required: without it
            // getString throws and the rest is skipped.
            obj.getString("VersionProduct");
            JSONArray launchImgArray=new JSONArray(launchImgVersionDesc);

            //服务端版本号
            int launchServerVersionNumber = -1;

            //本地版本号
            int launchLocalVersionNumber = PreferenceUtil.getInstance().getInt("LAUNCH_VERSION_NUMBER",0);

            String versionNameSub = UbiaApplication.getInstance().getVersionNameSub();

            //按版本号选择对应的应用名
            String appVersion = "";
            // Maps the version-name suffix to the app name used in the server list; an unknown
            // suffix gets a single space, which matches an entry only if the server lists that
            // name.
            if("12".equals(versionNameSub)){
                appVersion = "Findcam";
            }else if("13".equals(versionNameSub)){
                if(UbiaApplication.getInstance().isChinaSetting()){
                    appVersion = "Keeperlive";
                }else{
                    appVersion = "Velbevo";
                }

            }else if("15".equals(versionNameSub)){
                appVersion = "Yes-Original pro";
            }else if("16".equals(versionNameSub)){
                appVersion = "BRASALIX";
            }else if("20".equals(versionNameSub)){
                appVersion = "INEYE";
            }else if("23".equals(versionNameSub)){
                appVersion = "HAICH";
            }
            else if("29".equals(versionNameSub)){
                appVersion = "PA2005";
            }else {
                appVersion = " ";
            }

            // Example: local 0 and a matching entry with version 3 clear both image caches and
            // store 3; the next run compares 3 with 3 and leaves the caches alone.
            for (int i = 0; i < launchImgArray.length(); i++) {
                JSONObject jsonImg = (JSONObject)launchImgArray.get(i);
                String appNameStr = jsonImg.getString("name");
                int version = jsonImg.getInt("version");
                if(appNameStr.equals(appVersion)){
                    launchServerVersionNumber = version;
                    if(launchServerVersionNumber > launchLocalVersionNumber){
                        //删除原来的缓存,下载更新
                        ImageLoader.getInstance().clearDiscCache();
                        ImageLoader.getInstance().clearMemoryCache();
                        //保存启动图更新版本号
                        PreferenceUtil.getInstance().putInt("LAUNCH_VERSION_NUMBER", launchServerVersionNumber);
                        // The loop stops only after an update; otherwise it keeps scanning the
                        // remaining entries.
                        break;
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Splash scroll state used by mHandler: the total pixels to scroll and the pixels scrolled so
     * far.
     */
    private int totalDistance = 0;//需要滑动的总距离  = 图片实际宽度  -  手机屏幕宽度
    private int mobileDistance = 0;//已经滑动的距离

    /**
     * 展示应用程序更新信息对话框并下载安装最新应用程序
     */
    private void showUpdateInfoDialo(){
        final AlertDialog mAlertDialog = new AlertDialog.Builder(MainActivity.this).create();
        View contentView = mAlertDialog.getLayoutInflater().inflate(R.layout.item_update_info, null);
        // Outside touches cannot close the dialog; only the two buttons dismiss it.
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.setView(contentView);
        TextView updateInfoTextTV = (TextView) contentView.findViewById(R.id.update_describe_tv);
        TextView versionNameTV = (TextView) contentView.findViewById(R.id.update_version_name_tv);
        TextView cancelFlagLeft = (TextView) contentView.findViewById(R.id.name_change_cancel);
        TextView cancleFlagRight= (TextView) contentView.findViewById(R.id.name_change_ok);

        versionNameTV.setText(versionName);
        // The introduction text is rendered as HTML, so the server can send formatted markup.
        updateInfoTextTV.setText(Html.fromHtml(versionIntroduce));

        cancleFlagRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                // The APK URL is the region's base plus APK_NAME plus versionName plus ".apk"; a
                // versionName of "3.2" ends the URL with APK_NAME followed by "3.2.apk".
                if (UbiaApplication.isChinaSetting()) {
                    startDownloadApp(UbiaApplication.UPDATE_APPLICATION_SERVER_APK_URL+UbiaApplication.UPDATE_APPLICATION_SERVER_APK_NAME+versionName+".apk");
                }else{
                    startDownloadApp(UbiaApplication.UPDATE_APPLICATION_SERVER_APK_URL_OUT+UbiaApplication.UPDATE_APPLICATION_SERVER_APK_NAME+versionName+".apk");
                }
                mAlertDialog.dismiss();
            }
        });

        cancelFlagLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                mAlertDialog.dismiss();
            }
        });
        mAlertDialog.show();


    }
    /**
     * 开始从服务器端下载最新应用程序
     */
    private void startDownloadApp(String appPath) {
        // ApplicationUpdateService receives the file name and full URL as extras and does the
        // download away from this activity.
        Intent downloadIntent = new Intent(MainActivity.this,ApplicationUpdateService.class);
        downloadIntent.putExtra("Key_App_Name", UbiaApplication.UPDATE_APPLICATION_SERVER_APK_NAME+versionName+".apk");
        downloadIntent.putExtra("Key_Down_Url", appPath);
        startService(downloadIntent);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both state callbacks only log around the framework's own save and restore.
        super.onSaveInstanceState(outState);
        LogHelper.e("","=============onSaveInstanceState=================");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogHelper.e("","=============onRestoreInstanceState=================");
    }


    //========================闪屏页的功能处理===begin===========================
    private FrameLayout splash_parent_flayout;
    private ImageView  logo_img; //启动页Logo
    private int        windowWidth = 0; //窗口的真实宽度
    private int        imgWidth    = 0; //图片的实际宽度
    /**
     * One third of totalDistance; each tick moves one fortieth of it, so the scroll takes about
     * 120 ticks.
     */
    private int        mobileDisS  = 0; //移动的单位距离  START
    private ImageView  skip_img;    //跳过图片
    private ImageView  start_page_bg_img;    //启动页背景

    private final int START_IMG_RUN = 101; //左移切换图片
    /**
     * Drives the splash scroll on the main thread. Example: a 1800 px image on a 1080 px screen
     * gives totalDistance 720 and mobileDisS 240, so each tick moves 6 px every 25 ms and after
     * about 120 ticks (near 3 s) goHomePage runs. An image no wider than the screen goes home on
     * the first tick.
     */
    Handler  mHandler       = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_IMG_RUN:
                    mobileDistance += mobileDisS/40;//滑动的距离
                    if (mobileDistance < totalDistance) {
                        start_page_bg_img.scrollTo(mobileDistance, 0);//让start_page_img视图移动.
                        sendEmptyMessageDelayed(START_IMG_RUN, 25);
                    } else {
                        //1 切换会原先的界面啊
                        goHomePage();
                        //2 删除消息对象
                        removeMessages(START_IMG_RUN);
                    }
                    break;
            }
            // Passes every message on to the base Handler after the switch, including
            // START_IMG_RUN.
            super.handleMessage(msg);
        }
    };

    /**
     * 显示闪屏页
     *
     */
    private void showSplashPage(){
        // These views must be in the current content view for the lookups to return non-null.
        splash_parent_flayout = (FrameLayout) findViewById(R.id.splash_parent_flayout);
        start_page_bg_img = (ImageView) findViewById(R.id.start_page_bg_img);
        logo_img = (ImageView) findViewById(R.id.text_logo);
        skip_img = (ImageView) findViewById(R.id.skip_img);

        // Outside China the skip button uses the English image.
        if(!UbiaApplication.getInstance().isChinaSetting()){
            skip_img.setImageResource(R.drawable.selector_loading_skip_en);
        }

        changeCompanyImg();

        //1 获取手机屏幕的真实宽度
        //公式：  (图片的实际宽度  -   手机屏幕的真实宽度)  /  ( 3  * 40
        windowWidth =  getWindowManager().getDefaultDisplay().getWidth();
        //2 获取图片真实宽度
        Bitmap startBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star_page_bg);
        // The bitmap is decoded only to read its width; it is not displayed from here.
        imgWidth = startBitmap.getWidth();
        //3  需要滑动的总长度= 图片实际宽度  -  手机屏幕宽度
        totalDistance = (imgWidth - windowWidth);
        mobileDisS = totalDistance /3;

        mHandler.sendEmptyMessage(START_IMG_RUN);
        // Skip cancels any pending scroll tick before leaving, so goHomePage does not run a second
        // time from the handler.
        skip_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.removeMessages(START_IMG_RUN);
                goHomePage();
            }
        });
    }

    //隐藏闪屏页，进入主页
    private void goHomePage() {

        // Hides the splash and then builds the main screen through startShowFrament, the same
        // routine onCreate uses.
        splash_parent_flayout.setVisibility(View.GONE);
        //进入主界面
        startShowFrament();
    }
    /**
     * 更换启动页背景图片和公司的Logo
     */
    private void changeCompanyImg(){
        // Any resource or loading exception is printed and the splash keeps its layout defaults;
        // suffixes without a branch also keep them.
        try {

            String versionNameSub = UbiaApplication.getInstance().getVersionNameSub();
            if("12".equals(versionNameSub)){
                logo_img.setImageResource(R.drawable.home_loading_logo_02);
            }else if("13".equals(versionNameSub)){
                //动态加载
                if(UbiaApplication.getInstance().isChinaSetting()){
                    String picName="keeperliveImage/android/start_page_bg.png";
                    // In China the background is loaded from IMAGE_SERVER_URL, with the bundled
                    // image as the fallback.
                    ImageLoaderHelper.getInstance().displayImage(UbiaApplication.IMAGE_SERVER_URL+picName,start_page_bg_img,R.drawable.star_page_bg_keeper);

                    logo_img.setImageResource(R.drawable.home_loading_logo_keeper_ch);
                }else {
                    logo_img.setImageResource(R.drawable.home_loading_logo_03);
                    start_page_bg_img.setImageResource(R.drawable.star_page_bg_keeper);
                }
            }else if("14".equals(versionNameSub)){
                logo_img.setImageResource(R.drawable.home_loading_logo_01);
            }else if("13".equals(versionNameSub)){
                logo_img.setImageResource(R.drawable.icon_144);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //========================闪屏页的功能处理===end===========================


    //调度 JobWakeUpService
    public void scheduleJob(Context context) {
        // Schedules a one-off job for JobWakeUpService; the JOB_ID builder is created but only the
        // second builder is scheduled.
        ComponentName mServiceComponentName = new ComponentName(this, JobWakeUpService.class);
        JobScheduler mJobScheduler = (JobScheduler) getSystemService("jobscheduler");

        final int JOB_ID = 1;
        JobInfo.Builder mJobBuilder = new JobInfo.Builder(JOB_ID, mServiceComponentName);

        // The cast applies before the remainder, so the id is the current epoch second as an int,
        // giving each call a new job id.
        final int JOB_ID2 = (int)(System.currentTimeMillis() / 1000) % Integer.MAX_VALUE;
        JobInfo.Builder builder=new JobInfo.Builder(JOB_ID2, new ComponentName(this, JobWakeUpService.class));
        builder.setMinimumLatency(2000L)  //执行的最小延迟时间
                .setPersisted(true);  //是否重启后可用

        // Schedules the job with a minimum delay of 2000 ms, kept across reboots because it is
        // persisted.
        mJobScheduler.schedule(builder.build());


    }

}
