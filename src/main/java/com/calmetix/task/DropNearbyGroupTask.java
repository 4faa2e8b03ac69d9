/*
 * Asks the server to drop a community by id on a background thread, then on the UI thread turns
 * the reply's member array into User objects for the success callback. A result field of 0 means
 * success. Any other value, or a reply that fails to parse or lacks an expected key, goes to the
 * fail callback instead. Either callback may be null and is then skipped.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.entity.User;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DropNearbyGroupTask extends AsyncTask<String, Void, String> {
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;

	public DropNearbyGroupTask(SuccessCallback successCallback,
			FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(String... params) {
		// params[0] is the community id sent as cmt_id; calling execute with no argument throws
		// before any request is made.
		String result = NetConnection
				.getInstance()
				.request(
						"/community/cmt_drop.php",
						HttpMethod.GET, "cmt_id", params[0]);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			final JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.getInt("result") == 0) {
				JSONArray membersJsonArr = jsonObj.getJSONObject("data")
						.getJSONArray("members");
				List<User> users = new ArrayList<User>();
				// Members are copied in array order, and an empty array yields an empty list that
				// still reaches success.
				for(int i=0;i<membersJsonArr.length();i++){
					User user = new User();
					JSONObject userJsonObj = membersJsonArr.getJSONObject(i);
					user.setUserid(userJsonObj.getString("userId"));
					user.setNickname(userJsonObj.getString("nickname"));
					user.setHeadpic(userJsonObj.getString("headpic"));
					users.add(user);
				}
				if (mSuccessCallback != null) {
					mSuccessCallback.success(users);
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
		public void success(List<User> users);
	}

	public interface FailCallback {
		public void fail();
	}
}
