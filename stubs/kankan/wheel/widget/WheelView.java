/*
 * Stand-in for kankan.wheel.widget.WheelView of the android-wheel library (Yuri Kanivets, "holo" revision),
 * which no Maven registry serves. Only the members the app calls: a vertical wheel that shows the items of an
 * ItemSource, follows the finger, flings, snaps the nearest item to the centre and reports taps on the other
 * items to its OnWheelClickedListeners.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

import kankan.wheel.widget.adapter.ItemSource;

/**
 * Numeric wheel view.
 */
public class WheelView extends View {
	/** Default count of visible items */
	private static final int DEF_VISIBLE_ITEMS = 5;
	/** Scrolling duration */
	private static final int SCROLLING_DURATION = 400;
	/** Animation step (about one frame) */
	private static final int ANIMATION_STEP_MS = 10;
	/** Minimum delta for scrolling */
	private static final int MIN_DELTA_FOR_SCROLLING = 1;

	private ItemSource viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private int itemHeight = 0;

	// Scrolling
	private int scrollingOffset;
	private boolean isScrollingPerformed;
	private int lastScrollY;
	private boolean justifying;
	private GestureDetector gestureDetector;
	private Scroller scroller;

	// Items layout (not attached, drawn by this view)
	private LinearLayout itemsLayout;
	private int firstItem;

	// Look
	private Drawable wheelBackground;
	private Drawable centerDrawable;
	private int[] shadowColors = new int[] { 0xFF111111, 0x00AAAAAA, 0x00AAAAAA };
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	private List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateWheel();
		}

		@Override
		public void onInvalidated() {
			invalidateWheel();
		}
	};

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	private void initData(Context context) {
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context, new DecelerateInterpolator());
	}

	/**
	 * Sets view adapter. Usually new adapters contain different views, so it needs to rebuild view by calling measure().
	 * @param viewAdapter the view adapter
	 */
	public void setViewAdapter(ItemSource viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		if (currentItem >= getItemsCount()) {
			currentItem = Math.max(0, getItemsCount() - 1);
		}
		invalidateWheel();
	}

	/**
	 * Sets the desired count of visible items.
	 * @param count the desired count for visible items
	 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		invalidateWheel();
	}

	/**
	 * Gets current value
	 * @return the current value
	 */
	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Sets the current item. Does nothing when index is wrong.
	 * @param index the item index
	 * @param animated the animation flag
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			return;
		}
		if (index != currentItem) {
			if (animated && getItemHeight() > 0) {
				scroll((index - currentItem) * getItemHeight() + scrollingOffset);
			} else {
				scrollingOffset = 0;
				currentItem = index;
				invalidate();
			}
		}
	}

	/**
	 * Sets the current item w/o animation. Does nothing when index is wrong.
	 * @param index the item index
	 */
	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Adds wheel clicking listener
	 * @param listener the listener
	 */
	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	/**
	 * Sets the drawable for the wheel background
	 * @param resource the resource id of the drawable
	 */
	public void setWheelBackground(int resource) {
		wheelBackground = getContext().getResources().getDrawable(resource);
		invalidate();
	}

	/**
	 * Sets the drawable for the wheel foreground (the band behind the current item)
	 * @param resource the resource id of the drawable
	 */
	public void setWheelForeground(int resource) {
		centerDrawable = getContext().getResources().getDrawable(resource);
		invalidate();
	}

	/**
	 * Sets the colors of the shadows at the top and the bottom of the wheel
	 * @param start the color at the edge
	 * @param middle the color in the middle of the shadow
	 * @param end the color next to the centre
	 */
	public void setShadowColor(int start, int middle, int end) {
		shadowColors = new int[] { start, middle, end };
		topShadow = null;
		bottomShadow = null;
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void invalidateWheel() {
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	private void notifyClickListenersAboutClick(int item) {
		for (OnWheelClickedListener listener : clickingListeners) {
			listener.onItemClicked(this, item);
		}
	}

	/**
	 * Returns height of wheel item
	 */
	private int getItemHeight() {
		if (itemHeight != 0) {
			return itemHeight;
		}
		if (viewAdapter != null && getItemsCount() > 0) {
			View probe = viewAdapter.getItem(0, null, null);
			if (probe != null) {
				int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 1), MeasureSpec.AT_MOST);
				probe.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				probe.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = probe.getMeasuredHeight();
			}
		}
		if (itemHeight == 0 && getHeight() > 0) {
			itemHeight = getHeight() / visibleItems;
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width = widthMode == MeasureSpec.UNSPECIFIED ? getSuggestedMinimumWidth() : widthSize;
		itemHeight = 0;
		int desired = getItemHeight() * visibleItems;
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			height = Math.max(desired, getSuggestedMinimumHeight());
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	/**
	 * Builds the views of the items around the current one into the items layout
	 */
	private void buildViewForMeasuring() {
		if (itemsLayout == null) {
			itemsLayout = new LinearLayout(getContext());
			itemsLayout.setOrientation(LinearLayout.VERTICAL);
		}
		itemsLayout.removeAllViews();
		int h = getItemHeight();
		int addItems = h == 0 ? visibleItems : (getHeight() / h) / 2 + 2;
		int emptyItems = scrollingOffset == 0 || h == 0 ? 0 : Math.abs(scrollingOffset / h) + 1;
		firstItem = currentItem - addItems / 2 - visibleItems / 2 - emptyItems - (scrollingOffset > 0 ? 1 : 0);
		int lastItem = currentItem + addItems / 2 + visibleItems / 2 + emptyItems + 1;
		int count = getItemsCount();
		for (int i = firstItem; i <= lastItem; i++) {
			View view = null;
			if (i >= 0 && i < count) {
				view = viewAdapter.getItem(i, null, itemsLayout);
			}
			if (view == null) {
				view = viewAdapter.getEmptyItem(null, itemsLayout);
			}
			itemsLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
		}
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		if (wheelBackground != null) {
			wheelBackground.setBounds(0, 0, w, h);
			wheelBackground.draw(canvas);
		}
		if (viewAdapter != null && getItemsCount() > 0 && getItemHeight() > 0) {
			int ih = getItemHeight();
			if (centerDrawable != null) {
				centerDrawable.setBounds(0, h / 2 - ih / 2, w, h / 2 + ih / 2);
				centerDrawable.draw(canvas);
			}
			buildViewForMeasuring();
			canvas.save();
			int top = (currentItem - firstItem) * ih + (ih - h) / 2;
			canvas.translate(0, -top + scrollingOffset);
			itemsLayout.draw(canvas);
			canvas.restore();
			drawShadows(canvas, ih);
		}
	}

	private void drawShadows(Canvas canvas, int ih) {
		if (topShadow == null) {
			topShadow = new GradientDrawable(Orientation.TOP_BOTTOM, shadowColors);
			bottomShadow = new GradientDrawable(Orientation.BOTTOM_TOP, shadowColors);
		}
		int height = (int) (1.5 * ih);
		topShadow.setBounds(0, 0, getWidth(), height);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, getHeight() - height, getWidth(), getHeight());
		bottomShadow.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			if (scroller.isFinished()) {
				justify();
			}
		}
		return true;
	}

	private SimpleOnGestureListener gestureListener = new SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			scroller.forceFinished(true);
			removeCallbacks(animationStep);
			isScrollingPerformed = false;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			isScrollingPerformed = true;
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastScrollY = 0;
			justifying = false;
			scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
			postDelayed(animationStep, ANIMATION_STEP_MS);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (!isScrollingPerformed && getItemHeight() > 0) {
				int distance = (int) e.getY() - getHeight() / 2;
				if (distance > 0) {
					distance += getItemHeight() / 2;
				} else {
					distance -= getItemHeight() / 2;
				}
				int items = distance / getItemHeight();
				if (items != 0 && currentItem + items >= 0 && currentItem + items < getItemsCount()) {
					notifyClickListenersAboutClick(currentItem + items);
				}
			}
			return false;
		}
	};

	/**
	 * Scrolls the wheel by the distance (pixels); a positive distance moves to the next items
	 */
	private void scroll(int distance) {
		scroller.forceFinished(true);
		lastScrollY = 0;
		justifying = true;
		scroller.startScroll(0, 0, 0, distance, SCROLLING_DURATION);
		postDelayed(animationStep, ANIMATION_STEP_MS);
	}

	private void justify() {
		if (Math.abs(scrollingOffset) > MIN_DELTA_FOR_SCROLLING) {
			scroll(scrollingOffset);
		} else {
			scrollingOffset = 0;
			invalidate();
		}
	}

	private final Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			if (Math.abs(currY - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
				scroller.forceFinished(true);
			}
			if (!scroller.isFinished()) {
				postDelayed(this, ANIMATION_STEP_MS);
			} else if (!justifying) {
				justify();
			} else {
				justifying = false;
				scrollingOffset = 0;
				invalidate();
			}
		}
	};

	/**
	 * Scrolls the wheel
	 * @param delta the scrolling value (positive moves the items down)
	 */
	private void doScroll(int delta) {
		int ih = getItemHeight();
		int itemsCount = getItemsCount();
		if (ih == 0 || itemsCount == 0) {
			return;
		}
		scrollingOffset += delta;

		int count = scrollingOffset / ih;
		int pos = currentItem - count;
		int fixPos = scrollingOffset % ih;
		if (Math.abs(fixPos) <= ih / 2) {
			fixPos = 0;
		}
		if (pos < 0) {
			count = currentItem;
			pos = 0;
		} else if (pos >= itemsCount) {
			count = currentItem - itemsCount + 1;
			pos = itemsCount - 1;
		} else if (pos > 0 && fixPos > 0) {
			pos--;
			count++;
		} else if (pos < itemsCount - 1 && fixPos < 0) {
			pos++;
			count--;
		}

		int offset = scrollingOffset;
		currentItem = pos;
		scrollingOffset = offset - count * ih;
		if (getHeight() > 0 && Math.abs(scrollingOffset) > getHeight()) {
			scrollingOffset = scrollingOffset % getHeight() + (scrollingOffset > 0 ? getHeight() : -getHeight());
		}
		invalidate();
	}
}
