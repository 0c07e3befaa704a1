/*
 * Tests the links list shown in MainActivity: first load, loading the next page when the last row
 * shows, the combo box choices, pull to refresh, and the filter dialog. Expected rows are checked
 * against what the server returns for the matching query. A signed-in user gets extra combo
 * entries for followings and groups. The error test covers a missing network, stopping after the
 * last page, and a tag with no links. The helpers titles, openCombo, items, scrollToEnd and pull
 * are package-visible so the other list tests can use them. All waits poll through AppHost with a
 * time limit.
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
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
import ir.jalnolin.app.activity.MainActivity;
import ir.jalnolin.app.activity.UrlCatcherActivity;
import ir.jalnolin.app.api.model.Post;
import ir.jalnolin.app.ui.custom.combobox.ComboBoxViewItem;

@RunWith(RobolectricTestRunner.class)
public class LinksListFragmentTest {

	private Application app;

	@Before
	public void setUp() throws IOException {
		// Resetting the server before each test keeps the page sizes asserted below (20, then 5 or
		// 11) the same every run.
		AppHost.resetServer();
		app = RuntimeEnvironment.getApplication();
	}

	/** The home list, its next page, the combo box, pull to refresh and the filter dialog. */
	@Test
	public void homeListPagesFiltersAndRefreshes() {
		MainActivity main = AppHost.start(new Intent(app, MainActivity.class));
		// The pull-to-refresh widget wraps the real ListView; rows are read from the inner view.
		PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.fragment_list_lst);
		ListView list = ptr.getRefreshableView();
		// A page holds 20 links, so the first load is done when 20 titles are in the adapter.
		assertTrue(AppHost.idleUntil(() -> titles(list).size() == 20, 10000));
		assertTrue(AppHost.visibleTexts(list).contains("Link 36: sport story number 36"));
		assertEquals("Link 34: fun story number 34", titles(list).get(1)); // 35 is not hot
		// the last row shows: page 2
		scrollToEnd(list);
		// Page 2 adds 5 links, giving 20 + 5 = 25.
		assertTrue(AppHost.idleUntil(() -> titles(list).size() == 25, 10000));

		// combo box: "New links" (not only the hot ones), from page 1 on
		TextView combo = (TextView) main.findViewById(R.id.layout_combo_box_tv_title);
		// "Top links" is the default choice, so only hot links are listed at first.
		assertEquals("Top links", combo.getText().toString());
		ListView menu = openCombo(main);
		assertEquals(Arrays.asList("New links", "Top links"), items(menu));
		// Clicking position 0 picks "New links", which reloads the list from page 1.
		menu.performItemClick(null, 0, 0);
		assertEquals("New links", combo.getText().toString());
		assertTrue(AppHost.idleUntil(() -> titles(list).size() == 20, 10000));
		// The list must show exactly what the server returns for that query, in the same order.
		assertEquals(serverTitles("hot=0&interval=24&Link_sort=htime.desc&Link_page=1"), titles(list));
		scrollToEnd(list);
		// For this choice, page 2 has 11 links, giving 20 + 11 = 31.
		assertTrue(AppHost.idleUntil(() -> titles(list).size() == 31, 10000));

		// pull to refresh: page 1 again
		list.setSelection(0);
		AppHost.idle(200);
		pull(ptr);
		// Refreshing drops the second page, leaving only page 1's 20 links, and the spinner stops.
		assertTrue(AppHost.idleUntil(() -> titles(list).size() == 20 && !ptr.isRefreshing(), 10000));

		// filter dialog: last week, by score, not only the top ones, descending
		main.findViewById(R.id.view_actionbar_img_filter).performClick();
		Dialog filter = ShadowDialog.getLatestDialog();
		((Spinner) filter.findViewById(R.id.dialog_filter_spin_period)).setSelection(2);
		((Spinner) filter.findViewById(R.id.dialog_filter_spin_sort)).setSelection(2);
		// The top-only box starts checked; one click clears it, so the query asks for hot=0.
		CheckBox top = (CheckBox) filter.findViewById(R.id.dialog_filter_chk_top);
		assertTrue(top.isChecked());
		top.performClick();
		filter.findViewById(R.id.dialog_filter_btn_submit).performClick();
		// The week period becomes interval=168 hours (7 × 24), and the sort choice becomes
		// score.desc.
		assertTrue(AppHost.idleUntil(() -> titles(list).size() == 20
				&& titles(list).equals(serverTitles("hot=0&interval=168&category=0&Link_sort=score.desc&Link_page=1")), 10000));
	}

	/** Signed in: the combo box adds the followings and one entry per group of the user. */
	@Test
	public void signedInComboListsFollowingsAndEachGroup() {
		// Signs in first, so the combo box gets entries that only a signed-in user has.
		MainActivity main = AppHost.signIn("sara", "secret", "key-sara");
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.fragment_list_lst)).getRefreshableView();
		assertTrue(AppHost.idleUntil(() -> titles(list).size() == 20, 10000));
		ListView menu = openCombo(main);
		assertEquals(Arrays.asList("New links", "Top links", "Followings", "Open group", "Football fans"), items(menu));
		// Position 2 is "Followings". Its query carries the user's key and follow=1.
		menu.performItemClick(null, 2, 2);
		assertTrue(AppHost.idleUntil(() -> titles(list).equals(
				serverTitles("key=key-sara&follow=1&hot=0&interval=0&category=0&Link_page=1")), 10000));
		// Position 4 is the second group entry. That group has only three links.
		openCombo(main).performItemClick(null, 4, 4);
		assertTrue(AppHost.idleUntil(() -> titles(list).equals(
				serverTitles("key=key-sara&group=4&hot=0&interval=0&category=0&Link_page=1")), 10000));
		assertEquals(3, titles(list).size());

		// each list chosen builds a new filter dialog; its categories still start with one "All categories"
		TweetsListFragmentTest.openFromMenu(main, "Tweets");
		TweetsListFragmentTest.openFromMenu(main, "Links");
		main.findViewById(R.id.view_actionbar_img_filter).performClick();
		Spinner category = (Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_filter_spin_category);
		List<Object> categories = new ArrayList<Object>();
		for (int i = 0; i < category.getCount(); i++)
			categories.add(category.getItemAtPosition(i));
		assertEquals(Arrays.asList("All categories", "news", "sport", "science", "culture", "fun"), categories);
	}

	/** The list's rules: no network says so until a pull retries; the last page stops asking; an empty list says so. */
	@Test
	public void listErrorsLastPageAndEmptyList() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is saved so it can be restored after the offline part.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = AppHost.start(new Intent(app, MainActivity.class));
		PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.fragment_list_lst);
		ListView list = ptr.getRefreshableView();
		// A fixed wait is used here because, without a network, no event signals that loading has
		// finished.
		AppHost.idle(500);
		assertEquals(0, titles(list).size());
		assertTrue(AppHost.visibleTexts(list).contains("No network connection"));
		shadowOf(cm).setActiveNetworkInfo(network);
		// With the network back, the list retries only when pulled.
		pull(ptr);
		assertTrue(AppHost.idleUntil(() -> titles(list).size() == 20, 10000));

		// page 2 has 5 links, so it is the last: showing its last row again asks for nothing more
		scrollToEnd(list);
		assertTrue(AppHost.idleUntil(() -> titles(list).size() == 25, 10000));
		scrollToEnd(list);
		// Waits a full second, then checks that the count is still 25: nothing was loaded and no
		// "not found" row appeared.
		AppHost.idle(1000);
		assertEquals(25, titles(list).size());
		assertFalse(AppHost.visibleTexts(list).contains("Link not found"));

		// a tag that no link has
		UrlCatcherActivity tag = AppHost.start(new Intent(Intent.ACTION_VIEW,
				Uri.parse("ir.jalnolin.app.tag://link/ #nosuchtag")).setClass(app, UrlCatcherActivity.class));
		ListView empty = ((PullToRefreshListView) tag.findViewById(R.id.fragment_list_lst)).getRefreshableView();
		assertTrue(AppHost.idleUntil(() -> AppHost.visibleTexts(empty).contains("Link not found"), 10000));
		assertEquals(0, titles(empty).size());
	}

	/**
	 * The adapter is unwrapped when headers or footers surround it, so only Post items are
	 * counted. With no adapter the result is an empty list.
	 */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			titles.add(((Post) adapter.getItem(i)).getTitle());
		return titles;
	}

	/** Taps the combo box in the action bar; its drop-down list. */
	static ListView openCombo(Activity main) {
		// The drop-down shows as a popup window, so its list is the latest popup's content view.
		main.findViewById(R.id.layout_combo_box_tv_title).performClick();
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/**
	 * The titles of the combo box's drop-down list, in order.
	 */
	static List<String> items(ListView menu) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			items.add(((ComboBoxViewItem) menu.getAdapter().getItem(i)).getTitle());
		return items;
	}

	static void scrollToEnd(ListView list) {
		// Selects the last data row: header rows plus the post count minus one. For example, 1
		// header and 20 posts select index 20.
		list.setSelection(list.getHeaderViewsCount() + titles(list).size() - 1);
	}

	/** A finger pulling the list down from its top and letting go. */
	static void pull(PullToRefreshListView ptr) {
		// The finger goes down at y=20 and moves 40 px at a time to y=820, far enough to pass the
		// refresh threshold, then lifts. Event times grow with y so the motion has a plausible
		// speed.
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 40; y <= 800; y += 40)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, 20 + y, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 820, 0));
	}

	private static List<String> serverTitles(String query) {
		try {
			// Asks the server directly for the raw JSON array and keeps its titles in order. Parse
			// and I/O errors are rethrown unchecked so they can be called inside lambdas.
			JSONArray links = new JSONArray(AppHost.server("api/v3/linkList?" + query));
			List<String> titles = new ArrayList<String>();
			for (int i = 0; i < links.length(); i++)
				titles.add(links.getJSONObject(i).getString("title"));
			return titles;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
