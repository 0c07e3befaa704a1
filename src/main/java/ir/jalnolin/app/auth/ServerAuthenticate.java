/*
 * Declares the sign-in contract: given credentials and a token type, return the server's auth
 * token or throw.
 */
package ir.jalnolin.app.auth;

import android.content.Context;

/* This interface is implemented by any class that 
 * wants to connect to your server to authenticate 
 * to an existing account
 */
public interface ServerAuthenticate {
	public String signIn(Context context, final String userName, final String userPass, final String authType) throws Exception;
}
