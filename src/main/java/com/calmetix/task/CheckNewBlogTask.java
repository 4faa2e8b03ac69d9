/*
 * Asks the server whether newer posts exist after a given id, using three string params in this
 * order: basis, last_id, classify. onPostExecute turns the integer data.hasNew into a boolean and
 * passes it to the success callback. A non-zero result or bad JSON calls fail, and no boolean is
 * delivered.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckNewBlogTask extends AsyncTask<String, Void, String>
{

	// --------params 3--------
	// basis
	// last_id
	// classify
	
	// --------result----------
	// int result
	// JSONObject data
	// ----------data----------
	// int hasNew

	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;
	
	public CheckNewBlogTask(SuccessCallback successCallback, FailCallback failCallback)
	{
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}


	@Override
	protected String doInBackground(String... params)
	{
		String str = NetConnection.getInstance().request("/dev/dev_has_new.php", 
				HttpMethod.GET, 
				"basis", params[0],
				"last_id", params[1],
				"classify", params[2]
				);
		return str;
	}

	@Override
	protected void onPostExecute(String str)
	{
		
		// This initial true is overwritten on every path that reaches success, so it only matters
		// if the steps below are reordered.
		boolean hasNew = true;
		try
		{
			final JSONObject jsonObj = new JSONObject(str);
			int result = jsonObj.getInt("result");
			
			if (result == 0)
			{
				JSONObject dataJsonObj = jsonObj.getJSONObject("data");
				// Only exactly 1 counts as new; 0, 2 or any other number gives false.
				if (dataJsonObj.getInt("hasNew") == 1)
				{
					hasNew = true;
				}
				else
				{
					hasNew = false;
				}
				
				if (mSuccessCallback != null)
				{
					mSuccessCallback.success(hasNew);
				}
			}
			else
			{
				if (mFailCallback != null)
				{
					mFailCallback.fail();
				}
			}
			
		}
		catch (JSONException e)
		{
			if (mFailCallback != null)
			{
				mFailCallback.fail();
			}
		}
	}
	
	public interface SuccessCallback {
		public abstract void success(boolean hasNew);
	}
	
	public interface FailCallback {
		public abstract void fail();
	}

}
