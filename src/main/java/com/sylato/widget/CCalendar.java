/*
 * Builds a month grid in code: a header with back and forward arrows around a yyyy-MM title, a row
 * of weekday names, and six rows of seven day cells. mMonth holds the first day of the shown
 * month, and showMonth fills the 42 cells from it, tagging each real day with its yyyyMMdd string
 * and tinting today. The arrows only notify the listener. The shown month changes only when the
 * caller then calls monthChange, which redraws the grid and reports the new month through
 * changeMonth.
 */
package com.sylato.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 月历：标题栏左右箭头换月，下面按星期排开当月的日子；点某天回调 onDayClick("yyyyMMdd")
 */
public class CCalendar extends LinearLayout {
	private static final int COLOR_TODAY = 0xFF3F51B5;

	/**
	 * Set to day 1 in init, and monthChange only adds months, so DAY_OF_WEEK always gives the
	 * column of the month's first day.
	 */
	private Calendar mMonth = Calendar.getInstance();
	private TextView mTitleTv;
	/**
	 * Six weeks of seven cells covers any month: 31 days starting in the Saturday column fill
	 * cells 6 to 36, which reach the sixth row.
	 */
	private TextView[] mDayViews = new TextView[42];
	private onClickListener mListener;

	/** 月历的点击回调 */
	public interface onClickListener {
		/** 点了左箭头（上个月） */
		void onLeftRowClick();

		/** 点了右箭头（下个月） */
		void onRightRowClick();

		/** 点了某一天，date 为 yyyyMMdd */
		void onDayClick(String date);

		/** 显示的月份变了 */
		void changeMonth(Date date);
	}

	public CCalendar(Context context) {
		super(context);
		init(context);
	}

	public CCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		float density = context.getResources().getDisplayMetrics().density;
		int rowHeight = (int) (40 * density);
		mMonth.set(Calendar.DAY_OF_MONTH, 1);

		LinearLayout head = new LinearLayout(context);
		head.setOrientation(HORIZONTAL);
		TextView left = newCell(context, "\u25C0");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onLeftRowClick();
				}
			}
		});
		mTitleTv = newCell(context, "");
		TextView right = newCell(context, "\u25B6");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightRowClick();
				}
			}
		});
		head.addView(left, new LayoutParams(0, rowHeight, 1));
		head.addView(mTitleTv, new LayoutParams(0, rowHeight, 3));
		head.addView(right, new LayoutParams(0, rowHeight, 1));
		addView(head, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout week = new LinearLayout(context);
		week.setOrientation(HORIZONTAL);
		String[] weekdays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
		// getShortWeekdays is indexed by the Calendar day constants and slot 0 is unused, so
		// looping SUNDAY..SATURDAY gives Sunday-first names that match the grid columns.
		for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
			TextView tv = newCell(context, weekdays[i]);
			tv.setTextColor(0xFF9E9E9E);
			week.addView(tv, new LayoutParams(0, rowHeight, 1));
		}
		addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		for (int r = 0; r < 6; r++) {
			LinearLayout line = new LinearLayout(context);
			line.setOrientation(HORIZONTAL);
			for (int c = 0; c < 7; c++) {
				TextView day = newCell(context, "");
				day.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cells outside the month have a null tag, so clicks on them are ignored.
						if (mListener != null && v.getTag() != null) {
							mListener.onDayClick((String) v.getTag());
						}
					}
				});
				mDayViews[r * 7 + c] = day;
				line.addView(day, new LayoutParams(0, rowHeight, 1));
			}
			addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		showMonth();
	}

	private TextView newCell(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(15);
		tv.setText(text);
		return tv;
	}

	private void showMonth() {
		mTitleTv.setText(new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(mMonth.getTime()));
		// Locale.US keeps the tag digits ASCII on any device, and today is formatted the same way
		// so the two strings compare directly.
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
		String today = dayFormat.format(new Date());
		Calendar day = (Calendar) mMonth.clone();
		// Column of day 1 with Sunday as 0; a month starting on Wednesday gives 4 - 1 = 3.
		int first = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < mDayViews.length; i++) {
			TextView tv = mDayViews[i];
			// With first = 3 and a 30-day month, cells 3..32 get days 1..30, while cells 0..2 and
			// 33..41 are blanked.
			int dayOfMonth = i - first + 1;
			if (dayOfMonth >= 1 && dayOfMonth <= days) {
				day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				String date = dayFormat.format(day.getTime());
				tv.setText(String.valueOf(dayOfMonth));
				tv.setTag(date);
				tv.setTextColor(date.equals(today) ? COLOR_TODAY : Color.BLACK);
			} else {
				tv.setText("");
				tv.setTag(null);
			}
		}
	}

	/** 往前（负）或往后（正）翻 value 个月 */
	public void monthChange(int value) {
		// Calendar.add rolls the year as needed: -1 from January gives December of the previous
		// year, still on day 1.
		mMonth.add(Calendar.MONTH, value);
		showMonth();
		if (mListener != null) {
			mListener.changeMonth(mMonth.getTime());
		}
	}

	/**
	 * Overloads View.setOnClickListener with this class's own listener type; it doesn't set an
	 * ordinary view click listener.
	 */
	public void setOnClickListener(onClickListener listener) {
		mListener = listener;
	}
}
