package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.MyApplication;
import com.calmetix.map.location.LocationInfo;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the named locations the server knows around a point; parameters are latitude, then
 * longitude.
 */
public class NearbyLocalesTask extends AsyncTask<String, Void, String> {
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;

	public NearbyLocalesTask(SuccessCallback successCallback, FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(String... params) {
		// At least two arguments are required, latitude first. The user id comes from
		// MyApplication.mUser, not from params.
		String result = NetConnection.getInstance().request("/community/location_list.php", HttpMethod.GET,
				"latitude", params[0],
				"longitude", params[1],
				"userid", MyApplication.mUser.getUserid());
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			// Only result 0 counts as success. Any other value, or a missing "data" or "locations"
			// key, ends in fail().
			if (jsonObj.getInt("result") == 0) {
				JSONArray jsonArr = jsonObj.getJSONObject("data").getJSONArray("locations");
				List<LocationInfo> locationInfoList = new ArrayList<LocationInfo>();
				for (int i = 0; i < jsonArr.length(); i++) {
					LocationInfo locationInfo = new LocationInfo();
					// The filled object is the one created above. The return value of parserToObj
					// is not used here.
					locationInfo.parserToObj(jsonArr.getString(i));
					locationInfoList.add(locationInfo);
				}
				if (mSuccessCallback != null) {
					mSuccessCallback.success(locationInfoList);
				}
			} else if (mFailCallback != null) {
				mFailCallback.fail();
			}
		} catch (JSONException e) {
			if (mFailCallback != null) {
				mFailCallback.fail();
			}
		}
	}

	public interface SuccessCallback {
		public void success(List<LocationInfo> locationInfoList);
	}

	public interface FailCallback {
		public void fail();
	}
}
