/*
 * Parses a 12-byte little-endian device log record into date, time, type, channel and zone fields.
 * The display date string and the message are set separately through setters.
 */
package com.sylato.bean;

import com.tutk.IOTC.Packet;
import com.sylato.util.StringUtils;

public class HaichDeviceLogBean {
	private String dayString;
	private short currentYear;
	private byte currentMonth;
	private byte currentDay;
	private byte hour;
	private byte min;
	private byte sec;
	private String msg;
	
	public HaichDeviceLogBean(byte[] data) {
		// Layout: year as a short at 0, month at 2, day at 3, hour at 4, minute at 5, second at 6,
		// byte 7 unread, type as a short at 8, channel at 10, zone at 11.
		currentYear = (short) Packet.byteArrayToShort_Little(data, 0);
		currentMonth = data[2];
		currentDay = data[3];
		hour = data[4];
		min = data[5];
		sec = data[6];
		type = (short) Packet.byteArrayToShort_Little(data, 8);
		chn = data[10];
		zone = data[11];
	}
	
	public HaichDeviceLogBean(){
		
	}
	
	public String getShowDateString(){
		return dayString;
	}
	
	public void setDayString(String dayString) {
		this.dayString = dayString;
	}
	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}


	short type;
	byte chn;
	byte zone;

	public static final int size = 12;
	
	public String getShowString(){
		// With no message set, a fixed label is shown instead.
		return StringUtils.isEmpty(msg)?"自定义":msg;
	}

	public short getType() {
		return type;
	}

	public void setType(short type) {
		this.type = type;
	}
}
