/*
 * Encodes talk-back audio on a dedicated thread. callBackAudioData copies each PCM chunk into a
 * bounded queue, dropping the oldest chunk when the queue is full. encodeLoop polls the queue
 * every 100 ms while isEncoding is set, encodes each chunk with whatever codec is current at that
 * moment and passes the bytes to the callback. The ADPCM predictor and step index carry over
 * between chunks, so initRecorder resets them before a new session, and StopRecord ends the thread
 * and empties the queue.
 */
package com.sylato.util;

import com.sylato.bean.DeviceInfo;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 对讲编码：麦克风 PCM（8 kHz 单声道 16 位小端）经 callBackAudioData 进队列，编码线程按设备音频编码
 * （0x89 G.711 μ-law，0x8A G.711 A-law，0x8B IMA ADPCM，其它按 PCM 原样）编码后回调 AudioRecordData。
 */
public class AudioEncoder {
	private static final String TAG = "AudioEncoder";
	private static final int CODEC_G711U = 0x89;
	private static final int CODEC_G711A = 0x8A;
	private static final int CODEC_ADPCM = 0x8B;
	private static final int QUEUE_SIZE = 50;

	private static final int[] ADPCM_INDEX_TABLE = { -1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8 };
	private static final int[] ADPCM_STEP_TABLE = { 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34,
			37, 41, 45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
			337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878,
			2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493,
			10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767 };

	/**
	 * 编码结果回调
	 */
	public interface AudioRecordResult {
		/**
		 * @param data 编码后的数据
		 * @param len 长度
		 * @param type 编码（设备音频编码 id）
		 */
		void AudioRecordData(byte[] data, int len, int type);
	}

	private final AudioRecordResult mResult;
	private final LinkedBlockingQueue<byte[]> pcmQueue = new LinkedBlockingQueue<byte[]>(QUEUE_SIZE);
	/**
	 * The starting value matches none of the three codec cases, so until setAudioCodec is called,
	 * chunks pass through as raw PCM.
	 */
	private volatile int audioCodec = 144;
	private volatile boolean isEncoding = false;
	private Thread encodeThread;
	private int adpcmPredicted;
	private int adpcmIndex;

	public AudioEncoder(AudioRecordResult result) {
		mResult = result;
	}

	/**
	 * 设置设备的音频编码；codec 为 0 时用设备记录的编码
	 */
	public void setAudioCodec(DeviceInfo device, int codec) {
		// Only a zero codec falls back to the device record. Any other value, including zero with
		// a null device, is used as given.
		if (codec == 0 && device != null) {
			codec = device.getAudioCodec();
		}
		audioCodec = codec;
		LogHelper.d(TAG, "audio codec " + codec);
	}

	/**
	 * 对讲开始前复位编码状态
	 */
	public synchronized void initRecorder() {
		pcmQueue.clear();
		adpcmPredicted = 0;
		adpcmIndex = 0;
	}

	public synchronized void StartEncoder() {
		if (isEncoding) {
			return;
		}
		isEncoding = true;
		encodeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				encodeLoop();
			}
		}, "AudioEncoder");
		encodeThread.start();
	}

	public void clearAllBuffer() {
		pcmQueue.clear();
	}

	public void StopRecord() {
		Thread thread;
		synchronized (this) {
			isEncoding = false;
			thread = encodeThread;
			encodeThread = null;
		}
		// The interrupt wakes the queue poll so the loop exits at once. join waits at most 500 ms
		// and is skipped when called from the encode thread, which cannot wait for itself.
		if (thread != null && thread != Thread.currentThread()) {
			thread.interrupt();
			try {
				thread.join(500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		pcmQueue.clear();
	}

	/**
	 * 麦克风 PCM 数据（只在编码中收）
	 */
	public void callBackAudioData(byte[] pcm, int len) {
		if (!isEncoding || pcm == null || len <= 0) {
			return;
		}
		// The length is trimmed to the array size and to whole 16-bit samples: len 7 with a
		// 10-byte array copies 6 bytes. Copying lets the caller reuse its buffer.
		byte[] copy = new byte[Math.min(len, pcm.length) & ~1];
		System.arraycopy(pcm, 0, copy, 0, copy.length);
		// When the queue is full, the oldest chunk is removed and the offer is retried, so the
		// newest audio gets in.
		while (!pcmQueue.offer(copy)) {
			pcmQueue.poll();
		}
	}

	private void encodeLoop() {
		while (isEncoding) {
			byte[] pcm;
			try {
				pcm = pcmQueue.poll(100, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				break;
			}
			if (pcm == null || pcm.length == 0) {
				continue;
			}
			int codec = audioCodec;
			byte[] encoded = encode(codec, pcm);
			// isEncoding is checked again so that a chunk encoded while StopRecord runs is not
			// delivered afterwards.
			if (mResult != null && isEncoding) {
				mResult.AudioRecordData(encoded, encoded.length, codec);
			}
		}
	}

	private byte[] encode(int codec, byte[] pcm) {
		int samples = pcm.length / 2;
		byte[] out;
		switch (codec) {
		case CODEC_G711U:
			out = new byte[samples];
			for (int i = 0; i < samples; i++) {
				out[i] = linearToUlaw(sample(pcm, i));
			}
			return out;
		case CODEC_G711A:
			out = new byte[samples];
			for (int i = 0; i < samples; i++) {
				out[i] = linearToAlaw(sample(pcm, i));
			}
			return out;
		case CODEC_ADPCM:
			// Two samples go into each output byte, the first in the low nibble. For example, 5
			// samples give 3 bytes, and the last byte holds only a low nibble.
			out = new byte[(samples + 1) / 2];
			for (int i = 0; i < samples; i++) {
				int nibble = adpcmEncode(sample(pcm, i));
				if ((i & 1) == 0) {
					out[i / 2] = (byte) nibble;
				} else {
					out[i / 2] |= (byte) (nibble << 4);
				}
			}
			return out;
		default:
			return pcm;
		}
	}

	private static int sample(byte[] pcm, int i) {
		// Little-endian: the low byte is masked unsigned and the high byte keeps its sign. The
		// cast to short gives a result in -32768..32767.
		return (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
	}

	private static byte linearToUlaw(int pcm) {
		int sign = (pcm >> 8) & 0x80;
		if (sign != 0) {
			pcm = -pcm;
		}
		// Clipped so that adding the 0x84 bias cannot go past 15 bits: 32635 + 0x84 = 32767.
		if (pcm > 32635) {
			pcm = 32635;
		}
		pcm += 0x84;
		int exponent = 7;
		for (int mask = 0x4000; (pcm & mask) == 0 && exponent > 0; mask >>= 1) {
			exponent--;
		}
		int mantissa = (pcm >> (exponent + 3)) & 0x0f;
		return (byte) ~(sign | (exponent << 4) | mantissa);
	}

	private static byte linearToAlaw(int pcm) {
		int sign = (pcm >> 8) & 0x80;
		if (sign != 0) {
			pcm = -pcm;
		}
		if (pcm > 32635) {
			pcm = 32635;
		}
		int exponent;
		int mantissa;
		if (pcm >= 256) {
			exponent = 7;
			for (int mask = 0x4000; (pcm & mask) == 0 && exponent > 1; mask >>= 1) {
				exponent--;
			}
			mantissa = (pcm >> (exponent + 3)) & 0x0f;
		} else {
			exponent = 0;
			mantissa = pcm >> 4;
		}
		return (byte) (((sign ^ 0x80) | (exponent << 4) | mantissa) ^ 0x55);
	}

	private int adpcmEncode(int pcm) {
		int step = ADPCM_STEP_TABLE[adpcmIndex];
		int diff = pcm - adpcmPredicted;
		int nibble = 0;
		if (diff < 0) {
			nibble = 8;
			diff = -diff;
		}
		// Builds the three magnitude bits by halving step each time, while delta tracks the value
		// the decoder will reconstruct, so both predictors stay equal. Example with step 7 and
		// diff 10: 10 >= 7 sets bit 4 and leaves diff 3 and delta 7; 3 >= 3 sets bit 2 and makes
		// delta 10; 0 < 1 adds nothing. The nibble is 6 and the predictor moves by 10.
		int delta = step >> 3;
		if (diff >= step) {
			nibble |= 4;
			diff -= step;
			delta += step;
		}
		step >>= 1;
		if (diff >= step) {
			nibble |= 2;
			diff -= step;
			delta += step;
		}
		step >>= 1;
		if (diff >= step) {
			nibble |= 1;
			delta += step;
		}
		adpcmPredicted += (nibble & 8) != 0 ? -delta : delta;
		if (adpcmPredicted > 32767) {
			adpcmPredicted = 32767;
		} else if (adpcmPredicted < -32768) {
			adpcmPredicted = -32768;
		}
		// Clamped to 0..88 so that the next step lookup stays inside the table.
		adpcmIndex += ADPCM_INDEX_TABLE[nibble];
		if (adpcmIndex < 0) {
			adpcmIndex = 0;
		} else if (adpcmIndex > 88) {
			adpcmIndex = 88;
		}
		return nibble;
	}
}
