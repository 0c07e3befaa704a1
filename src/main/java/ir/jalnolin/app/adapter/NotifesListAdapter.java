/*
 * Renders each notification as a row showing an avatar, the user name, the description followed by
 * the link title, and an HTML-formatted extra line. Tapping a row closes the sliding menu, marks
 * the notification read by its id, and then picks a target from the notification type. Link, tweet
 * and group notifications open a fragment inside the main activity, while profile, follow and
 * stream notifications start a separate activity. The list starts empty and is filled through the
 * inherited array adapter methods.
 */
package ir.jalnolin.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import ir.jalnolin.app.R;
import ir.jalnolin.app.activity.LiveTvActivity;
import ir.jalnolin.app.activity.MainActivity;
import ir.jalnolin.app.api.model.Notif;
import ir.jalnolin.app.fragment.BaseFragment;
import ir.jalnolin.app.fragment.LinkFragment;
import ir.jalnolin.app.fragment.TweetFragment;
import ir.jalnolin.app.ui.custom.NTextView;
import ir.jalnolin.app.util.ActivityUtil;
import ir.jalnolin.app.util.ImageDownloader;

import java.util.ArrayList;

public class NotifesListAdapter extends BaseArrayAdapter<Notif> {

	/**
	 * Used only to reach the support fragment manager when a fragment is pushed.
	 */
	private MainActivity mMainActivityInstance;
	/**
	 * Toggled with animation on every row tap, before any navigation.
	 */
	private SlidingMenu mSlidingMenu;

	public NotifesListAdapter(Context context,
			MainActivity mainActivityInstance, SlidingMenu slidingMenu) {
		super(context, R.layout.layout_notifes_row, new ArrayList<Notif>());
		mMainActivityInstance = mainActivityInstance;
		mSlidingMenu = slidingMenu;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// Each row is inflated once and then reused; the holder kept in the tag avoids repeating
		// the view lookups.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.layout_notifes_row, null);
			holder.initViews(convertView);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();

		ImageDownloader.downloadAvatar(mContext, getItem(position)
				.getMediaServer(), getItem(position).getUserAvatar(),
				holder.mImgAvatar);
		holder.mTvText.setText(getItem(position).getDescription() + " "
				+ getItem(position).getLinkTitle());
		holder.mTvUsername.setText(getItem(position).getUserName());
		// The extra text is parsed as HTML, so tags in it render as formatting instead of
		// appearing as text.
		holder.mTvNotifier.setText(Html.fromHtml(getItem(position)
				.getExtraNother()));

		// A new listener is set on each bind, so a recycled row always acts on the position it
		// currently shows.
		convertView.setOnClickListener(new OnNotifClickListener(holder,
				position));
		return convertView;
	}

	public void setNotifAsRead(int id) {
		// The numeric id is passed on as its decimal string, so 42 becomes "42".
		Notif.setNotifAsRead(mContext, id + "");
	}

	private class Holder {
		private NTextView mTvUsername;
		private NTextView mTvText, mTvNotifier;
		private ImageView mImgAvatar;
		private LinearLayout mLlIsSeen;

		public void initViews(View view) {
			mTvUsername = (NTextView) view
					.findViewById(R.id.layout_notifes_row_tv_username);
			mTvNotifier = (NTextView) view
					.findViewById(R.id.layout_notifes_row_tv_noter);
			mTvText = (NTextView) view
					.findViewById(R.id.layout_notifes_row_tv_text);
			mImgAvatar = (ImageView) view
					.findViewById(R.id.layout_notifes_row_img_avatar);
			mLlIsSeen = (LinearLayout) view
					.findViewById(R.id.layout_notifes_row_ll_is_read);
		}
	}

	private class OnNotifClickListener implements View.OnClickListener {

		private Holder holder;
		private int position;

		public OnNotifClickListener(Holder holder, int position) {
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			mSlidingMenu.toggle(true);
			setNotifAsRead(getItem(position).getId());
			// Types not listed fall to the default branch, where the tap only closes the menu and
			// marks the item read.
			switch (getItem(position).getNotifType()) {
			case LINK:
				showFragment(getItem(position).getLinkId(), new LinkFragment());
				break;
			case TWITT:
				showFragment(getItem(position).getLinkId(), new TweetFragment());
				break;
			// Group notifications pass the child link id rather than the link id, but open the
			// same link fragment.
			case GROUP:
				showFragment(getItem(position).getLinkChildId(),
						new LinkFragment());
				break;
			case PROFILE:
				ActivityUtil.startProfileActivity(mContext,
						getItem(position).getUserName());
				break;
			case STREAM:
				ActivityUtil.startActivity(mContext, LiveTvActivity.class);
				break;
			case FOLLOW:
				ActivityUtil.startProfileActivity(mContext,
						getItem(position).getUserName());
				break;
			default:
				break;
			}
		}

		/**
		 * Puts the id into the arguments under the key "id" and adds the fragment over the holder
		 * container. The transaction is recorded on the back stack, so Back removes it and returns
		 * to the previous screen.
		 */
		private void showFragment(int id, BaseFragment fragment) {
			Bundle args = new Bundle();
			args.putInt("id", id);
			fragment.setArguments(args);
			mMainActivityInstance
					.getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.activity_frag_holder,
							fragment)
					.addToBackStack(null).commit();
		}

	}
}
