/*
 * Base for the app's dialogs: a transparent, untitled Dialog that keeps its context and resources
 * for subclasses, plus a listener that receives a result object on close.
 */
package ir.jalnolin.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Window;

import ir.jalnolin.app.R;

public class BaseDialog extends Dialog {
	protected Context			mContext;
	protected Resources			mRes;
	protected onDismissListener	mDismissListener;

	public BaseDialog(Context context) {
		super(context, R.style.TransparentDialog);
		// Must be requested before any setContentView, which is why subclasses set their layout
		// only after calling this constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mContext = context;
		mRes = context.getResources();
	}

	public void setOnDismissListener(onDismissListener onDismissListener) {
		mDismissListener = onDismissListener;
	}

	public static interface onDismissListener {

		void onDismiss(Object object);

	}
}
