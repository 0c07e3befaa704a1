/*
 * Shows an empty-list message: the constructor inflates the layout and then caches its title view,
 * which both setText overloads write to.
 */
package ir.jalnolin.app.ui.layout;

import android.content.Context;

import ir.jalnolin.app.R;
import ir.jalnolin.app.ui.custom.NTextView;

public class EmptyListLayout extends BaseLayout {

	private NTextView mTvTitle;

	public EmptyListLayout(Context context) {
		super(context);
		mInflater.inflate(R.layout.layout_empty_list, this);
		initViews();
	}

	public void setText(int textResId) {
		mTvTitle.setText(textResId);
	}
	
	public void setText(String text) {
		mTvTitle.setText(text);
	}

	private void initViews() {
		mTvTitle = (NTextView) findViewById(R.id.view_empty_list_tv_title);
	}

}
