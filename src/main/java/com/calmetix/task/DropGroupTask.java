/*
 * Sends group_id by GET to /group/drop_group.php. When the reply's "result" is 0, it builds a User
 * for each entry of data.members from its userId, nickname and headpic and hands the list to the
 * success callback. Any other result, or a JSON error anywhere in the reply, calls fail instead.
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

public class DropGroupTask extends AsyncTask<String, Void, String> {

	public interface SuccessCallback {
		void success(List<User> users);
	}
	
	public interface FailCallback{
		void fail();
	}
	
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;
	
	public DropGroupTask(SuccessCallback successCallback, FailCallback failCallback){
		this.mSuccessCallback = successCallback;
		this.mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(String... params) {
		String responseContent = NetConnection.getInstance().request("/group/drop_group.php", HttpMethod.GET,
				"group_id", params[0]);
		return responseContent;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			if(jsonObj.getInt("result") == 0){
				// A missing data object or members array throws and ends in fail.
				JSONArray membersJsonArr = jsonObj.getJSONObject("data").getJSONArray("members");
				List<User> users = new ArrayList<User>();
				// An empty members array still counts as success and yields an empty list. A
				// member lacking any of the three keys aborts the whole list.
				for(int i = 0; i < membersJsonArr.length(); i++){
					User user = new User();
					JSONObject userJsonObj = membersJsonArr.getJSONObject(i);
					user.setUserid(userJsonObj.getString("userId"));
					user.setNickname(userJsonObj.getString("nickname"));
					user.setHeadpic(userJsonObj.getString("headpic"));
					users.add(user);
				}
				// The list is built even when no success callback is set.
				if(mSuccessCallback != null)
					mSuccessCallback.success(users);
			}else{
				if(mFailCallback != null)
					mFailCallback.fail();
			}
		} catch (JSONException e) {
			if(mFailCallback != null)
				mFailCallback.fail();
		}
		super.onPostExecute(result);
	}

	
}
