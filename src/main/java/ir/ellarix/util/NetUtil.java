/*
 * Holds one AsyncHttpClient for the whole process and sends GET and POST requests with name-value
 * pairs turned into RequestParams; the response reaches the caller's handler.
 */
package ir.ellarix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

public class NetUtil {

	/**
	 * Built on first use and shared by all requests.
	 */
	private static AsyncHttpClient mClient;

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * @param params
	 *            added to the query, may be null
	 */
	public static void GET(Context context, String url, ArrayList<BasicNameValuePair> params,
			AsyncHttpResponseHandler handler) {
		getClient(context).get(context, url, toRequestParams(params), handler);
	}

	/**
	 * @param params
	 *            sent as a urlencoded form, may be null
	 */
	public static void POST(Context context, String url, ArrayList<BasicNameValuePair> params,
			AsyncHttpResponseHandler handler) {
		getClient(context).post(context, url, toRequestParams(params), handler);
	}

	private static synchronized AsyncHttpClient getClient(Context context) {
		// Synchronized, so calls racing on the first request still build only one client.
		if (mClient == null) {
			mClient = new AsyncHttpClient();
			// e.g. "JALNOLIN APP 1.0 1"
			mClient.setUserAgent(AppUtil.getAppName(context).toUpperCase(Locale.ENGLISH) + " APP "
					+ AppUtil.getAppVersionName(context) + " " + AppUtil.getAppVersion(context));
		}
		return mClient;
	}

	private static RequestParams toRequestParams(ArrayList<BasicNameValuePair> params) {
		// A null list gives null params, so the request carries no parameters.
		if (params == null)
			return null;
		RequestParams requestParams = new RequestParams();
		for (BasicNameValuePair pair : params)
			requestParams.add(pair.getName(), pair.getValue());
		return requestParams;
	}
}
