// Stand-in for Google Analytics v3's GAServiceManager (com.google.analytics.tracking.android): keeps
// the dispatch period the app sets; nothing is sent anywhere.
package com.google.analytics.tracking.android;

public class GAServiceManager {

	private static final GAServiceManager INSTANCE = new GAServiceManager();

	private int mDispatchPeriod;

	private GAServiceManager() {
	}

	public static GAServiceManager getInstance() {
		return INSTANCE;
	}

	public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
		mDispatchPeriod = dispatchPeriodInSeconds;
	}
}
