/*
 * Shows the group list in the activity's fragment holder and puts a combo box in the action bar
 * for choosing what it lists. The combo box always offers top groups, and it offers the user's own
 * groups only when someone is logged in. Picking an entry posts that entry's boolean flag on the
 * default EventBus, which reaches any subscriber for Boolean events.
 */
package ir.jalnolin.app.activity;

import android.os.Bundle;
import android.view.View;

import de.greenrobot.event.EventBus;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.model.UserProfile;
import ir.jalnolin.app.fragment.GroupListFragment;
import ir.jalnolin.app.ui.custom.combobox.ComboBoxView;
import ir.jalnolin.app.ui.custom.combobox.ComboBoxViewItem;
import ir.jalnolin.app.ui.view.ActionbarView;

import java.util.ArrayList;
import java.util.List;

public class GroupListActivity extends BaseFragmentActivity {
	/**
	 * The flag is autoboxed to a Boolean event: true for the top-groups entry and false for the
	 * my-groups entry, as set in populateComboboxItems.
	 */
	private ComboBoxView.onMenuItemClickListener mOnMenuItemClickListener = new ComboBoxView.onMenuItemClickListener() {
		@Override
		public void onItemClick(ComboBoxViewItem item) {
			EventBus.getDefault().post(item.isNeedShowTopGroups());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// initViews must run first, because populateComboboxItems dereferences mActionbarView.
		initViews();
		populateComboboxItems();
		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null)
			addGroupListFragment();

	}

	private void addGroupListFragment() {
		getSupportFragmentManager().beginTransaction().add(R.id.activity_frag_holder, new GroupListFragment(this)).commit();
	}

	/**
	 * Top groups is always the first entry. The my-groups entry is appended only for a logged-in
	 * user, so a logged-out user sees a single choice.
	 */
	public void populateComboboxItems() {
		List<ComboBoxViewItem> items = new ArrayList<ComboBoxViewItem>();
		ComboBoxViewItem itemTopGroups = new ComboBoxViewItem(mRes.getString(R.string.combo_box_top_groups), true);
		items.add(itemTopGroups);

		if (UserProfile.isUserLogin(mContext)) {
			ComboBoxViewItem itemMyGroups = new ComboBoxViewItem(mRes.getString(R.string.combo_box_my_group), false);
			items.add(itemMyGroups);
		}

		mActionbarView.getComboBoxView().setAdapter(items);
		mActionbarView.getComboBoxView().setOnMenuItemClickListener(mOnMenuItemClickListener);
	}

	private void initViews() {
		mActionbarView = new ActionbarView(this);
		mActionbarView.setComboboxVisibility(View.VISIBLE);
	}
}
