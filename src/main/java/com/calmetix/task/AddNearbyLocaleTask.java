package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.MyApplication;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a named location (latitude, longitude, address) with the server; success gets its new
 * location id. The fail callback may be null.
 */
public class AddNearbyLocaleTask extends AsyncTask<String, Void, String> {
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;

	public AddNearbyLocaleTask(SuccessCallback successCallback, FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(String... params) {
		// The owner is read from MyApplication.mUser when the request is sent, so a user must be
		// signed in. The coordinates go out as the strings given.
		String result = NetConnection.getInstance().request("/community/add_location.php", HttpMethod.GET,
				"latitude", params[0],
				"longitude", params[1],
				"address", params[2],
				"userid", MyApplication.mUser.getUserid());
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.getInt("result") == 0) {
				// A missing or non-numeric loc_id throws here and turns into fail.
				int locId = jsonObj.getJSONObject("data").getInt("loc_id");
				if (mSuccessCallback != null) {
					mSuccessCallback.success(locId);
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
		public void success(int locId);
	}

	public interface FailCallback {
		public void fail();
	}
}
