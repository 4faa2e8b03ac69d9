/*
 * Pushes a UserInfo's profile fields to the server as one GET request and reports whether the
 * server accepted them. doInBackground reads each field from params[0] and sends it as a named
 * query parameter. onPostExecute calls success on result 0, and calls fail on any other result or
 * a parse error. The two callbacks are held separately, and either may be null.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.entity.UserInfo;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeUserInfoTask extends AsyncTask<UserInfo, Void, String>
{


	// --------params 1------------
	// UserInfo userInfo

	// --------result----------
	// int result

	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;
	
	
	public ChangeUserInfoTask(SuccessCallback successCallback, FailCallback failCallback)
	{
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}


	@Override
	protected String doInBackground(UserInfo... params)
	{
		UserInfo userInfo = params[0];
		// Gender and age are turned into strings by concatenating them with "", so a gender of 1
		// is sent as "1". The livesIn value is sent under the key "inhabit".
		String res = NetConnection.getInstance().request("/user/change_info.php", 
				HttpMethod.GET,
				"userid", userInfo.getUserid(),
				"nickname", userInfo.getNickname(),
				"signature", userInfo.getSignature(),
				"gender", userInfo.getGender() + "",
				"birthday", userInfo.getBirthday(),
				"age", userInfo.getAge() + "",
				"constellation", userInfo.getConstellation(),
				"address", userInfo.getAddress(),
				"intro", userInfo.getIntro(),
				"company", userInfo.getCompany(),
				"school", userInfo.getSchool(),
				"inhabit", userInfo.getLivesIn());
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
				if (mSuccessCallback != null)
				{
					mSuccessCallback.success();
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
	
	public interface SuccessCallback {
		public abstract void success();
	}
	
	public interface FailCallback {
		public abstract void fail();
	}
}
