/*
 * Binds one Post to a reusable post layout: avatar, username, date, score, comment count, title,
 * description and media, plus click handlers for the avatar, votes, share and the title URL. The
 * root view stays hidden from construction until populatePostDetail fills it. That method first
 * clears the media, title link and description, so a view reused for another post shows nothing
 * from the previous one. Vote results come back through onVoteSendListener, which updates both the
 * shown score and the Post.
 */
package ir.jalnolin.app.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.enums.PostType;
import ir.jalnolin.app.api.enums.VoteType;
import ir.jalnolin.app.api.listener.AvatarClickListener;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.jalnolin.app.api.listener.VotePostClickListener;
import ir.jalnolin.app.api.model.Link;
import ir.jalnolin.app.api.model.Post;
import ir.jalnolin.app.api.model.Tweet;
import ir.jalnolin.app.ui.custom.NTextView;
import ir.jalnolin.app.ui.custom.NToast;
import ir.jalnolin.app.ui.layout.MediaListHolderLayout;
import ir.jalnolin.app.util.ImageDownloader;
import ir.jalnolin.app.util.TagUtil;
import ir.ellarix.util.ShareUtil;
import ir.ellarix.util.StringUtil;

public class PostView extends BaseView {

	private ImageView mImgAvatar;
	private NTextView mTvUsername, mTvTitle, mTvDate, mTvScore, mTvComment, mTvDescription,
	mTvLike, mTvDislike, mTvShare;
	private View view;
	private Post mPost;

	private ColorStateList mTitleColors;

	private Button mBtnAddComment;
	private LinearLayout mLlMediaHolder, mLlAddCommentHolder;

	public PostView(Activity activity, View view) {
		super(activity);
		this.view = view;
		view.setVisibility(View.GONE);
		initViews();
	}

	public void setCommentCount(int commentCount) {
		// Zero or a negative count shows the no-comment string; otherwise, for example, 3 is
		// passed through convertEnNumToFa and followed by a space and the comment label.
		if(commentCount > 0)
			mTvComment.setText(StringUtil.convertEnNumToFa(commentCount + " ") + mRes.getString(R.string.comment));
		else
			mTvComment.setText(mRes.getString(R.string.no_comment));
	}

	public void setAvatar() {
		// Reads mPost, so it must run after populatePostDetail has set the post.
		ImageDownloader.downloadAvatar(mActivity, mPost.getUser().getMediaServer(), mPost.getUser().getUserAvatar(), mImgAvatar);
	}

	public void populatePostDetail(Post item, boolean isInSinglePostMode) {
		view.setVisibility(View.VISIBLE);
		mPost = item;
		setTitle(mPost.getTitle());
		setDate(mPost.getCreateTimeText());
		setScore(mPost.getScore());
		setUsername(mPost.getUser().getUserName());
		setCommentCount(mPost.getCommentCount());
		setAvatar();
		mLlMediaHolder.removeAllViews();
		// Likewise the title link and the description of a single-mode link filled before.
		mTvTitle.setOnClickListener(null);
		mTvTitle.setClickable(false);
		// Restores the colors saved in initViews, undoing the accent color a previous single-mode
		// link set on this reused view.
		mTvTitle.setTextColor(mTitleColors);
		mTvDescription.setVisibility(View.GONE);
		if(mPost instanceof Link){
			Link link = (Link) mPost;
			// The mode comes from the Link object itself; the isInSinglePostMode argument is only
			// used for tweets.
			if(link.isInSinglePostMode()){
				mTvDescription.setVisibility(View.VISIBLE);
				mTvDescription.setText(link.getDescription());
				generateMediaLayout(link, true);
				TagUtil.linkifyTextView(mTvDescription, PostType.LINK);
				// A link without a URL keeps a plain, unclickable title.
				if(mPost.getUrl() != null){
					mTvTitle.setOnClickListener(mOnTitleClickListener);
					mTvTitle.setTextColor(mRes.getColor(R.color.actionbar_bg_start));
				}
			}else{
				mTvDescription.setVisibility(View.GONE);
				generateMediaLayout(link, false);
			}
		} else if(mPost instanceof Tweet){
			if(isInSinglePostMode)
				TagUtil.linkifyTextView(mTvTitle, PostType.TWEET);
			else
				mTvTitle.setMovementMethod(null);
		}
		// Listeners are created anew on each call so they capture the current post.
		mImgAvatar.setOnClickListener(new AvatarClickListener(mActivity, mPost.getUser().getUserName()));
		mTvLike.setOnClickListener(new VotePostClickListener(mActivity, mPost, VoteType.VOTE_UP, onVoteSendListener));
		mTvDislike.setOnClickListener(new VotePostClickListener(mActivity, mPost, VoteType.VOTE_DOWN, onVoteSendListener));
		mTvShare.setOnClickListener(mOnShareClickListener);
	}

	private void generateMediaLayout(Link link, boolean isInSingleMode) {
		mLlMediaHolder.addView(MediaListHolderLayout.Generate(mActivity, link, isInSingleMode));
	}

	/**
	 * Both buttons are enabled again once a vote finishes, whether it succeeded or failed.
	 */
	protected void relaaseVoteButtons() {
		mTvLike.setEnabled(true);
		mTvDislike.setEnabled(true);
	}

	public void setAddCommentButtonVisibility(int visibility) {
		mLlAddCommentHolder.setVisibility(visibility);
	}

	public void setOnAddCommentClickListener(View.OnClickListener listener) {
		mBtnAddComment.setOnClickListener(listener);
	}

	public void initViews() {
		mImgAvatar = (ImageView) view.findViewById(R.id.view_post_img_avatar);
		mTvUsername = (NTextView) view.findViewById(R.id.view_post_tv_username);
		mTvDate = (NTextView) view.findViewById(R.id.view_post_tv_date);
		mTvTitle = (NTextView) view.findViewById(R.id.view_post_tv_title);
		mTvScore = (NTextView) view.findViewById(R.id.view_post_tv_score);
		mTvLike = (NTextView) view.findViewById(R.id.view_post_tv_like);
		mTvDislike = (NTextView) view.findViewById(R.id.view_post_tv_dislike);
		mTvShare = (NTextView) view.findViewById(R.id.view_post_tv_share);
		mTvComment = (NTextView) view.findViewById(R.id.view_post_tv_commnent);
		mTvDescription = (NTextView) view.findViewById(R.id.view_post_tv_description);

		mLlMediaHolder = (LinearLayout) view.findViewById(R.id.view_post_ll_media_holder);
		mLlAddCommentHolder = (LinearLayout) view.findViewById(R.id.view_post_ll_add_comment_holder);
		mBtnAddComment = (Button) view.findViewById(R.id.view_post_btn_add_comment);

		mTvDescription.setVisibility(View.GONE);
		// Saved once here, before any post changes the title color, so populatePostDetail can
		// reset it.
		mTitleColors = mTvTitle.getTextColors();
	}

	public void setTitle(String title) {
		mTvTitle.setText(title);
	}

	public void setDate(String createTimeText) {
		mTvDate.setText(createTimeText);
	}

	public void setScore(int score) {
		mTvScore.setText(StringUtil.convertEnNumToFa(score+""));
	}

	public void setUsername(String userName) {
		mTvUsername.setText(userName);
	}

	private View.OnClickListener mOnTitleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// This listener is only attached when getUrl is non-null, so parse always receives a
			// URL string.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mPost.getUrl()));
			mActivity.startActivity(intent);
		}
	};

	private ResultListener onVoteSendListener = new ResultListener() {

		public void onSuccess(Object voteType) {
			int score = mPost.getScore();
			// The value from VoteType.getVote is added to the cached score; for example, score 10
			// with a vote value of 1 shows 11. The score is not read back from the server.
			score += VoteType.getVote((VoteType) voteType);
			setScore(score);
			mPost.setUserVoted(true);
			mPost.setScore(score);
			relaaseVoteButtons();
		}

		public void onFaild(String error) {
			NToast.show(mActivity, error);
			relaaseVoteButtons();
		}
	};

	private View.OnClickListener mOnShareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The shared text is the title and the permalink on separate lines.
			Intent intent = ShareUtil.getShareTextIntent(mPost.getTitle()+"\n"+mPost.getPermaLink());
			mActivity.startActivity(intent);
		}
	};

}
