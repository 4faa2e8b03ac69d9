/*
 * Fetches the provinces of one country in the background and turns the JSON reply into Province
 * objects on the UI thread. The country id given to execute goes to /user/province_list.php.
 * onPostExecute then parses the body and calls either the success or the fail callback, and skips
 * that callback when it is null.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.entity.Province;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceListTask extends AsyncTask<Integer, Void, String> {

	public static interface SuccessCallback {
		public void success(List<Province> provinces);
	}
	
	public static interface FailCallback {
		public void fail();
	}
	
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;
	
	public ProvinceListTask(SuccessCallback successCallback, FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}
	
	@Override
	protected String doInBackground(Integer... params) {
		// Needs at least one execute argument; a null Integer is sent as the text "null" because
		// of the string concatenation.
		String result = NetConnection.getInstance().request("/user/province_list.php", HttpMethod.GET, "country_id", "" + params[0]);
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Only result 0 counts as success; a missing or non-numeric result makes getInt throw
			// JSONException, which lands in the fail path below.
			if (jsonObject.getInt("result") == 0) {
				JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("provinces");
				List<Province> provinces = new ArrayList<Province>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jObject = jsonArray.getJSONObject(i);
					Province province = new Province();
					// The value parserToObj returns is not used; the list keeps the instance it
					// was called on.
					province.parserToObj(jObject.toString());
					provinces.add(province);
				}
				
				if (mSuccessCallback != null) {
					mSuccessCallback.success(provinces);
				}
			} else {
				if (mFailCallback != null) {
					mFailCallback.fail();
				}
			}
		} catch (JSONException e) {
			if (mFailCallback != null) {
				mFailCallback.fail();
			}
		}
	}
}
