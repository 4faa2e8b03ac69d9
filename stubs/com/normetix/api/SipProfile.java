/*
 * Stand-in for com.normetix.api.SipProfile of the SIP library com.normetix: the account table of the library's
 * provider (com.normetix.service.SipProvider), its URIs and column names. The app writes accounts through it
 * (com.calmetix.utils.SipAccountManager, AppStatusActivity) and reads their registration state.
 */
package com.normetix.api;

import android.net.Uri;

public final class SipProfile {

	/** All accounts (insert, query). */
	public static final Uri ACCOUNT_URI = Uri.parse("content://" + SipManager.AUTHORITY + "/accounts");
	/** One account: ContentUris.withAppendedId(ACCOUNT_ID_URI_BASE, id) (query, update, delete). */
	public static final Uri ACCOUNT_ID_URI_BASE = Uri.parse("content://" + SipManager.AUTHORITY + "/accounts/");
	/** Registration state of every account, one row each, read by SipProfileState. */
	public static final Uri ACCOUNT_STATUS_URI = Uri.parse("content://" + SipManager.AUTHORITY + "/accounts_status");

	/** Account id (INTEGER PRIMARY KEY); also the account id passed to ISipService.makeCallWithOptions. */
	public static final String FIELD_ID = "id";
	/** 1 if the account is to be registered, 0 if not. */
	public static final String FIELD_ACTIVE = "active";
	public static final String FIELD_DISPLAY_NAME = "display_name";
	/** Address of the account, e.g. "sip:1001@host:5060"; calls go to users of its host. */
	public static final String FIELD_ACC_ID = "acc_id";
	/** Registrar, e.g. "sip:host:5060". */
	public static final String FIELD_REG_URI = "reg_uri";
	public static final String FIELD_USERNAME = "username";

	private SipProfile() {
	}
}
