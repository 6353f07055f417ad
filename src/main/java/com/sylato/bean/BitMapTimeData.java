package com.sylato.bean;

/**
 * 回放时间轴的位图：从 starttime（UTC秒）起每分钟一位，1 表示这一分钟有录像/报警；bytes 为有效字节数
 */
public class BitMapTimeData {

	/** 所属设备 UID */
	public String mDevUid;
	/** 事件类型（2/4 报警录像，13/1 普通录像） */
	public int event;

	public int starttime;
	public int bytes;
	public byte[] dataBitMap;
}
