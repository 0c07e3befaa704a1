/*
 * Shows a ranked list of hot topics in a pull-to-refresh list. The constructor installs its own
 * empty view on the list and downloads the whole list at once; there is no paging and no refresh.
 * Results are appended in arrival order, and each row is a HotTopicLayout built in code rather
 * than inflated.
 */
package ir.jalnolin.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.jalnolin.app.api.model.HotTopic;
import ir.jalnolin.app.ui.custom.NPullToRefreshListView;
import ir.jalnolin.app.ui.layout.EmptyListLayout;
import ir.jalnolin.app.ui.layout.HotTopicLayout;

import java.util.ArrayList;
import java.util.List;

public class HotTopicsListAdapter extends BaseArrayAdapter<HotTopic> {
	
	private EmptyListLayout mEmptyListLayout;
	private NPullToRefreshListView mPullToRefreshListView;

	public HotTopicsListAdapter(Context context, NPullToRefreshListView pullToRefreshListView) {
		super(context, R.layout.layout_hot_topic,new ArrayList<HotTopic>());
		this.mPullToRefreshListView= pullToRefreshListView;
		mEmptyListLayout = new EmptyListLayout(mContext);
		mPullToRefreshListView.getRefreshableView().setEmptyView(mEmptyListLayout);
		// Called last, after the empty view exists, because onStart writes to it.
		downloadHotTopicsList();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = holder.initViews();
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();
		
		// Ranks are 1-based: the first row shows rank 1.
		holder.mHotTopicLayout.populateValues(getItem(position), position+1, false);
		
		
		return convertView;
	}
	
	private void downloadHotTopicsList(){
		HotTopic.downloadHotTopicsList(mContext, new ResultListener() {
			@Override
			public void onStart() {
				super.onStart();
				mEmptyListLayout.setText(R.string.in_download_mode);
			}
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(List<?> result) {
				super.onSuccess(result);
				List<HotTopic> listHots = (List<HotTopic>) result;
				for (HotTopic t : listHots) {
					// Each add notifies the list, which redraws as topics arrive.
					add(t);
				}
			}
			@Override
			public void onFaild(String errorMessage) {
				super.onFaild(errorMessage);
				// On failure the error text replaces the download message in the empty view.
				mEmptyListLayout.setText(errorMessage);
			}
		});
		
	}
	
	private class Holder{
		
		HotTopicLayout mHotTopicLayout;
		public HotTopicLayout initViews() {
			mHotTopicLayout = new HotTopicLayout(mContext);
			return mHotTopicLayout;
		}
		
	}

}
