/*
 * Loads avatar and thumbnail images into views through the application's shared AQuery instance,
 * rewriting the size suffix on the URL to request an image sized for the target. Each media server
 * has its own suffix format, chosen by the MediaServer value. Avatars use the avatar_target_size
 * resource and thumbnails the screen width.
 */
package ir.jalnolin.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ProgressBar;

import ir.jalnolin.app.GlobalApplication;
import ir.jalnolin.app.R;
import ir.jalnolin.app.api.model.Media;
import ir.ellarix.util.Logg;
import ir.ellarix.util.SizeUtil;

import java.io.File;

public class ImageDownloader extends ir.ellarix.util.ImageDownloader {

	public static void downloadAvatar(Context context, Media.MediaServer mediaServer, String url, ImageView img){
		// Empty URLs are skipped; later errors, such as a URL without the suffix separator, are
		// caught and logged.
		if(url.length() == 0)
			return;
		try {
			switch (mediaServer) {
			case OLD_SERVER:
				downloadForOldServer(context, null, context.getResources().getInteger(R.integer.avatar_target_size), url, img);
				break;
			case NEW_SERVER:
				downloadForNewServer(context, null, context.getResources().getInteger(R.integer.avatar_target_size), url, img);
				break;
			}
		} catch (Throwable e) {
			Logg.printStackTrace(e);
		}
	}

	public static void downloadThumbnail(Context context, Media.MediaServer mediaServer, String url, ProgressBar progressBar, ImageView img){
		if(url.length() == 0)
			return;
		try {
			int width = SizeUtil.getInstance(context).getScreenWidth();
			switch (mediaServer) {
			case OLD_SERVER:
				downloadForOldServer(context, progressBar, width, url, img);
				break;
			case NEW_SERVER:
				downloadForNewServer(context, progressBar, width, url, img);
				break;
			}
		} catch (Throwable e) {
			Logg.printStackTrace(e);
		}
	}

	// new server urls carry the size as a "w<size>" suffix
	public static void downloadForNewServer(Context context, ProgressBar progressBar, int targetSize, String url, ImageView img) {
		Logg.i("ImageAddress: "+url);
		// Everything from the last "w" on is cut; for example, "abcw400" with target 200 becomes
		// "abcw200", while a target of 0 or less leaves "abc" with no size.
		String s = url.substring(0, url.lastIndexOf("w"));
		if(targetSize > 0)
			s = s + "w" + targetSize;
		GlobalApplication.getAQuery()
		.id(img)
		.progress(progressBar)
		.image(s, true, true);
	}

	// old server urls carry the size as a "_<size>" suffix
	public static void downloadForOldServer(Context context, ProgressBar progressBar, int targetSize, String url, ImageView img) {
		// For example, "abc_400" with target 96 becomes "abc_96".
		String s = url.substring(0, url.lastIndexOf("_"));
		if(targetSize > 0)
			s = s + "_" + targetSize;
		GlobalApplication.getAQuery()
		.id(img)
		.progress(progressBar)
		.image(s, true, true);
	}

	public static void shareImage(Context context, File imageFile, String imageTitle) {
		if(imageFile != null){
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
			// A null file does nothing.
			context.startActivity(Intent.createChooser(intent, "Share via:"));
		}
	}
}
