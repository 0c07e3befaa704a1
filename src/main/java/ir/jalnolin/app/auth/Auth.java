/*
 * Wraps AccountManager calls for the app's account type and reports every outcome through a
 * ResultListener, using error callbacks inherited from ErrorHandler. addNewAccount and the private
 * removeAccount hand control to AccountManager and answer from its callback. The public
 * removeAccount first runs checkForExistAccount, which answers synchronously, to find the account
 * by name. getAuthToken waits for the token on a new thread, so its listener is called off the
 * main thread.
 */
package ir.jalnolin.app.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.handler.ErrorHandler;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.ellarix.util.Logg;
import ir.ellarix.util.NetUtil;

public class Auth extends ErrorHandler {

    /**
     * Does nothing without a listener; without a network connection it reports the no-network
     * error and never contacts AccountManager.
     */
    public static void addNewAccount(final Activity activity, final ResultListener resultListener) {
        if (resultListener != null) {
            if (NetUtil.isConnected(activity)) {
                AccountManager accountManager = AccountManager.get(activity);
                // Passing the activity lets AccountManager start the authenticator's sign-in
                // screen itself, and the null handler means the callback runs on the main thread.
                accountManager.addAccount(AccountGeneral.ACCOUNT_TYPE, AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS, null, null, activity,
                        new AccountManagerCallback<Bundle>() {
                            public void run(AccountManagerFuture<Bundle> future) {
                                try {
                                    // getResult throws if the user cancels or the authenticator
                                    // fails, which sends control to the unknown-error path instead
                                    // of onSuccess.
                                    future.getResult();
                                    Logg.i("Account Created Successfully");
                                    resultListener.onSuccess();
                                } catch (Exception e) {
                                    Logg.i("Error in Creating Account" + e);
                                    callBackUnknownError(activity, resultListener);
                                }
                            }
                        }, null);
            } else {
                callBackNoNetworkError(activity, resultListener);
            }
        }
    }

    /**
     * Matches on the exact account name; when no account of this type exists, the failure message
     * from checkForExistAccount is passed straight to the caller.
     */
    public static void removeAccount(final Activity activity, final String userName, final ResultListener resultListener) {
        checkForExistAccount(activity, new ResultListener() {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                Account acc[] = (Account[]) object;
                for (Account account : acc) {
                    if (account.name.equals(userName)) {
                        removeAccount(activity, account, resultListener);
                        // Returning here stops after the first match so the unknown-error callback
                        // below is not also fired.
                        return;

                    }
                }
                // Reached only when accounts exist but none has this name.
                callBackUnknownError(activity, resultListener);
            }

            @Override
            public void onFaild(String error) {
                resultListener.onFaild(error);
            }
        });

    }

    private static void removeAccount(final Activity activity, Account account, final ResultListener resultListener) {

        AccountManager am = AccountManager.get(activity);
        am.removeAccount(account, new AccountManagerCallback<Boolean>() {
            @Override
            public void run(AccountManagerFuture<Boolean> future) {
                try {
                    // A false result means AccountManager did not remove the account; it is
                    // reported the same way as an exception.
                    if (future.getResult()) {
                        Logg.i("Account remove Successfully");
                        resultListener.onSuccess();
                    } else {
                        Logg.i("Error in remove Account");
                        callBackUnknownError(activity, resultListener);
                    }
                } catch (Exception e) {
                    Logg.i("Error in remove Account");
                    callBackUnknownError(activity, resultListener);
                }
            }
        }, null);
    }

    /**
     * Answers before returning: onFaild with a localized no-account message when the array is
     * empty, otherwise onSuccess with the Account[] itself, which callers cast back.
     */
    public static void checkForExistAccount(final Activity activity, final ResultListener resultListener) {
        AccountManager accountManager = AccountManager.get(activity);
        Account[] availableAccounts = accountManager.getAccountsByType(AccountGeneral.ACCOUNT_TYPE);
        if (availableAccounts.length == 0) {
            resultListener.onFaild(activity.getResources().getString(R.string.toast_error_no_account_found));
        } else {
            resultListener.onSuccess(availableAccounts);
        }
    }

    public static void getAuthToken(final Activity activity, Account account, String authTokenType, final ResultListener resultListener) {
        if (resultListener != null) {
            AccountManager am = AccountManager.get(activity);
            // No callback is given, so the future must be read with a blocking getResult, which
            // AccountManager does not allow on the main thread; that is why the read happens on
            // the thread below.
            final AccountManagerFuture<Bundle> future = am.getAuthToken(account, authTokenType, null, activity, null, null);
            // blocking wait for the token off the UI thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle bnd = future.getResult();
                        final String authtoken = bnd.getString(AccountManager.KEY_AUTHTOKEN);
                        // A missing token is only logged: onSuccess still receives it, so callers
                        // must handle a null string.
                        Logg.i((authtoken != null) ? "SUCCESS!" : "FAIL");
                        resultListener.onSuccess(authtoken);
                    } catch (Exception e) {
                        // Any failure, including cancellation, reaches the caller as an empty
                        // error string.
                        resultListener.onFaild("");
                        Logg.printStackTrace(e);
                    }
                }
            }).start();
        }

    }

}
