/*
 * Callback for a shenasa registration: the ids the server gave, or the error text.
 */
package ir.ellarix.shenasa.interfaces;

public interface OnInfoRegisteredListener {

	public void onInfoRegisteredListener(String deviceId, String applicationId);

	public void onError(String data);
}
