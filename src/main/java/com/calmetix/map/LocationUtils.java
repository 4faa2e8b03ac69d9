/*
 * Geographic helpers. getDistance computes a great-circle distance in metres, isGpsOpen reports
 * whether the GPS provider is on, and openGpsSetting sends the user to location settings, falling
 * back to the general settings screen.
 */
package com.calmetix.map;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.calmetix.map.location.LocationInfo;

public class LocationUtils {

	/**
	 * 计算两个经纬度之间的距离
	 * @param point1
	 * @param point2
	 * @return 距离，单位（米）
	 */
	public static double getDistance(LocationInfo point1, LocationInfo point2) {
		// A null point gives 0.0, the same result as two identical points, so callers cannot tell
		// a missing point from zero distance.
		if (point1 == null || point2 == null) {
			return 0.0;
		}
		// Degrees are turned into radians because Math.sin, Math.cos and Math.acos work in
		// radians.
		double lat1 = (Math.PI / 180) * point1.getLatitude();
		double lat2 = (Math.PI / 180) * point2.getLatitude();

		double lon1 = (Math.PI / 180) * point1.getLongitude();
		double lon2 = (Math.PI / 180) * point2.getLongitude();

		// 地球半径
		double R = 6371;

		// 两点间距离 km，如果想要米的话，结果*1000就可以了
		double d = Math.acos(
				Math.sin(lat1) * Math.sin(lat2)
						+ Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1))
				* R;

		// Worked example: two points one degree of latitude apart on the same meridian give
		// acos(cos(0.0174533 rad)) × 6371 ≈ 111.195 km, returned as about 111195 metres.
		return d * 1000;
	}

	/**** 
	 * 检查GPS是否开启
	 * 
	 */
	public static boolean isGpsOpen(Context context) {
		// The method returns exactly what isProviderEnabled reports for the GPS provider; it does
		// not check network-based location.
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			return true;
		}
		return false;
	}

	/**** 
	 * 打开GPS设置界面
	 * 
	 */
	public static void openGpsSetting(Context context) {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// FLAG_ACTIVITY_NEW_TASK lets this start an activity from a non-Activity context such as
		// the application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			// 如果打开GPS设置界面失败，跳转到系统设置界面
			intent.setAction(Settings.ACTION_SETTINGS);
			// If the general settings screen cannot be opened either, the error is ignored and
			// nothing is shown.
			try {
				context.startActivity(intent);
			} catch (Exception e) {
			}
		}
	}
}
