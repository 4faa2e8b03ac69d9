package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.entity.Blog;
import com.calmetix.entity.LogoInfo;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a page of blog posts with the list header: parameters are my user id, the basis (user,
 * group or community id), the query type (0 first page, 1 newer, 2 older than the last id), the
 * last id and the classify.
 */
public class BlogListTask extends AsyncTask<String, Void, String> {
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;

	public BlogListTask(SuccessCallback successCallback, FailCallback failCallback) {
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(String... params) {
		// params[2] and params[3] go together: with type 2 the page holds posts older than
		// params[3].
		String result = NetConnection.getInstance().request("/dev/dev_list.php", HttpMethod.GET,
				"userid", params[0],
				"basis", params[1],
				"select_type", params[2],
				"last_id", params[3],
				"classify", params[4]);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.getInt("result") == 0) {
				JSONObject dataJson = jsonObj.getJSONObject("data");
				// An empty "blogs" array still reaches success, with an empty list and the header.
				JSONArray jsonArr = dataJson.getJSONArray("blogs");
				ArrayList<Blog> blogList = new ArrayList<Blog>();
				for (int i = 0; i < jsonArr.length(); i++) {
					blogList.add(new Blog().parserToObj(jsonArr.getString(i)));
				}
				// The header is required. Without "logo" or any of its three keys, the page fails
				// even though the posts parsed.
				JSONObject logoJson = dataJson.getJSONObject("logo");
				LogoInfo logoInfo = new LogoInfo(logoJson.getString("bgUrl"),
						logoJson.getString("desc"), logoJson.getInt("isHost") == 1);
				if (mSuccessCallback != null) {
					mSuccessCallback.success(blogList, logoInfo);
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
		public void success(ArrayList<Blog> blogList, LogoInfo logoInfo);
	}

	public interface FailCallback {
		public void fail();
	}
}
