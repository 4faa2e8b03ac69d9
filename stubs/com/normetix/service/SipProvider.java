/*
 * Stand-in for the content provider of the SIP library com.normetix (authority SipManager.AUTHORITY,
 * "com.normetix.db"): the accounts (SipProfile.ACCOUNT_URI, ACCOUNT_ID_URI_BASE/<id>), their registration
 * state (SipProfile.ACCOUNT_STATUS_URI, built from the accounts and the state the running IMeService sets) and
 * the call log (SipManager.CALLLOG_URI), kept in the SQLite database "normetix_sip.db".
 */
package com.normetix.service;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;

import com.normetix.api.SipManager;
import com.normetix.api.SipProfile;
import com.normetix.api.SipProfileState;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class SipProvider extends ContentProvider {

	static final String ACCOUNTS_TABLE = "accounts";
	static final String CALLLOGS_TABLE = "calllogs";

	private static final int ACCOUNTS = 1;
	private static final int ACCOUNTS_ID = 2;
	private static final int ACCOUNTS_STATUS = 3;
	private static final int CALLLOGS = 4;

	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(SipManager.AUTHORITY, "accounts", ACCOUNTS);
		URI_MATCHER.addURI(SipManager.AUTHORITY, "accounts/#", ACCOUNTS_ID);
		URI_MATCHER.addURI(SipManager.AUTHORITY, "accounts_status", ACCOUNTS_STATUS);
		URI_MATCHER.addURI(SipManager.AUTHORITY, "calllogs", CALLLOGS);
	}

	private static final String[] STATUS_COLUMNS = { SipProfile.FIELD_ID, SipProfile.FIELD_ACTIVE,
			SipProfile.FIELD_DISPLAY_NAME, SipProfile.FIELD_ACC_ID, SipProfileState.ADDED_STATUS,
			SipProfileState.STATUS_CODE, SipProfileState.STATUS_TEXT };

	/** Ids of the accounts registered by the running service. */
	private static final Set<Long> REGISTERED = new HashSet<Long>();

	private DbHelper dbHelper;

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, "normetix_sip.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + ACCOUNTS_TABLE + " (" + SipProfile.FIELD_ID + " INTEGER PRIMARY KEY, "
					+ SipProfile.FIELD_ACTIVE + " INTEGER NOT NULL DEFAULT 1, " + SipProfile.FIELD_DISPLAY_NAME + " TEXT, "
					+ SipProfile.FIELD_ACC_ID + " TEXT, " + SipProfile.FIELD_REG_URI + " TEXT, "
					+ SipProfile.FIELD_USERNAME + " TEXT)");
			db.execSQL("CREATE TABLE " + CALLLOGS_TABLE + " (" + CallLog.Calls._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ CallLog.Calls.CACHED_NAME + " TEXT, " + CallLog.Calls.CACHED_NUMBER_LABEL + " TEXT, "
					+ CallLog.Calls.CACHED_NUMBER_TYPE + " INTEGER, " + CallLog.Calls.DURATION + " INTEGER, "
					+ CallLog.Calls.DATE + " INTEGER, " + CallLog.Calls.NEW + " INTEGER, " + CallLog.Calls.NUMBER + " TEXT, "
					+ CallLog.Calls.TYPE + " INTEGER, " + SipManager.CALLLOG_PROFILE_ID_FIELD + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/** Sets which accounts are registered (called by IMeService) and tells the readers of the account status. */
	static void setRegistered(Context context, Collection<Long> accountIds) {
		synchronized (REGISTERED) {
			REGISTERED.clear();
			REGISTERED.addAll(accountIds);
		}
		context.getContentResolver().notifyChange(SipProfile.ACCOUNT_STATUS_URI, null);
	}

	@Override
	public boolean onCreate() {
		dbHelper = new DbHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
		case ACCOUNTS:
		case ACCOUNTS_STATUS:
			return "vnd.android.cursor.dir/vnd.normetix.account";
		case ACCOUNTS_ID:
			return "vnd.android.cursor.item/vnd.normetix.account";
		case CALLLOGS:
			return "vnd.android.cursor.dir/vnd.normetix.calllog";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c;
		switch (URI_MATCHER.match(uri)) {
		case ACCOUNTS:
			c = db.query(ACCOUNTS_TABLE, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case ACCOUNTS_ID:
			c = db.query(ACCOUNTS_TABLE, projection, SipProfile.FIELD_ID + "=?",
					new String[] { String.valueOf(ContentUris.parseId(uri)) }, null, null, null);
			break;
		case ACCOUNTS_STATUS:
			c = accountStatus(db);
			break;
		case CALLLOGS:
			c = db.query(CALLLOGS_TABLE, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/** One row per account, in id order, with its registration state. */
	private Cursor accountStatus(SQLiteDatabase db) {
		MatrixCursor status = new MatrixCursor(STATUS_COLUMNS);
		Cursor a = db.query(ACCOUNTS_TABLE, new String[] { SipProfile.FIELD_ID, SipProfile.FIELD_ACTIVE,
				SipProfile.FIELD_DISPLAY_NAME, SipProfile.FIELD_ACC_ID }, null, null, null, null, SipProfile.FIELD_ID);
		try {
			while (a.moveToNext()) {
				long id = a.getLong(0);
				boolean registered;
				synchronized (REGISTERED) {
					registered = REGISTERED.contains(id);
				}
				status.addRow(new Object[] { id, a.getInt(1), a.getString(2), a.getString(3), registered ? 1 : 0,
						registered ? SipProfileState.STATUS_OK : 0, registered ? "Registered" : "Not registered" });
			}
		} finally {
			a.close();
		}
		return status;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Uri row;
		switch (URI_MATCHER.match(uri)) {
		case ACCOUNTS:
			row = ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, db.insertOrThrow(ACCOUNTS_TABLE, null, values));
			accountsChanged();
			break;
		case CALLLOGS:
			row = ContentUris.withAppendedId(SipManager.CALLLOG_URI, db.insertOrThrow(CALLLOGS_TABLE, null, values));
			getContext().getContentResolver().notifyChange(SipManager.CALLLOG_URI, null);
			break;
		default:
			throw new IllegalArgumentException("Cannot insert into " + uri);
		}
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		switch (URI_MATCHER.match(uri)) {
		case ACCOUNTS_ID:
			count = db.update(ACCOUNTS_TABLE, values, SipProfile.FIELD_ID + "=?",
					new String[] { String.valueOf(ContentUris.parseId(uri)) });
			break;
		default:
			throw new IllegalArgumentException("Cannot update " + uri);
		}
		if (count > 0) {
			accountsChanged();
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		switch (URI_MATCHER.match(uri)) {
		case CALLLOGS:
			count = db.delete(CALLLOGS_TABLE, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(SipManager.CALLLOG_URI, null);
			break;
		default:
			throw new IllegalArgumentException("Cannot delete " + uri);
		}
		return count;
	}

	/** The service watches ACCOUNT_URI to register or unregister the accounts. */
	private void accountsChanged() {
		getContext().getContentResolver().notifyChange(SipProfile.ACCOUNT_URI, null);
		getContext().getContentResolver().notifyChange(SipProfile.ACCOUNT_STATUS_URI, null);
	}
}
