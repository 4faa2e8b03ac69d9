/*
 * Stand-in for com.google.android.gms.maps.GoogleMap of the Google Maps API, without map tiles: it keeps the
 * markers, the camera (target and zoom) and the settings, shows the markers on its SupportMapFragment's view at
 * their Web Mercator position relative to the camera, turns a tap on that view into the LatLng under it for
 * the OnMapClickListener, and makes snapshots as a Bitmap of that view.
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap implements Marker.Owner {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	/** Width of the whole world in dp at zoom 0. */
	private static final double WORLD_DP = 256;

	private final int mapType;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private boolean myLocationEnabled;
	private OnMapClickListener clickListener;
	private MapSurface surface;

	GoogleMap(GoogleMapOptions options) {
		mapType = options.mapType;
	}

	/** The view the map is shown on (null while its fragment has none). */
	void setSurface(MapSurface surface) {
		this.surface = surface;
		redraw();
	}

	List<Marker> getMarkers() {
		return markers;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		// Only the flag is stored; the Maps API throws SecurityException without location
		// permission.
		myLocationEnabled = enabled;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		redraw();
		return marker;
	}

	/** Removes every marker. */
	public void clear() {
		markers.clear();
		redraw();
	}

	public void moveCamera(CameraUpdate update) {
		// Zoom is kept as given; the Maps API clamps it to the map's zoom range.
		camera = new CameraPosition(update.target, update.zoom);
		redraw();
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/** Hands a Bitmap of the map's view to callback, on the main thread. */
	public void snapshot(final SnapshotReadyCallback callback) {
		final MapSurface view = surface;
		handler.post(new Runnable() {
			@Override
			public void run() {
				int w = view == null ? 1 : Math.max(view.getWidth(), 1);
				int h = view == null ? 1 : Math.max(view.getHeight(), 1);
				Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				if (view != null) {
					view.draw(new Canvas(bitmap));
				}
				callback.onSnapshotReady(bitmap);
			}
		});
	}

	@Override
	public void markerChanged(Marker marker) {
		redraw();
	}

	private void redraw() {
		if (surface != null) {
			surface.showMarkers();
		}
	}

	/** A tap on the view at (x, y) pixels. */
	void click(float x, float y) {
		if (clickListener != null && surface != null) {
			clickListener.onMapClick(fromScreen(x, y));
		}
	}

	private double worldPx() {
		return WORLD_DP * surface.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
	}

	private static double mercatorX(double longitude) {
		return (longitude + 180) / 360;
	}

	private static double mercatorY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	/** Where point is on the view, in pixels. */
	PointF toScreen(LatLng point) {
		double world = worldPx();
		double x = (mercatorX(point.longitude) - mercatorX(camera.target.longitude)) * world + surface.getWidth() / 2.0;
		double y = (mercatorY(point.latitude) - mercatorY(camera.target.latitude)) * world + surface.getHeight() / 2.0;
		return new PointF((float) x, (float) y);
	}

	/** The point under (x, y) pixels of the view. */
	LatLng fromScreen(float x, float y) {
		double world = worldPx();
		double mx = mercatorX(camera.target.longitude) + (x - surface.getWidth() / 2.0) / world;
		double my = mercatorY(camera.target.latitude) + (y - surface.getHeight() / 2.0) / world;
		double longitude = mx * 360 - 180;
		double latitude = 90 - 360 * Math.atan(Math.exp((my - 0.5) * 2 * Math.PI)) / Math.PI;
		return new LatLng(latitude, longitude);
	}
}
