/*
 * Serializable description of one arming period: a type plus a start and end time of day. Each
 * time is an AlarmTime of hour and minute that cannot be changed once built. Both times start at
 * 00:00 through AlarmTime(0). copyFrom takes the source's type and builds new start and end times
 * from its hours and minutes.
 */
package com.sylato.bean;

import java.io.Serializable;

/**
 * 摄像机的一个布防时段：类型 0 工作日 / 1 周末，开始和结束时间
 */
public class CameraAlarm implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type;
	private AlarmTime startTime = new AlarmTime(0);
	private AlarmTime endTime = new AlarmTime(0);

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public AlarmTime getStartTime() {
		return startTime;
	}

	public void setStartTime(AlarmTime startTime) {
		this.startTime = startTime;
	}

	public AlarmTime getEndTime() {
		return endTime;
	}

	public void setEndTime(AlarmTime endTime) {
		this.endTime = endTime;
	}

	public void copyFrom(CameraAlarm alarm) {
		this.type = alarm.type;
		this.startTime = new AlarmTime(alarm.startTime.getHour(), alarm.startTime.getMinute());
		this.endTime = new AlarmTime(alarm.endTime.getHour(), alarm.endTime.getMinute());
	}

	/**
	 * 一天中的时刻（时:分）
	 */
	public static class AlarmTime implements Serializable {

		private static final long serialVersionUID = 1L;

		private int hour;
		private int minute;

		public AlarmTime(int hour, int minute) {
			this.hour = hour;
			this.minute = minute;
		}

		/**
		 * @param minutes 从零点起的分钟数
		 */
		public AlarmTime(int minutes) {
			// Splits a minute count: 605 gives 10:05. Counts of 1440 or more give an hour of 24 or
			// more, and -5 gives hour 0 with minute -5.
			this.hour = minutes / 60;
			this.minute = minutes % 60;
		}

		public int getHour() {
			return hour;
		}

		public int getMinute() {
			return minute;
		}

		public int toMinute() {
			// The inverse of the minutes constructor: 10:05 gives 605.
			return hour * 60 + minute;
		}

		@Override
		public String toString() {
			// Pads one-digit values with a leading zero, so hour 9 and minute 5 print as "09:05".
			return (hour < 10 ? "0" + hour : "" + hour) + ":" + (minute < 10 ? "0" + minute : "" + minute);
		}
	}
}
