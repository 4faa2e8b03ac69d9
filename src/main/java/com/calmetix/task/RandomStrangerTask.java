/*
 * Asks the server for a list of strangers and hands the parsed Stranger objects to a callback. The
 * execute arguments are ignored, and doInBackground fetches /friend/strangers.php with no
 * parameters. onPostExecute runs on the UI thread, decodes the reply and picks the success or fail
 * callback, skipping either when it is null.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.entity.Stranger;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RandomStrangerTask extends AsyncTask<String, Void, String> {

	public static interface SuccessCallback {
		public void success(List<Stranger> strangers);
	}
	
	public static interface FailCallback {
		public void fail();
	}
	
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;
	
	public RandomStrangerTask(SuccessCallback successCallback, FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}
	
	@Override
	protected String doInBackground(String... params) {
		// The cast makes the varargs array itself null, rather than an array holding one null
		// entry.
		String result = NetConnection.getInstance().request("/friend/strangers.php", HttpMethod.GET, (String[])null);
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			// An empty strangers array still reaches success, with an empty list.
			if (jsonObj.getInt("result") == 0) {
				JSONArray jsonArr = jsonObj.getJSONObject("data").getJSONArray("strangers");
				List<Stranger> strangerList = new ArrayList<Stranger>();
				for (int i = 0; i < jsonArr.length(); i++) {
					// Each array entry is read as a string, and the list stores whatever
					// parserToObj returns.
					strangerList.add( new Stranger().parserToObj(jsonArr.getString(i)));
				}

				if (mSuccessCallback != null) {
					mSuccessCallback.success(strangerList);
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
