/*
 * Shows one image, named by the intent extras, in a zoomable view and adds save and share buttons
 * to the action bar. The image shown is the URL as given, while both buttons download a full-size
 * URL derived from it by getOriginalImageUrl. Download progress uses a notification keyed by a
 * random id. Share runs every save-success step first, then passes the downloaded file to
 * ImageDownloader.shareImage.
 */
package ir.jalnolin.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.jalnolin.app.api.model.Media;
import ir.jalnolin.app.ui.custom.NToast;
import ir.jalnolin.app.ui.layout.ActionbarItemLayout;
import ir.jalnolin.app.ui.notif.MediaDownloadNotification;
import ir.jalnolin.app.ui.view.ActionbarView;
import ir.jalnolin.app.util.ImageDownloader;
import ir.ellarix.util.DeviceUtil;

import java.io.File;
import java.util.Random;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewerActivity extends BaseFragmentActivity  {
    private String imageUrl = null;
    private String imageTitle;
    private ImageView mImg;
    private PhotoViewAttacher mAttacher;
    private MediaDownloadNotification mMediaDownloadNotification;

    private int mNotifId;
    private Media.MediaServer mMediaServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageUrl = getIntent().getExtras().getString("image_url");
        imageTitle = getIntent().getExtras().getString("image_tltle");
        // The int extra is used as an ordinal into MediaServer.values(), so it must lie within
        // that enum's range or the array lookup throws.
        mMediaServer = Media.MediaServer.values()[getIntent().getExtras().getInt("image_server")];

        setContentView(R.layout.activity_imageviewer);

        // A missing or empty URL ends the activity before any view or notification is set up, and
        // return skips the rest of onCreate.
        if (imageUrl == null || imageUrl.length() == 0) {
            NToast.show(mContext, R.string.toast_error_in_play_media);

            finish();
            return;
        }

        initViews();

        // The id is in 0..99. The same id lets onFaild cancel exactly this screen's notification.
        mNotifId = new Random().nextInt(100);
        mMediaDownloadNotification = new MediaDownloadNotification(mContext, mNotifId, imageTitle, Media.MediaType.IMAGE);

        ImageDownloader.downloadThumbnail(mContext, mMediaServer, imageUrl, null, mImg);

        addSaveAndShareIconsToActoinbar();
    }

    private void addSaveAndShareIconsToActoinbar() {
    	 
    	ActionbarItemLayout item = new ActionbarItemLayout(mContext);
    	item.setIcon(R.drawable.ic_actionbar_download);
		item.setOnClickListener(new OnSaveClickListener());
		mActionbarView.getExtraItemsHolder().addView(item);
    	 
    	item = new ActionbarItemLayout(mContext);
    	item.setIcon(R.drawable.ic_actionbar_share);
		item.setOnClickListener(new onShareClickListener());
		mActionbarView.getExtraItemsHolder().addView(item);
	}

	/**
	 * Cuts the URL just before the last 'w' for NEW_SERVER or the last '_' for OLD_SERVER. For
	 * example, ".../pic_s.jpg" on OLD_SERVER becomes ".../pic". Any other server value yields an
	 * empty string.
	 */
	protected String getOriginalImageUrl() {
    	String url = "";

    	switch (mMediaServer) {
		case NEW_SERVER:
			url = imageUrl.substring(0, imageUrl.lastIndexOf("w"));
			break;

		case OLD_SERVER:
			url = imageUrl.substring(0, imageUrl.lastIndexOf("_"));
			break;

		default:
			break;
		}

    	return url;
	}

	private class OnSaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) { 
            NToast.show(mContext, R.string.in_download_mode);
            
            mMediaDownloadNotification.showStartDownloading(); 
            Media.download(mContext, Media.MediaType.IMAGE, getOriginalImageUrl(), imageTitle, new OnResultListener()); 
        } 
    }
    
    /**
     * It overrides onClick entirely and differs from save only in its result listener, which adds
     * the share step.
     */
    private class onShareClickListener extends OnSaveClickListener {
    	@Override
    	public void onClick(View v) {
    		NToast.show(mContext, R.string.in_download_mode);
    		
    		mMediaDownloadNotification.showStartDownloading();
    		Media.download(mContext, Media.MediaType.IMAGE, getOriginalImageUrl(), imageTitle, new onShareResultListener());
    	}
	}   
    
    private class onShareResultListener extends OnResultListener {
    	@Override
    	public void onSuccess(Object object) {
    		// super runs first, so the toast, the completion notification and the gallery refresh
    		// happen before sharing.
    		super.onSuccess(object);
    		ImageDownloader.shareImage(mContext, (File)object, imageTitle);
    	}
	}
    private class OnResultListener extends ResultListener {

        @Override
        public void onSuccess(Object object) {
            NToast.show(mContext, R.string.toast_download_file_successfull);
            // The result object is assumed to be the saved File.
            mMediaDownloadNotification.showComplete((File) object);
            DeviceUtil.refreshGallery(ImageViewerActivity.this, (File) object);
        }

        @Override
        public void onFaild(String error) {
            NToast.show(mContext, error);
            MediaDownloadNotification.cancelNotification(mContext, mNotifId);
        }
    }

    private void initViews() {
        mImg = (ImageView) findViewById(R.id.activity_imageviewer_img);
        // The attacher must wrap the view after findViewById has found it. It is kept in a field
        // so it stays attached for the life of the screen.
        mAttacher = new PhotoViewAttacher(mImg);
        mActionbarView = new ActionbarView(this); 
    }

}
