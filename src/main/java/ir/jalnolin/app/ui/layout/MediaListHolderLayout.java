/*
 * Builds a vertical column of media thumbnails for a link, created through the static Generate
 * factory. The constructor sorts the link's media and adds either every item in single-post mode
 * or only the first item otherwise. Each thumbnail is a RelativeLayout that stacks a progress bar,
 * the image and a type mask, all sized from the media's aspect ratio. In single-post mode a click
 * opens the image viewer, video viewer or audio player, passing the link's title.
 */
package ir.jalnolin.app.ui.layout;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import ir.jalnolin.app.R;
import ir.jalnolin.app.activity.AudioPlayerActivity;
import ir.jalnolin.app.activity.ImageViewerActivity;
import ir.jalnolin.app.activity.VideoViewerActivity;
import ir.jalnolin.app.api.model.Link;
import ir.jalnolin.app.api.model.Media;
import ir.jalnolin.app.api.model.Media.MediaType;
import ir.jalnolin.app.util.ImageDownloader;
import ir.ellarix.util.ActivityUtil;
import ir.ellarix.util.SizeUtil;

import java.util.Collections;
import java.util.Comparator;

public class MediaListHolderLayout extends BaseLayout {

	private Link mLink;
	private boolean isInSinglePostMode;

	public static LinearLayout Generate(Context context, Link link,
			boolean isInSinglePostMode) {
		return new MediaListHolderLayout(context, link, isInSinglePostMode);
	}

	private MediaListHolderLayout(Context context, Link link,
			boolean isInSinglePostMode) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		mLink = link;
		this.isInSinglePostMode = isInSinglePostMode;
		populateMedias();
	}

	public void populateMedias() {
		// An empty media list adds no views, so the layout has no children.
		if (mLink.getListMedias().size() == 0)
			return;
		// The sort is done in place on the link's own list, so anyone holding that list sees the
		// new order; outside single-post mode, the item shown is the first one after sorting.
		Collections.sort(mLink.getListMedias(), new MediaListComparator());
		if (isInSinglePostMode) {
			for (Media media : mLink.getListMedias())
				addView(generateTumbnail(media));
		} else
			addView(generateTumbnail(mLink.getListMedias().get(0)));
	}

	private RelativeLayout generateTumbnail(Media media) {
		int margin = SizeUtil.getInstance(mContext).getRootPxFromDp(5f);

		RelativeLayout rlHolder = new RelativeLayout(mContext);
		LinearLayout.LayoutParams holderParams = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, getThumbnailHeight(media));
		holderParams.setMargins(0, margin, 0, margin);
		rlHolder.setLayoutParams(holderParams);
		rlHolder.setGravity(Gravity.CENTER);

		// The progress bar is added before the image, so the image draws over it, and the bar is
		// passed to downloadThumbnail.
		ProgressBar progress = new ProgressBar(mContext, null,
				android.R.attr.progressBarStyleHorizontal);
		progress.setProgressDrawable(mRes
				.getDrawable(R.drawable.media_loading_progressbar_layer_list));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		params.setMargins(margin, 0, margin, 0);
		progress.setLayoutParams(params);
		rlHolder.addView(progress);

		ImageView img = new ImageView(mContext);
		img.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, getThumbnailHeight(media)));
		// Audio has nothing to download; the player-bar drawable is shown centred instead, at the
		// height getThumbnailHeight gives audio.
		if (media.getType() != MediaType.AUDIO)
			ImageDownloader.downloadThumbnail(mContext, media.getMediaServer(),
					media.getSrc(), progress, img);
		else {
			img.setBackgroundResource(R.drawable.music_player_bar);
			img.setScaleType(ScaleType.CENTER);
		}
		rlHolder.addView(img);

		LinearLayout llMask = new LinearLayout(mContext);
		setMaskByMediaType(media.getType(), llMask);
		llMask.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, getThumbnailHeight(media)));
		rlHolder.addView(llMask);

		if (isInSinglePostMode)
			rlHolder.setOnClickListener(new onMediaClickListener(media));
		return rlHolder;
	}

	/**
	 * Non-audio height keeps the media's aspect ratio against the screen width minus 30dp, e.g. a
	 * usable width of 1000px for a 1600x900 image gives 1000*900/1600 = 562px. A zero width or
	 * height is replaced by 1 to avoid division by zero, so a 0x0 entry comes out square.
	 */
	private int getThumbnailHeight(Media media) {
		int height;
		if (media.getType() == Media.MediaType.AUDIO)
			height = mRes.getDrawable(R.drawable.music_player_bar)
					.getIntrinsicHeight();
		else {
			int scrWidth = SizeUtil.getInstance(mContext).getScreenWidth();
			scrWidth -= SizeUtil.getInstance(mContext).getRootPxFromDp(30f);
			int h = media.getHeight();
			int w = media.getWidth();
			if (h == 0)
				h = 1;
			if (w == 0)
				w = 1;
			height = (scrWidth * h) / w;
		}
		return height;
	}

	private void setMaskByMediaType(MediaType type, LinearLayout llMask) {
		// With several media outside single-post mode, the multi-image mask covers the single
		// shown thumbnail whatever its type; otherwise audio gets no background, video gets the
		// video mask, and other types keep the default.
		if (!isInSinglePostMode && mLink.getListMedias().size() > 1)
			llMask.setBackgroundResource(R.drawable.media_type_image_bg_layer_list);
		else
			switch (type) {
			case AUDIO:
				llMask.setBackgroundResource(0);
				break;
			case VIDEO:
				llMask.setBackgroundResource(R.drawable.media_type_video_bg_layer_list);
				break;
			}
	}

	private class onMediaClickListener implements OnClickListener {

		private Media media;

		public onMediaClickListener(Media media) {
			this.media = media;
		}

		@Override
		public void onClick(View v) {
			switch (media.getType()) {
			case AUDIO:
				showAudioPlayer(media);
				break;
			case VIDEO:
				showVideoViewer(media);
				break;
			case IMAGE:
				showImageViewer(media);
				break;
			}
		}
	}

	private class MediaListComparator implements Comparator<Media> {

		@Override
		public int compare(Media lhs, Media rhs) {
			// Compares type names in reverse alphabetical order, so VIDEO sorts before IMAGE and
			// IMAGE before AUDIO.
			return rhs.getType().name().compareTo(lhs.getType().name());
		}

	}

	private void showImageViewer(Media media) {
		Bundle bundle = new Bundle();
		bundle.putString("image_url", media.getSrc());
		bundle.putString("image_tltle", mLink.getTitle());
		// The server is sent as its enum ordinal, so the receiver must map the integer back using
		// the same enum order.
		bundle.putInt("image_server", media.getMediaServer().ordinal());
		ActivityUtil.startActivity(mContext, bundle, ImageViewerActivity.class);
	}

	public void showAudioPlayer(Media media) {
		Bundle bundle = new Bundle();
		bundle.putString("audio_url", media.getSrc());
		bundle.putString("audio_title", mLink.getTitle());
		ActivityUtil.startActivity(mContext, bundle, AudioPlayerActivity.class);
	}

	public void showVideoViewer(Media media) {
		Bundle bundle = new Bundle();
		// getSource is passed as the playable URL and getSrc as the thumbnail, the same getSrc
		// used to load this view's thumbnail.
		bundle.putString("video_url", media.getSource());
		bundle.putString("video_title", mLink.getTitle());
		bundle.putString("video_thumb_url", media.getSrc());
		ActivityUtil.startActivity(mContext, bundle, VideoViewerActivity.class);
	}
}
