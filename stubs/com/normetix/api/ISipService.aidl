// Stand-in for the binder interface of the SIP library com.normetix (its service com.normetix.service.IMeService).
// makeCallWithOptions is what the app calls (ChatActivity, CallLogActivity); the other methods are what the
// stand-in in-call screen (com.normetix.ui.incall.InCallActivity) uses to act on a call.
package com.normetix.api;

import android.os.Bundle;

interface ISipService {
    // Places a call to callee (a user name, or a full sip: URI) from the account with id accountId.
    void makeCallWithOptions(String callee, int accountId, in Bundle options);
    // Takes an incoming call.
    void answer(int callId, int status);
    // Ends a call; on an incoming call not yet taken, status 486 (busy) declines it.
    void hangup(int callId, int status);
    void setMicrophoneMute(boolean on);
    void setSpeakerphoneOn(boolean on);
}
