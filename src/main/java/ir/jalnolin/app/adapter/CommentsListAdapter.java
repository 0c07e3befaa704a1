/*
 * Shows the comments of one post, each row drawn by a CommentView over the view_comment layout.
 * The adapter starts empty, so the caller fills it. A reply button on another user's comment
 * builds an UploadComment that takes the replied comment's id as parent plus its thread and post
 * type, opens UploadCommentDialog, and on dismiss inserts the returned comment below the parent.
 * The context must be an Activity, since it is cast to one for CommentView and for the sign-in
 * screen.
 */
package ir.jalnolin.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.model.Comment;
import ir.jalnolin.app.api.model.UploadComment;
import ir.jalnolin.app.api.model.UserProfile;
import ir.jalnolin.app.dialog.BaseDialog;
import ir.jalnolin.app.dialog.UploadCommentDialog;
import ir.jalnolin.app.ui.view.CommentView;
import ir.jalnolin.app.util.ActivityUtil;

import java.util.ArrayList;

public class CommentsListAdapter extends BaseArrayAdapter<Comment> {

	/**
	 * Post id sent with every reply; kept as an int and turned into a string when the upload is
	 * built.
	 */
	private int mPostId;
	
	public CommentsListAdapter(Context context, int postId) {
		super(context,R.layout.view_comment, new ArrayList<Comment>());
		this.mPostId = postId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.view_comment, null);
			holder.initViews(convertView);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();
		// Rows are recycled, so the reply listener is reset on every bind; clearing it for the
		// user's own comments stops a recycled row from keeping another comment's listener.
		holder.commentView.populate(getItem(position));
		// Users cannot reply to their own comments
		if(getItem(position).getUser().getUserName().equals(UserProfile.getUsername(mContext))){
			holder.commentView.setOnReplyClickListener(null);
		}else{
			holder.commentView.setOnReplyClickListener(new OnReplyClickListener(position));
		}
		return convertView;
	}

	private class Holder
	{
		CommentView commentView;
		
		public void initViews(View view){
			commentView = new CommentView((Activity)mContext, view);
		}
	}
	private class OnReplyClickListener implements View.OnClickListener{

		private int position;
		
		
		public OnReplyClickListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View arg0) {
			// Logged-out users are sent to the sign-in screen and no dialog opens.
			if(UserProfile.isUserLogin(mContext) == false){
				ActivityUtil.startAuthActivity((Activity)mContext);
			}else{
				UploadComment uploadComment = new UploadComment();
				
				uploadComment.setParentId(""+getItem(position).getId());
				uploadComment.setPostId(""+mPostId);
				uploadComment.setThread(getItem(position).getThread());
				uploadComment.setPostType(getItem(position).getPostType());
				
				showUploadCommentDialog(uploadComment,position);
			}
		}
		
	}
	public void showUploadCommentDialog(UploadComment uploadComment, final int commentPosition) {
		UploadCommentDialog dialog = new UploadCommentDialog(mContext, uploadComment);
		dialog.show();
		dialog.setOnDismissListener(new BaseDialog.onDismissListener() {
			@Override
			public void onDismiss(Object object) {
				// The dialog's result object is taken to be the posted Comment.
				Comment c = (Comment)object;
				// A new comment (position -1) is added at the end. A reply goes just after the
				// replied comment, so replying at position 5 inserts at index 6.
				if(commentPosition < 0){
					add(c);
					notifyDataSetChanged();
				}else{
					insert(c, commentPosition+1);
					notifyDataSetChanged();
				}
			}
		});
	}

}
