package ir.ellarix.messageservicelibrary.model.listener;

import ir.ellarix.messageservicelibrary.model.entity.Message;

import java.util.ArrayList;

/**
 * Callback for a page of top messages, with the total number of pages, or the failure.
 */
public interface TopMessageGetListener {

	void onSuccess(ArrayList<Message> messages, int totalPage);

	void onError(Throwable error);
}
