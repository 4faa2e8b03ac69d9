package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.entity.NearbyFriendInfo;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the anonymous ("dual") profile of the user params[0].
 */
public class NearbyFriendInfoTask extends AsyncTask<String, Void, String> {
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;

	/**
	 * Both callbacks may be null.
	 */
	public NearbyFriendInfoTask(SuccessCallback successCallback, FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(String... params) {
		// Only the target's user id is sent; the asking user is not identified.
		String result = NetConnection.getInstance().request("/user/dual_info.php", HttpMethod.GET,
				"userid", params[0]);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.getInt("result") == 0) {
				// A missing "data" key or malformed JSON calls fail.
				NearbyFriendInfo info = new NearbyFriendInfo().parserToObj(jsonObj.getString("data"));
				if (mSuccessCallback != null) {
					mSuccessCallback.success(info);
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
		public void success(NearbyFriendInfo nearbyFriendInfo);
	}

	public interface FailCallback {
		public void fail();
	}
}
