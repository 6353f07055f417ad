/*
 * Shows the identity and firmware details of one camera, picked from MainCameraFragment.DeviceList
 * by the uuid and uid extras, and drives its firmware upgrade. On creation it registers this
 * activity and two anonymous callbacks with singleton managers, then asks for the device's
 * advanced info and IP address. The replies copy values into fields and post to handler, or hand
 * their work to runOnUiThread, so views are only touched on the main thread. Tapping the update
 * row asks for update-file info; confirming an upgrade starts ThreadUpdate polling plus
 * checkHandler's watchdog and progress messages, which end in showUpdatedResult. Callbacks are
 * cleared in onPause and restored in onResume.
 */
package com.sylato;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabelio.UpgradeUrlCallback;
import com.brabelio.UpgradeUrlRelay;
import com.baidu.push.DevIpAddressCallback_Manager;
import com.baidu.push.DevIpAddressInterface;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DevIpInfo;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.NvrDiskInfo;
import com.sylato.bean.UpdateType;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.DialogUtil;
import com.sylato.util.LogHelper;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.widget.LoadingDialog;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;

import java.util.Hashtable;
import java.util.Random;

/**
 * Implements the channel manager's system-parameter callback interface. Only three methods act:
 * the advance-info, update-file-info and new-password callbacks. Every other override is empty.
 */
public class DeviceInfoIpcSettingActivity extends BaseActivity implements View.OnClickListener,
        BridgeService.CallBack_GSetSystemParmCallbackResult {
    /**
     * Static, so every instance of this activity shares it; the password-success callback copies
     * it into mDeviceInfo.viewPassword.
     */
    private static String newPassword;
    private ImageView back;
    private TextView title;

    /**
     * Counts taps on the firmware version row. On the fifth tap it opens the upgrade-path dialog
     * and goes back to 0, so taps 5, 10, 15 and so on open it. Nothing else resets the count.
     */
    private int firmwareVersionClickSum = 0;

    /**
     * Same five-tap counter as firmwareVersionClickSum, but for the file-system row; it opens the
     * library upgrade-path dialog.
     */
    private int firmware_filessystem_rlSum = 0;

    /**
     * Holds the same object that sits in MainCameraFragment.DeviceList, not a copy. Changes made
     * here to online flags, connection status or password are therefore visible to the list.
     */
    private DeviceInfo mDeviceInfo;
    private TextView vender_name_tv, firmware_version_tv, device_uboot_tv, firmware_kernel_tv, firmware_filessystem_tv,
            device_model_tv;
    /**
     * Written by CallBackCameraAdvanceInfo and read by the 817 branch of handler. They stay empty
     * strings until the first reply arrives.
     */
    private String vender = "", firmware_version = "", device_model = "";
    RelativeLayout camera_checkupdate_change_rl, uid_rl;
    private ImageView qr_code_iv;
    private RelativeLayout ip_rl;
    private TextView ip_tv;
    private MyProgressBar mProgressBar;

    /**
     * Version strings from the last advance-info reply. They start empty, so the text views show
     * blank until the device answers.
     */
    String dwUbootVer = "", dwEnvVer = "", dwKernelVer = "", dwRootfsVer = "", sAppVer = "";
    /**
     * Loading dialog shown while update-file info is requested. It is cancelable, so the user can
     * close it if no reply comes.
     */
    private LoadingDialog dialog = null;
    /**
     * Kept in a field so onResume can register the same instance again after onPause has cleared
     * it.
     */
    private DevIpAddressInterface mDevIpCallback;
    /**
     * Kept for the same re-registration in onResume as mDevIpCallback.
     */
    private UpgradeUrlCallback mUpgradeUrlCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_ipc_deviceinfo);
        Bundle mBundle = getIntent().getExtras();
        // Both extras must match a device for it to be found. A missing extra makes the
        // equalsIgnoreCase call below fail on null.
        String dev_uuid = mBundle.getString("dev_uuid");
        String dev_uid = mBundle.getString("dev_uid");
        // Takes the first device whose UUID and UID both match, ignoring case. Later duplicates
        // are never reached because of the break.
        for (DeviceInfo mDeviceInfo : MainCameraFragment.DeviceList) {
            if (dev_uuid.equalsIgnoreCase(mDeviceInfo.UUID) && dev_uid.equalsIgnoreCase(mDeviceInfo.UID)) {
                this.mDeviceInfo = mDeviceInfo;
                break;
            }
        }
        // Without a matching device nothing is registered or requested; the activity shows a toast
        // and closes.
        if (null == mDeviceInfo) {
            ToastUtils.showShort(DeviceInfoIpcSettingActivity.this, "设备信息未读取到");
            finish();
            return;
        }

        initView();
        // Registers as the receiver before the request below, so the advance-info reply has
        // somewhere to go.
        CPPPPIPCChannelManagement.getInstance()
        .setCallBack_GSetSystemParmCallbackResult(this);
        // Sends the advance-info request 500 ms later through handler, which runs on the main
        // thread. The runnable checks the device again before using it.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (null != mDeviceInfo) {
                    CPPPPIPCChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(mDeviceInfo.UID);
                }
            }
        }, 500);
        // Must run after initView, because its callbacks use mProgressBar, ip_rl and ip_tv, which
        // initView assigns.
        initData();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        back.setImageResource(R.drawable.selector_back_img);
        title = (TextView) findViewById(R.id.title);
        back.setVisibility(android.view.View.VISIBLE);
        title.setText(getResources().getString(R.string.SheXiangJiXiangQing));

        vender_name_tv = (TextView) findViewById(R.id.vender_name_tv);
        firmware_version_tv = (TextView) findViewById(R.id.firmware_version_tv);
        findViewById(R.id.firmware_version_rlayout).setOnClickListener(this);
        findViewById(R.id.firmware_filessystem_rl).setOnClickListener(this);

        device_uboot_tv = (TextView) findViewById(R.id.device_uboot_tv);
        firmware_kernel_tv = (TextView) findViewById(R.id.firmware_kernel_tv);
        firmware_filessystem_tv = (TextView) findViewById(R.id.firmware_filessystem_tv);
        device_model_tv = (TextView) findViewById(R.id.device_model_tv);
        findViewById(R.id.left_ll).setOnClickListener(this);

        findViewById(R.id.camera_checkupdate_change_rl).setOnClickListener(this);
        // Created in code and hidden straight away; the IP and password callbacks call hide() on
        // it again.
        mProgressBar = new MyProgressBar(this, null);
        mProgressBar.hide();
        ip_rl = (RelativeLayout) findViewById(R.id.ip_rl);
        ip_tv = (TextView) findViewById(R.id.ip_tv);
        dialog = new LoadingDialog(this);
        dialog.setCancelable(true);
        // Only this build flag creates the QR image; in other builds qr_code_iv stays unassigned.
        if (UIFuntionUtil.isKeeperplus()) {
            resetKeeperPlusView();
        }
        if (UIFuntionUtil.isWTWOnlyUID()) {
            device_model_tv.setVisibility(View.GONE);
            View model_rl = findViewById(R.id.mode_rl);
            if (model_rl != null) {
                model_rl.setVisibility(View.GONE);
            }
        }
        // 根据配置显示或隐藏 UID
        uid_rl = (RelativeLayout) findViewById(R.id.uid_rl);
        // The UID row is shown with the device UID only when the configuration asks for it;
        // otherwise it is removed from layout.
        if (UIFuntionUtil.showInfoSettingUID()) {
            uid_rl.setVisibility(android.view.View.VISIBLE);
            TextView uid_tv = (TextView) findViewById(R.id.uid_tv);
            uid_tv.setText("" +mDeviceInfo.UID);
        } else {
            uid_rl.setVisibility(android.view.View.GONE);
        }


        // In P2P mode each extra row depends on the device's P2P version. Push test needs a
        // version above 15; reboot and reset need one above 16. For example, version 16 shows the
        // push row but hides reboot and reset. Listeners are attached even to hidden rows, which
        // cannot be tapped.
        if (UbiaApplication.ISSHOW_P2PMODE) {
            if (mDeviceInfo.getP2pVersion() > 15) {
                findViewById(R.id.camera_checkpush_change_rl).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.camera_checkpush_change_rl).setVisibility(View.GONE);
            }
            if (mDeviceInfo.getP2pVersion() > 16) {
                findViewById(R.id.camera_checkreboot_change_rl).setVisibility(View.VISIBLE);
                findViewById(R.id.camera_checkreset_change_rl).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.camera_checkreboot_change_rl).setVisibility(View.GONE);
                findViewById(R.id.camera_checkreset_change_rl).setVisibility(View.GONE);
            }
            findViewById(R.id.camera_checkpush_change_rl).setOnClickListener(this);
            findViewById(R.id.camera_checkreboot_change_rl).setOnClickListener(this);
            findViewById(R.id.camera_checkreset_change_rl).setOnClickListener(this);
        } else {
            // Outside P2P mode all three maintenance rows are hidden, and no click listener is set
            // on them.
            findViewById(R.id.camera_checkpush_change_rl).setVisibility(View.GONE);
            findViewById(R.id.camera_checkreboot_change_rl).setVisibility(View.GONE);
            findViewById(R.id.camera_checkreset_change_rl).setVisibility(View.GONE);
        }

    }

    /**
     * 初始化二维码显示
     */
    private void resetKeeperPlusView() {
        // Works only if the layout has the QR container. That container is set to GONE, while the
        // image view inside it is filled by createQRImage.
        if (mDeviceInfo != null) {
            RelativeLayout qr_rl = (RelativeLayout) findViewById(R.id.qr_code_rl);
            qr_code_iv = (ImageView) findViewById(R.id.fq_code_iv);
            if (qr_rl != null) {
                qr_rl.setVisibility(View.GONE);
                // Picks the QR text. In UID-only mode it is the UID, then a 4-character jmodel or
                // the literal "SCFF", then the last product code. For example, jmodel "AB12" gives
                // UID+"AB12"+suffix, while a null or 3-character jmodel gives UID+"SCFF"+suffix.
                // In any other mode the text is the UID alone.
                if (UIFuntionUtil.isWTWOnlyUID()) {
                    if (mDeviceInfo.jmodel == null || mDeviceInfo.jmodel.length() != 4) {
                        createQRImage(mDeviceInfo.UID + "SCFF" + UIFuntionUtil.getLastQRCodeProduct());
                    } else {
                        createQRImage(mDeviceInfo.UID + mDeviceInfo.jmodel + UIFuntionUtil.getLastQRCodeProduct());
                    }

                } else {
                    createQRImage(mDeviceInfo.UID);
                }
            }

        }
    }


    /**
     * Size requested from the QR encoder. The final bitmap is cropped to the code's own bounds, so
     * it is usually smaller than this.
     */
    private int QR_WIDTH = 220, QR_HEIGHT = 220;

    /**
     * 生成二维码Bitmap
     *
     * @param content 二维码内容
     */
    public void createQRImage(String content) {
        try {
            // Null or empty content hides the image view and produces no bitmap.
            if (null == content || "".equals(content)|| 1 > content.length()) {
                qr_code_iv.setVisibility(View.GONE);
                return;
            }
            // 图像数据转换，使用了矩阵转换
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // The UTF-8 hint makes non-ASCII content encode as UTF-8 bytes.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT,
                    hints);
            // getEnclosingRectangle returns the left, top, width and height of the set modules.
            // Copying only that area removes the white quiet-zone margin the encoder adds around
            // the code.
            int[] rec = bitMatrix.getEnclosingRectangle(); // 获取二维码图案的属性

            // The crop is one pixel wider and taller than the enclosing rectangle.
            int resWidth = rec[2] + 1; // 宽度
            int resHeight = rec[3] + 1;
            int resLeft = rec[0]; // 位置 左边位置
            int resTop = rec[1]; // 上边位置

            BitMatrix resMatrix = new BitMatrix(resWidth, resHeight); // 将原来的二维码图案画到新的bitMatrix
            resMatrix.clear();
            for (int i = 0; i < resWidth; i++) {
                for (int j = 0; j < resHeight; j++) {
                    if (bitMatrix.get(i + resLeft, j + resTop)) {
                        resMatrix.set(i, j);
                    }
                }
            }
            int width = resMatrix.getWidth();
            int height = resMatrix.getHeight();
            int[] pixels = new int[width * height];
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < width; y++) {
                for (int x = 0; x < height; x++) {
                    if (resMatrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;

                    }

                }
            }
            // ARGB_8888 holds the full 32-bit colours written above. setPixels uses width as the
            // stride, matching the row-major array.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // 生成二维码图片的格式，使用ARGB_8888
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            qr_code_iv.setImageBitmap(bitmap);
            qr_code_iv.setVisibility(View.VISIBLE);

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        if (null != mDeviceInfo) {
            Log.i("deviceinfo", "816..............");
        }

        // The IP callback hides the progress bar on the UI thread. Only on success does it reveal
        // the IP row with the address; on failure the row keeps its layout visibility.
        DevIpAddressCallback_Manager.getInstance().setmCallback(
                mDevIpCallback = new DevIpAddressInterface() {

                    @Override
                    public void getDevIpAddress(boolean getSuccess, final String ipAddress) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressBar.hide();
                                if (getSuccess) {
                                    ip_rl.setVisibility(View.VISIBLE);
                                    ip_tv.setText(ipAddress);
                                }
                            }
                        });
                    }

                    @Override
                    public void getDevIpAndType(DevIpInfo mDevIpAddress) {

                    }

                    @Override
                    public void setNetWorkInfo(boolean setSuccess) {

                    }

                    // Turns the device's last-upgrade state into checkHandler messages. A
                    // successful query with state true sends 103 (upgrade succeeded). A successful
                    // query with state false sends 102. A failed query sends 101. checkHandler
                    // runs on the main thread, so no runOnUiThread is needed here.
                    @Override
                    public void getNetGateLastUpdateState(boolean getSuccess, boolean getState) {
                        if (getSuccess) {
                            if (getState) {
                                checkHandler.sendEmptyMessage(103);
                            } else {
                                checkHandler.sendEmptyMessage(102);
                            }
                        } else {
                            checkHandler.sendEmptyMessage(101);
                        }

                    }

                }
        );
        // Asked only after the callback above is registered, so the reply has a receiver.
        CPPPPIPCChannelManagement.getInstance().getDevIpAddress(mDeviceInfo.UID);
        // Reports whether a path set in one of the two hidden upgrade-path dialogs was accepted,
        // as a toast on the UI thread.
        UpgradeUrlRelay.getInstance().setCallback(
                mUpgradeUrlCallback = new UpgradeUrlCallback() {
                    @Override
                    public void SetUpgradUrlcallback(boolean state) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (state)
                                    showToast("设置文件获取路径成功");
                                else
                                    showToast("设置文件获取路径 失败");
                            }
                        });
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_ll:
                finish();
                break;

            case R.id.camera_checkupdate_change_rl:
                // Update info is requested only while the device is online. The loading dialog
                // stays up until CallBack_Get_Updatefileinfo dismisses it or the user cancels it.
                if (mDeviceInfo.online) {
                    CPPPPIPCChannelManagement.getInstance().GetUpdatefileinfo(mDeviceInfo.UID);
                    dialog.show();
                    dialog.setContent("" + getText(R.string.ZhengZaiHuoQuXinXi));
                } else {
                    showToast(R.string.DangQianSheBeiBuZaiX);
                }
                break;
            case R.id.firmware_version_rlayout:
                // 连续点击5次打开指定升级地址的对话框
                firmwareVersionClickSum++;
                if (firmwareVersionClickSum == 5) {
                    showSpecifyPathToUpgradeDialog();
                    firmwareVersionClickSum = 0;
                }
                break;
            case R.id.firmware_filessystem_rl:
                firmware_filessystem_rlSum++;
                if (firmware_filessystem_rlSum == 5) {
                    showSpecifyPathToUpgradeLibDialog();
                    firmware_filessystem_rlSum = 0;
                }
                break;
            case R.id.camera_checkpush_change_rl:
                // Sends the test push at once, without a confirmation step.
                CPPPPIPCChannelManagement.getInstance().testPush(mDeviceInfo.UID);
                ToastUtils.showShort(this,"测试推送发送");
                break;
            case R.id.camera_checkreboot_change_rl:

                // Reboot needs confirmation. The command is sent only from commit(), and cancel()
                // does nothing.
                DialogUtil.getInstance().showDelDialog(this, "确定重启设备?", "确定重启设备？",
                        new DialogUtil.Dialogcallback() {

                            @Override
                            public void cancel() {


                            }

                            @Override
                            public void commit() {
                                CPPPPIPCChannelManagement.getInstance().deviceReboot(
                                        mDeviceInfo.UID);
                                ToastUtils.showShort(UbiaApplication.context, "设备重启发送");
                            }
                        });
                break;
            case R.id.camera_checkreset_change_rl:

                // Factory reset also waits for the commit() confirmation before sending the
                // command.
                DialogUtil.getInstance().showDelDialog(this, "确定设备恢复出厂  ?", "确定设备恢复出厂？",
                        new DialogUtil.Dialogcallback() {

                            @Override
                            public void cancel() {

                            }

                            @Override
                            public void commit() {
                                CPPPPIPCChannelManagement.getInstance().deviceReset(
                                        mDeviceInfo.UID);
                                ToastUtils.showShort(UbiaApplication.context, "设备恢复出厂发送");

                            }
                        });
                break;
            default:
                break;
        }
    }

    private String getVersion(int version) {
        byte[] b = new byte[4];
        StringBuffer buffer = new StringBuffer();

        b[3] = (byte) (version);
        b[2] = (byte) (version >>> 8);
        b[1] = (byte) (version >>> 16);
        b[0] = (byte) (version >>> 24);

        return buffer.append(b[0] & 0xff).append('.').append(b[1] & 0xff).append('.').append(b[2] & 0xff).append('.')
                .append(b[3] & 0xff).toString();
    }

    /**
     * Delegates to StringUtils.getStringFromByte.
     */
    private static String getString(byte[] b) {
        return StringUtils.getStringFromByte(b);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            byte[] result = msg.getData().getByteArray("data");
            Bundle mbundle = msg.getData();
            switch (msg.what) {
                case 817:
                    Log.i("deviceinfo", "817..............");
                    device_model_tv.setText(device_model);
                    // The firmware version view shows sAppVer, not the numeric version from the
                    // callback.
                    firmware_version_tv.setText(sAppVer);
                    vender_name_tv.setText(vender);
                    device_uboot_tv.setText(dwUbootVer);
                    firmware_kernel_tv.setText(dwKernelVer);
                    firmware_filessystem_tv.setText(dwRootfsVer);
                    break;
            }
        }
    };

    /**
     * Counts reconnect rounds made by message 100 while the device stays offline after an upgrade.
     * It goes back to 0 when the device returns or when the upgrade is declared failed.
     */
    private int checkCount = 0;

    /**
     * Set from the update model in showUpdateDialo and shown in both the confirm and the result
     * dialogs.
     */
    private String firmWareVersionName = "";

    @SuppressLint("HandlerLeak")
    private Handler checkHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            LogHelper.v("main", "mDeviceInfo   升级新版本:" + msg.what + "    checkCount =" + checkCount
                    + "   mDeviceInfo.online=" + mDeviceInfo.online);

            if (msg.what == 1001) {
                CPPPPIPCChannelManagement.getInstance().StopPPPP(
                        mDeviceInfo.UID);
            }
            if (msg.what == 1002) {
                StartPPPP(mDeviceInfo.nickName, mDeviceInfo.UID, mDeviceInfo.viewAccount, mDeviceInfo.viewPassword);
            }
            // First sent 30 s after the upgrade is confirmed. If the device is online, or
            // connectionStatus is 2, the watchdog is cancelled and the last upgrade state is
            // requested. Otherwise it stops the connection after 100 ms, restarts it after 1 s and
            // checks again after 10 s. The 51st offline check fails the upgrade, so failure comes
            // after about 30 + 50 × 10 = 530 s.
            if (msg.what == 100) {
                if (mDeviceInfo.online || mDeviceInfo.connectionStatus == 2) {
                    removeMessages(100);
                    checkCount = 0;
                    CPPPPIPCChannelManagement.getInstance()
                            .getLastUpdateState(mDeviceInfo.UID);
                } else {
                    if (checkCount < 50) {
                        checkCount++;
                        sendEmptyMessageDelayed(1001, 100);
                        sendEmptyMessageDelayed(1002, 1000);
                        sendEmptyMessageDelayed(100, 10000);
                    } else {
                        removeMessages(100);
                        removeMessages(104);
                        showUpdatedResult(false);
                        checkCount = 0;
                    }

                }
            } else if (msg.what == 101) {
                removeMessages(104);
                showUpdatedResult(false);
            } else if (msg.what == 102) {
                showUpdatedResult(false);
                removeMessages(104);
            } else if (msg.what == 103) {
                // On success the bar is set to its maximum of 125 and the text to 100%. Progress
                // ticks stop, and advance info is requested again so the new versions replace the
                // old ones on screen.
                progressValue = 125;
                configure_pb.setProgress((int)progressValue);
                configure_tv.setText("100%");
                removeMessages(104);
                showUpdatedResult(true);
                CPPPPIPCChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(mDeviceInfo.UID);
            } else if (msg.what == 104) {
                // Each tick draws 0, 1 or 2. A draw of 0 adds nothing, 1 adds one and 2 adds only
                // 0.2, so progress creeps by random amounts. Ticks repeat every 2 s while the
                // value is below 99, then stop, leaving the bar where it is until 101, 102 or 103
                // arrives. The bar's maximum is 125, so a value of 98 fills about 78% of it while
                // the text reads 98%.
                Random r = new Random();
                int second = r.nextInt(3);
                if (second == 2) {
                    progressValue += 0.2;
                } else {
                    progressValue = progressValue + second;
                }
                if (progressValue < 99) {
                    configure_pb.setProgress((int) progressValue);
                    configure_tv.setText((int) progressValue + "%");
                    sendEmptyMessageDelayed(104, 2000);
                }


            }
        }
    };

    public void StartPPPP(String nickName, String strID, String viewAccount, String viewPassword) {
        final String des = "PFLXPHPGLKASSULNHUPELQPCEEHXEPEHIHLRIAAOLOARIBSQSTLPHZPAHYEJLUERPDLMLNLKEIHWEGHUHXIEEOEEEHELEK-$$";
        // strID needs at least three characters, or substring throws. The prefix check only writes
        // a debug log, and the connection starts the same way for every prefix.
        String k1 = strID.substring(0, 3);
        if (k1.equalsIgnoreCase("XTS") || k1.equalsIgnoreCase("XIP") || k1.equalsIgnoreCase("UID")
                || k1.equalsIgnoreCase("SID") || k1.equalsIgnoreCase("AID") || k1.equalsIgnoreCase("MGW")
                || k1.equalsIgnoreCase("XDB") || k1.equalsIgnoreCase("PCS")) {
            LogHelper.d("server", "server-\u01bd\u0328LNK");
        }
        LogHelper.d("test", "server:" + k1);
        // A password of 12 or more characters is cut to its first 11. For example, "abcdefghijkl"
        // becomes "abcdefghijk". Shorter passwords pass unchanged.
        if (viewPassword.length() >= 12) {
            viewPassword = viewPassword.substring(0, 11);
        }
        // Passes the fixed des string unchanged as the last argument.
        CPPPPIPCChannelManagement.getInstance().StartPPPP(nickName, strID, viewAccount, viewPassword, des);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the registrations cleared in onPause. The two callbacks are only restored if
        // initData has created them.
        CPPPPIPCChannelManagement.getInstance()
                .setCallBack_GSetSystemParmCallbackResult(this);
        if (mDevIpCallback != null) {
            DevIpAddressCallback_Manager.getInstance().setmCallback(mDevIpCallback);
        }
        if (mUpgradeUrlCallback != null) {
            UpgradeUrlRelay.getInstance().setCallback(mUpgradeUrlCallback);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the callbacks on both channel managers and both relays, so none of this
        // activity's handlers stay registered while it is paused. Messages already queued on
        // checkHandler still run.
        CPPPPChannelManagement.getInstance().setPlayInterface(null);
        CPPPPChannelManagement.getInstance()
                .setCallBack_GSetSystemParmCallbackResult(null);
        CPPPPChannelManagement.getInstance().setgetCountBack(null);
        CPPPPIPCChannelManagement.getInstance().setPlayInterface(null);
        CPPPPIPCChannelManagement.getInstance()
                .setCallBack_GSetSystemParmCallbackResult(null);
        CPPPPIPCChannelManagement.getInstance()
                .setgetCountBack(null);
        UpgradeUrlRelay.getInstance().setCallback(null);
        DevIpAddressCallback_Manager.getInstance().setmCallback(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing checkUpdate ends ThreadUpdate's loop at its next pass. Every checkHandler code
        // is then removed so no watchdog or progress tick runs after destruction.
        checkUpdate = false;
        checkHandler.removeMessages(1001);
        checkHandler.removeMessages(1002);
        checkHandler.removeMessages(100);
        checkHandler.removeMessages(101);
        checkHandler.removeMessages(102);
        checkHandler.removeMessages(103);
        checkHandler.removeMessages(104);
    }

    /**
     * Loop flag for ThreadUpdate. It is set when an upgrade is confirmed and cleared when the
     * device is seen back, when a result is shown, or when the activity is destroyed.
     */
    private boolean checkUpdate = false;
    private ThreadUpdate mThreadUpdate;

    @SuppressLint("InflateParams")
    private void showUpdateDialo(final UpdateType model) {
        // Closes the loading dialog left open by the update-row tap before showing the
        // confirmation.
        dialog.dismiss();
        firmWareVersionName = model.getIpcupgVer();
        final AlertDialog mAlertDialog = new AlertDialog.Builder(this,
                R.style.Theme_Transparent).create();
        View v = mAlertDialog.getLayoutInflater().inflate(R.layout.dialog_update_netgate, null);
        mAlertDialog.setView(v);
        TextView showMsg = (TextView) v.findViewById(R.id.sys_show_tv);
        showMsg.setText(getText(R.string.QueRenDuiSheBei)
                + mDeviceInfo.nickName
                + getText(R.string.JinXingGuJianShengJiXBBNRW)
                + firmWareVersionName);
        TextView btnCancel = (TextView) v.findViewById(R.id.name_change_cancel);
        TextView btnOk = (TextView) v.findViewById(R.id.name_change_ok);
        btnOk.setText(getString(R.string.QueDing));
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 升级类型标志位
                byte app = 0;
                // The upgrade-type flag 0x20 goes in the first byte of an 8-byte payload, and the
                // other seven bytes stay zero.
                app = (byte) (app | 0x20);


                byte data[] = new byte[8];
                data[0] = app;

                if (app == 0) {
                    showToast(getText(R.string.QingXuanZeYaoShengJiDWJ)
                            .toString());
                } else {

                    CPPPPIPCChannelManagement.getInstance().setUpdatefileinfo(
                            mDeviceInfo.UID, data);

                    // Stops any earlier poller before starting a new one. interrupt() does not cut
                    // SystemClock.sleep short; the old loop ends because checkUpdate is false. The
                    // watchdog message 100 is queued for 30 s later, and the progress dialog
                    // starts its own ticks.
                    checkUpdate = false;
                    if (mThreadUpdate != null) {
                        mThreadUpdate.interrupt();
                        mThreadUpdate = null;
                    }
                    mDeviceInfo.reSetConnect();
                    checkUpdate = true;
                    mThreadUpdate = new ThreadUpdate();
                    mThreadUpdate.start();
                    checkHandler.sendEmptyMessageDelayed(100, 30000);
                    mAlertDialog.dismiss();
                    showUpdateProgressDialog();

                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        mAlertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a started activity, such as CheckUpdateFilesActivity, returns code 123, this
        // activity passes 123 to its own caller and closes.
        if (resultCode == 123) {
            setResult(123);
            finish();
        }
    }

    /**
     * Resets the connection, then waits 5 s. After that it checks once a second until the device
     * is online or connectionStatus is 2. Then it cancels the watchdog, resets the reconnect
     * count, asks for the last upgrade state and ends its loop. The answer comes back through
     * getNetGateLastUpdateState as message 101, 102 or 103.
     */
    private class ThreadUpdate extends Thread {
        @Override
        public void run() {
            mDeviceInfo.reSetConnect();
            SystemClock.sleep(5000);
            while (checkUpdate && mDeviceInfo != null) {
                LogHelper.d(mDeviceInfo.online + ">>>>>>>>>>"
                        + "mDeviceInfo.connectionStatus:" + mDeviceInfo.connectionStatus);
                if (mDeviceInfo.online || mDeviceInfo.connectionStatus == 2) {
                    checkHandler.removeMessages(100);
                    checkCount = 0;
                    CPPPPIPCChannelManagement.getInstance()
                            .getLastUpdateState(mDeviceInfo.UID);
                    checkUpdate = false;
                }
                SystemClock.sleep(1000);
            }
        }
    }

    /**
     * A float, because ticks can add 0.2. The text shows it truncated, so 3.4 reads "3%".
     */
    private float progressValue = 0;

    private void showUpdatedResult(boolean updatedResult) {
        // Closes the progress dialog if one was shown, and stops ThreadUpdate by clearing
        // checkUpdate.
        if (mUpdateProgressDialog != null) {
            mUpdateProgressDialog.dismiss();
        }
        checkUpdate = false;
        String title = getString(R.string.ShengJiChengGong);
        String msg = getString(R.string.SheBei) + " "
                + mDeviceInfo.nickName
                + getString(R.string.ShengJiChengGongXinBanBNRW)
                + firmWareVersionName;
        final AlertDialog mAlertDialog = new AlertDialog.Builder(this, R.style.Theme_Transparent).create();
        View v = mAlertDialog.getLayoutInflater().inflate(R.layout.dialog_addscenario_commit_, null);
        mAlertDialog.setView(v);
        TextView showTitle = (TextView) v.findViewById(R.id.sys_title_tv);
        TextView showMsg = (TextView) v.findViewById(R.id.sys_show_tv);

        // Starts from the success title and message, and swaps in the failure strings and a red
        // title when updatedResult is false.
        if (!updatedResult) {
            title = getString(R.string.ShengJiShiBai);
            showTitle.setTextColor(getResources().getColor(R.color.red));
            msg = getString(R.string.SheBei) + mDeviceInfo.nickName + getString(R.string.ShengJiShiBaiQingShaoHZS);
        }
        showTitle.setText(title);
        showMsg.setText(msg);
        showMsg.setSingleLine(false);
        showMsg.setGravity(Gravity.NO_GRAVITY);
        // Hiding the separator and the cancel button leaves a single OK button.
        v.findViewById(R.id.separator).setVisibility(View.GONE);
        TextView btnCancel = (TextView) v.findViewById(R.id.name_change_cancel);
        btnCancel.setVisibility(View.GONE);
        TextView btnOk = (TextView) v.findViewById(R.id.name_change_ok);
        btnOk.setText(getString(R.string.QueDing));
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        mAlertDialog.show();
    }

    /**
     * Created in showUpdateProgressDialog; checkHandler messages 103 and 104 write to the bar and
     * text it holds.
     */
    private AlertDialog mUpdateProgressDialog;
    private ProgressBar configure_pb;
    private TextView configure_tv;

    private void showUpdateProgressDialog() {
        // Each upgrade restarts progress at 0 with a maximum of 125. The first tick comes 2 s
        // later, and the dialog cannot be closed by touching outside it.
        progressValue = 0;
        mUpdateProgressDialog = new AlertDialog.Builder(this, R.style.Theme_Transparent).create();
        View v = mUpdateProgressDialog.getLayoutInflater().inflate(
                R.layout.dialog_progress_value, null);
        mUpdateProgressDialog.setView(v);
        configure_pb = (ProgressBar) v.findViewById(R.id.configure_pb);
        configure_tv = (TextView) v.findViewById(R.id.configure_tv);

        configure_pb.setMax(125);
        configure_tv.setText("0%");
        mUpdateProgressDialog.setCanceledOnTouchOutside(false);
        mUpdateProgressDialog.show();
        checkHandler.sendEmptyMessageDelayed(104, 2000);
    }

    @Override
    public void CallBackCameraAdvanceInfo(String did, String jmodel, String jvendor,
                                          int version, int resolution, int boot_mode, int osd, int main_mode,
                                          int sleep_mode, int motion_mode, int voice_mode,
                                          int CheckSum, int defence_value, int afswitch, int irdamper, int ir_use_time,
                                          int normal_light_time, int videosize, int rec_cycle,
                                           int mic_gain, int spk_gain,
                                          int reserved0, int reserved1, int reserved2, int reserved3,
                                          int reserved4, int reserved5, int reserved6, int reserved7,
                                          byte[] date, String dwUbootVer, String dwEnvVer,
                                          String dwKernelVer, String dwRootfsVer, String sAppVer, int DBVersion) {
        Log.i("IOTCamera", "DeviceInfoSetting callBackCameraAdvanceInfo did =" + did
                + ", jmodel = " + jmodel + ", jvendor = " + jvendor + ", version = " + version);


        // The numeric version is stored as a decimal string, and the other values are cached in
        // fields. Message 817 then copies them into the views on the main thread.
        firmware_version = "" + version;
        device_model = jmodel;
        vender = jvendor;
        this.dwUbootVer = dwUbootVer;
        this.dwEnvVer = dwEnvVer;
        this.dwKernelVer = dwKernelVer;
        this.dwRootfsVer = dwRootfsVer;
        this.sAppVer = sAppVer;

        handler.sendEmptyMessage(817);
    }

    @Override
    public void CallBackGetWIFIList(String uid, byte[] result, int length) {

    }

    @Override
    public void CallBack_GetRecordTimeWeekResult(String uid, byte[] result, int length) {

    }

    @Override
    public void CallBack_SetAlarmModeParamCallback(String did, int result, int length) {

    }

    @Override
    public void CallBack_SetMICParamCallback(String did, int result, int length) {

    }

    @Override
    public void CallBack_SetIRParamCallback(String did, int result, int length) {

    }

    @Override
    public void CallBack_SetEnvironmentModeParamCallback(String did, int result, int length) {

    }

    @Override
    public void CallBack_SetFormatSDParamCallback(String did, int result, int length) {

    }

    @Override
    public void CallBack_SetMotiondetectParamCallback(String did, int result, int length) {

    }

    @Override
    public void CallBack_SetNewPasswordParamCallback(String did, final int result, int length) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.hide();
                // A result of 0 means the password was changed. The new password is saved on the
                // device object and written to the database with the account "admin". After 500 ms
                // the device is marked offline (connectionStatus 3) and its connection is stopped.
                // Any other result only shows a failure toast.
                if (0 == result) {
                    showToast(R.string.ChengGongXiuGaiMiMaQZXDL);
                    mDeviceInfo.viewPassword = newPassword;
                    new DatabaseManager(DeviceInfoIpcSettingActivity.this)
                            .updateDeviceInfoByDBID(
                                    mDeviceInfo.DBID,
                                    mDeviceInfo.UID,
                                    mDeviceInfo.nickName,
                                    "",
                                    "",
                                    "admin",
                                    mDeviceInfo.viewPassword,
                                    mDeviceInfo.EventNotification,
                                    mDeviceInfo.channelIndex,
                                    mDeviceInfo.isPublic);
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            String status = getHelper().getString(R.string.LiXian);
                            mDeviceInfo.Status = status;
                            mDeviceInfo.online = false;
                            mDeviceInfo.offline = true;
                            mDeviceInfo.lineing = false;
                            mDeviceInfo.connectionStatus = 3;
                                CPPPPIPCChannelManagement.getInstance()
                                        .StopPPPP(mDeviceInfo.UID);


                        }
                    }, 500);
                } else {
                    showToast(R.string.XiuGaiMiMaShiBaiQZS);
                }
            }
        });

    }

    @Override
    public void CallBack_SetOSDItemParamCallback(String did, int result, int length) {

    }

    @Override
    public void CallBack_SetIRLedParamCallback(String did, int result, int length) {

    }

    @Override
    public void CallBack_SetPIRParamCallback(String did, int result, int length) {

    }

    @Override
    public void CallBack_SetRecordTypeParamCallback(String did, int result, int length) {

    }

    @Override
    public void CallBack_SetSpeakParamCallback(String did, int result, int length) {

    }

    @Override
    public void CallBack_SetTimeZoneParamCallback(String did, int result, int length) {

    }

    @Override
    public void CallBack_SetVideoModeParamCallback(String did, int result, int length) {

    }

    @Override
    public void CallBack_SetWifiParamCallback(String did, int result, int length) {

    }

    @Override
    public void getWifiState(String did, int state, int ssid) {
    }

    @Override
    public void CallBack_SetSensorAddPreset(boolean bResult) {

    }

    @Override
    public void CallBack_DelSensorToPreset(boolean bResult) {

    }



    @Override
    public void callBack433Data(String uid, byte[] data, int datalen, int byChannel, int byRule, int byType, int byHstyle, int axis_x, int axis_y) {

    }

    @Override
    public void CallBack_CameraCapabilityInfo(String uid, String jname, String jmodel, int support_ipc, int support_ad, int support_p2p, int support_mobile,
                                              int support_resolution, int support_audio_video, int support_ad_combined, int support_alarm, int support_md,
                                              int support_jpeg, int support_ptz, int support_datetime, int support_wifi, int support_ftp_client,
                                              int support_smtp_client, int support_ddns, int support_net_storage, int support_msgctrl_cmd, int support_mailHours,
                                              int support_sir_alarmMode, int support_sir_recordType, int support_mail_set, int support_ftp_set,
                                              int support_sysinfo, int support_alarm_schedule, int support_ircut, int support_info_color) {

    }

    @Override
    public void CallBack_ProcessEventSensorReport(String uid, byte[] event_data, int bContinue, int bClearAlarm, int byChannel, int nRule, int byType, int byHstyle, int wAlarmID) {

    }

    @Override
    public void callBack_PushEventData(String uid, byte[] pushContent, int curID, int pushType, int byType, int byId, int byType1, int byId1, int eventType, int dataLength) {

    }

    @Override
    public void CallBack_Get_Updatefileinfo(String did, final UpdateType model) {
        // Replies are ignored unless MainCameraFragment reports this activity as running and the
        // did equals this device's UID.
        if (!MainCameraFragment.getRunningActivityName(getClass().getSimpleName())) {
            return;
        }
        if (did == null || !did.equals(mDeviceInfo.UID)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.hide();
                // A new version with data version 32 is upgraded here through the confirm dialog.
                // Any other data version opens CheckUpdateFilesActivity with the model and the
                // device's uuid and uid, and onActivityResult handles its result. With no new
                // version, the loading dialog closes and a toast says the firmware is current.
                if (model.hasNewVersion()) {
                    LogHelper.v("main", "mDeviceInfo   有新版本:" + model.getIpcupgVer());
                    if (model.getDataver() == 32){
                        showUpdateDialo(model);
                    } else {
                        Intent intent = new Intent(DeviceInfoIpcSettingActivity.this, CheckUpdateFilesActivity.class).putExtra(
                                "mUpdateType", model);
                        Bundle mBundle = new Bundle();
                        mBundle.putString("dev_uuid", mDeviceInfo.UUID);
                        mBundle.putString("dev_uid", mDeviceInfo.UID);
                        intent.putExtras(mBundle);
                        startActivityForResult(
                                intent,
                                0);
                    }
                } else {
                    dialog.dismiss();
                    showToast(getHelper().getString(R.string.DangQianYiShiZuiXinBB));
                }
            }
        });

    }

    @Override
    public void getNvrDeviceInfoCallback(String did, String jmodel,
                                         String jvendor, String ddnsCfgStr, String cruCfgStr, String ptzIPStr, String ptzDomainStr, byte[] data) {

    }

    @Override
    public void callBackIpcAllConfiguration(boolean callback) {

    }

    @Override
    public void callBackGetNvrDiskInfo(NvrDiskInfo mDiskInfo) {

    }

    /**
     * Reached by five taps on the firmware version row. The field starts with a default address
     * that can be edited. The address is sent only when StringUtils.isEmpty reports the text as
     * non-empty; otherwise the dialog stays open. Whether the device accepted it is reported by
     * the upgrade-URL callback toast.
     */
    private void showSpecifyPathToUpgradeDialog() {
        final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
        View view = mAlertDialog.getLayoutInflater().inflate(R.layout.item_camera_name_change, null);
        mAlertDialog.setView(view);
        TextView settingTitleTv = (TextView) view.findViewById(R.id.setting_title_tv);
        settingTitleTv.setText(getString(R.string.ShengJiDiZhi)+"（应用）");
        final EditText update_url_et = (EditText) view.findViewById(R.id.camera_name_et);
        update_url_et.setHint("升级应用地址");
        update_url_et.setText("http://firmware.example/IPC/test/ipcupg_02.00.00.86.bin");
        TextView cancel = (TextView) view.findViewById(R.id.name_change_cancel);
        TextView commit = (TextView) view.findViewById(R.id.name_change_ok);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String updateUrl = update_url_et.getText().toString();
                if (!StringUtils.isEmpty(updateUrl)) {
                    CPPPPIPCChannelManagement.getInstance().specifyPathToUpgrade(mDeviceInfo.UID, updateUrl);
                    mAlertDialog.dismiss();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        mAlertDialog.show();
    }

    /**
     * Same flow as showSpecifyPathToUpgradeDialog, but opened from the file-system row. It sends
     * the address through specifyPathToUpgradeLib and starts with its own default text.
     */
    private void showSpecifyPathToUpgradeLibDialog() {
        final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
        View view = mAlertDialog.getLayoutInflater().inflate(R.layout.item_camera_name_change, null);
        mAlertDialog.setView(view);
        TextView settingTitleTv = (TextView) view.findViewById(R.id.setting_title_tv);
        settingTitleTv.setText(getString(R.string.ShengJiDiZhi)+"（库）");
        final EditText update_url_et = (EditText) view.findViewById(R.id.camera_name_et);
        update_url_et.setHint("升级库地址");
        update_url_et.setText("http://firmware.example/IPC/test/");
        TextView cancel = (TextView) view.findViewById(R.id.name_change_cancel);
        TextView commit = (TextView) view.findViewById(R.id.name_change_ok);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String updateUrl = update_url_et.getText().toString();
                if (!StringUtils.isEmpty(updateUrl)) {
                    CPPPPIPCChannelManagement.getInstance().specifyPathToUpgradeLib(mDeviceInfo.UID, updateUrl);
                    mAlertDialog.dismiss();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        mAlertDialog.show();
    }
}
