/*
 * Caches groups in the groups table keyed by group_id and answers id, member-status and existence
 * queries. Writers take a writable database from MyDBOpenHelper.getInstance and notify
 * Constants.GROUP_LIST_URI when notify is true; batchInsert always notifies once after its loop,
 * and clearTable never does. Both insert and updateByGid write the row built by
 * group.toContentValues, so they set the same columns.
 */
package com.calmetix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calmetix.common.Constants;
import com.calmetix.entity.Group;

import java.util.ArrayList;
import java.util.List;

public class GroupOperate {
	private static final String TAG = "GroupOperate";

	public void insert(Context context, Group group, boolean notify) {
		SQLiteDatabase db = MyDBOpenHelper.getInstance(context).getWritableDatabase();
		
		// A group_id already stored violates the primary key, so insert returns -1 and keeps the
		// old row.
		db.insert(GroupTable.TABLE_NAME, null, group.toContentValues());

		if(notify)
			context.getContentResolver().notifyChange(Constants.GROUP_LIST_URI, null);
	}
	
	public void batchInsert(Context context, List<Group> groupList) {
		// Rows go in without notification, and one change is sent afterwards, even when the list
		// is empty.
		for(Group group : groupList) {
			insert(context, group, false);
		}

			context.getContentResolver().notifyChange(Constants.GROUP_LIST_URI, null);
	}
	
	public List<Group> queryAll(Context context) {
		SQLiteDatabase db = MyDBOpenHelper.getInstance(context).getReadableDatabase();
		
		// No sort order is given, so rows come back in whatever order SQLite returns them.
		Cursor cursor = db.query(GroupTable.TABLE_NAME, null, null, null, null, null, null);
		
		List<Group> groupList = new ArrayList<Group>();
		while(cursor.moveToNext()) {
			groupList.add(new Group().getGroupByCursor(cursor));
		}
		
		cursor.close();
		
		return groupList;
	}
	
	public ArrayList<String> queryGroupIds(Context context) {
		SQLiteDatabase db = MyDBOpenHelper.getInstance(context).getReadableDatabase();
		
		// Only group_id is projected, so each list entry is one id, in no set order.
		Cursor cursor = db.query(GroupTable.TABLE_NAME, new String[]{GroupTable.KEY_GROUP_ID}, null, null, null, null, null);
		
		ArrayList<String> groupIdList = new ArrayList<String>();
		while(cursor.moveToNext()) {
			groupIdList.add(cursor.getString(cursor.getColumnIndex(GroupTable.KEY_GROUP_ID)));
		}
		
		cursor.close();
		
		return groupIdList;
	}
	
	public void deleteByGid(Context context, String gId, boolean notify) {
		SQLiteDatabase db = MyDBOpenHelper.getInstance(context).getWritableDatabase();
		
		db.delete(GroupTable.TABLE_NAME, GroupTable.KEY_GROUP_ID + " =? ", new String[]{gId});
		
		if(notify)
			context.getContentResolver().notifyChange(Constants.GROUP_LIST_URI, null);
	}
	
	public void clearTable(Context context) {
		SQLiteDatabase db = MyDBOpenHelper.getInstance(context).getWritableDatabase();
		
		db.delete(GroupTable.TABLE_NAME, null, null);
	}
	
	public void updateByGid(Context context, Group group, boolean notify) {
		SQLiteDatabase db = MyDBOpenHelper.getInstance(context).getWritableDatabase();
		
		// Replaces the columns toContentValues fills for the row whose group_id equals
		// group.getId(); an unknown id changes nothing and inserts no row.
		db.update(GroupTable.TABLE_NAME, group.toContentValues(), GroupTable.KEY_GROUP_ID + " = ? ", new String[]{group.getId()});
		
		if(notify)
			context.getContentResolver().notifyChange(Constants.GROUP_LIST_URI, null);
	}

	public void updateIsOpen(Context context, String gId, String flag, boolean notify) {
		SQLiteDatabase db = MyDBOpenHelper.getInstance(context).getWritableDatabase();
		
		ContentValues values = new ContentValues();
		// flag is a String written into the INTEGER member_status column; numeric text is stored
		// as an integer under that affinity, which lets queryMemberStatus read it back with
		// getInt.
		values.put(GroupTable.KEY_MEMBER_STATUS, flag);
		
		db.update(GroupTable.TABLE_NAME, values, GroupTable.KEY_GROUP_ID + " =? ", new String[]{gId});
		
		if(notify)
			context.getContentResolver().notifyChange(Constants.GROUP_LIST_URI, null);
	}
	
	public int queryMemberStatus(Context context, String gId) {
		SQLiteDatabase db = MyDBOpenHelper.getInstance(context).getReadableDatabase();
		
		Cursor cursor = db.query(GroupTable.TABLE_NAME, new String[]{GroupTable.KEY_MEMBER_STATUS}, GroupTable.KEY_GROUP_ID + " =? ", new String[]{gId}, null, null, null);
		// 2 is returned when no row has this gId.
		int memberStatus = 2;
		if(cursor.moveToFirst()) {
			memberStatus = cursor.getInt(cursor.getColumnIndex(GroupTable.KEY_MEMBER_STATUS));
		}
		
		cursor.close();
		
		return memberStatus;
	}
	
	public boolean isExistGroup(Context context, String gId) {
		SQLiteDatabase db = MyDBOpenHelper.getInstance(context).getReadableDatabase();
		
		Cursor cursor = db.query(GroupTable.TABLE_NAME, null, GroupTable.KEY_GROUP_ID + " =? ", new String[]{gId}, null, null, null);
		
		// With group_id as primary key the count is 0 or 1, so any match means the group exists.
		boolean exists = cursor.getCount() > 0 ? true : false;
		cursor.close();
		
		return exists;
	}

}
