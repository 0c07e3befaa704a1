/*
 * Base adapter for simple dialog lists: every row inflates dialog_list_row and shows one text, and
 * subclasses only supply that text through getTitle.
 */
package ir.jalnolin.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ir.jalnolin.app.R;
import ir.jalnolin.app.ui.custom.NTextView;
import ir.ellarix.util.Logg;

import java.util.ArrayList;

public abstract class ListDialogAdapter<T> extends BaseArrayAdapter<T> {

	public ListDialogAdapter(Context context) {
		super(context, R.layout.dialog_list_row, new ArrayList<T>());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.dialog_list_row, null);
			// The holder caches the title view so recycled rows skip the lookup.
			holder.initView(convertView);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		Logg.i("MENU :"+getTitle(position));
		holder.mTvTitle.setText(getTitle(position));
		return convertView;
	}
	
	/**
	 * Called for each bound row; the text it returns is logged and set on the row's title view.
	 */
	public abstract String getTitle(int position);
	

	private class Holder {
		private NTextView mTvTitle;

		public void initView(View view) {
			mTvTitle = (NTextView) view.findViewById(R.id.dialog_list_row_tv_title);
		}
	}
	
}
