/*
 * Fetches a user's profile and changes whether the current user follows someone, reporting results
 * through a ResultListener. getProfileDetail asks Client for the profile; on an HTTP 200 reply,
 * parseJson copies the "user" object's fields into a new Profile that is passed to onSuccess.
 * follow and unFollow both go through changeFollowStatus, which needs the stored user key. That
 * call counts as successful only when the reply's "status" is "success". A missing connection ends
 * in callBackNoNetworkError, and every other failure ends in callBackUnknownError: a non-200 code,
 * a parse error or a missing key. Both of these are inherited rather than defined here.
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

import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends ErrorHandler {
    private String username;
    /**
     * Acceptance, score, energy and the counters below are kept as the strings parsed from the
     * reply, so callers must convert them before doing arithmetic.
     */
    private String acceptance;
    private String name;
    private String score;
    private String energy;
    private String faultCount;
    private String hotLinkCount;
    private String linkCount;
    private String tweetCount;
    private String commentCount;
    private String linkLikeCount;
    private String linkDislikeCount;
    private String commentLikeCount;
    private String commentDislikeCount;
    private String city;
    private String gender;
    private String website;
    private String imageUrl;
    private String text;
    private String seasonId;
    /**
     * Avatar server number read from avatar_serverid; getMediaServer turns it into a MediaServer.
     */
    private int serverId;

    /**
     * With a null listener nothing is done and no request is sent. Unlike changeFollowStatus, this
     * method does not call onStart before the request.
     */
    public static void getProfileDetail(final Context context, String username, final ResultListener resultListener) {
        if (resultListener != null) {
            if (!NetUtil.isConnected(context)) {
                callBackNoNetworkError(context, resultListener);
            } else {
                Client.getProfileDetail(username, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        super.callback(url, json, status);
                        // Only an HTTP 200 reply is parsed; any other code goes straight to the
                        // unknown-error path.
                        if (status.getCode() == 200) {
                            try {
                                // A JSONException from parseJson, such as one caused by a missing
                                // field, is logged and reported as an unknown error instead of
                                // reaching onSuccess.
                                resultListener.onSuccess(parseJson(json));
                            } catch (JSONException e) {
                                Logg.printStackTrace(e);
                                callBackUnknownError(context, resultListener);
                            }
                        } else {
                            callBackUnknownError(context, resultListener);
                        }
                    }
                });
            }
        }
    }

    public static void unFollow(Context context, String username, ResultListener resultListener) {
        changeFollowStatus(context, username, FollowStatus.UNFOLLOW, resultListener);
    }

    public static void follow(Context context, String username, ResultListener resultListener) {
        changeFollowStatus(context, username, FollowStatus.FOLLOW, resultListener);
    }

    public static void changeFollowStatus(final Context context, String username, FollowStatus followStatus, final ResultListener resultListener) {
        if (resultListener != null) {
            if (!NetUtil.isConnected(context)) {
                callBackNoNetworkError(context, resultListener);
            } else {
                // A follow change needs the stored user key. Without one, the listener gets an
                // unknown error, and onStart is never called.
                String userKey = UserProfile.getKey(context);
                if (userKey == null) {
                    callBackUnknownError(context, resultListener);
                } else {
                    resultListener.onStart();
                    Client.changeFollowStatus(username, userKey, followStatus, new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject json, AjaxStatus status) {
                            super.callback(url, json, status);
                            if (status.getCode() == 200) {
                                try {
                                    handleSuccess(json);
                                } catch (JSONException e) {
                                    Logg.printStackTrace(e);
                                    callBackUnknownError(context, resultListener);
                                }
                            } else {
                                callBackUnknownError(context, resultListener);
                            }
                        }

                        private void handleSuccess(JSONObject json) throws JSONException {
                            // The HTTP 200 code alone is not enough: the body's "status" must
                            // equal "success". A missing "status" key throws, and that exception
                            // is caught in the callback and reported as an unknown error.
                            if (json.getString("status").equals("success")) {
                                resultListener.onSuccess();
                            } else {
                                callBackUnknownError(context, resultListener);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Every field is read with getString or getInt, which throw when a key is missing, so one
     * absent field fails the whole profile rather than leaving that field null. A JSON null text
     * comes back from getString as the string "null", which is replaced by an empty string.
     */
    private static Profile parseJson(JSONObject json) throws JSONException {
        JSONObject user = json.getJSONObject("user");
        Profile p = new Profile();
        p.name = user.getString("user_full_name");
        p.acceptance = user.getString("user_acc");
        p.score = user.getString("user_score");
        p.energy = user.getString("user_credit");
        p.faultCount = user.getString("user_fault_cntr");
        p.hotLinkCount = user.getString("user_hlink_cntr");
        p.linkCount = user.getString("user_link_cntr");
        p.tweetCount = user.getString("user_twitt");
        p.commentCount = user.getString("user_cmnt_cntr");
        p.linkLikeCount = user.getString("user_pl");
        p.linkDislikeCount = user.getString("user_nl");
        p.commentLikeCount = user.getString("user_pc");
        p.commentDislikeCount = user.getString("user_nc");
        p.city = user.getString("city");
        p.gender = user.getString("gender");
        p.website = user.getString("website");
        p.imageUrl = user.getString("avatar");
        p.serverId = user.getInt("avatar_serverid");
        p.username = user.getString("username");
        p.text = user.getString("text");
        if (p.text.equals("null")) {
            p.text = "";
        }
        return p;
    }

    /**
     * Server numbers below 3 map to OLD_SERVER and the rest to NEW_SERVER; for example, 2 gives
     * OLD_SERVER and 3 gives NEW_SERVER.
     */
    public Media.MediaServer getMediaServer() {
        return serverId < 3 ? Media.MediaServer.OLD_SERVER : Media.MediaServer.NEW_SERVER;
    }

    public String getName() {
        return name;
    }

    public String getAcceptance() {
        return acceptance;
    }

    public String getScore() {
        return score;
    }

    public String getEnergy() {
        return energy;
    }

    public String getFaultCount() {
        return faultCount;
    }

    public String getHotLinkCount() {
        return hotLinkCount;
    }

    public String getLinkCount() {
        return linkCount;
    }

    public String getTweetCount() {
        return tweetCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public String getLinkLikeCount() {
        return linkLikeCount;
    }

    public String getLinkDislikeCount() {
        return linkDislikeCount;
    }

    public String getCommentLikeCount() {
        return commentLikeCount;
    }

    public String getCommentDislikeCount() {
        return commentDislikeCount;
    }

    public String getText() {
        return text;
    }

    public String getCity() {
        return city;
    }

    public String getGender() {
        return gender;
    }

    public String getWebsite() {
        return website;
    }

    public String getAvatarUrl() {
        return imageUrl;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Returns the same text field as getText.
     */
    public String getStatus() {
        return text;
    }

    /**
     * parseJson never fills seasonId, so it holds only what setSeasonId stored, or null.
     */
    public String getSeasonId() {
        return seasonId;
    }

    public void setSeasonId(String seasonId) {
        this.seasonId = seasonId;
    }

    public enum FollowStatus {
        FOLLOW, UNFOLLOW
    }
}
