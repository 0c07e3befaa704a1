/*
 * Gives each layout subclass a LinearLayout whose context, resources and inflater are already set
 * when either constructor returns, so a subclass can inflate views and read resources straight
 * after calling super.
 */
package ir.jalnolin.app.ui.layout;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class BaseLayout extends LinearLayout {

	protected Context mContext;
	protected Resources mRes;
	protected LayoutInflater mInflater;

	public BaseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BaseLayout(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.mContext = context;
		this.mRes = mContext.getResources();
		mInflater = LayoutInflater.from(mContext);
	}

}
