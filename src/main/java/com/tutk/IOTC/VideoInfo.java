package com.tutk.IOTC;

/** Size and frame rate of the video being shown. */
public class VideoInfo {
	public int videoWidth;
	public int videoHeight;
	public int fps;
}
