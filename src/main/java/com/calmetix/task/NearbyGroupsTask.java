package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.MyApplication;
import com.calmetix.entity.NearbyGroup;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the communities the signed-in user owns or belongs to; execute arguments are ignored and
 * MyApplication.mUser must be set.
 */
public class NearbyGroupsTask extends AsyncTask<String, Void, String> {
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;

	public NearbyGroupsTask(SuccessCallback successCallback, FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = NetConnection.getInstance().request("/community/cmt_list.php", HttpMethod.GET,
				"userid", MyApplication.mUser.getUserid());
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// Both callbacks run here on the UI thread. A result other than 0, a missing key or a
			// malformed body (JSONException) all end in fail().
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.getInt("result") == 0) {
				JSONArray jsonArr = jsonObj.getJSONObject("data").getJSONArray("cmts");
				// On success the list may be empty when "cmts" is an empty array.
				List<NearbyGroup> nearbyGroupList = new ArrayList<NearbyGroup>();
				for (int i = 0; i < jsonArr.length(); i++) {
					// Each element is handed to the parser as its own JSON text, read with
					// getString.
					nearbyGroupList.add(new NearbyGroup().parserToObj(jsonArr.getString(i)));
				}
				if (mSuccessCallback != null) {
					mSuccessCallback.success(nearbyGroupList);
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
		public void success(List<NearbyGroup> nearbyGroupList);
	}

	public interface FailCallback {
		public void fail();
	}
}
