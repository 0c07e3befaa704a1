/*
 * Comment model plus its network loader. loadComments checks connectivity, reports onStart, and
 * requests a post's comments as a JSON array. It parses each element with parseJson and tags it
 * with the requested post type before the list goes to onSuccess. Elements that fail to parse are
 * logged and dropped instead of failing the whole load. The thread position is kept both as the
 * raw dash-joined string and as its split parts.
 */
package ir.jalnolin.app.api.model;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import ir.jalnolin.app.api.Client;
import ir.jalnolin.app.api.enums.PostType;
import ir.jalnolin.app.api.handler.ErrorHandler;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.ellarix.util.Logg;
import ir.ellarix.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment extends ErrorHandler {

    private int id;
    private boolean isUserVoted;
    private String text;
    /**
     * Raw thread path joined with dashes; threadArray holds the same path split apart.
     */
    private String thread;
    private String[] threadArray;
    private int score;
    private String createTimeText;
    private long createTimestamp;
    private User user;
    /**
     * Not present in the JSON; loadComments sets it after parsing, and VoteCommentClickListener
     * reads it to build the vote request.
     */
    protected PostType mPostType;

    /*------------------------------------------------*/

    public static void loadComments(final Context context, final PostType postType, int id,
                                    final ResultListener resultListener) {

        // With a null listener nothing happens at all: there is no connectivity check and no
        // request, since there would be nowhere to deliver results.
        if (resultListener != null) {
            if (!NetUtil.isConnected(context)) {
                callBackNoNetworkError(context, resultListener);
            } else {
                resultListener.onStart();
                Client.downloadComments(context, postType, id, new AjaxCallback<JSONArray>() {
                    @Override
                    public void callback(String url, JSONArray object, AjaxStatus status) {
                        super.callback(url, object, status);
                        if (status.getCode() == 200) {
                            handleSuccess(object);
                        } else {
                            callBackUnknownError(context, resultListener);
                        }
                    }

                    private void handleSuccess(JSONArray jsonArr) {
                        List<Comment> list = new ArrayList<Comment>();
                        // Each element is parsed on its own, so a bad entry costs only that
                        // comment. An empty array still reaches onSuccess as an empty list, unlike
                        // Group's no-more-items failure.
                        for (int i = 0; i < jsonArr.length(); i++) {
                            try {
                                Comment comment = parseJson(jsonArr.getJSONObject(i));
                                comment.setPostType(postType);
                                list.add(comment);
                            } catch (JSONException e) {
                                Logg.printStackTrace(e);
                            }
                        }
                        resultListener.onSuccess(list);
                    }

                });
            }
        }
    }

    public static Comment parseJson(JSONObject obj) throws JSONException {
        Comment comment = new Comment();

        // Every key is required, and a missing or mistyped one throws JSONException, which
        // loadComments catches per element.
        comment.id = obj.getInt("id");
        comment.isUserVoted = obj.getBoolean("is_user_voted");
        comment.text = obj.getString("text");
        comment.thread = obj.getString("thread");
        // Example: thread "12-40-7" gives the array {"12", "40", "7"}. setThread does not
        // recompute this array later.
        comment.threadArray = comment.thread.split("-");
        comment.score = obj.getInt("score");
        comment.createTimeText = obj.getString("create_time");
        comment.createTimestamp = obj.getLong("create_timestamp");
        // User.parseJson receives this same comment object rather than a nested one.
        comment.user = User.parseJson(obj);

        return comment;
    }

    /*------------------------------------------------*/

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isUserVoted() {
        return isUserVoted;
    }

    public void setUserVoted(boolean isUserVoted) {
        this.isUserVoted = isUserVoted;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getThread() {
        return thread;
    }

    public void setThread(String thread) {
        this.thread = thread;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getCreateTimeText() {
        return createTimeText;
    }

    public void setCreateTimeText(String createTimeText) {
        this.createTimeText = createTimeText;
    }

    public long getCreateTimestamp() {
        return createTimestamp;
    }

    public void setCreateTimestamp(long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public PostType getPostType() {
        return mPostType;
    }

    public void setPostType(PostType postType) {
        mPostType = postType;
    }

    public String[] getThreadArray() {
        return threadArray;
    }

    public void setThreadArray(String[] threadArray) {
        this.threadArray = threadArray;
    }

}
