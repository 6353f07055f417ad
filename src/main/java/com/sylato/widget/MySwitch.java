/*
 * Draws a toggle as a rounded track plus a circular thumb in place of CompoundButton's own
 * drawables. Clicks toggle the state through CompoundButton, setChecked forces a redraw, and
 * onDraw picks the track colour and thumb side from isChecked.
 */
package com.sylato.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：点一下切换开/关，开时轨道为绿色、圆钮在右
 */
public class MySwitch extends CompoundButton {
	private static final int COLOR_ON = 0xFF43A047;
	private static final int COLOR_OFF = 0xFFBDBDBD;
	private static final int COLOR_THUMB = 0xFFFFFFFF;

	/**
	 * One paint is reused for the track and the thumb; onDraw sets its colour before each shape.
	 */
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mTrack = new RectF();
	private float mDensity;

	public MySwitch(Context context) {
		super(context);
		init(context);
	}

	public MySwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MySwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The sizes below are in dp and are multiplied by this density to get pixels.
		mDensity = context.getResources().getDisplayMetrics().density;
		setClickable(true);
		// Clearing both drawables leaves onDraw as the only thing painted.
		setButtonDrawable(null);
		setBackgroundDrawable(null);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Makes onDraw run again so the new state shows at once.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 52×30 dp plus padding; resolveSize lets an exact or smaller limit from the
		// parent win.
		int width = resolveSize((int) (52 * mDensity) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize((int) (30 * mDensity) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		// The track is the padded area capped at 52×30 dp. With density 2 and a large view it is
		// 104×60 px, with radius 30 and thumb radius 26.
		float height = Math.min(getHeight() - top - getPaddingBottom(), 30 * mDensity);
		float width = Math.min(getWidth() - left - getPaddingRight(), 52 * mDensity);
		if (height <= 0 || width <= 0) {
			return;
		}
		// Centres the track vertically within the padded height; horizontally it stays at the left
		// padding.
		top += (getHeight() - getPaddingTop() - getPaddingBottom() - height) / 2;
		float radius = height / 2;
		mTrack.set(left, top, left + width, top + height);
		mPaint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(mTrack, radius, radius, mPaint);

		float thumbRadius = radius - 2 * mDensity;
		// With the 104 px track and radius 30, checked puts the thumb centre at left + 74 and
		// unchecked at left + 30.
		float cx = isChecked() ? left + width - radius : left + radius;
		mPaint.setColor(COLOR_THUMB);
		canvas.drawCircle(cx, top + radius, thumbRadius, mPaint);
	}
}
