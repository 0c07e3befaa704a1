/*
 * Carries the text and location of a short post and sends it through Client.postTweet, reporting
 * to a ResultListener. postTweet keeps the same order as the link upload: it skips when there is
 * no listener, reports a no-network error when offline, and requires the user key saved by
 * UserProfile before calling onStart and sending. The AQuery callback logs the raw reply and
 * status code, and it parses only a 200 reply. A status of "success" gives onSuccess; any other
 * status gives onFaild with the server message.
 */
package ir.jalnolin.app.api.model;

import android.content.Context;
import android.location.Location;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import ir.jalnolin.app.api.Client;
import ir.jalnolin.app.api.handler.ErrorHandler;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.ellarix.util.Logg;
import ir.ellarix.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category class ServiceBridge box to connect UI from API
 */
public class UploadTweet extends ErrorHandler {

    private String text;
    private String location;

    public static void postTweet(final Context context, UploadTweet uploadTweet, final ResultListener resultListener) {
        if (resultListener == null)
            return;

        if (!NetUtil.isConnected(context)) {
            callBackNoNetworkError(context, resultListener);
        } else {
            // Without a stored key, no request is sent and the listener gets an unknown error
            // without an onStart first.
            String userKey = UserProfile.getKey(context);
            if (userKey == null)
                callBackUnknownError(context, resultListener);
            else {
                resultListener.onStart();
                Client.postTweet(uploadTweet, userKey, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject object, AjaxStatus status) {
                        super.callback(url, object, status);
                        Logg.i("POST TWEET: " + object + "   " + status.getCode() + "     " + status.getError());
                        // Non-200 replies and unparseable JSON both become the same unknown error,
                        // so in those cases no server message reaches the listener.
                        if (status.getCode() == 200) {
                            // Here we know response is kind of JSON
                            try {
                                handleSuccess(object);
                            } catch (JSONException e) {
                                Logg.printStackTrace(e);
                                callBackUnknownError(context, resultListener);
                            }

                        } else {
                            callBackUnknownError(context, resultListener);
                        }
                    }

                    // "message" is read only for a failure, so a success response needs none; a
                    // failure lacking it is reported as an unknown error.
                    private void handleSuccess(JSONObject object) throws JSONException {
                        String status = object.getString("status");
                        if (status.equals("success"))
                            resultListener.onSuccess();
                        else
                            resultListener.onFaild(object.getString("message"));
                    }


                });
            }
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Rounds the same way as UploadLink: seven decimal places per coordinate, joined as lat,lng. A
     * null Location keeps the previous value, and this setter is the only way location gets set
     * here.
     */
    public void setLocation(Location loc) {
        if (loc != null) {
            double dblLatt = Math.round(loc.getLatitude() * 10000000)
                    / (double) 10000000;
            double dblLang = Math.round(loc.getLongitude() * 10000000)
                    / (double) 10000000;
            this.location = dblLatt + "," + dblLang;

        }
    }

}
