/*
 * Shows a swipeable series of full-screen images, one ImageView per resource ID in imgIds, and
 * closes itself when the user flings leftwards on the last page. The page-change listener keeps
 * mIsLatestGuide true only while the last page is selected. The pager's touch listener passes
 * every touch to the gesture detector, which reads that flag. Unless the "is_introduce" extra is
 * true, closing also opens SmartLockLoginActivity with a slide animation.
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
import android.widget.ImageView;

import com.sylato.base.BaseActivity;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

public final class WelcomeGuideActivity extends BaseActivity {
    private final List<View> mPageViews = new ArrayList<View>();
    private boolean mIsLatestGuide = false;
    private ViewPager mViewPager;
    private boolean mIsIntroduce;

    /**
     * A negative velocityX is a right-to-left fling. The event is consumed and the activity
     * finished only when that happens on the last page; any other fling falls through to the
     * default listener.
     */
    private GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (mIsLatestGuide && velocityX < 0) {
                if (!mIsIntroduce) {
                    startActivity(new Intent(WelcomeGuideActivity.this, SmartLockLoginActivity.class));
                    overridePendingTransition(android.R.anim.slide_out_right, android.R.anim.slide_in_left);
                }
                finish();
                return true;
            }

            return super.onFling(e1, e2, velocityX, velocityY);
        }
    });

    /**
     * Each page object is the page View itself, so isViewFromObject compares identity, and
     * instantiateItem and destroyItem add and remove that same view by its list position.
     */
    private PagerAdapter guidePagerAdapter = new PagerAdapter() {

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mPageViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return mPageViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mPageViews.get(position));
            return mPageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

    };

    private ViewPager.OnPageChangeListener guidePageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // With three pages, selecting position 2 sets the flag and moving back to 0 or 1
            // clears it. With no pages, size() - 1 is -1, so no position can set it.
            mIsLatestGuide = position == mPageViews.size() - 1;
        }
    };

    /**
     * Drawable resource IDs in page order. The loop in onCreate builds one page per entry.
     */
    private int[] imgIds = new int[]{};

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.setContentView(R.layout.guide);
        super.onCreate(savedInstanceState);
        // Defaults to false when the extra is absent, so a plain launch goes to the login screen
        // on exit.
        mIsIntroduce = getIntent().getBooleanExtra("is_introduce", false);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        getLayoutInflater();
        mPageViews.clear();
        for (int i = 0; i < imgIds.length; i++) {
            ImageView img = new ImageView(this);
            // FIT_XY stretches each image to fill the whole page, ignoring its aspect ratio.
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setImageResource(imgIds[i]);
            mPageViews.add(img);
        }
        mViewPager.setAdapter(guidePagerAdapter);
        mViewPager.setOnPageChangeListener(guidePageChangeListener);
        // The detector's result is returned, so touches the detector does not consume are still
        // handled by the pager.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

}
