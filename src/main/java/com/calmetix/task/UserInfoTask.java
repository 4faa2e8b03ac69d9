package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.entity.UserInfo;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a user's profile as seen by params[0]; params[1] is the friend whose info is fetched.
 */
public class UserInfoTask extends AsyncTask<String, Void, String>{

    private SuccessCallback mSuccessCallback;
    private FailCallback mFailCallback;
    
    public UserInfoTask(SuccessCallback successCallback, FailCallback failCallback){
        mSuccessCallback = successCallback;
        mFailCallback = failCallback;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = NetConnection.getInstance().request("/user/info.php", HttpMethod.GET, 
                "userid", params[0],
                "friendid", params[1]
                );
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
		try{
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.getInt("result") == 0){
			    if (mSuccessCallback != null){
				// The "data" object is read as a string and parsed by UserInfo itself.
				mSuccessCallback.success(new UserInfo().parserToObj(jsonObj.getString("data")));
			    }
			}else{
			    if (mFailCallback != null){
			    	mFailCallback.fail();
			    }
			}
		}catch(JSONException e){
		    if (mFailCallback != null){
		    	mFailCallback.fail();
		    }
		}
    }

    public interface SuccessCallback{
        public void success(UserInfo userInfo);
    }
    
    public interface FailCallback{
        public void fail();
    }
}
