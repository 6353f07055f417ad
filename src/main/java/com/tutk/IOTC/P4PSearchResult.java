package com.tutk.IOTC;

/** A device found on the LAN while it is being configured. */
public class P4PSearchResult {
	public String UID;
	public String IP;
	public int port;

	public P4PSearchResult(String uid, String ip, int port) {
		this.UID = uid;
		this.IP = ip;
		this.port = port;
	}
}
