/*
 * Sets the head image URL of a community, given its cmt_id and a file_url as the two execute
 * arguments, and reports the outcome through one callback object with success and faild methods.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SetCommunityHeadTask extends AsyncTask<String, Void, String> {

	public static interface SetCommunityHeadCallback {
		public void success();

		/**
		 * Called both for a non-zero result and for a reply that can't be parsed.
		 */
		public void faild();
	}

	private SetCommunityHeadCallback mCallback;

	public SetCommunityHeadTask(SetCommunityHeadCallback callback) {
		mCallback = callback;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = NetConnection.getInstance().request(
				"/community/cmt_set_head.php", HttpMethod.GET, "cmt_id",
				params[0], "file_url", params[1]);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.getInt("result") == 0) {
				if (mCallback != null)
					mCallback.success();
			} else {
				if (mCallback != null)
					mCallback.faild();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (mCallback != null)
				mCallback.faild();
		}
		// Runs after the callback in every branch.
		super.onPostExecute(result);
	}
}
