/*
 * Tests posting a tweet with Robolectric against a server that AppHost resets before each test, so
 * the post ids are the same in every run. The main test signs in and switches the list to tweets
 * through the menu. It then starts the compose screen for a result, types and sends, and hands the
 * result back to MainActivity by hand so that the list reloads. The counter shows 500 minus the
 * text's length. The other tests cover a guest, blank text, text that is too long, and text shared
 * through an ACTION_SEND intent.
 */
package ir.jalnolin.app.activity;

import static ir.jalnolin.app.api.listener.VoteTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;

import ir.jalnolin.app.AppHost;
import ir.jalnolin.app.R;
import ir.jalnolin.app.api.model.Tweet;
import ir.jalnolin.app.ui.custom.NPullToRefreshListView;

/** Posting a tweet from the tweets list, its counter and refusals, and from another app's shared text. */
@RunWith(RobolectricTestRunner.class)
public class PostTweetActivityTest {

	/**
	 * Used to build intents and to read resources such as the compose request code.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws IOException {
		// With the server reset before each test, the newest tweet is 30 and a new post becomes
		// 31, as the first test expects.
		AppHost.resetServer();
	}

	@Test
	public void aTweetIsPostedAndTheTweetsListShowsIt() throws Exception {
		MainActivity main = AppHost.signIn("sara", "secret", "key-sara");
		main.findViewById(R.id.view_actionbar_ll_menu).performClick();
		ListView menu = (ListView) main.getWindow().getDecorView().findViewById(R.id.layout_menu_list);
		// Clicks the second menu row; the wait below expects this to fill the list with tweets.
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		// Waits up to 10 seconds for a Tweet at position 1, the first post row; 30 is the newest
		// tweet before anything is posted.
		assertTrue(AppHost.idleUntil(() -> list(main).getCount() > 1 && list(main).getItemAtPosition(1) instanceof Tweet, 10000));
		ListView tweets = list(main);
		assertEquals(30, ((Tweet) tweets.getItemAtPosition(1)).getId());

		main.findViewById(R.id.view_actionbar_img_compose).performClick();
		ShadowActivity.IntentForResult compose = shadowOf(main).getNextStartedActivityForResult();
		// The compose screen must be started for a result carrying the post_tweet_successfull
		// request code; the same intent is used again below to deliver the result.
		assertEquals(app.getResources().getInteger(R.integer.post_tweet_successfull), compose.requestCode);
		PostTweetActivity screen = AppHost.start(compose.intent);
		// With no text the counter shows the full 500.
		assertEquals("500", text(screen.getWindow().getDecorView(), R.id.activity_post_tweet_tv_limit));
		((EditText) screen.findViewById(R.id.activity_post_tweet_et_text)).setText("Hello from the test");
		// "Hello from the test" is 19 characters, so the counter shows 500 - 19 = 481.
		assertEquals("481", text(screen.getWindow().getDecorView(), R.id.activity_post_tweet_tv_limit));
		screen.findViewById(R.id.activity_post_tweet_btn_send).performClick();
		// Sending runs in the background, so the test idles until the screen finishes instead of
		// checking right after the click.
		assertTrue(AppHost.idleUntil(screen::isFinishing, 10000));
		assertEquals("Your tweet was posted", AppHost.toastText());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

		// Robolectric does not pass a finished screen's result back on its own, so the result code
		// and intent are delivered to main as the platform would on return.
		shadowOf(main).receiveResult(compose.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// The new tweet should take id 31, one past the newest, and appear first at position 1
		// once main has reloaded.
		assertTrue(AppHost.idleUntil(() -> tweets.getCount() > 1 && tweets.getItemAtPosition(1) instanceof Tweet
				&& ((Tweet) tweets.getItemAtPosition(1)).getId() == 31, 10000));
		assertEquals("Hello from the test", ((Tweet) tweets.getItemAtPosition(1)).getTitle());
	}

	private static ListView list(MainActivity main) {
		// Unwraps the pull-to-refresh widget to reach the inner ListView, whose positions match
		// the adapter's items.
		return ((NPullToRefreshListView) main.findViewById(R.id.fragment_list_lst)).getRefreshableView();
	}

	@Test
	public void aGuestAnEmptyTextAndATooLongOneAreRefused() throws Exception {
		PostTweetActivity guest = AppHost.start(new Intent(app, PostTweetActivity.class));
		// No waiting is needed here: a guest's screen is already finishing as soon as it starts.
		assertTrue(guest.isFinishing());
		assertEquals("Sign in first", AppHost.toastText());

		AppHost.signIn("sara", "secret", "key-sara");
		PostTweetActivity screen = AppHost.start(new Intent(app, PostTweetActivity.class));
		EditText text = (EditText) screen.findViewById(R.id.activity_post_tweet_et_text);
		// Text made only of spaces is refused in the same way as empty text.
		text.setText("   ");
		screen.findViewById(R.id.activity_post_tweet_btn_send).performClick();
		assertEquals("Write something first", AppHost.toastText());

		// Builds 501 'a' characters by replacing the NULs of a new char array, one past the limit,
		// so the counter reads 500 - 501 = -1.
		text.setText(new String(new char[501]).replace('\0', 'a'));
		assertEquals("-1", text(screen.getWindow().getDecorView(), R.id.activity_post_tweet_tv_limit));
		screen.findViewById(R.id.activity_post_tweet_btn_send).performClick();
		// The refusal appears only after idling, and the screen stays open so the text can still
		// be edited.
		assertTrue(AppHost.idleUntil(() -> AppHost.toastText().equals("the text is too long"), 10000));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void textSharedFromAnotherAppIsFilledIn() throws Exception {
		AppHost.signIn("sara", "secret", "key-sara");
		// setClass targets the screen directly, so the shared-text path is tested without intent
		// resolution.
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "Worth reading").setClass(app, PostTweetActivity.class);
		PostTweetActivity screen = AppHost.start(share);
		assertEquals("Worth reading", text(screen.getWindow().getDecorView(), R.id.activity_post_tweet_et_text));
		// "Worth reading" is 13 characters, leaving 500 - 13 = 487.
		assertEquals("487", text(screen.getWindow().getDecorView(), R.id.activity_post_tweet_tv_limit));
	}
}
