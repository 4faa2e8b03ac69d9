package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.entity.NearbyFriend;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the people near a point; parameters are user id, longitude, latitude, min age, max age and
 * gender (2 = any).
 */
public class NearbyPeoplesTask extends AsyncTask<String, Void, String> {
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;

	public NearbyPeoplesTask(SuccessCallback successCallback, FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(String... params) {
		// Six arguments are required. Here longitude comes before latitude, the reverse of
		// NearbyLocalesTask.
		String result = NetConnection.getInstance().request("/friend/nearby_peoples.php", HttpMethod.GET,
				"userid", params[0],
				"longitude", params[1],
				"latitude", params[2],
				"min_age", params[3],
				"max_age", params[4],
				"gender", params[5]);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			// Only result 0 counts as success. Any other value, or any JSONException, ends in
			// fail().
			if (jsonObj.getInt("result") == 0) {
				JSONObject dataJson = jsonObj.getJSONObject("data");
				JSONArray jsonArr = dataJson.getJSONArray("peoples");
				List<NearbyFriend> friendList = new ArrayList<NearbyFriend>();
				for (int i = 0; i < jsonArr.length(); i++) {
					friendList.add(new NearbyFriend().parserToObj(jsonArr.getString(i)));
				}
				// This is read after the list is parsed, so a missing "isClearAll" calls fail()
				// even when the list was valid. Only the value 1 gives true.
				boolean isClearAll = dataJson.getInt("isClearAll") == 1;
				if (mSuccessCallback != null) {
					mSuccessCallback.success(friendList, isClearAll);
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
		public void success(List<NearbyFriend> friendList, boolean isClearAll);
	}

	public interface FailCallback {
		public void fail();
	}
}
