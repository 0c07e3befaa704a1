/*
 * Shows the user's relations from the locally loaded profile in a grid, filtered by the relation
 * status picked in the host activity's action-bar combo box. The activity and profile come from
 * the one-argument constructor or from onAttach. onCreateView builds the adapter, hooks the combo
 * box to populateAdapter and fills the grid with FOLLWING first. Tapping a cell opens that user's
 * profile.
 */
package ir.jalnolin.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import ir.jalnolin.app.R;
import ir.jalnolin.app.activity.FriendsListActivity;
import ir.jalnolin.app.adapter.FriendsListAdapter;
import ir.jalnolin.app.api.model.Relation;
import ir.jalnolin.app.api.model.UserProfile;
import ir.jalnolin.app.ui.custom.combobox.ComboBoxView;
import ir.jalnolin.app.ui.custom.combobox.ComboBoxViewItem;
import ir.jalnolin.app.ui.layout.EmptyListLayout;
import ir.jalnolin.app.util.ActivityUtil;

import java.util.List;

@SuppressLint("ValidFragment")
public class FriendsListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private FriendsListActivity mFriendsListActivity;

    private GridView mGridView;
    private FriendsListAdapter mAdapter;
    private UserProfile mUserProfile;
    private EmptyListLayout mEmptyListLayout;
    /**
     * Each combo box pick rebuilds the grid from the stored profile list; nothing is downloaded
     * here.
     */
    private ComboBoxView.onMenuItemClickListener mOnComboboxMenuItemClickListener = new ComboBoxView.onMenuItemClickListener() {
        @Override
        public void onItemClick(ComboBoxViewItem menuItem) {
            populateAdapter(menuItem.getRelationStatus());
        }
    };

    /** For the fragment manager, which makes the fragment again for a recreated activity. */
    public FriendsListFragment() {
    }

    public FriendsListFragment(FriendsListActivity friendsListActivity) {
        mFriendsListActivity = friendsListActivity;
        mUserProfile = UserProfile.load(mFriendsListActivity);
    }

    /**
     * Clears the adapter, then walks the profile's relations in order. It keeps those whose status
     * equals relationType and, whatever relationType is, those with status FRIEND. With relations
     * [FRIEND a, FOLLWING b, another status c] and relationType FOLLWING, the grid shows a then b.
     */
    private void populateAdapter(Relation.RelationStatus relationType) {
        List<Relation> relations = mUserProfile.getRelationsList();
        mAdapter.clear();
        for (Relation r : relations) {
            if (r.getRelationStatus() == relationType){
                mAdapter.add(r);
            }else if(r.getRelationStatus() == Relation.RelationStatus.FRIEND){
                mAdapter.add(r);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Overwrites whatever the constructor set with the attached activity and reloads the
        // profile from it. An instance made by the no-argument constructor therefore has both
        // before onCreateView uses them.
        mFriendsListActivity = (FriendsListActivity) activity;
        mUserProfile = UserProfile.load(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_friends_list, null);
        initViews();
        // The adapter must exist before the combo box listener or populateAdapter can touch it, so
        // it is built before either.
        mAdapter = new FriendsListAdapter(mContext);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mFriendsListActivity.getActionBarView().getComboBoxView().setOnMenuItemClickListener(mOnComboboxMenuItemClickListener);
        populateAdapter(Relation.RelationStatus.FOLLWING);
        return view;
    }

    private void initViews() {
        mGridView = (GridView) view.findViewById(R.id.fragment_friends_list_gv);
        mEmptyListLayout = new EmptyListLayout(mContext);
        mGridView.setEmptyView(mEmptyListLayout);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The grid has no header rows, so position indexes the adapter directly.
        showUserProfile(mAdapter.getItem(position).getUsername());
    }

    private void showUserProfile(String username) {
        ActivityUtil.startProfileActivity(mContext, username);
    }

}
