// Stand-in for Google Play services' GoogleCloudMessaging (com.google.android.gms.gcm): register hands
// back a registration id made from the sender id and the package name, "regid-<sender>-<package>".
package com.google.android.gms.gcm;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

public class GoogleCloudMessaging {

	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		// Each call builds a new instance here, while the Play services getInstance returns one
		// shared instance.
		return new GoogleCloudMessaging(context);
	}

	public String register(String senderId) throws IOException {
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) != ConnectionResult.SUCCESS)
			throw new IOException("SERVICE_NOT_AVAILABLE");
		if (senderId == null || senderId.length() == 0)
			throw new IOException("INVALID_SENDER");
		return "regid-" + senderId + "-" + mContext.getPackageName();
	}
}
