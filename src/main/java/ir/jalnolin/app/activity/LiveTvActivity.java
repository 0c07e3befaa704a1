/*
 * Plays a live TV stream in a VideoView. It first asks LiveTv.checkLiveTvExistance whether a
 * stream is on. If it is, it builds an RTSP address and starts playback; if it is not, or the
 * check fails, it shows a toast and finishes. A one-shot 1.5 s timer then shows the media
 * controller, and onDestroy cancels that timer.
 */
package ir.jalnolin.app.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.MediaController;
import android.widget.VideoView;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.jalnolin.app.api.model.LiveTv;
import ir.jalnolin.app.ui.custom.NToast;
import ir.ellarix.util.Logg;

public class LiveTvActivity extends BaseFragmentActivity implements
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private VideoView mVideoView;
    private MediaController mMediaController;
    private CountDownTimer mControllerTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_live_tv);

        initViews();

        playIfAvailable();


    }

    private void playIfAvailable() {
        LiveTv.checkLiveTvExistance(mContext, new ResultListener() {

            @Override
            public void onSuccess(Object object) {

                super.onSuccess(object);

                LiveTv liveTv = (LiveTv) object;
                if (liveTv.IsAvailable()) {
                    startPlaying(liveTv);
                } else {

                    NToast.show(mContext, R.string.toast_error_no_online_tv);
                    finish();

                }
            }

            @Override
            public void onFaild(String error) {
                super.onFaild(error);

                NToast.show(mContext, error);
                finish();

            }

        });

    }

    public void startPlaying(LiveTv stream) {
        int port = 0;
        if (!stream.getPort().equals("null")) {
            port = Integer.parseInt(stream.getPort());
        }

        String address = "rtsp://"
                + stream.getServer()
                + ((port == 0) ? "" : ":" + port) + "/"
                + stream.getApplicationName() + "/" + stream.getStreamName();

        startPlaying(address);

    }

    /**
     * Playback starts at once. The controller is shown only when the timer finishes, because its
     * tick interval equals its total time and onTick does nothing.
     */
    public void startPlaying(String url) {
        Logg.i("url movie  " + url);
        mVideoView.setMediaController(mMediaController);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setVideoPath(url);
        mVideoView.start();

        mControllerTimer = new CountDownTimer(1500, 1500) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // URLs ending in "mp3" keep the controller up for 7,200,000 ms, which is two
                // hours. All other URLs show it for 5 seconds.
                if (url.endsWith("mp3")) {
                    mMediaController.show(7200000);

                } else {
                    mMediaController.show(5000);
                }
            }
        }.start();

    }

    /**
     * A screen left within the 1.5 s never shows the controller.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mControllerTimer != null)
            mControllerTimer.cancel();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        NToast.show(mContext, R.string.toast_error_try_again);
        // Returning true marks the error as handled, so VideoView shows no error dialog of its own
        // and does not treat the error as completion.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        // Hides the indeterminate progress once the stream is ready to play.
        setProgressBarIndeterminateVisibility(false);

    }

    private void initViews() {
        mVideoView = (VideoView) findViewById(R.id.activity_live_tv_vv);
        mMediaController = new MediaController(mContext);
        // Binds the controller to the video view, which serves as its player.
        mMediaController.setMediaPlayer(mVideoView);
    }
}
