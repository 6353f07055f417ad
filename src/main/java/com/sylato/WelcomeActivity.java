/*
 * Shows a welcome screen with a ViewPager whose pages come from mPageViews, along with login, try
 * and first-config buttons. On creation it stores "GUIDE_IS_SHOWED" as "true" through
 * getHelper().saveConfig. Of the clicks, onClick only acts on the login button: it opens
 * SmartLockLoginActivity and closes this screen with a slide transition. An event-bus subscriber
 * also closes the screen when it receives the MESSAGE_USER_LOGIN object.
 */
package com.sylato;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.squareup.otto.Subscribe;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.sylato.base.BaseActivity;
import com.sylato.base.Constants;
import com.sylato.util.MultiSender;
import com.sylato.util.MulticastSender;
import com.sylato.util.ShowDialogCallback;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener, IRegisterIOTCListener {

    private View mLoginButton;
    private View mTryButton;
    private Button mFirstConfigButton;
    private List<View> imageViews = new ArrayList<View>();

    /**
     * Set from the "is_introduce" intent extra in onCreateTopPager.
     */
    private boolean mIsIntroduce = false;
    private ViewPager mViewPager;
    private MultiSender send;
    private MulticastSender multicastSender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.welcome);

        mLoginButton = findViewById(R.id.ubiaLogin1);
        mTryButton = findViewById(R.id.tryButton1);
        mFirstConfigButton = (Button) findViewById(R.id.firstConfigButton1);

        mLoginButton.setOnClickListener(this);
        mTryButton.setOnClickListener(this);


        onCreateTopPager(savedInstanceState);

        mFirstConfigButton.setOnClickListener(this);

        // Recorded each time this screen is created, so the helper's config notes that the guide
        // has been shown.
        getHelper().saveConfig("GUIDE_IS_SHOWED", "true");
    }


    private final List<View> mPageViews = new ArrayList<View>();

/**
 * True only while the selected page is the last one; guidePageChangeListener keeps it updated.
 */
private boolean mIsLatestGuide = false;


/**
 * mPageViews is cleared before the adapter is attached, so getCount reflects the list's contents
 * at that time. Pager touches are also passed through gestureDetector.
 */
protected void onCreateTopPager(Bundle savedInstanceState) {
        mIsIntroduce = getIntent().getBooleanExtra("is_introduce", false);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        getLayoutInflater();
        mPageViews.clear();
        mViewPager.setAdapter(guidePagerAdapter);


        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A true result here consumes the touch, and the pager itself then never receives
                // it.
                return gestureDetector.onTouchEvent(event);
            }
        });

    }

    private GestureDetector gestureDetector = new GestureDetector (
            new GestureDetector .SimpleOnGestureListener(){
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return super.onFling(e1, e2, velocityX, velocityY);
                }

            }
    );




    /**
     * instantiateItem adds the page view and returns that same view as the page key, so
     * isViewFromObject compares by identity. destroyItem removes the view at that position, and no
     * page state is saved or restored.
     */
    private PagerAdapter guidePagerAdapter = new PagerAdapter() {
        @Override
        public void destroyItem(View view, int position, Object object) {
            ((ViewPager) view).removeView(mPageViews.get(position));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {

            return mPageViews.size();
        }

        @Override
        public Object instantiateItem(View view, int position) {
            ((ViewPager) view).addView(mPageViews.get(position));

            return mPageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    };

    private ViewPager.OnPageChangeListener guidePageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int arg0) {

            // With three pages, selecting index 2 sets the flag to true, and any lower index sets
            // it to false.
            mIsLatestGuide = arg0 == mPageViews.size() - 1;
        }
    };



   /**
    * Builds an int from b[0..3] in little-endian order, with b[3] ending up in the top byte; e.g.
    * {0x78,0x56,0x34,0x12} gives 0x12345678. Masking with 0xff keeps a negative byte such as 0xFF
    * as 255 instead of sign-extending it to -1. Arrays shorter than 4 throw
    * ArrayIndexOutOfBoundsException.
    */
   public int bytes2int(byte[] b) {

		       int mask=0xff;
		       int temp=0;
		       int res=0;
		       for(int i=0;i<4;i++){
		              res<<=8;
		              temp=b[3-i]&mask;
		              res|=temp;
		              }
		       return res;
		     }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ubiaLogin1:
                intent = new Intent(this, SmartLockLoginActivity.class);
                startActivity(intent);
                finish();
                // Set right after startActivity and finish, so the slide animations apply to this
                // switch of screens.
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;


        }
    }

    /**
     * Asks for confirmation and opens CameraWifiSettingActivity only when the user confirms.
     */
    private void doAutoFirstWifiSetting() {
        getHelper().showDialog(getString(R.string.ShouCiPeiZhi), getString(R.string.QingQueRenSheXiangJiCYLDSSZT), new ShowDialogCallback() {
            @Override
            public void callback(boolean isComfirm) {
                if (isComfirm) {
                    Intent intent = new Intent(WelcomeActivity.this, CameraWifiSettingActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * When the phone is not on the camera's own access point, it prompts and, on confirm, opens
     * the helper's Wi-Fi settings intent. Otherwise it goes straight to CameraInitSettingActivity.
     */
    private void doFirstWifiSetting() {
        if (!getHelper().isConnectedToMyAp()) {
            getHelper().showDialog(getString(R.string.TiShi), getString(R.string.QingXianLianJieShouJiZSXJDWiFinWiFiMCMyAP), new ShowDialogCallback() {
                @Override
                public void callback(boolean isComfirm) {
                    if (isComfirm) {
                        startActivity(getHelper().getWifiSettingIntent());
                    }
                }
            });
        } else {
            Intent intent = new Intent(this, CameraInitSettingActivity.class);
            startActivity(intent);
        }
    }

    private ArrayList<AVIOCTRLDEFs.SWifiAp> mWifiList = new ArrayList<AVIOCTRLDEFs.SWifiAp>();



    /**
     * Compares by reference, so only the exact Constants.MESSAGE_USER_LOGIN object closes this
     * screen; any other event is ignored.
     */
    @Subscribe
    public void onEvent(Object event) {
        if (event == Constants.MESSAGE_USER_LOGIN) {
            finish();
        }
    }
}
