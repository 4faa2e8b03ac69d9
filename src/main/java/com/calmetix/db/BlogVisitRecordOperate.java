/*
 * Keeps, for each id and type, the id of the last blog seen, in the blog_visit_record table.
 * insert adds a record, updateById replaces only its last blog id, and queryLastBlogId reads it
 * back, returning null when nothing matches.
 */
package com.calmetix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calmetix.entity.BlogVisitRecord;

public class BlogVisitRecordOperate {
	
	private Context mContext;
	
	public BlogVisitRecordOperate(Context context) {
		mContext = context;
	}
	
	public void insert(BlogVisitRecord blogVisitRecord) {
		SQLiteDatabase db = MyDBOpenHelper.getInstance(mContext).getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(BlogVisitRecordTable.KEY_ID, blogVisitRecord.getId());
		values.put(BlogVisitRecordTable.KEY_TYPE, blogVisitRecord.getType());
		values.put(BlogVisitRecordTable.KEY_LAST_BLOG_ID, blogVisitRecord.getLastBlogId());
		
		// id alone is the primary key, so inserting a second record with the same id but a
		// different type fails and insert returns -1; an existing id has to go through updateById.
		db.insert(BlogVisitRecordTable.TABLE_NAME, null, values);
	}
	
	public void updateById(BlogVisitRecord blogVisitRecord) {
		SQLiteDatabase db = MyDBOpenHelper.getInstance(mContext).getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(BlogVisitRecordTable.KEY_LAST_BLOG_ID, blogVisitRecord.getLastBlogId());
		
		// Matches on id only and leaves type as stored; if no row has this id, nothing is created.
		db.update(BlogVisitRecordTable.TABLE_NAME, values, BlogVisitRecordTable.KEY_ID + " =? ", new String[]{blogVisitRecord.getId()});
	}
	
	public String queryLastBlogId(String id, int type) {
		SQLiteDatabase db = MyDBOpenHelper.getInstance(mContext).getReadableDatabase();
		
		// The int type is passed as a string argument; because id is the primary key at most one
		// row can match, so only the first row is read.
		Cursor cursor = db.query(BlogVisitRecordTable.TABLE_NAME, null, BlogVisitRecordTable.KEY_ID + " =? and " + BlogVisitRecordTable.KEY_TYPE + " =? ", new String[]{id, type + ""}, null, null, null);
		String lastBId = null;
		if(cursor.moveToNext()) {
			lastBId = cursor.getString(cursor.getColumnIndex(BlogVisitRecordTable.KEY_LAST_BLOG_ID));
		}
		
		cursor.close();
		
		return lastBId;
	}
	
	public void clearTable() {
		SQLiteDatabase db = MyDBOpenHelper.getInstance(mContext).getWritableDatabase();
		
		db.delete(BlogVisitRecordTable.TABLE_NAME, null, null);
	}

}
