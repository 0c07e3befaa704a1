/*
 * Stores each field of shenasa's update notice in the private "update" preferences, under keys
 * named after the JSON fields.
 */
package ir.ellarix.util.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the latest update notice of shenasa.
 */
public class UpdatePrefrecene {

	public static final String PREF_FILE_NAME = "update";
	private SharedPreferences mPref;

	public UpdatePrefrecene(Context context) {
		mPref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
	}

	public void setVersionCode(int versionCode) {
		// Each setter commits on its own, so saving a whole notice means one synchronous write per
		// field.
		mPref.edit().putInt("version_code", versionCode).commit();
	}

	public void setChangeLog(String changeLog) {
		mPref.edit().putString("change_log", changeLog).commit();
	}

	public void setDownloadLink(String downloadLink) {
		mPref.edit().putString("download_link", downloadLink).commit();
	}

	public void setVersionName(String versionName) {
		mPref.edit().putString("version_name", versionName).commit();
	}

	public void setSystemMessage(boolean systemMessage) {
		mPref.edit().putBoolean("system_message", systemMessage).commit();
	}
}
