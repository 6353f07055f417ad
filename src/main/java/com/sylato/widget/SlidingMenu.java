/*
 * Holds one row's menu buttons in the order a SlidingMenuCreator adds them, plus the context used
 * to build them.
 */
package com.sylato.widget;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表一行左滑出来的菜单：一组按钮（SlidingMenuItem），由 SlidingMenuCreator 填充
 */
public class SlidingMenu {
	private Context mContext;
	private List<SlidingMenuItem> mItems = new ArrayList<SlidingMenuItem>();

	public SlidingMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void addMenuItem(SlidingMenuItem item) {
		mItems.add(item);
	}

	public List<SlidingMenuItem> getMenuItems() {
		// Returns the live list, so changes made through it show up in the menu.
		return mItems;
	}
}
