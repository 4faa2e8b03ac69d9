/*
 * Picks the map fragment for a map mode string. Both overloads return a
 * GoogleLocationShareFragment whichever mode is passed, and the second also hands it an earlier
 * LocationInfo. The context argument is not read.
 */
package com.calmetix.activity.fragment;

import android.content.Context;

import com.calmetix.map.location.LocationInfo;

public class MapFragmentFactory {
	
	public static final String MODE_GOOGLE = "google";
	public static final String MODE_BAIDU = "baidu";
	
	public static BaseMapFragment getFragment(Context context,String mode,BaseMapFragment.MapListener mapListener) {
		if (MODE_BAIDU.equals(mode)) {
			return new GoogleLocationShareFragment(mapListener);
		} else {
			return new GoogleLocationShareFragment(mapListener);
		}
	}
	
	public static BaseMapFragment getFragment(Context context,String mode,BaseMapFragment.MapListener mapListener,LocationInfo preLocationInfo) {
		if (MODE_BAIDU.equals(mode)) {
			return new GoogleLocationShareFragment(preLocationInfo,mapListener);
		} else {
			return new GoogleLocationShareFragment(preLocationInfo,mapListener);
		}
	}
}
