/*
 * Asks the server for the latest app version with a GET to "/version/check_version.php" on a
 * worker thread. On the main thread it parses the reply and reports through two separate
 * callbacks. Success receives the integer "verName" and the "fileUrl" string from the "data"
 * object. A nonzero "result" or any parse error goes to the fail callback, and either callback may
 * be null.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheckTask extends AsyncTask<String, Void, String>
{
	private FailCallback mFailCallback;
	private SuccessCallback mSuccessCallback;

	public VersionCheckTask(SuccessCallback sc, FailCallback fc)
	{
		mSuccessCallback = sc;
		mFailCallback = fc;
	}
	
	@Override
	protected String doInBackground(String... params)
	{
		String result = NetConnection.getInstance().request(
				"/version/check_version.php",
				HttpMethod.GET);
		
		return result;
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getInt("result") == 0)
			{
				// Both values are read while building the arguments, so a missing field throws
				// before success runs, and the catch sends it to fail instead.
				if (mSuccessCallback != null)
					mSuccessCallback.success(jsonObject.getJSONObject("data").getInt("verName"), jsonObject.getJSONObject("data").getString("fileUrl"));
			}
			else
			{
				if (mFailCallback != null)
					mFailCallback.fail();
			}
		}
		catch (JSONException e)
		{
			if (mFailCallback != null)
				mFailCallback.fail();
		}
	}
	
	public interface SuccessCallback
	{
		public void success(int version, String apkurlname);
	}
	
	public interface FailCallback
	{
		public void fail();
	}
}
