/*
 * Uploads the local file named by the first argument as the multipart part "msg_file" to
 * /group/defer_gmsg_file.php, with no other fields. On a "result" of 0 it passes the absolute file
 * URL to the success callback; any other result or a JSON error calls fail.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.net.NetConnection;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeferMsgFileTask extends AsyncTask<String, Void, String> {
    private SuccessCallback mSuccessCallback;
    private FailCallback mFailCallback;

    public interface SuccessCallback {
        void success(String fileUrl);
    }

    public interface FailCallback{
        void fail();
    }
    public DeferMsgFileTask(SuccessCallback successCallback, FailCallback failCallback) {
        this.mSuccessCallback = successCallback;
        this.mFailCallback = failCallback;
    }

    @Override
    protected String doInBackground(String... params) {

        Map<String, File> files = new HashMap<String, File>();
        files.put("msg_file", new File(params[0]));

        String responseContent = NetConnection.getInstance().multipartRequest(
                "/group/defer_gmsg_file.php", files, null);

        return responseContent;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            if (jsonObj.getInt("result") == 0) {
                JSONObject data = jsonObj.getJSONObject("data");
                // The server path is always prefixed with FILE_URL, e.g. "/x.jpg" becomes FILE_URL
                // + "/x.jpg"; a missing fileUrl throws and ends in fail.
                String fileUrl =com.calmetix.net.HttpConfig.FILE_URL+data.getString("fileUrl");
                // With no success callback set, the built URL is simply dropped.
                if (mSuccessCallback != null) {
                    mSuccessCallback.success(fileUrl);
                }
            } else {
                if (mFailCallback != null) {
                    mFailCallback.fail();
                }
            }
        } catch (JSONException e) {
            if (mFailCallback != null) {
                mFailCallback.fail();
            }
        }
    }
}
