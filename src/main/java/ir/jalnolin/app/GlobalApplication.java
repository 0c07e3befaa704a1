package ir.jalnolin.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.androidquery.AQuery;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;

import ir.jalnolin.app.api.Urls;
import ir.ellarix.gcmlibrary.GCMUtil;
import ir.ellarix.util.AppUtil;
import ir.ellarix.util.Logg;
import ir.ellarix.util.Setting;
import ir.ellarix.util.exception.AnalyticsExceptionParser;

public class GlobalApplication extends Application {

	public static GlobalApplication mGlobalApplication;

	private static EasyTracker mEasyTracker;
	private static GoogleAnalytics mGa;
	private static AQuery mAQuery;
	/** Held here, as the preferences hold their listeners only weakly. */
	private SharedPreferences.OnSharedPreferenceChangeListener mTrackingPrefListener;
	private static final String TRACKING_PREF_KEY = "trackingPreference";
	/**
	 * Interval in seconds for sending queued hits. At 30, hits wait at most about 30 s before they
	 * go out.
	 */
	private static final int GA_DISPATCH_PERIOD = 30; // seconds
	private static final boolean GA_IS_DRY_RUN = false;
	private static final Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.INFO;

	public static GoogleAnalytics getGaInstance() {
		return mGa;
	}

	public static EasyTracker getEasyTracker() {
		return mEasyTracker;
	}

	/**
	 * Returns the instance that onCreate stores, so callers after application start get the
	 * running application.
	 */
	public static synchronized GlobalApplication getInstance() {
		if (mGlobalApplication == null)
			mGlobalApplication = new GlobalApplication();
		return mGlobalApplication;
	}

	/**
	 * Created on first use and then shared. It is built on the application context so it holds no
	 * activity.
	 */
	public static AQuery getAQuery() {
		if (mAQuery == null)
			mAQuery = new AQuery(getInstance().getApplicationContext());
		return mAQuery;
	}

	private void initializeGa() {
		mGa = GoogleAnalytics.getInstance(this);
		mEasyTracker=EasyTracker.getInstance(this);
		GAServiceManager.getInstance().setLocalDispatchPeriod(
				GA_DISPATCH_PERIOD);
		mGa.setDryRun(GA_IS_DRY_RUN);
		mGa.getLogger().setLogLevel(GA_LOG_VERBOSITY);

		SharedPreferences userPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Set the opt out flag when user updates a tracking preference.
		mTrackingPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(
					SharedPreferences sharedPreferences, String key) {
				// Only the tracking preference toggles opt-out. A missing value reads as false,
				// which leaves tracking on.
				if (key.equals(TRACKING_PREF_KEY)) {
					GoogleAnalytics.getInstance(getApplicationContext())
							.setAppOptOut(
									sharedPreferences.getBoolean(key, false));
				}
			}
		};
		userPrefs.registerOnSharedPreferenceChangeListener(mTrackingPrefListener);
	}

	// End of Google Analytic section

	public void onCreate() {

		// Stored first so that getInstance and getAQuery, if called during the rest of onCreate,
		// return this object.
		mGlobalApplication = this;
		/* Inflate CONFIG */
		Setting.config("YOUR_ELLARIX_PROJECT_ID",null, null, false ,false);
		GCMUtil.GCM_SENDER_ID = Urls.GCM_SENDER_ID;

		Logg.APP_NAME = AppUtil.getAppName(getApplicationContext());

		// setUpAnalytics only acts on a handler that is already installed, so it runs after the
		// analytics setup.
		initializeGa();
		setUpAnalytics();
	}

	private void setUpAnalytics() {
		// Google Analytic will check for uncaught exceptions.
		final Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread
				.getDefaultUncaughtExceptionHandler();
		// Any other default handler is left untouched.
		if (uncaughtExceptionHandler instanceof ExceptionReporter) {
			ExceptionReporter exceptionReporter = (ExceptionReporter) uncaughtExceptionHandler;
			exceptionReporter.setExceptionParser(new AnalyticsExceptionParser());
		}
	}

}
