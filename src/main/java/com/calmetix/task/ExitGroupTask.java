/*
 * Removes the logged-in user from a group. The user id is read from MyApplication.mUser when the
 * request runs, and the group id comes from params[0], so MyApplication.mUser must be set before
 * execute. Only a result of 0 reaches the success callback. Other codes and unparsable replies
 * reach the fail callback when one is given.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.MyApplication;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitGroupTask extends AsyncTask<String, Void, String> {
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;

	public ExitGroupTask(SuccessCallback successCallback,
			FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = NetConnection
				.getInstance()
				.request(
						"/group/exit_group.php",
						HttpMethod.GET,
						"userid",
						MyApplication.mUser.getUserid(),
						"group_id", params[0]);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			final JSONObject jsonObj = new JSONObject(result);
			// No data is read from a successful reply; the callback carries nothing.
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
		super.onPostExecute(result);
	}

	public interface SuccessCallback {
		public void success();
	}

	public interface FailCallback {
		public void fail();
	}
}
