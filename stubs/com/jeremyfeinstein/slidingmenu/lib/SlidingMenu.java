package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/*
 * Replacement for the SlidingMenu library (not served; see README), with the members SideMenu
 * calls. It takes the activity's content, holds the menu beside it, and toggles the menu in from
 * its side, moving the content aside; it opens only through toggle, without swiping or animation.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private final View shadow;
	private final FrameLayout behind;
	private View above;
	private int mode = LEFT;
	private int shadowWidth = 0;
	private int behindOffset = 0;
	private boolean menuShowing = false;
	private OnOpenedListener openedListener;
	private OnCloseListener closeListener;

	public SlidingMenu(Activity activity) {
		super(activity);
		shadow = new View(activity);
		behind = new FrameLayout(activity);
		shadow.setVisibility(GONE);
		behind.setVisibility(GONE);
		addView(shadow);
		addView(behind);
		placeMenu();
	}

	public void setMode(int mode) {
		this.mode = mode;
		placeMenu();
	}

	/** Swiping is not replaced: every touch mode acts as TOUCHMODE_NONE. */
	public void setTouchModeAbove(int touchMode) {
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		placeMenu();
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	/** The width of content left in sight beside the open menu. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		placeMenu();
	}

	/** The fade belongs to the slide animation, which is not replaced. */
	public void setFadeDegree(float fadeDegree) {
	}

	/** Moves the activity's content into this view, which takes its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		if (slideStyle != SLIDING_CONTENT) {
			throw new IllegalArgumentException("slideStyle must be SLIDING_CONTENT");
		}
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		above = contentParent.getChildAt(0);
		contentParent.removeView(above);
		addView(above, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int resId) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(resId, behind, true);
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	public void toggle() {
		menuShowing = !menuShowing;
		behind.setVisibility(menuShowing ? VISIBLE : GONE);
		shadow.setVisibility(menuShowing ? VISIBLE : GONE);
		if (above != null) {
			int menuWidth = menuShowing ? getWidth() - behindOffset : 0;
			above.setTranslationX(mode == RIGHT ? -menuWidth : menuWidth);
		}
		if (menuShowing && openedListener != null) {
			openedListener.onOpened();
		} else if (!menuShowing && closeListener != null) {
			closeListener.onClose();
		}
	}

	// The menu fills this view but for the offset on the content's side, with the shadow at its edge.
	private void placeMenu() {
		int side = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
		LayoutParams menuParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, side);
		LayoutParams shadowParams = new LayoutParams(shadowWidth, LayoutParams.MATCH_PARENT, mode == RIGHT ? Gravity.LEFT : Gravity.RIGHT);
		if (mode == RIGHT) {
			menuParams.leftMargin = behindOffset;
			shadowParams.leftMargin = Math.max(behindOffset - shadowWidth, 0);
		} else {
			menuParams.rightMargin = behindOffset;
			shadowParams.rightMargin = Math.max(behindOffset - shadowWidth, 0);
		}
		behind.setLayoutParams(menuParams);
		shadow.setLayoutParams(shadowParams);
	}
}
