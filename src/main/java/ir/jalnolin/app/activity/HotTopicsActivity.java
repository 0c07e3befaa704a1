/*
 * Hosts the hot topics list fragment under an action bar. When the back stack unwinds to the list
 * alone, the action bar title is reset to the hot topics title.
 */
package ir.jalnolin.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import ir.jalnolin.app.R;
import ir.jalnolin.app.fragment.HotTopicsListFragment;
import ir.jalnolin.app.ui.view.ActionbarView;

import java.util.List;

public class HotTopicsActivity extends BaseFragmentActivity {

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		initViews();

		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null)
			addHotTopicListFragment();
	}

	private void addHotTopicListFragment() {
		HotTopicsListFragment f = new HotTopicsListFragment(this);
		getSupportFragmentManager().beginTransaction().add(R.id.activity_frag_holder, f).commit();
	}

	private void initViews() {
		mActionbarView = new ActionbarView(this);
	}

	@Override
	public ActionbarView getActionBarView() {
		return mActionbarView;
	}

	/**
	 * This check runs after super has popped, so it sees the state left behind. If there is no
	 * second fragment, or its slot is null, only the list is showing and the title goes back to
	 * the list's title.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
		if (fragmentList.size() < 2 || fragmentList.get(1) == null) {
			mActionbarView.setTitle(mRes.getString(R.string.hot_topics_list));
		}
	}
}
