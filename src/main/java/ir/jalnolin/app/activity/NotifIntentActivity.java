/*
 * Shows one post from a notification. onCreate reads the post id and type from the intent extras.
 * On a fresh start it builds a LinkFragment or TweetFragment, passes the id as its "id" argument
 * and adds the fragment to the frame holder.
 */
package ir.jalnolin.app.activity;

import android.os.Bundle;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.enums.PostType;
import ir.jalnolin.app.fragment.BaseFragment;
import ir.jalnolin.app.fragment.LinkFragment;
import ir.jalnolin.app.fragment.TweetFragment;
import ir.jalnolin.app.ui.view.ActionbarView;

public class NotifIntentActivity extends BaseFragmentActivity {

	private int mId;
	private PostType mPostType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();
		mId = getIntent().getExtras().getInt("id");
		// The extra is an ordinal into PostType.values(), so it must be a valid index. Types other
		// than LINK and TWEET fall through the switch below and no fragment is added.
		mPostType = PostType.values()[getIntent().getExtras().getInt(
				"post_type_id")];
		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState != null)
			return;
		switch (mPostType) {
		case LINK:
			showFragment(mId, new LinkFragment());
			break;
		case TWEET:
			showFragment(mId, new TweetFragment());
			break;
		}
	}

	private void showFragment(int postId, BaseFragment fragment) {
		Bundle bundle = new Bundle();
		bundle.putInt("id", postId);
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.activity_frag_holder, fragment).addToBackStack(null)
				.commit();
	}

	private void initViews() {
		mActionbarView = new ActionbarView(this);
	}

}
