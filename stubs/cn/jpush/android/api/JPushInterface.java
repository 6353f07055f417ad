/*
 * Stand-in for the JPush SDK's JPushInterface (cn.jpush.android.api, not on Maven Central): the device's tag set.
 * Tags are checked as JPush checks them (at most 40 bytes each of letters, digits, CJK and _!@#$&*+=.|; at most
 * 1000 tags) and kept in SharedPreferences; an operation with an invalid tag changes nothing. The SDK reports the
 * result to a JPushMessageReceiver, which this app does not have, so the result is logged.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class JPushInterface {
	private static final String TAG = "JPushInterface";
	private static final String PREFS = "jpush";
	private static final String KEY_TAGS = "tags";
	private static final int ERROR_INVALID_TAGS = 6001;
	private static final int ERROR_TOO_MANY_TAGS = 6018;
	private static final Pattern VALID_TAG = Pattern.compile("[\\w!@#$&*+=.|\\u4e00-\\u9fa5]+");

	public static void addTags(Context context, int sequence, Set<String> tags) {
		operate(context, sequence, tags, true);
	}

	public static void deleteTags(Context context, int sequence, Set<String> tags) {
		operate(context, sequence, tags, false);
	}

	private static synchronized void operate(Context context, int sequence, Set<String> tags, boolean add) {
		for (String tag : tags) {
			if (tag == null || !VALID_TAG.matcher(tag).matches() || tag.getBytes(Charset.forName("UTF-8")).length > 40) {
				Log.w(TAG, "sequence " + sequence + " failed, code " + ERROR_INVALID_TAGS + ": invalid tag " + tag);
				return;
			}
		}
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		Set<String> current = new HashSet<String>(prefs.getStringSet(KEY_TAGS, Collections.<String>emptySet()));
		if (add) {
			current.addAll(tags);
		} else {
			current.removeAll(tags);
		}
		if (current.size() > 1000) {
			Log.w(TAG, "sequence " + sequence + " failed, code " + ERROR_TOO_MANY_TAGS + ": more than 1000 tags");
			return;
		}
		prefs.edit().putStringSet(KEY_TAGS, current).commit();
		Log.d(TAG, "sequence " + sequence + " done, tags now " + current);
	}
}
