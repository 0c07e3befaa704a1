/*
 * Turns a Notif into a system notification with default sound, vibration and lights. The text is
 * the description plus the link title, and the title is the sender's user name. The notification
 * type picks which activity a tap opens and which extras it carries. The Notif id is both the
 * notification id and the PendingIntent request code, so a push with the same id replaces the
 * earlier one, and FLAG_UPDATE_CURRENT swaps in the new extras.
 */
package ir.jalnolin.app.ui.notif;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ir.jalnolin.app.R;
import ir.jalnolin.app.activity.LiveTvActivity;
import ir.jalnolin.app.activity.NotifIntentActivity;
import ir.jalnolin.app.activity.ProfileActivity;
import ir.jalnolin.app.activity.SplashActivity;
import ir.jalnolin.app.api.enums.PostType;
import ir.jalnolin.app.api.model.Notif;

public class PushNotification extends CustomNotification
{
	public PushNotification(Context context, Notif notif)
	{
		super(context, notif.getId());
		uniqueId = notif.getId();
		setText(notif.getDescription() + " "
				+ notif.getLinkTitle());
		setTitle(notif.getUserName());
		setIconResourceId(R.drawable.ic_launcher);
		mBuilder.setDefaults(Notification.DEFAULT_ALL);

		Intent notificationIntent;
		Bundle extras = new Bundle();
		// LINK, TWITT and GROUP open NotifIntentActivity with an "id" and a PostType ordinal;
		// GROUP sends the link child id instead of the link id. STREAM opens LiveTvActivity with
		// no extras. FOLLOW and PROFILE open ProfileActivity with the user name, and any other
		// type opens SplashActivity.
		switch (notif.getNotifType())
		{
		case LINK:
			notificationIntent = new Intent(context, NotifIntentActivity.class);
			extras.putInt("id", notif.getLinkId());
			extras.putInt("post_type_id", PostType.LINK.ordinal());
			break;
		case TWITT: // tweet
			notificationIntent = new Intent(context, NotifIntentActivity.class);
			extras.putInt("id", notif.getLinkId());
			extras.putInt("post_type_id", PostType.TWEET.ordinal());
			break;
		case STREAM:
			notificationIntent = new Intent(mContext, LiveTvActivity.class);
			break;
		case FOLLOW: // follow
		case PROFILE:
			notificationIntent = new Intent(context, ProfileActivity.class);
			extras.putString("username", notif.getUserName());
			notificationIntent.putExtras(notificationIntent);
			break;
		case GROUP:
			notificationIntent = new Intent(context, NotifIntentActivity.class);
			extras.putInt("id", notif.getLinkChildId());
			extras.putInt("post_type_id", PostType.LINK.ordinal());
			break;
		default:
			notificationIntent = new Intent(mContext, SplashActivity.class);
			break;
		}

		// Attaches the bundle filled in by the chosen case, which is empty for STREAM and the
		// default.
		notificationIntent.putExtras(extras);
		PendingIntent pIntent = PendingIntent.getActivity(mContext, uniqueId,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pIntent);
	}

	public static void show(Context context, Notif notif)
	{
		new PushNotification(context, notif).show();
	}

	public void show()
	{
		manager.notify(uniqueId, mBuilder.build());
	}
}
