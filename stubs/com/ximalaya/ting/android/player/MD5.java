/*
 * Stand-in for the Ximalaya player's MD5 helper (not on Maven Central): lower-case hex MD5 of a string's UTF-8
 * bytes; null for null.
 */
package com.ximalaya.ting.android.player;

import java.security.MessageDigest;

public class MD5 {
	public static String md5(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
