/*
 * Offers four media sources in a list dialog and starts the matching pick activity when one is
 * tapped. The adapter items are string resource ids, which also serve as the switch keys in
 * onItemClick. For a camera capture the target file is created first and kept so the caller can
 * read it back with getCapturedImageFile once the result arrives.
 */
package ir.jalnolin.app.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import ir.jalnolin.app.R;
import ir.jalnolin.app.adapter.MediaPickerDialogAdapter;
import ir.jalnolin.app.util.ActivityUtil;
import ir.jalnolin.app.util.CopyMediaTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MediaPickerDialog extends ListDialog implements AdapterView.OnItemClickListener {
	private File	mCapturedImageFile	= null;

	public MediaPickerDialog(Context context) {
		super(context);
		mAdapter = new MediaPickerDialogAdapter(mContext);
		populateAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mTvTitle.setText(R.string.media_picker_pick_media);
	}

	private void populateAdapter() {
		mAdapter.add(R.string.media_picker_pick_image);
		mAdapter.add(R.string.media_picker_pick_video);
		mAdapter.add(R.string.media_picker_pick_audio);
		mAdapter.add(R.string.media_picker_pick_camre_image);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismiss();

		// Items are the Integer ids added in populateAdapter, so the cast holds; the context must
		// be an Activity to start the pickers.
		switch ((Integer) mAdapter.getItem(position)) {
			case R.string.media_picker_pick_image:
				ActivityUtil.startChooseImage((Activity) mContext);
				break;
			case R.string.media_picker_pick_camre_image:
				// The file is stored before launching the camera so getCapturedImageFile returns
				// it later; it is null when the directory could not be created.
				mCapturedImageFile = createCameraCaptureImageFile();
				ActivityUtil.startChooseCameraImage((Activity) mContext, mCapturedImageFile);
				break;
			case R.string.media_picker_pick_video:
				ActivityUtil.startChooseVideo((Activity) mContext);
				break;
			case R.string.media_picker_pick_audio:
				ActivityUtil.startChooseAudio((Activity) mContext);
				break;
		}
	}

	private static File createCameraCaptureImageFile() {
		File file = null;
		File mediaStorageDir = new File(CopyMediaTask.MEDIA_SAVE_DIRECTORY, "camera");

		// Create the storage directory if it does not exist
		if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
			// Create a media file name
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
			// Names are IMG_ followed by the yyyyMMdd_HHmmss time, so two captures in the same
			// second get the same path.
			file = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
		}

		return file;
	}

	public File getCapturedImageFile() {
		return mCapturedImageFile;
	}
}
