/*
 * Stand-in for com.google.android.gms.maps.GoogleMapOptions of the Google Maps API: how a SupportMapFragment's
 * map starts.
 */
package com.google.android.gms.maps;

public final class GoogleMapOptions {

	int mapType = GoogleMap.MAP_TYPE_NORMAL;
	boolean zoomControlsEnabled = true;
	boolean compassEnabled = true;
	boolean zoomGesturesEnabled = true;

	public GoogleMapOptions() {
	}

	public GoogleMapOptions mapType(int mapType) {
		this.mapType = mapType;
		return this;
	}

	public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
		return this;
	}

	public GoogleMapOptions compassEnabled(boolean enabled) {
		compassEnabled = enabled;
		return this;
	}

	public GoogleMapOptions zoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
		return this;
	}
}
