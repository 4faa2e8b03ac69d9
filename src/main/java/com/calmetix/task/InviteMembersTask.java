/*
 * Loads the candidates for a group invitation, sending params[0] as userid and params[1] as
 * group_id. A successful reply carries two arrays under data, friends and inviteFriends. These
 * become two Friend lists passed together to one callback. Any non-zero result or JSON error calls
 * that callback's fail method instead.
 */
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

public class InviteMembersTask extends AsyncTask<String, Void, String> {
	private RequestCallBack mCallBack;

	public InviteMembersTask(RequestCallBack requestCallBack) {
		this.mCallBack = requestCallBack;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = NetConnection
				.getInstance()
				.request(
						"/group/invite_members.php",
						HttpMethod.GET, "userid", params[0], "group_id",
						params[1]);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			final JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.getInt("result") == 0) {
				JSONArray jsonArr = jsonObj.getJSONObject("data").getJSONArray(
						"friends");
				// Both keys must be present; if either is missing, getJSONArray throws and neither
				// list is delivered.
				JSONArray jsonInvitingArr = jsonObj.getJSONObject("data")
						.getJSONArray("inviteFriends");
				List<Friend> friendList = new ArrayList<Friend>();
				for (int i = 0; i < jsonArr.length(); i++) {
					friendList.add(new Friend().parserToObj(jsonArr
							.getString(i)));
				}
				List<Friend> invitingList = new ArrayList<Friend>();
				for (int i = 0; i < jsonInvitingArr.length(); i++) {
					Friend friend = new Friend();
					friend.parserToObj(jsonInvitingArr.getString(i));
					// Every entry from inviteFriends gets status 1 after parsing. Entries in the
					// first list keep whatever status parserToObj produced.
					friend.setStatus(1);
					invitingList.add(friend);
				}
				if (mCallBack != null) {
					mCallBack.success(friendList, invitingList);
				}
			} else {
				if (mCallBack != null) {
					mCallBack.fail();
				}
			}
		} catch (JSONException e) {
			if (mCallBack != null) {
				mCallBack.fail();
			}
		}
	}

	public interface RequestCallBack {
		public void success(List<Friend> friendList, List<Friend> invitingList);

		public void fail();
	}
}
