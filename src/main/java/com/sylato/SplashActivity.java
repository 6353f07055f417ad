/*
 * Shows the launch screen, then opens either the login screen or the main screen. changeCompanyImg
 * picks images from the version-name suffix. Some branches set up a wide background that mHandler
 * scrolls horizontally in 25 ms steps until its right edge meets the screen. Other branches show a
 * static image and post goHomePage after one second. Scrolling and the skip button are wired only
 * when UIFuntionUtil.isOneLoadingPage() is false; skip cancels the pending scroll message before
 * leaving. changeCompanyImg, through setTotalDistance, must run before the first scroll message is
 * sent, because it fills in the distances the handler reads.
 */
package com.sylato;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sylato.base.BaseActivity;
import com.sylato.manager.UserManager;
import com.sylato.util.UIFuntionUtil;
import com.wise.brasalix.R;

public class SplashActivity extends BaseActivity {

    private ImageView start_page_bg_img;
    private ImageView start_page_noanim_bg_img;
    private ImageView logo_img;
    private ImageView skip_img;
    /**
     * Message id for one scroll step; the handler posts it back to itself.
     */
    private final int START_IMG_RUN = 101;//滚动图片
    /**
     * Image width minus screen width, the offset at which scrolling ends; it stays 0 when no
     * branch calls setTotalDistance.
     */
    private int totalDistance = 0;// 总移动距离
    private int mobileDistance = 0;// 已移动距离
    private int windowWidth = 0;// 屏幕宽度
    private int imgWidth = 0;// 图片宽度
    /**
     * One third of totalDistance; each step adds a fortieth of this value.
     */
    private int mobileDisS = 0;// 移动的距离


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);
        start_page_bg_img = (ImageView) findViewById(R.id.start_page_bg_img);
        start_page_noanim_bg_img = (ImageView) findViewById(R.id.start_page_noanim_bg_img);
        logo_img = (ImageView) findViewById(R.id.text_logo);
        skip_img = (ImageView) findViewById(R.id.skip_img);
        // When the app is not set to the Chinese setting, the English skip image is used.
        if (!UbiaApplication.getInstance().isChinaSetting())
            skip_img.setImageResource(R.drawable.selector_loading_skip_en);
        // Runs before the scroll message is sent so that setTotalDistance has already filled in
        // the distances.
        changeCompanyImg();
        // In one-page mode no scroll message is sent and no skip listener is attached, so leaving
        // the screen depends on a changeCompanyImg branch posting goHomePage.
        if (!UIFuntionUtil.isOneLoadingPage()) {//如果不是单独闪屏
            mHandler.sendEmptyMessage(START_IMG_RUN);
            skip_img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removing the pending step first stops the loop from calling goHomePage a
                    // second time.
                    mHandler.removeMessages(START_IMG_RUN);//删除所有的信息为START_IMG_RUN 的消息
                    goHomePage();
                }
            });
        }
    }

    /**
     * Created in a field initializer during activity construction, so scroll steps run on the main
     * thread and may touch views.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_IMG_RUN:
                    // Example: a 2160 px image on a 1080 px screen gives totalDistance 1080,
                    // mobileDisS 360 and a 9 px step. That is about 120 steps of 25 ms, roughly 3
                    // s, before mobileDistance reaches 1080 and the screen leaves. If
                    // totalDistance is 0 or negative, the screen leaves on the first message,
                    // since 0 is not below it.
                    mobileDistance += mobileDisS / 40;
                    if (mobileDistance < totalDistance) {
                        start_page_bg_img.scrollTo(mobileDistance, 0);
                        sendEmptyMessageDelayed(START_IMG_RUN, 25);// 25毫秒后发送一条数据给自己
                    } else {
                        goHomePage();
                        // Clears any queued step so none runs after finish.
                        removeMessages(START_IMG_RUN);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void goHomePage() {
        // Sets the shared user's name to admin before either next screen opens.
        UserManager.getInstance().getUser().setUserName("admin");
        // The static isHttpLogin flag chooses the login screen; otherwise the main screen opens
        // directly.
        Intent intent = UbiaApplication.isHttpLogin ? new Intent(SplashActivity.this, SmartLockLoginActivity.class) : new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        // finish takes the splash off the back stack, so Back does not return to it.
        finish();
    }

    private void changeCompanyImg() {
        // Defaults are animated background, logo and skip button visible and the static image
        // hidden; the branches below override these.
        logo_img.setVisibility(View.VISIBLE);
        start_page_bg_img.setVisibility(View.VISIBLE);
        skip_img.setVisibility(View.VISIBLE);
        start_page_noanim_bg_img.setVisibility(View.GONE);
        try {
            // Suffixes are compared as text. A suffix that is not listed and not matched by the
            // UIFuntionUtil checks keeps the defaults and never calls setTotalDistance.
            String versionCode = UbiaApplication.getInstance().getVersionNameSub();
            if ("12".equals(versionCode) || "30".equals(versionCode) || "31".equals(versionCode)) {
                // Scrolling branches measure the background with setTotalDistance before showing
                // it.
                setTotalDistance(R.drawable.star_page_bg);
                start_page_bg_img.setImageResource(R.drawable.star_page_bg);
                logo_img.setImageResource(R.drawable.home_loading_logo_02);
            } else if ("14".equals(versionCode)) {
                setTotalDistance(R.drawable.star_page_bg);
                start_page_bg_img.setImageResource(R.drawable.star_page_bg);
                logo_img.setImageResource(R.drawable.icon_144);
            } else if ("15".equals(versionCode)) {
                //加载处理
                logo_img.setImageResource(R.drawable.icon_144);
                // Static branches hide the scrolling views, show one full-screen image and leave
                // after 1000 ms through a separate Handler that the skip button does not clear.
                logo_img.setVisibility(View.GONE);
                start_page_bg_img.setVisibility(View.GONE);
                skip_img.setVisibility(View.GONE);
                start_page_noanim_bg_img.setVisibility(View.VISIBLE);
                start_page_noanim_bg_img.setImageResource(R.drawable.yes_loading_1080);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goHomePage();
                    }
                }, 1000);
            } else if ("16".equals(versionCode)) {
                setTotalDistance(R.drawable.loading_1080_brasalix);
                logo_img.setImageResource(R.drawable.loading_logo_brasalix);
                start_page_bg_img.setImageResource(R.drawable.loading_1080_brasalix);
            } else if ("27".equals(versionCode)) {
                setTotalDistance(R.drawable.loading_1080_brasalix);
                logo_img.setImageResource(R.drawable.manshijie_loading_logo_03);
                start_page_bg_img.setImageResource(R.drawable.loading_1080_brasalix);
            } else if (UIFuntionUtil.isWise()) {
                //加载处理
                logo_img.setImageResource(R.drawable.icon_144);
                logo_img.setVisibility(View.GONE);
                start_page_bg_img.setVisibility(View.GONE);
                skip_img.setVisibility(View.GONE);

                start_page_noanim_bg_img.setVisibility(View.VISIBLE);

                // In this group every listed suffix shows the same static image; only 45 also
                // makes a logo visible.
                if ("28".equals(versionCode)) {
                    start_page_noanim_bg_img.setImageResource(R.drawable.loading_1080);
                } else if ("43".equals(versionCode)) {
                    start_page_noanim_bg_img.setImageResource(R.drawable.loading_1080);
                } else if ("47".equals(versionCode)) {
                    start_page_noanim_bg_img.setImageResource(R.drawable.loading_1080);
                } else if ("48".equals(versionCode)) {
                    start_page_noanim_bg_img.setImageResource(R.drawable.loading_1080);
                } else if ("45".equals(versionCode)) {
                    logo_img.setImageResource(R.drawable.home_loading_logo_02);
                    logo_img.setVisibility(View.VISIBLE);
                    start_page_noanim_bg_img.setImageResource(R.drawable.loading_1080);
                } else {
                    start_page_noanim_bg_img.setImageResource(R.drawable.loading_1080);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goHomePage();
                    }
                }, 1000);
            } else if ("20".equals(versionCode)) {
                //加载处理
                logo_img.setImageResource(R.drawable.ineye_logo);
                logo_img.setVisibility(View.GONE);
                start_page_bg_img.setVisibility(View.GONE);
                skip_img.setVisibility(View.GONE);

                start_page_noanim_bg_img.setVisibility(View.VISIBLE);
                start_page_noanim_bg_img.setImageResource(R.drawable.ineye_loading_1080);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goHomePage();
                    }
                }, 1000);
            } else if ("23".equals(versionCode)) {
                //加载处理
                logo_img.setImageResource(R.drawable.icon_144);
                logo_img.setVisibility(View.GONE);
                start_page_bg_img.setVisibility(View.GONE);
                skip_img.setVisibility(View.GONE);

                start_page_noanim_bg_img.setVisibility(View.VISIBLE);
                start_page_noanim_bg_img.setImageResource(R.drawable.loading_1080_haich);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goHomePage();
                    }
                }, 1000);
            } else if ("29".equals(versionCode)) {
                //加载处理
                logo_img.setImageResource(R.drawable.icon_144);
                logo_img.setVisibility(View.GONE);
                start_page_bg_img.setVisibility(View.GONE);
                skip_img.setVisibility(View.GONE);

                start_page_noanim_bg_img.setVisibility(View.VISIBLE);
                start_page_noanim_bg_img.setImageResource(R.drawable.loading_1080_pa);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goHomePage();
                    }
                }, 1000);
            } else if ("13".equals(versionCode)) {
                //加载处理
                logo_img.setImageResource(R.drawable.icon_144);
                logo_img.setVisibility(View.GONE);
                start_page_bg_img.setVisibility(View.GONE);
                skip_img.setVisibility(View.GONE);
                start_page_noanim_bg_img.setImageResource(R.drawable.loading_1080);
                start_page_noanim_bg_img.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goHomePage();
                    }
                }, 1000);
            } else if ("32".equals(versionCode)) {
                //加载处理
                logo_img.setImageResource(R.drawable.icon_144);
                logo_img.setVisibility(View.GONE);
                start_page_bg_img.setVisibility(View.GONE);
                skip_img.setVisibility(View.GONE);
                start_page_noanim_bg_img.setImageResource(R.drawable.loading_1080);
                start_page_noanim_bg_img.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goHomePage();
                    }
                }, 1000);
            } else if (UIFuntionUtil.isOneLoadingPageName_loading_1080()) {
                //加载处理
                logo_img.setVisibility(View.GONE);
                // Fallback static page for builds matched by this check, which also leaves after
                // one second.
                start_page_bg_img.setVisibility(View.GONE);
                skip_img.setVisibility(View.GONE);
                start_page_noanim_bg_img.setImageResource(R.drawable.loading_1080);
                start_page_noanim_bg_img.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goHomePage();
                    }
                }, 1000);
            }
        } catch (Exception e) {
            // An exception while choosing images is only logged, so whatever was set before it
            // stays on screen.
            e.printStackTrace();
        }
    }

    private void setTotalDistance(int bg) {
        // The scroll range is the part of the image that is wider than the screen.
        windowWidth = getWindowManager().getDefaultDisplay().getWidth();
        imgWidth = BitmapFactory.decodeResource(getResources(), bg)
                .getWidth();
        totalDistance = imgWidth - windowWidth;
        // Dividing by 3 here and by 40 for each step gives about 120 steps whatever the image
        // size, so the scroll takes roughly the same time for any background.
        mobileDisS = totalDistance / 3;
    }
}
