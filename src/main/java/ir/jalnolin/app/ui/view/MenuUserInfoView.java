/*
 * Shows the saved user's profile in the menu header. The header is hidden at construction.
 * populateProfileInfo loads the stored UserProfile and, when one exists, fills in energy, user
 * name, full name, status text and avatar, shows the header and makes a tap open that user's
 * profile. If no profile is stored, the header stays hidden.
 */
package ir.jalnolin.app.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.model.UserProfile;
import ir.jalnolin.app.ui.custom.NTextView;
import ir.jalnolin.app.util.ActivityUtil;
import ir.jalnolin.app.util.ImageDownloader;

public class MenuUserInfoView extends BaseView
{
	private NTextView mTvEnergy, mTvName, mTvUsername, mTvStatus;
	private ImageView mImgAvatar;
	private LinearLayout mLlHolder;
	private View view;
	private UserProfile mProfile;

	public MenuUserInfoView(Activity activity, View v)
	{
		super(activity);
		view = v;
		initViews();
		setVisibility(View.GONE);
	}

	/**
	 * If no profile is saved, the header is hidden, so it is never tapped without one.
	 */
	public void populateProfileInfo()
	{
		// Kept in a field because the click listener reads the user name from it at tap time.
		mProfile = UserProfile.load(mActivity);
		if (mProfile != null)
		{
			setVisibility(View.VISIBLE);
			// Shows the your_energy string, a space, then the energy value.
			mTvEnergy.setText(mRes.getString(R.string.your_energy) + " "
					+ mProfile.getEnergy());
			mTvUsername.setText(mProfile.getUsername());
			mTvName.setText(mProfile.getFullName());
			mTvStatus.setText(mProfile.getText());
			ImageDownloader.downloadAvatar(mActivity,
					mProfile.getMediaServer(), mProfile.getAvatar(), mImgAvatar);
			// The tap listener is attached only once a profile has loaded.
			mLlHolder.setOnClickListener(mOnViewClickListener);
		} else
			setVisibility(View.GONE);
	}

	private void initViews()
	{
		mTvEnergy = (NTextView) view
				.findViewById(R.id.view_menu_user_info_tv_energy);
		mTvUsername = (NTextView) view
				.findViewById(R.id.view_menu_user_info_tv_username);
		mTvName = (NTextView) view.findViewById(R.id.view_menu_user_info_tv_name);
		mTvStatus = (NTextView) view
				.findViewById(R.id.view_menu_user_info_tv_status);
		mImgAvatar = (ImageView) view
				.findViewById(R.id.view_menu_user_info_img_avatar);
		mLlHolder = (LinearLayout) view
				.findViewById(R.id.view_menu_user_info_ll_holder);
	}

	private View.OnClickListener mOnViewClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			ActivityUtil.startProfileActivity(mActivity, mProfile.getUsername());
		}
	};

	public void setVisibility(int visibility)
	{
		// Only the holder layout's visibility changes; the widgets inside keep their own settings.
		mLlHolder.setVisibility(visibility);
	}
}
