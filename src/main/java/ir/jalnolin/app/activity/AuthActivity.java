package ir.jalnolin.app.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ir.jalnolin.app.R;
import ir.jalnolin.app.auth.AccountGeneral;
import ir.jalnolin.app.dialog.LoadingDialog;
import ir.jalnolin.app.ui.custom.NToast;
import ir.jalnolin.app.ui.view.ActionbarView;
import ir.jalnolin.app.util.Font;
import ir.ellarix.util.Logg;

/**
 * Signs the user in and hands the account back through AccountManager as the authenticator result.
 */
public class AuthActivity extends AccountAuthenticatorActivity implements View.OnClickListener {

	/** Param for add/update account */
	public static final String ARG_ACCOUNT_NAME = "ACCOUNT_NAME";
	public static final String ARG_IS_ADDING_NEW_ACCOUNT = "IS_ADDING_ACCOUNT";
	public static final String ARG_ACCOUNT_TYPE = "ACCOUNT_TYPE";
	public static final String ARG_AUTH_TYPE = "AUTH_TYPE";

	/** Param for signin process */
	public final static String PARAM_USER = "USER";
	public final static String PARAM_PASS = "PASS";
	public final static String KEY_ERROR_MESSAGE = "ERR_MSG";

	private ActionbarView mActionbarView;
	private Context mContext;
	private EditText mEtUsername, mEtPassword;
	private Button mBtnSignin, mBtnSignup;

	private AccountManager mAccountManager;
	private String mAuthTokenType;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_auth);
		mContext = this;

		initViews();
		mAccountManager = AccountManager.get(getBaseContext());

		String accountName = getIntent().getStringExtra(ARG_ACCOUNT_NAME);
		mAuthTokenType = getIntent().getStringExtra(ARG_AUTH_TYPE);
		// Used when the caller gives no token type.
		if (mAuthTokenType == null)
			mAuthTokenType = AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS;
		if (accountName != null)
			mEtUsername.setText(accountName);
	}

	private void initViews() {
		mActionbarView = new ActionbarView(this);
		mActionbarView.setTitle(mContext.getResources().getString(R.string.menu_auth_signin));
		mEtPassword = (EditText) findViewById(R.id.activity_auth_et_password);
		mEtUsername = (EditText) findViewById(R.id.activity_auth_et_username);
		mBtnSignin = (Button) findViewById(R.id.activity_auth_btn_sign_in);
		mBtnSignup = (Button) findViewById(R.id.activity_auth_btn_sign_up);
		// set fonts
		mEtPassword.setTypeface(Font.getDefault(mContext));
		mEtUsername.setTypeface(Font.getDefault(mContext));
		mBtnSignin.setTypeface(Font.getDefault(mContext));
		mBtnSignup.setTypeface(Font.getDefault(mContext));

		mBtnSignin.setOnClickListener(this);
		mBtnSignup.setOnClickListener(this);
	}

	private void startSigninProcess() {
		final String username = mEtUsername.getText().toString();
		final String password = mEtPassword.getText().toString();
		final String accountType = getIntent().getStringExtra(ARG_ACCOUNT_TYPE);

		// Signs in off the main thread. The outcome travels in the returned Intent's extras.
		new AsyncTask<String, Void, Intent>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				LoadingDialog.show(mContext);
			}

			@Override
			protected Intent doInBackground(String... arg0) {

				Bundle data = new Bundle();
				try {
					// Any exception becomes KEY_ERROR_MESSAGE. onPostExecute treats the presence
					// of that key, not its value, as failure.
					String authtoken = AccountGeneral.sServerAuthenticate.signIn(mContext, username, password, mAuthTokenType);

					data.putString(AccountManager.KEY_ACCOUNT_NAME, username);
					data.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
					data.putString(AccountManager.KEY_AUTHTOKEN, authtoken);
					// The password is kept in the result so createAccountAfterSignin can store it
					// on the account.
					data.putString(PARAM_PASS, password);
					data.putString(PARAM_USER, username);

				} catch (Exception e) {
					data.putString(KEY_ERROR_MESSAGE, e.getMessage());
				}

				final Intent res = new Intent();
				res.putExtras(data);
				return res;
			}

			@Override
			protected void onPostExecute(Intent intent) {
				LoadingDialog.dismiss(mContext);

				if (intent.hasExtra(KEY_ERROR_MESSAGE))
					NToast.show(mContext, intent.getStringExtra(KEY_ERROR_MESSAGE));
				else 
					createAccountAfterSignin(intent);
			}
		}.execute();
	}

	

	private void createAccountAfterSignin(Intent intent) {
		Logg.i("Login finish");
		String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
		String accountPassword = intent.getStringExtra(PARAM_PASS);
		final Account account = new Account(accountName, intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
		
		// A new account is created and given the token. For an existing account only the password
		// is updated.
		if (getIntent().getBooleanExtra(ARG_IS_ADDING_NEW_ACCOUNT, false)) {
			Logg.i("> finishLogin > addAccountExplicitly");
			String authtoken = intent.getStringExtra(AccountManager.KEY_AUTHTOKEN);

			// Creating the account on the device and setting the auth token we got
			// (Not setting the auth token will cause another call to the server to authenticate the user)
			mAccountManager.addAccountExplicitly(account, accountPassword, null);
			mAccountManager.setAuthToken(account, mAuthTokenType, authtoken);
		} else {
			Logg.i("> finishLogin > setPassword");
			mAccountManager.setPassword(account, accountPassword);
		}
		// Sends the sign-in extras to the waiting AccountManager caller before the activity
		// finishes.
		setAccountAuthenticatorResult(intent.getExtras());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View arg0) {
		// Only sign-in is handled. A sign-up click falls through to default and does nothing.
		switch (arg0.getId()) {
		case R.id.activity_auth_btn_sign_in:
			startSigninProcess();
			break;

		default:
			break;
		}
	}

}
