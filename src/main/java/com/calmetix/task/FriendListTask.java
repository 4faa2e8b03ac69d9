/*
 * Fetches the friend list of the user id in params[0]. On the UI thread, each element of
 * data.friends is turned into a Friend through Friend.parserToObj. The request start and the raw
 * reply are written to the sip_reg_info debug log. A result of 0 delivers the list, which may be
 * empty, to the success callback. Other results or any JSON error go to the fail callback when it
 * is set.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.entity.Friend;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;
import com.calmetix.utils.LogController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListTask extends AsyncTask<String, Void, String> {
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;

	public FriendListTask(SuccessCallback successCallback,
			FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(String... params) {
		LogController.d("sip_reg_info","FriendListTask doInBackground");
		String result = NetConnection
				.getInstance()
				.request("/friend/friend_list.php", HttpMethod.GET, "userid", params[0]);
		LogController.d("sip_reg_info","FriendListTask doInBackground finish,result:"+result);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			final JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.getInt("result") == 0) {
				JSONArray jsonArr = jsonObj.getJSONObject("data").getJSONArray(
						"friends");
				List<Friend> friendList = new ArrayList<Friend>();
				for (int i = 0; i < jsonArr.length(); i++) {
					// Each element is taken in its string form and parsed in server order. A
					// JSONException anywhere in the loop discards the friends parsed so far and
					// reports fail.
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
		public void success(List<Friend> friendList);
	}

	public interface FailCallback {
		public void fail();
	}
}
