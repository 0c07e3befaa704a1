/*
 * Runs ShenasaSync through SyncDatabaseService the way the start screen does and checks what it
 * keeps: the device id and the update notice from the stub server's register answer, nothing at
 * all after a refusal, and DeviceUtil's IMEI fallback. runShenasaSync subclasses ShenasaSync to
 * record how the sync ended in mEnd, queues the service, and lets AppHost.idleUntil create the
 * service and run the looper until mEnd is set. register posts the same form straight to the stub
 * server to get the answer to compare against.
 */
package ir.ellarix.util.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import ir.ellarix.messageservicelibrary.service.SyncDatabaseService;
import ir.ellarix.util.AppUtil;
import ir.ellarix.util.DeviceUtil;
import ir.ellarix.util.Setting;
import ir.ellarix.util.preference.UpdatePrefrecene;
import ir.jalnolin.app.AppHost;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShenasaSyncTest {

	private Context mContext;
	/**
	 * Null until the sync ends, then "finished" or "error " followed by the exception's message;
	 * runShenasaSync waits on it.
	 */
	private final AtomicReference<String> mEnd = new AtomicReference<String>();

	@Before
	public void setUp() throws Exception {
		AppHost.resetServer();
		mContext = RuntimeEnvironment.getApplication();
	}

	/** The start's sync registers the device; the server's device id and update notice are kept. */
	@Test
	public void registersTheDeviceAndKeepsTheUpdateNotice() throws Exception {
		runShenasaSync();
		assertEquals("finished", mEnd.get());

		// the server answers the same device the same
		JSONObject answer = register(DeviceUtil.getImei(mContext), Setting.getShenasaAppId());
		assertEquals(answer.getString("device_id"), Setting.getDeviceId(mContext));
		JSONObject update = answer.getJSONObject("update");
		// The update notice is kept in its own preference file, with the server's changelogs field
		// stored under the key change_log.
		SharedPreferences kept = mContext.getSharedPreferences(UpdatePrefrecene.PREF_FILE_NAME, Context.MODE_PRIVATE);
		assertEquals(update.getInt("version_code"), kept.getInt("version_code", 0));
		assertEquals(update.getString("version_name"), kept.getString("version_name", null));
		assertEquals(update.getString("changelogs"), kept.getString("change_log", null));
		assertEquals(update.getString("download_link"), kept.getString("download_link", null));
		assertEquals(update.getBoolean("system_message"), kept.getBoolean("system_message", true));
	}

	/** A refused registration (no app id configured) ends in onError and keeps nothing. */
	@Test
	public void aRefusalEndsInError() {
		// Nulls here remove the app id, so the register request is refused.
		Setting.config(null, null, null, false, false);
		runShenasaSync();
		// The error message is expected to carry ERROR as well as the prefix that onSyncError
		// adds.
		assertTrue(mEnd.get(), mEnd.get().startsWith("error") && mEnd.get().contains("ERROR"));
		// With nothing kept, the device id reads as an empty string.
		assertEquals("", Setting.getDeviceId(mContext));
		assertTrue(mContext.getSharedPreferences(UpdatePrefrecene.PREF_FILE_NAME, Context.MODE_PRIVATE).getAll()
				.isEmpty());
	}

	/** A device without an IMEI keeps one made-up IMEI of 15 digits; one with an IMEI sends it. */
	@Test
	public void theImeiFallsBackToOneKeptFakeImei() {
		// The shadow telephony manager reports no device id yet, so DeviceUtil produces one of its
		// own.
		String fake = DeviceUtil.getImei(mContext);
		assertTrue(fake, fake.matches("[0-9]{15}"));
		// A second call returns the same value, so the made-up IMEI is kept and not made again on
		// each call.
		assertEquals(fake, DeviceUtil.getImei(mContext));

		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Once the telephony service reports a device id, it is used in place of the kept one.
		shadowOf(tm).setDeviceId("356938035643809");
		assertEquals("356938035643809", DeviceUtil.getImei(mContext));
	}

	/** Starts the sync service with ShenasaSync as SplashActivity does and waits for the sync to end. */
	private void runShenasaSync() {
		ArrayList<SyncableObject> objects = new ArrayList<SyncableObject>();
		objects.add(new ShenasaSync(mContext) {
			@Override
			public void onSyncFinish() {
				// super runs first so that ShenasaSync does its own handling of the result before
				// the test records the ending.
				super.onSyncFinish();
				mEnd.set("finished");
			}

			@Override
			public void onSyncError(Throwable e) {
				super.onSyncError(e);
				mEnd.set("error " + e.getMessage());
			}
		});
		// Under Robolectric this only queues the service intent; runStartedServices inside
		// idleUntil creates the service and delivers the command.
		SyncDatabaseService.startService(mContext, objects);
		assertTrue(AppHost.idleUntil(() -> mEnd.get() != null, 10000));
	}

	private JSONObject register(String imei, String appId) throws Exception {
		// setDoOutput makes HttpURLConnection send a POST with the form below as its body.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.PORT + "/shenasa/register")
				.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("imei=" + imei + "&app_id=" + URLEncoder.encode(appId, "UTF-8") + "&package="
					+ mContext.getPackageName() + "&app_version=" + AppUtil.getAppVersion(mContext)).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			// The whole answer is read as UTF-8 and parsed as one JSON object; a non-2xx status
			// makes getInputStream throw.
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
