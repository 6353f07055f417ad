/*
 * Stand-in for io.kvh:amr's AmrDecoder (a JNI wrapper of opencore-amr, published on jcenter only): decodes AMR-NB
 * frames to 8 kHz PCM with the platform's AMR-NB decoder (MediaCodec "audio/3gpp"). init() returns a handle (0 when
 * the phone has no AMR decoder); decode(handle, frame, pcm) feeds one frame (ToC byte + speech bits, 32 bytes at
 * 12.2 kbit/s) and fills pcm with the next 160 decoded samples, silence while the decoder has not yet produced them.
 */
package io.kvh.media.amr;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.Map;

public class AmrDecoder {
	private static final String MIME = "audio/3gpp";
	private static final long TIMEOUT_US = 10000;
	private static final Map<Long, State> states = new HashMap<Long, State>();
	private static long nextHandle = 1;

	private static final class State {
		MediaCodec codec;
		long presentationUs;
		short[] pending = new short[1600];
		int pendingCount;
	}

	public static synchronized long init() {
		try {
			MediaCodec codec = MediaCodec.createDecoderByType(MIME);
			codec.configure(MediaFormat.createAudioFormat(MIME, 8000, 1), null, null, 0);
			codec.start();
			State state = new State();
			state.codec = codec;
			long handle = nextHandle++;
			states.put(handle, state);
			return handle;
		} catch (Exception e) {
			return 0;
		}
	}

	public static void decode(long handle, byte[] in, short[] out) {
		State state;
		synchronized (AmrDecoder.class) {
			state = states.get(handle);
		}
		java.util.Arrays.fill(out, (short) 0);
		if (state == null) {
			return;
		}
		synchronized (state) {
			try {
				MediaCodec codec = state.codec;
				int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
				if (inIndex >= 0) {
					ByteBuffer input = codec.getInputBuffer(inIndex);
					input.clear();
					input.put(in);
					codec.queueInputBuffer(inIndex, 0, in.length, state.presentationUs, 0);
					state.presentationUs += 20000;
				}
				MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
				int outIndex;
				while ((outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
					if (outIndex < 0) {
						continue;
					}
					ByteBuffer output = codec.getOutputBuffer(outIndex);
					output.position(info.offset);
					output.limit(info.offset + info.size);
					ShortBuffer samples = output.order(ByteOrder.nativeOrder()).asShortBuffer();
					int n = samples.remaining();
					if (state.pendingCount + n > state.pending.length) {
						short[] bigger = new short[(state.pendingCount + n) * 2];
						System.arraycopy(state.pending, 0, bigger, 0, state.pendingCount);
						state.pending = bigger;
					}
					samples.get(state.pending, state.pendingCount, n);
					state.pendingCount += n;
					codec.releaseOutputBuffer(outIndex, false);
				}
			} catch (IllegalStateException e) {
				// decoder failed: this frame gives silence
			}
			int n = Math.min(out.length, state.pendingCount);
			System.arraycopy(state.pending, 0, out, 0, n);
			System.arraycopy(state.pending, n, state.pending, 0, state.pendingCount - n);
			state.pendingCount -= n;
		}
	}
}
