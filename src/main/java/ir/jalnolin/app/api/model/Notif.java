/*
 * Loads the current user's notifications and marks them as read, turning each server entry into a
 * Notif with its linked item and avatar. getNotifList needs the user key from UserProfile before
 * it can call Client, then parses the array element by element. parseJsonObject flattens the
 * nested link and avatar objects into fields. The getters derive the notification type, media
 * server and child id from those raw values.
 */
package ir.jalnolin.app.api.model;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import ir.jalnolin.app.api.Client;
import ir.jalnolin.app.api.handler.ErrorHandler;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.ellarix.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notif extends ErrorHandler {

    private int id;
    private String nother;
    private String userName;
    private int userCount;
    private int status;
    private String description;
    private int linkId;
    private String linkTitle;
    private String linkType;
    private String linkUrl;
    private String linkChildId;
    private String date;
    private String userAvatar;

    private int serverId;

    public static void getNotifList(final Context context, final ResultListener resultListener) {
        if (resultListener == null) return;

        // Connectivity is checked before the user key; with no key stored, the unknown error is
        // reported and no request is sent.
        if (!NetUtil.isConnected(context)) {
            callBackNoNetworkError(context, resultListener);
            return;
        }

        String userKey = UserProfile.getKey(context);
        if (userKey == null)
            callBackUnknownError(context, resultListener);
        else {
            Client.getNotifList(userKey, new AjaxCallback<JSONArray>() {
                @Override
                public void callback(String url, JSONArray object, AjaxStatus status) {
                    super.callback(url, object, status);

                    if (status.getCode() == 200) {
                        handleSuccess(object);
                    } else {
                        callBackUnknownError(context, resultListener);
                    }
                }


                // Entries that fail to parse are dropped without logging, and the remaining list
                // is passed to onSuccess even when it ends up empty.
                private void handleSuccess(JSONArray arr) {
                    List<Notif> list = new ArrayList<Notif>();
                    for (int i = 0; i < arr.length(); i++) {
                        try {
                            list.add(Notif.parseJsonObject(arr.getJSONObject(i)));
                        } catch (JSONException e) {
                        }
                    }

                    resultListener.onSuccess(list);
                }
            });
        }
    }


    /**
     * No listener is taken: non-200 responses are ignored, and the success handler does nothing
     * with the body.
     */
    public static void setNotifAsRead(final Context context, String notifId) {
        String userKey = UserProfile.getKey(context);
        Client.postSetNotifAsRead(userKey, notifId, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);

                if (status.getCode() == 200) {
                    handleSuccess(object);
                }
            }


            private void handleSuccess(JSONObject jsObj) {
            }

        });
    }

    /**
     * Reuses setNotifAsRead with a null notification id, so the same request path and the same
     * ignored result apply.
     */
    public static void setAllNotifesAsRead(final Context context) {
        setNotifAsRead(context, null);
    }

    public static Notif parseJsonObject(JSONObject jsonObject) throws JSONException {
        Notif notif = new Notif();

        notif.id = jsonObject.getInt("id");
        notif.nother = jsonObject.getString("andNother");
        // org.json yields the text "null" for JSON nulls. andNother, username, description and
        // link title replace it with an empty string, while type, url and date keep it as read.
        if (notif.nother.equals("null"))
            notif.nother = "";
        notif.userName = jsonObject.getString("username");
        if (notif.userName.equals("null"))
            notif.userName = "";
        notif.userCount = jsonObject.getInt("cnt_user");
        notif.status = jsonObject.getInt("status");
        notif.description = jsonObject.getString("description");
        if (notif.description.equals("null"))
            notif.description = "";

        JSONObject jsLink = jsonObject.getJSONObject("link");
        notif.linkId = jsLink.getInt("id");
        notif.linkTitle = jsLink.getString("title");
        if (notif.linkTitle.equals("null"))
            notif.linkTitle = "";
        notif.linkType = jsLink.getString("type");
        notif.linkUrl = jsLink.getString("url");

        // child_id is optional: when it is absent the field is null and getLinkChildId later falls
        // back to its default.
        try {
            notif.linkChildId = jsLink.getString("child_id");
        } catch (Exception e) {
            notif.linkChildId = null;
        }

        notif.date = jsonObject.getString("date");

        // The avatar object and both its keys are required, so a notification without them is
        // dropped by getNotifList.
        JSONObject jsAvatar = jsonObject.getJSONObject("avatar");
        notif.userAvatar = jsAvatar.getString("img");
        notif.serverId = jsAvatar.getInt("img_serverid");
        return notif;
    }


    public int getId() {
        return this.id;
    }

    public String getExtraNother() {
        return this.nother.equals("null") ? "" : this.nother;
    }

    public String getUserName() {
        return this.userName;
    }

    public int getUserCount() {
        return this.userCount;
    }

    public int getStatus() {
        return this.status;
    }

    public String getDescription() {
        return this.description;
    }

    public int getLinkId() {
        return linkId;
    }


    public String getLinkTitle() {
        return this.linkTitle;
    }

    public NotifType getNotifType() {
        // Maps the raw link type string by exact match: twitt, link, stream and group map to their
        // own types, fff maps to FOLLOW, and any other string gives UNKNOWN.
        return (linkType.equals("twitt")) ? NotifType.TWITT :
                (linkType.equals("link")) ? NotifType.LINK :
                        (linkType.equals("stream")) ? NotifType.STREAM :
                                (linkType.equals("group")) ? NotifType.GROUP :
                                        (linkType.equals("fff")) ? NotifType.FOLLOW : NotifType.UNKNOWN;
    }


    public Media.MediaServer getMediaServer() {
        // serverId comes from the avatar's img_serverid; a value below 3 gives OLD_SERVER.
        return (serverId < 3) ? Media.MediaServer.OLD_SERVER : Media.MediaServer.NEW_SERVER;
    }


    public String getLinkUrl() {
        return linkUrl;
    }

    // defaults to 1 when the child id is missing or not a number
    public int getLinkChildId() {
        int childId = 1;
        if (linkChildId != null) {
            try {
                // Example: "7" gives 7, while "abc" leaves the default 1.
                childId = Integer.parseInt(linkChildId);
            } catch (Exception e) {
            }
        }
        return childId;
    }

    public String getDate() {
        return date;
    }


    public String getUserAvatar() {
        return userAvatar;
    }

    public enum NotifType {
        UNKNOWN, LINK, TWITT, GROUP, PROFILE, STREAM, FOLLOW
    }
}
