// Stand-in for Google Play services' LocationClient (com.google.android.gms.location), built on
// Android's LocationManager: connect reports onConnected (or onConnectionFailed when Play services are
// set unavailable), getLastLocation hands on the newest last known location of any provider, and
// requestLocationUpdates forwards the provider's fixes to the listener until disconnect.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationClient implements GooglePlayServicesClient {

	private final Context mContext;
	private final ConnectionCallbacks mCallbacks;
	private final OnConnectionFailedListener mFailedListener;
	private final List<android.location.LocationListener> mForwarders = new ArrayList<android.location.LocationListener>();
	private boolean mConnected;

	public LocationClient(Context context, ConnectionCallbacks callbacks,
			OnConnectionFailedListener failedListener) {
		mContext = context;
		mCallbacks = callbacks;
		mFailedListener = failedListener;
	}

	private LocationManager manager() {
		return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * This stub reports onConnected before connect returns, whereas the Play services connect
	 * returns at once and calls back later.
	 */
	public void connect() {
		int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
		if (code != ConnectionResult.SUCCESS) {
			if (mFailedListener != null)
				mFailedListener.onConnectionFailed(new ConnectionResult(code));
			return;
		}
		mConnected = true;
		if (mCallbacks != null)
			mCallbacks.onConnected(null);
	}

	public void disconnect() {
		LocationManager manager = manager();
		for (android.location.LocationListener forwarder : mForwarders)
			manager.removeUpdates(forwarder);
		mForwarders.clear();
		if (mConnected) {
			mConnected = false;
			if (mCallbacks != null)
				mCallbacks.onDisconnected();
		}
	}

	/** The newest last known location of any provider that has one, or null. */
	public Location getLastLocation() {
		// This stub answers whether or not connect succeeded, while Play services throws
		// IllegalStateException when the client is not connected.
		LocationManager manager = manager();
		Location best = null;
		for (String provider : manager.getAllProviders()) {
			Location location;
			try {
				location = manager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				continue;
			}
			if (location != null && (best == null || location.getTime() > best.getTime()))
				best = location;
		}
		return best;
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		String provider = request.mPriority == LocationRequest.PRIORITY_HIGH_ACCURACY
				? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		android.location.LocationListener forwarder = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		// Only the fastest interval reaches LocationManager and the value from setInterval goes
		// unused, unlike the fused provider, which works to the interval.
		manager().requestLocationUpdates(provider, request.mFastestInterval, 0f, forwarder,
				Looper.getMainLooper());
		mForwarders.add(forwarder);
	}
}
