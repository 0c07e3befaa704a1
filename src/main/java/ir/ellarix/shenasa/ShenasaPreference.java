/*
 * Keeps shenasa's values in the private "shenasa" preferences: the device id the server gave, and
 * a made-up 15-digit imei that is created once and reused.
 */
package ir.ellarix.shenasa;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public class ShenasaPreference {

	public static final String PREF_FILE_NAME = "shenasa";
	private SharedPreferences mPref;

	public ShenasaPreference(Context context) {
		mPref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @return 15 random digits for a device without imei, made on the first call and kept
	 */
	public String getFakeImei() {
		// null marks that no imei has been made yet, as opposed to one that exists.
		String fakeImei = mPref.getString("fake_imei", null);
		if (fakeImei == null) {
			Random random = new Random();
			StringBuilder digits = new StringBuilder();
			for (int i = 0; i < 15; i++)
				digits.append(random.nextInt(10));
			fakeImei = digits.toString();
			// commit writes synchronously, so a second instance created right after reads the same
			// value.
			mPref.edit().putString("fake_imei", fakeImei).commit();
		}
		return fakeImei;
	}

	/**
	 * @return the device id shenasa gave, "" before registration
	 */
	public String getDeviceId() {
		return mPref.getString("device_id", "");
	}

	public void setDeviceId(String deviceId) {
		// Overwrites any earlier id; the value is written before the method returns.
		mPref.edit().putString("device_id", deviceId).commit();
	}
}
