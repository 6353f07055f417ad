package com.sylato.bean;

/**
 * 回放时间轴的位图：从 starttime（UTC秒）起每分钟一位，1 表示这一分钟有录像/报警；bytes 为有效字节数
 */
public class BitMapTimeData {

	public int starttime;
	public int bytes;
	public byte[] dataBitMap;
}
