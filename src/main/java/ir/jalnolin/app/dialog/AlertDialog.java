/*
 * Shows a message with a submit button and an optional cancel button; callers set the text and
 * listeners after construction, once initViews has found the views in the layout.
 */
package ir.jalnolin.app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import ir.jalnolin.app.R;
import ir.jalnolin.app.ui.custom.NTextView;

public class AlertDialog extends BaseDialog {

	private Button					mBtnCancel;
	private Button					mBtnSubmit;
	private NTextView				mTvText;

	/**
	 * Default cancel behaviour; setOnCancelClickListener replaces it, so a replacement that should
	 * close the dialog must call dismiss itself.
	 */
	private View.OnClickListener	onCancelClickListener	= new View.OnClickListener() {

																									@Override
																									public void onClick(View v) {
																										dismiss();
																									}
																								};

	public AlertDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_alert);
		initViews();
	}

	public void setText(String text) {
		mTvText.setText(text);
	}

	public void setCancelText(String text) {
		mBtnCancel.setText(text);
	}

	public void setSubmitText(String text) {
		mBtnSubmit.setText(text);
	}

	/**
	 * Hiding uses GONE rather than INVISIBLE, so the cancel button also gives up its space in the
	 * layout.
	 */
	public void setSingleButton(boolean isSingleButton) {
		if (isSingleButton) {
			mBtnCancel.setVisibility(View.GONE);
		} else {
			mBtnCancel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Submit has no default listener: until one is set, tapping it does nothing, not even dismiss.
	 */
	public void setOnSubmitClickListener(View.OnClickListener onClickListener) {
		mBtnSubmit.setOnClickListener(onClickListener);
	}

	public void setOnCancelClickListener(View.OnClickListener onClickListener) {
		mBtnCancel.setOnClickListener(onClickListener);
	}

	private void initViews() {
		mBtnCancel = (Button) findViewById(R.id.dialog_alert_btn_cancel);
		mBtnSubmit = (Button) findViewById(R.id.dialog_alert_btn_submit);
		mTvText = (NTextView) findViewById(R.id.dialog_alert_tv_text);

		mBtnCancel.setOnClickListener(onCancelClickListener);
	}
}
