package com.calmetix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database, shared by every *Operate class: one helper per application. Its tables are
 * those of the *Table classes, which create and upgrade themselves.
 */
public class MyDBOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "calmetix.db";
	private static final int DATABASE_VERSION = 1;

	private static MyDBOpenHelper mInstance;

	private final Context mAppContext;

	private MyDBOpenHelper(Context appContext) {
		super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
		mAppContext = appContext;
	}

	public static synchronized MyDBOpenHelper getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (mInstance == null || mInstance.mAppContext != appContext) {
			mInstance = new MyDBOpenHelper(appContext);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		FriendTable.onCreate(db);
		GroupTable.onCreate(db);
		MessageTable.onCreate(db);
		NearbyFriendTable.onCreate(db);
		NearbyGroupTable.onCreate(db);
		BlogTable.onCreate(db);
		BlogVisitRecordTable.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		FriendTable.onUpgrade(db, oldVersion, newVersion);
		GroupTable.onUpgrade(db, oldVersion, newVersion);
		MessageTable.onUpgrade(db, oldVersion, newVersion);
		NearbyFriendTable.onUpgrade(db, oldVersion, newVersion);
		NearbyGroupTable.onUpgrade(db, oldVersion, newVersion);
		BlogTable.onUpgrade(db, oldVersion, newVersion);
		BlogVisitRecordTable.onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * Empties every table (logout, account removal); the tables themselves stay.
	 */
	public void clearData(Context context) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(FriendTable.TABLE_NAME, null, null);
			db.delete(GroupTable.TABLE_NAME, null, null);
			db.delete(MessageTable.TABLE_NAME, null, null);
			db.delete(NearbyFriendTable.TABLE_NAME, null, null);
			db.delete(NearbyGroupTable.TABLE_NAME, null, null);
			db.delete(BlogTable.TABLE_NAME, null, null);
			db.delete(BlogVisitRecordTable.TABLE_NAME, null, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
