/*
 * Shows the friends who can be invited to a nearby group, and sends an invite when a friend not
 * yet invited is tapped. onCreate reads the group from the intent extras and wires the views. It
 * then asks NearbyGroupCenter for candidate friends; the callback appends the extra friends to the
 * main list before it builds the adapter. The XMPP manager used for the invite comes from the
 * IMService binding held between onStart and onStop, and stays null until the service connects.
 */
package com.calmetix.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calmetix.R;
import com.calmetix.adapter.InvitFriendAdapter;
import com.calmetix.aidl.IXmppManager;
import com.calmetix.center.NearbyGroupCenter;
import com.calmetix.entity.Friend;
import com.calmetix.entity.NearbyGroup;
import com.calmetix.service.IMService;
import com.calmetix.task.NearbyGroupRequestFriendListTask;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.ActionBar;

import java.util.ArrayList;
import java.util.List;

public class NearbyGroupRequestFriendsActivity extends BaseActivity {

	private ActionBar mActionBar;
	private ListView mListView;
	private InvitFriendAdapter mAdapter;
	private List<Friend> mFriendList;
	private NearbyGroup mNearbyGroup;
	private NearbyGroupCenter mNearbyGroupCenter;

	//xmpp
	private IXmppManager mXmppManager;
	/**
	 * The same connection instance is passed to both bindService and unbindService, so the unbind
	 * matches the earlier bind.
	 */
	private XMPPServiceConnection mXMPPServiceConnection = new XMPPServiceConnection();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_group_request_friends);
		
		// logic must run first because initData needs mNearbyGroup and mNearbyGroupCenter, and
		// setEvent needs the views found by initView.
		logic();
		initView();
		setEvent();
		initData();
	}

	protected void onStart() {
		super.onStart();
		bindService(new Intent(mContext, IMService.class), mXMPPServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	protected void onStop() {
		super.onStop();
		unbindService(mXMPPServiceConnection);
	}

	private void logic(){
		mNearbyGroupCenter = new NearbyGroupCenter(mContext);
		// If the intent carries no extras, getExtras returns null and this line throws.
		mNearbyGroup = getIntent().getExtras().getParcelable("nearby_group");
	}
	
	private void initView(){
		mActionBar = (ActionBar)findViewById(R.id.nearby_group_request_friends_actionbar);
		mListView = (ListView)findViewById(R.id.nearby_group_request_friends_lv_list);
	}
	
	private void setEvent(){
		mActionBar.setLeftBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// mFriendList is set only by the success callback, and rows exist only after that
				// callback has set the adapter.
				Friend friend = mFriendList.get(position);
				// Status 0 marks a friend who has not been invited. Setting it to 1 below makes a
				// second tap on the same row do nothing.
				if(friend.getStatus()==0){
					// groupInvite takes a list, so the single tapped friend is wrapped in one.
					List<Friend> friendList = new ArrayList<Friend>();
					friendList.add(friend);
					mNearbyGroupCenter.groupInvite(mNearbyGroup, friendList, mXmppManager);
					ToastUtil.getToast(mContext, R.string.toast_send_friend_request).show();
					friend.setStatus(1);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	private void initData(){
		mNearbyGroupCenter.queryRequestFriends(mNearbyGroup.getId(), new NearbyGroupRequestFriendListTask.SuccessCallback() {
			
			@Override
			public void success(List<Friend> friendList,List<Friend> extraFriends) {
				
				mFriendList = friendList;
				// If the query returns a null list, no adapter is set and the list stays empty.
				if(mFriendList != null){
					if(extraFriends.size() > 0){
						// The extra friends are appended to the same list object, so the adapter
						// and the click handler index one combined list.
						mFriendList.addAll(extraFriends);
					}
					mAdapter = new InvitFriendAdapter(mContext, mFriendList, mNearbyGroup);
					mListView.setAdapter(mAdapter);
				}
			}
		}, new NearbyGroupRequestFriendListTask.FailCallback() {
			
			@Override
			public void fail() {
				
			}
		});
	}
	
	//注册服务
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
