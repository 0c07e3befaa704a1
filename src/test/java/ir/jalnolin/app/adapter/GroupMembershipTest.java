/*
 * Tests group membership from the group grid and from a group's header for the user sara.
 * openGroups signs in, starts GroupListActivity and fills the screen and grid fields, which row
 * and header then use, so it must run first. UI changes are checked against the server through
 * membership, which reads sara's isMember value from the server's group list. The last test also
 * covers the invitation-only group, the offline case, and the "My groups" filter.
 */
package ir.jalnolin.app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.jalnolin.app.AppHost;
import ir.jalnolin.app.R;
import ir.jalnolin.app.activity.GroupListActivity;

/** Join, leave and request from the group grid and the group header; "my groups". */
@RunWith(RobolectricTestRunner.class)
public class GroupMembershipTest {

	private Application app;
	private GroupListActivity screen;
	/**
	 * Set by openGroups; row, rowButton and header use this field and fail if it was never set.
	 */
	private GridView grid;

	@Before
	public void setUp() throws Exception {
		AppHost.resetServer();
		app = RuntimeEnvironment.getApplication();
	}

	/** sara's membership of the group on the server: 0 none, 1 member, 2 request pending. */
	private static int membership(int group) throws Exception {
		// Searches only the first two pages of the top_group list with sara's key; a group beyond
		// page 2 fails with an error.
		for (int page = 1; page <= 2; page++) {
			JSONArray groups = new JSONArray(
					AppHost.server("api/v3/groupList?type=top_group&key=key-sara&group_page=" + page));
			for (int i = 0; i < groups.length(); i++)
				if (groups.getJSONObject(i).getInt("id") == group)
					return groups.getJSONObject(i).getInt("isMember");
		}
		throw new AssertionError("no group " + group);
	}

	private void openGroups() {
		AppHost.signIn("sara", "secret", "key-sara");
		screen = AppHost.start(new Intent(app, GroupListActivity.class));
		grid = ((PullToRefreshGridView) screen.findViewById(R.id.activity_group_list_grid)).getRefreshableView();
		// Waits until the grid has drawn at least one row, meaning the first page has arrived.
		assertTrue(AppHost.idleUntil(() -> grid.getChildCount() > 0, 10000));
	}

	/** The grid's row of the group, scrolled to as a person would. */
	private View row(String title) {
		// Starts from the top each time, because the grid only has child views for the rows on
		// screen.
		grid.setSelection(0);
		AppHost.idle(100);
		while (true) {
			for (int i = 0; i < grid.getChildCount(); i++) {
				View row = grid.getChildAt(i);
				if (((TextView) row.findViewById(R.id.activity_group_list_row_tv_name)).getText().toString()
						.equals(title))
					return row;
			}
			// When the last item is already visible and no row matched, the title is not in the
			// grid, and the error lists what was visible.
			if (grid.getLastVisiblePosition() >= grid.getCount() - 1)
				throw new AssertionError(title + " not in " + AppHost.visibleTexts(grid));
			// Moves one position past the last visible row to bring the next rows on screen, then
			// looks again.
			grid.setSelection(grid.getLastVisiblePosition() + 1);
			AppHost.idle(100);
		}
	}

	private Button rowButton(String title) {
		return (Button) row(title).findViewById(R.id.activity_group_list_row_btn_membership);
	}

	/** Taps the group in the grid and returns the membership button of the group header over its links. */
	private Button header(String title) {
		View row = row(title);
		// Adding the row's child index to the first visible position gives its adapter position,
		// which the item click needs.
		grid.performItemClick(row, grid.getFirstVisiblePosition() + grid.indexOfChild(row), 0);
		AppHost.idle(100);
		// Checks that the header now shows this group before its button is returned.
		assertEquals(title, ((TextView) screen.findViewById(R.id.layout_group_tv_title)).getText().toString());
		return (Button) screen.findViewById(R.id.layout_group_tv_btn_membership);
	}

	private static boolean shows(Button button, String text) {
		// Button labels change only after the server answers, so this waits up to 10 seconds for
		// the text.
		return AppHost.idleUntil(() -> button.getText().toString().equals(text), 10000);
	}

	@Test
	public void joinLeaveAndRequestFromTheGrid() throws Exception {
		openGroups();
		Button open = rowButton("Open group");
		// sara is already a member of "Open group" (server id 1), so its button starts as "Leave".
		assertEquals("Leave", open.getText().toString());
		open.performClick();
		assertTrue(shows(open, "Join"));
		assertEquals("Your request was sent", AppHost.toastText());
		// The label and the server must both return to "no membership" (0) after leaving.
		assertEquals(0, membership(1));
		open.performClick();
		assertTrue(shows(open, "Leave"));
		assertEquals(1, membership(1));

		Button request = rowButton("Request group");
		assertEquals("Ask to join", request.getText().toString());
		request.performClick();
		assertTrue(shows(request, "Request pending"));
		// "Request group" (id 2) needs approval, so asking leaves the request pending (2) instead
		// of making her a member.
		assertEquals(2, membership(2));
	}

	@Test
	public void requestCancelAndLeaveFromTheGroupHeader() throws Exception {
		openGroups();
		Button request = header("Request group");
		assertEquals("Ask to join", request.getText().toString());
		request.performClick();
		assertTrue(shows(request, "Request pending"));
		assertEquals(2, membership(2));
		// A second click on a pending request cancels it, bringing the server back to 0.
		request.performClick();
		assertTrue(shows(request, "Ask to join"));
		assertEquals(0, membership(2));

		// Back returns from the header to the grid, where header can find the next group's row.
		screen.onBackPressed();
		Button open = header("Open group");
		assertEquals("Leave", open.getText().toString());
		open.performClick();
		assertTrue(shows(open, "Join"));
		assertEquals(0, membership(1));
	}

	@Test
	public void myGroupsAndRefusals() throws Exception {
		openGroups();
		// the invitation group's button does nothing in the grid, and is refused from its header
		Button invitation = rowButton("Invitation group");
		assertEquals("Invitation only", invitation.getText().toString());
		// The invitation group's button in the grid does nothing: after 300 ms there is still no
		// toast.
		invitation.performClick();
		AppHost.idle(300);
		assertNull(AppHost.toastText());
		invitation = header("Invitation group");
		invitation.performClick();
		assertTrue(AppHost.idleUntil(() -> AppHost.toastText() != null, 10000));
		assertEquals("Something went wrong, try again", AppHost.toastText());
		// After the refusal the header's label is unchanged and the server still shows no
		// membership for group 3.
		assertEquals("Invitation only", invitation.getText().toString());
		assertEquals(0, membership(3));
		screen.onBackPressed();

		// without a network a join is refused
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is saved so it can be restored; without that, later calls would
		// still see no network.
		NetworkInfo connected = network.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo returns null, which the app treats as
		// offline.
		shadowOf(network).setActiveNetworkInfo(null);
		rowButton("Group 7").performClick();
		// The offline refusal is checked without waiting, so it appears right on the click, and
		// the label stays "Join".
		assertEquals("No network connection", AppHost.toastText());
		assertEquals("Join", rowButton("Group 7").getText().toString());
		shadowOf(network).setActiveNetworkInfo(connected);

		// "My groups" in the combo box lists sara's groups
		screen.findViewById(R.id.layout_combo_box_tv_title).performClick();
		((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
		assertTrue(AppHost.idleUntil(() -> grid.getChildCount() == 2, 10000));
		// visibleTexts gives each row's name and then its button label, so two groups produce four
		// entries.
		assertEquals("[Open group, Leave, Football fans, Leave]", AppHost.visibleTexts(grid).toString());
	}
}
