/*
 * Wraps a NotificationCompat.Builder, the system NotificationManager and one notification id, so
 * subclasses can set icon, title and text on the builder and then post or replace the notification
 * under that id. The static helpers cancel one notification by id, or all of the app's
 * notifications, without needing an instance.
 */
package ir.jalnolin.app.ui.notif;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;

public class CustomNotification
{
	protected Context mContext;
	protected NotificationCompat.Builder mBuilder;
	protected NotificationManager manager;
	/**
	 * Id passed to notify and cancel; posting again with the same id replaces the notification
	 * already shown instead of adding another.
	 */
	protected int uniqueId;
	protected Resources mRes;

	@SuppressLint("NewApi")
	public CustomNotification(Context context, int uniqueId)
	{
		this.uniqueId = uniqueId;
		mContext = context;
		mRes = mContext.getResources();
		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		mBuilder = new NotificationCompat.Builder(context);

	}

	public void setIconResourceId(int iconResourceId)
	{
		mBuilder.setSmallIcon(iconResourceId);
	}

	public void setTitle(String text)
	{
		mBuilder.setContentTitle(text);
	}

	public void setText(String text)
	{
		mBuilder.setContentText(text);
	}

	public static void cancelAllNotification(Context context)
	{
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
	}

	public static void cancelNotification(Context context, int uniqueId)
	{
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(uniqueId);
	}
}
