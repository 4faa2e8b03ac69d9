/*
 * Hands out the location back end. Every mode value, including MODE_BAIDU and null, returns the
 * same GoogleLocationProxy singleton; calling equals on the constant keeps a null mode from
 * throwing.
 */
package com.calmetix.map.location;

import android.content.Context;

/**
 * 定位工厂，在mode字段标识如下情况下作对应处理
 */
public class LocationManagerFactory {

	//Google地图mode
	final public static String  MODE_GOOGLE = "google";
	//百度地图mode
	final public static String MODE_BAIDU = "baidu";
	
	/**
	 * 返回对应的地位实例
	 * @param context
	 * @param mode
	 * @return
	 */
	public static AbsLocationManager create(Context context, String mode){
		
		if(MODE_BAIDU.equals(mode)){
			return GoogleLocationProxy.getInstance(context);
		}
		return GoogleLocationProxy.getInstance(context);
	}	
	
}
