package com.sylato.util;

/**
 * 回放音频帧的头
 */
public class CustomBufferHead {
	/** 起始码 0x00FF00FF */
	public int startcode;
	/** 数据长度 */
	public int length;
	/** 时间戳 */
	public long sec;
	/** 音频编码 id */
	public int nCodecId;
}
