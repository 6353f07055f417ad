/*
 * Serializable message holding a title, alarm UID and time, all fixed at construction, plus a
 * foreground flag set later.
 */
package com.calmedor;

import java.io.Serializable;

/**
 * 门铃来电消息：标题、报警设备 UID、时间；随 Intent（"alarmMessage"）交给来电界面
 */
public class AlarmMessage2 implements Serializable {
	/**
	 * Explicit version, so an instance read back from an Intent matches this class.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	private String alarmID;
	private String time;
	// 来电时 APP 是否在前台
	private boolean isFrontGround;

	public AlarmMessage2(String title, String alarmID, String time) {
		this.title = title;
		this.alarmID = alarmID;
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public String getAlarmID() {
		return alarmID;
	}

	public String getTime() {
		return time;
	}

	public boolean isFrontGround() {
		return isFrontGround;
	}

	public void setFrontGround(boolean isFrontGround) {
		this.isFrontGround = isFrontGround;
	}
}
