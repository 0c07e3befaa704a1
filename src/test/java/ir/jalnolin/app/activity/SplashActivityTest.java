/*
 * Tests the three ways SplashActivity can start. With no account it requests the sync service and
 * opens MainActivity as a guest. With an account, AppHost.signIn goes through it and saves the
 * profile. With a refused token it stays on Splash and shows the error. Each test checks what
 * Splash starts, the toast, and whether UserProfile.load finds a saved profile.
 */
package ir.jalnolin.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.ellarix.messageservicelibrary.service.SyncDatabaseService;
import ir.jalnolin.app.AppHost;
import ir.jalnolin.app.R;
import ir.jalnolin.app.api.model.UserProfile;
import ir.jalnolin.app.auth.AccountGeneral;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		AppHost.resetServer();
		// Taken after the reset so each test reads the same application.
		app = RuntimeEnvironment.getApplication();
	}

	/** Without an account: the sync service is asked for, then MainActivity opens for a guest. */
	@Test
	public void startsAsGuestWithoutAccount() {
		SplashActivity splash = AppHost.start(new Intent(app, SplashActivity.class));
		// peekNextStartedService reads the started service without taking it off Robolectric's
		// queue.
		Intent service = shadowOf(app).peekNextStartedService();
		assertEquals(SyncDatabaseService.class.getName(), service.getComponent().getClassName());

		// Waits up to 10 seconds for Splash to start MainActivity and returns that screen.
		MainActivity main = AppHost.follow(splash, MainActivity.class, 10000);
		assertNotNull(main);
		assertTrue(splash.isFinishing());
		assertEquals(app.getString(R.string.toast_guest_user), AppHost.toastText());
		// A guest start must leave no profile saved, so load returns null.
		assertNull(UserProfile.load(app));
	}

	/** With an account: the token is used to download and save the profile before MainActivity opens. */
	@Test
	public void startsSignedInWithAccount() {
		MainActivity main = AppHost.signIn("sara", "secret", "key-sara");
		assertNotNull(main);
		assertEquals("key-sara", UserProfile.getKey(app));
		UserProfile profile = UserProfile.load(app);
		assertEquals("sara", profile.getUsername());
		main.findViewById(R.id.view_actionbar_ll_menu).performClick();
		// Gives the menu 200 ms to open before its texts are read.
		AppHost.idle(200);
		// getRootView reads from the top of the menu's view tree, not only the list.
		List<String> menu = AppHost.visibleTexts(main.findViewById(R.id.layout_menu_list).getRootView());
		// Passing the text list as the message prints what the menu did show if the name is
		// missing.
		assertTrue(menu.toString(), menu.contains(profile.getFullName()));
		assertTrue(menu.contains(app.getString(R.string.menu_followers)));
	}

	/** A refused token leaves the app on Splash with the error text, and no profile saved. */
	@Test
	public void refusedTokenShowsErrorOnSplash() {
		// Sets up by hand an account whose token is "key-stale" rather than one signIn would use;
		// the server is expected to refuse that token.
		Account account = new Account("sara", AccountGeneral.ACCOUNT_TYPE);
		AccountManager.get(app).addAccountExplicitly(account, "secret", null);
		AccountManager.get(app).setAuthToken(account, AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS, "key-stale");
		SplashActivity splash = AppHost.start(new Intent(app, SplashActivity.class));
		final TextView status = (TextView) splash.findViewById(R.id.activity_splash_tv_wait);
		final String error = app.getString(R.string.toast_error_try_again);
		// The error text replaces the waiting text in the same TextView.
		assertTrue(AppHost.idleUntil(() -> error.equals(status.getText().toString()), 10000));
		// Extra idle time so that a late start of another screen would still be caught by the
		// next() check.
		AppHost.idle(300);
		assertNull(AppHost.next());
		assertNull(UserProfile.load(app));
	}
}
