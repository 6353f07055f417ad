/*
 * Lays out an hour wheel, a colon and a minute wheel side by side. Each wheel holds zero-padded
 * labels, so a wheel's item index equals the hour or minute it shows, and the getters and setters
 * just read or move those indexes.
 */
package com.sylato.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import kankan.wheel.widget.WheelView;

/**
 * 时、分两个滚轮的时间选择（24 小时制）
 */
public class CustomTimePicker extends LinearLayout {
	private WheelView hourWheel;
	private WheelView minuteWheel;

	public CustomTimePicker(Context context) {
		super(context);
		init(context);
	}

	public CustomTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		hourWheel = new WheelView(context);
		// numbers(24) gives "00" to "23", with three rows visible at once.
		hourWheel.setViewAdapter(new MyArrayWheelAdapter<String>(context, numbers(24), 18));
		hourWheel.setVisibleItems(3);
		// Both wheels have weight 1 and zero width, so they split evenly the space the colon
		// leaves.
		addView(hourWheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		TextView colon = new TextView(context);
		colon.setText(":");
		colon.setTextSize(18);
		colon.setGravity(Gravity.CENTER);
		addView(colon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		minuteWheel = new WheelView(context);
		minuteWheel.setViewAdapter(new MyArrayWheelAdapter<String>(context, numbers(60), 18));
		minuteWheel.setVisibleItems(3);
		addView(minuteWheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	private static String[] numbers(int count) {
		String[] items = new String[count];
		for (int i = 0; i < count; i++) {
			// %02d pads single digits, so 5 becomes "05".
			items[i] = String.format("%02d", i);
		}
		return items;
	}

	public int getCurrentHour() {
		// The index 0..23 is the hour itself, since item i is labelled i.
		return hourWheel.getCurrentItem();
	}

	public void setCurrentHour(int hour) {
		hourWheel.setCurrentItem(hour);
	}

	public int getCurrentMinute() {
		return minuteWheel.getCurrentItem();
	}

	public void setCurrentMinute(int minute) {
		minuteWheel.setCurrentItem(minute);
	}
}
