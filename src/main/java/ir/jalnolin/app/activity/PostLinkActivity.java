/*
 * Collects a link post and uploads it. onCreate restores a pending camera path and binds the
 * views. A user without a stored profile is sent to sign-in; otherwise the category, subject and
 * group spinners are filled from the profile and any media shared through the intent is attached.
 * Media can also come from the picker dialog, whose results arrive in onActivityResult and go to
 * the media holder view. Send runs isEverythingValid and, if it passes, startUpload builds an
 * UploadLink from the fields, spinner choices, media ids and optional location.
 */
package ir.jalnolin.app.activity;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.jalnolin.app.api.model.PairValue;
import ir.jalnolin.app.api.model.UploadLink;
import ir.jalnolin.app.api.model.UserProfile;
import ir.jalnolin.app.dialog.LoadingDialog;
import ir.jalnolin.app.dialog.MediaPickerDialog;
import ir.jalnolin.app.geo.LocationFinder;
import ir.jalnolin.app.ui.custom.NToast;
import ir.jalnolin.app.ui.view.ActionbarView;
import ir.jalnolin.app.ui.view.PostLinkMediaHolderView;
import ir.jalnolin.app.util.ActivityUtil;
import ir.jalnolin.app.util.Font;
import ir.ellarix.util.Logg;
import ir.ellarix.util.NetUtil;
import ir.ellarix.util.PathFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Form for posting a link with optional media, URL and location, sent either to Jalnolin or to a
 * group.
 */
public class PostLinkActivity extends BaseFragmentActivity {

    private Button mBtnAttachMedia;
    private Button mBtnSend;
    private CheckBox mChkGetLocation;

    private EditText mEtDescription;
    private EditText mEtTitle;
    private EditText mEtUrl;

    /**
     * Null unless the location box is checked and a last known location was found; it is sent as
     * is with the post.
     */
    private Location mLocation;
    private LocationFinder mLocationFinder;

    private PostLinkMediaHolderView mMediaHolderView;

    /**
     * A new dialog replaces this one on every attach click. In a recreated instance it stays null
     * until the next click, which is why the camera result falls back to mCapturedImagePath.
     */
    private MediaPickerDialog mMediaPickerDialog;
    /** The camera's file of an earlier instance, for a result that reaches a recreated one. */
    private String mCapturedImagePath;
    private UserProfile mProfile;

    private Spinner mSpinCategory;
    private Spinner mSpinGroups;
    private Spinner mSpinSubjects;
    private CheckBox mChkSendToJalnolin;

    private View.OnClickListener mOnAttachMediaClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mMediaPickerDialog = new MediaPickerDialog(mContext);
            mMediaPickerDialog.show();
        }
    };

    private View.OnClickListener mOnSendClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isEverythingValid()) {
                startUpload();
            }
        }
    };

    /**
     * Drives the loading dialog around UploadLink.uploadLink. The dialog is shown when the upload
     * starts. On success it is dismissed after the form is finished. On failure the given error
     * text is shown and the form stays open for another try.
     */
    private ResultListener mOnUploadResultListener = new ResultListener() {

        @Override
        public void onStart() {
            super.onStart();
            LoadingDialog.show(mContext);
        }

        @Override
        public void onSuccess() {
            NToast.show(mContext, R.string.toast_link_upload_successfull);
            PostLinkActivity.this.finish();
            LoadingDialog.dismiss(mContext);
        }

        @Override
        public void onFaild(String error) {
            NToast.show(mContext, error);
            LoadingDialog.dismiss(mContext);
        }

    };

    private CompoundButton.OnCheckedChangeListener mOnGetLocationCheckChange = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checking uses only the last known fix. When there is none, the GPS settings open and
            // the box is unchecked again; that change calls this listener with false and leaves
            // mLocation null.
            if (isChecked) {
                mLocation = mLocationFinder.getLastLocation();
                if (mLocation == null) {
                    mLocationFinder.showGPSSetting();
                    mChkGetLocation.setChecked(false);
                }
            } else {
                mLocation = null;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_link);
        // onActivityResult runs after onCreate, so the saved path is already in place when a
        // camera result reaches a recreated instance.
        if (savedInstanceState != null)
            mCapturedImagePath = savedInstanceState.getString("captured_image");
        initViews();
        mActionbarView.setTitle(mRes.getString(R.string.post_link));
        mChkSendToJalnolin.setChecked(true);
        mChkGetLocation.setOnCheckedChangeListener(mOnGetLocationCheckChange);
        // Created before the profile check because onStart and onStop call it even when the
        // activity is finishing.
        mLocationFinder = new LocationFinder(mContext);
        mProfile = UserProfile.load(mContext);
        // Without a stored profile the spinners and shared media are skipped, since setSpinners
        // reads mProfile.
        if (mProfile == null) {
            NToast.show(mContext, R.string.toast_error_user_not_login);
            this.finish();
            ActivityUtil.startAuthActivity(this);
        } else {
            setSpinners();
            readIntentExtraForMedia();
        }

    }

    /**
     * Handles a share into this form. The EXTRA_STREAM Uri is turned into a file path and routed
     * to the image, audio or video slot by the intent's MIME type prefix; other types are ignored.
     * Any failure, including a null type throwing on startsWith, is logged and shown as a retry
     * toast.
     */
    private void readIntentExtraForMedia() {
        Intent intent = getIntent();
        String type = intent.getType();
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey(Intent.EXTRA_STREAM)) {
            try {
                Uri uri = bundle.getParcelable(Intent.EXTRA_STREAM);
                String fileAddress = PathFinder.getPath(mContext, uri);
                if (type.startsWith(mRes.getString(R.string.media_type_image))) {
                    mMediaHolderView.addImage(fileAddress);
                } else if (type
                        .startsWith(mRes.getString(R.string.media_type_audio))) {
                    mMediaHolderView.addAudio(fileAddress);
                } else if (type
                        .startsWith(mRes.getString(R.string.media_type_video))) {
                    mMediaHolderView.addVideo(fileAddress);
                }

            } catch (Throwable e) {
                Logg.printStackTrace(e);
                NToast.show(mContext, R.string.toast_error_try_again);
            }
        }
    }

    private void setSpinners() {
        setSpinner(mSpinCategory, mProfile.getCategoriesList(),
                getString(R.string.post_link_no_category));
        setSpinner(mSpinSubjects, mProfile.getSubjectsList(),
                getString(R.string.post_link_no_subject));
        setSpinner(mSpinGroups, mProfile.getGroupList(),
                getString(R.string.post_link_no_group));
    }

    /**
     * Index 0 of each spinner holds the placeholder title, so profile entry i sits at position i +
     * 1. The get*Id methods undo this shift and treat position 0 as nothing selected.
     */
    private void setSpinner(Spinner spinner, List<PairValue> listPairedValue,
            String defaultTitle) {
        List<String> listItems = new ArrayList<String>();
        listItems.add(defaultTitle);
        for (PairValue pairValue : listPairedValue) {
            listItems.add(pairValue.getTitle());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, listItems);
        adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A camera result carries no Uri to resolve. The photo is the file the dialog gave the
            // camera, or, after recreation when the dialog is null, the path saved in
            // onSaveInstanceState.
            if (requestCode == mRes
                    .getInteger(R.integer.media_picker_camera_image)) {
                mMediaHolderView.addImage(mMediaPickerDialog == null ? mCapturedImagePath
                        : mMediaPickerDialog.getCapturedImageFile().getAbsolutePath());
            } else {
                // Gallery, video and audio picks return a content Uri that PathFinder turns into a
                // file path. Request codes matching none of the three are ignored.
                String path = PathFinder.getPath(mContext, data.getData());
                if (requestCode == mRes.getInteger(R.integer.media_picker_image)) {
                    mMediaHolderView.addImage(path);
                } else if (requestCode == mRes
                        .getInteger(R.integer.media_picker_video)) {
                    mMediaHolderView.addVideo(path);
                } else if (requestCode == mRes
                        .getInteger(R.integer.media_picker_audio)) {
                    mMediaHolderView.addAudio(path);
                }
            }
        }
    }

    /**
     * Keeps the file the camera writes, as this instance may be gone when the photo comes back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the dialog's file if a capture was started. Otherwise a path restored earlier is
        // written back, so it also survives a second recreation.
        if (mMediaPickerDialog != null && mMediaPickerDialog.getCapturedImageFile() != null)
            mCapturedImagePath = mMediaPickerDialog.getCapturedImageFile().getAbsolutePath();
        outState.putString("captured_image", mCapturedImagePath);
    }

    @Override
    protected void onStart() {
        // Paired with disconnect in onStop, so the finder is connected only while the form is
        // visible.
        mLocationFinder.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mLocationFinder.disconnect();
        super.onStop();
    }

    /**
     * Checks run in order and stop at the first failure, which is the only one toasted: network
     * first, then media uploads still running (a null id list), then title length. The title's raw
     * length counts spaces, so "abcde" fails and "abcdef" passes.
     */
    protected boolean isEverythingValid() {
        boolean isValid = false;
        if (!NetUtil.isConnected(mContext)) {
            NToast.show(mContext, R.string.toast_error_no_network_access);
        } else if (mMediaHolderView.getUploadedIdsList() == null) {
            NToast.show(mContext,
                    R.string.toast_error_post_link_upload_in_progress);
        } else if (mEtTitle.getText().toString().length() < 6) {
            NToast.show(mContext, R.string.toast_error_post_link_title_is_short);
        } else {
            // Posting to Jalnolin needs a description, media or a non-blank URL, and a category.
            // Otherwise only a group is required.
            if (mChkSendToJalnolin.isChecked()) {
                if (mEtDescription.getText().toString().length() == 0) {
                    NToast.show(mContext,
                            R.string.toast_error_post_link_desc_is_short);
                } else if (mMediaHolderView.getUploadedIdsList().size() == 0
                        && mEtUrl.getText().toString().trim().length() == 0) {
                    NToast.show(mContext,
                            R.string.toast_error_post_link_choose_media_or_url);
                } else if (mSpinCategory.getSelectedItemPosition() == 0) {
                    NToast.show(mContext,
                            R.string.toast_error_post_link_category_is_not_selected);
                } else {
                    isValid = true;
                }
            } else {
                if (mSpinGroups.getSelectedItemPosition() == 0) {
                    NToast.show(mContext,
                            R.string.toast_error_post_link_group_not_selected);
                } else {
                    isValid = true;
                }
            }

        }
        return isValid;
    }

    protected void startUpload() {
        UploadLink uploadLink = new UploadLink();
        // Every field is sent whatever the destination. Unselected spinners give null ids, and the
        // location is null unless the box was checked.
        uploadLink.setCategoryId(getCategoryId());
        uploadLink.setDescription(mEtDescription.getText().toString());
        uploadLink.setDestinId(getDestinId());
        uploadLink.setGroupId(getGroupId());
        uploadLink.setLocation(getLocation());
        uploadLink.setMediaIdsList(mMediaHolderView.getUploadedIdsList());
        uploadLink.setSubjectId(getSubjectId());
        uploadLink.setTitle(mEtTitle.getText().toString());
        // The prefix is added only if the URL is non-blank after trimming, and joined to the
        // trimmed text.
        if (mEtUrl.getText().toString().trim().length() > 0) {
            uploadLink.setUrl(mRes.getString(R.string.post_link_url_prefix)
                    + mEtUrl.getText().toString().trim());
        }
        UploadLink.uploadLink(mContext, uploadLink, mOnUploadResultListener);
    }

    /**
     * Maps the spinner position back to the profile list: position 0 gives null, and position 3
     * gives the entry at index 2 of getCategoriesList().
     */
    protected String getCategoryId() {
        String categoryId;
        int pos = mSpinCategory.getSelectedItemPosition();
        if (pos == 0) {
            categoryId = null;
        } else {
            categoryId = mProfile.getCategoriesList().get(pos - 1).getId();
        }
        return categoryId;
    }

    /**
     * Same position shift as getCategoryId, applied to the subjects list.
     */
    protected String getSubjectId() {
        String subjectId;
        int pos = mSpinSubjects.getSelectedItemPosition();
        if (pos == 0) {
            subjectId = null;
        } else {
            subjectId = mProfile.getSubjectsList().get(pos - 1).getId();
        }
        return subjectId;
    }

    protected Location getLocation() {
        return mLocation;
    }

    protected String getDestinId() {
        // "1" when sending to Jalnolin is checked, "2" otherwise.
        return mChkSendToJalnolin.isChecked() ? "1" : "2";
    }

    /**
     * Same position shift as getCategoryId, applied to the group list.
     */
    protected String getGroupId() {
        String groupId;
        int pos = mSpinGroups.getSelectedItemPosition();
        if (pos == 0) {
            groupId = null;
        } else {
            groupId = mProfile.getGroupList().get(pos - 1).getId();
        }
        return groupId;
    }

    /**
     * Binds the form's views, gives the text controls the app's default font and wires the attach
     * and send buttons. onCreate calls it before any other use of these fields.
     */
    private void initViews() {
        mActionbarView = new ActionbarView(this);

        mSpinCategory = (Spinner) findViewById(R.id.activity_post_link_spin_categories);
        mSpinSubjects = (Spinner) findViewById(R.id.activity_post_link_spin_subjects);
        mSpinGroups = (Spinner) findViewById(R.id.activity_post_link_spin_groups);

        mBtnAttachMedia = (Button) findViewById(R.id.activity_post_link_btn_attach_media);
        mBtnSend = (Button) findViewById(R.id.activity_post_link_btn_send);

        mEtUrl = (EditText) findViewById(R.id.activity_post_link_et_url);
        mEtTitle = (EditText) findViewById(R.id.activity_post_link_et_title);
        mEtDescription = (EditText) findViewById(R.id.activity_post_link_et_text);

        mChkGetLocation = (CheckBox) findViewById(R.id.activity_post_link_chk_get_location);
        mChkSendToJalnolin = (CheckBox) findViewById(R.id.activity_post_link_chk_send_to_jalnolin);

        mBtnAttachMedia.setTypeface(Font.getDefault(mContext));
        mBtnSend.setTypeface(Font.getDefault(mContext));
        mEtUrl.setTypeface(Font.getDefault(mContext));
        mEtTitle.setTypeface(Font.getDefault(mContext));
        mEtDescription.setTypeface(Font.getDefault(mContext));
        mChkGetLocation.setTypeface(Font.getDefault(mContext));
        mChkSendToJalnolin.setTypeface(Font.getDefault(mContext));

        mMediaHolderView = new PostLinkMediaHolderView(this);

        mBtnAttachMedia.setOnClickListener(mOnAttachMediaClickListener);
        mBtnSend.setOnClickListener(mOnSendClickListener);
    }
}
