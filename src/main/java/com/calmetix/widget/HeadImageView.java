/*
 * Makes an avatar image open a detail screen when tapped. Each setHeadClickListener overload
 * builds a HeadClickListener through a chain of constructors, each adding one field to the one
 * before, and onClick picks the target activity from the module code, passing the id and, where
 * needed, the name and picture. The view keeps its Context to start those activities.
 */
package com.calmetix.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.calmetix.activity.GroupInfoActivity;
import com.calmetix.activity.NearbyFriendInfoActivity;
import com.calmetix.activity.NearbyGroupRecordActivity;
import com.calmetix.activity.UserInfoActivity;
import com.calmetix.common.Constants;
import com.calmetix.entity.Group;

/**
 * 
 * 描述:显示用户或者群组的头像，并设置点击事件，跳转到相应的详情界面
 */
public class HeadImageView extends ImageView {
	/**
	 * Used by HeadClickListener to build intents and start activities.
	 */
	private Context mContext;

	public HeadImageView(Context context) {
		super(context);
		mContext = context;
	}

	public HeadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public HeadImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * 头像点击事件
	 * @param friendId 好友id
	 */
	public void setHeadClickListener(String friendId) {
		// A null id removes the listener rather than opening a screen with no id; the other
		// overloads pass their id through unchecked.
		if (friendId == null) {
			setOnClickListener(null);
		} else {
			setOnClickListener(new HeadClickListener(friendId));
		}
	}
	
	/**
	 * 	头像点击事件
	 * @param friendId 好友id
	 * @param module 模块，1：周边好友
	 * */
	public void setHeadClickListener(String friendId, int module) {
		setOnClickListener(new HeadClickListener(friendId, module));
	}
	
	/**
	 * 	头像点击事件
	 * @param groupId 群id
	 * @param groupName 群名 
	 * @param module 模块，2：群组
	 * */
	public void setHeadClickListener(String groupId,String groupName,int module) {
		setOnClickListener(new HeadClickListener(groupId, groupName, module));
	}
	
	/**
	 * 	头像点击事件
	 * @param groupId 群id
	 * @param groupName 群名 
	 * @param module 模块，2：群组
	 * */
	public void setHeadClickListener(String groupId,String groupName,String headpic,int module) {
		setOnClickListener(new HeadClickListener(groupId, groupName, headpic, module));
	}

	class HeadClickListener implements View.OnClickListener {
		/**
		 * Fields not given keep these defaults: the one-argument form has module 0, and the
		 * two-argument form sends an empty name.
		 */
		private String mId = "";
		private String mName = "";
		private String mHeadpic = "";
		private int mModule = 0;

		public HeadClickListener(String friendId) {
			mId = friendId;
		}
		
		public HeadClickListener(String id,int module) {
			this(id);
			mModule = module;
		}
		
		/**
		 * @param groupId
		 * @param groupName
		 * @param module
		 */
		public HeadClickListener(String groupId,String groupName,int module) {
			this(groupId,module);
			mName = groupName;
		}
		
		/**
		 * @param groupId
		 * @param groupName
		 * @param headpic
		 * @param module
		 */
		public HeadClickListener(String groupId,String groupName,String headpic,int module) {
			this(groupId,groupName,module);
			mHeadpic = headpic;
		}

		@Override
		public void onClick(View v) {
			Intent intent;
			Bundle bundle;
			// The module value picks the screen; a value matching no constant opens the user
			// screen with only the id.
			switch (mModule) {
			case Constants.MESSAGE_FOR_NEARBY: // 周边好友
				intent = new Intent(mContext, NearbyFriendInfoActivity.class);
				bundle = new Bundle();
				bundle.putString("nearby_friend_id", mId);
				bundle.putString("nearby_friend_name", mName);
				intent.putExtras(bundle);
								
				mContext.startActivity(intent);
				break;
			case Constants.MESSAGE_FOR_GROUP: // 群组
				intent = new Intent(mContext, GroupInfoActivity.class);
				Group group=new Group();
				group.setId(mId);
				group.setName(mName);
				group.setHeadpic(mHeadpic);
				// The group goes as one object carrying id, name and picture, unlike the other
				// cases, which send strings.
				intent.putExtra("group", group);
				mContext.startActivity(intent);
				break;
				
			case Constants.MESSAGE_FOR_NEARBY_GROUP: // 周边群组
				intent = new Intent(mContext, NearbyGroupRecordActivity.class);
				bundle=new Bundle();
				// This screen gets only the id, under the key "id".
				bundle.putString("id", mId);
				intent.putExtras(bundle);
				
				mContext.startActivity(intent);
				break;

			default:
				intent = new Intent(mContext, UserInfoActivity.class);
				intent.putExtra("friend_id", mId);

				mContext.startActivity(intent);
				break;
			}
		}
	}
}
