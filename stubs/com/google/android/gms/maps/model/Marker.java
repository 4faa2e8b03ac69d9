/*
 * Stand-in for com.google.android.gms.maps.model.Marker of the Google Maps API: a marker on a GoogleMap. The
 * map's view shows it as a dot at its position, with its title and snippet above it once its info window is
 * shown.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	/** Told when a marker's look changes (the map redraws it). */
	public interface Owner {
		void markerChanged(Marker marker);
	}

	private final Owner owner;
	private final LatLng position;
	private final String title;
	private final String snippet;
	private boolean infoWindowShown;

	public Marker(Owner owner, MarkerOptions options) {
		this.owner = owner;
		position = options.getPosition();
		title = options.getTitle();
		snippet = options.getSnippet();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
		owner.markerChanged(this);
	}
}
