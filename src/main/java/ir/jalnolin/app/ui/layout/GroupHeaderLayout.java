/*
 * Shows one group's header and lets the user change their membership from it. populateValues
 * stores the group and fills in the title, description, counts, avatar and button label. The
 * button's click listener then reads that stored group and asks Group to change the status. On
 * success it writes the returned status back into the group and refreshes the button label.
 * getGroupId and the listener both need populateValues to have run first, since mGroup is null
 * until then.
 */
package ir.jalnolin.app.ui.layout;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.jalnolin.app.api.model.Group;
import ir.jalnolin.app.ui.custom.NTextView;
import ir.jalnolin.app.ui.custom.NToast;
import ir.jalnolin.app.util.Font;
import ir.jalnolin.app.util.ImageDownloader;
import ir.ellarix.util.StringUtil;

public class GroupHeaderLayout extends BaseLayout {

	private NTextView mTvTitle;
	private NTextView mTvDescription;
	private NTextView mTvMemeberCount;
	private NTextView mTvPostCount;
	private Button mBtnMembership;
	private ImageView mImgPic;
	/**
	 * Set by populateValues and later changed by the membership callback, so the button label
	 * follows the latest status.
	 */
	private Group mGroup;

	public GroupHeaderLayout(Context context) {
		super(context);
		mInflater.inflate(R.layout.layout_group_header, this);
		initViews();
	}

	public void populateValues(Group group) {
		mGroup = group;
		mTvTitle.setText(mGroup.getTitle());
		mTvDescription.setText(mGroup.getDescription());

		// Each count becomes text by appending an empty string and is passed through
		// StringUtil.convertEnNumToFa before the localized unit word is added after a space.
		mTvMemeberCount.setText(StringUtil.convertEnNumToFa(mGroup
				.getMemberCount() + "") + " " + mRes.getString(R.string.member));
		mTvPostCount.setText(StringUtil.convertEnNumToFa(mGroup.getLinkCount()
				+ "") + " " + mRes.getString(R.string.post));

		ImageDownloader.downloadAvatar(mContext, mGroup.getMediaServer(),
				mGroup.getImageUrl(), mImgPic);
		mBtnMembership.setText(mRes.getString(Group
				.getMembershipTypeTextResId(mGroup)));
		mBtnMembership.setOnClickListener(mOnMembershipClickListener);
	}

	public int getGroupId() {
		return mGroup.getId();
	}

	private void initViews() {
		mTvTitle = (NTextView) findViewById(R.id.layout_group_tv_title);
		mTvDescription = (NTextView) findViewById(R.id.layout_group_tv_description);
		mTvMemeberCount = (NTextView) findViewById(R.id.layout_group_tv_member_count);
		mTvPostCount = (NTextView) findViewById(R.id.layout_group_tv_post_count);
		mImgPic = (ImageView) findViewById(R.id.layout_group_img_pic);
		mBtnMembership = (Button) findViewById(R.id.layout_group_tv_btn_membership);
		// The button gets the default typeface here, once, because it is a plain Button rather
		// than an NTextView.
		mBtnMembership.setTypeface(Font.getDefault(mContext));
	}

	private OnClickListener mOnMembershipClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Group.changeMembershipStatus(mContext, mGroup.getId(),
					mGroup.getMemberStatus(), new ResultListener() {

						@Override
						public void onSuccess(Object object) {
							super.onSuccess(object);
							Group.MemberStatus newStatus = (Group.MemberStatus) object;
							mGroup.setMemberStatus(newStatus);
							mBtnMembership.setText(mRes
									.getString(Group
											.getMembershipTypeTextResId(mGroup)));
							NToast.show(mContext, R.string.toast_reqeust_submited);
						}
						
						@Override
						public void onFaild(String error) {
							super.onFaild(error);
							NToast.show(mContext, error);
						}
					});
		}
	};

}
