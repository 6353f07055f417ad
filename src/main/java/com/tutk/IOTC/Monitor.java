/*
 * Shows camera video on a GLView, either by software-decoding raw H.264/H.265 frames passed to
 * decoderVideoDataOpenGL or by drawing a ready Bitmap. One SurfaceDecoder is created on the first
 * frame and released in deattachCamera. Both happen under the Monitor's own lock, so decoding and
 * release cannot overlap.
 */
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.sylato.vr.GLView;
import com.sylato.vr.SurfaceDecoder;

/**
 * 摄像机实时/回放画面：页面把设备送来的视频帧交给 decoderVideoDataOpenGL，这里软解后显示；
 * 或把已有的 Bitmap 交给 receiveFrameData。缩放、点击、第一帧通知同 GLView。
 */
public class Monitor extends GLView {
	private static final int CODEC_H264 = 1;
	private static final int CODEC_H265 = 4;

	/** 绘制时是否抖动 */
	public boolean mEnableDither = false;

	/**
	 * Guarded by this; null until the first frame and again after deattachCamera.
	 */
	private SurfaceDecoder decoder;

	public Monitor(Context context) {
		super(context);
	}

	public Monitor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开始显示：先显示设备截图（可为 null），等视频帧到来
	 */
	public void attachCamera(Bitmap snapshot) {
		attachCamera(null, 0, null);
		if (snapshot != null && !snapshot.isRecycled()) {
			receiveFrameData(snapshot);
		}
	}

	@Override
	public void deattachCamera() {
		super.deattachCamera();
		synchronized (this) {
			if (decoder != null) {
				decoder.release();
				decoder = null;
			}
		}
	}

	@Override
	public void recycled() {
		deattachCamera();
		// The decoder is released before GLView's own recycling runs.
		super.recycled();
	}

	/**
	 * 解一帧设备视频并显示（参数同 PlayInterface.callBackH264Data）
	 * 
	 * @param frameType 1 = I 帧
	 * @param size 帧数据长度
	 */
	public void decoderVideoDataOpenGL(String did, byte[] data, int frameType, int size, int onlineNum,
			int timeSec, int channel, AVFrame frame) {
		if (data == null) {
			return;
		}
		byte[] frameData = data;
		// Only a shorter size trims. With a 4096-byte buffer and size 1500, a 1500-byte copy is
		// decoded; with size 0 or at least the buffer length, the whole array is decoded.
		if (size > 0 && size < data.length) {
			frameData = new byte[size];
			System.arraycopy(data, 0, frameData, 0, size);
		}
		SurfaceDecoder current;
		synchronized (this) {
			if (decoder == null) {
				decoder = new SurfaceDecoder();
				decoder.SoftDecoderPrePare();
			}
			current = decoder;
			// The codec follows frame.isH265 and is H.264 when frame is null; frameType 1 marks a
			// key frame.
			current.decode(frame != null && frame.isH265 ? CODEC_H265 : CODEC_H264, 0, frameType == 1, frameData, this);
		}
	}

	@Override
	protected boolean isDither() {
		return mEnableDither;
	}
}
