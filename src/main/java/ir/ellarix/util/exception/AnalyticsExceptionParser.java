/*
 * Turns an uncaught throwable into a text description combining the thread name and its full stack
 * trace.
 */
package ir.ellarix.util.exception;

import com.google.analytics.tracking.android.ExceptionParser;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AnalyticsExceptionParser implements ExceptionParser {

	@Override
	public String getDescription(String thread, Throwable throwable) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// Writes the whole trace, causes included, into sw.
		throwable.printStackTrace(pw);
		return "Thread: " + thread + ", Exception: " + sw.toString();
	}
}
