package ir.ellarix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import ir.ellarix.shenasa.ShenasaPreference;

import java.io.File;

public class DeviceUtil {

	/**
	 * Request code for the error dialog. The result comes back to the activity's onActivityResult
	 * with 9000.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * @return device imei, or the stored fake imei when the device has none
	 */
	public static String getImei(Context context) {

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String imei;
        // getDeviceId returns null on devices without telephony. In that case the fake imei kept
        // in ShenasaPreference is used.
        if (tm.getDeviceId() == null) {
            ShenasaPreference pref = new ShenasaPreference(context);
            imei = pref.getFakeImei();
        } else {
            imei = tm.getDeviceId();
        }

        return imei;
    }

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	public static boolean isPlayServicesAvailable(Context context) {
		boolean playservicesAvailable = true;

		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				// Here context must be an Activity, or the cast throws ClassCastException. The
				// method returns false whether or not the dialog is shown.
				GooglePlayServicesUtil.getErrorDialog(resultCode, ((Activity) context), PLAY_SERVICES_RESOLUTION_REQUEST)
						.show();
			} else {
				Logg.i("GCM ----This device is not supported.");
			}
			playservicesAvailable = false;
		}
		return playservicesAvailable;
	}

	// ///////////////////// FOR IMAGE CAPTURING ///////////////////
	public static void refreshGallery(Activity activity, File file) {
		// Asks the media scanner to index the file so it shows up in the gallery.
		Intent intentScanner = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(file);
		intentScanner.setData(contentUri);
		activity.sendBroadcast(intentScanner);
	}

	// ///////////////////// FOR MUSIC CAPTURING ///////////////////
	/**
	 * this FUNCTION makes new music file refreshed in music library for android
	 * phones
	 */

	public static void refreshMusicLibrary(Context context, File file) {

		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

	}
}
