/*
 * A FrameLayout that stacks a ViewPager of caller-built ImageViews under a row of dot indicators.
 * loadData asks the callback for one ImageView per item, adds one dot per image and installs a
 * fresh adapter; page changes recolour the dots. Auto-advance posts mCycleRunnable on a Handler,
 * which turns one page forward, wraps to 0 after the last, and reposts itself. startCycle clears
 * any pending post first, so only one stays queued.
 */
package com.sylato.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：一组图片左右滑动，底部小圆点指示当前页，可自动按间隔翻页（最后一张之后回到第一张）
 */
public class ImageCycleView extends FrameLayout {

	/** 轮播的一项：image 为图片（资源 id 或网址），text、value 由调用方自用 */
	public static class ImageInfo {
		public Object image;
		public String text;
		public Object value;

		public ImageInfo(Object image, String text, Object value) {
			this.image = image;
			this.text = text;
			this.value = value;
		}
	}

	/** 由调用方把一项加载成 ImageView */
	public interface LoadImageCallBack {
		ImageView loadAndDisplay(ImageInfo imageInfo);
	}

	private ViewPager mViewPager;
	private LinearLayout mIndicatorLayout;
	private List<ImageView> mImageViews = new ArrayList<ImageView>();
	private boolean isAutoCycle = true;
	/**
	 * Milliseconds between automatic page turns, and also before the first turn.
	 */
	private long mCycleDelayed = 5000;
	private Handler mHandler = new Handler();

	private Runnable mCycleRunnable = new Runnable() {
		@Override
		public void run() {
			// Checked on every run, so switching auto-cycle off, or having one image, ends the
			// chain without reposting.
			if (isAutoCycle && mImageViews.size() > 1) {
				// With three images the pages go 0, 1, 2, then back to 0 with a smooth scroll.
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImageViews.size(), true);
				mHandler.postDelayed(this, mCycleDelayed);
			}
		}
	};

	public ImageCycleView(Context context) {
		super(context);
		init(context);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIndicatorLayout = new LinearLayout(context);
		mIndicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
		mIndicatorLayout.setGravity(Gravity.CENTER);
		int pad = dp(6);
		mIndicatorLayout.setPadding(pad, pad, pad, pad);
		addView(mIndicatorLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));
		// Keeps the dots in step with manual swipes as well as automatic turns.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	/** 是否自动翻页 */
	public void setAutoCycle(boolean autoCycle) {
		isAutoCycle = autoCycle;
		startCycle();
	}

	/** 自动翻页间隔（毫秒） */
	public void setCycleDelayed(long delayed) {
		mCycleDelayed = delayed;
		startCycle();
	}

	/** 装入轮播的图片 */
	public void loadData(List<ImageInfo> list, LoadImageCallBack callBack) {
		// list and callBack must be non-null, and loadAndDisplay must return an ImageView for
		// every item. The old views and dots are cleared first, so repeated calls don't pile up.
		mImageViews.clear();
		mIndicatorLayout.removeAllViews();
		for (ImageInfo info : list) {
			ImageView imageView = callBack.loadAndDisplay(info);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mImageViews.add(imageView);

			View dot = new View(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(7), dp(7));
			lp.leftMargin = dp(3);
			lp.rightMargin = dp(3);
			mIndicatorLayout.addView(dot, lp);
		}
		// The dots are hidden when there are zero images or one.
		mIndicatorLayout.setVisibility(mImageViews.size() > 1 ? View.VISIBLE : View.GONE);
		// A new adapter makes the pager rebuild its pages from the new list.
		mViewPager.setAdapter(new CyclePagerAdapter());
		showIndicator(0);
		startCycle();
	}

	private void showIndicator(int position) {
		for (int i = 0; i < mIndicatorLayout.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			// The current page gets an opaque white dot and the others half-transparent white,
			// each with its own new oval drawable.
			dot.setColor(i == position ? 0xFFFFFFFF : 0x80FFFFFF);
			mIndicatorLayout.getChildAt(i).setBackgroundDrawable(dot);
		}
	}

	private void startCycle() {
		// Removing the runnable first means calls from the setters, attach and loadData restart
		// the timer instead of stacking runnables.
		mHandler.removeCallbacks(mCycleRunnable);
		if (isAutoCycle && mImageViews.size() > 1) {
			mHandler.postDelayed(mCycleRunnable, mCycleDelayed);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startCycle();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Breaks the repost chain, so no more page turns are scheduled for a detached view.
		mHandler.removeCallbacks(mCycleRunnable);
		super.onDetachedFromWindow();
	}

	private class CyclePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = mImageViews.get(position);
			// The same ImageView objects are reused across adapters, so one still attached to an
			// old parent is detached before it is added here.
			if (imageView.getParent() != null) {
				((ViewGroup) imageView.getParent()).removeView(imageView);
			}
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
