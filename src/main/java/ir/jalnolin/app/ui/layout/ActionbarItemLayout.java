package ir.jalnolin.app.ui.layout;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ir.jalnolin.app.R;

/**
 * Action bar item that shows a single icon, with horizontal padding and the bar's full height.
 */
public class ActionbarItemLayout extends BaseLayout {

	private ImageView mImgItem;

	public ActionbarItemLayout(Context context) {
		super(context);

		// The third argument of the constructor names a theme attribute, not a style, so the style
		// is given as the icon's theme, whose values its attributes fall back to.
		mImgItem = new ImageView(new ContextThemeWrapper(mContext, R.style.ActonbarIcons), null, 0);

		setBackgroundResource(R.drawable.actoinbar_items_selector);

		int padding = mRes
				.getDimensionPixelSize(R.dimen.actionbar_items_padding);

		setPadding(padding, 0, padding, 0);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		setLayoutParams(params);

		// The same LayoutParams object is given to this layout and its icon, so changing it later
		// changes both.
		mImgItem.setLayoutParams(params);

		addView(mImgItem);

	}

	public void setIcon(int iconResId) {
		mImgItem.setImageResource(iconResId);
	}

}
