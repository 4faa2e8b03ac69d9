/*
 * Posts a phone number and new password to /register/set_password.php and returns the user id from
 * the reply. onPostExecute, on the UI thread, reads data.userid when result is 0 and calls success
 * with it. Otherwise fail runs, with no error code.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswrodTask extends AsyncTask<String, Void, String> {

	public static interface SuccessCallback {
		public void success(String userid);
	}

	public static interface FailCallback {
		public void fail();
	}

	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;

	public SetPasswrodTask(SuccessCallback successCallback,
			FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(String... params) {
		// Expects phone then password; both are sent by POST, as in RegisterCheckTask.
		String result = NetConnection.getInstance().request(
				"/register/set_password.php", HttpMethod.POST, "phone", params[0],
				"password", params[1]);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.getInt("result") == 0) {
				// If data or userid is missing, getJSONObject or getString throws and fail runs
				// instead of success.
				String userid = jsonObj.getJSONObject("data").getString(
						"userid");
				if (mSuccessCallback != null) {
					mSuccessCallback.success(userid);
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
