/*
 * Binds MenuItem rows for the sliding menu. getView reuses a recycled row when the list passes one
 * back, and keeps that row's views in a Holder stored as its tag, so findViewById runs once per
 * inflated row and not on every scroll.
 */
package ir.jalnolin.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ir.jalnolin.app.R;
import ir.jalnolin.app.model.MenuItem;
import ir.jalnolin.app.ui.custom.NTextView;

import java.util.ArrayList;

/**
 * Sliding menu rows: an icon and the item's text, taken from its text resource or else its title.
 */
public class MenuAdapter extends BaseArrayAdapter<MenuItem> {

	public MenuAdapter(Context context) {
		super(context, R.layout.layout_menu_row, new ArrayList<MenuItem>());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			// With a null parent, the layout params of the row's root in the XML are not applied
			// against the list.
			convertView = mInflater.inflate(R.layout.layout_menu_row, null);
			holder.initView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		MenuItem item = getItem(position);
		holder.mImgIcon.setImageResource(item.getIconResId());
		// A text resource id of 0 means none is set, so the plain title string is shown instead of
		// a resource lookup.
		holder.mTvTitle.setText(item.getTextResId() != 0 ? mRes.getString(item.getTextResId()) : item.getTitle());
		return convertView;
	}

	private class Holder {
		private ImageView mImgIcon;
		private NTextView mTvTitle;

		public void initView(View view) {
			mImgIcon = (ImageView) view.findViewById(R.id.layout_menu_row_img_icon);
			mTvTitle = (NTextView) view.findViewById(R.id.layout_menu_row_tv_title);
		}
	}
}
