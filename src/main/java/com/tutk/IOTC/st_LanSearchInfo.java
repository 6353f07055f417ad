package com.tutk.IOTC;

/** A device found by the LAN search: UID (20 chars) and IP as zero-padded bytes, and its port. */
public class st_LanSearchInfo {
	public byte[] UID = new byte[20];
	public byte[] IP = new byte[16];
	public int port;

	public st_LanSearchInfo() {
	}

	public st_LanSearchInfo(String uid, String ip, int port) {
		byte[] u = uid.getBytes();
		byte[] i = ip.getBytes();
		System.arraycopy(u, 0, UID, 0, Math.min(u.length, UID.length));
		System.arraycopy(i, 0, IP, 0, Math.min(i.length, IP.length));
		this.port = port;
	}
}
