/*
 * Plays device audio from a shared CustomBuffer on its own thread. AudioPlayStart launches
 * playLoop, which creates a streaming 8 kHz mono 16-bit AudioTrack. The loop then repeatedly takes
 * a frame, checks its header, decodes it through decodeAudio and writes the PCM to the track.
 * AudioPlayStop clears isPlaying and waits for the loop, which stops and releases the track.
 * setSectongbu and ClearAudioPlayer only raise clearTrack; the loop does the flush itself, so
 * every track call stays on the play thread.
 */
package com.sylato.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * 回放音频播放：从 CustomBuffer 取帧，按 head.nCodecId 解码（0x89 G.711 μ-law，0x8A G.711 A-law，
 * 0x8B IMA ADPCM，其它按 16 位小端 PCM），写到 AudioTrack（8 kHz 单声道）。
 * Stop 为 true 时暂停（队列保留）。
 */
public class AudioPlayer {
	private static final String TAG = "AudioPlayer";
	private static final int SAMPLE_RATE = 8000;
	private static final int START_CODE = 0x00FF00FF;
	private static final int CODEC_G711U = 0x89;
	private static final int CODEC_G711A = 0x8A;
	private static final int CODEC_ADPCM = 0x8B;
	/** 视频时间跳动超过这么多秒（拖动、跳段）时丢掉积压的音频 */
	private static final int SYNC_JUMP_SEC = 2;

	private static final int[] ADPCM_INDEX_TABLE = { -1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8 };
	private static final int[] ADPCM_STEP_TABLE = { 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34,
			37, 41, 45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
			337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878,
			2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493,
			10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767 };

	/** 暂停标志 */
	public volatile boolean Stop = false;

	private final CustomBuffer mBuffer;
	private volatile boolean isPlaying = false;
	private volatile boolean clearTrack = false;
	private Thread playThread;
	private AudioManager audioManager;
	/**
	 * -1 means no video time has been seen yet, so the next setSectongbu call only records the
	 * time.
	 */
	private int lastVideoSec = -1;

	public AudioPlayer(CustomBuffer buffer) {
		mBuffer = buffer;
	}

	public synchronized void AudioPlayStart() {
		if (isPlaying) {
			return;
		}
		isPlaying = true;
		lastVideoSec = -1;
		playThread = new Thread(new Runnable() {
			@Override
			public void run() {
				playLoop();
			}
		}, "AudioPlayer");
		playThread.start();
	}

	public void AudioPlayStop() {
		Thread thread;
		synchronized (this) {
			isPlaying = false;
			thread = playThread;
			playThread = null;
			if (audioManager != null) {
				audioManager.abandonAudioFocus(null);
				audioManager = null;
			}
		}
		// Waits at most 500 ms. The join is skipped when called from the play thread itself.
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join(500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * 播放期间占用音频焦点（媒体音量）
	 */
	public synchronized void FileService(Context context) {
		if (context == null || !isPlaying) {
			return;
		}
		audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		}
	}

	public boolean isAudioPlaying() {
		return isPlaying;
	}

	/**
	 * 视频播放到的秒数；跳动时丢掉积压的音频，保持声画同步
	 */
	public void setSectongbu(int sec) {
		int last = lastVideoSec;
		lastVideoSec = sec;
		// A jump of more than 2 s in either direction clears the buffer: 10 then 13 clears it, 10
		// then 12 does not.
		if (last >= 0 && Math.abs(sec - last) > SYNC_JUMP_SEC) {
			LogHelper.d(TAG, "video jumped " + last + " -> " + sec + ", drop queued audio");
			mBuffer.ClearAll();
			clearTrack = true;
		}
	}

	/**
	 * 清掉已写入 AudioTrack 还没播的声音
	 */
	public void ClearAudioPlayer() {
		lastVideoSec = -1;
		clearTrack = true;
	}

	private void playLoop() {
		int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioTrack track;
		try {
			track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 3200) * 2, AudioTrack.MODE_STREAM);
			track.play();
		} catch (RuntimeException e) {
			LogHelper.e(TAG, "AudioTrack failed: " + e);
			// Marks playback off so isAudioPlaying reports the failure and AudioPlayStart can be
			// called again.
			isPlaying = false;
			return;
		}
		int[] adpcmState = new int[2];
		try {
			while (isPlaying) {
				// Pause, flush and play drop audio that was written but not yet heard. The ADPCM
				// state is reset too, because the next frame no longer follows the discarded ones.
				if (clearTrack) {
					clearTrack = false;
					track.pause();
					track.flush();
					track.play();
					adpcmState[0] = 0;
					adpcmState[1] = 0;
				}
				if (Stop) {
					sleep(20);
					continue;
				}
				CustomBufferData frame = mBuffer.RemoveData();
				if (frame == null || frame.data == null) {
					sleep(10);
					continue;
				}
				int codec = 0;
				int length = frame.data.length;
				if (frame.head != null) {
					// Frames with a wrong start code are dropped without sleeping. Frames without
					// a header keep codec 0 and are played as raw PCM.
					if (frame.head.startcode != START_CODE) {
						continue;
					}
					codec = frame.head.nCodecId;
					// The header length can only shorten the data, never lengthen it, so decoding
					// stays inside the array.
					if (frame.head.length > 0 && frame.head.length < length) {
						length = frame.head.length;
					}
				}
				byte[] pcm = decodeAudio(codec, frame.data, length, adpcmState);
				track.write(pcm, 0, pcm.length);
			}
		} finally {
			try {
				track.stop();
			} catch (IllegalStateException e) {
				// never started
			}
			track.release();
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * 设备音频解成 16 位小端 PCM
	 * 
	 * @param adpcmState ADPCM 解码状态 {预测值, 步长索引}，同一路音频连续使用
	 */
	public static byte[] decodeAudio(int codecId, byte[] data, int length, int[] adpcmState) {
		byte[] pcm;
		switch (codecId) {
		case CODEC_G711U:
			pcm = new byte[length * 2];
			for (int i = 0; i < length; i++) {
				putSample(pcm, i, ulawToLinear(data[i]));
			}
			return pcm;
		case CODEC_G711A:
			pcm = new byte[length * 2];
			for (int i = 0; i < length; i++) {
				putSample(pcm, i, alawToLinear(data[i]));
			}
			return pcm;
		case CODEC_ADPCM:
			// Each input byte holds two samples, low nibble first, so n bytes give 2n samples in
			// 4n output bytes.
			pcm = new byte[length * 4];
			for (int i = 0; i < length; i++) {
				putSample(pcm, 2 * i, adpcmDecode(data[i] & 0x0f, adpcmState));
				putSample(pcm, 2 * i + 1, adpcmDecode((data[i] >> 4) & 0x0f, adpcmState));
			}
			return pcm;
		default:
			// An odd trailing byte is dropped so the track gets whole samples: length 7 copies 6
			// bytes.
			pcm = new byte[length & ~1];
			System.arraycopy(data, 0, pcm, 0, pcm.length);
			return pcm;
		}
	}

	private static void putSample(byte[] pcm, int index, int sample) {
		pcm[2 * index] = (byte) sample;
		pcm[2 * index + 1] = (byte) (sample >> 8);
	}

	private static int ulawToLinear(byte ulaw) {
		// Reverses the encoder: the 0x84 bias is added to the shifted mantissa, scaled by the
		// segment, then removed. For example, byte 0xFF gives u = 0 and sample 0.
		int u = ~ulaw & 0xff;
		int t = ((u & 0x0f) << 3) + 0x84;
		t <<= (u & 0x70) >> 4;
		return (u & 0x80) != 0 ? 0x84 - t : t - 0x84;
	}

	private static int alawToLinear(byte alaw) {
		int a = (alaw ^ 0x55) & 0xff;
		int t = (a & 0x0f) << 4;
		int seg = (a & 0x70) >> 4;
		// Segment 0 is linear; higher segments add the implied leading bit and scale up. A set bit
		// 7 means positive, matching the encoder.
		if (seg == 0) {
			t += 8;
		} else {
			t += 0x108;
			t <<= seg - 1;
		}
		return (a & 0x80) != 0 ? t : -t;
	}

	private static int adpcmDecode(int nibble, int[] state) {
		int step = ADPCM_STEP_TABLE[state[1]];
		int diff = step >> 3;
		if ((nibble & 4) != 0) {
			diff += step;
		}
		if ((nibble & 2) != 0) {
			diff += step >> 1;
		}
		if ((nibble & 1) != 0) {
			diff += step >> 2;
		}
		int predicted = state[0] + ((nibble & 8) != 0 ? -diff : diff);
		if (predicted > 32767) {
			predicted = 32767;
		} else if (predicted < -32768) {
			predicted = -32768;
		}
		state[0] = predicted;
		int index = state[1] + ADPCM_INDEX_TABLE[nibble];
		state[1] = index < 0 ? 0 : (index > 88 ? 88 : index);
		return predicted;
	}
}
