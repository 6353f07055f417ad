/*
 * A two-layer sliding menu. mViewBehind holds the menu; mViewAbove holds the content on top and
 * slides right by its translationX, up to the width minus mBehindOffset. That translation is the
 * one state read by drawing, fading and touch checks. showMenu and showContent animate it, while a
 * drag sets it directly and, on release, it snaps to the nearer side. applyFade fades and shifts
 * the menu as the content moves, and a shadow is painted along the content's left edge.
 */
package com.sylato.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑菜单（jfeinstein10 SlidingMenu 的精简版）：菜单（behind）在下层，内容（above）在上层，
 * 打开菜单时内容向右滑开，只留下 behindOffset 宽度。
 */
public class MainSlidingMenu extends ViewGroup {

    /**
     * Where a drag can start while the menu is closed: MARGIN only within MARGIN_THRESHOLD_DP of
     * the left edge, FULLSCREEN anywhere, NONE nowhere.
     */
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private static final int ANIM_DURATION = 250;
    private static final int MARGIN_THRESHOLD_DP = 48;

    private final FrameLayout mViewBehind;
    private final FrameLayout mViewAbove;

    private boolean mMenuShowing = false;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private int mBehindOffset = 0;
    private int mShadowWidth = 0;
    private Drawable mShadowDrawable;
    private float mFadeDegree = 0f;
    private float mOffsetFadeDegree = 0f;

    private final int mTouchSlop;
    private final int mMarginThreshold;
    private float mDownX;
    private float mLastX;
    private boolean mDragging;

    public MainSlidingMenu(Context context) {
        this(context, null);
    }

    public MainSlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMarginThreshold = (int) (MARGIN_THRESHOLD_DP * context.getResources().getDisplayMetrics().density);
        mViewBehind = new FrameLayout(context);
        mViewAbove = new FrameLayout(context);
        // Clickable, so taps on the content are consumed there and don't fall through to the menu
        // underneath.
        mViewAbove.setClickable(true);
        // The menu stays invisible while closed and is made visible just before the content starts
        // to move.
        mViewBehind.setVisibility(View.INVISIBLE);
        addView(mViewBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mViewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    /** 菜单视图 */
    public void setMenu(View view) {
        mViewBehind.removeAllViews();
        mViewBehind.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getMenu() {
        return mViewBehind.getChildCount() > 0 ? mViewBehind.getChildAt(0) : null;
    }

    /** 内容视图 */
    public void setContent(View view) {
        mViewAbove.removeAllViews();
        mViewAbove.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Replacing the content always returns to the closed state, without animation.
        showContent(false);
    }

    public View getContent() {
        return mViewAbove.getChildCount() > 0 ? mViewAbove.getChildAt(0) : null;
    }

    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    public int getTouchModeAbove() {
        return mTouchModeAbove;
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = getResources().getDrawable(resId);
        invalidate();
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setOffsetFadeDegree(float degree) {
        mOffsetFadeDegree = degree;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        showMenu(true);
    }

    public void showMenu(boolean animate) {
        mMenuShowing = true;
        mViewBehind.setVisibility(View.VISIBLE);
        scrollAboveTo(getMenuWidth(), animate);
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        mMenuShowing = false;
        scrollAboveTo(0, animate);
    }

    /** 菜单打开后露出的宽度 */
    private int getMenuWidth() {
        // Before the first layout the width is 0, so the screen width is used; 1080 px with a 180
        // px offset gives 900.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return Math.max(0, width - mBehindOffset);
    }

    private void scrollAboveTo(final float x, boolean animate) {
        // Cancelling starts a new slide from the current position, and the cancelled slide's end
        // action doesn't run.
        mViewAbove.animate().cancel();
        if (animate && getWidth() > 0) {
            mViewAbove.animate().translationX(x).setDuration(ANIM_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    onScrolled(x);
                }
            }).start();
        } else {
            mViewAbove.setTranslationX(x);
            onScrolled(x);
        }
        // The fade is applied for the target position right away, so during an animated slide the
        // menu takes its final look at once.
        applyFade(x);
    }

    private void onScrolled(float x) {
        mViewAbove.setTranslationX(x);
        // The menu is hidden only when it is meant to be closed and the content is fully back at
        // 0.
        if (!mMenuShowing && x == 0) {
            mViewBehind.setVisibility(View.INVISIBLE);
        }
        applyFade(x);
        invalidate();
    }

    /** 菜单在内容滑开前逐渐由暗变亮，并略微向左偏移 */
    private void applyFade(float x) {
        int menuWidth = getMenuWidth();
        // With a 900 px menu and x = 450, the ratio is 0.5. A fade degree of 0.35 gives alpha 1 -
        // 0.35 × 0.5 = 0.825, and an offset fade degree of 1 shifts the menu 0.5 × 900 / 3 = 150
        // px left. A zero-width menu counts as fully open.
        float openRatio = menuWidth == 0 ? 1f : Math.min(1f, Math.abs(x) / menuWidth);
        mViewBehind.setAlpha(1f - mFadeDegree * (1f - openRatio));
        mViewBehind.setTranslationX(-mOffsetFadeDegree * (1f - openRatio) * menuWidth / 3f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        // The menu is only as wide as the strip the content uncovers, while the content keeps the
        // full width.
        int behindWidth = Math.max(0, width - mBehindOffset);
        mViewBehind.measure(MeasureSpec.makeMeasureSpec(behindWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        mViewAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both children sit at the origin; all sliding comes from translationX, never from layout.
        mViewBehind.layout(0, 0, mViewBehind.getMeasuredWidth(), mViewBehind.getMeasuredHeight());
        mViewAbove.layout(0, 0, mViewAbove.getMeasuredWidth(), mViewAbove.getMeasuredHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The menu width follows the view width, so an open menu is moved to the new width.
        mViewAbove.setTranslationX(mMenuShowing ? getMenuWidth() : 0);
        applyFade(mViewAbove.getTranslationX());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Painted after the children, so the shadow covers the mShadowWidth strip just left of the
        // content's edge, and only while the content is moved right.
        super.dispatchDraw(canvas);
        float x = mViewAbove.getTranslationX();
        if (mShadowDrawable != null && mShadowWidth > 0 && x > 0) {
            int left = (int) x - mShadowWidth;
            mShadowDrawable.setBounds(left, 0, (int) x, getHeight());
            mShadowDrawable.draw(canvas);
        }
    }

    /**
     * Called with the ACTION_DOWN x. With the menu open, any point on the content qualifies; with
     * it closed, the touch mode decides.
     */
    private boolean canStartDrag(float x) {
        if (mMenuShowing) {
            return x >= mViewAbove.getTranslationX();
        }
        if (mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
            return true;
        }
        return mTouchModeAbove == TOUCHMODE_MARGIN && x <= mMarginThreshold;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDragging = false;
                // 菜单打开时点内容区：收起菜单
                return mMenuShowing && ev.getX() >= mViewAbove.getTranslationX();
            case MotionEvent.ACTION_MOVE:
                // Once a horizontal move from a valid start passes the touch slop, the gesture is
                // taken from the children and handled in onTouchEvent.
                if (!mDragging && canStartDrag(mDownX) && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    mViewBehind.setVisibility(View.VISIBLE);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                // Returning false lets touches that can't start a drag pass on.
                return mMenuShowing || canStartDrag(ev.getX());
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop && canStartDrag(mDownX)) {
                    mDragging = true;
                    mViewBehind.setVisibility(View.VISIBLE);
                }
                if (mDragging) {
                    // Each move adds the change since the previous event, clamped to 0..menu
                    // width.
                    float x = mViewAbove.getTranslationX() + ev.getX() - mLastX;
                    x = Math.max(0, Math.min(getMenuWidth(), x));
                    mViewAbove.setTranslationX(x);
                    applyFade(x);
                    invalidate();
                }
                mLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Release snaps to the nearer end: with a 900 px menu, more than 450 px opens
                    // it and 450 or less closes it.
                    if (mViewAbove.getTranslationX() > getMenuWidth() / 2) {
                        showMenu();
                    } else {
                        showContent();
                    }
                } else if (mMenuShowing) {
                    // A tap with no drag while the menu is open closes it.
                    showContent();
                }
                return true;
            default:
                break;
        }
        return false;
    }
}
