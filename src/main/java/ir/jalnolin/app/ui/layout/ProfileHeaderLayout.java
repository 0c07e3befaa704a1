/*
 * Shows a user's profile header: avatar, username, status, a collapsible block of counters and
 * details, and a follow or unfollow button. populateProfileDetail fills the text views from a
 * Profile. It also uses the locally saved UserProfile and its relations to decide whether the
 * button is shown and which action it performs. The follow and unfollow handlers disable the
 * button and send the request with the username shown on screen. Both share one result listener
 * that enables the button again and, on success, flips its text and handler. The links and tweets
 * buttons get handlers only from the host, through the two setters.
 */
package ir.jalnolin.app.ui.layout;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.jalnolin.app.api.model.Profile;
import ir.jalnolin.app.api.model.Relation;
import ir.jalnolin.app.api.model.UserProfile;
import ir.jalnolin.app.ui.custom.NTextView;
import ir.jalnolin.app.ui.custom.NToast;
import ir.jalnolin.app.util.ActivityUtil;
import ir.jalnolin.app.util.Font;
import ir.jalnolin.app.util.ImageDownloader;

import java.util.List;

public class ProfileHeaderLayout extends BaseLayout {

    private LinearLayout mLlMoreDetailHolder;
    private Button mBtnShowMore;
    private Button mBtnShowLinks;
    private Button mBtnShowTweets;
    private ImageView mImgAvatar;
    private Button mBtnFollow;

    private NTextView mTvStatus;
    private NTextView mTvUsername;
    private NTextView mTvAcceptance;
    private NTextView mTvGender;
    private NTextView mTvEnergy;
    private NTextView mTvScore;
    private NTextView mTvFaultCount;
    private NTextView mTvHotLinkCount;
    private NTextView mTvLinkCount;
    private NTextView mTvTweetCount;
    private NTextView mTvCommentCount;
    private NTextView mTvLinkLikeCount;
    private NTextView mTvLinkDislikeCount;
    private NTextView mTvCommentLikeCount;
    private NTextView mTvCommentDislikeCount;
    private NTextView mTvCity;
    private NTextView mTvWebsite;

    private Profile mProfile;

    /**
     * Shows or hides the extra details block, which starts hidden.
     */
    private OnClickListener mOnMoreDetailClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            toggleMoreDetailLayout();
        }
    };

    /**
     * Following needs a saved login; without one the auth screen opens and no request is sent.
     */
    private OnClickListener mOnFollowClicListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (!UserProfile.isUserLogin(mContext)) {
                ActivityUtil.startAuthActivity((Activity) mContext);
            } else {

                // The button stays disabled until the shared result listener enables it again, so
                // repeated taps can't send duplicate requests.
                view.setEnabled(false);
                Profile.follow(mContext, getUsername(), onFollowChangeResultListner);

            }

        }
    };

    private OnClickListener mOnUnFollowClicListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // This handler is attached only when a saved user with a matching relation was found,
            // or after a successful follow, so it skips the login check.
            v.setEnabled(false);
            Profile.unFollow(mContext, getUsername(), onFollowChangeResultListner);

        }
    };

    /**
     * Shared by follow and unfollow; both outcomes enable mBtnFollow again, the button both
     * handlers are attached to.
     */
    private ResultListener onFollowChangeResultListner = new ResultListener() {

        @Override
        public void onSuccess() {
            NToast.show(mContext, R.string.toast_reqeust_submited);
            mBtnFollow.setEnabled(true);
            // Toggles by comparing the button text, so the label must match the action that just
            // finished.
            changeFollowButtonStatus();
            UserProfile.cleanUpdateProfileCache(mContext);
        }

        @Override
        public void onFaild(String error) {
            mBtnFollow.setEnabled(true);
            NToast.show(mContext, error);
        }

    };

    public ProfileHeaderLayout(Activity activity) {
        super(activity);
        mInflater.inflate(R.layout.layout_profile_header, this);
        initViews();
    }

    public void populateProfileDetail(Profile profile) {
        this.mProfile = profile;
        mTvUsername.setText(mProfile.getUsername());
        mTvStatus.setText(mProfile.getStatus());
        // Each counter line is a label resource, a space, then the value; for example, label text
        // L and a score of 12 give "L 12".
        mTvAcceptance.setText(mRes.getString(R.string.profile_header_acceptance) + " " + profile.getAcceptance());
        mTvScore.setText(mRes.getString(R.string.profile_header_score) + " " + profile.getScore());
        mTvEnergy.setText(mRes.getString(R.string.profile_header_energy) + " " + profile.getEnergy());
        mTvFaultCount.setText(mRes.getString(R.string.profile_header_fault_count) + " " + profile.getFaultCount());
        mTvHotLinkCount.setText(mRes.getString(R.string.profile_header_hot_link_count) + " "
                + profile.getHotLinkCount());
        mTvLinkCount.setText(mRes.getString(R.string.profile_header_link_count) + " " + profile.getLinkCount());
        mTvTweetCount.setText(mRes.getString(R.string.profile_header_tweet_count) + " " + profile.getTweetCount());
        mTvCommentCount.setText(mRes.getString(R.string.profile_header_comment_count) + " "
                + profile.getCommentCount());
        mTvLinkLikeCount.setText(mRes.getString(R.string.profile_header_link_like_count) + " " + profile.getLinkLikeCount());
        mTvLinkDislikeCount.setText(mRes.getString(R.string.profile_header_link_dislike_count) + " "
                + profile.getLinkDislikeCount());
        mTvCommentLikeCount.setText(mRes.getString(R.string.profile_header_comment_like_count) + " "
                + profile.getCommentLikeCount());
        mTvCommentDislikeCount.setText(mRes.getString(R.string.profile_header_comment_dislike_count) + " "
                + profile.getCommentDislikeCount());
        mTvCity.setText(mRes.getString(R.string.profile_header_city) + " " + profile.getCity());
        mTvWebsite.setText(mRes.getString(R.string.profile_header_website) + " " + profile.getWebsite());
        mTvGender.setText(mRes.getString(R.string.profile_header_gender) + " " + profile.getGender());
        // Follow is the default handler; it is replaced by unfollow below only when an existing
        // relation is found.
        mBtnFollow.setOnClickListener(mOnFollowClicListener);
        ImageDownloader.downloadAvatar(mContext, profile.getMediaServer(), profile.getAvatarUrl(), mImgAvatar);

        // With no saved user, or when the profile is the user's own, the button is hidden
        // entirely.
        UserProfile p = UserProfile.load(mContext);

        if (p != null) {

            if (!mProfile.getUsername().equals(p.getUsername())) {

                List<Relation> listRelations = p.getRelationsList();
                for (Relation r : listRelations) {
                    // Only a FRIEND or FOLLWING relation with this username counts as already
                    // followed; the first match sets the unfollow state and stops the scan.
                    if (r.getUsername().equals(mProfile.getUsername())
                            && (r.getRelationStatus() == Relation.RelationStatus.FRIEND
                            || r.getRelationStatus() == Relation.RelationStatus.FOLLWING)) {
                        mBtnFollow.setText(R.string.unfollow);
                        mBtnFollow.setOnClickListener(mOnUnFollowClicListener);
                        break;
                    }
                }

            } else {
                mBtnFollow.setVisibility(GONE);
            }
        } else
            mBtnFollow.setVisibility(GONE);
    }

    protected void toggleMoreDetailLayout() {

        // Any state other than VISIBLE, INVISIBLE included, counts as hidden and becomes VISIBLE.
        int vis = mLlMoreDetailHolder.getVisibility();

        if (vis == View.VISIBLE)
            mLlMoreDetailHolder.setVisibility(GONE);
        else
            mLlMoreDetailHolder.setVisibility(VISIBLE);

    }

    private void changeFollowButtonStatus() {
        // If the button reads "follow", it switches to unfollow and the unfollow handler; any
        // other text switches it back to follow.
        if (mBtnFollow.getText().toString().equals(mRes.getString(R.string.follow))) {
            mBtnFollow.setText(R.string.unfollow);
            mBtnFollow.setOnClickListener(mOnUnFollowClicListener);
        } else {
            mBtnFollow.setText(R.string.follow);
            mBtnFollow.setOnClickListener(mOnFollowClicListener);
        }
    }

    private void initViews() {
        mTvStatus = (NTextView) findViewById(R.id.layout_profile_header_tv_status);
        mTvUsername = (NTextView) findViewById(R.id.layout_profile_header_tv_username);
        mTvAcceptance = (NTextView) findViewById(R.id.layout_profile_header_tv_acceptance);
        mTvEnergy = (NTextView) findViewById(R.id.layout_profile_header_tv_energy);
        mTvScore = (NTextView) findViewById(R.id.layout_profile_header_tv_score);
        mTvFaultCount = (NTextView) findViewById(R.id.layout_profile_header_tv_fault_count);
        mTvHotLinkCount = (NTextView) findViewById(R.id.layout_profile_header_tv_hot_link_count);
        mTvLinkCount = (NTextView) findViewById(R.id.layout_profile_header_tv_link_count);
        mTvTweetCount = (NTextView) findViewById(R.id.layout_profile_header_tv_tweet_count);
        mTvCommentCount = (NTextView) findViewById(R.id.layout_profile_header_tv_comment_count);
        mTvLinkLikeCount = (NTextView) findViewById(R.id.layout_profile_header_tv_link_like_count);
        mTvLinkDislikeCount = (NTextView) findViewById(R.id.layout_profile_header_tv_link_dislike_count);
        mTvCommentLikeCount = (NTextView) findViewById(R.id.layout_profile_header_tv_comment_like_count);
        mTvCommentDislikeCount = (NTextView) findViewById(R.id.layout_profile_header_tv_comment_dislike_count);
        mTvCity = (NTextView) findViewById(R.id.layout_profile_header_tv_city);
        mTvWebsite = (NTextView) findViewById(R.id.layout_profile_header_tv_website);
        mTvGender = (NTextView) findViewById(R.id.layout_profile_header_tv_gender);
        mBtnFollow = (Button) findViewById(R.id.layout_profile_header_btn_follow);
        mLlMoreDetailHolder = (LinearLayout) findViewById(R.id.layout_profile_header_ll_more_detail_holder);
        mBtnShowMore = (Button) findViewById(R.id.layout_profile_header_btn_show_more);
        mBtnShowLinks = (Button) findViewById(R.id.layout_profile_header_btn_show_links);
        mBtnShowTweets = (Button) findViewById(R.id.layout_profile_header_btn_show_tweets);
        mImgAvatar = (ImageView) findViewById(R.id.layout_profile_header_img_avatar);
        // The four buttons are given the app's default typeface here; the text views are NTextView
        // instances.
        mBtnShowLinks.setTypeface(Font.getDefault(mContext));
        mBtnShowMore.setTypeface(Font.getDefault(mContext));
        mBtnFollow.setTypeface(Font.getDefault(mContext));
        mBtnShowTweets.setTypeface(Font.getDefault(mContext));
        // Starts collapsed; toggleMoreDetailLayout opens it.
        mLlMoreDetailHolder.setVisibility(View.GONE);

        mBtnShowMore.setOnClickListener(mOnMoreDetailClickListener);
    }

    /**
     * Reads the name from the text view, so it returns the username from the latest
     * populateProfileDetail call; this is the name that follow and unfollow send.
     */
    public String getUsername() {
        return mTvUsername.getText().toString();
    }

    /**
     * The links and tweets buttons have no handler of their own; the host supplies one through
     * these setters.
     */
    public void setOnBtnLinksListClickListener(OnClickListener clickListener) {
        mBtnShowLinks.setOnClickListener(clickListener);
    }

    public void setOnBtnTweetsListClickListener(OnClickListener clickListener) {
        mBtnShowTweets.setOnClickListener(clickListener);
    }
}
