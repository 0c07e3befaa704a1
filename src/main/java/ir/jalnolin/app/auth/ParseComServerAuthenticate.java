/*
 * Signs a user in with one HTTP GET to the login URL, carrying an API key, the URL-encoded user
 * name and the encoded password as query parameters. A 200 response is parsed by
 * Response.parseJson and its key field is returned as the token. Any other status becomes an
 * Exception whose message getFaiulreMessage picks from string resources.
 */
package ir.jalnolin.app.auth;

import android.content.Context;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.Urls;
import ir.jalnolin.app.util.Base64;
import ir.ellarix.util.Logg;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ServerAuthenticate implementation that signs in against the app's web API
 * and returns the key sent back by the server as the auth token.
 */
public class ParseComServerAuthenticate implements ServerAuthenticate {

	@Override
	public String signIn(Context context, final String userName, final String userPass, final String authType) throws Exception {
		Logg.i("Start Signin Process");

		DefaultHttpClient httpClient = new DefaultHttpClient();
		String url = Urls.PROFILE_LOGIN;
		// password is sent base64-encoded; its '+', '/' and '=' are URL-encoded for the query
		String passHashed = URLEncoder.encode(Base64.encode(userPass.getBytes()), "UTF-8");
		String prodKey = "YOUR_API_KEY";
		// A null user name passes through String.format as the text null. URLEncoder turns a space
		// into '+', so the name "a b" is sent as username=a+b.
		String encodedUserName = userName != null ? URLEncoder.encode(userName, "UTF-8") : null;
		String query = String.format("%s=%s&%s=%s&%s=%s", "key", prodKey,"username", encodedUserName, "hash", passHashed);

		url += "?" + query;
		HttpGet httpGet = new HttpGet(url);
		httpClient.getParams().setParameter("http.useragent", Urls.getUserAgent(context));
		String authtoken = null;

		try {

			HttpResponse resp = httpClient.execute(httpGet);

			// The body is read before the status check so a failed response can still supply its
			// message.
			String responseStr = EntityUtils.toString(resp.getEntity());
			if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new Exception(getFaiulreMessage(context, responseStr));
			}
			Response r = Response.parseJson(responseStr);
			authtoken = r.key;

		} catch (IOException e) {
			// I/O failures are printed and not rethrown, leaving authtoken null, so the caller
			// receives null instead of an exception; JSON errors are not caught here and
			// propagate.
			e.printStackTrace();

		}
		return authtoken;
	}

	/**
	 * Only the server message "this user is unavailable" maps to the invalid-values text; any
	 * other message, a missing field or a non-JSON body falls through to the generic try-again
	 * text.
	 */
	private String getFaiulreMessage(Context context, String responseStr) {
		String message;
		try {

			JSONObject json = new JSONObject(responseStr);
			String msg = json.getString("message");
			if (msg.equals("this user is unavailable")) {
				message = context.getResources().getString(R.string.toast_error_enterd_values_not_valid);
			} else
				throw new Exception();
		} catch (Exception e) {
			message = context.getResources().getString(R.string.toast_error_try_again);
		}
		return message;
	}

	public static class Response {
		String key;
		String message;

		/**
		 * Both key and message must be present, otherwise getString throws JSONException, which
		 * signIn lets escape to its caller.
		 */
		public static Response parseJson(String responseJsonStr) throws JSONException {

			JSONObject json = new JSONObject(responseJsonStr);
			Response r = new Response();
			r.key = json.getString("key");
			r.message = json.getString("message");
			return r;

		}
	}
}
