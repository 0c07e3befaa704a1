/*
 * Sends a vote of the given VoteType on a post or a comment through Client, and passes the reply
 * to a VoteCallBackHandler built from the caller's context and listener. The two public methods
 * only tag the target with VoteFor and then share the same checks. With no listener nothing
 * happens, when offline the listener gets a no-network error, and a missing user key gives an
 * unknown error.
 */
package ir.jalnolin.app.api.model;

import android.content.Context;

import ir.jalnolin.app.api.Client;
import ir.jalnolin.app.api.enums.PostType;
import ir.jalnolin.app.api.enums.VoteType;
import ir.jalnolin.app.api.handler.ErrorHandler;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.jalnolin.app.api.listener.VoteCallBackHandler;
import ir.ellarix.util.Logg;
import ir.ellarix.util.NetUtil;

import org.json.JSONException;

public class Vote extends ErrorHandler {

    private enum VoteFor {
        COMMENT, POST
    }

    public static void voteComment(Context context, int commentId, VoteType voteType, PostType postType, ResultListener resultListener) {
        doVote(context, commentId, voteType, postType, VoteFor.COMMENT, resultListener);
    }

    public static void votePost(Context context, int postId, VoteType voteType, PostType postType, ResultListener resultListener) {
        doVote(context, postId, voteType, postType, VoteFor.POST, resultListener);
    }

    /**
     * postId carries a comment id when voteFor is COMMENT. Any exception while building or sending
     * the request, including the declared JSONException, is logged and turned into an unknown
     * error.
     */
    private static void doVote(Context context, int postId, VoteType voteType, PostType postType, VoteFor voteFor, ResultListener resultListener) {
        if (resultListener == null)
            return;
        if (!NetUtil.isConnected(context))
            callBackNoNetworkError(context, resultListener);
        else {
            String userKey = UserProfile.getKey(context);
            if (userKey == null)
                callBackUnknownError(context, resultListener);
            else
                try {
                    doVote(context, userKey, postId, voteType, postType, voteFor, resultListener);
                } catch (Exception e) {
                    Logg.printStackTrace(e);
                    callBackUnknownError(context, resultListener);
                }

        }
    }

    /**
     * No onStart is sent for votes. The two Client calls differ only by target, and both receive
     * the vote value from VoteType.getVote.
     */
    private static void doVote(Context context, String userKey, int postId, VoteType voteType, PostType postType, VoteFor voteFor, ResultListener resultListener) throws JSONException {
        if (voteFor == VoteFor.POST)
            Client.votePost(userKey, postId, VoteType.getVote(voteType), postType, new VoteCallBackHandler(context, resultListener));
        else if (voteFor == VoteFor.COMMENT)
            Client.voteComment(userKey, postId, VoteType.getVote(voteType), postType, new VoteCallBackHandler(context, resultListener));
    }
}
