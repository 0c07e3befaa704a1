/*
 * Pulls the server's lists of deleted and changed messages for this application and applies them
 * to the local message store. sync calls sendRequest, which issues a GET and, on success, parses
 * the same body twice: once for the "deleted" ids and once for the "changed" messages. It then
 * removes the deleted messages, replaces the changed ones and ends with onSyncFinish. A parse or
 * store failure is reported through onSyncError while the remaining steps still run.
 */
package ir.ellarix.messageservicelibrary.service.objects;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import ir.ellarix.messageservicelibrary.model.entity.Message;
import ir.ellarix.util.Logg;
import ir.ellarix.util.NetUtil;
import ir.ellarix.util.UrlUtil;
import ir.ellarix.util.sync.SyncableObject;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeSync extends SyncableObject {

	public static final String LASTCHANGE_PREF_FILE_NAME = "changeds";

	public ChangeSync(Context context) {
		super(context);
	}

	@Override
	protected void sync() {

		sendRequest();

	}

	public void sendRequest() {

		String url = UrlUtil.getChangedUrl();

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("application_id", getPackageId()));
		NetUtil.GET(mContext, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Logg.printStackTrace(error);
				Logg.i("faild " + " " + content);
				onSyncError(error);

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);

				Logg.i("success " + " " + content);

				ArrayList<Message> deletedMessages = parseDeletedMessages(content);
				ArrayList<Message> updatedMessages = parseUpdatedMessages(content);
				removeDeletedMessages(deletedMessages);
				updateChangedMessages(updatedMessages);
				onSyncFinish();
			}
		});

	}

	public ArrayList<Message> parseDeletedMessages(String result) {

		ArrayList<Message> messages = new ArrayList<Message>();
		try {
			JSONObject jsonResult = new JSONObject(result);
			JSONArray jsonRemovedMessages = jsonResult.getJSONArray("deleted");

			// Only ids are read; each becomes an otherwise empty Message, which is all that
			// deleteMessages receives. If an entry fails to parse, the ids read before it are
			// still returned.
			for (int i = 0; i < jsonRemovedMessages.length(); i++) {
				Message message = new Message();
				message.setId(jsonRemovedMessages.getInt(i));
				messages.add(message);
			}
		} catch (JSONException e) {
			Logg.printStackTrace(e);
			onSyncError(e);
		}

		return messages;

	}

	public ArrayList<Message> parseUpdatedMessages(String result) {

		ArrayList<Message> messages = new ArrayList<Message>();

		try {
			JSONObject jsonResult = new JSONObject(result);
			JSONArray jsonUpdatedMessages = jsonResult.getJSONArray("changed");

			messages = Message.parseMessages(jsonUpdatedMessages);

		} catch (JSONException e) {
			Logg.printStackTrace(e);
			onSyncError(e);
		}

		return messages;
	}

	private void removeDeletedMessages(ArrayList<Message> deletedMessages) {
		try {
			Message.deleteMessages(mContext, deletedMessages);
		} catch (IOException e) {
			Logg.printStackTrace(e);
			onSyncError(e);
		}
	}


	/**
	 * Synchronized on this object, so overlapping calls on the same instance do not interleave
	 * their delete-then-insert steps.
	 */
	private synchronized void updateChangedMessages(ArrayList<Message> updatedMessages) {
		Logg.i("updatedMessages.size() before filtering " + updatedMessages.size());
		/*
		 * we should delete updated message if exists in the database , because
		 * in the DataBase have been MESSAGE_ID_FIELD_NAME of message
		 * UniqueCombo
		 */

		for (int i = 0; i < updatedMessages.size(); i++) {
			Logg.i("ID : " + updatedMessages.get(i).getId());
			try {
				// Messages not already stored are dropped, so a change only replaces an existing
				// row and never adds a new one. The i-- keeps the index on the element that
				// shifted into the removed slot: with [A, B, C] and B missing, the next check is
				// C. If the lookup throws, the message is kept.
				if (!Message.doesExist(mContext, updatedMessages.get(i))) {
					updatedMessages.remove(i);
					i--;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		Logg.i("updatedMessages.size() after  filtering " + updatedMessages.size());
		try {
			Message.deleteMessages(mContext, updatedMessages);
			Message.insert(mContext, updatedMessages);

		} catch (IOException e) {
			Logg.printStackTrace(e);
			onSyncError(e);
		}

	}
}
