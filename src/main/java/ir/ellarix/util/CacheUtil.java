package ir.ellarix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.jakewharton.disklrucache.DiskLruCache;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import ir.ellarix.util.listener.BitmapGotListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * This class is for caching in a disk <br>
 * The structure of files is like that <br>
 * file(3k512y4l2)-> (0,5k3j45k34jl5)  index 0 : the value <br>
 * 					 (1,2812459234) index 1 : the time  <br>
 */

public class CacheUtil {

	// this is some ready to use intervals in mils
	public static final long CACHE_ALWAYS = 0;
	/**
	 * 86,400,000 ms, which still fits in int arithmetic, as does a week at 604,800,000.
	 */
	public static final long CACHE_A_DAY = 1000 * 60 * 60 * 24;
	public static final long CACHE_A_WEEK = 1000 * 60 * 60 * 24 * 7;
	/**
	 * 1000L is required here: 30 days is 2,592,000,000 ms, above the int maximum of 2,147,483,647,
	 * so int arithmetic would overflow before widening.
	 */
	public static final long CACHE_A_MONTH =  1000L * 60 * 60 * 24 * 30;
	public static final long CACHE_A_HOUR =  1000 * 60 * 60;
	public static final long CACHE_A_MINUTE =  1000 * 60;
	public static final long CACHE_A_SECOND =  1000;
	
	/**
	 * 20 × 1,048,576 = 20,971,520 bytes.
	 */
	public static final long CACHE_SIZE = 1024 * 1024 * 20; // 20Meg of cache
	/**
	 * These indexes match the two values per entry passed to DiskLruCache.open.
	 */
	public static final int INDEX_VALUE = 0;
	public static final int INDEX_DATE = 1;

	private static CacheUtil cacheUtil = null;
	private Context mContext;
	private DiskLruCache diskLruCache;

	public CacheUtil(Context context) {
		this.mContext = context;
		setUpCaches();
	}

	/**
	 * Lazily creates one shared instance, and the context from the first call is the one kept.
	 */
	public static CacheUtil getInstance(Context context) {
		if (cacheUtil == null) {
			cacheUtil = new CacheUtil(context);
		}

		return cacheUtil;

	}

	/**
	 * The directory and cache version both include the app version, so an upgrade starts with an
	 * empty cache. On IOException diskLruCache stays null.
	 */
	private void setUpCaches() {
		try {
			// diskCache
			String diskLruCacheAddress = mContext.getCacheDir()
					+ "/disk_lru_cache_" + AppUtil.getAppVersion(mContext)
					+ "/";
			File diskLruCacheDirectory = new File(diskLruCacheAddress);
			diskLruCacheDirectory.mkdirs();
			diskLruCache = DiskLruCache.open(diskLruCacheDirectory,
					AppUtil.getAppVersion(mContext), 2, CACHE_SIZE);
		} catch (IOException e) {
			Logg.printStackTrace(e);
		}
	}

	/**
	 * gives the cached string for the key if it has not expired
	 * 
	 * @param key
	 *            should be url <br>
	 * @param deadline
	 *            how long the entry stays valid, in mils
	 * 
	 * @return null if does not exists or expired
	 */
	public String getString(String key, long deadline) {

		String result = null;
		DiskLruCache.Snapshot snapshot = null;

		try {
			// The key is a URL, so its SHA1 is used as the entry name instead.
			snapshot = diskLruCache.get(StringUtil.SHA1(key));
			if (snapshot == null)
				return result;// miss
			long snapshotDate = Long.parseLong(snapshot.getString(INDEX_DATE));

			// Saved at T with deadline CACHE_A_DAY, this is a hit until T + 86,400,000 ms.
			if (snapshotDate + deadline > System.currentTimeMillis()
					)
				result = snapshot.getString(INDEX_VALUE);// hit, returned once the snapshot is closed

		} catch (IOException e) {
			Logg.printStackTrace(e);
		}
		if (snapshot != null)
			snapshot.close();
		return result;// miss

	}

	public void save(String url, String value) {
		DiskLruCache.Editor editor;
		try {
			editor = diskLruCache.edit(StringUtil.SHA1(url));
			// the save time is kept in ms
			editor.set(INDEX_VALUE, value);
			editor.set(INDEX_DATE, String.valueOf(System.currentTimeMillis()));
			editor.commit();
		} catch (IOException e) {
			Logg.printStackTrace(e);
		}

	}

	public void GET(Context context, String url,
			ArrayList<BasicNameValuePair> inputParams ,
			long deadline,
			final AsyncHttpResponseHandler handler) {
		

		if (inputParams == null)
			inputParams = new ArrayList<BasicNameValuePair>();

		// The encoded query is part of the cache key, so each parameter set is cached separately,
		// and NetUtil gets null params. Each call keeps its own, for its answer's save.
		final String finalUrl;
		if (inputParams.size() > 0)
			finalUrl = url + "?"
					+ URLEncodedUtils.format(inputParams, "utf-8");
		else
			finalUrl = url;

		String cachedContent = getString(finalUrl , deadline);
		if (cachedContent == null) {
			Logg.i("cache missed " + finalUrl );
			NetUtil.GET(context, finalUrl, null, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int code, String content) {
					super.onSuccess(code, content);
					// The caller is notified before the response is saved, and only successful
					// responses are cached.
					handler.onSuccess(code , content);
					Logg.i("cache saving  " + finalUrl);
					save(finalUrl, content);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					handler.onFailure(error , content);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					handler.onFinish();
				}

				@Override
				public void onStart() {
					super.onStart();
					handler.onStart();
				}
			});
		} else {
			Logg.i("cache hit " + finalUrl);
			// On a hit only onSuccess is called, never onStart or onFinish.
			handler.onSuccess(200, cachedContent);
		}

	}

	public void GET_BITMAP(final String url ,final BitmapGotListener listener){
		
		DisplayImageOptions options =	new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		
		 // Load image, decode it to Bitmap and return Bitmap to callback
	    
	     ImageDownloader.getInstance(mContext).loadImage(url, options, new ImageLoadingListener() {
	    		 @Override
	    			public void onLoadingStarted(String imageUri, View view) {
	    			}

	    			@Override
	    			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	    				// Failure is reported through onSuccess with a null bitmap. Cancellation
	    				// reports nothing.
	    				listener.onSuccess(null ,url);
	    			}

	    			@Override
	    			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	    				listener.onSuccess(loadedImage , url);
	    			}

	    			@Override
	    			public void onLoadingCancelled(String imageUri, View view) {
	    			}
	        });
		
	}
}
