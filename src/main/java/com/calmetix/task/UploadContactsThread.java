package com.calmetix.task;

import android.content.Context;
import android.text.TextUtils;

import com.calmetix.db.ContactsOperate;
import com.calmetix.db.FriendOperate;
import com.calmetix.entity.Friend;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;
import com.calmetix.utils.LogController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain thread that matches the phone's contacts against registered users and stores the matches
 * as friends.
 */
public class UploadContactsThread extends Thread{
    
    private String userId;
    private Context mContext;
    
    public UploadContactsThread(Context context, String userId){
        mContext = context;
        this.userId = userId;
    }

    @Override
    public void run() {
        String numbers = (new ContactsOperate(mContext)).getContacts();
        
        // Nothing is sent when there are no contacts.
        if (!TextUtils.isEmpty(numbers)){
            String result = NetConnection.getInstance().request("/friend/match.php", HttpMethod.POST,
            		"userid", userId, "phone_numbers", numbers);
            LogController.d(result);
            try {
                JSONObject jsonObj = new JSONObject(result);
                if (jsonObj.getInt("result") == 0){
                    JSONArray friendsArr = jsonObj.getJSONObject("data").getJSONArray("friends");
                    List<Friend> friendList = new ArrayList<Friend>();
                    for (int i = 0; i < friendsArr.length(); i++){
                        friendList.add(new Friend().parserToObj(friendsArr.getString(i)));
                    }
                    
                    // Runs only on a successful result; a non-zero result or a JSON error leaves
                    // the friend table untouched.
                    new FriendOperate().batchInsert(mContext, friendList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        // Thread was built with no Runnable, so this adds nothing after the work above.
        super.run();
    }
    
    

}
