/*
 * Stand-in for Google Analytics v3's EasyTracker, which no registry serves: it keeps the fields
 * set on it and logs each hit with android.util.Log instead of sending it.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class EasyTracker {
	private static final String TAG = "EasyTracker";
	private static EasyTracker sInstance;
	private final Map<String, String> mFields = new HashMap<String, String>();

	public static synchronized EasyTracker getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new EasyTracker();
		}
		return sInstance;
	}

	public void activityStart(Activity activity) {
		Log.d(TAG, "activity start: " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.d(TAG, "activity stop: " + activity.getClass().getSimpleName());
	}

	public synchronized void set(String key, String value) {
		mFields.put(key, value);
	}

	public synchronized void send(Map<String, String> hit) {
		Map<String, String> fields = new HashMap<String, String>(mFields);
		fields.putAll(hit);
		Log.i(TAG, "hit: " + fields);
	}
}
