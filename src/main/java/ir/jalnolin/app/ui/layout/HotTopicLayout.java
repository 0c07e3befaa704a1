/*
 * Shows one hot topic either as a list row or as a header. populateValues stores the item and
 * fills in the index, title, post count and thumbnail, and it shows the description only in header
 * mode. getHotTopicId reads the stored item, so it needs populateValues to have run first.
 */
package ir.jalnolin.app.ui.layout;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.model.HotTopic;
import ir.jalnolin.app.ui.custom.NTextView;
import ir.jalnolin.app.util.ImageDownloader;

public class HotTopicLayout extends BaseLayout {

	private NTextView mTvDescription, mTvIndex, mTvPostCount, mTvTitle;
	private ImageView mImgPic;
	private HotTopic mHotTopic;

	public HotTopicLayout(Context context) {
		super(context);
		mInflater.inflate(R.layout.layout_hot_topic, this);
		initViews();
	}

	private void initViews() {
		mTvDescription = (NTextView) findViewById(R.id.layout_hot_topic_tv_description);
		mTvIndex = (NTextView) findViewById(R.id.layout_hot_topic_tv_index);
		mTvPostCount = (NTextView) findViewById(R.id.layout_hot_topic_tv_post_count);
		mTvTitle = (NTextView) findViewById(R.id.layout_hot_topic_tv_title);
		mImgPic = (ImageView) findViewById(R.id.layout_hot_topic_img_pic);
	}

	public void populateValues(HotTopic item, int position,
			boolean isForHeaderLayout) {
		mHotTopic = item;
		// Header mode sets the description text; otherwise the view is set to GONE, and this
		// method never sets it back to visible.
		if (isForHeaderLayout)
			mTvDescription.setText(item.getDescription());
		else
			mTvDescription.setVisibility(View.GONE);
		// The index is the caller's position as plain text with no offset, so position 0 shows
		// "0"; no digit conversion is applied, unlike the group header.
		mTvIndex.setText(position + "");
		mTvTitle.setText(item.getTitle());
		mTvPostCount.setText(item.getLinkCount() + " "
				+ mRes.getString(R.string.post));
		// The null argument sits where MediaListHolderLayout passes a ProgressBar, so no progress
		// view is tied to this download.
		ImageDownloader.downloadThumbnail(mContext, item.getMediaServer(),
				item.getImageUrl(), null, mImgPic);
	}

	public int getHotTopicId() {
		return mHotTopic.getId();
	}
}
