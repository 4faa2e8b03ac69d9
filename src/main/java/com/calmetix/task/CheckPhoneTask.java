/*
 * Checks a phone number with the server and maps the reply to one of three outcomes.
 * doInBackground sends params[0] as "phone". onPostExecute calls success on result 0 and otherwise
 * forwards an error code to fail.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPhoneTask extends AsyncTask<String, Void, String> {

	// --------params 1------------
	// String phone

	// --------result----------
	// int result
	// int error_code

	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;
	public CheckPhoneTask(SuccessCallback successCallback, FailCallback failCallback)
	{
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}


	@Override
	protected String doInBackground(String... params)
	{
		String res = NetConnection.getInstance().request("/register/check_phone.php", HttpMethod.GET, "phone", params[0]);

		return res;
	}

	@Override
	protected void onPostExecute(String str)
	{

		try
		{
			final JSONObject jsonObj = new JSONObject(str);
			int result = jsonObj.getInt("result");
			
			if (result == 0)
			{
				if (mSuccessCallback != null)
				{
					mSuccessCallback.success();
				}
			}
			else if (jsonObj.getInt("error_code") == 1002)
			{
				if (mFailCallback != null)
				{
					mFailCallback.fail(1002);
				}
			}
			else
			{
				if (mFailCallback != null)
				{
					mFailCallback.fail(1000);
				}
			}

		}
		catch (JSONException e)
		{
			if (mFailCallback != null)
			{
				mFailCallback.fail(1000);
			}
		}

	}
	
	public interface SuccessCallback {
		public abstract void success();
	}
	
	public interface FailCallback {
		public abstract void fail(int error_code);
	}

}
