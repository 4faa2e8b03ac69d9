/*
 * Reads and writes the local blog table through the helper returned by MyDBOpenHelper.getInstance,
 * fetching a fresh database handle in each method instead of keeping one. Inserts can notify
 * observers of Constants.BLOG_LIST_URI so list screens reload. The delete, clear and counter
 * updates send no notification, so callers that need a refresh must trigger one themselves. Rows
 * are matched by the id column, the table's primary key.
 */
package com.calmetix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calmetix.common.Constants;
import com.calmetix.entity.Blog;

import java.util.ArrayList;
import java.util.List;

public class BlogOperate {

	/**
	 * Used both to reach the database helper and to get the ContentResolver for change
	 * notifications.
	 */
	private Context mContext;
	
	public BlogOperate(Context context) {
		mContext = context;
	}
	
	public void insert(Blog blog, boolean notify) {
		SQLiteDatabase db = MyDBOpenHelper.getInstance(mContext).getWritableDatabase();
		
		// A blog whose id is already stored violates the primary key, so SQLiteDatabase.insert
		// returns -1 and leaves the existing row unchanged instead of throwing.
		db.insert(BlogTable.TABLE_NAME, null, blog.toContentValues());

		if(notify)
			mContext.getContentResolver().notifyChange(Constants.BLOG_LIST_URI, null);
	}
	
	public void batchInsert(List<Blog> blogList, boolean notify) {
		// Each row goes in with notify off so observers get one notification after the loop, not
		// one per blog; an empty list inserts nothing but still notifies when asked.
		for(Blog blog : blogList) {
			insert(blog, false);
		}
		
		if(notify)
			mContext.getContentResolver().notifyChange(Constants.BLOG_LIST_URI, null);
	}
	
	public ArrayList<Blog> queryAll() {
		SQLiteDatabase db = MyDBOpenHelper.getInstance(mContext).getReadableDatabase();
		
		// The time column is TEXT, so this descending sort compares strings, and it follows
		// chronological order only while every stored time uses one fixed-width format.
		Cursor cursor = db.query(BlogTable.TABLE_NAME, null, null, null, null, null, BlogTable.KEY_TIME + " desc ");
		
		ArrayList<Blog> blogList = new ArrayList<Blog>();
		while(cursor.moveToNext()) {
			blogList.add(new Blog().getBlogByCursor(cursor));
		}
		
		cursor.close();
		
		return blogList;
	}
	
	public void deleteById(String blogId) {
		SQLiteDatabase db = MyDBOpenHelper.getInstance(mContext).getWritableDatabase();
		db.delete(BlogTable.TABLE_NAME, BlogTable.KEY_ID + " =? ", new String[]{blogId});
	}
	
	public void clearTable() {
		SQLiteDatabase db = MyDBOpenHelper.getInstance(mContext).getWritableDatabase();
		
		db.delete(BlogTable.TABLE_NAME, null, null);
	}
	
	public void updateLaud(String blogId, int laud) {
		SQLiteDatabase db = MyDBOpenHelper.getInstance(mContext).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(BlogTable.KEY_LAUD, laud);
		
		// Overwrites the count with the given value rather than adding to it; an unknown blogId
		// matches no row and nothing changes, the same as in updateHiss and updateComment.
		db.update(BlogTable.TABLE_NAME, values, BlogTable.KEY_ID + " =? ", new String[]{blogId});
	}
	
	public void updateHiss(String blogId, int hiss) {
		SQLiteDatabase db = MyDBOpenHelper.getInstance(mContext).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(BlogTable.KEY_HISS, hiss);
		
		db.update(BlogTable.TABLE_NAME, values, BlogTable.KEY_ID + " =? ", new String[]{blogId});
	}
	
	public void updateComment(String blogId, int reply) {
		SQLiteDatabase db = MyDBOpenHelper.getInstance(mContext).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(BlogTable.KEY_COMMENT, reply);
		
		db.update(BlogTable.TABLE_NAME, values, BlogTable.KEY_ID + " =? ", new String[]{blogId});
	}
	
}
