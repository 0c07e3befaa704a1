/*
 * Uploads one media file as soon as the view is built, shows its thumbnail and upload status, and
 * keeps the id the server returns. startUploading passes the file and the progress bar to
 * Client.uploadMedia together with one shared callback. That callback leads to onUploadSuccess or
 * onUploadFaild. After a failure the status text works as a retry button that calls startUploading
 * again.
 */
package ir.jalnolin.app.ui.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.Client;
import ir.jalnolin.app.ui.custom.NTextView;
import ir.ellarix.util.Logg;

import java.io.File;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class PostLinkMediaLayout extends BaseLayout {

    private ImageView mImgPic;
    private ImageView mImgStatus;
    private NTextView mTvStatus;
    private ProgressBar mProgressUpload;
    private File mFile;
    private String mUploadedMediaId;

    /**
     * An upload counts as a success only with HTTP 200 and a JSON body whose "status" is
     * "success". A missing key throws JSONException, which is handled like any other failure.
     */
    private AjaxCallback<JSONObject> mOnUploadCallbackListener = new AjaxCallback<JSONObject>() {

        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            super.callback(url, object, status);
            if (status.getCode() == HttpURLConnection.HTTP_OK) {
                try {
                    handleSuccess(object);
                } catch (JSONException e) {
                    onUploadFaild();
                }
            } else
                onUploadFaild();
        }

        private void handleSuccess(JSONObject object) throws JSONException {
            if (object.getString("status").equals("success")) {
                // Set only on success, so getUploadedMediaId returns null until an upload
                // succeeds.
                mUploadedMediaId = object.getString("id");
                onUploadSuccess();
            } else {
                onUploadFaild();
            }
        }

    };

    private View.OnClickListener mOnStatusClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            startUploading();
        }
    };

    public PostLinkMediaLayout(Context context, Drawable thumbnail, File mediaFile) {
        super(context);
        mInflater.inflate(R.layout.layout_post_link_media, this);
        initViews();
        // The views and the file must both be set before startUploading runs, because the upload
        // uses the file and the progress bar.
        mFile = mediaFile;
        mImgPic.setImageDrawable(thumbnail);
        startUploading();
    }

    private void startUploading() {
        // Removes the retry handler, so taps on the status text while a request is running don't
        // start a second upload.
        mTvStatus.setOnClickListener(null);
        Client.uploadMedia(mContext, mFile, mProgressUpload, mOnUploadCallbackListener);
    }

    public String getUploadedMediaId() {
        return mUploadedMediaId;
    }

    protected void onUploadFaild() {
        mTvStatus.setText(R.string.post_link_media_upload_faild);
        mTvStatus.setOnClickListener(mOnStatusClickListener);
    }

    protected void onUploadSuccess() {
        mTvStatus.setText(R.string.post_link_media_upload_success);
        // After a success the status icon becomes a remove icon; its click handler comes from
        // setOnRemoveClickListener.
        mImgStatus.setImageResource(R.drawable.ic_remove);
    }

    /*
     * Maps views.
     */
    public void initViews() {
        mImgPic = (ImageView) findViewById(R.id.layout_post_link_media_img_pic);
        mImgStatus = (ImageView) findViewById(R.id.layout_post_link_media_img_status);
        mProgressUpload = (ProgressBar) findViewById(R.id.layout_post_link_media_progress);
        mTvStatus = (NTextView) findViewById(R.id.layout_post_link_media_tv_status);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Aborts the pending request so its callback doesn't update the views of a layout that has
        // left the window.
        mOnUploadCallbackListener.abort();
        Logg.i("On Deattach");
    }

    public void setOnRemoveClickListener(OnClickListener listener) {
        mImgStatus.setOnClickListener(listener);
    }
}
