package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.MyApplication;
import com.calmetix.entity.NearbyGroup;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the full record of the community params[0] as seen by the signed-in user (its "status"
 * is that user's relation to it).
 */
public class NearbyGroupRecordTask extends AsyncTask<String, Void, String> {
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;

	public NearbyGroupRecordTask(SuccessCallback successCallback, FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(String... params) {
		// The viewer is always the signed-in user from MyApplication.mUser, so "status" reflects
		// that user, and someone must be signed in.
		String result = NetConnection.getInstance().request("/community/cmt_info.php", HttpMethod.GET,
				"cmt_id", params[0],
				"userid", MyApplication.mUser.getUserid());
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.getInt("result") == 0) {
				// A JSONException or any result other than 0 ends in fail.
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
