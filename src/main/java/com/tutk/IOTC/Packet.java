/*
 * Converts between Java numbers and the little-endian bytes of the device structs: readers mask
 * each byte with 0xff so a negative byte adds no sign bits, and writers put the low byte first.
 */
package com.tutk.IOTC;

/**
 * Byte-order helpers for the device structs: the devices send and take every
 * number little-endian (low byte first).
 */
public class Packet {

	public static final short byteArrayToShort_Little(byte[] byt, int nBeginPos) {
		return (short) ((0xff & byt[nBeginPos]) | ((0xff & byt[nBeginPos + 1]) << 8));
	}

	public static final int byteArrayToInt_Little(byte[] byt, int nBeginPos) {
		return (0xff & byt[nBeginPos]) | ((0xff & byt[nBeginPos + 1]) << 8)
				| ((0xff & byt[nBeginPos + 2]) << 16) | ((0xff & byt[nBeginPos + 3]) << 24);
	}

	/**
	 * Reads one to three bytes as an unsigned number, so {0x34, 0x12} gives 0x1234; four or more
	 * bytes are read from index 0, and only the first four count.
	 */
	public static final int byteArrayToInt_Little(byte[] byt) {
		if (byt.length == 1) {
			return 0xff & byt[0];
		} else if (byt.length == 2) {
			return (0xff & byt[0]) | ((0xff & byt[1]) << 8);
		} else if (byt.length == 3) {
			return (0xff & byt[0]) | ((0xff & byt[1]) << 8) | ((0xff & byt[2]) << 16);
		}
		return byteArrayToInt_Little(byt, 0);
	}

	public static final byte[] intToByteArray_Little(int value) {
		return new byte[] { (byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24) };
	}

	public static final byte[] shortToByteArray_Little(short value) {
		return new byte[] { (byte) value, (byte) (value >>> 8) };
	}
}
