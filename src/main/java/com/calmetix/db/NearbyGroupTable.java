/*
 * Defines the nearby_group table's name, column names and CREATE statement, and creates or
 * rebuilds that table on a given database.
 */
package com.calmetix.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 附近群组表
 */
public class NearbyGroupTable {

	public static final String TABLE_NAME = "nearby_group";
	public static final String KEY_ID = "id";
	public static final String KEY_HEADPIC = "headpic";
	public static final String KEY_NAME = "name";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_TIME = "time";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_LONGITUDE = "longitude";
	public static final String KEY_MEMBER_COUNT="member_count";
	public static final String KEY_STATUS = "status";
	public static final String KEY_MEMBER_STATUS = "member_status"; 

	
	/**
	 * Every column is TEXT except the INTEGER member_count, status and member_status; id is the
	 * primary key, and member_status defaults to 1 when an insert omits it.
	 */
	public static final String DATABASE_CREATE_TABLE = "CREATE TABLE if not exists "+ TABLE_NAME + "(" + KEY_ID + 
			" TEXT, " + KEY_HEADPIC + " TEXT, " + KEY_NAME  + " TEXT, " + KEY_DESCRIPTION + " TEXT, " + KEY_TIME + " TEXT, " 
			+ KEY_LATITUDE +" TEXT, "+KEY_LONGITUDE + " TEXT, " + KEY_MEMBER_COUNT + " INTEGER, " 
			+ KEY_STATUS + " INTEGER, " +KEY_MEMBER_STATUS+  " INTEGER DEFAULT 1, "  
			+  " PRIMARY KEY ( "+ KEY_ID +"));";
	
	public static void onCreate(SQLiteDatabase database){
		database.execSQL(DATABASE_CREATE_TABLE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion){
		// Upgrading drops the table with all its rows and recreates it empty, whatever the old and
		// new versions are.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(database);
	}
}
