package ir.jalnolin.app.activity;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.jalnolin.app.api.model.Media;
import ir.jalnolin.app.ui.custom.NTextView;
import ir.jalnolin.app.ui.custom.NToast;
import ir.jalnolin.app.ui.layout.ActionbarItemLayout;
import ir.jalnolin.app.ui.notif.MediaDownloadNotification;
import ir.jalnolin.app.ui.view.ActionbarView;
import ir.ellarix.util.DeviceUtil;
import ir.ellarix.util.Logg;

import java.io.File;
import java.util.Random;

/**
 * Streams the audio URL from the intent extras and plays it. The actionbar item saves the same URL
 * to a file.
 */
public class AudioPlayerActivity extends BaseFragmentActivity implements SeekBar.OnSeekBarChangeListener{

	private NTextView mTvStatus;
	private NTextView mTvAudioName;
	private ImageView mImgPlay;
	private ProgressBar mProgressDownload;
	private SeekBar mSeekPlay;

	private MediaPlayer mMediaPlayer;
	private MediaDownloadNotification mDownloadNotification;
	private String audioUrl, audioTitle;
	private int mNotifId;

	/**
	 * Runs on the main thread. The progress runnable reposts itself here every 100 ms.
	 */
	private Handler handler = new Handler();
	private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer arg0) {
			pause();
		}
	};
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(MediaPlayer arg0, int percent) {
			mSeekPlay.setSecondaryProgress(percent);

			// Once the buffered percentage reaches 100 the listener is removed, so no further
			// updates arrive.
			if (percent >= 100)
				mMediaPlayer.setOnBufferingUpdateListener(null);

		}
	};
	private Runnable mUpdateAudioStatusRunnable = new Runnable() {
		public void run() {
			mSeekPlay.setMax(100);
			// Position as a percentage, multiplied before dividing to keep precision: 45000 ms of
			// 180000 ms gives 25. Duration must be positive, which holds only after prepare
			// succeeds.
			mSeekPlay.setProgress(mMediaPlayer.getCurrentPosition() * 100 / mMediaPlayer.getDuration());
			// The loop runs until pause, onStartTrackingTouch or destroyPlayer removes this
			// runnable.
			handler.postDelayed(mUpdateAudioStatusRunnable, 100);
		}
	};
	private View.OnClickListener mOnPlayClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (mMediaPlayer == null || !mMediaPlayer.isPlaying())
				play();
			else
				pause();
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_audio_player);
		initViews();

		audioTitle = getIntent().getExtras().getString("audio_title");
		audioUrl = getIntent().getExtras().getString("audio_url");

		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		// With no URL the activity closes before any download. The return keeps the task from
		// starting.
		if (audioUrl == null || audioUrl.length() == 0) {
			NToast.show(mContext, R.string.toast_error_in_play_media);
			finish();
			return;
		}

		mTvAudioName.setText(audioTitle);

		// Download Process
		mNotifId = new Random().nextInt(100);
		mDownloadNotification = new MediaDownloadNotification(mContext, mNotifId, audioTitle, Media.MediaType.AUDIO);
		startDownloading();
		addSaveIconToAddActionbar();
	}

	private void startDownloading() {
		new DownloadAudioTask().execute();
	}

	/* Play Audio Section */
	public void play() {
		mMediaPlayer.start();

		handler.postDelayed(mUpdateAudioStatusRunnable, 100);

		mImgPlay.setImageResource(R.drawable.ic_pause);
		mTvStatus.setText(R.string.in_play_mode);
	}

	public void pause() {
		mMediaPlayer.pause();
		handler.removeCallbacks(mUpdateAudioStatusRunnable);

		mImgPlay.setImageResource(R.drawable.ic_play);
		mTvStatus.setText(R.string.in_pause_mode);
	}

	protected void onDestroy() {
		super.onDestroy();

		destroyPlayer();
	}

	private void destroyPlayer() {
		// The loop is stopped before release so the runnable never reads a released player.
		handler.removeCallbacks(mUpdateAudioStatusRunnable);

		if (mMediaPlayer != null && mMediaPlayer.isPlaying())
			mMediaPlayer.stop();

		if (mMediaPlayer != null)
			mMediaPlayer.release();

		mMediaPlayer = null;
	}

	@Override
	public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) { }

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
		// Updates stop while the user drags, so the thumb does not jump under the finger.
		handler.removeCallbacks(mUpdateAudioStatusRunnable);
	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
		// Maps 0–100 back to milliseconds: progress 25 of 180000 ms seeks to 45000.
		mMediaPlayer.seekTo(mSeekPlay.getProgress() * mMediaPlayer.getDuration() / 100);

		handler.postDelayed(mUpdateAudioStatusRunnable, 100);
	}

	/* Download audio section */
	private View.OnClickListener mOnSaveAudioClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			mDownloadNotification.showStartDownloading();

			NToast.show(mContext, R.string.in_download_mode);
			Media.download(mContext, Media.MediaType.AUDIO, audioUrl, audioTitle, new OnSavingAudioListener(mNotifId));
		}
	};

	/**
	 * Receives the result of the save download. On success the object is cast to File.
	 */
	private class OnSavingAudioListener extends ResultListener {
		private int id;

		public OnSavingAudioListener(int id) {
			this.id = id;
		}

		@Override
		public void onSuccess(Object object) {
			mDownloadNotification.showComplete((File) object);
			DeviceUtil.refreshGallery((Activity) mContext, (File) object);

			NToast.show(mContext, R.string.toast_download_file_successfull);
		}

		@Override
		public void onFaild(String error) {
			NToast.show(mContext, R.string.toast_download_file_aborted);
			MediaDownloadNotification.cancelNotification(mContext, id);
		}
	}

	private void addSaveIconToAddActionbar() {
		ActionbarItemLayout item = new ActionbarItemLayout(mContext);
		item.setIcon(R.drawable.ic_actionbar_download);
		mActionbarView.getExtraItemsHolder().addView(item);
		item.setOnClickListener(mOnSaveAudioClickListener);
	}

	private void initViews() {
		mTvStatus = (NTextView) findViewById(R.id.activity_audio_player_tv_status);
		mTvAudioName = (NTextView) findViewById(R.id.activity_audio_player_tv_name);
		mImgPlay = (ImageView) findViewById(R.id.activity_audio_player_img_play);
		mProgressDownload = (ProgressBar) findViewById(R.id.activity_audio_player_progress_download);
		mSeekPlay = (SeekBar) findViewById(R.id.activity_audio_player_seek);
		mSeekPlay.setOnSeekBarChangeListener(this);
		mImgPlay.setOnClickListener(mOnPlayClickListener);
		mActionbarView = new ActionbarView(this);
	}

	private class DownloadAudioTask extends AsyncTask<Void, Void, Boolean> {
		private boolean prepareStatus = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDownload.setVisibility(View.VISIBLE);
			mImgPlay.setVisibility(View.GONE);
			mTvStatus.setText(R.string.in_download_mode);
			// No seeking until the player is prepared and has a duration.
			mSeekPlay.setEnabled(false);
			// Attached before prepare so the buffering percentage reaches the seek bar's secondary
			// progress.
			mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				// Runs off the main thread because prepare blocks until the stream is ready. Any
				// exception yields false.
				mMediaPlayer.setDataSource(audioUrl);

				mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
				mMediaPlayer.prepare();
				prepareStatus = true;
			} catch (Exception e) {
				Logg.printStackTrace(e);
				prepareStatus = false;
			}

			return prepareStatus;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The screen was left while the stream prepared: onDestroy has released the player.
			if (mMediaPlayer == null)
				return;

			mProgressDownload.setVisibility(View.GONE);
			mImgPlay.setVisibility(View.VISIBLE);

			// If preparation failed, the user sees a toast and the activity closes.
			if (result) {
				mSeekPlay.setEnabled(true);
				play();
			} else {
				NToast.show(mContext, R.string.toast_error_in_play_media);
				finish();
			}
		}
	}

}
