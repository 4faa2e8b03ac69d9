/*
 * Reports a LocationInfo's coordinates, together with the current user's id, to
 * /user/set_location.php and ignores the reply.
 */
package com.calmetix.task;

import com.calmetix.MyApplication;
import com.calmetix.map.location.LocationInfo;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

public class SetLocationTask implements Runnable {
	
	private LocationInfo locationInfo;
	
	public SetLocationTask(LocationInfo locationInfo) {
		this.locationInfo = locationInfo;
	}
	
	@Override
	public void run() {
		NetConnection.getInstance().request("/user/set_location.php", HttpMethod.GET,
				"longitude", ""+locationInfo.getLongitude(), "latitude", ""+locationInfo.getLatitude(), "userid", MyApplication.mUser.getUserid());
	}
}
