/*
 * Builds the sliding menu's content: a list whose items depend on login state, plus a user-info
 * view. The constructor inflates the layout, creates the views and the adapter, fills the list and
 * then listens for taps. Each tap first closes the sliding menu, then dispatches on the tapped
 * item's string resource id, either switching fragments in MainActivity or starting another
 * activity. Signing out removes the account and, on success, clears the stored profile, hides the
 * user info and rebuilds the list.
 */
package ir.jalnolin.app.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import ir.jalnolin.app.R;
import ir.jalnolin.app.activity.AboutUsActivity;
import ir.jalnolin.app.activity.FriendsListActivity;
import ir.jalnolin.app.activity.GroupListActivity;
import ir.jalnolin.app.activity.HotTopicsActivity;
import ir.jalnolin.app.activity.LiveTvActivity;
import ir.jalnolin.app.activity.MainActivity;
import ir.jalnolin.app.adapter.MenuAdapter;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.jalnolin.app.api.model.UserProfile;
import ir.jalnolin.app.auth.Auth;
import ir.jalnolin.app.model.MenuItem;
import ir.jalnolin.app.ui.view.MenuUserInfoView;
import ir.jalnolin.app.util.ActivityUtil;
import ir.ellarix.util.AppUtil;

public class MenuLayout extends BaseLayout implements AdapterView.OnItemClickListener {

	private MenuUserInfoView mMenuUserInfoView;
	/**
	 * Kept apart from mContext because the fragment switches, live TV and sign-in calls need the
	 * MainActivity itself.
	 */
	private MainActivity mMainActivityInstance;
	private ListView mListMenu;
	private SlidingMenu mSlidingMenu;
	private MenuAdapter adapter;

	public MenuLayout(Context context, MainActivity mainActivity,
			SlidingMenu slidingMenu) {
		super(context);
		mMainActivityInstance = mainActivity;
		mSlidingMenu = slidingMenu;
		mInflater.inflate(R.layout.layout_menu, this);
		initViews();
		adapter = new MenuAdapter(mContext);
		mListMenu.setAdapter(adapter);
		// Has to come after initViews, because populateAdapter calls populateProfileInfo on the
		// user-info view that initViews creates.
		populateAdapter();
		mListMenu.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mSlidingMenu.toggle(true);
		// Dispatch uses the item's text resource id rather than its position, because positions
		// shift when the followers row is added for a logged-in user, while the ids stay fixed.
		int resId = adapter.getItem(position).getTextResId();
		switch (resId) {
		case R.string.menu_links:
			mMainActivityInstance.addLinksListFragment();
			break;
		case R.string.menu_tweets:
			mMainActivityInstance.addTweetsListFragment();
			break;
		case R.string.menu_followers:
			showFriendsList();
			break;
		case R.string.menu_hot_topic:
			startHotTopicActivity();
			break;
		case R.string.menu_groups:
			startGroupsListActivity();
			break;
		case R.string.menu_live_tv:
			showLiveTv();
			break;
		case R.string.menu_about_us:
			showAboutUs();
			break;
		case R.string.menu_send_app:
			shareApp();
			break;
		case R.string.menu_auth_signout:
			signoutUser();
			break;
		case R.string.menu_auth_signin:
			signinUser();
			break;
		}
	}

	private void showFriendsList() {
		ActivityUtil.startActivity(mContext, FriendsListActivity.class);
	}

	private void showLiveTv() {
		ActivityUtil.startActivity(mMainActivityInstance, LiveTvActivity.class);
	}

	private void signinUser() {
		ActivityUtil.startAuthActivity(mMainActivityInstance);
	}

	private void signoutUser() {
		// Nothing happens when no profile is stored. The username comes from a second load through
		// loadProfile, and only onSuccess is overridden, so the menu changes only after a
		// successful removal.
		UserProfile profile = UserProfile.load(mContext);
		if (profile != null) {
			String username = UserProfile.loadProfile(mContext).getUsername();
			Auth.removeAccount(mMainActivityInstance, username,
					new ResultListener() {

						@Override
						public void onSuccess() {
							super.onSuccess();
							UserProfile.ClearProfile(mContext);
							mMenuUserInfoView.setVisibility(View.GONE);
							populateAdapter();
						}
					});
		}
	}

	private void startHotTopicActivity() {
		ActivityUtil.startActivity(mContext, HotTopicsActivity.class);
	}

	private void startGroupsListActivity() {
		ActivityUtil.startActivity(mContext, GroupListActivity.class);
	}

	private void showAboutUs() {
		ActivityUtil.startActivity(mContext, AboutUsActivity.class);
	}

	private void shareApp() {
		AppUtil.sendApplication(mContext);
	}

	/**
	 * Clears and rebuilds the whole list on every call, so it can be run again after login state
	 * changes. The followers and sign-out entries and the profile refresh appear only when
	 * isUserLogin is true, and sign-in appears otherwise.
	 */
	public void populateAdapter() {
		adapter.clear();
		adapter.add(new MenuItem(R.string.menu_links, R.drawable.ic_menu_links));
		adapter.add(new MenuItem(R.string.menu_tweets, R.drawable.ic_menu_twite));
		adapter.add(new MenuItem(R.string.menu_hot_topic,
				R.drawable.ic_menu_hot_topics));
		adapter.add(new MenuItem(R.string.menu_groups,
				R.drawable.ic_menu_groups));
		if (UserProfile.isUserLogin(mContext))
			adapter.add(new MenuItem(R.string.menu_followers,
					R.drawable.ic_menu_followings));
		adapter.add(new MenuItem(R.string.menu_live_tv,
				R.drawable.ic_menu_live_tv));
		adapter.add(new MenuItem(R.string.menu_about_us, R.drawable.ic_menu_about));
		adapter.add(new MenuItem(R.string.menu_send_app,
				R.drawable.ic_menu_send_app));
		if (UserProfile.isUserLogin(mContext)) {
			adapter.add(new MenuItem(R.string.menu_auth_signout,
					R.drawable.ic_menu_signing));
			mMenuUserInfoView.populateProfileInfo();
		} else
			adapter.add(new MenuItem(R.string.menu_auth_signin,
					R.drawable.ic_menu_signing));
	}

	private void initViews() {
		mListMenu = (ListView) findViewById(R.id.layout_menu_list);
		// The cast requires the context given to the constructor to be an Activity.
		mMenuUserInfoView = new MenuUserInfoView((Activity) mContext, this);
	}
}
