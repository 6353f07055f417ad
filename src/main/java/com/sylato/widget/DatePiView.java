/*
 * A circular vertical picker drawn on a canvas. Touch moves add to mMoveLen; whenever the offset
 * passes half an item step, mCurrentSelected shifts by one and the offset is pulled back. onDraw
 * paints the selected item at the center, moved by mMoveLen, plus up to three neighbours on each
 * side, each sized and faded by a parabola of its distance. On release, updateHandler eases
 * mMoveLen back to zero in small steps, then reports the selected string.
 */
package com.sylato.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 上下滑动的选择器（时、分等）：中间一项最大最清楚，两边渐小渐淡，首尾相接循环；
 * 松手后滚回到最近的一项并回调 onSelect
 */
public class DatePiView extends View {
	/** 两项文字之间的间距与最小字号之比 */
	private static final float MARGIN_ALPHA = 2.8f;
	/** 自动回滚速度（像素/次） */
	private static final float SPEED = 2;

	private List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected;
	private Paint mPaint;

	private float mMaxTextSize = 80;
	private float mMinTextSize = 40;
	/** 调用方设了字号就不再按高度算 */
	private boolean isTextSizeSet;

	private float mMaxTextAlpha = 255;
	private float mMinTextAlpha = 120;

	private int mColorText = 0x333333;

	private int mViewHeight;
	private int mViewWidth;

	private float mLastDownY;
	/** 滑动的距离 */
	private float mMoveLen = 0;
	private boolean isInit = false;
	private onSelectListener mSelectListener;

	/** 选中项变化的回调 */
	public interface onSelectListener {
		void onSelect(String text);
	}

	/**
	 * Bound to the thread that built the view. Each message moves the offset SPEED px toward zero
	 * and reposts itself 10 ms later, so an offset of 7 goes 7→5→3→1, then snaps to 0 and fires
	 * onSelect.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (Math.abs(mMoveLen) < SPEED) {
				mMoveLen = 0;
				invalidate();
				performSelect();
				return;
			}
			// 这里 mMoveLen / Math.abs(mMoveLen) 是为了保有 mMoveLen 的正负号，以实现上滚或下滚
			mMoveLen = mMoveLen - mMoveLen / Math.abs(mMoveLen) * SPEED;
			invalidate();
			sendEmptyMessageDelayed(0, 10);
		}
	};

	public DatePiView(Context context) {
		super(context);
		init();
	}

	public DatePiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Align.CENTER);
		mPaint.setColor(mColorText);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	private void performSelect() {
		if (mSelectListener != null && !mDataList.isEmpty()) {
			mSelectListener.onSelect(mDataList.get(mCurrentSelected));
		}
	}

	public void setData(List<String> datas) {
		// The list is copied and the middle item is preselected; 24 items start at index 12.
		mDataList = datas != null ? new ArrayList<String>(datas) : new ArrayList<String>();
		mCurrentSelected = mDataList.size() / 2;
		invalidate();
	}

	/** 选中第 selected 项（不回调） */
	public void setSelected(int selected) {
		if (selected >= 0 && selected < mDataList.size()) {
			mCurrentSelected = selected;
			mMoveLen = 0;
			invalidate();
		}
	}

	/** 中间一项的字号（像素），两边最小为它的一半 */
	public void setmTextSize(int size) {
		// Once this is set, onSizeChanged no longer derives the sizes from the height.
		isTextSizeSet = true;
		mMaxTextSize = size;
		mMinTextSize = size / 2f;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = resolveSize((int) (60 * density), widthMeasureSpec);
		int height = resolveSize((int) (160 * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mViewHeight = h;
		mViewWidth = w;
		if (!isTextSizeSet) {
			// 按照 View 的高度计算字体大小
			mMaxTextSize = mViewHeight / 4.0f;
			mMinTextSize = mMaxTextSize / 2f;
		}
		isInit = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInit && !mDataList.isEmpty()) {
			drawData(canvas);
		}
	}

	private void drawData(Canvas canvas) {
		// 先绘制选中的 text 再往上往下绘制其余的 text
		float scale = parabola(mViewHeight / 4.0f, mMoveLen);
		float size = (mMaxTextSize - mMinTextSize) * scale + mMinTextSize;
		mPaint.setTextSize(size);
		mPaint.setAlpha((int) ((mMaxTextAlpha - mMinTextAlpha) * scale + mMinTextAlpha));
		// text 居中绘制，注意 baseline 的计算才能达到居中，y 值是 text 中心坐标
		float x = (float) (mViewWidth / 2.0);
		float y = (float) (mViewHeight / 2.0 + mMoveLen);
		FontMetricsInt fmi = mPaint.getFontMetricsInt();
		// Subtracting the midpoint of the font's top and bottom puts the text's vertical center on
		// y, not its baseline.
		float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
		canvas.drawText(mDataList.get(mCurrentSelected), x, baseline, mPaint);

		int count = mDataList.size();
		// At most three rows per side and at most half the list; 5 items give two per side.
		int side = Math.min(3, count / 2);
		for (int i = 1; i <= side; i++) {
			// Adding count before the second modulo wraps negative indexes: with selected 0, i = 1
			// and 24 items, the index is 23.
			drawOtherText(canvas, i, -1, mDataList.get(((mCurrentSelected - i) % count + count) % count));
			drawOtherText(canvas, i, 1, mDataList.get((mCurrentSelected + i) % count));
		}
	}

	/**
	 * @param position 距离 mCurrentSelected 的差值
	 * @param type 1 表示向下绘制，-1 表示向上绘制
	 */
	private void drawOtherText(Canvas canvas, int position, int type, String text) {
		// One step (MARGIN_ALPHA × minimum size) per position away from the center, lengthened or
		// shortened by the drag offset depending on the side.
		float d = MARGIN_ALPHA * mMinTextSize * position + type * mMoveLen;
		float scale = parabola(mViewHeight / 4.0f, d);
		float size = (mMaxTextSize - mMinTextSize) * scale + mMinTextSize;
		mPaint.setTextSize(size);
		mPaint.setAlpha((int) ((mMaxTextAlpha - mMinTextAlpha) * scale + mMinTextAlpha));
		float y = (float) (mViewHeight / 2.0 + type * d);
		FontMetricsInt fmi = mPaint.getFontMetricsInt();
		float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
		canvas.drawText(text, (float) (mViewWidth / 2.0), baseline, mPaint);
	}

	/**
	 * 抛物线
	 * @param zero 零点坐标
	 * @param x 偏移量
	 * @return scale
	 */
	private float parabola(float zero, float x) {
		// Clamped at 0, so rows past the zero point keep the minimum size and alpha instead of
		// going negative.
		float f = (float) (1 - Math.pow(x / zero, 2));
		return f < 0 ? 0 : f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDataList.isEmpty()) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Stops any easing in progress, so the finger takes over from the current offset.
			updateHandler.removeMessages(0);
			mLastDownY = event.getY();
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += (event.getY() - mLastDownY);
			int count = mDataList.size();
			float step = MARGIN_ALPHA * mMinTextSize;
			// With a 50 px minimum font the step is 140 px. A drag of 80 px down passes 70, so the
			// item above becomes selected and the offset becomes -60, keeping the text in place.
			// The step > 0 check stops the loop from never ending when the size is 0.
			while (step > 0 && mMoveLen > step / 2) {
				// 往下滑超过离开距离，上面一项移到中间
				mCurrentSelected = (mCurrentSelected - 1 + count) % count;
				mMoveLen = mMoveLen - step;
			}
			while (step > 0 && mMoveLen < -step / 2) {
				// 往上滑超过离开距离，下面一项移到中间
				mCurrentSelected = (mCurrentSelected + 1) % count;
				mMoveLen = mMoveLen + step;
			}
			// Each move adds only the change since the previous event.
			mLastDownY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			updateHandler.sendEmptyMessage(0);
			break;
		default:
			break;
		}
		return true;
	}
}
