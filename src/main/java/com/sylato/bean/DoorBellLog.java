/*
 * Decodes a six-byte device record into an alarm time and type, then derives the local date fields
 * used to group and label entries. The byte constructor calls setDate, so dateString, day and
 * month match dwAlarmTime. After setDwAlarmTime a caller must call setDate again or those fields
 * keep their old values. getTime, JudgeDate and compareTo read dwAlarmTime directly, and compareTo
 * puts larger times first.
 */
package com.sylato.bean;

import android.content.Context;

import com.sylato.UbiaApplication;
import com.sylato.util.MessageUtils;
import com.wise.brasalix.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 门铃/门锁的一条事件记录。设备日志每条6字节：报警时间（UTC秒，4字节）+ 报警类型（2字节）。
 * 排序时新的在前
 */
public class DoorBellLog implements Serializable, Comparable<DoorBellLog> {

	private static final long serialVersionUID = 1L;

	private int bAlarmType;
	private int dwAlarmTime;
	private String fileImgCloudPath;

	/** yyyy-MM-dd，按天分组的键 */
	public String dateString = "";
	/** 几号（两位） */
	public String day = "";
	/** 月份 1~12 */
	public int month = 1;
	/** 触发事件的用户（门锁开锁用户等） */
	public String userName = "";

	public DoorBellLog() {
	}

	/**
	 * @param data         6字节的设备日志
	 * @param littleEndian 字节序：设备日志为小端
	 */
	public DoorBellLog(byte[] data, boolean littleEndian) {
		// Null or shorter input leaves every field at its default (time 0, type 0, date fields as
		// initialised) and skips setDate.
		if (data == null || data.length < 6) {
			return;
		}
		if (littleEndian) {
			// Example: little-endian bytes 10 00 00 00 02 00 give time 16 and type 2, while the
			// big-endian branch reads the same bytes as 0x10000000 and 0x0200.
			dwAlarmTime = (data[0] & 0xFF) | ((data[1] & 0xFF) << 8) | ((data[2] & 0xFF) << 16)
					| ((data[3] & 0xFF) << 24);
			bAlarmType = (data[4] & 0xFF) | ((data[5] & 0xFF) << 8);
		} else {
			dwAlarmTime = ((data[0] & 0xFF) << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8)
					| (data[3] & 0xFF);
			bAlarmType = ((data[4] & 0xFF) << 8) | (data[5] & 0xFF);
		}
		setDate();
	}

	public int getbAlarmType() {
		return bAlarmType;
	}

	public void setbAlarmType(int bAlarmType) {
		this.bAlarmType = bAlarmType;
	}

	public int getDwAlarmTime() {
		return dwAlarmTime;
	}

	public void setDwAlarmTime(int dwAlarmTime) {
		this.dwAlarmTime = dwAlarmTime;
	}

	public String getFileImgCloudPath() {
		return fileImgCloudPath;
	}

	public void setFileImgCloudPath(String fileImgCloudPath) {
		this.fileImgCloudPath = fileImgCloudPath;
	}

	/**
	 * 由报警时间算出本地日期（dateString/day/month）
	 */
	public void setDate() {
		Calendar calendar = Calendar.getInstance();
		// Multiplying by 1000L widens to long first; multiplying by the int 1000 would overflow
		// for any time past about 24.8 days.
		calendar.setTimeInMillis(dwAlarmTime * 1000L);
		dateString = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.getTime());
		int d = calendar.get(Calendar.DAY_OF_MONTH);
		// Pads to two digits: 5 becomes "05" and 17 stays "17".
		day = d < 10 ? "0" + d : "" + d;
		// Calendar months are 0-based, so January (0) becomes 1.
		month = calendar.get(Calendar.MONTH) + 1;
	}

	/**
	 * 本地时间 HH:mm:ss
	 */
	public String getTime() {
		return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(dwAlarmTime * 1000L));
	}

	/**
	 * 今天 / 昨天 / 星期几
	 */
	public String JudgeDate() {
		Context context = UbiaApplication.getInstance();
		Calendar today = Calendar.getInstance();
		Calendar logDay = Calendar.getInstance();
		logDay.setTimeInMillis(dwAlarmTime * 1000L);
		if (isSameDay(today, logDay)) {
			return context.getString(R.string.JinTian);
		}
		// Stepping today back one day and then comparing year and day-of-year also handles the
		// year boundary: on 1 January, 31 December of the previous year counts as yesterday.
		today.add(Calendar.DAY_OF_MONTH, -1);
		if (isSameDay(today, logDay)) {
			return context.getString(R.string.ZuoTian);
		}
		// Anything older than yesterday gets the full weekday name in the default locale, so an
		// entry from weeks ago shows only its weekday.
		return new SimpleDateFormat("EEEE", Locale.getDefault()).format(logDay.getTime());
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	public String getbAlarmTypeString(Context context) {
		return MessageUtils.getMessageType(context, bAlarmType, userName);
	}

	@Override
	public int compareTo(DoorBellLog another) {
		// Sorts by time, descending: an entry at 200 returns -1 against one at 100, so it sorts
		// first.
		return dwAlarmTime > another.dwAlarmTime ? -1 : (dwAlarmTime == another.dwAlarmTime ? 0 : 1);
	}
}
