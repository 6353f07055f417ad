/*
 * Stand-in for the vendor's native H.264 decode service (object.h264.native264, a JNI library that is not published).
 * The NVR channel layer hands it the live H.264 frames of each channel; it decodes them through the app's own
 * SurfaceDecoder (jcodec) and calls the registered H264DateInterface back with the I420 picture.
 */
package object.h264.native264;

import android.content.Context;

import com.sylato.vr.SurfaceDecoder;

import java.util.HashMap;
import java.util.Map;

public class H264DateCallBackService {

	public interface H264DateInterface {
		void CallBack_H264DecderDate(String channel, byte[] bytes, int nHeight, int nWidth, int nParam4, int nParam5);
	}

	private static H264DateInterface h264DateInterface;
	private static Map<String, SurfaceDecoder> decoders;

	public static synchronized void H264DateInit(Context context) {
		if (decoders == null) {
			decoders = new HashMap<String, SurfaceDecoder>();
		}
	}

	public static synchronized void H264DateFree(Context context) {
		if (decoders != null) {
			for (SurfaceDecoder decoder : decoders.values()) {
				decoder.release();
			}
			decoders = null;
		}
	}

	public static synchronized void setH264DateInterface(H264DateInterface listener) {
		h264DateInterface = listener;
	}

	/** One Annex-B frame of a channel; decoded and handed to the listener as I420 (width, height in the last two). */
	public static void H264DateDecode(String channel, byte[] data, boolean isKeyFrame) {
		SurfaceDecoder decoder;
		H264DateInterface listener;
		synchronized (H264DateCallBackService.class) {
			if (decoders == null || h264DateInterface == null) {
				return;
			}
			listener = h264DateInterface;
			decoder = decoders.get(channel);
			if (decoder == null) {
				decoder = new SurfaceDecoder();
				decoder.SoftDecoderPrePare();
				decoders.put(channel, decoder);
			}
		}
		byte[] yuv;
		int width;
		int height;
		synchronized (decoder) {
			if (!decoder.decode(1, 0, isKeyFrame, data, null)) {
				return;
			}
			yuv = decoder.getYuv().clone();
			width = decoder.getWidth();
			height = decoder.getHeight();
		}
		listener.CallBack_H264DecderDate(channel, yuv, height, width, width, height);
	}
}
