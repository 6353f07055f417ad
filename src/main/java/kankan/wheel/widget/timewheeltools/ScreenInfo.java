/*
 * Reads the default display's height in pixels once, in the constructor, through the activity's
 * window manager. getHeight returns that saved value afterwards, even if the display changes.
 */
package kankan.wheel.widget.timewheeltools;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕信息：时间滚轮根据屏幕高度决定字体大小
 */
public class ScreenInfo {
	private Activity activity;
	/** 屏幕高度（像素） */
	private int height;

	public ScreenInfo(Activity activity) {
		this.activity = activity;
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		height = metric.heightPixels;
	}

	public int getHeight() {
		return height;
	}
}
