package com.calmetix.task;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.calmetix.net.NetConnection;
import com.calmetix.utils.LogController;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads each file in mFilePathList in its own request and builds a comma-separated URL list for
 * the success callback; the first failed file stops the loop.
 */
public class UploadBlogFileTask extends AsyncTask<Void, Integer, Boolean>{

    protected static final String TAG = "UploadBlogFileTask";
    private StringBuilder sb = new StringBuilder();
    private List<String> mFilePathList;
    // a single space means no thumbnail is attached
    private String mThumbnailPath = " ";
    private int mType;
    private SuccessCallback mSuccessCallback;
    private FailCallback mFailCallback;
    private Handler mHander;
    /**
     * Shared by all listeners; each new listener overwrites it with the current file's length.
     */
    private long totalSize = 0;
    
    public UploadBlogFileTask(List<String> filePathList, int type, Handler hander, 
            SuccessCallback successCallback, FailCallback failCallback){
        mFilePathList = filePathList;
        mType = type;
        mHander = hander;
        mSuccessCallback = successCallback;
        mFailCallback = failCallback;
        
    }
    public void setThumbnailPath(String thumbnailPath){
        mThumbnailPath = thumbnailPath;
    }
    
    @Override
    protected Boolean doInBackground(Void... params) {
        for (int i = 0; i < mFilePathList.size(); i++){
            // what 10001 tells the handler which file index is starting, sent before that file's
            // request.
            Message msg = new Message();
            msg.what = 10001;
            Bundle data = new Bundle();
            data.putInt("index", i);
            msg.setData(data);
            mHander.sendMessage(msg);
            Map<String, File> files = new HashMap<String, File>();
            File file = new File(mFilePathList.get(i));
            files.put("appendix", file);
            MyMultipartFileListener myMultipartFileListener = new MyMultipartFileListener(file.length());
            // The thumbnail, if set, is attached to every file's request, not only the first.
            if (!(" ".equals(mThumbnailPath))){
                files.put("thum", new File(mThumbnailPath));
            }
            String result = NetConnection.getInstance().multipartRequest("/dev/dev_upload_appendix.php", files,
                    myMultipartFileListener, "type", mType+"");
            try {
                JSONObject jsonObj = new JSONObject(result);
                if (jsonObj.getInt("result") == 0){
                    JSONObject dataJson = jsonObj.getJSONObject("data");
                    if (!(" ".equals(mThumbnailPath))){
                        // With a thumbnail, each file adds two URLs, thumb first, so two files
                        // give "thumb,file,thumb,file".
                        sb.append(com.calmetix.net.HttpConfig.FILE_URL + dataJson.getString("thumUrl") + "," + com.calmetix.net.HttpConfig.FILE_URL + dataJson.getString("fileUrl"));
                    }else{
                        sb.append(com.calmetix.net.HttpConfig.FILE_URL + dataJson.getString("fileUrl"));
                    }
                    // The comma goes only between entries, so no trailing comma follows the last
                    // file.
                    if (i < mFilePathList.size() - 1){
                        sb.append(",");
                    }
                }else{
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        
        LogController.d(TAG, "result:" + sb.toString());
        return true;
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
        Message msg = new Message();
        // what 10002 carries the percentage and the byte length of the file being sent.
        msg.what = 10002;
        Bundle data = new Bundle();
        data.putInt("progress", values[0]);
        data.putLong("length", totalSize);
        msg.setData(data);
        mHander.sendMessage(msg);
        
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        if (result){
            if (mSuccessCallback != null){
                mSuccessCallback.success(sb.toString());
            }
        }else{
            if (mFailCallback != null){
                mFailCallback.fail();
            }
        }
    }
    public interface SuccessCallback{
        public void success(String urls);
    }
    
    public interface FailCallback{
        public void fail();
    }
    
    private class MyMultipartFileListener implements NetConnection.MultipartFileListener {
        
        public MyMultipartFileListener(long length){
            totalSize = length;
        }
        
        @Override
        public void progress(int sentBytes) {
            // Bytes sent become a percentage, e.g. 512 of 2048 bytes gives 25; float math keeps
            // the ratio from truncating to 0 before the multiply.
            int percent = (int)(((float)sentBytes / (float)totalSize) * 100);
            publishProgress(percent);
        }
    }
}
