/*
 * Home screen that shows either the links list or the tweets list in the fragment holder.
 * Switching through addLinksListFragment or addTweetsListFragment rebuilds the filter dialog, the
 * combo box entries and the compose button's target to match. A filter picked in the combo box, or
 * returned by the filter dialog, is posted as a PostFilter on the default EventBus. A back-stack
 * listener switches the action bar into back mode, and the back key needs a double press to leave.
 * On creation the screen may also prompt for Play services and loads the notification count.
 */
package ir.jalnolin.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import de.greenrobot.event.EventBus;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.jalnolin.app.api.model.PairValue;
import ir.jalnolin.app.api.model.PostFilter;
import ir.jalnolin.app.api.model.UserProfile;
import ir.jalnolin.app.dialog.AlertDialog;
import ir.jalnolin.app.dialog.BaseDialog;
import ir.jalnolin.app.dialog.FilterDialog;
import ir.jalnolin.app.fragment.LinksListFragment;
import ir.jalnolin.app.fragment.TweetsListFragment;
import ir.jalnolin.app.ui.custom.NToast;
import ir.jalnolin.app.ui.custom.combobox.ComboBoxView;
import ir.jalnolin.app.ui.custom.combobox.ComboBoxViewItem;
import ir.jalnolin.app.ui.view.ActionbarView;
import ir.jalnolin.app.util.pref.SettingPref;
import ir.ellarix.util.ActivityUtil;
import ir.ellarix.util.DeviceUtil;
import ir.ellarix.util.Logg;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseFragmentActivity {
	private FilterDialog mFilterDialog;

	/**
	 * With at least one back-stack entry, the action bar's menu button is rewired to pop the
	 * stack. With none, only back mode is turned off.
	 */
	private FragmentManager.OnBackStackChangedListener onBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
		public void onBackStackChanged() {
			Logg.i("ontAdd: " + getSupportFragmentManager().getBackStackEntryCount());
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				mActionbarView.setOnBackMode(true);
				mActionbarView.setOnMenuClickListener(onBackClickListener);
			} else
				mActionbarView.setOnBackMode(false);
		}
	};

	private View.OnClickListener onBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			getSupportFragmentManager().popBackStack();
		}
	};
	private ComboBoxView.onMenuItemClickListener mOnComboboxMenuItemClickListener = new ComboBoxView.onMenuItemClickListener() {

		@Override
		public void onItemClick(ComboBoxViewItem item) {
			// Each entry carries its own PostFilter, built in the populate methods.
			EventBus.getDefault().post(item.getPostFilter());
		}
	};

	private View.OnClickListener mOnPostLinkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			ActivityUtil.startActivity(mContext, PostLinkActivity.class);
		}
	};

	private View.OnClickListener mOnPostTweetClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The request code comes from an integer resource, and onActivityResult compares
			// against the same resource.
			ActivityUtil.startActivityForResult(MainActivity.this, PostTweetActivity.class, mRes.getInteger(R.integer.post_tweet_successfull));
		}
	};

	private BaseDialog.onDismissListener mOnDismissListener = new BaseDialog.onDismissListener() {
		@Override
		public void onDismiss(Object object) {
			// The cast assumes the dialog dismisses with a PostFilter. Any other object throws
			// ClassCastException.
			EventBus.getDefault().post((PostFilter) object);
		}
	};
	private View.OnClickListener mOnFilterClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			mFilterDialog.show();
			// mFilterDialog is replaced on every list switch, so the dismiss listener is attached
			// again on each click.
			mFilterDialog.setOnDismissListener(mOnDismissListener);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		initViews();

		mActionbarView.setOnFilterClickListener(mOnFilterClickListener);

		addLinksListFragment();

		// The listener is registered after the first fragment transaction. That transaction uses
		// replace without the back stack, so it adds no entry.
		getSupportFragmentManager().addOnBackStackChangedListener(onBackStackChangedListener);

		// check availability of google play service
		if (!DeviceUtil.isPlayServicesAvailable(mContext) && SettingPref.needToShowPlayService(mContext)) {
			showDownlaodPlaySeviceDialog();
		}

		downloadNotifCount();
	}

	private void downloadNotifCount() {
		UserProfile.downloadNotifCount(mContext, new ResultListener() {
			@Override
			public void onSuccess(Object object) {
				super.onSuccess(object);

				// Unboxes the result, which is assumed to be an Integer count.
				int notifCount = (Integer) object;
				mActionbarView.setNotifCount(notifCount);

			}
		});
	}

	private void showDownlaodPlaySeviceDialog() {
		final AlertDialog dialog = new AlertDialog(mContext);
		dialog.setText(mRes.getString(R.string.downlaod_play_service_text));
		dialog.setCancelText(mRes.getString(R.string.download_play_service_not_again));
		dialog.setSubmitText(mRes.getString(R.string.download_play_service_download));
		dialog.setOnCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingPref.setNeedToShowPlayService(mContext, false);
				dialog.dismiss();
			}
		});
		dialog.setOnSubmitClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtil.startPlayServicePage(mContext);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * The filter dialog is rebuilt first, so the next filter click uses link filters. The compose
	 * button is then pointed at link posting.
	 */
	public void addLinksListFragment() {
		FragmentTransaction transaction;

		mFilterDialog = new FilterDialog(mContext, PostFilter.FilterType.LINK_FILTER);

		// The action bar may have no combo box, so populating is skipped in that case.
		if (mActionbarView.getComboBoxView() != null)
			populateComboboxForLinkList();

		LinksListFragment linksListFragment = new LinksListFragment(null);
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.activity_frag_holder, linksListFragment);
		transaction.commit();

		mActionbarView.setOnComposeClickListener(mOnPostLinkClickListener);

	}

	public void addTweetsListFragment() {
		FragmentTransaction transaction;
		mFilterDialog = new FilterDialog(mContext, PostFilter.FilterType.TWITT_FILTER);

		if (mActionbarView.getComboBoxView() != null)
			populateComboboxForTweetList();

		TweetsListFragment tweetsListFragment = new TweetsListFragment(null);
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.activity_frag_holder, tweetsListFragment);
		transaction.commit();

		mActionbarView.setOnComposeClickListener(mOnPostTweetClickListener);
	}

	private void populateComboboxForLinkList() {
		List<ComboBoxViewItem> listItems = new ArrayList<ComboBoxViewItem>();

		// Each entry gets a fresh filter from genNewLinkFilter, so the setters on one filter don't
		// change another. The top entry is hot, sorted by "htime", with an interval of 24.
		PostFilter newLinksFilter = PostFilter.genNewLinkFilter(mContext);
		newLinksFilter.setHot(false);
		listItems.add(new ComboBoxViewItem(mRes.getString(R.string.combo_box_new_links), newLinksFilter));

		PostFilter topLinksFilter = PostFilter.genNewLinkFilter(mContext);
		topLinksFilter.setHot(true);
		topLinksFilter.setSortType("htime");
		topLinksFilter.setInterval(24);
		listItems.add(new ComboBoxViewItem(mRes.getString(R.string.combo_box_top_links), topLinksFilter));

		if (UserProfile.isUserLogin(mContext)) {

			PostFilter followingsFilter = PostFilter.genNewLinkFilter(mContext);
			followingsFilter.setFollow(true);
			listItems.add(new ComboBoxViewItem(mRes.getString(R.string.combo_box_followings), followingsFilter));

			UserProfile p = UserProfile.load(mContext);
			// Adds one entry per group in the loaded profile, each filtering on that group's id.
			for (PairValue pairValue : p.getGroupList()) {
				PostFilter groupFilter = PostFilter.genNewLinkFilter(mContext);
				groupFilter.setGroup(pairValue.getId());
				listItems.add(new ComboBoxViewItem(pairValue.getTitle(), groupFilter));
			}
		}

		mActionbarView.getComboBoxView().setOnMenuItemClickListener(mOnComboboxMenuItemClickListener);
		mActionbarView.getComboBoxView().setAdapter(listItems);
		// A logged-out user gets the combo box label set to the top-links text.
		if (!UserProfile.isUserLogin(mContext)) {
			mActionbarView.getComboBoxView().setText(mRes.getString(R.string.combo_box_top_links));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UserProfile.setUserProfileNull();
	}

	/**
	 * The tweet list offers new and top entries, plus followings when logged in. It has no group
	 * entries and sets no combo box label.
	 */
	private void populateComboboxForTweetList() {
		ArrayList<ComboBoxViewItem> list = new ArrayList<ComboBoxViewItem>();

		PostFilter newTweetsFilter = PostFilter.genNewTwittFilter(mContext);
		newTweetsFilter.setHot(false);
		list.add(new ComboBoxViewItem(mRes.getString(R.string.combo_box_new_twittes), newTweetsFilter));

		PostFilter topTweetsFilter = PostFilter.genNewTwittFilter(mContext);
		topTweetsFilter.setHot(true);
		list.add(new ComboBoxViewItem(mRes.getString(R.string.combo_box_top_twittes), topTweetsFilter));

		if (UserProfile.isUserLogin(mContext)) {
			PostFilter followingsFilter = PostFilter.genNewTwittFilter(mContext);
			followingsFilter.setFollow(true);
			list.add(new ComboBoxViewItem(mRes.getString(R.string.combo_box_followings), followingsFilter));
		}

		mActionbarView.getComboBoxView().setAdapter(list);
		mActionbarView.getComboBoxView().setOnMenuItemClickListener(mOnComboboxMenuItemClickListener);
	}

	private void initViews() {
		mActionbarView = new ActionbarView(this, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than RESULT_OK are ignored. A matching request code refreshes the first
		// TweetsListFragment found and returns.
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == mRes.getInteger(R.integer.post_tweet_successfull)) {
				for (Fragment f : getSupportFragmentManager().getFragments()) {
					if (f instanceof TweetsListFragment) {
						((TweetsListFragment) f).refresh();
						break;
					}
				}
				return;
			}
			else if (requestCode == mRes.getInteger(R.integer.post_tweet_successfull)) {
				for (Fragment f : getSupportFragmentManager().getFragments()) {
					if (f instanceof LinksListFragment) {
						((LinksListFragment) f).refresh();
						break;
					}
				}
				return;
			}
		}
	}

	/**
	 * Time in ms of the last back press that showed the exit hint. Starting at 0 means the first
	 * press always shows the hint.
	 */
	long lastBackPressed = 0;

	@Override
	public void onBackPressed() {
		// The order matters: back mode pops first, then an open sliding menu is closed, and only
		// then does the exit check run.
		if (mActionbarView.isInBackMode()) {
			super.onBackPressed();
		} else if (mActionbarView.getSlidingMenu().isMenuShowing()) {
			mActionbarView.getSlidingMenu().toggle(true);
		} else {
			// For example, if the hint was shown at 10,000 ms, a press at 11,200 exits because
			// 11,500 > 11,200. A press at 11,600 shows the hint again and resets the timestamp.
			if (lastBackPressed + 1500 > System.currentTimeMillis()) {
				super.onBackPressed();
			} else {
				lastBackPressed = System.currentTimeMillis();
				NToast.show(mContext, R.string.toast_exit_app_hint);
			}
		}
	}
}
