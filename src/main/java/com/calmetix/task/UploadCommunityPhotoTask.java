package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.net.NetConnection;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a photo to a community; params[0] is cmt_id and params[1] the local file path.
 */
public class UploadCommunityPhotoTask extends AsyncTask<String, Void, String>{
    
    /**
     * One callback object serves both outcomes, and a null callback silently drops the result.
     */
    private UploadCommunityPhotoCallBack mCallBack;
    public UploadCommunityPhotoTask(UploadCommunityPhotoCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    protected String doInBackground(String... params) {
        Map<String, File> files = new HashMap<String, File>();
        files.put("photo", new File(params[1]));

        String result = NetConnection.getInstance().multipartRequest("/community/cmt_upload_photo.php", files,
                        "cmt_id", params[0]);
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        try{
            JSONObject jsonObj = new JSONObject(result);
            if (jsonObj.getInt("result") == 0){
                // The URL is handed over as returned by the server, without a host prefix.
                String file_url = jsonObj.getJSONObject("data").getString("file_url");
                if (mCallBack != null){
                    mCallBack.success(file_url);
                }
            }else{
                if (mCallBack != null){
                    mCallBack.fail();
                }
            }
        }catch(JSONException e){
            e.printStackTrace();
            if (mCallBack != null){
                mCallBack.fail();
            }
        }
        super.onPostExecute(result);
    }
    
    public interface UploadCommunityPhotoCallBack{
        public void success(String fileUrl);
        public void fail();
    }

}
