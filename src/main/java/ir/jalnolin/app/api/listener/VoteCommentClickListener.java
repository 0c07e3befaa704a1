/*
 * Binds the shared vote-click checks to one Comment: each hook reads the comment's id, post type,
 * author or voted flag, and doVote sends the request through Vote.voteComment.
 */
package ir.jalnolin.app.api.listener;

import android.content.Context;

import ir.jalnolin.app.api.enums.PostType;
import ir.jalnolin.app.api.enums.VoteType;
import ir.jalnolin.app.api.model.Comment;
import ir.jalnolin.app.api.model.User;
import ir.jalnolin.app.api.model.Vote;

public class VoteCommentClickListener extends VoteClickListener {

    private Comment mComment;

    public VoteCommentClickListener(Context context, Comment comment, VoteType voteType,
                                    ResultListener onVoteSendListener) {
        super(context, voteType, onVoteSendListener);
        mComment = comment;
    }

    @Override
    protected boolean isUserVotedBefore() {
        return mComment.isUserVoted();
    }

    @Override
    protected int getId() {
        return mComment.getId();
    }

    @Override
    protected PostType getPostType() {
        // Comes from setPostType, which Comment.loadComments calls after parsing; a Comment built
        // without that call returns null here.
        return mComment.getPostType();
    }

    @Override
    protected User getUser() {
        return mComment.getUser();
    }

    @Override
    protected void doVote(Context context, int id, VoteType voteType, PostType postType,
                          ResultListener resultListener) {
        Vote.voteComment(context, id, voteType, postType, resultListener);
    }

}
