/*
 * Stand-in for com.google.android.gms.maps.model.CameraPosition of the Google Maps API: where a map is centred
 * and at which zoom (GoogleMap.getCameraPosition).
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		// Null target kept; the Maps API throws.
		this.target = target;
		this.zoom = zoom;
	}

	@Override
	public String toString() {
		return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
	}
}
