/*
 * Reads one update notice from shenasa's JSON answer into fixed fields and exposes them through
 * getters.
 */
package ir.ellarix.shenasa;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An update notice of shenasa: a newer version of the app, or a system message.
 */
public class ManagerNotifyItem {

	private int mVersionCode;
	private String mVersionName;
	private String mChangelogs;
	private String mDownloadLink;
	private boolean mSystemMessage;

	/**
	 * Every key is required: a missing key or a wrong type throws JSONException and no item is
	 * built, which Shenasa reports through its onError.
	 */
	public ManagerNotifyItem(JSONObject json) throws JSONException {
		mVersionCode = json.getInt("version_code");
		mVersionName = json.getString("version_name");
		mChangelogs = json.getString("changelogs");
		mDownloadLink = json.getString("download_link");
		mSystemMessage = json.getBoolean("system_message");
	}

	public int getVersionCode() {
		return mVersionCode;
	}

	public String getVersionName() {
		return mVersionName;
	}

	public String getChangelogs() {
		return mChangelogs;
	}

	public String getDownloadLink() {
		return mDownloadLink;
	}

	public boolean isSystemMessage() {
		return mSystemMessage;
	}
}
