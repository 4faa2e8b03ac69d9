/*
 * Reads and writes rows of the nearby_group SQLite table through the shared MyDBOpenHelper
 * instance, opening a readable or writable database on each call. Writers that take a notify flag
 * call notifyChange on Constants.NEARBY_GROUP_LIST_URI so observers of that URI can reload;
 * clearTable never notifies. Rows are keyed by the id column, so the id-based update, delete and
 * lookup methods each touch at most one row. Each query closes its cursor before returning.
 */
package com.calmetix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calmetix.common.Constants;
import com.calmetix.entity.NearbyGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近群表相关的操作。
 */
public class NearbyGroupOperate {

	private static final String TAG = "GroupOperate";
	
	/**
	 * 向群组表插入单条数据
	 * @param context 上下文信息
	 * @param nearbyGroup  NearbyGroup 实体
	 * @param notify 是否更新UI
	 */
	public void insert(Context context, NearbyGroup nearbyGroup, boolean notify){
		SQLiteDatabase db = MyDBOpenHelper.getInstance(context).getWritableDatabase();
		// SQLiteDatabase.insert returns -1 rather than throwing when the row cannot be added, for
		// example when the id primary key is already present, and that result is not checked here.
		db.insert(NearbyGroupTable.TABLE_NAME, null, nearbyGroup.toContentValues());

		if(notify) {
			context.getContentResolver().notifyChange(Constants.NEARBY_GROUP_LIST_URI, null);
		}
	}
	
	/**
	 * 批量添加群组
	 * @param context
	 * @param nearbyGroupList
	 */
	public void batchInsert(Context context, List<NearbyGroup> nearbyGroupList){
		// Rows are inserted one by one with notification suppressed, and no transaction wraps
		// them, so a failure partway leaves the earlier rows in place.
		for(NearbyGroup nearbyGroup : nearbyGroupList) {
			insert(context, nearbyGroup, false);
		}
		// One change notification covers the whole batch; it is still sent for an empty list.
		context.getContentResolver().notifyChange(Constants.NEARBY_GROUP_LIST_URI, null);
	}
	
	/**
	 * 从群组表查询全部数据，并返回集合
	 * @param context
	 * @return
	 */
	public List<NearbyGroup> queryAll(Context context){
		SQLiteDatabase db = MyDBOpenHelper.getInstance(context).getReadableDatabase();
		Cursor cursor = db.query(NearbyGroupTable.TABLE_NAME, null, null, null, null, null, null);
		List<NearbyGroup> nearbyGroupList = new ArrayList<NearbyGroup>();
		while(cursor.moveToNext()) {
			nearbyGroupList.add(new NearbyGroup().getGroupByCursor(cursor));
		}
		cursor.close();
		return nearbyGroupList;
	}

	public ArrayList<String> queryGroupIds(Context context){
		SQLiteDatabase db = MyDBOpenHelper.getInstance(context).getReadableDatabase();
		// Only the id column is fetched; the list is empty when the table has no rows.
		Cursor cursor = db.query(NearbyGroupTable.TABLE_NAME, new String[]{NearbyGroupTable.KEY_ID}, null, null, null, null, null);
		ArrayList<String> groupIdList=new ArrayList<String>();
		while(cursor.moveToNext()) {
			groupIdList.add(cursor.getString(cursor.getColumnIndex(NearbyGroupTable.KEY_ID)));
		}
		cursor.close();
		return groupIdList;
	}
	/**
	 * 根据群组表id删除指定群组  id=group_id
	 * @param context
	 * @param gId
	 */
	public void deleteByGid(Context context, String gId, boolean notify){
		SQLiteDatabase db = MyDBOpenHelper.getInstance(context).getWritableDatabase();
		// The literal column name "id" matches NearbyGroupTable.KEY_ID; deleting an absent id
		// removes nothing and is not reported.
		db.delete(NearbyGroupTable.TABLE_NAME, "id =? ", new String[]{gId});
		if(notify) {
			context.getContentResolver().notifyChange(Constants.NEARBY_GROUP_LIST_URI, null);
		}
	}
	
	/**
	 * 清空群组表
	 * @param context
	 */
	public void clearTable(Context context){
		SQLiteDatabase db = MyDBOpenHelper.getInstance(context).getWritableDatabase();
		// Deletes every row but sends no change notification, so observers reload only when a
		// later write notifies.
		db.delete(NearbyGroupTable.TABLE_NAME, null, null);
	}
	
	/**
	 * 更新成员状态
	 * @param context
	 */
	public void updateIsOpen(Context context, String gId, String flag ,boolean notify){
		SQLiteDatabase db = MyDBOpenHelper.getInstance(context).getWritableDatabase();
		ContentValues values = new ContentValues();
		// The flag string goes into member_status, which the table declares INTEGER, so SQLite
		// stores a numeric string as a number.
		values.put("member_status", flag);
		db.update(NearbyGroupTable.TABLE_NAME, values, "id =? ", new String[]{gId});
		if(notify) {
			context.getContentResolver().notifyChange(Constants.NEARBY_GROUP_LIST_URI, null);
		}
	}
	
	public int queryMemberStatus(Context context, String gId){
		SQLiteDatabase db = MyDBOpenHelper.getInstance(context).getReadableDatabase();
		Cursor cursor = db.query(NearbyGroupTable.TABLE_NAME, new String[]{"member_status"}, "id =? ", new String[]{gId}, null, null, null);
		// Returned when no row has this id; rows inserted without member_status get the column
		// default 1 instead.
		int memberStatus = 2;
		if(cursor.moveToFirst()) {
			memberStatus =  cursor.getInt(cursor.getColumnIndex("member_status"));
		}
		cursor.close();
		return memberStatus;
	}
	
	
	/**
	 * 查询表中是否有相同的数据
	 * @param context
	 * @param gId
	 * @return
	 */
	public boolean isExistNearbyGroup(Context context, String gId){
		SQLiteDatabase db = MyDBOpenHelper.getInstance(context).getReadableDatabase();
		Cursor cursor = db.query(NearbyGroupTable.TABLE_NAME, null, "id =? ", new String[]{gId}, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count > 0;
	}
	
}
