/*
 * Creates a nearby community with a multipart request. It uploads the headpic file together with
 * the name, the description, the location id and the current user id from MyApplication.mUser. On
 * result 0, onPostExecute copies cmt_id, time and the server headpic into the same NearbyGroup
 * that was passed in, sets the member count to 1 and the status to 1, and passes it to success.
 * Other results or JSON errors call fail.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.MyApplication;
import com.calmetix.entity.NearbyGroup;
import com.calmetix.net.NetConnection;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateNearbyGroupTask extends AsyncTask<NearbyGroup, Void, String>
{
	
	//--------params 5------------
	//String name;
	//String headpic;
	//String userid
	//String loc_id
	//String description;

	//--------result---------------
	//int result
	//JSONObject data
	//----------data----------
	//String cmt_id
	//long time
	//String headpic

	private SuccessCallback	mSuccessCallback;
	private FailCallback	mFailCallback;
	private NearbyGroup	nearbyGroup;

	public CreateNearbyGroupTask(SuccessCallback successCallback, FailCallback failCallback)
	{
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(NearbyGroup... params)
	{
		nearbyGroup = params[0];
		Map<String, File> files = new HashMap<String, File>();
		// The headpic path is always sent as a file part, because this task has no plain-request
		// branch.
		files.put("headpic", new File(nearbyGroup.getHeadpic()));
		String str = NetConnection.getInstance().multipartRequest("/community/cmt_create.php",
				files,
				"userid", MyApplication.mUser.getUserid(),
				"name", nearbyGroup.getName(),
				"loc_id", nearbyGroup.getLocationInfo().getId() + "",
				"description", nearbyGroup.getDescription());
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

				nearbyGroup.setId(dataJsonObj.getString("cmt_id"));
				nearbyGroup.setTime(dataJsonObj.getLong("time"));
				nearbyGroup.setHeadpic(dataJsonObj.getString("headpic"));
				// The member count and status are set locally, not read from the response.
				nearbyGroup.setMemberCount(1);
				nearbyGroup.setStatus(1);
				
				if (mSuccessCallback != null)
				{
					mSuccessCallback.success(nearbyGroup);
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
		public abstract void success(NearbyGroup nearbyGroup);
	}

	public interface FailCallback
	{
		public abstract void fail();
	}
}
