/*
 * Holds the static settings that config sets once, and answers the derived ids. Logg reads isDebug
 * and shenasa's id comes from ShenasaPreference.
 */
package ir.ellarix.util;

import android.content.Context;

import ir.ellarix.shenasa.ShenasaPreference;

public class Setting {

	/**
	 * Read as null until config runs, so config has to come before any getter.
	 */
	private static String mProjectId;
	private static String mShenasaAppId;
	private static String mMessageServicePackageId;
	private static boolean mLoadFromLocal;
	private static boolean mDebug;

	/**
	 * @param projectId
	 *            the ellarix project id
	 * @param shenasaAppId
	 *            the app id on shenasa, null for the project id
	 * @param messageServicePackageId
	 *            the package id on the message service, null for the project id
	 * @param loadFromLocal
	 *            true talks to the dev servers instead of the production ones
	 * @param debug
	 *            true writes Logg.i to the log
	 */
	public static void config(String projectId, String shenasaAppId, String messageServicePackageId,
			boolean loadFromLocal, boolean debug) {
		mProjectId = projectId;
		// null here makes getShenasaAppId answer the project id.
		mShenasaAppId = shenasaAppId;
		mMessageServicePackageId = messageServicePackageId;
		mLoadFromLocal = loadFromLocal;
		mDebug = debug;
	}

	public static String getShenasaAppId() {
		// For example config("p", null, "m", ...) gives "p" here and "m" for the message service.
		return mShenasaAppId != null ? mShenasaAppId : mProjectId;
	}

	public static String getMessageServicePackageId() {
		return mMessageServicePackageId != null ? mMessageServicePackageId : mProjectId;
	}

	/**
	 * @return the device id shenasa gave this device, "" before registration
	 */
	public static String getDeviceId(Context context) {
		// Read fresh from the preferences on every call, so an id saved by Shenasa shows up right
		// away.
		return new ShenasaPreference(context).getDeviceId();
	}

	public static boolean isLoadFromLocal() {
		return mLoadFromLocal;
	}

	public static boolean isDebug() {
		return mDebug;
	}
}
