/*
 * Callback for sending a new message: onSuccess when it was sent, or onError with the cause.
 */
package ir.ellarix.messageservicelibrary.model.listener;

public interface MessageSendListener {

	void onSuccess();

	void onError(Throwable error);
}
