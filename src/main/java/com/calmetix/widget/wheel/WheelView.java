package com.calmetix.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: the current item sits in the middle between two lines with its neighbours
 * above and below; dragging turns the wheel one item per row height and it settles on the item in
 * the middle when released. Changes of the current item go to the changing listeners.
 */
public class WheelView extends View {

	/**
	 * The wheel is measured this many rows tall, with the current item in the middle row.
	 */
	private static final int VISIBLE_ITEMS = 5;

	/** Text size of the items in pixels; set it before the wheel is laid out. */
	public int textSize = 24;

	private WheelAdapter mAdapter;
	private int mCurrentItem;
	// Finger travel in pixels not yet turned into whole items.
	private float mOffset;
	private float mLastY;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		// A shorter list (e.g. fewer days in a month) keeps the current item inside it.
		if (mCurrentItem >= adapter.getItemsCount()) {
			setCurrentItem(adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * Out-of-range indexes are clamped to the adapter's items.
	 */
	public void setCurrentItem(int index) {
		if (mAdapter != null) {
			// With no items, min gives -1 and max lifts that back to 0.
			index = Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
		}
		// Listeners only hear actual changes, but the wheel redraws in any case.
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	/**
	 * The text of item index, or null when there is no such item.
	 */
	public String getTextItem(int index) {
		if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount()) {
			return null;
		}
		return mAdapter.getItem(index);
	}

	private int itemHeight() {
		return textSize * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mPaint.setTextSize(textSize);
		// The width is the widest item plus one digit width on each side. Example: length 4 is six
		// widths of "0"; with no adapter, 4 is assumed.
		int length = mAdapter != null ? Math.max(mAdapter.getMaximumLength(), 1) : 4;
		int width = (int) (mPaint.measureText("0") * (length + 2)) + getPaddingLeft() + getPaddingRight();
		int height = itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setTextSize(textSize);
		mPaint.setTextAlign(Paint.Align.CENTER);
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		int itemHeight = itemHeight();

		mPaint.setColor(0xFFCCCCCC);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, mPaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, mPaint);

		// VISIBLE_ITEMS / 2 + 1 = 3. One row beyond each visible edge is drawn, so a row sliding
		// in during a drag is already there.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++) {
			String text = getTextItem(i);
			if (text == null) {
				continue;
			}
			float y = centerY + (i - mCurrentItem) * itemHeight + mOffset;
			mPaint.setColor(i == mCurrentItem ? Color.BLACK : 0xFF999999);
			// Draw the text centred on y.
			canvas.drawText(text, centerX, y - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			// Keeps a scrolling parent from taking the vertical drag away from the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			mOffset += event.getY() - mLastY;
			mLastY = event.getY();
			// Dragging down by a row shows the previous item, up by a row the next.
			int rows = Math.round(mOffset / itemHeight());
			if (rows != 0) {
				int target = Math.max(0, Math.min(mCurrentItem - rows, mAdapter.getItemsCount() - 1));
				// Only the rows actually moved are taken off, which keeps the remainder. Example:
				// 30 - 48 = -18, so the text does not jump. At the ends, clamping moves fewer rows
				// than asked.
				mOffset -= (mCurrentItem - target) * itemHeight();
				setCurrentItem(target);
			}
			// No travel past the first or the last item.
			if ((mCurrentItem == 0 && mOffset > 0) || (mCurrentItem == mAdapter.getItemsCount() - 1 && mOffset < 0)) {
				mOffset = 0;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release the partial travel is dropped. The wheel rests on whatever item is
			// current.
			mOffset = 0;
			invalidate();
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
