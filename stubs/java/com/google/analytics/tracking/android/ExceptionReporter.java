// Stand-in for Google Analytics v3's ExceptionReporter (com.google.analytics.tracking.android): the
// uncaught-exception handler EasyTracker installs; it logs the parser's description (android.util.Log,
// tag "GAV3") and hands the throwable on to the handler it wraps.
package com.google.analytics.tracking.android;

import android.util.Log;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

	static final String TAG = "GAV3";

	private final Thread.UncaughtExceptionHandler mPrevious;
	private ExceptionParser mParser;

	ExceptionReporter(Thread.UncaughtExceptionHandler previous) {
		mPrevious = previous;
	}

	public void setExceptionParser(ExceptionParser parser) {
		mParser = parser;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		String threadName = thread != null ? thread.getName() : null;
		String description = mParser != null ? mParser.getDescription(threadName, throwable)
				: String.valueOf(throwable);
		// Only logged here, while the real reporter sends the description to Google Analytics as a
		// fatal exception hit.
		Log.e(TAG, "Uncaught exception: " + description);
		if (mPrevious != null)
			mPrevious.uncaughtException(thread, throwable);
	}
}
