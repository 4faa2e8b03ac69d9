/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment of the Google Maps API: a support Fragment whose
 * view is a plain MapSurface showing its GoogleMap. getMapAsync hands the map to each caller on the main thread
 * once the fragment's view exists.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();
	private GoogleMapOptions options = new GoogleMapOptions();
	private GoogleMap map;
	private boolean ready;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!ready) {
				return;
			}
			List<OnMapReadyCallback> callbacks = new ArrayList<OnMapReadyCallback>(waiting);
			waiting.clear();
			for (OnMapReadyCallback cb : callbacks) {
				cb.onMapReady(map);
			}
		}
	};

	public SupportMapFragment() {
	}

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	public static SupportMapFragment newInstance(GoogleMapOptions options) {
		SupportMapFragment f = new SupportMapFragment();
		f.options = options;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (map == null) {
			map = new GoogleMap(options);
		}
		MapSurface surface = new MapSurface(inflater.getContext(), map);
		map.setSurface(surface);
		ready = true;
		handler.post(deliver);
		return surface;
	}

	@Override
	public void onDestroyView() {
		ready = false;
		map.setSurface(null);
		super.onDestroyView();
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		// No thread check here; the Maps API throws IllegalStateException when called off the main
		// thread.
		waiting.add(callback);
		if (ready) {
			handler.post(deliver);
		}
	}
}
