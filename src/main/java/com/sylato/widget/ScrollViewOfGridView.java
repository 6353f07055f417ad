/*
 * A GridView that measures to the full height of all its rows, so an enclosing list row sizes it
 * completely and the grid never has to scroll.
 */
package com.sylato.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在 ListView 条目里的 GridView（相册按天分组）：按全部条目的高度显示，不自己滚动
 */
public class ScrollViewOfGridView extends GridView {

	public ScrollViewOfGridView(Context context) {
		super(context);
	}

	public ScrollViewOfGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewOfGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large bound, small enough to fit a MeasureSpec's size bits, lets the
		// grid report the height of every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
