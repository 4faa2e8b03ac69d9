/*
 * Base for location back ends. It holds the context and the two listeners that subclasses read
 * when results arrive, and it declares the start, stop, reverse-geocoding, last-fix and nearby-POI
 * operations that each back end implements. Listeners can be replaced at any time; a subclass uses
 * whichever one is set when its callback fires.
 */
package com.calmetix.map.location;

import android.content.Context;

import java.util.List;

/**
 * 配置、析构地位服务，注销定位点串行回调
 *
 */
abstract public class AbsLocationManager {

	protected Context mContext;
	protected MLocationListener mLocationListener;
	protected PoiSearchListener mPoiSearchListener;
	
	/**
	 * 设置POI搜索回调
	 * @param poiSearchListener
	 */
	public void setPoiSearchListener(PoiSearchListener poiSearchListener){
		mPoiSearchListener = poiSearchListener;
	}
	
	public AbsLocationManager(Context context){
		this.mContext = context;
	}
	
	public void setLocationListener(MLocationListener locationListener) {
		mLocationListener = locationListener;
	}

	protected abstract void  locationConfig();

	public abstract void start();
	
	public abstract void stop();
	
	public abstract void getAddressInfo(LocationInfo locationInfo, AddressInfoCallback addressInfoCallback);
	
	public abstract LocationInfo lastLocation();
	
	public abstract void queryAddsByPoi(LocationInfo currentLocationInfo);
	
	public interface PoiSearchListener{
		public void callback(List<LocationInfo> locationInfos);
	}
	
	/**
	 * The address string passed to callback may be null when no address could be resolved.
	 */
	public  interface AddressInfoCallback{
		public void callback(String addr);
	}
}
