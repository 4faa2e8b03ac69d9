/*
 * Stand-in for com.normetix.service.IMeService, the service of the SIP library com.normetix (started and bound
 * with the action SipManager.INTENT_SIP_SERVICE). There is no SIP network and no media here; the service keeps:
 * - the registration state of the accounts saved in SipProvider: every active account is registered while the
 *   service runs (re-read whenever the accounts change), and all are unregistered by the broadcast
 *   SipManager.ACTION_OUTGOING_UNREGISTER (the service then stops) or when the service is destroyed;
 * - the calls: placed through ISipService.makeCallWithOptions or delivered by incomingCall (the way a call from
 *   the network comes in), each shown on com.normetix.ui.incall.InCallActivity, acted on through ISipService
 *   (answer, hang up, decline), reported by the broadcast SipManager.ACTION_SIP_CALL_CHANGED and written to the
 *   call log (SipManager.CALLLOG_URI) when it ends: 2 outgoing, 1 incoming answered, 3 incoming missed/declined;
 * - the video windows bound to calls (setVideoWindow).
 */
package com.normetix.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.view.SurfaceView;

import com.normetix.api.ISipService;
import com.normetix.api.SipCallSession;
import com.normetix.api.SipManager;
import com.normetix.api.SipProfile;
import com.normetix.ui.incall.InCallActivity;
import com.normetix.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IMeService extends Service {

	private static final String THIS_FILE = "IMeService";

	/** SIP status with which hangup declines an incoming call (486 Busy Here). */
	public static final int STATUS_BUSY_HERE = 486;

	/** Video window of each call, as set by setVideoWindow. */
	private static final Map<Integer, SurfaceView> VIDEO_WINDOWS = new HashMap<Integer, SurfaceView>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<Integer, SipCallSession> calls = new LinkedHashMap<Integer, SipCallSession>();
	private int nextCallId = 0;
	/** Set by the unregister broadcast: no account is registered again until the service is created anew. */
	private boolean unregistered = false;

	private final BroadcastReceiver unregisterReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			unregistered = true;
			updateRegistrations();
			stopSelf();
		}
	};

	private final ContentObserver accountsObserver = new ContentObserver(handler) {
		@Override
		public void onChange(boolean selfChange) {
			updateRegistrations();
		}
	};

	private final ISipService.Stub binder = new ISipService.Stub() {
		@Override
		public void makeCallWithOptions(String callee, int accountId, Bundle options) {
			makeCall(callee, accountId);
		}

		@Override
		public void answer(int callId, int status) {
			SipCallSession call = calls.get(callId);
			if (call != null && call.isIncoming() && call.isBeforeConfirmed()) {
				call.setCallState(SipCallSession.InvState.CONFIRMED);
				callChanged(call);
			}
		}

		@Override
		public void hangup(int callId, int status) {
			SipCallSession call = calls.get(callId);
			if (call != null) {
				endCall(call);
			}
		}

		@Override
		public void setMicrophoneMute(boolean on) {
			((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(on);
		}

		@Override
		public void setSpeakerphoneOn(boolean on) {
			((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(on);
		}
	};

	/** Binds (window non-null) or unbinds (null) the video window of a call. */
	public static void setVideoWindow(int callId, SurfaceView window, boolean front) {
		synchronized (VIDEO_WINDOWS) {
			if (window == null) {
				VIDEO_WINDOWS.remove(callId);
			} else {
				VIDEO_WINDOWS.put(callId, window);
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(unregisterReceiver, new IntentFilter(SipManager.ACTION_OUTGOING_UNREGISTER));
		// SipProvider notifies ACCOUNT_URI itself on every change of an account.
		getContentResolver().registerContentObserver(SipProfile.ACCOUNT_URI, false, accountsObserver);
		updateRegistrations();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		for (SipCallSession call : new ArrayList<SipCallSession>(calls.values())) {
			endCall(call);
		}
		unregisterReceiver(unregisterReceiver);
		getContentResolver().unregisterContentObserver(accountsObserver);
		unregistered = true;
		updateRegistrations();
		super.onDestroy();
	}

	/**
	 * A call from the network to the account accountId: from is the caller, a user name or a full sip: URI.
	 * Ignored unless that account is registered. Returns the call id, or -1.
	 */
	public int incomingCall(String from, int accountId) {
		String accUri = registeredAccountUri(accountId);
		if (accUri == null) {
			Log.d(THIS_FILE, "Incoming call for unregistered account " + accountId);
			return -1;
		}
		SipCallSession call = new SipCallSession(nextCallId++, accountId, remoteUri(from, accUri), true,
				System.currentTimeMillis());
		call.setCallState(SipCallSession.InvState.INCOMING);
		startCall(call);
		return call.getCallId();
	}

	private void makeCall(String callee, int accountId) {
		String accUri = registeredAccountUri(accountId);
		if (accUri == null) {
			Log.d(THIS_FILE, "Call with unregistered account " + accountId);
			return;
		}
		SipCallSession call = new SipCallSession(nextCallId++, accountId, remoteUri(callee, accUri), false,
				System.currentTimeMillis());
		call.setCallState(SipCallSession.InvState.CALLING);
		startCall(call);
	}

	/** Keeps the call, opens the in-call screen on it and, once sent on, lets it ring (EARLY). */
	private void startCall(final SipCallSession call) {
		calls.put(call.getCallId(), call);
		Intent inCall = new Intent(this, InCallActivity.class);
		inCall.putExtra(SipManager.EXTRA_CALL_INFO, call.copy());
		inCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(inCall);
		callChanged(call);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (call.isBeforeConfirmed()) {
					call.setCallState(SipCallSession.InvState.EARLY);
					callChanged(call);
				}
			}
		});
	}

	/** Disconnects the call and writes it to the call log. */
	private void endCall(SipCallSession call) {
		if (call.isAfterEnded()) {
			return;
		}
		boolean connected = call.getConnectStart() > 0;
		long duration = connected ? (SystemClock.elapsedRealtime() - call.getConnectStart()) / 1000 : 0;
		call.setCallState(SipCallSession.InvState.DISCONNECTED);
		calls.remove(call.getCallId());
		setVideoWindow(call.getCallId(), null, false);

		int type;
		if (!call.isIncoming()) {
			type = CallLog.Calls.OUTGOING_TYPE;
		} else if (connected) {
			type = CallLog.Calls.INCOMING_TYPE;
		} else {
			type = CallLog.Calls.MISSED_TYPE;
		}
		ContentValues cv = new ContentValues();
		cv.put(CallLog.Calls.NUMBER, call.getRemoteContact());
		cv.put(CallLog.Calls.DATE, call.getCallStart());
		cv.put(CallLog.Calls.DURATION, duration);
		cv.put(CallLog.Calls.TYPE, type);
		cv.put(CallLog.Calls.NEW, type == CallLog.Calls.MISSED_TYPE ? 1 : 0);
		cv.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
		cv.put(SipManager.CALLLOG_PROFILE_ID_FIELD, call.getAccId());
		getContentResolver().insert(SipManager.CALLLOG_URI, cv);
		callChanged(call);
	}

	private void callChanged(SipCallSession call) {
		Intent changed = new Intent(SipManager.ACTION_SIP_CALL_CHANGED);
		changed.setPackage(getPackageName());
		changed.putExtra(SipManager.EXTRA_CALL_INFO, call.copy());
		sendBroadcast(changed);
	}

	/** Registers every active account, or none after the unregister broadcast. */
	private void updateRegistrations() {
		List<Long> registered = new ArrayList<Long>();
		if (!unregistered) {
			Cursor c = getContentResolver().query(SipProfile.ACCOUNT_URI, new String[] { SipProfile.FIELD_ID },
					SipProfile.FIELD_ACTIVE + "=?", new String[] { "1" }, null);
			if (c != null) {
				while (c.moveToNext()) {
					registered.add(c.getLong(0));
				}
				c.close();
			}
		}
		SipProvider.setRegistered(this, registered);
	}

	/** The address (SipProfile.FIELD_ACC_ID) of the account if it is active and registered, else null. */
	private String registeredAccountUri(int accountId) {
		if (unregistered) {
			return null;
		}
		Cursor c = getContentResolver().query(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, accountId),
				new String[] { SipProfile.FIELD_ACC_ID, SipProfile.FIELD_ACTIVE }, null, null, null);
		String uri = null;
		if (c != null) {
			if (c.moveToFirst() && c.getInt(1) != 0) {
				uri = c.getString(0);
			}
			c.close();
		}
		return uri;
	}

	/** target as a sip: URI; a bare user name gets the host of the account address accUri ("sip:user@host"). */
	private static String remoteUri(String target, String accUri) {
		if (target.startsWith("sip:") || target.startsWith("sips:")) {
			return target;
		}
		if (target.contains("@")) {
			return "sip:" + target;
		}
		return "sip:" + target + "@" + accUri.substring(accUri.indexOf('@') + 1);
	}
}
