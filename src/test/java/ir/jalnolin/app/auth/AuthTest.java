/*
 * Tests the account flow under Robolectric: signing in from the guest menu through AccountManager
 * and the app's authenticator screen, the authenticator's getAuthToken fallbacks called directly,
 * and signing out from the menu. Robolectric's AccountManager never consults an authenticator, so
 * the nested shadow rebuilds addAccount: it calls JalnolinAuthenticator, starts the screen that
 * comes back from the caller's activity, and completes a Result future that also serves as the
 * AccountManagerFuture. Each test first calls AppHost.resetServer, then drives activities with
 * AppHost's start, follow and idle helpers. Sign-in work finishes asynchronously, so assertions
 * poll with a time limit rather than checking at once.
 */
package ir.jalnolin.app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import ir.jalnolin.app.AppHost;
import ir.jalnolin.app.R;
import ir.jalnolin.app.activity.AuthActivity;
import ir.jalnolin.app.activity.MainActivity;
import ir.jalnolin.app.activity.SplashActivity;
import ir.jalnolin.app.api.model.UserProfile;
import ir.jalnolin.app.model.MenuItem;

/**
 * The shadow list swaps AndroidAccountManager in for every test of this class, so that an
 * addAccount call from the menu reaches the real authenticator.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AuthTest.AndroidAccountManager.class)
public class AuthTest {

	/**
	 * The Robolectric application, which is fresh for each test; setUp sets both fields.
	 */
	private Application app;
	private AccountManager am;

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so the fixed users, passwords and tokens asserted below are the
		// same whatever order the tests run in.
		AppHost.resetServer();
		app = RuntimeEnvironment.getApplication();
		am = AccountManager.get(app);
	}

	/**
	 * The guest menu's sign-in item asks AccountManager for a new account; the authenticator's screen refuses
	 * a wrong password with the server's text, takes the right one, and the app restarts from Splash signed in.
	 */
	@Test
	public void signInFromMenu() {
		// No account exists yet, so following Splash through to MainActivity gives the guest menu,
		// which is where the sign-in item lives.
		MainActivity guest = AppHost.follow(AppHost.start(new Intent(app, SplashActivity.class)), MainActivity.class,
				10000);
		clickMenuItem(guest, R.string.menu_auth_signin);
		AuthActivity auth = AppHost.next();
		assertNotNull(auth);

		type(auth, "sara", "wrong");
		final String notValid = app.getString(R.string.toast_error_enterd_values_not_valid);
		// A refused password only shows a toast. The screen must stay open and no account may be
		// added, which the next two asserts check.
		assertTrue(AppHost.idleUntil(() -> notValid.equals(AppHost.toastText()), 10000));
		assertFalse(auth.isFinishing());
		assertEquals(0, am.getAccountsByType(AccountGeneral.ACCOUNT_TYPE).length);

		type(auth, "sara", "secret");
		// The second, correct attempt finishes the screen once the account, its token and its
		// password are stored in AccountManager.
		assertTrue(AppHost.idleUntil(auth::isFinishing, 10000));
		Account[] accounts = am.getAccountsByType(AccountGeneral.ACCOUNT_TYPE);
		assertEquals(1, accounts.length);
		assertEquals("sara", accounts[0].name);
		assertEquals("key-sara", am.peekAuthToken(accounts[0], AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS));
		assertEquals("secret", am.getPassword(accounts[0]));

		// The app restarts from Splash once the screen closes, so a new MainActivity appears and
		// the guest one is finishing.
		MainActivity main = AppHost.follow(auth, MainActivity.class, 20000);
		assertNotNull(main);
		assertTrue(guest.isFinishing());
		assertEquals("sara", UserProfile.load(app).getUsername());
		assertEquals("key-sara", UserProfile.getKey(app));
	}

	/** getAuthToken: the stored token; else a new sign-in with the stored password; else the sign-in screen. */
	@Test
	public void authenticatorGetAuthToken() throws Exception {
		// Calling the authenticator directly with a null response checks each branch of
		// getAuthToken synchronously, without going through AccountManager.
		AbstractAccountAuthenticator authenticator = new JalnolinAuthenticator(app);
		Account account = new Account("sara", AccountGeneral.ACCOUNT_TYPE);
		am.addAccountExplicitly(account, "secret", null);
		am.setAuthToken(account, AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS, "key-stored");
		Bundle stored = authenticator.getAuthToken(null, account, AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS, null);
		assertEquals("key-stored", stored.getString(AccountManager.KEY_AUTHTOKEN));

		// Once the stored token is invalidated, the authenticator must sign in again with the
		// stored password, which returns a fresh token and the account name.
		am.invalidateAuthToken(AccountGeneral.ACCOUNT_TYPE, "key-stored");
		Bundle again = authenticator.getAuthToken(null, account, AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS, null);
		assertEquals("key-sara", again.getString(AccountManager.KEY_AUTHTOKEN));
		assertEquals("sara", again.getString(AccountManager.KEY_ACCOUNT_NAME));

		// A changed password makes that new sign-in fail, so the bundle carries a KEY_INTENT for
		// the sign-in screen and no token.
		am.setPassword(account, "changed");
		Bundle refused = authenticator.getAuthToken(null, account, AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS, null);
		assertNull(refused.getString(AccountManager.KEY_AUTHTOKEN));
		Intent intent = refused.getParcelable(AccountManager.KEY_INTENT);
		assertEquals(AuthActivity.class.getName(), intent.getComponent().getClassName());
		// Starting the returned intent shows the account's username already filled in, so the user
		// only has to type a password.
		AuthActivity auth = AppHost.start(intent);
		assertEquals("sara", ((TextView) auth.findViewById(R.id.activity_auth_et_username)).getText().toString());
	}

	/** The sign-out item removes the account and the profile, and the menu becomes the guest menu. */
	@Test
	public void signOutFromMenu() {
		MainActivity main = AppHost.signIn("sara", "secret", "key-sara");
		clickMenuItem(main, R.string.menu_auth_signout);
		// The account is removed asynchronously, so the test polls until it is gone and only then
		// checks the stored profile and key.
		assertTrue(AppHost.idleUntil(() -> am.getAccountsByType(AccountGeneral.ACCOUNT_TYPE).length == 0, 10000));
		assertFalse(UserProfile.isUserLogin(app));
		assertNull(UserProfile.getKey(app));

		// The menu is reopened so it is rebuilt for a guest: the sign-in item comes back, the
		// followers item and the user info block are gone.
		main.findViewById(R.id.view_actionbar_ll_menu).performClick();
		AppHost.idle(200);
		List<String> menu = AppHost.visibleTexts(main.findViewById(R.id.layout_menu_list));
		assertTrue(menu.toString(), menu.contains(app.getString(R.string.menu_auth_signin)));
		assertFalse(menu.contains(app.getString(R.string.menu_followers)));
		assertFalse(main.findViewById(R.id.view_menu_user_info_ll_holder).isShown());
	}

	/**
	 * Opens the action-bar menu and waits 200 ms for it to show. It then finds the adapter item
	 * whose MenuItem text resource matches and clicks that position. If no item matches, the test
	 * fails and the message names the missing text.
	 */
	private static void clickMenuItem(Activity activity, int textResId) {
		activity.findViewById(R.id.view_actionbar_ll_menu).performClick();
		AppHost.idle(200);
		ListView menu = (ListView) activity.findViewById(R.id.layout_menu_list);
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (((MenuItem) menu.getAdapter().getItem(i)).getTextResId() == textResId) {
				menu.performItemClick(menu.getChildAt(i), i, i);
				return;
			}
		fail("no menu item " + activity.getString(textResId));
	}

	/**
	 * Fills both fields and taps sign in. The result arrives later, so callers poll for a toast or
	 * for the screen finishing.
	 */
	private static void type(AuthActivity auth, String username, String password) {
		((TextView) auth.findViewById(R.id.activity_auth_et_username)).setText(username);
		((TextView) auth.findViewById(R.id.activity_auth_et_password)).setText(password);
		auth.findViewById(R.id.activity_auth_btn_sign_in).performClick();
	}

	/**
	 * AccountManager.addAccount as Android runs it (Robolectric's own never asks the authenticator): the app's
	 * authenticator is asked, the screen it hands back is started from the caller's activity, and what that screen
	 * returns answers the caller's callback on the main thread.
	 */
	@Implements(AccountManager.class)
	public static class AndroidAccountManager extends ShadowAccountManager {

		/**
		 * Returns at once with a Result that is still pending. The authenticator's bundle goes to
		 * onResult. If that bundle holds an intent, the screen is started; when the screen later
		 * answers through the same AccountAuthenticatorResponse, a bundle without an intent
		 * completes the future.
		 */
		@Implementation
		protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] features,
				Bundle options, final Activity activity, final AccountManagerCallback<Bundle> callback, Handler handler) {
			// The future is shared by the response stub, which completes it, and the caller, who
			// gets it back.
			final Result future = new Result();
			IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
				@Override
				public void onResult(Bundle result) {
					// An intent means the authenticator wants user input, so the future stays open
					// until the screen answers.
					Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
					if (intent != null)
						activity.startActivity(intent);
					else
						answer(future.complete(result));
				}

				@Override
				public void onRequestContinued() {
				}

				@Override
				public void onError(int code, String message) {
					// An error completes the future exceptionally, so getResult throws an
					// AuthenticatorException.
					answer(future.completeExceptionally(new AuthenticatorException(message)));
				}

				// Ignores the completion flag. It posts the callback to the main looper, so the
				// callback runs after the current call returns, on the main thread, as on a
				// device. The handler argument of addAccount is not used.
				private void answer(boolean done) {
					if (callback != null)
						new Handler(Looper.getMainLooper()).post(() -> callback.run(future));
				}
			};
			try {
				// The authenticator's direct return value takes the same onResult path as a later
				// answer from the screen.
				response.onResult(new JalnolinAuthenticator(RuntimeEnvironment.getApplication()).addAccount(
						new AccountAuthenticatorResponse(response), accountType, authTokenType, features, options));
			} catch (RemoteException e) {
				// onResult declares RemoteException, a checked exception, so it is rethrown
				// unchecked to keep addAccount's signature.
				throw new IllegalStateException(e);
			}
			return future;
		}
	}

	/**
	 * cancel, isCancelled and isDone come from CompletableFuture, whose signatures match
	 * AccountManagerFuture, so only the two getResult methods need adapting.
	 */
	static class Result extends CompletableFuture<Bundle> implements AccountManagerFuture<Bundle> {
		@Override
		public Bundle getResult() throws AuthenticatorException {
			// Without a time limit a caller would wait 10 seconds, so a screen that never answers
			// fails the test instead of hanging it.
			return getResult(10, TimeUnit.SECONDS);
		}

		@Override
		public Bundle getResult(long timeout, TimeUnit unit) throws AuthenticatorException {
			try {
				// A timeout, an interruption or an ExecutionException is wrapped as
				// AuthenticatorException. An authenticator error therefore arrives nested inside
				// an ExecutionException.
				return get(timeout, unit);
			} catch (Exception e) {
				throw new AuthenticatorException(e);
			}
		}
	}
}
