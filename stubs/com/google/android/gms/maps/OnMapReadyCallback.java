/*
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback of the Google Maps API.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
