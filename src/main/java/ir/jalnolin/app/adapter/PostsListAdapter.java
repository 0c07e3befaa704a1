/*
 * Base for post lists that load one page at a time. Binding the last row starts a download of the
 * next page unless the final page has already arrived. A pull-to-refresh clears the list and
 * reloads page one. Subclasses supply downloadList, and when results arrive they must clear
 * isInDownloadingMode and set isLastPage. Each row is drawn by a PostView attached to the inflated
 * view.
 */
package ir.jalnolin.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.model.Post;
import ir.jalnolin.app.api.model.PostFilter;
import ir.jalnolin.app.ui.layout.CircleProgressLayout;
import ir.jalnolin.app.ui.layout.EmptyListLayout;
import ir.jalnolin.app.ui.view.PostView;

import java.util.ArrayList;

public abstract class PostsListAdapter extends BaseArrayAdapter<Post> implements
		PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * fields
	 */
	boolean isInDownloadingMode = false;
	/**
	 * Set by subclasses once a response holds less than a full page; it stops further paging until
	 * a refresh.
	 */
	protected boolean isLastPage;
	PullToRefreshListView mListView;
	protected EmptyListLayout mEmptyListLayout;
	protected CircleProgressLayout mCircleProgressLayout;
	private PostFilter mFilter;

	public PostsListAdapter(Context context, PullToRefreshListView listView,
			PostFilter filter,
			CircleProgressLayout circleProgressLayout,
			EmptyListLayout emptyListLayout) {
		super(context, 0, new ArrayList<Post>());
		mListView = listView;
		mEmptyListLayout = emptyListLayout;
		mFilter = filter;
		// The adapter registers itself, so pulls on the list reach onRefresh.
		mListView.setOnRefreshListener(this);
		mCircleProgressLayout = circleProgressLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The downloading flag stops repeated binds of the last row from starting overlapping
		// downloads.
		if (!isLastPage && position == getCount() - 1 && !isInDownloadingMode) {
			isInDownloadingMode = true;
			// The division is integer division, so with 2×LIMIT posts loaded the ceiling is 2 and
			// the next page requested is 3.
			mFilter.setPage((int) (Math.ceil(getCount() / Post.LIMIT * 1.0)
					+ 1.0));
			downloadList(mFilter);
		}
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.view_post, null);
			holder = new Holder();
			holder.initViews(convertView);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();

		holder.postView.populatePostDetail(getItem(position),
				false);

		return convertView;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing the list and resetting isLastPage first lets paging start again from page one.
		clear();
		isLastPage = false;
		mFilter.setPage(1);
		downloadList(mFilter);
	}

	public abstract void downloadList(PostFilter filter);

	/**
	 * view holder class
	 */
	private class Holder {
		PostView postView;

		public void initViews(View view) {
			// The context is cast to Activity, so the adapter must be built with an Activity
			// context.
			postView = new PostView(
					(Activity) mContext, view);
		}
	}

}
