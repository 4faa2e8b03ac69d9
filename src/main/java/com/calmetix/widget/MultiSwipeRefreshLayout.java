package com.calmetix.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * SwipeRefreshLayout whose pull is allowed only while one of the listed descendant views (e.g. the
 * RecyclerView deep inside it) is scrolled to its top, instead of checking its direct child.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

	private View[] mSwipeableChildren;

	public MultiSwipeRefreshLayout(Context context) {
		super(context);
	}

	public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The views are looked up once, by id among this layout's descendants.
	 */
	public void setSwipeableChildren(int... ids) {
		// Call after the children exist. An id that is not found leaves null, which
		// canChildScrollUp skips.
		mSwipeableChildren = new View[ids.length];
		for (int i = 0; i < ids.length; i++) {
			mSwipeableChildren[i] = findViewById(ids[i]);
		}
	}

	@Override
	public boolean canChildScrollUp() {
		if (mSwipeableChildren == null || mSwipeableChildren.length == 0) {
			return super.canChildScrollUp();
		}
		// A pull may start as soon as one shown child is at its top.
		for (View view : mSwipeableChildren) {
			// canScrollVertically(view, -1) is true while the view can still scroll up. Hidden
			// views are ignored.
			if (view != null && view.isShown() && !ViewCompat.canScrollVertically(view, -1)) {
				return false;
			}
		}
		// Also reached when every listed view is null or hidden, so the pull is then blocked.
		return true;
	}
}
