/*
 * Creates a group on the server from a Group object and returns that same object, filled with the
 * server-assigned id and headpic. doInBackground keeps params[0] in mGroup and picks the request
 * type from the headpic path. On result 0, onPostExecute copies data.groupId and data.headpic into
 * mGroup. The user id comes from the shared MyApplication.mUser, which must be set before the task
 * runs. A non-zero result or malformed JSON calls fail.
 */
package com.calmetix.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.calmetix.MyApplication;
import com.calmetix.entity.Group;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupTask extends AsyncTask<Group, Void, String>
{
	// ------params 2-----------
	// String userid;
	// String group_name;
	// String group_headpic; :optional

	// ------result ------------
	// int result;{0:success}
	// JSONObject data;
	// ------one result --------
	// String groupId;返回群组id
	// String headpic;返回群组图像

	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;
	/**
	 * Set on the background thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground returns.
	 */
	private Group mGroup;

	public CreateGroupTask(SuccessCallback successCallback, FailCallback failCallback)
	{
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(Group... params)
	{
		mGroup = params[0];
		
		String res = "";
		// An empty or null headpic sends a plain POST with an empty group_headpic. Otherwise the
		// local path is uploaded as a file part under the same key.
		if (TextUtils.isEmpty(mGroup.getHeadpic()))
		{
			res = NetConnection.getInstance().request("/group/create_group.php", HttpMethod.POST,
					"userid", MyApplication.mUser.getUserid(),
					"group_name", mGroup.getName(),
					"group_headpic", "");
		}
		else
		{
			Map<String, File> files = new HashMap<String, File>();
			
			files.put("group_headpic", new File(mGroup.getHeadpic()));
			res = NetConnection.getInstance().multipartRequest("/group/create_group.php", files, "userid", MyApplication.mUser.getUserid(), "group_name", mGroup.getName());
		}

		return res;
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
				JSONObject dataJson = jsonObj.getJSONObject("data");
				mGroup.setId(dataJson.getString("groupId"));
				mGroup.setHeadpic(dataJson.getString("headpic"));
				if (mSuccessCallback != null)
				{
					mSuccessCallback.success(mGroup);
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
		public abstract void success(Group group);
	}

	public interface FailCallback
	{
		public abstract void fail();
	}
}
