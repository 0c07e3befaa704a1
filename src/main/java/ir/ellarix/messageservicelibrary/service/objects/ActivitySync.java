/*
 * Sends the device's stored like, dislike and share records to the server, and clears them once
 * the server accepts them. sync calls sendRequest, which uses buildParams to turn every stored
 * ActivityLog into POST parameters and then posts them with NetUtil. When buildParams finds
 * nothing to count, the run ends with onSyncFinish and no request is made. The stored logs are
 * read before the request and deleted only in the success callback, so a failed or rejected post
 * leaves them for the next run.
 */
package ir.ellarix.messageservicelibrary.service.objects;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import ir.ellarix.messageservicelibrary.model.entity.ActivityLog;
import ir.ellarix.messageservicelibrary.model.entity.Category;
import ir.ellarix.messageservicelibrary.model.entity.Message;
import ir.ellarix.util.DeviceUtil;
import ir.ellarix.util.Logg;
import ir.ellarix.util.NetUtil;
import ir.ellarix.util.UrlUtil;
import ir.ellarix.util.sync.SyncableObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySync extends SyncableObject {

	public ActivitySync(Context context) {
		super(context);
	}

	@Override
	protected void sync() {
		sendRequest();

	}

	public void sendRequest() {

		String url = UrlUtil.getActivityUrl();
		ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();

		// buildParams throws when there is nothing to send, which includes a failed load of the
		// logs, since that leaves its list empty; either way the run is closed as finished rather
		// than as an error.
		try {
			postParams = buildParams();
		} catch (Exception e1) {
			onSyncFinish();
			return;
		}

		NetUtil.POST(mContext, url, postParams, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Logg.i("failed " + content);
				onSyncError(error);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);

				Logg.i("ok " + content);

				// Logs are deleted only when the reply has status true and message "ok"; any other
				// well-formed reply still finishes the run but keeps the logs to be sent again. A
				// body that is not JSON or lacks either key goes to onSyncError.
				try {
					JSONObject jsResponce = new JSONObject(content);
					if (jsResponce.getBoolean("status")) {
						if (jsResponce.getString("message").equals("ok")) {
							ActivityLog.removeAll(mContext);
						}
					}
					onSyncFinish();

				} catch (Exception e) {
					Logg.printStackTrace(e);
					onSyncError(e);
				}

			}
		});
	}

	/**
	 * Collects the stored activity logs (likes, dislikes and shares) into the
	 * request parameters.
	 * 
	 * @throws Exception
	 *             when there is no log to send
	 */
	private ArrayList<BasicNameValuePair> buildParams() throws Exception {

		ArrayList<ActivityLog> logs = new ArrayList<ActivityLog>();
		try {
			logs = ActivityLog.loadAll(mContext);
		} catch (IOException e) {
			Logg.printStackTrace(e);
		}
		JSONArray likeItems = new JSONArray();
		JSONArray unlikeItems = new JSONArray();

		JSONArray dislikeItems = new JSONArray();
		JSONArray unDislikeItems = new JSONArray();

		JSONObject shareItems = new JSONObject();

		int totalLog = 0;

		for (ActivityLog log : logs) {

			switch (log.getEnumAction()) {

			// Shares go into an object keyed by message id with the destination as value, so two
			// shares of one message send only the later destination.
			case SHARED:
				shareItems.put(String.valueOf(log.getMessageId()), log.getDestination());
				totalLog++;
				break;
			case LIKED:

				// The destination tells an action from its undo: a LIKED log with "like" goes to
				// liked and any other value goes to unliked; DISLIKED works the same way with
				// "dislike".
				if (log.getDestination().equals("like")) {
					likeItems.put(log.getMessageId());
					totalLog++;
				} else {
					unlikeItems.put(log.getMessageId());
					totalLog++;
				}

				break;

			case DISLIKED:

				if (log.getDestination().equals("dislike")) {
					dislikeItems.put(log.getMessageId());
					totalLog++;
				} else {
					unDislikeItems.put(log.getMessageId());
					totalLog++;
				}
				break;

			// Other actions are neither sent nor counted, so a store holding only them makes the
			// request be skipped.
			default:
				break;
			}

		}

		if (totalLog == 0)
			throw new Exception("no log to send");

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("serial", DeviceUtil.getImei(mContext)));
		params.add(new BasicNameValuePair("device_id", getDeviceId()));
		params.add(new BasicNameValuePair("application_id", getPackageId()));

		// Each list is sent as a JSON array string, for example liked=[12,40]; an empty list goes
		// as [].
		params.add(new BasicNameValuePair("liked", likeItems.toString()));
		params.add(new BasicNameValuePair("unliked", unlikeItems.toString()));

		params.add(new BasicNameValuePair("disliked", dislikeItems.toString()));
		params.add(new BasicNameValuePair("undisliked", unDislikeItems.toString()));

		params.add(new BasicNameValuePair("shared", shareItems.toString()));

		return params;
	}

	/**
	 * Inserts 10,000 messages with random ids, counts and text, each with up to three random
	 * categories, and logs how long the insert took.
	 */
	private void MakeDataBaseBusy() {
		Logg.startChornometter();
		Log.w("z", "Start record adding the Database  ");
		ArrayList<Message> msgs = new ArrayList<Message>();

		Random r = new Random();
		for (int i = 0; i < 10000; i++) {
			Message tmp = new Message();
			tmp.setId(r.nextInt());
			tmp.setLikeCount(r.nextInt(1000));
			tmp.setShareCount(r.nextInt(1000));
			tmp.setText(String.valueOf(r.nextDouble()));
			int categoryCount = r.nextInt(4);
			ArrayList<Category> cats = new ArrayList<Category>();
			for (int j = 0; j < categoryCount; j++) {
				Category c = new Category(r.nextInt(100));
				c.setPage(r.nextInt(20));
				c.setAttachTime(System.currentTimeMillis() / 1000);
				cats.add(c);
			}
			tmp.setCategory(cats);

			msgs.add(tmp);
		}
		try {
			Message.insert(mContext, msgs);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.w("z", "record adding the Database is finished  " + Logg.stopChornometter());

	}
}
