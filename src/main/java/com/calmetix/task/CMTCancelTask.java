/*
 * Sends a cancel-invite request for a community in the background and reports the outcome through
 * one Callback with success and fail methods. params[0] is the user id and params[1] is the
 * cmt_id. Result 0 means success; any other result or a JSON parse error means fail.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class CMTCancelTask extends AsyncTask<String, Void, String>
{
	private Callback	callback;

	public interface Callback
	{
		public abstract void success();

		public abstract void fail();
	}

	public CMTCancelTask(Callback callback)
	{
		this.callback = callback;
	}

	/**
	 * userid
	 * 
	 * cmt_id
	 **/
	@Override
	protected String doInBackground(String... params)
	{
		String res = NetConnection.getInstance().request("/community/cmt_cancel_invite.php", HttpMethod.GET,
				"userid", params[0],
				"cmt_id", params[1]);

		return res;
	}

	@Override
	protected void onPostExecute(String str)
	{

		try
		{
			JSONObject jsonObj = new JSONObject(str);
			int result = jsonObj.getInt("result");

			if (result == 0)
			{
				// The callback may be null, in which case the outcome is silently dropped.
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
