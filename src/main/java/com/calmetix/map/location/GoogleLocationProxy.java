/*
 * Location back end built on Google Play services. It is a process-wide singleton. start connects
 * the API client and arms a 20-second timeout. Once connected, it requests repeated high-accuracy
 * fixes. Each fix cancels the timeout, goes to the location listener and is stored in
 * MyApplication.mLocationInfo. Updates keep arriving until stop removes them and disconnects.
 * Reverse geocoding runs on a background task, and nearby POI search goes through a
 * GoogleSearchProvider that is created on first use.
 */
package com.calmetix.map.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.calmetix.MyApplication;
import com.calmetix.map.search.GoogleSearchProvider;
import com.calmetix.utils.LogController;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class GoogleLocationProxy extends AbsLocationManager implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,LocationListener {

	private static final String TAG = "GoogleLocationProxy";
	private GoogleApiClient mGoogleApiClient;
	/**
	 * One shared request: updates about every 5 s, never faster than every 2 s, at high-accuracy
	 * priority.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(5000)         // 5 seconds
			.setFastestInterval(2000)
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	private static GoogleLocationProxy mGoogleLocationProxy = null; 
	private GoogleSearchProvider mGoogleSearchProvider;
	private Timer timer;
	private TimerTask timerTask;
	
	/**
	 * Double-checked creation under the class lock. The context passed on the first call is the
	 * one kept for the lifetime of the singleton.
	 */
	public static AbsLocationManager getInstance(Context context){
		if(mGoogleLocationProxy == null){
			synchronized (GoogleLocationProxy.class) {
				if(mGoogleLocationProxy == null){
					mGoogleLocationProxy = new GoogleLocationProxy(context);
				}
			}
		}
		return mGoogleLocationProxy;
	}

	private GoogleLocationProxy(Context context) {
		super(context);
		// The client is only built here; connect() in start() triggers onConnected or
		// onConnectionFailed on this object.
		mGoogleApiClient = new GoogleApiClient.Builder(mContext)
        .addApi(LocationServices.API)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .build();
	}

	@Override
	protected void locationConfig() {
		
	}

	@Override
	public void start() {
		mGoogleApiClient.connect();
		
		// A new Timer on every start (a cancelled Timer cannot be scheduled again). The previous
		// start's Timer is cancelled first: only the latest is cancelled by a fix, so an older one
		// would still report a timeout (and stop) after the fix.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timerTask = new TimerTask() {
			
			@Override
			public void run() {
				// This runs on the Timer's own thread, not the main thread. With no listener set,
				// neither the timeout callback nor stop() happens, so updates continue.
				if(mLocationListener != null){
					mLocationListener.onLocationTimeout();
					stop();
				}
			}
		}; 
		// The timeout is 20000 ms after start. A fix arriving first cancels it in
		// onLocationChanged.
		timer.schedule(timerTask, 20000);
	}

	@Override
	public void stop() {
		// Only a connected client has updates to remove; a stop during connecting also ends the
		// connection attempt.
		if (timer != null) {
			timer.cancel();
		}
		if (mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		}
		mGoogleApiClient.disconnect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Updates are requested only after the connection succeeds; a failed connection is only
		// logged and never reaches the listener.
		startLocationUpdates();
	}

	private void startLocationUpdates() {
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, REQUEST, this);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		LogController.d(TAG, "onConnectionSuspended cause " + cause); 
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		LogController.d(TAG, "onConnectionFailed result " + result.getErrorCode()); 
	}

	@Override
	public void onLocationChanged(Location location) {
		// Each fix, not just the first, is forwarded and stored. The timer is cancelled on every
		// fix.
		if(location != null){
			// 取消超时定时器 
			timer.cancel();
			LocationInfo locationInfo = new LocationInfo(location.getLatitude(), location.getLongitude());
			if (mLocationListener != null) {
				mLocationListener.onLocation(locationInfo);
			}
			MyApplication.mLocationInfo = locationInfo;
		}
	}

	@Override
	public void getAddressInfo(LocationInfo locationInfo,
			AddressInfoCallback addressInfoCallback) {
		// Each call starts a separate task, so concurrent requests may complete in any order.
		new GetAddressInfoTask(addressInfoCallback).execute(locationInfo);
	}
	
	
	private class GetAddressInfoTask extends AsyncTask<LocationInfo	, Void, String>{

		private AddressInfoCallback mCallback;
		
		public GetAddressInfoTask(AddressInfoCallback mCallback) {
			this.mCallback = mCallback;
		}

		@Override
		protected String doInBackground(LocationInfo... params) {
			Geocoder gc = new Geocoder(mContext, Locale.getDefault());
			LocationInfo locationInfo = params[0];
			List<Address> addList = null;
			String addressInfo= null;
			try {
				// Asks for one match only. An IOException leaves the list null, so the callback
				// receives null.
				addList = gc.getFromLocation(locationInfo.getLatitude(), 
						locationInfo.getLongitude(), 1);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(addList != null && addList.size() > 0){
				Address address =  addList.get(0);
				StringBuffer sb = new StringBuffer();

				// getMaxAddressLineIndex is inclusive. Lines are joined with a trailing space
				// each, e.g. lines "A" and "B" give "A B ".
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {

					sb.append(address.getAddressLine(i)).append(" ");
				}
				addressInfo = sb.toString();
			}
			return addressInfo;
		}

		@Override
		protected void onPostExecute(String result) {
			// This runs on the main thread; the callback passed to getAddressInfo must not be
			// null.
			mCallback.callback(result);
			super.onPostExecute(result);
		}
	}

	@Override
	public LocationInfo lastLocation() {
		LocationInfo locationInfo = null;
		// This returns null if the client is not connected or no cached fix exists, so it only
		// yields a value between onConnected and stop.
		if(mGoogleApiClient != null && mGoogleApiClient.isConnected()){
			Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
			if (location != null) {
				locationInfo = new LocationInfo(location.getLatitude(),location.getLongitude());
			}
		}
		return locationInfo;
	}

	@Override
	public void queryAddsByPoi(LocationInfo currentLocationInfo) {
		if(mGoogleSearchProvider == null){
			mGoogleSearchProvider = new GoogleSearchProvider(mContext);
		}
		mGoogleSearchProvider.queryAddsByPoi(currentLocationInfo, new GoogleSearchProvider.SearchResultListener() {
			
			@Override
			public void getData(List<LocationInfo> locationInfoList) {
				// Results are dropped when no POI listener is set at the time they arrive.
				if(mPoiSearchListener != null){
					mPoiSearchListener.callback(locationInfoList);
				}
			}
		});
	
	}

}
