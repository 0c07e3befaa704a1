/*
 * Registers the device with the shenasa server over HTTP POST as soon as it is constructed. A
 * successful answer stores the device id in ShenasaPreference, passes any update notice to the
 * notify listener, and then passes the device and application ids to the info listener. A failed
 * request, a status other than "OK" or a malformed answer goes to the info listener's onError.
 * Listeners set after construction apply only if they are in place when the answer arrives.
 */
package ir.ellarix.shenasa;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import ir.ellarix.shenasa.interfaces.OnInfoRegisteredListener;
import ir.ellarix.shenasa.interfaces.OnNewManagerNotifyAvailableListener;
import ir.ellarix.util.AppUtil;
import ir.ellarix.util.DeviceUtil;
import ir.ellarix.util.Logg;
import ir.ellarix.util.NetUtil;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the device on shenasa, which answers the device id and, when there is one, an update
 * notice. The answer comes later, through the listeners set after the constructor.
 */
public class Shenasa {

	/**
	 * The system property can override the address; it has to end with a slash, because "register"
	 * is appended directly.
	 */
	public static final String SHENASA_ADDRESS_LOCAL = System.getProperty("ellarix.shenasa.url.local",
			"https://shenasa.ellarix.example/dev/");
	public static final String SHENASA_ADDRESS_UP = System.getProperty("ellarix.shenasa.url",
			"https://shenasa.ellarix.example/api/");
	private Context mContext;
	private String mAppId;
	private OnInfoRegisteredListener mOnInfoRegisteredListener;
	private OnNewManagerNotifyAvailableListener mNewManagerNotifyListener;

	/**
	 * @param loadFromLocal
	 *            true talks to the dev server instead of the production one
	 */
	public Shenasa(Context context, String appId, boolean loadFromLocal) {
		mContext = context;
		mAppId = appId;
		// The request goes out in the constructor, so each new instance registers again.
		register((loadFromLocal ? SHENASA_ADDRESS_LOCAL : SHENASA_ADDRESS_UP) + "register");
	}

	public void setOnInfoRegisteredListener(OnInfoRegisteredListener listener) {
		mOnInfoRegisteredListener = listener;
	}

	public void setNewManagerNotifyListener(OnNewManagerNotifyAvailableListener listener) {
		mNewManagerNotifyListener = listener;
	}

	private void register(String url) {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The imei comes from DeviceUtil; with app_id, the package name and the version code it
		// forms the form body.
		params.add(new BasicNameValuePair("imei", DeviceUtil.getImei(mContext)));
		params.add(new BasicNameValuePair("app_id", mAppId));
		params.add(new BasicNameValuePair("package", mContext.getPackageName()));
		params.add(new BasicNameValuePair("app_version", String.valueOf(AppUtil.getAppVersion(mContext))));

		NetUtil.POST(mContext, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Logg.i("shenasa responce " + content);
				// The server's body is reported when there is one, otherwise the error's text.
				onError(content != null ? content : String.valueOf(error));
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Logg.i("shenasa responce " + content);
				try {
					JSONObject jo = new JSONObject(content);
					// A missing "status" key throws JSONException, which ends in the same onError
					// as a wrong status.
					if (!jo.getString("status").equals("OK")) {
						onError(content);
						return;
					}
					String deviceId = jo.getString("device_id");
					// The id is saved before any listener runs, so Setting.getDeviceId already
					// returns it inside the callbacks.
					new ShenasaPreference(mContext).setDeviceId(deviceId);
					// The update notice is handed on before the registration ends.
					if (jo.has("update") && mNewManagerNotifyListener != null)
						mNewManagerNotifyListener.onNewManagerNotifyAvailable(new ManagerNotifyItem(jo
								.getJSONObject("update")));
					// A missing application_id throws here after the device id is saved and the
					// update notice delivered, and that answer is then reported through onError.
					if (mOnInfoRegisteredListener != null)
						mOnInfoRegisteredListener.onInfoRegisteredListener(deviceId, jo.getString("application_id"));
				} catch (JSONException e) {
					Logg.printStackTrace(e);
					onError(content);
				}
			}
		});
	}

	/**
	 * Errors go only to the info listener; without one they are only logged above.
	 */
	private void onError(String data) {
		if (mOnInfoRegisteredListener != null)
			mOnInfoRegisteredListener.onError(data);
	}
}
