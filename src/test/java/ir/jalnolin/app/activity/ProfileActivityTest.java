/*
 * Tests the profile screen, which is started with a "username" extra. It waits for the list
 * fragments through HotTopicsActivityTest's top and postIds helpers, checks the header and its
 * expanded counters, and switches between the user's links and tweets. An unknown user is expected
 * to get a custom toast, after which the screen closes.
 */
package ir.jalnolin.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ir.jalnolin.app.AppHost;
import ir.jalnolin.app.R;
import ir.jalnolin.app.fragment.LinksListFragment;
import ir.jalnolin.app.fragment.TweetsListFragment;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHost.resetServer();
	}

	/**
	 * The user is passed as the "username" extra on an explicit intent.
	 */
	static ProfileActivity start(String username) {
		return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
				.putExtra("username", username));
	}

	static String text(ProfileActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheProfileHeaderWithTheUsersLinksOrTweets() {
		ProfileActivity activity = start("omid");
		// The fragment and its posts load in the background, so the test waits until a
		// LinksListFragment shows five posts before reading their ids.
		assertTrue(AppHost.idleUntil(() -> HotTopicsActivityTest.top(activity, LinksListFragment.class) != null
				&& HotTopicsActivityTest.postIds(HotTopicsActivityTest.top(activity, LinksListFragment.class)).size() == 5, 10000));
		// omid's hot links of the last day, newest first
		assertEquals(List.of(30, 25, 20, 15, 10), HotTopicsActivityTest.postIds(HotTopicsActivityTest.top(activity, LinksListFragment.class)));
		assertEquals("Profile of omid", text(activity, R.id.view_actionbar_tv_launcher));
		assertEquals("omid", text(activity, R.id.layout_profile_header_tv_username));

		// The link and like counters are checked only after "show more", and isShown confirms they
		// are now visible.
		activity.findViewById(R.id.layout_profile_header_btn_show_more).performClick();
		assertTrue(activity.findViewById(R.id.layout_profile_header_tv_link_like_count).isShown());
		// omid has 7 links and one like on them
		assertEquals("Links: 7", text(activity, R.id.layout_profile_header_tv_link_count));
		assertEquals("Link likes: 1", text(activity, R.id.layout_profile_header_tv_link_like_count));

		// Switching to tweets puts a TweetsListFragment on top, so the wait looks for that class
		// and not the links one.
		activity.findViewById(R.id.layout_profile_header_btn_show_tweets).performClick();
		assertTrue(AppHost.idleUntil(() -> HotTopicsActivityTest.top(activity, TweetsListFragment.class) != null
				&& HotTopicsActivityTest.postIds(HotTopicsActivityTest.top(activity, TweetsListFragment.class)).size() == 5, 10000));
		// Only five of omid's tweets are expected, newest first.
		assertEquals(List.of(29, 24, 14, 9, 4), HotTopicsActivityTest.postIds(HotTopicsActivityTest.top(activity, TweetsListFragment.class)));
		// the header goes along to the tweets list
		assertEquals("omid", AppHost.visibleTexts(HotTopicsActivityTest.top(activity, TweetsListFragment.class)).get(0));

		// Switching back must bring the links list back again with its five posts.
		activity.findViewById(R.id.layout_profile_header_btn_show_links).performClick();
		assertTrue(AppHost.idleUntil(() -> HotTopicsActivityTest.top(activity, LinksListFragment.class) != null
				&& HotTopicsActivityTest.postIds(HotTopicsActivityTest.top(activity, LinksListFragment.class)).size() == 5, 10000));
	}

	@Test
	public void anUnknownUserIsToldAndTheScreenCloses() {
		// "nobody" is not a user on the server, so loading fails and the screen closes.
		ProfileActivity activity = start("nobody");
		assertTrue(AppHost.idleUntil(activity::isFinishing, 10000));
		// showedCustomToast matches the text inside R.id.toast_custom_tv_text, so this failure
		// toast uses the custom layout, not a plain one.
		assertTrue(ShadowToast.showedCustomToast("Something went wrong, try again", R.id.toast_custom_tv_text));
	}
}
