// Stand-in for Google Play services' GooglePlayServicesUtil (com.google.android.gms.common): answers
// SUCCESS unless a test sets another code with setAvailability; the error dialog says Play services
// are missing (or need an update, or are disabled).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

	private static volatile int sAvailability = ConnectionResult.SUCCESS;

	private GooglePlayServicesUtil() {
	}

	/** Test hook: the code isGooglePlayServicesAvailable answers from now on. Nothing in the app calls it. */
	public static void setAvailability(int resultCode) {
		sAvailability = resultCode;
	}

	/**
	 * Ignores context, while the real method inspects the device's installed Play services.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return sAvailability;
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING
				|| errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
				|| errorCode == ConnectionResult.SERVICE_DISABLED;
	}

	/**
	 * Ignores requestCode, and OK only closes the dialog, while the real dialog's button starts
	 * the repair activity for a result with that code.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		String message;
		switch (errorCode) {
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			message = "This app needs a newer version of Google Play services.";
			break;
		case ConnectionResult.SERVICE_DISABLED:
			message = "Google Play services is disabled on this device.";
			break;
		default:
			message = "Google Play services is missing on this device.";
			break;
		}
		return new AlertDialog.Builder(activity)
				.setTitle("Google Play services")
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
