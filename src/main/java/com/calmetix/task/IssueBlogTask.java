/*
 * Publishes a new blog post with the logged-in user's id. The background step posts the Blog's
 * content, appendix, type, expand and location, plus the classify value and appertain id fixed at
 * construction. On success the server's devId and time are written back into the same Blog, its
 * user is set to MyApplication.mUser, and the Blog goes to the success callback.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.MyApplication;
import com.calmetix.entity.Blog;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class IssueBlogTask extends AsyncTask<Blog, Void, String> {
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;
	private Blog blog;
	private int classify;
	private String appertainId;

	public IssueBlogTask(int classify,String appertainId, SuccessCallback successCallback,
			FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
		this.classify = classify;
		this.appertainId = appertainId;
	}

	@Override
	protected String doInBackground(Blog... params) {
		// The blog is kept in a field because onPostExecute, which runs after this step, completes
		// it.
		blog = params[0];
		// MyApplication.mUser and blog.getLocationInfo() must be non-null, since both are
		// dereferenced here. The int values become text by concatenation, so a classify of 3 is
		// sent as "3".
		String result = NetConnection
				.getInstance()
				.request(
						"/dev/dev_create.php",
						HttpMethod.POST,
						"userid",
						MyApplication.mUser.getUserid(),
						"message",
						blog.getContent(),
						"appendix",
						blog.getAppendix(),
						"type",
						blog.getType() + "",
						"expand",
						blog.getExpand(),
						"address",
						blog.getLocationInfo().getAddress(),
						"coordinate",
						blog.getLocationInfo().getCoordinate(),
						"classify",
						classify + "",
						"appertain",
						appertainId);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			final JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.getInt("result") == 0) {
				JSONObject dataJsonObj = jsonObj.getJSONObject("data");
				// A reply without devId or time throws here and reports fail, leaving the blog
				// only partly updated.
				blog.setId(dataJsonObj.getString("devId"));
				blog.setTime(dataJsonObj.getLong("time"));
				blog.setUser(MyApplication.mUser);
				if (mSuccessCallback != null) {
					mSuccessCallback.success(blog);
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
