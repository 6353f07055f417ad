/*
 * Stand-in (no vendor code) for a camera's live encoder: after "start live" it draws a picture
 * (320x180, a bar moving over a gradient), encodes it with jcodec's H.264 encoder a few times a
 * second and sends the Annex-B frames through the link to the app, and while "audio start" is on
 * 8 kHz 16-bit PCM audio (a tone) with them; "stop live" stops it. Frame info (16 B,
 * little-endian): short codec @0 (0x4E H.264, 0x8C PCM), byte flags @2 (1 = key frame), byte
 * channel @3, int timestamp ms @4, short width @8, short height @10.
 */
package com.sylato.IOTC;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.nio.ByteBuffer;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class StandInStream {

	public static final int WIDTH = 320;
	public static final int HEIGHT = 180;
	public static final int FPS = 5;
	public static final int CODEC_H264 = 0x4E;
	public static final int CODEC_PCM = 0x8C;
	public static final int AUDIO_RATE = 8000;

	private final StandInLink link;
	private final int channel;
	private final H264Encoder encoder = H264Encoder.createH264Encoder();
	private final Picture picture = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420J);
	private final long start = System.currentTimeMillis();
	private ScheduledFuture<?> task;
	private int frameNo = 0;
	private int sample = 0;
	/** the app listens (audio start / audio stop) */
	volatile boolean audio = false;

	StandInStream(StandInLink link, int channel) {
		this.link = link;
		this.channel = channel;
		encoder.setKeyInterval(FPS * 2);
	}

	synchronized void start(ScheduledExecutorService executor) {
		if (task == null) {
			task = executor.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					try {
						next();
					} catch (RuntimeException e) {
						System.err.println("stand-in stream: " + e);
					}
				}
			}, 0, 1000 / FPS, TimeUnit.MILLISECONDS);
		}
	}

	synchronized void stop() {
		if (task != null) {
			task.cancel(false);
			task = null;
		}
	}

	private synchronized void next() {
		if (link.closed) {
			stop();
			return;
		}
		int time = (int) (System.currentTimeMillis() - start);
		draw(frameNo++);
		ByteBuffer out = ByteBuffer.allocate(encoder.estimateBufferSize(picture));
		ByteBuffer encoded = encoder.encodeFrame(picture, out).getData();
		byte[] frame = new byte[encoded.remaining()];
		encoded.get(frame);
		link.sendVideo(info(CODEC_H264, isKey(frame), time, WIDTH, HEIGHT), frame);
		if (audio) {
			link.sendAudio(info(CODEC_PCM, true, time, 0, 0), tone(AUDIO_RATE / FPS));
		}
	}

	/** luma gradient with a white bar moving left to right; grey chroma */
	private void draw(int n) {
		byte[] y = picture.getPlaneData(0);
		int bar = (n * 16) % WIDTH;
		for (int row = 0; row < HEIGHT; row++) {
			for (int col = 0; col < WIDTH; col++) {
				int v = col >= bar && col < bar + 24 ? 235 : 16 + (row * 160 / HEIGHT);
				y[row * WIDTH + col] = (byte) (v - 128);
			}
		}
		java.util.Arrays.fill(picture.getPlaneData(1), (byte) 0);
		java.util.Arrays.fill(picture.getPlaneData(2), (byte) 0);
	}

	/** 16-bit little-endian PCM, a 500 Hz tone */
	private byte[] tone(int samples) {
		byte[] pcm = new byte[samples * 2];
		for (int i = 0; i < samples; i++, sample++) {
			short s = (short) (Math.sin(2 * Math.PI * 500 * sample / AUDIO_RATE) * 6000);
			pcm[i * 2] = (byte) s;
			pcm[i * 2 + 1] = (byte) (s >> 8);
		}
		return pcm;
	}

	private byte[] info(int codec, boolean key, int time, int width, int height) {
		byte[] b = new byte[16];
		b[0] = (byte) codec;
		b[1] = (byte) (codec >> 8);
		b[2] = (byte) (key ? 1 : 0);
		b[3] = (byte) channel;
		for (int i = 0; i < 4; i++) {
			b[4 + i] = (byte) (time >> (8 * i));
		}
		b[8] = (byte) width;
		b[9] = (byte) (width >> 8);
		b[10] = (byte) height;
		b[11] = (byte) (height >> 8);
		return b;
	}

	/** an IDR slice (NAL type 5) in the frame */
	static boolean isKey(byte[] frame) {
		for (int i = 0; i + 3 < frame.length; i++) {
			if (frame[i] == 0 && frame[i + 1] == 0 && frame[i + 2] == 1 && (frame[i + 3] & 0x1f) == 5) {
				return true;
			}
		}
		return false;
	}
}
