package com.drasano.swsidemenu.menuitem;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * A side menu row: each item is its own row view. The menu plays the slide-in animation while an
 * item is still on its first load, and calls reload each time it shows the row.
 */
public abstract class MenuItem extends RelativeLayout {
	private boolean firstLoad = true;

	public MenuItem(Context context) {
		super(context);
	}

	public boolean isFirstLoad() {
		return firstLoad;
	}

	public void setFirstLoad(boolean firstLoad) {
		this.firstLoad = firstLoad;
	}

	/**
	 * Redraws the row when the menu shows it again.
	 */
	public void reload() {
		invalidate();
	}
}
