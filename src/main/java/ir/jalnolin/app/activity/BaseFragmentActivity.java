package ir.jalnolin.app.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import ir.jalnolin.app.ui.view.ActionbarView;

/**
 * Subclasses must call super.onCreate before using mContext or mRes, and must create
 * mActionbarView themselves.
 */
public class BaseFragmentActivity extends FragmentActivity {
	
	protected Context mContext;
	protected Resources mRes;
	protected ActionbarView mActionbarView;
	
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		mContext = this;
		mRes = getResources();
	}
	
	public ActionbarView getActionBarView() {
		return mActionbarView;
	}
}
