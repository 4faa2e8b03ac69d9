/*
 * Defines the nearby_friend table: its name, column names, creation SQL keyed on friend_id, and
 * static create and upgrade hooks. Distance, last time, latitude and longitude are declared TEXT,
 * so SQL comparisons on them compare strings, and numeric use has to parse them after reading.
 */
package com.calmetix.db;

import android.database.sqlite.SQLiteDatabase;

public class NearbyFriendTable {

	public static final String TABLE_NAME = "nearby_friend";

	/*
	 * 数据键名
	 */

	public static final String KEY_FRIEND_ID = "friend_id";
	public static final String KEY_HEADPIC = "headpic";
	public static final String KEY_NICKNAME = "nickname";
	public static final String KEY_DISTANCE = "distance";
	public static final String KEY_LASTTIME = "lastTime";
	
	public static final String KEY_AGE = "age";
	public static final String KEY_GENDER = "gender";

	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_LONGITUDE = "longitude";
	
	public static final String KEY_IS_FRIEND = "is_friend";
	
	public static final String KEY_SIGNATURE = "signature";
	public static final String KEY_ENGAGEMENT = "engagement";

	/**
	 * 数据表创建SQL
	 */
	public static final String DATABASE_CREATE_TABLE = 
	"CREATE TABLE if not exists " + TABLE_NAME + 
			"(" 	+ KEY_FRIEND_ID	+ " TEXT, " 
			+ KEY_HEADPIC             + " TEXT, " 
			+ KEY_NICKNAME           + " TEXT, "
			+ KEY_DISTANCE              + " TEXT, " 
			+ KEY_LASTTIME              + " TEXT, " 
			
			+ KEY_AGE              + " INTEGER, " 
			+ KEY_GENDER              + " INTEGER, " 
			+ KEY_LATITUDE              + " TEXT, " 
			+ KEY_LONGITUDE              + " TEXT, " 
			+ KEY_IS_FRIEND              + " INTEGER, " 
			
			+ KEY_SIGNATURE              + " TEXT, " 
			+ KEY_ENGAGEMENT              + " TEXT, " 
			+ " PRIMARY KEY ( "
			+ KEY_FRIEND_ID + ")" + ");";
	
	
	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE_TABLE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Drops and recreates the table on any version change, discarding every stored row.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
}
