/*
 * Handles group operations. Each starts a server task and, on success, opens a new thread for
 * IXmppManager calls, whose RemoteException is caught there. Local changes through GroupOperate
 * and MessageOperate come after those calls, and results go to an optional Handler. Member notices
 * (the groupQuery message, dissolve, kick-out, mute) are built as Message entities stamped with
 * the offset clock and a hash mark, then sent through MessageCenter.sendMsg. Create and join write
 * the local group row only after the remote calls return without exception. exitGroup and
 * destoryGroup use the GroupOperate and MessageOperate passed by the caller for part of their
 * cleanup.
 */
package com.calmetix.center;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.aidl.IXmppManager;
import com.calmetix.common.CommonUtils;
import com.calmetix.common.Constants;
import com.calmetix.db.GroupOperate;
import com.calmetix.db.MessageOperate;
import com.calmetix.entity.Friend;
import com.calmetix.entity.Group;
import com.calmetix.entity.Message;
import com.calmetix.entity.User;
import com.calmetix.task.CreateGroupTask;
import com.calmetix.task.DropGroupTask;
import com.calmetix.task.ExitGroupTask;
import com.calmetix.task.GroupListTask;
import com.calmetix.task.JoinGroupTask;
import com.calmetix.task.SetGroupMemberStatusTask;
import com.calmetix.utils.LogController;
import com.calmetix.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 群中心，所有群相关的操作都由这里提供
 * 如：创建群，加入群，退出群，解散群，群ID列表等功能
 */
public class GroupCenter {
	
	/**
	 * Shared by queryGroupIds, refreshGroupList, createGroup and prohibitSpeak; other methods
	 * create their own or take one as a parameter.
	 */
	private GroupOperate mGroupOperate;
	private Context mContext;
	
	public GroupCenter(Context context) {
		mGroupOperate = new GroupOperate();
		mContext = context;
	}
	
	/**
	 * 初始化群组 参加群
	 */
	public void initGroups(final List<Group> groups , final IXmppManager xmppManager) {
		//群的登录信息现在使用异步模式
		if (xmppManager != null) {
			// A null xmppManager skips joining entirely with no notice. Otherwise every group is
			// joined in turn on one background thread.
			new Thread() {
				public void run() {
					for (Group group : groups) {
						try {
							LogController.d("LOG_JOINGROUP","GroupCenter initGroups()");
							// A RemoteException for one group is printed and the loop moves on to
							// the next.
							xmppManager.joinGroup(group.getId(), MyApplication.mUser.getUserid());
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				};
			}.start();
		}
	}
	
	/**
	 * 创建群 当创建成功后登录到群并且保存到本地数据库
	 * @param group
	 * @param xmppManager
	 * @param handler
	 */
	public void createGroup(final Group group, final IXmppManager xmppManager, final Handler handler) {
		CreateGroupTask task = new CreateGroupTask(new CreateGroupTask.SuccessCallback() {
			
			@Override
			public void success(final Group group) {
				// The callback's Group shadows the argument, so the group id used below is the one
				// the server task returned.
				new Thread() {
					@Override
					public void run() {
						try {
							// Order matters: create the room, join it, then store the group
							// locally. An exception in either remote call skips the insert and
							// reports failure. xmppManager is used here without a null check.
							xmppManager.createGroup(group.getId());
							LogController.d("LOG_JOINGROUP","GroupCenter createGroup()");
							xmppManager.joinGroup(group.getId(), MyApplication.mUser.getUserid());
							mGroupOperate.insert(mContext, group, true);
							if (handler != null) {
								handler.sendEmptyMessage(Constants.HANDLER_CREATE_GROUP_SUCC);
							}
						} catch (RemoteException e) {
							e.printStackTrace();
							if (handler != null) {
								handler.sendEmptyMessage(Constants.HANDLER_CREATE_GROUP_FAIL);
							}
						}
					}
				}.start();
			}
		}, new CreateGroupTask.FailCallback() {
			
			@Override
			public void fail() {
				if (handler != null) {
					handler.sendEmptyMessage(Constants.HANDLER_CREATE_GROUP_FAIL);
				}
			}
		});
		task.execute(group);
	}
	
	/**
	 * 群查询
	 * @param group
	 * @param data
	 * @param xmppManager
	 */
	public void groupQuery(Group group, List<Friend> data, IXmppManager xmppManager) {
		MessageCenter mMessageCenter = new MessageCenter();
		for (Friend friend : data) {
			// Sends one message per Friend in data, with the group name as content and the group
			// id as the last argument.
			Message message = new Message(friend.getUserid(), friend.getNickname(), friend.getHeadpic(), 1005, Constants.MESSAGE_CONTENT_TYPE_DEFAULT, group.getName(), false, group.getId());
			message.setTime(CommonUtils.getCurrentTime() + MyApplication.timeOffset);
			// Mark built the same way as for other notices: abs hashCode of other-side id + time +
			// content, as a string.
			message.setMark(Math.abs((message.getOtherSideId() + message.getTime() + message.getContent()).hashCode()) + "");
			message.setRecordUserId(message.getOtherSideId());
			mMessageCenter.sendMsg(mContext, message, xmppManager, null);
		}
	}
	
	/**
	 * 加入群
	 * @param context
	 * @param groupId
	 * @param handler
	 * @param xmppManager
	 */
	public void joinGroup(final Context context, final String groupId, String mark, final Handler handler, final IXmppManager xmppManager) {
		JoinGroupTask task = new JoinGroupTask(new JoinGroupTask.SuccessCallback() {
			
			@Override
			public void success(final Group group) {

				new Thread() {
					@Override
					public void run() {
						try {
							LogController.d("LOG_JOINGROUP","GroupCenter joinGroup()");
							// Joins with the groupId argument but stores the Group returned by the
							// task. A RemoteException is only printed, so the handler then
							// receives neither success nor fail.
							xmppManager.joinGroup(groupId, MyApplication.mUser.getUserid());
							new GroupOperate().insert(context, group, false);
							if (handler != null) {handler.sendEmptyMessage(Constants.HANDLER_JOIN_GROUP_SUCC);}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		}, new JoinGroupTask.FailCallback() {
			
			@Override
			public void fail() {
				if (handler != null) {handler.sendEmptyMessage(Constants.HANDLER_JOIN_GROUP_FAIL);}
			}
		});
		task.execute(MyApplication.mUser.getUserid(), groupId);
	}
	
	/**
	 * 退出群
	 * @param context
	 * @param groupId
	 * @param groupOperate
	 * @param handler
	 * @param messageOperate
	 * @param xmppManager
	 */
	public void exitGroup(final Context context, final String groupId, final GroupOperate groupOperate, final Handler handler, 
			final MessageOperate messageOperate, final IXmppManager xmppManager) {
		ExitGroupTask nettask = new ExitGroupTask(new ExitGroupTask.SuccessCallback() {
			
			@Override
			public void success() {
				new Thread() {
					@Override
					public void run() {
						try {
							// Leave the room first, then clear messages keyed by the group id,
							// then delete the group row, and only then report success. A null
							// xmppManager reports failure even though the server call already
							// succeeded.
							if (xmppManager != null) {
								xmppManager.exitGroup(groupId);
								messageOperate.clearFriendMsg(context, groupId, true);
								groupOperate.deleteByGid(context, groupId, true);
								if (handler != null) {handler.sendEmptyMessage(Constants.HANDLER_EXIT_GROUP_SUCC);}
							} else {
								if (handler != null) {handler.sendEmptyMessage(Constants.HANDLER_EXIT_GROUP_FAIL);}
							}
						} catch (RemoteException e) {
							e.printStackTrace();
							if (handler != null) {handler.sendEmptyMessage(Constants.HANDLER_EXIT_GROUP_FAIL);}
						}
					}
				}.start();
			}
		}, new ExitGroupTask.FailCallback() {
			
			@Override
			public void fail() {
				if (handler != null) {handler.sendEmptyMessage(Constants.HANDLER_EXIT_GROUP_FAIL);}
			}
		});
		// Only the group id is sent; unlike joinGroup, no user id is passed.
		nettask.execute(groupId);
	}

	/**
	 * 删除群:先解散群 再给每个群成员发送解散信息 并删除本地的群消息和群信息
	 * @param context
	 * @param group
	 * @param handler
	 * @param xmppManager
	 */
	public void destoryGroup(final Context context, final Group group, final GroupOperate groupOperate, final Handler handler, 
			final MessageOperate messageOperate, final IXmppManager xmppManager) {
		DropGroupTask task = new DropGroupTask(new DropGroupTask.SuccessCallback() {
			
			@Override
			public void success(final List<User> users) {
				new Thread() {
					@Override
					public void run() {
						try {
							if (xmppManager != null) {
								// Members are notified and local data removed only when the remote
								// destroy returns true. False reports HANDLER_DROP_GROUP_FAIL and
								// leaves local data as is.
								boolean isDestory = xmppManager.destoryGroup(group.getId());
								if (isDestory) {
									// 给群成员发送消息
									MessageCenter mMessageCenter = new MessageCenter();
									for (User u : users) {
										// Every user returned by the server task gets one dissolve
										// notice carrying the group name and id.
										Message msg = new Message(u.getUserid(), u.getNickname(), u.getHeadpic(),
												Constants.MESSAGE_TYPE_DROP_GROUP, Constants.MESSAGE_CONTENT_TYPE_DEFAULT, group.getName(),false, group.getId());
										msg.setTime(CommonUtils.getCurrentTime()+MyApplication.timeOffset);
										msg.setMark(Math.abs((msg.getOtherSideId() + msg.getTime() + msg.getContent()).hashCode()) + "");
										msg.setRecordUserId(msg.getOtherSideId());
										mMessageCenter.sendMsg(mContext, msg, xmppManager, null);
									}
									// 删除群和群消息
									deleleGroupAndMsg(group.getId());
									// 通知删除成功
									if (handler != null) {
										handler.sendEmptyMessage(100023);
									}
								} else {
									if (handler != null) {
										handler.sendEmptyMessage(Constants.HANDLER_DROP_GROUP_FAIL);
									}
								}
							} else {
								if (handler != null) {
									handler.sendEmptyMessage(Constants.HANDLER_DROP_GROUP_FAIL);
								}
							}
						} catch (RemoteException e) {
							e.printStackTrace();
							if (handler != null) {
								handler.sendEmptyMessage(Constants.HANDLER_DROP_GROUP_FAIL);
							}
						}
						super.run();
					}
				}.start();
			}
		}, new DropGroupTask.FailCallback() {
			
			@Override
			public void fail() {
				if (handler != null) {handler.sendEmptyMessage(Constants.HANDLER_DROP_GROUP_FAIL);}
			}
		});
		task.execute(group.getId());
	}

	/**
	 * 删群及其该群的历史聊天记录
	 * @param gId
	 */
	public void deleleGroupAndMsg(String gId) {
		// Uses fresh operate objects and deletes messages by session id, whereas exitGroup clears
		// them through clearFriendMsg.
		new GroupOperate().deleteByGid(mContext, gId, true);
		new MessageOperate().deleteBySessionId(mContext, gId, true);
	}
	/**
	 * 将群成员踢出群 Remove Group Member
	 * @param group
	 * @param nickname
	 * @param headpic
	 * @param xmppManager
	 */
	public void removeGroupMember(Group group, String userid, String nickname, String headpic, IXmppManager xmppManager) {
		
		MessageCenter mMessageCenter = new MessageCenter();
		// Kick-out notice to a single member; content is the group name, and the last argument is
		// the group id.
		Message message = new Message(userid, nickname, headpic, Constants.MESSAGE_TYPE_GROUP_KICK_OUT, Constants.MESSAGE_CONTENT_TYPE_DEFAULT, group.getName(), false, group.getId());
		message.setTime(CommonUtils.getCurrentTime() + MyApplication.timeOffset);
		message.setMark(Math.abs((message.getOtherSideId() + message.getTime() + message.getContent()).hashCode()) + "");
		message.setRecordUserId(message.getOtherSideId());
		mMessageCenter.sendMsg(mContext, message, xmppManager, null);
	}
	
	/**
	 * 设置禁言和解禁群成员
	 * @param group
	 * @param userid
	 * @param nickname
	 * @param headpic
	 * @param xmppManager
	 */
	public void prohibitSpeak(Group group, String userid, String nickname, String headpic, String type, IXmppManager xmppManager) {
		
		MessageCenter mMessageCenter = new MessageCenter();
		// Mute notice; unlike the kick-out, the content is the caller's type string, not the group
		// name.
		Message message = new Message(userid, nickname, headpic, Constants.MESSAGE_TYPE_GROUP_PROHIBIT_SPEAK, Constants.MESSAGE_CONTENT_TYPE_DEFAULT, type, false, group.getId());
		message.setTime(CommonUtils.getCurrentTime() + MyApplication.timeOffset);
		message.setMark(Math.abs((message.getOtherSideId() + message.getTime() + message.getContent()).hashCode()) + "");
		message.setRecordUserId(message.getOtherSideId());
		mMessageCenter.sendMsg(mContext, message, xmppManager, null);
	}
	
	/**
	 * 获取群ID列表
	 * @param context
	 * @return
	 */
	public ArrayList<String> queryGroupIds(Context context) {
		// Reads through the stored context; the context argument is not used.
		return mGroupOperate.queryGroupIds(mContext);
	}
	
	/**
	 * 刷新群列表
	 */
	public void refreshGroupList() {
		GroupListTask task = new GroupListTask(new GroupListTask.SuccessCallback() {
			
			@Override
			public void success(List<Group> list) {
				// Replaces the whole local group table with the server list; failure shows a
				// system-error toast.
				mGroupOperate.clearTable(mContext);
				mGroupOperate.batchInsert(mContext, list);
			}
		}, new GroupListTask.FailCallback() {
			
			@Override
			public void fail() {
				ToastUtil.getToast(mContext, R.string.toast_system_error).show();
			}
		});
		// Takes no arguments, unlike the other tasks here, which are given the current user id or
		// a group id.
		task.execute();
	}
	
	/**
	 * 禁言群成员
	 * @param gId
	 * @param flag
	 * @param userId
	 */
	public void prohibitSpeak(final String gId, final String flag, String userId) {
		SetGroupMemberStatusTask setGroupMemberStatusTask = new SetGroupMemberStatusTask(new SetGroupMemberStatusTask.SuccessCallback() {
			
			@Override
			public void success() {
				// On success the flag is stored as the group's open state locally; userId goes
				// only to the server. Failure is ignored.
				mGroupOperate.updateIsOpen(mContext, gId, flag, true);
			}
		}, new SetGroupMemberStatusTask.FailCallback() {
			
			@Override
			public void fail() {
				
			}
		});
		setGroupMemberStatusTask.execute(gId, userId, flag);
	}
}
