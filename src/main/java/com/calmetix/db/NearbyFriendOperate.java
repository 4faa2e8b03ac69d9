/*
 * Stores and reads nearby-people records in the nearby_friend table through the shared
 * MyDBOpenHelper instance. insert, batchInsert and deleteByFid can notify observers of
 * Constants.NEARBY_FRIEND_LIST_URI; clearTable does not.
 */
package com.calmetix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calmetix.common.Constants;
import com.calmetix.entity.NearbyFriend;

import java.util.ArrayList;
import java.util.List;

public class NearbyFriendOperate {
	private static final String TAG = "FriendOperate";

	public void insert(Context context, NearbyFriend friend, boolean notice) {
		SQLiteDatabase database = MyDBOpenHelper.getInstance(context)
				.getWritableDatabase();
		// friend_id is the primary key, so inserting a friend who is already stored makes insert
		// return -1. That result is ignored, and the existing row stays unchanged.
		database.insert(NearbyFriendTable.TABLE_NAME, null, friend.toContentValues());
		if (notice) {
			context.getContentResolver().notifyChange(
					Constants.NEARBY_FRIEND_LIST_URI, null);
		}
	}

	public void batchInsert(Context context, List<NearbyFriend> friendList) {
		// Notification is off for each row and sent once after the loop, even for an empty list.
		for (NearbyFriend friend : friendList) {
			insert(context, friend, false);
		}
		context.getContentResolver().notifyChange(
				Constants.NEARBY_FRIEND_LIST_URI, null);
	}

	public List<NearbyFriend> queryAll(Context context) {
		SQLiteDatabase database = MyDBOpenHelper.getInstance(context)
				.getReadableDatabase();
		// Reads all rows with no filter and no ordering.
		Cursor cursor = database.query(NearbyFriendTable.TABLE_NAME, null, null,
				null, null, null, null);
		List<NearbyFriend> firendList = new ArrayList<NearbyFriend>();
		while (cursor.moveToNext()) {
			firendList.add(new NearbyFriend().getFriendByCursor(cursor));
		}
		cursor.close();
		return firendList;
	}

	/**
	 * 根据fid删除附近的人
	 * 
	 * @param context
	 * @param fid
	 */
	public void deleteByFid(Context context, String fid, boolean notice) {
		SQLiteDatabase database = MyDBOpenHelper.getInstance(context)
				.getWritableDatabase();
		// Removes at most one row, since friend_id is the primary key.
		database.delete(NearbyFriendTable.TABLE_NAME,
				NearbyFriendTable.KEY_FRIEND_ID + " = ? ", new String[] { fid });
		if (notice) {
			context.getContentResolver().notifyChange(
					Constants.NEARBY_FRIEND_LIST_URI, null);
		}
	}
	
	
	/**
	 * 删除当前表中所有数据
	 * 
	 * @param context
	 */
	public void clearTable(Context context) {
		SQLiteDatabase database = MyDBOpenHelper.getInstance(context)
				.getWritableDatabase();
		database.delete(NearbyFriendTable.TABLE_NAME, null, null);
	}


}
