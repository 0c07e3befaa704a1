/*
 * Tests the single-post screen opened from a list row or from a URL: title, description, score,
 * comment count, media, and the comments drawn in thread order. Each comment row is read as its
 * text followed by its indent depth, so "A reply to the reply 2" means two levels deep. The share
 * test checks the intent a row's share button sends. The last test checks that a failed load shows
 * a toast, keeps the post's views hidden and leaves no loading dialog showing. The helpers find
 * rows by their visible text, tap them, and then read the post's comment list from the activity.
 */
package ir.jalnolin.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ir.jalnolin.app.AppHost;
import ir.jalnolin.app.R;
import ir.jalnolin.app.activity.ImageViewerActivity;
import ir.jalnolin.app.activity.MainActivity;
import ir.jalnolin.app.activity.UrlCatcherActivity;

@RunWith(RobolectricTestRunner.class)
public class PostFragmentTest {

	private Application app;

	@Before
	public void setUp() throws IOException {
		// Called before each test so the links, tweets and comments they expect are the same every
		// run.
		AppHost.resetServer();
		app = RuntimeEnvironment.getApplication();
	}

	/** Tapping a link shows it whole, with its media and its comments threaded. */
	@Test
	public void tappedLinkShowsItsDetailMediaAndThreadedComments() {
		MainActivity main = AppHost.start(new Intent(app, MainActivity.class));
		ListView list = list(main);
		assertTrue(AppHost.idleUntil(() -> LinksListFragmentTest.titles(list).size() == 20, 10000));
		// After the tap, the post's comment list opens in the same activity and is looked up by
		// id.
		ListView post = open(main, list, "Link 36: sport story number 36");
		assertTrue(AppHost.idleUntil(() -> comments(post).size() == 4, 10000));
		assertEquals("Link 36: sport story number 36", text(post, R.id.view_post_tv_title));
		assertEquals("This is the text of link 36. #sport @omid", text(post, R.id.view_post_tv_description));
		// The score is shown in the digits the app formats, not ASCII digits, so the expected
		// string is compared exactly as given.
		assertEquals("۱۷", text(post, R.id.view_post_tv_score));
		assertEquals("۴ comments", text(post, R.id.view_post_tv_commnent));
		// Comments come in thread order: each reply right after its parent, with one more thread
		// box per level.
		assertEquals(Arrays.asList("First comment on the newest link 0", "A reply to the first comment 1",
				"A reply to the reply 2", "Another top comment 0"), comments(post));
		// Once the post has loaded, no loading dialog is left showing.
		assertFalse(loading());

		// The first child of the media holder groups the post's media. This post has one image.
		ViewGroup media = (ViewGroup) ((ViewGroup) post.findViewById(R.id.view_post_ll_media_holder)).getChildAt(0);
		assertEquals(1, media.getChildCount());
		media.getChildAt(0).performClick();
		// Tapping the image starts ImageViewerActivity with the image's URL as an extra;
		// Robolectric records that intent.
		Intent viewer = shadowOf(app).getNextStartedActivity();
		assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertTrue(viewer.getStringExtra("image_url").contains("/media/l36-img"));
	}

	/** Tapping a tweet shows it with its comments, the reply under its parent. */
	@Test
	public void tappedTweetShowsItsComments() {
		MainActivity main = AppHost.start(new Intent(app, MainActivity.class));
		// The same checks run for a tweet, after switching to the tweets list from the menu.
		ListView tweets = TweetsListFragmentTest.openFromMenu(main, "Tweets");
		assertTrue(AppHost.idleUntil(() -> LinksListFragmentTest.titles(tweets).size() == 20, 10000));
		ListView post = open(main, tweets, "Tweet 30: a short post #hello @neda");
		assertTrue(AppHost.idleUntil(() -> comments(post).size() == 2, 10000));
		assertEquals("Tweet 30: a short post #hello @neda", text(post, R.id.view_post_tv_title));
		assertEquals(Arrays.asList("First comment on the newest tweet 0", "Replying to Reza 1"), comments(post));
		assertFalse(loading());
	}

	/** A post's share button hands its title and permalink to another app as text. */
	@Test
	public void shareSendsTitleAndPermalink() {
		MainActivity main = AppHost.start(new Intent(app, MainActivity.class));
		ListView list = list(main);
		assertTrue(AppHost.idleUntil(() -> LinksListFragmentTest.titles(list).size() == 20, 10000));
		// The share button is on the list row itself, so the post is not opened first.
		row(list, "Link 36: sport story number 36").findViewById(R.id.view_post_tv_share).performClick();
		Intent share = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		// The shared text is the title, a newline and the post's permalink.
		assertEquals("Link 36: sport story number 36\nhttp://www.portal.example/link/36",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** A post that can't be had says so and leaves no loading dialog: no network, then one the server hasn't. */
	@Test
	public void postThatCannotBeLoaded() {
		MainActivity main = AppHost.start(new Intent(app, MainActivity.class));
		ListView list = list(main);
		assertTrue(AppHost.idleUntil(() -> LinksListFragmentTest.titles(list).size() == 20, 10000));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Without a network the post can't load: a toast shows and the title view stays hidden.
		shadowOf(cm).setActiveNetworkInfo(null);
		ListView post = open(main, list, "Link 36: sport story number 36");
		AppHost.idle(300);
		assertEquals("No network connection", AppHost.toastText());
		assertFalse(post.findViewById(R.id.view_post_tv_title).isShown());

		shadowOf(cm).setActiveNetworkInfo(network);
		// An id the server has no post for is opened through UrlCatcherActivity. The screen shows
		// the general error toast and dismisses its loading dialog.
		Activity gone = AppHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.portal.example/link/999"))
				.setClass(app, UrlCatcherActivity.class));
		assertTrue(AppHost.idleUntil(() -> "Something went wrong, try again".equals(AppHost.toastText()), 10000));
		assertFalse(loading());
		assertFalse(gone.findViewById(R.id.view_post_tv_title).isShown());
		// The same unknown id is tried under the second kind of path; again no loading dialog may
		// be left showing.
		AppHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.portal.example/payamak/999"))
				.setClass(app, UrlCatcherActivity.class));
		AppHost.idle(1000);
		assertFalse(loading());
	}

	private static ListView list(Activity main) {
		return ((PullToRefreshListView) main.findViewById(R.id.fragment_list_lst)).getRefreshableView();
	}

	/**
	 * Searches only the row views on screen now. Rows scrolled out of view are not found, and the
	 * error names the missing text.
	 */
	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (AppHost.visibleTexts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		throw new AssertionError("no row shows " + text);
	}

	/** Taps the row that shows text; the single post's list that opens over it. */
	private static ListView open(Activity main, ListView list, String text) {
		View row = row(list, text);
		// The position comes from getPositionForView, so header rows and scrolling are taken into
		// account.
		list.performItemClick(row, list.getPositionForView(row), 0);
		AppHost.idle(300);
		return (ListView) main.findViewById(R.id.fragment_post_comments_list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Each comment row as drawn: its text and the number of thread boxes before it. */
	private static List<String> comments(ListView post) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = ((HeaderViewListAdapter) post.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, post);
			rows.add(text(row, R.id.view_comment_tv_text) + " "
					+ ((ViewGroup) row.findViewById(R.id.view_comment_ll_thread_holder)).getChildCount());
		}
		return rows;
	}

	private static boolean loading() {
		// Reports whether the latest dialog is still showing. If no dialog was ever shown, it
		// returns false.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing();
	}
}
