/*
 * Schema for the groups table: column names, the create statement and static create and upgrade
 * steps.
 */
package com.calmetix.db;

import android.database.sqlite.SQLiteDatabase;

public class GroupTable {
	
	public static final String TABLE_NAME = "groups";
	
	public static final String KEY_GROUP_ID = "group_id";
	public static final String KEY_HEADPIC = "headpic";
	public static final String KEY_NAME = "name";
	public static final String KEY_OWNER = "owner";
	public static final String KEY_MEMBER_STATUS = "member_status";
	
	/**
	 * group_id is the sole primary key; owner and member_status are INTEGER, so member_status can
	 * be read back with getInt.
	 */
	public static final String DATABASE_CREATE_TABLE = 
			"CREATE TABLE if not exists " + TABLE_NAME + 
			"(" + 
				KEY_GROUP_ID + " TEXT, " + 
				KEY_HEADPIC + " TEXT, " +  
				KEY_NAME + " TEXT, " + 
				KEY_OWNER + " INTEGER, " + 
				KEY_MEMBER_STATUS + " INTEGER, " + 
				
				" PRIMARY KEY ( " + KEY_GROUP_ID + ")" +
			");";
	
	public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE_TABLE);
    }

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it empty, losing all cached groups.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

		onCreate(db);
	}

}
