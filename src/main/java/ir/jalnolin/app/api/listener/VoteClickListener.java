/*
 * Template for vote buttons: onClick runs the checks shared by every votable item, and subclasses
 * supply the item's id, post type, author, voted flag and the request to send. The checks run in
 * order: signed in, not already voted, not the author. doVote is called only when all three pass.
 * The server's reply reaches the caller through an inner listener that swaps the server message
 * for the chosen VoteType on success.
 */
package ir.jalnolin.app.api.listener;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.enums.PostType;
import ir.jalnolin.app.api.enums.VoteType;
import ir.jalnolin.app.api.model.User;
import ir.jalnolin.app.api.model.UserProfile;
import ir.jalnolin.app.util.ActivityUtil;

public abstract class VoteClickListener implements View.OnClickListener {

    protected ResultListener mOnVoteSendListener;
    protected VoteType mVoteType;
    protected Context mContext;
    private String mUserName;

    public VoteClickListener(Context context, VoteType voteType, ResultListener onVoteSendListener) {
        mContext = context;
        mOnVoteSendListener = onVoteSendListener;
        mVoteType = voteType;
        mUserName = UserProfile.getUsername(mContext);
    }

    @Override
    public void onClick(View v) {
        // The view is disabled until the listener answers; a guest's tap gets no answer, so it
        // stays enabled for after the sign-in.
        v.setEnabled(false);
        // Reread on each tap because the user may have signed in or switched accounts since
        // construction; the constructor's value is overwritten here before any use.
        mUserName = UserProfile.getUsername(mContext);
        if (!UserProfile.isUserLogin(mContext)) {
            v.setEnabled(true);
            // The context must be an Activity for this cast, or it throws ClassCastException. The
            // caller's listener gets no callback on this path.
            ActivityUtil.startAuthActivity((Activity) mContext);
        } else if (isUserVotedBefore()) {
            mOnVoteSendListener.onFaild(mContext.getResources().getString(R.string.toast_vote_have_been_submited));
        } else if (getUser().getUserName().equals(mUserName)) {
            mOnVoteSendListener.onFaild(mContext.getResources().getString(R.string.toast_user_is_owner_of_post));
        } else {
            doVote(mContext, getId(), mVoteType, getPostType(), mOnVoteResultListener);
        }
    }

    abstract protected boolean isUserVotedBefore();

    abstract protected int getId();

    abstract protected PostType getPostType();

    abstract protected User getUser();

    abstract protected void doVote(Context context, int id, VoteType voteType, PostType postType,
                                   ResultListener resultListener);

    /**
     * Wraps the caller's listener. On success it forwards mVoteType rather than the server
     * message, so the caller learns which direction was recorded. Failures forward the message
     * unchanged.
     */
    private ResultListener mOnVoteResultListener = new ResultListener() {

        @Override
        public void onSuccess(Object msg) {
            super.onSuccess(msg);
            mOnVoteSendListener.onSuccess(mVoteType);
        }

        @Override
        public void onFaild(String result) {
            super.onFaild(result);
            mOnVoteSendListener.onFaild(result);
        }

    };

}
