/*
 * Binds action bar widgets that already exist in the activity's layout and switches them between a
 * menu mode and a back mode. The one-argument constructor starts in back mode and builds no
 * sliding menu. The constructor that takes a MainActivity builds a SlidingMenu holding the menu
 * and notification layouts and starts in menu mode. In back mode the menu button finishes the
 * activity, and the compose, notification, filter and combo box widgets are hidden. Compose and
 * notification stay hidden whenever no user is logged in.
 */
package ir.jalnolin.app.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import ir.jalnolin.app.R;
import ir.jalnolin.app.activity.MainActivity;
import ir.jalnolin.app.api.model.UserProfile;
import ir.jalnolin.app.ui.custom.NTextView;
import ir.jalnolin.app.ui.custom.combobox.ComboBoxView;
import ir.jalnolin.app.ui.layout.MenuLayout;
import ir.jalnolin.app.ui.layout.NotifesLayout;
import ir.ellarix.util.SizeUtil;

public class ActionbarView extends BaseView
{
	private NTextView mTvTitle;
	private ImageView mImgCompose, mImgFilter, mImgNotif, mImgMenu;
	private RelativeLayout mRlNotifHolder;
	private LinearLayout mLlExtraItemsnHolder, mLlMenu;
	private SlidingMenu mSlidingMenu;
	private MenuLayout mMenuLayout;
	private NotifesLayout mNotifesLayout;
	private MainActivity mMainActivityInstance = null;
	private boolean isInBackMode = false;
	private NTextView mTvNotifCount;
	private ComboBoxView mComboBoxView;

	// #end fields

	// #start listeners
	private View.OnClickListener mOnRightMenuClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Menu-mode action for the menu button, set by changeIconVisibility(false) and, for
			// logged-out users, by configSlidingMenu.
			mSlidingMenu.showSecondaryMenu();
		}
	};
	private View.OnClickListener mOnLeftMenuClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mSlidingMenu.showMenu();
		}
	};
	private View.OnClickListener mOnBackClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mActivity.finish();
		}
	};
	// #end listeners

	// #start constructors
	public ActionbarView(Activity activity)
	{
		super(activity);
		mActivity = activity;
		mMainActivityInstance = null;
		initViews();
		changeIconVisibility(true);
	}

	public ActionbarView(Activity activity, MainActivity mainActivity)
	{
		super(activity);
		mMainActivityInstance = mainActivity;
		initViews();
		// Must follow initViews, because it puts click listeners on mRlNotifHolder and mLlMenu.
		// changeIconVisibility then sets mLlMenu's listener again.
		configSlidingMenu();
		changeIconVisibility(false);
	}
	// #end constructors

	// #start methods
	private void initViews()
	{
		mRlNotifHolder = (RelativeLayout) mActivity
				.findViewById(R.id.view_actionbar_rl_notif_holder);
		mImgCompose = (ImageView) mActivity
				.findViewById(R.id.view_actionbar_img_compose);
		mImgFilter = (ImageView) mActivity
				.findViewById(R.id.view_actionbar_img_filter);
		mImgNotif = (ImageView) mActivity
				.findViewById(R.id.view_actionbar_img_notif);
		mImgMenu = (ImageView) mActivity
				.findViewById(R.id.view_actionbar_img_menu);
		mTvTitle = (NTextView) mActivity
				.findViewById(R.id.view_actionbar_tv_launcher);
		mTvNotifCount = (NTextView) mActivity
				.findViewById(R.id.view_actionbar_tv_notif_count);
		mLlMenu = (LinearLayout) mActivity
				.findViewById(R.id.view_actionbar_ll_menu);
		mLlExtraItemsnHolder = (LinearLayout) mActivity
				.findViewById(R.id.view_actionbar_ll_extra_items_holder);

		mComboBoxView = new ComboBoxView(mActivity);
	}

	public ComboBoxView getComboBoxView()
	{
		return mComboBoxView;
	}

	/**
	 * Attaches the menu to the whole window with full-screen swiping, a 240dp behind width and a
	 * 4dp shadow, both converted to pixels through SizeUtil.
	 */
	private void configSlidingMenu()
	{
		mSlidingMenu = new SlidingMenu(mActivity);
		mMenuLayout = new MenuLayout(mActivity, mMainActivityInstance,
				mSlidingMenu);
		mNotifesLayout = new NotifesLayout(mActivity, mSlidingMenu,
				mMainActivityInstance);

		mSlidingMenu.attachToActivity(mActivity, SlidingMenu.SLIDING_WINDOW);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		mSlidingMenu.setBehindWidth(SizeUtil.getInstance(mActivity)
				.getRootPxFromDp(240));
		mSlidingMenu.setShadowWidth(SizeUtil.getInstance(mActivity)
				.getRootPxFromDp(4));
		// A logged-in user gets the notification list as the primary menu, opened by tapping the
		// notification holder, and the menu layout as the secondary one. A logged-out user gets
		// only the menu layout in RIGHT mode.
		if (UserProfile.isUserLogin(mMainActivityInstance))
		{
			mSlidingMenu.setMenu(mNotifesLayout);
			mSlidingMenu.setSecondaryMenu(mMenuLayout);
			mSlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
			mRlNotifHolder.setOnClickListener(mOnLeftMenuClickListener);
		} else
		{
			mSlidingMenu.setMenu(mMenuLayout);
			mSlidingMenu.setMode(SlidingMenu.RIGHT);
			mLlMenu.setOnClickListener(mOnRightMenuClickListener);
		}
	}

	public void setTitle(String title)
	{
		mTvTitle.setText(title);
	}

	public void setOnNotifClickListener(View.OnClickListener listener)
	{
		mRlNotifHolder.setOnClickListener(listener);
	}

	public void setOnFilterClickListener(View.OnClickListener listener)
	{
		mImgFilter.setOnClickListener(listener);
	}

	public void setOnComposeClickListener(View.OnClickListener listener)
	{
		mImgCompose.setOnClickListener(listener);
	}

	public void setOnMenuClickListener(View.OnClickListener listener)
	{
		mLlMenu.setOnClickListener(listener);
	}

	public LinearLayout getExtraItemsHolder()
	{
		return mLlExtraItemsnHolder;
	}

	public SlidingMenu getSlidingMenu()
	{
		return mSlidingMenu;
	}

	public void setOnBackMode(boolean isInBackMode)
	{
		this.isInBackMode = isInBackMode;
		changeIconVisibility(isInBackMode);
		// Only the MainActivity constructor makes the sliding menu.
		if (mSlidingMenu == null)
			return;
		// In back mode swiping no longer opens the menu; otherwise swiping works anywhere on
		// screen.
		if (isInBackMode)
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		else
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	public boolean isInBackMode()
	{
		return isInBackMode;
	}

	/**
	 * Back mode shows the back icon and makes the menu button finish the activity; menu mode shows
	 * the menu icon and opens the secondary menu. The filter and combo box simply follow the mode.
	 */
	private void changeIconVisibility(boolean isInBackMode)
	{
		int visiblity = View.VISIBLE;
		if (isInBackMode)
		{
			visiblity = View.GONE;
			mImgMenu.setImageResource(R.drawable.ic_actionbar_back);
			mLlMenu.setOnClickListener(mOnBackClickListener);
		} else
		{
			visiblity = View.VISIBLE;
			mImgMenu.setImageResource(R.drawable.ic_actionbar_menu);
			mLlMenu.setOnClickListener(mOnRightMenuClickListener);
		}

		// Compose and the notification holder follow the mode only for a logged-in user and are
		// hidden otherwise.
		if (UserProfile.isUserLogin(mActivity))
		{
			mImgCompose.setVisibility(visiblity);
			mRlNotifHolder.setVisibility(visiblity);
		} else
		{
			mImgCompose.setVisibility(View.GONE);
			mRlNotifHolder.setVisibility(View.GONE);
		}
		mImgFilter.setVisibility(visiblity);
		mComboBoxView.setVisibility(visiblity);
	}

	public void setComboboxVisibility(int visibility)
	{
		mComboBoxView.setVisibility(visibility);
	}

	public void setNotifCount(int notifCount)
	{
		// A positive count shows the badge with the number; zero or a negative count hides it and
		// clears its text.
		if (notifCount > 0)
		{
			mTvNotifCount.setVisibility(View.VISIBLE);
			mTvNotifCount.setText(notifCount + "");
		} else
		{
			mTvNotifCount.setVisibility(View.GONE);
			mTvNotifCount.setText("");
		}
	}
	// #end methods
}
