/*
 * Dialog list whose items are string resource ids, each row showing the resolved string.
 */
package ir.jalnolin.app.adapter;

import android.content.Context;

public class MediaPickerDialogAdapter extends ListDialogAdapter<Integer>{

	public MediaPickerDialogAdapter(Context context) {
		super(context);
	}

	@Override
	public String getTitle(int position) {
		return mRes.getString(getItem(position));
	}

}
