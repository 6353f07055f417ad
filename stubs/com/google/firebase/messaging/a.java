/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (obfuscated com.google.firebase.messaging.a; the app's
 * copy is not on Maven Central). a() = getInstance(), a(topic) = subscribeToTopic, b(topic) = unsubscribeFromTopic.
 * Topic names are checked as FCM checks them ([a-zA-Z0-9-_.~%]{1,900}, else IllegalArgumentException); the
 * subscriptions are kept, as FCM keeps its pending topic operations, in the application's SharedPreferences
 * (in memory when no application is running).
 */
package com.google.firebase.messaging;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class a {
	private static final Pattern TOPIC = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
	private static final String PREFS = "com.google.android.gms.appid";
	private static final String KEY_TOPICS = "topics";
	private static a instance;
	private final Set<String> topics = new HashSet<String>();

	public static synchronized a a() {
		if (instance == null) {
			instance = new a();
			SharedPreferences prefs = prefs();
			if (prefs != null) {
				instance.topics.addAll(prefs.getStringSet(KEY_TOPICS, Collections.<String>emptySet()));
			}
		}
		return instance;
	}

	public synchronized void a(String topic) {
		topics.add(check(topic));
		save();
	}

	public synchronized void b(String topic) {
		topics.remove(check(topic));
		save();
	}

	private static String check(String topic) {
		if (topic != null && topic.startsWith("/topics/")) {
			topic = topic.substring("/topics/".length());
		}
		if (topic == null || !TOPIC.matcher(topic).matches()) {
			throw new IllegalArgumentException("Invalid topic name: " + topic
					+ " does not match the allowed format [a-zA-Z0-9-_.~%]{1,900}");
		}
		return topic;
	}

	private void save() {
		SharedPreferences prefs = prefs();
		if (prefs != null) {
			prefs.edit().putStringSet(KEY_TOPICS, new HashSet<String>(topics)).commit();
		}
	}

	private static SharedPreferences prefs() {
		try {
			Application app = (Application) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			return app == null ? null : app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		} catch (Exception e) {
			return null;
		}
	}
}
