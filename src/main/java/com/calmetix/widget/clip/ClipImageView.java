package com.calmetix.widget.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image that can be dragged and pinch-zoomed behind the square crop frame that a ClipView of the
 * same size draws over it (BORDERDISTANCE from the left and right edges, centred vertically). The
 * image always covers the frame; clip returns the part inside the frame.
 */
public class ClipImageView extends ImageView {

	/**
	 * The limit is relative to minScale, so the zoom stops at four times the covering scale, not
	 * at four times the bitmap's own size.
	 */
	private static final float MAX_SCALE = 4f;

	private Matrix mMatrix = new Matrix();
	private ScaleGestureDetector mScaleDetector;
	private float mLastX, mLastY;
	/**
	 * False until the matrix has been placed for the current bitmap; setImageBitmap clears it so
	 * the next layout recentres even when the size is unchanged.
	 */
	private boolean mPlaced;

	public ClipImageView(Context context) {
		this(context, null);
	}

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = detector.getScaleFactor();
				float current = currentScale();
				// Caps the zoom at MAX_SCALE, e.g. with a maximum of 2 and a current scale of 1.8,
				// a factor of 1.5 becomes 2 / 1.8 ≈ 1.11.
				if (current * scale > minScale() * MAX_SCALE) {
					scale = minScale() * MAX_SCALE / current;
				}
				mMatrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());
				// Pinching below the covering scale is undone here.
				keepFrameCovered();
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		mPlaced = false;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// frame() and minScale both need the view's size, so placement waits for a non-zero width.
		if ((changed || !mPlaced) && getDrawable() != null && getWidth() > 0) {
			// Start at the smallest scale that covers the frame, centred on it.
			Drawable d = getDrawable();
			float scale = minScale();
			mMatrix.reset();
			mMatrix.postScale(scale, scale);
			mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2,
					(getHeight() - d.getIntrinsicHeight() * scale) / 2);
			setImageMatrix(mMatrix);
			mPlaced = true;
		}
	}

	/**
	 * The crop frame in view coordinates, as ClipView draws it.
	 */
	private RectF frame() {
		float side = getWidth() - 2 * ClipView.BORDERDISTANCE;
		float top = (getHeight() - side) / 2;
		return new RectF(ClipView.BORDERDISTANCE, top, ClipView.BORDERDISTANCE + side, top + side);
	}

	private float minScale() {
		Drawable d = getDrawable();
		float side = frame().width();
		// The larger ratio makes both sides cover the frame, e.g. side 600 on an 800x600 image
		// gives max(0.75, 1.0) = 1.0, leaving the width at 800.
		return Math.max(side / d.getIntrinsicWidth(), side / d.getIntrinsicHeight());
	}

	private float currentScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		// Reading MSCALE_X works because the matrix only ever gets uniform scales and
		// translations.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Scales up and moves the image where needed, so no part of the frame is left uncovered.
	 */
	private void keepFrameCovered() {
		// Scaling about the view centre also scales about the frame centre, which lies there.
		if (currentScale() < minScale()) {
			float scale = minScale() / currentScale();
			mMatrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
		}
		Drawable d = getDrawable();
		RectF image = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(image);
		RectF frame = frame();
		float dx = 0, dy = 0;
		// After scaling, the image is at least as large as the frame on each axis, so at most one
		// edge per axis can leave a gap.
		if (image.left > frame.left) {
			dx = frame.left - image.left;
		} else if (image.right < frame.right) {
			dx = frame.right - image.right;
		}
		if (image.top > frame.top) {
			dy = frame.top - image.top;
		} else if (image.bottom < frame.bottom) {
			dy = frame.bottom - image.bottom;
		}
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return false;
		}
		// The detector sees every event first, so isInProgress is current for the move below.
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves during a pinch are not applied, but the last position is still updated so the
			// drag doesn't jump when it resumes.
			if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				keepFrameCovered();
			}
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Continue dragging with the finger that stays down.
			int stay = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(stay);
			mLastY = event.getY(stay);
			break;
		}
		return true;
	}

	/**
	 * The part of the image inside the frame, at screen resolution.
	 */
	public Bitmap clip() {
		// The view is drawn as shown, so the result has screen resolution, not the bitmap's.
		// ARGB_8888 takes 4 bytes per pixel, e.g. about 8 MB for 1080x1920.
		Bitmap shown = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(shown));
		RectF frame = frame();
		return Bitmap.createBitmap(shown, (int) frame.left, (int) frame.top, (int) frame.width(), (int) frame.height());
	}
}
