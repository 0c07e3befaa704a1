/*
 * Callback with a loaded bitmap and the url it came from.
 */
package ir.ellarix.util.listener;

import android.graphics.Bitmap;

public interface BitmapGotListener {

	/**
	 * @param bitmap
	 *            null when loading failed
	 */
	public void onSuccess(Bitmap bitmap, String url);
}
