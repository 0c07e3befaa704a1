/*
 * Callback that hands over loaded messages; isEmpty lets a caller tell a result with no matches
 * apart from one that has messages.
 */
package ir.ellarix.messageservicelibrary.model.listener;

import ir.ellarix.messageservicelibrary.model.entity.Message;

import java.util.ArrayList;

public interface OnRecordsetLoad {

	/**
	 * Called on the main thread; messages is null and isEmpty true when nothing matched.
	 */
	void onLoad(ArrayList<Message> messages, boolean isEmpty);
}
