/*
 * Fetches the members of the group whose id is params[0]. On the UI thread, a result of 0 leads to
 * data.members being converted element by element with GroupMember.parserToObj and passed to the
 * success callback. A missing key, invalid JSON or a non-zero result calls the fail callback
 * instead. Null callbacks are skipped.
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

public class GroupMemberTask extends AsyncTask<String, Void, String> {
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;

	public GroupMemberTask(SuccessCallback successCallback,
			FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = NetConnection
				.getInstance()
				.request(
						"/group/group_member.php",
						HttpMethod.GET, "group_id", params[0]);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			final JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.getInt("result") == 0) {
				JSONArray jsonArr = jsonObj.getJSONObject("data").getJSONArray(
						"members");
				List<GroupMember> groupMembers = new ArrayList<GroupMember>();
				// The list keeps the server's order and is empty when the array is. A
				// JSONException in the loop drops any members already parsed.
				for (int i = 0; i < jsonArr.length(); i++) {
					groupMembers.add(new GroupMember().parserToObj(jsonArr
							.getString(i)));
				}
				if (mSuccessCallback != null) {
					mSuccessCallback.success(groupMembers);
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
		public void success(List<GroupMember> groupMembers);
	}

	public interface FailCallback {
		public void fail();
	}
}
