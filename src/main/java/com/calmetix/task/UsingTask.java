/*
 * Fetches a list of users from the server off the main thread and returns them as Friend objects.
 * doInBackground sends a GET request for "/user/using.php" and returns the raw response text.
 * onPostExecute, which AsyncTask runs on the main thread afterward, parses that text and calls the
 * CallBack with either the list or a failure. If the callback is null, the result is dropped.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.entity.Friend;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsingTask extends AsyncTask<Void, Void, String>
{
	private CallBack mCallBack = null;
	
	public UsingTask(CallBack cb)
	{
		mCallBack = cb;
	}
	
    @Override
    protected String doInBackground(Void... params)
    {
    	String result = NetConnection.getInstance().request(
    			"/user/using.php",
    			HttpMethod.GET);
    	
        return result;
    }

    @Override
    protected void onPostExecute(String result)
    {
    	try
    	{
	        JSONObject jsonObj = new JSONObject(result);
	        // A "result" of 0 marks success; any other value, or a missing key that makes getInt
	        // throw JSONException, ends in fail().
	        if (jsonObj.getInt("result") == 0)
	        {
	        	JSONArray jsonArr = jsonObj.getJSONObject("data").getJSONArray("users");
	        	List<Friend> friendList = new ArrayList<>();
	        	// Each element must hold all four keys. One missing key throws, which skips
	        	// success and calls fail(), so callers never get a partial list. An empty "users"
	        	// array gives success with an empty list.
	        	for(int i=0; i<jsonArr.length(); i++) {
	        		Friend friend = new Friend();
	        		friend.setUserid(jsonArr.getJSONObject(i).getString("friendId"));
	        		friend.setNickname(jsonArr.getJSONObject(i).getString("nickname"));
	        		friend.setHeadpic(jsonArr.getJSONObject(i).getString("headpic"));
	        		friend.setSignature(jsonArr.getJSONObject(i).getString("signature"));
	        		friendList.add(friend);
				}
	        	if(mCallBack!=null) {
	        		mCallBack.success(friendList);
	        	}
	        }
	        else
	        {
	        	if (mCallBack != null)
	        		mCallBack.fail();
	        }
        }
        catch (JSONException e)
        {
        	if (mCallBack != null)
        		mCallBack.fail();
        }
    }
    
    /**
     * When a callback is set, exactly one of these two methods runs per execution, always on the
     * main thread.
     */
    public interface CallBack
	{
		public void success(List<Friend> dataList);
		public void fail();
	}
}
