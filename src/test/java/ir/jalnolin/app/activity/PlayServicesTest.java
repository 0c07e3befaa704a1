/*
 * Tests the Google Play services offer that MainActivity shows on start when the services are
 * reported missing. Submitting opens a chooser for a VIEW intent. That intent targets the store
 * app's details address when an activity handles its scheme, and the store's web page otherwise.
 * Cancelling stores a preference in SettingPref so that later starts show no offer. setUp and
 * tearDown set and restore the availability and preference around each test.
 */
package ir.jalnolin.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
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
		// A missing result is what makes MainActivity offer the download.
		GooglePlayServicesUtil.setAvailability(ConnectionResult.SERVICE_MISSING);
	}

	@After
	public void tearDown() {
		// Restores availability so other test classes see the services as present.
		GooglePlayServicesUtil.setAvailability(ConnectionResult.SUCCESS);
		// SettingPref keeps the first test's preferences in a static field
		SettingPref.setNeedToShowPlayService(app, true);
	}

	/** The app's own offer that MainActivity shows on start, or null when it shows none. */
	private AlertDialog startMainActivity() {
		// Dialogs shown before this start are skipped. Of the rest, the last AlertDialog still
		// showing is returned.
		int shown = ShadowDialog.getShownDialogs().size();
		AppHost.start(new Intent(app, MainActivity.class));
		AlertDialog offer = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size()))
			if (dialog instanceof AlertDialog && dialog.isShowing())
				offer = (AlertDialog) dialog;
		return offer;
	}

	/** The address of the page that the download button's chooser offers. */
	private String offeredPage(AlertDialog offer) {
		// Submit closes the offer and starts a chooser that wraps the page's VIEW intent.
		offer.findViewById(R.id.dialog_alert_btn_submit).performClick();
		assertFalse(offer.isShowing());
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent page = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		return page.getDataString();
	}

	@Test
	public void mainActivityOffersTheDownloadPageOrNotAgainWhichIsRemembered() throws Exception {
		AlertDialog offer = startMainActivity();
		assertEquals("Google Play services is missing on this device. Download it?",
				((TextView) offer.findViewById(R.id.dialog_alert_tv_text)).getText().toString());
		// no store app on the device: the store's web page
		assertEquals("http://cafebazaar.ir/app/?id=com.google.android.gms", offeredPage(offer));

		// with the store app, its page; the download did not stop the next offer
		ComponentName store = new ComponentName("ir.store.example", "ir.store.example.Details");
		// A DEFAULT-category VIEW filter for the store's scheme, registered on a new activity,
		// lets the package manager resolve the store app's address.
		IntentFilter details = new IntentFilter(Intent.ACTION_VIEW);
		details.addCategory(Intent.CATEGORY_DEFAULT);
		details.addDataScheme("bazaar");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, details);
		// A fresh start shows the offer again, so submitting the first offer stored nothing.
		assertEquals("bazaar://details?id=com.google.android.gms", offeredPage(startMainActivity()));

		// "not again" stops it
		offer = startMainActivity();
		// Cancel is the "not again" choice; the preference it stores keeps the next start from
		// showing any offer.
		offer.findViewById(R.id.dialog_alert_btn_cancel).performClick();
		assertFalse(offer.isShowing());
		assertNull(startMainActivity());
	}
}
