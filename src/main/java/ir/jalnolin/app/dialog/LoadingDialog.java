/*
 * Shows one shared progress dialog through static show and dismiss calls. The instance is created
 * lazily with the context of the first show, and dismiss clears it, so the next show builds a
 * fresh dialog for the new context.
 */
package ir.jalnolin.app.dialog;

import android.content.Context;
import android.widget.LinearLayout;

import ir.jalnolin.app.R;
import ir.jalnolin.app.ui.layout.CircleProgressLayout;

public class LoadingDialog extends BaseDialog {

	private LinearLayout				mLlLayout;
	private static LoadingDialog	mLoadingDialog	= null;
	private CircleProgressLayout		mCircleProgressLayout;

	public LoadingDialog(Context context) {
		super(context);
		mLlLayout = new LinearLayout(mContext);

		setContentView(mLlLayout);
		mLlLayout.setBackgroundResource(R.drawable.dialog_bg_shape);
		mCircleProgressLayout = new CircleProgressLayout(mContext);
		mLlLayout.addView(mCircleProgressLayout);
	}

	private static LoadingDialog getInstance(Context context) {
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(context);
		}
		return mLoadingDialog;
	}

	public static void show(Context context) {
		getInstance(context).show();
	}

	/**
	 * When no dialog exists this only clears the field, so repeated calls are allowed.
	 */
	public static void dismiss(Context context) {
		if (mLoadingDialog != null) {
			getInstance(context).dismiss();
		}
		mLoadingDialog = null;
	}
}
