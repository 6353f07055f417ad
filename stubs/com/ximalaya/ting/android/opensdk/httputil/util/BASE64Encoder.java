/*
 * Stand-in for the Ximalaya open SDK's httputil.util.BASE64Encoder (not on Maven Central): standard Base64 without
 * line breaks.
 */
package com.ximalaya.ting.android.opensdk.httputil.util;

import android.util.Base64;

public class BASE64Encoder {
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
