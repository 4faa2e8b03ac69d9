/*
 * Shows one nearby group's record: it reads the group id from the launch extras, loads the group
 * through NearbyGroupCenter, and on success fillData fills the text fields, the member grid and
 * the photo grid, then reveals controls according to the group's status (0 join, 1 edit, invite
 * and the operate bar, 2 the operate bar, 3 a joining label). A bound XMPP service, held from
 * onStart to onStop, supplies mXmppManager, which is handed to the apply, remove-member and
 * prohibit-speak calls. Clicks lead to the invite, join, chat and blog actions. An edit screen
 * returns changed fields through onActivityResult, which merges them into mNearbyGroup and runs
 * fillData again.
 */
package com.calmetix.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.adapter.NearbyGroupRecordMembersAdapter;
import com.calmetix.adapter.PhotoListAdapter;
import com.calmetix.aidl.IXmppManager;
import com.calmetix.center.FriendCenter;
import com.calmetix.center.NearbyGroupCenter;
import com.calmetix.common.CommonUtils;
import com.calmetix.common.Constants;
import com.calmetix.entity.ImageItem;
import com.calmetix.entity.NearbyGroup;
import com.calmetix.entity.NearbyGroupMember;
import com.calmetix.entity.Photo;
import com.calmetix.entity.UserBasic;
import com.calmetix.map.LocationUtils;
import com.calmetix.service.IMService;
import com.calmetix.task.NearbyGroupRecordTask;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.ListDialog;

import java.util.ArrayList;
import java.util.List;

public class NearbyGroupRecordActivity extends BaseActivity{
	
	/**
	 * Request code for the update screen; onActivityResult applies returned data only when this
	 * code comes back with RESULT_OK.
	 */
	private static final int REQUEST_MODIFY_INFO = 1000;
	private NearbyGroupCenter mNearbyGroupCenter;
	/**
	 * Null until the service connects and again after it disconnects; whatever it holds at that
	 * moment is passed straight to the center calls.
	 */
	private IXmppManager mXmppManager;
	private ActionBar mActionBar;
	private GridView nearby_group_record_gv_photos;
	private ImageView nearby_group_record_tv_master_headpic;
	private RelativeLayout nearby_group_record_rl_id;
	private RelativeLayout nearby_group_record_rl_master;
	private RelativeLayout nearby_group_record_rl_members;
	private RelativeLayout nearby_group_record_rl_add_member;
	private RelativeLayout nearby_group_record_rl_location;
	private RelativeLayout nearby_group_record_rl_distance;
	private RelativeLayout nearby_group_record_rl_time;
	private RelativeLayout nearby_group_record_rl_description;
	private TextView nearby_group_record_tv_id_value;
	private TextView nearby_group_record_tv_master_value;
	private TextView nearby_group_record_tv_location_value;
	private TextView nearby_group_record_tv_distance_value;
	private TextView nearby_group_record_tv_time_value;
	private TextView nearby_group_record_tv_description_value;
	private TextView nearby_group_record_tv_activity_value;
	private TextView nearby_group_record_tv_start_value;
	private TextView nearby_group_record_tv_end_value;
	private TextView nearby_group_record_tv_act_desc_value;
	private GridView nearby_group_record_gv_members;
	private TextView nearby_group_record_tv_join;
	private TextView nearby_group_record_tv_send_msg;
	private TextView nearby_group_record_tv_blog;
	private LinearLayout nearby_group_record_ll_operate;
	
	/**
	 * Group id from the launch extras, read in logic(); it is the only input initData needs to
	 * load the group.
	 */
	private String id;
	/**
	 * Set by the load callback and then changed in place (status, member list, member speaking
	 * state) after user actions, so the screen reflects them without reloading.
	 */
	private NearbyGroup mNearbyGroup;
	
	/**
	 * Recreated on every fillData over the group's own member list, so removing from that list and
	 * calling notifyDataSetChanged updates the grid.
	 */
	private NearbyGroupRecordMembersAdapter mAdapter;
	/**
	 * Kept as a field so the dialog's item callback can dismiss the same dialog it belongs to.
	 */
	protected ListDialog listDialog;
	
	/**
	 * One shared instance, so the unbindService in onStop releases exactly the binding made in
	 * onStart.
	 */
	private XMPPServiceConnection mXMPPServiceConnection = new XMPPServiceConnection();
	
	/**
	 * 监听服务，处理xmpp任务
	 *
	 */
	private class XMPPServiceConnection implements ServiceConnection{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Turns the raw binder into the AIDL proxy used to send XMPP requests.
			mXmppManager = IXmppManager.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mXmppManager = null;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: logic() reads the id that initData() loads, and initView() finds the
		// views that setEvent() attaches listeners to.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_group_record);
		logic();
		initView();
		setEvent();
		initData();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Binds for each visible period; BIND_AUTO_CREATE starts the service if it is not already
		// running.
		bindService(new Intent(mContext,IMService.class), mXMPPServiceConnection, Context.BIND_AUTO_CREATE);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the bind in onStart so the connection is released whenever the screen stops.
		unbindService(mXMPPServiceConnection);
	}
	private void logic(){
		mNearbyGroupCenter = new NearbyGroupCenter(mContext);
		Bundle bundle = getIntent().getExtras();
		// The caller must supply the group id under the key "id".
		id = bundle.getString("id");
	}
	private void initView() {
		mActionBar = (ActionBar)findViewById(R.id.nearby_group_record_actionbar);
		nearby_group_record_gv_photos = (GridView)findViewById(R.id.nearby_group_record_gv_photos);
		nearby_group_record_tv_master_headpic = (ImageView) findViewById(R.id.nearby_group_record_tv_master_headpic);
		nearby_group_record_rl_id = (RelativeLayout) findViewById(R.id.nearby_group_record_rl_id);
		nearby_group_record_rl_master = (RelativeLayout) findViewById(R.id.nearby_group_record_rl_master);
		nearby_group_record_rl_members = (RelativeLayout) findViewById(R.id.nearby_group_record_rl_members);
		nearby_group_record_rl_add_member = (RelativeLayout) findViewById(R.id.nearby_group_record_rl_add_member);
		nearby_group_record_rl_location = (RelativeLayout) findViewById(R.id.nearby_group_record_rl_location);
		nearby_group_record_rl_distance = (RelativeLayout) findViewById(R.id.nearby_group_record_rl_distance);
		nearby_group_record_rl_time = (RelativeLayout) findViewById(R.id.nearby_group_record_rl_time);
		nearby_group_record_rl_description = (RelativeLayout) findViewById(R.id.nearby_group_record_rl_description);
		nearby_group_record_tv_id_value = (TextView) findViewById(R.id.nearby_group_record_tv_id_value);
		nearby_group_record_tv_master_value = (TextView) findViewById(R.id.nearby_group_record_tv_master_value);
		nearby_group_record_tv_location_value = (TextView) findViewById(R.id.nearby_group_record_tv_location_value);
		nearby_group_record_tv_distance_value = (TextView) findViewById(R.id.nearby_group_record_tv_distance_value);
		nearby_group_record_tv_time_value = (TextView) findViewById(R.id.nearby_group_record_tv_time_value);
		nearby_group_record_tv_description_value = (TextView) findViewById(R.id.nearby_group_record_tv_description_value);
		nearby_group_record_tv_activity_value = (TextView) findViewById(R.id.nearby_group_record_tv_activity_value);
		nearby_group_record_tv_start_value = (TextView) findViewById(R.id.nearby_group_record_tv_start_value);
		nearby_group_record_tv_end_value = (TextView) findViewById(R.id.nearby_group_record_tv_end_value);
		nearby_group_record_tv_act_desc_value = (TextView) findViewById(R.id.nearby_group_record_tv_act_desc_value);
		nearby_group_record_gv_members = (GridView) findViewById(R.id.nearby_group_record_gv_members);
		nearby_group_record_tv_join = (TextView) findViewById(R.id.nearby_group_record_tv_join);
		nearby_group_record_tv_send_msg = (TextView) findViewById(R.id.nearby_group_record_tv_send_msg);
		nearby_group_record_tv_blog = (TextView) findViewById(R.id.nearby_group_record_tv_blog);
		nearby_group_record_ll_operate = (LinearLayout) findViewById(R.id.nearby_group_record_ll_operate);
	}
	private void setEvent() {
		// These four views report to this activity's onClick, which dispatches on the view id.
		nearby_group_record_rl_add_member.setOnClickListener(this);
		nearby_group_record_tv_join.setOnClickListener(this);
		nearby_group_record_tv_send_msg.setOnClickListener(this);
		nearby_group_record_tv_blog.setOnClickListener(this);
		mActionBar.setLeftBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nearby_group_record_gv_members.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same list the member adapter shows, so grid cells and
				// members line up.
				NearbyGroupMember user = mNearbyGroup.getMembers().get(position);
				
				boolean isFriend = new FriendCenter(mContext).isFriend(mContext, user.getUserid());
				// Friends and the signed-in user open the full profile by id; anyone else opens
				// the nearby profile with id and nickname.
				if(isFriend || MyApplication.mUser.getUserid().equals(user.getUserid())){
					Bundle bundle = new Bundle();
					bundle.putString("friend_id", user.getUserid());
					redictToActivity(UserInfoActivity.class, bundle);
				}else{
					Bundle bundle = new Bundle();
					bundle.putString("nearby_friend_id", user.getUserid());
					bundle.putString("nearby_friend_name", user.getNickname());
					redictToActivity(NearbyFriendInfoActivity.class, bundle);
				}
			}
		});
		nearby_group_record_gv_members.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Only status 1 gets the member menu; returning true consumes the long press,
				// while false leaves it unhandled.
				if(mNearbyGroup.getStatus() == 1){
					final NearbyGroupMember member = mNearbyGroup.getMembers().get(position);
					// Menu positions 0, 1 and 2 are remove, the speaking toggle and cancel; the
					// toggle label reads prohibit when memberStatus is 0 and allow otherwise.
					listDialog =  new ListDialog(mContext, R.style.Theme_sheet_dialog, 
							new int[] {R.string.group_remove_member,member.getMemberStatus()==0?R.string.group_prohibit_speak:R.string.group_allowed_speak, R.string.cancel }, 
							new ListDialog.OnItemClickListener() {
								@Override
								public void itemClick(int position) {
									switch (position) {
									case 0:
										//移除成员
										new NearbyGroupCenter(mContext).removeGroupMember(
												mNearbyGroup, member.getUserid(), member.getNickname(), member.getHeadpic(), mXmppManager);
										// After the remove request, the member is dropped from the
										// shared list and the grid is refreshed.
										mNearbyGroup.getMembers().remove(member);
										mAdapter.notifyDataSetChanged();
										break;
									case 1:
										// The new state sent is "1" when memberStatus is 0 and "0"
										// otherwise; the local status then flips the same way,
										// e.g. 0 becomes 1, so the next long press offers allow
										// speaking.
										new NearbyGroupCenter(mContext).prohibitSpeak(
												mNearbyGroup, member.getUserid(), member.getNickname(), member.getHeadpic(), member.getMemberStatus()==0?"1" : "0",mXmppManager);
										member.setMemberStatus(member.getMemberStatus()==0?1:0);
										ToastUtil.getToast(mContext, R.string.toast_setting_success).show();
										break;
									default:
										break;
									}
									// Every choice, including cancel at position 2, closes the
									// dialog.
									listDialog.dismiss();
								}
							}
					);
					listDialog.show();
					return true;
				}
				return false;
			}
		});
		nearby_group_record_gv_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Bundle bundle = new Bundle();
				bundle.putInt("show_index", position);
				List<ImageItem> imageItems = new ArrayList<ImageItem>();
				// Builds the preview list from the photo URLs in their original order, so
				// show_index points at the tapped photo.
				for (int i = 0; i < mNearbyGroup.getPhotos().size(); i++) {
					ImageItem item = new ImageItem();
					item.setPhotoPath(mNearbyGroup.getPhotos().get(i).getPhotoUrl());
					imageItems.add(item);
				}
				bundle.putParcelableArrayList("show_images", (ArrayList<? extends Parcelable>) imageItems);
				redictToActivity(PreviewActivity.class, bundle);
			}
		});
	}

	private void initData() {
		// On success the group is stored and the views are filled; the fail callback does nothing,
		// so the screen stays as the layout defines it.
		mNearbyGroupCenter.nearbyGroupRecord(id, new NearbyGroupRecordTask.SuccessCallback() {

			@Override
			public void success(NearbyGroup g) {
				mNearbyGroup = g;
				fillData();
			}
		}, new NearbyGroupRecordTask.FailCallback() {

			@Override
			public void fail() {
			}
		});
	}
	/**
	 * Called after loading and again after an edit; it only ever sets controls VISIBLE, so it
	 * never hides anything shown by an earlier run.
	 */
	protected void fillData() {
		nearby_group_record_tv_id_value
				.setText(mNearbyGroup.getId());
		nearby_group_record_tv_master_value
				.setText(mNearbyGroup.getOwnerUser().getNickname());
		ImageLoader.getInstance().displayImage(
				mNearbyGroup.getOwnerUser().getHeadpic(),
				nearby_group_record_tv_master_headpic,
				MyApplication.mApp.getOptions(R.drawable.default_headpic));
		nearby_group_record_tv_location_value
				.setText(mNearbyGroup.getLocationInfo().getAddress());
		nearby_group_record_tv_time_value
				.setText(CommonUtils.timestampToTime(mContext, mNearbyGroup.getTime()));
		// Distance from the app's stored current location to the group's location, formatted as
		// text by CommonUtils.
		nearby_group_record_tv_distance_value.setText(CommonUtils
				.stringDistanceBetween(LocationUtils.getDistance(
						MyApplication.mLocationInfo, mNearbyGroup.getLocationInfo())));
		nearby_group_record_tv_description_value.setText(mNearbyGroup.getDescription());
		nearby_group_record_tv_activity_value.setText(mNearbyGroup.getActivity());
		nearby_group_record_tv_start_value.setText(mNearbyGroup.getStrTime());
		nearby_group_record_tv_end_value.setText(mNearbyGroup.getEndTime());
		nearby_group_record_tv_act_desc_value.setText(mNearbyGroup.getActDesc());
		//填充成员列表
		mAdapter = new NearbyGroupRecordMembersAdapter(mContext, mNearbyGroup.getMembers());
		nearby_group_record_gv_members.setAdapter(mAdapter);
		//填充活动记录
		viewPhotos(mNearbyGroup.getPhotos().size(),mNearbyGroup.getPhotos());
		// Any status other than 0 to 3 leaves the layout's default visibility.
		switch(mNearbyGroup.getStatus()){
		case 0:
			//无
			nearby_group_record_tv_join.setVisibility(View.VISIBLE);
			break;
		case 1:
			nearby_group_record_rl_add_member.setVisibility(View.VISIBLE);
			mActionBar.setRightText(R.string.btn_edit);
			// The edit screen gets the whole group under "nearby_group_info" and returns its
			// result under "nearby_group".
			mActionBar.setRightBtnListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Bundle bundle = new Bundle();
					bundle.putParcelable("nearby_group_info", mNearbyGroup);
					redictToActivity(NearbyGroupRecordUpdateActivity.class, REQUEST_MODIFY_INFO, bundle);
				}
			});
			nearby_group_record_ll_operate.setVisibility(View.VISIBLE);
			break;
		case 2:
			nearby_group_record_ll_operate.setVisibility(View.VISIBLE);
			break;
		case 3:
			nearby_group_record_tv_join.setVisibility(View.VISIBLE);
			nearby_group_record_tv_join.setText(R.string.joining2);
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nearby_group_record_rl_add_member:
			//邀请成员
			Bundle bundle = new Bundle();
			bundle.putParcelable("nearby_group", mNearbyGroup);
			redictToActivity(NearbyGroupRequestFriendsActivity.class, bundle);
			break;
		case R.id.nearby_group_record_tv_join:
			//加入群
			//发送加群请求
			if(mNearbyGroup.getStatus() == 0){
				mNearbyGroupCenter.groupApply(mNearbyGroup,mXmppManager);
				nearby_group_record_tv_join.setText(R.string.joining2);
				mNearbyGroup.setStatus(3);
				ToastUtil.getToast(mContext, R.string.toast_submit_apply).show();
			}
			
			break;
		case R.id.nearby_group_record_tv_send_msg:
			//发起群聊
			startChat();
			break;
		case R.id.nearby_group_record_tv_blog:
			//群博客
			Bundle bundle2 = new Bundle();
			// Classify 3 and a UserBasic built from the group's id, name and head picture identify
			// the group to the blog screen.
			bundle2.putInt("classify", 3);
			bundle2.putParcelable("basis_user", new UserBasic(mNearbyGroup.getId(), mNearbyGroup.getName(), mNearbyGroup.getHeadpic()));
			redictToActivity(BlogActivity.class, bundle2);
			break;
		}
		// Runs after this class's own cases so BaseActivity can still handle clicks of its own.
		super.onClick(v);
	}
	private void startChat(){
		Intent intent = new Intent(mContext,ChatActivity.class);
		Bundle bundle = new Bundle();
		// The group id serves both as the other side and as the session id; the module constant
		// marks the chat as nearby-group messaging.
		bundle.putBoolean("is_group", true);
		bundle.putString("other_side_id", mNearbyGroup.getId());
		bundle.putString("other_side_name", mNearbyGroup.getName());
		bundle.putString("other_side_headpic", mNearbyGroup.getHeadpic());
		bundle.putString("session_id", mNearbyGroup.getId());
		bundle.putInt("module", Constants.MESSAGE_FOR_NEARBY_GROUP);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_MODIFY_INFO && resultCode == RESULT_OK){
			// Copies only the editable fields; id, owner, members and status stay as loaded, and
			// fillData then redraws everything.
			Bundle bundle = data.getExtras();
			NearbyGroup nearbyGroupInfo = bundle.getParcelable("nearby_group");
			mNearbyGroup.setPhotos(nearbyGroupInfo.getPhotos());
			mNearbyGroup.setLocationInfo(nearbyGroupInfo.getLocationInfo());
			mNearbyGroup.setName(nearbyGroupInfo.getName());
			mNearbyGroup.setDescription(nearbyGroupInfo.getDescription());
			mNearbyGroup.setActivity(nearbyGroupInfo.getActivity());
			mNearbyGroup.setStrTime(nearbyGroupInfo.getStrTime());
			mNearbyGroup.setEndTime(nearbyGroupInfo.getEndTime());
			mNearbyGroup.setActDesc(nearbyGroupInfo.getActDesc());
			fillData();
		}
	}
	/**
	 * Created on the first viewPhotos call; later calls swap its list instead of replacing the
	 * adapter.
	 */
	private PhotoListAdapter mPhotoListAdapter;
	private void viewPhotos(int count, List<Photo> photos) {
		// One 80dp row by default; more than four photos gives two rows plus a 5dp gap, e.g. if
		// 80dp is 160px and 5dp is 10px the height becomes 330px, and nine or more photos still
		// get that two-row height.
		int height = CommonUtils.dip2px(NearbyGroupRecordActivity.this, 80);
		if (count > 4) {
			height = height * 2 + CommonUtils.dip2px(NearbyGroupRecordActivity.this, 5);
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height);
		nearby_group_record_gv_photos.setLayoutParams(layoutParams);
		
		if(mPhotoListAdapter == null){
			mPhotoListAdapter = new PhotoListAdapter(this, photos);
			nearby_group_record_gv_photos.setAdapter(mPhotoListAdapter);
		}else{
			// Reads the group's photo list rather than the parameter; the only caller passes that
			// same list.
			mPhotoListAdapter.setList(mNearbyGroup.getPhotos());
			mPhotoListAdapter.notifyDataSetChanged();
		}
	}
}
