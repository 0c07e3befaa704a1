/*
 * Shows a file download as a notification. The constructor sets the icon, the in-progress text,
 * the title and a placeholder tap intent. showStartDownloading posts it with an indeterminate
 * progress bar. showComplete reposts it under the same id with the finished text, no progress bar,
 * and a tap action that opens the downloaded file as the media type given at construction.
 */
package ir.jalnolin.app.ui.notif;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.model.Media;

import java.io.File;

public class MediaDownloadNotification extends CustomNotification
{
	private Media.MediaType mMediaType;

	@SuppressLint("NewApi")
	public MediaDownloadNotification(Context context, int uniqueId,
			String title, Media.MediaType mediaType)
	{
		super(context, uniqueId);
		setIconResourceId(R.drawable.ic_launcher);
		setText(mRes.getString(R.string.download_in_progress));
		setTitle(title);
		Intent intent = new Intent();
		PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent,
				0);
		mBuilder.setContentIntent(pIntent);
		mMediaType = mediaType;
	}

	public void showComplete(File file)
	{
		setText(mRes.getString(R.string.toast_download_file_successfull));
		// A zero max with indeterminate false removes the bar that showStartDownloading turned on.
		mBuilder.setProgress(0, 0, false);
		addIntent(file);
		manager.notify(uniqueId, mBuilder.build());
	}

	private void addIntent(File file)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), getMimeType());
		PendingIntent pIntent = PendingIntent.getActivity(mContext, uniqueId,
				intent, 0);
		mBuilder.setContentIntent(pIntent);
	}

	@SuppressWarnings("incomplete-switch")
	private String getMimeType()
	{
		// Media types other than AUDIO, VIDEO and IMAGE leave this null, so the view intent
		// carries the file URI with no type.
		String mimeType = null;
		switch (mMediaType)
		{
		case AUDIO:
			mimeType = "audio/*";
			break;
		case VIDEO:
			mimeType = "video/*";
			break;
		case IMAGE:
			mimeType = "image/*";
			break;
		}
		return mimeType;
	}

	public void showStartDownloading()
	{
		mBuilder.setProgress(0, 0, true);
		manager.notify(uniqueId, mBuilder.build());
	}
}
