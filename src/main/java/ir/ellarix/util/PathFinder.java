/*
 * Turns a file or content Uri into a file system path.
 */
package ir.ellarix.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class PathFinder {

	/**
	 * @return the file path of a file:// uri, or the _data column of a content:// uri; null if it
	 *         has none
	 */
	public static String getPath(Context context, Uri uri) {
		// The scheme is compared ignoring case; a file Uri is answered without a query.
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		String path = null;
		// Asks the provider only for the _data column; getColumnIndexOrThrow below throws if the
		// cursor does not have it.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null,
				null, null);
		// A null cursor or an empty one both leave the path null; a cursor that is not null is
		// closed either way.
		if (cursor != null) {
			if (cursor.moveToFirst())
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			cursor.close();
		}
		return path;
	}
}
