/*
 * Stand-in for Google Analytics v3's MapBuilder, which no registry serves: builds the fields of
 * an app-view or event hit, with only the members TelvevanAnalytics calls.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
	private final Map<String, String> mFields = new HashMap<String, String>();

	public static MapBuilder createAppView() {
		return new MapBuilder().set("hitType", "appview");
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder().set("hitType", "event").set("eventCategory", category)
				.set("eventAction", action).set("eventLabel", label)
				.set("eventValue", value == null ? null : value.toString());
	}

	private MapBuilder set(String name, String value) {
		if (value != null) {
			mFields.put(name, value);
		}
		return this;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(mFields);
	}
}
