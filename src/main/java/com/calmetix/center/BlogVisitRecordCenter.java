/*
 * Keeps one visit record per id and type. saveRecord updates the existing row when a last blog id
 * is found for them, and inserts a new one otherwise.
 */
package com.calmetix.center;

import android.content.Context;

import com.calmetix.db.BlogVisitRecordOperate;
import com.calmetix.entity.BlogVisitRecord;

/**
 * 有记录动态被用户查看到哪个位置的辅助类
 */
public class BlogVisitRecordCenter {
	
	private Context mContext;
	private BlogVisitRecordOperate mOperate;
	
	public BlogVisitRecordCenter(Context context) {
		mContext = context;
		mOperate = new BlogVisitRecordOperate(mContext);
	}
	
	public void saveRecord(BlogVisitRecord record) {
		String blogId = mOperate.queryLastBlogId(record.getId(), record.getType());
		// Only a null lookup counts as missing; any returned id, even an empty one, leads to an
		// update.
		if (blogId != null) {
			mOperate.updateById(record);
		} else {
			mOperate.insert(record);
		}
	}
}
