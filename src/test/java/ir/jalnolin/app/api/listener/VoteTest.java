/*
 * Tests votes on a link, a tweet and a comment, and the cases where a vote is refused. Single-post
 * screens are opened through UrlCatcherActivity with the site address, and shownPost waits until
 * the post and its expected number of comments have loaded. Each score shown on screen is
 * compared, in Persian digits, with the score the server reports after the vote. The public static
 * helpers (open, shownPost, commentRow, text, server) are also used by other tests, such as
 * PostTweetActivityTest's use of text.
 */
package ir.jalnolin.app.api.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import ir.jalnolin.app.AppHost;
import ir.jalnolin.app.R;
import ir.jalnolin.app.activity.MainActivity;
import ir.jalnolin.app.activity.SplashActivity;
import ir.jalnolin.app.activity.UrlCatcherActivity;
import ir.jalnolin.app.api.model.Link;
import ir.jalnolin.app.auth.AccountGeneral;
import ir.jalnolin.app.fragment.PostFragment;
import ir.jalnolin.app.ui.custom.NPullToRefreshListView;
import ir.ellarix.util.StringUtil;

/** Votes on a link, a tweet and a comment through the post view's and the comment view's buttons. */
@RunWith(RobolectricTestRunner.class)
public class VoteTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws IOException {
		AppHost.resetServer();
	}

	@Test
	public void upAndDownVotesChangeTheScoreOfALinkATweetAndAComment() throws Exception {
		MainActivity main = AppHost.signIn("sara", "secret", "key-sara");
		// Unwraps the pull-to-refresh widget so that positions match the adapter's items.
		ListView links = ((NPullToRefreshListView) main.findViewById(R.id.fragment_list_lst)).getRefreshableView();
		assertTrue(AppHost.idleUntil(() -> links.getCount() > 1 && links.getItemAtPosition(1) instanceof Link, 10000));
		// Position 1 holds the first link, the newest, with id 36.
		assertEquals(36, ((Link) links.getItemAtPosition(1)).getId());
		links.performItemClick(links.getChildAt(1), 1, 1);
		View link = shownPost(main, 4);

		// The score is read from the server before voting, so the expected value does not depend
		// on the starting data; for example 5 becomes 6 after a like.
		int score = server("linkView?id=36").getInt("score");
		link.findViewById(R.id.view_post_tv_like).performClick();
		// The score is shown in Persian digits, so the expected number goes through fa before the
		// text is compared.
		assertTrue(AppHost.idleUntil(() -> text(link, R.id.view_post_tv_score).equals(fa(score + 1)), 10000));
		assertEquals(score + 1, server("linkView?id=36").getInt("score"));

		// comment 4 (neda's), the fourth row under the link
		View row = commentRow(link, 3);
		assertEquals("Another top comment", text(row, R.id.view_comment_tv_text));
		row.findViewById(R.id.view_comment_tv_dislike).performClick();
		assertTrue(AppHost.idleUntil(() -> text(row, R.id.view_comment_tv_score).equals(fa(1)), 10000));
		// The comment list comes back as an array, which server wraps under "list"; index 3 is the
		// same fourth comment.
		assertEquals(1, server("linkListComment?id=36").getJSONArray("list").getJSONObject(3).getInt("score"));

		// Tweet 30 is opened through its site address with two comments, and its score is read
		// before voting.
		View tweet = shownPost(open("payamak/30"), 2);
		int tweetScore = tweetScore(30);
		tweet.findViewById(R.id.view_post_tv_dislike).performClick();
		assertTrue(AppHost.idleUntil(() -> text(tweet, R.id.view_post_tv_score).equals(fa(tweetScore - 1)), 10000));
		assertEquals(tweetScore - 1, tweetScore(30));
	}

	@Test
	public void aVoteIsRefusedToAGuestOnAPostVotedBeforeAndOnOnesOwnPost() throws Exception {
		// a guest is sent to sign in; Android knows the app's authenticator from its manifest
		AccountManager accounts = AccountManager.get(app);
		// Robolectric's AccountManager only knows the app's account type once the authenticator is
		// added, so a guest's vote can lead to sign-in.
		shadowOf(accounts).addAuthenticator(AccountGeneral.ACCOUNT_TYPE);
		View guestView = shownPost(open("link/36"), 4);
		int score = server("linkView?id=36").getInt("score");
		String shown = text(guestView, R.id.view_post_tv_score);
		guestView.findViewById(R.id.view_post_tv_like).performClick();
		// After 500 ms the score has not changed and no toast was shown: the guest's tap leads to
		// sign-in and casts no vote.
		AppHost.idle(500);
		assertEquals(shown, text(guestView, R.id.view_post_tv_score));
		assertEquals(0, ShadowToast.shownToastCount());
		// still there to tap after the sign-in
		assertTrue(guestView.findViewById(R.id.view_post_tv_like).isEnabled());
		// the person signs in on the sign-in screen: the app starts again from Splash
		shadowOf(accounts).addAccount(new Account("sara", AccountGeneral.ACCOUNT_TYPE));
		assertTrue(AppHost.idleUntil(() -> {
			// Each check takes the next started screen off the queue, so screens started earlier
			// are skipped until Splash turns up.
			Intent next = shadowOf(app).getNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(SplashActivity.class.getName());
		}, 10000));
		// The server score is unchanged, so the guest's tap never reached the server.
		assertEquals(score, server("linkView?id=36").getInt("score"));

		AppHost.signIn("sara", "secret", "key-sara");
		// sara has voted on link 35 before; it has no comments.
		View voted = shownPost(open("link/35"), 0);
		String before = text(voted, R.id.view_post_tv_score);
		voted.findViewById(R.id.view_post_tv_like).performClick();
		AppHost.idle(200);
		assertEquals("You have already voted", AppHost.toastText());
		assertEquals(before, text(voted, R.id.view_post_tv_score));
		// The like button stays enabled after a refusal.
		assertTrue(voted.findViewById(R.id.view_post_tv_like).isEnabled());

		// Link 34 is sara's own post, so a dislike is refused too.
		View own = shownPost(open("link/34"), 0);
		own.findViewById(R.id.view_post_tv_dislike).performClick();
		AppHost.idle(200);
		assertEquals("You cannot vote on your own post", AppHost.toastText());
		// comment 1 on link 36 was voted on before, comment 2 is sara's own
		View onLink = shownPost(open("link/36"), 4);
		commentRow(onLink, 0).findViewById(R.id.view_comment_tv_like).performClick();
		AppHost.idle(200);
		assertEquals("You have already voted", AppHost.toastText());
		commentRow(onLink, 1).findViewById(R.id.view_comment_tv_like).performClick();
		AppHost.idle(200);
		assertEquals("You cannot vote on your own post", AppHost.toastText());
	}

	/** The single-post screen that the site address opens, as Android starts it from a browser. */
	public static FragmentActivity open(String path) {
		// The class is set directly, so the intent is not resolved; only the www address form is
		// used.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.portal.example/" + path))
				.setClass(RuntimeEnvironment.getApplication(), UrlCatcherActivity.class);
		return AppHost.start(intent);
	}

	/** The post fragment's view once the post and its comments have come. */
	public static View shownPost(FragmentActivity screen, int comments) {
		// A one-element array lets the lambda store the view, because locals it captures must be
		// effectively final.
		View[] post = new View[1];
		assertTrue(AppHost.idleUntil(() -> {
			// If several PostFragments have views, the last one in the manager's list wins.
			for (Fragment f : screen.getSupportFragmentManager().getFragments())
				if (f instanceof PostFragment && f.getView() != null)
					post[0] = f.getView();
			if (post[0] == null)
				return false;
			TextView title = (TextView) post[0].findViewById(R.id.view_post_tv_title);
			ListView list = (ListView) post[0].findViewById(R.id.fragment_post_comments_list);
			// The list's first row is the post, so a post with n comments has n + 1 rows; a
			// non-empty title means the post itself has loaded.
			return title != null && title.getText().length() > 0 && list.getCount() == 1 + comments;
		}, 10000));
		return post[0];
	}

	/** The row on screen for the comment at that place in the list (below the post). */
	public static View commentRow(View post, int position) {
		ListView list = (ListView) post.findViewById(R.id.fragment_post_comments_list);
		// Selecting the row scrolls it on screen; the short idle gives the list time to lay its
		// rows out.
		list.setSelection(1 + position);
		AppHost.idle(100);
		// Children exist only for visible rows, so the child index is the adapter position minus
		// the first visible one; for example comment 3 is position 4, and with 2 visible first it
		// is child 2.
		return list.getChildAt(1 + position - list.getFirstVisiblePosition());
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String fa(int number) {
		// StringUtil converts the number's digits to the Persian digits the score views show.
		return StringUtil.convertEnNumToFa(number + "");
	}

	private static int tweetScore(int id) throws Exception {
		// twittList with an id is read as a list, and its first entry is taken as that tweet.
		return server("twittList?id=" + id).getJSONArray("list").getJSONObject(0).getInt("score");
	}

	/** What the stub server answers now, an array under "list". */
	public static JSONObject server(String call) throws Exception {
		String body = AppHost.server("api/v3/" + call);
		// An array body is wrapped under "list" and an object body is parsed as it is, so callers
		// always get a JSONObject.
		return body.startsWith("[") ? new JSONObject().put("list", new JSONArray(body)) : new JSONObject(body);
	}
}
