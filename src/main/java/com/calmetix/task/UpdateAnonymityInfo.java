package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.entity.NearbyFriendInfo;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the anonymous profile held in a NearbyFriendInfo to the server as one POST.
 */
public class UpdateAnonymityInfo extends AsyncTask<NearbyFriendInfo, Void, String> {

    private SuccessCallback mSuccessCallback;
    private FailCallback mFailCallback;

    public UpdateAnonymityInfo(SuccessCallback successCallback, FailCallback failCallback) {
        mSuccessCallback = successCallback;
        mFailCallback = failCallback;
    }

    @Override
    protected String doInBackground(NearbyFriendInfo... params) {
        NearbyFriendInfo nearbyFriendInfo = params[0];
        // Gender and age are concatenated with "" to turn them into strings, since every request
        // value is passed as a string; the rest go through as returned by their getters.
        String result = NetConnection.getInstance()
                .request("/user/change_dual_info.php", HttpMethod.POST,
                        "userid", nearbyFriendInfo.getUserid(),
                        "nickname", nearbyFriendInfo.getNickname(),
                        "signature", nearbyFriendInfo.getSignature(),
                        "gender", nearbyFriendInfo.getGender()+"",
                        "age", nearbyFriendInfo.getAge()+"",
                        "emotion", nearbyFriendInfo.getEmotion(),
                        "engagement", nearbyFriendInfo.getEngagement(),
                        "constellation", nearbyFriendInfo.getConstellation(),
                        "profession", nearbyFriendInfo.getProfession(),
                        "company", nearbyFriendInfo.getCompany(),
                        "school", nearbyFriendInfo.getSchool(),
                        "homeland", nearbyFriendInfo.getHomeland(),
                        "start_time", nearbyFriendInfo.getStrTime(),
                        "end_time", nearbyFriendInfo.getEndTime(),
                        "eng_description", nearbyFriendInfo.getEngDesc(),
                        "inhabit", nearbyFriendInfo.getLivesIn());
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // A missing or non-numeric "result" key throws JSONException and lands in the fail path,
        // the same as a non-zero result.
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("result") == 0){
                if (mSuccessCallback != null){
                    mSuccessCallback.success();
                }
            }else{
                if (mFailCallback != null){
                    mFailCallback.fail();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (mFailCallback != null){
                mFailCallback.fail();
            }
        }
        super.onPostExecute(result);
    }

    public interface SuccessCallback{
        public void success();
    }
    
    public interface FailCallback{
        public void fail();
    }
}
