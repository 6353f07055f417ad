/*
 * Lets the user name a temporary smart-lock user, asks the device channel to create it, and shows
 * the returned authorization code as a QR image with a 60-second countdown. Tapping the confirm
 * view checks the name and calls createTempUserNew. The reply comes back through the
 * UserInfoInterface callback registered in setCallback, which swaps the name form for the QR view
 * and starts mTimeRunnable. Timeout, successful login and override notices are forwarded as
 * messages 991, 992 and 993 to mHandler, which, like the countdown when it reaches zero, stops the
 * timer and calls changeUi to show the expiry tip. The callback is cleared in onPause and
 * registered again in onCreate (when the device exists) and in onResume(DeviceInfo).
 */
package com.sylato;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.push.UserInfoCallbackManager;
import com.baidu.push.UserInfoInterface;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.SmartHomeUserInfo;
import com.sylato.bean.tempUser;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.wise.brasalix.R;

import java.util.Hashtable;

/**
 * 描述：智能门锁扫码添加用户页面
 */

public class SmartLockShareUserScanQRCodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Device UID from the launching intent, used to look up the device, to create the temporary
     * user and inside the QR payload.
     */
    private String dev_uid;
    private ImageView left_iv;

    private LinearLayout input_name_ll;//输入名称布局
    private EditText smartlock_name_edit;//智能锁名称
    private TextView comfirm_tv;//确定添加
    private LinearLayout scan_qr_code_ll;//扫描二维码布局
    private ImageView invitation_code_iv;//邀请码二维码
    private LinearLayout timing_prompt_ll;//倒计时布局
    private TextView overdue_tip_tv;//二维码过期提示
    private TextView bottom_tv;//倒计时时间
    /**
     * Null when no existing device matches dev_uid; in that case initData registers no callback
     * and a toast asks the user to connect the device.
     */
    private DeviceInfo mDeviceInfo;

    /**
     * Requested encode size in pixels; the drawn bitmap is smaller because createQRImage crops
     * away the white margin.
     */
    private int QR_WIDTH = 646, QR_HEIGHT = 646;
    /**
     * Countdown start in seconds, which computationTime shows as 01:00.
     */
    private int initTime = 60;//倒计时最大值
    private int minutes = 0;//剩余分钟
    private int seconds = 0;//剩余秒
    /**
     * Seconds left, decremented once per second by mTimeRunnable and reset to initTime on each
     * successful code reply.
     */
    private int time = initTime;//邀请码倒计时
    private boolean isGetUserSuccess;//用户是否创建成功
    private boolean isGetVerificationCodeSuccess;//是否获取验证码
    private boolean isShowTime;//是否显示倒计时
    private Bitmap qrCodeImage = null;//二维码图片
    private UserInfoCallbackManager mUserInfoCallbackManager = UserInfoCallbackManager.getInstance();

    private String gatewayNewName;
    private String deviceName;
    /**
     * Text shown by changeUi once the countdown stops; mTimeRunnable fills in the timeout text
     * only when a handler message has not already set another reason.
     */
    private String tip = "";//二维码过期提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smartlock_share_qr_code);
        dev_uid = getIntent().getStringExtra("dev_uid");
        deviceName = getIntent().getStringExtra("deviceName");
        // Must run before initData, which uses this lookup to decide whether to register the
        // callback.
        mDeviceInfo = MainCameraFragment.getexistDevice(dev_uid);
        initData();
        initView();
    }

    private void initData() {
        if (mDeviceInfo == null) {
            ToastUtils.showShort(this, R.string.QingLianJieDaoSheBei);
        } else
            setCallback();
    }

    public void initView() {
        findViewById(R.id.title_line).setVisibility(View.GONE);
        left_iv = (ImageView) findViewById(R.id.back);
        left_iv.setImageResource(R.drawable.selector_back_img);
        left_iv.setVisibility(View.VISIBLE);
        findViewById(R.id.left_ll).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.FenXiangGuanLi));

        smartlock_name_edit = (EditText) findViewById(R.id.smartlock_name_edit);
        comfirm_tv = (TextView) findViewById(R.id.comfirm_tv);
        input_name_ll = (LinearLayout) findViewById(R.id.input_name_ll);
        scan_qr_code_ll = (LinearLayout) findViewById(R.id.scan_qr_code_ll);
        invitation_code_iv = (ImageView) findViewById(R.id.invitation_code_iv);
        overdue_tip_tv = (TextView) findViewById(R.id.overdue_tip_tv);
        bottom_tv = (TextView) findViewById(R.id.bottom_tv);
        // Shows the initial 01:00 before any code has been requested.
        bottom_tv.setText(computationTime());
        timing_prompt_ll = (LinearLayout) findViewById(R.id.timing_prompt_ll);
        comfirm_tv.setOnClickListener(this);
    }

    /**
     * 功能：显示二维码图片
     */
    public void createQRImage(String values) {
        // Encodes the payload as a UTF-8 QR code, crops it to the bounding box of the dark
        // modules, and turns it into a black-on-white ARGB bitmap that is both displayed and kept
        // in qrCodeImage. A null or empty payload hides the image instead. An encoding failure is
        // only logged, which leaves the previous image in place.
        try {
            if (values == null || "".equals(values) || values.length() < 1) {
                invitation_code_iv.setVisibility(View.GONE);
                return;
            }
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitMatrix1 = writer.encode(
                    values, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
            /**
             * bitMatrix1 为对应的二维码，现在已经以字节形式保存了。
             */
            int[] rec = bitMatrix1.getEnclosingRectangle();
            // getEnclosingRectangle returns left, top, width and height of the set modules, and
            // the copy below starts at left/top; for example a rectangle of {40, 40, 566, 566}
            // gives a 567 by 567 matrix without the quiet zone.
            int resWidth = rec[2] + 1;
            int resHeight = rec[3] + 1;
            BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
            resMatrix.clear();
            for (int i = 0; i < resWidth; i++) {
                for (int j = 0; j < resHeight; j++) {
                    if (bitMatrix1.get(i + rec[0], j + rec[1]))
                        resMatrix.set(i, j);
                }
            }
            int width = resMatrix.getWidth();
            int height = resMatrix.getHeight();
            int[] pixels = new int[width * height];
            // Pixels are filled row by row at index y * width + x; 0xff000000 is opaque black for
            // a set module and -1 (0xffffffff) is opaque white.
            for (int y = 0; y < width; y++) {
                for (int x = 0; x < height; x++) {
                    if (resMatrix.get(x, y))
                        pixels[y * width + x] = 0xff000000;
                    else
                        pixels[y * width + x] = -1;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals width because the array holds exactly width entries per row.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            invitation_code_iv.setImageBitmap(bitmap);
            this.qrCodeImage = bitmap;
            invitation_code_iv.setVisibility(View.VISIBLE);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    private void setCallback() {
        // Replaces whatever callback the shared UserInfoCallbackManager singleton held; only the
        // temporary-code, timeout, login and override events do anything here, and the other
        // methods are empty.
        mUserInfoCallbackManager.setmCallback(new UserInfoInterface() {
            @Override
            public void getUserListback(SmartHomeUserInfo mSmartHomeUserInfo, boolean status) {
            }

            @Override
            public void editUserback(boolean status) {
            }

            @Override
            public void delUserback(boolean status) {
            }

            @Override
            public void createUserback(boolean status) {
            }

            @Override
            public void createTempUserback(tempUser ttemp) {
            }

            @Override
            public void applyforLoginbackSHUI(SmartHomeUserInfo mTempuserfinall) {
            }

            @Override
            public void applyforLoginback(boolean status) {
            }

            @Override
            public void applyforLoginback(tempUser mTempuser, boolean status) {
            }

            @Override
            public void exitUser(boolean status) {
            }

            @Override
            public void temporaryAuthenticationCode(final String code, final int ret) {
                // View changes are posted to the UI thread because this callback is invoked from
                // the manager, not from the activity's own thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-negative ret means a code was issued: hide the name form, draw the
                        // QR, restart the countdown at initTime and schedule the first tick one
                        // second later.
                        if (ret >= 0) {
                            input_name_ll.setVisibility(View.GONE);
                            scan_qr_code_ll.setVisibility(View.VISIBLE);
                            // The payload is the fixed prefix, dev_uid, the trimmed code and
                            // deviceName joined by hyphens.
                            createQRImage("jyPrefix" + "-" + dev_uid + "-" + code.trim() + "-" + deviceName);//创建二维码
                            time = initTime;
                            bottom_tv.setText(computationTime());
                            isGetVerificationCodeSuccess = true;
                            isShowTime = true;
                            mHandler.postDelayed(mTimeRunnable, 1000);
                            changeUi();
                        } else {
                            // For negative results, -213 shows the "full" message and any other
                            // negative value shows a generic failure toast; the layout stays on
                            // the name form.
                            if (ret == -213) {//人数已满
                                ToastUtils.showShort(SmartLockShareUserScanQRCodeActivity.this, R.string.RenShuYiMan);
                            } else {
                                ToastUtils.showShort(SmartLockShareUserScanQRCodeActivity.this, R.string.ShenQingShiBai);
                            }
                        }
                    }
                });
            }

            @Override
            public void qrCodeTimeOut(boolean status) {
                // Forwarded as a message so that the countdown state changes on the main thread,
                // where mHandler was created and where mTimeRunnable also runs.
                mHandler.sendEmptyMessage(991);
            }

            @Override
            public void newUserLoginSuccess() {
                mHandler.sendEmptyMessage(992);
            }

            @Override
            public void applicationCovered() {
                mHandler.sendEmptyMessage(993);//被抵触
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending ticks and 991 to 993 messages so nothing updates views after destruction;
        // mHandler is then null and must not be used again.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters while paused so that replies are not handled by a screen in the background.
        mUserInfoCallbackManager.setmCallback(null);
    }

    /**
     * 修改界面
     */
    private void changeUi() {
        // While the countdown runs, the timer is shown. Otherwise the tip text appears and the QR
        // is replaced by the default placeholder drawable, so the expired code is no longer
        // displayed.
        if (isShowTime) {
            timing_prompt_ll.setVisibility(View.VISIBLE);
            overdue_tip_tv.setVisibility(View.GONE);
        } else {
            timing_prompt_ll.setVisibility(View.GONE);
            overdue_tip_tv.setText(tip);
            overdue_tip_tv.setVisibility(View.VISIBLE);
            invitation_code_iv.setImageResource(R.drawable.setting_pics_code_default);
        }
    }

    @Override
    protected void onResume(DeviceInfo deviceInfo) {
        super.onResume(deviceInfo);
        // Registers again after the onPause removal; unlike initData, it does this even when
        // mDeviceInfo is null.
        setCallback();
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 98 shows a saved-photo toast. Messages 991 (timeout), 992 (another user
            // logged in) and 993 (code overridden) each set their own tip, cancel the pending tick
            // and refresh the UI.
            switch (msg.what) {
                case 98:
                    ToastUtils.showShort(SmartLockShareUserScanQRCodeActivity.this, getText(R.string.ZhaoPianYiBaoCunDaoWDXC));
                    break;
                case 991:
                    tip = getString(R.string.GaiYaoQingMaYiChaoSQSX);
                    removeCallbacks(mTimeRunnable);
                    time = 0;
                    isShowTime = false;
                    isGetVerificationCodeSuccess = false;
                    changeUi();
                    break;
                case 992://新用户登录成功
                    tip = getString(R.string.YiYouYongHuSaoMaCG);
                    time = 0;
                    isShowTime = false;
                    removeCallbacks(mTimeRunnable);
                    changeUi();
                    // Result code 1 tells the caller that a user was added before this screen
                    // closes.
                    setResult(1);
                    finish();
                    break;
                case 993://被抵触
                    tip = getString(R.string.GaiYaoQingMaYiBeiQTYQMFG);
                    time = 0;
                    isShowTime = false;
                    isGetVerificationCodeSuccess = false;
                    removeCallbacks(mTimeRunnable);
                    changeUi();
                    break;
            }
        }
    };

    Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Starting from 60, the first tick shows 00:59 and the sixtieth tick reaches 0, which
            // stops the rescheduling and switches to the expired view.
            time--;
            bottom_tv.setText(computationTime());
            if (time == 0) {
                // Fills in the timeout text only if no handler message has already set a reason.
                if (tip.equals("")) {
                    tip = getString(R.string.GaiYaoQingMaYiChaoSQSX);
                }
                mHandler.removeCallbacks(mTimeRunnable);
                isShowTime = false;
                isGetVerificationCodeSuccess = false;
                changeUi();
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    private String computationTime() {
        String minuteStr, secondeStr;
        // Splits seconds into zero-padded mm:ss; for example 75 gives minutes 1 and seconds 15,
        // shown as 01:15, and 5 is shown as 00:05.
        minutes = time / 60;
        seconds = time - minutes * 60;
        if (minutes < 10)
            minuteStr = "0" + minutes;
        else
            minuteStr = minutes + "";
        if (seconds < 10)
            secondeStr = "0" + seconds;
        else
            secondeStr = seconds + "";
        return minuteStr + ":" + secondeStr;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_ll:
                finish();
                break;
            case R.id.comfirm_tv:
                // The name is trimmed before both checks, so input made only of spaces counts as
                // empty.
                gatewayNewName = smartlock_name_edit.getText().toString().trim();
                if (gatewayNewName.length() == 0 || StringUtils.isEmpty(gatewayNewName)) {
                    getHelper().showMessage(R.string.QingShuRuMingCheng);
                    return;
                }
                // Length is counted in bytes of the default charset, which is UTF-8 on Android: 10
                // three-byte Chinese characters (30 bytes) pass, while 11 (33 bytes) or 32 ASCII
                // characters are rejected.
                if (gatewayNewName.getBytes().length >= 32) {
                    getHelper().showMessage(R.string.MingZiGuoZhangQingZhongXSR);
                    return;
                }
                // Returns nothing here; the outcome arrives later through
                // temporaryAuthenticationCode.
                CPPPPIPCChannelManagement.getInstance().createTempUserNew(dev_uid, new SmartHomeUserInfo(gatewayNewName, ""));//创建临时用户
                break;
        }
    }
}
