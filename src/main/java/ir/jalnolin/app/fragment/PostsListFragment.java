/*
 * Shared base for post lists: a pull-to-refresh list with an empty-state footer and a progress
 * footer, plus a filter and an adapter that subclasses such as LinksListFragment create. Each
 * instance listens on the default event bus from construction to onDestroy. A posted PostFilter
 * copies its options into this list's filter, and the list then refreshes. On detach, the action
 * bar title of a GroupListActivity host is reset to match the header or subclass.
 * showSinglePostFragment opens a post by id on the back stack.
 */
package ir.jalnolin.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.greenrobot.event.EventBus;

import ir.jalnolin.app.R;
import ir.jalnolin.app.activity.GroupListActivity;
import ir.jalnolin.app.adapter.PostsListAdapter;
import ir.jalnolin.app.api.model.PostFilter;
import ir.jalnolin.app.ui.custom.NPullToRefreshListView;
import ir.jalnolin.app.ui.layout.CircleProgressLayout;
import ir.jalnolin.app.ui.layout.EmptyListLayout;
import ir.jalnolin.app.ui.layout.GroupHeaderLayout;
import ir.jalnolin.app.ui.layout.HotTopicLayout;
import ir.jalnolin.app.ui.view.ActionbarView;

public class PostsListFragment extends BaseFragment {

    protected PostsListAdapter mAdapter;
    protected CircleProgressLayout mCircleProgressLayout;
    protected EmptyListLayout mEmptyListLayout;
    /**
     * Optional header supplied by subclasses; its type picks the title restored on detach.
     */
    protected LinearLayout mHeaderLayout = null;
    protected NPullToRefreshListView mList;
    protected PostFilter mFilter;
    /**
     * The "tag" argument, left null when there are no arguments.
     */
    protected String mTag = null;

    public PostsListFragment() {
        // Registered in the constructor, so every instance receives every PostFilter posted on the
        // default bus until onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Copies only hot, sort type, follow, sort order, category, interval and group. Fields such as
     * tag, user and subject stay as set here, so a list narrowed to a user or topic keeps that.
     * The adapter then refreshes the list with the merged filter.
     */
    public void onEvent(PostFilter filter) {
        mFilter.setHot(filter.isHot());
        mFilter.setSortType(filter.getSortType());
        mFilter.setFollow(filter.isFollow());
        mFilter.setSortDescMode(filter.isSortDescMode());
        mFilter.setCategory(filter.getCategory());
        mFilter.setInterval(filter.getInterval());
        mFilter.setGroup(filter.getGroup());
        mAdapter.onRefresh(mList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            mTag = getArguments().getString("tag");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list, null);
        initViews();
        return view;
    }

    private void initViews() {
        mList = (NPullToRefreshListView) view.findViewById(R.id.fragment_list_lst);
        mCircleProgressLayout = new CircleProgressLayout(mContext);
        mEmptyListLayout = new EmptyListLayout(getActivity());
        // Both footers are added as not selectable, so taps on them select no item; the empty
        // layout sits above the progress layout.
        mList.getRefreshableView().addFooterView(mEmptyListLayout, null, false);
        mList.getRefreshableView().addFooterView(mCircleProgressLayout, null, false);
    }

    /**
     * The post fragment gets the id as its "id" argument, which PostFragment.onCreate reads. It is
     * added over this list in activity_frag_holder and put on the back stack, so Back returns
     * here.
     */
    protected void showSinglePostFragment(PostFragment fr, int id) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        fr.setArguments(bundle);
        getFragmentManager().beginTransaction().add(R.id.activity_frag_holder, fr).addToBackStack(null).commit();
    }

    @Override
    public void onDestroy() {
        // A closed list gets no more filters.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Runs when this list leaves its host, such as when it is popped from the back stack, so
        // the title of the screen below is restored.
        setActionbarTitle();
    }

    protected void setActionbarTitle() {
        ActionbarView actionbarView;
        // Any failure of the cast or lookup, including a host that is not a GroupListActivity,
        // returns without changing the action bar.
        try {
            actionbarView = ((GroupListActivity) getActivity()).getActionBarView();
        } catch (Throwable thr) {
            return;
        }
        // A group header restores the groups title and shows the combo box that GroupListFragment
        // hid. A hot-topic header restores the hot topics title. With no header, the title follows
        // the subclass type.
        if (mHeaderLayout != null) {
            if (mHeaderLayout instanceof GroupHeaderLayout) {
                actionbarView.setTitle(mRes.getString(R.string.groups_list));
                actionbarView.setComboboxVisibility(View.VISIBLE);
            } else if (mHeaderLayout instanceof HotTopicLayout) {
                actionbarView.setTitle(mRes.getString(R.string.hot_topics_list));
            }
        } else {
            if (this instanceof LinksListFragment) {
                actionbarView.setTitle(mRes.getString(R.string.links_list));
            } else if (this instanceof TweetsListFragment) {
                actionbarView.setTitle(mRes.getString(R.string.tweets_list));
            }
        }
    }

    /**
     * Unlike onEvent, this clears the adapter and downloads with the unchanged filter.
     */
    public void refresh() {
        mAdapter.clear();
        mAdapter.downloadList(mFilter);
    }

}
