/*
 * Checks the application's analytics setup under Robolectric through the messages it logs under
 * the tag GAV3 in ShadowLog. The tests cover SplashActivity's start and stop tracking, the
 * trackingPreference switch, and the text reported when another thread throws an uncaught
 * exception. analyticsLog collects that tag's messages in the order they were logged, and each
 * test reads them after driving an activity or a thread.
 */
package ir.ellarix.util.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ir.jalnolin.app.AppHost;
import ir.jalnolin.app.activity.SplashActivity;

/** Analytics as GlobalApplication sets it up: screen tracking and the uncaught-exception description. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsExceptionParserTest {

	@Before
	public void setUp() throws IOException {
		AppHost.resetServer();
	}

	private static List<String> analyticsLog() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAV3"))
			messages.add(item.msg);
		return messages;
	}

	@Test
	public void splashScreenIsTrackedFromStartToStop() {
		// setup() runs create, start, resume and visible, so only the start entry is logged so
		// far.
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(Arrays.asList("activityStart: " + SplashActivity.class.getName()), analyticsLog());
		// Stopping the activity adds the stop entry after the start entry.
		splash.pause().stop();
		assertEquals(Arrays.asList("activityStart: " + SplashActivity.class.getName(),
				"activityStop: " + SplashActivity.class.getName()), analyticsLog());
	}

	@Test
	public void theTrackingPreferenceTurnsTrackingOffAndOnLongAfterTheStart() {
		System.gc();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// With the preference true, starting the screen logs nothing, so true means tracking is
		// off.
		prefs.edit().putBoolean("trackingPreference", true).commit();
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertTrue(analyticsLog().isEmpty());
		// Switched while the application is already running; the next start is tracked, so the
		// preference is read at each activity and not only once at launch.
		prefs.edit().putBoolean("trackingPreference", false).commit();
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(Arrays.asList("activityStart: " + SplashActivity.class.getName()), analyticsLog());
	}

	@Test
	public void uncaughtExceptionIsReportedWithItsThreadAndWholeStackTrace() throws InterruptedException {
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				// The cause is attached so that the report has to carry a "Caused by" section as
				// well.
				throw new IllegalStateException("boom", new IOException("disk full"));
			}
		}, "worker-7");
		worker.start();
		// The uncaught-exception handler runs on the worker before it dies, so after join the
		// report is already in the log.
		worker.join();
		List<String> logged = analyticsLog();
		// a run with several Robolectric sandboxes has a reporter from each, each handing on to the one before
		assertFalse(logged.isEmpty());
		String report = logged.get(0);
		assertTrue(report, report.startsWith(
				"Uncaught exception: Thread: worker-7, Exception: java.lang.IllegalStateException: boom"));
		// run() belongs to an anonymous class whose name begins with this test class's name, so
		// this text is found only when the stack frames are in the report.
		assertTrue(report, report.contains("at " + getClass().getName()));
		assertTrue(report, report.contains("Caused by: java.io.IOException: disk full"));
	}
}
