/*
 * Callback with the updated messages after an update, or the failure that stopped it.
 */
package ir.ellarix.messageservicelibrary.model.listener;

import ir.ellarix.messageservicelibrary.model.entity.Message;

import java.util.ArrayList;

public interface OnMessageUpdatedListener {

	void onSuccess(ArrayList<Message> messages);

	void onError(Throwable error);
}
