/*
 * Sends a new comment to the server and, on success, updates the same comment object with its
 * server id and thread path before handing it back. postComment needs a network connection and the
 * stored user key; it calls onStart and then passes the comment and key to Client.
 * getPostKeyPrefix picks a key prefix from the inherited post type.
 */
package ir.jalnolin.app.api.model;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import ir.jalnolin.app.api.Client;
import ir.jalnolin.app.api.enums.PostType;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.ellarix.util.Logg;
import ir.ellarix.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadComment extends Comment {

    private String postId;
    private String parentId;

    public static void postComment(final Context context, final UploadComment comment, final ResultListener resultListener) {
        if (resultListener != null) {
            if (!NetUtil.isConnected(context)) {
                callBackNoNetworkError(context, resultListener);
            } else {
                // Without a stored user key, the listener gets an unknown error and onStart is not
                // called.
                String userKey = UserProfile.getKey(context);
                if (userKey == null) {
                    callBackUnknownError(context, resultListener);
                } else {
                    resultListener.onStart();
                    Client.postCommnet(context, comment, userKey, new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject json, AjaxStatus status) {
                            super.callback(url, json, status);
                            if (status.getCode() == 200) {
                                try {
                                    handleSuccess(json);
                                } catch (Exception e) {
                                    Logg.printStackTrace(e);
                                    callBackUnknownError(context, resultListener);
                                }
                            } else {
                                callBackUnknownError(context, resultListener);
                            }
                        }

                        private void handleSuccess(JSONObject jsonObj) throws JSONException {
                            String status = jsonObj.getString("status");
                            // new_id is read before status is checked, so a reply without new_id
                            // throws even when its status is not success; in both cases the
                            // listener gets an unknown error.
                            int id = Integer.parseInt(jsonObj.getString("new_id"));
                            if (status.equals("success")) {
                                // The new id is appended to the thread path with "-". A thread of
                                // "12-40" and id 57 becomes "12-40-57", which is split into ["12",
                                // "40", "57"]; an empty thread becomes just "57".
                                if (comment.getThread().length() > 0) {
                                    comment.setThread(comment.getThread() + "-" + id);
                                } else {
                                    comment.setThread("" + id);
                                }
                                comment.setThreadArray(comment.getThread().split("-"));
                                comment.setId(id);
                                // The listener receives the same comment object that was passed
                                // in, now carrying the new id and thread.
                                resultListener.onSuccess(comment);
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
     * LINK gives "LinkComment" and TWEET gives "TwittComment"; any other type, or none, gives
     * null.
     */
    public String getPostKeyPrefix() {
        return (mPostType == PostType.LINK ? "LinkComment" : (mPostType == PostType.TWEET ? "TwittComment" : null));
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
