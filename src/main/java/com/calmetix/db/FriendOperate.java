/*
 * Caches friends in the friend table keyed by friend_id and answers lookups about them. Writers
 * take a writable database from MyDBOpenHelper.getInstance and notify Constants.FRIEND_LIST_URI,
 * some only when asked and some always, so observers can refresh. The list queries filter on
 * status and type: queryAll and queryByType return only status 0 rows, queryShieldFriend returns
 * one given status, and isShieldFriend treats status 1 or 2 as shielded. The Context comes in with
 * every call, so instances hold no per-call state.
 */
package com.calmetix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calmetix.common.Constants;
import com.calmetix.entity.CallLog;
import com.calmetix.entity.Friend;

import java.util.ArrayList;
import java.util.List;

public class FriendOperate {
	private static final String TAG = "FriendOperate";

	public void insert(Context context, Friend friend, boolean notify) {
		SQLiteDatabase db = MyDBOpenHelper.getInstance(context).getWritableDatabase();
		
		// A friend_id already stored violates the primary key, so insert returns -1 and the
		// existing row stays as it was.
		db.insert(FriendTable.TABLE_NAME, null, friend.toContentValues());

		if(notify)
			context.getContentResolver().notifyChange(Constants.FRIEND_LIST_URI, null);
	}
	
	public void batchInsert(Context context, List<Friend> friendList) {
		// Each row is inserted without notification and one change is sent at the end; this
		// happens every time, even for an empty list.
		for(Friend friend : friendList) {
			insert(context, friend, false);
		}
		
		context.getContentResolver().notifyChange(Constants.FRIEND_LIST_URI, null);
	}
	
	public List<Friend> queryAll(Context context) {
		SQLiteDatabase db = MyDBOpenHelper.getInstance(context).getReadableDatabase();
		
		// Returns friends with status 0 and type below 2; the string arguments compare as numbers
		// because both columns have INTEGER affinity, and the same six columns are projected by
		// every list query here.
		Cursor cursor = db.query(FriendTable.TABLE_NAME, new String[]{FriendTable.KEY_FRIEND_ID, FriendTable.KEY_HEADPIC, FriendTable.KEY_NICKNAME, FriendTable.KEY_SIGNATURE, FriendTable.KEY_TYPE, FriendTable.KEY_STATUS}, FriendTable.KEY_STATUS + " =? and " + FriendTable.KEY_TYPE + " <? ", new String[]{"0", "2"}, null, null, null);
		
		List<Friend> firendList = new ArrayList<Friend>();
		while(cursor.moveToNext()) {
			firendList.add(new Friend().getFriendByCursor(cursor));
		}
		
		cursor.close();
		
		return firendList;
	}
	
	public List<Friend> queryShieldFriend(Context context, int shieldType) {
		SQLiteDatabase db = MyDBOpenHelper.getInstance(context).getReadableDatabase();
		
		// Unlike queryAll this ignores type and returns every row whose status equals shieldType.
		Cursor cursor = db.query(FriendTable.TABLE_NAME, new String[]{FriendTable.KEY_FRIEND_ID, FriendTable.KEY_HEADPIC, FriendTable.KEY_NICKNAME, FriendTable.KEY_SIGNATURE, FriendTable.KEY_TYPE, FriendTable.KEY_STATUS}, FriendTable.KEY_STATUS + " =? ", new String[]{shieldType + ""}, null, null, null);
		
		List<Friend> firendList = new ArrayList<Friend>();
		while(cursor.moveToNext()) {
			firendList.add(new Friend().getFriendByCursor(cursor));
		}
		
		cursor.close();
		
		return firendList;
	}
	
	public void friendStatus(Context context, String fid, int status, boolean notify) {
		SQLiteDatabase db = MyDBOpenHelper.getInstance(context).getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(FriendTable.KEY_STATUS, status);
		
		// Changes only status; an unknown fid updates no row but still notifies when asked.
		db.update(FriendTable.TABLE_NAME, values, FriendTable.KEY_FRIEND_ID + " =? ", new String[]{fid});
		
		if(notify)
			context.getContentResolver().notifyChange(Constants.FRIEND_LIST_URI, null);
	}
	
	public void deleteByFid(Context context, String fid, boolean notify) {
		SQLiteDatabase db = MyDBOpenHelper.getInstance(context).getWritableDatabase();
		
		db.delete(FriendTable.TABLE_NAME, FriendTable.KEY_FRIEND_ID + " = ? ", new String[]{fid});
		
		if(notify)
			context.getContentResolver().notifyChange(Constants.FRIEND_LIST_URI, null);
	}
	
	public void clearTable(Context context) {
		SQLiteDatabase db = MyDBOpenHelper.getInstance(context).getWritableDatabase();
		
		// Removes every friend without notifying observers.
		db.delete(FriendTable.TABLE_NAME, null, null);
	}

	public List<Friend> queryByType(Context context, int type) {
		SQLiteDatabase db = MyDBOpenHelper.getInstance(context).getReadableDatabase();
		
		// Returns friends of the given type whose status is 0.
		Cursor cursor = db.query(FriendTable.TABLE_NAME, new String[]{FriendTable.KEY_FRIEND_ID, FriendTable.KEY_HEADPIC, FriendTable.KEY_NICKNAME, FriendTable.KEY_SIGNATURE, FriendTable.KEY_TYPE, FriendTable.KEY_STATUS}, FriendTable.KEY_TYPE + " = ? and " + FriendTable.KEY_STATUS + " =? ", new String[]{type + "", "0"}, null, null, null);
		
		List<Friend> firendList = new ArrayList<Friend>();
		while(cursor.moveToNext()) {
			firendList.add(new Friend().getFriendByCursor(cursor));
		}
		
		cursor.close();
		
		return firendList;
	}
	
	public void updateFriendType(Context context,String fid, int type) {
		SQLiteDatabase db = MyDBOpenHelper.getInstance(context).getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(FriendTable.KEY_TYPE, type);
		
		db.update(FriendTable.TABLE_NAME, values, FriendTable.KEY_FRIEND_ID + " =? ", new String[]{fid});
		
		// Notifies every time, unlike friendStatus, which takes a flag.
		context.getContentResolver().notifyChange(Constants.FRIEND_LIST_URI, null);
	}

	public boolean isFriend(Context context, String fid) {
		SQLiteDatabase db = MyDBOpenHelper.getInstance(context).getReadableDatabase();
		
		Cursor cursor = db.query(FriendTable.TABLE_NAME, null, FriendTable.KEY_FRIEND_ID + " =? ", new String[]{fid}, null, null, null);
		boolean result = false;
		// Any row with this fid counts, whatever its status or type, so a shielded friend still
		// returns true.
		if(cursor.getCount() > 0) {
			result = true;
			cursor.close();
		} else {
			cursor.close();
		}
		

		return result;
	}
	
	public boolean isShieldFriend(Context context, String fid) {
		SQLiteDatabase db = MyDBOpenHelper.getInstance(context).getReadableDatabase();
		
		Cursor cursor = db.query(FriendTable.TABLE_NAME, null, FriendTable.KEY_FRIEND_ID + " =? ", new String[]{fid}, null, null, null);
		
		boolean result = false;
		
		if(cursor.getCount() > 0) {
			cursor.moveToFirst();
			
			int status = cursor.getInt(cursor.getColumnIndex(FriendTable.KEY_STATUS));
			
			// Only status 1 or 2 counts as shielded; a missing row or any other status gives
			// false.
			if(status == 1 || status == 2) {
			   result =  true;
			}
		}
		
		cursor.close();

		return result;
	}
	
	public boolean isContactFriend(Context context, String fid) {
		SQLiteDatabase db = MyDBOpenHelper.getInstance(context).getReadableDatabase();
		
		Cursor cursor = db.query(FriendTable.TABLE_NAME, new String[]{FriendTable.KEY_TYPE}, FriendTable.KEY_FRIEND_ID + " =? ", new String[]{fid}, null, null, null);
		
		boolean result = false;
		
		if(cursor.getCount() > 0) {
			cursor.moveToFirst();
			
			int type = cursor.getInt(cursor.getColumnIndex(FriendTable.KEY_TYPE));
			// The cursor is closed right after type is read and before the comparison, so each
			// branch closes it exactly once.
			cursor.close();
			
			// A missing row gives false, the same as a row of any other type.
			if(type == Constants.FRIEND_TYPE_CONTACTS) {
			   result =  true;
			}
		} else {
			cursor.close();
		}
		
		
		return result;
	}
	
	/**
	 * 查询简单的好友信息(头像、聊天室姓名)
	 */
	public CallLog getSimpleFriendInfo(Context context, String fid, CallLog callLog) {
		// callLog's name and head are overwritten only when a row matches; otherwise the same
		// object comes back untouched with whatever values it already had.
		SQLiteDatabase db = MyDBOpenHelper.getInstance(context).getReadableDatabase();
		Cursor cursor = db.query(FriendTable.TABLE_NAME, new String[]{FriendTable.KEY_NICKNAME, FriendTable.KEY_HEADPIC}, FriendTable.KEY_FRIEND_ID + " =? ", new String[]{fid}, null, null, null);
		
		if(cursor.moveToNext()) {
			callLog.setName(cursor.getString(cursor.getColumnIndex(FriendTable.KEY_NICKNAME)));
			callLog.setHead(cursor.getString(cursor.getColumnIndex(FriendTable.KEY_HEADPIC)));
		}
		
		cursor.close();
		
		return callLog;
	}

}
