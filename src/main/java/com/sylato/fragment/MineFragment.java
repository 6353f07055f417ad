/*
 * Builds the personal page of the app. It wires eight clickable views either to fragment switches
 * through the host MainActivity or to activity launches. One of those views exports the device
 * list as a QR code image. For the export, onClick starts a worker thread that runs initOssData,
 * which turns MainCameraFragment.DeviceList into JSON, encodes it with ZXing, crops the blank
 * margin and passes the bitmap to saveImage. saveImage centres the code on a white canvas and
 * hands it to SavePhoto together with this fragment's handler, whose 98 and 99 cases close the
 * loading dialog and show a toast.
 */
package com.sylato.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obvivia.storage.OssStorage;
import com.sylato.AboutActivity;
import com.sylato.KeeperPlusProductionActivity;
import com.sylato.MainActivity;
import com.sylato.PhotoGridActivity;
import com.sylato.base.BaseContentFragment;
import com.sylato.bean.DeviceInfo;
import com.sylato.util.LogHelper;
import com.sylato.util.SavePhoto;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.widget.LoadingDialog;
import com.wise.brasalix.R;
import com.velbevo.IneyeGuideActitity;
import com.velbevo.NetWorkTrafficManangerActivity;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseContentFragment  implements View.OnClickListener{
    /**
     * Last tag chosen in onClick: "scenes" before switching to the scenes fragment, or "photo"
     * before opening the album.
     */
    private String tag;
    private LinearLayout my_device, scenario_ll;
    private RelativeLayout setting_rel, album_rel, production_rel, help_rel, about_rel, saveqrlist_rel;
    /**
     * Created in onClick when an export starts and dismissed in the handler. The null checks there
     * cover a handler message that arrives while no export has created a dialog.
     */
    private LoadingDialog dialog;
    private OssStorage ossService;
    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that constructs
     * this fragment. It is the handler passed to SavePhoto in saveImage.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 98 shows the R.string.ZhaoPianYiBaoCunDaoWDXC toast, then closes the
                // loading dialog.
                case 98:
                    ToastUtils.showShort(getContext(), getText(R.string.ZhaoPianYiBaoCunDaoWDXC));
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                // Code 99 closes the dialog first, then shows R.string.CaoZuoShiBai. Any other
                // what value is ignored.
                case 99:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    ToastUtils.showShort(getContext(), getText(R.string.CaoZuoShiBai));
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The flag is set on the host activity's window rather than on this view, so the screen
        // stays on for the whole activity. Nothing in this class clears it.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Inflated with a null parent, so no layout params from the container are applied to the
        // root view.
        View view = View.inflate(getActivity(), R.layout.activity_mine, null);
        initView(view);
        return view;
    }

    /**
     * Finds every clickable row and routes all of them to this fragment's onClick. Each ID must
     * exist in activity_mine, or the setOnClickListener call on the missing view throws a
     * NullPointerException.
     */
    public void initView(View mRootView) {
        ((TextView) mRootView.findViewById(R.id.title)).setText(R.string.WoDe);
        album_rel = (RelativeLayout) mRootView.findViewById(R.id.album_rel);
        production_rel = (RelativeLayout) mRootView.findViewById(R.id.production_rel);
        help_rel = (RelativeLayout) mRootView.findViewById(R.id.help_rel);
        about_rel = (RelativeLayout) mRootView.findViewById(R.id.about_rel);
        setting_rel = (RelativeLayout) mRootView.findViewById(R.id.setting_rel);
        saveqrlist_rel = (RelativeLayout) mRootView.findViewById(R.id.saveqrlist_rel);

        my_device = (LinearLayout) mRootView.findViewById(R.id.my_device);
        scenario_ll = (LinearLayout) mRootView.findViewById(R.id.scenario_ll);
        my_device.setOnClickListener(this);
        scenario_ll.setOnClickListener(this);
        album_rel.setOnClickListener(this);
        production_rel.setOnClickListener(this);
        help_rel.setOnClickListener(this);
        about_rel.setOnClickListener(this);
        setting_rel.setOnClickListener(this);
        saveqrlist_rel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.my_device:

                // Shows the MainCameraFragment instance returned by getInstance() through the host
                // MainActivity.
                switchFragment(MainCameraFragment.getInstance(), "MainCameraFragment");
                break;
            case R.id.scenario_ll:
                // A new scenes fragment is built on every click, given the argument key -1, and
                // shown under the tag "scenes".
                tag = "scenes";
                KeeperplusScenesFragment fragment = new KeeperplusScenesFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("key", -1);
                fragment.setArguments(bundle);
                switchFragment(fragment, tag);
                break;

            case R.id.setting_rel:
                startActivity(new Intent(getActivity(), NetWorkTrafficManangerActivity.class));
                break;
            case R.id.album_rel:
                tag = "photo";
                startActivity(new Intent(getActivity(), PhotoGridActivity.class));
                break;
            case R.id.production_rel:
                startActivity(new Intent(getActivity(), KeeperPlusProductionActivity.class));
                break;
            case R.id.help_rel:
                startActivity(new Intent(getActivity(), IneyeGuideActitity.class));
                break;
            case R.id.about_rel:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.saveqrlist_rel: {
                // With an empty DeviceList only a toast is shown. Otherwise the export runs on a
                // new thread, so JSON building, QR encoding and saving stay off the click
                // handler's thread.
                if (MainCameraFragment.DeviceList.size() < 1) {
                    ToastUtils.showShort(getContext(), getString(R.string.HaiMeiYouSheBei));
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            initOssData();
                        }
                    }).start();
                    // The dialog is created after the worker has been started and can be cancelled
                    // by the user. The handler dismisses it when it receives 98 or 99.
                    dialog = new LoadingDialog(getContext());
                    dialog.setCancelable(true);
                }
            }
            break;
        }
    }

    /**
     * Does nothing when the fragment has no activity or the host is not a MainActivity, so the
     * click is dropped silently in those cases.
     */
    private void switchFragment(Fragment mCurrentFragment, String tag) {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mainAccount = (MainActivity) getActivity();
            mainAccount.switchContent(mCurrentFragment, tag);
        }

    }

    /**
     * Builds {"listbak":[...]} with one object per device, then encodes it as a QR matrix sized to
     * the screen width. It trims the blank border, converts the modules to a black-and-white
     * bitmap and passes that bitmap to saveImage. A JSONException aborts the whole export, while a
     * WriterException skips only the image step. Both only print a stack trace, and nothing in
     * this method posts to the handler in those cases.
     */
    private void initOssData() {
        JSONArray listbak = null;
        JSONObject json = null;
        try {
            listbak = new JSONArray();
            json = new JSONObject();
            for (DeviceInfo mDeviceInfo : MainCameraFragment.DeviceList) {
                JSONObject deviceJson = new JSONObject();
                // Key u holds the UID. A UID longer than 20 characters is passed through
                // StringUtils.substring with bounds 0 and 20; a UID of 20 or fewer characters is
                // stored as it is.
                if (mDeviceInfo.UID.length() > 20) {
                    deviceJson.put("u", StringUtils.substring(mDeviceInfo.UID, 0, 20));
                } else {
                    deviceJson.put("u", mDeviceInfo.UID);
                }

                LogHelper.d("mDeviceInfo.viewAccount" + mDeviceInfo.viewAccount);
                // An account named admin, or an empty one, exports blank n and p values. Any other
                // account exports its name and viewPassword.
                if (mDeviceInfo.viewAccount.equals("admin") || mDeviceInfo.viewAccount.isEmpty()) {
                    deviceJson.put("n", "");
                    deviceJson.put("p", "");
                } else {
                    deviceJson.put("n", mDeviceInfo.viewAccount);
                    deviceJson.put("p", mDeviceInfo.viewPassword);
                }

                //添加 dn字段 名字
                deviceJson.put("dn", mDeviceInfo.nickName);
                // The dn key carries nickName, and the entries are appended in DeviceList order.
                listbak.put(deviceJson);
            }
            // For one non-admin device the result is a single listbak array holding one object
            // with keys u, n, p and dn.
            json.put("listbak", listbak);
            byte[] respones = json.toString().getBytes();
            String content = new String(respones);
            StringUtils.getStringFromByte(respones);
            //将内容转换为二维码并保存到本地
            if (content != null && !"".equals(content) && content.length() >= 1) {
                //图片大小
                WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(dm);
                // The requested edge length is the display width minus 100 pixels. On a screen
                // 1080 pixels wide, for example, the matrix requested is 980 by 980.
                int imageSize = windowManager.getDefaultDisplay().getWidth() - 100;

                Bitmap bitmap = null;
                try {
                    Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
                    // The UTF-8 hint lets non-ASCII nicknames and account names be encoded.
                    hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

                    QRCodeWriter writer = new QRCodeWriter();

                    //生成二维码BitMatrix
                    BitMatrix encode = writer.encode(content, BarcodeFormat.QR_CODE, imageSize, imageSize, hints);

                    // getEnclosingRectangle reports the left, top, width and height of the set
                    // modules. This excludes the quiet margin the writer adds around the code.
                    int[] rec = encode.getEnclosingRectangle();  //二维码有效区域,[0],[1]为左上角坐标,[2],[3]为宽高
                    // The copy area is that width and height plus one. The loop below shifts each
                    // set module by (rec[0], rec[1]), so the code starts at the new matrix's
                    // origin.
                    int resWidth = rec[2] + 1;
                    int resHeight = rec[3] + 1;

                    BitMatrix resMatrix = new BitMatrix(resWidth, resHeight); // 去掉空白边后的矩阵
                    resMatrix.clear();
                    for (int i = 0; i < resWidth; i++) {
                        for (int j = 0; j < resHeight; j++) {
                            if (encode.get(i + rec[0], j + rec[1])) {
                                resMatrix.set(i, j);
                            }
                        }
                    }

                    //bitMatrix的宽高
                    int width = resMatrix.getWidth();
                    int height = resMatrix.getHeight();

                    // Row-major ARGB buffer with a stride of width, in which x walks rows and y
                    // walks columns. Each set module becomes opaque black 0xff000000 and each
                    // unset one becomes opaque white.
                    int[] pixels = new int[width * height];
                    for (int x = 0; x < width; x++) {
                        for (int y = 0; y < height; y++) {
                            if (resMatrix.get(y, x)) {
                                pixels[x * width + y] = 0xff000000;
                            } else {
                                pixels[x * width + y] = 0xFFFFFFFF;
                            }
                        }
                    }
                    // setPixels uses the same stride width, so each matrix module maps to exactly
                    // one bitmap pixel.
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                    saveImage(bitmap);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Places the bitmap in the centre of a white canvas and passes the result to SavePhoto with
     * this fragment's handler. The canvas takes the screen size, grown to the bitmap's size in
     * either dimension where the bitmap is larger.
     */
    public void saveImage(Bitmap tempImg) {
        //获得屏幕宽高
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Taking the max keeps the canvas at least as large as the image, so left and top below
        // are never negative.
        int scrWidth = Math.max(windowManager.getDefaultDisplay().getWidth(), tempImg.getWidth());
        int scrHeight = Math.max(windowManager.getDefaultDisplay().getHeight(), tempImg.getHeight());
        int imgWidth = tempImg.getWidth();
        int imgHeight = tempImg.getHeight();
        // Example: a 1080 by 1920 screen and a 900 by 900 code give a left of 90 and a top of 510.
        int left = (scrWidth - imgWidth) / 2;
        int top = (scrHeight - imgHeight) / 2;
        //存储像素
        int[] pix = new int[imgWidth * imgHeight];
        tempImg.getPixels(pix, 0, imgWidth, 0, 0, imgWidth, imgHeight); // 记录BitMap像素
        //生成新图
        Bitmap newBitmap = Bitmap.createBitmap(scrWidth, scrHeight, Bitmap.Config.ARGB_8888); // 创建一个屏幕大小的新图
        //设置新图颜色
        Paint localPaint = new Paint();
        localPaint.setColor(Color.WHITE);
        Canvas cv = new Canvas(newBitmap);
        // The white fill must come before setPixels. A new ARGB_8888 bitmap starts transparent,
        // and setPixels replaces only the centred rectangle, so the fill is what makes the border
        // white.
        cv.drawRect(0, 0, newBitmap.getWidth(), newBitmap.getHeight(), localPaint);
        //设置新图像素
        newBitmap.setPixels(pix, 0, imgWidth, left, top, imgWidth, imgHeight);
        //设置保存
        if (newBitmap != null) {
            // The handler passed here is the one whose 98 and 99 cases close the loading dialog.
            new SavePhoto(newBitmap, null, getActivity(), handler).savePhotoToDCIM();
        }
    }

}
