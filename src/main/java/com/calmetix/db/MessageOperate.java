/*
 * Reads and writes the message table through the shared MyDBOpenHelper instance, fetching the
 * database in each method and keeping no state beyond the log tag. Each row is keyed by its mark,
 * so most single-message updates and deletes select by mark, while list queries and bulk changes
 * select by session id. Writes call notifyChange on Constants.MESSAGE_LIST_URI so observers of
 * that URI can reload; some always do, some only when given a true notice flag, and a few never
 * do. The list queries fill Message objects with getMessageByCursor, then run a second count query
 * per session to set the unread count.
 */
package com.calmetix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calmetix.common.Constants;
import com.calmetix.entity.Message;
import com.calmetix.utils.LogController;

import java.util.ArrayList;
import java.util.List;

public class MessageOperate {
	/**
	 * Log tag, used by insert to log the row id it gets back.
	 */
	private static final String TAG = "MessageOperate";

	public MessageOperate() {

	}

	/**
	 * 插入一条新消息
	 * 
	 * @param context
	 * @param message
	 */
	public void insert(Context context, Message message, boolean notice) {
		SQLiteDatabase database = MyDBOpenHelper.getInstance(context).getWritableDatabase();
		// SQLiteDatabase.insert returns -1 rather than throwing when the row can't be stored, for
		// example when a row with the same mark exists, since mark is the primary key. The id is
		// only logged, so the caller is not told whether the message was new; checkMsg answers
		// that before inserting.
		long id = database.insert(MessageTable.TABLE_NAME, null, message.toContentValues());
		LogController.d(TAG, "insert :" + id);

		// With notice false the caller must send the notification itself, as batchInsert does once
		// after its loop.
		if (notice) {
			context.getContentResolver()
			.notifyChange(Constants.MESSAGE_LIST_URI, null);
		}
	}

	/**
	 * 批量插入新消息
	 * 
	 * @param context
	 * @param messageList
	 */
	public void batchInsert(Context context, List<Message> messageList) {
		// Each message is inserted on its own with notification off, so observers hear one change
		// for the whole list rather than one per row. The notification after the loop is sent even
		// when the list is empty.
		for (Message message : messageList) {
			insert(context, message, false);
		}
		context.getContentResolver()
		.notifyChange(Constants.MESSAGE_LIST_URI, null);
	}

	/**
	 * 
	 * 查询最近的消息列表
	 * 
	 * @param context
	 * @return 最近消息列表
	 */
	public List<Message> queryLately(Context context) {
		SQLiteDatabase database = MyDBOpenHelper.getInstance(context).getReadableDatabase();
		// Leaves out rows with message type 1004, 1007, 1008 or 1009, rows whose is_show is not 0
		// and rows in modules 1, 3 or 4. It then groups by session id so each session gives one
		// row, sorts the groups by time, newest first, and keeps the first 20; the limit "0,20"
		// means offset 0, count 20. Within a group, SQLite picks which row's columns stand for the
		// session.
		Cursor cursor = database.query(MessageTable.TABLE_NAME, null,
				MessageTable.KEY_MESSAGE_TYPE + " !=? and "
						+ MessageTable.KEY_MESSAGE_TYPE + " !=? and "
						+ MessageTable.KEY_MESSAGE_TYPE + " !=? and "
						+ MessageTable.KEY_MESSAGE_TYPE + " !=? and "
						+ MessageTable.KEY_IS_SHOW + " =? and "
						+ MessageTable.KEY_MODULE + " !=? and "
						+ MessageTable.KEY_MODULE + " !=? and "
						+ MessageTable.KEY_MODULE + " !=? "
						,

						new String[] { "1004",
						"1007",
						"1008",
						"1009",
						"0",
						"1",
						"3",
						"4", 
						},
						MessageTable.KEY_SESSION_ID, null, MessageTable.KEY_TIME + " desc ", "0,20");
		List<Message> messageList = new ArrayList<Message>();
		while (cursor.moveToNext()) {
			Message message = new Message();
			// Unread count for this session: rows in the session with is_read 0 and is_send 0, so
			// messages this side sent never add to it. For example, three unread received rows and
			// one unread sent row give 3. The type, module and visibility filters of the outer
			// query do not apply here, and the query runs once per returned session, up to 20
			// times.
			message.getMessageByCursor(cursor);
			//查询未读消息条数
			Cursor unReadCursor = database.query(MessageTable.TABLE_NAME,
					new String[] { "count(" + MessageTable.KEY_SESSION_ID + ")" },
					MessageTable.KEY_SESSION_ID + " =? and "
							+ MessageTable.KEY_IS_READ + " =? and "
							+ MessageTable.KEY_IS_SEND + " =? ", new String[] {
							message.getSessionId(), "0", "0" }, null, null, null);
			// A count query always returns one row, so this branch runs whenever the query itself
			// succeeds.
			if (unReadCursor.moveToFirst()) {
				message.setUnReadCount(unReadCursor.getInt(0));
			}
			// Closed inside the loop, so at most one inner cursor is open at a time beside the
			// outer one.
			unReadCursor.close();
			messageList.add(message);
		}
		cursor.close();
		return messageList;
	}

	/**
	 * 
	 * 查询某一模块最近的消息列表
	 * 
	 * @param context
	 * @param module
	 * @return 最近消息列表
	 */
	public List<Message> queryLately(Context context, int module ) {
		SQLiteDatabase database = MyDBOpenHelper.getInstance(context).getReadableDatabase();
		// Same type and visibility filters, grouping, newest-first order and 20-row limit as the
		// overload above. Instead of excluding modules 1, 3 and 4, it keeps only rows whose module
		// equals the given value, passed as a string selection argument.
		Cursor cursor = database.query(MessageTable.TABLE_NAME, null,
				MessageTable.KEY_MESSAGE_TYPE + " !=? and "
						+ MessageTable.KEY_MESSAGE_TYPE + " !=? and "
						+ MessageTable.KEY_MESSAGE_TYPE + " !=? and "
						+ MessageTable.KEY_MESSAGE_TYPE + " !=? and "
						+ MessageTable.KEY_IS_SHOW + " =? and "
						+ MessageTable.KEY_MODULE + " =? "
						,

						new String[] { "1004",
						"1007",
						"1008",
						"1009",
						"0",
						module + ""
						},
						MessageTable.KEY_SESSION_ID, null, MessageTable.KEY_TIME + " desc ", "0,20");
		List<Message> messageList = new ArrayList<Message>();
		while (cursor.moveToNext()) {
			Message message = new Message();
			// The unread count is filled the same way as in the other overload, counting only
			// received unread rows of the session.
			message.getMessageByCursor(cursor);
			//查询未读消息条数
			Cursor unReadCursor = database.query(MessageTable.TABLE_NAME,
					new String[] { "count(" + MessageTable.KEY_SESSION_ID + ")" },
					MessageTable.KEY_SESSION_ID + " =? and "
							+ MessageTable.KEY_IS_READ + " =? and "
							+ MessageTable.KEY_IS_SEND + " =? ", new String[] {
							message.getSessionId(), "0", "0" }, null, null, null);
			if (unReadCursor.moveToFirst()) {
				message.setUnReadCount(unReadCursor.getInt(0));
			}
			unReadCursor.close();
			messageList.add(message);
		}
		cursor.close();
		return messageList;
	}
	
	
	/**
	 * 
	 * 获取所有动态消息
	 * 
	 * @param context
	 * @return 动态消息列表
	 */
	public List<Message> queryBlogMsg(Context context) {
		SQLiteDatabase database = MyDBOpenHelper.getInstance(context).getReadableDatabase();
		// Returns every row with module 4, newest first. Unlike queryLately there is no visibility
		// or type filter, no grouping and no limit, and no unread counts are set.
		Cursor cursor = database.query(MessageTable.TABLE_NAME, null
			 ,MessageTable.KEY_MODULE + " =? " 

				,
				new String[] { "4" },
						null, null, MessageTable.KEY_TIME + " desc ");
		List<Message> messageList = new ArrayList<Message>();
		while (cursor.moveToNext()) {
			messageList.add(new Message().getMessageByCursor(cursor));
		}
		cursor.close();
		return messageList;
	}

	/**
	 * 
	 * 查询是否存在附近消息
	 * 
	 * @param context
	 * @return 最新的一条附近消息，不存在时为null
	 */
	public Message existNearbyMsg(Context context) {
		SQLiteDatabase database = MyDBOpenHelper.getInstance(context).getReadableDatabase();
		// Only the newest row with module 1 is read; the cursor is closed on both paths, and null
		// means no such row exists.
		Cursor cursor = database.query(MessageTable.TABLE_NAME, null,
				MessageTable.KEY_MODULE + " =? ",
				
				new String[] { "1" }	,
						null, null, MessageTable.KEY_TIME + " desc ");
		if (cursor.moveToFirst()) {
			Message message = new Message();
			message.getMessageByCursor(cursor);
			cursor.close();
			return message;
		}
		cursor.close();
		return null;
	}
	
	/**
	 * 
	 * 查询是否存在附近群组消息
	 * 
	 * @param context
	 * @return 最新的一条附近群组消息，不存在时为null
	 */
	public Message existNearbyGroupMsg(Context context) {
		SQLiteDatabase database = MyDBOpenHelper.getInstance(context).getReadableDatabase();
		// Same as existNearbyMsg but for module 3: the newest row, or null.
		Cursor cursor = database.query(MessageTable.TABLE_NAME, null,
				MessageTable.KEY_MODULE + " =? ",
				
				new String[] { "3" }	,
						null, null, MessageTable.KEY_TIME + " desc ");
		if (cursor.moveToFirst()) {
			Message message = new Message();
			message.getMessageByCursor(cursor);
			cursor.close();
			return message;
		}
		cursor.close();
		return null;
	}
	
	/**
	 * 
	 * 查询是否存在动态消息
	 * 
	 * @param context
	 * @return 最新的一条动态消息，不存在时为null
	 */
	public Message existBlogMsg(Context context) {
		SQLiteDatabase database = MyDBOpenHelper.getInstance(context).getReadableDatabase();
		// Same pattern for module 4. It returns the row queryBlogMsg would list first, or null
		// when that list would be empty.
		Cursor cursor = database.query(MessageTable.TABLE_NAME, null,
				MessageTable.KEY_MODULE + " =? ",
				
				new String[] { "4" }	,
						null, null, MessageTable.KEY_TIME + " desc ");
		if (cursor.moveToFirst()) {
			Message message = new Message();
			message.getMessageByCursor(cursor);
			cursor.close();
			return message;
		}
		cursor.close();
		return null;
	}
	

	/**
	 * 
	 * 查询会话中的聊天记录
	 * 
	 * @param context
	 * @param sessionId
	 *            会话id
	 * @return 该会话的消息列表
	 */
	public List<Message> queryChatRecord(Context context, String sessionId) {
		SQLiteDatabase database = MyDBOpenHelper.getInstance(context)
				.getReadableDatabase();
		// Keeps message types 1000, 1001 and 1010 in the given session whose is_show is 0, sorted
		// by time ascending so the oldest message comes first. There is no limit, so the whole
		// visible history of the session is loaded at once.
		Cursor cursor = database
				.query(MessageTable.TABLE_NAME,
						null,
						"("
								+ MessageTable.KEY_MESSAGE_TYPE
								+ " =? or "
								+ MessageTable.KEY_MESSAGE_TYPE
								+ " =? or "
								+ MessageTable.KEY_MESSAGE_TYPE
								+ " =? ) and "
								+ MessageTable.KEY_SESSION_ID
								+ " = ? and "
								+MessageTable.KEY_IS_SHOW + " =? ",
						new String[] {
								"1000",
								"1001",
								"1010"
								,
								sessionId,
								"0" 
								}, null, null,
						MessageTable.KEY_TIME, null);
		List<Message> messageList = new ArrayList<Message>();
		while (cursor.moveToNext()) {
			messageList.add(new Message().getMessageByCursor(cursor));
		}
		cursor.close();
		return messageList;
	}

	/**
	 * 更新消息文件地址
	 * 
	 * @param mark
	 * @param url
	 */
	public void updateFileUrl(Context context, String mark, String url) {
		SQLiteDatabase database = MyDBOpenHelper.getInstance(context)
				.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(MessageTable.KEY_CONTENT, url);
		
		// Writes the url into content on the row with this mark; since mark is the primary key at
		// most one row changes. An unknown mark changes nothing but still sends the notification.
		database.update(MessageTable.TABLE_NAME, values, MessageTable.KEY_MARK + " =? ",
				new String[] { mark });
		context.getContentResolver().notifyChange(
				Constants.MESSAGE_LIST_URI, null);
	}
	
	
	
	/**
	 * 更新消息文件地址、扩展参数和时间，文件地址为null时不更新
	 * 
	 * @param mark
	 * @param fileUrl
	 * @param time
	 * @param expandPar
	 */
	public void updateMessageUrlAndTime(Context context, String mark, String fileUrl, long time, String expandPar) {
		SQLiteDatabase database = MyDBOpenHelper.getInstance(context)
				.getWritableDatabase();
		ContentValues values = new ContentValues();
		// A null fileUrl leaves content as it is. expandPar and time are always written, so a null
		// expandPar stores NULL in that column.
		if(fileUrl != null) {
			values.put(MessageTable.KEY_CONTENT, fileUrl);
		}
		values.put(MessageTable.KEY_EXPEND_PAR, expandPar);
		values.put(MessageTable.KEY_TIME, time);
		
		database.update(MessageTable.TABLE_NAME, values, MessageTable.KEY_MARK + " =? ",
				new String[] { mark });
		context.getContentResolver().notifyChange(
				Constants.MESSAGE_LIST_URI, null);
	}

	/**
	 * 更新 消息为已读
	 * 
	 * @param context
	 * @param sessionId
	 */
	public void updateMsgRead(Context context, String sessionId) {
		SQLiteDatabase database = MyDBOpenHelper.getInstance(context)
				.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Only rows of the session that are still unread are touched. The string "1" is stored as
		// the integer 1 through the column's INTEGER affinity, so the is_read 0 filters elsewhere
		// treat these rows as read.
		values.put(MessageTable.KEY_IS_READ, "1");
		database.update(MessageTable.TABLE_NAME, values,
				MessageTable.KEY_SESSION_ID + " =? and "
						+ MessageTable.KEY_IS_READ + " =? ", new String[] {
						sessionId, "0" });
		context.getContentResolver().notifyChange(
				Constants.MESSAGE_LIST_URI, null);
	}
	
	/**
	 * 更新 消息为已读
	 * 
	 * @param context
	 * @param mark
	 */
	public void updateMsgReadByMark(Context context, String mark) {
		// Unlike updateMsgRead, no notification is sent, so observers of the message list are not
		// told of this change.
		SQLiteDatabase database = MyDBOpenHelper.getInstance(context)
				.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(MessageTable.KEY_IS_READ, "1");
		database.update(MessageTable.TABLE_NAME, values,
				MessageTable.KEY_MARK + " =? ", new String[] {
						mark });
	}
	
	
	
	public void deleteAll(Context context) {
		
	}

	/**
	 * 根据mark删除消息
	 * 
	 * @param context
	 * @param mark
	 */
	public void deleteByMark(Context context, String mark, boolean notice) {
		// Removes at most one row, since mark is the primary key.
		SQLiteDatabase database = MyDBOpenHelper.getInstance(context)
				.getWritableDatabase();
		database.delete(MessageTable.TABLE_NAME,
				MessageTable.KEY_MARK + " =? ", new String[] { mark });
		
		if (notice) {
			context.getContentResolver().notifyChange(
					Constants.MESSAGE_LIST_URI, null);
		}
	}
	
	
	/**
	 * 根据mark更新content
	 * 
	 * @param context
	 * @param mark
	 */
	public void updateMsgContent(Context context, String mark , String content ,boolean notice) {
		SQLiteDatabase database = MyDBOpenHelper.getInstance(context)
				.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Only content is overwritten; time, read state and visibility stay as they were.
		values.put(MessageTable.KEY_CONTENT, content);
		database.update(MessageTable.TABLE_NAME, values,
				MessageTable.KEY_MARK + " =? ", new String[] { mark });

		if (notice) {
			context.getContentResolver().notifyChange(
					Constants.MESSAGE_LIST_URI, null);
		}
	}
	
	
	
	/**
	 * 更新 消息是否可见
	 * 
	 * @param context
	 * @param mark
	 */
	public void updateMsgNotShow(Context context, String mark, boolean isShow) {
		SQLiteDatabase database = MyDBOpenHelper.getInstance(context)
				.getWritableDatabase();
		ContentValues values = new ContentValues();
		// isShow true writes 0 and false writes 1. Hiding also marks the row read, so it drops out
		// of the unread counts, which check is_read and not is_show.
		if (isShow) {
			values.put(MessageTable.KEY_IS_SHOW, 0);
		} else {
			values.put(MessageTable.KEY_IS_SHOW, 1);
			//这里顺便把删除消息设置为已读
			values.put(MessageTable.KEY_IS_READ, 1);
		}
		database.update(MessageTable.TABLE_NAME, values,
				MessageTable.KEY_MARK + " =? ", new String[] { mark });
		context.getContentResolver().notifyChange(Constants.MESSAGE_LIST_URI,
				null);

	}
	
	/**
	 * 根据SessionId删除消息
	 * 
	 * @param context
	 * @param SessionId
	 */
	public void deleteBySessionId(Context context, String SessionId,
			boolean notice) {
		SQLiteDatabase database = MyDBOpenHelper.getInstance(context)
				.getWritableDatabase();
		// Deletes every row of the session, whatever its type, visibility or read state.
		database.delete(MessageTable.TABLE_NAME, MessageTable.KEY_SESSION_ID
				+ " =? ", new String[] { SessionId });
		if (notice) {
			context.getContentResolver().notifyChange(
					Constants.MESSAGE_LIST_URI, null);
		}
	}

	/**
	 * 检查是否已经存在该条消息
	 * 
	 * @param context
	 * @param message
	 * @return
	 */
	public boolean checkMsg(Context context, Message message) {
		SQLiteDatabase database = MyDBOpenHelper.getInstance(context)
				.getReadableDatabase();

		// COUNT(*) always returns exactly one row, so moveToFirst succeeds even when nothing
		// matches. Because mark is the primary key, the count is 0 or 1.
		String sql = "SELECT COUNT(*) AS cNum FROM " + MessageTable.TABLE_NAME
				+ " WHERE mark = ?";

		Cursor cursor = database.rawQuery(sql, new String[] { message.getMark() });
		cursor.moveToFirst();
		int orderNum = cursor.getInt(cursor.getColumnIndex("cNum"));
		cursor.close();
		return orderNum > 0;
	}
	
	
	/**
	 * 处理申请加入群组消息，拒绝，同意后不显示消息
	 * 
	 * @param context
	 * @param message
	 */
	public void checkGroupRequestMsg(Context context, Message message, boolean notice) {
		SQLiteDatabase database = MyDBOpenHelper.getInstance(context)
				.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Every row whose expend_par equals the message's expand parameter is hidden and marked
		// read. The session is not checked, so all rows sharing that value change together.
		values.put(MessageTable.KEY_IS_SHOW, "1");
		//这里顺便把删除消息设置为已读
		values.put(MessageTable.KEY_IS_READ, "1");
		database.update(MessageTable.TABLE_NAME, values,
				MessageTable.KEY_EXPEND_PAR + " =? ", new String[] { message.getExpandPar()});
		
		if (notice) {
			context.getContentResolver().notifyChange(
					Constants.MESSAGE_LIST_URI, null);
		}
		
	}
	
	
	/**
	 * 清空消息中的聊天内容
	 */
	public void clearFriendMsg(Context context, String sessionId, boolean notice) {
		SQLiteDatabase database = MyDBOpenHelper.getInstance(context)
				.getWritableDatabase();
		// Same delete as deleteBySessionId: all rows of the session are removed, not only chat
		// rows.
		database.delete(MessageTable.TABLE_NAME, MessageTable.KEY_SESSION_ID
				+ " =? ", new String[] { sessionId });
		if (notice) {
			context.getContentResolver().notifyChange(
					Constants.MESSAGE_LIST_URI, null);
		}
	}

	/**
	 * 根据sessionId查询未读消息
	 * 
	 * @param context
	 * @param sessionId
	 * @return
	 */
	@SuppressWarnings("resource")
	public Message queryShowMsgDialog(Context context, String sessionId) {
		SQLiteDatabase database = MyDBOpenHelper.getInstance(context)
				.getReadableDatabase();

		// An aggregate over the session's unread rows without GROUP BY, so exactly one row comes
		// back. cNum counts rows with is_read 0, including sent ones, and the other columns come
		// from one of those rows chosen by SQLite. When the session has no unread rows, the row
		// still comes back with cNum 0 and NULL in the other columns, so the Message gets null
		// strings and zero numbers.
		String sql =
				"SELECT " +MessageTable.KEY_OTHER_SIDE_ID + "," +MessageTable.KEY_OTHER_SIDE_NAME
				+"," + MessageTable.KEY_CONTENT
				+","+MessageTable.KEY_OTHER_SIDE_HEADPIC
				+ 
				",COUNT(*) AS cNum"
				+ ", "+ MessageTable.KEY_MODULE+ ", "
				+ MessageTable.KEY_IS_GROUP+ ","
				
				+ MessageTable.KEY_GROUP_MEMBER_ID+ ","
				+ MessageTable.KEY_GROUP_MEMBER_NAME+ ","
				+ MessageTable.KEY_GROUP_MEMBER_HEADPIC+ ","
				
				+MessageTable.KEY_MESSAGE_TYPE+ ","
				+MessageTable.KEY_CONTENT_TYPE+ " FROM (SELECT * FROM "
						+ MessageTable.TABLE_NAME + " WHERE is_read=0 AND session_id=?"
						+ " ORDER BY time)";
		Cursor cursor = database.rawQuery(sql, new String[] { sessionId });

		// 初始化消息（其实就只便利了一次）

		cursor.moveToFirst();

		// Columns are read by name, so each name used below must appear in the select list above.
		Message message = new Message();
		message.setOtherSideId(cursor.getString(cursor
				.getColumnIndex(MessageTable.KEY_OTHER_SIDE_ID)));
		message.setOtherSideName(cursor.getString(cursor
				.getColumnIndex(MessageTable.KEY_OTHER_SIDE_NAME)));
		message.setOtherSideHeadpic(cursor.getString(cursor
				.getColumnIndex(MessageTable.KEY_OTHER_SIDE_HEADPIC)));
		message.setContent(cursor.getString(cursor
				.getColumnIndex(MessageTable.KEY_CONTENT)));
		// The aggregate count; for example, four unread rows in the session give 4.
		message.setUnReadCount(cursor.getInt(cursor.getColumnIndex("cNum")));
		
		message.setModule(cursor.getInt(cursor.getColumnIndex(MessageTable.KEY_MODULE)));
		
		// is_group is stored as an integer, and only the value 1 counts as a group message.
		message.setGroup(cursor.getInt(cursor.getColumnIndex(MessageTable.KEY_IS_GROUP)) == 1);
		
		message.setMessageType(cursor.getInt(cursor
				.getColumnIndex(MessageTable.KEY_MESSAGE_TYPE)));
		
		
		message.setGroupMemberId(cursor.getString(cursor
				.getColumnIndex(MessageTable.KEY_GROUP_MEMBER_ID)));
		
		
		message.setGroupMemberName(cursor.getString(cursor
				.getColumnIndex(MessageTable.KEY_GROUP_MEMBER_NAME)));
		message.setGroupMemberHeadpic(cursor.getString(cursor
				.getColumnIndex(MessageTable.KEY_GROUP_MEMBER_HEADPIC)));
		message.setContentType(cursor.getInt(cursor
				.getColumnIndex(MessageTable.KEY_CONTENT_TYPE)));
		
		cursor.close();
		return message;
	}

	/**
	 * 查询最近一条未读消息及其会话的未读条数
	 * 
	 * @param context
	 * @return 不存在未读消息时为null
	 */
	@SuppressWarnings("resource")
	public Message queryShowMsgDialog(Context context) {
		SQLiteDatabase database = MyDBOpenHelper.getInstance(context)
				.getReadableDatabase();

		// Uses the same type and visibility filters as queryLately plus is_read 0, groups by
		// session, sorts newest first and keeps one row ("0,1"). Module is not filtered here.
		Cursor cursor = database.query(MessageTable.TABLE_NAME, null,

				MessageTable.KEY_MESSAGE_TYPE + " !=? and "
						+ MessageTable.KEY_MESSAGE_TYPE + " !=? and "
						+ MessageTable.KEY_MESSAGE_TYPE + " !=? and "
						+ MessageTable.KEY_MESSAGE_TYPE + " !=? and "
						+ MessageTable.KEY_IS_SHOW + " =? and "
						+ MessageTable.KEY_IS_READ + " =? ",

						new String[] { "1004",
						"1007",
						"1008",
						"1009",
						"0",
						"0" },
						MessageTable.KEY_SESSION_ID, null, MessageTable.KEY_TIME + " desc ", "0,1");
		

		Message message = null;

		// No matching row means there is no unread message to show, so the cursor is closed and
		// null returned.
		if (cursor.moveToFirst()) {

			message = new Message();

			message.getMessageByCursor(cursor);
		} else {
			cursor.close();
			return null;
		}

		// Unread count of the chosen session, counting only received rows (is_send 0). The outer
		// cursor stays open until this one is read and is closed last.
		Cursor unreadCursor = database.query(MessageTable.TABLE_NAME,
				new String[] { "count(" + MessageTable.KEY_SESSION_ID + ")" },
				MessageTable.KEY_SESSION_ID + " =? and "
						+ MessageTable.KEY_IS_READ + " =? and "
						+ MessageTable.KEY_IS_SEND + " =? ", new String[] {
						message.getSessionId(), "0", "0" }, null, null, null);

		if (unreadCursor.moveToFirst()) {
			message.setUnReadCount(unreadCursor.getInt(0));
		}
		unreadCursor.close();
		cursor.close();
		return message;
	}

	/**
	 * 更新消息已发送成功 ,isSendSucc true 发送成功 false 发送失败
	 * 
	 * @param context
	 * @param mark
	 */
	public void msgSendSucc(Context context, String mark, boolean isSendSucc,
			boolean notice) {
		SQLiteDatabase database = MyDBOpenHelper.getInstance(context)
				.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Stored as 1 for success and 0 for failure, which is also the column default for rows
		// that never reach this update.
		values.put(MessageTable.KEY_SEND_SUCC, isSendSucc ? 1 : 0);
		database.update(MessageTable.TABLE_NAME, values,
				MessageTable.KEY_MARK + " =? ", new String[] { mark });
		if (notice) {
			context.getContentResolver().notifyChange(
					Constants.MESSAGE_LIST_URI, null);
		}
	}

	/**
	 * 清空消息表
	 * 
	 * @param context
	 */
	public void clearTable(Context context) {
		SQLiteDatabase database = MyDBOpenHelper.getInstance(context)
				.getWritableDatabase();
		// Deletes every row of the table and sends no notification.
		database.delete(MessageTable.TABLE_NAME, null, null);
	}

	/**
	 * 获取某一个sessionId的所有消息mark
	 * 
	 * @param context
	 * @param sessionId
	 * @return
	 */
	public List<String> getUnreadMsgMark(Context context, String sessionId) {
		SQLiteDatabase database = MyDBOpenHelper.getInstance(context)
				.getReadableDatabase();
		// Returns the marks of every row in the session, read or not, with no ORDER BY.
		Cursor cursor = database.query(MessageTable.TABLE_NAME,
				new String[] { MessageTable.KEY_MARK },
				MessageTable.KEY_SESSION_ID + " =? ",
				new String[] { sessionId }, null, null, null);
		List<String> markList = new ArrayList<String>();
		while (cursor.moveToNext()) {
			String mark = cursor.getString(cursor.getColumnIndex(MessageTable.KEY_MARK));
			markList.add(mark);
		}
		cursor.close();
		return markList;
	}

	/**
	 * 把多条未读消息设为已读
	 * 
	 * @param context
	 * @param marks 以逗号分隔的mark
	 */
	public void updateUnreadMsg(Context context, String marks, boolean notice) {
		SQLiteDatabase database = MyDBOpenHelper.getInstance(context)
				.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(MessageTable.KEY_IS_READ, 1);

		// One update statement per mark. For example, "a,b" runs two updates, and because Java's
		// split drops trailing empty strings, "a,b," also runs two. Marks that match no row change
		// nothing.
		String[] sMarks = marks.split(",");
		for (String mark : sMarks) {
			database.update(MessageTable.TABLE_NAME, values,
					MessageTable.KEY_MARK + " =? ", new String[] { mark });
		}
		if (notice) {
			context.getContentResolver().notifyChange(
					Constants.MESSAGE_LIST_URI, null);
		}
	}

}
