/*
 * Shows a group's head, name, id and member grid. The group owner can also edit the group, invite
 * members, and remove or mute members. The Group parcel from the intent fills the header, and
 * GroupMemberTask loads the members into mGroupMembers and the grid adapter. IMService is bound
 * from onStart to onStop. The IXmppManager it provides is passed to GroupCenter for member actions
 * and is null while the service is unbound. Edits come back through onActivityResult, and the
 * send-message button opens ChatActivity in group mode.
 */
package com.calmetix.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.adapter.GroupMembersAdapter;
import com.calmetix.aidl.IXmppManager;
import com.calmetix.center.GroupCenter;
import com.calmetix.common.Constants;
import com.calmetix.entity.Group;
import com.calmetix.entity.GroupMember;
import com.calmetix.service.IMService;
import com.calmetix.task.GroupMemberTask;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.ListDialog;

import java.util.List;

public class GroupInfoActivity extends BaseActivity {
	private ActionBar groupinfo_actionbar;//顶部返回和标题栏
	private ImageView activity_group_info_iv_head;//群组头像
	private TextView activity_group_info_tv_name_value;//群名
	private TextView activity_group_info_tv_id_value;//群pid
	private TextView activity_group_info_tv_count;//群成员人数
	private RelativeLayout activity_group_info_rl_invite;//群邀请成员
	private GridView activity_group_info_gv_members;//成员grid
	private ProgressBar activity_group_info_pb_loding;
	private Group mGroup;//群实体
	private List<GroupMember> mGroupMembers;//群成员列表
	private GroupMembersAdapter mGroupMembersAdapter;//群成员适配器
	private TextView activity_group_info_tv_send_msg;//群聊发送消息按钮
	private ListDialog listDialog;//底部弹出操作菜单
	private IXmppManager mXmppManager;//xmpp连接服务
	/**
	 * Created with the field so the same connection object is used both to bind and to unbind.
	 */
	private XMPPServiceConnection mXMPPServiceConnection = new XMPPServiceConnection();
	/**
	 * Identifies the result from GroupEditActivity in onActivityResult.
	 */
	private final static int REQUEST_CODE_EDIT = 100;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_info);
		mGroup = getIntent().getParcelableExtra("group");
		initViews();
		setEvents();
		initData();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = new Intent(mContext, IMService.class);
		// BIND_AUTO_CREATE starts IMService if needed; mXmppManager is set only once
		// onServiceConnected fires.
		bindService(intent, mXMPPServiceConnection, BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the bind in onStart, so each stop releases the binding made at the last
		// start.
		unbindService(mXMPPServiceConnection);
	}

	private void initViews() {
		groupinfo_actionbar = (ActionBar)findViewById(R.id.groupinfo_actionbar);
		activity_group_info_iv_head = (ImageView)findViewById(R.id.activity_group_info_iv_head);
		activity_group_info_tv_name_value = (TextView)findViewById(R.id.activity_group_info_tv_name_value);
		activity_group_info_tv_id_value = (TextView)findViewById(R.id.activity_group_info_tv_id_value);
		activity_group_info_tv_count = (TextView)findViewById(R.id.activity_group_info_tv_count);
		activity_group_info_rl_invite = (RelativeLayout)findViewById(R.id.activity_group_info_rl_invite);
		activity_group_info_gv_members = (GridView)findViewById(R.id.activity_group_info_gv_members);
		activity_group_info_pb_loding = (ProgressBar)findViewById(R.id.activity_group_info_pb_loding);
		activity_group_info_tv_send_msg = (TextView)findViewById(R.id.activity_group_info_tv_send_msg);
		
		activity_group_info_tv_name_value.setText(mGroup.getName());
		activity_group_info_tv_id_value.setText(mGroup.getId());
		ImageLoader.getInstance().displayImage(mGroup.getHeadpic() , activity_group_info_iv_head, MyApplication.mApp.getOptions(R.drawable.default_headpic));
		// An owner value of 0 hides the edit button and the invite row; the same check gates the
		// member long-press menu.
		if(mGroup.getOwner() == 0){
			groupinfo_actionbar.setRightTextVisibility(View.GONE);
			activity_group_info_rl_invite.setVisibility(View.GONE);
		}
		
	}
	
	private void setEvents(){
		// Both views route to this activity's onClick, which switches on the view id.
		activity_group_info_tv_send_msg.setOnClickListener(this);
		activity_group_info_rl_invite.setOnClickListener(this);
		groupinfo_actionbar.setLeftBtnListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		
		groupinfo_actionbar.setRightBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("group", mGroup);
				redictToActivity(GroupEditActivity.class, REQUEST_CODE_EDIT, bundle);
			}
		});
		
		activity_group_info_gv_members.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// When the owner value is 0 this returns false, so the long-press is not consumed
				// and no menu is shown.
				if(mGroup.getOwner() != 0){
					// Positions index mGroupMembers, which is the same list the adapter shows. The
					// grid only has items after the load succeeds, so the list is set by then.
					final GroupMember groupMember = mGroupMembers.get(position);
					// The menu items map to index 0 for remove, 1 for toggle speak and 2 for
					// cancel. The middle label follows the member's status: 0 shows the prohibit
					// option, and any other value shows the allow option.
					listDialog = new ListDialog(mContext, R.style.Theme_sheet_dialog,
								new int[]{R.string.group_remove_member, groupMember.getMemberStatus() == 0 ?
								R.string.group_prohibit_speak : R.string.group_allowed_speak, R.string.cancel},
								new ListDialog.OnItemClickListener() {
			
									public void itemClick(int index) {
										switch (index) {
										case 0:
											// The request goes out through GroupCenter with the
											// current mXmppManager.
											new GroupCenter(mContext).removeGroupMember(
													mGroup, 
													groupMember.getUserid(), 
													groupMember.getNickname(),
													groupMember.getHeadpic(),
													mXmppManager);
											// The local list is updated right away, so the grid
											// drops the member without reloading.
											mGroupMembers.remove(groupMember);
											mGroupMembersAdapter.notifyDataSetChanged();
											break;
										case 1:
											// The status string is the opposite of the current
											// one: status 0 sends "1", and any other status sends
											// "0".
											new GroupCenter(mContext).prohibitSpeak(
													mGroup, 
													groupMember.getUserid(), 
													groupMember.getNickname(),
													groupMember.getHeadpic(),
													groupMember.getMemberStatus() == 0 ? "1" : "0",
													mXmppManager);
											// Mirrors the value sent. For example, status 0
											// becomes 1, and status 1 becomes 0.
											groupMember.setMemberStatus(groupMember.getMemberStatus() == 0 ? 1 : 0);
											mGroupMembersAdapter.notifyDataSetChanged();
											break;
										}
										// Runs for every index, so cancel (index 2) just closes
										// the dialog.
										listDialog.dismiss();
									}
								});
					listDialog.show();
					// Returning true consumes the long-press so no item click follows.
					return true;
				}
				return false;
			}
		});
	}
	
	private void initData(){
		
		// Loads the members for this group id off the main thread. The grid has no adapter until
		// success.
		new GroupMemberTask(new GroupMemberTask.SuccessCallback() {
			
			@Override
			public void success(List<GroupMember> groupMembers) {
				activity_group_info_pb_loding.setVisibility(View.GONE);
				// The member count appears in brackets, for example "(5)" for five members.
				activity_group_info_tv_count.setText("(" + groupMembers.size() + ")");
				mGroupMembers = groupMembers;
				mGroupMembersAdapter = new GroupMembersAdapter(GroupInfoActivity.this, mGroupMembers);
				activity_group_info_gv_members.setAdapter(mGroupMembersAdapter);
			}
		}, new GroupMemberTask.FailCallback() {
			
			@Override
			public void fail() {
				activity_group_info_pb_loding.setVisibility(View.GONE);
				// On failure the count reads "(0)" and the grid keeps no adapter.
				activity_group_info_tv_count.setText("(0)");
				ToastUtil.getToast(GroupInfoActivity.this, R.string.toast_get_member_fail).show();
			}
		}).execute(new String[]{mGroup.getId()});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		//编辑群组返回
		if(RESULT_OK == resultCode &&  REQUEST_CODE_EDIT == requestCode){
			// Only the head and name are copied from the edited Group. The existing mGroup object
			// and its other fields are kept.
			Group group = intent.getExtras().getParcelable("group");
			mGroup.setHeadpic(group.getHeadpic());
			mGroup.setName(group.getName());
			activity_group_info_tv_name_value.setText(mGroup.getName());
			ImageLoader.getInstance().displayImage(mGroup.getHeadpic() , activity_group_info_iv_head, MyApplication.mApp.getOptions(R.drawable.default_headpic));
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_group_info_rl_invite:
			Bundle data = new Bundle();
			data.putParcelable("group", mGroup);
			// Starts the invite screen without a request code, so no result comes back here.
			redictToActivity(InviteMemberActivity.class, data);
			break;
		case R.id.activity_group_info_tv_send_msg:
			Bundle bundle = new Bundle();
			bundle.putBoolean("is_group", true);//判断是否是群组聊天
			bundle.putString("other_side_id", mGroup.getId());//对方的id
			bundle.putString("other_side_name", mGroup.getName());//群组的名字
			bundle.putString("other_side_headpic", mGroup.getHeadpic());//群组的头像
			// For a group chat the session id is the group id.
			bundle.putString("session_id", mGroup.getId());
			bundle.putInt("module", Constants.MESSAGE_FOR_GROUP);
			redictToActivity(ChatActivity.class, bundle);
			break;
		default:
			break;
		}
	}
	
	/**************************************************************************
	 * 连接server服务
	 **************************************************************************/
	private class XMPPServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the binder as the IXmppManager interface used by GroupCenter.
			mXmppManager = IXmppManager.Stub.asInterface(service);
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared when the service connection drops, until it reconnects.
			mXmppManager = null;
		}
	};
	
}
