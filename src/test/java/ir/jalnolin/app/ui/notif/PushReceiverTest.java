/*
 * Tests how the app handles GCM push messages. Each test broadcasts a RECEIVE intent carrying a
 * JSON notification entry built by message, then reads what the NotificationManager shadow posted
 * under the entry's id. Each notification's content intent is sent or inspected to see where it
 * leads: NotifIntentActivity for links and tweets, ProfileActivity for a follow, and
 * LiveTvActivity for a stream. api fetches server data so the expected texts come from the same
 * reset server the app reads. Malformed or missing messages must post nothing.
 */
package ir.jalnolin.app.ui.notif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.jalnolin.app.AppHost;
import ir.jalnolin.app.R;
import ir.jalnolin.app.activity.LiveTvActivity;
import ir.jalnolin.app.activity.NotifIntentActivity;
import ir.jalnolin.app.activity.ProfileActivity;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

	private Application app;
	private NotificationManager manager;

	@Before
	public void setUp() throws Exception {
		AppHost.resetServer();
		app = RuntimeEnvironment.getApplication();
		// Robolectric's shadow of this manager records posted notifications by id, and the tests
		// read them back that way.
		manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** A pushed link becomes a notification; its tap opens the link screen with the server's link. */
	@Test
	public void pushedLinkOpensLinkScreen() throws Exception {
		final String title = api("linkView?id=12").getString("title");
		// 41 is the entry's own id field and becomes the notification id. 12 picks the server link
		// whose title was just read.
		push(message(41, "link", 12, title, "omid"));

		Notification notification = shadowOf(manager).getNotification(41);
		assertNotNull(notification);
		assertEquals("omid", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The text is the description followed by the link title, so "shared a link " plus the
		// title.
		assertEquals("shared a link " + title, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		notification.contentIntent.send();
		NotifIntentActivity screen = AppHost.next();
		final View root = screen.getWindow().getDecorView();
		// Searches the whole decor view and waits, so the title may show up some time after the
		// screen starts.
		assertTrue(AppHost.idleUntil(() -> AppHost.visibleTexts(root).contains(title), 10000));
	}

	/** The link screen made again, as after a rotation, holds the link once. */
	@Test
	public void aRecreatedLinkScreenHoldsTheLinkOnce() throws Exception {
		push(message(41, "link", 12, "A link", "omid"));
		shadowOf(manager).getNotification(41).contentIntent.send();
		// setup() takes the activity through creation to resume, and recreate() destroys and
		// rebuilds it with saved state, as a rotation does.
		NotifIntentActivity screen = Robolectric
				.buildActivity(NotifIntentActivity.class, shadowOf(app).getNextStartedActivity()).setup().recreate().get();
		// One child and one back stack entry, so the rebuilt screen did not add a second link
		// fragment on top of the restored one.
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.activity_frag_holder)).getChildCount());
		assertEquals(1, screen.getSupportFragmentManager().getBackStackEntryCount());
	}

	/** The other targets: a tweet in NotifIntentActivity, a follower's profile, live TV. */
	@Test
	public void pushedTweetProfileAndLiveTv() throws Exception {
		final String tweet = api("twittList?id=30").getString("text");
		push(message(42, "twitt", 30, tweet, "reza"));
		// Type "fff" with id 0 for maryam is the follow case. The next message, type "stream" with
		// username "null", is live TV.
		push(message(43, "fff", 0, "null", "maryam"));
		push(message(44, "stream", 0, "Jalnolin live", "null"));
		// Three distinct ids give three notifications, so none replaced another.
		assertEquals(3, shadowOf(manager).size());

		shadowOf(manager).getNotification(42).contentIntent.send();
		NotifIntentActivity screen = AppHost.next();
		final View root = screen.getWindow().getDecorView();
		assertTrue(AppHost.idleUntil(() -> AppHost.visibleTexts(root).contains(tweet), 10000));

		// getSavedIntent reads the intent a PendingIntent wraps without sending it, so the profile
		// and live TV targets are checked without being started.
		Intent profile = shadowOf(shadowOf(manager).getNotification(43).contentIntent).getSavedIntent();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("maryam", profile.getStringExtra("username"));
		PendingIntent live = shadowOf(manager).getNotification(44).contentIntent;
		assertEquals(LiveTvActivity.class.getName(), shadowOf(live).getSavedIntent().getComponent().getClassName());
	}

	/** A message that is not a notification entry, or none at all, shows nothing. */
	@Test
	public void malformedPushShowsNothing() throws Exception {
		push("{not json");
		JSONObject noAvatar = new JSONObject(message(45, "link", 12, "A link", "omid"));
		// An otherwise well-formed entry without avatar is dropped too, as the count of 0 below
		// requires.
		noAvatar.remove("avatar");
		push(noAvatar.toString());
		push(null);
		assertEquals(0, shadowOf(manager).size());
	}

	/** Sends the intent that GCM delivers for a push message. */
	private void push(String message) {
		// The action and package category match what GCM delivers to this app. With no message,
		// the extra is left out entirely.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
		if (message != null)
			intent.putExtra("message", message);
		app.sendBroadcast(intent);
		// Robolectric delivers the broadcast on the main looper, so idling it runs the receiver
		// before the test reads the manager.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message(int id, String type, int linkId, String title, String username) throws Exception {
		// Fields the tests don't vary hold the string "null", and description is "shared a link"
		// only for type "link".
		JSONObject link = new JSONObject().put("id", linkId).put("title", title).put("type", type)
				.put("url", "http://jalnolin.example/" + type + "/" + linkId).put("child_id", "null");
		return new JSONObject().put("id", id).put("andNother", "null").put("username", username).put("cnt_user", 1)
				.put("status", 0).put("description", type.equals("link") ? "shared a link" : "null").put("link", link)
				.put("date", "2014-05-01 10:00").put("avatar", new JSONObject().put("img", "a.jpg").put("img_serverid", 3))
				.toString();
	}

	private static JSONObject api(String call) throws Exception {
		String body = AppHost.server("api/v3/" + call);
		// List calls answer a JSON array, and the first element is used; for example,
		// twittList?id=30 gives its first entry's text.
		return body.startsWith("[") ? new org.json.JSONArray(body).getJSONObject(0) : new JSONObject(body);
	}
}
