/*
 * Gives fragments the attaching activity as mContext and its Resources as mRes. Both are null
 * before onAttach, and this class never clears them after detach.
 */
package ir.jalnolin.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the app's fragments. mContext and mRes are set when the fragment is attached, so they
 * can be used from onCreate on; subclasses keep their inflated root in view.
 */
public class BaseFragment extends Fragment {

	protected Context mContext;
	protected Resources mRes;
	protected View view;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		mRes = activity.getResources();
	}
}
