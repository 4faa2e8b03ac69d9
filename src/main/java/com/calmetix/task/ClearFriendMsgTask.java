/*
 * Asks the server to clear the messages between the user in params[0] and the friend in params[1].
 * The response is discarded, and there is no callback.
 */
package com.calmetix.task;

import android.os.AsyncTask;

import com.calmetix.net.HttpMethod;
import com.calmetix.net.NetConnection;

public class ClearFriendMsgTask extends AsyncTask<String, Void, Void>
{

	public ClearFriendMsgTask()
	{
	}

	@Override
	protected Void doInBackground(String... params)
	{
		NetConnection.getInstance().request("/message/clear_with_friend.php",
				HttpMethod.GET,
				"userid", params[0],
				"friend_id", params[1]);

		return null;
	}

}
