/*
 * Sets a file_url for a user through /user/set_dual_head.php and reports success or failure
 * through separate callbacks, each skipped when null.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SetAnonymityHeadpic extends AsyncTask<String, Void, String> {

	public static interface SuccessCallback {
		public void success();
	}

	public static interface FailCallback {
		public void fail();
	}

	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;

	public SetAnonymityHeadpic(SuccessCallback successCallback,
			FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(String... params) {
		// Takes userid and then file_url as execute arguments.
		String result = NetConnection.getInstance().request(
				"/user/set_dual_head.php", HttpMethod.GET, "userid", params[0],
				"file_url", params[1]);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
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
			// The stack trace is printed before fail is called; the cause of the error is not
			// passed to the callback.
			e.printStackTrace();
			if (mFailCallback != null) {
				mFailCallback.fail();
			}
		}
		// The base method runs after whichever callback fired, including after a parse error.
		super.onPostExecute(result);
	}
}
