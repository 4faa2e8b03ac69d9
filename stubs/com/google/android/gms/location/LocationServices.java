/*
 * Stand-in for com.google.android.gms.location.LocationServices of Google Play services: the location API and
 * its fused provider, which here reads the device's android.location.LocationManager.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

	public static final Api API = new Api("LocationServices.API");

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi.Impl();

	private LocationServices() {
	}
}
