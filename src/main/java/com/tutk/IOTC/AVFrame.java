package com.tutk.IOTC;

/**
 * One audio or video frame as the session reader hands it to the screens.
 * bHeadType: 10 live video, 14 / 16 playback video (12, 128, 132 other frame heads of the NVR).
 */
public class AVFrame {
	public static final int HEAD_TYPE_LIVE = 10;
	public static final int HEAD_TYPE_PLAYBACK = 14;
	public static final int HEAD_TYPE_PLAYBACK_SD = 16;

	public byte[] frmData;
	public int frmSize;
	public boolean isH265;
	private int bHeadType;
	private int channel;

	public AVFrame(int bHeadType, int channel, byte[] frmData, int frmSize, boolean isH265) {
		this.bHeadType = bHeadType;
		this.channel = channel;
		this.frmData = frmData;
		this.frmSize = frmSize;
		this.isH265 = isH265;
	}

	public int getbHeadType() {
		return bHeadType;
	}

	public int getChannel() {
		return channel;
	}
}
