/*
 * A plain holder that pairs a frame header with its payload bytes. Both fields are public and set
 * directly by callers.
 */
package com.sylato.util;

/**
 * 回放音频队列中的一帧：头 + 数据
 */
public class CustomBufferData {
	public CustomBufferHead head;
	public byte[] data;
}
