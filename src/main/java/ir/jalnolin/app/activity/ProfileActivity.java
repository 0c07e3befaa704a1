/*
 * Shows a user's profile. The username comes from the intent data or extras, and the profile
 * detail is downloaded. Once it arrives, the header is filled and a links list fragment is placed
 * under it. The header's two buttons then swap the frame holder between links and tweets lists,
 * each built with the header view.
 */
package ir.jalnolin.app.activity;

import android.os.Bundle;
import android.view.View;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.jalnolin.app.api.model.Profile;
import ir.jalnolin.app.fragment.LinksListFragment;
import ir.jalnolin.app.fragment.TweetsListFragment;
import ir.jalnolin.app.ui.custom.NToast;
import ir.jalnolin.app.ui.layout.ProfileHeaderLayout;
import ir.jalnolin.app.ui.view.ActionbarView;

public class ProfileActivity extends BaseFragmentActivity {

    private String username;
    private ProfileHeaderLayout mProfileHeaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        String tagData = getIntent().getDataString();
        if (tagData != null && tagData.contains("@")) {
            // Takes everything after the first "@", so a data string ending in "@alice" gives
            // "alice". Without an "@", the "username" extra is used.
            username = tagData.substring(tagData.indexOf("@") + 1);
        } else {
            username = getIntent().getExtras().getString("username");
        }
        initViews();
        downloadProfileDetail();
        mActionbarView.setTitle(mRes.getString(R.string.user_profile) + " "
                + username);
    }

    /**
     * On failure the activity closes, since the profile view needs this detail before it can show
     * anything.
     */
    private void downloadProfileDetail() {
        Profile.getProfileDetail(mContext, username, new ResultListener() {

            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                populateProfileInfo((Profile) object);
            }

            @Override
            public void onFaild(String error) {
                super.onFaild(error);
                NToast.show(mContext, R.string.toast_error_try_again);
                ProfileActivity.this.finish();
            }
        });

    }

    private View.OnClickListener mOnBtnTweetsListClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            addTweetsListFragment();
        }
    };

    private View.OnClickListener mOnBtnLinksListClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            addLinksListFragment();
        }
    };

    protected void populateProfileInfo(Profile profile) {
        mProfileHeaderView.populateProfileDetail(profile);
        // The header buttons get their listeners only here, after the detail has loaded, and the
        // links list is shown first.
        addLinksListFragment();
        mProfileHeaderView
                .setOnBtnLinksListClickListener(mOnBtnLinksListClickListener);
        mProfileHeaderView
                .setOnBtnTweetsListClickListener(mOnBtnTweetsListClickListener);

    }

    /**
     * Uses replace without addToBackStack, so switching lists drops the previous fragment. Back
     * then leaves the activity instead of returning to that fragment.
     */
    private void addLinksListFragment() {
        LinksListFragment linksListFragment;
        linksListFragment = new LinksListFragment(mProfileHeaderView);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_frag_holder, linksListFragment)
                .commit();
    }

    private void addTweetsListFragment() {
        TweetsListFragment tweetsListFragment;
        tweetsListFragment = new TweetsListFragment(mProfileHeaderView);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_frag_holder, tweetsListFragment)
                .commit();
    }

    private void initViews() {
        mProfileHeaderView = new ProfileHeaderLayout(this);
        mActionbarView = new ActionbarView(this);
    }
}
