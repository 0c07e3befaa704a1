package ir.jalnolin.app.activity;

import android.os.Bundle;
import android.view.View;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.model.Relation;
import ir.jalnolin.app.fragment.FriendsListFragment;
import ir.jalnolin.app.ui.custom.combobox.ComboBoxViewItem;
import ir.jalnolin.app.ui.view.ActionbarView;

import java.util.ArrayList;
import java.util.List;

public class FriendsListActivity extends BaseFragmentActivity {

	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_main);
		initViews();
		addActionbarSpinnerItems();
		// The fragment goes into activity_frag_holder of activity_main. Items are added before
		// this so the combo box is filled first. A recreated activity gets its fragment back.
		if (arg0 == null)
			getSupportFragmentManager().beginTransaction().add(R.id.activity_frag_holder, new FriendsListFragment(this)).commit();
	}

	private void initViews() {
		// set actionbar elements
		mActionbarView = new ActionbarView(this);
		mActionbarView.setComboboxVisibility(View.VISIBLE);
	}

	private void addActionbarSpinnerItems() {
		List<ComboBoxViewItem> listItems = new ArrayList<ComboBoxViewItem>();
		// Items are added in the order followings, followers, friends. Each label is paired with
		// the relation status it selects.
		ComboBoxViewItem itemFollowings = new ComboBoxViewItem(mRes.getString(R.string.combo_box_followings),Relation.RelationStatus.FOLLWING);
		listItems.add(itemFollowings);
		ComboBoxViewItem itemFollowers = new ComboBoxViewItem(mRes.getString(R.string.combo_box_followers), Relation.RelationStatus.FOLLOWER);
		listItems.add(itemFollowers);
		ComboBoxViewItem itemFriends = new ComboBoxViewItem(mRes.getString(R.string.combo_box_friends), Relation.RelationStatus.FRIEND);
		listItems.add(itemFriends);

		mActionbarView.getComboBoxView().setAdapter(listItems);
	}

}
