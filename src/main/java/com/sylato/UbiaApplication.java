/*
 * Sets up the process-wide statics when the app process starts: version name and brand code, a
 * screen-size flag, local storage directories and server URLs. onCreate also starts the preference
 * and notification managers, registers push unless the process is found to be a secondary one,
 * installs crash collection and tracks the most recently resumed activity through lifecycle
 * callbacks. Static helpers read the saved "Language" preference, either to turn it into display
 * names or to apply it as the locale of an activity and the application. These helpers depend on
 * onCreate having run, because context and the preference singleton are set up there.
 */
package com.sylato;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.sylato.bean.DeviceInfo;
import com.sylato.manager.NotificationTagManager;
import com.sylato.util.LogHelper;
import com.sylato.util.PreferenceUtil;
import com.testin.agent.crash.CacheUploader;
import com.testin.agent.crash.CrashHandler;
import com.wise.brasalix.R;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class UbiaApplication extends Application {

    /**
     * Set in onCreate; getInstance returns null before the Application has been created.
     */
    private static UbiaApplication instance;
    /**
     * The application context, used by isChinaSetting and isEnglishSetting to read the current
     * locale.
     */
    public static Context context;

    /** 品牌代码（16 = BRASALIX, 46 = SmartLock, 40 = Keeperplus ...），由 R.string.version_name_sub 指定 */
    public static String versionNameSub = "";
    /**
     * Filled from PackageInfo in onCreate. It becomes "" when the lookup fails or the package has
     * no version name.
     */
    public static String versionName = "";

    /**
     * Set in onCreate; true only when the brand code equals "46".
     */
    public static boolean isHttpLogin = false;
    public static boolean isFirstCheckUpdate = true;

    public static boolean add_mycamera = false;
    public static boolean fromReceiver = false;
    public static boolean ISMATCHCODING = false;
    public static boolean ISSHOW_P2PMODE = false;
    public static boolean ISXMLYFROMNET = false;
    public static boolean isHD = false;
    public static boolean googleserviceFlag = false;
    public static boolean registerPushScuess = false;
    public static boolean isMultiChannelDecoding = false;
    public static boolean ISMULTICHANNELMODEOPEN = true;
    public static boolean isx86_64 = false;
    public static boolean DEBUGFullVIEW = false;

    public static String messageUID = "";
    public static String currentDeviceLive = "";

    /**
     * The synchronized wrapper makes single calls thread-safe, but code that iterates the list
     * must still hold the list's lock.
     */
    public static List<DeviceInfo> myDeviceList = Collections.synchronizedList(new ArrayList<DeviceInfo>());

    public static int APP_ICON = R.drawable.icon_144;
    /** 报警消息默认的接收方式：0 不提醒，1 通知栏，2 来电 */
    public static int DefaultReceiverType = 1;

    // 本地目录（onCreate 时按外部存储建立）
    public static String PHOTO_SAVE_URL;
    public static String PHOTO_SAVE_DCIM_URL;
    public static String DATA_COLLECTION_ALBUM_URL;
    public static String DATA_ALBUM_SAVE_URL;
    public static String DATA_CATEGORY_SAVE_URL;
    public static String DATA_SEARCH_HISTORY_SAVE_URL;
    public static String DATA_FINGER_LOCK_URL;
    public static String DATA_DOOR_BELL_LOG_URL;
    public static String DATA_DOOR_BELL_IMAGE_URL;
    public static String UPDATE_KEEPER_SAVE_URL;
    public static String UPDATE_APPLICATION_SAVE_URL;

    // 服务器地址：设置项 ubia.server（默认本机）
    public static String SERVER_URL = System.getProperty("ubia.server", "http://127.0.0.1:18080");
    /**
     * These URLs are built once, when the class is initialised, from SERVER_URL's value at that
     * moment, so assigning SERVER_URL later does not change them.
     */
    public static String UPDATE_APPLICATION_SERVER_TXT_URL = SERVER_URL + "/android/update/cn/version.txt";
    public static String UPDATE_APPLICATION_SERVER_TXT_URL_OUT = SERVER_URL + "/android/update/version.txt";
    public static String UPDATE_APPLICATION_SERVER_APK_URL = SERVER_URL + "/android/update/cn/";
    public static String UPDATE_APPLICATION_SERVER_APK_URL_OUT = SERVER_URL + "/android/update/";
    public static String UPDATE_APPLICATION_SERVER_APK_NAME = "Brasalix_";
    public static String LAUNCH_AND_PRODUCT_INFO_TXT_URL = SERVER_URL + "/android/launch_product.txt";
    /** 启动图和商城图片的服务器目录 */
    public static String IMAGE_SERVER_URL = SERVER_URL + "/android/00/13/01/";

    /** 当前在最上层（最近 onResume）的界面的类名 */
    private static String topActivityName = "";

    public static UbiaApplication getInstance() {
        return instance;
    }

    public static String getTopActivityName() {
        return topActivityName;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();

        // Keeping "" on failure or a null name stops later string joins from showing "null".
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            versionName = "";
        }
        // A "ubia.versionNameSub" system property overrides the brand code from
        // R.string.version_name_sub.
        versionNameSub = System.getProperty("ubia.versionNameSub", getString(R.string.version_name_sub));
        isHttpLogin = "46".equals(versionNameSub);
        isFirstCheckUpdate = true;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Uses the shorter side, so rotation does not matter: 1080x1920 gives true and 720x1280
        // gives false.
        isHD = Math.min(dm.widthPixels, dm.heightPixels) >= 1080;

        // PreferenceUtil must be set up here before getLanguageEnv or changeAppLanguage can read
        // the "Language" preference.
        PreferenceUtil.getInstance().init(this);
        NotificationTagManager.getInstance().init(this);
        // Every process of the app runs onCreate, so push registration is limited to the main
        // process.
        if (isMainProcess()) {
            MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        }
        initDirs();
        // Testin 崩溃收集：记录未捕获的异常，启动时上传之前存下的记录
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(this));
        CacheUploader.create(this).start();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivityName = activity.getClass().getName();
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The name is cleared only when the destroyed activity's class matches the last
                // resumed one. With two instances of the same class, destroying either one clears
                // it.
                if (activity.getClass().getName().equals(topActivityName)) {
                    topActivityName = "";
                }
            }
        });
        LogHelper.d("UbiaApplication onCreate versionName:" + versionName + " versionNameSub:" + versionNameSub);
    }

    /**
     * Finds this pid among the running processes and compares that process's name with the package
     * name. A component run in its own process has a different name and gets false. An unknown
     * list, or a pid that is not found, gives true.
     */
    private boolean isMainProcess() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos == null) {
            return true;
        }
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid) {
                return getPackageName().equals(info.processName);
            }
        }
        return true;
    }

    private void initDirs() {
        // App data lives under external storage in a folder named after R.string.app_name.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name) + "/";
        PHOTO_SAVE_DCIM_URL = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/";
        // 抓拍存到 PHOTO_SAVE_DCIM_URL + uid（SavePhoto.savePhotoToSystem），录像和相册读 PHOTO_SAVE_URL + uid：同一个目录
        PHOTO_SAVE_URL = PHOTO_SAVE_DCIM_URL;
        DATA_COLLECTION_ALBUM_URL = root + "data/collection/";
        DATA_ALBUM_SAVE_URL = root + "data/album/";
        DATA_CATEGORY_SAVE_URL = root + "data/category/";
        DATA_SEARCH_HISTORY_SAVE_URL = root + "data/search/";
        DATA_FINGER_LOCK_URL = root + "data/fingerlock/";
        DATA_DOOR_BELL_LOG_URL = root + "data/doorbelllog/";
        DATA_DOOR_BELL_IMAGE_URL = root + "data/doorbellimage/";
        UPDATE_KEEPER_SAVE_URL = root + "cache/";
        UPDATE_APPLICATION_SAVE_URL = root + "apk/";
        String[] dirs = {PHOTO_SAVE_URL, PHOTO_SAVE_DCIM_URL, DATA_COLLECTION_ALBUM_URL, DATA_ALBUM_SAVE_URL,
                DATA_CATEGORY_SAVE_URL, DATA_SEARCH_HISTORY_SAVE_URL, DATA_FINGER_LOCK_URL, DATA_DOOR_BELL_LOG_URL,
                DATA_DOOR_BELL_IMAGE_URL, UPDATE_KEEPER_SAVE_URL, UPDATE_APPLICATION_SAVE_URL};
        // Missing directories are created along with their parents; existing ones are left as they
        // are. PHOTO_SAVE_URL and the DCIM path are the same, so the second check finds it already
        // there.
        for (String dir : dirs) {
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    public String getVersionNameSub() {
        return versionNameSub;
    }

    public static boolean isVersionNameSub(String sub) {
        // Null-safe: a null argument gives false instead of throwing.
        return sub != null && sub.equals(versionNameSub);
    }

    /** 当前界面语言是否为中文 */
    public static boolean isChinaSetting() {
        // Reads the resource configuration's locale, which changeAppLanguage may have changed, not
        // the system default.
        Locale locale = context.getResources().getConfiguration().locale;
        return "zh".equals(locale.getLanguage());
    }

    public static boolean isEnglishSetting() {
        Locale locale = context.getResources().getConfiguration().locale;
        return "en".equals(locale.getLanguage());
    }

    /**
     * 取用户在“切换语言”中保存的语言（PreferenceUtil "Language"，为 Locale 语言代码），
     * 转成界面比较用的名称；未设置时按系统语言。
     */
    public static String getLanguageEnv() {
        String code = PreferenceUtil.getInstance().getString("Language", "");
        // "auto" is returned unchanged before the empty check; only a missing or empty value falls
        // back to the system language.
        if ("auto".equals(code)) {
            return "auto";
        }
        if (code == null || code.length() == 0) {
            code = Locale.getDefault().getLanguage();
        }
        // For example "ko" maps to "kr" and "zh" to "zh-CN"; codes with no case here, such as
        // "de", are returned as they are.
        if ("zh".equals(code)) {
            return "zh-CN";
        } else if ("en".equals(code)) {
            return "English";
        } else if ("it".equals(code)) {
            return "Italy";
        } else if ("fr".equals(code)) {
            return "France";
        } else if ("ja".equals(code)) {
            return "Japan";
        } else if ("ko".equals(code)) {
            return "kr";
        }
        return code;// vi de es ru pl pt
    }

    /** 按保存的语言设置界面语言 */
    public void changeAppLanguage(Activity activity) {
        String code = PreferenceUtil.getInstance().getString("Language", "");
        Locale locale;
        // A missing value, an empty one or "auto" uses the system default. "zh" becomes simplified
        // Chinese (zh_CN), and any other code becomes a language-only Locale, so "pt" carries no
        // country.
        if (code == null || code.length() == 0 || "auto".equals(code)) {
            locale = Locale.getDefault();
        } else if ("zh".equals(code)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else {
            locale = new Locale(code);
        }
        // Both the activity's resources and the application's resources are updated, so strings
        // loaded through either context use the chosen locale.
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        Resources appResources = getResources();
        Configuration appConfig = appResources.getConfiguration();
        appConfig.locale = locale;
        appResources.updateConfiguration(appConfig, appResources.getDisplayMetrics());
    }

    /** 账号服务器（EyedotRegisteredUtil）返回错误码时的提示 */
    public void errorMsg(int errorCode) {
        int resId;
        // Each code maps to one message: 2 shows the wrong-password text, -1 the timeout text, and
        // any code not listed, such as 4, the generic failure text. Toast.makeText needs a thread
        // with a Looper, so this should be called on the UI thread.
        switch (errorCode) {
            case 1:
                resId = R.string.DengLuYongHuBuCunZ;
                break;
            case 2:
                resId = R.string.DengLuMiMaCuoWu;
                break;
            case 3:
                resId = R.string.SheBeiYiCunZai;
                break;
            case -1:
                resId = R.string.LianJieChaoShi;
                break;
            case -2:
                resId = R.string.ShuJuYiChang;
                break;
            default:
                resId = R.string.CaoZuoShiBai;
                break;
        }
        Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
    }
}
