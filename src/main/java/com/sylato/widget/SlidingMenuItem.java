/*
 * A plain holder for the look of one sliding-menu button. Each field stays null or 0 until it is
 * set.
 */
package com.sylato.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 左滑菜单里的一个按钮：背景、宽高、文字及其大小颜色
 */
public class SlidingMenuItem {
	private Context mContext;
	private String title;
	private Drawable background;
	private int titleSize;
	private int titleColor;
	private int width;
	private int height;

	public SlidingMenuItem(Context context) {
		mContext = context;
	}

	public void setTitle(int resId) {
		// Resolves the string resource right away through the item's context, so the stored title
		// is a fixed string.
		title = mContext.getString(resId);
	}

	public String getTitle() {
		return title;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public Drawable getBackground() {
		return background;
	}

	/** 文字大小（sp） */
	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public int getTitleSize() {
		return titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public int getTitleColor() {
		return titleColor;
	}

	/** 按钮宽度（像素） */
	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	/** 按钮高度（像素） */
	public void setHeight(int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}
}
