/*
 * A ViewPager that only stores a row count for page code to read; it never uses the value itself.
 */
package com.sylato.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * NVR 多画面分页：每页的行数（2 行 4 画面，3 行 9 画面），页里的格子高度按它来分
 */
public class SteViewPage extends ViewPager {
	/**
	 * Defaults to 2; setRowNum does no range check.
	 */
	private int rowNum = 2;

	public SteViewPage(Context context) {
		super(context);
	}

	public SteViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getRowNum() {
		return rowNum;
	}

	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}
}
