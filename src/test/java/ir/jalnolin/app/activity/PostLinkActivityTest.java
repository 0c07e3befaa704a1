/*
 * Tests posting a link through PostLinkActivity while signed in. The form's fields, spinners,
 * location checkbox and media attachments are filled, and the link is then read back from the
 * server as JSON through VoteTest.server. attach walks the media dialog, the image picker and the
 * activity result. mediaStatus and send read what the form shows after each step. The tests cover
 * a full post, the order in which validation messages appear, an image shared from another app
 * posted to a group, and a camera photo delivered to a recreated form.
 */
package ir.jalnolin.app.activity;

import static ir.jalnolin.app.api.listener.VoteTest.server;
import static ir.jalnolin.app.api.listener.VoteTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import ir.jalnolin.app.AppHost;
import ir.jalnolin.app.R;
import ir.jalnolin.app.dialog.MediaPickerDialog;

/** Posting a link, with its form's rules, to a group, and from another app's share. */
@RunWith(RobolectricTestRunner.class)
public class PostLinkActivityTest {

	/**
	 * The Robolectric application, used for system services, permissions and the cache folder.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws IOException {
		AppHost.resetServer();
	}

	@Test
	public void aLinkWithAnImageAndAllItsFieldsIsPostedAndTheScreenCloses() throws Exception {
		// signIn returns MainActivity, whose compose button opens the form.
		MainActivity main = AppHost.signIn("sara", "secret", "key-sara");
		main.findViewById(R.id.view_actionbar_img_compose).performClick();
		PostLinkActivity form = AppHost.next();
		type(form, R.id.activity_post_link_et_title, "A new link to read");
		type(form, R.id.activity_post_link_et_text, "Some words about it");
		type(form, R.id.activity_post_link_et_url, "example.com/page");
		choose(form, R.id.activity_post_link_spin_categories, "sport");
		choose(form, R.id.activity_post_link_spin_subjects, "World Cup");
		// The permission is granted and a fix is simulated before the checkbox is ticked. The
		// posted location then reads as latitude,longitude.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(35.6891975);
		here.setLongitude(51.3889736);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		CheckBox location = (CheckBox) form.findViewById(R.id.activity_post_link_chk_get_location);
		location.performClick();
		assertTrue(location.isChecked());

		// The upload has to finish before sending, or the form refuses with its wait message.
		attach(form, png("photo.png", 40, 30));
		assertTrue(AppHost.idleUntil(() -> mediaStatus(form).equals("Uploaded"), 10000));

		form.findViewById(R.id.activity_post_link_btn_send).performClick();
		assertTrue(AppHost.idleUntil(form::isFinishing, 10000));
		assertEquals("Your link was posted", AppHost.toastText());
		// On the reset server the new link takes id 37.
		JSONObject link = server("linkView?id=37");
		assertEquals("A new link to read", link.getString("title"));
		assertEquals("Some words about it", link.getString("description"));
		assertEquals("http://example.com/page", link.getString("url"));
		// The server stores the chosen "sport" category and "World Cup" topic as ids 2 and 2.
		assertEquals(2, link.getInt("cat_id"));
		assertEquals(2, link.getInt("topic_id"));
		assertEquals("35.6891975,51.3889736", link.getString("location"));
		// The uploaded media's width, 40, matches the attached image.
		assertEquals(40, link.getJSONArray("medias").getJSONObject(0).getJSONObject("details").getInt("width"));
	}

	@Test
	public void eachRuleOfTheFormShowsItsOwnMessage() throws Exception {
		AppHost.signIn("sara", "secret", "key-sara");
		PostLinkActivity form = AppHost.start(new Intent(app, PostLinkActivity.class));
		ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = net.getActiveNetworkInfo();
		// With no active network the form refuses before checking anything else; the original
		// network is put back afterwards.
		shadowOf(net).setActiveNetworkInfo(null);
		assertEquals("No network connection", send(form));
		shadowOf(net).setActiveNetworkInfo(connected);

		// an empty file: the server refuses it, so the media has no id to send
		File empty = new File(app.getCacheDir(), "empty.png");
		// A zero-length file makes the upload fail.
		empty.createNewFile();
		attach(form, empty);
		assertTrue(AppHost.idleUntil(() -> mediaStatus(form).equals("Upload failed, tap to retry"), 10000));
		assertEquals("Wait until the media have uploaded", send(form));
		((ViewGroup) form.findViewById(R.id.activity_post_link_ll_media_holder)).getChildAt(0)
				.findViewById(R.id.layout_post_link_media_img_status).performClick();

		// "Short" has 5 characters, one under the 6 the rule needs; "Long enough" passes.
		type(form, R.id.activity_post_link_et_title, "Short");
		assertEquals("The title needs at least 6 characters", send(form));
		type(form, R.id.activity_post_link_et_title, "Long enough");
		assertEquals("Write a description", send(form));
		type(form, R.id.activity_post_link_et_text, "Words");
		assertEquals("Attach media or enter an address", send(form));
		type(form, R.id.activity_post_link_et_url, "example.com");
		assertEquals("Choose a category", send(form));
		// Ticking send-to-group replaces the category rule with the group rule.
		form.findViewById(R.id.activity_post_link_chk_send_to_jalnolin).performClick();
		assertEquals("Choose a group", send(form));
		assertFalse(form.isFinishing());
	}

	@Test
	public void anImageSharedFromAnotherAppIsAttachedAndTheLinkGoesToAGroup() throws Exception {
		AppHost.signIn("sara", "secret", "key-sara");
		// A SEND intent with the image in EXTRA_STREAM, aimed at the form, makes it attach and
		// upload the image on start.
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/png")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(png("shared.png", 64, 48)))
				.setClass(app, PostLinkActivity.class);
		PostLinkActivity form = AppHost.start(share);
		assertTrue(AppHost.idleUntil(() -> mediaStatus(form).equals("Uploaded"), 10000));
		type(form, R.id.activity_post_link_et_title, "For the fans only");
		form.findViewById(R.id.activity_post_link_chk_send_to_jalnolin).performClick();
		choose(form, R.id.activity_post_link_spin_groups, "Football fans");
		form.findViewById(R.id.activity_post_link_btn_send).performClick();
		assertTrue(AppHost.idleUntil(form::isFinishing, 10000));
		JSONObject link = server("linkView?id=37");
		// The chosen "Football fans" group is stored as id 4, and no category was needed.
		assertEquals(4, link.getInt("grp_id"));
		assertEquals(64, link.getJSONArray("medias").getJSONObject(0).getJSONObject("details").getInt("width"));
	}

	/** The camera's photo comes back to the form made again while the camera was in front. */
	@Test
	public void aPhotoTakenWhileTheFormWasMadeAgainIsAttached() throws Exception {
		AppHost.signIn("sara", "secret", "key-sara");
		// Android shows the camera's file:// address to the media store first; this store knows no file
		ContentProvider store = new ContentProvider() {
			// Every query answers null, so the form must find the photo from its own saved file
			// path.
			public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String where, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		store.attachInfo(app, info);
		// The provider is registered under the media store authority, so the resolver sends those
		// queries to it.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
		ActivityController<PostLinkActivity> form = Robolectric.buildActivity(PostLinkActivity.class).setup();
		form.get().findViewById(R.id.activity_post_link_btn_attach_media).performClick();
		MediaPickerDialog picker = (MediaPickerDialog) ShadowDialog.getLatestDialog();
		ListView media = (ListView) picker.findViewById(R.id.dialog_list_lst);
		// Position 3 of the media dialog starts the camera for a result.
		media.performItemClick(media.getChildAt(3), 3, 3);
		ShadowActivity.IntentForResult camera = shadowOf(form.get()).getNextStartedActivityForResult();
		// The test writes a real JPEG to the file the picker chose, as the camera would.
		File photo = picker.getCapturedImageFile();
		ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", photo);

		// The result goes to the recreated instance with null data. Its Uploaded status shows the
		// captured file's path survived the recreation.
		PostLinkActivity again = form.recreate().get();
		again.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		assertTrue(AppHost.idleUntil(() -> mediaStatus(again).equals("Uploaded"), 10000));
	}

	/**
	 * Writes a real PNG of the given size into the cache folder, so uploads carry readable
	 * dimensions.
	 */
	private File png(String name, int width, int height) throws IOException {
		File file = new File(app.getCacheDir(), name);
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** Attach media, image, and the file the person picks. */
	private static void attach(Activity form, File file) {
		// Item 0 of the media dialog is the image picker, and its request code must match
		// media_picker_image.
		form.findViewById(R.id.activity_post_link_btn_attach_media).performClick();
		ListView media = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_lst);
		media.performItemClick(media.getChildAt(0), 0, 0);
		ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(form.getResources().getInteger(R.integer.media_picker_image), picker.requestCode);
		// receiveResult delivers the picked file's address to the form as that request's result.
		shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	private static void type(Activity form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	private static void choose(Activity form, int id, String title) {
		Spinner spinner = (Spinner) form.findViewById(id);
		// Selects the item whose text equals title; the assertion fails when no item matches.
		for (int i = 0; i < spinner.getCount(); i++)
			if (title.equals(spinner.getItemAtPosition(i)))
				spinner.setSelection(i);
		assertEquals(title, spinner.getSelectedItem());
	}

	private static String mediaStatus(Activity form) {
		ViewGroup holder = (ViewGroup) form.findViewById(R.id.activity_post_link_ll_media_holder);
		// An empty string when nothing is attached lets the waits poll without throwing.
		return holder.getChildCount() == 0 ? "" : text(holder.getChildAt(0), R.id.layout_post_link_media_tv_status);
	}

	/** Taps send; the message that the form then shows. */
	private static String send(Activity form) {
		form.findViewById(R.id.activity_post_link_btn_send).performClick();
		// The short idle lets the message toast appear before it is read.
		AppHost.idle(100);
		return AppHost.toastText();
	}
}
