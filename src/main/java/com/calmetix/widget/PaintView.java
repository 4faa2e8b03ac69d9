package com.calmetix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calmetix.widget.draw.FirstCurrentPosition;
import com.calmetix.widget.draw.PaintViewCallBack;
import com.calmetix.widget.draw.Shapable;
import com.calmetix.widget.draw.ShapesInterface;
import com.calmetix.widget.draw.ToolInterface;
import com.calmetix.widget.draw.UndoCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Finger drawing surface of DrawActivity: a white sheet, optionally a picture under the strokes
 * (setForeBitMap), and pen strokes in the current colour and width. Strokes can be undone one by
 * one, everything can be cleared, and getSnapShoot renders the result into a bitmap.
 */
public class PaintView extends View {

	/**
	 * Defaults: red, 8 px.
	 */
	private int mPenColor = Color.RED;
	private int mPenSize = 8;
	private Bitmap mForeBitmap;
	/**
	 * Non-null only between a down and its up or cancel.
	 */
	private Pen mCurrentPen;
	private StrokeStack mStrokes = new StrokeStack();
	private PaintViewCallBack mCallBack;

	public PaintView(Context context) {
		super(context);
	}

	public PaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallBack(PaintViewCallBack callBack) {
		mCallBack = callBack;
	}

	/**
	 * Applies to the strokes drawn from now on.
	 */
	public void setPenColor(int color) {
		mPenColor = color;
	}

	/**
	 * Stroke width in pixels, for the strokes drawn from now on.
	 */
	public void setPenSize(int size) {
		mPenSize = size;
	}

	/**
	 * The picture to draw on; it is fitted into the view, keeping its proportions. Null removes it.
	 */
	public void setForeBitMap(Bitmap bitmap) {
		mForeBitmap = bitmap;
		invalidate();
	}

	/**
	 * With no strokes this changes nothing; the picture always stays.
	 */
	public void undo() {
		mStrokes.undo();
		invalidate();
	}

	/**
	 * Removes all strokes and the picture.
	 */
	public void clearAll() {
		mStrokes.clear();
		mForeBitmap = null;
		invalidate();
	}

	/**
	 * The sheet as shown, at the view's size.
	 */
	public Bitmap getSnapShoot() {
		// At least 1x1, since createBitmap throws for a zero width or height, as before layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
		drawSheet(new Canvas(bitmap));
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawSheet(canvas);
	}

	private void drawSheet(Canvas canvas) {
		// White is drawn first, so the snapshot has no transparent areas.
		canvas.drawColor(Color.WHITE);
		if (mForeBitmap != null) {
			// A null source rect draws the whole bitmap into the fitted rect.
			canvas.drawBitmap(mForeBitmap, null, fitRect(mForeBitmap), null);
		}
		for (ToolInterface stroke : mStrokes.shown()) {
			stroke.draw(canvas);
		}
		// The stroke in progress is drawn last, over the finished ones.
		if (mCurrentPen != null) {
			mCurrentPen.draw(canvas);
		}
	}

	private RectF fitRect(Bitmap bitmap) {
		// A 1000x500 view and a 400x400 bitmap give scale min(2.5, 1.25) = 1.25, a 500x500 rect at
		// left 250, top 0.
		float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
		float w = bitmap.getWidth() * scale;
		float h = bitmap.getHeight() * scale;
		float left = (getWidth() - w) / 2;
		float top = (getHeight() - h) / 2;
		return new RectF(left, top, left + w, top + h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Colour and size are fixed per stroke when it starts.
			mCurrentPen = new Pen(mPenColor, mPenSize);
			mCurrentPen.touchDown(x, y);
			if (mCallBack != null) {
				mCallBack.onTouchDown();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A move without a preceding down is ignored.
			if (mCurrentPen != null) {
				mCurrentPen.touchMove(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
		// Cancel ends the stroke like up and keeps it.
		case MotionEvent.ACTION_CANCEL:
			if (mCurrentPen != null) {
				mCurrentPen.touchUp(x, y);
				// touchUp always sets mHasDraw, so every completed stroke is stored, a tap as a
				// dot.
				if (mCurrentPen.hasDraw()) {
					mStrokes.add(mCurrentPen);
					if (mCallBack != null) {
						mCallBack.onHasDraw();
					}
				}
				mCurrentPen = null;
			}
			break;
		}
		// Redraws on every event so the stroke in progress follows the finger.
		invalidate();
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	/**
	 * One pen stroke: a smoothed path from the touch points, drawn by its shape with its own paint.
	 * A tap without movement leaves a dot.
	 */
	private static class Pen implements ToolInterface, Shapable {

		private Path mPath = new Path();
		private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		private FirstCurrentPosition mPosition = new FirstCurrentPosition();
		private ShapesInterface mShape;
		private boolean mHasDraw;

		Pen(int color, int size) {
			mPaint.setColor(color);
			mPaint.setStrokeWidth(size);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			// The shape draws this pen's path with the paint passed in draw().
			setShap(new ShapesInterface() {
				@Override
				public void draw(Canvas canvas, Paint paint) {
					canvas.drawPath(getPath(), paint);
				}
			});
		}

		@Override
		public void touchDown(float x, float y) {
			mPosition.firstX = mPosition.currentX = x;
			mPosition.firstY = mPosition.currentY = y;
			mPath.moveTo(x, y);
		}

		@Override
		public void touchMove(float x, float y) {
			// Quadratic segments through the midpoints keep the line smooth.
			mPath.quadTo(mPosition.currentX, mPosition.currentY, (x + mPosition.currentX) / 2, (y + mPosition.currentY) / 2);
			mPosition.currentX = x;
			mPosition.currentY = y;
			mHasDraw = true;
		}

		@Override
		public void touchUp(float x, float y) {
			// A zero-length line with round caps shows as a dot.
			mPath.lineTo(x + (mHasDraw ? 0 : 0.1f), y);
			mPosition.currentX = x;
			mPosition.currentY = y;
			mHasDraw = true;
		}

		@Override
		public boolean hasDraw() {
			return mHasDraw;
		}

		@Override
		public void draw(Canvas canvas) {
			mShape.draw(canvas, mPaint);
		}

		@Override
		public Path getPath() {
			return mPath;
		}

		@Override
		public FirstCurrentPosition getFirstLastPoint() {
			return mPosition;
		}

		@Override
		public void setShap(ShapesInterface shap) {
			mShape = shap;
		}
	}

	/**
	 * The strokes in drawing order; undo moves the newest one aside (redo brings it back), and a
	 * new stroke drops what was undone.
	 */
	private static class StrokeStack implements UndoCommand {

		private List<ToolInterface> mShown = new ArrayList<ToolInterface>();
		private List<ToolInterface> mUndone = new ArrayList<ToolInterface>();

		void add(ToolInterface stroke) {
			mShown.add(stroke);
			mUndone.clear();
		}

		/**
		 * The live list, not a copy; drawSheet iterates it.
		 */
		List<ToolInterface> shown() {
			return mShown;
		}

		void clear() {
			// Undone strokes go too, so nothing can be redone after clearAll.
			mShown.clear();
			mUndone.clear();
		}

		@Override
		public void undo() {
			if (canUndo()) {
				// The newest stroke moves to the end of mUndone, so redo brings strokes back
				// newest first.
				mUndone.add(mShown.remove(mShown.size() - 1));
			}
		}

		@Override
		public void redo() {
			if (canRedo()) {
				mShown.add(mUndone.remove(mUndone.size() - 1));
			}
		}

		@Override
		public boolean canUndo() {
			return !mShown.isEmpty();
		}

		@Override
		public boolean canRedo() {
			return !mUndone.isEmpty();
		}
	}
}
