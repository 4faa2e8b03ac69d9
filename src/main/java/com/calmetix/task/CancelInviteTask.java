/*
 * Cancels a group invitation. doInBackground sends the user id and group id from params[0] and
 * params[1] as a GET request, and onPostExecute parses the reply on the UI thread. Only a result
 * of 0 calls success; a non-zero result or malformed JSON calls fail.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelInviteTask extends AsyncTask<String, Void, String>
{
	
	// --------params 2------------
	// String userid
	// String group_id

	// --------result-------------
	// int result

	private Callback callback;
	
	public interface Callback
	{
		public abstract void success();
		public abstract void fail();
	}
	
	public CancelInviteTask(Callback callback)
	{
		this.callback = callback;
	}

	@Override
	protected String doInBackground(String... params)
	{
		// Both params must be supplied, because fewer than two throws
		// ArrayIndexOutOfBoundsException on the background thread.
		String res = NetConnection.getInstance().request("/group/invite_cancle.php", HttpMethod.GET, "userid", params[0], "group_id", params[1]);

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
				if (callback != null)
				{
					callback.success();
				}
			}
			else
			{
				if (callback != null)
				{
					callback.fail();
				}
			}

		}
		catch (JSONException e)
		{
			if (callback != null)
			{
				callback.fail();
			}
		}

	}
}
