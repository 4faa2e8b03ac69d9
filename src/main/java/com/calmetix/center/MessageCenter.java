/*
 * Builds outgoing chat, friend-request, receipt, edit and recall messages, stores or updates them
 * locally and sends them. It also turns incoming message text into stored rows with broadcasts and
 * notifications. Each outgoing message gets a time, a session id and a mark hashed from its
 * fields, and the mark is how later steps find its stored row. Every send goes through sendMsg: it
 * checks the network, marks the row pending or failed, uploads attached files with a deferred task
 * when needed, then calls sendXmppMsg and reports through SendMsgListener, which the public
 * methods turn into Handler messages. Incoming text goes through parserMessage, where checkMessage
 * can consume control messages before the insert.
 */
package com.calmetix.center;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.RemoteException;

import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.aidl.IXmppManager;
import com.calmetix.common.CommonUtils;
import com.calmetix.common.Constants;
import com.calmetix.common.NotificationController;
import com.calmetix.db.FriendOperate;
import com.calmetix.db.GroupOperate;
import com.calmetix.db.MessageOperate;
import com.calmetix.db.NearbyGroupOperate;
import com.calmetix.entity.Friend;
import com.calmetix.entity.Message;
import com.calmetix.task.DeferMessageTask;
import com.calmetix.task.DeferMsgFileTask;
import com.calmetix.task.DeleteMsgForMarkThread;
import com.calmetix.utils.DirManager;
import com.calmetix.utils.NetworkUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * <p>Title:CalmeTixMessageCenter</p>
 * <p>Description:message center</p>
 */
public class MessageCenter {
	/** <p>消息由网络端获取<p> */
	public static final int PARSER_TYPE_NET_SERVER = 100001;
	/** <p>消息由对方发出，通过xmpp转发过来<p> */ 
	public static final int PARSER_TYPE_XMPP_SERVER = 100002;
	
	/**
	 * Set only by the parserMessage overload that takes an IXmppManager; until then it is null,
	 * and checkMessage always uses the last manager stored, whichever overload is called later.
	 */
	private IXmppManager mXmppManager;
	/**
	 * Shared store helper used by most methods; a few callbacks create their own MessageOperate
	 * instead.
	 */
	private MessageOperate messageOperate = new MessageOperate();
	
	
	
	
	/**
	 * <p>加好友消息<p>
	 * 加好友消息发送操作
	 * @param context			
	 * @param friend			要添加的好友
	 * @param handler			返回消息发送结果通知
	 * @param xmppManager		xmpp连接管理
	 */
	public void friendQueryMsg(final Context context, 
			final Friend friend, final Handler handler,final IXmppManager xmppManager) {
		//加好友流程为，根据用户信息组装消息
		Message send_msg = new Message(friend.getUserid(), friend.getNickname(), 
				friend.getHeadpic(), Constants.MESSAGE_TYPE_FIREND_REQUEST, Constants.MESSAGE_CONTENT_TYPE_DEFAULT, 
				null, false, null );
		// Time includes MyApplication.timeOffset, so the mark computed below hashes the
		// offset-adjusted time.
		send_msg.setTime(CommonUtils.getCurrentTime() + MyApplication.timeOffset);
		//设置消息所属的sessionid
		send_msg.setSessionId(MyApplication.mUser.getUserid() + send_msg.getOtherSideId());
		
		// 设置消息唯一标示
		String mark = send_msg.getOtherSideId() + send_msg.getTime() +  send_msg.getContent();
		// The mark hashes other side id + time + content; sendMsg and sendXmppMsg use it to find
		// the stored row and set its send state, so two messages to the same peer with equal time
		// and content share one mark.
		send_msg.setMark(Math.abs(mark.hashCode()) + "");
		// The record user id is the recipient; sendXmppMsg uses it as the XMPP target.
		send_msg.setRecordUserId(send_msg.getOtherSideId());
		
		// The handler is also forwarded to the deferred send task, besides receiving the result
		// below.
		sendMsg(context, send_msg, xmppManager, new SendMsgListener() {
			
			@Override
			public void callback(boolean isSucc) {
				// The friend is stored with the ADDING type only after a successful send; on
				// failure nothing about the friend is written.
				if (isSucc) {
					//修改好友状态
					friend.setType(Constants.FRIEND_TYPE_ADDING);
					FriendOperate friendOperate = new FriendOperate();
					friendOperate.insert(context, friend, true);
					if (handler!=null) {
						handler.sendEmptyMessage(Constants.HANDLER_SEND_MSG_SUCCESS);
					}
				}else {
					if (handler!=null) {
						handler.sendEmptyMessage(Constants.HANDLER_SEND_MSG_FAIL);
					}
				}
				
			}
		}, handler);
	}
	
	
	
	/**
	 *<p>好友回执消息 <p>
	 *	包括好友通过，好友拒绝等消息
	 * @param context			上下文
	 * @param handler			
	 * @param xmppManager		
	 * @param isAgree			是否通过，标记位
	 * @param otherSideId		对方信息
	 * @param otherSideName
	 * @param otherSideHeadpic
	 */
	public void friendQueryReceiptMsg(final Context context, final Handler handler, 
				final IXmppManager xmppManager, boolean isAgree, 
				String otherSideId,String otherSideName,String otherSideHeadpic) {
		//初始化消息信息
		Message send_msg = new Message(otherSideId, otherSideName, otherSideHeadpic,
				Constants.MESSAGE_TYPE_FIREND_REQUEST_RECEIPT, Constants.MESSAGE_CONTENT_TYPE_DEFAULT, null, false, null);
		// The receiving side's parserMessage compares the content with these same two constants to
		// choose broadcast mode 0 or 1.
		if (isAgree) {
			send_msg.setContent(Constants.MESSAGE_REQUEST_AGREE);
		}else {
			send_msg.setContent(Constants.MESSAGE_REQUEST_REFUSE);
		}
		send_msg.setTime(CommonUtils.getCurrentTime() + MyApplication.timeOffset);
		send_msg.setSessionId(MyApplication.mUser.getUserid() + send_msg.getOtherSideId());
		String mark = send_msg.getOtherSideId() + send_msg.getTime() +  send_msg.getContent();
		send_msg.setMark(Math.abs(mark.hashCode()) + "");
		send_msg.setRecordUserId(send_msg.getOtherSideId());
		
		sendMsg(context, send_msg, xmppManager, new SendMsgListener() {
			
			@Override
			public void callback(boolean isSucc) {
				if (isSucc) {
					if (handler!=null) {
						handler.sendEmptyMessage(Constants.HANDLER_SEND_MSG_SUCCESS);
					}
				} else {
					if (handler!=null) {
						handler.sendEmptyMessage(Constants.HANDLER_SEND_MSG_FAIL);
					}
				}
			}
		}, handler);
	}
	
	
	
	/**
	 * <p>修改消息<p>
	 * 修改消息操作
	 * @param context
	 * @param handler
	 * @param xmppManager
	 */
	public void modifyMsg(final Context context, final Handler handler, 
			final IXmppManager xmppManager, Message message) {
		/** 更新本地数据库 */
		messageOperate.updateMsgContent(context, message.getExpandPar(), message.getContent(), true);
		
		// The local edit is written before sending, so it stays even if the send fails; a new time
		// gives this edit notice its own mark, while expandPar still names the edited message.
		message.setTime(CommonUtils.getCurrentTime() + MyApplication.timeOffset);
		String mark = message.getOtherSideId() + message.getTime() +  message.getContent();
		message.setMark(Math.abs(mark.hashCode()) + "");
		message.setRecordUserId(message.getOtherSideId());
		
		sendMsg(context, message, xmppManager, new SendMsgListener() {
			
			@Override
			public void callback(boolean isSucc) {
				if (isSucc) {
					if (handler!=null) {
						handler.sendEmptyMessage(Constants.HANDLER_MODIFY_MSG_SUCC);
					}
				} else {
					if (handler!=null) {
						handler.sendEmptyMessage(Constants.HANDLER_MODIFY_MSG_FAIL);
					}
				}
			}
		}, handler);
	}
	
	
	
	/**
	 * <p>撤销消息<p>
	 * @param context
	 * @param handler
	 * @param xmppManager
	 * @param message
	 */
	public void takeBackMsg(final Context context, final Handler handler, 
			final IXmppManager xmppManager, Message message) {
		/** 更新本地数据库 */
		messageOperate.deleteByMark(context, message.getExpandPar(), true);
		
		// The local row named by expandPar is deleted before sending, so the recall is kept
		// locally whatever the send result.
		message.setTime(CommonUtils.getCurrentTime() + MyApplication.timeOffset);
		String mark = message.getOtherSideId() + message.getTime() +  message.getContent();
		message.setMark(Math.abs(mark.hashCode()) + "");
		message.setRecordUserId(message.getOtherSideId());
		
		sendMsg(context, message, xmppManager, new SendMsgListener() {
			
			@Override
			public void callback(boolean isSucc) {
				if (isSucc) {
					if (handler!=null) {
						handler.sendEmptyMessage(Constants.HANDLER_TAKEBACK_MSG_SUCC);
					}
				} else {
					if (handler!=null) {
						handler.sendEmptyMessage(Constants.HANDLER_TAKEBACK_MSG_FAIL);
					}
				}
			}
		}, handler);
	}
	
	
	
	/**
	 * <p>发送聊天消息<p>
	 * @param context
	 * @param handler
	 * @param xmppManager
	 * @param message
	 */
	public AsyncTask chatMsg(final Context context, final Handler handler, 
			final IXmppManager xmppManager, Message message) {
		// Unlike the other builders this time has no timeOffset; for one-to-one messages the
		// deferred task's success callback later replaces it with the time it returns.
		message.setTime(CommonUtils.getCurrentTime());
		
		String mark = message.getOtherSideId() + message.getTime() +  message.getContent();
		message.setMark(Math.abs(mark.hashCode()) + "");
		message.setRecordUserId(message.getOtherSideId());
		
		// For groups the session id is the group id and the sender is attached as group member;
		// parserMessage applies the same session rule to incoming group messages and compares the
		// member id with the current user to set the sent flag.
		if(message.isGroup()) {
			message.setSessionId(message.getOtherSideId());
			message.setGroupMember(MyApplication.mUser.getUserid(), 
					MyApplication.mUser.getNickname(), MyApplication.mUser.getHeadpic());
		} else {
			message.setSessionId(MyApplication.mUser.getUserid() + message.getOtherSideId());
		}
		/** 更新本地数据库 */
		new MessageOperate().insert(context, message, true);
		
		// The row is inserted before sending so the status updates by mark inside sendMsg have a
		// row to change; the returned task is null when offline or for group messages.
		return sendMsg(context, message, xmppManager, new SendMsgListener() {
			
			@Override
			public void callback(boolean isSucc) {
				if (isSucc) {
					if (handler!=null) {
						handler.sendEmptyMessage(Constants.HANDLER_SEND_MSG_SUCCESS);
					}
				} else {
					if (handler!=null) {
						handler.sendEmptyMessage(Constants.HANDLER_SEND_MSG_FAIL);
					}
				}
			}
		}, handler);
	}
	
	
	
	/**
	 * <p>重新发送聊天消息<p>
	 * 该消息是已经在本地存在的消息，因此这里只进行发送重置
	 * @param context
	 * @param handler
	 * @param xmppManager
	 */
	public void resendChatMsg(final Context context, final Handler handler, 
			final IXmppManager xmppManager, final Message msg) {
		// Time and mark are not reset, so every status update lands on the existing row.
		sendMsg(context, msg, xmppManager, new SendMsgListener() {
			
			@Override
			public void callback(boolean isSucc) {
				if (isSucc) {
					if (handler!=null) {
						handler.sendEmptyMessage(Constants.HANDLER_SEND_MSG_SUCCESS);
					}
				} else {
					if (handler!=null) {
						handler.sendEmptyMessage(Constants.HANDLER_SEND_MSG_FAIL);
					}
				}
			}
		}, handler);
	}
	
	
	
	
	/**
	 * 发送消息
	 * @param context
	 * @param msg
	 * @param xmppManager
	 * @param listener
	 */
	public void sendMsg(Context context, Message msg, IXmppManager xmppManager, SendMsgListener listener) {
		// Delegates with no handler for the deferred task.
		sendMsg(context, msg, xmppManager, listener, null);
	}
	/**
	 * 发送消息异步
	 * @param context
	 * @param msg
	 * @param xmppManager
	 * @param listener
	 * @param handler 传给消息发送任务的handler
	 * @return AsyncTask<Message, Integer, String>
	 */
	public AsyncTask sendMsg(final Context context, final Message msg, final IXmppManager xmppManager, 
			final SendMsgListener listener, final Handler handler) {
		// Stays null when offline and for all group messages, because only the one-to-one
		// DeferMessageTask is kept.
		AsyncTask<Message, Integer, String> task = null;
		//没有网络情况下，提示并标记为发送失败
		if (!NetworkUtil.isAvailable(context)) {
			CommonUtils.showToast(context, R.string.toast_not_network);
			// In this branch the listener is not called, so callers' handlers receive neither a
			// success nor a failure message.
			messageOperate.msgSendSucc(context, msg.getMark(), false, true);
			task = null;
		} else {
			// The row is marked sent before any upload; the fail callbacks and sendXmppMsg set it
			// back to failed when needed.
			messageOperate.msgSendSucc(context, msg.getMark(), true, true);
			// Nickname and head picture are picked by the message's module.
			if (!msg.isGroup()) {
				//对于个人消息，先发文件，然后调用服务器端api接口转发
				msg.setUserInfo(MyApplication.mUser.getUserid(), 
						CommonUtils.MyNicknameByModule(msg.getModule()), 
						CommonUtils.MyHeadpicByModule(msg.getModule()));
				// Every one-to-one message goes through DeferMessageTask, not only those with
				// files; its success callback supplies the time, file URL and expandPar to store.
				task = new DeferMessageTask(new DeferMessageTask.SuccessCallback() {
					
					@Override
					public void success(final long time, final String fileUrl, String expandPar) {
						//发送成功，更新数据库即可，如果消息适合需要发服务器上传的，则需要发送原文件URL到对方设备
						msg.setTime(time);
						// Upload-type content is any image, voice, local or video message whose
						// content is not already under FILE_URL + "/defer_files/"; for example, a
						// local image path takes this branch, while an image already at that
						// prefix takes the else branch and keeps its content.
						if (!msg.getContent().startsWith(com.calmetix.net.HttpConfig.FILE_URL + "/defer_files/") && 
								(msg.getContentType() == Constants.MESSAGE_CONTENT_TYPE_IMAGE
								|| msg.getContentType() == Constants.MESSAGE_CONTENT_TYPE_VOICE
								|| msg.getContentType() == Constants.MESSAGE_CONTENT_TYPE_LOCAL
								|| msg.getContentType() == Constants.MESSAGE_CONTENT_TYPE_VIDEO)) {
							//如果是视频消息，则把本地文件复制到视频保存目录
							if (msg.getContentType() == Constants.MESSAGE_CONTENT_TYPE_VIDEO) {
								// The file name is the text after the last "/", so a URL ending in
								// "/abc.mp4" gives "abc.mp4", joined to the video save directory.
								final String urlnameString = fileUrl.substring(fileUrl.lastIndexOf("/")+1,
										fileUrl.length());
								final String path = DirManager.getSaveVideoDir()+urlnameString;
								final String localPath = msg.getContent();
								// The copy runs on its own thread with the local path captured
								// first, because msg content is replaced by the URL right after;
								// copy errors are only printed.
								new Thread() {
								 public void run() {
									try {
										CommonUtils.copyFile(localPath, path);
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								 }
								}.start();
							}
							// Content switches from the local path to the server URL before the
							// XMPP send, so the receiver gets the URL.
							msg.setContent(fileUrl);
							msg.setExpandPar(expandPar);
							new MessageOperate().updateMessageUrlAndTime(context, msg.getMark(), 
									fileUrl, time, expandPar);
						} else {
							// Messages without an upload keep their content; only time and
							// expandPar are stored.
							new MessageOperate().updateMessageUrlAndTime(context, msg.getMark(), 
									null, time, expandPar);
						}
						
						// Without an XMPP manager nothing goes over XMPP, yet the listener below
						// still reports success.
						if (null != xmppManager) {
							sendXmppMsg(context, msg, msg.isGroup(), xmppManager);
						}
						if (null != listener) {
							listener.callback(true);
						}
					}
				}, new DeferMessageTask.FailCallback() {
					
					@Override
					public void fail() {
						if (null != listener) {
							listener.callback(false);
						}
						// The listener is told before the row is marked failed.
						messageOperate.msgSendSucc(context, msg.getMark(), false, true);
					}
				}, handler).execute(msg);
			} else {
				//对于群消息，先将文件上传到服务器，然后将文件路径发送到各个群成员
				if (!msg.getContent().startsWith(com.calmetix.net.HttpConfig.FILE_URL + "/defer_files/") && 
						(msg.getContentType() == Constants.MESSAGE_CONTENT_TYPE_IMAGE
						|| msg.getContentType() == Constants.MESSAGE_CONTENT_TYPE_VOICE
						|| msg.getContentType() == Constants.MESSAGE_CONTENT_TYPE_LOCAL)) {
					// Group uploads only replace content with the file URL; the message time is
					// not changed here.
					new DeferMsgFileTask(new DeferMsgFileTask.SuccessCallback() {

						@Override
						public void success(String fileUrl) {
							msg.setContent(fileUrl);
							new MessageOperate().updateFileUrl(context, msg.getMark(), fileUrl);
							if (null != xmppManager) {
								sendXmppMsg(context, msg, msg.isGroup(), xmppManager);
							}
							if (null != listener) {
								listener.callback(true);
							}
						}
					}, new DeferMsgFileTask.FailCallback() {

						@Override
						public void fail() {
							if (null != listener) {
								listener.callback(false);
							}
							messageOperate.msgSendSucc(context, msg.getMark(), false, true);
						}
					}).execute(msg.getContent());
				} else {
					//无需上传文件的群消息直接发送给群成员
					if (null != xmppManager) {
						// Group messages that need no upload go straight out, and the listener
						// reports success without waiting.
						sendXmppMsg(context, msg, msg.isGroup(), xmppManager);
					}
					if (null != listener) {
						listener.callback(true);
					}
				}
			}
		}
		
		return task;
	}
	
	
	/**
	 * 发送XMPP消息
	 * @param context
	 * @param msg
	 * @param isGroup
	 * @param xmppManager
	 */
	private void sendXmppMsg(Context context, final Message msg, boolean isGroup, IXmppManager xmppManager) {
		// If disconnected while the network is up, the call only starts a reconnect and marks the
		// row failed, without sending; if the network is down too, the else branch still tries to
		// send.
		try {
			if (!xmppManager.isConnect() && NetworkUtil.isAvailable(context)) {
				xmppManager.connect();
				messageOperate.msgSendSucc(context, msg.getMark(), false, true);
			} else {
				//消息发送
				if (!isGroup) {
					// The record user id picks the peer or group, and toXmppString gives the
					// payload.
					xmppManager.sendMessage(msg.getRecordUserId(), msg.toXmppString());
				} else {
					xmppManager.sendGroupMessage(msg.getRecordUserId(), msg.toXmppString());
				}
				messageOperate.msgSendSucc(context, msg.getMark(), true, true);
			}
		} catch (RemoteException e) {
			//消息发送失败修改消息状态
			messageOperate.msgSendSucc(context, msg.getMark(), false, true);
			e.printStackTrace();
		}
	}
	
	
	
	/** 解析消息，此方法用于向网络端发请求，和收到对方发过来的请求解析 */
	public void parserMessage(Context context, int parserType, String messageContent) {
		// Keeps whatever manager is already stored and passes an empty user id.
		parserMessage(context, parserType, messageContent, "");
	}
	/** 解析消息，此方法用于向网络端发请求，和收到对方发过来的请求解析 */
	public void parserMessage(Context context, int parserType, String messageContent, IXmppManager xmppManager) {
		// Stores the manager for later checkMessage calls before parsing.
		mXmppManager = xmppManager;
		parserMessage(context, parserType, messageContent, "");
	}
	
	/**
	 * <p>解析消息<p>
	 * @param parserType	消息解析方式:
	 * 	1.网络端 sessionId由mUserId和对方id组成
	 *  2.xmpp端 sessionId由RecordUserId和对方id组成，群消息为群id
	 * @param messageContent
	 * @param mUserId
	 */
	public void parserMessage ( Context context, int parserType, String messageContent, String mUserId) {
		
		// Any parser type other than the two constants leaves this message unparsed, and
		// processing still goes on with it.
		Message receive_msg = new Message();
		try {
			switch (parserType) {
			case PARSER_TYPE_NET_SERVER:
				receive_msg.parserNet(messageContent);
				// Server-fetched messages get a session id of the given user id + other side id.
				receive_msg.setSessionId(mUserId + receive_msg.getOtherSideId());
				break;
			case PARSER_TYPE_XMPP_SERVER:
				receive_msg.parserXmpp(messageContent);
				if (receive_msg.isGroup()) {
					receive_msg.setSessionId(receive_msg.getOtherSideId());
				} else {
					// For one-to-one XMPP messages the record user id replaces the caller's user
					// id in the session id.
					receive_msg.setSessionId(receive_msg.getRecordUserId() + receive_msg.getOtherSideId());
				}
				break;
			default:
				break;
			}
			
			// Group messages whose member id equals the current user are stored as sent by me; all
			// others as received.
			if (receive_msg.isGroup() && receive_msg.getGroupMemberId().equals(MyApplication.mUser.getUserid())) {
				receive_msg.setSend(true);
			} else {
				receive_msg.setSend(false);
			}
			
			//已被拦截处理的消息不再入库
			if (checkMessage(context, receive_msg)) {
				return;
			}
			
			// These types, including the numeric codes, are stored already read.
			if (receive_msg.getMessageType() == Constants.MESSAGE_TYPE_FIREND_REQUEST_RECEIPT ||
					receive_msg.getMessageType() == 1006 ||
					receive_msg.getMessageType() == 1013 ||
					receive_msg.getMessageType() == 1016) {
				receive_msg.setRead(true);
			}
			messageOperate.insert(context, receive_msg, true);
			
			//处理广播
			if (receive_msg.getMessageType() == Constants.MESSAGE_TYPE_FIREND_REQUEST_RECEIPT) {
				FriendOperate friendOperate = new FriendOperate();
				Intent intent = new Intent();
				if (Constants.MESSAGE_REQUEST_AGREE.equals(receive_msg.getContent())) {
					intent.putExtra("mode", 0);
					intent.putExtra("friendid", receive_msg.getOtherSideId());
					intent.putExtra("type",Constants.FRIEND_TYPE_NETWORK);
				} else if (Constants.MESSAGE_REQUEST_REFUSE.equals(receive_msg.getContent())) {
					intent.putExtra("mode", 1);
					intent.putExtra("friendid",receive_msg.getOtherSideId());
				}
				intent.setAction(Constants.RECEIVER_TYPE_FRIEND_OPERATE);
				context.sendBroadcast(intent);
			}
			
			//通知有新消息
			Intent intent = new Intent();
			// Every stored message triggers the new-message broadcast.
			intent.setAction(Constants.RECEIVER_TYPE_NEW_MESSAGE);
			context.sendBroadcast(intent);
			
			//消息提示
			if (!MyApplication.mApp.isAppHide()||CommonUtils.isShowMsgDialog(context)) {
				intent = new Intent();
				intent.setAction(Constants.RECEIVER_TYPE_SHOW_MSG);
				context.sendBroadcast(intent);
				NotificationController.getInstance(context).showNotification(receive_msg);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * <p>检测消息<p>
	 * 对于不需要加入本地数据库的消息进行拦截
	 * @param msg
	 * @return
	 */
	private boolean checkMessage(Context context, Message msg) {
		// Returns true when the message was handled here and must not be stored; false lets
		// parserMessage insert it.
		boolean result = false;
		switch (msg.getMessageType()) {
		case Constants.MESSAGE_TYPE_CHAT_RECEIPT:
			// Read receipts only change the unread state of local rows and are never stored
			// themselves.
			messageOperate.updateUnreadMsg(context, msg.getContent(), true);
			result = true;
			break;
		case 1005:
			// Types 1005 and 1012 are checked against existing group requests but leave result
			// false, so they are still stored.
			messageOperate.checkGroupRequestMsg(context, msg, true);
			break;
		case Constants.MESSAGE_TYPE_CHAT_CANCEL:
			// Cancel and modify act on the row whose mark is in expandPar, the same field that
			// takeBackMsg and modifyMsg use locally.
			messageOperate.deleteByMark(context, msg.getExpandPar(), true);
			result = true;
			break;
		case Constants.MESSAGE_TYPE_CHAT_MODIFY:
			messageOperate.updateMsgContent(context, msg.getExpandPar(), msg.getContent(), true);
			result = true;
			break;
		case Constants.MESSAGE_TYPE_GROUP_KICK_OUT:
			GroupCenter groupCenter = new GroupCenter(context);
			// Uses mXmppManager, which is whatever the last manager-taking parserMessage call
			// stored.
			groupCenter.exitGroup(context, msg.getExpandPar(),new GroupOperate(), null, messageOperate, mXmppManager);
			result = true;
			break;
			
		case 1012:
			messageOperate.checkGroupRequestMsg(context, msg, true);
			break;
			
		case 1016:
			// The nearby group is joined only when the content is the agree constant; the message
			// is consumed either way.
			if(msg.getContent().equals(Constants.MESSAGE_REQUEST_AGREE)){
				new NearbyGroupCenter(context).joinGroup(msg.getExpandPar(), null, mXmppManager);
			}
			result = true;
			break;
		case Constants.MESSAGE_TYPE_DROP_NEARBY_GROUP:
			//删除附近群及聊天记录
			NearbyGroupCenter nearbyGroupCenter = new NearbyGroupCenter(context);
			nearbyGroupCenter.deleleGroupAndMsg(msg.getExpandPar());
			result = true;
			break;
		case Constants.MESSAGE_TYPE_NEARBY_GROUP_KICK_OUT:
			//退出附近群
			new NearbyGroupCenter(context).exitGroup(msg.getExpandPar(), null, mXmppManager);
			result = true;
			break;
		case Constants.MESSAGE_TYPE_GROUP_PROHIBIT_SPEAK:
			new GroupCenter(context).prohibitSpeak(msg.getExpandPar(), msg.getContent(), msg.getRecordUserId());
			result = true;
			break;	
		case Constants.MESSAGE_TYPE_NEARBY_GROUP_PROHIBIT_SPEAK:
			new NearbyGroupCenter(context).prohibitSpeak(msg.getExpandPar(), msg.getContent(), msg.getRecordUserId());
			result = true;
			break;	
		case Constants.MESSAGE_TYPE_DROP_GROUP:
			new GroupCenter(context).deleleGroupAndMsg(msg.getExpandPar()); //删除群及聊天记录
			result = true;
			break;	
		default:
			// Other types are dropped when checkMsg returns true or the sender is shielded.
			if(messageOperate.checkMsg(context, msg) || 
					new FriendOperate().isShieldFriend(context, msg.getOtherSideId())){
				result = true;
			}
		}
		return result;
	}
	
	
	/**
	 * <p>消息已读<p>
	 * @param context
	 * @param otherSideId
	 */
	public void readMsg(Context context, String otherSideId) {
		messageOperate.updateMsgRead(context, otherSideId);
	}
	
	
	/**
	 * Each entry is added at index 0, so the final order is call entry, blog, nearby group,
	 * nearby, then the recent conversations from queryLately.
	 */
	public List<Message> queryMessageList(Context context) {
		List<Message> msgList = messageOperate.queryLately(context);
		Message msg = messageOperate.existNearbyMsg(context);
		if (null != msg) {
			Message showMsg = toShowMessage(context, msg, Constants.MESSAGE_FOR_NEARBY, R.string.nearby_message);
			msgList.add(0, showMsg);
		}
		Message groupMsg = messageOperate.existNearbyGroupMsg(context);
		if (null != groupMsg) {
			Message showMsg = toShowMessage(context, groupMsg, Constants.MESSAGE_FOR_NEARBY_GROUP, R.string.nearby_group_message);
			msgList.add(0, showMsg);
		}
		Message blogMsg = messageOperate.existBlogMsg(context);
		if (null != blogMsg) {
			Message showMsg = toShowMessage(context, blogMsg, Constants.MESSAGE_FOR_BLOG, R.string.blog_message);
			msgList.add(0, showMsg);
		}
		
		// The call entry carries only a type and module, with no id, content or time.
		Message showMsg = new Message(); 
		showMsg.setMessageType(Constants.MESSAGE_TYPE_DEFAULT_CHAT);
		showMsg.setModule(Constants.MESSAGE_FOR_CALL);
		msgList.add(0, showMsg);
		
		return msgList;
	}
	
	/**
	 * Builds a summary row whose other side id is the module number as text and whose name comes
	 * from the given string resource.
	 */
	private Message toShowMessage(Context context, Message msg, int module, int name) {
		Message showMsg = new Message(module + "", context.getResources().getString(name), "", Constants.MESSAGE_TYPE_DEFAULT_CHAT, 
				Constants.MESSAGE_CONTENT_TYPE_DEFAULT, null, false, null);
		
		// Sent messages show "me : " plus the content; received blog messages append the blog text
		// to the name without " : ".
		if (msg.isSend()) {
			showMsg.setContent(context.getResources().getString(R.string.me) + " : " + CommonUtils.formatMsgContent(context, msg));
		} else {
			if(msg.getModule() == Constants.MESSAGE_FOR_BLOG){//blog module = 4
				showMsg.setContent(msg.getOtherSideName() + CommonUtils.formatBlogMsgContent(context, msg.getContent()));
			}else{
				showMsg.setContent(msg.getOtherSideName() + " : " + CommonUtils.formatMsgContent(context, msg));
			}
		}
		showMsg.setModule(module);
		// The summary takes the source message's time.
		showMsg.setTime(msg.getTime());
		return showMsg;
	}
	
	public List<Message> queryNearbyMessageList(Context context) {
		// Recent conversations are limited to the nearby module.
		return messageOperate.queryLately(context, Constants.MESSAGE_FOR_NEARBY);
	}
	
	public List<Message> queryNearbyGroupMessageList(Context context) {
		return messageOperate.queryLately(context, Constants.MESSAGE_FOR_NEARBY_GROUP);
	}
	
	/**
	 * 发送消息阅读标志
	 * @param context		上下文
	 * @param otherside		会话id（未使用）
	 * @param fId		
	 * @param fName		
	 * @param fHeadpic	
	 * @param mark		消息标示
	 * @param mXmppManager		
	 */
	public void sendReadMsgReceipt(final Context context, final String otherside, 
			String fId, String fName, String fHeadpic, String mark, final IXmppManager mXmppManager) {
		// The mark is passed into the constructor; the time includes the offset, as in the other
		// builders.
		Message msg = new Message(fId, fName, fHeadpic, Constants.MESSAGE_TYPE_CHAT_RECEIPT, Constants.MESSAGE_CONTENT_TYPE_DEFAULT, mark, false, null);
		msg.setTime(CommonUtils.getCurrentTime() + MyApplication.timeOffset);
		msg.setSessionId(MyApplication.mUser.getUserid() + msg.getOtherSideId());
		String markm = msg.getOtherSideId() + msg.getTime() + msg.getContent();
		msg.setMark(Math.abs(markm.hashCode()) + "");
		msg.setRecordUserId(msg.getOtherSideId());
		// No listener or handler, so the result is only the row's send state.
		sendMsg(context, msg, mXmppManager, null, null);
	}
	
	public String getUnreadMsgMark(Context context, String fId) {
		List<String> markList = messageOperate.getUnreadMsgMark(context, fId);
		StringBuilder markStr = new StringBuilder();
		// Marks are joined with commas and no trailing one, so [a, b, c] gives "a,b,c" and an
		// empty list gives an empty string.
		for (int i = 0; i < markList.size(); i++) {
			markStr.append(markList.get(i));
			if (i != markList.size() - 1) {
				markStr.append(",");
			}
		}
		return markStr.toString();
	}
	
	public void updateMsgReadByMark (Context context, String mark) {
		messageOperate.updateMsgReadByMark(context, mark);
	}
	
	/**
	 * 检查群成员的禁言状态，先查我的群，状态为2时再查附近群
	 * @param context
	 * @param gId
	 * @return  成员状态为0时返回true
	 */
	public boolean checkProhibitSpeak(final Context context, final String gId) {
		int status = new GroupOperate().queryMemberStatus(context, gId);
		// Status 2 from my groups means the nearby-group table is checked instead; only a final
		// status of 0 returns true.
		if (status == 2) {
			status = new NearbyGroupOperate().queryMemberStatus(context, gId);
		}
		return status == 0;
	}
	
	/**
	 * <p> 查询该归属基团, 查询顺序是[我的群|酒馆群] <p>
	 * @param gId
	 * @return    0:找不到对应的群;1:我的群;2:酒馆交友群
	 */
	public int isGroupOrJiuTuan(final Context context, final String gId){
		int	result = 0;
		// My groups are checked first, so an id present in both tables returns 1.
		boolean isExistGroup = new GroupOperate().isExistGroup(context, gId);
		if(isExistGroup){
			result = 1;
		}else {
			boolean isExistJT = new NearbyGroupOperate().isExistNearbyGroup(context, gId);
			if(isExistJT){
				result = 2;
			}
		}
		
		return result;
	}
	
	/**
	 * sendMsg calls it once with the outcome, except when offline, where it is not called.
	 */
	public static interface SendMsgListener {
		
		/**
		 * <p>发送消息回调接口<p>
		 * @param isSucc	成功OR失败
		 */
		public void callback(boolean isSucc);
	}
	
	
	public void deleteMsgForMark(String markString) {
		// The deletion runs on a background thread, so this returns before it finishes.
		new DeleteMsgForMarkThread(markString).start();
	}
	
}
