/*
 * A process-wide key/value map for handing objects between screens. Access is synchronized on the
 * class, getValue returns null for an absent key, and no method removes entries.
 */
package com.sylato.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 界面之间在内存里传值（如选中的设备热点名），取出后仍保留
 */
public class PassValueUtil {

	private static final Map<String, Object> values = new HashMap<String, Object>();

	public static synchronized void putValue(String key, Object value) {
		values.put(key, value);
	}

	public static synchronized Object getValue(String key) {
		return values.get(key);
	}
}
