package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.net.NetConnection;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a user photo; params[0] is the user id and params[1] the local file path.
 */
public class UploadPhotoTask extends AsyncTask<String, Void, String>{

    private SuccessCallback mSuccessCallback;
    private FailCallback mFailCallback;

    public UploadPhotoTask(SuccessCallback successCallback, FailCallback failCallback){
        mSuccessCallback = successCallback;
        mFailCallback = failCallback;
    }

    @Override
    protected String doInBackground(String... params) {
        Map<String, File> files = new HashMap<String, File>();
        files.put("photo", new File(params[1]));

        String result = NetConnection.getInstance().multipartRequest("/user/upload_photo.php", files,
                        "userid", params[0]);
        return result;
    }
    
    @Override
    protected void onPostExecute(String result){
        try{
            JSONObject jsonObj = new JSONObject(result);
            if (jsonObj.getInt("result") == 0){
                if (mSuccessCallback != null){
                    // Unlike UploadAnonymityPhoto, this prefixes the host, so callers get a full
                    // URL.
                    mSuccessCallback.success(com.calmetix.net.HttpConfig.FILE_URL + jsonObj.getJSONObject("data").getString("file_url"));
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
        public void success(String fileUrl);
    }
    
    public interface FailCallback{
        public void fail();
    }
}
