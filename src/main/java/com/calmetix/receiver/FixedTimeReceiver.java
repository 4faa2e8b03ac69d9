package com.calmetix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calmetix.MyApplication;
import com.calmetix.map.location.LocationInfo;
import com.calmetix.task.SetLocationTask;

/**
 * Uploads the user's last known position (MyApplication.mLocationInfo) on the broadcast
 * com.calmetix.receiver_type_upload_location, so other users can find them nearby. Without a
 * position yet it does nothing.
 */
public class FixedTimeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LocationInfo locationInfo = MyApplication.mLocationInfo;
		if (locationInfo != null) {
			new Thread(new SetLocationTask(locationInfo)).start();
		}
	}
}
