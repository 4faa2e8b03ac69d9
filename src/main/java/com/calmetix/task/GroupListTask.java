/*
 * Loads the groups of the logged-in user, taking the user id from MyApplication.mUser when the
 * background step runs. That user must therefore be set before execute, and no params are read.
 * The data.groups array is mapped element by element through Group.parserToObj, in server order. A
 * result of 0 hands the list, empty when there are no groups, to the success callback. Other
 * results or JSON errors call the fail callback if one is present.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.MyApplication;
import com.calmetix.entity.Group;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupListTask extends AsyncTask<String, Void, String> {
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;

	public GroupListTask(SuccessCallback successCallback,
			FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = NetConnection
				.getInstance()
				.request(
						"/group/group_list.php",
						HttpMethod.GET,
						"userid",
						MyApplication.mUser.getUserid());
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			final JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.getInt("result") == 0) {
				JSONArray jsonArr = jsonObj.getJSONObject("data").getJSONArray(
						"groups");
				List<Group> groupList = new ArrayList<Group>();
				// A JSONException midway discards the groups parsed so far and reports fail.
				for (int i = 0; i < jsonArr.length(); i++) {
					groupList.add(new Group().parserToObj(jsonArr
							.getString(i)));
				}
				if (mSuccessCallback != null) {
					mSuccessCallback.success(groupList);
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
		public void success(List<Group> groupList);
	}

	public interface FailCallback {
		public void fail();
	}
}
