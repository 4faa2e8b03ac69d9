/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase of the Android-PullToRefresh library: a
 * vertical layout holding a refreshable view (made by the subclass) between a header and a footer line. Pulling
 * the view down from its start (or, in Mode.BOTH, up from its end) by at least PULL_THRESHOLD_DP and letting go,
 * or calling setRefreshing(), starts a refresh: the header (footer) shows "Loading…" and the listener is called
 * on the main thread; onRefreshComplete() ends it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which pulls start a refresh. */
	public enum Mode {
		/**
		 * Only two modes here; the library also has DISABLED, PULL_FROM_END and
		 * MANUAL_REFRESH_ONLY.
		 */
		PULL_FROM_START(true, false),
		BOTH(true, true);

		private final boolean fromStart;
		private final boolean fromEnd;

		Mode(boolean fromStart, boolean fromEnd) {
			this.fromStart = fromStart;
			this.fromEnd = fromEnd;
		}

		boolean permitsPullFromStart() {
			return fromStart;
		}

		boolean permitsPullFromEnd() {
			return fromEnd;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int PULL_THRESHOLD_DP = 48;
	private static final String PULL_TEXT = "Pull to refresh…";
	private static final String RELEASE_TEXT = "Release to refresh…";
	private static final String REFRESHING_TEXT = "Loading…";

	private final T refreshableView;
	private final TextView header;
	private final TextView footer;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int touchSlop;
	private final float pullThreshold;

	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private boolean refreshing;

	private float initialY;
	private boolean beingDragged;
	private boolean pullFromStart;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullThreshold = PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density;

		header = indicator(context);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		footer = indicator(context);
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private static TextView indicator(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		tv.setVisibility(GONE);
		return tv;
	}

	/** Makes the view that is pulled; attrs are those of this view's XML element. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the view shows its first row at the top, so a pull down may start. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the view shows its last row at the bottom, so a pull up may start. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	/** Starts a refresh from the start, as a pull down would, unless one is running. */
	public final void setRefreshing() {
		if (!refreshing) {
			startRefreshing(true);
		}
	}

	/** Ends the running refresh. */
	public final void onRefreshComplete() {
		if (refreshing) {
			refreshing = false;
			header.setVisibility(GONE);
			footer.setVisibility(GONE);
		}
	}

	private void startRefreshing(final boolean fromStart) {
		refreshing = true;
		TextView shown = fromStart ? header : footer;
		(fromStart ? footer : header).setVisibility(GONE);
		shown.setText(REFRESHING_TEXT);
		shown.setVisibility(VISIBLE);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh(PullToRefreshBase.this);
				} else if (onRefreshListener2 != null) {
					if (fromStart) {
						onRefreshListener2.onPullDownToRefresh(PullToRefreshBase.this);
					} else {
						onRefreshListener2.onPullUpToRefresh(PullToRefreshBase.this);
					}
				}
			}
		});
	}

	/** Starts dragging once the finger has moved past the touch slop in a direction the mode and view allow. */
	private boolean checkDragStart(float y) {
		float dy = y - initialY;
		if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
			beingDragged = true;
			pullFromStart = true;
		} else if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
			beingDragged = true;
			pullFromStart = false;
		}
		return beingDragged;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (refreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = event.getY();
			beingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!beingDragged) {
				checkDragStart(event.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			beingDragged = false;
			break;
		default:
			break;
		}
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = event.getY();
			beingDragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (beingDragged || checkDragStart(event.getY())) {
				TextView shown = pullFromStart ? header : footer;
				shown.setText(Math.abs(event.getY() - initialY) >= pullThreshold ? RELEASE_TEXT : PULL_TEXT);
				shown.setVisibility(VISIBLE);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (beingDragged) {
				beingDragged = false;
				if (event.getActionMasked() == MotionEvent.ACTION_UP
						&& Math.abs(event.getY() - initialY) >= pullThreshold) {
					startRefreshing(pullFromStart);
				} else {
					header.setVisibility(GONE);
					footer.setVisibility(GONE);
				}
			}
			return true;
		default:
			return false;
		}
	}
}
