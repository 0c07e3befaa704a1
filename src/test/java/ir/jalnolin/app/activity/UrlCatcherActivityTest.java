/*
 * Tests which screen the app opens for an address. A VIEW intent is resolved through the package
 * manager, so the manifest's intent filters decide which activity receives it; that activity is
 * then started, and the test checks the fragment in its holder and the texts it shows. It covers
 * site addresses with and without www, the app's own tag and profile schemes, and the links inside
 * a post's description. A click on one of those links starts a new intent, which is captured and
 * resolved in the same way.
 */
package ir.jalnolin.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import ir.jalnolin.app.AppHost;
import ir.jalnolin.app.R;
import ir.jalnolin.app.fragment.LinksListFragment;
import ir.jalnolin.app.fragment.TweetFragment;
import ir.jalnolin.app.fragment.TweetsListFragment;

/** Site addresses, tags and mentions open the matching screen. */
@RunWith(RobolectricTestRunner.class)
public class UrlCatcherActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws IOException {
		AppHost.resetServer();
	}

	/** Starts the activity that Android picks for a VIEW of the address, as the manifest's filters resolve it. */
	private <T extends Activity> T view(String address, Class<T> expected) {
		return open(new Intent(Intent.ACTION_VIEW, Uri.parse(address)), expected);
	}

	private <T extends Activity> T open(Intent intent, Class<T> expected) {
		// Passing 0 as flags resolves to the single activity Android would pick for this intent;
		// the test fails if nothing matches or if another class is chosen.
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		assertNotNull("nothing resolves " + intent, info);
		assertEquals(expected.getName(), info.activityInfo.name);
		// The intent is copied before the resolved class is set, so the resolved intent itself is
		// left unchanged.
		return AppHost.start(new Intent(intent).setClassName(app, info.activityInfo.name));
	}

	private static Fragment shown(FragmentActivity screen) {
		// Returns the fragment now in activity_frag_holder, or null if nothing is there.
		return screen.getSupportFragmentManager().findFragmentById(R.id.activity_frag_holder);
	}

	private static boolean shows(Activity screen, String text) {
		// Any visible text containing the given text counts, so a shorter phrase matches a longer
		// title.
		for (String t : AppHost.visibleTexts(screen.getWindow().getDecorView()))
			if (t.contains(text))
				return true;
		return false;
	}

	private static URLSpan span(TextView text, String prefix) {
		// Returns the first URLSpan whose address starts with the prefix; the error lists the text
		// so a missing link is easy to see.
		for (URLSpan s : ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class))
			if (s.getURL().startsWith(prefix))
				return s;
		throw new AssertionError("no " + prefix + " link in " + text.getText());
	}

	@Test
	public void linkAddressShowsTheLinkWhoseTagAndMentionOpenTheirScreens() {
		// The www form of the site's link address must resolve to UrlCatcherActivity and show link
		// 36.
		UrlCatcherActivity screen = view("http://www.portal.example/link/36", UrlCatcherActivity.class);
		assertTrue(AppHost.idleUntil(() -> shows(screen, "Link 36: sport story number 36"), 10000));
		TextView description = (TextView) screen.findViewById(R.id.view_post_tv_description);
		assertEquals("This is the text of link 36. #sport @omid", description.getText().toString());

		// A URLSpan click starts an ACTION_VIEW intent for its address, and Robolectric records it
		// without opening anything; open then resolves it as Android would.
		span(description, "ir.jalnolin.app.tag://link/").onClick(description);
		Intent tagView = shadowOf(app).getNextStartedActivity();
		UrlCatcherActivity tagged = open(tagView, UrlCatcherActivity.class);
		assertTrue(shown(tagged) instanceof LinksListFragment);
		assertTrue(AppHost.idleUntil(() -> shows(tagged, "Link 31: sport story number 31"), 10000));
		assertTrue(shows(tagged, "Tag sport"));
		// Link 32 is absent because the list shows only links tagged sport.
		assertFalse(shows(tagged, "Link 32"));

		// The mention's profile address must resolve to ProfileActivity, not UrlCatcherActivity.
		span(description, "ir.jalnolin.app.profile://").onClick(description);
		ProfileActivity profile = open(shadowOf(app).getNextStartedActivity(), ProfileActivity.class);
		assertTrue(AppHost.idleUntil(() -> shows(profile, "omid"), 10000));
	}

	/** A tag with a sign that a query gives a meaning to reaches the server whole. */
	@Test
	public void aTagWithPlusSignsListsItsTweets() {
		// The tweet with the #c++ tag is posted first so that the server has something to list for
		// that tag.
		AppHost.signIn("sara", "secret", "key-sara");
		PostTweetActivity compose = AppHost.start(new Intent(app, PostTweetActivity.class));
		((TextView) compose.findViewById(R.id.activity_post_tweet_et_text)).setText("Learning #c++ today");
		compose.findViewById(R.id.activity_post_tweet_btn_send).performClick();
		assertTrue(AppHost.idleUntil(compose::isFinishing, 10000));

		// In a query string '+' means a space, so this passes only if the tag reaches the server
		// with both '+' signs intact.
		UrlCatcherActivity tag = view("ir.jalnolin.app.tag://tweet/ #c++", UrlCatcherActivity.class);
		assertTrue(AppHost.idleUntil(() -> shows(tag, "Learning #c++ today"), 10000));
	}

	@Test
	public void addressRules() {
		// the bare host's tweet page shows that tweet
		UrlCatcherActivity tweet = view("http://portal.example/payamak/30", UrlCatcherActivity.class);
		assertTrue(shown(tweet) instanceof TweetFragment);
		assertTrue(AppHost.idleUntil(() -> shows(tweet, "Tweet 30: a short post #hello"), 10000));

		// a tweet tag lists the tweets with that tag
		UrlCatcherActivity tag = view("ir.jalnolin.app.tag://tweet/ #today", UrlCatcherActivity.class);
		assertTrue(shown(tag) instanceof TweetsListFragment);
		assertTrue(AppHost.idleUntil(() -> shows(tag, "Tweet 29: a short post #today"), 10000));
		// #hello belongs to tweet 30, so not seeing it shows that the list was filtered by #today.
		assertFalse(shows(tag, "#hello"));

		// a section's address without an id lists that section
		assertTrue(shown(view("http://www.portal.example/payamak", UrlCatcherActivity.class)) instanceof TweetsListFragment);
		assertTrue(shown(view("http://portal.example/link", UrlCatcherActivity.class)) instanceof LinksListFragment);

		// another page of the site opens the app's home
		Activity other = view("http://www.portal.example/about", UrlCatcherActivity.class);
		assertTrue(other.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// a tag address without its tag says so and closes
		Activity bad = view("ir.jalnolin.app.tag://link/sport", UrlCatcherActivity.class);
		assertTrue(bad.isFinishing());
		assertEquals("This address is not valid", AppHost.toastText());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}
}
