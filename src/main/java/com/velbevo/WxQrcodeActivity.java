/*
 * Builds a QR code bitmap from a fixed URL with ZXing, trims the surrounding white margin, and
 * shows it. Creating the activity also registers push information for the device named by the
 * "uid" extra. Saving centres the QR code on a white, at least screen-sized bitmap and hands it to
 * SavePhoto together with the handler. The handler reacts to the resulting message codes, and code
 * 98 shows a toast and launches another app's launcher activity. qrCodeImage links creation and
 * saving: it stays null if encoding fails, and saving then only shows a failure toast.
 */
package com.velbevo;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.EyedotRegisteredUtil;
import com.sylato.util.SavePhoto;
import com.sylato.util.ToastUtils;
import com.wise.brasalix.R;

import java.util.Hashtable;

public class WxQrcodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Size requested from the encoder; the displayed bitmap is smaller once the white margin is
     * trimmed off.
     */
    private int QR_WIDTH = 820;// 外面图片的宽
    private int QR_HEIGHT = 820;// 外面图片的高
    private TextView title;
    private ImageView back;
    /**
     * Set only when createQRImage succeeds; onClick uses null here to show the failure toast.
     */
    private Bitmap qrCodeImage = null;// 二维码的图片
    private ImageView qr_code_iv;//二维码显示
    private boolean firshtIn;
    String openIdlocal = "";
    String unString = "";
    String dev_uid;
    private DeviceInfo mDeviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wxqrcode);
        ((TextView) findViewById(R.id.save_qrcode_tv)).setOnClickListener(this);
        qr_code_iv = (ImageView) findViewById(R.id.fq_code_iv);
        back = (ImageView) findViewById(R.id.back);
        back.setImageResource(R.drawable.selector_back_img);
        title = (TextView) findViewById(R.id.title);

        back.setVisibility(View.VISIBLE);
        findViewById(R.id.left_ll).setOnClickListener(this);


        Bundle bundle = getIntent().getExtras();
        dev_uid = bundle.getString("uid");
        // The device record is looked up by uid; its UID field is what setPushInfo receives below.
        mDeviceInfo = MainCameraFragment.getexistDevice(dev_uid);
        unString = dev_uid + "-----" + CPPPPIPCChannelManagement.getInstance().getMac();
        //二维码内容
        createQRImage("https://weixin.qq.com/r/YOUR_ACCOUNT_ID");
        CPPPPIPCChannelManagement.getInstance().setPushInfo(mDeviceInfo.UID, "http://push-server.example/velbevo/api/velbevo/device/pushmsg.php", EyedotRegisteredUtil.mLoginToken);
        firshtIn = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        firshtIn = false;
    }

    /**
     * Returns without encoding and hides the image for a null or empty url.
     */
    public void createQRImage(String url) {
        try {
            // 判断URL合法性
            if (url == null || "".equals(url) || url.length() < 1) {
                qr_code_iv.setVisibility(View.GONE);
                return;
            }
            // Forces UTF-8 so that non-ASCII characters in the content are encoded predictably.
            Hashtable hints = new Hashtable();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 生成二维矩阵,编码时指定大小
            BitMatrix matrix = new QRCodeWriter().encode(url,
                    BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);

            // 去掉二维码四周的空白边
            int[] rec = matrix.getEnclosingRectangle();
            // rec holds left, top, width and height of the dark area, and the copy loop shifts
            // every set module by left and top so the trimmed code starts at 0,0.
            int resWidth = rec[2] + 1;
            int resHeight = rec[3] + 1;

            BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
            resMatrix.clear();
            for (int i = 0; i < resWidth; i++) {
                for (int j = 0; j < resHeight; j++) {
                    if (matrix.get(i + rec[0], j + rec[1]))
                        resMatrix.set(i, j);
                }
            }

            // Pixel colours are filled row by row at index y * width1 + x, black for set modules
            // and opaque white otherwise, matching the stride passed to setPixels.
            int width1 = resMatrix.getWidth();
            int hight1 = resMatrix.getHeight();
            int[] data1 = new int[width1 * hight1];
            //对每个小点进行赋色
            for (int y = 0; y < width1; y++) {
                for (int x = 0; x < hight1; x++) {
                    if (resMatrix.get(x, y)) {
                        data1[y * width1 + x] = 0xff000000;
                    } else {
                        data1[y * width1 + x] = 0xffFFFFFF;
                    }
                }
            }
            //通过像素数组生成位图
            final Bitmap bitmap = Bitmap.createBitmap(width1, hight1, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(data1, 0, width1, 0, 0, width1, hight1);
            //显示二维码
            qr_code_iv.setImageBitmap(bitmap);
            qr_code_iv.setVisibility(View.VISIBLE);
            //将二维码赋值给qrCodeImage
            qrCodeImage = bitmap;
        } catch (WriterException e) {
            // On encoding failure the image view is left untouched and qrCodeImage stays null.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case 98:
                ToastUtils.showShort(this, getText(R.string.BaoCunJieTuChengGong));
                break;
            //保存到相册
            case R.id.save_qrcode_tv:
                // Without a generated code, the save button only shows the failure toast.
                if (qrCodeImage != null) {
                    //获取当前窗口，得到一个WindowManager对象
                    WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    //获取屏幕信息，参数是一个DisplayMetric对象
                    manager.getDefaultDisplay().getMetrics(outMetrics);
                    //得到屏幕的宽和高
                    int screenWidth = manager.getDefaultDisplay().getWidth();
                    int screenHeight = manager.getDefaultDisplay().getHeight();
                    //获取二维码的宽高
                    int w1 = qrCodeImage.getWidth();
                    int h1 = qrCodeImage.getHeight();
                    // Taking the maximum keeps the centring offsets non-negative. On a 1080×1920
                    // screen, a 700-pixel code lands at (190, 610).
                    screenWidth = Math.max(screenWidth, w1);
                    screenHeight = Math.max(screenHeight, h1);

                    int[] pixels1 = new int[w1 * h1];//创建一个保存二维码的像素数组
                    qrCodeImage.getPixels(pixels1, 0, w1, 0, 0, w1, h1);
                    //新建一个新的Bitmap空位图，宽高是屏幕的宽和高
                    Bitmap bitmap2 = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
                    //创建一个画笔，设置颜色白色，new Canvas(bitmap2)，生成一个画布对象，drawRect()：在画布上面画一个矩形。
                    Paint paint = new Paint();
                    paint.setColor(Color.WHITE);
                    Canvas canvas = new Canvas(bitmap2);
                    // Fills the whole canvas white so the area around the code is not transparent
                    // in the saved image.
                    canvas.drawRect(0, 0, bitmap2.getWidth(), bitmap2.getHeight(), paint);
                    //把二维码像素放到新位图的中央：位图数组，偏移量，x位置，y位置，位图的宽度，位图的高度
                    bitmap2.setPixels(pixels1, 0, w1, (screenWidth - w1) / 2, (screenHeight - h1) / 2, w1, h1);

                    //保存图片到相册
                    if (bitmap2 != null) {
                        // SavePhoto reports back through handler, whose message code 98 triggers
                        // the success toast and the app launch.
                        new SavePhoto(bitmap2, mDeviceInfo, this, handler).savePhotoToDCIM();
                    }
                } else {
                    ToastUtils.showShort(this, R.string.CaoZuoShiBai);
                }
                break;
            case R.id.left_ll:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Receives messages from SavePhoto and possibly from other senders using codes 997–999. It
     * runs toasts and view changes on the thread whose looper the Handler was created on.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            Intent launchIntent01;
            switch (msg.what) {
                // 截图保存成功后打开微信
                case 98:
                    // After the toast, the launch is attempted, and ActivityNotFoundException is
                    // caught so a missing target app only produces a toast.
                    ToastUtils.showShort(WxQrcodeActivity.this, WxQrcodeActivity.this.getText(R.string.BaoCunJieTuChengGong));
                    try {
                        launchIntent01 = new Intent(Intent.ACTION_MAIN);
                        ComponentName cn = new ComponentName("com.tencent.mm",
                                "com.tencent.mm.ui.LauncherUI");
                        launchIntent01.addCategory(Intent.CATEGORY_LAUNCHER);
                        launchIntent01.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        launchIntent01.setComponent(cn);
                        startActivity(launchIntent01);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.showShort(WxQrcodeActivity.this, "检查到您手机没有安装微信，请安装后使用该功能");
                    }

                    break;
                case 997:
                    ToastUtils.showShort(WxQrcodeActivity.this, "您已经绑定微信，可以收到微信消息");
                    // Shows sub_tv and sends its clicks to this activity's onClick. That id has no
                    // case there, so a click reaches the default branch.
                    findViewById(R.id.sub_tv).setVisibility(View.VISIBLE);
                    findViewById(R.id.sub_tv).setOnClickListener(WxQrcodeActivity.this);

                    break;
                case 998:
                    ToastUtils.showShort(WxQrcodeActivity.this, "未获取到相关关注信息");
                    break;
                case 999:
                    ToastUtils.showShort(WxQrcodeActivity.this, "未获到您的关注信息，请关注公众号");
                    break;

            }
        }
    };
}
