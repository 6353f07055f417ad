/*
 * decode is the entry point. It drops frames until a key frame arrives, then sends the data to
 * jcodec for H.264 or to a lazily created MediaCodec for H.265. Both paths write one tightly
 * packed I420 buffer sized by prepareOutput. yuv, width and height hold the last decoded frame and
 * are what the getters return. A failure in either path sets waitKeyFrame, and an H.265 exception
 * also discards the MediaCodec so the next call builds a new one. Every public method is
 * synchronized on the instance.
 */
package com.sylato.vr;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;

import java.nio.ByteBuffer;

/**
 * 软解码器：设备送来的 Annex-B 视频帧（带起始码）解成 I420 图像，交给 GLView 的渲染器显示。
 * codec 与 jni.Decoder 相同：1 = H.264（jcodec 纯 Java 解码），4 = H.265（系统 MediaCodec）。
 * 解码器建好后或出错后，先等一个关键帧再开始出图。
 */
public class SurfaceDecoder {
	private static final String TAG = "SurfaceDecoder";
	private static final int CODEC_H265 = 4;
	/**
	 * Passed to the renderer as the colour format of yuv.
	 */
	private static final int COLOR_FormatYUV420Planar = 0x13;
	/**
	 * The wait, in microseconds, for MediaCodec input and output buffers: 10 ms.
	 */
	private static final long TIMEOUT_US = 10000;
	/**
	 * Each queued H.265 frame advances the presentation time by this step, which is about 15
	 * frames per second.
	 */
	private static final long FRAME_INTERVAL_US = 66666;

	private H264Decoder h264Decoder;
	/**
	 * Three planes reused across frames. bufferSize is the capacity of each plane.
	 */
	private byte[][] pictureBuffer;
	private int bufferSize;

	private MediaCodec hevcDecoder;
	private long hevcPts;

	/**
	 * Set after construction, prepare, release or any failure, and cleared by the next key frame.
	 */
	private boolean waitKeyFrame = true;
	private byte[] yuv;
	private int width;
	private int height;

	public SurfaceDecoder() {
	}

	/**
	 * 准备软解码器（H.264）
	 */
	public synchronized void SoftDecoderPrePare() {
		// The buffers are dropped too, so output resumes only after a key frame whose parameter
		// sets give a size.
		h264Decoder = new H264Decoder();
		pictureBuffer = null;
		bufferSize = 0;
		waitKeyFrame = true;
	}

	/**
	 * 解一帧并显示到 target
	 * 
	 * @param codec 1 = H.264, 4 = H.265
	 * @param index 保留（调用方总是 0）
	 * @param isKeyFrame 是否 I 帧
	 * @param data 一帧 Annex-B 数据
	 * @param target 显示的 GLView，可为 null（只解码）
	 * @return 是否解出了一帧
	 */
	public synchronized boolean decode(int codec, int index, boolean isKeyFrame, byte[] data, GLView target) {
		if (data == null || data.length == 0) {
			return false;
		}
		if (waitKeyFrame) {
			if (!isKeyFrame) {
				return false;
			}
			waitKeyFrame = false;
		}
		boolean decoded;
		try {
			// Any codec value other than 4 is treated as H.264.
			decoded = codec == CODEC_H265 ? decodeH265(data) : decodeH264(data, isKeyFrame);
		} catch (Exception e) {
			Log.e(TAG, "decode error: " + e);
			if (codec == CODEC_H265 && hevcDecoder != null) {
				// 出错的系统解码器丢弃，下一帧重建
				hevcDecoder.release();
				hevcDecoder = null;
			}
			waitKeyFrame = true;
			decoded = false;
		}
		if (!decoded) {
			return false;
		}
		if (target != null) {
			// The renderer receives the yuv field itself, not a copy.
			target.getRenderer().update(width, height, yuv, COLOR_FormatYUV420Planar);
		}
		return true;
	}

	/**
	 * 最近一帧的 I420 数据（未解出时为 null）
	 */
	public synchronized byte[] getYuv() {
		return yuv;
	}

	/**
	 * 最近一帧的宽（未解出时为 0）
	 */
	public synchronized int getWidth() {
		return width;
	}

	/**
	 * 最近一帧的高（未解出时为 0）
	 */
	public synchronized int getHeight() {
		return height;
	}

	public synchronized void release() {
		// Drops both decoders and the picture buffers. yuv, width and height keep the last frame.
		h264Decoder = null;
		pictureBuffer = null;
		bufferSize = 0;
		if (hevcDecoder != null) {
			try {
				hevcDecoder.stop();
			} catch (Exception e) {
				// never started
			}
			hevcDecoder.release();
			hevcDecoder = null;
		}
		waitKeyFrame = true;
	}

	private boolean decodeH264(byte[] data, boolean isKeyFrame) {
		if (h264Decoder == null) {
			h264Decoder = new H264Decoder();
		}
		ByteBuffer frame = ByteBuffer.wrap(data);
		// Parameter sets are looked for on key frames, and also whenever no buffer exists yet. A
		// frame without an SPS leaves meta null.
		if (isKeyFrame || pictureBuffer == null) {
			VideoCodecMeta meta = null;
			try {
				meta = h264Decoder.getCodecMeta(frame.duplicate());
			} catch (RuntimeException e) {
				// no SPS in this frame
			}
			if (meta != null && meta.getSize() != null) {
				Size size = meta.getSize();
				// 宏块对齐（场编码按 32 行），三个平面都按亮度大小分配
				int need = ((size.getWidth() + 15) & ~15) * ((size.getHeight() + 31) & ~31);
				// For example, 1920x1080 needs 1920 * 1088 = 2,088,960 bytes per plane. Buffers
				// only ever grow.
				if (need > bufferSize) {
					pictureBuffer = new byte[3][need];
					bufferSize = need;
				}
			}
		}
		// Nothing can be decoded until some key frame has yielded a picture size.
		if (pictureBuffer == null) {
			waitKeyFrame = true;
			return false;
		}
		Picture picture;
		try {
			picture = h264Decoder.decodeFrame(frame, pictureBuffer);
		} catch (RuntimeException e) {
			Log.e(TAG, "H.264 frame lost: " + e);
			picture = null;
		}
		if (picture == null) {
			waitKeyFrame = true;
			return false;
		}
		pictureToI420(picture);
		return true;
	}

	/**
	 * jcodec 的平面按有符号存（值 - 128），转成 I420 并去掉裁剪边
	 */
	private void pictureToI420(Picture picture) {
		// Only the cropped area, starting at (startX, startY), is copied. Each chroma plane is
		// half size rounded up, so 1920x1080 gives 960x540.
		int w = picture.getCroppedWidth();
		int h = picture.getCroppedHeight();
		int x0 = picture.getStartX();
		int y0 = picture.getStartY();
		int cw = (w + 1) / 2;
		int ch = (h + 1) / 2;
		prepareOutput(w, h);
		int pos = 0;
		byte[] plane = picture.getPlaneData(0);
		int stride = picture.getPlaneWidth(0);
		for (int y = 0; y < h; y++) {
			int src = (y0 + y) * stride + x0;
			for (int x = 0; x < w; x++) {
				// Adding 128 shifts the signed range: -128 becomes 0 and 127 becomes 255 after the
				// byte cast.
				yuv[pos++] = (byte) (plane[src + x] + 128);
			}
		}
		for (int p = 1; p <= 2; p++) {
			plane = picture.getPlaneData(p);
			stride = picture.getPlaneWidth(p);
			for (int y = 0; y < ch; y++) {
				int src = (y0 / 2 + y) * stride + x0 / 2;
				for (int x = 0; x < cw; x++) {
					yuv[pos++] = (byte) (plane[src + x] + 128);
				}
			}
		}
	}

	@SuppressLint("NewApi")
	private boolean decodeH265(byte[] data) throws Exception {
		if (hevcDecoder == null) {
			hevcDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC);
			// 1920x1080 is only the configured starting size. The real size comes from each output
			// image's crop rectangle.
			hevcDecoder.configure(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, 1920, 1080), null, null, 0);
			hevcDecoder.start();
			hevcPts = 0;
		}
		int input = hevcDecoder.dequeueInputBuffer(TIMEOUT_US);
		// With no free input within 10 ms, the frame is dropped without an error, so waitKeyFrame
		// stays clear.
		if (input < 0) {
			return false;
		}
		ByteBuffer buffer = hevcDecoder.getInputBuffer(input);
		// A frame larger than the input buffer throws here, and decode handles that as an error.
		buffer.clear();
		buffer.put(data);
		hevcDecoder.queueInputBuffer(input, 0, data.length, hevcPts, 0);
		hevcPts += FRAME_INTERVAL_US;

		boolean decoded = false;
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		while (true) {
			// Waits up to 10 ms for the first output, then drains any further ready output without
			// waiting. Format and buffer-change notices are skipped.
			int output = hevcDecoder.dequeueOutputBuffer(info, decoded ? 0 : TIMEOUT_US);
			if (output == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED || output == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				continue;
			}
			if (output < 0) {
				break;
			}
			Image image = hevcDecoder.getOutputImage(output);
			if (image != null) {
				// Each image overwrites yuv, so if several come out, only the last remains.
				imageToI420(image);
				image.close();
				decoded = true;
			}
			// Released without rendering because the codec has no output surface.
			hevcDecoder.releaseOutputBuffer(output, false);
		}
		return decoded;
	}

	@SuppressLint("NewApi")
	private void imageToI420(Image image) {
		Rect crop = image.getCropRect();
		int w = crop.width();
		int h = crop.height();
		prepareOutput(w, h);
		Image.Plane[] planes = image.getPlanes();
		int pos = 0;
		for (int p = 0; p < 3; p++) {
			int shift = p == 0 ? 0 : 1;
			// Chroma planes are half size rounded up; for example, a width of 1279 gives 640.
			int pw = (w + shift) >> shift;
			int ph = (h + shift) >> shift;
			ByteBuffer buffer = planes[p].getBuffer();
			int rowStride = planes[p].getRowStride();
			int pixelStride = planes[p].getPixelStride();
			for (int y = 0; y < ph; y++) {
				// The row and pixel strides let this read both planar and interleaved chroma
				// layouts. The crop offsets are halved for the chroma planes.
				int src = ((crop.top >> shift) + y) * rowStride + (crop.left >> shift) * pixelStride;
				for (int x = 0; x < pw; x++) {
					yuv[pos++] = buffer.get(src + x * pixelStride);
				}
			}
		}
	}

	private void prepareOutput(int w, int h) {
		// For example, 1280x720 needs 921,600 + 2 * 640 * 360 = 1,382,400 bytes.
		int size = w * h + 2 * ((w + 1) / 2) * ((h + 1) / 2);
		// The array is replaced only when the size changes, so an array obtained from getYuv is
		// overwritten in place by later frames of the same size.
		if (yuv == null || yuv.length != size) {
			yuv = new byte[size];
		}
		width = w;
		height = h;
	}
}
