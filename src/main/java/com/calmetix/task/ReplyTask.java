/*
 * Sends a user's message for a dev_id to /dev/dev_reply.php and reports only whether the server
 * returned result 0. The success and fail callbacks are held separately, and each is skipped when
 * it is null.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyTask extends AsyncTask<String, Void, String> {

	public static interface SuccessCallback {
		public void success();
	}
	
	public static interface FailCallback {
		public void fail();
	}
	
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;
	
	public ReplyTask(SuccessCallback successCallback, FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}
	
	@Override
	protected String doInBackground(String... params) {
		// Takes userid, dev_id and message in that order; unlike ReplyBlogTask, which uses POST,
		// this request uses HttpMethod.GET.
		String result = NetConnection.getInstance().request("/dev/dev_reply.php", HttpMethod.GET, "userid", params[0], "dev_id", params[1], "message", params[2]);
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			// A missing or non-numeric result throws JSONException and takes the same fail path as
			// a non-zero one.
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
