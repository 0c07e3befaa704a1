/*
 * Tests GroupListActivity against the stub server. The group grid inside a PullToRefreshGridView
 * loads ten groups a page, asks for the next page at its end, and stops after a short page; a pull
 * reloads it from page 1, and a page that failed is asked for again. Tapping a group shows its
 * links under a group header, and back returns to the grid. A signed-in user can switch the combo
 * box to his groups, and a recreated screen holds one fragment while the old one leaves the
 * EventBus. titles reads the Group items from the grid's adapter; the link checks use
 * HotTopicsActivityTest's helpers.
 */
package ir.jalnolin.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import ir.jalnolin.app.AppHost;
import ir.jalnolin.app.R;
import ir.jalnolin.app.api.model.Group;
import ir.jalnolin.app.fragment.LinksListFragment;

@RunWith(RobolectricTestRunner.class)
public class GroupListActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHost.resetServer();
	}

	static List<String> titles(GridView grid) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++)
			titles.add(((Group) grid.getItemAtPosition(i)).getTitle());
		return titles;
	}

	/** A finger pulling the list down from its top and letting go. */
	static void pullDown(View view) {
		// All events share one down time, and the event times step forward from it.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		// Down near the top at y=10, then 33 moves of 20 px down to y=660: a pull of 650 px.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int y = 20; y <= 660; y += 20)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		// Let go at the bottom of the pull, 700 ms after the touch began.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 660, 0));
	}

	static GroupListActivity start() {
		return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), GroupListActivity.class));
	}

	@Test
	public void tappingAGroupListsItsLinksUnderTheGroupHeader() {
		GroupListActivity activity = start();
		// The wrapper holds the real GridView, whose adapter has the groups.
		GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.activity_group_list_grid)).getRefreshableView();
		TextView title = (TextView) activity.findViewById(R.id.view_actionbar_tv_launcher);
		TextView combo = (TextView) activity.findViewById(R.id.layout_combo_box_tv_title);
		// The first page holds ten groups.
		assertTrue(AppHost.idleUntil(() -> grid.getCount() == 10, 10000));
		assertEquals("Groups", title.getText().toString());
		// a guest has top groups only
		combo.performClick();
		// The popup list for a guest has one entry.
		assertEquals(1, ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getCount());
		assertEquals("Top groups", combo.getText().toString());

		// Tapping the first group puts its links fragment on top of the grid.
		grid.performItemClick(null, 0, 0);
		assertTrue(AppHost.idleUntil(() -> HotTopicsActivityTest.top(activity, LinksListFragment.class) != null
				&& HotTopicsActivityTest.postIds(HotTopicsActivityTest.top(activity, LinksListFragment.class)).size() == 9, 10000));
		View links = HotTopicsActivityTest.top(activity, LinksListFragment.class);
		assertEquals(List.of(36, 32, 28, 24, 20, 16, 12, 8, 4), HotTopicsActivityTest.postIds(links));
		// The first four visible texts on the links view are the group header: title, description,
		// member count and post count.
		assertEquals(List.of("Open group", "Anyone can join this group", "۴ members", "۹ posts"),
				AppHost.visibleTexts(links).subList(0, 4));
		assertEquals("Links of group Open group", title.getText().toString());
		assertEquals(View.GONE, combo.getVisibility());

		// Back takes the links fragment off again, and the title and combo box return.
		activity.onBackPressed();
		AppHost.idle(200);
		assertEquals("Groups", title.getText().toString());
		assertEquals(View.VISIBLE, combo.getVisibility());
	}

	@Test
	public void theGridLoadsTenGroupsAPageUpToTheLastAndReloadsOnPull() {
		GroupListActivity activity = start();
		PullToRefreshGridView pull = (PullToRefreshGridView) activity.findViewById(R.id.activity_group_list_grid);
		GridView grid = pull.getRefreshableView();
		assertTrue(AppHost.idleUntil(() -> grid.getCount() == 10, 10000));
		assertEquals(List.of("Open group", "Football fans", "Request group", "Group 7", "Group 9", "Group 11",
				"Invitation group", "Book club", "Group 6", "Group 8"), titles(grid));

		// scrolling to the last cell asks for page 2, which holds the last two groups
		grid.setSelection(9);
		// Ten from page 1 plus two from page 2 make twelve.
		assertTrue(AppHost.idleUntil(() -> grid.getCount() == 12, 10000));
		assertEquals(List.of("Group 10", "Group 12"), titles(grid).subList(10, 12));
		// page 2 was short, so it was the last: the end of the grid asks for no page again
		grid.setSelection(11);
		// A full second gives any further request time to arrive; the count must stay at 12.
		AppHost.idle(1000);
		assertEquals(12, grid.getCount());

		// pulling the grid down reloads it from page 1
		grid.setSelection(0);
		// The pull starts from the grid's top, so the grid is scrolled there first.
		AppHost.idle(100);
		pullDown(pull);
		// The reload replaces the twelve groups with page 1's ten.
		assertTrue(AppHost.idleUntil(() -> grid.getCount() == 10, 10000));
		grid.setSelection(9);
		// Page 2 is asked for again after the reload, so the last-page mark was cleared.
		assertTrue(AppHost.idleUntil(() -> grid.getCount() == 12, 10000));
	}

	@Test
	public void aSignedInUserSwitchesTheComboBoxToHisGroups() {
		AppHost.signIn("sara", "secret", "key-sara");
		GroupListActivity activity = start();
		GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.activity_group_list_grid)).getRefreshableView();
		assertTrue(AppHost.idleUntil(() -> grid.getCount() == 10, 10000));

		TextView combo = (TextView) activity.findViewById(R.id.layout_combo_box_tv_title);
		// Item 1 is My groups, offered only to a signed-in user.
		FriendsListActivityTest.choose(combo, 1);
		assertTrue(AppHost.idleUntil(() -> grid.getCount() == 2, 10000));
		assertEquals("My groups", combo.getText().toString());
		assertEquals(List.of("Open group", "Football fans"), titles(grid));

		// the flag posted on the bus, as the activity's own combo box listener does, reloads the grid too
		EventBus.getDefault().post(true);
		// The grid goes back to ten groups, so the posted flag reloaded it.
		assertTrue(AppHost.idleUntil(() -> grid.getCount() == 10, 10000));
	}

	@Test
	public void aPageThatFailedIsAskedForAgain() {
		GroupListActivity activity = start();
		GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.activity_group_list_grid)).getRefreshableView();
		assertTrue(AppHost.idleUntil(() -> grid.getCount() == 10, 10000));
		ConnectivityManager net = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = net.getActiveNetworkInfo();
		// With no active network the request for page 2 does not succeed, and the grid keeps its
		// ten groups.
		shadowOf(net).setActiveNetworkInfo(null);
		grid.setSelection(9);
		AppHost.idle(200);
		assertEquals(10, grid.getCount());

		shadowOf(net).setActiveNetworkInfo(connected);
		((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
		assertTrue(AppHost.idleUntil(() -> grid.getCount() == 12, 10000));
	}

	/** The screen made again, as after a rotation, shows one grid; the one left behind takes no more events. */
	@Test
	public void aRecreatedScreenShowsOneGrid() {
		ActivityController<GroupListActivity> screen = Robolectric.buildActivity(GroupListActivity.class).setup();
		// The fragment shown before recreation is kept so it can be checked afterwards.
		Fragment before = screen.get().getSupportFragmentManager().findFragmentById(R.id.activity_frag_holder);
		GroupListActivity activity = screen.recreate().get();
		// The old fragment is no longer registered on the bus, so posts after the rotation reach
		// only the new one.
		assertFalse(EventBus.getDefault().isRegistered(before));
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.activity_frag_holder)).getChildCount());
		GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.activity_group_list_grid)).getRefreshableView();
		// The new grid loads its first page of ten groups by itself.
		assertTrue(AppHost.idleUntil(() -> grid.getCount() == 10, 10000));
	}
}
