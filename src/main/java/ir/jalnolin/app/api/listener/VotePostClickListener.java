/*
 * Binds the shared vote-click checks to one Post: the hooks read the post's id, type, author and
 * voted flag, and doVote sends the request through Vote.votePost.
 */
package ir.jalnolin.app.api.listener;

import android.content.Context;

import ir.jalnolin.app.api.enums.PostType;
import ir.jalnolin.app.api.enums.VoteType;
import ir.jalnolin.app.api.model.Post;
import ir.jalnolin.app.api.model.User;
import ir.jalnolin.app.api.model.Vote;

public class VotePostClickListener extends VoteClickListener {

    private Post mPost;

    public VotePostClickListener(Context context, Post post, VoteType voteType, ResultListener onVoteSendListener) {
        // The super constructor runs before mPost is assigned. The hooks that read mPost are only
        // called from onClick, after construction has finished.
        super(context, voteType, onVoteSendListener);
        mPost = post;
    }

    @Override
    protected boolean isUserVotedBefore() {
        return mPost.getIsUserVoted();
    }

    @Override
    protected int getId() {
        return mPost.getId();
    }

    @Override
    protected PostType getPostType() {
        return mPost.getPostType();
    }

    @Override
    protected User getUser() {
        return mPost.getUser();
    }

    @Override
    protected void doVote(Context context, int id, VoteType voteType, PostType postType,
                          ResultListener resultListener) {
        Vote.votePost(context, id, voteType, postType, resultListener);
    }

}
