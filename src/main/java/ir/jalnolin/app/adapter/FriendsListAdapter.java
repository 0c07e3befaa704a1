/*
 * Lists user relations with a name, an avatar and a follow or unfollow button. Each bind clears
 * the old avatar before the download so a recycled row does not show the previous user's picture,
 * then picks the button label and action from the relation status. A tap disables the button and
 * asks Profile.changeFollowStatus to change the relation; the callback shows a loading dialog
 * while it runs, and on either outcome dismisses it and re-enables the button. On success it also
 * rewrites the stored relation status and flips the label and the pending action.
 */
package ir.jalnolin.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.jalnolin.app.api.model.Profile;
import ir.jalnolin.app.api.model.Relation;
import ir.jalnolin.app.api.model.UserProfile;
import ir.jalnolin.app.dialog.LoadingDialog;
import ir.jalnolin.app.ui.custom.NTextView;
import ir.jalnolin.app.ui.custom.NToast;
import ir.jalnolin.app.util.Font;
import ir.jalnolin.app.util.ImageDownloader;

import java.util.ArrayList;

public class FriendsListAdapter extends BaseArrayAdapter<Relation> {

	
	public FriendsListAdapter(Context context) {
		super(context, R.layout.fragment_group_list_row, new ArrayList<Relation>());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.fragment_group_list_row, null);
			holder.initViews(convertView);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();
		holder.mTvTitle.setText(getItem(position).getUsername());
		holder.mImgPic.setImageDrawable(null);
		ImageDownloader.downloadAvatar(mContext, getItem(position).getMediaServer(), getItem(position).getAvatar(), holder.mImgPic);	
		setRelationStatus(holder, position);
		return convertView;
	}
	
	/**
	 * FRIEND and FOLLWING rows are shown as followed, so the button offers unfollow; FOLLOWER and
	 * NONE rows offer follow.
	 */
	private void setRelationStatus(Holder holder,int position) {
		Relation.RelationStatus status = getItem(position).getRelationStatus();
		switch (status) {
		case FRIEND:
		case FOLLWING:
			holder.mBtnFriendship.setText(R.string.unfollow);
			holder.mBtnFriendship.setOnClickListener(new OnFriendshipClickListener(holder, position, Profile.FollowStatus.UNFOLLOW));
			break;
		case FOLLOWER:
		case NONE:
			holder.mBtnFriendship.setText(R.string.follow);
			holder.mBtnFriendship.setOnClickListener(new OnFriendshipClickListener(holder, position, Profile.FollowStatus.FOLLOW));
		}
	}

	/**
	 * One listener per bind, holding the row's holder, position and the action it will send; the
	 * action flips after each success, so repeated taps alternate.
	 */
	private class OnFriendshipClickListener implements View.OnClickListener{

		int position;
		Profile.FollowStatus followStatus;
		Holder holder;
		public OnFriendshipClickListener(Holder holder, int position, Profile.FollowStatus followStatus) {
			this.holder = holder;
			this.position = position;
			this.followStatus = followStatus;
		}

		@Override
		public void onClick(View arg0) {
			// Disabled until the request ends, so a second tap cannot send a duplicate change.
			arg0.setEnabled(false);
			Profile.changeFollowStatus(mContext, getItem(position).getUsername(), followStatus, mOnChangeRelationshipResultListener);
		}
				
		/**
		 * Created with the listener, so its callbacks use that listener's holder, position and
		 * current followStatus.
		 */
		private ResultListener mOnChangeRelationshipResultListener = new ResultListener() {
			
			@Override
			public void onSuccess() {
				LoadingDialog.dismiss(mContext);
				holder.mBtnFriendship.setEnabled(true);
				NToast.show(mContext, R.string.toast_reqeust_submited);
				UserProfile.cleanUpdateProfileCache(mContext);
				// The relation keeps "follows me" (code 2) and now has "I follow" (code 1) as just
				// set, so the row shows it when drawn again.
				Relation relation = getItem(position);
				boolean followsMe = relation.getRelationStatus() == Relation.RelationStatus.FOLLOWER
						|| relation.getRelationStatus() == Relation.RelationStatus.FRIEND;
				// Example: a FOLLOWER row tapped to follow gives 2 + 1 = 3; a FRIEND row
				// unfollowed gives 2 + 0 = 2.
				relation.setRelationStatusCode((followsMe ? 2 : 0) + (followStatus == Profile.FollowStatus.FOLLOW ? 1 : 0));
				// The label, and the next tap, now offer the opposite of the action just done.
				if(followStatus == Profile.FollowStatus.UNFOLLOW){
					holder.mBtnFriendship.setText(R.string.follow);
					followStatus = Profile.FollowStatus.FOLLOW;
				}else{
					holder.mBtnFriendship.setText(R.string.unfollow);
					followStatus = Profile.FollowStatus.UNFOLLOW;
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				LoadingDialog.show(mContext);
			}
			
			@Override
			public void onFaild(String errorMessage) {
				LoadingDialog.dismiss(mContext);
				holder.mBtnFriendship.setEnabled(true);
				NToast.show(mContext, errorMessage);
			}
		};
		
	}

	private class Holder {
		private NTextView mTvTitle;
		private Button mBtnFriendship;
		private ImageView mImgPic;

		public void initViews(View view) {
			mTvTitle = (NTextView) view.findViewById(R.id.activity_group_list_row_tv_name);
			mBtnFriendship = (Button) view.findViewById(R.id.activity_group_list_row_btn_membership);
			mImgPic = (ImageView) view.findViewById(R.id.activity_group_list_row_img_pic);
			
			// The button's typeface is set once per inflated row, not on every bind.
			mBtnFriendship.setTypeface(Font.getDefault(mContext));
		}
	}

}
