/*
 * Turns a push broadcast into a shown notification. The "message" extra is parsed into a
 * JSONObject, Notif.parseJsonObject builds the model and PushNotification.show displays it.
 */
package ir.jalnolin.app.ui.notif;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ir.jalnolin.app.api.model.Notif;
import ir.ellarix.util.Logg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives GCM push messages. The sender's data key "message" holds one notification as a JSON
 * object, in the same form as an entry of the notification list; it is shown as a system
 * notification.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		if (message == null)
			return;
		try {
			PushNotification.show(context, Notif.parseJsonObject(new JSONObject(message)));
		} catch (JSONException e) {
			Logg.printStackTrace(e);
		}
	}
}
