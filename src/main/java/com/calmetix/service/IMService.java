package com.calmetix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.calmetix.xmpp.XmppManagerImpl;

/**
 * The chat service: started by MyApplication.startXMPPService and bound by the screens, whose
 * binder is the XMPP manager. Starting it connects, and XmppManagerImpl.connected then logs the
 * stored user in.
 */
public class IMService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// Every start calls connect again, including the restarts from NetChangeReceiver.
			XmppManagerImpl.getInstance(this).connect();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// START_STICKY has the system recreate a killed service; onStartCommand then runs with a
		// null intent and connects again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every binding gets the same singleton manager.
		return XmppManagerImpl.getInstance(this);
	}

	@Override
	public void onDestroy() {
		try {
			XmppManagerImpl.getInstance(this).disconnect();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
