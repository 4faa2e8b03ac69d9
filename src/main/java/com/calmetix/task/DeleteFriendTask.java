/*
 * Sends userid, friend_id and status by GET to /friend/delete_friend.php. On the main thread it
 * calls success when the reply's "result" is 0, or fail for any other value or JSON that does not
 * parse.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFriendTask extends AsyncTask<String, Void, String> {

	public interface SuccessCallback {
		void success();
	}
	
	public interface FailCallback{
		void fail();
	}
	
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;
	
	public DeleteFriendTask(SuccessCallback successCallback, FailCallback failCallback){
		this.mSuccessCallback = successCallback;
		this.mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(String... params) {
		// Needs three arguments in this order: user id, friend id, status; each is passed through
		// as given.
		String responseContent = NetConnection.getInstance().request("/friend/delete_friend.php", HttpMethod.GET,
				"userid", params[0],
				"friend_id", params[1],
				"status", params[2]);
		return responseContent;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			if(jsonObj.getInt("result") == 0){
				if(mSuccessCallback != null)
					mSuccessCallback.success();
			}else{
				if(mFailCallback != null)
					mFailCallback.fail();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if(mFailCallback != null)
				mFailCallback.fail();
		}
	}

	
}
