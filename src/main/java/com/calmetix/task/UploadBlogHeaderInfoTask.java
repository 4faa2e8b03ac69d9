package com.calmetix.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets a blog's description; params are appertain id, photo path, introduction and classify.
 */
public class UploadBlogHeaderInfoTask  extends AsyncTask<String, Void, String>{

    private SuccessCallback mSuccessCallback;
    private FailCallback mFailCallback;
    
    public UploadBlogHeaderInfoTask(SuccessCallback successCallback, FailCallback failCallback){
        mSuccessCallback = successCallback;
        mFailCallback = failCallback;
    }
    @Override
    protected String doInBackground(String... params) {
        String photoPath = params[1];
        String result;
        // With no photo path a plain POST is sent with an empty "photo" field; otherwise the photo
        // goes as a multipart file and no "photo" text field is sent.
        if (TextUtils.isEmpty(photoPath)){
             result = NetConnection.getInstance().request("/dev/dev_set_desc.php", HttpMethod.POST, 
                    "appertain", params[0],
                    "photo", photoPath, 
                    "introduction", params[2],
                    "classify", params[3]);
        }else{
            Map<String, File> files = new HashMap<String, File>();
            files.put("photo", new File(photoPath));
            result = NetConnection.getInstance().multipartRequest("/dev/dev_set_desc.php", files,
                    "appertain", params[0],
                    "introduction", params[2],
                    "classify", params[3]);
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        try{
            JSONObject jsonObj = new JSONObject(result);
            if (jsonObj.getInt("result") == 0){
                String fileUrl = jsonObj.getJSONObject("data").getString("fileUrl");
                // Only relative paths under /defer_files/ get the host prefix; any other value,
                // including empty, is passed through unchanged.
                if (!TextUtils.isEmpty(fileUrl) && fileUrl.startsWith("/defer_files/")){
                    fileUrl = com.calmetix.net.HttpConfig.FILE_URL + fileUrl;
                }
                if (mSuccessCallback != null){
                    mSuccessCallback.success(fileUrl);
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
