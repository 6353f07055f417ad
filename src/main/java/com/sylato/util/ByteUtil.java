/*
 * Reverses the byte order of an int; for example, 0x11223344 becomes 0x44332211.
 */
package com.sylato.util;

public class ByteUtil {

	/**
	 * 主机序转网络序（把 int 的四个字节倒过来）
	 */
	public static int htonl(int value) {
		return ((value & 0xFF) << 24) | ((value & 0xFF00) << 8) | ((value >>> 8) & 0xFF00) | ((value >>> 24) & 0xFF);
	}
}
