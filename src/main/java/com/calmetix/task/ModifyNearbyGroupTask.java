package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.entity.NearbyGroup;
import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the edited name, description, location and activity of a community. Photos are not sent
 * here; they are uploaded and deleted one by one by their own tasks.
 */
public class ModifyNearbyGroupTask extends AsyncTask<NearbyGroup, Void, String> {
	private TaskCallBack mCallBack;

	/**
	 * One callback object covers both outcomes and may be null.
	 */
	public ModifyNearbyGroupTask(TaskCallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	protected String doInBackground(NearbyGroup... params) {
		NearbyGroup nearbyGroup = params[0];
		// getLocationInfo() must not be null here, or the worker thread throws. Its id is sent as
		// a string through + "".
		String result = NetConnection.getInstance().request("/community/cmt_update.php", HttpMethod.POST,
				"cmt_id", nearbyGroup.getId(),
				"name", nearbyGroup.getName(),
				"description", nearbyGroup.getDescription(),
				"loc_id", nearbyGroup.getLocationInfo().getId() + "",
				"engagement", nearbyGroup.getActivity(),
				"start_time", nearbyGroup.getStrTime(),
				"end_time", nearbyGroup.getEndTime(),
				"eng_description", nearbyGroup.getActDesc());
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			// success() takes no arguments, so the saved community is not read back.
			if (jsonObj.getInt("result") == 0) {
				if (mCallBack != null) {
					mCallBack.success();
				}
			} else if (mCallBack != null) {
				mCallBack.fail();
			}
		} catch (JSONException e) {
			if (mCallBack != null) {
				mCallBack.fail();
			}
		}
	}

	public interface TaskCallBack {
		public void success();

		public void fail();
	}
}
