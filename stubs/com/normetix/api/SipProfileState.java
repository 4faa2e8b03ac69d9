/*
 * Stand-in for com.normetix.api.SipProfileState of the SIP library com.normetix: the registration state of one
 * account, read from the current row of a cursor on SipProfile.ACCOUNT_STATUS_URI (as a cursor does, reading a
 * cursor that is not on a row throws).
 */
package com.normetix.api;

import android.database.Cursor;

public class SipProfileState {

	/** Columns of SipProfile.ACCOUNT_STATUS_URI besides SipProfile.FIELD_ID, FIELD_ACTIVE, FIELD_DISPLAY_NAME, FIELD_ACC_ID. */
	public static final String ADDED_STATUS = "added_status";
	public static final String STATUS_CODE = "status_code";
	public static final String STATUS_TEXT = "status_text";

	/** SIP status code of a successful registration. */
	public static final int STATUS_OK = 200;

	private final int accountId;
	private final boolean active;
	private final boolean addedToStack;
	private final int statusCode;

	public SipProfileState(Cursor c) {
		accountId = c.getInt(c.getColumnIndexOrThrow(SipProfile.FIELD_ID));
		active = c.getInt(c.getColumnIndexOrThrow(SipProfile.FIELD_ACTIVE)) != 0;
		addedToStack = c.getInt(c.getColumnIndexOrThrow(ADDED_STATUS)) != 0;
		statusCode = c.getInt(c.getColumnIndexOrThrow(STATUS_CODE));
	}

	public int getAccountId() {
		return accountId;
	}

	/** Known to the running service (it is trying to register it or has done so). */
	public boolean isAddedToStack() {
		return addedToStack;
	}

	/** Active and registered: calls can go through it. */
	public boolean isValidForCall() {
		return active && addedToStack && statusCode == STATUS_OK;
	}
}
