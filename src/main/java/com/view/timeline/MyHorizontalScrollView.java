/*
 * Wraps a TimelineView in a horizontal scroller so that the view's center line marks a second of
 * the shown day, and turns touch and pinch gestures into playback callbacks. ACTION_DOWN sets
 * isOperating, and while it is set, onScrollChanged reports the center second. On release,
 * scrollStopCheck polls every 100 ms until scrollX stops changing. Then onOperationFinished
 * settles the time: it pulls back to now, or forward to the next recording. A pinch replaces the
 * TimelineView with one of another unit, and pendingSecond holds the position until the new child
 * has a width. scrollXFor and getCenterSecond map seconds of the day to scroll offsets and back.
 */
package com.view.timeline;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.n.playback.RollBackCallback;
import com.n.playback.TimeLineCallback;
import com.sylato.bean.BitMapTimeData;

import java.util.Calendar;

/**
 * 回放时间轴：横向滚动的 TimelineView，中线指的是播放时间。
 * 拖动中回调 TimeLinePlayRockTimecallback（当天秒数）；松手停稳后回调 TimeLinePlayStatecallback（UTC 秒），
 * 停在没有录像的地方时跳到后面第一段录像；停在当前时间之后时回到当前时间并回调 RollBackToCurrentTimecallback。
 * 双指缩放切换刻度：10 分钟 / 1 小时 / 6 小时一格。
 */
public class MyHorizontalScrollView extends HorizontalScrollView {
	/** 每个刻度单位一格的秒数 */
	private static final int[] SECONDS_PER_NODE = { 600, 3600, 6 * 3600 };
	/** 每个刻度单位当天零点所在的格 */
	private static final int[] DAY_START_NODE = { 18, 3, 2 };
	/**
	 * Index into SECONDS_PER_NODE and DAY_START_NODE; 1 selects one-hour nodes whose day starts at
	 * node 3.
	 */
	private static final int DEFAULT_TIME_UNIT = 1;
	private static final int SCROLL_CHECK_MS = 100;

	public TimelineView scaleView;
	public boolean isDragging = false;
	/**
	 * Set from ACTION_DOWN until the scroll settles; while set, scrollToSecond ignores playback
	 * progress and onScrollChanged reports drag seconds.
	 */
	public boolean isOperating = false;
	public boolean isScaling = false;
	public boolean isScrolling = false;

	private TimeLineCallback timeLineCallback;
	private RollBackCallback rollBackCallback;
	private ScaleGestureDetector scaleDetector;
	private float scaleFactor = 1f;
	/**
	 * Kept here so changeTimeUnit can hand it to the replacement TimelineView.
	 */
	private byte currentEventType;
	/**
	 * Second of the day to scroll to once the child has a width; -1 means none is waiting.
	 */
	private int pendingSecond = -1;
	private int lastScrollX;

	private final Runnable scrollStopCheck = new Runnable() {
		@Override
		public void run() {
			// Still moving after a fling, so it checks again later; only two equal readings one
			// interval apart count as stopped.
			if (getScrollX() != lastScrollX) {
				lastScrollX = getScrollX();
				postDelayed(this, SCROLL_CHECK_MS);
				return;
			}
			isScrolling = false;
			onOperationFinished();
		}
	};

	public MyHorizontalScrollView(Context context) {
		super(context);
		init(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		scaleView = new TimelineView(context, DEFAULT_TIME_UNIT);
		addView(scaleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setToday();
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				isScaling = true;
				// Reset so each pinch is measured from its own start.
				scaleFactor = 1f;
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Running product of the step factors, e.g. 1.2 then 1.3 gives 1.56.
				scaleFactor *= detector.getScaleFactor();
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				int unit = scaleView.getTimeUnit();
				// Spreading past 1.5 picks the finer unit (1 hour to 10 minutes), and pinching
				// below 0.67 picks the coarser one; units stop at 0 and 2, and anything in between
				// keeps the scale.
				if (scaleFactor > 1.5f && unit > 0) {
					changeTimeUnit(unit - 1);
				} else if (scaleFactor < 0.67f && unit < SECONDS_PER_NODE.length - 1) {
					changeTimeUnit(unit + 1);
				}
			}
		});
	}

	public void setTimeLinePlayCallBackInterface(TimeLineCallback callback) {
		timeLineCallback = callback;
	}

	public void setRollBackToCurrentTimeCallbackInterface(RollBackCallback callback) {
		rollBackCallback = callback;
	}

	/**
	 * 显示日期的零点（UTC 秒）
	 */
	public int getToadyStartTime() {
		return scaleView.getTheDayStartTime();
	}

	/**
	 * 显示日期的 23:59:59（UTC 秒）
	 */
	public int getToadyEndTime() {
		return scaleView.getTheDayEndTime();
	}

	public int getCurrentDay() {
		return scaleView.getCurrentDay();
	}

	/**
	 * 前一天/后一天时日子可能越过月头，这时换算成正确的年月日
	 */
	public void setCurrentDay(int day) {
		// Days 1 to 28 exist in every month; any other value is counted from the 1st, so day 0 in
		// March gives the last day of February, and day 32 in January gives February 1.
		if (day >= 1 && day <= 28) {
			scaleView.setCurrentDay(day);
		} else {
			Calendar calendar = Calendar.getInstance();
			// Clears the time fields so only the date set next is used.
			calendar.clear();
			calendar.set(scaleView.getCurrentYear(), scaleView.getCurrentMonth() - 1, 1);
			calendar.add(Calendar.DAY_OF_MONTH, day - 1);
			scaleView.setCurrentYear(calendar.get(Calendar.YEAR));
			scaleView.setCurrentMonth(calendar.get(Calendar.MONTH) + 1);
			scaleView.setCurrentDay(calendar.get(Calendar.DAY_OF_MONTH));
		}
		scaleView.postInvalidate();
	}

	public int getCurrentYear() {
		return scaleView.getCurrentYear();
	}

	public void setCurrentMonth(int month) {
		scaleView.setCurrentMonth(month);
		scaleView.postInvalidate();
	}

	public void setCurrentYear(int year) {
		scaleView.setCurrentYear(year);
		scaleView.postInvalidate();
	}

	/**
	 * 日期设为今天
	 */
	public void initCurrentDate() {
		setToday();
		scaleView.postInvalidate();
	}

	/**
	 * 日期回到今天并重画
	 */
	public void refreshTimeLine() {
		setToday();
		scaleView.postInvalidate();
	}

	/**
	 * 回到今天，中线指到现在
	 * 
	 * @return 现在是当天的第几秒
	 */
	public int locateCurrentTime() {
		setToday();
		scaleView.postInvalidate();
		// Seconds elapsed since the shown day's start, which setToday has just moved to today.
		int second = (int) (System.currentTimeMillis() / 1000) - getToadyStartTime();
		scrollToSecond(second);
		return second;
	}

	/**
	 * 退出回放：清掉录像位图，回到今天现在
	 */
	public void resetTimeline() {
		// Drops a pending settle so a fling in progress cannot fire callbacks after the reset.
		removeCallbacks(scrollStopCheck);
		isDragging = false;
		isOperating = false;
		isScaling = false;
		isScrolling = false;
		scaleView.setNoteInfoData(new BitMapTimeData());
		scaleView.setNoteInfoAlarmData(new BitMapTimeData());
		locateCurrentTime();
	}

	/**
	 * 中线跳到当天第 second 秒（播放进度，用户操作时间轴时不动）
	 */
	public void scrollToSecond(final int second) {
		// Callers may be on any thread; scrolling must run on the view's thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Playback progress must not fight a user who is touching the timeline or whose
				// fling is still settling.
				if (!isOperating) {
					moveTo(second, false);
				}
			}
		});
	}

	/**
	 * 中线平滑滚到当天第 second 秒
	 */
	public void scrollToTime(final int second) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Unlike scrollToSecond, this moves even while the user is operating.
				moveTo(second, true);
			}
		});
	}

	/**
	 * 显示哪类录像：-1 全部，0/2 录像，13 报警
	 */
	public void setCurrentShowEventType(byte eventType) {
		currentEventType = eventType;
		scaleView.setCurrentShowEventType(eventType);
	}

	public void setNoteInfoData(BitMapTimeData noteInfoData) {
		scaleView.setNoteInfoData(noteInfoData);
	}

	public void setNoteInfoAlarmData(BitMapTimeData noteInfoData) {
		scaleView.setNoteInfoAlarmData(noteInfoData);
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		// TimelineView 直接把高度的 MeasureSpec 当高度用，所以只给它大小
		int height = MeasureSpec.getSize(parentHeightMeasureSpec) - getPaddingTop() - getPaddingBottom() - heightUsed;
		// Width is unspecified so TimelineView picks its own full width, wider than the scroller.
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Applies a waiting second once the new child has been measured; it is cleared first so it
		// is applied once.
		if (pendingSecond >= 0 && scaleView.getWidth() > 0) {
			int second = pendingSecond;
			pendingSecond = -1;
			scrollTo(scrollXFor(second), 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The detector sees every event, so a pinch can start in the middle of a drag.
		scaleDetector.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch cancels the settle poll left from the previous gesture.
			removeCallbacks(scrollStopCheck);
			isOperating = true;
			isDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isScaling) {
				isDragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isDragging = false;
			// Ending a pinch does not settle a play time, so no playback callback follows a zoom.
			if (isScaling) {
				isScaling = false;
				isOperating = false;
				return true;
			}
			lastScrollX = getScrollX();
			postDelayed(scrollStopCheck, SCROLL_CHECK_MS);
			break;
		default:
			break;
		}
		// During a pinch the event is kept from the scroller so the content does not move.
		if (isScaling) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Programmatic scrolls happen while isOperating is false, so only user drags and flings
		// report a second.
		if (isOperating && !isScaling) {
			isScrolling = true;
			if (timeLineCallback != null) {
				timeLineCallback.TimeLinePlayRockTimecallback(getCenterSecond());
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(scrollStopCheck);
		super.onDetachedFromWindow();
	}

	/**
	 * 松手且停稳：定下回放时间
	 */
	private void onOperationFinished() {
		// Cleared before the moveTo calls below, so their scrolls are not reported as drag
		// seconds.
		isOperating = false;
		int dayStart = getToadyStartTime();
		int utcTime = dayStart + getCenterSecond();
		int now = (int) (System.currentTimeMillis() / 1000);
		// A time in the future snaps back to now and reports the rollback instead of a play time.
		if (utcTime > now) {
			int second = now - dayStart;
			moveTo(second, true);
			if (rollBackCallback != null) {
				rollBackCallback.RollBackToCurrentTimecallback(second);
			}
			return;
		}
		// Only when the bitmap covers this time and there is no note at it: it jumps to the next
		// note if one exists and has already happened; otherwise the time is kept.
		if (hasBitmapFor(utcTime) && !scaleView.hasNoteAt(utcTime)) {
			int next = scaleView.nextNoteTime(utcTime);
			if (next > 0 && next <= now) {
				utcTime = next;
				moveTo(utcTime - dayStart, true);
			}
		}
		if (timeLineCallback != null) {
			timeLineCallback.TimeLinePlayStatecallback(utcTime);
		}
	}

	private void runOnUiThread(Runnable action) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			action.run();
		} else {
			post(action);
		}
	}

	private void setToday() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		scaleView.setCurrentYear(calendar.get(Calendar.YEAR));
		scaleView.setCurrentMonth(calendar.get(Calendar.MONTH) + 1);
		scaleView.setCurrentDay(calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 录像位图里有这个时间点
	 */
	private boolean hasBitmapFor(int utcTime) {
		BitMapTimeData data = scaleView.noteInfoData;
		if (data == null || data.dataBitMap == null || data.bytes <= 0) {
			return false;
		}
		// Each bitmap byte covers 8 minutes, e.g. 100 minutes after starttime falls in byte 12,
		// inside when at least 13 bytes exist.
		int minute = (utcTime - data.starttime) / 60;
		return minute >= 0 && minute / 8 < Math.min(data.bytes, data.dataBitMap.length);
	}

	private void changeTimeUnit(int unit) {
		int second = getCenterSecond();
		TimelineView old = scaleView;
		// A new view is built rather than retuning the old one, so the date, both data sets and
		// the event type are copied across.
		TimelineView view = new TimelineView(getContext(), unit);
		view.setCurrentYear(old.getCurrentYear());
		view.setCurrentMonth(old.getCurrentMonth());
		view.setCurrentDay(old.getCurrentDay());
		view.setNoteInfoData(old.noteInfoData);
		view.setNoteInfoAlarmData(old.noteInfoAlarmData);
		view.setCurrentShowEventType(currentEventType);
		removeAllViews();
		scaleView = view;
		addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The new child has no width yet; onLayout scrolls here after layout.
		pendingSecond = Math.max(0, second);
	}

	private void moveTo(int second, boolean smooth) {
		// Before layout the second is stored, and onLayout later applies it with a plain scrollTo
		// even if smooth was asked for.
		if (getWidth() == 0 || scaleView.getWidth() == 0) {
			pendingSecond = Math.max(0, second);
			return;
		}
		if (smooth) {
			smoothScrollTo(scrollXFor(second), 0);
		} else {
			scrollTo(scrollXFor(second), 0);
		}
	}

	private int scrollXFor(int second) {
		int unit = scaleView.getTimeUnit();
		// Unit 1, second 5400: (3 + 1.5) node widths; half the scroller width is then taken off so
		// that point sits at the center.
		float x = (DAY_START_NODE[unit] + second / (float) SECONDS_PER_NODE[unit]) * scaleView.getNodeWidthHide();
		return Math.max(0, (int) (x - getWidth() / 2f));
	}

	/**
	 * 中线指的是当天第几秒
	 */
	private int getCenterSecond() {
		int unit = scaleView.getTimeUnit();
		float node = (getScrollX() + getWidth() / 2f) / scaleView.getNodeWidthHide();
		// Inverse of scrollXFor: a center at node 4.5 in unit 1 gives (4.5 − 3) × 3600 = 5400.
		return (int) ((node - DAY_START_NODE[unit]) * SECONDS_PER_NODE[unit]);
	}
}
