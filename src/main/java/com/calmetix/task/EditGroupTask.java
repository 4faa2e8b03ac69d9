/*
 * Updates a group's name and, optionally, its head picture. The params are the group id, the group
 * name and a local image path, in that order.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditGroupTask extends AsyncTask<String, Void, String> {
	private EditGroupCallBack mCallBack;

	public EditGroupTask(EditGroupCallBack callBack) {
		this.mCallBack = callBack;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = "";
		// A non-empty path uploads the file as the multipart field group_headpic. An empty path
		// sends a plain POST with group_headpic set to an empty string, so all three params must
		// be given and non-null.
		if(params[2].length()>0){
			Map<String,File> files = new HashMap<String,File>();
			files.put("group_headpic", new File(params[2]));
			result = NetConnection
					.getInstance()
					.multipartRequest(
							"/group/edit_group.php",
							files,"group_id", params[0],
							"group_name", params[1]);
		}else{
			result = NetConnection
					.getInstance()
					.request(
							"/group/edit_group.php",
							HttpMethod.POST,
							"group_id", params[0],
							"group_name", params[1], 
							"group_headpic", "");
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getInt("result") == 0) {
				// The file_url from data is passed on success; a reply missing it counts as a JSON
				// error and reports fail.
				String file_url = jsonObject.getJSONObject("data").getString(
						"file_url");
				if (mCallBack != null) {
					mCallBack.success(file_url);
				}
			} else {
				if (mCallBack != null) {
					mCallBack.fail();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (mCallBack != null) {
				mCallBack.fail();
			}
		}
		super.onPostExecute(result);
	}

	public interface EditGroupCallBack {
		public void success(String file_url);

		public void fail();
	}
}
