/*
 * Receives each location fix, or the timeout notice when none arrives.
 */
package com.calmetix.map.location;

/**
 * 业务层的获取定位结果回调接口
 *
 */

public interface MLocationListener {
	
	public void onLocation(LocationInfo locationInfo);

	public void onLocationTimeout();
	
}
