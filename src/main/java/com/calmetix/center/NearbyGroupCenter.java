/*
 * Coordinates nearby-group work across server task objects that report through success and fail
 * callbacks, the IXmppManager binder interface, and the local tables behind NearbyGroupOperate and
 * MessageOperate. Create, join, exit and drop each run their server task first. Only that task's
 * success callback starts a background thread, which makes the XMPP call, then updates local
 * storage, then posts a Constants result code to the caller's Handler. Notices to other users are
 * built as Message objects with a hashed mark and sent through a new MessageCenter. The context,
 * the group table helper and a lazily created location manager are shared by all calls on one
 * instance.
 */
package com.calmetix.center;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.calmetix.MyApplication;
import com.calmetix.aidl.IXmppManager;
import com.calmetix.common.CommonUtils;
import com.calmetix.common.Constants;
import com.calmetix.db.MessageOperate;
import com.calmetix.db.NearbyGroupOperate;
import com.calmetix.entity.Friend;
import com.calmetix.entity.Group;
import com.calmetix.entity.Message;
import com.calmetix.entity.NearbyGroup;
import com.calmetix.entity.User;
import com.calmetix.map.location.AbsLocationManager;
import com.calmetix.map.location.LocationInfo;
import com.calmetix.map.location.LocationManagerFactory;
import com.calmetix.map.location.MLocationListener;
import com.calmetix.task.AddNearbyGroupMemberTask;
import com.calmetix.task.AddNearbyLocaleTask;
import com.calmetix.task.CreateNearbyGroupTask;
import com.calmetix.task.DeleteLocationInfoTask;
import com.calmetix.task.DropNearbyGroupTask;
import com.calmetix.task.ExitNearbyGroupTask;
import com.calmetix.task.NearbyGroupRecordTask;
import com.calmetix.task.NearbyGroupRequestFriendListTask;
import com.calmetix.task.NearbyGroupsTask;
import com.calmetix.task.NearbyLocalesTask;
import com.calmetix.task.SearchNearbyGroupTask;
import com.calmetix.task.SearchRoundNearbyGroupTask;
import com.calmetix.task.SetMemberStatusTask;
import com.calmetix.utils.LogController;

import java.util.List;

/**
 * 群组相关数据操作
 * 
 */
public class NearbyGroupCenter {
	
	/**
	 * The context is assigned only here and is used for every local database call and for choosing
	 * the location mode.
	 */
	public NearbyGroupCenter (Context context) {
		mContext=context;
	}
	
	private Context mContext;
	
	/**
	 * Shared by most methods that touch the local group table; joinGroup creates its own instance
	 * inside its thread.
	 */
	private NearbyGroupOperate mNearbyGroupOperate = new NearbyGroupOperate();
	
	/**
	 * Created on the first searchRoundNearbyGroup call and reused afterwards, so later searches
	 * keep the mode chosen at that first call.
	 */
	private AbsLocationManager locationManager ;
	
	/**
	 * 加入列表中的所有群组
	 * @param nearbyGroupList
	 * @param xmppManager
	 */
	public void initGroups(final List<NearbyGroup> nearbyGroupList,final IXmppManager xmppManager){
		// Joins run on a new thread so the binder calls do not block the caller. The loop
		// continues after a RemoteException, so one failed group does not stop the rest. An empty
		// list joins nothing. Each join uses the id from MyApplication.mUser, which must already
		// be set.
		new Thread(){
			public void run() {
				for (NearbyGroup nearbyGroup : nearbyGroupList) {
					try{
						LogController.d("LOG_JOINGROUP", "NearbyGroupCenter initGroups()");
						xmppManager.joinGroup(nearbyGroup.getId(), MyApplication.mUser.getUserid());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	/**
	 * 获取周围的地点信息
	 * @param locInfo
	 * @param successCallback
	 * @param failCallback
	 */
	public void getLocationInfoList(LocationInfo locInfo,NearbyLocalesTask.SuccessCallback successCallback,NearbyLocalesTask.FailCallback failCallback){
		// Coordinates reach the task as strings built by concatenation, so a latitude of 31.2 is
		// passed as "31.2"; results arrive only through the given callbacks.
		new NearbyLocalesTask(successCallback,failCallback).execute(locInfo.getLatitude()+"",locInfo.getLongitude()+"");
	}
	
	
	/**
	 * 添加地理位置信息到服务器
	 * @param locInfo
	 * @param successCallback
	 * @param failCallback
	 */
	public void addLocateName(LocationInfo locInfo,AddNearbyLocaleTask.SuccessCallback successCallback,AddNearbyLocaleTask.FailCallback failCallback){
		// Sends latitude, longitude and the address text in that order; the callbacks are handed
		// to the task unchanged.
		new AddNearbyLocaleTask(successCallback,failCallback).execute(locInfo.getLatitude()+"",locInfo.getLongitude()+"",locInfo.getAddress());
	}
	

	/**
	 * 创建群组
	 * @param nearbyGroup
	 */
	public void createNearbyGroup(final NearbyGroup nearbyGroup,final Handler handler,final IXmppManager xmppManager){
		// The server task runs first, and only its success starts the XMPP room creation, the join
		// and the local insert. A server failure goes straight to the fail code without touching
		// XMPP or the database.
		CreateNearbyGroupTask task=new CreateNearbyGroupTask(new CreateNearbyGroupTask.SuccessCallback() {
			
			@Override
			public void success(NearbyGroup nearbyGroup) {
				new Thread(){
					public void run() {
						try {
							// This nearbyGroup is the success callback's argument, not the method
							// parameter, so the ids used here come from the task's result.
							xmppManager.createGroup(nearbyGroup.getId());
							LogController.d("LOG_JOINGROUP", "NearbyGroupCenter createNearbyGroup()");
							xmppManager.joinGroup(nearbyGroup.getId(), MyApplication.mUser.getUserid());
							// The local row is written only after both XMPP calls succeed; a
							// RemoteException from either skips it and reports failure instead.
							mNearbyGroupOperate.insert(mContext, nearbyGroup,true);
							if(handler != null){
								handler.sendEmptyMessage(Constants.HANDLER_CREATE_NEARBY_GROUP_SUCC);
							}
						} catch (RemoteException e) {
							e.printStackTrace();
							if(handler != null){
								handler.sendEmptyMessage(Constants.HANDLER_CREATE_NEARBY_GROUP_FAIL);
							}
						}
					};
				}.start();
			}
		}, new CreateNearbyGroupTask.FailCallback() {
			
			@Override
			public void fail() {
				if(handler != null){
					handler.sendEmptyMessage(Constants.HANDLER_CREATE_NEARBY_GROUP_FAIL);
				}
			}
		});
		task.execute(nearbyGroup);
	}
	
	/**
	 * 更新群组信息列表
	 */
	public void updateNearbyGroupList(final Handler mHandler){
		// On success the local table is replaced wholesale: it is cleared, then refilled from the
		// result. Groups missing from the result vanish locally, and an empty result leaves the
		// table empty. On failure the table is left as it was.
		NearbyGroupsTask task=new NearbyGroupsTask(new NearbyGroupsTask.SuccessCallback() {
			
			@Override
			public void success(List<NearbyGroup> resultList) {
				/*清空本地群组表*/
				mNearbyGroupOperate.clearTable(mContext);
				/*将群组列表写入本地群组表*/
				mNearbyGroupOperate.batchInsert(mContext, resultList);
				
				if(mHandler != null){
					mHandler.sendEmptyMessage(Constants.HANDLER_GET_NEARBY_GROUPS_SUCC);
				}
			}
		}, new NearbyGroupsTask.FailCallback() {
			
			@Override
			public void fail() {
				if(mHandler != null){
					mHandler.sendEmptyMessage(Constants.HANDLER_GET_NEARBY_GROUPS_FAIL);
				}
			}
		});
		task.execute();
	}
	
	/***
	 * 获取群组列表:从本地SQLLite库中取数
	 * @return
	 */
	public List<NearbyGroup> getNearbyGroupList(){
		// The result reflects the last updateNearbyGroupList refresh plus any later local inserts
		// and deletes made by this class.
		return mNearbyGroupOperate.queryAll(mContext);
	}
	
	/**
	 * 执行群组记录请求
	 * @param gId
	 * @param successCallback
	 * @param failCallback
	 */
	public void nearbyGroupRecord(String gId,NearbyGroupRecordTask.SuccessCallback successCallback,NearbyGroupRecordTask.FailCallback failCallback){
		new NearbyGroupRecordTask(successCallback,failCallback).execute(gId);
	}
	
	/**
	 * 获取群组邀请人员列表
	 * @param gId
	 * @param successCallback
	 * @param failCallback
	 */
	public void queryRequestFriends(String gId,NearbyGroupRequestFriendListTask.SuccessCallback successCallback,NearbyGroupRequestFriendListTask.FailCallback failCallback){
		// The current user's id is sent along with the group id, so MyApplication.mUser must be
		// set.
		new NearbyGroupRequestFriendListTask(successCallback,failCallback).execute(gId,MyApplication.mUser.getUserid());
	}
	
	
	/**
	 * 邀请朋友加入群
	 * @param nearbyGroup
	 * @param friendList
	 * @param xmppManager
	 */
	public void groupInvite(NearbyGroup nearbyGroup,List<Friend> friendList,IXmppManager xmppManager){
		// Sends one invitation per friend, addressed to that friend with type code 1012, the group
		// name as content and the group id as the last argument. Each send passes a null listener,
		// so no per-friend result is reported, and an empty list sends nothing.
		MessageCenter messageCenter=new MessageCenter();
		for (Friend friend : friendList) {
			Message msg = new Message(friend.getUserid(), friend.getNickname(), friend.getHeadpic(), 1012, Constants.MESSAGE_CONTENT_TYPE_DEFAULT,nearbyGroup.getName(), false,nearbyGroup.getId());
			msg.setTime(CommonUtils.getCurrentTime() + MyApplication.timeOffset);
			// The mark is the absolute hashCode of the other-side id, time and content joined as
			// text. For id u7, time 1000 and content Team, the hashed text is u71000Team. Two
			// invitations to the same friend with the same time and group name get the same mark.
			msg.setMark(String.valueOf(Math.abs((msg.getOtherSideId() + msg.getTime() + msg.getContent()).hashCode())));
			// The record owner is the recipient, the same id used as the other side.
			msg.setRecordUserId(msg.getOtherSideId());
			messageCenter.sendMsg(mContext, msg, xmppManager, null);
		}
	}
	
	/**
	 * 申请加入群
	 * @param nearbyGroup
	 * @param xmppManager
	 */
	public void groupApply(NearbyGroup nearbyGroup,IXmppManager xmppManager){
		MessageCenter messageCenter=new MessageCenter();
		// The request goes to the group owner with type code 1015 and the group name as content,
		// so getOwnerUser must be filled in on the passed group.
		Message msg = new Message(nearbyGroup.getOwnerUser().getUserid(), nearbyGroup.getOwnerUser().getNickname(), nearbyGroup.getOwnerUser().getHeadpic(), 1015, Constants.MESSAGE_CONTENT_TYPE_DEFAULT,nearbyGroup.getName(), false,nearbyGroup.getId());
		msg.setTime(CommonUtils.getCurrentTime() + MyApplication.timeOffset);
		msg.setMark(String.valueOf(Math.abs((msg.getOtherSideId() + msg.getTime() + msg.getContent()).hashCode())));
		msg.setRecordUserId(msg.getOtherSideId());
		messageCenter.sendMsg(mContext, msg, xmppManager, null);
	}
	
	
	/**
	 * 加入群
	 * @param groupId
	 * @param handler
	 * @param xmppManager
	 */
	public void joinGroup(final String groupId,final Handler handler,final IXmppManager xmppManager){
		// The server membership task runs first; only on its success does a thread join the XMPP
		// room and store the returned group locally.
		AddNearbyGroupMemberTask task=new AddNearbyGroupMemberTask(new AddNearbyGroupMemberTask.SuccessCallback() {
			
			@Override
			public void success(final NearbyGroup nearbyGroup) {
				new Thread(){
					@Override
					public void run() {
						try {
							// A null xmppManager skips the room join, but the group is still
							// inserted and success is still reported.
							if (xmppManager != null) {
								LogController.d("LOG_JOINGROUP", "NearbyGroupCenter joinGroup()");
								xmppManager.joinGroup(groupId, MyApplication.mUser.getUserid());
							}
							NearbyGroupOperate mNearbyGroupOperate = new NearbyGroupOperate();
							mNearbyGroupOperate.insert(mContext, nearbyGroup,true);
							if(handler != null){
								handler.sendEmptyMessage(Constants.HANDLER_JOIN_NEARBY_GROUP_SUCC);
							}
						} catch (RemoteException e) {
							e.printStackTrace();
							if(handler != null){
								handler.sendEmptyMessage(Constants.HANDLER_JOIN_NEARBY_GROUP_FAIL);
							}
						}
					};
				}.start();
			}
		}, new AddNearbyGroupMemberTask.FailCallback() {
			
			@Override
			public void fail() {
				if(handler != null){
					handler.sendEmptyMessage(Constants.HANDLER_JOIN_NEARBY_GROUP_FAIL);
				}
			}
		});
		task.execute(groupId,MyApplication.mUser.getUserid());
	}
	
	/**
	 * 退出群
	 * @param xmppManager
	 * @param groupId
	 * @param handler
	 */
	public void exitGroup(final String groupId,final Handler handler,final IXmppManager xmppManager){
		// The server exit runs first. On success the thread leaves the XMPP room, clears the
		// group's chat messages and deletes its local row, in that order, before reporting
		// success.
		ExitNearbyGroupTask task=new ExitNearbyGroupTask(new ExitNearbyGroupTask.SuccessCallback() {
			
			@Override
			public void success() {
				new Thread(){
					public void run() {
						try {
							if (xmppManager != null) {
								xmppManager.exitGroup(groupId);
								MessageOperate mOperate=new MessageOperate();
								//清空该群的聊天信息
								mOperate.clearFriendMsg(mContext, groupId,true);
								mNearbyGroupOperate.deleteByGid(mContext, groupId,true);
								
								if(handler != null){
									handler.sendEmptyMessage(Constants.HANDLER_EXIT_NEARBY_GROUP_SUCC);
								} 
							} else {
								if(handler != null){
									handler.sendEmptyMessage(Constants.HANDLER_EXIT_NEARBY_GROUP_FAIL);
								}
							}
						} catch (RemoteException e) {
							e.printStackTrace();
							if(handler != null){
								handler.sendEmptyMessage(Constants.HANDLER_EXIT_NEARBY_GROUP_FAIL);
							}
						}
					};
				}.start();
			}
		}, new ExitNearbyGroupTask.FailCallback() {
			
			@Override
			public void fail() {
				if(handler != null){
					handler.sendEmptyMessage(Constants.HANDLER_EXIT_NEARBY_GROUP_FAIL);
				}
			}
		});
		task.execute(groupId,MyApplication.mUser.getUserid());
	}
	
	/**
	 * 解散群
	 * @param nearbyGroup
	 * @param xmppManager
	 * @param handler
	 */
	public void dropGroup(final NearbyGroup nearbyGroup,final Handler handler,final IXmppManager xmppManager){
		// The server task returns a user list. The thread then destroys the XMPP room, and only if
		// destoryGroup returns true does it send each listed user a drop notice and delete the
		// group and its messages locally.
		DropNearbyGroupTask task=new DropNearbyGroupTask(new DropNearbyGroupTask.SuccessCallback() {
			
			@Override
			public void success(final List<User> userList) {
				new Thread(){
					@Override
					public void run() {
						// With a null xmppManager the thread ends without posting any Handler
						// message.
						if (xmppManager != null) {
							try {
								boolean isDestory = xmppManager.destoryGroup(nearbyGroup.getId());
								if(isDestory){
									MessageCenter messageCenter=new MessageCenter();
									for(User user : userList){
										Message msg = new Message(user.getUserid(), user.getNickname(), user.getHeadpic(), Constants.MESSAGE_TYPE_DROP_NEARBY_GROUP, Constants.MESSAGE_CONTENT_TYPE_DEFAULT, nearbyGroup.getName(), false, nearbyGroup.getId());
										msg.setTime(CommonUtils.getCurrentTime() + MyApplication.timeOffset);
										msg.setMark(String.valueOf(Math.abs((msg.getOtherSideId() + msg.getTime() + msg.getContent()).hashCode())));
										msg.setRecordUserId(msg.getOtherSideId());
										messageCenter.sendMsg(mContext, msg, xmppManager, null);
									}
									// Local deletion happens only on the true path; a false result
									// or a RemoteException leaves the group and its messages
									// stored.
									deleleGroupAndMsg(nearbyGroup.getId());
									if(handler != null){
										handler.sendEmptyMessage(Constants.HANDLER_DROP_NEARBY_GROUP_SUCC);
									}
								} else {
									if(handler != null){
										handler.sendEmptyMessage(Constants.HANDLER_DROP_NEARBY_GROUP_FAIL);
									}
								}
							} catch (RemoteException e) {
								e.printStackTrace();
								if(handler != null){
									handler.sendEmptyMessage(Constants.HANDLER_DROP_NEARBY_GROUP_FAIL);
								}
							}
						}
					};
				}.start();
			}
		}, new DropNearbyGroupTask.FailCallback() {
			
			@Override
			public void fail() {
				if(handler != null){
					handler.sendEmptyMessage(Constants.HANDLER_DROP_NEARBY_GROUP_FAIL);
				}
			}
		});
		task.execute(nearbyGroup.getId());
	}
	
	/**
	 * 群组踢人广播
	 * @param group
	 * @param userid
	 * @param xmppManager
	 */
	public void removeGroupMember(Group group,String userid,String nickName,String headpic,IXmppManager xmppManager){
		// Sends a single kick notice to the removed member, with the group name as content and the
		// group id attached; no result is reported back.
		MessageCenter messageCenter=new MessageCenter();
		Message message=new Message(userid, nickName, headpic, Constants.MESSAGE_TYPE_NEARBY_GROUP_KICK_OUT, Constants.MESSAGE_CONTENT_TYPE_DEFAULT,group.getName(), false,group.getId());
		message.setTime(CommonUtils.getCurrentTime() + MyApplication.timeOffset);
		message.setMark(String.valueOf(Math.abs((message.getOtherSideId() + message.getTime() + message.getContent()).hashCode())));
		message.setRecordUserId(message.getOtherSideId());
		messageCenter.sendMsg(mContext, message, xmppManager,null);
	}
	
	/**
	 * 群禁言广播
	 * @param group
	 * @param userid
	 * @param nickName
	 * @param headpic
	 * @param flag
	 * @param xmppManager
	 */
	public void prohibitSpeak(Group group,String userid,String nickName,String headpic,String flag,IXmppManager xmppManager){
		MessageCenter messageCenter=new MessageCenter();
		// Unlike the kick notice, the content here is the flag string rather than the group name,
		// so the flag also feeds into the mark.
		Message message=new Message(userid, nickName, headpic, Constants.MESSAGE_TYPE_NEARBY_GROUP_PROHIBIT_SPEAK, Constants.MESSAGE_CONTENT_TYPE_DEFAULT,flag, false,group.getId());
		message.setTime(CommonUtils.getCurrentTime() + MyApplication.timeOffset);
		message.setMark(String.valueOf(Math.abs((message.getOtherSideId() + message.getTime() + message.getContent()).hashCode())));
		message.setRecordUserId(message.getOtherSideId());
		messageCenter.sendMsg(mContext, message, xmppManager,null);
	}
	/**
	 * 删除群和对应的会话记录
	 * @param gId
	 */
	public void deleleGroupAndMsg(String gId){
		// Removes the group row first, then the messages stored under the group id used as the
		// session id.
		mNearbyGroupOperate.deleteByGid(mContext, gId,true);
		MessageOperate mo = new MessageOperate();
		mo.deleteBySessionId(mContext, gId,true);
	}
	
	/**
	 * 通过字符串关键字查询群组列表
	 * @param keyStr
	 * @param successCallback
	 * @param failCallback
	 */
	public void searchNearbyGroupByKeyStr(String keyStr,SearchNearbyGroupTask.SuccessCallback successCallback,SearchNearbyGroupTask.FailCallback failCallback){
		// The keyword goes to the task unchanged; results come only through the callbacks.
		new SearchNearbyGroupTask(successCallback, failCallback).execute(keyStr);
	}
	
	/**
	 * 定位后搜索当前位置周围的群组列表
	 * @param handler
	 * @param successCallback
	 * @param failCallback
	 */
	public void searchRoundNearbyGroup(final Handler handler,final SearchRoundNearbyGroupTask.SuccessCallback successCallback,final SearchRoundNearbyGroupTask.FailCallback failCallback){
		// The location mode is read only on first use; later calls reuse the same manager whatever
		// the current mode.
		if(locationManager == null){
			String mode = CommonUtils.locationMode(mContext);
			locationManager = LocationManagerFactory.create(mContext, mode);
		}
		// Each call installs a new listener holding this call's callbacks and Handler before
		// starting the manager.
		locationManager.setLocationListener(new MLocationListener() {
			
			@Override
			public void onLocation(LocationInfo info) {
				// Stopping on the first fix gives one search per start. The coordinates are turned
				// into strings, so 31.2 becomes "31.2".
				locationManager.stop();
				new SearchRoundNearbyGroupTask(successCallback, failCallback).execute(info.getLatitude()+"", info.getLongitude()+"");
			}

			@Override
			public void onLocationTimeout() {
				// A timeout reports only through the Handler; neither task callback is called in
				// that case.
				if (handler != null) {
					handler.sendEmptyMessage(Constants.HANDLER_LOCATION_TIME_OUT);
				}			
			}
		});
		locationManager.start();
	}
	
	/**
	 * 发送群组回执消息(同意为"y",否则为"n")
	 * @param xmppManager
	 * @param isAgree : 是否同意
	 * @param otherSideId
	 * @param otherSideName
	 * @param otherSideHeadpic
	 * @param groupId
	 */
	public void nearbyGroupQueryReceiptMsg(final Handler handler,final IXmppManager xmppManager,boolean isAgree,String otherSideId,String otherSideName,String otherSideHeadpic,String groupId){
		// The content starts as null and is set below from isAgree; the type code is 1016.
		Message message = new Message(otherSideId, otherSideName, otherSideHeadpic, 1016, Constants.MESSAGE_CONTENT_TYPE_DEFAULT,null, false,groupId);
		if(isAgree){
			message.setContent(Constants.MESSAGE_REQUEST_AGREE);
		} else {
			message.setContent(Constants.MESSAGE_REQUEST_REFUSE);
		}
		message.setTime(CommonUtils.getCurrentTime() + MyApplication.timeOffset);
		// Unlike the other notices, this one sets an explicit session id made by joining the
		// user's id and the other side's id as text, so a1 and b2 give a1b2.
		message.setSessionId(MyApplication.mUser.getUserid() + message.getOtherSideId());
		// The mark is computed after the content is set, so an agree and a refuse reply with the
		// same time hash different text.
		message.setMark(String.valueOf(Math.abs((message.getOtherSideId() + message.getTime() + message.getContent()).hashCode())));
		message.setRecordUserId(message.getOtherSideId());
		MessageCenter messageCenter = new MessageCenter();
		// The listener turns MessageCenter's success flag into HANDLER_SEND_MSG_SUCCESS or
		// HANDLER_SEND_MSG_FAIL; nothing is posted when handler is null.
		messageCenter.sendMsg(mContext, message, xmppManager,new MessageCenter.SendMsgListener() {
			
			@Override
			public void callback(boolean success) {
				if (handler != null) {
					if(success) {
						if (handler != null) {
							handler.sendEmptyMessage(Constants.HANDLER_SEND_MSG_SUCCESS);
						}	
					}else{
						if (handler != null) {
							handler.sendEmptyMessage(Constants.HANDLER_SEND_MSG_FAIL);
						}
					}
				}
				
			}
		});
	}
	
	/**
	 * 删除地理位置信息
	 * @param id
	 * @param successCallback
	 * @param failCallback
	 */
	public void deleteLocationInfo(int id,DeleteLocationInfoTask.SuccessCallback successCallback,DeleteLocationInfoTask.FailCallback failCallback){
		// The numeric id is sent as its decimal text, so 42 becomes "42".
		new DeleteLocationInfoTask(successCallback,failCallback).execute(id+"");
	}
	
	/**
	 * 设置群成员禁言状态
	 * @param gId
	 * @param flag
	 * @param userId
	 */
	public void prohibitSpeak(final String gId,final String flag,String userId){
		// Arguments go to the task in the order group id, user id, flag, which differs from this
		// method's parameter order. Only on success is the group's local isOpen value set to the
		// same flag; a failure changes nothing locally.
		SetMemberStatusTask task=new SetMemberStatusTask(new SetMemberStatusTask.SuccessCallback() {
			
			@Override
			public void success() {
				mNearbyGroupOperate.updateIsOpen(mContext, gId, flag,true);
			}
		},new SetMemberStatusTask.FailCallback() {
			
			@Override
			public void fail() {
				
			}
		});
		task.execute(gId,userId,flag);
	}
}
