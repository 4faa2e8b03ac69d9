package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.entity.NearbyGroup;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds the user params[1] to the community params[0] on the server; success gets the community as
 * the server's "data" object.
 */
public class AddNearbyGroupMemberTask extends AsyncTask<String, Void, String> {
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;

	/**
	 * Both callbacks may be null; a null one simply skips that outcome.
	 */
	public AddNearbyGroupMemberTask(SuccessCallback successCallback, FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(String... params) {
		// params[1] is the member being added, who need not be the signed-in user.
		String result = NetConnection.getInstance().request("/community/cmt_add_member.php", HttpMethod.GET,
				"cmt_id", params[0],
				"userid", params[1]);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			// Only result 0 counts as success. Any other value, or JSON without the expected keys,
			// calls fail.
			if (jsonObj.getInt("result") == 0) {
				NearbyGroup nearbyGroup = new NearbyGroup().parserToObj(jsonObj.getString("data"));
				if (mSuccessCallback != null) {
					mSuccessCallback.success(nearbyGroup);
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
		public void success(NearbyGroup nearbyGroup);
	}

	public interface FailCallback {
		public void fail();
	}
}
