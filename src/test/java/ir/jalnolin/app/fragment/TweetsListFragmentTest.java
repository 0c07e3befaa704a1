/*
 * Robolectric tests of how MainActivity swaps its main list through the sliding menu opened from
 * the action bar. They check the tweets list's rows, its combo box of sorts, and the compose
 * button shown to a signed-in user. Each test starts from a server reset in setUp. After every
 * swap, openFromMenu and list look up the ListView now shown by its id. LinksListFragmentTest's
 * helpers read the row titles and the combo items.
 */
package ir.jalnolin.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.util.Arrays;

import ir.jalnolin.app.AppHost;
import ir.jalnolin.app.R;
import ir.jalnolin.app.activity.MainActivity;
import ir.jalnolin.app.activity.PostTweetActivity;
import ir.jalnolin.app.api.model.PostFilter;

@RunWith(RobolectricTestRunner.class)
public class TweetsListFragmentTest {

	private Application app;

	@Before
	public void setUp() throws IOException {
		// Runs before each test so every test sees the same server data, which the fixed counts
		// and texts below rely on.
		AppHost.resetServer();
		app = RuntimeEnvironment.getApplication();
	}

	/** The menu's "Tweets" item swaps in the tweets list with its own combo box items. */
	@Test
	public void tweetsFromTheMenuWithTheirComboBox() {
		MainActivity main = AppHost.start(new Intent(app, MainActivity.class));
		// Waits until the starting list holds 20 titles, so the fragment read on the next line is
		// one that has finished loading.
		AppHost.idleUntil(() -> LinksListFragmentTest.titles(list(main)).size() == 20, 10000);
		// Kept so that, after the swap, the test can check this fragment left EventBus.
		Fragment firstList = main.getSupportFragmentManager().findFragmentById(R.id.activity_frag_holder);
		ListView list = openFromMenu(main, "Tweets");
		// the list swapped out takes no more filters
		assertFalse(EventBus.getDefault().isRegistered(firstList));
		assertTrue(AppHost.idleUntil(() -> LinksListFragmentTest.titles(list).size() == 20, 10000));
		assertTrue(AppHost.visibleTexts(list).contains("Tweet 30: a short post #hello @neda"));
		assertFalse(LinksListFragmentTest.titles(list).toString().contains("Link "));
		assertFalse(LinksListFragmentTest.titles(list).toString().contains("Tweet 25:")); // not hot

		ListView menu = LinksListFragmentTest.openCombo(main);
		assertEquals(Arrays.asList("New tweets", "Top tweets"), LinksListFragmentTest.items(menu));
		// Position 0 is "New tweets". After it, the list reloads, and Tweet 25, which the first
		// list left out, appears at index 5.
		menu.performItemClick(null, 0, 0);
		// Both conditions go in one wait because the old list already had 20 titles, so the size
		// alone could not show that the reload landed.
		assertTrue(AppHost.idleUntil(() -> LinksListFragmentTest.titles(list).size() == 20
				&& LinksListFragmentTest.titles(list).get(5).startsWith("Tweet 25:"), 10000));

		// "Links", then "Links" again: each time the holder holds only the links list
		for (int i = 0; i < 2; i++) {
			ListView links = openFromMenu(main, "Links");
			assertTrue(AppHost.idleUntil(() -> LinksListFragmentTest.titles(links).size() == 20, 10000));
			// One child shows the tweets view was removed rather than kept under the links. The
			// second pass shows that picking the list already shown adds no second view.
			assertEquals(1, ((ViewGroup) main.findViewById(R.id.activity_frag_holder)).getChildCount());
			assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.activity_frag_holder) instanceof LinksListFragment);
		}
	}

	/** A signed-in user's compose button on the tweets list opens PostTweetActivity for its result. */
	@Test
	public void composeOnTheTweetsListOpensPostTweet() {
		MainActivity main = AppHost.signIn("sara", "secret", "key-sara");
		// a signed-in user's tweet filter starts with no sort type, and sends none
		assertFalse(PostFilter.genNewTwittFilter(app).getTweetParams(app).toString().contains("Twitt_sort"));
		openFromMenu(main, "Tweets");
		View compose = main.findViewById(R.id.view_actionbar_img_compose);
		assertTrue(compose.isShown());
		compose.performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(PostTweetActivity.class.getName(), started.intent.getComponent().getClassName());
		// Compared with the integer resource, not a literal, so the test follows whatever value
		// the resource holds.
		assertEquals(main.getResources().getInteger(R.integer.post_tweet_successfull), started.requestCode);
	}

	/** Opens the sliding menu from the action bar and taps the item; the list that shows. */
	static ListView openFromMenu(Activity main, String item) {
		main.findViewById(R.id.view_actionbar_ll_menu).performClick();
		// Lets the menu open before its rows are read.
		AppHost.idle(300);
		ListView menu = (ListView) main.findViewById(R.id.layout_menu_list);
		// Only rows that are drawn are searched, and a row's adapter position is
		// getFirstVisiblePosition() + i. For example, the third drawn row with first visible 2 is
		// position 4. An item scrolled off screen is never tapped, and the method then returns
		// whatever list is shown.
		for (int i = 0; i < menu.getChildCount(); i++)
			if (AppHost.visibleTexts(menu.getChildAt(i)).contains(item))
				menu.performItemClick(menu.getChildAt(i), menu.getFirstVisiblePosition() + i, 0);
		AppHost.idle(300);
		return list(main);
	}

	/**
	 * Looked up by id on every call, so after a swap it finds the new fragment's list.
	 * getRefreshableView unwraps the pull-to-refresh view to the ListView inside it.
	 */
	private static ListView list(Activity main) {
		return ((PullToRefreshListView) main.findViewById(R.id.fragment_list_lst)).getRefreshableView();
	}
}
