/*
 * Registers the device for push messages and reports the registration to a backend once.
 * registerOnGCM drives the flow: it confirms Play Services are available, reuses the registration
 * ID kept in the "gcm" preferences file unless the app version changed, otherwise obtains a new
 * one, then stores it and posts it with app, IMEI and device identifiers to the register URL. The
 * "submited" preference links separate calls: it is set only after the server answers status OK,
 * so later calls resend until then. GCM_SENDER_ID must be assigned before registering.
 */
package ir.ellarix.gcmlibrary;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpResponseHandler;

import ir.ellarix.util.AppUtil;
import ir.ellarix.util.DeviceUtil;
import ir.ellarix.util.Logg;
import ir.ellarix.util.NetUtil;
import ir.ellarix.util.Setting;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMUtil {

	public static String GCM_SENDER_ID;
	/**
	 * Both register endpoints can be overridden through JVM system properties; getRegisterUrl
	 * picks one of them at each submission.
	 */
	public static final String GCM_REGISTER_ADDRESS_LOCAL = System.getProperty("ellarix.gcm.register.url.local", "https://push-dev.example/api/register");
	public static final String GCM_REGISTER_ADDRESS_UP = System.getProperty("ellarix.gcm.register.url", "https://push.example/api/register");
	public static final String GCM_PREF_FILE_NAME = "gcm";
	/**
	 * Registration ID for this instance; empty until registerOnGCM loads or obtains one.
	 */
	private String mRegId;
	private GoogleCloudMessaging gcm;
	private Context mContext;
	public GCMUtil(Context context) {
		mRegId = "";
		mContext = context;
	}

	/**
	 * An IOException from gcm.register reaches the caller before any preference is written in that
	 * branch.
	 */
	public void registerOnGCM() throws IOException {
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(mContext);
			mRegId = getRegistrationId();
			if (mRegId.length() == 0) {
				// Reached when no ID is stored or the app version changed, e.g. stored version 3
				// and current version 4 yields an empty ID here.
				mRegId = gcm.register(GCM_SENDER_ID);
				// A new ID is not submitted yet, whatever the flag says of the one before.
				mContext.getSharedPreferences(GCM_PREF_FILE_NAME, Context.MODE_PRIVATE).edit()
						.putBoolean("submited", false).commit();
				sendServerLogError("gcm_register", "can not find RegId");
			}
			// Storing comes before the request, so if the POST fails the next call finds the
			// stored ID, skips registering and only resubmits.
			if (!isGcmSubmited() && mRegId.length() != 0) {
				storeRegistrationId();
				sendSubmitRequest();
			}
		} else {
			Logg.i("no valid google play services");
			sendServerLogError("gcm_register", "no valid google play services");
		}
	}

	public boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(mContext);
		return resultCode == ConnectionResult.SUCCESS;
	}

	private String getRegisterUrl() {
		return Setting.isLoadFromLocal()?GCM_REGISTER_ADDRESS_LOCAL:GCM_REGISTER_ADDRESS_UP;
	}

	private void sendSubmitRequest() {
		ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		postParams.add(new BasicNameValuePair("app_id", Setting
				.getShenasaAppId()));
		postParams.add(new BasicNameValuePair("reg_id", mRegId));
		postParams.add(new BasicNameValuePair("imei", DeviceUtil
				.getImei(mContext)));
		postParams.add(new BasicNameValuePair("device_id", Setting
				.getDeviceId(mContext)));
		
		// The handler runs after the response arrives; registerOnGCM has already returned by then.
		NetUtil.POST(mContext, getRegisterUrl(), postParams,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Logg.i("GCM REGISTER responce " + content);
						sendServerLogError("imbot_responce", content);

					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Logg.i("GCM REGISTER responce " + content);
						try {
							JSONObject jo = new JSONObject(content);
							// Any other status leaves the flag false; a body that is not JSON or
							// lacks "status" raises JSONException, which is only logged.
							if (jo.getString("status").equals("OK")) {
								setGcmSubmited();
							}
						} catch (JSONException e) {
							Logg.printStackTrace(e);
						}
					}

				});
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there
	 * is one.
	 * <p>
	 * If result is empty, the registration has failed.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId() {
		final SharedPreferences prefs = mContext.getSharedPreferences(
				GCM_PREF_FILE_NAME, Context.MODE_PRIVATE);
		String registrationId = prefs.getString("reg_id", "");
		if (registrationId.length() == 0) {
			registrationId = "";
		} else {
			// Check if app was updated; if so, it must clear the registration
			// ID
			// since the existing regID is not guaranteed to work with the new
			// app version.
			int registeredVersion = prefs.getInt("reg_id_app_version", 0);
			int currentVersion = AppUtil.getAppVersion(mContext);
			// A missing stored version reads as 0, so it differs from any nonzero current version
			// and forces a new registration.
			if (registeredVersion != currentVersion) {
				Logg.i("App version changed.");
				registrationId = "";
			}

		}
		return registrationId;
	}

	/**
	 * Unset reads as false, so an ID counts as not yet submitted until a successful response.
	 */
	private boolean isGcmSubmited() {
		final SharedPreferences prefs = mContext.getSharedPreferences(
				GCM_PREF_FILE_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean("submited", false);
	}

	private void setGcmSubmited() {
		final SharedPreferences prefs = mContext.getSharedPreferences(
				GCM_PREF_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("submited", true);
		editor.commit();
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 */
	private void storeRegistrationId() {
		final SharedPreferences prefs = mContext.getSharedPreferences(
				GCM_PREF_FILE_NAME, Context.MODE_PRIVATE);
		int appVersion = AppUtil.getAppVersion(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		// Saving the version beside the ID lets getRegistrationId discard it after an app update.
		editor.putString("reg_id", mRegId);
		editor.putInt("reg_id_app_version", appVersion);
		editor.commit();
	}

	private void sendServerLogError(String type, String desc) {
		JSONObject params = new JSONObject();
		try {
			params.put("status", "fail");
			params.put("exception", desc);
		} catch (JSONException e) {
		}

	}

}
