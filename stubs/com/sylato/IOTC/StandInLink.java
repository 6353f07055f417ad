/*
 * Stand-in (no vendor code): the device end of one P2P connection between the app and a
 * stand-in device (see StandInDevices). The transports stand-ins (IOTCAPIs/AVAPIs for the
 * UBIC cameras, PPPP_APIs for the NVRs) move IOCTRL messages and A/V frames through it,
 * in process; nothing leaves this machine.
 */
package com.sylato.IOTC;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class StandInLink {

	/** one IOCTRL message (ioType, child channel, payload) */
	public static class Msg {
		public final int ioType;
		public final int channel;
		public final byte[] data;

		public Msg(int ioType, int channel, byte[] data) {
			this.ioType = ioType;
			this.channel = channel;
			this.data = data == null ? new byte[0] : data;
		}
	}

	/** one audio/video frame: frame-info head + payload */
	public static class Frame {
		public final byte[] info;
		public final byte[] data;

		public Frame(byte[] info, byte[] data) {
			this.info = info;
			this.data = data;
		}
	}

	public final StandInDevice device;
	/** P2P mode reported to the app: 0 P2P, 1 RELAY, 2 LAN */
	public final int mode;
	public volatile boolean closed = false;
	public volatile boolean loggedIn = false;
	public String account;

	final LinkedBlockingQueue<Msg> toApp = new LinkedBlockingQueue<Msg>();
	final LinkedBlockingQueue<Frame> videoToApp = new LinkedBlockingQueue<Frame>(200);
	final LinkedBlockingQueue<Frame> audioToApp = new LinkedBlockingQueue<Frame>(200);
	final LinkedBlockingQueue<Frame> audioFromApp = new LinkedBlockingQueue<Frame>(200);

	StandInLink(StandInDevice device, int mode) {
		this.device = device;
		this.mode = mode;
	}

	/** device -> app */
	public void send(int ioType, int channel, byte[] data) {
		if (!closed) {
			toApp.offer(new Msg(ioType, channel, data));
		}
	}

	/** device -> app, video frame (drops the oldest when the app does not read) */
	public void sendVideo(byte[] info, byte[] data) {
		offerDropping(videoToApp, new Frame(info, data));
	}

	public void sendAudio(byte[] info, byte[] data) {
		offerDropping(audioToApp, new Frame(info, data));
	}

	private void offerDropping(LinkedBlockingQueue<Frame> q, Frame f) {
		if (closed) {
			return;
		}
		while (!q.offer(f)) {
			q.poll();
		}
	}

	/** app -> device */
	void request(int ioType, int channel, byte[] data) {
		device.post(this, ioType, channel, data);
	}

	Msg take(int timeoutMs) throws InterruptedException {
		return toApp.poll(Math.max(timeoutMs, 0), TimeUnit.MILLISECONDS);
	}

	static Frame takeFrame(LinkedBlockingQueue<Frame> q, int timeoutMs) throws InterruptedException {
		return q.poll(Math.max(timeoutMs, 0), TimeUnit.MILLISECONDS);
	}

	void close() {
		if (!closed) {
			closed = true;
			device.detach(this);
		}
	}
}
