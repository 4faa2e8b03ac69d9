/*
 * Stand-in for com.normetix.api.SipManager of the SIP library com.normetix: the names shared by the library's
 * service (com.normetix.service.IMeService), its content provider (com.normetix.service.SipProvider) and the
 * app: the service action, the broadcast actions, the intent extras and the call-log URI.
 */
package com.normetix.api;

import android.net.Uri;

public final class SipManager {

	/** Authority of com.normetix.service.SipProvider (accounts, account status, call log). */
	public static final String AUTHORITY = "com.normetix.db";

	/** Action that starts and binds the SIP service (MyApplication, ChatActivity, CallLogActivity). */
	public static final String INTENT_SIP_SERVICE = "com.normetix.service.IMeService";

	/** Broadcast that unregisters the accounts (MyApplication.stopSipServer). */
	public static final String ACTION_OUTGOING_UNREGISTER = "com.normetix.service.ACTION_OUTGOING_UNREGISTER";

	/** Extra of the service intent and of the unregister broadcast: the app's activity (a ComponentName). */
	public static final String EXTRA_OUTGOING_ACTIVITY = "outgoing_activity";

	/** Broadcast sent by the service whenever a call changes; carries EXTRA_CALL_INFO. */
	public static final String ACTION_SIP_CALL_CHANGED = "com.normetix.service.CALL_CHANGED";

	/** Extra holding a SipCallSession (call-changed broadcast, in-call screen intent). */
	public static final String EXTRA_CALL_INFO = "call_info";

	/** Calls placed and received, one row each (columns as android.provider.CallLog.Calls, plus account_id). */
	public static final Uri CALLLOG_URI = Uri.parse("content://" + AUTHORITY + "/calllogs");

	/** Call-log column: id of the account the call went through. */
	public static final String CALLLOG_PROFILE_ID_FIELD = "account_id";

	private SipManager() {
	}
}
