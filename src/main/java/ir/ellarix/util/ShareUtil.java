/*
 * Builds an ACTION_SEND intent that carries plain text.
 */
package ir.ellarix.util;

import android.content.Intent;

public class ShareUtil {

	public static Intent getShareTextIntent(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}
}
