/*
 * Hands AccountManager the binder of a new JalnolinAuthenticator on each bind; the service itself
 * keeps no state.
 */
package ir.jalnolin.app.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound by AccountManager for the account type declared in res/xml/authenticator.xml.
 */
public class JalnolinAuthenticatorService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return new JalnolinAuthenticator(this).getIBinder();
	}
}
