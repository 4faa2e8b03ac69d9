/*
 * Sends cmt_id and file_url by GET to /community/cmt_delete_photo.php, then reports through a
 * single callback: success for a "result" of 0, faild for anything else or bad JSON.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteCommunityPhotoTask extends AsyncTask<String, Void, String> {

	private DeleteCommunityPhotoCallback mCallback;

	/**
	 * One interface carries both outcomes, so a null callback makes the task silent either way.
	 */
	public static interface DeleteCommunityPhotoCallback {
		void success();

		void faild();
	}

	public DeleteCommunityPhotoTask(DeleteCommunityPhotoCallback callBack) {
		mCallback = callBack;

	}

	@Override
	protected String doInBackground(String... params) {
		// cmt_id comes from the first argument and file_url from the second.
		String responseStr = NetConnection.getInstance().request("/community/cmt_delete_photo.php",
				HttpMethod.GET, "cmt_id", params[0], "file_url", params[1]);
		return responseStr;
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
		super.onPostExecute(result);
	}
}
