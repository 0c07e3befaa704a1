/*
 * Shows groups in a pull-to-refresh grid and opens a group's link list when one is tapped. Each
 * load starts from page 1 into a cleared adapter. The top-groups flag comes from one of three
 * places: true on first view creation, the action-bar combo box pick, or a Boolean posted on the
 * default event bus. A tap pushes a LinksListFragment headed by the group onto the back stack,
 * retitles the action bar and hides the combo box. PostsListFragment shows the combo box again and
 * restores the groups title when that list detaches.
 */
package ir.jalnolin.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import de.greenrobot.event.EventBus;

import ir.jalnolin.app.R;
import ir.jalnolin.app.activity.GroupListActivity;
import ir.jalnolin.app.adapter.GroupsListAdapter;
import ir.jalnolin.app.ui.custom.combobox.ComboBoxView;
import ir.jalnolin.app.ui.custom.combobox.ComboBoxViewItem;
import ir.jalnolin.app.ui.layout.EmptyListLayout;
import ir.jalnolin.app.ui.layout.GroupHeaderLayout;
import ir.jalnolin.app.util.Font;

@SuppressLint("ValidFragment")
public class GroupListFragment extends BaseFragment implements AdapterView.OnItemClickListener {


    private GroupListActivity mGroupListActivity;

    private PullToRefreshGridView mGridView;
    private GroupsListAdapter mAdapter;
    private EmptyListLayout mEmptyListLayout;

    /**
     * A combo box pick replaces the grid contents: the adapter is cleared and page 1 is fetched
     * with the item's top-groups flag.
     */
    private ComboBoxView.onMenuItemClickListener mOnComboboxMenuItemClickListener = new ComboBoxView.onMenuItemClickListener() {
        @Override
        public void onItemClick(ComboBoxViewItem menuItem) {
            mAdapter.clear();
            mAdapter.downloadGroupList(1, menuItem.isNeedShowTopGroups());
        }
    };

    /** For the fragment manager, which makes the fragment again for a recreated activity. */
    public GroupListFragment() {
        // Both constructors register, so each instance is on the bus from creation until
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @SuppressLint("ValidFragment")
    public GroupListFragment(GroupListActivity groupListActivity) {
        mGroupListActivity = groupListActivity;
        // Registered at construction, until onDestroy, so onEvent can run before onCreateView. It
        // relies on mAdapter already existing by the time an event arrives.
        EventBus.getDefault().register(this);
    }

    /**
     * The event bus calls this for any Boolean posted on the default bus. The value becomes the
     * top-groups flag for a fresh page-1 load.
     */
    public void onEvent(Boolean needShowTopGroups) {
        mAdapter.clear();
        mAdapter.downloadGroupList(1, needShowTopGroups);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mGroupListActivity = (GroupListActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Balances the constructor's register; without it the bus would keep delivering Booleans
        // to a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_group_list, null);
        initViews();
        // The adapter takes the grid as well as the context, so it is created after initViews has
        // found that grid.
        mAdapter = new GroupsListAdapter(mContext, mGridView);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        // The first load asks for top groups.
        mAdapter.downloadGroupList(1, true);
        mGroupListActivity.getActionBarView().getComboBoxView().setOnMenuItemClickListener(mOnComboboxMenuItemClickListener);
        setActionbarTitle(mRes.getString(R.string.groups_list));
        return view;
    }

    private void initViews() {
        mGridView = (PullToRefreshGridView) view.findViewById(R.id.activity_group_list_grid);
        mEmptyListLayout = new EmptyListLayout(mContext);
        initGridView();
    }

    private void initGridView() {
        // Sets the pull-to-refresh indicator's font, labels and icon from resources. It then puts
        // the empty layout on the inner grid, so the layout shows when the adapter has no items.
        mGridView.getLoadingLayoutProxy().setTextTypeface(Font.getDefault(mContext));
        mGridView.getLoadingLayoutProxy().setReleaseLabel(mRes.getString(R.string.pull_to_refresh_release));
        mGridView.getLoadingLayoutProxy().setPullLabel(mRes.getString(R.string.pull_to_refresh_pull_list));
        mGridView.getLoadingLayoutProxy().setRefreshingLabel(mRes.getString(R.string.pull_to_refresh_refresh));
        mGridView.getLoadingLayoutProxy().setLoadingDrawable(mRes.getDrawable(R.drawable.ic_refresh_black));
        mGridView.getRefreshableView().setEmptyView(mEmptyListLayout);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        addGroupLinkListFragment(position);
    }

    /**
     * The header is filled from the tapped group before LinksListFragment reads it; that
     * fragment's onViewCreated uses the header's group id as the link filter's group. Using add
     * rather than replace keeps this grid underneath, and addToBackStack lets Back remove the link
     * list.
     */
    private void addGroupLinkListFragment(int position) {
        GroupHeaderLayout layoutHeader = new GroupHeaderLayout(mContext);
        layoutHeader.populateValues(mAdapter.getItem(position));
        LinksListFragment fr = new LinksListFragment(layoutHeader);
        getFragmentManager().beginTransaction().add(R.id.activity_frag_holder, fr).addToBackStack(null).commit();
        setActionbarTitle(mRes.getString(R.string.group_links) + " " + mAdapter.getItem(position).getTitle());
        // Hidden while the group's links show; PostsListFragment.setActionbarTitle makes it
        // visible again for a GroupHeaderLayout header.
        mGroupListActivity.getActionBarView().setComboboxVisibility(View.GONE);
    }

    private void setActionbarTitle(String title) {
        mGroupListActivity.getActionBarView().setTitle(title);
    }
}
