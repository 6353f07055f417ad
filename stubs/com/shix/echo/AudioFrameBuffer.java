/*
 * Stand-in for the SHIX echo SDK's AudioFrameBuffer (not on Maven Central): the queue between the code that receives
 * the device's audio frames (addData) and AudioPlayer2, which plays them. It holds at most two seconds of frames;
 * when full, the oldest frame is dropped so that playback stays live.
 */
package com.shix.echo;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AudioFrameBuffer {
	private static final int CAPACITY = 100;
	private static AudioFrameBuffer instance;
	private final LinkedBlockingQueue<AudioPacket> queue = new LinkedBlockingQueue<AudioPacket>(CAPACITY);

	public static synchronized AudioFrameBuffer getInstance() {
		if (instance == null) {
			instance = new AudioFrameBuffer();
		}
		return instance;
	}

	public void addData(AudioPacket packet) {
		if (packet == null || packet.data == null) {
			return;
		}
		while (!queue.offer(packet)) {
			queue.poll();
		}
	}

	public void clear() {
		queue.clear();
	}

	/** The next frame, waiting at most timeoutMs; null when none came. */
	AudioPacket take(long timeoutMs) throws InterruptedException {
		return queue.poll(timeoutMs, TimeUnit.MILLISECONDS);
	}
}
