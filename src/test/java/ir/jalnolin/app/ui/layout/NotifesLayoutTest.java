/*
 * Tests MainActivity's notification panel for a signed-in sara: the action bar badge, the list of
 * unread notifications, its refresh and mark-all-read buttons, and which screen a tap on each kind
 * of row opens. setUp signs in and keeps the panel's ListView. openList first waits for the
 * server's unread count (cnt_events) to reach the expected number, then opens the panel. row
 * scrolls the list to find a row by its text. The reset server starts with five unread
 * notifications, and each tapped row leaves one fewer.
 */
package ir.jalnolin.app.ui.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.jalnolin.app.AppHost;
import ir.jalnolin.app.R;
import ir.jalnolin.app.activity.LiveTvActivity;
import ir.jalnolin.app.activity.MainActivity;
import ir.jalnolin.app.activity.ProfileActivity;
import ir.jalnolin.app.fragment.LinkFragment;
import ir.jalnolin.app.fragment.TweetFragment;

/** The badge, the notification list in the sliding menu, mark all read, and what a tap on each kind opens. */
@RunWith(RobolectricTestRunner.class)
public class NotifesLayoutTest {

	private Application app;
	private MainActivity main;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		AppHost.resetServer();
		app = RuntimeEnvironment.getApplication();
		main = AppHost.signIn("sara", "secret", "key-sara");
		// Taken once here, so every test uses this same ListView across refreshes and reopenings.
		list = (ListView) main.findViewById(R.id.layout_notifes_lst);
	}

	/** The server's unread count for sara (cnt_events of her profile). */
	private static int unreadOnServer() {
		try {
			// Failures are rethrown unchecked, so callers such as the waiting conditions need
			// declare nothing.
			return new JSONObject(AppHost.server("api/v3/profileData?key=key-sara")).getJSONObject("user")
					.getInt("cnt_events");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Once the server counts that many unread (a tap's mark has landed), taps the action bar's notification icon and
	 * waits for that many rows.
	 */
	private void openList(int rows) {
		// Waiting on the server first keeps the panel from loading before the previous tap's mark
		// has landed; otherwise it could show one row too many.
		assertTrue(AppHost.idleUntil(() -> unreadOnServer() == rows, 10000));
		main.findViewById(R.id.view_actionbar_rl_notif_holder).performClick();
		// getChildCount() > 0 also waits for rows to be drawn, because row reads child views, not
		// the adapter.
		assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() == rows && list.getChildCount() > 0, 10000));
	}

	/** The list's row whose text starts so, scrolled to as a person would. */
	private View row(String text) {
		// Starts from the top so a row above the current scroll position is found too.
		list.setSelection(0);
		AppHost.idle(100);
		while (true) {
			for (int i = 0; i < list.getChildCount(); i++)
				if (((TextView) list.getChildAt(i).findViewById(R.id.layout_notifes_row_tv_text)).getText().toString()
						.startsWith(text))
					return list.getChildAt(i);
			// Stops at the end of the list. With a count of 5 and the last visible position at 4,
			// 4 >= 4 ends the search. With the last visible position at 2, setSelection(3) brings
			// the first unseen row up.
			if (list.getLastVisiblePosition() >= list.getCount() - 1)
				throw new AssertionError(text + " not in " + AppHost.visibleTexts(list));
			list.setSelection(list.getLastVisiblePosition() + 1);
			AppHost.idle(100);
		}
	}

	@Test
	public void badgeListRefreshAndMarkAllRead() throws Exception {
		TextView badge = (TextView) main.findViewById(R.id.view_actionbar_tv_notif_count);
		// The reset server holds five unread notifications for sara.
		assertTrue(AppHost.idleUntil(() -> badge.getText().toString().equals("5"), 10000));
		assertEquals(View.VISIBLE, badge.getVisibility());

		// the list holds the unread ones only, and the badge stays their count
		openList(5);
		assertEquals("5", badge.getText().toString());
		View tweet = row("liked your tweet");
		assertEquals("neda", ((TextView) tweet.findViewById(R.id.layout_notifes_row_tv_username)).getText().toString());
		// The row names one user and folds the rest into "and 2 others".
		assertEquals("and 2 others", ((TextView) tweet.findViewById(R.id.layout_notifes_row_tv_noter)).getText().toString());

		main.findViewById(R.id.layout_notifes_img_refresh).performClick();
		// Checked right after the click without waiting: refresh empties the list before the new
		// data arrives.
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() == 5, 10000));

		main.findViewById(R.id.layout_notifes_img_set_seen).performClick();
		// Mark all read empties the list and hides the badge at once. The server's count reaching
		// 0 is waited for on the next line.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.GONE, badge.getVisibility());
		assertTrue(AppHost.idleUntil(() -> unreadOnServer() == 0, 10000));
	}

	private Fragment shown() {
		// Read again on every call, because each tap swaps the fragment in the holder.
		return main.getSupportFragmentManager().findFragmentById(R.id.activity_frag_holder);
	}

	@Test
	public void eachKindOfRowOpensItsTarget() throws Exception {
		openList(5);
		row("commented on your link").performClick();
		assertTrue(AppHost.idleUntil(() -> shown() instanceof LinkFragment
				&& AppHost.visibleTexts(shown().getView()).contains("Link 29: fun story number 29"), 10000));
		// Leaves the opened item before the panel is opened again.
		main.onBackPressed();

		// One fewer than before. This waits until the link row's tap has been marked read on the
		// server.
		openList(4);
		row("liked your tweet").performClick();
		assertTrue(AppHost.idleUntil(() -> shown() instanceof TweetFragment
				&& AppHost.visibleTexts(shown().getView()).toString().contains("Tweet 28"), 10000));
		main.onBackPressed();

		// a group notification opens the group's new link (child id 28), not the group (id 1)
		openList(3);
		row("posted a link in the group").performClick();
		assertTrue(AppHost.idleUntil(() -> shown() instanceof LinkFragment
				&& AppHost.visibleTexts(shown().getView()).contains("Link 28: culture story number 28"), 10000));
		main.onBackPressed();

		openList(2);
		row("followed you").performClick();
		// The profile and live TV rows start activities instead of swapping a fragment, so they
		// are read from the shadow application's started intents.
		Intent profile = shadowOf(app).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("reza", profile.getStringExtra("username"));

		openList(1);
		row("live TV has started").performClick();
		assertEquals(LiveTvActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// each tap marked its notification read
		assertTrue(AppHost.idleUntil(() -> unreadOnServer() == 0, 10000));
	}
}
