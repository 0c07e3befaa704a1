/*
 * Decodes image files to a bounded size and turns bitmaps upright using the file's EXIF
 * orientation.
 */
package ir.ellarix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public class ImageUtil {

	/**
	 * Decodes the image sampled down by a power of two to at most requiredWidth x requiredHeight.
	 */
	public static Bitmap compressImageToRequiredSize(File file, int requiredWidth, int requiredHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reading only the header fills outWidth and outHeight without loading any pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int sampleSize = 1;
		// Sample sizes double until the rounded-up sampled size fits both limits; a 4000x3000 file
		// for 1000x1000 tries 1, then 2 (2000 wide), then 4 (1000x750), which fits.
		while ((options.outWidth + sampleSize - 1) / sampleSize > requiredWidth
				|| (options.outHeight + sampleSize - 1) / sampleSize > requiredHeight)
			sampleSize *= 2;
		options.inJustDecodeBounds = false;
		// The decoder takes a power of two, which the loop always gives.
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/**
	 * @return the bitmap turned upright by the EXIF orientation of its file
	 */
	public static Bitmap rotateToStandard(File file, Bitmap bitmap) throws IOException {
		int degrees;
		switch (new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL)) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			degrees = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			degrees = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degrees = 270;
			break;
		default:
			// Normal, unknown and mirrored orientations return the same bitmap untouched.
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// A new bitmap is made with filtering on; the one passed in is not recycled here.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
