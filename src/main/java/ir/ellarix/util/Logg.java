/*
 * Writes log lines under the tag APP_NAME and times code spans with one shared start time.
 */
package ir.ellarix.util;

import android.util.Log;

public class Logg {

	/**
	 * The log tag. The application sets it to its own name on start.
	 */
	public static String APP_NAME = "ellarix";
	/**
	 * One static start time, so starting the chronometer again restarts it for every caller.
	 */
	private static long mChornometterStart;

	/**
	 * Logs only in debug mode (see Setting.config).
	 */
	public static void i(String message) {
		if (Setting.isDebug())
			Log.i(APP_NAME, String.valueOf(message));
	}

	public static void printStackTrace(Throwable e) {
		// Errors are logged whether or not debug mode is on.
		Log.e(APP_NAME, String.valueOf(e), e);
	}

	public static void startChornometter() {
		mChornometterStart = System.currentTimeMillis();
	}

	/**
	 * @return mils passed since startChornometter
	 */
	public static long stopChornometter() {
		return System.currentTimeMillis() - mChornometterStart;
	}
}
