package com.calmetix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calmetix.db.FriendOperate;

/**
 * A friend request of ours was answered (MessageCenter, message type 1003): mode 0 accepted, the
 * pending friend takes the given type; mode 1 refused, the pending friend is dropped.
 */
public class FriendOperateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String friendId = intent.getStringExtra("friendid");
		FriendOperate friendOperate = new FriendOperate();
		// A missing mode gives -1, which matches neither branch, so nothing changes.
		int mode = intent.getIntExtra("mode", -1);
		if (mode == 0) {
			// A missing type extra gives 0.
			friendOperate.updateFriendType(context, friendId, intent.getIntExtra("type", 0));
		} else if (mode == 1) {
			friendOperate.deleteByFid(context, friendId, true);
		}
	}
}
