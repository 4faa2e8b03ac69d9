/*
 * Lists all friends so that a message passed in the "message" extra can be forwarded to one of
 * them. A row tap opens a confirm dialog showing the formatted message. Confirming rewrites that
 * same Message for the chosen friend, hands it to MessageCenter.chatMsg with the XMPP manager,
 * opens the chat with that friend and closes this screen. The IMService binding is made in onStart
 * and released in onStop, and the manager it yields is kept in mXmppManager for sending.
 */
package com.calmetix.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.adapter.UserListBasicAdapter;
import com.calmetix.aidl.IXmppManager;
import com.calmetix.center.MessageCenter;
import com.calmetix.common.CommonUtils;
import com.calmetix.common.Constants;
import com.calmetix.db.FriendOperate;
import com.calmetix.entity.Friend;
import com.calmetix.entity.Message;
import com.calmetix.service.IMService;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.CustomDialog;

import java.util.List;

/**
 * 转发给朋友
 */
public class TrunToActivity extends BaseActivity {

	private ActionBar mActionBar;
	private ListView mListView;
	
	private UserListBasicAdapter mUserListBasicAdapter;
	private List<Friend> mFriendList;
	private CustomDialog mDialog;
	/**
	 * Read from the intent in initData; sendMsg overwrites its recipient fields in place.
	 */
	private Message mMessage;
	
	private MessageCenter mMessageCenter = new MessageCenter();
	
	// *****************************************发送方法******************************************* //
	private IXmppManager mXmppManager;
	private XMPPServiceConnection mXMPPServiceConnection = new XMPPServiceConnection();
	private class XMPPServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Converts the raw binder into the AIDL interface.
			mXmppManager = IXmppManager.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mXmppManager = null;
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trunto);
		initView();
		setEvent();
		initData();
	}
	
	private void initView() {
		mActionBar = (ActionBar) findViewById(R.id.trunto_actionbar);
		mListView = (ListView) findViewById(R.id.trunto_lv);
		
	}
	
	private void setEvent() {
		// The right action-bar button closes the screen without sending.
		mActionBar.setRightBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Friend friend = mFriendList.get(position);
				String trunToInfo = CommonUtils.formatMsgContent(TrunToActivity.this, mMessage);
				// The dialog title is the send-to string, a space and the friend's nickname; the
				// body is the message's formatted text.
				mDialog = new CustomDialog(mContext, getResources().getString(R.string.top_title_sendto) + " " + friend.getNickname(), trunToInfo, new CustomDialog.OnDialogSelectId() {
					
					@Override
					public void onClick(int whichButton, Dialog dialog) {
						switch (whichButton) {
							case 0:
								dialog.dismiss();
								break;
							// Button 1 is the confirm button, relabeled with R.string.send below;
							// button 0 only dismisses.
							case 1:
								dialog.dismiss();
								
								sendMsg(friend);
								Bundle bundle = new Bundle();
								bundle.putBoolean("is_group", false);
								bundle.putString("other_side_id", friend.getUserid());
								bundle.putString("other_side_name", friend.getNickname());
								bundle.putString("other_side_headpic", friend.getHeadpic());
								// The session id is the two user ids concatenated, own id first:
								// user "100" forwarding to "200" gives "100200".
								bundle.putString("session_id", MyApplication.mUser.getUserid() + friend.getUserid());
								redictToActivity(ChatActivity.class, bundle);
								finish();
								break;
							default:
								break;
						}
					}
				});
				mDialog.setConfirmText(R.string.send);
				mDialog.show();
			}
		});
	}
	
	private void sendMsg(Friend friend){
		// Recipient fields are set on the incoming message itself, and the send, group and type
		// flags are forced so it goes out as a one-to-one forwarded message.
		mMessage.setOtherSideId(friend.getUserid());
		mMessage.setOtherSideName(friend.getNickname());
		mMessage.setOtherSideHeadpic(friend.getHeadpic());
		mMessage.setSend(true);
		mMessage.setGroup(false);
		mMessage.setMessageType(Constants.MESSAGE_TYPE_TRUN_TO_MSG);
		mMessageCenter.chatMsg(mContext, null, mXmppManager, mMessage);
	}
	
	private void initData() {
		Intent intent = getIntent();
		// The starting intent is expected to carry the message under "message"; it supplies both
		// the dialog text and what is sent.
		mMessage = intent.getParcelableExtra("message");
		// queryAll loads every stored friend, and row positions index this list.
		mFriendList = new FriendOperate().queryAll(mContext);
		mUserListBasicAdapter = new UserListBasicAdapter(mContext, mFriendList);
		mListView.setAdapter(mUserListBasicAdapter);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Intent xmppServiceIntent = new Intent(mContext, IMService.class);
		// BIND_AUTO_CREATE starts IMService if it is not running; the binding lasts from onStart
		// to onStop.
		bindService(xmppServiceIntent, mXMPPServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Balances the bind made in onStart.
		unbindService(mXMPPServiceConnection);
	}

}
