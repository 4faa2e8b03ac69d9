/*
 * Holds the message table's name, column names and creation SQL, plus static create and upgrade
 * hooks for a database helper to call. MessageOperate builds all its queries from these constants,
 * so renaming a column here changes every query that uses it. The mark column is the primary key,
 * so each mark is stored at most once.
 */
package com.calmetix.db;

import android.database.sqlite.SQLiteDatabase;

public class MessageTable {

	public static final String TABLE_NAME = "message";

	/*
	 * 数据键名
	 */
	public static final String KEY_SESSION_ID = "session_id";
	public static final String KEY_OTHER_SIDE_ID = "other_side_id";
	public static final String KEY_OTHER_SIDE_NAME = "other_side_name";
	public static final String KEY_OTHER_SIDE_HEADPIC = "other_side_headpic";
	
	//消息类型
	public static final String KEY_MESSAGE_TYPE = "message_type";
	//content 内容类型
	public static final String KEY_CONTENT_TYPE = "content_type";
	
	public static final String KEY_CONTENT = "content";
	public static final String KEY_MARK = "mark";
	//消息是群聊还是个人聊天
	public static final String KEY_IS_GROUP = "is_group";
	public static final String KEY_GROUP_MEMBER_ID = "group_member_id";
	public static final String KEY_GROUP_MEMBER_NAME = "group_member_name";
	public static final String KEY_GROUP_MEMBER_HEADPIC = "group_member_headpic";
	
	/**
	 * Stored as INTEGER; every time ordering in MessageOperate sorts on this column.
	 */
	public static final String KEY_TIME = "time";
	/**
	 * is_read, is_send, is_show, module and send_succ default to 0 when an insert omits them.
	 */
	public static final String KEY_IS_READ = "is_read";
	//是否发送消息
	public static final String KEY_IS_SEND = "is_send";
	//发送消息是否成功
	public static final String KEY_SEND_SUCC = "send_succ";
	
	//消息是否显示 0:显示 1:不显示
	public static final String KEY_IS_SHOW = "is_show";
	
	public static final String KEY_EXPEND_PAR = "expend_par";
	//消息模块 
	public static final String KEY_MODULE = "module";
	
	/**
	 * 数据表创建SQL
	 */
	public static final String DATABASE_CREATE_TABLE = 
	"CREATE TABLE if not exists " + TABLE_NAME + 
		"("
		+ KEY_SESSION_ID
		+ " TEXT, "
		+ KEY_OTHER_SIDE_ID
		+ " TEXT, "
		+ KEY_OTHER_SIDE_NAME
		+ " TEXT, "
		+ KEY_OTHER_SIDE_HEADPIC
		+ " TEXT, "
		
		+ KEY_MESSAGE_TYPE
		+ " INTEGER, "
		+ KEY_CONTENT_TYPE
		+ " INTEGER, "
		+ KEY_CONTENT
		+ " TEXT, "
		
		+ KEY_MARK
		+ " TEXT, "
		+ KEY_IS_GROUP
		+ " INTEGER, "
		+ KEY_GROUP_MEMBER_ID
		+ " TEXT, "
		+ KEY_GROUP_MEMBER_NAME
		+ " TEXT, "
		+ KEY_GROUP_MEMBER_HEADPIC
		+ " TEXT, "
		
		+ KEY_TIME
		+ " INTEGER, "
		+ KEY_IS_READ
		+ " INTEGER DEFAULT 0,"
		+ KEY_IS_SEND
		+ " INTEGER DEFAULT 0,"
		+ KEY_IS_SHOW
		+ " INTEGER DEFAULT 0,"
		
		+ KEY_EXPEND_PAR
		+ " TEXT, "
		+ KEY_MODULE
		+ " INTEGER DEFAULT 0, "
		
		+ KEY_SEND_SUCC
		+ " INTEGER DEFAULT 0, "

		+ " PRIMARY KEY (" + KEY_MARK+")"  + ");";

	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE_TABLE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Any version change drops the table and recreates it empty, so all stored messages are
		// lost on upgrade; oldVersion and newVersion are not checked.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
}
