/*
 * The three fields are set only by the constructor. Serializable lets the object travel as an
 * Intent extra, and serialVersionUID is fixed at 1.
 */
package com.sylato.bean;

import java.io.Serializable;

/**
 * 推送来的一条报警：内容、设备名、设备ID（随 Intent 交给报警界面）
 */
public class AlarmMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String text;
	private String deviceName;
	private String deviceId;

	public AlarmMessage(String text, String deviceName, String deviceId) {
		this.text = text;
		this.deviceName = deviceName;
		this.deviceId = deviceId;
	}
}
