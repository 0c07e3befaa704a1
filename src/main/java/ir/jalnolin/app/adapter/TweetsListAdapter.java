package ir.jalnolin.app.adapter;

import android.content.Context;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.jalnolin.app.api.model.Post;
import ir.jalnolin.app.api.model.PostFilter;
import ir.jalnolin.app.api.model.Tweet;
import ir.jalnolin.app.ui.layout.CircleProgressLayout;
import ir.jalnolin.app.ui.layout.EmptyListLayout;

import java.util.List;

/**
 * Fills the paged post list with tweets. Each page request goes through the tweet loader, results
 * are appended, and a page shorter than LIMIT marks the end of the list. Success and failure both
 * end in the same cleanup, which re-enables paging, refreshes the rows and hides the progress
 * indicators.
 */
public class TweetsListAdapter extends PostsListAdapter {

	public TweetsListAdapter(Context context, PullToRefreshListView listView,
			PostFilter filter,
			CircleProgressLayout circleProgressLayout,
			EmptyListLayout emptyListLayout) {
		super(context, listView, filter, circleProgressLayout, emptyListLayout);
	}

	@Override
	public void downloadList(PostFilter filter) {
		Tweet.loadTwittesList(mContext, filter, new ResultListener() {

			@Override
			public void onStart() {
				super.onStart();
				// While the request runs, the empty-list view shows a progress message.
				mEmptyListLayout.setText(R.string.download_in_progress);
			}

			@Override
			public void onSuccess(List<?> result) {
				super.onSuccess(result);
				// The loader's generic list is cast to tweets without a check.
				List<Tweet> listTweets = (List<Tweet>) result;
				for (Tweet t : listTweets)
					add(t);
				// A short page ends paging; for example, if LIMIT were 10, a page of 7 tweets sets
				// isLastPage.
				if (listTweets.size() < Post.LIMIT)
					isLastPage = true;
				finishTask();
			}

			@Override
			public void onFaild(String errorMessage) {
				super.onFaild(errorMessage);
				// On failure, the error message replaces the progress text in the empty view.
				mEmptyListLayout.setText(errorMessage);
				finishTask();
			}

			private void finishTask() {
				// Clearing the flag lets the next bind of the last row request another page.
				isInDownloadingMode = false;
				notifyDataSetChanged();
				mListView.onRefreshComplete();
				mCircleProgressLayout.setVisibility(View.GONE);
			}

		});
	}

}
