/*
 * A SeekBar whose touch handling can be switched off, so it still shows progress set from code
 * while ignoring drags.
 */
package com.sylato.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 可禁止拖动的进度条：音乐未在播放时只显示进度，不接受拖动
 */
public class MySeekbar extends SeekBar {
	/**
	 * Starts true, so the bar behaves as a plain SeekBar until canScroll(false) is called.
	 */
	private boolean canScroll = true;

	public MySeekbar(Context context) {
		super(context);
	}

	public MySeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySeekbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** true 可以拖动，false 只显示 */
	public void canScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the touch unconsumed and skips SeekBar's drag handling, so the
		// thumb stays put; setProgress from code still works.
		if (!canScroll) {
			return false;
		}
		return super.onTouchEvent(event);
	}
}
