/*
 * Asks the server to clear all messages for the user id in params[0]. The response is ignored, so
 * callers learn nothing of the outcome.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

public class ClearAllMsgTask extends AsyncTask<String, Void, Void>
{

	public ClearAllMsgTask()
	{
	}

	@Override
	protected Void doInBackground(String... params)
	{
		NetConnection.getInstance().request("/message/clear_msg.php",
				HttpMethod.GET,
				"userid", params[0]);

		return null;
	}

}
