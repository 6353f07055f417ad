/*
 * A DatePiView under its own type that adds nothing beyond the two inherited constructors.
 */
package com.sylato.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 流量上限（M）选择器：与 DatePiView 一样上下滑动选一个数
 */
public class DataTrafficePiView extends DatePiView {

	public DataTrafficePiView(Context context) {
		super(context);
	}

	public DataTrafficePiView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
