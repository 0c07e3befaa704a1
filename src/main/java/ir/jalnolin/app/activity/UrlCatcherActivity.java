/*
 * Opens the in-app screen that matches a URL given in the launching intent's data. onCreate stores
 * the data string, and handleUrl first rewrites JALNOLIN_BARE_URL to AFSRAN_URL so both host forms
 * share one set of prefixes. It then routes by prefix: link and tweet addresses parse a numeric id
 * and show a detail fragment, falling back to the matching list when no id parses. Other addresses
 * under AFSRAN_URL just start MainActivity, and strings with '#' are treated as tag addresses.
 * Every fragment goes into activity_frag_holder, and missing or unmatched data shows a toast and
 * finishes.
 */
package ir.jalnolin.app.activity;

import android.os.Bundle;

import ir.jalnolin.app.R;
import ir.jalnolin.app.fragment.LinkFragment;
import ir.jalnolin.app.fragment.LinksListFragment;
import ir.jalnolin.app.fragment.PostsListFragment;
import ir.jalnolin.app.fragment.TweetFragment;
import ir.jalnolin.app.fragment.TweetsListFragment;
import ir.jalnolin.app.ui.custom.NToast;
import ir.jalnolin.app.ui.view.ActionbarView;
import ir.ellarix.util.ActivityUtil;

public class UrlCatcherActivity extends BaseFragmentActivity {

	/**
	 * LINK and TWEET are built from AFSRAN_URL, so the bare host must be rewritten first or those
	 * prefixes would never match it.
	 */
	private static String	JALNOLIN_BARE_URL	= "http://portal.example";
	private static String	AFSRAN_URL			= "http://www.portal.example";
	private static String	LINK				= AFSRAN_URL + "/link";
	private static String	TWEET				= AFSRAN_URL + "/payamak";

	/**
	 * Holds the intent URL; handleUrl rewrites it in place, and the id and tag parsers read the
	 * rewritten form.
	 */
	private String			data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();
		String data = getIntent().getDataString();
		if (data == null) {
			showErrorAndFinish();
			return;
		}
		this.data = data;
		handleUrl();

	}

	private void handleTag() {
		String tag = data.substring(data.indexOf("#") + 1);
		// The title is set before the kind is checked, so it is already set even when the error
		// branch finishes the activity.
		mActionbarView.setTitle(mRes.getString(R.string.tag) + " " + tag);

		if (data.contains("ir.jalnolin.app.tag://link/"))
			showPostsListFragment(new LinksListFragment(null), tag);
		else if (data.contains("ir.jalnolin.app.tag://tweet/"))
			showPostsListFragment(new TweetsListFragment(null), tag);
		else
			showErrorAndFinish();

	}

	private void showPostsListFragment(PostsListFragment postsListFragment, String tag) {
		Bundle bundle = new Bundle();
		// The list fragment reads its filter from the arguments under the key "tag".
		bundle.putString("tag", tag);
		postsListFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().add(R.id.activity_frag_holder, postsListFragment)
				.commit();

	}

	private void handleUrl() {
		data = data.replace(JALNOLIN_BARE_URL, AFSRAN_URL);
		// LINK and TWEET must be tested before the broader AFSRAN_URL prefix, which would
		// otherwise catch them and only open the main screen.
		if (data.startsWith(LINK))
			handleLinkUrl();
		else if (data.startsWith(TWEET))
			handleTweetUrl();
		else if (data.startsWith(AFSRAN_URL))
			startApp();
		else if (data.contains("#"))
			handleTag();
		else
			showErrorAndFinish();

	}

	private void startApp() {
		finish();
		ActivityUtil.startActivity(mContext, MainActivity.class);

	}

	private void handleTweetUrl() {
		// The +1 skips the slash after the prefix. For example, ".../payamak/42#top" gives
		// "42#top", which becomes "42" below.
		// An address that ends at the section name has no id: "" falls back to the list below.
		String strId = data.substring(Math.min(TWEET.length() + 1, data.length()));
		if (strId.contains("#"))
			strId = strId.substring(0, strId.indexOf("#"));
		int id;
		try {
			// An empty or non-numeric id throws here and is caught, so the list is shown instead
			// of a detail page.
			id = Integer.parseInt(strId);
			showTweetFragment(id);
		} catch (Exception e) {
			showTweetsListFragment();

		}
	}

	private void showTweetsListFragment() {
		TweetsListFragment fragment = new TweetsListFragment(null);
		getSupportFragmentManager().beginTransaction().add(R.id.activity_frag_holder, fragment).commit();

	}

	private void showTweetFragment(int id) {
		TweetFragment fragment = new TweetFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("id", id);
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().add(R.id.activity_frag_holder, fragment)
				.commit();

	}

	private void handleLinkUrl() {
		// Same parsing as handleTweetUrl with the LINK prefix: ".../link/7" opens link 7, while
		// ".../link" clamps to an empty id and shows the links list.
		String strId = data.substring(Math.min(LINK.length() + 1, data.length()));
		if (strId.contains("#"))
			strId = strId.substring(0, strId.indexOf("#"));
		int id;
		try {
			id = Integer.parseInt(strId);
			showLinkFragment(id);
		} catch (Exception e) {
			showLinksListFragment();

		}

	}

	private void showLinkFragment(int id) {
		LinkFragment fragment = new LinkFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("id", id);
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().add(R.id.activity_frag_holder, fragment)
				.commit();

	}

	private void showLinksListFragment() {
		LinksListFragment fragment = new LinksListFragment(null);
		getSupportFragmentManager().beginTransaction().add(R.id.activity_frag_holder, fragment).commit();

	}

	/**
	 * Reached for missing data, unknown tag kinds and unmatched URLs; the toast explains why the
	 * activity closes with nothing shown.
	 */
	private void showErrorAndFinish() {
		NToast.show(mContext, R.string.toast_url_is_not_valid);
		finish();

	}

	private void initViews() {
		// Must run before handleUrl, because handleTag sets the title on this action bar.
		mActionbarView = new ActionbarView(this);

	}
}
