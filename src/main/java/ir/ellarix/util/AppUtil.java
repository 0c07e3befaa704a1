/*
 * Reads the app's label and version from the PackageManager and builds the share chooser for the
 * app's store page.
 */
package ir.ellarix.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;

public class AppUtil {

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * @return the versionCode, 0 if it can not be read
	 */
	public static int getAppVersion(Context context) {
		try {
			// NameNotFoundException for the app's own package is not expected, but it gives 0,
			// which then goes into the shenasa form and the user agent.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			Logg.printStackTrace(e);
			return 0;
		}
	}

	public static String getAppVersionName(Context context) {
		try {
			// null on failure ends up as the text "null" in NetUtil's user agent.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			Logg.printStackTrace(e);
			return null;
		}
	}

	/**
	 * Lets the user send the app's name and its store page to someone.
	 */
	public static void sendApplication(Context context) {
		// The package name selects the store page for the app.
		String text = getAppName(context) + "\n" + "http://cafebazaar.ir/app/?id=" + context.getPackageName();
		// The chooser is titled with the app name, so the user picks which app shares the text.
		context.startActivity(Intent.createChooser(ShareUtil.getShareTextIntent(text), getAppName(context)));
	}
}
