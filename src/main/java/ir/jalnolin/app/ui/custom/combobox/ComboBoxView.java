/*
 * A drop-down selector whose title text view is already in the activity's layout. Tapping the
 * title opens a PopupWindow below it, holding a ListView backed by ComboboxAdapter. Picking a row
 * first notifies the optional listener, then copies the row's title into the title view and closes
 * the popup. setAdapter replaces all rows and shows the first row's title.
 */
package ir.jalnolin.app.ui.custom.combobox;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import ir.jalnolin.app.R;
import ir.jalnolin.app.ui.custom.NTextView;
import ir.jalnolin.app.ui.view.BaseView;
import ir.ellarix.util.SizeUtil;

import java.util.ArrayList;
import java.util.List;

public class ComboBoxView extends BaseView {
    private NTextView mTvTitle;
    private ListView mListView;

    /**
     * Created once in initViews and reused every time the title is tapped.
     */
    private PopupWindow mWindowsPopper;

    private onMenuItemClickListener mOnMenuItemClickListener;
    private int mMenuWidth;

    private ComboboxAdapter mAdapter;

    public ComboBoxView(Activity activity) {
        super(activity);
        initViews();
    }

    private void initViews() {
        // The title is looked up in the whole activity, so the layout holding this id must be set
        // before construction.
        mTvTitle = (NTextView) mActivity
                .findViewById(R.id.layout_combo_box_tv_title);
        mListView = new ListView(mActivity);
        mListView.setCacheColorHint(mRes.getColor(R.color.combo_box_menu_bg));
        mAdapter = new ComboboxAdapter(mActivity);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(onItemClickListener);
        mTvTitle.setOnClickListener(mOnTitleClickListener);

        // Example: a 1080-pixel-wide screen gives 1080 / 1.9 = 568.4, truncated to 568 pixels.
        mMenuWidth = (int) (SizeUtil.getInstance(mActivity).getScreenWidth() / 1.9);

        mWindowsPopper = new PopupWindow(mListView, mMenuWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, touchable outside and a background drawable together let a touch outside the
        // popup close it.
        mWindowsPopper.setFocusable(true);
        mWindowsPopper.setBackgroundDrawable(mRes
                .getDrawable(R.color.combo_box_menu_bg));
        mWindowsPopper.setOutsideTouchable(true);
    }

    /**
     * Only the title is hidden or shown; an open popup is not affected.
     */
    public void setVisibility(int visiblity) {
        mTvTitle.setVisibility(visiblity);

    }

    public void setAdapter(List<ComboBoxViewItem> list) {
        mAdapter.clear();
        for (ComboBoxViewItem item : list) {
            mAdapter.add(item);
        }
        // An empty list clears the rows but leaves the previous title text showing.
        if (list.size() > 0)
            mTvTitle.setText(list.get(0).title);
    }

    View.OnClickListener mOnTitleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The popup hangs from the title's bottom-left corner and is shifted right by the
            // title's left offset within its parent.
            mWindowsPopper.showAsDropDown(mTvTitle,
                    mTvTitle.getLeft(), 0);
        }
    };
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapter, View view,
                                int position, long arg3) {
            // The listener gets the picked item before the title changes and the popup closes.
            if (mOnMenuItemClickListener != null) {
                mOnMenuItemClickListener
                        .onItemClick(mAdapter
                                .getItem(position));
            }
            mTvTitle.setText(mAdapter.getItem(position).title);
            mWindowsPopper.dismiss();
        }
    };

    /**
     * Each row is inflated once; getView then reuses it through a Holder stored in the view's tag,
     * so findViewById runs only when a row is created.
     */
    private class ComboboxAdapter extends ArrayAdapter<ComboBoxViewItem> {

        public ComboboxAdapter(Context context) {
            super(context, R.layout.view_combo_box_row, new ArrayList<ComboBoxViewItem>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;

            if (convertView == null) {

                holder = new Holder();

                convertView = LayoutInflater.from(mActivity).inflate(
                        R.layout.view_combo_box_row, null);

                holder.initViews(convertView);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.tvTitle.setText(getItem(position).title);

            return convertView;
        }

        private class Holder {
            private NTextView tvTitle;

            public void initViews(View convertView) {
                tvTitle = (NTextView) convertView
                        .findViewById(R.id.layout_combobox_row_tv_title);

            }
        }
    }

    /**
     * Callback for a chosen ComboBoxViewItem, registered with setOnMenuItemClickListener.
     */
    public interface onMenuItemClickListener {
        public void onItemClick(ComboBoxViewItem item);
    }

    /**
     * Changes only the shown text; the adapter rows and any selection are left as they are.
     */
    public void setText(String string) {
        mTvTitle.setText(string);
    }

    public void setOnMenuItemClickListener(
            onMenuItemClickListener onMenuItemClickListener) {
        this.mOnMenuItemClickListener = onMenuItemClickListener;
    }

}
