/*
 * Robolectric tests of GCM registration, driven through SyncDatabaseService as the app starts it.
 * Each test resets the server state through AppHost, runs GCMSync followed by a marker job, and
 * waits for the marker. It then reads the GCM preferences file (keys reg_id, reg_id_app_version
 * and submited) and the server's push/registrations JSON, keyed by the device IMEI. The cases are
 * a first registration, a submit that gets no answer, registering again after an app version
 * change, and missing Play services.
 */
package ir.ellarix.gcmlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import ir.ellarix.gcmlibrary.sync.GCMSync;
import ir.ellarix.messageservicelibrary.service.SyncDatabaseService;
import ir.ellarix.util.DeviceUtil;
import ir.ellarix.util.Logg;
import ir.ellarix.util.Setting;
import ir.ellarix.util.sync.SyncableObject;
import ir.jalnolin.app.AppHost;

@RunWith(RobolectricTestRunner.class)
public class GCMUtilTest {

	private Context mContext;

	@Before
	public void setUp() throws Exception {
		AppHost.resetServer();
		mContext = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Restores the availability that a test may have changed, so the next test sees Play
		// services present.
		GooglePlayServicesUtil.setAvailability(ConnectionResult.SUCCESS);
	}

	/** The start's sync registers on GCM, keeps the id with the app version and sends it to the push server. */
	@Test
	public void registersKeepsAndSendsTheId() throws Exception {
		assertTrue(runGcmSync());
		assertTrue(AppHost.idleUntil(() -> prefs().getBoolean("submited", false), 10000));

		String regId = prefs().getString("reg_id", "");
		assertTrue(regId.length() > 0);
		// The tests expect version 1 as the current app version; the update test writes 0 to make
		// the stored id stale.
		assertEquals(1, prefs().getInt("reg_id_app_version", 0));
		JSONObject sent = registrations().getJSONObject(DeviceUtil.getImei(mContext));
		assertEquals(regId, sent.getString("reg_id"));
		assertEquals(Setting.getShenasaAppId(), sent.getString("app_id"));
	}

	/** A submit that gets no answer leaves the id unsubmitted, and the next start sends the kept id. */
	@Test
	public void onlyAnAnsweredSubmitMarksTheIdSubmitted() throws Exception {
		String projectId = Setting.getShenasaAppId();
		// the dev push server (Setting's loadFromLocal) runs nowhere here (see pom.xml); debug shows the answer
		Setting.config(projectId, null, null, true, true);
		assertTrue(runGcmSync());
		// Waits for the logged register response instead of the submited flag, which this run
		// never sets.
		assertTrue(AppHost.idleUntil(() -> ShadowLog.getLogsForTag(Logg.APP_NAME).stream()
				.anyMatch(log -> log.msg.startsWith("GCM REGISTER responce")), 10000));
		String regId = prefs().getString("reg_id", "");
		assertTrue(regId.length() > 0);
		assertFalse(prefs().getBoolean("submited", false));

		// Back to the normal configuration, so the second run finds the kept id unsubmitted and
		// sends it.
		Setting.config(projectId, null, null, false, false);
		assertTrue(runGcmSync());
		assertTrue(AppHost.idleUntil(() -> prefs().getBoolean("submited", false), 10000));
		assertEquals(regId, registrations().getJSONObject(DeviceUtil.getImei(mContext)).getString("reg_id"));
	}

	/** After an update (the stored id is of another app version) it registers and sends the new id. */
	@Test
	public void aNewAppVersionRegistersAgain() throws Exception {
		// commit writes synchronously, so the stale state is on disk before the sync starts.
		prefs().edit().putString("reg_id", "id-of-version-0").putInt("reg_id_app_version", 0)
				.putBoolean("submited", true).commit();
		assertTrue(runGcmSync());
		final String imei = DeviceUtil.getImei(mContext);
		// Waits on the server side, because the local flags were already set before the run.
		assertTrue(AppHost.idleUntil(() -> registrations().has(imei), 10000));

		String regId = registrations().getJSONObject(imei).getString("reg_id");
		assertFalse(regId.equals("id-of-version-0"));
		assertEquals(regId, prefs().getString("reg_id", ""));
		assertEquals(1, prefs().getInt("reg_id_app_version", 0));
	}

	/** Without Play services nothing is registered, stored or sent. */
	@Test
	public void withoutPlayServicesNothingIsRegistered() throws Exception {
		GooglePlayServicesUtil.setAvailability(ConnectionResult.SERVICE_MISSING);
		assertTrue(runGcmSync());
		// Checked with no wait: by the time the marker job has run, GCMSync is expected to have
		// written nothing.
		assertTrue(prefs().getAll().isEmpty());
		assertFalse(registrations().has(DeviceUtil.getImei(mContext)));
	}

	/** Starts the sync service with GCMSync as SplashActivity does; true once GCMSync's sync has returned. */
	private boolean runGcmSync() {
		// Set by a second job queued after GCMSync. idleUntil returns false if it is not set
		// within 10000 ms, and every caller asserts on that result.
		final AtomicBoolean done = new AtomicBoolean();
		ArrayList<SyncableObject> objects = new ArrayList<SyncableObject>();
		objects.add(new GCMSync(mContext));
		objects.add(new SyncableObject(mContext) {
			@Override
			protected void sync() {
				done.set(true);
			}
		});
		SyncDatabaseService.startService(mContext, objects);
		return AppHost.idleUntil(done::get, 10000);
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(GCMUtil.GCM_PREF_FILE_NAME, Context.MODE_PRIVATE);
	}

	private static JSONObject registrations() {
		try {
			// Any failure to read the server state becomes an IllegalStateException, so the
			// lambdas given to idleUntil need no checked exceptions.
			return new JSONObject(AppHost.server("push/registrations"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
