/*
 * Provides contact operations, each sending a server task with the current user id. On success the
 * change is mirrored into the local friend table through the shared FriendOperate, and failures go
 * to an optional Handler or a toast. refreshFriendList replaces the whole table with the server's
 * list. shieldFriend folds several operations into one flag: the flag picks the status sent to the
 * server, then decides whether the friend's local status is changed, the friend re-inserted, or
 * deleted. Every nonzero flag also wipes the chat history on the server and locally.
 */
package com.calmetix.center;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.common.Constants;
import com.calmetix.db.FriendOperate;
import com.calmetix.db.MessageOperate;
import com.calmetix.entity.Friend;
import com.calmetix.task.AddFriendTask;
import com.calmetix.task.ClearFriendMsgTask;
import com.calmetix.task.DeleteFriendTask;
import com.calmetix.task.DeleteInviteTask;
import com.calmetix.task.FriendListTask;
import com.calmetix.utils.LogController;
import com.calmetix.utils.ToastUtil;

import java.util.List;

/**
 * 联系人中心，联系人相关操作都由这里提供
 */
public class FriendCenter {
	
	private Context mContext;
	private FriendOperate mFriendOperate;


	public FriendCenter(Context context) {
		mContext = context;
		mFriendOperate = new FriendOperate();
	}
	
	/**
	 * 刷新联系人
	 */
	public void refreshFriendList() {
		// Without a handler, failures are silent; success never notifies a handler in either
		// overload.
		refreshFriendList(null);
	}
	public void refreshFriendList(final Handler handler) {
		LogController.d("sip_reg_info", "refreshFriendList");
		FriendListTask task = new FriendListTask(new FriendListTask.SuccessCallback() {
			
			@Override
			public void success(final List<Friend> list) {
				 // Clearing before inserting makes the table exactly the server list, dropping
				 // local-only entries.
				 mFriendOperate.clearTable(mContext);
                 mFriendOperate.batchInsert(mContext, list);
			}
		}, 
		new FriendListTask.FailCallback() {
			
			@Override
			public void fail() {
				if (handler != null) {handler.sendEmptyMessage(Constants.HANDLER_QUERY_FRIEND_FAIL);}
			}
		});
		task.execute(MyApplication.mUser.getUserid());
	}
	
	/**
	 * 添加联系人
	 */
	public void addFriend(final String friendId, final Handler handler, final boolean isRefreshFriendList) {
		AddFriendTask task = new AddFriendTask(new AddFriendTask.SuccessCallback() {
			
			@Override
			public void success(Friend friend) {
				// isRefreshFriendList is passed straight to the insert; its effect lies in
				// FriendOperate.
				mFriendOperate.insert(mContext, friend, isRefreshFriendList);
				if (handler != null) {handler.sendEmptyMessage(Constants.HANDLER_ADD_FRIEND_SUCCESS);}
			}
		}, new AddFriendTask.FailCallback() {
			
			@Override
			public void fail() {
				if (handler != null) {handler.sendEmptyMessage(Constants.HANDLER_ADD_FRIEND_FAIL);}
			}
		});
		task.execute(MyApplication.mUser.getUserid(), friendId);
	}
	
	/**
	 * 屏蔽联系人 取消屏蔽 删除联系人 导入联系人
	 * @param friend
	 * @param handler
	 * @param flag 操作类型，0为屏蔽联系人，其他值会先清空聊天记录
	 */
	public void shieldFriend(final Friend friend, final Handler handler, final int flag) {
		int status = flag;
		// Only the status sent to the server is adjusted: flag 0 on a friend with status 2 sends
		// 3, and any other combination sends the flag unchanged. The local branches below still
		// switch on the original flag.
		if (status == 0 && friend.getStatus() == 2) {
			status = 3;
		}
		DeleteFriendTask task = new DeleteFriendTask(new DeleteFriendTask.SuccessCallback() {
			
			@Override
			public void success() {
				switch (flag) {
				case 0:
					// With flag 0, a friend with status 1 is kept locally with status 0, and a
					// friend with any other status is removed from the local table.
					if (friend.getStatus() == 1) {
						mFriendOperate.friendStatus(mContext,friend.getUserid(), 0, true);
					} else {
						mFriendOperate.deleteByFid(mContext, friend.getUserid(), false);
					}
					break;
				default:
					(new ClearFriendMsgTask()).execute(MyApplication.mUser.getUserid(),friend.getUserid() );  //删除服务器聊天记录
					(new MessageOperate()).clearFriendMsg(mContext, MyApplication.mUser.getUserid()+friend.getUserid(), true);//清空数据库聊天记录
					// By now chat history is already cleared. Flag 2 re-inserts the friend as a
					// network-type contact with status 2, flag 4 deletes it, and any other nonzero
					// flag becomes the friend's local status. The local session key is current
					// user id followed by friend id.
					if (flag == 2) {
						friend.setType(Constants.FRIEND_TYPE_NETWORK);
						friend.setStatus(2);
						mFriendOperate.insert(mContext, friend, false);
					} else if (flag != 4) {
						mFriendOperate.friendStatus(mContext, friend.getUserid(), flag, true);
					} else {
						mFriendOperate.deleteByFid(mContext, friend.getUserid(), true);
					}
					break;
				}
				
				if (handler != null) {
					Message msg = new Message();
					// arg1 carries the original flag, so one handler can tell which operation
					// succeeded or failed.
					msg.arg1 = flag;
					msg.what = Constants.HANDLER_SHIELD_FRIEND_OPERATE_SUCC;
					handler.sendMessage(msg);
				}
			}
		}, new DeleteFriendTask.FailCallback() {
			
			@Override
			public void fail() {
				if (handler != null) {
					Message msg = new Message();
					msg.arg1 = flag;
					msg.what = Constants.HANDLER_SHIELD_FRIEND_OPERATE_FAIL;
					handler.sendMessage(msg);
				}
			}
		});
		// The server gets the possibly adjusted status as a string, after the two user ids.
		task.execute(MyApplication.mUser.getUserid(), friend.getUserid(), status + "");
	}
	
	/**
	 * 是否是有本地的联系人
	 */
	public boolean isFriend(Context context, String fid) {
		// Uses the passed context rather than the stored one.
		return mFriendOperate.isFriend(context, fid);
	}
	
	/**
	 * 删除邀请的人
	 * @param fid
	 */
	public void removeFriend(Context context, final String fid) {
		// Success removes the contact from the local table; failure only shows a toast through the
		// stored context.
		DeleteInviteTask mDeleteInviteTask = new DeleteInviteTask(new DeleteInviteTask.SuccessCallback() {
			
			@Override
			public void success() {
				// 删除邀请的人回调
				mFriendOperate.deleteByFid(mContext, fid, true);
			}
		}, new DeleteInviteTask.FailCallback() {
			
			@Override
			public void fail() {
				ToastUtil.getToast(mContext, R.string.toast_operate_fail).show();
			}
		});
		mDeleteInviteTask.execute(MyApplication.mUser.getUserid(), fid);
	}
}
