/*
 * Shows the splash screen while it works out which account, if any, the app runs under, and also
 * starts a background sync service. onCreate asks Auth for existing accounts. More than one opens
 * AccountListDialog, otherwise the first account is used, and a failed lookup falls back to guest
 * mode after a one-second timer. The chosen account's full-access token is passed to UserProfile
 * to refresh the profile, and only after that succeeds is MainActivity opened. Token or profile
 * errors are written into the status text, and the user stays on this screen.
 */
package ir.jalnolin.app.activity;

import android.accounts.Account;
import android.os.Bundle;
import android.os.CountDownTimer;

import ir.jalnolin.app.GlobalApplication;
import ir.jalnolin.app.R;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.jalnolin.app.api.model.UserProfile;
import ir.jalnolin.app.auth.AccountGeneral;
import ir.jalnolin.app.auth.Auth;
import ir.jalnolin.app.dialog.AccountListDialog;
import ir.jalnolin.app.dialog.BaseDialog;
import ir.jalnolin.app.ui.custom.NTextView;
import ir.jalnolin.app.ui.custom.NToast;
import ir.jalnolin.app.util.pref.SettingPref;
import ir.ellarix.gcmlibrary.sync.GCMSync;
import ir.ellarix.messageservicelibrary.service.SyncDatabaseService;
import ir.ellarix.util.ActivityUtil;
import ir.ellarix.util.Logg;
import ir.ellarix.util.sync.ShenasaSync;
import ir.ellarix.util.sync.SyncableObject;

import java.util.ArrayList;

public class SplashActivity extends BaseFragmentActivity {

	/**
	 * Status line on the splash layout; both the token and the profile callbacks write their error
	 * text here instead of moving on.
	 */
	private NTextView mTvStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		initViews();
		Auth.checkForExistAccount(this, new ResultListener() {
			@Override
			public void onSuccess(Object object) {
				super.onSuccess(object);
				Account[] accounts = (Account[]) object;
				// Several accounts need the user to choose one; otherwise the first entry goes
				// straight to the token request.
				if (accounts.length > 1)
					showAccountListDialog();
				else
					updateProfileDetailAndStartApp(accounts[0]);
			}

			@Override
			public void onFaild(String error) {
				super.onFaild(error);
				startAppAsGuest();
			}

		});
		// Runs in onCreate whichever branch the account lookup later takes, so syncing starts for
		// users and guests alike.
		startSync();
	}

	private void initViews() {
		mTvStatus = (NTextView) findViewById(R.id.activity_splash_tv_wait);
	}

	/**
	 * Collects both syncable objects into one list so SyncDatabaseService receives them in a
	 * single start call.
	 */
	private void startSync() {
		Logg.i("Start Sync Service");
		ArrayList<SyncableObject> listSyncableObjects = new ArrayList<SyncableObject>();

		listSyncableObjects.add(new ShenasaSync(mContext));
		listSyncableObjects.add(new GCMSync(mContext));

		SyncDatabaseService.startService(mContext, listSyncableObjects);
	}

	protected void startAppAsGuest() {

		// Interval and total are both one second, so onTick has nothing to do and onFinish fires
		// once, keeping the splash briefly visible before the guest toast.
		new CountDownTimer(1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				NToast.show(mContext, R.string.toast_guest_user);
				finish();
				ActivityUtil.startActivity(mContext, MainActivity.class);

			}
		}.start();

	}

	protected void showAccountListDialog() {
		AccountListDialog dialog = new AccountListDialog(mContext);
		dialog.show();
		// The dialog passes the chosen Account as the dismiss object, which then follows the same
		// token path as the single-account case.
		dialog.setOnDismissListener(new BaseDialog.onDismissListener() {

			@Override
			public void onDismiss(Object object) {
				updateProfileDetailAndStartApp((Account) object);

			}
		});

	}

	protected void updateProfileDetailAndStartApp(Account account) {
		// Requests a full-access token; the result object is cast to String and used as the user
		// key for the profile update.
		Auth.getAuthToken(this, account, AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS, new ResultListener() {
			@Override
			public void onSuccess(Object object) {
				super.onSuccess(object);
				Logg.i("TOKEN received");
				updateUserProfileDetail((String) object);
			}

			@Override
			public void onFaild(String error) {
				super.onFaild(error);
				mTvStatus.setText(error);
			}
		});
	}

	protected void updateUserProfileDetail(String userKey) {
		UserProfile.updateUserProfileDetail(mContext, false, userKey, new ResultListener() {
			@Override
			public void onSuccess() {
				super.onSuccess();
				// The profile-cache flag is reset to false only after a successful profile update,
				// just before the main screen opens.
				SettingPref.setNeedToClearProfieCache(mContext, false);
				startApplicationForUser();
			}

			@Override
			public void onFaild(String error) {
				super.onFaild(error);
				mTvStatus.setText(error);
			}

		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so the tracker records each visible period of this
		// activity.
		GlobalApplication.getEasyTracker().activityStart(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		GlobalApplication.getEasyTracker().activityStop(this);
	}

	protected void startApplicationForUser() {
		ActivityUtil.startActivity(mContext, MainActivity.class);
		finish();
	}

}
