/*
 * Copies a picked media file into a per-type folder on external storage as an AsyncTask. The
 * listener gets onStart before the work begins, onProgress during the copy, and then either
 * onSuccess with the new File or onFaild. onPreExecute and onPostExecute run on the UI thread,
 * while onProgress is called from doInBackground's worker thread.
 */
package ir.jalnolin.app.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.jalnolin.app.api.model.Media;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyMediaTask extends AsyncTask<Void, Void, File>{

	private Context mContext;
	private Media.MediaType mMediaType;
	private String mFileName;
	private File mFileOrigin;
	private ResultListener mResultListener;
	/**
	 * Computed once when the class loads; a folder for each media type is created under it on
	 * demand.
	 */
	public static String MEDIA_SAVE_DIRECTORY = Environment.getExternalStorageDirectory()+"/Jalnolin/";

	public CopyMediaTask(Context context, Media.MediaType mediaType, String fileName, File file, ResultListener resultListener) {
		mContext = context;
		mResultListener = resultListener;
		mMediaType = mediaType;
		mFileName = fileName;
		mFileOrigin = file;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(mResultListener != null)
			mResultListener.onStart();
	}

	@Override
	protected File doInBackground(Void... arg0) {
		// For example, type IMAGE and name "photo" give Jalnolin/IMAGE/photo.jpg under external
		// storage; if that name is taken, photo_2.jpg, then photo_3.jpg.
		File destinFolder = new File(MEDIA_SAVE_DIRECTORY+mMediaType.name());
		// Slashes are stripped so the name cannot reach into subfolders.
		File destinFile = new File(destinFolder, mFileName.replace("/", "")+getExtention(mMediaType));
		if(!destinFolder.exists())
			destinFolder.mkdirs();
		// pick a free name by appending _2, _3, ...
		int id = 2;
		while(destinFile.exists()){
			destinFile = new File(destinFolder, mFileName.replace("/", "")+"_"+id+getExtention(mMediaType));
			id++;
		}
		try (InputStream in = new FileInputStream(mFileOrigin);
				OutputStream out = new FileOutputStream(destinFile)) {

			byte[] buf = new byte[1024];
			int len;
			int passed = 0;
			// total is the source length in bytes, reported along with the running byte count
			// after each chunk.
			int total = (int) mFileOrigin.length();
			while ((len = in.read(buf)) > 0){
				out.write(buf, 0, len);
				passed += len;
				if(mResultListener != null)
					mResultListener.onProgress(total, passed);
			}
		} catch (Exception e) {
			// Any failure gives null, which onPostExecute reports through onFaild with a generic
			// retry message; the part already copied is removed.
			destinFile.delete();
			destinFile = null;
		}
		return destinFile;
	}

	@Override
	protected void onPostExecute(File result) {
		super.onPostExecute(result);
		if(result == null){
			if(mResultListener != null)
				mResultListener.onFaild(mContext.getResources().getString(R.string.toast_error_try_again));
		}else
			if(mResultListener != null)
				mResultListener.onSuccess(result);
	}

	public String getExtention(Media.MediaType mediaType){
		// Any other media type gets an empty extension.
		String extension="";
		switch (mediaType) {
		case AUDIO:
			extension = ".mp3";
		    break;
		case VIDEO:
			extension = ".mp4";
		    break;
		case IMAGE:
			extension = ".jpg";
		    break;
		}
		return extension;
	}

}
