/*
 * Composes a short text post with an optional location and uploads it. onCreate binds the views.
 * For a signed-in user it creates the location finder, wires the counter, send button and location
 * box, then prefills any shared text. Send checks that the text is not blank and passes the text
 * and location to UploadTweet.postTweet. That call's listener drives the loading dialog and, on
 * success, returns RESULT_OK to the caller and closes.
 */
package ir.jalnolin.app.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.jalnolin.app.api.model.UploadTweet;
import ir.jalnolin.app.api.model.UserProfile;
import ir.jalnolin.app.dialog.LoadingDialog;
import ir.jalnolin.app.geo.LocationFinder;
import ir.jalnolin.app.ui.custom.NTextView;
import ir.jalnolin.app.ui.custom.NToast;
import ir.jalnolin.app.ui.view.ActionbarView;
import ir.jalnolin.app.util.ActivityUtil;
import ir.jalnolin.app.util.Font;

public class PostTweetActivity extends BaseFragmentActivity {

    private Button mBtnSend;
    private CheckBox mChkGetLocation;
    private EditText mEtText;
    private Location mLocation;
    private LocationFinder mLocationFinder;
    /**
     * Shows how many of 500 characters remain.
     */
    private NTextView mTvLimit;

    private View.OnClickListener mOnSubmitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isEverythigValid()) {
                postTweet();
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener mOnLocationCheckChange = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Same as the link form: with no last known location, the GPS settings open and the
            // box is unchecked. The resulting listener call then clears mLocation.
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

    private TextWatcher mEditTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Counts the untrimmed text, so 20 characters show "480". Past 500 it shows a negative
            // number, since nothing here caps the input.
            mTvLimit.setText(500 - mEtText.getText().toString().length() + "");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private ResultListener mOnUploadResultListener = new ResultListener() {

        @Override
        public void onStart() {
            super.onStart();
            LoadingDialog.show(mContext);
        }

        @Override
        public void onSuccess() {
            LoadingDialog.dismiss(mContext);
            NToast.show(mContext, R.string.toast_tweet_upload_successfull);
            // Lets an activity that started this one for a result know that a post went out.
            PostTweetActivity.this.setResult(RESULT_OK);
            PostTweetActivity.this.finish();
        }

        @Override
        public void onFaild(String error) {
            LoadingDialog.dismiss(mContext);
            NToast.show(mContext, error);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_tweet);
        initViews();
        if (!UserProfile.isUserLogin(mContext)) {
            ActivityUtil.startAuthActivity(this);
            NToast.show(mContext, R.string.toast_error_user_not_login);
            finish();
        } else {
            mLocationFinder = new LocationFinder(mContext);

            // The watcher is added before readIntentExtra, so prefilled shared text updates the
            // counter too.
            mEtText.addTextChangedListener(mEditTextWatcher);
            mBtnSend.setOnClickListener(mOnSubmitClickListener);
            mChkGetLocation.setOnCheckedChangeListener(mOnLocationCheckChange);
            readIntentExtra();
        }

    }

    private void readIntentExtra() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String intentText = extras.getString(Intent.EXTRA_TEXT);
            if (intentText != null) {
                mEtText.setText(intentText);
            }
        }
    }

    private boolean isEverythigValid() {
        boolean isValid = true;
        // Only blank text is rejected, and text of only spaces counts as empty because of the
        // trim. Length above 500 is not checked here.
        if (mEtText.getText().toString().trim().length() == 0) {
            isValid = false;
            NToast.show(mContext, R.string.toast_error_post_tweet_text_is_empty);
        }
        return isValid;
    }

    protected void postTweet() {
        UploadTweet uploadTweet = new UploadTweet();
        uploadTweet.setLocation(mLocation);
        uploadTweet.setText(mEtText.getText().toString());
        UploadTweet.postTweet(mContext, uploadTweet, mOnUploadResultListener);
    }

    @Override
    protected void onStart() {
        // Connects after super.onStart, unlike the link form, and disconnects before super.onStop.
        super.onStart();
        mLocationFinder.connect();
    }

    @Override
    protected void onStop() {
        mLocationFinder.disconnect();
        super.onStop();
    }

    private void initViews() {
        mEtText = (EditText) findViewById(R.id.activity_post_tweet_et_text);
        mChkGetLocation = (CheckBox) findViewById(R.id.activity_post_tweet_chk_get_location);
        mTvLimit = (NTextView) findViewById(R.id.activity_post_tweet_tv_limit);
        mBtnSend = (Button) findViewById(R.id.activity_post_tweet_btn_send);
        mEtText.setTypeface(Font.getDefault(mContext));
        mChkGetLocation.setTypeface(Font.getDefault(mContext));
        mActionbarView = new ActionbarView(this);
    }
}
