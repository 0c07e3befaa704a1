/*
 * Lists hot topics in a pull-to-refresh list. On a tap, it pushes a LinksListFragment headed by
 * that topic onto the back stack and titles the action bar with the topic's title. The adapter is
 * given the list view when it is created.
 */
package ir.jalnolin.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import ir.jalnolin.app.R;
import ir.jalnolin.app.activity.HotTopicsActivity;
import ir.jalnolin.app.adapter.HotTopicsListAdapter;
import ir.jalnolin.app.ui.custom.NPullToRefreshListView;
import ir.jalnolin.app.ui.layout.HotTopicLayout;

@SuppressLint("ValidFragment")
public class HotTopicsListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private HotTopicsActivity mHotTopicsActivity;

    private NPullToRefreshListView mListView;
    private HotTopicsListAdapter mAdapter;

    /** For the fragment manager, which makes the fragment again for a recreated activity. */
    public HotTopicsListFragment() {
    }

    @SuppressLint("ValidFragment")
    public HotTopicsListFragment(HotTopicsActivity hotTopicsActivity) {
        mHotTopicsActivity = hotTopicsActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list, null);
        initViews();
        // The adapter is built after initViews so the list view it receives is already found.
        mAdapter = new HotTopicsListAdapter(mContext, mListView);
        mListView.setAdapter(mAdapter);
        setActionbarTitle(mRes.getString(R.string.hot_topics_list));
        return view;
    }

    private void initViews() {
        mListView = (NPullToRefreshListView) view.findViewById(R.id.fragment_list_lst);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        HotTopicLayout layoutHeader = new HotTopicLayout(mContext);
        // The adapter index is position minus one: a tap at position 1 reads item 0, while the
        // header layout is given the unshifted position.
        layoutHeader.populateValues(mAdapter.getItem(position - 1), position, true);
        LinksListFragment fr = new LinksListFragment(layoutHeader);
        // Using add keeps this list beneath the links list, and addToBackStack lets Back return to
        // it.
        getFragmentManager().beginTransaction().add(R.id.activity_frag_holder, fr).addToBackStack(null).commit();
        setActionbarTitle(mAdapter.getItem(position - 1).getTitle());
    }

    /**
     * Reads the host through getActivity() and casts it, so the fragment must be attached to a
     * HotTopicsActivity when this runs.
     */
    private void setActionbarTitle(String title) {
        ((HotTopicsActivity) this.getActivity()).getActionBarView().setTitle(title);
    }
}
