/*
 * Stand-in for EasyTracker of Google Analytics for Android v2, which no package registry serves.
 * It records the names of the views the app reports and sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EasyTracker {
	private static final EasyTracker tracker = new EasyTracker();

	private final List<String> views = Collections.synchronizedList(new ArrayList<String>());

	public static EasyTracker getTracker() {
		return tracker;
	}

	/**
	 * Records the view name; never throws.
	 */
	public void trackView(String viewName) {
		views.add(viewName);
	}

	/**
	 * The view names recorded so far, oldest first.
	 */
	public List<String> getViews() {
		return views;
	}
}
