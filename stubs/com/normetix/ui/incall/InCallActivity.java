/*
 * Stand-in for the in-call screen of the SIP library com.normetix: a plain activity hosting the library's
 * InCallCard on the call that com.normetix.service.IMeService opens it with (SipManager.EXTRA_CALL_INFO). It
 * follows the call through the broadcast SipManager.ACTION_SIP_CALL_CHANGED and carries out the card's buttons
 * (IOnCallActionTrigger) on the bound service; it closes a second after the call has ended.
 */
package com.normetix.ui.incall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.normetix.api.ISipService;
import com.normetix.api.SipCallSession;
import com.normetix.api.SipManager;
import com.normetix.service.IMeService;
import com.normetix.utils.Log;

public class InCallActivity extends Activity implements IOnCallActionTrigger {

	private static final String THIS_FILE = "InCallActivity";
	private static final long CLOSE_DELAY_MS = 1000;

	private InCallCard card;
	private SipCallSession call;
	private ISipService service;
	private final Handler handler = new Handler();

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = ISipService.Stub.asInterface(binder);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	private final BroadcastReceiver callReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SipCallSession changed = intent.getParcelableExtra(SipManager.EXTRA_CALL_INFO);
			if (changed != null && call != null && changed.getCallId() == call.getCallId()) {
				showCall(changed);
			}
		}
	};

	private final Runnable close = new Runnable() {
		@Override
		public void run() {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		card = new InCallCard(this, null);
		card.setOnTriggerListener(this);
		setContentView(card);
		registerReceiver(callReceiver, new IntentFilter(SipManager.ACTION_SIP_CALL_CHANGED));
		// The service of this package answering the SIP service action (a service intent must name its package).
		bindService(new Intent(SipManager.INTENT_SIP_SERVICE).setPackage(getPackageName()), connection,
				Context.BIND_AUTO_CREATE);
		showCall(getIntent().getParcelableExtra(SipManager.EXTRA_CALL_INFO));
	}

	private void showCall(SipCallSession session) {
		call = session;
		card.setCallState(session);
		if (session != null && session.isAfterEnded()) {
			handler.postDelayed(close, CLOSE_DELAY_MS);
		}
	}

	@Override
	public void onTrigger(int whichAction, SipCallSession session) {
		if (service == null || session == null) {
			Log.d(THIS_FILE, "No service or call for action " + whichAction);
			return;
		}
		try {
			switch (whichAction) {
			case TERMINATE_CALL:
				service.hangup(session.getCallId(), 0);
				break;
			case TAKE_CALL:
				service.answer(session.getCallId(), 200);
				break;
			case DONT_TAKE_CALL:
				service.hangup(session.getCallId(), IMeService.STATUS_BUSY_HERE);
				break;
			case MUTE_ON:
			case MUTE_OFF:
				service.setMicrophoneMute(whichAction == MUTE_ON);
				break;
			case SPEAKER_ON:
			case SPEAKER_OFF:
				service.setSpeakerphoneOn(whichAction == SPEAKER_ON);
				break;
			default:
				break;
			}
		} catch (RemoteException e) {
			Log.d(THIS_FILE, "Action " + whichAction + " failed: " + e);
		}
	}

	@Override
	public void onDisplayVideo(boolean show) {
		// The card places the video view itself; this screen has nothing else to change.
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(close);
		card.terminate();
		unregisterReceiver(callReceiver);
		unbindService(connection);
		super.onDestroy();
	}
}
