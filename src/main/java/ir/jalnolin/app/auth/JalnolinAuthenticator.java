/*
 * Answers AccountManager requests for the app's accounts. addAccount, and any token request that
 * cannot be met, return a KEY_INTENT bundle that opens AuthActivity; the caller's response object
 * rides along so the activity can answer it. getAuthToken first tries the token cached in
 * AccountManager, then a fresh sign-in with the stored password through
 * AccountGeneral.sServerAuthenticate, and only then falls back to the sign-in screen.
 * getAuthTokenLabel maps the two known token types to labels and returns null for any other type,
 * and the remaining operations return null.
 */
package ir.jalnolin.app.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import ir.jalnolin.app.activity.AuthActivity;
import ir.ellarix.util.Logg;

/**
 * Account authenticator of AccountGeneral.ACCOUNT_TYPE. New accounts and failed token requests are
 * handed to AuthActivity; a token request is answered from the stored token, or by signing in again
 * with the stored password.
 */
public class JalnolinAuthenticator extends AbstractAccountAuthenticator {

	private Context mContext;

	public JalnolinAuthenticator(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options) {
		Intent intent = new Intent(mContext, AuthActivity.class);
		intent.putExtra(AuthActivity.ARG_ACCOUNT_TYPE, accountType);
		intent.putExtra(AuthActivity.ARG_AUTH_TYPE, authTokenType);
		// Marks the flow as creating an account, unlike the re-sign-in intent in getAuthToken,
		// which passes the existing account name instead.
		intent.putExtra(AuthActivity.ARG_IS_ADDING_NEW_ACCOUNT, true);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		AccountManager am = AccountManager.get(mContext);
		// peekAuthToken reads only the cached token and does no network work; it is null when no
		// token is stored or the token was invalidated.
		String authToken = am.peekAuthToken(account, authTokenType);
		if (TextUtils.isEmpty(authToken)) {
			String password = am.getPassword(account);
			// Without a stored password no silent sign-in is possible, and the request goes on to
			// the sign-in screen.
			if (password != null) {
				try {
					authToken = AccountGeneral.sServerAuthenticate.signIn(mContext, account.name, password, authTokenType);
				} catch (Exception e) {
					// A failed sign-in is only logged; authToken stays empty, so the code falls
					// through to the AuthActivity intent.
					Logg.printStackTrace(e);
				}
			}
		}
		// A result bundle needs the account name, the account type and the token under
		// AccountManager's keys.
		if (!TextUtils.isEmpty(authToken)) {
			Bundle result = new Bundle();
			result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
			result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
			result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
			return result;
		}
		// No token could be had: the user signs in again.
		Intent intent = new Intent(mContext, AuthActivity.class);
		intent.putExtra(AuthActivity.ARG_ACCOUNT_TYPE, account.type);
		intent.putExtra(AuthActivity.ARG_AUTH_TYPE, authTokenType);
		intent.putExtra(AuthActivity.ARG_ACCOUNT_NAME, account.name);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		if (AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS.equals(authTokenType))
			return AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS_LABEL;
		if (AccountGeneral.AUTHTOKEN_TYPE_READ_ONLY.equals(authTokenType))
			return AccountGeneral.AUTHTOKEN_TYPE_READ_ONLY_LABEL;
		return null;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		return null;
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		return null;
	}
}
