// Stand-in for Google Play services' LocationRequest (com.google.android.gms.location): priority and
// intervals that LocationClient passes on to Android's LocationManager (high accuracy: GPS, else
// network; the fastest interval as the minimum time between fixes).
package com.google.android.gms.location;

public class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	int mPriority;
	long mInterval;
	long mFastestInterval;

	public static LocationRequest create() {
		// All fields start at zero here, while the Play services create sets balanced priority and
		// nonzero intervals.
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		mPriority = priority;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		mInterval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		mFastestInterval = millis;
		return this;
	}
}
