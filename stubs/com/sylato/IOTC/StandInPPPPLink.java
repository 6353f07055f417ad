/*
 * Stand-in (no vendor code): the byte-stream channels of a CS2 PPPP session (see
 * com.p2p.pppp_api.PPPP_APIs) over a StandInLink: frames the device's IOCTRL messages and A/V
 * frames into the app's read streams and cuts the app's writes back into messages.
 */
package com.sylato.IOTC;

import java.io.ByteArrayOutputStream;

public class StandInPPPPLink {

	private static final int CH_CMD = 0;
	private static final int CH_VIDEO = 1;
	private static final int CH_AUDIO = 2;
	private static final int CH_TALK = 3;

	private final StandInLink link;
	/** what the app wrote and the device has not taken yet, per channel */
	private final ByteArrayOutputStream[] inbound = new ByteArrayOutputStream[8];
	/** the rest of the message being read by the app, per channel */
	private final byte[][] pending = new byte[8][];
	private final int[] pendingPos = new int[8];
	private final Object[] readLocks = new Object[8];

	private StandInPPPPLink(StandInLink link) {
		this.link = link;
		for (int i = 0; i < inbound.length; i++) {
			inbound[i] = new ByteArrayOutputStream();
			readLocks[i] = new Object();
		}
	}

	public static StandInPPPPLink open(StandInDevice device) {
		StandInLink link = device.attach();
		return link == null ? null : new StandInPPPPLink(link);
	}

	public boolean isClosed() {
		return link.closed;
	}

	public int mode() {
		return link.mode;
	}

	public void closeLink() {
		link.close();
	}

	public void write(int channel, byte[] data, int size) {
		if (channel < 0 || channel >= inbound.length) {
			return;
		}
		synchronized (inbound[channel]) {
			ByteArrayOutputStream in = inbound[channel];
			in.write(data, 0, size);
			byte[] all = in.toByteArray();
			int pos = 0;
			while (true) {
				if (channel == CH_CMD) {
					if (all.length - pos < 12) {
						break;
					}
					int ioType = le(all, pos);
					int child = le(all, pos + 4);
					int len = le(all, pos + 8);
					if (len < 0 || all.length - pos - 12 < len) {
						break;
					}
					byte[] payload = new byte[len];
					System.arraycopy(all, pos + 12, payload, 0, len);
					pos += 12 + len;
					link.request(ioType, child, payload);
				} else if (channel == CH_TALK) {
					if (all.length - pos < 8) {
						break;
					}
					int infoLen = le(all, pos);
					int dataLen = le(all, pos + 4);
					if (all.length - pos - 8 < infoLen + dataLen) {
						break;
					}
					byte[] audio = new byte[dataLen];
					System.arraycopy(all, pos + 8 + infoLen, audio, 0, dataLen);
					pos += 8 + infoLen + dataLen;
					link.device.onTalkAudio(link, audio);
				} else {
					// Bytes the app writes on any channel other than command (0) and talk (3) are
					// thrown away in this stub, while a real PPPP session carries what one side
					// writes on any channel to the other side.
					pos = all.length;
					break;
				}
			}
			in.reset();
			in.write(all, pos, all.length - pos);
		}
	}

	public int read(int channel, byte[] buf, int[] size, int timeoutMs) {
		if (channel < 0 || channel >= pending.length) {
			return -5;
		}
		long deadline = System.currentTimeMillis() + Math.max(0, timeoutMs);
		int want = size[0];
		int got = 0;
		synchronized (readLocks[channel]) {
			while (got < want) {
				if (pending[channel] == null || pendingPos[channel] >= pending[channel].length) {
					pending[channel] = null;
					if (link.closed) {
						size[0] = got;
						return -12;
					}
					long wait = deadline - System.currentTimeMillis();
					byte[] next;
					try {
						next = nextChunk(channel, (int) Math.max(0, wait));
					} catch (InterruptedException e) {
						next = null;
					}
					if (next == null) {
						if (link.closed) {
							size[0] = got;
							return -12;
						}
						if (System.currentTimeMillis() >= deadline) {
							size[0] = got;
							return -3;
						}
						continue;
					}
					pending[channel] = next;
					pendingPos[channel] = 0;
				}
				int n = Math.min(want - got, pending[channel].length - pendingPos[channel]);
				System.arraycopy(pending[channel], pendingPos[channel], buf, got, n);
				pendingPos[channel] += n;
				got += n;
			}
		}
		size[0] = got;
		return 0;
	}

	private byte[] nextChunk(int channel, int timeoutMs) throws InterruptedException {
		if (channel == CH_CMD) {
			StandInLink.Msg msg = link.take(timeoutMs);
			if (msg == null) {
				return null;
			}
			byte[] out = new byte[12 + msg.data.length];
			putLe(out, 0, msg.ioType);
			putLe(out, 4, msg.channel);
			putLe(out, 8, msg.data.length);
			System.arraycopy(msg.data, 0, out, 12, msg.data.length);
			return out;
		}
		StandInLink.Frame f;
		if (channel == CH_VIDEO) {
			f = StandInLink.takeFrame(link.videoToApp, timeoutMs);
		} else if (channel == CH_AUDIO) {
			f = StandInLink.takeFrame(link.audioToApp, timeoutMs);
		} else {
			// Channels other than 0 to 2 never give data in this stub: each try sleeps up to 50 ms
			// and returns null, so read ends with -3 at its deadline or -12 once the link closes,
			// while a real session would hand over what the device wrote there.
			Thread.sleep(Math.min(timeoutMs, 50));
			return null;
		}
		if (f == null) {
			return null;
		}
		byte[] out = new byte[8 + f.info.length + f.data.length];
		putLe(out, 0, f.info.length);
		putLe(out, 4, f.data.length);
		System.arraycopy(f.info, 0, out, 8, f.info.length);
		System.arraycopy(f.data, 0, out, 8 + f.info.length, f.data.length);
		return out;
	}

	static int le(byte[] b, int p) {
		return (b[p] & 0xff) | ((b[p + 1] & 0xff) << 8) | ((b[p + 2] & 0xff) << 16) | ((b[p + 3] & 0xff) << 24);
	}

	static void putLe(byte[] b, int p, int v) {
		b[p] = (byte) v;
		b[p + 1] = (byte) (v >>> 8);
		b[p + 2] = (byte) (v >>> 16);
		b[p + 3] = (byte) (v >>> 24);
	}
}
