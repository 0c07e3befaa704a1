/*
 * Describes one media attachment parsed from server JSON and downloads media files to device
 * storage. download fetches the URL into a cached File through the application's shared AQuery
 * instance. On success it hands the file to CopyMediaTask via saveMedia, which then takes over
 * reporting to the listener. getType and getMediaServer derive enums from the raw type string and
 * server id.
 */
package ir.jalnolin.app.api.model;

import android.content.Context;
import android.text.format.DateUtils;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import ir.jalnolin.app.GlobalApplication;
import ir.jalnolin.app.R;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.jalnolin.app.util.CopyMediaTask;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Media {

    private String type;
    private String src;
    private String source;
    private double size;

    private int serverId;
    private int width;
    private int height;

    public static void download(final Context context, final MediaType mediaType, String mediaUrl, final String fileName, final ResultListener resultListener) {
        // A week: the cache age passed to AQuery with the request.
        final long expire = DateUtils.WEEK_IN_MILLIS;
        GlobalApplication.getAQuery().ajax(mediaUrl, File.class, expire, new AjaxCallback<File>() {

            @Override
            public void callback(String url, File file, AjaxStatus status) {
                super.callback(url, file, status);

                // Only HTTP 200 saves the file; any other code is reported as a failure.
                if (status.getCode() == 200) {
                    saveMedia(context, file, fileName, mediaType, resultListener);
                } else {
                    resultListener.onFaild(context.getResources().getString(R.string.toast_error_try_again));
                }
            }
        });

    }

    /**
     * The listener is passed on to CopyMediaTask, so the final success or failure after a good
     * download comes from that task rather than from this class.
     */
    protected static void saveMedia(Context context, File file, String fileName, MediaType mediaType, ResultListener resultListener) {
        new CopyMediaTask(context, mediaType, fileName, file, resultListener).execute();
    }


    public MediaType getType() {
        // Only the exact strings video and audio are recognised; anything else, such as image or
        // an unexpected value, maps to IMAGE.
        return (type.equals("video")) ? MediaType.VIDEO : (type.equals("audio")) ? MediaType.AUDIO : MediaType.IMAGE;
    }

    public MediaServer getMediaServer() {
        // Same threshold as the other models: serverid 2 gives OLD_SERVER, while 3 or more gives
        // NEW_SERVER.
        return (serverId < 3) ? MediaServer.OLD_SERVER : MediaServer.NEW_SERVER;
    }

    public String getSrc() {
        return src;
    }

    public String getSource() {
        return source;
    }

    public double getSize() {
        return size;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static Media parseJson(JSONObject obj) throws JSONException {
        Media media = new Media();

        media.type = obj.getString("type");
        media.src = obj.getString("src");
        media.source = obj.getString("source");
        media.serverId = obj.getInt("serverid");

        // size, width and height sit in a nested details object and are all required; a missing
        // one fails the parse of this media and of the Link that contains it.
        JSONObject detail = obj.getJSONObject("details");
        media.size = detail.getDouble("size");
        media.width = detail.getInt("width");
        media.height = detail.getInt("height");

        return media;
    }

    public enum MediaType {
        AUDIO, VIDEO, IMAGE
    }


    public enum MediaServer {
        NEW_SERVER, OLD_SERVER
    }


}
