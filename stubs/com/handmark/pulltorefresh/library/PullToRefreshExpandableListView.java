/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshExpandableListView of the Android-PullToRefresh
 * library: pull-to-refresh around an ExpandableListView (id android.R.id.list, given this view's XML
 * attributes).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class PullToRefreshExpandableListView extends PullToRefreshAdapterViewBase<ExpandableListView> {

	public PullToRefreshExpandableListView(Context context) {
		super(context);
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		ExpandableListView lv = new ExpandableListView(context, attrs);
		lv.setId(android.R.id.list);
		return lv;
	}
}
