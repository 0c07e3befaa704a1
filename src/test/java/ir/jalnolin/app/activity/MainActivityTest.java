/*
 * Tests MainActivity's Back handling as one ordered sequence: close an opened link, then close the
 * open sliding menu, then warn, then leave only on a second quick press. Everything runs in one
 * test because each press depends on the state the earlier presses left, including the time of the
 * last warning.
 */
package ir.jalnolin.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import ir.jalnolin.app.AppHost;
import ir.jalnolin.app.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Set in setUp after the server reset.
	 */
	private Application app;

	@Before
	public void setUp() throws IOException {
		AppHost.resetServer();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Back first closes an opened link, then the open menu; once more it only warns, and a second press
	 * within 1.5 s leaves.
	 */
	@Test
	public void backPopsTheLinkThenLeavesOnlyWhenPressedTwiceQuickly() {
		MainActivity main = AppHost.start(new Intent(app, MainActivity.class));
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.fragment_list_lst)).getRefreshableView();
		// a row is shown, not only the pull-to-refresh header and a footer of the empty list
		int headers = list.getHeaderViewsCount();
		// A real row is one whose position is below count minus footers; this rules out the footer
		// the empty list shows while loading.
		assertTrue(AppHost.idleUntil(() -> list.getChildCount() > headers
				&& list.getPositionForView(list.getChildAt(headers)) < list.getCount() - list.getFooterViewsCount(), 10000));
		View first = list.getChildAt(headers);
		// Opening the row shows the post screen with its comments list.
		list.performItemClick(first, list.getPositionForView(first), 0);
		assertTrue(AppHost.idleUntil(() -> shows(main, R.id.fragment_post_comments_list), 10000));

		main.onBackPressed();
		AppHost.idle(200);
		assertFalse(shows(main, R.id.fragment_post_comments_list));
		assertTrue(list.isShown());
		// The menu is opened through the action bar button, as a user would do it.
		main.findViewById(R.id.view_actionbar_ll_menu).performClick();
		AppHost.idle(300);
		assertTrue(main.getActionBarView().getSlidingMenu().isMenuShowing());
		main.onBackPressed();
		AppHost.idle(300);
		assertFalse(main.getActionBarView().getSlidingMenu().isMenuShowing());
		assertFalse(main.isFinishing());
		// Both earlier presses were consumed by closing the link and the menu, so no exit warning
		// has been shown yet.
		assertNull(ShadowToast.getLatestToast());

		// The first press with nothing left to close only warns.
		main.onBackPressed();
		assertEquals("Press back again to exit", AppHost.toastText());
		// After 1.6 s the warning window has passed, so the next press counts as a fresh first
		// press. It warns again, which makes two toasts in all, and the press right after it
		// leaves.
		AppHost.idle(1600); // MainActivity reads the real clock
		main.onBackPressed();
		assertFalse(main.isFinishing());
		assertEquals(2, ShadowToast.shownToastCount());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/**
	 * isShown is true only when the view and all its ancestors are visible, so a view that exists
	 * but is hidden counts as not shown.
	 */
	private static boolean shows(MainActivity main, int id) {
		View view = main.findViewById(id);
		return view != null && view.isShown();
	}
}
