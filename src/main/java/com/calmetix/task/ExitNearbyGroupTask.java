/*
 * Makes a user leave a community, sending params[0] as cmt_id and params[1] as userid, so execute
 * needs both values. On the UI thread a result of 0 triggers the success callback. Anything else,
 * including a reply that is not valid JSON, triggers the fail callback, and either callback may be
 * null.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitNearbyGroupTask extends AsyncTask<String, Void, String> {
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;

	public ExitNearbyGroupTask(SuccessCallback successCallback,
			FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = NetConnection
				.getInstance()
				.request(
						"/community/cmt_exit.php",
						HttpMethod.GET, "cmt_id", params[0], 
						"userid", params[1]);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			final JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.getInt("result") == 0) {
				if (mSuccessCallback != null) {
					mSuccessCallback.success();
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
		public void success();
	}

	public interface FailCallback {
		public void fail();
	}
}
