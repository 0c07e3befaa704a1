/*
 * Robolectric tests of the hot-topics screen against the local server, which is reset before each
 * test. One test waits for the topic list, taps a topic, and checks that the links list opens
 * under that topic's header; Back must then restore the screen title. The other checks that a
 * recreated activity holds a single topics list. postIds and top read state from list adapters and
 * the fragment manager, so the assertions compare ids and texts rather than views.
 */
package ir.jalnolin.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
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
import ir.jalnolin.app.api.model.Post;
import ir.jalnolin.app.fragment.LinksListFragment;
import ir.jalnolin.app.ui.custom.NPullToRefreshListView;

@RunWith(RobolectricTestRunner.class)
public class HotTopicsActivityTest {

	@Before
	public void setUp() throws Exception {
		// Every expected topic, count and post id below depends on the server starting from the
		// same data.
		AppHost.resetServer();
	}

	/** The ids of the posts in the list of the given fragment view, in order. */
	static List<Integer> postIds(View fragmentView) {
		// getRefreshableView gives the inner ListView, whose adapter positions also include the
		// pull-to-refresh header and any footer.
		ListView list = ((NPullToRefreshListView) fragmentView.findViewById(R.id.fragment_list_lst)).getRefreshableView();
		List<Integer> ids = new ArrayList<Integer>();
		// Walks adapter positions rather than child views, so rows scrolled off screen still
		// count; header and footer items are not Post and are skipped.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof Post)
				ids.add(((Post) list.getItemAtPosition(i)).getId());
		return ids;
	}

	/** The view of the topmost fragment of the given type that the activity shows, or null. */
	static View top(FragmentActivity activity, Class<? extends Fragment> type) {
		View view = null;
		// A later match in the manager's list overwrites an earlier one, so the last added
		// fragment of the type wins; the result is null when none matches or the match has no view
		// yet.
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (type.isInstance(f))
				view = f.getView();
		return view;
	}

	@Test
	public void tappingATopicListsItsLinksUnderTheTopicHeader() {
		HotTopicsActivity activity = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), HotTopicsActivity.class));
		View root = activity.getWindow().getDecorView();
		TextView title = (TextView) activity.findViewById(R.id.view_actionbar_tv_launcher);
		// "Weather" is the last topic, so seeing it means the whole list has rendered.
		assertTrue(AppHost.idleUntil(() -> AppHost.visibleTexts(root).contains("Weather"), 10000));
		assertEquals(List.of("Hot topics", "1", "Elections", "3 posts", "2", "World Cup", "3 posts", "3", "New phones",
				"3 posts", "4", "Weather", "3 posts"), AppHost.visibleTexts(root));

		// the first topic row comes after the list's pull-to-refresh header
		ListView topics = ((NPullToRefreshListView) activity.findViewById(R.id.fragment_list_lst)).getRefreshableView();
		// Only the position drives the click, so a null view and id 0 are enough.
		topics.performItemClick(null, 1, 0);
		// The fragment can exist before its list loads, so the wait needs both the fragment and
		// its three posts.
		assertTrue(AppHost.idleUntil(() -> top(activity, LinksListFragment.class) != null
				&& postIds(top(activity, LinksListFragment.class)).size() == 3, 10000));
		// topic 1 holds links 36, 24 and 12, newest first
		assertEquals(List.of(36, 24, 12), postIds(top(activity, LinksListFragment.class)));
		List<String> texts = AppHost.visibleTexts(top(activity, LinksListFragment.class));
		// The links list opens with the topic's header row: its number, name and post count, then
		// its description.
		assertEquals(List.of("1", "Elections", "3 posts", "Everything about the elections"), texts.subList(0, 4));
		assertTrue(texts.contains("Link 36: sport story number 36"));
		assertEquals("Elections", title.getText().toString());

		// Back pops the links fragment; the short idle lets the action bar title change back
		// before it is read.
		activity.onBackPressed();
		AppHost.idle(200);
		assertEquals("Hot topics", title.getText().toString());
	}

	/** The screen made again, as after a rotation, shows one topics list. */
	@Test
	public void aRecreatedScreenShowsOneTopicsList() {
		// setup runs the full lifecycle and recreate runs it again. A single child in the holder
		// shows the new instance did not add a second fragment over the restored one.
		HotTopicsActivity activity = Robolectric.buildActivity(HotTopicsActivity.class).setup().recreate().get();
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.activity_frag_holder)).getChildCount());
		assertTrue(AppHost.idleUntil(() -> AppHost.visibleTexts(activity.getWindow().getDecorView()).contains("Weather"), 10000));
	}
}
