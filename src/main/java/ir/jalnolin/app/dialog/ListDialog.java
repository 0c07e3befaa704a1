/*
 * Base for list dialogs: loads the shared list layout and exposes its ListView and title view;
 * subclasses must create mAdapter and attach it to mListView themselves.
 */
package ir.jalnolin.app.dialog;

import android.content.Context;
import android.widget.ListView;

import ir.jalnolin.app.R;
import ir.jalnolin.app.adapter.ListDialogAdapter;
import ir.jalnolin.app.ui.custom.NTextView;

public class ListDialog extends BaseDialog {
	protected ListDialogAdapter		mAdapter;
	protected ListView		mListView;
	protected NTextView		mTvTitle;

	public ListDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_list);
		initViews();
	}

	private void initViews() {
		mListView = (ListView) findViewById(R.id.dialog_list_lst);
		mTvTitle = (NTextView) findViewById(R.id.dialog_list_tv_title);
	}

}
