/*
 * Loads the names of the cities in one province. doInBackground sends the integer province id as a
 * string, and onPostExecute collects each "city_name" from data.citys into a list of strings in
 * server order. Result 0 leads to success with that list, which is empty when the array is empty.
 * Any other result, or a parse error, leads to fail.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityListTask extends AsyncTask<Integer, Void, String> {
	
	// --------params 1------------
	// provinceId
	// --------result----------
	// int result
	// JSONObject data
	// ----------data----------
	// JSONArray citys
	// -----------one city----------------
	// String city_name
	

	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;
	
	public CityListTask(SuccessCallback successCallback, FailCallback failCallback)
	{
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}


	@Override
	protected String doInBackground(Integer... params)
	{
		// The Integer is concatenated with "", so an id of 12 goes out as "12", and a null param
		// would be sent as "null".
		String str = NetConnection.getInstance().request("/user/city_list.php", HttpMethod.GET, "province_id", params[0] + "");
		return str;
	}

	@Override
	protected void onPostExecute(String str)
	{
		
		try
		{
			final JSONObject jsonObject = new JSONObject(str);
			int result = jsonObject.getInt("result");
			
			if (result == 0)
			{
				JSONObject dataJsonObj = jsonObject.getJSONObject("data");
				
				JSONArray jsonArray = dataJsonObj.getJSONArray("citys");
				
				List<String> citys = new ArrayList<String>();
				
				for (int i = 0; i < jsonArray.length(); i++) {
					// Each element must be an object with a city_name string, or the whole list is
					// discarded and fail is called.
					String cityName = jsonArray.getJSONObject(i).getString("city_name");
					citys.add(cityName);
				}
				

				if (mSuccessCallback != null)
				{
					mSuccessCallback.success(citys);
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
		public abstract void success(List<String> citys);
	}
	
	public interface FailCallback {
		public abstract void fail();
	}

}
