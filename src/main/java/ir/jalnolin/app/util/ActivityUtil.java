/*
 * Starts the app's activities and system pickers. The media pickers and the camera use request
 * codes read from integer resources, so the calling activity's onActivityResult must compare
 * against the same resources to tell video, image, audio and camera results apart. The other
 * helpers open a profile by username and run account creation, restarting at the splash screen
 * once it succeeds.
 */
package ir.jalnolin.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import ir.jalnolin.app.R;
import ir.jalnolin.app.activity.ProfileActivity;
import ir.jalnolin.app.activity.SplashActivity;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.jalnolin.app.auth.Auth;
import ir.ellarix.util.Logg;

import java.io.File;

public class ActivityUtil extends ir.ellarix.util.ActivityUtil {
	
	public static void startChooseVideo(Activity activity){
		Intent intentPickVideo = new Intent(Intent.ACTION_GET_CONTENT);
		intentPickVideo.setType("video/*");
		activity.startActivityForResult(Intent.createChooser(intentPickVideo,
				""), activity.getResources().getInteger(R.integer.media_picker_video));
	}
	
	public static void startChooseImage(Activity activity){
		Intent intentPicImage = new Intent(Intent.ACTION_GET_CONTENT);
		intentPicImage.setType("image/*");
		activity.startActivityForResult(Intent.createChooser(intentPicImage,
				""), activity.getResources().getInteger(R.integer.media_picker_image));
	}
	
	public static void startChooseAudio(Activity activity){
		// Audio is picked with ACTION_PICK from external media store entries, unlike video and
		// images, which use GET_CONTENT with a MIME type.
		activity.startActivityForResult(Intent.createChooser(
				new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), "")
				, activity.getResources().getInteger(R.integer.media_picker_audio));
	}
	
	public static void startChooseCameraImage(Activity activity, File capturedImageFile){

		Intent iCam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// tell the Camera to store the picture in file:
		iCam.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capturedImageFile));

		activity.startActivityForResult(iCam, activity.getResources().getInteger(R.integer.media_picker_camera_image));
	}
	
	public static void startProfileActivity(Context context, String userName){
		Bundle bundle = new Bundle();
		// The receiving activity reads the name under the "username" key.
		bundle.putString("username", userName);
		startActivity(context, bundle, ProfileActivity.class);
	}
	
	public static void startAuthActivity(final Activity activity){
		Auth.addNewAccount(activity, new ResultListener() {
			public void onSuccess() {
				super.onSuccess();
				Logg.i("CREATED");
				// Finishing after starting the splash screen removes this activity from the back
				// stack.
				ActivityUtil.startActivity(activity, SplashActivity.class);
				activity.finish();
			}
			
			public void onFaild(String error) {
				Logg.i("Error");
				super.onFaild(error);
			}
		});
	}

}
