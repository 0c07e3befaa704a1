// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu): a FrameLayout
// laid over the activity's content that holds a menu and a secondary menu. Showing a menu makes it
// VISIBLE at its side with the behind width (no sliding, no swipe); a tap beside an open menu closes it.
// The touch mode and shadow width are only kept.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** Modes: where the menu sits; LEFT_RIGHT puts the secondary menu on the right. */
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	/** attachToActivity styles; both lay this view over the activity's content frame. */
	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;

	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenedListener {
		void onOpened();
	}

	private static final int SHOWING_CONTENT = 0;
	private static final int SHOWING_LEFT = 1;
	private static final int SHOWING_RIGHT = 2;

	private View mMenu;
	private View mSecondaryMenu;
	private int mMode = LEFT;
	private int mShowing = SHOWING_CONTENT;
	private int mBehindWidth = ViewGroup.LayoutParams.MATCH_PARENT;
	private int mShadowWidth;
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
	private OnOpenedListener mOnOpenedListener;

	public SlidingMenu(Context context) {
		super(context);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
		setClickable(false);
	}

	public void attachToActivity(Activity activity, int slideStyle) {
		// When already attached, this stub detaches the view and adds it again, where the library
		// throws IllegalStateException.
		if (getParent() != null)
			((ViewGroup) getParent()).removeView(this);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		mMode = mode;
		showContent();
	}

	public void setMenu(View view) {
		mMenu = replace(mMenu, view);
	}

	public void setSecondaryMenu(View view) {
		mSecondaryMenu = replace(mSecondaryMenu, view);
	}

	private View replace(View old, View view) {
		if (old != null)
			removeView(old);
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
		// Clickable, so that a tap inside a shown menu stays in it and does not close it.
		view.setClickable(true);
		addView(view);
		update();
		return view;
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		update();
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOnOpenedListener = listener;
	}

	/** Shows the menu, on whichever side the mode puts it. */
	public void showMenu() {
		open(mMode == RIGHT ? SHOWING_RIGHT : SHOWING_LEFT);
	}

	/** Shows what sits on the right: the secondary menu, or the menu itself in RIGHT mode. */
	public void showSecondaryMenu() {
		open(SHOWING_RIGHT);
	}

	public void showContent() {
		mShowing = SHOWING_CONTENT;
		update();
	}

	/** Hides a shown menu, or else shows the menu. */
	public void toggle(boolean animate) {
		// The animate flag is ignored, so the change is always immediate, unlike the library,
		// which slides the menu when the flag is true.
		if (isMenuShowing())
			showContent();
		else
			showMenu();
	}

	/** True while either menu is shown. */
	public boolean isMenuShowing() {
		return mShowing != SHOWING_CONTENT;
	}

	/** True while the view on the right (the secondary menu, or the menu in RIGHT mode) is shown. */
	public boolean isSecondaryMenuShowing() {
		return mShowing == SHOWING_RIGHT;
	}

	private View viewAt(int side) {
		if (side == SHOWING_LEFT)
			return mMode == RIGHT ? null : mMenu;
		if (side == SHOWING_RIGHT)
			return mMode == RIGHT ? mMenu : mMode == LEFT_RIGHT ? mSecondaryMenu : null;
		return null;
	}

	private void open(int side) {
		if (viewAt(side) == null || mShowing == side)
			return;
		mShowing = side;
		update();
		if (mOnOpenedListener != null)
			mOnOpenedListener.onOpened();
	}

	private void update() {
		View right = viewAt(SHOWING_RIGHT);
		View shown = viewAt(mShowing);
		for (View menu : new View[] { mMenu, mSecondaryMenu }) {
			if (menu == null)
				continue;
			int gravity = menu == right ? Gravity.RIGHT : Gravity.LEFT;
			menu.setLayoutParams(new FrameLayout.LayoutParams(mBehindWidth,
					ViewGroup.LayoutParams.MATCH_PARENT, gravity | Gravity.TOP));
			menu.setVisibility(menu == shown ? VISIBLE : GONE);
		}
		setClickable(shown != null);
	}
}
