/*
 * Stand-in for com.normetix.ui.incall.IOnCallActionTrigger of the SIP library com.normetix: what InCallCard
 * reports to the screen hosting it (here com.normetix.ui.incall.InCallActivity). The action codes are the
 * numbers InCallCard passes to onTrigger.
 */
package com.normetix.ui.incall;

import com.normetix.api.SipCallSession;

public interface IOnCallActionTrigger {

	/** Hang up. */
	int TERMINATE_CALL = 1;
	/** Answer an incoming call. */
	int TAKE_CALL = 2;
	/** Decline an incoming call. */
	int DONT_TAKE_CALL = 3;
	int MUTE_ON = 5;
	int MUTE_OFF = 6;
	int SPEAKER_ON = 9;
	int SPEAKER_OFF = 10;

	/** whichAction is one of the codes above; call is the card's current call, possibly null. */
	void onTrigger(int whichAction, SipCallSession call);

	/** Whether the card shows video. */
	void onDisplayVideo(boolean show);
}
