/*
 * Lets the user choose friends to invite into a group. InviteMembersTask fetches two lists for the
 * current user id and the group id: the user's friends and the people currently being invited. The
 * two lists are merged and shown by InviteMemberAdapter, which receives mInviteFriends as its
 * selection list. The confirm button passes the group, that selection and the bound IXmppManager
 * to GroupCenter.groupQuery, then closes. IMService is bound in onStart and unbound in onStop.
 */
package com.calmetix.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.adapter.InviteMemberAdapter;
import com.calmetix.aidl.IXmppManager;
import com.calmetix.center.GroupCenter;
import com.calmetix.entity.Friend;
import com.calmetix.entity.Group;
import com.calmetix.service.IMService;
import com.calmetix.task.InviteMembersTask;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.LoadingDialog;
import com.calmetix.widget.ScrollBackListView;

import java.util.ArrayList;
import java.util.List;

public class InviteMemberActivity extends BaseActivity {
	private ActionBar invite_member_actionbar;//顶部返回和标题栏
	private ScrollBackListView activity_invite_member_lv_members;//多选联系人列表
	/**
	 * Given to the adapter as the selection list and read again when the user confirms.
	 */
	private List<Friend> mInviteFriends;//邀请列表
	private InviteMemberAdapter mInviteMemberAdapter;//多选联系人适配器
	private Group mGroup;
	private XMPPServiceConnection mXmppServiceConnection;
	private IXmppManager mIXmppManager;//xmpp连接服务，点击确定按钮时使用
	private GroupCenter mGroupCenter;//群组业务类
	private LoadingDialog mLoadingDialog;//加载框，网络请求时使用
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_member);
		mGroup = getIntent().getExtras().getParcelable("group");
		// Created before initData, so the adapter and the confirm button share this one instance.
		mInviteFriends = new ArrayList<Friend>();
		mGroupCenter = new GroupCenter(mContext);
		// Must exist before onStart binds the service.
		mXmppServiceConnection = new XMPPServiceConnection();
		initViews();
		setEvents();
		initData();
	}

	@Override
	protected void onStart() {
		Intent intent = new Intent(mContext, IMService.class);
		// Binding is asynchronous, so mIXmppManager stays null until onServiceConnected runs.
		bindService(intent, mXmppServiceConnection, BIND_AUTO_CREATE);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		// Releases the binding made in onStart, using the same connection object.
		unbindService(mXmppServiceConnection);
		super.onStop();
	}
	
	private void initViews(){
		invite_member_actionbar = (ActionBar) findViewById(R.id.invite_member_actionbar);
		activity_invite_member_lv_members = (ScrollBackListView)findViewById(R.id.activity_invite_member_lv_members);
		mLoadingDialog = new LoadingDialog(mContext);
	}
	
	private void setEvents(){
		invite_member_actionbar.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		invite_member_actionbar.setRightBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends whatever mInviteFriends holds at this moment, then closes the screen at
				// once.
				mGroupCenter.groupQuery(mGroup, mInviteFriends, mIXmppManager);
				finish();
			}
		});
	}
	
	private void initData(){
		// The dialog stays up until either callback dismisses it.
		mLoadingDialog.show();
		new InviteMembersTask(new InviteMembersTask.RequestCallBack() {
			
			@Override
			public void success(List<Friend> listFriends,
					List<Friend> listInviting) {
				mLoadingDialog.dismiss();
				// For example, 3 friends and 2 people being invited give 5 selectable rows.
				if(listInviting.size() > 0)
					listFriends.addAll(listInviting);//已联系人+邀请中的人才是可选邀请的人列表
				// The adapter gets the merged rows, the shared selection list and the group.
				mInviteMemberAdapter = new InviteMemberAdapter(mContext, listFriends, mInviteFriends, mGroup);
				activity_invite_member_lv_members.setAdapter(mInviteMemberAdapter);
			}
			
			@Override
			public void fail() {
				mLoadingDialog.dismiss();
			}
		}).execute(new String[]{
				MyApplication.mUser.getUserid(), 
				mGroup.getId()});
	}
	

	private class XMPPServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Stores the interface that the confirm button passes to GroupCenter.
			mIXmppManager = IXmppManager.Stub.asInterface(service);
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared when the service connection drops.
			mIXmppManager = null;
		}
	};
	
}
