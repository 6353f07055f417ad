/*
 * Value found by a LAN search. UID and IP are public fields read directly, while port is set only
 * in the constructor.
 */
package com.sylato.bean;

import java.io.Serializable;

/**
 * 局域网搜索到的设备：UID、IP、端口
 */
public class DeviceSearchResult implements Serializable {

	private static final long serialVersionUID = 1L;

	public String UID;
	public String IP;
	private int port;

	public DeviceSearchResult(String UID, String IP, int port) {
		this.UID = UID;
		this.IP = IP;
		this.port = port;
	}
}
