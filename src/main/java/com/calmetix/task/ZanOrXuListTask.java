/*
 * Loads two lists for one item, named "lauds" and "hisses" in the reply, by sending the first
 * argument of execute as "dev_id" in a GET to "/dev/dev_review_list.php". On the main thread the
 * reply is parsed. Each array element is read as a string and turned into a fresh CommentBase by
 * parserZanXuToObj, and both lists are passed to the success callback. A nonzero "result" or a
 * JSONException goes to the fail callback instead.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.entity.CommentBase;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZanOrXuListTask extends AsyncTask<String, Void, String>
{
	private FailCallback mFailCallback;
	private SuccessCallback mSuccessCallback;

	public ZanOrXuListTask(SuccessCallback sc, FailCallback fc)
	{
		mSuccessCallback = sc;
		mFailCallback = fc;
	}
	
	@Override
	protected String doInBackground(String... params)
	{
		// params[0] must be supplied; calling execute with no arguments throws
		// ArrayIndexOutOfBoundsException on the worker thread.
		String result = NetConnection.getInstance()
				.request("/dev/dev_review_list.php", HttpMethod.GET, "dev_id", params[0]);
		
		return result;
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		try
		{
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.getInt("result") == 0) {
				JSONObject dataJsonObj = jsonObj.getJSONObject("data");
				// The outer list always holds two entries in a fixed order: index 0 is the lauds
				// and index 1 is the hisses, so callers read them by position. An empty array
				// gives an empty inner list, not a missing one.
				List<List<CommentBase>> replyList = new ArrayList<List<CommentBase>>();
				List<CommentBase> laudList = new ArrayList<CommentBase>();
				List<CommentBase> hissList = new ArrayList<CommentBase>();
				
				JSONArray laudsJsonArray = dataJsonObj.getJSONArray("lauds");
				for (int i = 0; i < laudsJsonArray.length(); i ++) {
					laudList.add(new CommentBase().parserZanXuToObj(laudsJsonArray.getString(i)));
				}
				replyList.add(laudList);
				
				// Both arrays must be present. If either is missing, the method throws and goes to
				// fail, even when the other array parsed.
				JSONArray hissesJsonArray = dataJsonObj.getJSONArray("hisses");
				for (int i = 0; i < hissesJsonArray.length(); i ++) {
					hissList.add(new CommentBase().parserZanXuToObj(hissesJsonArray.getString(i)));
				}
				replyList.add(hissList);
				
				if (mSuccessCallback != null) {
					mSuccessCallback.success(replyList);
				}
			} else {
				if (mFailCallback != null)
					mFailCallback.fail();
			}
		}
		catch (JSONException e)
		{
			if (mFailCallback != null)
				mFailCallback.fail();
		}
	}
	
	public interface SuccessCallback
	{
		public void success(List<List<CommentBase>> replyList);
	}
	
	public interface FailCallback
	{
		public void fail();
	}
}
