/*
 * Asks the server to remove the account of one user id and reports plain success or failure
 * through a single callback object. doInBackground sends the id from the first execute argument by
 * GET, and onPostExecute checks the result field on the UI thread.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveAccountTask extends AsyncTask<String, Void, String> {
	private RequestCallBack mCallBack;
	
	public static interface RequestCallBack {
		public void success();
		public void fail();
	}
	
	public RemoveAccountTask(RequestCallBack requestCallBack) {
		this.mCallBack = requestCallBack;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String result = NetConnection.getInstance().request("/register/remove_account.php", HttpMethod.GET, "userid", params[0]);
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			// Any non-zero result, or a body that can't be parsed, calls fail; a null callback
			// silences both outcomes.
			if (jsonObj.getInt("result") == 0) {
				if (mCallBack != null) {
					mCallBack.success();
				}
			} else {
				if (mCallBack != null) {
					mCallBack.fail();
				}
			}
		} catch (JSONException e) {
			if (mCallBack != null) {
				mCallBack.fail();
			}
		}
	}
}
