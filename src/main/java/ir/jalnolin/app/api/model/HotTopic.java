/*
 * Fetches the list of hot topics from the server and turns each JSON entry into a HotTopic value.
 * downloadHotTopicsList checks the listener and connectivity, signals onStart, then lets Client
 * issue the request. The anonymous AjaxCallback parses the array through parseJson and hands the
 * finished list to the listener. Errors are reported through the static helpers inherited from
 * ErrorHandler.
 */
package ir.jalnolin.app.api.model;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import ir.jalnolin.app.api.Client;
import ir.jalnolin.app.api.handler.ErrorHandler;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.ellarix.util.Logg;
import ir.ellarix.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotTopic extends ErrorHandler {

    private int id;
    private String title;
    private String description;
    private String image;
    private int serverId;
    private int linkCount;

    public static void downloadHotTopicsList(final Context context, final ResultListener resultListener) {
        // A null listener ends the call silently with no request, since every outcome is delivered
        // only through it.
        if (resultListener == null) return;

        // When offline, the listener gets the no-network error and onStart is never called.
        if (!NetUtil.isConnected(context)) {
            callBackNoNetworkError(context, resultListener);
            return;
        }

        resultListener.onStart();

        Client.downloadHotTopicList(new AjaxCallback<JSONArray>() {

            @Override
            public void callback(String url, JSONArray jsonArr, AjaxStatus status) {
                super.callback(url, jsonArr, status);

                // Only HTTP 200 is parsed; any other code becomes the unknown error.
                if (status.getCode() == 200) {
                    try {
                        handleSuccess(jsonArr);
                    } catch (JSONException e) {
                        Logg.printStackTrace(e);
                        callBackUnknownError(context, resultListener);
                    }
                } else {
                    callBackUnknownError(context, resultListener);
                }
            }

            // All-or-nothing: one malformed element throws out of the loop, so the caller gets the
            // unknown error instead of a partial list. An empty array yields an empty list passed
            // to onSuccess.
            private void handleSuccess(JSONArray jsonArr) throws JSONException {
                List<HotTopic> list = new ArrayList<HotTopic>();
                for (int i = 0; i < jsonArr.length(); i++) {
                    list.add(HotTopic.parseJson(jsonArr.getJSONObject(i)));
                }
                resultListener.onSuccess(list);
            }

        });


    }


    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return this.image;
    }

    public int getLinkCount() {
        return linkCount;
    }

    /**
     * An image_serverid below 3 means OLD_SERVER, so 2 gives OLD_SERVER and 3 gives NEW_SERVER.
     */
    public Media.MediaServer getMediaServer() {
        return (serverId < 3) ? Media.MediaServer.OLD_SERVER : Media.MediaServer.NEW_SERVER;
    }

    /**
     * Every key is required; a missing key or a value that cannot be read as an int throws
     * JSONException.
     */
    public static HotTopic parseJson(JSONObject object) throws JSONException {
        HotTopic hotTopic = new HotTopic();
        hotTopic.id = object.getInt("id");
        hotTopic.title = object.getString("title");
        hotTopic.description = object.getString("description");
        hotTopic.image = object.getString("image");
        hotTopic.serverId = object.getInt("image_serverid");
        hotTopic.linkCount = object.getInt("cnt_link");
        return hotTopic;
    }

}
