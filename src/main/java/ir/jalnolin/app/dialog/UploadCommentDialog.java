/*
 * Collects comment text and posts it as the current user. The send button rejects blank text.
 * postComment fills the UploadComment given to the constructor with the text, local creation data
 * and the saved profile's user. UploadComment.postComment then drives the loading dialog and, on
 * success, passes the server result to the dismiss listener and closes.
 */
package ir.jalnolin.app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.jalnolin.app.api.model.UploadComment;
import ir.jalnolin.app.api.model.User;
import ir.jalnolin.app.api.model.UserProfile;
import ir.jalnolin.app.ui.custom.NToast;
import ir.jalnolin.app.util.Font;
import ir.ellarix.util.SizeUtil;

public class UploadCommentDialog extends BaseDialog {
	private EditText				mEtText;
	private Button					mBtnSend;
	private UploadComment			mUploadComment;

	private View.OnClickListener	mOnSendClickListener	= new View.OnClickListener() {

															@Override
															public void onClick(View v) {
																// Trimming makes text of only spaces or newlines
																// count as empty.
																if (mEtText.getText().toString().trim().length() == 0) {
																	NToast.show(mContext, R.string.toast_error_commet_is_empty);
																} else {
																	postComment();
																}
															}
														};

	public UploadCommentDialog(Context context, UploadComment uploadComment) {
		super(context);
		setContentView(R.layout.dialog_upload_comment);
		initViews();
		configDialog();
		mUploadComment = uploadComment;
	}

	private void configDialog() {
		// Sets the window width to the screen width minus the pixel value getRootPxFromDp returns
		// for 10.
		getWindow().getAttributes().width = SizeUtil.getInstance(mContext).getScreenWidth() - SizeUtil.getInstance(mContext).getRootPxFromDp(10f);
	}

	private void initViews() {
		mEtText = (EditText) findViewById(R.id.dialog_upload_comment_et_text);
		mBtnSend = (Button) findViewById(R.id.dialog_upload_comment_btn_submit);
		mEtText.setTypeface(Font.getDefault(mContext));
		mBtnSend.setTypeface(Font.getDefault(mContext));

		mBtnSend.setOnClickListener(mOnSendClickListener);
	}

	protected void postComment() {
		mUploadComment.setText(mEtText.getText().toString());
		// A new comment starts with the current time, the "right now" label, a score of 0 and no
		// vote from this user.
		mUploadComment.setCreateTimestamp(System.currentTimeMillis());
		mUploadComment.setCreateTimeText(mRes.getString(R.string.right_now));
		mUploadComment.setScore(0);
		mUploadComment.setUserVoted(false);

		UserProfile		p		= UserProfile.load(mContext);
		User				user	= new User();
		user.setUserAvatar(p.getAvatar());
		user.setUserId(p.getUserId());
		user.setUserName(p.getUsername());
		user.setServerId(p.getServerId());
		mUploadComment.setUser(user);

		UploadComment.postComment(mContext, mUploadComment, new ResultListener() {

			@Override
			public void onStart() {
				super.onStart();
				LoadingDialog.show(mContext);
			}

			@Override
			public void onSuccess(Object object) {
				super.onSuccess(object);

				NToast.show(mContext, R.string.toast_comment_uploaded_successfully);
				if (mDismissListener != null) {
					mDismissListener.onDismiss(object);
				}
				// The listener gets the result before the dialog closes, and the shared loading
				// dialog is cleared last.
				dismiss();
				LoadingDialog.dismiss(mContext);
			}

			@Override
			public void onFaild(String error) {
				super.onFaild(error);
				NToast.show(mContext, error);
				// On failure the dialog stays open with its text, so the user can send again.
				LoadingDialog.dismiss(mContext);
			}

		});
	}
}
