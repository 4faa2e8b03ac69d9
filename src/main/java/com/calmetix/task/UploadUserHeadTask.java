package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.net.NetConnection;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a head picture; here params[0] is the file path and params[1] the user id, the reverse
 * of the other upload tasks.
 */
public class UploadUserHeadTask extends AsyncTask<String, Void, String> {

    private SuccessCallback mSuccessCallback;
    private FailCallback mFailCallback;

    public UploadUserHeadTask(SuccessCallback successCallback, FailCallback failCallback) {
        mSuccessCallback = successCallback;
        mFailCallback = failCallback;
    }

    @Override
    protected String doInBackground(String... params) {
        Map<String, File> files = new HashMap<String, File>();
        files.put("headpic", new File(params[0]));

        String result = NetConnection.getInstance().multipartRequest("/register/upload_head.php", files,
                        "userid", params[1]);
        return result;
    }
    
    @Override
    protected void onPostExecute(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            if (jsonObj.getInt("result") == 0){
                // A missing "headpic_url" throws into the catch below, where the fail callback is
                // called.
                String headpicUrl = jsonObj.getJSONObject("data").getString("headpic_url");
                
               if (mSuccessCallback != null){
                   mSuccessCallback.success(headpicUrl);
               }
            }else{
                if (mFailCallback != null){
                    mFailCallback.fail();
                }
            }
        } catch (JSONException e) {
            // On a parse failure the fail callback runs.
            e.printStackTrace();
            if (mFailCallback != null){
                mFailCallback.fail();
            }
        }
    }

    public interface SuccessCallback{
        public void success(String headpicUrl);
    }
    
    public interface FailCallback{
        public void fail();
    }
}
