// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common): the result codes
// the app compares with (any other code is not recoverable), and the result handed to
// OnConnectionFailedListener.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
	public static final int SERVICE_DISABLED = 3;

	/**
	 * Never read here, while the real class returns it from getErrorCode.
	 */
	private final int mErrorCode;

	public ConnectionResult(int errorCode) {
		mErrorCode = errorCode;
	}
}
