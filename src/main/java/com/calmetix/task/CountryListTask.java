/*
 * Fetches the full country list with a GET request that has no parameters and delivers it as
 * Country objects. Each element of data.countrys is turned back into a JSON string and given to a
 * new Country's parserToObj, and the list keeps server order. Result 0 calls success; other
 * results or parse errors call fail.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.entity.Country;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryListTask extends AsyncTask<Void, Void, String>
{
	// --------result-------------
	// int result
	// JSONObject data
	// ---------data---------------
	// JSONArray countrys;

	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;
	
	public CountryListTask(SuccessCallback successCallback, FailCallback failCallback)
	{
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}


	@Override
	protected String doInBackground(Void... params)
	{
		// No query parameters are passed, so the task is started with no arguments.
		String res = NetConnection.getInstance().request("/user/country_list.php", HttpMethod.GET);
		
		return res;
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
				JSONObject dataObj = jsonObject.getJSONObject("data");
				JSONArray jsonArray = dataObj.getJSONArray("countrys");
				List<Country> countries = new ArrayList<Country>();
				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject  jObject = jsonArray.getJSONObject(i);
					Country country = new Country();
					// The return value of parserToObj is ignored here. The Country instance
					// created above is the one added, so parserToObj must fill it in place.
					country.parserToObj(jObject.toString());
					countries.add(country);
				}
				
				if (mSuccessCallback != null)
				{
					mSuccessCallback.success(countries);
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
		public abstract void success(List<Country> countries);
	}
	
	public interface FailCallback {
		public abstract void fail();
	}
}
