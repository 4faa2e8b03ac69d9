/*
 * Sends a status value for one member of a group to /group/member_gag.php and reports only whether
 * the server returned result 0. The execute arguments go in order: group_id, userid, status. The
 * callbacks run on the UI thread in onPostExecute.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SetGroupMemberStatusTask  extends AsyncTask<String, Void, String> {

	public static interface SuccessCallback {
		public void success();
	}
	
	public static interface FailCallback {
		public void fail();
	}
	
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;
	
	public SetGroupMemberStatusTask(SuccessCallback successCallback, FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}
	
	@Override
	protected String doInBackground(String... params) {
		// The status is sent as given; no check is made on it before the request.
		String result = NetConnection.getInstance().request("/group/member_gag.php", HttpMethod.GET, "group_id", params[0], "userid", params[1], "status", params[2]);
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			// Anything but result 0, or a reply that can't be parsed, calls fail.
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
