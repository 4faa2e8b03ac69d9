/*
 * Queries the Google Places nearby-search endpoint around a given point. It builds the query
 * parameters, fetches on an AsyncTask background thread, and then, on the main thread, turns each
 * entry of the JSON "results" array into a LocationInfo for the listener. Each result carries the
 * queried coordinates rather than its own, with the place name as its address and source set to 1.
 */
package com.calmetix.map.search;

import android.content.Context;
import android.os.AsyncTask;

import com.calmetix.common.CommonUtils;
import com.calmetix.map.location.LocationInfo;
import com.calmetix.net.NetConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSearchProvider {

	private Context mContext;
	
	private static final String URL = "https://maps.googleapis.com/maps/api/place/nearbysearch/json";
	private static final String KEY = "YOUR_GOOGLE_API_KEY";
	
	public GoogleSearchProvider(Context context) {
		this.mContext = context;
	}

	public void queryAddsByPoi(
			final LocationInfo mlocationInfo,
			final SearchResultListener searchResultListener) {
		final Map<String, String> params = new HashMap<String, String>();
		
		params.put("key", KEY);
		// The location parameter is "latitude,longitude", e.g. 31.23 and 121.47 become
		// "31.23,121.47".
		params.put("location",
				new StringBuilder(String.valueOf(mlocationInfo.getLatitude())).append(",")
				.append(mlocationInfo.getLongitude()).toString());
		// The search radius is 1000 metres, and language follows the system language so place
		// names come back localised.
		params.put("radius", "1000");
		params.put("sensor", "true");
		params.put("language", CommonUtils.getSysLanguage(mContext));
		new AsyncTask<Void, Void, String>() {
			
			@Override
			protected String doInBackground(Void... param) {
				return NetConnection.getInstance().net(URL, params);
			}
			
			@Override
			protected void onPostExecute(String result) {
				try {
					// A response without a "results" array throws JSONException. It is printed and
					// the listener is not called at all, rather than being given an empty list.
					JSONArray jsonArr = new JSONObject(result).getJSONArray("results");
					List<LocationInfo> locationInfos = new ArrayList<LocationInfo>();
					for (int i = 0; i < jsonArr.length(); i++) {
						LocationInfo locationInfo = new LocationInfo();
						locationInfo.setLatitude(mlocationInfo.getLatitude());
						locationInfo.setLongitude(mlocationInfo.getLongitude());
						// getString throws if an entry lacks "name", which abandons the whole
						// list, including entries already parsed.
						locationInfo.setAddress(jsonArr.getJSONObject(i)
								.getString("name"));
						locationInfo.setSource(1);
						locationInfos.add(locationInfo);
					}
					if (searchResultListener != null) {
						searchResultListener.getData(locationInfos);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	public interface SearchResultListener {
		void getData(List<LocationInfo> locationInfos);
	}
}
