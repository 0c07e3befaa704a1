/*
 * Feeds a pull-to-refresh grid of groups, one page at a time. Binding the last row starts a
 * download of the next page unless one is running or the last page has arrived; results are
 * appended, optionally dropping top groups, and the grid's refresh indicator is stopped. Pulling
 * to refresh, or calling refresh, clears the rows and starts again from page 1. Nothing is
 * requested at construction, and getView only runs for existing rows, so the caller must request
 * the first page. A membership button asks Group.changeMembershipStatus to change the status and
 * relabels the row with the returned status.
 */
package ir.jalnolin.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.jalnolin.app.api.model.Group;
import ir.jalnolin.app.ui.custom.NTextView;
import ir.jalnolin.app.ui.custom.NToast;
import ir.jalnolin.app.ui.layout.EmptyListLayout;
import ir.jalnolin.app.util.Font;
import ir.jalnolin.app.util.ImageDownloader;
import ir.ellarix.util.Logg;

import java.util.ArrayList;
import java.util.List;

public class GroupsListAdapter extends BaseArrayAdapter<Group> implements PullToRefreshBase.OnRefreshListener<GridView> {

	/**
	 * Set while a page request is in flight so repeated binds of the last row start only one
	 * request.
	 */
	private boolean isInDownloadingMode = false;
	/**
	 * Set once a page shorter than Group.LIMIT arrives, stopping further page requests until
	 * refresh.
	 */
	private boolean isLastPage = false;
	/**
	 * When false, groups marked as top groups are left out of appended results; each download call
	 * replaces it.
	 */
	private boolean needShowTopGroups = true;
	/** The last page that came; skipped top groups make it differ from the row count. */
	private int mLoadedPage = 0;

	private EmptyListLayout mEmptyListLayout;
	private PullToRefreshGridView mGridView;
	
	public GroupsListAdapter(Context context, PullToRefreshGridView gridView) {
		super(context,R.layout.fragment_group_list_row, new ArrayList<Group>());
		this.mGridView = gridView;
		// The grid's empty view must be an EmptyListLayout; it shows the download state and
		// errors.
		mEmptyListLayout = (EmptyListLayout) gridView.getRefreshableView().getEmptyView();
		gridView.setOnRefreshListener(this);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Logg.i("STATUS: "+isInDownloadingMode + "  "+isLastPage + "  "+position  +"  "+getCount());
		// Load the next page once the last row is shown
		if(isInDownloadingMode== false && isLastPage == false && position == getCount() -1){
			isInDownloadingMode = true;
			// Pages are numbered from 1: with pages 1 and 2 loaded, this asks for page 3.
			downloadGroupList(mLoadedPage + 1, needShowTopGroups);
		}
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.fragment_group_list_row, null);
			holder.initViews(convertView);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();
		
		holder.mTvTitle.setText(getItem(position).getTitle());
		
		// Groups that need an invitation get no click action; every other row gets a listener for
		// its own position.
		if(getItem(position).getMembershipType() == Group.MembershipType.NEED_INVITATION){
			holder.mBtnMembership.setOnClickListener(null);
		}else{
			holder.mBtnMembership.setOnClickListener(new onMembershipClickListener(holder, position));
		}
		holder.mBtnMembership.setText(mRes.getString(Group.getMembershipTypeTextResId(getItem(position))));
		
		ImageDownloader.downloadAvatar(mContext,getItem(position).getMediaServer() , getItem(position).getImageUrl(), holder.mImgPic);

		return convertView;
	}

	private class onMembershipClickListener implements View.OnClickListener{

		private int position;
		Holder holder;
		
		public onMembershipClickListener(Holder holder, int positoin) {
			this.holder = holder;
			this.position = positoin;
		}
		
		@Override
		public void onClick(View arg0) {
			// The current member status is sent, and the callback receives the new status to store
			// on the item.
			Group.changeMembershipStatus(mContext, getItem(position).getId(), getItem(position).getMemberStatus(), new ResultListener() {
				
				@Override
				public void onSuccess(Object object) {
					super.onSuccess(object);
					Group.MemberStatus newStatus = (Group.MemberStatus) object;
					getItem(position).setMemberStatus(newStatus);
					holder.mBtnMembership.setText(mRes.getString(Group.getMembershipTypeTextResId(getItem(position))));
					// Rebinds all rows so the label matches the new status in any recycled view.
					notifyDataSetChanged();
					NToast.show(mContext, R.string.toast_reqeust_submited);
				}
				@Override
				public void onFaild(String errorMessage) {
					super.onFaild(errorMessage);
					NToast.show(mContext, errorMessage);
				}
			});
		}
	}
	private class Holder {
		private NTextView mTvTitle;
		private Button mBtnMembership;
		private ImageView mImgPic;

		public void initViews(View view) {
			mTvTitle = (NTextView) view.findViewById(R.id.activity_group_list_row_tv_name);
			mBtnMembership = (Button) view.findViewById(R.id.activity_group_list_row_btn_membership);
			mImgPic = (ImageView) view.findViewById(R.id.activity_group_list_row_img_pic);
			
			mBtnMembership.setTypeface(Font.getDefault(mContext));
		}
	}
	
	public void downloadGroupList(final int page, boolean needShowTopGroups) {
		this.needShowTopGroups = needShowTopGroups;
		Group.downloadGroupList(mContext, page, needShowTopGroups, new ResultListener() {
			@Override
			public void onSuccess(List<?> result) {
				super.onSuccess(result);
				List<Group> listGroup = (List<Group>) result;
				isLastPage = false;
				isInDownloadingMode = false;
				// Recorded before filtering, so a page whose groups are all skipped still advances
				// the page count.
				mLoadedPage = page;
				// A page with fewer than LIMIT items marks the end, and further scrolling requests
				// nothing.
				if(result.size() < Group.LIMIT){
					isLastPage = true;
				}
				for (Group g : listGroup) {
					if(!GroupsListAdapter.this.needShowTopGroups){
						if(!g.isInTopGroup()){
							add(g);
						}
					}else{
						add(g);
					}
				}
				
				mGridView.onRefreshComplete();
			}

			@Override
			public void onFaild(String errorMessage) {
				super.onFaild(errorMessage);
				// Scrolling to the last row again asks for the page again.
				isInDownloadingMode = false;
				mEmptyListLayout.setText(errorMessage);
				mGridView.onRefreshComplete();
			}
			@Override
			public void onStart() {
				super.onStart();
				mEmptyListLayout.setText(mRes.getString(R.string.in_download_mode));
			}
		});
	}

	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		refresh();
	}
	
	public void refresh(){
		clear();
		// Cleared so paging resumes after an earlier last page was reached.
		isLastPage = false;
		mEmptyListLayout.setText(R.string.download_in_progress);
		downloadGroupList(1, needShowTopGroups);
	}

}
