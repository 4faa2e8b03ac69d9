/*
 * Sends a phone number and password by POST to /register/register_check.php and reports either a
 * user id or a numeric error code. Parsing happens in onPostExecute on the UI thread. When result
 * is 0 the success callback gets data.userid; otherwise the fail callback gets a code.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCheckTask extends AsyncTask<String, Void, String> {

	public static interface SuccessCallback {
		public void success(String userid);
	}
	
	public static interface FailCallback {
		public void fail(int errorCode);
	}
	
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;
	
	public RegisterCheckTask(SuccessCallback successCallback, FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}
	
	@Override
	protected String doInBackground(String... params) {
		// Needs two execute arguments in order: phone, then password.
		String result = NetConnection.getInstance().request("/register/register_check.php", HttpMethod.POST, "phone", params[0], "password", params[1]);
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.getInt("result") == 0) {
				// A missing data object or userid throws here, so fail(1000) runs instead of
				// success.
				String userid = jsonObj.getJSONObject("data").getString("userid");
				if (mSuccessCallback != null) {
					mSuccessCallback.success(userid);
				}
			} else {
				if (mFailCallback != null) {
					// When the reply carries no error_code, 1000 is reported, the same code used
					// when parsing throws, so callers can't tell those cases apart.
					if(jsonObj.has("error_code"))
						mFailCallback.fail(jsonObj.getInt("error_code"));
					else
						mFailCallback.fail(1000);
				}
			}
		} catch (JSONException e) {
			if (mFailCallback != null) {
				mFailCallback.fail(1000);
			}
		}
	}
}
