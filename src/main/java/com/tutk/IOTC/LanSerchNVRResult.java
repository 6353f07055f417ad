package com.tutk.IOTC;

import com.sylato.util.StringUtils;

import java.io.Serializable;

/**
 * A recorder (NVR) or camera answering the NVR LAN search (UDP 34226).
 * Reply: the 24-byte search head (0x68 @0, 0x09 @4), then UID[20] @24, IP[16] @44 (dotted, zero-padded),
 * MAC[18] @60, int port @80, int max channels @84, int AP-mode support @88, int kind @92 (1 camera, 2 NVR).
 */
public class LanSerchNVRResult extends LanSearchResult implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int SIZE = 96;
	public static final int KIND_CAMERA = 1;
	public static final int KIND_NVR = 2;

	public boolean isNVR;
	private int dwSupportMaxChannelNs;
	private int fgSupportApMode;

	public LanSerchNVRResult(String ip, String uid, String mac, int port) {
		super(ip, uid, mac, port);
	}

	public LanSerchNVRResult(byte[] reply) {
		this.UID = StringUtils.getStringFromByte(copy(reply, 24, 20));
		this.IP = StringUtils.getStringFromByte(copy(reply, 44, 16));
		this.MAC = StringUtils.getStringFromByte(copy(reply, 60, 18));
		this.port = Packet.byteArrayToInt_Little(reply, 80);
		this.dwSupportMaxChannelNs = Packet.byteArrayToInt_Little(reply, 84);
		this.fgSupportApMode = Packet.byteArrayToInt_Little(reply, 88);
		int kind = Packet.byteArrayToInt_Little(reply, 92);
		this.isNVR = kind == KIND_NVR;
		this.iscamera = kind == KIND_CAMERA;
	}

	public int getDwSupportMaxChannelNs() {
		return dwSupportMaxChannelNs;
	}

	public int getFgSupportApMode() {
		return fgSupportApMode;
	}

	/** The search reply for this result (what a device sends). */
	public static byte[] toBytes(String uid, String ip, String mac, int port, int maxChannels, int apMode, int kind) {
		byte[] reply = new byte[SIZE];
		reply[0] = 0x68;
		reply[4] = 0x09;
		put(reply, uid.getBytes(), 24, 20);
		put(reply, ip.getBytes(), 44, 16);
		put(reply, mac.getBytes(), 60, 18);
		System.arraycopy(Packet.intToByteArray_Little(port), 0, reply, 80, 4);
		System.arraycopy(Packet.intToByteArray_Little(maxChannels), 0, reply, 84, 4);
		System.arraycopy(Packet.intToByteArray_Little(apMode), 0, reply, 88, 4);
		System.arraycopy(Packet.intToByteArray_Little(kind), 0, reply, 92, 4);
		return reply;
	}

	private static byte[] copy(byte[] src, int offset, int count) {
		byte[] out = new byte[count];
		System.arraycopy(src, offset, out, 0, count);
		return out;
	}

	private static void put(byte[] dst, byte[] src, int offset, int max) {
		System.arraycopy(src, 0, dst, offset, Math.min(src.length, max));
	}
}
