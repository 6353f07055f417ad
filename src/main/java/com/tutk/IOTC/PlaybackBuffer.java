package com.tutk.IOTC;

import android.util.Log;

import com.sylato.BridgeService.PlayInterface;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The frames of a recording a camera plays back (frame head as the live one: short codec @0, byte
 * flags @2 (1 = key frame), byte channel @3, int ms from the recording's start @4, short width @8,
 * short height @10, byte 12 = 16 playback). The device sends them faster than they play; they wait
 * here and go to the screen at the pace of their times, none while the screen has stopped the
 * playback (setStopPlaybacking). Each change of the number of waiting pictures goes to the screen's
 * getCountBack, which pauses the device above a high mark and resumes it below a low one.
 */
class PlaybackBuffer implements Runnable {
	private static final String TAG = "PlaybackBuffer";
	/**
	 * There is one buffer per uid for the whole process. get is synchronized so that two callers
	 * cannot create two buffers for the same uid.
	 */
	private static final Map<String, PlaybackBuffer> buffers = new ConcurrentHashMap<String, PlaybackBuffer>();

	private static class Frame {
		final boolean video;
		final byte[] data;
		final byte[] info;
		final int ms;

		Frame(boolean video, byte[] data, byte[] info) {
			this.video = video;
			this.data = data;
			this.info = info;
			this.ms = Packet.byteArrayToInt_Little(info, 4);
		}
	}

	private final PPPPChannelBase manager;
	private final String uid;
	private final LinkedList<Frame> frames = new LinkedList<Frame>();
	private int pictures = 0;
	private long startWall = -1;
	private int startMs = 0;
	private Thread thread;

	private PlaybackBuffer(PPPPChannelBase manager, String uid) {
		this.manager = manager;
		this.uid = uid;
	}

	static synchronized PlaybackBuffer get(PPPPChannelBase manager, String uid) {
		PlaybackBuffer buffer = buffers.get(uid);
		if (buffer == null) {
			buffer = new PlaybackBuffer(manager, uid);
			buffers.put(uid, buffer);
		}
		return buffer;
	}

	/** One frame the device sent (info is copied: the reader reuses it). */
	void add(boolean video, byte[] data, byte[] info) {
		byte[] head = new byte[info.length];
		System.arraycopy(info, 0, head, 0, info.length);
		int count;
		synchronized (this) {
			frames.add(new Frame(video, data, head));
			if (video) {
				pictures++;
			}
			count = pictures;
			// The thread starts on the first frame. run clears it after 3 s with nothing waiting,
			// and a later add starts a new one. This happens under the lock, so at most one thread
			// plays a uid.
			if (thread == null) {
				thread = new Thread(this, "Playback-" + uid);
				thread.setDaemon(true);
				thread.start();
			}
			// This wakes the wait in run so the new frame is considered at once.
			notifyAll();
		}
		// The count goes to the screen outside the lock, so the screen's callback never holds up
		// the playing thread.
		if (video) {
			countBack(count);
		}
	}

	/** Drops what waits: a new start, a seek or a stop follows. */
	void clear() {
		synchronized (this) {
			frames.clear();
			pictures = 0;
			startWall = -1;
		}
		countBack(0);
	}

	@Override
	public void run() {
		long idleSince = System.currentTimeMillis();
		while (true) {
			Frame frame;
			int count;
			synchronized (this) {
				long now = System.currentTimeMillis();
				// While nothing waits or the screen has stopped playback, the time anchor is
				// dropped. When playback resumes, it starts from the first waiting frame instead
				// of rushing through the delay.
				if (frames.isEmpty() || manager.isStopPlaybacking(uid)) {
					startWall = -1;
					// The thread ends only when the buffer is empty. A stopped buffer that still
					// holds frames keeps waiting.
					if (frames.isEmpty() && now - idleSince > 3000) {
						thread = null;
						return;
					}
					waitMs(20);
					continue;
				}
				idleSince = now;
				frame = frames.getFirst();
				// A time earlier than the anchor (a seek or another recording) sets a new anchor.
				if (startWall < 0 || frame.ms < startMs) {
					startWall = now;
					startMs = frame.ms;
				}
				// Example: startWall 10000, startMs 5000, frame ms 5400 gives due 10400.
				long due = startWall + (frame.ms - startMs);
				if (due > now) {
					// The wait is capped at 20 ms so that a stop or a clear is seen quickly.
					waitMs(Math.min(due - now, 20));
					continue;
				}
				frames.removeFirst();
				if (frame.video) {
					pictures--;
				}
				count = pictures;
			}
			play(frame);
			if (frame.video) {
				countBack(count);
			}
		}
	}

	private void waitMs(long ms) {
		try {
			// wait(0) would wait forever, so the wait is at least 1 ms.
			wait(Math.max(ms, 1));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** To the screen: the picture with the second of the recording it shows, or the sound. */
	private void play(Frame f) {
		PlayInterface play = manager.play();
		if (play == null) {
			return;
		}
		int codec = Packet.byteArrayToShort_Little(f.info, 0);
		try {
			if (f.video) {
				// The recording time is given in whole seconds, so 65400 ms shows as 65.
				play.callBackH264Data(uid, f.data, f.info[2] & 1, f.data.length,
						Packet.byteArrayToShort_Little(f.info, 8), f.ms / 1000, f.info[3],
						new AVFrame(AVFrame.HEAD_TYPE_PLAYBACK_SD, f.info[3], f.data, f.data.length, codec == 0x50));
			} else {
				play.callBackAudioData(f.data, f.data.length, codec, f.ms);
			}
		} catch (RuntimeException e) {
			Log.e(TAG, "playback frame of " + uid, e);
		}
	}

	private void countBack(int count) {
		getCountBack countBack = manager.countBack();
		if (countBack != null) {
			countBack.countback(count);
		}
	}
}
