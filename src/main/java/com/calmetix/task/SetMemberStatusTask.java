/*
 * Sends a status value for one member of a community, named by cmt_id, to
 * /community/set_member_status.php and reports whether the server answered with result 0. It
 * follows the same pattern as SetGroupMemberStatusTask but targets a community endpoint rather
 * than a group one.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SetMemberStatusTask extends AsyncTask<String, Void, String> {

	public static interface SuccessCallback {
		public void success();
	}
	
	public static interface FailCallback {
		public void fail();
	}
	
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;
	
	public SetMemberStatusTask(SuccessCallback successCallback, FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}
	
	@Override
	protected String doInBackground(String... params) {
		// Needs three execute arguments in order: cmt_id, userid, status.
		String result = NetConnection.getInstance().request("/community/set_member_status.php", HttpMethod.GET, "cmt_id", params[0], "userid", params[1], "status", params[2]);
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			// A non-zero result or any JSON error goes to fail; a null callback drops that outcome
			// silently.
			if (jsonObj.getInt("result") == 0) {
				if (mSuccessCallback != null) {
					mSuccessCallback.success();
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
