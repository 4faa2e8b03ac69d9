/*
 * Holds the blog table's schema: its name, the column constants the operate classes build queries
 * from, and the SQL that creates it, plus static create and upgrade steps that take an open
 * SQLiteDatabase.
 */
package com.calmetix.db;

import android.database.sqlite.SQLiteDatabase;

public class BlogTable {
	
	public static final String TABLE_NAME = "blog";
	
	public static final String KEY_ID = "id";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_APPENDIX = "appendix";
	public static final String KEY_TYPE = "type";
	public static final String KEY_LAUD = "laud";
	public static final String KEY_HISS = "hiss";
	public static final String KEY_EXPAND = "expand";
	public static final String KEY_TIME = "time";
	public static final String KEY_COMMENT = "comment";
	public static final String KEY_ADDRESS = "address";
	public static final String KEY_COORDINATE = "coordinate";
	public static final String KEY_USERID = "userid";
	public static final String KEY_NICKNAME = "nickname";
	public static final String KEY_HEADPIC = "headpic";
	public static final String KEY_OPERATE = "operate";
	public static final String KEY_CLOSED = "closed";
	public static final String KEY_EDITED = "edited";
	
	/**
	 * id is the only primary key, so at most one row exists per blog id; laud, hiss and comment
	 * are INTEGER counters, time is TEXT, and "if not exists" makes a repeated create a no-op.
	 */
	public static final String DATABASE_CREATE_TABLE = 
			"CREATE TABLE if not exists " + TABLE_NAME + 
			"(" + 
				KEY_ID + " TEXT, " + 
				KEY_CONTENT + " TEXT, " + 
				KEY_APPENDIX + " TEXT, " + 
				KEY_TYPE + " INTEGER, " + 
				KEY_LAUD + " INTEGER, " + 
				KEY_HISS + " INTEGER, " + 
				KEY_EXPAND + " TEXT, " + 
				KEY_TIME + " TEXT, " + 
				KEY_COMMENT + " INTEGER, " + 
				KEY_ADDRESS + " TEXT, " +
				KEY_COORDINATE + " TEXT, " + 
				KEY_USERID + " TEXT, " +
				KEY_NICKNAME + " TEXT, " + 
				KEY_HEADPIC + " TEXT, " +
				KEY_OPERATE + " INTEGER, " + 
				KEY_CLOSED + " INTEGER, " + 
				KEY_EDITED + " INTEGER, " +
				" PRIMARY KEY ( " + KEY_ID + " )" + 
			");";
	
	public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE_TABLE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade, whatever oldVersion and newVersion are, drops the table and recreates it
        // empty, so all cached blogs are lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        
        onCreate(db);
    }

}
