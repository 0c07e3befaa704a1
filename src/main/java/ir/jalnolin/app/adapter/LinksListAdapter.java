/*
 * Loads links instead of posts into the inherited post list, reusing the parent's paging flags,
 * progress circle and empty view.
 */
package ir.jalnolin.app.adapter;

import android.content.Context;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.jalnolin.app.api.model.Link;
import ir.jalnolin.app.api.model.Post;
import ir.jalnolin.app.api.model.PostFilter;
import ir.jalnolin.app.ui.layout.CircleProgressLayout;
import ir.jalnolin.app.ui.layout.EmptyListLayout;

import java.util.List;

public class LinksListAdapter extends PostsListAdapter {

	public LinksListAdapter(Context context, PullToRefreshListView listView, PostFilter filter, CircleProgressLayout circleProgressLayout, EmptyListLayout emptyListLayout) {
		super(context,listView, filter, circleProgressLayout, emptyListLayout);
	}
	
	@Override
	public void downloadList(PostFilter filter) {
		Link.laodLinksList(mContext , filter, new ResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(List<?> result) {
				super.onSuccess(result);
				List<Link> listLinks = (List<Link>) result;
				for (Link link : listLinks) {
					add(link);
				}
				if(listLinks.size() < Post.LIMIT){
					isLastPage = true;
				}
				finishTask();
			}

			@Override
			public void onFaild(String errorMessage) {
				super.onFaild(errorMessage);
				mEmptyListLayout.setText(errorMessage);
				finishTask();
			}
			
			// Shared by success and failure: clears the downloading flag so another page can be
			// requested, redraws, stops the pull-to-refresh indicator and hides the progress
			// circle.
			private void finishTask(){
				isInDownloadingMode = false;
				notifyDataSetChanged();
				mListView.onRefreshComplete();
				mCircleProgressLayout.setVisibility(View.GONE);
			}
			@Override
			public void onStart() {
				super.onStart();
				// Shows the progress circle and a download message in the empty view while
				// loading.
				mEmptyListLayout.setText(R.string.download_in_progress);
				mCircleProgressLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
}
