/*
 * Schema for the blog_visit_record table: column names, the create statement and static create and
 * upgrade steps.
 */
package com.calmetix.db;

import android.database.sqlite.SQLiteDatabase;

public class BlogVisitRecordTable {
	
	public static final String TABLE_NAME = "blog_visit_record";
	
	public static final String KEY_ID = "id";
	public static final String KEY_TYPE = "type";
	public static final String KEY_LAST_BLOG_ID = "last_blog_id"; 
	
	/**
	 * Only id forms the primary key, so a given id is stored once whatever its type.
	 */
	public static final String DATABASE_CREATE_TABLE = 
			"CREATE TABLE if not exists " + TABLE_NAME + 
			"(" + 
				KEY_ID + " TEXT, " + 
				KEY_TYPE + " INTEGER, " + 
				KEY_LAST_BLOG_ID + " TEXT, " + 
				" PRIMARY KEY ( " + KEY_ID + ")" +
			");";
	
	public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE_TABLE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops and recreates the table, discarding all visit records.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        
        onCreate(db);
    }

}
