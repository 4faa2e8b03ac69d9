package com.calmetix.task;

import android.content.Context;
import android.os.AsyncTask;

import com.calmetix.MyApplication;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with params[0] (phone with country code) and params[1] (password); params[2] is "0" for
 * a manual and "1" for an automatic login and is not sent. On success MyApplication.mUser holds
 * the account (its setters also store it for the next automatic login) and success tells whether
 * the profile has been filled in; failure gets the server's error code, 1000 when there is none.
 */
public class LoginTask extends AsyncTask<String, Void, String> {
	private Context mContext;
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;
	private String mPhone;
	private String mPassword;

	public LoginTask(Context context, SuccessCallback successCallback, FailCallback failCallback) {
		mContext = context;
		mSuccessCallback = successCallback;
		mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(String... params) {
		// These are kept in fields because the reply does not return them and onPostExecute stores
		// them in mUser. params[2] is never read.
		mPhone = params[0];
		mPassword = params[1];
		String result = NetConnection.getInstance().request("/login/login.php", HttpMethod.POST,
				"phone", mPhone,
				"password", mPassword);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.getInt("result") == 0) {
				JSONObject dataJson = jsonObj.getJSONObject("data");
				// The setters run one at a time. If a JSONException occurs partway, some fields
				// hold the new account and the rest keep the old values, and fail is called.
				MyApplication.mUser.setUserid(dataJson.getString("userid"));
				MyApplication.mUser.setPhone(mPhone);
				MyApplication.mUser.setPassword(mPassword);
				MyApplication.mUser.setNickname(dataJson.getString("nickname"));
				MyApplication.mUser.setHeadpic(dataJson.getString("headpic"));
				MyApplication.mUser.setGender(dataJson.getInt("gender"));
				MyApplication.mUser.setAge(dataJson.getInt("age"));
				// The server's "time" is handed to setTimeOffset before success fires.
				MyApplication.mApp.setTimeOffset(dataJson.getLong("time"));
				boolean existInfo = dataJson.getInt("existInfo") == 1;
				if (mSuccessCallback != null) {
					mSuccessCallback.success(existInfo);
				}
			} else if (mFailCallback != null) {
				// A missing error_code gives 1000, the same code as an unreadable reply, so
				// callers cannot tell the two apart.
				mFailCallback.fail(jsonObj.has("error_code") ? jsonObj.getInt("error_code") : 1000);
			}
		} catch (JSONException e) {
			if (mFailCallback != null) {
				mFailCallback.fail(1000);
			}
		}
	}

	public interface SuccessCallback {
		public void success(boolean existInfo);
	}

	public interface FailCallback {
		public void fail(int errorCode);
	}
}
