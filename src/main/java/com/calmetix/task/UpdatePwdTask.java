package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes a password; params must be userid, old password and new password, in that order.
 */
public class UpdatePwdTask extends AsyncTask<String, Void, String>{

    private SuccessCallback mSuccessCallback;
    private FailCallback mFailCallback;
    
    public UpdatePwdTask(SuccessCallback successCallback,FailCallback failCallback){
        mSuccessCallback = successCallback;
        mFailCallback = failCallback;
       
    }

    @Override
    protected String doInBackground(String... params) {
        return NetConnection.getInstance().request("/login/update_pwd.php", HttpMethod.POST, "userid", params[0], 
                "old_pwd", params[1], "new_pwd", params[2]);
    }

    @Override
    protected void onPostExecute(String result) {
        try{
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("result") == 0){
                if (mSuccessCallback != null){
                    mSuccessCallback.success();
                }
            }else{
                if (mFailCallback != null){
                    // The server's "errorCode" is passed on; if that key is missing the
                    // JSONException is caught and fail runs again with 0.
                    mFailCallback.fail(jsonObject.getInt("errorCode"));
                }
            }
        }catch(JSONException e){
            if (mFailCallback != null){
                // 0 marks an unparseable response rather than a server error code.
                mFailCallback.fail(0);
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
