/*
 * Fetches the friends of the user whose id is params[0] from the user friends endpoint. It parses
 * data.friends with Friend.parserToObj into an ArrayList, the concrete type the success callback
 * declares. A result of 0 delivers the list. Anything else, or any JSON failure, calls the fail
 * callback when it is set.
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

public class HisFriendTask extends AsyncTask<String, Void, String> {
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;

	public HisFriendTask(SuccessCallback successCallback,
			FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = NetConnection
				.getInstance()
				.request("/user/friends.php", HttpMethod.GET, "userid", params[0]);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			final JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.getInt("result") == 0) {
				JSONArray jsonArr = jsonObj.getJSONObject("data").getJSONArray("friends");
				ArrayList<Friend> friendList = new ArrayList<Friend>();
				// Order follows the reply, and an empty array gives an empty list that still
				// reaches success.
				for (int i = 0; i < jsonArr.length(); i++) {
					friendList.add(new Friend().parserToObj(jsonArr
							.getString(i)));
				}
				if (mSuccessCallback != null) {
					mSuccessCallback.success(friendList);
				}
			} else if (mFailCallback != null) {
				mFailCallback.fail();
			}
		} catch (JSONException e) {
			if (mFailCallback != null) {
				mFailCallback.fail();
			}
		}
	}

	public interface SuccessCallback {
		public void success(ArrayList<Friend> friendList);
	}

	public interface FailCallback {
		public void fail();
	}
}
