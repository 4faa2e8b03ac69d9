package com.calmetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.entity.Friend;
import com.calmetix.widget.HeadImageView;

import java.util.List;

/**
 * Friend list in groups (FriendFragment): group i is titled groupList.get(i) and holds
 * childList.get(i). Every row carries its indexes in the tags R.id.tag_item_group and
 * R.id.tag_item_child (-1 on group rows), which the long-press handler reads.
 */
public class FriendExpandableListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	private List<String> mGroupList;
	private List<List<Friend>> mChildList;

	public FriendExpandableListAdapter(Context context, List<String> groupList, List<List<Friend>> childList) {
		mInflater = LayoutInflater.from(context);
		mGroupList = groupList;
		mChildList = childList;
	}

	public void setGroupList(List<String> groupList) {
		// This does not notify the list. Set both lists so their sizes match, then call
		// notifyDataSetChanged.
		mGroupList = groupList;
	}

	public void setChildList(List<List<Friend>> childList) {
		mChildList = childList;
	}

	@Override
	public int getGroupCount() {
		return mGroupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mChildList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChildList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_friend_group, null);
			holder = new GroupViewHolder();
			holder.friend_tv_group_name = (TextView) convertView.findViewById(R.id.friend_tv_group_name);
			holder.friend_tv_group_count = (TextView) convertView.findViewById(R.id.friend_tv_group_count);
			// The holder sits in the plain tag. The keyed tags below are separate slots, so they
			// never overwrite it.
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// Set on every bind, not only at inflate. A recycled row may have shown another position,
		// and the long-press handler reads these tags.
		convertView.setTag(R.id.tag_item_group, groupPosition);
		// -1 tells the long-press handler that this is a group row, not a friend.
		convertView.setTag(R.id.tag_item_child, -1);

		holder.friend_tv_group_name.setText(mGroupList.get(groupPosition));
		// Made a String so setText does not take the count as a resource id.
		holder.friend_tv_group_count.setText(getChildrenCount(groupPosition) + "");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_friend, null);
			holder = new ChildViewHolder();
			holder.friend_iv_headpic = (HeadImageView) convertView.findViewById(R.id.friend_iv_headpic);
			holder.friend_tv_nickname = (TextView) convertView.findViewById(R.id.friend_tv_nickname);
			holder.friend_tv_signature = (TextView) convertView.findViewById(R.id.friend_tv_signature);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		convertView.setTag(R.id.tag_item_group, groupPosition);
		convertView.setTag(R.id.tag_item_child, childPosition);

		Friend friend = mChildList.get(groupPosition).get(childPosition);
		holder.friend_tv_nickname.setText(friend.getNickname());
		holder.friend_tv_signature.setText(friend.getSignature());
		ImageLoader.getInstance().displayImage(friend.getHeadpic(), holder.friend_iv_headpic,
				MyApplication.mApp.getOptions(R.drawable.default_headpic));
		// Reset on every bind, so a recycled row opens the friend now shown, not the one it held
		// before.
		holder.friend_iv_headpic.setHeadClickListener(friend.getUserid());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class GroupViewHolder {
		TextView friend_tv_group_name;
		TextView friend_tv_group_count;
	}

	private class ChildViewHolder {
		HeadImageView friend_iv_headpic;
		TextView friend_tv_nickname;
		TextView friend_tv_signature;
	}
}
