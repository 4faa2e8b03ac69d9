/*
 * Posts a user's message for a dev_id to /dev/dev_drop.php and reports success or failure.
 * onPostExecute runs on the UI thread and judges the reply only by its result field. No data from
 * the reply is passed on to the callbacks.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyBlogTask extends AsyncTask<String, Void, String> {

	public static interface SuccessCallback {
		public void success();
	}
	
	public static interface FailCallback {
		public void fail();
	}
	
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;
	
	public ReplyBlogTask(SuccessCallback successCallback, FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}
	
	@Override
	protected String doInBackground(String... params) {
		// Needs three execute arguments in order: userid, dev_id, message; they are sent with
		// HttpMethod.POST.
		String result = NetConnection.getInstance().request("/dev/dev_drop.php", HttpMethod.POST, "userid", params[0], "dev_id", params[1], "message", params[2]);
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			// Result 0 is success; any other value, or a missing or non-numeric result, calls fail
			// with no detail.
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
			// When parsing fails, the caller is told through the fail callback.
			e.printStackTrace();
			if (mFailCallback != null) {
				mFailCallback.fail();
			}
		}
	}
}
