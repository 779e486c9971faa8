/*
 * Stand-in for Google Analytics v3's Fields, which no registry serves: only the field name that
 * TelvevanAnalytics uses.
 */
package com.google.analytics.tracking.android;

public class Fields {
	public static final String SCREEN_NAME = "screenName";
}
