/*
 * Loads tweets from the server and builds Tweet objects from their JSON. loadTwittesList fetches a
 * list chosen by a PostFilter, and loadTweet fetches a single tweet by id. Both check connectivity
 * and call onStart. On an HTTP 200 reply, both pass JSON objects to parseJsonObject. Empty or
 * broken results reach the ResultListener through onFaild or callBackUnknownError.
 */
package ir.jalnolin.app.api.model;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.Client;
import ir.jalnolin.app.api.enums.PostType;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.ellarix.util.Logg;
import ir.ellarix.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tweet extends Post {


    public static final int TWEET_LIMIT = 500;

    /**
     * A null listener means no request is made and no callback fires.
     */
    public static void loadTwittesList(final Context context, PostFilter postFilter, final ResultListener resultListener) {
        if (resultListener != null) {
            if (!NetUtil.isConnected(context)) {
                callBackNoNetworkError(context, resultListener);
            } else {
                resultListener.onStart();
                Client.downloadTweetesList(context, postFilter, null, new AjaxCallback<JSONArray>() {
                    @Override
                    public void callback(String url, JSONArray jsonArr, AjaxStatus status) {
                        super.callback(url, jsonArr, status);
                        // Any reply code other than 200 skips parsing and reports an unknown
                        // error.
                        if (status.getCode() == 200) {
                            handleSuccess(jsonArr);
                        } else {
                            callBackUnknownError(context, resultListener);
                        }
                    }

                    // Objects that fail to parse are dropped without logging. If nothing remains,
                    // including when the array is empty, the listener gets onFaild with the
                    // no-tweet message instead of an empty list.
                    private void handleSuccess(JSONArray jsonArr) {
                        List<Tweet> entries = new ArrayList<>();
                        for (int i = 0; i < jsonArr.length(); i++) {
                            try {
                                entries.add(parseJsonObject(jsonArr.getJSONObject(i)));
                            } catch (JSONException e) {
                            }
                        }

                        if (entries.size() > 0) {
                            resultListener.onSuccess(entries);
                        } else {
                            resultListener.onFaild(context.getResources().getString(R.string.toast_error_no_tweet_found));
                        }

                    }
                });
            }
        }
    }

    /**
     * The author is parsed by User.parseJson from this same tweet object, not from a nested one.
     * Both the display text create_time and the numeric create_timestamp are kept, and any missing
     * key throws JSONException.
     */
    public static Tweet parseJsonObject(JSONObject json) throws JSONException {
        Tweet tweet = new Tweet();
        tweet.id = json.getInt("id");
        tweet.title = json.getString("text");
        tweet.user = User.parseJson(json);
        tweet.createTimeText = json.getString("create_time");
        tweet.createTime = json.getLong("create_timestamp");
        tweet.score = json.getInt("score");
        tweet.commentCount = json.getInt("cnt_comments");
        tweet.permaLink = json.getString("permalink");
        tweet.isUserVoted = json.getBoolean("is_user_voted");
        return tweet;
    }

    /**
     * Follows the same order as the list load: a connectivity check, then onStart, then the
     * request. A null listener again means nothing is sent.
     */
    public static void loadTweet(final Context context, int id, final ResultListener resultListener) {
        if (resultListener != null) {
            if (!NetUtil.isConnected(context)) {
                callBackNoNetworkError(context, resultListener);
            } else {
                resultListener.onStart();
                Client.downloadTweet(context, id, new AjaxCallback<JSONArray>() {
                    @Override
                    public void callback(String url, JSONArray jsonArr, AjaxStatus status) {
                        super.callback(url, jsonArr, status);
                        if (status.getCode() == 200) {
                            handleSuccess(jsonArr);
                        } else {
                            callBackUnknownError(context, resultListener);
                        }
                    }

                    // Only the first array element is used. An empty array makes getJSONObject(0)
                    // throw, and that exception is logged and reported as an unknown error.
                    private void handleSuccess(JSONArray jsonArr) {
                        try {
                            Tweet tweet = parseJsonObject(jsonArr.getJSONObject(0));
                            resultListener.onSuccess(tweet);
                        } catch (JSONException e) {
                            Logg.printStackTrace(e);
                            callBackUnknownError(context, resultListener);
                        }

                    }
                });
            }
        }
    }

    @Override
    public PostType getPostType() {
        return PostType.TWEET;
    }
}
