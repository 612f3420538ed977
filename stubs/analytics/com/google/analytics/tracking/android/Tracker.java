/*
 * Stand-in for Google Analytics v3's Tracker, which no package registry serves: it keeps the
 * fields that set() gives and logs each hit (those fields and the hit's own) under the tag
 * "Analytics" with android.util.Log, instead of sending it to Google.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Tracker {
	static final String TAG = "Analytics";
	private final Map<String, String> fields = new HashMap<String, String>();

	public void set(String key, String value) {
		fields.put(key, value);
	}

	public void send(Map<String, String> hit) {
		Map<String, String> all = new TreeMap<String, String>(fields);
		all.putAll(hit);
		Log.i(TAG, "hit " + all);
	}
}
