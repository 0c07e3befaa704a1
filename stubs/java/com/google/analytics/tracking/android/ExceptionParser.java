// Stand-in for Google Analytics v3's ExceptionParser (com.google.analytics.tracking.android): turns an
// uncaught throwable into the description ExceptionReporter reports.
package com.google.analytics.tracking.android;

public interface ExceptionParser {
	String getDescription(String threadName, Throwable throwable);
}
