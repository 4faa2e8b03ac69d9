package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.entity.Friend;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes params[1] a friend of params[0] (my user id) on the server; success gets that friend as
 * the server's "data" object.
 */
public class AddFriendTask extends AsyncTask<String, Void, String> {
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;

	/**
	 * Either callback may be null; each one is checked before it is called.
	 */
	public AddFriendTask(SuccessCallback successCallback, FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(String... params) {
		// This runs on a worker thread; params[0] and params[1] are both required.
		String result = NetConnection.getInstance().request("/friend/add_friend.php", HttpMethod.GET,
				"userid", params[0],
				"friend_id", params[1]);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// A JSONException, such as a missing "result" or "data", ends in fail, the same as a
			// non-zero result.
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.getInt("result") == 0) {
				Friend friend = new Friend().parserToObj(jsonObj.getString("data"));
				if (mSuccessCallback != null) {
					mSuccessCallback.success(friend);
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
		public void success(Friend friend);
	}

	public interface FailCallback {
		public void fail();
	}
}
