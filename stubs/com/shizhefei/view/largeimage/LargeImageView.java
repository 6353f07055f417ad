/*
 * Stand-in for shizhefei's LargeImageView (com.shizhefei.view.largeimage, not on Maven Central): shows a tall
 * picture fitted to the view's width and scrolled up and down by dragging and flinging. Only the visible part of
 * the bitmap is drawn; a bitmap too large for a GPU texture is drawn in a software layer.
 */
package com.shizhefei.view.largeimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

public class LargeImageView extends View {
	private static final int MAX_TEXTURE_SIZE = 4096;

	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect src = new Rect();
	private final Rect dst = new Rect();
	private final OverScroller scroller;
	private final GestureDetector gestureDetector;
	private Bitmap bitmap;

	public LargeImageView(Context context) {
		this(context, null);
	}

	public LargeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new OverScroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				scrollTo(0, clampScroll(getScrollY() + (int) distanceY));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				scroller.fling(0, getScrollY(), 0, (int) -velocityY, 0, 0, 0, maxScroll());
				postInvalidateOnAnimation();
				return true;
			}
		});
	}

	public void setImage(Bitmap bitmap) {
		this.bitmap = bitmap;
		if (bitmap != null && (bitmap.getWidth() > MAX_TEXTURE_SIZE || bitmap.getHeight() > MAX_TEXTURE_SIZE)) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
		scroller.forceFinished(true);
		scrollTo(0, 0);
		requestLayout();
		invalidate();
	}

	/** Height of the picture drawn at the view's width. */
	private int imageHeight(int width) {
		if (bitmap == null || bitmap.getWidth() == 0) {
			return 0;
		}
		return (int) ((long) bitmap.getHeight() * width / bitmap.getWidth());
	}

	private int maxScroll() {
		return Math.max(0, imageHeight(getWidth()) - getHeight());
	}

	private int clampScroll(int y) {
		return Math.max(0, Math.min(maxScroll(), y));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = imageHeight(width);
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		if (mode == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else if (mode == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		scrollTo(0, clampScroll(getScrollY()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return super.onTouchEvent(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(maxScroll() > 0);
		}
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(0, clampScroll(scroller.getCurrY()));
			postInvalidateOnAnimation();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		if (bitmap == null || bitmap.isRecycled() || width == 0) {
			return;
		}
		// The scale here is always the one that fits the bitmap's width to the view, so the
		// picture can only scroll up and down; shizhefei's LargeImageView also lets the user zoom
		// the picture with gestures.
		float scale = (float) width / bitmap.getWidth();
		int top = getScrollY();
		int bottom = Math.min(top + getHeight(), imageHeight(width));
		if (bottom <= top) {
			return;
		}
		src.set(0, (int) (top / scale), bitmap.getWidth(), Math.min(bitmap.getHeight(), (int) Math.ceil(bottom / scale)));
		dst.set(0, top, width, bottom);
		canvas.drawBitmap(bitmap, src, dst, paint);
	}
}
