/*
 * Requests suggested friends for the user id in params[0]. They are returned as GroupMember
 * objects, not Friend, parsed from data.friends with GroupMember.parserToObj.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.entity.GroupMember;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InferFriendTask extends AsyncTask<String, Void, String> {
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;

	public InferFriendTask(SuccessCallback successCallback,
			FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = NetConnection
				.getInstance()
				.request(
						"/friend/infer_friend.php",
						HttpMethod.GET,
						"userid",
						params[0]);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			final JSONObject jsonObj = new JSONObject(result);
			// Only result 0 builds the list; every other code calls fail without reading data. A
			// missing data or friends key throws, is caught, and also calls fail.
			if (jsonObj.getInt("result") == 0) {
				JSONArray jsonArr = jsonObj.getJSONObject("data").getJSONArray(
						"friends");
				List<GroupMember> groupMemberList = new ArrayList<GroupMember>();
				for (int i = 0; i < jsonArr.length(); i++) {
					groupMemberList.add(new GroupMember().parserToObj(jsonArr
							.getString(i)));
				}
				// The list may be empty, and both callbacks are optional and skipped when null.
				if (mSuccessCallback != null) {
					mSuccessCallback.success(groupMemberList);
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
		public void success(List<GroupMember> groupMemberList);
	}

	public interface FailCallback {
		public void fail();
	}
}
