/*
 * Collects media files picked for a new link post as removable rows in the activity's media holder
 * layout. addVideo and addAudio use a fixed background drawable, while addImage builds a scaled
 * and rotated bitmap preview. All three go through addMedia, which applies the size limit and
 * keeps mediaLayoutList in step with the rows on screen. getUploadedIdsList then reads the server
 * ids from those rows in the order they were added.
 */
package ir.jalnolin.app.ui.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import ir.jalnolin.app.R;
import ir.jalnolin.app.ui.custom.NToast;
import ir.jalnolin.app.ui.layout.PostLinkMediaLayout;
import ir.ellarix.util.ImageUtil;
import ir.ellarix.util.SizeUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PostLinkMediaHolderView extends BaseView{

	private LinearLayout mLlMediaHolder;
	private List<PostLinkMediaLayout> mediaLayoutList = new ArrayList<PostLinkMediaLayout>();

	public PostLinkMediaHolderView(Activity activity) {
		super(activity);
		initViews();
	}

	private void initViews() {
		// The holder is looked up in the activity's own layout, so the activity must already have
		// set a content view containing it before this object is built.
		mLlMediaHolder = (LinearLayout) mActivity.findViewById(R.id.activity_post_link_ll_media_holder);
	}

	public void addVideo(String path){
		Drawable dr = mRes.getDrawable(R.drawable.media_type_video_bg_layer_list);
		addMedia(path, dr);
	}

	public void addAudio(String path){
		Drawable dr = mRes.getDrawable(R.drawable.media_type_audio_bg_layer_list);
		addMedia(path, dr);
	}

	public void addImage(String path){
		Bitmap bitmap = ImageUtil.compressImageToRequiredSize(new File(path), SizeUtil.getInstance(mActivity).getScreenWidth()/2, SizeUtil.getInstance(mActivity).getScreenWidth());
		try {
			// If the orientation cannot be read, the unrotated bitmap is still shown.
			bitmap = ImageUtil.rotateToStandard(new File(path), bitmap);
		} catch (IOException e) {
		}
		Drawable dr = new BitmapDrawable(mRes,bitmap);
		addMedia(path, dr);
	}

	private void addMedia(String path, Drawable drawable){
		File file = new File(path);
		// files larger than 100 MB are rejected
		if(file.length() > 104857600L)
			NToast.show(mActivity, R.string.toast_error_media_file_is_too_big);
		else{
			final PostLinkMediaLayout mediaLayout = new PostLinkMediaLayout(mActivity, drawable, file);
			mediaLayout.setOnRemoveClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Removing the row from both the list and the holder keeps the uploaded ids
					// matching the visible rows.
					mediaLayoutList.remove(mediaLayout);
					mLlMediaHolder.removeView(mediaLayout);
				}
			});
			mediaLayoutList.add(mediaLayout);
			mLlMediaHolder.addView(mediaLayout);
		}
	}

	// returns null if any media has not been uploaded yet
	public List<String> getUploadedIdsList() {
		// With no media attached the result is an empty list, not null.
		List<String> ids = new ArrayList<String>();
		for(PostLinkMediaLayout l : mediaLayoutList){
			if(l.getUploadedMediaId() == null){
				ids = null;
				break;
			}
			ids.add(l.getUploadedMediaId());
		}
		return ids;
	}

}
