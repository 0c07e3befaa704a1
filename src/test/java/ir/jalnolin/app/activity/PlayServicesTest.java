package ir.jalnolin.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ir.jalnolin.app.AppHost;
import ir.jalnolin.app.R;
import ir.jalnolin.app.dialog.AlertDialog;
import ir.jalnolin.app.util.pref.SettingPref;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppHost.resetServer();
		GooglePlayServicesUtil.setAvailability(ConnectionResult.SERVICE_MISSING);
	}

	@After
	public void tearDown() {
		GooglePlayServicesUtil.setAvailability(ConnectionResult.SUCCESS);
		// SettingPref keeps the first test's preferences in a static field
		SettingPref.setNeedToShowPlayService(app, true);
	}

	/** The app's own offer that MainActivity shows on start, or null when it shows none. */
	private AlertDialog startMainActivity() {
		int shown = ShadowDialog.getShownDialogs().size();
		AppHost.start(new Intent(app, MainActivity.class));
		AlertDialog offer = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size()))
			if (dialog instanceof AlertDialog && dialog.isShowing())
				offer = (AlertDialog) dialog;
		return offer;
	}

	@Test
	public void mainActivityOffersTheDownloadPageOrNotAgainWhichIsRemembered() {
		AlertDialog offer = startMainActivity();
		assertEquals("Google Play services is missing on this device. Download it?",
				((TextView) offer.findViewById(R.id.dialog_alert_tv_text)).getText().toString());
		offer.findViewById(R.id.dialog_alert_btn_submit).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent page = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("bazaar://details?id=com.google.android.gms", page.getDataString());
		assertFalse(offer.isShowing());

		// the download did not stop the next offer; "not again" does
		offer = startMainActivity();
		offer.findViewById(R.id.dialog_alert_btn_cancel).performClick();
		assertFalse(offer.isShowing());
		assertNull(startMainActivity());
	}
}
