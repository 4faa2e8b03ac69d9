/*
 * Looks up groups near a latitude and longitude for the signed-in user and returns them grouped by
 * location, in the same shape as SearchNearbyGroupTask. doInBackground sends the coordinates from
 * the first two execute arguments, plus a fixed raidus of 1000, to /community/cmt_near.php.
 * onPostExecute, on the UI thread, parses data.locations into parallel lists for the success
 * callback.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.MyApplication;
import com.calmetix.entity.NearbyGroup;
import com.calmetix.map.location.LocationInfo;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchRoundNearbyGroupTask extends AsyncTask<String, Void, String> {

	public static interface SuccessCallback {
		public void success(List<LocationInfo> locationInfos, List<List<NearbyGroup>> nearbyGroupLists);
	}
	
	public static interface FailCallback {
		public void fail();
	}
	
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;
	
	public SearchRoundNearbyGroupTask(SuccessCallback successCallback, FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}
	
	@Override
	protected String doInBackground(String... params) {
		// Arguments are latitude then longitude as strings; the raidus value is not taken from the
		// caller, so every call sends 1000.
		String result = NetConnection.getInstance().request("/community/cmt_near.php", HttpMethod.GET, "userid", MyApplication.mUser.getUserid(), "latitude", params[0], "longitude", params[1], "raidus", "1000");
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.getInt("result") == 0) {
				JSONArray jsonArr = jsonObj.getJSONObject("data").getJSONArray("locations");
				List<LocationInfo> locationInfoList = new ArrayList<LocationInfo>();
				List<List<NearbyGroup>> nearbyGroupLists = new ArrayList<List<NearbyGroup>>();
				for (int i = 0; i < jsonArr.length(); i++) {
					LocationInfo locationInfo = new LocationInfo();
					// The return value of parserToObj is ignored here; the list keeps the
					// LocationInfo it was called on.
					locationInfo.parserToObj(jsonArr.getString(i));
					locationInfoList.add(locationInfo);
					// Each location must carry a cmts array; if one lacks it, getJSONArray throws
					// and success is never called.
					JSONArray nearbyGroupJsonArr = jsonArr.getJSONObject(i).getJSONArray("cmts");
					List<NearbyGroup> nearbyGroupList = new ArrayList<NearbyGroup>();
					for (int j = 0; j < nearbyGroupJsonArr.length(); j++) {
						NearbyGroup nearbyGroup = new NearbyGroup().parserToObj(nearbyGroupJsonArr.getString(j));
						nearbyGroupList.add(nearbyGroup);
					}
					// One inner list per location, empty or not, keeps index i of nearbyGroupLists
					// matched with index i of locationInfoList.
					nearbyGroupLists.add(nearbyGroupList);
				}

				if (mSuccessCallback != null) {
					mSuccessCallback.success(locationInfoList, nearbyGroupLists);
				}
			} else {
				if (mFailCallback != null) {
					mFailCallback.fail();
				}
			}
		} catch (JSONException e) {
			if (mFailCallback != null) {
				mFailCallback.fail();
			}
		}
	}
}
