/*
 * Shows every account of the app's type in a list dialog and hands the tapped Account to the
 * dismiss listener. The list is filled in the constructor through Auth.checkForExistAccount, which
 * answers synchronously, so the adapter already holds the accounts when the dialog is shown.
 */
package ir.jalnolin.app.dialog;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import ir.jalnolin.app.R;
import ir.jalnolin.app.adapter.AccountListDialogAdapter;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.jalnolin.app.auth.Auth;

public class AccountListDialog extends ListDialog implements AdapterView.OnItemClickListener {

	public AccountListDialog(Context context) {
		super(context);
		mAdapter = new AccountListDialogAdapter(mContext);
		mListView.setAdapter(mAdapter);
		populateAdapter();
		mTvTitle.setText(R.string.choose_one_account);
		mListView.setOnItemClickListener(this);
	}

	private void populateAdapter() {
		// The context must be an Activity; when no account exists onSuccess is not called and the
		// list stays empty.
		Auth.checkForExistAccount((Activity) mContext, new ResultListener() {

			@Override
			public void onSuccess(Object object) {
				super.onSuccess(object);
				Account[] accountArr = (Account[]) object;
				for (int i = 0; i < accountArr.length; i++) {
					mAdapter.add(accountArr[i]);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismiss();
		if (mDismissListener != null) {
			mDismissListener.onDismiss(mAdapter.getItem(position));
		}
	}

}
