package com.calmetix.task;

import android.content.Context;
import android.os.AsyncTask;

import com.calmetix.center.MessageCenter;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;
import com.calmetix.utils.LogController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a user's unread messages on a worker thread and hands each one to MessageCenter on the
 * UI thread; params[0] must be the user id.
 */
public class UnreadMessageTask extends AsyncTask<String, Void, String>{
    
    private static final String TAG = "UnreadMessageTask";
    
    private String userId;
    private Context mContext;
    private SuccessCallback mSuccessCallback;
    private FailCallback mFailCallback;
    private MessageCenter mMessageCenter;
    
    public UnreadMessageTask(Context context, SuccessCallback successCallback, FailCallback failCallback){
        mSuccessCallback = successCallback;
        mFailCallback = failCallback;
        mContext = context;
        mMessageCenter = new MessageCenter();
    }

    @Override
    protected String doInBackground(String... params) {
        // Kept in a field because onPostExecute passes the same id to parserMessage for every
        // message.
        userId = params[0];
        String result = NetConnection.getInstance().request("/message/unread_msg.php", HttpMethod.GET, 
                "userid", userId);
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        try{
            LogController.d(TAG, "result:" + result);
            JSONObject jsonObj = new JSONObject(result);
            // A "result" of 0 is success; any other value, or a body that does not parse as JSON,
            // ends in the fail callback.
            if (jsonObj.getInt("result") == 0){
                JSONArray jsonArr = jsonObj.getJSONObject("data").getJSONArray("messages");
               for (int i = 0; i < jsonArr.length(); i++){
                   // Messages are parsed in array order; an empty array still leads to success.
                   mMessageCenter.parserMessage(mContext, MessageCenter.PARSER_TYPE_NET_SERVER, jsonArr.getString(i), userId);
               }
               if (mSuccessCallback != null){
                   mSuccessCallback.success();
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
        public void success();
    }
    
    public interface FailCallback{
        public void fail();
    }
}
