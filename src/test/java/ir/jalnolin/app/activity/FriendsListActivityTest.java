/*
 * Signs in a stub user, opens FriendsListActivity and checks the grid for each combo-box choice,
 * the profile opened by a tap, and that a recreated screen holds one fragment. usernames reads the
 * Relation items from the grid's adapter. choose taps the combo box and picks an item from the
 * list in the latest popup window.
 */
package ir.jalnolin.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ir.jalnolin.app.AppHost;
import ir.jalnolin.app.R;
import ir.jalnolin.app.api.model.Relation;

@RunWith(RobolectricTestRunner.class)
public class FriendsListActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHost.resetServer();
	}

	static List<String> usernames(GridView grid) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++)
			names.add(((Relation) grid.getItemAtPosition(i)).getUsername());
		return names;
	}

	static void choose(TextView combo, int item) {
		combo.performClick();
		// The combo box opens a PopupWindow whose content view is the list of choices.
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The position is passed as both position and id; no item view is needed for the click.
		menu.performItemClick(null, item, item);
	}

	@Test
	public void showsFollowingsFollowersOrFriendsAndOpensTheProfileTapped() {
		AppHost.signIn("sara", "secret", "key-sara");
		FriendsListActivity activity = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), FriendsListActivity.class));
		// Gives the relation list time to arrive from the stub server.
		AppHost.idle(200);
		GridView grid = (GridView) activity.findViewById(R.id.fragment_friends_list_gv);
		TextView combo = (TextView) activity.findViewById(R.id.layout_combo_box_tv_title);
		assertEquals("Followings", combo.getText().toString());
		// sara follows omid and neda; neda follows her back
		assertEquals(List.of("omid", "neda"), usernames(grid));

		// Item 1 lists the followers; item 2 the friends, those found in both lists: followings
		// [a, b] and followers [c, b, d] give [b].
		choose(combo, 1);
		assertEquals(List.of("reza", "neda", "maryam"), usernames(grid));
		choose(combo, 2);
		assertEquals(List.of("neda"), usernames(grid));
		assertEquals("Friends", combo.getText().toString());

		grid.performItemClick(null, 0, 0);
		// The tap starts ProfileActivity with the tapped username as an extra.
		ProfileActivity profile = AppHost.next();
		assertEquals("neda", profile.getIntent().getStringExtra("username"));
		// The profile's texts arrive over the network after the screen shows, so the test waits
		// for them.
		assertTrue(AppHost.idleUntil(() -> AppHost.visibleTexts(profile.getWindow().getDecorView()).contains("Books and tea"), 10000));
	}

	/** The screen made again, as after a rotation, shows one list of the relations. */
	@Test
	public void aRecreatedScreenShowsOneList() {
		AppHost.signIn("sara", "secret", "key-sara");
		// recreate destroys the activity and builds it again from its saved state, as a rotation
		// does.
		FriendsListActivity activity = Robolectric.buildActivity(FriendsListActivity.class).setup().recreate().get();
		AppHost.idle(200);
		// A fragment added again on top of the restored one would make two children here.
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.activity_frag_holder)).getChildCount());
		assertEquals(List.of("omid", "neda"), usernames((GridView) activity.findViewById(R.id.fragment_friends_list_gv)));
	}
}
