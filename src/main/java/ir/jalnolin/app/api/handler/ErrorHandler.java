/*
 * Static helpers that report a failure by passing a localized message from the string resources to
 * a ResultListener's onFaild. Comment and Group extend this class so their request callbacks can
 * call them.
 */
package ir.jalnolin.app.api.handler;

import android.content.Context;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.listener.ResultListener;

public abstract class ErrorHandler {

    protected static void callBackUnknownError(Context context, ResultListener resultListener) {
        resultListener.onFaild(context.getResources().getString(R.string.toast_error_try_again));
    }

    protected static void callBackNoNetworkError(Context context, ResultListener resultListener) {
        resultListener.onFaild(context.getResources().getString(R.string.toast_error_no_network_access));
    }

}
