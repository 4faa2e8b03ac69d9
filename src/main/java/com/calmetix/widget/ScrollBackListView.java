package com.calmetix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that may be dragged a little past its top and bottom and springs back when released.
 */
public class ScrollBackListView extends ListView {

	// How far, in dp, the list may be pulled past its ends.
	private static final int MAX_OVERSCROLL_DP = 60;
	/**
	 * Pixel form of MAX_OVERSCROLL_DP, set in the constructor from the screen density.
	 */
	private int mMaxOverScroll;

	public ScrollBackListView(Context context) {
		this(context, null);
	}

	public ScrollBackListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public ScrollBackListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mMaxOverScroll = (int) (MAX_OVERSCROLL_DP * context.getResources().getDisplayMetrics().density);
		// Lets the list be dragged past its ends even when its items don't fill it.
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Only the vertical limit is replaced; the horizontal values are passed on as given.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
				mMaxOverScroll, isTouchEvent);
	}
}
