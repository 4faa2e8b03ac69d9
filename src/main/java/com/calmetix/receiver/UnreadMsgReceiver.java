package com.calmetix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calmetix.task.UnreadMessageTask;

/**
 * After the chat login or a reconnection (XmppManagerImpl sends the user id), fetches the
 * messages that arrived while offline; UnreadMessageTask hands each to MessageCenter.
 */
public class UnreadMsgReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Null goes to the task's other two arguments; the only input is the user id taken from
		// the broadcast.
		new UnreadMessageTask(context, null, null).execute(intent.getStringExtra("userid"));
	}
}
