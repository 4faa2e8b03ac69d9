/*
 * Stand-in for com.google.android.gms.location.LocationRequest of Google Play services: how often and how
 * precisely fixes are wanted.
 */
package com.google.android.gms.location;

public final class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	private long interval = 3600000;
	private long fastestInterval = 600000;
	private int priority = PRIORITY_BALANCED_POWER_ACCURACY;

	private LocationRequest() {
	}

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		// Negative values kept here; Play services throws IllegalArgumentException.
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		fastestInterval = millis;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	/** The shortest time between two fixes; used as the minimum time of the LocationManager updates. */
	public long getFastestInterval() {
		return fastestInterval;
	}
}
