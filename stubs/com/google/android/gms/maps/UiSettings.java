/*
 * Stand-in for com.google.android.gms.maps.UiSettings of the Google Maps API: the map's controls.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean myLocationButtonEnabled = true;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
