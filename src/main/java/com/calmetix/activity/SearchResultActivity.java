/*
 * Shows the friend list passed in through the launching intent and lets the user act on a tapped
 * entry. An entry with status 1 opens a dialog whose confirm button calls
 * FriendCenter.shieldFriend. Any other entry opens a dialog that sends a friend request through
 * MessageCenter, unless the entry is the current user or already a local friend. The activity
 * stays bound to IMService from onStart to onStop, and mXmppManager holds that binding's proxy,
 * which is passed along with each request. Results come back as messages on mHandler, which shows
 * a toast and finishes the screen only after a request was sent.
 */
package com.calmetix.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.adapter.UserListBasicAdapter;
import com.calmetix.aidl.IXmppManager;
import com.calmetix.center.FriendCenter;
import com.calmetix.center.MessageCenter;
import com.calmetix.common.Constants;
import com.calmetix.db.FriendOperate;
import com.calmetix.entity.Friend;
import com.calmetix.service.IMService;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.CustomDialog;

import java.util.List;

public class SearchResultActivity extends BaseActivity {
	private ActionBar mActionBar;
	private ListView mListView;
	private List<Friend> mFriendList;
	private UserListBasicAdapter mSearchListAdapter;
	private CustomDialog mDialog;
	private IXmppManager mXmppManager;
	/**
	 * Kept in a field so that bindService and unbindService receive the same connection instance.
	 */
	private XMPPServiceConnection mXMPPServiceConnection = new XMPPServiceConnection();
    private MessageCenter mMessageCenter = new MessageCenter();
	/**
	 * A Handler built with no looper uses the looper of the thread that creates the activity, the
	 * main thread. It receives the outcome messages posted by FriendCenter and MessageCenter. Only
	 * a successful send closes the screen; after a failure the list stays open so another entry
	 * can be tried.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HANDLER_SEND_MSG_SUCCESS:
				ToastUtil.getToast(mContext,R.string.toast_send_friend_request).show();
				finish();
				break;
			case Constants.HANDLER_SEND_MSG_FAIL:
				ToastUtil.getToast(mContext,R.string.toast_send_message_fail).show();
				break;
			case Constants.HANDLER_SHIELD_FRIEND_OPERATE_SUCC:
				ToastUtil.getToast(mContext, R.string.dialog_unshield_friend_success).show();
				break;
			case Constants.HANDLER_SHIELD_FRIEND_OPERATE_FAIL:
				ToastUtil.getToast(mContext, R.string.dialog_unshield_friend_fail).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		initView();
		initData();
		setEvent();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 绑定服务
		bindService(new Intent(mContext, IMService.class),
				mXMPPServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the bind in onStart, so each start/stop cycle holds exactly one binding.
		// Unbinding does not call onServiceDisconnected, so mXmppManager keeps its last proxy
		// until the next connect replaces it.
		unbindService(mXMPPServiceConnection);
	}

	private void setEvent() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
				// The position indexes mFriendList directly, which lines up because the adapter
				// was built over this same list.
				final Friend friend=mFriendList.get(position);
				// A status of exactly 1 selects the unshield dialog; every other value gets the
				// add-friend dialog.
				if (friend.getStatus()==1) {
					mDialog = new CustomDialog(mContext,
							R.string.reminder,
							R.string.dialog_shield_friend_hint,
							new CustomDialog.OnDialogSelectId() {
								@Override
								public void onClick(int whichButton, Dialog dialog) {
									switch (whichButton) {
									// Button 1 runs the action and button 0 only dismisses. The
									// shield result is reported back to mHandler as a
									// SHIELD_FRIEND_OPERATE success or failure message.
									case 1:
										new FriendCenter(mContext).shieldFriend(
												friend,
												mHandler,
												0);
										dialog.dismiss();
										break;
									case 0:
										dialog.dismiss();
										break;
									}
								}
							});
					mDialog.setConfirmText(R.string.unshield);
				}else {
					mDialog = new CustomDialog(
							mContext,
							R.string.reminder,
							R.string.dialog_add_friend_hint,
							new CustomDialog.OnDialogSelectId() {

								@Override
								public void onClick(int whichButton,Dialog dialog) {
									if (whichButton == 1) {
										// The checks run in order: the user's own id first, then
										// the local friend table, and only if both pass is the
										// request sent. The dialog is dismissed in every case. If
										// the service is not yet bound, mXmppManager is null when
										// it is passed.
										if (mFriendList.get(position).getUserid().equals(MyApplication.mUser.getUserid())) {
											ToastUtil.getToast(mContext, R.string.toast_add_friend_myself).show();
										}else if (new FriendOperate().isFriend(mContext, mFriendList.get(position).getUserid())) {
											ToastUtil.getToast(mContext, R.string.toast_friend_exist).show();
										}else {
											//验证消息
											new MessageCenter().friendQueryMsg(mContext, mFriendList.get(position), mHandler, mXmppManager);
										}
										dialog.dismiss();
									} else {
										dialog.dismiss();
									}
								}
							});
				}
				// A new dialog replaces mDialog on every tap, so the field always refers to the
				// most recent one.
				mDialog.show();
			}
		});

		mActionBar.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		// Requires the launching intent to carry extras holding a "friend_list" parcelable list.
		// That one list object backs both the adapter and the click lookups.
		mFriendList = getIntent().getExtras().getParcelableArrayList("friend_list");

		mSearchListAdapter = new UserListBasicAdapter(mContext,mFriendList);
		mListView.setAdapter(mSearchListAdapter);

	}

	private void initView() {
		mActionBar = (ActionBar) findViewById(R.id.search_result_actionbar);
		mListView = (ListView) findViewById(R.id.search_lv_list);
		// The title changes only when the "from" extra equals "UserInfoActivity"; otherwise the
		// layout's own title stays.
		if ("UserInfoActivity".equals(getIntent().getExtras().getString("from"))){
			mActionBar.setTitle(R.string.his_friend);
		} 
	}

	/**
	 * Turns the raw binder into an IXmppManager proxy with Stub.asInterface, and sets it back to
	 * null when the service connection drops.
	 */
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
