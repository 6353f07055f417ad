/*
 * Scans a device QR code, either from the live camera preview or from a gallery image, and turns
 * the decoded text into a device-add action. Decoded text is routed by its shape: a JSON "listbak"
 * batch adds every listed device at once; dash-separated codes starting with "jyPrefix" open a
 * temporary-user P2P session and add the device once callBackMessageNotify reports it connected;
 * "=" codes add the device directly; plain UIDs are checked against the device list and then open
 * a configuration screen. The fields uidParts, scannedCode and isKeyedFormat carry the parsed code
 * between these steps and the asynchronous callbacks. A LAN search runs for the activity's
 * lifetime and fills lanSearchResults. Child screens are started with request 1113, and a 1114
 * result from any of them is passed back up before finishing.
 */
package com.zbar.lib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.push.UserInfoCallbackManager;
import com.baidu.push.UserInfoInterface;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.tutk.IOTC.LanSearchResult;
import com.sylato.AddDeivceIpcLanSearchActivity;
import com.sylato.AddDeivceLanSearchActivity;
import com.sylato.AddDeivceMatch_UID_Activity;
import com.sylato.BridgeService;
import com.sylato.IOTC.IOTCAPIs;
import com.sylato.MainActivity;
import com.sylato.UbiaApplication;
import com.sylato.bean.CameraName;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.SmartHomeUserInfo;
import com.sylato.bean.tempUser;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.manager.NotificationTagManager;
import com.sylato.util.AddDeviceDrawableHelper;
import com.sylato.util.DeviceSerachHelper;
import com.sylato.util.EyedotRegisteredUtil;
import com.sylato.util.LogHelper;
import com.sylato.util.MyHttpThread;
import com.sylato.util.PreferenceUtil;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.vr.GLView;
import com.sylato.widget.LoadingDialog;
import com.sylato.yilianap.VelbeVoVoiceWaveActivity;
import com.sylato.yilianap.VelbevoSearchDeviceInfoActivity;
import com.wise.brasalix.R;
import com.velbevo.ConfigAddDeviceInfoActivity;
import com.velbevo.ConfigAddVelbevoDeviceInfoActivity;
import com.velbevo.IneyeGuideActitity;
import com.velbevo.VelbeVoAddDeviceActivity;
import com.velbevo.VelbevoDeviceAddWithOfflineActivity;
import com.zbar.lib.camera.CameraManager2;
import com.zbar.lib.decode.CaptureActivityHandler;
import com.zbar.lib.decode.InactivityTimer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

import object.p2pipcam.system.SystemConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 扫描二维码/条形码的Activity
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, BridgeService.PlayInterface {

    /**
     * Same value as android.view.Gravity.CENTER; the existing-device popup is placed with it.
     */
    private static final int GRAVITY_CENTER = 17;

    private static final int SECOND_SCAN_CODE = 18;

    private static final long SHORT_DELAY_MS = 200L;

    private static final float HALF_RATIO = 0.5F;

    /**
     * 局域网搜索回调
     */
    private LanSearchHandler searchCallback;

    /**
     * 扫描出来的二维码
     */
    private String scannedCode;

    /**
     * Set by ConnectTask from the blocking isDeviceOnline check on scannedCode.
     */
    private boolean deviceOnline;

    /**
     * 配置方式，传给配置界面，默认 -1
     */
    private int enterConfigWay;

    /**
     * 拆分出来的二维码（存在很多规则）
     */
    private String[] uidParts;

    /**
     * The two timestamps below limit reconnect attempts in callBackMessageNotify to at most one
     * start per 3000 ms window.
     */
    private Intent pendingIntent;

    private long nowMillis;

    private long lastTriggerMillis;

    /**
     * Keeps the last popup so that a repeated scan can show it again instead of building a new
     * one.
     */
    private PopupWindow existingDevicePopup;

    /**
     * 二维码为 key=value 格式
     */
    private boolean isKeyedFormat;

    /**
     * 二维码图片解析中进度条
     */
    ProgressDialog scanProgressDialog;

    /**
     * 图片路径
     */
    String photoPath;

    /**
     * 待解析的二维码图片
     */
    Bitmap scanBitmap;

    /**
     * 扫描解码 Handler
     */
    private CaptureActivityHandler captureHandler;

    /**
     * 判断SurfaceVew是否准备好
     */
    private boolean surfaceReady;

    /**
     * 条码格式
     */
    private Vector<BarcodeFormat> decodeFormats;

    /**
     * 暂时未用到
     */
    private String pendingText;

    /**
     * 无操作计时器
     */
    private InactivityTimer inactivityTimer;

    /**
     * 声音设置
     */
    private MediaPlayer beepPlayer;
    /**
     * Recomputed on every onResume; it is false unless the ringer is in normal mode.
     */
    private boolean playBeep;
    private boolean shouldVibrate;

    /**
     * title辅助
     */
    private ImageView backButton;
    private TextView titleView;
    private ImageView rightImageButton;

    /**
     * Read from the "hasAdd" extra and passed on to the configuration screens.
     */
    private boolean hasAddedDevice;

    /**
     * 扫描预览容器
     */
    private RelativeLayout captureContainer;

    /**
     * 扫描框
     */
    private RelativeLayout captureCropLayout;

    /**
     * Created in startLanSearch and stopped in onDestroy.
     */
    private DeviceSerachHelper lanSearchHelper;

    /**
     * 闪光灯切换计数
     */
    private int toggleCount = 0;

    /**
     * 二维码配置的设备基本类型
     */
    private int addType = 65280;

    /**
     * Crop rectangle in camera-resolution pixels, not view pixels; initCamera fills it and the
     * getters expose it.
     */
    private int cropLeft = 0;
    private int cropTop = 0;
    private int cropWidth = 0;
    private int cropHeight = 0;

    /**
     * 搜索结果集合
     */
    private List<LanSearchResult> lanSearchResults = new ArrayList<LanSearchResult>();
    /**
     * Only created for one layout variant in initViews, so every use checks it for null first.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * Shared counter that caps connectRetryTask at 10 session restarts; nothing in this class
     * resets it, so the cap covers the whole activity instance.
     */
    private int retryCount = 0;

    /**
     * Self-rescheduling reconnect loop: each run below the cap restarts the temporary-user session
     * for uidParts[1] and posts itself to run again 3 s later. When the first run starts at t=0,
     * restarts happen at 0, 3, …, 27 s, ten in all, and the run at 30 s removes the pending
     * callbacks.
     */
    private Runnable connectRetryTask = new Runnable() {

        // Per-task monitor, so a run started on a plain Thread and a run posted on mainHandler
        // never update retryCount at the same time.
        Object lock = new Object();

        @Override
        public void run() {
            synchronized (lock) {
                if (retryCount < 10) {
                    retryCount++;
                    mainHandler.postDelayed(this, 3 * 1000);
                    // The UID fills both identifier arguments; the user name and key are fixed
                    // strings.
                    CPPPPIPCChannelManagement.getInstance().StartPPPPTempUser(uidParts[1], uidParts[1], "example-user", "<TEMP_USER_KEY>", "");
                } else {
                    mainHandler.removeCallbacks(connectRetryTask);
                }
            }
        }
    };

    /**
     * 基本请求，处理方式
     */
    @SuppressLint("HandlerLeak")
    final Handler mainHandler = new Handler() {

        // Message codes: 1 carries decoded gallery text, 2 a gallery decode failure, 98 stops the
        // session and finishes, 99/100/101 only show toasts.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (scanProgressDialog != null) {
                        scanProgressDialog.dismiss();
                    }

                    // msg.obj is the decoded text posted by the gallery worker thread in
                    // onActivityResult.
                    String urlString = msg.obj.toString();
                    LogHelper.d("urlold:" + urlString + "   resultString:" + urlString);
                    // A batch code is a JSON object whose "listbak" array holds entries with "u"
                    // (UID), "p" (password), "n" (account) and optional "dn" (name).
                    if (urlString.contains("listbak")) {
                        try {
                            JSONArray jsonArray = (JSONArray) new JSONObject(urlString).get("listbak");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = (JSONObject) jsonArray.get(i);
                                String uid = object.getString("u");
                                String pwd = object.getString("p");
                                String acc = object.getString("n");
                                // Default name is a localized prefix plus the first three UID
                                // characters, e.g. UID "ABCD1234" gives prefix + "ABC"; a UID
                                // shorter than three characters throws here and lands in the catch
                                // block below.
                                String tempn = getString(R.string.SheXiangJi) + uid.substring(0, 3);
                                if (UIFuntionUtil.isSineojiName()) {
                                    tempn = "Camvia" + uid.substring(0, 3);
                                } else {
                                    tempn = getString(R.string.SheXiangJi) + uid.substring(0, 3);
                                }
                                // An explicit "dn" name overrides both default names.
                                if (object.has("dn")) {
                                    tempn = object.getString("dn");
                                }

                                // Missing password or account falls back to "admin".
                                if (pwd == null || pwd.isEmpty()) {
                                    pwd = "admin";
                                }
                                if (acc == null || acc.isEmpty()) {
                                    acc = "admin";
                                }
                                LogHelper.d("   UID:" + uid + "  acc:" + acc);
                                addDeviceFromScan(uid, pwd, acc, tempn);

                            }

                            Toast.makeText(CaptureActivity.this, getText(R.string.ChengGongTianJiaSheBei).toString(),
                                    Toast.LENGTH_SHORT).show();

                            // After every entry has been handed to addDeviceFromScan, result 1114
                            // tells the caller that devices were added.
                            UbiaApplication.add_mycamera = true;
                            Intent intent = new Intent();
                            setResult(1114, intent);
                            finish();
                        } catch (Exception e) {
                            if (msg.obj.toString().equals("")) {
                                Toast.makeText(CaptureActivity.this, getString(R.string.WuFaShiBieGaiTuZDEWM), Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                LogHelper.d(" AddDeviceDrawableHelper.scanResult :" + AddDeviceDrawableHelper.scanResult);
                                AddDeviceDrawableHelper.scanResult = urlString;
                                scannedCode = urlString;
                                // A "-" after position 0 selects the dash path, otherwise an "="
                                // after position 0 selects key=value, e.g. "id=ABC123" splits to
                                // ["id","ABC123"] and "ABC123" is the UID; anything else is a
                                // plain UID.
                                if (scannedCode != null && scannedCode.indexOf("-") > 0) {
                                    handleJyPrefixCode(scannedCode);
                                } else if (scannedCode != null && scannedCode.indexOf("=") > 0) {
                                    uidParts = scannedCode.split("=");
                                    isKeyedFormat = true;
                                    handleScannedUid(StringUtils.dealUIDData(uidParts[1]));
                                } else if (scannedCode != null) {
                                    handleScannedUid(StringUtils.dealUIDData(urlString));
                                }
                            }
                        }
                    } else {
                        // Same three-way routing as in the catch block, for text that has no
                        // "listbak" marker.
                        if (msg.obj.toString().equals("")) {
                            Toast.makeText(CaptureActivity.this, getString(R.string.WuFaShiBieGaiTuZDEWM), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            LogHelper.d(" AddDeviceDrawableHelper.scanResult :" + AddDeviceDrawableHelper.scanResult);
                            AddDeviceDrawableHelper.scanResult = urlString;
                            scannedCode = urlString;
                            if (scannedCode != null && scannedCode.indexOf("-") > 0) {
                                handleJyPrefixCode(scannedCode);
                            } else if (scannedCode != null && scannedCode.indexOf("=") > 0) {
                                uidParts = scannedCode.split("=");
                                isKeyedFormat = true;
                                handleScannedUid(StringUtils.dealUIDData(uidParts[1]));
                            } else if (scannedCode != null) {
                                handleScannedUid(StringUtils.dealUIDData(urlString));
                            }
                        }
                    }

                    break;
                case 2:
                    if (scanProgressDialog != null) {
                        scanProgressDialog.dismiss();
                    }
                    Toast.makeText(CaptureActivity.this, getString(R.string.WuFaShiBieGaiTuZDEWM), Toast.LENGTH_LONG).show();
                    break;
                case 98:
                    // Posted by finishWithNewDevice after the result is set, so the temporary
                    // session is stopped on the main thread before the activity closes.
                    CPPPPIPCChannelManagement.getInstance().StopPPPP(uidParts[1]);
                    finish();
                    break;
                case 99:
                    ToastUtils.show(CaptureActivity.this, R.string.TianJiaChengGong, Toast.LENGTH_SHORT);
                    break;
                case 100:
                    ToastUtils.showShort(CaptureActivity.this, R.string.LianJieShiBai);
                    break;
                case 101:
                    ToastUtils.showShort(CaptureActivity.this, "" + getString(R.string.TianJiaShiBai));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 程序生命周期
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears the shared last-scan text so a value left by an earlier scan cannot affect the
        // length check in openAddDeviceFlow.
        AddDeviceDrawableHelper.scanResult = "";

        // Layout depends on a UIFuntionUtil flag and the app's version suffix; initViews later
        // looks up views that exist only in some of these layouts.
        if (UIFuntionUtil.showKaanskySetUpDev()) {
            if (UbiaApplication.versionNameSub.equals("14")) {
                setContentView(R.layout.twodimensioncode_camera);
            } else {
                setContentView(R.layout.qrcode_kaansky_camera);
            }

        } else {
            setContentView(R.layout.twodimensioncode_camera);
        }

        // Defaults of -1 apply when the launching intent omits the extras.
        addType = getIntent().getIntExtra("ADDTYPE_CONFIG_STR", -1);
        hasAddedDevice = getIntent().getBooleanExtra("hasAdd", false);
        enterConfigWay = getIntent().getIntExtra("ENTERCONFIGWAY_CONFIG_STR", -1);

        /**
         * 初始化相机管理
         */
        CameraManager2.init(getApplication());
        // The handler must exist before startLanSearch, which hands it to the search helper.
        searchCallback = new LanSearchHandler();

        // Stays false until surfaceCreated, so onResume registers the surface callback instead of
        // opening the camera straight away.
        surfaceReady = false;

        /**
         * 开始局域网搜索
         */
        startLanSearch();

        initViews();

        // Request code 1 is also the gallery request code, but permission answers come through
        // onRequestPermissionsResult, not onActivityResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);

        }
    }

    /**
     * Wires the title bar, buttons and scan-line animation; which controls appear depends on
     * UIFuntionUtil flags and the app version suffix.
     */
    private void initViews() {

        backButton = (ImageView) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getResources().getString(R.string.SaoMiaoSheBeiErWeiM));
        rightImageButton = (ImageView) findViewById(R.id.right_image);
        rightImageButton.setImageResource(R.drawable.brasalix_lansearch_selector);
        rightImageButton.setVisibility(View.VISIBLE);
        rightImageButton.setOnClickListener(this);

        // This version check overrides the VISIBLE set just above, so only suffixes "16" and "27"
        // keep the LAN-search button.
        if (UbiaApplication.getInstance().getVersionNameSub().equals("16")
                || UbiaApplication.getInstance().getVersionNameSub().equals("27")) {
            rightImageButton.setVisibility(View.VISIBLE);
        } else {
            rightImageButton.setVisibility(View.GONE);
        }

        backButton.setImageResource(R.drawable.selector_back_img);
        backButton.setVisibility(View.VISIBLE);
        findViewById(R.id.left_ll).setOnClickListener(this);
        findViewById(R.id.scan_album).setOnClickListener(this);

        captureContainer = (RelativeLayout) findViewById(R.id.captureContainter);
        captureCropLayout = (RelativeLayout) findViewById(R.id.captureCropLayout);

        // Crop box height becomes half the screen height, e.g. 960 px on a 1920 px display.
        if (UIFuntionUtil.isAnenda()) {
            Display display = getWindowManager().getDefaultDisplay();
            int screenHeight = display.getHeight();
            captureCropLayout.getLayoutParams().height = screenHeight / 2;
        }

        ImageView captureScanLine = (ImageView) findViewById(R.id.captureScanLine);
        Animation mAnimation = null;

        // Y values are fractions of the parent height: the line sweeps from the top to 90% of the
        // height, or from 20% to 80% in the alternate layout.
        float fromY = 0;
        float toY = 0.9f;
        if (UIFuntionUtil.showKaanskySetUpDev()) {
            fromY = 0.2f;
            toY = 0.8f;
        }


        mAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_PARENT, fromY,
                Animation.RELATIVE_TO_PARENT, toY);

        // 1500 ms per pass with infinite REVERSE repeats, so the line goes down and back up every
        // 3 s at constant speed.
        mAnimation.setDuration(1500);
        mAnimation.setRepeatCount(-1);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setInterpolator(new LinearInterpolator());
        captureScanLine.setAnimation(mAnimation);

        if (UIFuntionUtil.showKaanskySetUpDev()) {

            // In this layout the right button becomes the album picker; onClick sends right_image
            // to pickImageFromGallery whenever the same flag is set.
            if (UbiaApplication.versionNameSub.equals("14")) {
                loadingDialog = new LoadingDialog(this);
                ((TextView) findViewById(R.id.scan_tv)).setText(getString(R.string.JiangSaoMiaoSheBeiJiSHSMSSDEWMJXSBTJ));
                findViewById(R.id.scan_ll).setVisibility(View.VISIBLE);
                findViewById(R.id.bottom_ll).setVisibility(View.GONE);
                rightImageButton.setImageResource(R.drawable.selctor_scan_album);
                rightImageButton.setVisibility(View.VISIBLE);
                rightImageButton.setOnClickListener(this);
                TextView hand_add_tv = (TextView) findViewById(R.id.hand_add_tv);
                hand_add_tv.setVisibility(View.VISIBLE);
                hand_add_tv.setOnClickListener(this);
            } else {
                TextView hand_add_tv = (TextView) findViewById(R.id.hand_add_tv);
                hand_add_tv.setVisibility(View.VISIBLE);
                hand_add_tv.setOnClickListener(this);

                findViewById(R.id.helpme).setOnClickListener(this);

                if (UIFuntionUtil.isKannSkyAddView()) {
                    findViewById(R.id.helpme).setBackgroundResource(R.drawable.selector_velbevo_btn);
                    findViewById(R.id.hand_add_tv).setBackgroundResource(R.drawable.selector_velbevo_btn);
                    if (UIFuntionUtil.isKeeperplus()) {
                        TextView album_img = (TextView) findViewById(R.id.album_img);
                        RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) album_img.getLayoutParams();
                        ll.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        ll.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        album_img.setLayoutParams(ll);
                        Drawable drawable_album = getResources().getDrawable(R.drawable.add_tab_icon_album_press);
                        album_img.setBackground(drawable_album);
                    }
                }
            }

            if (UIFuntionUtil.isKeeperplus()) {
                findViewById(R.id.helpme).setVisibility(View.GONE);
            }

        } else {
            // Only the default layout has the manual UID entry button.
            findViewById(R.id.input_uid).setOnClickListener(this);
        }
    }

    /**
     * 基本声明周期
     */

    @Override
    protected void onResume() {
        // Opens the camera at once if the surface still exists from before, otherwise waits for
        // surfaceCreated.
        super.onResume();
        LogHelper.d(" AddDeviceDrawableHelper.scanResult :" + AddDeviceDrawableHelper.scanResult);
        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.capturePreview)).getHolder();
        if (surfaceReady) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // PUSH_BUFFERS is required for camera preview surfaces on Android versions before 3.0
            // and ignored on later ones.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        playBeep = true;
        AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The beep is suppressed in silent and vibrate modes; vibration stays enabled.
        if (audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepPlayer();
        shouldVibrate = true;
    }

    /**
     * True only when the active network exists and is Wi-Fi; mobile data or no connection give
     * false.
     */
    private boolean isWifiConnected(Context context) {
        NetworkInfo wifiNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return wifiNetworkInfo != null && wifiNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @Override
    protected void onPause() {
        // Detaches from the P2P callbacks first, then stops the decode handler synchronously
        // before the camera driver closes.
        super.onPause();
        CPPPPIPCChannelManagement.getInstance().unsetPlayInterface(this);
        CPPPPIPCChannelManagement.getInstance().setPlayInterface(null);

        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            // Cleared so initCamera builds a fresh decode handler on the next resume.
            captureHandler = null;
        }

        CameraManager2.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        // Stores each LAN-found UID not yet in the search history, with type 3, before the
        // activity goes away.
        for (LanSearchResult lanSearchResult : lanSearchResults) {
            if (!isInSearchHistory(lanSearchResult.UID)) {
                DatabaseManager dbManager = new DatabaseManager(this);
                dbManager.addSearchHistory(lanSearchResult.UID, 3, 0, 0);
            }
        }
        if (lanSearchHelper != null) {
            lanSearchHelper.StopListen();
        }
        // Cancels any pending reconnect run so it cannot fire after the activity is destroyed.
        mainHandler.removeCallbacks(connectRetryTask);
        super.onDestroy();
    }

    /**
     * [业务流程]
     */

    /**
     * 是否已经存在该设备
     *
     * @param checkUID
     * @return
     */
    public boolean findDeviceInDb(String checkUID, CameraName name) {
        // Reads at most 50 device rows, since "LIMIT 50" is added to the order clause, and builds
        // a DeviceInfo for each until one has exactly checkUID (the match is case-sensitive). When
        // name is non-null it gets the nickname of each row visited, so after a match it holds
        // that device's nickname, and after a miss the last row's nickname. The cursor is closed
        // on both the match and the no-match paths.
        DatabaseManager dbManager = new DatabaseManager(this);
        SQLiteDatabase db = dbManager.getReadableDatabase();

        boolean hasDevice = false;
        Cursor cursor = db.query("device", new String[]{"_id",
                        "dev_nickName", "dev_uid", "dev_name", "dev_pwd",
                        "view_acc", "view_pwd", "event_notification", "camera_channel", "snapshot", "ask_format_sdcard", "camera_public", "is_harassment", "maxChannel", "fgSupportApMode", "onePageShowNvrSum", "is_nvrhost", "putmode", "vrmode", "capability100", "capability106"}, null,
                null, null, null, "_id LIMIT 50");
        while (cursor.moveToNext()) {
            long dbId = cursor.getLong(0);
            String nickName = cursor.getString(1);
            String UID = cursor.getString(2);

            String pwd = cursor.getString(5);
            String accepter_password = cursor.getString(6);
            int event_notification = cursor.getInt(7);
            int camera_channel = cursor.getInt(8);

            byte[] snapshot = cursor.getBlob(9);

            int ask_format_sdcard = cursor.getInt(10);
            int camera_public = cursor.getInt(11);
            int is_harassment = cursor.getInt(12);
            int maxChannel = cursor.getInt(13);
            int isFgSupportApMode = cursor.getInt(14);
            int onePageShowNvrSum = cursor.getInt(15);
            boolean isNvrHost = cursor.getInt(16) == 0;
            int putMode = cursor.getInt(17);
            int vrMode = cursor.getInt(18);
            int capability100 = cursor.getInt(19);
            int capability106 = cursor.getInt(20);
            DeviceInfo mDeviceInfo = new DeviceInfo(dbId, UID, nickName, UID, pwd, accepter_password, "", event_notification, camera_channel, null);
            mDeviceInfo.SetCapability(capability100, -1);
            mDeviceInfo.SetCapability106((byte) capability106);
            mDeviceInfo.setVrmode(vrMode);
            mDeviceInfo.setInstallmode(putMode);
            mDeviceInfo.setNvrMaxChannelNs(maxChannel);
            mDeviceInfo.setNvrApMode(isFgSupportApMode);
            mDeviceInfo.isNvrHost = isNvrHost;
            mDeviceInfo.onePageShowNvrSum = onePageShowNvrSum;
            mDeviceInfo.isDwSupportMaxChannelNs = maxChannel != 0;
            mDeviceInfo.isFgSupportApMode = isFgSupportApMode != 0;
            mDeviceInfo.isAlarm = is_harassment != 0;
            // The low-power flag is kept in preferences under the UID followed by
            // "isLowPowerDevice", not in the device table.
            mDeviceInfo.isLowPowerDevice = PreferenceUtil.getInstance().getBoolean(mDeviceInfo.UID + "isLowPowerDevice", false);

            if (name != null) {
                name.name = mDeviceInfo.nickName;
            }

            if (mDeviceInfo.UID.equals(checkUID)) {
                hasDevice = true;
                cursor.close();
                break;
            }
        }
        if (!hasDevice) {
            cursor.close();
        }

        return hasDevice;
    }

    /**
     * Handles codes containing "-": "jyPrefix" codes connect to the device with a temporary user,
     * and any other dash code has its dashes stripped and is treated as a plain UID.
     */
    private void handleJyPrefixCode(final String scannedResult) {

        // With this flag set, any code longer than three characters must end in "WTW"
        // (case-insensitive), e.g. "AB-123-wtw" passes and "AB-123-XYZ" closes the screen.
        if (UIFuntionUtil.isWTWOnlyUID()) {

            if (scannedResult.length() > 3) {
                String sub = scannedResult.substring(scannedResult.length() - 3, scannedResult.length());
                if (!sub.toUpperCase().equals("WTW")) {
                    ToastUtils.showShort(CaptureActivity.this, R.string.FeiFaSheBeiID);
                    finish();
                    return;
                }
            }
        }

        // Expected layout is prefix-UID-credential[-name]; callBackMessageNotify later reads
        // uidParts[2] as the login credential and index 3 as the name.
        uidParts = scannedResult.split("-");
        if (uidParts[0].equals("jyPrefix")) {
            CameraName cameraName = new CameraName();
            String UID = StringUtils.dealUIDData(uidParts[1]);
            // The database lookup uses the upper-cased UID; a known device brings up the popup
            // with deviceExists=true, which restarts the session if the user confirms.
            if (findDeviceInDb(UID.toUpperCase(), cameraName)) {
                ToastUtils.show(CaptureActivity.this, R.string.SheBeiYiCunZai, Toast.LENGTH_SHORT);

                if (existingDevicePopup != null && existingDevicePopup.isShowing()) {
                    existingDevicePopup.showAtLocation((View) findViewById(R.id.root_rel), GRAVITY_CENTER, 0, 0);
                } else {
                    showExistingDevicePopup(UID.toUpperCase(), true);
                }
            } else if (!StringUtils.isEmpty(UID)) {
                /**
                 * 未存在的情况，重新启动探测网络
                 */
                CPPPPIPCChannelManagement.getInstance().StopPPPP(UID);
                CPPPPIPCChannelManagement.getInstance().StartPPPPTempUser(UID, UID, "example-user", "<TEMP_USER_KEY>", "");
                CPPPPIPCChannelManagement.getInstance().setPlayInterface(CaptureActivity.this);
                CPPPPIPCChannelManagement.getInstance().setSleepTime(UID, 200);
            }
        } else {
            // Removes every dash, e.g. "ABCD-1234-EFGH" becomes "ABCD1234EFGH".
            scannedCode = StringUtils.replaceStr(scannedResult, "-", "");
            handleScannedUid(StringUtils.dealUIDData(scannedCode));
        }
    }

    /**
     * Same routing as mainHandler case 1, with two differences: the batch-failure path plays the
     * beep and vibration, and plain codes must pass the "WTW" suffix rule when that flag is set.
     */
    public void handleScanResult(String urlString) {

        LogHelper.d("urlold:" + urlString + "   resultString:" + urlString);
        if (urlString.contains("listbak")) {
            try {
                JSONArray jsonArray = (JSONArray) new JSONObject(urlString).get("listbak");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    String uid = object.getString("u");
                    String pwd = object.getString("p");
                    String acc = object.getString("n");
                    String tempn = getString(R.string.SheXiangJi) + uid.substring(0, 3);
                    if (UIFuntionUtil.isSineojiName()) {
                        tempn = "Camvia" + uid.substring(0, 3);
                    } else {
                        tempn = getString(R.string.SheXiangJi) + uid.substring(0, 3);
                    }
                    if (object.has("dn")) {
                        tempn = object.getString("dn");
                    }

                    if (pwd == null || pwd.isEmpty()) {
                        pwd = "admin";
                    }
                    if (acc == null || acc.isEmpty()) {
                        acc = "admin";
                    }
                    LogHelper.d("   UID:" + uid + "  acc:" + acc);
                    addDeviceFromScan(uid, pwd, acc, tempn);

                }

                Toast.makeText(CaptureActivity.this, getText(R.string.ChengGongTianJiaSheBei).toString(),
                        Toast.LENGTH_SHORT).show();

                UbiaApplication.add_mycamera = true;
                Intent intent = new Intent();
                setResult(1114, intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                // Feedback plays only when text mentioning "listbak" could not be used as a batch.
                playBeepAndVibrate();
                if (urlString.equals("")) {
                    Toast.makeText(CaptureActivity.this, "Scan failed!", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    scannedCode = urlString;
                    AddDeviceDrawableHelper.scanResult = urlString;
                    LogHelper.d(" AddDeviceDrawableHelper.scanResult :" + AddDeviceDrawableHelper.scanResult);

                    if (scannedCode != null && scannedCode.indexOf("-") > 0) {
                        handleJyPrefixCode(scannedCode);
                    } else if (scannedCode != null && scannedCode.indexOf("=") > 0) {
                        uidParts = scannedCode.split("=");
                        isKeyedFormat = true;
                        handleScannedUid(StringUtils.dealUIDData(uidParts[1]));
                    } else {
                        handleScannedUid(StringUtils.dealUIDData(scannedCode));
                    }
                }
            }
        } else {
            scannedCode = urlString;
            AddDeviceDrawableHelper.scanResult = urlString;
            LogHelper.d(" AddDeviceDrawableHelper.scanResult :" + AddDeviceDrawableHelper.scanResult);
            if (scannedCode != null && scannedCode.indexOf("-") > 0) {
                handleJyPrefixCode(scannedCode);
            } else if (scannedCode != null && scannedCode.indexOf("=") > 0) {
                uidParts = scannedCode.split("=");
                isKeyedFormat = true;
                handleScannedUid(StringUtils.dealUIDData(uidParts[1]));
            } else if (UIFuntionUtil.isWTWOnlyUID() && urlString.length() > 3) {
                String sub = urlString.substring(urlString.length() - 3, urlString.length());
                if (sub.toUpperCase().equals("WTW")) {
                    handleScannedUid(StringUtils.dealUIDData(scannedCode));
                } else {
                    ToastUtils.showShort(CaptureActivity.this, R.string.FeiFaSheBeiID);
                    finish();
                }
            } else {
                handleScannedUid(StringUtils.dealUIDData(scannedCode));
            }
        }
    }

    /**
     * Builds the result for a device added through the temporary-user login: database id, name,
     * UID and the returned user credentials. Message 99 (toast) is posted before 98 (stop session,
     * finish), and the main looper handles them in that order.
     */
    public void finishWithNewDevice(long dbId, String name, SmartHomeUserInfo userInfo) {
        mainHandler.sendEmptyMessage(99);
        Bundle bundle = new Bundle();
        bundle.putLong("db_id", dbId);
        bundle.putString("dev_nickname", name);
        bundle.putString("dev_uid", uidParts[1]);
        bundle.putString("view_acc", userInfo.getcUserName());
        bundle.putString("view_pwd", userInfo.getcUserKey());
        // The intent is only used as result data for setResult; it is not started here.
        Intent intent = new Intent(CaptureActivity.this, MainActivity.class);
        intent.putExtras(bundle);
        UbiaApplication.add_mycamera = true;
        mainHandler.sendEmptyMessage(98);
        mainHandler.removeCallbacks(connectRetryTask);
        setResult(1114, intent);
    }


    /**
     * Only callBackMessageNotify acts on P2P events; the other PlayInterface callbacks are left
     * empty on this screen.
     */
    @Override
    public void playStartError(int i) {

    }

    @Override
    public void CallBack_ProcessEventSensorReport(String s, byte[] bytes, int i, int i1, int i2, int i3, int i4, int i5, int i6) {

    }

    @Override
    public void callBack_PushEventData(String s, byte[] bytes, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {

    }

    @Override
    public void callBackRecordFileSearchResult(String s, byte[] bytes, int i, long l, int i1, int i2, int i3, int i4) {

    }

    @Override
    public void callBackCameraParamNotify(String s, int i, int i1, int i2, int i3, int i4, int i5, int i6) {

    }

    @Override
    public void callBackCameraParamInfo(String s, String s1, String s2, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7, int i8, int i9, int i10, int i11) {

    }

    @Override
    public void callBack_PlayBackControlResult(String s, int i, int i1) {

    }

    @Override
    public void callBaceVideoData(String s, byte[] bytes, int i, int i1, int i2, int i3, int i4) {

    }

    /**
     * Status 10 for the scanned UID means the temporary session connected: retries stop, the
     * activity logs in with uidParts[2] and registers a user-info callback that finishes the add.
     */
    @Override
    public void callBackMessageNotify(final String uid, int i, int i1) {
        LogHelper.d("   callBackMessageNotify  msgType：" + i + "   param：" + i1 + "  newResult[1]：" + uidParts[1] + "  uid:" + uid);
        // uidParts[1] must already be set by handleJyPrefixCode or the popup, because every status
        // message is compared against it.
        if (i1 == 10 && uidParts[1].equals(uid)) {
            mainHandler.removeCallbacks(connectRetryTask);
            CPPPPIPCChannelManagement.getInstance().loginTempUser(uidParts[1], uidParts[2]);
            UserInfoCallbackManager.getInstance().setmCallback(new UserInfoInterface() {
                @Override
                public void temporaryAuthenticationCode(String s, int i) {

                }

                @Override
                public void getUserListback(final SmartHomeUserInfo userInfo, final boolean binit) {
                }

                @Override
                public void editUserback(boolean b) {

                }

                @Override
                public void delUserback(boolean b) {

                }

                @Override
                public void createUserback(boolean b) {

                }

                @Override
                public void createTempUserback(tempUser tempUser) {

                }

                // Gets the login result; a device already in the database only shows a toast, a
                // null info counts as a failure (message 101), and otherwise the device is added
                // to the cloud account or to the local database.
                @Override
                public void applyforLoginbackSHUI(final SmartHomeUserInfo info) {

                    if (findDeviceInDb(uidParts[1], null)) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(CaptureActivity.this, R.string.SheBeiYiCunZai, Toast.LENGTH_SHORT);
                            }
                        });

                    } else {
                        if (info == null) {
                            mainHandler.sendEmptyMessage(101);
                            return;
                        }

                        /**
                         * 设备名称
                         */
                        String tempn = uidParts.length > 3 ? uidParts[3] : (getString(R.string.SheXiangJi) + uidParts[1].substring(0, 3).toUpperCase());
                        if (UIFuntionUtil.isSineojiName()) {
                            tempn = "Camvia" + uidParts[1].substring(0, 3).toUpperCase();
                        }

                        // A logged-in account registers the device over the network on a
                        // MyHttpThread, then reports on the UI thread; without login the device
                        // goes straight into the local database.
                        if (MainCameraFragment.loginUserUI()) {
                            final String name = tempn;
                            new MyHttpThread() {
                                public void doWork() {
                                    final boolean added = EyedotRegisteredUtil.addDevice(uidParts[1], info.getcUserKey(), name);
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (added) {
                                                Toast.makeText(CaptureActivity.this, getText(R.string.ChengGongTianJiaSheBei).toString(), Toast.LENGTH_SHORT).show();
                                                finishWithNewDevice(0, name, info);
                                            } else {
                                                UbiaApplication.getInstance().errorMsg(EyedotRegisteredUtil.errorCode);
                                            }
                                        }
                                    });
                                }
                            }.start();
                        } else {
                            DatabaseManager dbManager = new DatabaseManager(CaptureActivity.this);
                            // The temporary user's name and key from the login result become the
                            // stored viewing credentials.
                            long dbId = dbManager.addDevice(tempn, uidParts[1], "", "", info.getcUserName(), info.getcUserKey(), 3, 0, 0, 0, 0, 4, 1, -1, 0, 1);
                            finishWithNewDevice(dbId, tempn, info);
                        }
                    }
                }

                @Override
                public void applyforLoginback(boolean b) {

                }

                @Override
                public void applyforLoginback(tempUser tempUser, boolean b) {

                }

                @Override
                public void exitUser(boolean b) {

                }

                @Override
                public void qrCodeTimeOut(boolean b) {

                }

                @Override
                public void newUserLoginSuccess() {
                }

                @Override
                public void applicationCovered() {

                }

            });
        } else if (i1 == 5 || i1 == 3 || i1 == 6 || i1 == 7 || i1 == 8 || i1 == 11) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    CPPPPIPCChannelManagement.getInstance().StopPPPP(uid);
                }
            }).start();

            nowMillis = System.currentTimeMillis();
            if (nowMillis - lastTriggerMillis > 3000L) {
                lastTriggerMillis = nowMillis;

                if (uidParts[1].equals(uid)) {
                    // The first run executes on this new thread; the runs after it are posted to
                    // mainHandler by the task itself.
                    new Thread(connectRetryTask).start();
                }
            }

        }
    }

    @Override
    public void callBackAudioData(byte[] bytes, int i, int i1, long l) {

    }

    @Override
    public void callBackH264Data(String s, byte[] bytes, int i, int i1, int i2, int i3, int i4, AVFrame avFrame) {

    }

    @Override
    public void callBackSetSystemParamsResult(String s, int i, int i1) {

    }

    @Override
    public void callBackGetSystemParamsResult(String s, int i, int i1) {

    }

    @Override
    public void callBackCameraAdvanceInfo(String s, String s1, String s2, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7, int i8, int i9, int i10, int i11, int i12, int i13, int i14, int i15, int i16, int i17, int i18, int i19, int i20, int i21, int i22, int i23, int i24, int i25, byte[] bytes, String s3, String s4, String s5, String s6, String s7, int i26) {

    }

    @Override
    public void CallBack_CameraCapabilityInfo(String s, String s1, String s2, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7, int i8, int i9, int i10, int i11, int i12, int i13, int i14, int i15, int i16, int i17, int i18, int i19, int i20, int i21, int i22, int i23, int i24, int i25, int i26) {

    }

    @Override
    public void callBackGetWIFIList(String s, byte[] bytes, int i) {

    }

    @Override
    public void Callback_GetPresetList(String s, int i, boolean b) {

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
    public void callback_GetPresetGuradsInfo(String s, String s1, int i, int i1, int i2) {

    }

    @Override
    public void callBack433Data(String s, byte[] bytes, int i, int i1, int i2, int i3, int i4, int i5, int i6) {

    }


    /**
     * Blocking probe: gets a session id, tries a parallel connect by UID, treats a non-negative
     * result or -49 as online, and closes the session in both cases.
     */
    public boolean isDeviceOnline(String id) {
        int sessionCode = IOTCAPIs.UBIC_Get_SessionID();
        int result = IOTCAPIs.UBIC_Connect_ByUID_Parallel(id, sessionCode);
        if (result >= 0 || result == -49) {
            IOTCAPIs.UBIC_Session_Close(sessionCode);
            LogHelper.d("设备网络查询  在网");
            return true;
        } else {
            LogHelper.d("设备网络查询  不在网");
            IOTCAPIs.UBIC_Session_Close(sessionCode);
            return false;
        }
    }

    /**
     * The helper gets the fixed argument 24220 and searchCallback, whose message 17 adds each
     * found device to lanSearchResults.
     */
    public void startLanSearch() {
        lanSearchHelper = new DeviceSerachHelper(24220);
        lanSearchHelper.setCallBackAndStartListenSearch(searchCallback);
    }

    /**
     * Linear scan that returns true at the first result whose UID equals id exactly, and false
     * when the list is empty or exhausted.
     */
    boolean isInLanResults(String id) {
        boolean flag = false;
        Iterator iterator = lanSearchResults.iterator();
        do {
            if (!iterator.hasNext()) {
                return flag;
            }
        }
        while (!((LanSearchResult) iterator.next()).UID.equals(id));
        flag = true;
        return flag;
    }

    /**
     * Opens the configuration screen when scannedCode matches a LAN result exactly or isConnected
     * is true; it returns false otherwise so that the caller can open the offline-add screen.
     */
    public boolean startConfigActivity(boolean isConnected) {
        Iterator iterator = lanSearchResults.iterator();
        boolean inLan = false;
        while (iterator.hasNext()) {
            if (((LanSearchResult) iterator.next()).UID.equals(this.scannedCode)) {
                inLan = true;
            }
        }
        if (inLan || isConnected) {
            Intent intent = new Intent(this, ConfigAddDeviceInfoActivity.class);
            intent.putExtra("ADDTYPE_CONFIG_STR", addType);
            intent.putExtra("SCANRESULT_STR", scannedCode);
            intent.putExtra("hasAdd", hasAddedDevice);
            intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterConfigWay);
            startActivityForResult(intent, 1113);
            return true;
        }
        return false;
    }


    /**
     * Exact-match scan of the shared search-history list; an empty list gives false.
     */
    private boolean isInSearchHistory(String uid) {
        boolean inSearchHistory = false;
        for (int i = 0; i < MainCameraFragment.DeviceList_SearchHistory.size(); i++) {
            if (MainCameraFragment.DeviceList_SearchHistory.get(i).UID.equals(uid)) {
                inSearchHistory = true;
                break;
            }
        }
        return inSearchHistory;
    }


    /**
     * 基本扫描结果
     *
     * @param UID
     * @return
     */
    private boolean handleScannedUid(String UID) {
        // Compares UID case-insensitively with the in-memory device list; a known device brings up
        // the delete-and-reconfigure popup, any other UID enters the add flow.
        boolean inDeviceList = false;
        Iterator iterator = MainCameraFragment.DeviceList.iterator();
        Log.i("mycamera", "camera:" + MainCameraFragment.DeviceList.size());

        while (true) {
            if (!iterator.hasNext()) {
                inDeviceList = false;
                break;
            }
            DeviceInfo deviceInfo = (DeviceInfo) iterator.next();
            if (UID.equalsIgnoreCase(deviceInfo.UID)) {
                inDeviceList = true;
                break;
            }
        }
        if (inDeviceList) {
            if (existingDevicePopup != null && existingDevicePopup.isShowing()) {
                existingDevicePopup.showAtLocation((View) findViewById(R.id.root_rel), GRAVITY_CENTER, 0, 0);

            } else {
                showExistingDevicePopup(UID, false);
            }
        } else {
            openAddDeviceFlow(UID);
        }


        // False on every path; callers ignore the value.
        return false;
    }

    /**
     * Picks the add route: in the alternate layout one of three configuration screens; for
     * key=value codes a direct add; otherwise the standard configuration screen, given the
     * processed UID.
     */
    private void openAddDeviceFlow(String UID) {
        if (UIFuntionUtil.showKaanskySetUpDev()) {
            // The length test uses the shared raw scan text, so only codes of 24 or more
            // characters take the voice-wave screen.
            if (UIFuntionUtil.isSmartLock() && AddDeviceDrawableHelper.scanResult.length() >= 24) {
                Intent intent = new Intent(CaptureActivity.this
                        , VelbeVoVoiceWaveActivity.class);
                intent.putExtra("ADDTYPE_CONFIG_STR", addType);
                // These screens get the raw scannedCode, not the processed UID.
                intent.putExtra("SCANRESULT_STR", scannedCode);
                intent.putExtra("hasAdd", false);
                intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterConfigWay);
                startActivityForResult(intent, 1113);
            } else if (addType == 1 && UIFuntionUtil.eyedotNVR()) {

                Intent intent = new Intent(this, ConfigAddVelbevoDeviceInfoActivity.class);
                intent.putExtra("ADDTYPE_CONFIG_STR", addType);
                intent.putExtra("SCANRESULT_STR", scannedCode);
                intent.putExtra("hasAdd", false);
                intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterConfigWay);
                startActivityForResult(intent, 1113);
            } else {
                Intent intent = new Intent(this, VelbevoSearchDeviceInfoActivity.class);
                intent.putExtra("ADDTYPE_CONFIG_STR", addType);
                intent.putExtra("SCANRESULT_STR", scannedCode);
                intent.putExtra("hasAdd", false);
                intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterConfigWay);
                startActivityForResult(intent, 1113);
            }

        } else if (isKeyedFormat) {
            String name = getString(R.string.LuXiangJi);
            // The default name gets a space and the first three UID characters only when the UID
            // is longer than three characters.
            if (UID.length() > 3) {
                name = getString(R.string.LuXiangJi) + " " + StringUtils.substring(UID, 0, 3);
            }

            if (MainCameraFragment.loginUserUI()) {
                final String nickName = name;
                new MyHttpThread() {
                    public void doWork() {
                        // Needs at least four "=" fields, e.g. "x=UID=acc=pwd" gives [x, UID, acc,
                        // pwd]; with fewer fields neither branch adds anything.
                        if (uidParts != null && uidParts.length > 3) {
                            final boolean added = EyedotRegisteredUtil.addDevice(uidParts[1], uidParts[3], nickName);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (added) {
                                        Toast.makeText(CaptureActivity.this, getText(R.string.ChengGongTianJiaSheBei).toString(), Toast.LENGTH_SHORT).show();
                                        finishWithDbId(0);
                                    } else {
                                        UbiaApplication.getInstance().errorMsg(EyedotRegisteredUtil.errorCode);
                                    }
                                }
                            });
                        }
                    }
                }.start();
            } else if (uidParts != null && uidParts.length > 3) {
                DatabaseManager databaseManager = new DatabaseManager(CaptureActivity.this);
                // Account and password come from fields 2 and 3; the thirteenth argument is 0 for
                // addType 1 and 1 for every other type.
                long dbId = databaseManager.addDevice(name, StringUtils.dealUIDData(UID), "", "", uidParts[2], uidParts[3], 3, 0, 0, 0, 0, 4, addType == 1 ? 0 : 1, -1, 0, 1);
                finishWithDbId(dbId);
            }
        } else {
            Intent intent = new Intent(CaptureActivity.this, ConfigAddDeviceInfoActivity.class);
            intent.putExtra("ADDTYPE_CONFIG_STR", addType);
            intent.putExtra("SCANRESULT_STR", UID);
            intent.putExtra("hasAdd", hasAddedDevice);
            intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterConfigWay);
            startActivityForResult(intent, 1113);
        }
    }


    /**
     * Reports a completed direct add with result 1114 and the new row id (0 when the device was
     * registered online), then closes the screen.
     */
    public void finishWithDbId(long id) {
        Toast.makeText(CaptureActivity.this, getText(R.string.ChengGongTianJiaSheBei).toString(), Toast.LENGTH_SHORT).show();
        UbiaApplication.add_mycamera = true;
        Intent intent = new Intent();
        intent.putExtra("db_id", id);
        setResult(1114, intent);
        finish();
    }

    /**
     * 设备已存在时，询问是否删除后重新配置
     *
     * @param UID
     * @param deviceExists
     */
    public void showExistingDevicePopup(final String UID, final boolean deviceExists) {
        // Asks whether an existing device should be removed and set up again. Confirming removes
        // its data, then either restarts the temporary session (dash codes, deviceExists=true) or
        // reopens the add flow. Cancelling returns result 1114 and finishes.
        View view = getLayoutInflater().inflate(R.layout.dialog_system_private, null);
        existingDevicePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView tip_tv = (TextView) view.findViewById(R.id.priavte_set_tv);
        FrameLayout frameLayout_ok = (FrameLayout) view.findViewById(R.id.yes_tv_fl);
        FrameLayout frameLayout_cancel = (FrameLayout) view.findViewById(R.id.no_tv_fl);
        TextView content_tv = (TextView) view.findViewById(R.id.content_tv);
        RelativeLayout control_rel = (RelativeLayout) view.findViewById(R.id.control_rel);
        TextView important_tv = (TextView) view.findViewById(R.id.private_important_tv);
        important_tv.setText(R.string.TiShi);
        content_tv.setText(R.string.SheBeiYiCunZaiShiFZXPZ);
        tip_tv.setVisibility(View.GONE);
        control_rel.setVisibility(View.VISIBLE);
        frameLayout_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (deviceExists) {
                    removeDeviceData(UID);
                    // Uses uidParts[1] rather than UID, so this path relies on handleJyPrefixCode
                    // having split the code.
                    CPPPPIPCChannelManagement.getInstance().StopPPPP(uidParts[1]);
                    CPPPPIPCChannelManagement.getInstance().StartPPPPTempUser(uidParts[1], uidParts[1], "example-user", "<TEMP_USER_KEY>", "");
                    CPPPPIPCChannelManagement.getInstance().setPlayInterface(CaptureActivity.this);
                    CPPPPIPCChannelManagement.getInstance().setSleepTime(uidParts[1], 200);
                } else {
                    removeDeviceData(UID);
                    openAddDeviceFlow(UID);
                }
                existingDevicePopup.dismiss();
            }
        });
        frameLayout_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                setResult(1114, intent);
                finish();
            }
        });
        // Avoids showing a window for an activity that has already been destroyed, e.g. when a
        // scan result arrives late.
        if (!isDestroyed()) {
            existingDevicePopup.showAtLocation((View) findViewById(R.id.root_rel), GRAVITY_CENTER, 0, 0);
        }
    }

    public void removeDeviceData(String UID) {
        // Does nothing when the UID is unknown; otherwise removes the device from both shared
        // lists and both channel managers, deletes up to four snapshot files ("LIMIT 4" in the
        // order clause), its notification tag and its database rows.
        DeviceInfo deviceInfo = MainCameraFragment.getexistDevice(UID);
        if (deviceInfo != null) {
            MainCameraFragment.DeviceList.remove(deviceInfo);
            MainCameraFragment.DeviceList_SearchHistory.remove(deviceInfo);

            CPPPPIPCChannelManagement.getInstance().StopPPPP(deviceInfo.UID);
            CPPPPChannelManagement.getInstance().StopPPPP(deviceInfo.UID);
            CPPPPIPCChannelManagement.getInstance().removeCameraItem(deviceInfo.UID);
            CPPPPChannelManagement.getInstance().removeCameraItem(deviceInfo.UID);
            DatabaseManager databaseManager = new DatabaseManager(this);
            SQLiteDatabase db = (SQLiteDatabase) databaseManager.getReadableDatabase();
            Cursor cursor = db.query("snapshot", new String[]{"_id", "dev_uid", "file_path", "time"}, "dev_uid = ?", new String[]{deviceInfo.UID}, null, null, "_id LIMIT 4");
            while (cursor.moveToNext()) {
                String path = cursor.getString(2);
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
            CPPPPIPCChannelManagement.getInstance().removeCameraItem(deviceInfo.UID);
            NotificationTagManager.getInstance().removeTag(deviceInfo.UID);
            databaseManager.removeSnapshotByUID(deviceInfo.UID);
            databaseManager.removeDeviceByUID(deviceInfo.UID);
            MainCameraFragment.DeviceList.remove(deviceInfo);
            MainCameraFragment.DeviceList_SearchHistory.remove(deviceInfo);
            cursor.close();
            db.close();
        }
    }

    /**
     * SurfaceView处理辅助类
     */

    //打开相机并按预览分辨率换算扫描框位置
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager2.get().openDriver(surfaceHolder);
            Point point = CameraManager2.get().getCameraResolution();
            // Camera resolution is swapped into portrait orientation, so width takes the y value.
            int width = point.y;
            int height = point.x;

            // View coordinates are scaled to camera pixels, multiplying before dividing so integer
            // math keeps precision: with 1920x1080 camera, a 720x1280 container and a crop at
            // (110,300) sized 500x500, the rectangle becomes (165,450) sized 750x750.
            int x = captureCropLayout.getLeft() * width / captureContainer.getWidth();
            int y = captureCropLayout.getTop() * height / captureContainer.getHeight();

            int cropWidth = captureCropLayout.getWidth() * width / captureContainer.getWidth();
            int cropHeight = captureCropLayout.getHeight() * height / captureContainer.getHeight();

            setCropLeft(x);
            setCropTop(y);
            setCropWidth(cropWidth);
            setCropHeight(cropHeight);

        } catch (IOException ioe) {
            ioe.printStackTrace();
            return;
        } catch (RuntimeException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showLong(CaptureActivity.this, R.string.ChuShiHuaXiangJiShiBQCKQXSFBGB);
                }
            });
            e.printStackTrace();
            return;
        }
        // The decode handler is created once and reused until onPause clears it.
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(CaptureActivity.this);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against opening the camera twice when onResume has already run initCamera for
        // this surface.
        if (!surfaceReady) {
            surfaceReady = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Makes the next onResume wait for a new surface instead of opening the camera on a dead
        // one.
        surfaceReady = false;
    }

    /**
     * Returns null before the camera is first opened and after onPause.
     */
    public Handler getCaptureHandler() {
        return captureHandler;
    }

    /**
     * 初始化提示音
     */
    private void initBeepPlayer() {
        // The player is built only once and only while beeping is allowed; exceptions from
        // preparing it are printed and ignored.
        if (playBeep && beepPlayer == null) {
            beepPlayer = MediaPlayer.create(this, R.raw.dee);
            try {
                beepPlayer.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void playBeepAndVibrate() {
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }
        if (shouldVibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // 200 ms vibration, whatever the ringer mode.
            vibrator.vibrate(200L);
        }
    }

    /**
     * Runs on the main looper; message 17 brings one LanSearchResult, marks whether it is already
     * a known device and whether it supports a camera, adds it once per UID and stores it in
     * search history straight away.
     */
    class LanSearchHandler extends Handler {
        LanSearchHandler() {
        }

        public void handleMessage(Message message) {
            switch (message.what) {
                case 17:
                    LanSearchResult lanSearchResult = (LanSearchResult) message.obj;
                    if (lanSearchResult != null) {

                        LogHelper.d("deviceinfo", "Search device in lan mLanSearchResult= " + lanSearchResult.UID + "==============");
                        lanSearchResult.isCheck = MainCameraFragment.CheckgetexistDevice(lanSearchResult.UID);
                        boolean iscamera = false;
                        if (lanSearchResult.getFgSupportCamera() == 1) {
                            iscamera = true;
                        }
                        lanSearchResult.iscamera = iscamera;

                        if (!isInLanResults(lanSearchResult.UID)) {
                            lanSearchResults.add(lanSearchResult);
                        }
                        if (!isInSearchHistory(lanSearchResult.UID)) {
                            DatabaseManager dbManager = new DatabaseManager(CaptureActivity.this);
                            dbManager.addSearchHistory(lanSearchResult.UID, 3, 0, 0);
                        }
                    }
                default:
            }
            super.handleMessage(message);
        }
    }

    /**
     * Runs isDeviceOnline on a background thread, then on the UI thread opens the configuration
     * screen, or the offline-add screen when the device is neither online nor found on the LAN.
     */
    class ConnectTask extends AsyncTask<Void, Void, Boolean> {
        ConnectTask() {
        }

        protected Boolean connectDevice(Void... params) {
            // The result is also stored in deviceOnline for later reads.
            deviceOnline = isDeviceOnline(scannedCode);
            return deviceOnline;
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            return connectDevice(arg0);
        }

        //在doInBackground 执行完成后，onPostExecute 方法将被UI 线程调用，后台的计算结果将通过该方法传递到UI线程，并且在界面上展示给用户.
        @Override
        protected void onPostExecute(Boolean result) {
            onConnectResult(result);
        }

        protected void onConnectResult(Boolean result) {
            super.onPostExecute(result);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (!startConfigActivity(result)) {
                Intent intent = new Intent(CaptureActivity.this, VelbevoDeviceAddWithOfflineActivity.class);
                intent.putExtra("ADDTYPE_CONFIG_STR", addType);
                intent.putExtra("SCANRESULT_STR", scannedCode);
                intent.putExtra("hasAdd", hasAddedDevice);
                intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterConfigWay);
                startActivityForResult(intent, 1113);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Left button closes the screen; the other buttons start gallery decoding, LAN search, the
        // guide or manual-entry screens, all with request 1113 except the guide.
        switch (v.getId()) {
            case R.id.left_ll:
                finish();
                break;
            case R.id.right_image:
                // In the alternate layout this button is the album picker; otherwise addType picks
                // the LAN search screen, and any addType other than 1 or 65280 does nothing.
                if(UIFuntionUtil.showKaanskySetUpDev()){
                    pickImageFromGallery();
                } else if (addType == 1) {
                    Intent intent1 = new Intent(this, AddDeivceLanSearchActivity.class);
                    intent1.putExtra("ADDTYPE_CONFIG_STR", 1);
                    startActivityForResult(intent1, 1113);
                } else if (addType == 65280) {
                    Intent intent = new Intent(this, AddDeivceIpcLanSearchActivity.class);
                    intent.putExtra("ADDTYPE_CONFIG_STR", 65280);
                    startActivityForResult(intent, 1113);

                }

                break;
            case R.id.scan_album:
                pickImageFromGallery();
                break;
            case R.id.helpme:
                Intent intent = new Intent(this, IneyeGuideActitity.class);
                // Static flag set before the guide starts so that the guide knows it was opened
                // from this screen.
                SystemConfig.isFromCaptureGuide = true;
                startActivity(intent);

                break;
            case R.id.hand_add_tv:

                // Both branches open the manual-add screen with the same extras.
                if (UIFuntionUtil.isSmartLock()) {
                    Intent intent3 = new Intent(CaptureActivity.this, VelbeVoAddDeviceActivity.class);
                    intent3.putExtra("ADDTYPE_CONFIG_STR", addType);
                    intent3.putExtra("hasAdd", hasAddedDevice);
                    intent3.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterConfigWay);
                    startActivityForResult(intent3, 1113);

                } else {
                    Intent intent3 = new Intent(this, VelbeVoAddDeviceActivity.class);
                    intent3.putExtra("ADDTYPE_CONFIG_STR", addType);
                    intent3.putExtra("hasAdd", hasAddedDevice);
                    intent3.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterConfigWay);
                    startActivityForResult(intent3, 1113);
                }
                break;

            case R.id.input_uid:
                Intent intent4 = new Intent(CaptureActivity.this, AddDeivceMatch_UID_Activity.class);
                intent4.putExtra("ADDTYPE_CONFIG_STR", addType);
                intent4.putExtra("hasAdd", hasAddedDevice);
                intent4.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterConfigWay);
                startActivityForResult(intent4, 1113);
                break;


            default:
                break;
        }
    }

    /**
     * 从相册选择图片扫描
     */
    public void pickImageFromGallery() {
        // Request code 1 is handled in onActivityResult, which decodes the picked image.
        Intent gallery = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(gallery, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 1: the picked image's file path is resolved through the MediaStore DATA column;
        // if that fails, photoPath keeps its old value (null at first) and decoding then reports
        // failure.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    try {
                        LogHelper.d("sss", "photo_path =" + photoPath);
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        photoPath = cursor.getString(columnIndex);
                        cursor.close();
                        LogHelper.d("sss", "photo_path =" + photoPath);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    try {
                        scanProgressDialog = new ProgressDialog(CaptureActivity.this);
                        scanProgressDialog.setMessage(getString(R.string.ZhengZaiSaoMiao));
                        scanProgressDialog.setCancelable(false);
                        scanProgressDialog.show();

                        // Decoding runs off the UI thread; the worker posts message 1 with the
                        // text or message 2 on failure, and mainHandler dismisses the progress
                        // dialog in both cases.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                String result = decodeQrImage(photoPath);
                                if (result != null) {
                                    Message m = mainHandler.obtainMessage();
                                    m.what = 1;
                                    m.obj = result;
                                    mainHandler.sendMessage(m);
                                } else {
                                    Message m = mainHandler.obtainMessage();
                                    m.what = 2;
                                    m.obj = "Scan failed!";
                                    mainHandler.sendMessage(m);
                                }
                            }
                        }).start();
                    } catch (Exception e) {
                        Message m = mainHandler.obtainMessage();
                        m.what = 2;
                        m.obj = "Scan failed!";
                        mainHandler.sendMessage(m);
                        e.printStackTrace();

                    }


                    break;

                default:
                    break;
            }
        }

        // A 1114 result from any child screen started with 1113 is passed to this activity's
        // caller before finishing, so completion goes up the chain.
        if (requestCode == 1113 && resultCode == 1114) {
            setResult(resultCode, data);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uses the text before ":" only when splitting gives exactly one piece, e.g. "ABC:" becomes
     * "ABC" while "ABC:DEF" stays whole. Strings longer than 20 characters keep only uppercase
     * letters and digits, e.g. "ABCD-1234-efgh-5678-XYZ" gives "ABCD12345678XYZ". Any remaining
     * dashes are removed at the end.
     */
    private String extractUid(String str) {
        String scuid;
        String regex = ":";
        String[] newresult = str.split(regex);
        if (newresult == null || newresult.length != 1) {
            scuid = str;
        } else {
            scuid = newresult[0];
        }
        if (scuid == null) {
            return null;
        }
        if (scuid.length() > 20) {
            String mStrUID = "";
            for (int i = 0; i < scuid.length(); i++) {
                String substring = scuid.substring(i, i + 1);
                if (substring.matches("[A-Z0-9]{1}")) {
                    mStrUID += scuid.substring(i, i + 1);
                }
            }
            scuid = mStrUID;
        }
        return StringUtils.replaceStr(scuid, "-", "");
    }

    //处理从相册获取的图片进行解析
    public String decodeQrImage(String filePath) {
        // Empty or null paths return null, which the worker turns into message 2.
        if (TextUtils.isEmpty(filePath))
            return null;
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();

        hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); //设置二维码内容的编码


        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only reads the size into options; no pixels are loaded.
        options.inJustDecodeBounds = true;
        scanBitmap = BitmapFactory.decodeFile(filePath, options); //此时返回bm为空

        options.inJustDecodeBounds = false;
        //计算缩放比
        int ss = (int) (options.outWidth / (float) 200);
        options.inSampleSize = ss > 0 ? ss : 1;
        scanBitmap = BitmapFactory.decodeFile(filePath, options);

        if (scanBitmap == null) {
            return null;
        }
        try {

            // ZBar reads the bitmap as a grayscale "Y800" buffer built from it.
            Image barcode = new Image(scanBitmap.getWidth(), scanBitmap.getHeight(), "Y800");
            barcode.setData(GLView.getYUVByBitmap(scanBitmap));
            ImageScanner imageScanner = new ImageScanner();

            String result = null;

            int nResult = imageScanner.scanImage(barcode);

            // scanImage returns the number of symbols found; when there are several, the loop
            // keeps the data of the last one.
            if (nResult != 0) {
                Iterator symIterator = imageScanner.getResults().iterator();
                while (symIterator.hasNext()) {
                    Symbol sym = (Symbol) symIterator.next();
                    result = sym.getData();
                }
            }

            if (result == null || TextUtils.isEmpty(result)) {
                // Also tells the camera decode handler that decoding failed, then returns the null
                // result.
                getCaptureHandler().sendEmptyMessage(R.id.decode_failed);
            }
            LogHelper.d("ZbarManager,result:" + nResult);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Odd counts switch the light on and even counts switch it off, so the first call turns it on.
     */
    @SuppressWarnings("unused")
    private void toggleFlashlight() {
        toggleCount++;
        switch (toggleCount % 2) {
            case 0:
                CameraManager2.get().offLight();
                break;
            case 1:
                CameraManager2.get().openLight();
                break;
            default:
                break;
        }

    }


    /**
     * Crop accessors for the rectangle computed in initCamera, in camera-resolution pixels.
     */
    public int getCropLeft() {
        return cropLeft;
    }


    public void setCropLeft(int cropLeft) {
        this.cropLeft = cropLeft;
    }


    public int getCropTop() {
        return cropTop;
    }


    public void setCropTop(int cropTop) {
        this.cropTop = cropTop;
    }


    public int getCropWidth() {
        return cropWidth;
    }


    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
    }


    public int getCropHeight() {
        return cropHeight;
    }


    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
    }

    /**
     * Adds one device from a batch entry: the UID is stored in search history first, and UIDs
     * already in the in-memory list are skipped. UIDs shorter than 8 characters show an
     * association-failure toast instead. The rest are added on a worker thread, online when an
     * account is logged in, otherwise locally, and each gets a notification tag.
     */
    private void addDeviceFromScan(final String uid, final String pwd, final String account, final String nickName) {
        DatabaseManager databaseManager = new DatabaseManager(CaptureActivity.this);
        databaseManager.addSearchHistory(uid, 3, 0, 0);
        boolean inDeviceList = false;
        Iterator iterator = MainCameraFragment.DeviceList.iterator();
        while (true) {
            if (iterator.hasNext()) {
                DeviceInfo deviceInfo = (DeviceInfo) iterator.next();
                if (uid.equalsIgnoreCase(deviceInfo.UID)) {
                    inDeviceList = true;
                    break;
                }
            } else {
                break;
            }
        }
        if (!inDeviceList) {
            if (uid.length() < 8) {
                Toast.makeText(CaptureActivity.this, getText(R.string.SheXiangJiGuanLianShiB).toString(), Toast.LENGTH_SHORT).show();
                UbiaApplication.add_mycamera = true;
                return;
            }

            // Always true at this point because shorter UIDs already returned above.
            if (uid.length() > 3) {

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        if (MainCameraFragment.loginUserUI()) {
                            final boolean added = EyedotRegisteredUtil.addDevice(uid, pwd, nickName);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (added) {
                                        Toast.makeText(CaptureActivity.this, getText(R.string.ChengGongTianJiaSheBei).toString(), Toast.LENGTH_SHORT).show();
                                        NotificationTagManager.getInstance().addTag(uid);
                                        UbiaApplication.add_mycamera = true;
                                    } else {
                                        UbiaApplication.getInstance().errorMsg(EyedotRegisteredUtil.errorCode);
                                    }
                                }
                            });

                        } else {
                            DatabaseManager databaseManager = new DatabaseManager(CaptureActivity.this);
                            // The password fills both the device password and the view password
                            // slots, and the nickname also goes in the third field.
                            databaseManager.addDevice(nickName, uid, nickName, pwd, account, pwd, 3, 0, 0, 0, 0, 0, 1, 0, 0);
                            NotificationTagManager.getInstance().addTag(uid);
                            UbiaApplication.add_mycamera = true;
                        }

                    }
                });
                thread.start();

            }
        }
    }

}
