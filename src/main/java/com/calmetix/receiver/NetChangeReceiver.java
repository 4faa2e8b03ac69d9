package com.calmetix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calmetix.MyApplication;
import com.calmetix.utils.NetworkUtil;

/**
 * App-wide connectivity change: when the network is back and a user is signed in, the chat
 * service is started again so that it reconnects.
 */
public class NetChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// This runs on every connectivity change, losses included. Only an available network with
		// a signed-in user restarts the service, and its onStartCommand connects.
		if (NetworkUtil.isAvailable(context) && !TextUtils.isEmpty(MyApplication.mUser.getUserid())) {
			MyApplication.mApp.startXMPPService();
		}
	}
}
