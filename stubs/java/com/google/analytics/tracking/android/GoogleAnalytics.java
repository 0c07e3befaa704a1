// Stand-in for Google Analytics v3's GoogleAnalytics (com.google.analytics.tracking.android): one
// instance holding the dry-run and opt-out flags and the Logger.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	private final Logger mLogger = new Logger();
	private boolean mDryRun;
	private volatile boolean mAppOptOut;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null)
			sInstance = new GoogleAnalytics();
		return sInstance;
	}

	public void setDryRun(boolean dryRun) {
		// Stored but never read here, while the real flag keeps hits from being sent.
		mDryRun = dryRun;
	}

	public Logger getLogger() {
		return mLogger;
	}

	public void setAppOptOut(boolean optOut) {
		mAppOptOut = optOut;
	}

	boolean isAppOptOut() {
		return mAppOptOut;
	}
}
