/*
 * Plays a video named by the "video_url" extra and offers to save it to the device. onCreate
 * finishes at once on a missing or empty URL; otherwise it builds a download notification under a
 * random id, starts streaming, and adds a download icon to the action bar. A playback error opens
 * a dialog whose submit button shares the icon's click listener, while its cancel button closes
 * the activity. Downloads go through Media.download. On success the saved file updates the
 * notification and the gallery; on failure the notification is cancelled by the same id.
 */
package ir.jalnolin.app.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.jalnolin.app.api.model.Media;
import ir.jalnolin.app.dialog.AlertDialog;
import ir.jalnolin.app.ui.custom.NToast;
import ir.jalnolin.app.ui.layout.ActionbarItemLayout;
import ir.jalnolin.app.ui.notif.MediaDownloadNotification;
import ir.jalnolin.app.ui.view.ActionbarView;
import ir.ellarix.util.DeviceUtil;

import java.io.File;
import java.util.Random;

public class VideoViewerActivity extends BaseFragmentActivity {

	private VideoView				mVideoView;
	private String					videoUrl;
	private String					videoName;
	private MediaDownloadNotification	mMediaDownloadNotification;
	/**
	 * Random id in 0 to 99 shared by the notification and OnSavingVideoListener, so a failed
	 * download cancels the same notification it started.
	 */
	private int						mNotifId;
	/**
	 * Any playback error, whatever its what and extra codes, leads to the download offer rather
	 * than a plain failure.
	 */
	private MediaPlayer.OnErrorListener	mOnErrorListener	= new MediaPlayer.OnErrorListener() {
																@Override
																public boolean onError(MediaPlayer mp, int what,
																		int extra) {
																	showDownloadOptionDialog();
																	// Returning true marks the error as handled, so
																	// VideoView shows no error dialog of its own over
																	// the download offer.
																	return true;
																}

															};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoviewer);
		// An extras bundle must be present when launching; only the URL is checked below, and the
		// title is passed on as given.
		videoUrl = getIntent().getExtras().getString("video_url");
		videoName = getIntent().getExtras().getString("video_title");
		if (videoUrl == null || videoUrl.length() == 0) {
			NToast.show(mContext, R.string.toast_error_in_play_media);
			finish();
			return;
		}

		initViews();

		mNotifId = new Random().nextInt(100);
		mMediaDownloadNotification = new MediaDownloadNotification(mContext, mNotifId, videoName,
				Media.MediaType.VIDEO);
		play();

		mVideoView.setOnErrorListener(mOnErrorListener);
		mActionbarView.setTitle(videoName);
		addSaveIconToAddActionbar();
	}

	/**
	 * Streams straight from the parsed URL; VideoView prepares asynchronously, so stream errors
	 * arrive later through mOnErrorListener.
	 */
	private void play() {
		Uri uri = Uri.parse(videoUrl);
		mVideoView.setVideoURI(uri);
		mVideoView.start();
		MediaController mc = new MediaController(this);
		mc.setAnchorView(mVideoView);
		mc.setMediaPlayer(mVideoView);
	}

	protected void startPlaying(File file) {
		mVideoView.setVideoPath(file.getAbsolutePath());
		mVideoView.start();
		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(mVideoView);
		mVideoView.setMediaController(mediaController);
	}

	/**
	 * Listeners are attached after show(); submit reuses mOnSaveClickListener, so accepting starts
	 * the same download as the action-bar icon.
	 */
	protected void showDownloadOptionDialog() {
		AlertDialog dialog = new AlertDialog(mContext);
		dialog.show();
		dialog.setText(mRes.getString(R.string.download_video_alert_text));
		dialog.setSubmitText(mRes.getString(R.string.start_download));
		dialog.setOnSubmitClickListener(mOnSaveClickListener);
		dialog.setOnCancelClickListener(mOnDownloadAlertCancel);

	}

	/**
	 * Cancelling the download offer closes the viewer, since it is only shown after playback has
	 * failed.
	 */
	private View.OnClickListener	mOnDownloadAlertCancel	= new View.OnClickListener() {

														@Override
														public void onClick(View v) {
															finish();

														}
													};

	/**
	 * The icon goes into the action bar's extra item holder, and a tap starts a download
	 * immediately with a progress toast.
	 */
	private void addSaveIconToAddActionbar() {
		ActionbarItemLayout item = new ActionbarItemLayout(mContext);
		item.setIcon(R.drawable.ic_actionbar_download);
		mActionbarView.getExtraItemsHolder().addView(item);
		item.setOnClickListener(mOnSaveClickListener);

	}

	private View.OnClickListener	mOnSaveClickListener	= new View.OnClickListener() {

														@Override
														public void onClick(View v) {
															NToast.show(mContext, R.string.download_in_progress);
															downloadAndSaveVideo();
														}

													};

	/**
	 * Shows the starting state first, then passes mNotifId to the listener so the result can
	 * complete or cancel that same notification.
	 */
	private void downloadAndSaveVideo() {
		mMediaDownloadNotification.showStartDownloading();
		Media.download(mContext, Media.MediaType.VIDEO, videoUrl, videoName, new OnSavingVideoListener(mNotifId));

	}

	/**
	 * Receives the download outcome; on success the result object is the saved File, which is cast
	 * without a check.
	 */
	private class OnSavingVideoListener extends ResultListener {

		private int	id;

		public OnSavingVideoListener(int id) {
			this.id = id;

		}

		@Override
		public void onSuccess(Object object) {
			NToast.show(mContext, R.string.toast_download_file_successfull);
			mMediaDownloadNotification.showComplete((File) object);
			// Refreshing the gallery with the saved file lets media apps list the new video.
			DeviceUtil.refreshGallery(VideoViewerActivity.this, (File) object);

		}

		@Override
		public void onFaild(String error) {
			NToast.show(mContext, R.string.toast_download_file_aborted);
			MediaDownloadNotification.cancelNotification(mContext, id);
		}
	}

	/**
	 * Must run before play() and the action-bar calls in onCreate, which use the video view and
	 * action bar created here.
	 */
	private void initViews() {
		mVideoView = (VideoView) findViewById(R.id.activity_videoviewer_videoview);
		mVideoView.setMediaController(new MediaController(this));
		mActionbarView = new ActionbarView(this);
	}
}
