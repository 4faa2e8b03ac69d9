/*
 * Wraps blog (动态) operations behind Handler-based calls. Each network method builds a task with
 * success and fail callbacks, starts it, and on success updates the local blog table through the
 * shared BlogOperate. It then tells the caller's Handler with a message code. Query results carry
 * the blog list under "blog_list" and the logo info under "logo_info", with msg.what set to the
 * query type, so a handler must switch on both the query-type constants and Constants codes.
 * netQueryBlogList stores the first returned blog's id as a visit record, and checkNewBlog reads
 * that id back to ask the server whether newer blogs exist.
 */
package com.calmetix.center;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.calmetix.MyApplication;
import com.calmetix.aidl.IXmppManager;
import com.calmetix.common.CommonUtils;
import com.calmetix.common.Constants;
import com.calmetix.db.BlogOperate;
import com.calmetix.db.BlogVisitRecordOperate;
import com.calmetix.entity.Blog;
import com.calmetix.entity.BlogVisitRecord;
import com.calmetix.entity.LogoInfo;
import com.calmetix.entity.UserBasic;
import com.calmetix.map.location.LocationInfo;
import com.calmetix.task.BlogListTask;
import com.calmetix.task.CheckNewBlogTask;
import com.calmetix.task.DianZanOrXuTask;
import com.calmetix.task.IssueBlogTask;

import java.util.ArrayList;

/**
 * 动态中心，动态的所有外部接口都由这里提供 ;
 * 1：发布动态
 * 2：查询动态集合
 * 3：点赞和献花
 * 4：发送消息
 * 5：删除动态
 */
public class BlogCenter {

	/** 动态查询类型 0：第一次查询 1：查询新动态 2：查询旧动态 3：更新动态头部信息 **/
	public final static int QUERY_BLOG_TYPE_FIRST = 0;
	public final static int QUERY_BLOG_TYPE_NEW_BLOG = 1;
	public final static int QUERY_BLOG_TYPE_OLD_BLOG = 2;
	/**
	 * Never produced by a server query here: netQueryBlogList uses it as msg.what only when a
	 * first query returns no blogs, so the handler gets logo_info without blog_list.
	 */
	public final static int UPDATA_BLOG_HEADER_INFO = 3;
	
	private Context mContext;
	/**
	 * One BlogOperate is shared by every method and callback of this instance, so all reads and
	 * writes hit the same local table.
	 */
	private BlogOperate mBlogOperate;
	
	public BlogCenter(Context context) {
		mContext = context;
		mBlogOperate = new BlogOperate(mContext);
	}
	
	/**
	 * 发布动态
	 * @param classify 为1时发布成功后保存到本地数据库
	 * @param appertain
	 * @param locationInfo
	 * @param handler 发布成功或失败时收到通知
	 */
	public void issueBlog(final int classify, final String appertain, String content, String appendix, int type, LocationInfo locationInfo, 
			final Handler handler) {
		// 发动态
		Blog blog = new Blog();
		// An empty or null appendix leaves the Blog's appendix unset instead of storing an empty
		// value.
		if (!TextUtils.isEmpty(appendix)) {
			blog.setAppendix(appendix);
		}
		blog.setContent(content);
		blog.setType(type);
		blog.setLocationInfo(locationInfo);
		
		IssueBlogTask task = new IssueBlogTask(classify, appertain, new IssueBlogTask.SuccessCallback() {
			
			@Override
			public void success(Blog blog) {
				// The callback's Blog parameter shadows the one built above, so the stored row is
				// the Blog the task hands back. Nothing is cached when classify is not 1.
				if (classify == 1) {
					BlogCenter.this.mBlogOperate.insert(blog, true);
				}
				// The handler is optional here, unlike in netQueryBlogList.
				if (handler != null) {
					handler.sendEmptyMessage(Constants.HANDLER_ISSUE_BLOG_SUCC);
				}
			}
		}, new IssueBlogTask.FailCallback() {
			
			@Override
			public void fail() {
				if (handler != null) {
					handler.sendEmptyMessage(Constants.HANDLER_ISSUE_BLOG_FAIL);
				}
			}
		});
		// The assembled Blog is the task's only argument; classify and appertain go in through the
		// constructor.
		task.execute(blog);
	}
	

	/**
	 * 请求网络中的动态内容
	 * @param queryType 查询类型
	 * @param friendId 查询对象的ID
	 * @param blogId 查询的动态ID
	 * @param classify 动态分类，为1时缓存到本地数据库
	 * @param handler  获取网络中查询到的BlogList及BlogLogoInfo的Msg
	 */
	public void netQueryBlogList(final int queryType, final String friendId, String blogId, final int classify,
			final Handler handler) {
		BlogListTask task = new BlogListTask(new BlogListTask.SuccessCallback() {
			
			@Override
			public void success(ArrayList<Blog> list, LogoInfo info) {
				// An empty list never touches the cache or the visit record; it only reports
				// header info or no data.
				if (list.size() != 0) {
					// 第一次查询或查询新动态时 对数据进行缓存
					if (classify == 1 && (queryType == QUERY_BLOG_TYPE_FIRST || queryType == QUERY_BLOG_TYPE_NEW_BLOG)) {
						// A new-blog query wipes the table before inserting, so the cache holds
						// just that batch. A first query appends to whatever is there. For
						// example, a new query returning 5 blogs leaves exactly 5 rows.
						if (queryType == QUERY_BLOG_TYPE_NEW_BLOG) {
							mBlogOperate.clearTable();
						}
						mBlogOperate.batchInsert(list, false);
					}
					
					// 查询到新动态 保存查看动态的记录
					if (queryType != QUERY_BLOG_TYPE_OLD_BLOG) {
						// Old-blog pages are skipped, so the record keeps the id of the first blog
						// from a first or new query. That id is what checkNewBlog later compares
						// against.
						new BlogVisitRecordCenter(mContext).saveRecord(
								new BlogVisitRecord(friendId, classify, list.get(0).getId()));
					}
					
					Message msg = new Message();
					// The query type doubles as the message code, which lets one handler tell
					// first, new and old results apart.
					msg.what = queryType;
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("blog_list", list);
					bundle.putParcelable("logo_info", info);
					msg.setData(bundle);
					// The handler is dereferenced without a null check in every branch of this
					// callback, so callers must pass one.
					handler.sendMessage(msg);
				} else {
					// A first query with no blogs still delivers logo_info so the header can be
					// drawn. New or old queries with nothing get HANDLER_NO_DATA instead.
					if (queryType == QUERY_BLOG_TYPE_FIRST) {
						Message msg = new Message();
						msg.what = UPDATA_BLOG_HEADER_INFO;
						Bundle bundle = new Bundle();
						bundle.putParcelable("logo_info", info);
						msg.setData(bundle);
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(Constants.HANDLER_NO_DATA);	
					}
				}
				
			}
		}, 
		new BlogListTask.FailCallback() {
			
			@Override
			public void fail() {
				handler.sendEmptyMessage(Constants.HANDLER_DATA_GET_FAIL);
			}
		});
		// Arguments are positional strings: current user id, friendId, query type, blogId and
		// classify. MyApplication.mUser must already be set.
		task.execute(MyApplication.mUser.getUserid(), friendId, queryType + "", blogId, classify + "");
	}
	
	/**
	 * 请求本地数据库的动态内容，本地没有时请求网络
	 * @param handler  获取数据库中查询到的BlogList的Msg
	 */
	public void dbQueryBlogList(Handler handler) {
		ArrayList<Blog> blogList = mBlogOperate.queryAll();
		if (blogList == null || blogList.size() == 0) {
			// An empty cache falls back to a first network query for the current user with blog id
			// "0" and classify 1. That query also fills the cache, and its reply arrives through
			// the network callback rather than from here.
			netQueryBlogList(QUERY_BLOG_TYPE_FIRST, MyApplication.mUser.getUserid(), "0", 1, handler);
		} else {
			Message msg = new Message();
			// Cached results reuse QUERY_BLOG_TYPE_FIRST but carry no logo_info, so the handler
			// must tolerate its absence.
			msg.what = QUERY_BLOG_TYPE_FIRST;
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("blog_list", blogList);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Synchronous variant with no network fallback. It returns whatever queryAll gives, possibly
	 * empty or null.
	 */
	public ArrayList<Blog> dbQueryBlogList() {
		return mBlogOperate.queryAll();
	}
	
	/**
	 * 删除本地动态
	 * @param blogId
	 */
	public void deleteBlogById(String blogId) {
		
		mBlogOperate.deleteById(blogId);
	}
	
	/**
	 * 点赞和献花
	 * @param blogId　动态ID
	 * @param code 1：点赞 2：献花
	 * @param count 更新后的数量
	 */
	public void dianZanOrXu(final String blogId, final int code, int type, final int count) {
		// count is the already-computed total after the change and is written as-is. A failed
		// request leaves the local row untouched and reports nothing.
		DianZanOrXuTask task = new DianZanOrXuTask(new DianZanOrXuTask.SuccessCallback() {
			
			@Override
			public void success() {
				// Code 1 updates the laud count and code 2 the hiss count. Any other code still
				// reaches the server but changes nothing locally.
				if (code == 1) {
					BlogCenter.this.mBlogOperate.updateLaud(blogId, count);
				} else if (code == 2) {
					BlogCenter.this.mBlogOperate.updateHiss(blogId, count);
				}
			}
		}, new DianZanOrXuTask.FailCallback() {
			
			@Override
			public void fail() {

			}
		});
		task.execute(blogId, MyApplication.mUser.getUserid(), code + "", type + "");
	}
	
	/**
	 * 检查是否有新的动态
	 * @param targetId
	 */
	public void checkNewBlog(final String targetId, int classify, final Handler handler) {
		BlogVisitRecordOperate operate = new BlogVisitRecordOperate(mContext);
		String blogId = operate.queryLastBlogId(targetId, classify);
		// With no stored record the server is asked relative to blog id "0".
		blogId = TextUtils.isEmpty(blogId) ? "0" : blogId;
		CheckNewBlogTask task = new CheckNewBlogTask(
				new CheckNewBlogTask.SuccessCallback() {
					
					@Override
					public void success(boolean hasNew) {
						// Only a positive answer produces a message; no new blogs means the
						// handler hears nothing.
						if (hasNew) {
							handler.sendEmptyMessage(Constants.HANDLER_CHECK_NEW_BLOG);
						}
					}
				}, null);
		task.execute(targetId, blogId, classify + "");
	}
	
	/**
	 * 通知 点赞 献花
	 */
	public void sendMessage(UserBasic friend, String blogId, int code, IXmppManager xmppManager) {
		MessageCenter mMessageCenter = new MessageCenter();
		// The code is sent as the message content and the blog id as the last constructor
		// argument.
		com.calmetix.entity.Message message = new com.calmetix.entity.Message(friend.getUserid(), friend.getNickname(), friend.getHeadpic(), Constants.MESSAGE_TYPE_BLOG_REPLY, Constants.MESSAGE_CONTENT_TYPE_DEFAULT, code + "", false, blogId);
		message.setModule(Constants.MESSAGE_FOR_BLOG);
        // The local clock is shifted by MyApplication.timeOffset before stamping the message.
        message.setTime(CommonUtils.getCurrentTime() + MyApplication.timeOffset);
        // The mark is the decimal string of the absolute hashCode of other-side id + time +
        // content, so two sends differing in any of these normally get different marks.
        message.setMark(Math.abs((message.getOtherSideId() + message.getTime() + message.getContent()).hashCode()) + "");
        message.setRecordUserId(message.getOtherSideId());
        mMessageCenter.sendMsg(mContext, message, xmppManager, null);
	}
}
