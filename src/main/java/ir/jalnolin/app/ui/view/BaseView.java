/*
 * Holds the activity and its resources for the view helpers that extend it.
 */
package ir.jalnolin.app.ui.view;

import android.app.Activity;
import android.content.res.Resources;

public class BaseView
{
	protected Activity mActivity;
	protected Resources mRes;

	public BaseView(Activity _activity)
	{
		mActivity = _activity;
		mRes = mActivity.getResources();
	}
}
