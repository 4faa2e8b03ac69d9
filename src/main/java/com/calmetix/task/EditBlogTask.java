/*
 * Sends an edited blog's content and id to the server. It then fills the same Blog with the id and
 * time the server returns and with the current user, and hands it to the success callback. The
 * blog field carries the object from the background step to onPostExecute, which runs afterwards.
 * A non-zero result or any JSON error calls the fail callback if one is set.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.MyApplication;
import com.calmetix.entity.Blog;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class EditBlogTask extends AsyncTask<Blog, Void, String> {
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;
	private Blog blog;

	public EditBlogTask(SuccessCallback successCallback,
			FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(Blog... params) {
		blog = params[0];
		String result = NetConnection.getInstance().request("/dev/dev_edit.php", HttpMethod.GET, "message", blog.getContent(), "dev_id", blog.getId());
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			final JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.getInt("result") == 0) {
				if (mSuccessCallback != null) {
					JSONObject dataJsonObj = jsonObj.getJSONObject("data");
					// The server's devId and time overwrite the values the blog was sent with.
					blog.setId(dataJsonObj.getString("devId"));
					blog.setTime(dataJsonObj.getLong("time"));
					blog.setUser(MyApplication.mUser);
					if (mSuccessCallback != null) {
						mSuccessCallback.success(blog);
					}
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
		public void success(Blog blog);
	}

	public interface FailCallback {
		public void fail();
	}
}
