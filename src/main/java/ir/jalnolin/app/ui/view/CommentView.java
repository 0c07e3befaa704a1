/*
 * Fills one comment row, found inside the given view, from a Comment: text with linkified tags,
 * user name, date, score, avatar, and one box per extra thread level. Like and dislike taps go to
 * VoteCommentClickListener, which reports back through onVoteSendListener. On success the score is
 * adjusted, the comment is marked as voted and both vote buttons are enabled again. On failure a
 * toast shows the error and the buttons are enabled again. populate can be called again to reuse
 * the row for another comment.
 */
package ir.jalnolin.app.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.enums.VoteType;
import ir.jalnolin.app.api.listener.AvatarClickListener;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.jalnolin.app.api.listener.VoteCommentClickListener;
import ir.jalnolin.app.api.model.Comment;
import ir.jalnolin.app.ui.custom.NTextView;
import ir.jalnolin.app.ui.custom.NToast;
import ir.jalnolin.app.util.ImageDownloader;
import ir.jalnolin.app.util.TagUtil;
import ir.ellarix.util.SizeUtil;
import ir.ellarix.util.StringUtil;

public class CommentView extends BaseView
{
	private NTextView mTvText, mTvUsername, mTvScoreCount, mTvDate, mTvDislike,
			mTvLike, mTvReply;
	private Comment mComment;
	private View view;

	private LinearLayout mLlThreadHolder;
	private ImageView mImgAvatar;

	private ResultListener onVoteSendListener = new ResultListener()
	{

		@Override
		public void onSuccess(Object voteType)
		{
			// Adds the value VoteType.getVote gives for the returned vote type to the stored
			// score, then shows it and writes it back to mComment, so no refetch is needed.
			int score = mComment.getScore();
			score += VoteType.getVote((VoteType) voteType);
			setScore(score);
			mComment.setScore(score);
			mComment.setUserVoted(true);
			relaaseVoteButtons();
		}

		@Override
		public void onFaild(String error)
		{
			NToast.show(mActivity, error);
			relaaseVoteButtons();
		}
	};

	public CommentView(Activity activity, View view)
	{
		super(activity);
		this.view = view;
		initViews();
	}

	public void initViews()
	{
		mTvText = (NTextView) view.findViewById(R.id.view_comment_tv_text);
		mTvUsername = (NTextView) view
				.findViewById(R.id.view_comment_tv_username);
		mTvDate = (NTextView) view.findViewById(R.id.view_comment_tv_date);
		mTvScoreCount = (NTextView) view
				.findViewById(R.id.view_comment_tv_score);
		mTvReply = (NTextView) view.findViewById(R.id.view_comment_tv_reply);
		mTvDislike = (NTextView) view
				.findViewById(R.id.view_comment_tv_dislike);
		mTvLike = (NTextView) view.findViewById(R.id.view_comment_tv_like);
		mImgAvatar = (ImageView) view.findViewById(R.id.view_comment_img_avatar);
		mLlThreadHolder = (LinearLayout) view
				.findViewById(R.id.view_comment_ll_thread_holder);
	}

	public void populate(Comment comment)
	{
		// Kept so the vote listener can later read and update this comment's score.
		mComment = comment;
		mTvText.setText(mComment.getText());
		mTvUsername.setText(mComment.getUser().getUserName());
		mTvDate.setText(mComment.getCreateTimeText());
		TagUtil.linkifyTextView(mTvText, mComment.getPostType());
		addThreadBoxes();
		setScore(mComment.getScore());
		ImageDownloader.downloadAvatar(mActivity, mComment.getUser()
				.getMediaServer(), mComment.getUser().getUserAvatar(),
				mImgAvatar);
		// Listeners are rebuilt on every populate, so a reused row votes on and links to its
		// current comment.
		mImgAvatar.setOnClickListener(new AvatarClickListener(mActivity,
				mComment.getUser().getUserName()));
		mTvLike.setOnClickListener(new VoteCommentClickListener(mActivity,
				mComment, VoteType.VOTE_UP, onVoteSendListener));
		mTvDislike.setOnClickListener(new VoteCommentClickListener(mActivity,
				mComment, VoteType.VOTE_DOWN, onVoteSendListener));
	}

	private void addThreadBoxes()
	{
		// Clears first so a reused row does not keep the previous comment's boxes.
		mLlThreadHolder.removeAllViews();
		// Draws one box fewer than the thread array length. A length of 3 gives 2 boxes, and a
		// length of 0 or 1 gives none.
		if (mComment.getThreadArray().length >= 2)
		{
			// All boxes share this one LayoutParams: a square with side comment_thread_box_size
			// and a 5dp top margin.
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					mRes.getDimensionPixelSize(R.dimen.comment_thread_box_size),
					mRes.getDimensionPixelSize(R.dimen.comment_thread_box_size));
			p.topMargin = SizeUtil.getInstance(mActivity).getRootPxFromDp(5);
			for (int i = 1; i < mComment.getThreadArray().length; i++)
			{
				LinearLayout box = new LinearLayout(mActivity);
				box.setBackgroundColor(mRes
						.getColor(R.color.comment_thread_box));
				box.setLayoutParams(p);
				mLlThreadHolder.addView(box);
			}
		}
	}

	protected void relaaseVoteButtons()
	{
		mTvLike.setEnabled(true);
		mTvDislike.setEnabled(true);
	}

	private void setScore(int score)
	{
		// The score is turned into a string and passed through StringUtil.convertEnNumToFa before
		// it is shown.
		mTvScoreCount.setText(StringUtil.convertEnNumToFa(score + ""));
	}

	public void setOnReplyClickListener(View.OnClickListener listener)
	{
		mTvReply.setOnClickListener(listener);
	}
}
