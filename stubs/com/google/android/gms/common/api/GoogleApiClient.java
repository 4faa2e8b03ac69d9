/*
 * Stand-in for com.google.android.gms.common.api.GoogleApiClient of Google Play services. There is no Play
 * services process here: connect() succeeds, reporting onConnected on the main thread, and the APIs added
 * (LocationServices.API) work on the device's own services (see FusedLocationProviderApi).
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
			this.context = context;
		}

		/** Every API is at hand here, so none needs to be recorded. */
		public Builder addApi(Api api) {
			// The API is ignored, so build() accepts a builder with none added; Play services
			// rejects such a builder.
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.add(listener);
			return this;
		}

		/** Connecting never fails here, so the listener is never called. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connecting;
	private boolean connected;

	private final Runnable connectDone = new Runnable() {
		@Override
		public void run() {
			synchronized (GoogleApiClient.this) {
				connecting = false;
				connected = true;
			}
			for (ConnectionCallbacks cb : new ArrayList<ConnectionCallbacks>(callbacks)) {
				cb.onConnected(null);
			}
		}
	};

	private GoogleApiClient(Builder builder) {
		context = builder.context;
		callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
	}

	public Context getContext() {
		return context;
	}

	/** Connects; onConnected follows on the main thread. Does nothing while connecting or connected. */
	public synchronized void connect() {
		if (connecting || connected) {
			return;
		}
		connecting = true;
		handler.post(connectDone);
	}

	/** Disconnects, or cancels a connection under way. */
	public synchronized void disconnect() {
		handler.removeCallbacks(connectDone);
		connecting = false;
		connected = false;
	}

	public synchronized boolean isConnected() {
		return connected;
	}
}
