/*
 * Converts dp to pixels and reads the screen width through one lazily created instance tied to the
 * application context.
 */
package ir.ellarix.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class SizeUtil {

	private static SizeUtil sizeUtil = null;
	private Context mContext;

	private SizeUtil(Context context) {
		// The application context lets the instance outlive any activity that created it.
		mContext = context.getApplicationContext();
	}

	public static SizeUtil getInstance(Context context) {
		// Only the first call's context is kept; later contexts are ignored.
		if (sizeUtil == null)
			sizeUtil = new SizeUtil(context);
		return sizeUtil;
	}

	private DisplayMetrics getDisplayMetrics() {
		return mContext.getResources().getDisplayMetrics();
	}

	/**
	 * @return the pixels of dp on this screen, rounded
	 */
	public int getRootPxFromDp(float dp) {
		// Density 1.5 turns 10dp into 15px, and 3dp into 4.5, which rounds to 5.
		return Math.round(dp * getDisplayMetrics().density);
	}

	public int getScreenWidth() {
		return getDisplayMetrics().widthPixels;
	}
}
