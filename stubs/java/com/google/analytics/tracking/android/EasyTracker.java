// Stand-in for Google Analytics v3's EasyTracker (com.google.analytics.tracking.android): getInstance
// installs an ExceptionReporter as the default uncaught-exception handler (once, wrapping the one
// before); activityStart/activityStop note the activity in the log unless the app opted out.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {

	private static EasyTracker sInstance;

	private final Context mContext;

	private EasyTracker(Context context) {
		mContext = context;
	}

	public static synchronized EasyTracker getInstance(Context context) {
		if (sInstance == null)
			sInstance = new EasyTracker(context.getApplicationContext() != null
					? context.getApplicationContext() : context);
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (!(current instanceof ExceptionReporter))
			Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(current));
		return sInstance;
	}

	/**
	 * Only logs the class name here, while the real EasyTracker also sends a screen hit to Google
	 * Analytics.
	 */
	public void activityStart(Activity activity) {
		if (!GoogleAnalytics.getInstance(mContext).isAppOptOut())
			Log.i(ExceptionReporter.TAG, "activityStart: " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		if (!GoogleAnalytics.getInstance(mContext).isAppOptOut())
			Log.i(ExceptionReporter.TAG, "activityStop: " + activity.getClass().getName());
	}
}
