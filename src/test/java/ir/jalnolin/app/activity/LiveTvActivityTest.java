/*
 * Tests the live TV screen. With the server's stream on, it plays the server's RTSP address, stays
 * open, and answers a player error with a toast. With the stream switched off through the server
 * before start, it toasts and finishes without ever setting a video path. start opens the screen
 * through AppHost.
 */
package ir.jalnolin.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import ir.jalnolin.app.AppHost;
import ir.jalnolin.app.R;

@RunWith(RobolectricTestRunner.class)
public class LiveTvActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHost.resetServer();
	}

	static LiveTvActivity start() {
		return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LiveTvActivity.class));
	}

	@Test
	public void playsTheServersRtspStream() {
		LiveTvActivity activity = start();
		ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.activity_live_tv_vv));
		// The path is set only after the server has answered, so the test waits for it first.
		assertTrue(AppHost.idleUntil(() -> video.getVideoPath() != null, 10000));
		assertEquals("rtsp://127.0.0.1:8554/live/jalnolin", video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// Idling past 1.5 s shows the screen does not close on its own while the stream plays.
		AppHost.idle(1600);
		assertFalse(activity.isFinishing());

		// the stream fails to play: the player's error is told and handled
		assertTrue(video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
		assertTrue(ShadowToast.showedCustomToast("Something went wrong, try again", R.id.toast_custom_tv_text));
	}

	@Test
	public void withTheStreamOffItSaysThereIsNoLiveTvAndCloses() throws Exception {
		// The stream is switched off before the activity starts, so its first request already sees
		// it off.
		AppHost.server("stub/live?on=0");
		LiveTvActivity activity = start();
		assertTrue(AppHost.idleUntil(activity::isFinishing, 10000));
		assertTrue(ShadowToast.showedCustomToast("There is no live TV now", R.id.toast_custom_tv_text));
		// A null path means playback was never attempted.
		assertNull(shadowOf((VideoView) activity.findViewById(R.id.activity_live_tv_vv)).getVideoPath());
	}
}
