package ir.jalnolin.app.api.listener;

import java.util.List;

/**
 * Every callback is an empty default, so callers override only the ones they need.
 */
public abstract class ResultListener {

    /**
     * call when operation starts for notify UI
     */
    public void onStart() {
    }

    /**
     * call when operation success
     */
    public void onSuccess() {
    }

    /**
     * call when operation success
     *
     * @param result : should convert to a list of model
     */
    public void onSuccess(List<?> result) {
    }

    /**
     * The payload type depends on the caller: a server message string for vote responses, a
     * VoteType from VoteClickListener, a MemberStatus from Group.
     */
    public void onSuccess(Object msg) {
    }

    /**
     * call when operation faild
     *
     * @param result : an error message that should show to user
     */
    public void onFaild(String result) {
    }

    /**
     * call when operation is in progress
     */
    public void onProgress(int totalBytes, int copiedBytes) {
    }

}
