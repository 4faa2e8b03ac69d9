/*
 * Requests a password reset for the email in params[0] and reports the outcome through two
 * callbacks.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordTask extends AsyncTask<String, Void, String> {
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;

	public ForgetPasswordTask(SuccessCallback successCallback,
			FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = NetConnection
				.getInstance()
				.request("/login/forget_pwd.php", HttpMethod.GET, "email", params[0]);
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
			} else if((jsonObj.getInt("error_code")==1005)||(jsonObj.getInt("error_code")==1006)){
				if(mFailCallback!=null){
					mFailCallback.fail(jsonObj.getInt("error_code"));
				}
			}else {
				if (mFailCallback != null) {
					mFailCallback.fail(1000);
				}
			}
		} catch (JSONException e) {
			// Unparsable replies use the same 1000 code.
			if (mFailCallback != null) {
				mFailCallback.fail(1000);
			}
		}
	}

	public interface SuccessCallback {
		public void success();
	}

	public interface FailCallback {
		public void fail(int errorCode);
	}
}
