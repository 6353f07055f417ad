/*
 * Stand-in for the SHIX echo SDK's AudioPlayer2 (native playback with echo cancelling, not on Maven Central).
 * startPlay(codec) starts two threads: one takes the device's frames from the AudioFrameBuffer, decodes them by the
 * codec id (0x89 G.711 mu-law, 0x8A G.711 A-law, 0x8B IMA ADPCM, anything else, e.g. 0x8C or the default 144, as
 * 16-bit little-endian PCM) and plays them on an AudioTrack (8 kHz mono); the other records the microphone
 * (AudioRecord with the VOICE_COMMUNICATION source and the platform AcousticEchoCanceler, 8 kHz mono 16-bit) and
 * hands each 20 ms of PCM to the AudioEchoListener, which encodes it for talking. getRecordState() is 1 while the
 * microphone records.
 */
package com.shix.echo;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.util.Log;

/**
 * Keeps one shared player, and getInstance rebinds the buffer and listener on each call without
 * using the context. startPlay while already playing only swaps the codec, which the play thread
 * reads for each frame; otherwise it starts the play and record threads, which both run while
 * playing is true. stopPlay clears that flag and waits up to a second for each thread, and the
 * play loop sees it within its 100 ms wait for a frame. Each frame is cut to frameInfo.dataLength
 * when that is smaller, and ADPCM state carries over between the frames of one play thread.
 * release also drops the shared instance, so the next getInstance builds a new one.
 */
public class AudioPlayer2 {
	/** Receives the echo-cancelled microphone PCM. */
	public interface AudioEchoListener {
		void AudioEchoData(byte[] data, int len);
	}

	private static final String TAG = "AudioPlayer2";
	private static final int SAMPLE_RATE = 8000;
	private static final int MIC_FRAME_BYTES = 320;
	private static final int CODEC_G711U = 0x89;
	private static final int CODEC_G711A = 0x8A;
	private static final int CODEC_ADPCM = 0x8B;
	private static AudioPlayer2 instance;

	private AudioFrameBuffer buffer;
	private AudioEchoListener listener;
	private volatile boolean playing;
	private volatile int recordState;
	private volatile int codec;
	private Thread playThread;
	private Thread recordThread;

	public static synchronized AudioPlayer2 getInstance(AudioFrameBuffer buffer, Context context,
			AudioEchoListener listener) {
		if (instance == null) {
			instance = new AudioPlayer2();
		}
		instance.buffer = buffer;
		instance.listener = listener;
		return instance;
	}

	public synchronized void startPlay(int codec) {
		this.codec = codec;
		if (playing) {
			return;
		}
		playing = true;
		playThread = new Thread(new Runnable() {
			@Override
			public void run() {
				playLoop();
			}
		}, "AudioPlayer2-play");
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				recordLoop();
			}
		}, "AudioPlayer2-record");
		playThread.start();
		recordThread.start();
	}

	public void stopPlay() {
		Thread play;
		Thread record;
		synchronized (this) {
			playing = false;
			play = playThread;
			record = recordThread;
			playThread = null;
			recordThread = null;
		}
		join(play);
		join(record);
	}

	public void release() {
		stopPlay();
		synchronized (AudioPlayer2.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	public int getRecordState() {
		return recordState;
	}

	private static void join(Thread thread) {
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void playLoop() {
		int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioTrack track;
		try {
			track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 3200) * 2, AudioTrack.MODE_STREAM);
			track.play();
		} catch (RuntimeException e) {
			Log.e(TAG, "AudioTrack failed: " + e);
			return;
		}
		AdpcmState adpcm = new AdpcmState();
		try {
			while (playing) {
				AudioFrameBuffer source = buffer;
				AudioPacket packet = source == null ? null : source.take(100);
				if (packet == null) {
					continue;
				}
				int length = packet.data.length;
				if (packet.frameInfo != null && packet.frameInfo.dataLength > 0) {
					length = Math.min(length, packet.frameInfo.dataLength);
				}
				short[] pcm = decode(codec, packet.data, length, adpcm);
				byte[] out = new byte[pcm.length * 2];
				for (int i = 0; i < pcm.length; i++) {
					out[2 * i] = (byte) pcm[i];
					out[2 * i + 1] = (byte) (pcm[i] >> 8);
				}
				track.write(out, 0, out.length);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			try {
				track.stop();
			} catch (IllegalStateException e) {
				// never started
			}
			track.release();
		}
	}

	private void recordLoop() {
		int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord record;
		AcousticEchoCanceler canceler = null;
		try {
			record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, MIC_FRAME_BYTES) * 2);
			if (record.getState() != AudioRecord.STATE_INITIALIZED) {
				record.release();
				Log.e(TAG, "microphone not available");
				return;
			}
			if (AcousticEchoCanceler.isAvailable()) {
				canceler = AcousticEchoCanceler.create(record.getAudioSessionId());
				if (canceler != null) {
					canceler.setEnabled(true);
				}
			}
			record.startRecording();
		} catch (RuntimeException e) {
			Log.e(TAG, "AudioRecord failed: " + e);
			return;
		}
		recordState = 1;
		try {
			byte[] frame = new byte[MIC_FRAME_BYTES];
			while (playing) {
				int n = record.read(frame, 0, frame.length);
				if (n <= 0) {
					continue;
				}
				AudioEchoListener target = listener;
				if (target != null) {
					byte[] copy = new byte[n];
					System.arraycopy(frame, 0, copy, 0, n);
					target.AudioEchoData(copy, n);
				}
			}
		} finally {
			recordState = 0;
			if (canceler != null) {
				canceler.release();
			}
			try {
				record.stop();
			} catch (IllegalStateException e) {
				// never started
			}
			record.release();
		}
	}

	static short[] decode(int codec, byte[] data, int length, AdpcmState adpcm) {
		short[] pcm;
		switch (codec) {
		case CODEC_G711U:
			pcm = new short[length];
			for (int i = 0; i < length; i++) {
				pcm[i] = ulaw(data[i]);
			}
			return pcm;
		case CODEC_G711A:
			pcm = new short[length];
			for (int i = 0; i < length; i++) {
				pcm[i] = alaw(data[i]);
			}
			return pcm;
		case CODEC_ADPCM:
			pcm = new short[length * 2];
			for (int i = 0; i < length; i++) {
				pcm[2 * i] = adpcm.decode(data[i] & 0x0F);
				pcm[2 * i + 1] = adpcm.decode((data[i] >> 4) & 0x0F);
			}
			return pcm;
		default:
			pcm = new short[length / 2];
			for (int i = 0; i < pcm.length; i++) {
				pcm[i] = (short) ((data[2 * i] & 0xFF) | (data[2 * i + 1] << 8));
			}
			return pcm;
		}
	}

	static short ulaw(byte b) {
		int u = ~b & 0xFF;
		int t = ((u & 0x0F) << 3) + 0x84;
		t <<= (u & 0x70) >> 4;
		return (short) ((u & 0x80) != 0 ? 0x84 - t : t - 0x84);
	}

	static short alaw(byte b) {
		int a = (b ^ 0x55) & 0xFF;
		int t = (a & 0x0F) << 4;
		int seg = (a & 0x70) >> 4;
		if (seg == 0) {
			t += 8;
		} else {
			t = (t + 0x108) << (seg - 1);
		}
		return (short) ((a & 0x80) != 0 ? t : -t);
	}

	/** IMA ADPCM decoder state, kept from frame to frame. */
	static final class AdpcmState {
		private static final int[] INDEX_TABLE = { -1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8 };
		private static final int[] STEP_TABLE = { 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34,
				37, 41, 45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
				337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878,
				2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493,
				10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767 };
		private int predicted;
		private int index;

		short decode(int nibble) {
			int step = STEP_TABLE[index];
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
			predicted += (nibble & 8) != 0 ? -diff : diff;
			predicted = Math.max(-32768, Math.min(32767, predicted));
			index = Math.max(0, Math.min(88, index + INDEX_TABLE[nibble]));
			return (short) predicted;
		}
	}
}
