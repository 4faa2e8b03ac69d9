/*
 * Lists nearby-chat conversations and lets the user open, block, befriend or delete each one. The
 * list is read from MessageCenter in initData. It is read again whenever content under
 * MESSAGE_LIST_URI changes, and again when the activity restarts; each time the new list is pushed
 * into the same adapter. Tapping a row opens ChatActivity. A long press opens a four-item dialog,
 * and the block and add-friend actions report their results to mHandler, which shows toasts. The
 * XMPP manager needed for the friend request is bound in onStart, released in onStop, and null
 * while unbound.
 */
package com.calmetix.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.adapter.MessageListAdapter;
import com.calmetix.aidl.IXmppManager;
import com.calmetix.center.FriendCenter;
import com.calmetix.center.MessageCenter;
import com.calmetix.common.Constants;
import com.calmetix.db.FriendOperate;
import com.calmetix.db.MessageOperate;
import com.calmetix.entity.Friend;
import com.calmetix.entity.Message;
import com.calmetix.service.IMService;
import com.calmetix.task.ClearFriendMsgTask;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.ListDialog;

import java.util.List;

public class NearbyMessageActivity extends BaseActivity {

	private ActionBar nearby_message_actionbar;
	private ListView nearby_message_list;
	private List<Message> mMessageList;
	private MessageListAdapter mMessageListAdapter;
	private ListDialog mListDialog;
	
	private ContentObserver mRefreshObserver;

	private MessageCenter mMessageCenter;
	
private IXmppManager mXmppManager;
	
	/**
	 * One instance serves both bindService and unbindService, so the unbind matches the bind.
	 */
	private XMPPServiceConnection mXMPPServiceConnection = new XMPPServiceConnection();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_message);
		
		// logic runs first because it creates mMessageCenter, which refreshData in initData uses.
		logic();
		initView();
		setEvent();
		initData();
	}
	
	protected void onStart() {
		super.onStart();
		bindService(new Intent(mContext, IMService.class),
				mXMPPServiceConnection, Context.BIND_AUTO_CREATE);
	}

	protected void onStop() {
		super.onStop();
		unbindService(mXMPPServiceConnection);
	}

	protected void onDestroy() {
		// Pairs with the registration in logic. Without it the observer would keep a reference to
		// this activity after it is destroyed.
		if (mRefreshObserver != null) {
			mContext.getContentResolver().unregisterContentObserver(mRefreshObserver);
		}
		super.onDestroy();
	}

	private void logic() {

		mMessageCenter = new MessageCenter();

		// Reloads whenever anything under MESSAGE_LIST_URI changes, descendants included. The
		// observer is registered here and is unregistered in onDestroy().
		mRefreshObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				refreshData();
				// The observer is registered before initData creates the adapter, so a change
				// arriving in between only reloads the list.
				if (mMessageListAdapter != null) {
					mMessageListAdapter.setData(mMessageList);
					mMessageListAdapter.notifyDataSetChanged();
				}
				super.onChange(selfChange);
			}
		};
		mContext.getContentResolver().registerContentObserver(
				Constants.MESSAGE_LIST_URI, true, mRefreshObserver);
	}

	private void initView() {
		nearby_message_actionbar = (ActionBar) findViewById(R.id.nearby_message_actionbar);
		nearby_message_actionbar.setTitle(R.string.top_title_nearby_friend);
		nearby_message_list = (ListView) findViewById(R.id.nearby_message_list);
	}

	private void setEvent() {
		nearby_message_actionbar.setLeftBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nearby_message_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Here the row position indexes mMessageList directly, unlike the long-press
				// handler below.
				Message msg = mMessageList.get(position);
				chatMsg(msg);
			}
		});
		nearby_message_list
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {

						// The adapter's getItem returns an Integer, which is used as the index
						// into mMessageList. Any other item type would make this cast throw.
						int nMessagePosition = (Integer) parent.getAdapter()
								.getItem(position);
						final Message message = mMessageList
								.get(nMessagePosition);

						mListDialog = new ListDialog(mContext,
								R.style.Theme_sheet_dialog, new int[] {
										R.string.btn_chat, R.string.block,
										R.string.add_friend,
										R.string.delete_session },
								new ListDialog.OnItemClickListener() {

									@Override
									public void itemClick(int position) {
										// A Friend is built from the conversation's other side.
										// The block and add-friend actions use it.
										Friend friend = new Friend();
										friend.setUserid(message
												.getOtherSideId());
										friend.setNickname(message
												.getOtherSideName());
										friend.setHeadpic(message
												.getOtherSideHeadpic());
										// Positions follow the order of the string array above: 0
										// chat, 1 block, 2 add friend, 3 delete session.
										switch (position) {
										case 0:
											chatMsg(message);
											break;
										case 1:
											FriendCenter friendCenter = new FriendCenter(
													mContext);
											// The outcome arrives in mHandler as a shield success
											// or fail code.
											friendCenter.shieldFriend(friend,
													mHandler, 2);
											break;
										case 2:
											FriendOperate friendOperate = new FriendOperate();
											// A friend request is sent only when the other side is
											// not already a friend; otherwise a toast says the
											// friend exists.
											if (!friendOperate.isFriend(
													mContext,
													message.getOtherSideId())) {
												MessageCenter messageCenter = new MessageCenter();
												messageCenter
														.friendQueryMsg(
																mContext,
																friend,
																mHandler,
																mXmppManager);
											} else {
												ToastUtil
														.getToast(mContext,
																R.string.toast_friend_exist)
														.show();
											}
											break;
										case 3:
											// The clear is sent with the current user's id and the
											// other side's id, and the session's local messages
											// are then deleted by session id.
											ClearFriendMsgTask mTask = new ClearFriendMsgTask();
											mTask.execute(new String[] {
													MyApplication.mUser
															.getUserid(),
													message.getOtherSideId() });
											MessageOperate operate = new MessageOperate();
											operate.deleteBySessionId(mContext,
													message.getSessionId(),
													true);
											break;
										default:
											break;
										}
										// The dialog closes after every choice, including an
										// unknown position.
										mListDialog.dismiss();
									}
								});
						mListDialog.show();
						// Returning true consumes the long press, so the item click does not also
						// fire.
						return true;
					}
				});
	}

	private void chatMsg(Message message) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_group", false);
		bundle.putString("other_side_id", message.getOtherSideId());
		bundle.putString("other_side_name", message.getOtherSideName());
		bundle.putString("other_side_headpic", message.getOtherSideHeadpic());
		// The session id is the current user's id followed by the other side's id; for example
		// "u1" and "u2" give "u1u2".
		bundle.putString("session_id", MyApplication.mUser.getUserid()
				+ message.getOtherSideId());
		bundle.putInt("module", Constants.MESSAGE_FOR_NEARBY);
		redictToActivity(ChatActivity.class, bundle);
	}

	/**
	 * Reloads after the activity returns from being stopped, for example coming back from
	 * ChatActivity, and pushes the list into the existing adapter.
	 */
	protected void onRestart() {
		super.onRestart();
		refreshData();
		if (mMessageListAdapter != null) {
			mMessageListAdapter.setData(mMessageList);
			mMessageListAdapter.notifyDataSetChanged();
		}
	}

	private void refreshData() {
		mMessageList = mMessageCenter.queryNearbyMessageList(mContext);
	}

	private void initData() {
		refreshData();
		mMessageListAdapter = new MessageListAdapter(mContext, mMessageList);
		nearby_message_list.setAdapter(mMessageListAdapter);
	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there, where toasts can be shown.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// Codes other than these four are ignored.
			switch (msg.what) {
			case Constants.HANDLER_ADD_FRIEND_SUCCESS:
				ToastUtil
						.getToast(mContext, R.string.toast_add_friend_success)
						.show();
				break;
			case Constants.HANDLER_ADD_FRIEND_FAIL:
				ToastUtil.getToast(mContext, R.string.toast_add_friend_fail)
						.show();
				break;
			case Constants.HANDLER_SHIELD_FRIEND_OPERATE_SUCC:
				ToastUtil.getToast(mContext, R.string.toast_shield_friend_succ)
						.show();
				break;
			case Constants.HANDLER_SHIELD_FRIEND_OPERATE_FAIL:
				ToastUtil.getToast(mContext, R.string.toast_shield_friend_fail)
						.show();
				break;

			default:
				break;
			}
		}
	};

	// 注册服务
	private class XMPPServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mXmppManager = IXmppManager.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mXmppManager = null;
		}
	}
}
