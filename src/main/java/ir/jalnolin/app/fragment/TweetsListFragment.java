/*
 * Shows a pull-to-refresh list of tweets, optionally under a profile header passed to the second
 * constructor. onCreate builds the tweet filter, and onViewCreated then reads it: it adds the
 * header and narrows the filter to that user, creates the adapter, starts the download and listens
 * for taps. This order matters, because onViewCreated uses mFilter without a null check. A tap
 * opens a TweetFragment for the tapped post.
 */
package ir.jalnolin.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import ir.jalnolin.app.adapter.TweetsListAdapter;
import ir.jalnolin.app.api.model.PostFilter;
import ir.jalnolin.app.ui.layout.ProfileHeaderLayout;

@SuppressLint("ValidFragment")
public class TweetsListFragment extends PostsListFragment implements
        AdapterView.OnItemClickListener {
    public TweetsListFragment() {

    }

    /**
     * The header is only stored here and is attached to the list later, in onViewCreated.
     */
    public TweetsListFragment(ProfileHeaderLayout profileHeaderView) {
        mHeaderLayout = profileHeaderView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFilter = PostFilter.genNewTwittFilter(mContext);
        mFilter.setTag(mTag);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mHeaderLayout != null
                && mHeaderLayout instanceof ProfileHeaderLayout) {
            mList.getRefreshableView().addHeaderView(mHeaderLayout, null,
                    false);
            // Setting the user before the adapter is built means the first download already
            // fetches only this profile's tweets.
            mFilter.setUser(((ProfileHeaderLayout) mHeaderLayout).getUsername());

        }
        mAdapter = new TweetsListAdapter(mContext, mList, mFilter,
                mCircleProgressLayout, mEmptyListLayout);
        mList.setAdapter(mAdapter);
        mAdapter.downloadList(mFilter);

        mList.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Skip the list's header rows (the profile header adds one more)
        if (mHeaderLayout != null) {
            // Example: with the profile header, tapping position 2 opens adapter item 0; without
            // it, position 1 opens item 0.
            showSinglePostFragment(new TweetFragment(), mAdapter.getItem(position - 2).getId());
        } else {
            showSinglePostFragment(new TweetFragment(), mAdapter.getItem(position - 1).getId());
        }
    }
}
