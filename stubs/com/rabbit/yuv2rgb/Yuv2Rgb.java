/*
 * Stand-in for the vendor's native YUV-to-RGB converter (com.rabbit.yuv2rgb, a JNI library that is not published).
 * The app converts I420 to RGB itself in GLView, so init has nothing to prepare but the resources it is given.
 */
package com.rabbit.yuv2rgb;

import android.content.res.Resources;

public class Yuv2Rgb {
	private static Resources resources;

	public static void init(Resources res) {
		resources = res;
	}
}
