/*
 * Reads and writes two boolean settings in the "setting" preferences file through a lazily cached
 * SharedPreferences instance.
 */
package ir.jalnolin.app.util.pref;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingPref {
    private static SharedPreferences pref;
    private static String PREF_NAME = "setting";
    private static String PREF_FIELD_CLEAN_PROFILE_CACHE = "clean_profile_cache";
    private static String PREF_FIELD_SHOW_PLAY_SERVICE = "ply_srvce";

    /**
     * The first Context passed opens the file and the result is kept in a static field; later
     * calls reuse it and ignore their context argument.
     */
    private static SharedPreferences getInstance(Context context) {
        if (pref == null) {
            pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        return pref;
    }

    /**
     * Returns true until a value has been written.
     */
    public static boolean needToShowPlayService(Context context) {
        return getInstance(context).getBoolean(PREF_FIELD_SHOW_PLAY_SERVICE, true);
    }

    public static void setNeedToShowPlayService(Context context,
            boolean needToShow) {
        // commit writes synchronously before returning.
        getInstance(context).edit()
                .putBoolean(PREF_FIELD_SHOW_PLAY_SERVICE, needToShow)
                .commit();
    }

    public static void setNeedToClearProfieCache(Context context, boolean needResetProfileDetailCache) {
        getInstance(context).edit().putBoolean(PREF_FIELD_CLEAN_PROFILE_CACHE, needResetProfileDetailCache).commit();

    }

    public static boolean needToClearProfieCache(Context context) {
        // Unset reads as true, so the cache counts as needing a clear until false is stored.
        return getInstance(context).getBoolean(PREF_FIELD_CLEAN_PROFILE_CACHE, true);
    }
}
