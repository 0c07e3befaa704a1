/*
 * Tests following and unfollowing from two places: the follow button in ProfileActivity's header
 * and the membership button on each FriendsListActivity row. Each tap is checked two ways: by the
 * label the button settles on, and by sara's relation_status read back from the reset server
 * through relation. followButton opens a fresh profile screen and waits for its header. rowButton
 * finds a user's row among the drawn grid children. shows waits for a button's label to change.
 */
package ir.jalnolin.app.ui.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.jalnolin.app.AppHost;
import ir.jalnolin.app.R;
import ir.jalnolin.app.activity.FriendsListActivity;
import ir.jalnolin.app.activity.ProfileActivity;

/** Follow and unfollow from the profile header and from the friends list. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		AppHost.resetServer();
		app = RuntimeEnvironment.getApplication();
	}

	/** sara's relation with user on the server: 0 none, 1 following, 2 follower, 3 friend. */
	static int relation(String user) throws Exception {
		// Reads sara's own profile with her key and scans its relations. A user who is not listed
		// counts as 0.
		JSONArray relations = new JSONObject(AppHost.server("api/v3/profileData?key=key-sara")).getJSONObject("user")
				.getJSONArray("relations");
		for (int i = 0; i < relations.length(); i++)
			if (relations.getJSONObject(i).getString("username").equals(user))
				return relations.getJSONObject(i).getInt("relation_status");
		return 0;
	}

	private Button followButton(String username) {
		// Starts a new ProfileActivity on every call, so the returned Button belongs to that
		// screen only.
		ProfileActivity screen = AppHost.start(new Intent(app, ProfileActivity.class).putExtra("username", username));
		// the header joins the screen when the profile has come
		assertTrue(AppHost.idleUntil(() -> {
			TextView name = (TextView) screen.findViewById(R.id.layout_profile_header_tv_username);
			// name stays null until the header view exists, so it is checked before its text is
			// read.
			return name != null && name.getText().toString().equals(username);
		}, 10000));
		return (Button) screen.findViewById(R.id.layout_profile_header_btn_follow);
	}

	private static boolean shows(Button button, String text) {
		// Polls instead of reading once, because the label changes some time after the click.
		return AppHost.idleUntil(() -> button.getText().toString().equals(text), 10000);
	}

	@Test
	public void followAndUnfollowFromTheProfileHeader() throws Exception {
		AppHost.signIn("sara", "secret", "key-sara");

		Button reza = followButton("reza");
		assertEquals("Follow", reza.getText().toString());
		reza.performClick();
		assertTrue(shows(reza, "Unfollow"));
		assertEquals("Your request was sent", AppHost.toastText());
		// reza starts as a follower (2, as followButtonHiddenOrRefused shows). Following back
		// makes them friends, so the relation becomes 3.
		assertEquals(3, relation("reza"));

		Button omid = followButton("omid");
		// omid starts as followed (1). Unfollowing gives 0, and following again gives 1.
		assertEquals("Unfollow", omid.getText().toString());
		omid.performClick();
		assertTrue(shows(omid, "Follow"));
		assertEquals(0, relation("omid"));
		omid.performClick();
		assertTrue(shows(omid, "Unfollow"));
		assertEquals(1, relation("omid"));
	}

	private static Button rowButton(GridView grid, String username) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			View row = grid.getChildAt(i);
			// Only drawn rows are searched, each matched by its name view. On a miss, the error
			// lists the grid's visible texts.
			if (((TextView) row.findViewById(R.id.activity_group_list_row_tv_name)).getText().toString().equals(username))
				return (Button) row.findViewById(R.id.activity_group_list_row_btn_membership);
		}
		throw new AssertionError(username + " not in " + AppHost.visibleTexts(grid));
	}

	@Test
	public void followAndUnfollowFromTheFriendsList() throws Exception {
		AppHost.signIn("sara", "secret", "key-sara");
		FriendsListActivity screen = AppHost.start(new Intent(app, FriendsListActivity.class));
		AppHost.idle(100);
		GridView grid = (GridView) screen.findViewById(R.id.fragment_friends_list_gv);
		// Texts as drawn, in order: each name, then its button's label.
		assertEquals("[omid, Unfollow, neda, Unfollow]", AppHost.visibleTexts(grid).toString());

		Button omid = rowButton(grid, "omid");
		omid.performClick();
		assertTrue(shows(omid, "Follow"));
		assertEquals(0, relation("omid"));
		// the row drawn again shows the same; its button now follows again
		((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
		AppHost.idle(100);
		// Looked up again after the redraw, because the adapter may bind a different view to
		// omid's row, which would leave the old reference stale.
		omid = rowButton(grid, "omid");
		assertEquals("Follow", omid.getText().toString());
		omid.performClick();
		assertTrue(shows(omid, "Unfollow"));
		assertEquals(1, relation("omid"));

		// "Followers" in the combo box
		screen.findViewById(R.id.layout_combo_box_tv_title).performClick();
		((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
		AppHost.idle(100);
		// neda shows Unfollow in both lists because sara follows her and she follows sara. reza
		// and maryam only follow sara.
		assertEquals("[reza, Follow, neda, Unfollow, maryam, Follow]", AppHost.visibleTexts(grid).toString());
		Button reza = rowButton(grid, "reza");
		reza.performClick();
		assertTrue(shows(reza, "Unfollow"));
		// Same as in the header case: a follower followed back becomes a friend (3).
		assertEquals(3, relation("reza"));
	}

	@Test
	public void followButtonHiddenOrRefused() throws Exception {
		// a guest and the user's own profile get no follow button
		assertEquals(View.GONE, followButton("reza").getVisibility());
		// The first followButton call above runs as a guest, before any sign-in.
		AppHost.signIn("sara", "secret", "key-sara");
		assertEquals(View.GONE, followButton("sara").getVisibility());

		// without a network the tap is refused and the button stays as it was
		Button reza = followButton("reza");
		// The network is removed only after the screen has loaded, so only the tap itself finds no
		// connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		reza.performClick();
		AppHost.idle(200);
		assertEquals("No network connection", AppHost.toastText());
		assertEquals("Follow", reza.getText().toString());
		// The label still reads Follow, the button stays enabled, and the server relation stays 2,
		// so the refused tap changed nothing on either side.
		assertTrue(reza.isEnabled());
		assertEquals(2, relation("reza"));
	}
}
