/*
 * Inflates a fixed progress layout into itself on construction and has no other state or
 * behaviour.
 */
package ir.jalnolin.app.ui.layout;

import android.content.Context;

import ir.jalnolin.app.R;

public class CircleProgressLayout extends BaseLayout {

	public CircleProgressLayout(Context context) {
		super(context);
		mInflater.inflate(R.layout.layout_circle_progress, this);
	}

}
