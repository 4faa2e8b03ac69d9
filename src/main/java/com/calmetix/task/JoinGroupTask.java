package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.entity.Group;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds params[0] (my user id) to the group params[1] on the server; success gets the group as the
 * server's "data" object.
 */
public class JoinGroupTask extends AsyncTask<String, Void, String> {
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;

	/**
	 * Either callback may be null; each is checked before use.
	 */
	public JoinGroupTask(SuccessCallback successCallback, FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(String... params) {
		// The parameter order is my user id first, then the group id.
		String result = NetConnection.getInstance().request("/group/join.php", HttpMethod.GET,
				"userid", params[0],
				"group_id", params[1]);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.getInt("result") == 0) {
				// A missing "data" key calls fail even though the server reported result 0.
				Group group = new Group().parserToObj(jsonObj.getString("data"));
				if (mSuccessCallback != null) {
					mSuccessCallback.success(group);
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
		public void success(Group group);
	}

	public interface FailCallback {
		public void fail();
	}
}
