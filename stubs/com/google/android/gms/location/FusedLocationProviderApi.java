/*
 * Stand-in for com.google.android.gms.location.FusedLocationProviderApi of Google Play services. Its fixes are
 * the device's own, from android.location.LocationManager: the last known location is the newest of the GPS
 * and network providers', and requested updates are those providers' updates (the newest known fix is handed
 * on first), delivered on the main thread.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public interface FusedLocationProviderApi {

	Location getLastLocation(GoogleApiClient client);

	void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

	void removeLocationUpdates(GoogleApiClient client, LocationListener listener);

	/** The provider behind LocationServices.FusedLocationApi. */
	final class Impl implements FusedLocationProviderApi {

		private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

		private final Map<LocationListener, android.location.LocationListener> listeners =
				new HashMap<LocationListener, android.location.LocationListener>();

		Impl() {
		}

		private static LocationManager locationManager(GoogleApiClient client) {
			return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		}

		@Override
		public Location getLastLocation(GoogleApiClient client) {
			LocationManager lm = locationManager(client);
			Location newest = null;
			for (String provider : PROVIDERS) {
				if (lm.getAllProviders().contains(provider)) {
					Location l = lm.getLastKnownLocation(provider);
					if (l != null && (newest == null || l.getTime() > newest.getTime())) {
						newest = l;
					}
				}
			}
			return newest;
		}

		@Override
		public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
			removeLocationUpdates(client, listener);
			android.location.LocationListener forward = new android.location.LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(location);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			};
			synchronized (listeners) {
				listeners.put(listener, forward);
			}
			// This stub never checks isConnected(), unlike Play services, which throws
			// IllegalStateException while the client is not connected.
			LocationManager lm = locationManager(client);
			for (String provider : PROVIDERS) {
				if (lm.getAllProviders().contains(provider)) {
					// Only the fastest interval is passed, as the providers' minimum time. Play
					// services also uses the request's interval and priority.
					lm.requestLocationUpdates(provider, request.getFastestInterval(), 0f, forward, Looper.getMainLooper());
				}
			}
			final Location last = getLastLocation(client);
			if (last != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						boolean stillWanted;
						synchronized (listeners) {
							stillWanted = listeners.containsKey(listener);
						}
						if (stillWanted) {
							listener.onLocationChanged(last);
						}
					}
				});
			}
		}

		@Override
		public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
			android.location.LocationListener forward;
			synchronized (listeners) {
				forward = listeners.remove(listener);
			}
			if (forward != null) {
				locationManager(client).removeUpdates(forward);
			}
		}
	}
}
