/*
 * Searches groups by keywords for the signed-in user and returns them grouped by location.
 * doInBackground takes the keywords from the first execute argument and the user id from
 * MyApplication.mUser. onPostExecute, on the UI thread, walks data.locations, parsing each entry
 * into a LocationInfo and its cmts array into a list of NearbyGroup. The two lists passed to
 * success run in parallel: index i of one belongs to index i of the other.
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

public class SearchNearbyGroupTask extends AsyncTask<String, Void, String> {

	public static interface SuccessCallback {
		public void success(List<LocationInfo> locationInfos, List<List<NearbyGroup>> nearbyGroupLists);
	}
	
	public static interface FailCallback {
		public void fail();
	}
	
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;
	
	public SearchNearbyGroupTask(SuccessCallback successCallback, FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}
	
	@Override
	protected String doInBackground(String... params) {
		// MyApplication.mUser is read on the background thread when the task runs, so a null mUser
		// would throw here before any request is made.
		String result = NetConnection.getInstance().request("/community/cmt_search.php", HttpMethod.GET, "userid", MyApplication.mUser.getUserid(), "key_words", params[0]);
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
					// The whole location object is handed to LocationInfo as a string, and the
					// same element is read again below as an object to reach cmts.
					locationInfo.parserToObj(jsonArr.getString(i));
					locationInfoList.add(locationInfo);
					// A location without a cmts array makes getJSONArray throw JSONException,
					// which fails the whole search.
					JSONArray nearbyGroupJsonArr = jsonArr.getJSONObject(i).getJSONArray("cmts");
					List<NearbyGroup> nearbyGroupList = new ArrayList<NearbyGroup>();
					for (int j = 0; j < nearbyGroupJsonArr.length(); j++) {
						// Whatever parserToObj returns is what gets stored.
						NearbyGroup nearbyGroup = new NearbyGroup().parserToObj(nearbyGroupJsonArr.getString(j));
						nearbyGroupList.add(nearbyGroup);
					}
					// Added even when empty, so both outer lists always grow together and keep the
					// same length.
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
