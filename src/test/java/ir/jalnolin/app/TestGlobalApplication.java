/*
 * Hooks Robolectric's test lifecycle into the app's own application: beforeTest clears the saved
 * profile, prepareTest does nothing, and afterTest runs the looper and queued services for about
 * 300 ms of real time.
 */
package ir.jalnolin.app;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

import ir.jalnolin.app.api.model.UserProfile;

/**
 * The app's own application, with two things more for the tests (robolectric.properties names it): each test starts
 * with no saved profile, as a new install does (UserProfile keeps the first test's preferences in a static field);
 * after each test the main looper runs a little longer, so that answers still on their way (images, counts) arrive
 * while that test's screens are alive, not in the next test's set-up.
 */
public class TestGlobalApplication extends GlobalApplication implements TestLifecycleApplication {

	@Override
	public void beforeTest(Method method) {
		UserProfile.ClearProfile(this);
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		// idle also creates services that late answers start, so they run before this test ends.
		AppHost.idle(300);
	}
}
