package com.calmetix.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * ScrollView with a stretchable header: pulled down while at the top, the header view grows (at
 * half the finger distance) and springs back on release. The listener hears onTurn when the pull
 * went far enough, and hiddenornot(true/false) when scrolling moves the header out of sight or back.
 */
public class RubberScrollView extends ScrollView {

	public interface OnTurnListener {
		public void onTurn();

		public void hiddenornot(boolean hascut);
	}

	/**
	 * In dp. The constructor turns it into pixels, so the pull needed is the same physical length
	 * on every screen.
	 */
	private static final int TURN_DISTANCE_DP = 80;

	private View mHeader;
	private OnTurnListener mOnTurnListener;
	private int mTurnDistance;
	// Header height and layout height at the start of a pull, kept when the pull cuts a spring-back
	// short; -1 while no pull is going on.
	private int mHeaderHeight;
	private int mHeaderLayoutHeight;
	private float mStartY = -1;
	private ValueAnimator mAnimator;
	// Scroll position past which the header is out of sight, measured while it is shown.
	private int mCutLine = -1;
	private boolean mHasCut;

	public RubberScrollView(Context context) {
		this(context, null);
	}

	public RubberScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTurnDistance = (int) (TURN_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
	}

	public void setHeader(View header) {
		mHeader = header;
	}

	public void setOnTurnListener(OnTurnListener onTurnListener) {
		mOnTurnListener = onTurnListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mHeader != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// A pull only starts while the view is scrolled to the top. Moves further down the
				// content are left to ScrollView.
				if (getScrollY() == 0) {
					// The pull is measured from the first move seen at the top, not from
					// ACTION_DOWN. A scroll that reaches the top therefore does not jump the
					// header.
					if (mStartY < 0) {
						mStartY = ev.getY();
						// Catching a spring-back keeps the heights captured when that earlier pull
						// began. Reading them now would take the half-animated height as the
						// resting one.
						if (mAnimator != null && mAnimator.isRunning()) {
							mAnimator.cancel();
						} else {
							mHeaderHeight = mHeader.getHeight();
							mHeaderLayoutHeight = mHeader.getLayoutParams().height;
						}
					}
					// The header grows by half the finger travel. Example: 200 px down makes it
					// 100 px taller.
					int pull = (int) ((ev.getY() - mStartY) / 2);
					if (pull > 0) {
						setHeaderLayoutHeight(mHeaderHeight + pull);
						// The move is consumed, so ScrollView does not scroll while the header
						// stretches.
						return true;
					}
					// Once the finger is back above its start, the pull ends without animation. A
					// later downward move starts a new pull from that point.
					endPull(false);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				endPull(true);
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Lets the header spring back (animated on release) and reports a long enough pull.
	 */
	private void endPull(boolean released) {
		if (mStartY < 0) {
			return;
		}
		mStartY = -1;
		int height = mHeader.getHeight();
		// Without a release (the finger went back up), or with no stretch left, the height is set
		// at once.
		if (!released || height <= mHeaderHeight) {
			setHeaderLayoutHeight(mHeaderLayoutHeight);
			return;
		}
		ValueAnimator animator = ValueAnimator.ofInt(height, mHeaderHeight);
		animator.setDuration(200);
		final int layoutHeight = mHeaderLayoutHeight;
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The last frame restores the saved layout height, which may be wrap_content or
				// match_parent rather than a pixel count. The header then sizes itself again.
				if (animation.getAnimatedFraction() >= 1f) {
					setHeaderLayoutHeight(layoutHeight);
				} else {
					setHeaderLayoutHeight((Integer) animation.getAnimatedValue());
				}
			}
		});
		animator.start();
		mAnimator = animator;
		// Judged on the stretch at release. Example: 80 dp at density 2 is 160 px of stretch,
		// which is 320 px of finger travel.
		if (height - mHeaderHeight >= mTurnDistance && mOnTurnListener != null) {
			mOnTurnListener.onTurn();
		}
	}

	private void setHeaderLayoutHeight(int layoutHeight) {
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		lp.height = layoutHeight;
		mHeader.setLayoutParams(lp);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mHeader == null || mOnTurnListener == null) {
			return;
		}
		// The cut line is only measured while the header is visible and not stretched, because a
		// pull changes its height.
		if (mHeader.isShown() && mStartY < 0) {
			int[] headerPos = new int[2];
			int[] myPos = new int[2];
			mHeader.getLocationInWindow(headerPos);
			getLocationInWindow(myPos);
			// The header's bottom in scroll content coordinates.
			mCutLine = headerPos[1] - myPos[1] + t + mHeader.getHeight();
		}
		// Nothing is reported until the header has been measured once.
		if (mCutLine < 0) {
			return;
		}
		boolean hasCut = t >= mCutLine;
		// Only changes are reported, so the listener gets alternating true and false calls.
		if (hasCut != mHasCut) {
			mHasCut = hasCut;
			mOnTurnListener.hiddenornot(hasCut);
		}
	}
}
