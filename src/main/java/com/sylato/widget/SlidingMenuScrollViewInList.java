/*
 * A SlidingMenuListView that measures to the height of all its rows so it can sit inside a
 * ScrollView.
 */
package com.sylato.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 放在 ScrollView 里的可左滑菜单列表：按全部条目的高度显示
 */
public class SlidingMenuScrollViewInList extends SlidingMenuListView {

	public SlidingMenuScrollViewInList(Context context) {
		super(context);
	}

	public SlidingMenuScrollViewInList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A very large AT_MOST bound lets the list report the height of every row rather than a
		// limited slice.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
