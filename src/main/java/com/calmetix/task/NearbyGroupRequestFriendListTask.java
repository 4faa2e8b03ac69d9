package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.entity.Friend;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads, for the community params[0], the friends of the user params[1] who can still be invited
 * and those already invited (status 1).
 */
public class NearbyGroupRequestFriendListTask extends AsyncTask<String, Void, String> {
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;

	public NearbyGroupRequestFriendListTask(SuccessCallback successCallback, FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(String... params) {
		// params[1] is the user whose friends are listed for inviting.
		String result = NetConnection.getInstance().request("/community/cmt_invite_friends.php", HttpMethod.GET,
				"cmt_id", params[0],
				"userid", params[1]);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.getInt("result") == 0) {
				JSONObject dataJson = jsonObj.getJSONObject("data");
				// Both arrays must be present, or the whole load fails. Empty arrays give empty
				// lists.
				JSONArray jsonArr = dataJson.getJSONArray("friends");
				JSONArray jsonInvitingArr = dataJson.getJSONArray("inviteFriends");
				List<Friend> friendList = new ArrayList<Friend>();
				for (int i = 0; i < jsonArr.length(); i++) {
					// These friends keep the status their parser read; only the invited list is
					// forced to 1.
					friendList.add(new Friend().parserToObj(jsonArr.getString(i)));
				}
				List<Friend> invitingList = new ArrayList<Friend>();
				for (int i = 0; i < jsonInvitingArr.length(); i++) {
					Friend friend = new Friend().parserToObj(jsonInvitingArr.getString(i));
					// The list shows status 1 as "invited", with a cancel button.
					friend.setStatus(1);
					invitingList.add(friend);
				}
				if (mSuccessCallback != null) {
					mSuccessCallback.success(friendList, invitingList);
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
		public void success(List<Friend> friendList, List<Friend> invitingList);
	}

	public interface FailCallback {
		public void fail();
	}
}
