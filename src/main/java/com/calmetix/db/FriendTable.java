/*
 * Schema for the friend table: column names used by FriendOperate, the create statement and static
 * create and upgrade steps.
 */
package com.calmetix.db;

import android.database.sqlite.SQLiteDatabase;

public class FriendTable {
	
	public static final String TABLE_NAME = "friend";
	
	public static final String KEY_FRIEND_ID = "friend_id";
	public static final String KEY_HEADPIC = "headpic";
	public static final String KEY_NICKNAME = "nickname";
	public static final String KEY_SIGNATURE = "signature";
	public static final String KEY_STATUS = "status";
	public static final String KEY_TYPE = "type"; // 1：通讯录好友
	
	/**
	 * friend_id is the sole primary key, so each friend is stored once; status and type are
	 * INTEGER, which lets the queries filter them numerically.
	 */
	public static final String DATABASE_CREATE_TABLE = 
			"CREATE TABLE if not exists " + TABLE_NAME + 
			"(" + 
				KEY_FRIEND_ID + " TEXT, " + 
				KEY_HEADPIC + " TEXT, " + 
				KEY_NICKNAME + " TEXT, " + 
				KEY_SIGNATURE + " TEXT, " + 
				KEY_STATUS + " INTEGER, " + 
				KEY_TYPE + " INTEGER, " +  
				
				" PRIMARY KEY ( " + KEY_FRIEND_ID + ")" +
			");";
	
	public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE_TABLE);
    }

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it empty, losing all cached friends.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

		onCreate(db);
	}

}
