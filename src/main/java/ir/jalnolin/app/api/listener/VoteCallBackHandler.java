/*
 * Turns the server's answer to a vote request into ResultListener calls. An HTTP 200 reply is read
 * as a JSON object whose status field chooses between onSuccess and onFaild, and both carry the
 * server's message. Any other code, or a body that is missing its keys, gives the generic
 * try-again message instead.
 */
package ir.jalnolin.app.api.listener;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import ir.jalnolin.app.R;
import ir.ellarix.util.Logg;

import org.json.JSONException;
import org.json.JSONObject;

public class VoteCallBackHandler extends AjaxCallback<JSONObject> {

    Context mContext;
    ResultListener mResultListener;

    public VoteCallBackHandler(Context context, ResultListener resultListener) {
        mContext = context;
        mResultListener = resultListener;
    }

    @Override
    public void callback(String url, JSONObject object, AjaxStatus status) {
        super.callback(url, object, status);

        // Any code other than 200 is reported with the generic message, never the server's own
        // text.
        if (status.getCode() == 200) {
            try {
                handleSuccess(object);
            } catch (JSONException e) {
                Logg.printStackTrace(e);
                callBackUnknownError(mContext, mResultListener);
            }
        } else {
            callBackUnknownError(mContext, mResultListener);
        }

    }

    private void handleSuccess(JSONObject object) throws JSONException {

        String status = object.getString("status");

        // The message is a String, so this call binds to onSuccess(Object), not the List overload.
        // A missing status or message key throws JSONException, which callback turns into the
        // generic error.
        if (status.equals("success"))
            mResultListener.onSuccess(object.getString("message"));
        else
            mResultListener.onFaild(object.getString("message"));

    }

    private static void callBackUnknownError(Context context, ResultListener resultListener) {
        resultListener.onFaild(context.getResources().getString(R.string.toast_error_try_again));
    }

}
