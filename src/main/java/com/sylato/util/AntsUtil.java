package com.sylato.util;

public class AntsUtil {

	/**
	 * 小端字节数组前4个字节转 int
	 */
	public static int bytes2int(byte[] data) {
		if (data == null) {
			return -1;
		}
		int value = 0;
		for (int i = 0; i < 4 && i < data.length; i++) {
			value |= (data[i] & 0xFF) << (8 * i);
		}
		return value;
	}
}
