/*
 * Stand-in (no vendor code): the video of a stand-in device. It encodes small H.264 pictures with
 * jcodec (a moving bar over a colour per channel, a key frame every second) and sends them as live
 * (head type 10) or playback (head type 16) frames of a child channel over a StandInLink, and holds
 * the recordings an NVR lists per day (timeline bitmap: one bit a minute from the day's start).
 * A playback plays the recording holding the asked second from there (a second in no recording: the
 * next recording), then the recordings after it, and ends after the last; pause holds it, resume goes on.
 * Frame info head (little endian, 32 B): int codec (1 H.264), int key, int channel, int headType,
 * int time (UTC s), int width, int height, int serial (the playback request's serial, 0 live).
 * Live, a play window shows the child camera the NVR moved into it (conversion) and names that channel.
 */
package com.sylato.IOTC;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StandInVideo {

	public static final int HEAD_LIVE = 10;
	public static final int HEAD_PLAYBACK = 16;
	public static final int WIDTH = 64;
	public static final int HEIGHT = 48;
	public static final int FPS = 10;

	private static final Map<String, Thread> streams = new HashMap<String, Thread>();
	/** link#channel of the playbacks on hold */
	private static final Set<String> paused = new HashSet<String>();
	/** uid#channel -> {start, end} UTC seconds */
	private static final Map<String, List<int[]>> recordings = new HashMap<String, List<int[]>>();

	/** Starts (or restarts) the frames of one channel: live when startSec is 0, else playback from startSec. */
	public static synchronized void start(final StandInLink link, final int channel, final int headType, final int startSec,
			final int serial) {
		stop(link, channel);
		paused.remove(key(link, channel));
		Thread t = new Thread("StandInVideo-" + link.device.uid + "-" + channel) {
			@Override
			public void run() {
				stream(this, link, channel, headType, startSec, serial);
			}
		};
		t.setDaemon(true);
		streams.put(key(link, channel), t);
		t.start();
	}

	public static synchronized void stop(StandInLink link, int channel) {
		Thread t = streams.remove(key(link, channel));
		if (t != null) {
			t.interrupt();
		}
	}

	private static synchronized boolean current(Thread t, StandInLink link, int channel) {
		return streams.get(key(link, channel)) == t;
	}

	private static String key(StandInLink link, int channel) {
		return System.identityHashCode(link) + "#" + channel;
	}

	/** Holds (pause) or goes on with (resume) the playback of one channel. */
	public static synchronized void pause(StandInLink link, int channel, boolean pause) {
		if (pause) {
			paused.add(key(link, channel));
		} else {
			paused.remove(key(link, channel));
		}
	}

	private static synchronized boolean paused(StandInLink link, int channel) {
		return paused.contains(key(link, channel));
	}

	private static void stream(Thread self, StandInLink link, int channel, int headType, int startSec, int serial) {
		H264Encoder encoder = H264Encoder.createH264Encoder();
		Picture pic = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420J);
		ByteBuffer out = ByteBuffer.allocate(WIDTH * HEIGHT * 4);
		long t0 = System.currentTimeMillis();
		// playback: the recording holding startSec (or the next one), then the ones after it
		List<int[]> left = new ArrayList<int[]>();
		if (startSec > 0) {
			for (int[] r : recordings(link.device.uid, channel, startSec)) {
				if (r[1] > startSec) {
					left.add(r);
				}
			}
			Collections.sort(left, new Comparator<int[]>() {
				@Override
				public int compare(int[] a, int[] b) {
					return a[0] < b[0] ? -1 : a[0] == b[0] ? 0 : 1;
				}
			});
			if (left.isEmpty()) {
				return;
			}
			startSec = Math.max(startSec, left.get(0)[0]);
		}
		int n = 0;
		while (!link.closed && current(self, link, channel)) {
			if (startSec > 0 && paused(link, channel)) {
				try {
					Thread.sleep(1000 / FPS);
				} catch (InterruptedException e) {
					return;
				}
				continue;
			}
			int sec = (startSec > 0 ? startSec : (int) (t0 / 1000)) + n / FPS;
			if (startSec > 0 && sec >= left.get(0)[1]) {
				// the end of this recording: on with the next one, or the playback ends
				left.remove(0);
				if (left.isEmpty()) {
					return;
				}
				startSec = left.get(0)[0];
				n = 0;
				continue;
			}
			// live: the camera this window shows (its own unless the NVR moved another one into it)
			int shows = headType == HEAD_LIVE && channel < link.device.channels.size()
					? link.device.channels.get(channel).shows : -1;
			int camera = shows < 0 ? channel : shows;
			paint(pic, camera, n);
			out.clear();
			boolean key = n % FPS == 0;
			ByteBuffer frame = key ? encoder.encodeIDRFrame(pic, out) : encoder.encodePFrame(pic, out);
			byte[] data = new byte[frame.remaining()];
			frame.get(data);
			byte[] info = new byte[32];
			int[] v = { 1, key ? 1 : 0, camera, headType, sec, WIDTH, HEIGHT, serial };
			for (int i = 0; i < v.length; i++) {
				StandInPPPPLink.putLe(info, i * 4, v[i]);
			}
			link.sendVideo(info, data);
			n++;
			try {
				Thread.sleep(1000 / FPS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** A colour per channel (chroma) and a bar moving across (luma). */
	private static void paint(Picture pic, int channel, int n) {
		byte[] y = pic.getPlaneData(0);
		int bar = (n * 4) % WIDTH;
		for (int r = 0; r < HEIGHT; r++) {
			for (int c = 0; c < WIDTH; c++) {
				y[r * WIDTH + c] = (byte) (Math.abs(c - bar) < 4 ? 100 : -60);
			}
		}
		byte[] u = pic.getPlaneData(1);
		byte[] v = pic.getPlaneData(2);
		for (int i = 0; i < u.length; i++) {
			u[i] = (byte) (channel * 37 - 64);
			v[i] = (byte) (64 - channel * 29);
		}
	}

	/* ------------------------------------------------------------------ recordings */

	public static synchronized void addRecording(String uid, int channel, int startSec, int endSec) {
		String k = uid + "#" + channel;
		List<int[]> list = recordings.get(k);
		if (list == null) {
			list = new ArrayList<int[]>();
			recordings.put(k, list);
		}
		list.add(new int[] { startSec, endSec });
	}

	/**
	 * The channel's recordings; a channel nobody set holds two each day (08:00-08:30, 14:10-14:40 local)
	 * and the recording of each event it lists (an event plays from its start).
	 */
	public static synchronized List<int[]> recordings(String uid, int channel, int anySecOfDay) {
		List<int[]> list = recordings.get(uid + "#" + channel);
		if (list != null) {
			return new ArrayList<int[]>(list);
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(anySecOfDay * 1000L);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		int dayStart = (int) (c.getTimeInMillis() / 1000);
		list = new ArrayList<int[]>();
		list.add(new int[] { dayStart + 8 * 3600, dayStart + 8 * 3600 + 1800 });
		list.add(new int[] { dayStart + 14 * 3600 + 600, dayStart + 14 * 3600 + 2400 });
		StandInDevice device = StandInDevices.get(uid);
		if (device != null && channel >= 0 && channel < device.channels.size()) {
			for (int[] e : device.channels.get(channel).events) {
				list.add(new int[] { e[0], e[0] + e[3] });
			}
		}
		return list;
	}

	/** Whether the channel holds a recording at this second (playback plays from there). */
	public static boolean hasRecording(String uid, int channel, int sec) {
		for (int[] r : recordings(uid, channel, sec)) {
			if (sec >= r[0] && sec < r[1]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Timeline reply: int nvr/sd, int channel, int startTime, int event (2 record), int bytes, then the
	 * bitmap, a bit a minute from startTime to endTime (the first minute in the high bit, as TimelineView reads).
	 */
	public static byte[] bitmapReply(String uid, int nvr, int channel, int startSec, int endSec) {
		int minutes = Math.max(0, (endSec - startSec + 59) / 60);
		byte[] bits = new byte[(minutes + 7) / 8];
		for (int[] r : recordings(uid, channel, startSec)) {
			for (int s = Math.max(r[0], startSec); s < Math.min(r[1], endSec); s += 60) {
				int minute = (s - startSec) / 60;
				bits[minute / 8] |= (byte) (0x80 >> (minute % 8));
			}
		}
		byte[] out = new byte[20 + bits.length];
		int[] v = { nvr, channel, startSec, 2, bits.length };
		for (int i = 0; i < v.length; i++) {
			StandInPPPPLink.putLe(out, i * 4, v[i]);
		}
		System.arraycopy(bits, 0, out, 20, bits.length);
		return out;
	}
}
