/*
 * Dialog list of Android accounts, each row titled with the account's name.
 */
package ir.jalnolin.app.adapter;

import android.accounts.Account;
import android.content.Context;

public class AccountListDialogAdapter  extends ListDialogAdapter<Account> {

	public AccountListDialogAdapter(Context context) {
		super(context);
	}

	@Override
	public String getTitle(int position) {
		return getItem(position).name;
	}
}
