/*
 * Base for the app's array adapters, keeping the context plus its resources and a layout inflater
 * taken once at construction for subclasses building rows.
 */
package ir.jalnolin.app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import java.util.List;

public class BaseArrayAdapter<T> extends ArrayAdapter<T>{

	protected Context mContext;
	protected Resources mRes;
	protected LayoutInflater mInflater;
	
	public BaseArrayAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
		this.mContext = context;
		mRes = context.getResources();
		mInflater = LayoutInflater.from(mContext);
	}

}
