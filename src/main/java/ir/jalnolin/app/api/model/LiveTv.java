/*
 * Asks the server whether a live stream is active and, if so, reads its connection details into a
 * LiveTv object. checkLiveTvExistance sends the request through Client with a String callback. It
 * parses the text into a JSONObject and passes the result of parseLiveStream to the listener. Any
 * non-200 status or JSON error goes to the inherited unknown-error helper. The setters are how
 * parseLiveStream fills the object.
 */
package ir.jalnolin.app.api.model;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import ir.jalnolin.app.api.Client;
import ir.jalnolin.app.api.handler.ErrorHandler;
import ir.jalnolin.app.api.listener.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveTv extends ErrorHandler {

    private String Server;
    private String Port;
    private String StreamName;
    private String ApplicationName;
    private String Description;
    private String Title;
    private boolean IsAvailable;

    public static void checkLiveTvExistance(final Context context, final ResultListener resultListener) {
        Client.checkLiveTvExistance(new AjaxCallback<String>() {

            @Override
            public void callback(String url, String object, AjaxStatus status) {
                super.callback(url, object, status);

                if (status.getCode() == 200) {
                    try {
                        handleSuccess(object);
                    } catch (JSONException e) {
                        callBackUnknownError(context, resultListener);
                    }
                } else {
                    callBackUnknownError(context, resultListener);
                }

            }

            // The response is requested as plain text and only turned into JSON here, so malformed
            // text surfaces as a JSONException and then as the unknown error.
            private void handleSuccess(String object)
                    throws JSONException {
                LiveTv liveTv = parseLiveStream(new JSONObject(object));
                resultListener.onSuccess(liveTv);
            }
        });


    }

    public static LiveTv parseLiveStream(JSONObject jsonStream)
            throws JSONException {
        LiveTv liveTv = new LiveTv();
        // is_stream_active is required; a missing flag throws and the whole check reports the
        // unknown error.
        liveTv.setIsAvailable(jsonStream.getBoolean("is_stream_active"));

        // When the stream is inactive, stream_data is not read at all and every string field stays
        // null, so callers must check IsAvailable before using the connection details.
        if (liveTv.IsAvailable()) {

            // With an active stream, all six stream_data keys are required; port is kept as a
            // string, not a number.
            JSONObject jsonStreamData = jsonStream.getJSONObject("stream_data");
            liveTv.setServer(jsonStreamData.getString("server"));
            liveTv.setApplicationName(jsonStreamData.getString("application"));
            liveTv.setStreamName(jsonStreamData.getString("stream_name"));
            liveTv.setDescription(jsonStreamData.getString("description"));
            liveTv.setTitle(jsonStreamData.getString("title"));
            liveTv.setPort(jsonStreamData.getString("port"));
        }

        return liveTv;
    }


    public String getServer() {
        return Server;
    }

    public void setServer(String server) {
        Server = server;
    }

    public String getPort() {
        return Port;
    }

    public void setPort(String port) {
        Port = port;
    }

    public String getStreamName() {
        return StreamName;
    }

    public void setStreamName(String streamName) {
        StreamName = streamName;
    }

    public String getApplicationName() {
        return ApplicationName;
    }

    public void setApplicationName(String applicationName) {
        ApplicationName = applicationName;
    }


    public boolean IsAvailable() {
        return IsAvailable;
    }


    public void setIsAvailable(boolean isAvailable) {
        IsAvailable = isAvailable;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }
}
