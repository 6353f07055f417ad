package com.sylato.widget;

import android.content.Context;

import kankan.wheel.widget.adapter.ArrayWheelAdapter;

/**
 * 指定字号的数组滚轮适配器
 * @param <T> the element type
 */
public class MyArrayWheelAdapter<T> extends ArrayWheelAdapter<T> {

	/**
	 * @param textSize 字号（sp）
	 */
	public MyArrayWheelAdapter(Context context, T[] items, int textSize) {
		super(context, items);
		setTextSize(textSize);
	}
}
