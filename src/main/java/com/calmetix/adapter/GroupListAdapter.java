/*
 * Shows Group entries in item_group rows with the group name and head picture. The row's child
 * views are kept in a ViewHolder tag for reuse, and the message line is blanked on every bind.
 */
package com.calmetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.entity.Group;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {
	private List<Group> mGroupList;
	private LayoutInflater mInflater;
	@SuppressWarnings("unused")
	private Context mContext;

	public GroupListAdapter(Context context, List<Group> groupList) {
		mContext = context;
		mGroupList = groupList;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Swaps the list reference; the change shows only after the caller calls notifyDataSetChanged.
	 */
	public void setData(List<Group> groupList) {
		mGroupList = groupList;
	}

	@Override
	public int getCount() {
		return mGroupList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the Group.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		ImageView group_iv_headpic;
		TextView group_tv_nickname;
		TextView group_tv_message;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_group, null);
			viewHolder = new ViewHolder();
			viewHolder.group_iv_headpic = (ImageView) convertView
					.findViewById(R.id.group_iv_headpic);
			viewHolder.group_tv_nickname = (TextView) convertView
					.findViewById(R.id.group_tv_nickname);
			viewHolder.group_tv_message = (TextView) convertView
					.findViewById(R.id.group_tv_message);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.group_tv_nickname.setText(mGroupList.get(position).getName());
		// Cleared on each bind so a recycled row never keeps text from an earlier group.
		viewHolder.group_tv_message.setText("");
		// Group rows request options with a second argument of 10, as the invite-member rows do;
		// friend and comment rows use the single-argument form.
		ImageLoader.getInstance().displayImage(mGroupList.get(position).getHeadpic(),
								  viewHolder.group_iv_headpic,
								  MyApplication.mApp.getOptions(R.drawable.default_headpic,10));
		return convertView;
	}
}
