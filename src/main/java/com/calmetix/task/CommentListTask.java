/*
 * Loads the comments on one post. doInBackground sends the dev_id from params[0], and
 * onPostExecute turns each element of data.comments into a Comment. Success gets the list in
 * server order; a non-zero result or any JSON error calls fail.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.entity.Comment;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListTask extends AsyncTask<String, Void, String>
{

	// --------params 1--------
	// dev_id

	// --------result----------
	// int result
	// JSONObject data
	// ----------data----------
	// JSONArray comments

	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;

	public CommentListTask(SuccessCallback successCallback, FailCallback failCallback)
	{
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(String... params)
	{
		String str = NetConnection.getInstance().request("/dev/dev_reply_list.php", HttpMethod.GET, "dev_id", params[0]);
		return str;
	}

	@Override
	protected void onPostExecute(String str)
	{

		try
		{
			final JSONObject jsonObj = new JSONObject(str);
			int result = jsonObj.getInt("result");

			if (result == 0)
			{
				JSONObject dataJsonObj = jsonObj.getJSONObject("data");

				JSONArray commentsJsonArr = dataJsonObj.getJSONArray("comments");
				// An empty comments array yields an empty list, which is still passed to success.
				List<Comment> commentList = new ArrayList<Comment>();
				for (int i = 0; i < commentsJsonArr.length(); i++)
				{
					// getString returns each element as text, and Comment.parserToObj parses it.
					// The list stores whatever parserToObj returns, so that method must return the
					// filled object.
					commentList.add(new Comment().parserToObj(commentsJsonArr.getString(i)));
				}

				if (mSuccessCallback != null)
				{
					mSuccessCallback.success(commentList);
				}

			}
			else
			{
				if (mFailCallback != null)
				{
					mFailCallback.fail();
				}
			}

		}
		catch (JSONException e)
		{
			if (mFailCallback != null)
			{
				mFailCallback.fail();
			}
		}
	}

	public interface SuccessCallback
	{
		public abstract void success(List<Comment> comments);
	}

	public interface FailCallback
	{
		public abstract void fail();
	}

}
