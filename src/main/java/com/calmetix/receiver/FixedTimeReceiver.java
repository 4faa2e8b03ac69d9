package com.calmetix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calmetix.MyApplication;
import com.calmetix.common.CommonUtils;
import com.calmetix.map.location.AbsLocationManager;
import com.calmetix.map.location.LocationInfo;
import com.calmetix.map.location.LocationManagerFactory;
import com.calmetix.map.location.MLocationListener;
import com.calmetix.task.SetLocationTask;

/**
 * Uploads the user's position on the broadcast com.calmetix.receiver_type_upload_location, so other
 * users can find them nearby: the last known one (MyApplication.mLocationInfo) at once, or else the
 * device's next fix, located as the map and nearby screens do.
 */
public class FixedTimeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// onReceive runs on the main thread, so each upload is moved to a new thread.
		LocationInfo locationInfo = MyApplication.mLocationInfo;
		if (locationInfo != null) {
			new Thread(new SetLocationTask(locationInfo)).start();
			return;
		}
		final AbsLocationManager locationManager = LocationManagerFactory.create(context, CommonUtils.locationMode(context));
		locationManager.setLocationListener(new MLocationListener() {
			@Override
			public void onLocation(LocationInfo locationInfo) {
				// Stop after the first fix so that only one upload is made and no further updates
				// arrive.
				locationManager.stop();
				new Thread(new SetLocationTask(locationInfo)).start();
			}

			// On timeout nothing is uploaded for this broadcast.
			@Override
			public void onLocationTimeout() {
			}
		});
		locationManager.start();
	}
}
