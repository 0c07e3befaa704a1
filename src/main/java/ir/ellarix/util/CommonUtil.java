package ir.ellarix.util;

public class CommonUtil {

	/**
	 * @return the time in php way
	 */
	public static long getPhpTimeStamp() {
		// Integer division truncates, so 5,999 ms gives 5.
		return  System.currentTimeMillis() / 1000;
	}

	/**
	 * @param phpTimeStamp
	 *            send the time stamp from php
	 * @return UNIX time stamp(including milisecond)
	 */
	public static long getTimeStampFromphp(long phpTimeStamp) {
		return 1000 * phpTimeStamp;
	}

}
