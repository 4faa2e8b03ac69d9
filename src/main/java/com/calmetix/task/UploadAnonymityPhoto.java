package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.net.NetConnection;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads one anonymous-profile photo; params[0] is the user id and params[1] the local file path.
 */
public class UploadAnonymityPhoto extends AsyncTask<String, Void, String> {

    private SuccessCallback mSuccessCallback;
    private FailCallback mFailCallback;

    public UploadAnonymityPhoto(SuccessCallback successCallback, FailCallback failCallback) {
        mSuccessCallback = successCallback;
        mFailCallback = failCallback;
    }

    @Override
    protected String doInBackground(String... params) {
        Map<String, File> files = new HashMap<String, File>();
        files.put("photo", new File(params[1]));
        String result = NetConnection.getInstance().multipartRequest("/user/upload_dual_photo.php", files,
                        "userid", params[0]);
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            if (jsonObj.getInt("result") == 0){
                // The URL is passed on exactly as the server returns it, with no host prefix
                // added.
                String file_url = jsonObj.getJSONObject("data").getString("file_url");
                if (mSuccessCallback != null){
                    mSuccessCallback.success(file_url);
                }
            }else{
                if (mFailCallback != null){
                    mFailCallback.fail();
                }
            }
        } catch (JSONException e) {
            // A JSON failure, including a missing "data" or "file_url", always reaches fail, so
            // callers get exactly one callback.
            e.printStackTrace();
            if (mFailCallback != null){
                mFailCallback.fail();
            }
        }
        super.onPostExecute(result);
    }

    public interface SuccessCallback{
        public void success(String fileUrl);
    }
    
    public interface FailCallback{
        public void fail();
    }
}
