/*
 * Gives the tests and the launcher one way to drive the app under Robolectric. The stub server is
 * started and reset through plain HTTP GETs. idleUntil alternates 50 ms of main-looper time,
 * creating any queued services, and a check of the caller's condition, sleeping 10 ms of real time
 * between rounds. start, next and follow build the activities the app asked for from the shadow
 * application's queue of started activities. signIn puts an account and token into AccountManager
 * before following the screens from SplashActivity to MainActivity, and toastText and visibleTexts
 * read back what is shown.
 */
package ir.jalnolin.app;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ir.jalnolin.app.activity.MainActivity;
import ir.jalnolin.app.activity.SplashActivity;
import ir.jalnolin.app.auth.AccountGeneral;
import stubserver.StubServer;

/**
 * Does Android's part for the launcher and the tests, and no more: it starts the services and activities that
 * the app asks for, and runs the main looper while the app's network calls to the stub server come back.
 */
public final class AppHost {

	private AppHost() {
	}

	/** Starts the stub server (once) and sets its data back to where it starts. */
	public static void resetServer() throws IOException {
		// Starting the server comes first; the reset is a request to that server.
		StubServer.start();
		server("stub/reset");
	}

	/** The stub server's answer to a GET of path (e.g. "stub/live?on=0", "api/v3/profile?user=omid"). */
	public static String server(String path) throws IOException {
		// One GET per call, read fully as UTF-8; an IOException goes on to the calling test.
		try (InputStream in = new URL("http://127.0.0.1:" + StubServer.PORT + "/" + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The text of the latest toast, which the app draws in its own view (toast_custom_tv_text); null when none showed. */
	public static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null
				: ((TextView) toast.getView().findViewById(R.id.toast_custom_tv_text)).getText().toString();
	}

	/** Runs the main looper and the started services until done says so; false when timeoutMs runs out first. */
	public static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
		// The deadline is measured in real time because the network answers come from real
		// threads, not from the looper's paused clock.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// idleFor moves the looper clock 50 ms ahead and runs whatever falls due, so delayed
			// posts fire as well.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// Services that looper tasks queued in this round are run before the condition is
			// checked.
			runStartedServices();
			// The check comes after one round, so even a timeout of 0 runs the looper once, and a
			// condition already true still costs 50 ms of looper time.
			if (done.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt is treated the same as a timeout.
				return false;
			}
		}
	}

	/** Runs the main looper and the started services for about ms of real time. */
	public static void idle(long ms) {
		// The condition is never true, so this always runs for the whole of ms.
		idleUntil(() -> false, ms);
	}

	/** Creates and starts each service that the app has asked for, as Android would. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// The queue is drained, so a service that another service starts during this loop is
		// created in the same call.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			try {
				Class<? extends Service> type = (Class<? extends Service>) Class
						.forName(intent.getComponent().getClassName());
				// Each service object is built new and is given flags 0 and start id 1.
				Robolectric.buildService(type, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				// An intent naming a class that cannot be loaded becomes an unchecked failure in
				// the test.
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Builds the activity that the intent names and takes it to the resumed, visible state; one that finishes in
	 * onCreate goes no further, as on Android.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			// The intent must name its component explicitly; the class is loaded from that name.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
			// An activity that called finish in onCreate is left created only, as Android would
			// leave it.
			if (!controller.get().isFinishing())
				controller.start().postCreate(null).resume().visible();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The next activity that the app has started, built and shown, or null when it started none. */
	public static <T extends Activity> T next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Null when the app has started no activity since the last call, because the shadow's
		// queue is empty.
		return intent == null ? null : start(intent);
	}

	/**
	 * Follows the screens that the app opens from first until one of the given type shows, as a person waiting on
	 * them would; that screen, or null when none showed within timeoutMs.
	 */
	public static <T extends Activity> T follow(Activity first, final Class<T> type, long timeoutMs) {
		// A one-element array, because the lambda can change it but cannot assign a captured local
		// variable.
		final Activity[] screen = { first };
		idleUntil(() -> {
			Activity next = next();
			if (next != null)
				screen[0] = next;
			// The latest screen is checked, including first itself, so a first screen of the
			// wanted type is returned after one round.
			return type.isInstance(screen[0]);
		}, timeoutMs);
		// When the time runs out on another type of screen, the result is null.
		return type.isInstance(screen[0]) ? type.cast(screen[0]) : null;
	}

	/**
	 * Signs in as AuthActivity leaves the device (the account with its password and token), then starts the app from
	 * SplashActivity, which gets the token and saves the profile, and returns the MainActivity it opens.
	 */
	public static MainActivity signIn(String username, String password, String key) {
		Application app = RuntimeEnvironment.getApplication();
		AccountManager accountManager = AccountManager.get(app);
		Account account = new Account(username, AccountGeneral.ACCOUNT_TYPE);
		// Account, password and full-access token are stored together, so the app finds a
		// signed-in account with its token.
		accountManager.addAccountExplicitly(account, password, null);
		accountManager.setAuthToken(account, AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS, key);
		return follow(start(new Intent(app, SplashActivity.class)), MainActivity.class, 20000);
	}

	/** The texts that a person sees on the screen, in order. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// isShown is false when the view or any of its ancestors is not visible, so a hidden
		// subtree adds nothing.
		if (!view.isShown())
			return;
		// Empty texts are skipped; a parent's text comes before its children, and the children
		// come in index order (depth first).
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
