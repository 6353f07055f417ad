/*
 * Stand-in (no vendor code): a camera playing one of its recordings back and the files on its card.
 * Playback (RECORD_PLAYCONTROL: int channel, int command, int offset, STimeDay time): "start" and
 * "seek" find the recorded event holding that second and send its frames from there, faster than
 * they play, as a device reads them from its card; "pause" holds the sending, "resume" goes on,
 * "stop" ends it; at the end of the recording it reports RECORD_PLAY_END (7). The frames are small
 * H.264 pictures jcodec encodes (a bar moving across, a key frame a second) and 8 kHz PCM audio,
 * with the live frame head of StandInStream plus byte 12 = 16 (playback) and the time @4 in ms
 * from the recording's start.
 * Files: each recorded event is a file "yyyyMMdd_HHmmss.h264" holding that H.264 stream; the list
 * (FILE_LIST_REQ) comes in pieces of 16-B head (int channel, int total, byte index, byte endflag,
 * byte count) + count x SFileInfo (48 B); a download (FILE_DOWNLOAD_REQ: int command 1 start / 5
 * stop, int status, int size, int name size, name[64], FileSegmentInfo 12 B) is answered with
 * command 1 (file size), then command 2 pieces (the same 92-B head, the segment's offset and size,
 * then the bytes), then command 5.
 */
package com.sylato.IOTC;

import com.tutk.IOTC.AVIOCTRLDEFs;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInPlayback implements Runnable {

	public static final int HEAD_PLAYBACK = 16;
	public static final int FPS = 10;
	public static final int WIDTH = 64;
	public static final int HEIGHT = 48;
	/* RECORD_PLAYCONTROL commands as the managers send them, and the end the device reports */
	static final int PLAY_PAUSE = 0, PLAY_STOP = 1, PLAY_SEEK = 2, PLAY_START = 3, PLAY_RESUME = 4, PLAY_END = 7;
	static final int FILE_START = 1, FILE_DATA = 2, FILE_STOP = 5;
	private static final int PIECE = 8 * 1024;

	private static final Map<StandInLink, StandInPlayback> playing = new ConcurrentHashMap<StandInLink, StandInPlayback>();
	private static final Map<Integer, byte[]> recordings = new HashMap<Integer, byte[]>();

	private final StandInLink link;
	private final int channel;
	private final int from;
	private final int length;
	volatile boolean paused = false;
	volatile boolean stopped = false;
	private int sample = 0;

	private StandInPlayback(StandInLink link, int channel, int from, int length) {
		this.link = link;
		this.channel = channel;
		this.from = from;
		this.length = length;
	}

	/** A RECORD_PLAYCONTROL request of a camera (events: {start sec, type, size, length sec}). */
	static void control(StandInLink link, int ch, List<int[]> events, byte[] data) {
		int command = StandInDevice.le(data, 4);
		StandInPlayback current = playing.get(link);
		switch (command) {
		case PLAY_PAUSE:
		case PLAY_RESUME:
			if (current != null) {
				current.paused = command == PLAY_PAUSE;
			}
			break;
		case PLAY_STOP:
			stop(link);
			break;
		case PLAY_SEEK:
		case PLAY_START: {
			stop(link);
			long sec = dayTime(data, 12);
			for (int[] e : events) {
				if (sec >= e[0] && sec < e[0] + e[3]) {
					StandInPlayback p = new StandInPlayback(link, ch, (int) (sec - e[0]), e[3]);
					playing.put(link, p);
					Thread t = new Thread(p, "StandInPlayback-" + link.device.uid);
					t.setDaemon(true);
					t.start();
					break;
				}
			}
			break;
		}
		default:
			break;
		}
	}

	static void stop(StandInLink link) {
		StandInPlayback p = playing.remove(link);
		if (p != null) {
			p.stopped = true;
		}
	}

	@Override
	public void run() {
		H264Encoder encoder = H264Encoder.createH264Encoder();
		Picture pic = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420J);
		ByteBuffer out = ByteBuffer.allocate(WIDTH * HEIGHT * 4);
		int n = from * FPS;
		boolean first = true;
		while (n < length * FPS && !stopped && !link.closed) {
			// the app reads what it is sent; the device waits while paused or while the link is full
			if (paused || link.videoToApp.size() > 50) {
				sleep(5);
				continue;
			}
			byte[] frame = encode(encoder, pic, out, n, first || n % FPS == 0);
			int ms = n * 1000 / FPS;
			link.sendVideo(head(StandInStream.CODEC_H264, first || n % FPS == 0, ms, WIDTH, HEIGHT), frame);
			link.sendAudio(head(StandInStream.CODEC_PCM, true, ms, 0, 0), tone(StandInStream.AUDIO_RATE / FPS));
			first = false;
			n++;
		}
		if (!stopped && !link.closed) {
			link.send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP, channel, StandInDevice.ints(PLAY_END, 0));
		}
		playing.remove(link, this);
	}

	/** picture n of a recording: a bar moving across a grey ground */
	private static byte[] encode(H264Encoder encoder, Picture pic, ByteBuffer out, int n, boolean key) {
		byte[] y = pic.getPlaneData(0);
		int bar = (n * 2) % WIDTH;
		for (int r = 0; r < HEIGHT; r++) {
			for (int c = 0; c < WIDTH; c++) {
				y[r * WIDTH + c] = (byte) (Math.abs(c - bar) < 4 ? 110 : -40);
			}
		}
		java.util.Arrays.fill(pic.getPlaneData(1), (byte) 0);
		java.util.Arrays.fill(pic.getPlaneData(2), (byte) 0);
		out.clear();
		ByteBuffer frame = key ? encoder.encodeIDRFrame(pic, out) : encoder.encodePFrame(pic, out);
		byte[] data = new byte[frame.remaining()];
		frame.get(data);
		return data;
	}

	/** frame head as StandInStream's, byte 12 = playback */
	private byte[] head(int codec, boolean key, int ms, int width, int height) {
		byte[] b = new byte[16];
		b[0] = (byte) codec;
		b[1] = (byte) (codec >> 8);
		b[2] = (byte) (key ? 1 : 0);
		b[3] = (byte) channel;
		StandInDevice.putLe(b, 4, ms);
		b[8] = (byte) width;
		b[9] = (byte) (width >> 8);
		b[10] = (byte) height;
		b[11] = (byte) (height >> 8);
		b[12] = (byte) HEAD_PLAYBACK;
		return b;
	}

	private byte[] tone(int samples) {
		byte[] pcm = new byte[samples * 2];
		for (int i = 0; i < samples; i++, sample++) {
			short s = (short) (Math.sin(2 * Math.PI * 440 * sample / StandInStream.AUDIO_RATE) * 6000);
			pcm[i * 2] = (byte) s;
			pcm[i * 2 + 1] = (byte) (s >> 8);
		}
		return pcm;
	}

	/* ------------------------------------------------------------------ files */

	/** The H.264 stream of a recording of this length (the same for every event of that length). */
	public static synchronized byte[] recording(int lengthSec) {
		byte[] file = recordings.get(lengthSec);
		if (file == null) {
			H264Encoder encoder = H264Encoder.createH264Encoder();
			Picture pic = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420J);
			ByteBuffer out = ByteBuffer.allocate(WIDTH * HEIGHT * 4);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int n = 0; n < lengthSec * FPS; n++) {
				byte[] frame = encode(encoder, pic, out, n, n % FPS == 0);
				bytes.write(frame, 0, frame.length);
			}
			file = bytes.toByteArray();
			recordings.put(lengthSec, file);
		}
		return file;
	}

	static String fileName(int[] event) {
		return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(event[0] * 1000L)) + ".h264";
	}

	/** FILE_LIST_REQ: the events' files, 8 a piece. */
	static void listFiles(StandInLink link, int ch, List<int[]> events) {
		List<byte[]> records = new ArrayList<byte[]>();
		for (int[] e : events) {
			byte[] r = new byte[48];
			byte[] name = fileName(e).getBytes();
			System.arraycopy(name, 0, r, 0, Math.min(name.length, 39));
			StandInDevice.putLe(r, 40, recording(e[3]).length);
			records.add(r);
		}
		int index = 0;
		do {
			int count = Math.min(8, records.size() - index * 8);
			byte[] out = new byte[16 + count * 48];
			StandInDevice.putLe(out, 0, ch);
			StandInDevice.putLe(out, 4, records.size());
			out[8] = (byte) index;
			out[9] = (byte) ((index + 1) * 8 >= records.size() ? 1 : 0);
			out[10] = (byte) count;
			for (int i = 0; i < count; i++) {
				System.arraycopy(records.get(index * 8 + i), 0, out, 16 + i * 48, 48);
			}
			link.send(AVIOCTRLDEFs.IOTYPE_USER_FILE_LIST_RSP, ch, out);
			index++;
		} while (index * 8 < records.size());
	}

	/** FILE_DOWNLOAD_REQ: start sends the whole file from the segment's offset; stop ends it. */
	static void download(StandInLink link, int ch, List<int[]> events, byte[] data) {
		int command = StandInDevice.le(data, 0);
		String name = StandInDevice.str(data, 16, 64);
		byte segmentChannel = data.length >= 81 ? data[80] : 4;
		int offset = Math.max(0, StandInDevice.le(data, 84));
		byte[] file = null;
		for (int[] e : events) {
			if (fileName(e).equals(name)) {
				file = recording(e[3]);
			}
		}
		if (command != FILE_START || file == null) {
			link.send(AVIOCTRLDEFs.IOTYPE_USER_FILE_DOWNLOAD_RSP, ch,
					fileHead(FILE_STOP, file == null ? -1 : 0, 0, name, segmentChannel, 0, 0, 0));
			return;
		}
		link.send(AVIOCTRLDEFs.IOTYPE_USER_FILE_DOWNLOAD_RSP, ch,
				fileHead(FILE_START, 0, file.length, name, segmentChannel, 0, offset, 0));
		int index = 0;
		for (int at = Math.min(offset, file.length); at < file.length && !link.closed; at += PIECE, index++) {
			int size = Math.min(PIECE, file.length - at);
			byte[] head = fileHead(FILE_DATA, 0, file.length, name, segmentChannel, index, at, size);
			byte[] piece = new byte[head.length + size];
			System.arraycopy(head, 0, piece, 0, head.length);
			System.arraycopy(file, at, piece, head.length, size);
			link.send(AVIOCTRLDEFs.IOTYPE_USER_FILE_DOWNLOAD_RSP, ch, piece);
		}
		link.send(AVIOCTRLDEFs.IOTYPE_USER_FILE_DOWNLOAD_RSP, ch,
				fileHead(FILE_STOP, 0, file.length, name, segmentChannel, index, file.length, 0));
	}

	private static byte[] fileHead(int command, int status, int size, String name, byte segmentChannel, int index,
			int offset, int pieceSize) {
		byte[] out = new byte[92];
		StandInDevice.putLe(out, 0, command);
		StandInDevice.putLe(out, 4, status);
		StandInDevice.putLe(out, 8, size);
		byte[] n = name.getBytes();
		StandInDevice.putLe(out, 12, n.length);
		System.arraycopy(n, 0, out, 16, Math.min(n.length, 63));
		out[80] = segmentChannel;
		out[81] = (byte) index;
		StandInDevice.putLe(out, 84, offset);
		StandInDevice.putLe(out, 88, pieceSize);
		return out;
	}

	/* ------------------------------------------------------------------ bytes */

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** seconds of a STimeDay (short year, byte month, day, wday, hour, minute, second) at data[off] */
	private static long dayTime(byte[] data, int off) {
		if (data.length < off + 8) {
			return 0;
		}
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.clear();
		c.set((data[off] & 0xFF) | (data[off + 1] & 0xFF) << 8, data[off + 2] - 1, data[off + 3], data[off + 5],
				data[off + 6], data[off + 7]);
		return c.getTimeInMillis() / 1000;
	}
}
