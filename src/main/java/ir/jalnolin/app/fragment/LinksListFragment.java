/*
 * Lists links. onCreate makes a fresh link filter carrying the tag from the arguments.
 * onViewCreated adds an optional header and narrows the filter to the header's user, group or hot
 * topic. It then creates the adapter with the base class's list and footer layouts and starts the
 * first download. A tap opens the chosen link in a LinkFragment.
 */
package ir.jalnolin.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import ir.jalnolin.app.adapter.LinksListAdapter;
import ir.jalnolin.app.api.model.PostFilter;
import ir.jalnolin.app.ui.layout.GroupHeaderLayout;
import ir.jalnolin.app.ui.layout.HotTopicLayout;
import ir.jalnolin.app.ui.layout.ProfileHeaderLayout;

@SuppressLint("ValidFragment")
public class LinksListFragment extends PostsListFragment implements AdapterView.OnItemClickListener {

    public LinksListFragment() {
    }

    public LinksListFragment(LinearLayout headerLayout) {
        mHeaderLayout = headerLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mTag is read from the arguments in super.onCreate, so it is already set here.
        mFilter = PostFilter.genNewLinkFilter(mContext);
        mFilter.setTag(mTag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only these three header types are added to the list and used to narrow the filter; any
        // other LinearLayout is neither shown nor used.
        if (mHeaderLayout != null) {
            if (mHeaderLayout instanceof ProfileHeaderLayout) {
                mList.getRefreshableView().addHeaderView(mHeaderLayout, null, false);
                mFilter.setUser(((ProfileHeaderLayout) mHeaderLayout).getUsername());
            } else if (mHeaderLayout instanceof GroupHeaderLayout) {
                mList.getRefreshableView().addHeaderView(mHeaderLayout, null, false);
                mFilter.setGroup(((GroupHeaderLayout) mHeaderLayout).getGroupId() + "");
            } else if (mHeaderLayout instanceof HotTopicLayout) {
                mList.getRefreshableView().addHeaderView(mHeaderLayout, null, false);
                mFilter.setSubject(((HotTopicLayout) mHeaderLayout).getHotTopicId() + "");
            }
        }
        // The filter must be complete before this line, since the adapter and the first download
        // both take it.
        mAdapter = new LinksListAdapter(mContext, mList, mFilter, mCircleProgressLayout, mEmptyListLayout);
        mList.setAdapter(mAdapter);
        mAdapter.downloadList(mFilter);
        mList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // With a header view added, positions shift by two instead of one. Position 2 maps to
        // adapter item 0 here, while a headerless list maps position 1 to item 0.
        if (mHeaderLayout != null) {
            showSinglePostFragment(new LinkFragment(), mAdapter.getItem(position - 2).getId());
        } else {
            showSinglePostFragment(new LinkFragment(), mAdapter.getItem(position - 1).getId());
        }
    }

}
