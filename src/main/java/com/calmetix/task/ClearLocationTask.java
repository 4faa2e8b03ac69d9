/*
 * Clears the stored location of the user id in params[0] and reports the result through one
 * CallBack. Result 0 calls success; a non-zero result calls fail.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ClearLocationTask extends AsyncTask<String, Void, String> {

	// --------参数1-----------------
	// userid;

	// --------result-----------------
	// int result
	
	CallBack mCallBack;
	
	public ClearLocationTask(CallBack CallBack) {
		super();
		mCallBack = CallBack;
	}
	

	@Override
	protected String doInBackground(String... params)
	{
		String str = NetConnection.getInstance().request("/friend/clear_location.php", HttpMethod.GET, "userid", params[0]);
		
		return str;
	}

	@Override
	protected void onPostExecute(String str)
	{

		try
		{
			JSONObject jsonObj = new JSONObject(str);
			int result = jsonObj.getInt("result");

			if (result == 0) {
				if (mCallBack != null) {
					mCallBack.success();
				}
			} else {
				if (mCallBack != null) {
					mCallBack.fail();
				}
			}

		}
		catch (JSONException e)
		{
			// A parse failure is logged and reported as a failure.
			e.printStackTrace();
			// After printing the trace, this path reaches the same fail call as a server refusal,
			// so the caller cannot tell the two apart.
			if (mCallBack != null) {
				mCallBack.fail();
			}
		}

	}
	
	public interface CallBack {
		public abstract void success();
		public abstract void fail();
	}
}
