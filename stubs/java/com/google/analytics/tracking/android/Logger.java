// Stand-in for Google Analytics v3's Logger (com.google.analytics.tracking.android): keeps the log
// level the app sets.
package com.google.analytics.tracking.android;

public class Logger {

	public enum LogLevel {
		VERBOSE, INFO, WARNING, ERROR
	}

	private LogLevel mLogLevel = LogLevel.WARNING;

	public void setLogLevel(LogLevel logLevel) {
		// Stored only, unlike the real Logger, which filters messages by it.
		mLogLevel = logLevel;
	}
}
