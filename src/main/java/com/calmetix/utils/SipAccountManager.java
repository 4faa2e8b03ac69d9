package com.calmetix.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.calmetix.net.HttpConfig;
import com.normetix.api.SipProfile;

/**
 * Saves the SIP account of the logged-in user in the SIP library's account provider, where its service
 * registers it. The account is "sip:&lt;userid&gt;@SIP_HOST" and always has the id ACCOUNT_ID, so a new login
 * replaces the previous user's account.
 */
public class SipAccountManager {

	/** The account id that ChatActivity and CallLogActivity pass to ISipService.makeCallWithOptions. */
	public static final int ACCOUNT_ID = 2;

	public void saveAccount(Context context, String userId) {
		ContentValues cv = new ContentValues();
		cv.put(SipProfile.FIELD_DISPLAY_NAME, userId);
		// For user id "1001" this is "sip:1001@" followed by SIP_HOST.
		cv.put(SipProfile.FIELD_ACC_ID, "sip:" + userId + "@" + HttpConfig.SIP_HOST);
		cv.put(SipProfile.FIELD_REG_URI, "sip:" + HttpConfig.SIP_HOST);
		cv.put(SipProfile.FIELD_USERNAME, userId);
		cv.put(SipProfile.FIELD_ACTIVE, true);
		ContentResolver cr = context.getContentResolver();
		// Updates first. Only when no row has id ACCOUNT_ID is a row inserted, with FIELD_ID set
		// so that the next login updates it.
		Uri accountUri = ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, ACCOUNT_ID);
		if (cr.update(accountUri, cv, null, null) == 0) {
			cv.put(SipProfile.FIELD_ID, ACCOUNT_ID);
			cr.insert(SipProfile.ACCOUNT_URI, cv);
		}
	}
}
