/*
 * Tests the image, audio and video viewers reached by tapping link 32's media thumbnails, and the
 * saving of their files. tapMedia opens the link through UrlCatcherActivity and returns the viewer
 * that the tap starts. savedFile waits for the "Download complete" toast and then follows the last
 * notification's content intent to the file. served fetches the same bytes from StubServer, so
 * each saved copy is compared byte for byte with what was served. Audio playback relies on
 * Robolectric's media player shadows being told the stream's length.
 */
package ir.jalnolin.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import ir.jalnolin.app.AppHost;
import ir.jalnolin.app.R;
import ir.jalnolin.app.api.model.Media;
import ir.jalnolin.app.util.CopyMediaTask;
import stubserver.StubServer;

/** The image, audio and video viewers as opened from link 32's media, and saving under Jalnolin/<TYPE>/. */
@RunWith(RobolectricTestRunner.class)
public class MediaViewersTest {

	/**
	 * Link 32's title; saved files take it as their base name.
	 */
	private static final String TITLE = "Link 32: science story number 32";

	/**
	 * The Robolectric application, used for intents, system services and the started-activity
	 * queue.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws IOException {
		// The reset gives the same links and media for every test.
		AppHost.resetServer();
		// the save folder is fixed when the class loads; Robolectric gives each test a new external storage folder
		CopyMediaTask.MEDIA_SAVE_DIRECTORY = Environment.getExternalStorageDirectory() + "/Jalnolin/";
	}

	private static String media(String name) {
		// Every media address points at the local StubServer on its fixed port.
		return "http://127.0.0.1:" + StubServer.PORT + "/media/" + name;
	}

	/** Opens a link from its site address and taps its media thumbnail at index (link 32: video, image, audio). */
	private <T extends Activity> T tapMedia(int linkId, int index) {
		// A VIEW intent for the link's web address, routed to UrlCatcherActivity, opens the link's
		// post screen the way a browser hand-off would.
		final Activity screen = AppHost.start(new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://www.portal.example/link/" + linkId)).setClass(app, UrlCatcherActivity.class));
		final ViewGroup holder = (ViewGroup) screen.findViewById(R.id.view_post_ll_media_holder);
		// The media row is filled only after the post loads. Its first child holds the thumbnails,
		// indexed as the javadoc lists them.
		AppHost.idleUntil(() -> holder.getChildCount() > 0, 10000);
		((ViewGroup) holder.getChildAt(0)).getChildAt(index).performClick();
		// AppHost.next gives the activity the tap started, cast to the caller's type.
		return AppHost.next();
	}

	private static View actionbarItem(BaseFragmentActivity screen, int index) {
		// In these viewers, item 0 saves the media and, in the image viewer, item 1 shares it.
		return screen.getActionBarView().getExtraItemsHolder().getChildAt(index);
	}

	private Notification lastNotification() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(manager).getAllNotifications();
		// Returns the most recently posted notification, or null when none was posted.
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	/** The saved file that the complete notification opens; waits for it. */
	private File savedFile() {
		// The toast is the sign the copy finished. The notification then posted carries a content
		// intent whose data path is the saved file.
		AppHost.idleUntil(() -> AppHost.toastText().equals("Download complete"), 10000);
		Notification done = lastNotification();
		assertEquals("Download complete", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(done.contentIntent).getSavedIntent();
		return new File(open.getData().getPath());
	}

	private static byte[] served(String name) throws IOException {
		// Reads straight from the server, so the comparison is independent of the app's copy.
		try (InputStream in = new URL(media(name)).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void imageViewerShowsSavesAndSharesTheImage() throws IOException {
		// Index 1 of link 32's media is the image.
		ImageViewerActivity viewer = tapMedia(32, 1);
		ImageView image = (ImageView) viewer.findViewById(R.id.activity_imageviewer_img);
		assertTrue(AppHost.idleUntil(() -> image.getDrawable() != null, 10000));

		actionbarItem(viewer, 0).performClick();
		assertEquals("Downloading…", AppHost.toastText());
		// While the copy runs, the notification shows an indeterminate progress bar.
		assertTrue(lastNotification().extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
		File saved = savedFile();
		// Images go under IMAGE with the title plus .jpg.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Jalnolin/IMAGE/" + TITLE + ".jpg"), saved);
		assertArrayEquals(served("l32-img-"), Files.readAllBytes(saved.toPath()));
		assertEquals(TITLE, lastNotification().extras.getString(Notification.EXTRA_TITLE));

		// Sharing saves the image again; since the first copy already has the plain name, this one
		// gets the _2 suffix.
		actionbarItem(viewer, 1).performClick();
		// The chooser is started asynchronously, so the test waits for it to appear in the queue.
		assertTrue(AppHost.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
		Intent chooser = shadowOf(app).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(new File(saved.getParent(), TITLE + "_2.jpg").getPath(),
				((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	@Test
	public void audioPlayerPlaysPausesSeeksAndSaves() throws IOException {
		// Robolectric's MediaPlayer reads no stream: it is told the length the decoder would find (10 min)
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media("a32.wav")),
				new ShadowMediaPlayer.MediaInfo(600000, 0));
		// Index 2 of link 32's media is the audio.
		AudioPlayerActivity player = tapMedia(32, 2);
		TextView status = (TextView) player.findViewById(R.id.activity_audio_player_tv_status);
		assertTrue(AppHost.idleUntil(() -> status.getText().toString().equals("Playing"), 10000));
		assertEquals(TITLE, ((TextView) player.findViewById(R.id.activity_audio_player_tv_name)).getText().toString());

		View play = player.findViewById(R.id.activity_audio_player_img_play);
		play.performClick();
		// The play button toggles, so one tap on a playing stream pauses it.
		assertEquals("Paused", status.getText().toString());

		SeekBar seek = (SeekBar) player.findViewById(R.id.activity_audio_player_seek);
		// Starting and stopping touch tracking around setProgress mimics a user drag. The seek
		// happens while paused, and the next tap resumes.
		player.onStartTrackingTouch(seek);
		seek.setProgress(50);
		player.onStopTrackingTouch(seek);
		play.performClick();
		assertEquals("Playing", status.getText().toString());
		AppHost.idle(200);
		// The seek position still holds after resuming and a short run.
		assertEquals(50, seek.getProgress());

		// the save icon is drawn in the action bar icons' style
		assertEquals(ImageView.ScaleType.CENTER, ((ImageView) ((ViewGroup) actionbarItem(player, 0)).getChildAt(0)).getScaleType());
		actionbarItem(player, 0).performClick();
		File saved = savedFile();
		// Audio is saved under AUDIO with .mp3, even though the served file is a .wav.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Jalnolin/AUDIO/" + TITLE + ".mp3"), saved);
		assertArrayEquals(served("a32.wav"), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void audioPlayerLeftWhileTheStreamPreparesCloses() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media("a32.wav")),
				new ShadowMediaPlayer.MediaInfo(600000, 0));
		// the stream is prepared at once; the result waits for the main thread
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Only create runs, and the activity never reaches start or resume. The prepared result is
		// still waiting on the main looper when the check below runs.
		ActivityController<AudioPlayerActivity> player = Robolectric.buildActivity(AudioPlayerActivity.class,
				new Intent(app, AudioPlayerActivity.class).putExtra("audio_url", media("a32.wav")).putExtra("audio_title", TITLE))
				.create();
		// no seeking before the player has the stream
		assertFalse(player.get().findViewById(R.id.activity_audio_player_seek).isEnabled());
		// The activity is destroyed before the prepared result arrives. Idling then delivers it,
		// and the null toast shows the destroyed player neither complains nor plays.
		player.destroy();
		AppHost.idle(200);
		assertEquals(null, AppHost.toastText());
	}

	@Test
	public void videoViewerPlaysAndOffersTheDownloadOnError() throws IOException {
		// Index 0 of link 32's media is the video.
		VideoViewerActivity viewer = tapMedia(32, 0);
		VideoView video = (VideoView) viewer.findViewById(R.id.activity_videoviewer_videoview);
		// The viewer plays the served file's address directly.
		assertEquals(media("v32.mp4"), shadowOf(video).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

		// the player fails on the stream, as a device without the codec would
		shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		// The offer is the newest dialog the error opened.
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		assertEquals("This video cannot be played here. Download it instead?",
				((TextView) offer.findViewById(R.id.dialog_alert_tv_text)).getText().toString());
		offer.findViewById(R.id.dialog_alert_btn_submit).performClick();
		// Submitting starts the download, but the offer and the viewer stay. Cancelling afterwards
		// closes the viewer.
		File saved = savedFile();
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Jalnolin/VIDEO/" + TITLE + ".mp4"), saved);
		assertArrayEquals(served("v32.mp4"), Files.readAllBytes(saved.toPath()));

		offer.findViewById(R.id.dialog_alert_btn_cancel).performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void oldServerImageSavesTheOriginalUnderANameWithoutSlashes() throws IOException {
		// the extras MediaListHolderLayout puts for an image of the old server (link 35's)
		ImageViewerActivity viewer = AppHost.start(new Intent(app, ImageViewerActivity.class)
				.putExtra("image_url", media("l35-img_480")).putExtra("image_tltle", "Rock/Pop")
				.putExtra("image_server", Media.MediaServer.OLD_SERVER.ordinal()));
		actionbarItem(viewer, 0).performClick();
		File saved = savedFile();
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Jalnolin/IMAGE/RockPop.jpg"), saved);
		// Although the address ends in _480, the saved bytes match l35-img, so the unsized
		// original is fetched. The saved name is "RockPop" with the slash removed.
		assertArrayEquals(served("l35-img"), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void playerClosesWhenTheMediaCannotBePlayed() {
		// a viewer without an address
		Activity image = AppHost.start(new Intent(app, ImageViewerActivity.class).putExtra("image_url", ""));
		assertTrue(image.isFinishing());
		assertEquals("This media cannot be played", AppHost.toastText());

		// a stream that fails to load
		ShadowMediaPlayer.addException(DataSource.toDataSource(media("a32.wav")), new IOException("no network"));
		AudioPlayerActivity player = tapMedia(32, 2);
		assertTrue(AppHost.idleUntil(player::isFinishing, 10000));
		assertEquals("This media cannot be played", AppHost.toastText());
	}
}
