/*
 * Helpers that build and start intents: explicit activity launches with optional extras, launches
 * for a result that go through a fragment when one is given, and store or web pages for an app.
 * Each group of overloads funnels into one full version, passing null for whatever the caller left
 * out.
 */
package ir.ellarix.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class ActivityUtil {
    /**
     * Starts the given activity without extras
     */
    public static void startActivity(Context context, Class<?> activityClass) {
	startActivity(context, null, activityClass);
    }

    public static void startActivity(Context context, Bundle bundle,
	    Class<?> activityClass) {
	Intent intent = new Intent(context, activityClass);
	if (bundle != null)
	    intent.putExtras(bundle);
	context.startActivity(intent);
    }

    public static void startBazaarAppPage(Context context) {
	startAppPageInBazaar(context, context.getPackageName());
    }

    public static void startPlayServicePage(Context context) {
	startAppPageInBazaar(context, "com.google.android.gms");
    }

    public static void startAppPageInBazaar(Context context, String packageName) {
	// The app-scheme link is tried first; the web address built from the same package id is the
	// fallback.
	String url = "bazaar://details?id=" + packageName;
	String urlWeb = "http://cafebazaar.ir/app/?id=" + packageName;

	try {
	    Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    // a chooser starts even with nothing to choose: without the store app, its web page opens
	    if (storeIntent.resolveActivity(context.getPackageManager()) == null)
		throw new ActivityNotFoundException(url);
	    context.startActivity(Intent.createChooser(storeIntent, ""));
	} catch (Exception e) {
	    context.startActivity(Intent
		    .createChooser(new Intent(Intent.ACTION_VIEW,
			    Uri.parse(urlWeb)), ""));
	}
    }

    public static void startBazaarWebSitePage(Context context) {
	Intent bazaar = new Intent(Intent.ACTION_VIEW,
		Uri.parse("http://getbazaar.com/fa/"));
	// Started directly, with no chooser and no fallback.
	context.startActivity(bazaar);
    }

    public static void startActivityForResult(Activity activity,
	    Class<?> activityClass, Bundle bundle, int reqCode) {
	startActivityForResult(activity, null, activityClass, bundle, reqCode);
    }

    public static void startActivityForResult(Activity activity,
	    Class<?> activityClass, int reqCode) {
	startActivityForResult(activity, null, activityClass, null, reqCode);
    }

    public static void startActivityForResult(Activity activity,
	    Fragment fragment, Class<?> activityClass, int reqCode) {
	startActivityForResult(activity, fragment, activityClass, null, reqCode);
    }

    public static void startActivityForResult(Activity activity,
	    Fragment fragment, Class<?> activityClass, Bundle bundle, int reqCode) {
	Intent intent = new Intent(activity, activityClass);
	if (bundle != null)
	    intent.putExtras(bundle);
	// With a fragment, the request goes through it so the result comes back to the fragment's
	// onActivityResult; the activity is still used to build the intent.
	if (fragment != null)
	    fragment.startActivityForResult(intent, reqCode);
	else
	    activity.startActivityForResult(intent, reqCode);
    }
}
