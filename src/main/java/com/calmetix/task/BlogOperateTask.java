package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies a blog operation: parameters are my user id, the target (a post id for operations 1, 2,
 * 3 and 7, a user id for 4, 5 and 6), the operation and the classify of the list.
 */
public class BlogOperateTask extends AsyncTask<String, Void, String> {
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;

	public BlogOperateTask(SuccessCallback successCallback, FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(String... params) {
		// operate_id holds a post id or a user id depending on the operation, so the two
		// parameters must agree.
		String result = NetConnection.getInstance().request("/dev/dev_operate.php", HttpMethod.GET,
				"userid", params[0],
				"operate_id", params[1],
				"operate", params[2],
				"classify", params[3]);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			// No data is read, so success only confirms the operation and returns no new state.
			if (jsonObj.getInt("result") == 0) {
				if (mSuccessCallback != null) {
					mSuccessCallback.success();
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
		public void success();
	}

	public interface FailCallback {
		public void fail();
	}
}
