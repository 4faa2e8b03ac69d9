/*
 * Fetches a user's blockade and shield lists in the background and parses them into UserBasic
 * lists on the UI thread. doInBackground sends the user id from params[0] as a GET request and
 * hands the raw reply to onPostExecute. On result 0, onPostExecute fills one list from
 * data.blockade and one from data.shield and passes both to success. A non-zero result or any JSON
 * parse error calls fail instead.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.entity.UserBasic;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogShieldListTask extends AsyncTask<String, Void, String>
{
	
	// --------params 1------------
	// String userid
	// --------result-------------
	// int result
	// JSONObject data
	// ----------data-------------
	// JSONArray blockade
	// JSONArray shield
	// --------blockade----------
	// String userId
	// String nickname
	// String headpic

	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;

	public BlogShieldListTask(SuccessCallback successCallback, FailCallback failCallback)
	{
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(String... params)
	{
		String res = NetConnection.getInstance().request("/dev/dev_shield_list.php", HttpMethod.GET, "userid", params[0]);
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
				JSONObject dataJsonObj = jsonObj.getJSONObject("data");

				// The outer list always holds exactly two entries in fixed order: index 0 is
				// blockade and index 1 is shield. Callers read them by position, so these two adds
				// must keep this order.
				List<List<UserBasic>> dataList = new ArrayList<List<UserBasic>>();
				List<UserBasic> blockList = new ArrayList<UserBasic>();
				List<UserBasic> shieldList = new ArrayList<UserBasic>();
				dataList.add(blockList);
				dataList.add(shieldList);

				JSONArray blockJsonArray = dataJsonObj.getJSONArray("blockade");

				// Each element must carry userId, nickname and headpic strings. A missing key
				// throws, which abandons the whole parse and reports fail, so no partial lists
				// reach success. An empty array leaves its list empty.
				for (int i = 0; i < blockJsonArray.length(); i++)
				{
					JSONObject userJsonObj = blockJsonArray.getJSONObject(i);
					UserBasic user = new UserBasic(userJsonObj.getString("userId"), userJsonObj.getString("nickname"), userJsonObj.getString("headpic"));
					blockList.add(user);
				}

				JSONArray shieldJsonArray = dataJsonObj.getJSONArray("shield");

				for (int i = 0; i < shieldJsonArray.length(); i++)
				{
					JSONObject userJsonObj = shieldJsonArray.getJSONObject(i);
					UserBasic user = new UserBasic(userJsonObj.getString("userId"), userJsonObj.getString("nickname"), userJsonObj.getString("headpic"));
					shieldList.add(user);
				}

				if (mSuccessCallback != null)
				{
					mSuccessCallback.success(dataList);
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
		public void success(List<List<UserBasic>> dataList);
	}

	public interface FailCallback
	{
		public void fail();
	}
}
