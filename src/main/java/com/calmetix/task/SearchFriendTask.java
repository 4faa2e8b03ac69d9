/*
 * Searches the friends of one user for a key string and delivers the matches as Friend objects.
 * doInBackground sends userid and key_str from the first two execute arguments. onPostExecute runs
 * on the UI thread, reads data.friends and calls success with the list, or calls fail on a
 * non-zero result or any JSON error.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.entity.Friend;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendTask extends AsyncTask<String, Void, String> {

	public static interface SuccessCallback {
		public void success(ArrayList<Friend> friends);
	}
	
	public static interface FailCallback {
		public void fail();
	}
	
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;
	
	public SearchFriendTask(SuccessCallback successCallback, FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String result = NetConnection.getInstance().request("/friend/search.php", HttpMethod.GET, "userid", params[0], "key_str", params[1]);
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.getInt("result") == 0) {
				JSONArray jsonArr = jsonObj.getJSONObject("data").getJSONArray("friends");
				ArrayList<Friend> friendList = new ArrayList<Friend>();
				// If getString throws for any entry, the whole search reports fail and no partial
				// list is delivered.
				for (int i = 0; i < jsonArr.length(); i++) {
					// Each entry is read as a string; the list stores whatever parserToObj
					// returns.
					friendList.add( new Friend().parserToObj(jsonArr.getString(i)));
				}
				
				if (mSuccessCallback != null) {
					mSuccessCallback.success(friendList);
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
