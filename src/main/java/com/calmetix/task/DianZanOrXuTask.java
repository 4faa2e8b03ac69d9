/*
 * Sends dev_id, userid, operate_code and operate_type, taken from the four arguments in that
 * order, by GET to /dev/dev_review.php. On the main thread a "result" of 0 calls success, and
 * anything else, or a reply that is not JSON, calls fail.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class DianZanOrXuTask extends AsyncTask<String, Void, String> {

	public interface SuccessCallback {
		void success();
	}
	
	public interface FailCallback{
		void fail();
	}
	
	private SuccessCallback mSuccessCallback;
	private FailCallback mFailCallback;
	
	public DianZanOrXuTask(SuccessCallback successCallback, FailCallback failCallback){
		this.mSuccessCallback = successCallback;
		this.mFailCallback = failCallback;
	}

	@Override
	protected String doInBackground(String... params) {
		// All four arguments are required, and the codes are passed on as strings without checks.
		String responseContent = NetConnection.getInstance().request("/dev/dev_review.php", HttpMethod.GET,
				"dev_id", params[0],
				"userid", params[1],
				"operate_code", params[2],
				"operate_type", params[3]);
		return responseContent;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			if(jsonObj.getInt("result") == 0){
				if(mSuccessCallback != null)
					mSuccessCallback.success();
			}else{
				if(mFailCallback != null)
					mFailCallback.fail();
			}
		} catch (JSONException e) {
			if(mFailCallback != null)
				mFailCallback.fail();
		}
	}

	
}
