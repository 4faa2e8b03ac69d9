/*
 * Part of the stand-in for the Google Maps API (com.google.android.gms.maps): the plain view of a
 * SupportMapFragment. A map-coloured area showing each marker of its GoogleMap as a dot at the marker's
 * position, with the marker's title and snippet above the dot while its info window is shown. A tap (or
 * performClick, taken as a tap in the middle) is passed to the map as a map click.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

final class MapSurface extends FrameLayout {

	private static final int MAP_COLOR = 0xFFE5E3DF;
	private static final int MARKER_COLOR = 0xFFD93025;

	private final GoogleMap map;
	private float tapX = Float.NaN;
	private float tapY = Float.NaN;

	MapSurface(Context context, GoogleMap map) {
		super(context);
		this.map = map;
		setBackgroundColor(MAP_COLOR);
		setClickable(true);
	}

	/** Replaces the marker views with one per marker of the map. */
	void showMarkers() {
		removeAllViews();
		float density = getResources().getDisplayMetrics().density;
		for (Marker marker : map.getMarkers()) {
			TextView tv = new TextView(getContext());
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(MARKER_COLOR);
			int size = (int) (12 * density);
			dot.setBounds(0, 0, size, size);
			tv.setCompoundDrawables(null, null, null, dot);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setTextColor(0xFF000000);
			if (marker.isInfoWindowShown() && marker.getTitle() != null) {
				tv.setBackgroundColor(0xFFFFFFFF);
				tv.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
			}
			tv.setTag(marker);
			addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Each marker view stands with the bottom middle of its dot on the marker's position.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			PointF p = map.toScreen(((Marker) child.getTag()).getPosition());
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = Math.round(p.x) - w / 2;
			int y = Math.round(p.y) - h;
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			tapX = event.getX();
			tapY = event.getY();
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		float x = Float.isNaN(tapX) ? getWidth() / 2f : tapX;
		float y = Float.isNaN(tapY) ? getHeight() / 2f : tapY;
		tapX = Float.NaN;
		tapY = Float.NaN;
		map.click(x, y);
		return handled;
	}
}
