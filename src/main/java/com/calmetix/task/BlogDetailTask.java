package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.entity.Blog;
import com.calmetix.entity.Comment;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one blog post with its comments: parameters are the post id, its author, a type ("1") and
 * my user id (the post's "operate" is my own review of it).
 */
public class BlogDetailTask extends AsyncTask<String, Void, String> {
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;

	public BlogDetailTask(SuccessCallback successCallback, FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(String... params) {
		// params[1] is the author and params[3] the viewer. Both are user ids, so swapping them is
		// not caught.
		String result = NetConnection.getInstance().request("/dev/dev_info.php", HttpMethod.GET,
				"dev_id", params[0],
				"userid", params[1],
				"type", params[2],
				"login_userid", params[3]);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.getInt("result") == 0) {
				JSONObject dataJson = jsonObj.getJSONObject("data");
				// The whole data object, comments included, is passed to Blog's parser; the
				// comments are parsed separately below.
				Blog blog = new Blog().parserToObj(dataJson.toString());
				// "comments" must be present. If it is missing, the whole load fails even though
				// the post parsed. An empty array gives an empty list.
				JSONArray jsonArr = dataJson.getJSONArray("comments");
				List<Comment> commentList = new ArrayList<Comment>();
				for (int i = 0; i < jsonArr.length(); i++) {
					commentList.add(new Comment().parserToObj(jsonArr.getString(i)));
				}
				if (mSuccessCallback != null) {
					mSuccessCallback.success(blog, commentList);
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
		public void success(Blog blog, List<Comment> commentList);
	}

	public interface FailCallback {
		public void fail();
	}
}
