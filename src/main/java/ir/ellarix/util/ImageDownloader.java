/*
 * Sets up one shared image loader with memory and on-disc caching, and loads size-specific PNG
 * variants into views. download rewrites the url for the view's width and hands it to the loader
 * from getInstance, which initializes that loader on first use.
 */
package ir.ellarix.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;

public class ImageDownloader {

	private static ImageLoader imageLoader = null;

	public static ImageLoader getInstance(Context context) {

		// Configured once. Disc cache entries older than 24 × 60 × 60 = 86,400 s (the cache takes
		// seconds), one day, are discarded.
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();

			// The version in the folder name gives each app version its own image cache.
			String catchDirectory = context.getCacheDir() + "/bitmap_lru_cache_" + AppUtil.getAppVersion(context) + "/";
			File cacheLocation = new File(catchDirectory);
			cacheLocation.mkdirs();
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
					.build();
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
					.discCache(
							new LimitedAgeDiscCache(cacheLocation, 24 * 60 * 60 ))
					.defaultDisplayImageOptions(options).build();
			imageLoader.init(config);
		}
		return imageLoader;
	}

	public static void download(Context context,  ImageView imageView, ImageSize imageSize, String url,
			ImageLoadingListener imageLoadingListener) {

		// strip the extension; the size suffix goes before it
		url = url.replace(".png", "");

		// widths of 480 and up use the 480 variant
		if (imageSize.getWidth() < 480)
			url += "_" + imageSize.getWidth();
		else
			url += "_" + "480";

		// For example, a.png with a width of 320 becomes a_320.png, and with a width of 720
		// becomes a_480.png; a url without .png still gets the size suffix and .png added.
		url = url + ".png";

		// No options are passed here, so the defaults set in the configuration apply.
		getInstance(context).displayImage(url, imageView,  imageLoadingListener);
	}

}
