package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.MyApplication;
import com.calmetix.common.CommonUtils;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends registration details by GET and records how long the round trip took.
 */
public class UploadUserInfoTask extends AsyncTask<String, Void, String>{

    private SuccessCallback mSuccessCallback;
    private FailCallback mFailCallback;
    private long requestTime;
    
    public UploadUserInfoTask(SuccessCallback successCallback, FailCallback failCallback){
        mSuccessCallback = successCallback;
        mFailCallback = failCallback;
    }

    @Override
    protected String doInBackground(String... params) {
        long startTime = CommonUtils.getCurrentTime();
        String result = NetConnection.getInstance().request("/register/user_info.php", HttpMethod.GET, 
                "userid", params[0],
                "nickname", params[1], 
                "gender", params[2], 
                "age", params[3], 
                "email", params[4]
                );
        // Measures elapsed time so onPostExecute can subtract it from the server time.
        requestTime = CommonUtils.getCurrentTime() - startTime;
        return result;
    }
    
    @Override
    protected void onPostExecute(String result) {
        try{
            JSONObject jsonObj = new JSONObject(result);
            if (jsonObj.getInt("result") == 0){
                // Offset is the server "time" minus the round-trip time, e.g. server 5000 with a
                // 300 round trip stores 4700.
                MyApplication.mApp.setTimeOffset(jsonObj.getJSONObject("data").getLong("time") - requestTime);
                if (mSuccessCallback != null){
                    mSuccessCallback.success();
                }
            }else{
                // Only 1001 is passed through; every other server error is reported as 1000.
                if (jsonObj.getInt("error_code") == 1001){
                    if (mFailCallback != null){
                        mFailCallback.fail(1001);
                    }
                }else{
                    if (mFailCallback != null){
                        mFailCallback.fail(1000);
                    }
                }
            }
        }catch(JSONException e){
            // A JSON error is reported as 1000.
            e.printStackTrace();
            if (mFailCallback != null){
                mFailCallback.fail(1000);
            }
        }
    }
    
    public interface SuccessCallback{
        public void success();
    }
    
    public interface FailCallback{
        public void fail(int errorCode);
    }
}
