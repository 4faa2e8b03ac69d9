package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replies to a blog comment: parameters are my user id, the user replied to, the comment id and
 * the text. Success gets the new reply id and its server time (seconds).
 */
public class BlogCommentReplyTask extends AsyncTask<String, Void, String> {
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;

	public BlogCommentReplyTask(SuccessCallback successCallback, FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(String... params) {
		// The argument order is my id, the user replied to (sent as "beau"), the comment id and
		// the text.
		String result = NetConnection.getInstance().request("/dev/dev_com_reply.php", HttpMethod.POST,
				"userid", params[0],
				"beau", params[1],
				"com_id", params[2],
				"message", params[3]);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			// Both repId and time must be present. If either is missing, fail is called even
			// though the server answered result 0.
			if (jsonObj.getInt("result") == 0) {
				JSONObject dataJson = jsonObj.getJSONObject("data");
				String repId = dataJson.getString("repId");
				// This is in seconds, so a Java Date needs time * 1000 (for example, 60 becomes
				// 60000 ms).
				long time = dataJson.getLong("time");
				if (mSuccessCallback != null) {
					mSuccessCallback.success(repId, time);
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
		public void success(String repId, long time);
	}

	public interface FailCallback {
		public void fail();
	}
}
